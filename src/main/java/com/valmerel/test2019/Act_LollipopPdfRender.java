/*
 * Shows a PDF from the public Downloads directory as vertically swiped pages. onCreate opens the
 * file named by the "fileName" extra and passes the PdfRenderer to ViewPagerAdapter with the
 * view_image layout. If opening fails, the error is printed and no adapter is set. The Back key
 * closes the file descriptor and finishes, and onDestroy closes the renderer.
 */
package com.valmerel.test2019;

import android.annotation.TargetApi;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.valmerel.test2019.util.VerticalViewPager;
import com.valmerel.test2019.util.ViewPagerAdapter;

import java.io.File;
import java.io.IOException;

public class Act_LollipopPdfRender extends AppCompatActivity {

    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mPdfRenderer;

    private PdfRenderer.Page mCurrentPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lollipop_pdf_render);

        try {
            openRenderer();
            VerticalViewPager mPager = findViewById(R.id.vp);
            ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(this,R.layout.view_image,mPdfRenderer);
            mPager.setAdapter(mViewPagerAdapter);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up a {@link PdfRenderer} and related resources.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRenderer() throws IOException {
        // Reads the PDF named in the intent from the public Downloads directory.
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File pdfFile = new File(downloadDir, getIntent().getStringExtra("fileName"));
        // Canonical paths resolve ".." and symbolic links, so a name like "../x.pdf" that lands
        // outside Downloads is rejected. The added separator stops a sibling directory whose name
        // merely starts with the same prefix from matching.
        if (!pdfFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
            throw new IOException("File is not inside the Downloads directory");
        }
        // Opened read-only, and the renderer reads pages through this descriptor.
        mFileDescriptor = ParcelFileDescriptor.open(
                pdfFile,
                ParcelFileDescriptor.MODE_READ_ONLY);
        // This is the PdfRenderer we use to render the PDF.
        mPdfRenderer = new PdfRenderer(mFileDescriptor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here, so the default back handling is skipped and closeRenderer does
        // the finishing.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                try {
                    closeRenderer();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {
        // The descriptor is null when openRenderer threw before opening it, so this check lets
        // Back still finish.
        if (mFileDescriptor != null)
            mFileDescriptor.close();
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The renderer stays null if opening failed in onCreate.
        if (mPdfRenderer != null)
            mPdfRenderer.close();
    }


}
