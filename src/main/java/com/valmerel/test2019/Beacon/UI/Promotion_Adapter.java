/*
 * Binds a list of PromotionServer records to the rows of a list view. Each getView call inflates
 * the row layout given to the constructor and fills it with the record's company name and
 * description. It shades rows in alternating colours, loads the company logo with Picasso and sets
 * a badge from the record's reward and visit flags. The constructor keeps the same list the
 * ArrayAdapter uses, and getItems returns that list.
 */
package com.valmerel.test2019.Beacon.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmerel.test2019.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Promotion_Adapter extends ArrayAdapter<PromotionServer> {
	private Context mContext;
	private ArrayList<PromotionServer> items;
	private int resourceId;

	public Promotion_Adapter(Context context, int textViewResourceId, ArrayList<PromotionServer> items) {
		super(context, textViewResourceId, items);
		this.mContext = context;
		this.items = items;
		this.resourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call with no parent, and convertView is never reused, so
		// each row that scrolls into view builds its own view tree.
		View view = vi.inflate(resourceId, null);
		TextView title = view.findViewById(R.id.tv_title);
		TextView subTitle = view.findViewById(R.id.tv_subTitle);
		TextView tv_done = view.findViewById(R.id.tv_done);
		ImageView iv_photo = view.findViewById(R.id.iv_photo);
		ImageView iv_isPromotion = view.findViewById(R.id.iv_isPromotion);
		RelativeLayout rl_main = view.findViewById(R.id.rl_main);
		// Even positions get the first colour and odd positions the second, so rows 0, 1, 2 show
		// first, second, first.
		if (position % 2 == 0) {
			rl_main.setBackgroundColor(Color.parseColor("#edeae5"));
		} else {
			rl_main.setBackgroundColor(Color.parseColor("#f7f6f1"));
		}
		title.setText(items.get(position).companyName);
		subTitle.setText(items.get(position).description);
		// Each row starts from defaults: the done label is hidden and the badge shows beacon_off.
		// The flag checks below change only what they need to.
		tv_done.setVisibility(View.GONE);

		// The logo file name is appended to a fixed storage base URL, and Picasso loads the image
		// into the row's photo view.
		Picasso.with(mContext).load("https://storage.example/logos/".concat(items.get(position).companyLogo)).into(iv_photo);
		iv_isPromotion.setImageResource(R.drawable.beacon_off);

		try{
			// A rewarded promotion shows the done label and hides the badge entirely.
			if(items.get(position).reward){
				tv_done.setVisibility(View.VISIBLE);
				iv_isPromotion.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// A visit switches the badge to beacon_on; if reward already hid the badge, the image
		// changes but stays hidden.
		if (items.get(position).visit){
			iv_isPromotion.setImageResource(R.drawable.beacon_on);
		}

		return view;
	}

	public ArrayList<PromotionServer> getItems() {
		return items;
	}
}
