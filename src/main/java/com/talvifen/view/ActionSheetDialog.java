/*
 * Builds a bottom-anchored dialog in code. builder() creates the root layout, an inner item
 * column, a bottom cancel row and the Dialog itself. Every later call, whether adding items,
 * setting the cancel flags, show or dismiss, works on those objects, so builder() must run first.
 * Each added item reports its position to the listener and then dismisses the dialog; the cancel
 * row only dismisses.
 */
package com.talvifen.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A sheet of choices that rises from the bottom of the screen, with a cancel row. Items are numbered from 1. */
public class ActionSheetDialog {
	/**
	 * Item text colours; a null colour passed to addSheetItem falls back to Blue.
	 */
	public enum SheetItemColor {
		Blue("#037BFF"), Red("#FD4A2E");
		private final String color;
		SheetItemColor(String color) { this.color = color; }
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context mContext;
	private Dialog mDialog;
	private LinearLayout mItems;

	public ActionSheetDialog(Context context) { mContext = context; }

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		mItems = new LinearLayout(mContext);
		mItems.setOrientation(LinearLayout.VERTICAL);
		root.addView(mItems);
		// The cancel row goes into root after mItems, not inside it, so it never counts toward
		// item positions.
		TextView cancel = row("取消", Color.BLACK);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { mDialog.dismiss(); }
		});
		root.addView(cancel);
		mDialog = new Dialog(mContext);
		// The no-title feature has to be requested before setContentView, because Android refuses
		// feature requests once content is set.
		mDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		mDialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (mDialog.getWindow() != null) mDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
		return this;
	}

	private TextView row(String text, int color) {
		TextView tv = new TextView(mContext);
		// Converts 12dp of padding to pixels; on a density-2 screen p is 24.
		int p = (int) (12 * mContext.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p, p);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		tv.setTextColor(color);
		tv.setText(text);
		return tv;
	}

	public ActionSheetDialog setCancelable(boolean cancel) { mDialog.setCancelable(cancel); return this; }

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) { mDialog.setCanceledOnTouchOutside(cancel); return this; }

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The position is taken before the row is added, so the first item gets 1 and the third
		// gets 3.
		final int which = mItems.getChildCount() + 1;
		TextView tv = row(name, Color.parseColor((color == null ? SheetItemColor.Blue : color).color));
		tv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (listener != null) listener.onClick(which);
				mDialog.dismiss();
			}
		});
		mItems.addView(tv);
		return this;
	}

	public ActionSheetDialog addSheetItems(String[] names, SheetItemColor color, OnSheetItemClickListener listener,
			android.content.DialogInterface.OnDismissListener dismissListener) {
		for (String name : names) addSheetItem(name, color, listener);
		// Replaces any dismiss listener set earlier; the array-id overload passes null, which
		// clears it.
		mDialog.setOnDismissListener(dismissListener);
		return this;
	}

	public ActionSheetDialog addSheetItems(int arrayId, SheetItemColor color, OnSheetItemClickListener listener) {
		return addSheetItems(mContext.getResources().getStringArray(arrayId), color, listener, null);
	}

	public void show() { mDialog.show(); }

	public void dismiss() { mDialog.dismiss(); }

	public boolean isShowing() { return mDialog.isShowing(); }
}
