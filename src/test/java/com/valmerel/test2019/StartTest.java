/*
 * Robolectric tests for the start flow: the splash screen, the day choice, the event-code check
 * and the home screen with its WebView links. State passes between screens through BudUtil's
 * shared values (device id, user id, colour), which each test sets or reads directly. The code
 * check and the home registration are answered asynchronously, so the send helper and several
 * tests poll the main looper through Wait.until. Started screens are read from the activity
 * shadow; getNextStartedActivity consumes the entry, while peekNextStartedActivity leaves it for a
 * later read.
 */
package com.valmerel.test2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import com.valmerel.test2019.Beacon.UI.Act_Promotion;
import com.valmerel.test2019.Beacon.UI.Act_PromotionDetails;
import com.valmerel.test2019.Beacon.UI.Act_PromotionPdfView;
import com.valmerel.test2019.util.BudUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Open the app, choose a day, enter the event code, home. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new test instance for each method, so this is the application Robolectric set
     * up for the current test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // Gives the device a known ANDROID_ID, which the splash test expects to find stored under
        // BudUtil.ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
    }

    /**
     * Consumes the next started intent and returns its class name; it throws NullPointerException
     * if nothing was started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashRemembersTheDeviceAndOpensTheFirstScreen() {
        // With no user id stored, the splash opens the day choice and stores the device id.
        assertEquals(Act_SelectRoom.class.getName(), started(Robolectric.buildActivity(Act_Splash.class).setup().get()));
        assertEquals("start-device", BudUtil.getShareValue(app, BudUtil.ANDROID_ID));

        // Once a user id is stored, a new splash goes straight to home and finishes itself.
        BudUtil.setShareValue(app, BudUtil.USER_ID, "test2019");
        Act_Splash again = Robolectric.buildActivity(Act_Splash.class).setup().get();
        assertEquals(Act_Home.class.getName(), started(again));
        assertTrue(again.isFinishing());

        // A launch with "noti" true opens the promotion details and passes the "id" extra on
        // unchanged ("3" in, "3" out).
        Intent noti = new Intent(app, Act_Splash.class).putExtra("noti", true).putExtra("id", "3");
        Intent details = shadowOf(Robolectric.buildActivity(Act_Splash.class, noti).setup().get()).getNextStartedActivity();
        assertEquals(Act_PromotionDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("id"));
    }

    @Test
    public void eachDayOpensCodeCertification() {
        int[] days = {R.id.bt_oneDay, R.id.bt_twoDay, R.id.bt_threeDay};
        for (int day : days) {
            Act_SelectRoom room = Robolectric.buildActivity(Act_SelectRoom.class).setup().get();
            room.findViewById(day).performClick();
            assertEquals(Act_CodeCertification.class.getName(), started(room));
            assertTrue(room.isFinishing());
            // The screen of the other package must use the same button ids and lead to the same
            // code screen; only the first screen's finishing is checked.
            com.valmerel.sicem2019b.Act_SelectRoom other =
                    Robolectric.buildActivity(com.valmerel.sicem2019b.Act_SelectRoom.class).setup().get();
            other.findViewById(day).performClick();
            assertEquals(Act_CodeCertification.class.getName(), started(other));
        }
    }

    /**
     * Resets the dialog record so getLatestDialog can only return a dialog raised by this send.
     * The wait ends on either a dialog or a started screen; peek leaves the started entry for a
     * later started() call. The helper returns null when the code led to a screen without a
     * dialog, which the seed-code test relies on.
     */
    private static AlertDialog send(Act_CodeCertification screen, String code) {
        ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.et_input)).setText(code);
        screen.findViewById(R.id.bt_send).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() != null || shadowOf(screen).peekNextStartedActivity() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the standard message view of an AlertDialog, so the dialog must already be shown.
     */
    private static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anEmptyCodeAsksForOneAndOkCloses() {
        Act_CodeCertification screen = Robolectric.buildActivity(Act_CodeCertification.class).setup().get();
        // A code of only spaces must count as empty and produce the EmptyCode message.
        AlertDialog dialog = send(screen, "  ");
        assertEquals(app.getString(R.string.EmptyCode), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled, since finishing after the OK click need not happen within the click itself.
        Wait.until(screen::isFinishing);
    }

    @Test
    public void onlyTheKeyboardsDoneSendsTheCode() {
        Act_CodeCertification screen = Robolectric.buildActivity(Act_CodeCertification.class).setup().get();
        EditText input = screen.findViewById(R.id.et_input);
        // The reset makes the null check meaningful: no earlier dialog can be returned.
        ShadowDialog.reset();
        // The Next action must not send, so no dialog appears.
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertNull(ShadowDialog.getLatestDialog());
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Done sends the empty field; the dialog is read without waiting, so the empty-code check
        // is expected to run within the editor action.
        assertEquals(app.getString(R.string.EmptyCode), message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void mailOffersTheMailApps() {
        Act_SelectRoom room = Robolectric.buildActivity(Act_SelectRoom.class).setup().get();
        BudUtil.getInstance().sendMail(room, "info@example.org");
        // The started intent carries the mail intent in EXTRA_INTENT, the way a chooser does, and
        // its type is checked there.
        Intent mail = shadowOf(room).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void anUnknownCodeIsRefusedAndTheScreenStays() {
        Act_CodeCertification screen = Robolectric.buildActivity(Act_CodeCertification.class).setup().get();
        AlertDialog dialog = send(screen, "nosuchevent");
        assertEquals(app.getString(R.string.notCode), message(dialog));
        assertFalse(screen.isFinishing());
        // A refused code stores nothing; an unset user id reads back as the empty string.
        assertEquals("", BudUtil.getShareValue(app, BudUtil.USER_ID));
    }

    @Test
    public void theSeedCodeStoresTheEventAndOpensHome() {
        Act_CodeCertification screen = Robolectric.buildActivity(Act_CodeCertification.class).setup().get();
        // A null result means no dialog was raised because the code led to another screen.
        assertNull(send(screen, "test2019"));
        assertEquals(Act_Home.class.getName(), started(screen));
        assertEquals("test2019", BudUtil.getShareValue(app, BudUtil.USER_ID));
        // The accepted code stores both the event id and its colour, here "#33D3AF".
        assertEquals("#33D3AF", BudUtil.getShareValue(app, BudUtil.USER_COLOR));
    }

    @Test
    public void homeShowsTheEventRegistersAndOffersTheNewerVersion() {
        BudUtil.setShareValue(app, BudUtil.USER_ID, "test2019");
        ShadowDialog.reset();
        Act_Home home = Robolectric.buildActivity(Act_Home.class).setup().get();
        WebView web = home.findViewById(R.id.wv_home);
        // Home loads BASE_URL + user id + "#/", so with "test2019" the address ends in
        // "test2019#/".
        assertEquals(BudUtil.BASE_URL + "test2019#/", shadowOf(web).getLastLoadedUrl());

        // The stand-in answers the registration with its newer release, so the update is offered.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.newVersion), message(dialog));
        // The positive button must open the download address through ACTION_VIEW; the start is
        // polled because it can follow the click later.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent update = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://storage.example/apps/event-guide-1.2.apk", update.getDataString());
    }

    @Test
    public void homeLinksOpenTheirScreensWithTheirExtras() {
        BudUtil.setShareValue(app, BudUtil.USER_ID, "test2019");
        Act_Home home = Robolectric.buildActivity(Act_Home.class).setup().get();
        WebView web = home.findViewById(R.id.wv_home);
        String[][] links = {
                {"pdf", com.valmerel.sicem2019b.Act_PdfView.class.getName(), "type"},
                {"photo", Act_PhotoView.class.getName(), "title"},
                {"map", Act_MapView.class.getName(), "map"},
                {"link", Act_Link.class.getName(), "url"},
                {"notice", Act_CallNotifications.class.getName(), "vid"},
                {"promotion", Act_Promotion.class.getName(), "x"},
                {"promotionpdf", Act_PromotionPdfView.class.getName(), "pdfName"}};
        for (String[] link : links) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cfm://" + link[0] + "?" + link[2] + "=a%2Fb&n=1"));
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(link[1], opened.getComponent().getClassName());
            assertEquals("a/b", opened.getStringExtra(link[2]));
            assertEquals("1", opened.getStringExtra("n"));
        }
        // A non-cfm address loads in the home WebView and starts no screen, which the null check
        // confirms.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://client-server.example/test2019#/news");
        assertEquals("http://client-server.example/test2019#/news", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
