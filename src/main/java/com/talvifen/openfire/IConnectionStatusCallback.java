/*
 * Callback that reports a changed connection state as a single int.
 */
package com.talvifen.openfire;

public interface IConnectionStatusCallback {
	public void connectionStatusChanged(int connectedState);
}
