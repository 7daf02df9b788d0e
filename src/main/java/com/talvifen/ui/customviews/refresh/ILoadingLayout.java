/*
 * Contract for a pull-to-refresh loading view: it holds a State, reacts to pull scale, and reports
 * its content size.
 */
package com.talvifen.ui.customviews.refresh;

public interface ILoadingLayout {

	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
	}

	public State getState();

	public void setState(State state);

	public void onPull(float scale);
	
	public int getContentSize();

}
