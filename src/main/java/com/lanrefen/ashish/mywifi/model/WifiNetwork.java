package com.lanrefen.ashish.mywifi.model;

/**
 * One access point from a scan, as the list shows it. networkType holds the scan's capabilities
 * string, such as "[WPA2-PSK-CCMP][ESS]".
 */
public class WifiNetwork {

    private int frequency;
    private String bssid;
    private String ssid;
    private String networkType;
    private int level;

    public WifiNetwork(int frequency, String bssid, String ssid, String networkType, int level) {
        this.frequency = frequency;
        this.bssid = bssid;
        this.ssid = ssid;
        this.networkType = networkType;
        this.level = level;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getNetworkType() {
        return networkType;
    }

    public int getLevel() {
        return level;
    }
}
