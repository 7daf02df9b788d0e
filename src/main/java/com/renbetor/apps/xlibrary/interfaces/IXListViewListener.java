/*
 * Declares two no-argument callbacks, one for refreshing and one for loading more.
 */
package com.renbetor.apps.xlibrary.interfaces;

public interface IXListViewListener {
	public void onRefresh();

	public void onLoadMore();
}
