/*
 * Stand-in for the DH Bluetooth door-lock SDK (com.dh.bluelock): a plain device stand-in, no Bluetooth. Opening a
 * device hands its id to DhLockPubHandler (the app's own file), which calls back here as the lock answering; the
 * lock reports result 0 (opened) for a device id, -1 for none. A source file, since javac can't call a synthetic
 * access$ method of a jar.
 */
package com.dh.bluelock.pub;

public class DhLockPub {
    /** openCloseDeviceCallBack(result, rssi, deviceId): result 0 means the door opened. */
    public interface ResultCallBack {
        void openCloseDeviceCallBack(int result, int rssi, String deviceId);
    }

    static DhLockPub sharedState;
    String pendingValue;
    private DhLockPubHandler handler;
    private ResultCallBack callBack;

    public static synchronized DhLockPub getInstance() {
        if (sharedState == null) {
            sharedState = new DhLockPub();
        }
        return sharedState;
    }

    public void setResultCallBack(ResultCallBack callBack) {
        this.callBack = callBack;
    }

    /** Must be called on a thread with a Looper (the answer comes back on it). */
    public void oneKeyOpenDevice(String deviceId) {
        pendingValue = deviceId;
        if (handler == null) {
            handler = new DhLockPubHandler(this);
        }
        handler.sendEmptyMessage(0);
    }

    static void access$12400(DhLockPub pub, String deviceId) {
        if (pub.callBack != null) {
            boolean found = deviceId != null && !deviceId.isEmpty();
            pub.callBack.openCloseDeviceCallBack(found ? 0 : -1, found ? -60 : 0, deviceId);
        }
    }
}
