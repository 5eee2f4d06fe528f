/*
 * Pages through a PDF by rendering each page into a bitmap only when the pager asks for it. The
 * page's view is dropped when it leaves the pager's window.
 */
package com.valmerel.test2019.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the pager for each page of the PDF, rendered into a bitmap of the page's size.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final int mLayout;
    private final PdfRenderer mPdfRenderer;

    public ViewPagerAdapter(Context context, int layout, PdfRenderer pdfRenderer) {
        mContext = context;
        mLayout = layout;
        mPdfRenderer = pdfRenderer;
    }

    @Override
    public int getCount() {
        return mPdfRenderer.getPageCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page's key, so identity is the whole
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = (ImageView) LayoutInflater.from(mContext).inflate(mLayout, container, false);
        // PdfRenderer allows only one page open at a time, so this page is closed before
        // returning, leaving the next one free to open.
        PdfRenderer.Page page = mPdfRenderer.openPage(position);
        // Sized at one pixel per PDF point. A 612 by 792 point page makes a 612x792 ARGB bitmap of
        // 1,938,816 bytes.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // Rendering only draws the page's content, so the bitmap is filled white first or the page
        // background would stay transparent.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        image.setImageBitmap(bitmap);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
