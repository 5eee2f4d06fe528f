/*
 * Shows a promotion pop-up that can appear over the lock screen. onCreate sets window flags that
 * dismiss the keyguard, show the window while locked and keep the screen on. It then reads the
 * "title", "where" and "id" extras, wakes the screen through WakeUpScreen with 60000, and passes
 * the extras to isShow. onDestroy strips those extras from the activity's intent again.
 */
package com.valmerel.test2019.Beacon.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.valmerel.test2019.Act_Splash;
import com.valmerel.test2019.R;
import com.valmerel.test2019.util.WakeUpScreen;

public class Act_PromotinPopUp extends AppCompatActivity{

    private Context mContext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promotion_popup);
        // The flags are set on the window right after setContentView, so they apply to this
        // activity's window before it is first shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this;
        String title = getIntent().getStringExtra("title");
        // A missing "where" extra reads as false.
        Boolean where = getIntent().getBooleanExtra("where",false);
        String id = getIntent().getStringExtra("id");
        new WakeUpScreen().acquire(this, 60000);
        isShow(title,where,id);

    }

    private void isShow(String title,boolean where,String id){
        // OK opens what the notification for the same promotion would open.
        new AlertDialog.Builder(mContext).setMessage(title).setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                    Intent intent = where ? new Intent(mContext, Act_PromotionDetails.class)
                            : new Intent(mContext, Act_Splash.class).putExtra("noti", true);
                    startActivity(intent.putExtra("id", id));
                    finish();
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes the three extras read in onCreate; any exception is only printed, so
            // destruction always continues.
            getIntent().removeExtra("title");
            getIntent().removeExtra("where");
            getIntent().removeExtra("id");

        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
