/*
 * Shows a PDF named by the intent extras "type" and "pdfName", either through an outside viewer or
 * by downloading it first. When type is "pdf", pdfName is a URL-encoded address that is wrapped in
 * a Google Docs viewer link and opened as text/html. Any other type treats pdfName as
 * "id/encodedName": after storage permission is granted, saveFile fetches the file with Retrofit
 * and RxJava, writes it to the public Downloads folder and then calls pdfOpen. The fields set in
 * onCreate (type, pdfName, pdfId, pdfUrl, mRestAdapter) and pdfFile set in saveFile are read later
 * by the callbacks, so saveFile must run before pdfOpen on the download path. If no app accepts
 * the view intent, the code falls back to the in-screen WebView below Lollipop, or to
 * Act_LollipopPdfRender on Lollipop and later.
 */
package com.valmerel.sicem2019b;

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
import android.support.v4.content.FileProvider;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.client.Header;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class Act_PdfView extends AppCompatActivity {

    private RestAdapter mRestAdapter;
    private Context mContext;
    /**
     * pdfName is overwritten during onCreate with its decoded form, so later reads see the decoded
     * name, not the raw extra.
     */
    private String pdfUrl, pdfName, pdfId, type;
    private WebView mView;
    /**
     * Set only by saveFile; pdfOpen and saveBytesToFile read it on the download path.
     */
    private File pdfFile;
    private ProgressBar mProgress;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);

        // If there is no support action bar, the hide call below throws.
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        mContext = this;
        TextView mTitle = findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.title_act_pdf_view));

        mView = findViewById(R.id.wv_test);
        mView.getSettings().setJavaScriptEnabled(true);

        mProgress = findViewById(R.id.pb_progress);
        // The main layout stays hidden unless pdfOpen falls back to the WebView.
        findViewById(R.id.ll_main).setVisibility(View.GONE);

        type = getIntent().getStringExtra("type");
        pdfName = getIntent().getStringExtra("pdfName");

        // The "type" extra must be present, because a missing one makes this equals call throw.
        if (type.equals("pdf")) {
            // Google Docs PDF 뷰어 사용
            try {
                // 파일명 디코딩
                pdfName = URLDecoder.decode(pdfName, "utf-8");
                Log.e("pdfName", pdfName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The decoded address is encoded again so that it passes as a single url query value.
            pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdfName);

            pdfOpen();
        } else {
            // 본 서비스
            String[] pdfNameSplit = pdfName.split("/");
            pdfId = null;
            try {
                pdfId = pdfNameSplit[0];
                try {
                    // 파일명 디코딩
                    pdfName = URLDecoder.decode(pdfNameSplit[1], "utf-8").concat(".pdf");
                    Log.e("pdfName", pdfName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Kept in a field so onRequestPermissionsResult can pass the same adapter to saveFile.
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint("https://s3.ap-northeast-2.amazonaws.com/example-bucket/")
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .build();

            String myPdfUrl = "https://cf-api.example:8002/".concat("files/resource/" + pdfName);

            // GoogleDocs Pdf Viewer User
            pdfUrl = "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(myPdfUrl);

            // From Marshmallow on, writing needs a runtime grant. Request code 1 is matched in
            // onRequestPermissionsResult, which then calls saveFile.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int mPermissionCheck =
                        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (mPermissionCheck == PackageManager.PERMISSION_GRANTED) {
                    saveFile(pdfName, pdfId, mRestAdapter);
                } else {
                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
                }
            } else {
                saveFile(pdfName, pdfId, mRestAdapter);
            }
        }

    }

    /**
     * Resolves the target in Downloads, fetches the body on a new thread, and delivers it on the
     * main thread, where it is written and opened.
     */
    private void saveFile(String pdfName, String pdfId, RestAdapter mRestAdapter) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        pdfFile = new File(downloadDir, pdfName);
        // The name must resolve inside Downloads, so a value like "../x.pdf" closes the screen
        // before any request is made.
        if (!isInsideFolder(downloadDir, pdfFile)) {
            mProgress.setVisibility(View.GONE);
            finish();
            return;
        }

        Observable<Response> mObservable = mRestAdapter.create(Imp_API.class)
                .getFile("sicem", pdfId);
        // The request runs off the UI thread, and results come back on the main thread so the
        // views and finish() can be touched.
        mObservable = mObservable.subscribeOn(Schedulers.newThread());
        mObservable = mObservable.observeOn(AndroidSchedulers.mainThread());
        mObservable.subscribe(new Observer<Response>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any network or HTTP error hides the spinner and closes the screen.
                mProgress.setVisibility(View.GONE);
                finish();
            }

            @Override
            public void onNext(Response response) {
                try {
                    List<Header> headers = response.getHeaders();
                    for (Header header : headers) {
                        Log.e("Act_PdfView", "header:" + header);
                    }

                    // The whole body is buffered in memory before anything is written to disk.
                    byte[] pdfBytes = getBytesFromStream(response.getBody().in());
                    saveBytesToFile(pdfBytes, pdfFile.getPath());
                } catch (IOException e) {
                    e.printStackTrace();
                    mProgress.setVisibility(View.GONE);
                    finish();
                }

                onCompleted();
            }
        });
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
     * ".../Download2/x" from matching ".../Download". Any IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then returns all the bytes. The
     * caller owns the stream and must close it.
     */
    public byte[] getBytesFromStream(InputStream is) throws IOException {
        int len;
        int size = 1024;
        byte[] buf;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        buf = new byte[size];
        while ((len = is.read(buf, 0, size)) != -1)
            bos.write(buf, 0, len);
        buf = bos.toByteArray();

        return buf;
    }

    /**
     * Write failures are caught here: they log, delete pdfFile, and then finish() runs because the
     * file is gone. Delete and exists use pdfFile, not path, so path must be pdfFile's path. Only
     * close() can throw out of this method.
     */
    public void saveBytesToFile(byte[] bytes, String path) throws IOException {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            outputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            pdfFile.delete();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }

            // This runs after close, so an existing file is opened only once it is fully flushed.
            if (pdfFile.exists()) pdfOpen(); else finish();
        }
        mProgress.setVisibility(View.GONE);
    }

    private void pdfOpen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Remote links go out as an HTML page. Downloaded files go out as a file Uri below Nougat
        // and as a FileProvider Uri from Nougat on.
        if (type.equals("pdf")) {
            intent.setDataAndType(Uri.parse(pdfUrl), "text/html");

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");

        } else { // 보안정책
            // The authority is the package name plus ".fileprovider", so it has to match the
            // provider the app declares.
            Uri uri = FileProvider.getUriForFile(
                    this, getApplicationContext().getPackageName() + ".fileprovider", pdfFile);
            intent.setDataAndType(uri, "application/pdf");
        }

        try {
            startActivity(intent);
            // This screen closes as soon as another app takes the intent.
            finish();
        } catch (ActivityNotFoundException e) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                // Below Lollipop, the Google Docs link loads in this screen's WebView, and the
                // spinner follows each page's start and finish.
                findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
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
                Intent intent2 = new Intent(mContext, Act_LollipopPdfRender.class);
                // Only the file name is passed, not the full path.
                intent2.putExtra("fileName", pdfName);

                startActivity(intent2);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Has the signature of a View click handler and simply closes the screen.
     */
    public void close(View view) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Both grants are required, read first and then write, in the order they were
                // requested.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    saveFile(pdfName, pdfId, mRestAdapter);
                } else {
                    // Denied or dismissed: asking again at once would loop, so the screen closes.
                    finish();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
