/*
 * Records a promotion visit on the server and then reports the promotion's current details back to
 * a listener. postVisit sends the promotion id, the Android id stored through BudUtil and the
 * platform name "Android". Only on success does it fetch the promotion again and pass the result
 * to endEvent, so the listener hears nothing if either call fails.
 */
package com.valmerel.test2019.Beacon;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valmerel.test2019.Beacon.UI.EndEventServerData;
import com.valmerel.test2019.Beacon.UI.PromotionServer;
import com.valmerel.test2019.Beacon.UI.PromotionVisitDAO;
import com.valmerel.test2019.Imp_API;
import com.valmerel.test2019.util.BudUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PromotionVisitPost {

    private Context mContext;
    private String promotionId;
    private EndEventServerData mEvent;
    /**
     * The context is kept for reading the stored Android id and for showing error toasts.
     */
    public PromotionVisitPost(EndEventServerData mEvent,Context mContext,String promotionId){
        this.mContext=mContext;
        this.promotionId=promotionId;
        this.mEvent=mEvent;
    }
    public void postVisit(){
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("https://promo-api.example:8002/")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        Log.d("PromotionVisitPost","android_id");
        Log.d("promotionId",promotionId);

        Imp_API mImp_API = mAdapter.create(Imp_API.class);
        mImp_API.postPromotionVisit(promotionId,BudUtil.getShareValue(mContext, BudUtil.ANDROID_ID), "Android",
                new Callback<PromotionVisitDAO>() {

                    @Override
                    public void success(PromotionVisitDAO promotionServer, Response response) {
                        getPromotionInfo();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A failed post shows the error message and stops the chain; no retry is
                        // made.
                        Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void getPromotionInfo() {
        RestAdapter mAdapter = new RestAdapter.Builder()
                .setEndpoint("https://promo-api.example:8002/")
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();

        Imp_API mImp_API = mAdapter.create(Imp_API.class);
        mImp_API.getPromotionId(promotionId,BudUtil.getShareValue(mContext, BudUtil.ANDROID_ID), new Callback<PromotionServer>() {

            @Override
            public void success(PromotionServer promotionServer, Response response) {
                // The freshly fetched promotion goes to the listener, which in EventReceiver
                // builds the notification; a failed fetch is dropped without notice.
                mEvent.endEvent(promotionServer);
            }
            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

}
