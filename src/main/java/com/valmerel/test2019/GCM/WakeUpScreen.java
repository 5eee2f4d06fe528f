package com.valmerel.test2019.GCM;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen{

    /**
     * Static so release() can reach it; each acquire replaces it, so only the latest lock gets
     * released.
     */
    private static PowerManager.WakeLock wakeLock;

    public void acquire(Context context, long timeout) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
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
        // Needs a prior acquire call, because wakeLock stays null until then.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


}
