package com.valmerel.test2019.GCM;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen{

    /**
     * Static so release() can reach it; each acquire releases the lock before it and replaces it.
     */
    private static PowerManager.WakeLock wakeLock;

    public void acquire(Context context, long timeout) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        release();
        wakeLock = powerManager.newWakeLock (
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                context.getClass().getName()
        );
        // A timeout of zero or less holds the lock until release() is called.
        if (timeout > 0) {
            wakeLock.acquire(timeout);
        } else {
            wakeLock.acquire();
        }
    }

    public void acquire(Context context) {
        acquire(context, 0);
    }

    public static void release() {
        // Before any acquire, wakeLock is null and there is nothing to release.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


}
