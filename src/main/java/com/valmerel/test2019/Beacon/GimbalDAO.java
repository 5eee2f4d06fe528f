/*
 * Reads the beacon events that the beacon side stores in the app's shared values (BudUtil) under
 * the key "GIMBAL_EVENTS", as a JSON array of {"title": promotion id, "background": boolean},
 * newest first.
 */
package com.valmerel.test2019.Beacon;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmerel.test2019.util.BudUtil;

import java.util.ArrayList;
import java.util.List;

public class GimbalDAO {
    public static final String EVENTS = "GIMBAL_EVENTS";

    public static List<GimbalEvent> getEvents(Context context) {
        List<GimbalEvent> events = new Gson().fromJson(BudUtil.getShareValue(context, EVENTS),
                new TypeToken<List<GimbalEvent>>() {}.getType());
        return events == null ? new ArrayList<GimbalEvent>() : events;
    }
}
