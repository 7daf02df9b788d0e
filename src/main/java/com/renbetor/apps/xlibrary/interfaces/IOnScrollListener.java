/*
 * Extends the list scroll listener with a callback that receives the view being scrolled.
 */
package com.renbetor.apps.xlibrary.interfaces;

import android.view.View;
import android.widget.AbsListView;

public interface IOnScrollListener extends AbsListView.OnScrollListener {
	public void onScrolling(View view);
}
