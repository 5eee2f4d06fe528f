/*
 * Shows one promotion in a ViewPager that cannot be swiped. onCreate takes the id from the
 * parcelable "data" extra, or from the "id" string extra when data is missing. getPromotion then
 * fetches the full record and builds an Adapter_PromotionPager from it. getPromotionData,
 * getViewPager and getPosition expose the loaded record, the pager and a position to other code.
 */
package com.valmerel.test2019.Beacon.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.valmerel.test2019.Imp_API;
import com.valmerel.test2019.R;
import com.valmerel.test2019.util.BudUtil;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_PromotionDetails extends AppCompatActivity {

    ViewPager mViewPager;
    PromotionServer mPromotionServer;

    private Context mContext;
    private String id;

    /**
     * Never assigned after its declaration in this class, so getPosition returns 0.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_promotion_details);
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        PromotionServer data = getIntent().getParcelableExtra("data");
        // Null data throws on promotionId and falls back to the "id" extra; data with a null
        // promotionId leaves id null, so nothing loads.
        try {
            if (data.promotionId != null){
                id = data.promotionId;
            }
        } catch (NullPointerException e){
            id = getIntent().getStringExtra("id");
        }
        mContext = this;
        mViewPager = findViewById(R.id.viewpager);
        getPromotion();

    }

    public void back(View view) {
        finish();
    }

    public PromotionServer getPromotionData() {
        return mPromotionServer;
    }

    public ViewPager getViewPager(){
        return mViewPager;
    }

    private void getPromotion() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("https://api.promo.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        // Without an id no request is made and the pager stays empty.
        if (id != null){
            mAdapter.create(Imp_API.class).getPromotionId(id,BudUtil.getShareValue(mContext, BudUtil.ANDROID_ID),new Callback<PromotionServer>() {
                @Override
                public void success(PromotionServer promotionServer, Response response) {
                    // A response without companyName counts as no result: mPromotionServer stays
                    // null and no adapter is set.
                    if (promotionServer.companyName != null) {
                        mPromotionServer = promotionServer;
                        mViewPager.setAdapter(new Adapter_PromotionPager(getSupportFragmentManager(),promotionServer));
                        // Setting the limit to the page count keeps every page alive at once, so
                        // none are destroyed and rebuilt.
                        mViewPager.setOffscreenPageLimit(mViewPager.getAdapter().getCount());
                        // Consumes all touches so the pager cannot be swiped
                        mViewPager.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both extras so this intent no longer carries the promotion.
        getIntent().removeExtra("id");
        getIntent().removeExtra("data");
    }

    public int getPosition(){
        return position;
    }
}
