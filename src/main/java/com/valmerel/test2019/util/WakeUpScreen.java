/*
 * Wakes and holds the screen on through one static wake lock shared by all instances; each acquire
 * releases the earlier lock first.
 */
package com.valmerel.test2019.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen {
    private static PowerManager.WakeLock wakeLock;

    public void acquire(Context context, long time) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);

        release();
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                context.getClass().getName());

        // A positive time in milliseconds lets the system release the lock after that span; zero
        // or less holds it until release is called.
        if (time > 0)
            wakeLock.acquire(time);
        else
            wakeLock.acquire();
    }

    public void acquire(Context context) {
        acquire(context, 0);
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }
}
