/*
 * Shows one promotion in a single-page pager. getItem wraps the PromotionServer in a Bundle, and
 * PromotionPage reads it back to fill in the company name, description and logo.
 */
package com.valmerel.test2019.Beacon.UI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.valmerel.test2019.R;

/**
 * The pages of one promotion: its company name, description and logo.
 */
public class Adapter_PromotionPager extends FragmentPagerAdapter {

    private final PromotionServer mPromotionServer;

    public Adapter_PromotionPager(FragmentManager fm, PromotionServer promotionServer) {
        super(fm);
        mPromotionServer = promotionServer;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // Passed as fragment arguments rather than a field, so the page can be rebuilt from its
        // Bundle when the fragment is recreated.
        args.putParcelable("data", mPromotionServer);
        Fragment page = new PromotionPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        // Always one page, so getItem is only asked for position 0 and ignores the position.
        return 1;
    }

    /**
     * Static with the default constructor, so the framework can recreate the fragment by itself
     * and hand back its arguments.
     */
    public static class PromotionPage extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            PromotionServer data = getArguments().getParcelable("data");
            View view = inflater.inflate(R.layout.promotion_page, container, false);
            ((TextView) view.findViewById(R.id.tv_title)).setText(data.companyName);
            ((TextView) view.findViewById(R.id.tv_subTitle)).setText(data.description);
            // The logo field is a file name appended to the fixed storage path, so "acme.png"
            // becomes .../logos/acme.png. Picasso loads it asynchronously into the image view.
            Picasso.with(getContext()).load("https://storage.example/logos/".concat(data.companyLogo))
                    .into((ImageView) view.findViewById(R.id.iv_photo));
            return view;
        }
    }
}
