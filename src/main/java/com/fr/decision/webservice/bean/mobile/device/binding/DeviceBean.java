/*
 * Holds a user's device: the user name, the device name, its MAC address and whether it is
 * authorized. The four-argument constructor sets all of these at once; the no-argument one leaves
 * the strings null and authorized false for the setters.
 */
package com.fr.decision.webservice.bean.mobile.device.binding;

public class DeviceBean {

    private String username;
    private String deviceName;
    private String macAddress;
    private boolean authorized;

    public DeviceBean() {
    }

    /**
     * Takes username, then deviceName, then macAddress. All three are strings, so swapping two of
     * them still compiles.
     */
    public DeviceBean(String username, String deviceName, String macAddress, boolean authorized) {
        this.username = username;
        this.deviceName = deviceName;
        this.macAddress = macAddress;
        this.authorized = authorized;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public void setAuthorized(boolean authorized) {
        this.authorized = authorized;
    }
}
