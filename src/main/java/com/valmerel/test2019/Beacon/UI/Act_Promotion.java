/*
 * Lists promotions fetched from the server and opens their details. serverCall runs on every
 * onResume and from endEvent, keeps only promotion types "1" and "3", and installs a fresh
 * Promotion_Adapter. A long press, or a tap on an unvisited item when beacons are on below
 * KITKAT_WATCH, posts a visit through PromotionVisitPost and records clickPosition and
 * isVisitPosted. The next successful serverCall then opens Act_PromotionDetails for that position.
 * Ten taps on tv_clear ask the server to clear visits and remove the returned ids from BudUtil's
 * shared values.
 */
package com.valmerel.test2019.Beacon.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.valmerel.test2019.Beacon.PromotionVisitPost;
import com.valmerel.test2019.Imp_API;
import com.valmerel.test2019.R;
import com.valmerel.test2019.util.BudUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Act_Promotion extends AppCompatActivity implements EndEventServerData {

    private Context mContext;
    private ListView listPromotion;
    /**
     * Reassigned to the newest instance in every onCreate, so it refers to the last created list
     * screen; onDestroy clears it when that screen goes.
     */
    public static Act_Promotion promotion;

    /**
     * Both static flags are reset to true and 0 in every onCreate; this class only writes them.
     */
    public static boolean isMain = true;
    public static int isWhere = 0;

    private int cnt = 1;
    /**
     * List position saved when a visit is posted; serverCall uses it as the index of the item to
     * open once the list is reloaded.
     */
    private int clickPosition;
    /**
     * True from posting a visit until the next successful serverCall, which clears it and opens
     * details; while true, taps on visited items do nothing.
     */
    private boolean isVisitPosted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_promotion);
        mContext = this;
        promotion = this;
        isMain = true;
        isWhere = 0;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        // Tapping ten times clears the visit history
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cnt starts at 1, so taps one to nine raise it to 10 and the tenth tap resets it
                // to 1 and clears.
                if (cnt == 10){
                    cnt = 1;
                    postVisitClear();
                    return;
                }
                cnt++;
            }
        });

        // Below KITKAT_WATCH the beacons_error dialog is shown once on every creation, before the
        // list is set up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            new AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.beacons_error))
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }

        listPromotion = findViewById(R.id.ListPromotion);
        listPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PromotionServer item = (PromotionServer)parent.getAdapter().getItem(position);
                // With usePromotion off, taps do nothing; with useBeacon off, every item opens
                // details directly, visited or not.
                if (BudUtil.usePromotion){
                    if (BudUtil.useBeacon){
                        if(!item.visit){
                            // On KITKAT_WATCH and later an unvisited item only shows
                            // promotion_error; below it the visit is posted and details open after
                            // the list reloads.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH){
                                new AlertDialog.Builder(mContext)
                                        .setMessage(getString(R.string.promotion_error))
                                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            }else {
                                clickPosition = position;
                                isVisitPosted = true;
                                new PromotionVisitPost(Act_Promotion.this,mContext,item.promotionId).postVisit();
                            }
                        }else {
                            // A visited item is ignored while a posted visit still waits for its
                            // reload.
                            if (!isVisitPosted){
                                startActivity(new Intent(mContext, Act_PromotionDetails.class).putExtra("data",item));
                            }
                        }
                    }else {
                        startActivity(new Intent(mContext,Act_PromotionDetails.class).putExtra("data",item));
                    }
                }

            }
        });
        listPromotion.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press posts a visit whatever the flags, the visit state or the API level;
                // returning true consumes the press so no tap follows.
                PromotionServer item = (PromotionServer)parent.getAdapter().getItem(position);
                new PromotionVisitPost(Act_Promotion.this,mContext,item.promotionId).postVisit();
                clickPosition = position;
                isVisitPosted = true;
                return true;
            }
        });
    }

    private void postVisitClear() {
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("https://api.promo.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        // The UserInfo shared value is sent with the clear request.
        mAdapter.create(Imp_API.class).postVisitClear(BudUtil.getShareValue(mContext, BudUtil.ANDROID_ID), new Callback<DAOPromotionClear>() {
            @Override
            public void success(DAOPromotionClear daoPromotionClear, Response response) {
                // Each returned id is used as a key removed from BudUtil's shared values; result
                // must not be null, or this line throws.
                if (!daoPromotionClear.result.isEmpty()){
                    for (String id : daoPromotionClear.result){
                        BudUtil.removeShareValue(mContext,id);
                    }
                }
                Toast.makeText(mContext,"This history has been deleted.." , Toast.LENGTH_SHORT).show();
                // Reloads the list so it shows the cleared visit state.
                serverCall();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(mContext, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    public void back(View view) {
        finish();
    }

    /**
     * Public with a View parameter, the signature a layout onClick handler needs, as is back.
     */
    public void info(View view) {
        new AlertDialog.Builder(mContext)
                .setMessage(getString(R.string.msgNoBeacons))
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void endEvent(PromotionServer mServer) {
        serverCall();
    }

    @Override
    public void onResume(){
        // Fetching on each resume refreshes the list after returning from the details screen.
        super.onResume();
        serverCall();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (promotion == this)
            promotion = null;
    }

    public void serverCall(){
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("https://api.promo.example:8002/").setLogLevel(RestAdapter.LogLevel.BASIC).build();
        // Sends the USER_ID and UserInfo shared values; the response is the whole promotion list.
        mAdapter.create(Imp_API.class).getPromotion(BudUtil.getShareValue(mContext, BudUtil.USER_ID),BudUtil.getShareValue(mContext, BudUtil.ANDROID_ID), new Callback<ArrayList<PromotionServer>>() {
            @Override
            public void success(ArrayList<PromotionServer> promotions, Response response) {
                if (promotions != null) {

                    ArrayList<PromotionServer> listedPromotions = new ArrayList<>();
                    try {
                        for (PromotionServer promotionServer : promotions){
                            // A null promotionType throws here; the catch below then skips
                            // setAdapter and the previous list stays on screen.
                            if (promotionServer.promotionType.equals("1") || promotionServer.promotionType.equals("3")){
                                listedPromotions.add(promotionServer);
                            }
                        }
                        listPromotion.setAdapter(new Promotion_Adapter(mContext,R.layout.list_promotion,listedPromotions));
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // The flag is cleared before opening details, so a later reload does not open
                    // the same item again; clickPosition counts in the listed promotions.
                    if (isVisitPosted){
                        isVisitPosted = false;
                        Intent intent = new Intent(mContext,Act_PromotionDetails.class);
                        startActivity(intent.putExtra("data",listedPromotions.get(clickPosition)));
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                try {
                    // Tapping OK finishes the activity; the catch covers a window already gone or
                    // a null context when the response arrives late.
                    new AlertDialog.Builder(mContext)
                            .setMessage(error.getMessage())
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).show();
                }catch (WindowManager.BadTokenException | NullPointerException e){
                    e.printStackTrace();
                }
            }
        });
    }
}
