package com.talvifen.openfire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Receives the push service's broadcasts and hands each to the receivers that listen at the time. */
public class PushServiceReceiver extends BroadcastReceiver {
	public static final List<BroadcastReceiver> mListeners = new CopyOnWriteArrayList<BroadcastReceiver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		for (BroadcastReceiver listener : mListeners) {
			listener.onReceive(context, intent);
		}
	}
}
