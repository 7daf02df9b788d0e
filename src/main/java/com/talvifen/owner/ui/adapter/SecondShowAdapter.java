/*
 * Builds each list row in code, with a 160 by 160 picture beside three stacked text lines, and
 * refills a recycled row from the post at that position. The picture shown is the first entry of
 * the post's comma-separated picture list.
 */
package com.talvifen.owner.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvifen.model.SecondHandBean;
import com.talvifen.util.PublicFunction;

import java.util.ArrayList;

/** Second-hand posts: first picture, title, price and date. */
public class SecondShowAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<SecondHandBean> mList;

	public SecondShowAdapter(Context context, ArrayList<SecondHandBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public SecondHandBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already has the picture at child 0 and the text column at child 1, so
		// only new rows are built and every row is read by index.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			// Padding and sizes are raw pixels, not density-independent units.
			row.setPadding(16, 16, 16, 16);
			ImageView pic = new ImageView(mContext);
			pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			row.addView(pic, new LinearLayout.LayoutParams(160, 160));
			LinearLayout texts = new LinearLayout(mContext);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(16, 0, 0, 0);
			for (int i = 0; i < 3; i++) {
				texts.addView(new TextView(mContext));
			}
			row.addView(texts);
		}
		SecondHandBean b = mList.get(position);
		ImageView pic = (ImageView) row.getChildAt(0);
		ViewGroup texts = (ViewGroup) row.getChildAt(1);
		((TextView) texts.getChildAt(0)).setText(b.getTitle());
		((TextView) texts.getChildAt(1)).setText("￥" + b.getPrice());
		((TextView) texts.getChildAt(2)).setText(b.getCreateTime());
		// Only the first comma-separated entry is loaded; for example "a.jpg,b.jpg" shows a.jpg.
		String pics = b.getPicture();
		if (!PublicFunction.isStringNullOrEmpty(pics)) {
			ImageLoader.getInstance().displayImage(pics.split(",")[0], pic);
		} else {
			// A recycled row may still be loading or showing the previous post's picture.
			// Cancelling and clearing keeps that picture off a post that has none.
			ImageLoader.getInstance().cancelDisplayTask(pic);
			pic.setImageDrawable(null);
		}
		return row;
	}
}
