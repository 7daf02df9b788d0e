/*
 * Handler that, on every message, passes DhLockPub's shared state and the owner's pending value to
 * a DhLockPub routine.
 */
package com.dh.bluelock.pub;

import android.os.Handler;
import android.os.Message;

final class DhLockPubHandler
		extends Handler
{

	DhLockPubHandler(DhLockPub dhlockpub)
	{
		super();
		pub = dhlockpub;
	}

	@Override
	public final void handleMessage(Message message)
	{
		// Message contents are ignored; pendingValue is read when the message is handled, not when
		// it was posted.
		DhLockPub.access$12400(DhLockPub.sharedState, pub.pendingValue);
	}

	private final DhLockPub pub;
}
