/*
 * Runs the two PDF screens under Robolectric with a Downloads folder for each test, comparing
 * downloads with the files under the stubs.root property. Act_PdfView either hands a web PDF to
 * the Google Docs viewer or downloads a bucket file into Downloads and opens it through the
 * FileProvider. When no app can view PDFs, it falls back to Act_LollipopPdfRender.
 * Act_PromotionPdfView downloads a promotion file once and reuses it afterwards. The last tests
 * cover the storage permission and the renderer's refusal of names outside Downloads.
 */
package com.valmerel.test2019;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import com.valmerel.sicem2019b.Act_PdfView;
import com.valmerel.test2019.Beacon.UI.Act_PromotionPdfView;
import com.valmerel.test2019.util.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/** The PDF screens. */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File downloads;

    @Before
    public void downloads() {
        // Created here because the screens save their downloads into this folder.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // As on a device, the public folders lie in external storage (FileProvider's external-path).
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // Each test has new folders, but FileProvider keeps the roots it saw first.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The user has allowed storage, as the download screens ask.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Extras come as name, value pairs, so open(X, "type", "pdf") puts type=pdf. An odd count
     * would index past the end of the array.
     */
    private <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(app, screen);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Reads the expected file from files/ under the stubs.root property, so a download can be
     * compared byte for byte.
     */
    private static byte[] served(String path) throws Exception {
        return Files.readAllBytes(Paths.get(System.getProperty("stubs.root"), "files", path));
    }

    @Test
    public void aWebPdfOpensInTheDocsViewer() {
        // The pdfName stays percent-encoded and is passed through unchanged as the viewer's url
        // parameter.
        Act_PdfView pdf = open(Act_PdfView.class, "type", "pdf", "pdfName", "https%3A%2F%2Fexample.org%2Fa.pdf");
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://docs.google.com/gview?embedded=true&url=https%3A%2F%2Fexample.org%2Fa.pdf", view.getDataString());
        assertTrue(pdf.isFinishing());
    }

    @Test
    public void aBucketPdfIsDownloadedAndOpenedThroughTheFileProvider() throws Exception {
        // "1/Event%20guide" splits into file id 1 and the decoded name Event guide, which is saved
        // as Event guide.pdf.
        Act_PdfView pdf = open(Act_PdfView.class, "type", "file", "pdfName", "1/Event%20guide");
        Wait.until(pdf::isFinishing);
        assertArrayEquals(served("example-bucket/sicem/1"), Files.readAllBytes(new File(downloads, "Event guide.pdf").toPath()));
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The FileProvider maps Downloads to its downloads root and encodes the space again as
        // %20.
        assertEquals("content://com.valmerel.test2019.fileprovider/downloads/Event%20guide.pdf", view.getDataString());
    }

    @Test
    public void withNoPdfAppTheDownloadOpensInTheRenderer() {
        // Makes startActivity fail for an Intent that no installed activity resolves, so the
        // ACTION_VIEW for the PDF has no taker here.
        shadowOf(app).checkActivities(true);
        Act_PdfView pdf = open(Act_PdfView.class, "type", "file", "pdfName", "1/guide");
        Wait.until(pdf::isFinishing);
        Intent render = shadowOf(pdf).getNextStartedActivity();
        // The screen falls back to its own renderer and passes only the file's name inside
        // Downloads.
        assertEquals(Act_LollipopPdfRender.class.getName(), render.getComponent().getClassName());
        assertEquals("guide.pdf", render.getStringExtra("fileName"));
    }

    @Test
    public void aFileTheBucketLacksClosesTheScreen() {
        // Id 99 is absent from the bucket, so the screen closes with no file and no next screen.
        Act_PdfView pdf = open(Act_PdfView.class, "type", "file", "pdfName", "99/missing");
        Wait.until(pdf::isFinishing);
        assertNull(shadowOf(pdf).getNextStartedActivity());
        assertFalse(new File(downloads, "missing.pdf").exists());
    }

    @Test
    public void aPromotionPdfIsDownloadedOnceAndOpened() throws Exception {
        // Decodes to test2019/2/logo/brochure.pdf. Its four segments fill getPromotionFile's path,
        // and its last segment names the saved file.
        String name = "test2019%2F2%2Flogo%2Fbrochure.pdf";
        Act_PromotionPdfView pdf = open(Act_PromotionPdfView.class, "pdfName", name);
        Wait.until(pdf::isFinishing);
        File saved = new File(downloads, "brochure.pdf");
        assertArrayEquals(served("promo-files/test2019/2/logo/brochure.pdf"), Files.readAllBytes(saved.toPath()));
        Intent view = shadowOf(pdf).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(saved), view.getData());

        // Already in Downloads: opened at once, with no download.
        Files.write(saved.toPath(), new byte[]{1});
        // The saved file was just cut to one byte, so finding that same byte afterwards shows no
        // second download took place. The screen finishes during setup with no wait, since nothing
        // is fetched.
        Act_PromotionPdfView again = open(Act_PromotionPdfView.class, "pdfName", name);
        assertTrue(again.isFinishing());
        assertEquals(Uri.fromFile(saved), shadowOf(again).getNextStartedActivity().getData());
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void withoutStorageTheScreensAskAndADenialOrDismissalCloses() {
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        String[] storage = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        Act_PdfView pdf = open(Act_PdfView.class, "type", "file", "pdfName", "1/guide");
        assertArrayEquals(storage, shadowOf(pdf).getLastRequestedPermission().requestedPermissions);
        // Empty arrays are what a dismissed request returns, and it closes the screen just as a
        // denial does.
        pdf.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertTrue(pdf.isFinishing());

        Act_PromotionPdfView promotion = open(Act_PromotionPdfView.class, "pdfName", "test2019%2F2%2Flogo%2Fbrochure.pdf");
        assertArrayEquals(storage, shadowOf(promotion).getLastRequestedPermission().requestedPermissions);
        // One grant out of two still counts as a refusal.
        promotion.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(promotion.isFinishing());
        assertFalse(new File(downloads, "guide.pdf").exists() || new File(downloads, "brochure.pdf").exists());
    }

    @Test
    public void theRendererRefusesANameOutsideDownloadsAndBackCloses() {
        // A name containing .. would lead outside Downloads, so no adapter is set on the pager.
        Act_LollipopPdfRender render = open(Act_LollipopPdfRender.class, "fileName", "../secret.pdf");
        assertNull(((VerticalViewPager) render.findViewById(R.id.vp)).getAdapter());
        render.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(render.isFinishing());
    }
}
