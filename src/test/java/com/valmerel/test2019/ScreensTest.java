/*
 * Robolectric tests for the web, map, notice and photo screens: each test starts a screen through
 * open() with string extras, then drives the shadowed WebView client or the views and checks what
 * the screen loads, shows or finishes. checkPhoto holds the checks that both photo screens, from
 * two packages, must pass. Photo loading and zooming can finish after setup returns, so those
 * steps poll through Wait.until.
 */
package com.valmerel.test2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmerel.test2019.util.BudUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Notice, web link, map, photo. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Builds the launch intent from name/value pairs and runs the screen through setup() (create,
     * start, resume). For example, open(Act_Link.class, "url", u) gives an intent with extra "url"
     * = u; an odd number of extras throws ArrayIndexOutOfBoundsException at extras[i + 1].
     */
    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void linkLoadsItsUrl() {
        Act_Link link = open(Act_Link.class, "url", "http://client-server.example/about");
        assertEquals("http://client-server.example/about", shadowOf((WebView) link.findViewById(R.id.wv_link)).getLastLoadedUrl());
    }

    @Test
    public void mapLoadsWithProgressAndCloses() {
        Act_MapView map = open(Act_MapView.class, "map", "http://client-server.example/map");
        WebView web = map.findViewById(R.id.wv_test);
        View progress = map.findViewById(R.id.pb_progress);
        assertEquals("http://client-server.example/map", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://client-server.example/map", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://client-server.example/map");
        assertEquals(View.GONE, progress.getVisibility());
        // A second page start shows the progress again, so the check after the error shows that
        // the error alone hides it.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://client-server.example/map", null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "http://client-server.example/map");
        assertEquals(View.GONE, progress.getVisibility());

        map.findViewById(R.id.tv_back).performClick();
        assertTrue(map.isFinishing());
        // A fresh screen is needed because the first one is already finishing; this one checks
        // that the hardware back key also closes it.
        Act_MapView again = open(Act_MapView.class, "map", "http://client-server.example/map");
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void noticeLoadsTheEventNoticeAndClosesOnCfmClose() {
        // The notice address is built from the stored user id, so the id must be set before the
        // screen is created.
        BudUtil.setShareValue(RuntimeEnvironment.getApplication(), BudUtil.USER_ID, "test2019");
        Act_CallNotifications notice = open(Act_CallNotifications.class, "vid", "12");
        WebView web = notice.findViewById(R.id.wv_voting);
        // With user "test2019" and vid "12", the expected address is BASE_URL +
        // "test2019#//notice/12".
        assertEquals(BudUtil.BASE_URL + "test2019#//notice/12", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://client-server.example/test2019#/notice/13");
        assertEquals("http://client-server.example/test2019#/notice/13", shadowOf(web).getLastLoadedUrl());
        assertFalse(notice.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "cfm://close");
        assertTrue(notice.isFinishing());
    }

    private static void checkPhoto(Activity photo) {
        assertEquals("Hall A", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
        // The colour extra arrives URL-encoded and is expected to end up as the opaque ARGB value
        // 0xffe88a2c on the layout background.
        assertEquals(0xffe88a2c, ((ColorDrawable) photo.findViewById(R.id.ll_layout).getBackground()).getColor());
        ImageView image = photo.findViewById(R.id.iv_photo);
        // The image is loaded after setup returns, so the check polls until a drawable with the
        // expected width of 200 is present.
        Wait.until(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 200);
        // Snapshot of the fitted matrix, taken before any touch, to compare with the matrix after
        // the zoom.
        Matrix fitted = new Matrix(image.getImageMatrix());

        // A double tap zooms the picture through the attacher.
        long now = SystemClock.uptimeMillis();
        // Two down/up pairs at the same point, 100 ms apart with each up 10 ms after its down,
        // fall inside the platform's double-tap timeout.
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 100 + 10, MotionEvent.ACTION_UP, 50, 50, 0));
        }
        // The matrix change is polled for because the zoom need not be applied within the same
        // dispatch.
        Wait.until(() -> !image.getImageMatrix().equals(fitted));
        assertNotEquals(fitted, image.getImageMatrix());

        photo.findViewById(R.id.tv_back).performClick();
        assertTrue(photo.isFinishing());
    }

    @Test
    public void bothPhotoScreensShowTheServedImageZoomably() {
        // Every value is URL-encoded, so the screens are expected to decode them: "Hall%20A" must
        // show as "Hall A" and imageName must become a full HTTPS address.
        String[] extras = {"color", "%23E88A2C", "title", "Hall%20A",
                "imageName", "https%3A%2F%2Fs3.ap-northeast-2.amazonaws.com%2Fexample-bucket%2Fphotos%2Fhall.png"};
        checkPhoto(open(Act_PhotoView.class, extras));
        // The same extras and checks run against the photo screen of the other package.
        checkPhoto(open(com.valmerel.sicem2019b.Act_PhotoView.class, extras));
    }

    @Test
    public void aPhotoWithoutTitleOrColourStillOpens() {
        // Only imageName is given, so this checks that a missing title and colour do not make the
        // screen close itself.
        Act_PhotoView photo = open(Act_PhotoView.class, "imageName", "https%3A%2F%2Fstorage.example%2Flogos%2Flogo.png");
        assertFalse(photo.isFinishing());
    }
}
