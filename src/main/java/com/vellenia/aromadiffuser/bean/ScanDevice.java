/*
 * Holds one device-list row: display name, address and whether it is connected. Name and mac start
 * as empty strings rather than null, so a row can be shown before they are set.
 */
package com.vellenia.aromadiffuser.bean;

/**
 * One row of the device list: a found or connected diffuser.
 */
public class ScanDevice {
    private String deviceName = "";
    private String mac = "";
    private boolean connect;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }
}
