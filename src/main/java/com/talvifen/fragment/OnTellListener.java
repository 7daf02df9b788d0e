/*
 * Callback for a click on a view inside a list row, with that row's position.
 */
package com.talvifen.fragment;

import android.view.View;

public interface OnTellListener {
	public void onClickTellListener(View v, int position);
}
