/*
 * Rebuilds its tag views from the adapter on setAdapter and on every change notice from the
 * adapter, wiring each view's click to onTag with its position. Selected positions live in
 * mSelected, which each rebuild empties. onTag updates both that list and the views' selected
 * state, then hands the listener a copy of the list.
 */
package com.talvifen.view.flowtagview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.talvifen.view.StreamingLayout;

import java.util.ArrayList;
import java.util.List;

/** Tags from an adapter, laid out in wrapping rows. Checked mode 0: taps only; 1: one selected (the first, until another is tapped); 2: several. */
public class FlowTagLayout extends StreamingLayout {
	private ListAdapter mAdapter;
	private int mMode;
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private OnTagSelectListener mSelectListener;
	private OnTagClickListener mClickListener;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override public void onChanged() { reload(); }
	};

	public FlowTagLayout(Context context) { super(context); }
	public FlowTagLayout(Context context, AttributeSet attrs) { super(context, attrs); }

	public void setTagCheckedMode(int mode) { mMode = mode; }
	public void setOnTagSelectListener(OnTagSelectListener l) { mSelectListener = l; }
	public void setOnTagClickListener(OnTagClickListener l) { mClickListener = l; }
	public ListAdapter getAdapter() { return mAdapter; }

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		// The adapter must not be null. The observer is first taken off the old adapter so its
		// changes no longer rebuild this layout.
		mAdapter.registerDataSetObserver(mObserver);
		reload();
	}

	private void reload() {
		removeAllViews();
		mSelected.clear();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int pos = i;
			final View v = mAdapter.getView(i, null, this);
			v.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View view) { onTag(view, pos); }
			});
			addView(v);
		}
		if (mMode == 1 && getChildCount() > 0) { // the goods popup's chosen model starts as the first one listed
			mSelected.add(0);
			getChildAt(0).setSelected(true);
		}
	}

	private void onTag(View v, int pos) {
		if (mMode == 0) {
			if (mClickListener != null) mClickListener.onItemClick(this, v, pos);
			return;
		}
		boolean was = mSelected.contains(pos);
		if (mMode == 1) {
			// In mode 1 every other tag is deselected first. Tapping the tag that is already
			// selected leaves none selected, because was stays true and the remove below finds
			// nothing.
			for (int i : mSelected) getChildAt(i).setSelected(false);
			mSelected.clear();
		}
		// Integer.valueOf makes this remove by value, not by index: with [4, 1], removing position
		// 1 drops the 1, not the 4.
		if (was) mSelected.remove(Integer.valueOf(pos)); else mSelected.add(pos);
		v.setSelected(!was);
		if (mSelectListener != null) mSelectListener.onItemSelect(this, new ArrayList<Integer>(mSelected));
	}
}
