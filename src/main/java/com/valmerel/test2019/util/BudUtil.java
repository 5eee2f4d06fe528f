/*
 * Collects app-wide helpers behind a lazily built singleton plus static methods: endpoint and
 * preference-key constants, device and package lookups, and device registration. GcmCall hands a
 * push token to postDeviceInfo, which posts device data through Retrofit and passes the update URL
 * to CallVerCheck when the reply reports a newer version. String values live in the PREF_NAME
 * file, while the map helpers and genUniqueNumber use the default preferences, so the two groups
 * never share keys.
 */
package com.valmerel.test2019.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.valmerel.test2019.GCM.CallVerCheck;
import com.valmerel.test2019.GCM.GcmCall_DAO;
import com.valmerel.test2019.Imp_API;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BudUtil {

    /**
     * Name of the private preferences file used by getShareValue, setShareValue and
     * removeShareValue.
     */
    private static final String PREF_NAME = "com.valmerel.test2019";

    public static final String ANDROID_ID = "UserInfo";
    public static final String USER_ID = "USER_ID";
    public static final String USER_GCM = "USER_GCM";
    public static final String USER_COLOR = "USER_COLOR";

    public static final String fileDownloadUrl = "https://s3.ap-northeast-2.amazonaws.com/example-bucket/";
    public static final String EVENT_CODE = "test2019";

    public static final String API_URL = "https://api-server.example:8002/";
    public static final String BASE_URL = "http://client-server.example/";

    public static final Boolean useBeacon = false;
    public static final Boolean usePromotion = false;
    public static final Boolean sponsorPopup = false;
    public static String BtnRoomColor = "#CCCCCC";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile BudUtil INSTANCE = null;

    /**
     * Creates the instance on the first call only; the second null check inside the lock stops two
     * racing threads from each building one.
     */
    public static BudUtil getInstance() {
        if(INSTANCE == null) {
            synchronized (BudUtil.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BudUtil();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns brand and model with a trailing comma, so a brand B and model M give "B,M,".
     */
    public String getDeviceData() {
        return getOsVer();
    }



    private String getOsVer(){
        return Build.BRAND + "," + Build.MODEL + ",";
    }

    /**
     * Reads the versionName of this app's own package and returns null if the package manager
     * cannot find it; that null is then sent as the app version.
     */
    private String getVer(Context mContext){

        String version = null;
        try {
            PackageInfo i = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = i.versionName;
        } catch(PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        return version;
    }

    private String getPackage(Context mContext){

        String packageStr = null;
        try {
            PackageInfo i = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            packageStr = i.packageName;
        } catch(PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        return packageStr;
    }

    /**
     * Posts device, OS, app and token details to the API server asynchronously on a new adapter
     * built per call, and calls mCheck only when the reply shows a newer version.
     */
    private void postDeviceInfo(Context mContext, String eventId, String registrationId, final CallVerCheck mCheck){

        Log.e("FCM", eventId);
        String DevId = "Android";
        String DevInfo = getDeviceData();
        String OSVer = String.valueOf(Build.VERSION.SDK_INT);
        String AppVer = getVer(mContext);
        String Package = getPackage(mContext);

        RestAdapter mRestAdapter = new RestAdapter.Builder().setEndpoint(API_URL).setLogLevel(RestAdapter.LogLevel.NONE).build();

        Imp_API mSend = mRestAdapter.create(Imp_API.class);

        mSend.postGCM(eventId, DevId, registrationId, DevInfo, OSVer, AppVer, Package, new Callback<GcmCall_DAO>() {
            @Override
            public void success(GcmCall_DAO mCallDao, Response response) {

                Log.e("FCM", response.getStatus() + "");

                try{
                    // Only when the two version strings differ and the reply's own version parses
                    // to a smaller number, e.g. 1.2 against 1.3, is the update URL passed on; a
                    // null field or a non-numeric version throws and is caught below, so no prompt
                    // appears.
                    if (!mCallDao.version.equals(mCallDao.apps.version)){
                        if ( Float.parseFloat(mCallDao.version) < Float.parseFloat(mCallDao.apps.version)){
                            mCheck.callVerCheck(mCallDao.apps.url);
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.e("FCM", error.getLocalizedMessage());
            }
        });
    }

    /**
     * A non-empty token is posted straight away; an empty one goes through registerInBackground,
     * which posts that same empty value from a background thread. The two checks are exclusive, so
     * each call makes exactly one post.
     */
    public void GcmCall(Context mContext, String gcm, Activity activity, String vId, CallVerCheck mCheck) {

        // 기존에 FCM 정보가 있을 경우
        if(!TextUtils.isEmpty(gcm)) {
            postDeviceInfo(mContext, vId, gcm, mCheck);
        }

        // 처음 인스톨이여서 FCM 토큰이 없음.
        // 서버에 전송
        if (TextUtils.isEmpty(gcm)) {
            registerInBackground(gcm, vId, mContext, mCheck);
        }
    }

    /**
     * The task returns the token it was given, so onPostExecute only logs that value on the main
     * thread.
     */
    private void registerInBackground(final String _gcm, final String vId, final Context mContext, final CallVerCheck mCheck) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                postDeviceInfo(mContext, vId, _gcm, mCheck);

                return _gcm;
            }

            @Override
            protected void onPostExecute(String msg) {

                Log.i(" onPostExecute", "|"+msg+"|");

                Log.e("e", String.valueOf(msg));

            }
        }.execute(null, null, null);
    }

    /**
     * Returns an empty string, not null, when the key was never stored.
     */
    public static String getShareValue(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setShareValue(Context context, String key, String value){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void removeShareValue(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        sp.edit().remove(key).apply();
    }

    public void sendMail(Context mContext, String to){
        Intent it = new Intent(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        it.setType("message/rfc822");
        mContext.startActivity(Intent.createChooser(it, "Choose an Email client"));
    }

    /**
     * Matches on the fully qualified class name of each service the ActivityManager reports,
     * stopping at the first hit.
     */
    public Boolean isServiceRunning(Context activity, String serviceName){
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the map as one JSON string under objectName in the default preferences, replacing any
     * earlier value.
     */
    public static void setStringObjectPref(Context context, String objectName, Map<String, Integer> maps){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONObject jObject = new JSONObject(maps);

        if(jObject != null)
            editor.putString(objectName, jObject.toString());
        editor.apply();
    }
    /**
     * Parses the stored JSON back into a map; with nothing stored the map is empty, and on
     * malformed JSON it keeps whatever entries were read before the error, never returning null.
     */
    public static Map<String, Integer> getStringObjectPref(Context context, String objectName){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(objectName, null);
        Map<String, Integer> map = new HashMap<String, Integer>();

        if (json != null) {
            try {
                JSONObject jObject = new JSONObject(json);
                Iterator<?> temp = jObject.keys();
                String key;

                while (temp.hasNext()) {
                    key = (String)temp.next();
                    int value = jObject.getInt(key);
                    map.put(key,value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Draws numbers until one matches no value in the stored JSON map, re-reading every value on
     * each try. With nothing stored it returns 1 without drawing, and if the JSON cannot be read
     * it returns the current draw.
     */
    public static int genUniqueNumber(Context context, String objectName){
        boolean is_find = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String json = prefs.getString(objectName, null);

        if (json != null) {
            while (!is_find) {
                // Math.random is in [0,1), so 0.5 gives 5000 + 1 = 5001 and the result spans 1 to
                // 10000.
                int value = (int) ((Math.random() * 10000) + 1);
                try {
                    JSONObject jObject = new JSONObject(json);
                    Iterator<?> temp = jObject.keys();
                    String key;

                    is_find = true;
                    while (temp.hasNext()) {
                        key = (String) temp.next();
                        if (jObject.getInt(key) == value) {
                            // 기존 값과 겹치면 다른 값을 다시 뽑음
                            is_find = false;
                        }
                    }

                    if (is_find) return value;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return value;
                }
            }
        }

        return 1;
    }

    /**
     * Appends the stored USER_ID and "#/" to BASE_URL; with no stored id the result is BASE_URL
     * followed directly by "#/".
     */
    public static String getEventURL(Context mContext){
        return BASE_URL + getShareValue(mContext, USER_ID) + "#/";
    }

}
