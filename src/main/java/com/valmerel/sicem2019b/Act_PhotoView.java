/*
 * Shows one remote image that can be pinch-zoomed, under a header whose text and background come
 * from the "title" and "color" extras. All three extras are URL-decoded in a single try block.
 * Picasso loads "imageName" into the ImageView, and PhotoViewAttacher adds the zoom gestures.
 */
package com.valmerel.sicem2019b;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Act_PhotoView extends AppCompatActivity {

    private String imageUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_view);

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();

        String userColor = null, title = null;

        TextView mTitle = findViewById(R.id.tv_title);
        // 헤더 이미지 설정
        try {
            // A missing extra makes decode throw NullPointerException, which is caught. Because
            // all three share one try block, any values after it stay null.
            userColor = URLDecoder.decode(getIntent().getStringExtra("color"), "utf-8");
            title = URLDecoder.decode(getIntent().getStringExtra("title"), "utf-8");
            imageUrl = URLDecoder.decode(getIntent().getStringExtra("imageName"), "utf-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            mTitle.setText(title); // 포토제목
            mTitle.setTextColor(Color.parseColor("#1f1f1f"));
            // A null color throws NullPointerException here, which is caught, leaving the
            // background as the layout set it.
            findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        ImageView mImageView = findViewById(R.id.iv_photo);
        final PhotoViewAttacher mAttacher = new PhotoViewAttacher(mImageView);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // At the image's edge, drags are handed to the parent view.
        mAttacher.setAllowParentInterceptOnEdge(true);
        Picasso.with(this)
                .load(imageUrl)
                .into(mImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The attacher must recompute its bounds once Picasso has set the
                        // drawable.
                        mAttacher.update();
                    }

                    @Override
                    public void onError() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the extras this screen decoded from its intent.
        getIntent().removeExtra("title");
        getIntent().removeExtra("color");
        getIntent().removeExtra("imageName");
    }

    // 기기(device)의 BACK버튼 클릭 이벤트 처리
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The BACK key finishes here and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
