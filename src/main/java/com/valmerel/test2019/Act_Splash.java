/*
 * Stores the device's ANDROID_ID in the shared values on every start, then opens the next screen
 * and finishes so that Back never returns here. A notification launch (extra noti) goes straight
 * to the promotion details for its id. A missing user id leads to room selection, and otherwise
 * the home page opens.
 */
package com.valmerel.test2019;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.valmerel.test2019.Beacon.UI.Act_PromotionDetails;
import com.valmerel.test2019.util.BudUtil;

public class Act_Splash extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BudUtil.setShareValue(this, BudUtil.ANDROID_ID,
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        if (getIntent().getBooleanExtra("noti", false)) {
            startActivity(new Intent(this, Act_PromotionDetails.class).putExtra("id", getIntent().getStringExtra("id")));
        } else if (BudUtil.getShareValue(this, BudUtil.USER_ID).isEmpty()) {
            startActivity(new Intent(this, Act_SelectRoom.class));
        } else {
            startActivity(new Intent(this, Act_Home.class));
        }
        finish();
    }
}
