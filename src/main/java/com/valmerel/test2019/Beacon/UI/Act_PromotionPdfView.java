/*
 * Downloads a promotion PDF and opens it. The "pdfName" extra is URL-decoded and split on "/" into
 * event id, promotion, logo and file name, which together form the storage path. saveFile reuses a
 * same-named file in the public Downloads folder or fetches it with getPromotionFile and writes it
 * there.
 * pdfOpen then sends an ACTION_VIEW intent, falling back to Act_LollipopPdfRender on Lollipop and
 * later, or to the WebView below it. From API 23 on the download waits for storage permission,
 * handled in onRequestPermissionsResult.
 */
package com.valmerel.test2019.Beacon.UI;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmerel.test2019.Act_LollipopPdfRender;
import com.valmerel.test2019.Imp_API;
import com.valmerel.test2019.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import retrofit.RestAdapter;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Act_PromotionPdfView extends AppCompatActivity {

    private Context mContext;
    private String pdfName;
    private String pdfLogo;
    private String pdfUrl;
    private String pdfEventId;
    private String pdfPromotion;
    private WebView mView;
    private ProgressBar mProgress;
    private File pdfFile;
    private RestAdapter mRestAdapter;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);
        assert getSupportActionBar() != null;

        getSupportActionBar().hide();
        this.mContext = this;
        TextView mTitle = findViewById(R.id.tv_title);
        TextView mBack = findViewById(R.id.tv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitle.setText(getString(R.string.title_act_pdf_view));
        try {
            // Needs at least four segments, e.g. "e1/p2/logo/a.pdf" gives e1, p2, logo and a.pdf.
            // A missing extra or fewer segments is only printed and leaves the later fields null.
            String[] pdfNameSplit = URLDecoder.decode(getIntent().getStringExtra("pdfName"),"utf-8").split("[/]");
            pdfEventId = pdfNameSplit[0];
            pdfPromotion = pdfNameSplit[1];
            pdfLogo = pdfNameSplit[2];
            pdfName = pdfNameSplit[3];
            Log.e("pdfName", pdfName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRestAdapter = new RestAdapter.Builder().setEndpoint("https://s3.ap-northeast-2.amazonaws.com/promo-files/").setLogLevel(RestAdapter.LogLevel.BASIC).build();

        mProgress = findViewById(R.id.pb_progress);
        // String concatenation turns any null part into the text "null" in this path.
        String pdfPath = pdfEventId + "/" + pdfPromotion + "/" + pdfLogo + "/" + pdfName;
        String myPdfUrl = "https://s3.ap-northeast-2.amazonaws.com/promo-files/".concat(pdfPath);
        this.pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(myPdfUrl);
        mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);

        // From API 23 on the runtime permission is checked; older levels call saveFile at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted
                saveFile(pdfName, pdfEventId, pdfPromotion, pdfLogo, mRestAdapter);
            } else {
                // Permission is revoked
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            saveFile(pdfName, pdfEventId, pdfPromotion, pdfLogo, mRestAdapter);
        }


    }

    private void saveFile(String pdfName, String pdfEventId, String pdfPromotion, String pdfLogo, RestAdapter mRestAdapter) {
        // The file is keyed by pdfName alone, so any existing Downloads file with that name is
        // opened without downloading.
        pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfName);
        if (pdfFile.exists()) {
            pdfOpen();
        } else {
            Observable<Response> mObservable = mRestAdapter.create(Imp_API.class).getPromotionFile(pdfEventId, pdfPromotion, pdfLogo, pdfName);
            mObservable = mObservable.subscribeOn(Schedulers.newThread());
            mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
            // Every outcome ends in finish(); on success saveBytesToFile opens the PDF first, and
            // onNext then calls onCompleted itself.
            mObservable.subscribe(new Observer<Response>() {
                @Override
                public void onCompleted() {
                    mProgress.setVisibility(View.GONE);
                    finish();

                }

                @Override
                public void onError(Throwable e) {
                    mProgress.setVisibility(View.GONE);
                    finish();

                }

                @Override
                public void onNext(Response response) {
                    try {
                        // The whole body is read into memory before anything is written.
                        saveBytesToFile(getBytesFromStream(response.getBody().in()), pdfFile.getPath());
                    } catch (IOException e) {
                        mProgress.setVisibility(View.GONE);
                        finish();

                    }
                    onCompleted();
                }
            });
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then returns everything collected; an empty
     * stream gives an empty array.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (true) {
            int len = is.read(buf, 0, buf.length);
            if (len == -1) break;
            bos.write(buf, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * Write errors are printed and the partial file is deleted. Whenever the output stream was
     * opened, it is closed and pdfOpen runs if the file is there; else only the progress bar is
     * hidden.
     */
    public void saveBytesToFile(byte[] bytes, String path) throws IOException {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(path);
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            pdfFile.delete();
        } finally {
            if (out != null) {
                out.close();
                if (pdfFile.exists()) pdfOpen();
            }
        }
        mProgress.setVisibility(View.GONE);

    }

    private void pdfOpen() {

        Intent intent = new Intent();
        // setFlags below replaces this flag, so the intent carries only FLAG_ACTIVITY_CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
        try {
            startActivity(intent);
            finish();

        } catch (ActivityNotFoundException e) {
            // The fallbacks run only when no app handles the PDF intent: the WebView below
            // Lollipop, the in-app renderer with fileName from Lollipop on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mView.loadUrl(pdfUrl);
                mProgress.setVisibility(View.VISIBLE);
                mView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        mProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        mProgress.setVisibility(View.GONE);
                    }
                });


            } else {
                startActivity(new Intent(mContext, Act_LollipopPdfRender.class).putExtra("fileName", pdfName));
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home finishes the activity, and the item still goes to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void close(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Both the READ and WRITE results must be granted before the download starts.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfName, pdfEventId, pdfPromotion, pdfLogo, mRestAdapter);
                } else {
                    // A denial or a dismissed dialog closes the screen; asking again at once would
                    // loop.
                    finish();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
