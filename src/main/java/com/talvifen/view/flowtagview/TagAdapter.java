/*
 * Holds a list of items and makes a TextView tag for each, whose text is the item's String.valueOf
 * form. Both add methods notify observers, so a FlowTagLayout using this adapter rebuilds its
 * tags.
 */
package com.talvifen.view.flowtagview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velmetec.xjwyowner.R;

import java.util.ArrayList;
import java.util.List;

/** Shows each item as a small text tag; a selected tag (FlowTagLayout's checked modes) stands out in colour. */
public class TagAdapter<T> extends BaseAdapter {
	private final Context mContext;
	private final List<T> mData = new ArrayList<T>();

	public TagAdapter(Context context) { mContext = context; }

	public void onlyAddAll(List<T> data) { mData.addAll(data); notifyDataSetChanged(); }

	public void clearAndAddAll(List<T> data) { mData.clear(); onlyAddAll(data); }

	@Override public int getCount() { return mData.size(); }
	@Override public T getItem(int position) { return mData.get(position); }
	@Override public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a TextView passed back in, otherwise makes a new one; every property is set again
		// either way.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		int p = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p / 2, p, p / 2);
		// -2 is WRAP_CONTENT, and MarginLayoutParams lets StreamingLayout apply the margins. At
		// density 2, p is 16, giving 16 px side padding, 8 px top and bottom padding, and 8 px
		// margins.
		ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(-2, -2);
		lp.setMargins(p / 2, p / 2, p / 2, p / 2);
		tv.setLayoutParams(lp);
		tv.setBackgroundResource(R.drawable.tag_bg);
		tv.setTextColor(mContext.getResources().getColorStateList(R.color.tag_text));
		tv.setText(String.valueOf(getItem(position)));
		return tv;
	}
}
