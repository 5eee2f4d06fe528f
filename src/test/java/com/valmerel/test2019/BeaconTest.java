/*
 * Runs the beacon flow under Robolectric against the API server. beacon stores a device id and a
 * JSON list of events, then broadcasts to EventReceiver. The tests watch the notifications,
 * started activities and stored values that follow. The background case checks that the visit is
 * posted, notified once and not repeated. The foreground case expects the pop-up instead, and the
 * last test drives the pop-up's dialog and wake lock.
 */
package com.valmerel.test2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valmerel.test2019.Beacon.EventReceiver;
import com.valmerel.test2019.Beacon.GimbalDAO;
import com.valmerel.test2019.Beacon.UI.Act_PromotinPopUp;
import com.valmerel.test2019.Beacon.UI.Act_PromotionDetails;
import com.valmerel.test2019.util.BudUtil;
import com.valmerel.test2019.util.WakeUpScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A beacon event and the promotion pop-up. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Each test uses its own device id, so visits the server records in one test do not show up in
     * another. Events use the GimbalDAO format, newest first.
     */
    private void beacon(String device, String events) {
        BudUtil.setShareValue(app, BudUtil.ANDROID_ID, device);
        BudUtil.setShareValue(app, GimbalDAO.EVENTS, events);
        app.sendBroadcast(new Intent(app, EventReceiver.class));
    }

    /**
     * Reads promotion 1 straight from the server as the given device, to see whether the visit was
     * recorded there.
     */
    private static String seenBy(String device) throws Exception {
        try (InputStream in = new URL("https://promo-api.example:8002/promotions/1?device=" + device).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aBackgroundEventPostsTheVisitAndNotifiesOnce() throws Exception {
        // Two events, newest first. Only one notification is expected, for promotion 1 at the head
        // of the list.
        beacon("background-device", "[{\"title\":\"1\",\"background\":true},{\"title\":\"3\",\"background\":true}]");
        Wait.until(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Acme Tools", shadowOf(shown).getContentTitle().toString());
        assertEquals("[Acme Tools] Thank you for visiting!", shadowOf(shown).getContentText().toString());
        // Promotion 1 is marked visited locally by storing its id under its own id as the key.
        assertEquals("1", BudUtil.getShareValue(app, "1"));
        assertTrue(seenBy("background-device").contains("\"visit\":true"));

        // Already visited: nothing more is posted or shown.
        beacon("background-device", "[{\"title\":\"1\",\"background\":true}]");
        // Nothing is expected to happen here. The test lets pending work run, waits, and runs it
        // again before asserting that nothing more appeared.
        Wait.until(() -> true);
        Thread.sleep(500);
        Wait.until(() -> true);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second promotion: each notification keeps opening its own.
        beacon("background-device", "[{\"title\":\"3\",\"background\":true}]");
        Wait.until(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        // PendingIntents that differ only in their extras count as the same, so this checks that
        // each notification still carries the id of its own promotion.
        for (Notification each : shadowOf(notifications).getAllNotifications())
            assertEquals(shadowOf(each).getContentTitle().toString().equals("Acme Tools") ? "1" : "3",
                    shadowOf(each.contentIntent).getSavedIntent().getStringExtra("id"));
    }

    @Test
    public void aForegroundEventOpensThePopUp() {
        // A foreground event shows the pop-up at once: where is false and no notification is
        // posted.
        beacon("foreground-device", "[{\"title\":\"1\",\"background\":false}]");
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(Act_PromotinPopUp.class.getName(), popUp.getComponent().getClassName());
        assertEquals("Acme Tools", popUp.getStringExtra("title"));
        assertEquals("1", popUp.getStringExtra("id"));
        assertFalse(popUp.getBooleanExtra("where", true));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void noStoredEventsDoNothing() {
        // An empty stored string parses to null in Gson, which getEvents turns into an empty list,
        // so the receiver has nothing to act on.
        beacon("quiet-device", "");
        Wait.until(() -> true);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Opens the pop-up for promotion 3 with the given where flag. It checks that the pop-up holds
     * a wake lock and shows the title as the dialog message, then presses OK. It returns the
     * activity that was started once the pop-up finished.
     */
    private static Intent okOnPopUp(boolean where) {
        ShadowDialog.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_PromotinPopUp.class)
                .putExtra("title", "Blue Coffee").putExtra("where", where).putExtra("id", "3");
        Act_PromotinPopUp popUp = Robolectric.buildActivity(Act_PromotinPopUp.class, intent).setup().get();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Blue Coffee", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(popUp::isFinishing);
        Intent next = shadowOf(popUp).getNextStartedActivity();
        assertEquals("3", next.getStringExtra("id"));
        return next;
    }

    @Test
    public void thePopUpShowsTheTitleAndOpensThePromotion() {
        // Clears any wake lock an earlier test left in the static field, so this test starts with
        // none held.
        ReflectionHelpers.setStaticField(WakeUpScreen.class, "wakeLock", null);
        WakeUpScreen.release();
        // With where true, OK opens the promotion details directly.
        assertEquals(Act_PromotionDetails.class.getName(), okOnPopUp(true).getComponent().getClassName());
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        Intent viaSplash = okOnPopUp(false);
        // The second pop-up's lock takes the place of the first one's.
        assertFalse(first.isHeld());
        assertEquals(Act_Splash.class.getName(), viaSplash.getComponent().getClassName());
        // With where false, OK goes through the splash screen with noti set, which forwards to the
        // details for the same id.
        assertTrue(viaSplash.getBooleanExtra("noti", false));
    }
}
