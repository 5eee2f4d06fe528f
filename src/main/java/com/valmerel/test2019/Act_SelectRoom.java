package com.valmerel.test2019;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.valmerel.test2019.GCM.Event_DAO;
import com.valmerel.test2019.util.BudUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Offers three choices, and each opens Act_CodeCertification and closes this screen. The action
 * bar takes the shared button color from BudUtil. getEventId looks up the saved user id on the
 * remote event-id API. On success it stores the returned color and opens Act_Home, and on failure
 * it shows a notice dialog.
 */
public class Act_SelectRoom extends AppCompatActivity {
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_select_room);
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        mContext = this;
    }

    /**
     * All three day handlers build the same intent with no extras.
     */
    public void oneDay(View v){
        goActivity(new Intent(mContext,Act_CodeCertification.class));
    }
    public void twoDay(View v){
        goActivity(new Intent(mContext,Act_CodeCertification.class));
    }
    public void threeDay(View v){
        goActivity(new Intent(mContext,Act_CodeCertification.class));
    }
    /**
     * Finishing right after starting the next screen keeps this one off the back stack.
     */
    final void goActivity(Intent intent){
        startActivity(intent);
        finish();
    }
    private void getEventId(){
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("https://api-server.example:8002/").setLogLevel(RestAdapter.LogLevel.NONE).build();
        // The stored user id is the code sent for the lookup.
        mAdapter.create(Imp_API.class).getEventId(BudUtil.getShareValue(mContext, BudUtil.USER_ID)
                ,new Callback<Event_DAO>(){
            @Override
            public void success(Event_DAO event_dao, Response response) {
                // The color is saved before Act_Home starts.
                BudUtil.setShareValue(mContext, BudUtil.USER_COLOR,event_dao.color);
                goActivity(new Intent(mContext,Act_Home.class));
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("Act_SelectRoom",error.getMessage());
                // The dialog only dismisses, so the user stays on this screen.
                new AlertDialog.Builder(mContext).setMessage(getString(R.string.soon)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
    }
}
