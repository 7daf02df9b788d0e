/*
 * Holds device facts that are set one at a time through setters. The os, deviceName and two
 * screen-size fields have setters but no getters, so nothing in this class reads them back.
 */
package com.sytenix.jade.Api.ApiUtils;

/** The device facts every jade request carries (see TrackingUtils). */
public class TrackingInfo {
    /**
     * Every fact is kept as text, including the screen sizes.
     */
    private String deviceId, version, os, service, osVersion, deviceName, imsi, screenWidth, screenHeight;
    /**
     * The only numeric field; it is set and read as a long.
     */
    private long timeStamp;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String v) { deviceId = v; }
    public long getTimeStamp() { return timeStamp; }
    public void setTimeStamp(long v) { timeStamp = v; }
    public String getVersion() { return version; }
    public void setVersion(String v) { version = v; }
    public void setOs(String v) { os = v; }
    public String getService() { return service; }
    public void setService(String v) { service = v; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String v) { osVersion = v; }
    public void setDeviceName(String v) { deviceName = v; }
    public String getImsi() { return imsi; }
    public void setImsi(String v) { imsi = v; }
    public void setScreenWidth(String v) { screenWidth = v; }
    public void setScreenHeight(String v) { screenHeight = v; }
}
