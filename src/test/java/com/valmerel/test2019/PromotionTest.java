/*
 * Exercises the promotions list and details screens under Robolectric against the API server. Each
 * test picks the event code, stored as USER_ID, and a device id whose visits and rewards on the
 * server shape the rows. Rows are rebuilt through the adapter's getView each time they are
 * checked, so a changed visit flag shows up in a fresh row. visited reads the mark from the
 * resource the icon drawable was created from.
 */
package com.valmerel.test2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valmerel.test2019.Beacon.UI.Act_Promotion;
import com.valmerel.test2019.Beacon.UI.Act_PromotionDetails;
import com.valmerel.test2019.Beacon.UI.PromotionServer;
import com.valmerel.test2019.util.BudUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The promotions list and a promotion's details. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The event code goes in as USER_ID, the same key Act_Splash checks to skip room selection.
     * The device id decides whose visits the server reports.
     */
    private Act_Promotion list(String event, String device) {
        BudUtil.setShareValue(app, BudUtil.USER_ID, event);
        BudUtil.setShareValue(app, BudUtil.ANDROID_ID, device);
        return Robolectric.buildActivity(Act_Promotion.class).setup().get();
    }

    /**
     * The adapter is set only once the promotions have arrived, so its presence marks the list as
     * loaded.
     */
    private static ListView loaded(Act_Promotion screen) {
        ListView rows = screen.findViewById(R.id.ListPromotion);
        Wait.until(() -> rows.getAdapter() != null);
        return rows;
    }

    private static View row(ListView rows, int position) {
        // A null convertView makes a new row on every call, so the row shows the adapter's current
        // data rather than a recycled view.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static boolean visited(View row) {
        ImageView icon = row.findViewById(R.id.iv_isPromotion);
        // beacon_on is the visited mark, and any other drawable counts as not visited.
        return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.beacon_on;
    }

    @Test
    public void listsTypesOneAndThreeWithTheirMarks() {
        ListView rows = loaded(list("test2019", "rewarded-device"));
        // Two rows for this event, in the order the server gives them.
        assertEquals(2, rows.getAdapter().getCount());
        View first = row(rows, 0), second = row(rows, 1);
        assertEquals("Acme Tools", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("A free tote bag for every visitor.", ((TextView) first.findViewById(R.id.tv_subTitle)).getText().toString());
        assertEquals("Blue Coffee", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        // Rows alternate background colours, the darker one first.
        assertEquals(0xffedeae5, ((ColorDrawable) first.findViewById(R.id.rl_main).getBackground()).getColor());
        assertEquals(0xfff7f6f1, ((ColorDrawable) second.findViewById(R.id.rl_main).getBackground()).getColor());
        assertFalse(visited(first));
        assertEquals(View.GONE, first.findViewById(R.id.tv_done).getVisibility());
        // Promotion 3 rewarded this device: the done mark stands in for the icon.
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_done).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.iv_isPromotion).getVisibility());
        ImageView logo = first.findViewById(R.id.iv_photo);
        // The logo arrives asynchronously, so the test only waits for a drawable to appear.
        Wait.until(() -> logo.getDrawable() != null);
    }

    @Test
    public void aLongPressPostsTheVisitAndOpensThatPromotion() {
        Act_Promotion screen = list("test2019", "long-press-device");
        ListView rows = loaded(screen);
        // A plain tap starts nothing; only a long press acts.
        rows.performItemClick(row(rows, 1), 1, 1);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The long press posts the visit for promotion 3, then opens its details with data in
        // which visit is now true.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 1), 1, 1);
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_PromotionDetails.class.getName(), details.getComponent().getClassName());
        PromotionServer opened = details.getParcelableExtra("data");
        assertEquals("3", opened.promotionId);
        assertTrue(opened.visit);
        // Only the pressed row changes its mark.
        assertTrue(visited(row(rows, 1)));
        assertFalse(visited(row(rows, 0)));
    }

    @Test
    public void tenTapsClearTheVisits() {
        Act_Promotion screen = list("test2019", "clearing-device");
        ListView rows = loaded(screen);
        // Marks promotion 1 visited first, so that clearing has something to undo. Calling
        // getNextStartedActivity inside the wait also consumes the details screen's start.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, 0), 0, 0);
        Wait.until(() -> shadowOf(screen).getNextStartedActivity() != null);
        Wait.until(() -> visited(row(rows, 0)));
        // Sets the local visited marker that the beacon flow stores, which clearing must also
        // remove.
        BudUtil.setShareValue(app, "1", "1");

        View clear = screen.findViewById(R.id.tv_clear);
        // Nine taps are one short of the ten that clear, so no toast appears yet.
        for (int i = 0; i < 9; i++)
            clear.performClick();
        Wait.until(() -> true);
        assertNull(ShadowToast.getLatestToast());
        clear.performClick();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This history has been deleted..", ShadowToast.getTextOfLatestToast());
        // The local marker for promotion 1 is emptied as well as the visits on the server.
        assertEquals("", BudUtil.getShareValue(app, "1"));
        Wait.until(() -> !visited(row(rows, 0)));
    }

    @Test
    public void infoBackAndAFailedListBehave() {
        ShadowDialog.reset();
        Act_Promotion screen = list("test2019", "info-device");
        // info and back are click handlers, called here directly with a null View.
        screen.info(null);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.msgNoBeacons), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        screen.back(null);
        assertTrue(screen.isFinishing());

        ShadowDialog.reset();
        // An unknown event code makes the server answer 404. The screen reports this in a dialog,
        // and pressing its OK closes the screen.
        Act_Promotion unknown = list("no-such-event", "info-device");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) failed.findViewById(android.R.id.message)).getText().toString().contains("404"));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(unknown::isFinishing);
    }

    private static Act_PromotionDetails details(Intent intent) {
        return Robolectric.buildActivity(Act_PromotionDetails.class, intent).setup().get();
    }

    @Test
    public void detailsFetchThePromotionByDataOrId() {
        BudUtil.setShareValue(app, BudUtil.ANDROID_ID, "details-device");
        Act_PromotionDetails byId = details(new Intent(app, Act_PromotionDetails.class).putExtra("id", "1"));
        // With no data in the Intent, the screen fetches the promotion by its id, as this device.
        Wait.until(() -> byId.getPromotionData() != null);
        ViewPager pager = byId.findViewById(R.id.viewpager);
        // The pager's page is attached asynchronously, so the test waits for its one child.
        Wait.until(() -> pager.getChildCount() == 1);
        assertEquals("Acme Tools", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, pager.getAdapter().getCount());

        // Passing the fetched PromotionServer through the Intent exercises its round trip through
        // a Parcel.
        Intent withData = new Intent(app, Act_PromotionDetails.class).putExtra("data", byId.getPromotionData());
        Act_PromotionDetails byData = details(withData);
        Wait.until(() -> byData.getPromotionData() != null);
        assertEquals("1", byData.getPromotionData().promotionId);

        // An unknown id leaves the pager without an adapter.
        Act_PromotionDetails unknown = details(new Intent(app, Act_PromotionDetails.class).putExtra("id", "404"));
        Wait.until(() -> true);
        assertNull(((ViewPager) unknown.findViewById(R.id.viewpager)).getAdapter());
    }
}
