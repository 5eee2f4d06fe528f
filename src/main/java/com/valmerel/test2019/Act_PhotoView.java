/*
 * Shows one image with pinch zoom under a title bar whose text and background color come from
 * intent extras. The "color", "title" and "imageName" extras are URL-decoded as UTF-8. Picasso
 * loads the decoded image URL into the ImageView, and once it loads the PhotoViewAttacher updates
 * to fit the new drawable. The back view, the Back key and onBackPressed all finish, and onDestroy
 * removes the three extras.
 */
package com.valmerel.test2019;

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
        TextView mTitle = findViewById(R.id.tv_title);
        // These start as null and are decoded in order. Decoding a missing extra throws
        // NullPointerException, which leaves that value and every later one null. For example, a
        // missing "title" leaves title and imageUrl null but keeps userColor.
        String userColor=null,title = null;
        try {
            userColor = URLDecoder.decode(getIntent().getStringExtra("color"),"utf-8");
            title = URLDecoder.decode(getIntent().getStringExtra("title"),"utf-8");
            imageUrl = URLDecoder.decode(getIntent().getStringExtra("imageName"),"utf-8");
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }
        try {
            mTitle.setText(title);
            mTitle.setTextColor(Color.parseColor("#1f1f1f"));
            // Color.parseColor throws NullPointerException on a null string, which is caught, so
            // the screen still opens with its layout's default background.
            findViewById(R.id.ll_layout).setBackgroundColor(Color.parseColor(userColor));
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        ImageView mImageView = findViewById(R.id.iv_photo);
        PhotoViewAttacher mAttacher = new PhotoViewAttacher(mImageView);
        findViewById(R.id.tv_back).setOnClickListener(this::onBackClicked);
        // Lets a parent view take over the touch once the zoomed image is dragged to its edge.
        mAttacher.setAllowParentInterceptOnEdge(true);
        Picasso.with(this)
                .load(imageUrl)
                .into(mImageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The attacher must update after the drawable changes so its zoom bounds
                        // match the loaded image.
                        mAttacher.update();
                    }

                    @Override
                    public void onError() {

                    }
                });
    }
    void onBackClicked(View v){
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getIntent().removeExtra("title");
        getIntent().removeExtra("color");
        getIntent().removeExtra("imageName");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
