package com.lanrefen.ashish.mywifi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * Robolectric's Wi-Fi and connectivity services stand in for the device; MainActivity starts as
 * the launcher starts it.
 */
public abstract class DeviceTest {

    protected Application app;
    protected WifiManager wifi;
    protected ConnectivityManager connectivity;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device reports an empty scan as an empty list; Robolectric starts with none at all.
        shadowOf(wifi).setScanResults(Collections.emptyList());
        // Robolectric's own network info has no type name, which no device leaves out.
        shadowOf(connectivity).setActiveNetworkInfo(network(NetworkInfo.DetailedState.CONNECTED));
    }

    protected static NetworkInfo network(NetworkInfo.DetailedState state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED);
        shadowOf(info).setExtraInfo("\"HomeNet\"");
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        return info;
    }

    protected MainActivity startWithLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static ScanResult scan(String ssid, String bssid, String capabilities, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    protected void broadcastScanResults() {
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does what a pull-down on one screen's swipe layout does: the layout hands it to its refresh
     * listener. The details screen's layout is its root, which takes the fragment's id.
     */
    protected static SwipeRefreshLayout swipe(MainActivity activity, int fragmentId) {
        View root = activity.findViewById(fragmentId);
        SwipeRefreshLayout layout = root instanceof SwipeRefreshLayout
                ? (SwipeRefreshLayout) root : (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(layout, "mListener");
        listener.onRefresh();
        return layout;
    }
}
