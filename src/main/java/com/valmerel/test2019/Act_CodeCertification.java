/*
 * Asks for a code, checks it against a remote event-id API, and on success saves the code and the
 * returned color before opening Act_Home. Both the keyboard Done or Enter action and the send
 * button run checkCode. An empty entry shows a dialog whose OK closes the screen. A rejected code
 * shows a dialog that only dismisses, so the user can edit the code and try again.
 */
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.valmerel.test2019.GCM.Event_DAO;
import com.valmerel.test2019.util.BudUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_CodeCertification extends AppCompatActivity {
    /**
     * Set in onCreate and used by the network callbacks and the dialogs, which run after onCreate
     * returns.
     */
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_code_certification);
        // The action bar and the send button take the shared button color string from BudUtil.
        this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomColor)));
        findViewById(R.id.bt_send).setBackgroundColor(Color.parseColor(BudUtil.BtnRoomColor));
        mContext = this;
        ((EditText)findViewById(R.id.et_input)).setOnEditorActionListener((v, actionId, event)->{

            // `&&` binds tighter than `||`, so this fires on the IME Done action or on any key
            // event with the Enter key code. The null check guards against a missing event with
            // IME actions. Returning true consumes the action.
            if ( actionId == EditorInfo.IME_ACTION_DONE||event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            {
                checkCode();
                return  true;
            }else
                return false;
        });
    }
    private void checkCode(){
        // Trimming makes an entry of only spaces count as empty.
        final String inputText = ((EditText)findViewById(R.id.et_input)).getText().toString().trim();
        if( inputText.length()==0) {
            new AlertDialog.Builder(mContext).setMessage(getString(R.string.EmptyCode)).setPositiveButton(getString(R.string.ok), this::onEmptyCodeDismiss).show();
        }else {
            // A new REST adapter with logging off is built for each check.
            RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("https://api-server.example:8002/").setLogLevel(RestAdapter.LogLevel.NONE).build();
            // The lookup runs asynchronously, and exactly one of success or failure is called back
            // later.
            mAdapter.create(Imp_API.class).getEventId(inputText, new Callback<Event_DAO>() {
                        @Override
                        public void success(Event_DAO event_dao, Response response) {
                            // The trimmed code becomes the stored user id, and the event's color
                            // is saved with it. Both are written before Act_Home starts.
                            BudUtil.setShareValue(mContext, BudUtil.USER_ID, inputText);
                            BudUtil.setShareValue(mContext, BudUtil.USER_COLOR, event_dao.color);
                            startActivity(new Intent(mContext, Act_Home.class));
                            // Finishing removes this screen, so Back from Act_Home does not return
                            // to code entry.
                            finish();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("Act_CodeCertification", error.getMessage());
                            new AlertDialog.Builder(mContext).setMessage(getString(R.string.notCode)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    }

            );
        }
    }void onEmptyCodeDismiss(DialogInterface dialog, int which){
        // Unlike the failure dialog, this one also finishes the activity, so an empty submission
        // leaves the screen.
        dialog.dismiss();
        finish();
    }
    public void send(View v){
        // Follows the same path as the keyboard action.
        checkCode();
    }
}
