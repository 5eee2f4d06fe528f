/*
 * Reacts to a broadcast by looking up the promotion named by the first stored beacon event,
 * recording the device's first visit and then alerting the user. onReceive saves the context and
 * event in fields and starts an asynchronous fetch. If no visit is recorded yet, a
 * PromotionVisitPost gets this receiver as listener, and its later endEvent call leads to
 * sendNotification. That method reads both fields after onReceive has returned, so they must be
 * set before the fetch starts.
 */
package com.valmerel.test2019.Beacon;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.valmerel.test2019.Act_Splash;
import com.valmerel.test2019.Beacon.UI.Act_PromotinPopUp;
import com.valmerel.test2019.Beacon.UI.Act_Promotion;
import com.valmerel.test2019.Beacon.UI.Act_PromotionDetails;
import com.valmerel.test2019.Beacon.UI.EndEventServerData;
import com.valmerel.test2019.Beacon.UI.PromotionServer;
import com.valmerel.test2019.Imp_API;
import com.valmerel.test2019.R;
import com.valmerel.test2019.util.BudUtil;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventReceiver extends BroadcastReceiver implements EndEventServerData{
	private Context context;
	private GimbalEvent gimbalEvent;
	@Override
	public void onReceive(Context context, Intent intent) {
		List<GimbalEvent> mEvents=GimbalDAO.getEvents(context);
		this.context=context;
		Log.e("EventReceiver","EventReceiver");
		try{
				// Only the head of the list is used; with an empty list or a null head,
				// gimbalEvent keeps its previous value, null on a new receiver, so getTitle throws
				// and the catch prints it.
				if(mEvents.size()>0)
				if(mEvents.get(0)!=null)
					gimbalEvent=mEvents.get(0);

			// The event title is sent as the promotion id.
			getPromotionInfo(context, gimbalEvent.getTitle());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Shared by every instance and used as both notification id and PendingIntent request code; it
	 * is raised after each post, so notifications do not replace one another.
	 */
	private static int notification_id = 1;
	private void sendNotification(Context mContext,String sid,String mTitle, String name, String promotionType){

		NotificationManager mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Boolean isOpen=false;
		ActivityManager activity_manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		// isOpen becomes true when one of the five most recent tasks has the app on top, or has
		// the promotion list on top while Act_Promotion.promotion is set; a promotion-list task
		// with that field null is skipped and the loop goes on.
		List<ActivityManager.RunningTaskInfo> task_info = activity_manager.getRunningTasks(5); // 5 개 까지만

		for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
			if (runningTaskInfo.topActivity.getClassName().equals(Act_Promotion.class.getName())){ // 현재 Activity 의 이름을 알아냄.

			if(Act_Promotion.promotion!=null){
					isOpen=true;
				}
				continue;
			}else if (runningTaskInfo.topActivity.getPackageName().equals("com.valmerel.test2019")){
				isOpen=true;
				break;
			}

		}

		Intent intent;
		try {
			// Types other than "1" and "3" get an empty intent; those two open the details screen
			// when the app is in use and the splash screen, flagged with "noti", otherwise. A null
			// type throws and also falls back to an empty intent.
			if(!promotionType.equals("1") && !promotionType.equals("3")) {
				intent = new Intent();
			}else if(isOpen){
				intent = new Intent(mContext, Act_PromotionDetails.class);
				intent.putExtra("id", sid);
			}else{
				intent = new Intent(mContext, Act_Splash.class);
				intent.putExtra("noti", true);
				intent.putExtra("id", sid);
			}
		} catch (Exception e) {
			intent = new Intent();
		}

		boolean showNoti=false;

		// Background events always notify. In the foreground only types "1" and "3" act: the
		// pop-up opens, unless it is already on top, in which case a notification is posted
		// instead.
		if(gimbalEvent.isBackground()){
			showNoti=true;
		}else if(promotionType.equals("1") || promotionType.equals("3")) {
			List<ActivityManager.RunningTaskInfo> task_info2 = activity_manager.getRunningTasks(5); // 5 개 까지만
			for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info2) {
				if (runningTaskInfo.topActivity.getClassName().equals(Act_PromotinPopUp.class.getName())) {
					showNoti = true;
				}
			}
			if (!showNoti)
				context.startActivity(new Intent(context, Act_PromotinPopUp.class)
						.putExtra("where",isOpen)
						.putExtra("id", sid)
						.putExtra("title", mTitle).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

		}

		try {
			if(showNoti) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("id", sid);
				intent.putExtras(bundle);
				PendingIntent contentIntent = PendingIntent.getActivity(mContext, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
					Notification.Builder builder = new Notification.Builder(mContext);
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						builder.setColor(0xffd4db67);

					}
					builder.setSmallIcon(R.mipmap.ic_launcher);
					builder.setTicker(mTitle);
					builder.setWhen(System.currentTimeMillis());
					builder.setContentTitle(mTitle);
					// Type "2" gets a fixed tour message; other types thank the visitor by title.
					if(promotionType.equals("2")){
						builder.setContentText("The ICDM App. Tour Activated.");
					}else{
						builder.setContentText("["+mTitle+"] Thank you for visiting!");
					}


					builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
					builder.setContentIntent(contentIntent);
					builder.setAutoCancel(true);
					builder.setVisibility(Notification.VISIBILITY_PUBLIC);
					builder.setPriority(Notification.PRIORITY_MAX);
					mNotificationManager.notify(notification_id, builder.build());
					notification_id += 1;

				} else {
					NotificationCompat.Builder mBuilder =
							new NotificationCompat.Builder(mContext)
									.setSmallIcon(R.mipmap.ic_launcher)
									.setContentTitle(mTitle)
									.setStyle(new NotificationCompat.BigTextStyle()
											.bigText(mTitle))
									.setAutoCancel(true)
									.setPriority(Notification.PRIORITY_HIGH)
									.setVisibility(Notification.VISIBILITY_PUBLIC)
									.setWhen(System.currentTimeMillis());

					mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
					// Vibration pattern: no delay, 2000 ms on, 2000 ms off.
					long[] vibrate = new long[3];
					vibrate[0] = 0;
					vibrate[1] = 2000;
					vibrate[2] = 2000;
					mBuilder.setVibrate(vibrate);

					if(promotionType.equals("2")){
						mBuilder.setContentText("The ICDM App. Tour Activated.");
					}else{
						mBuilder.setContentText("["+mTitle+"] Thank you for visiting!");
					}

					mBuilder.setContentIntent(contentIntent);

					mNotificationManager.notify(notification_id, mBuilder.build());
					notification_id += 1;

				}
			}
		} catch (NullPointerException e1) {
			e1.printStackTrace();
		}
	}
	@Override
	public void endEvent(PromotionServer mServer) {
		// Called by PromotionVisitPost after the visit is recorded; the company name becomes the
		// notification title.
		sendNotification(context, mServer.promotionId, mServer.companyName, mServer.description, mServer.promotionType);

	}
	private void getPromotionInfo(Context mContext,String promotionId) {
		RestAdapter mAdapter = new RestAdapter.Builder()
				.setEndpoint("https://promo-api.example:8002/")
				.setLogLevel(RestAdapter.LogLevel.NONE)
				.build();
		Imp_API mImp_API = mAdapter.create(Imp_API.class);
		// Fetch keyed by promotion id and the Android id stored through BudUtil; a failure is
		// ignored.
		mImp_API.getPromotionId(promotionId, BudUtil.getShareValue(mContext, BudUtil.ANDROID_ID), new Callback<PromotionServer>() {

			@Override
			public void success(PromotionServer promotionServer, Response response) {
				Log.e("EventReceiver","promotionServer.visit:"+promotionServer.visit);
				Log.e("EventReceiver","promotionServer.promotionId:"+promotionServer.promotionId);
				// Only a promotion not yet visited is stored locally, with its id as both key and
				// value, and then posted; a visited one ends the chain without a notification.
				if(!promotionServer.visit){
					BudUtil.setShareValue(context,promotionServer.promotionId,promotionServer.promotionId);
					PromotionVisitPost mPost =new PromotionVisitPost(EventReceiver.this,context,promotionServer.promotionId);
					mPost.postVisit();
				}
			}
			@Override
			public void failure(RetrofitError error) {}
		});
	}
}
