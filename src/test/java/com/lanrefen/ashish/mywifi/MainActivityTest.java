/*
 * Checks what MainActivity shows at start: both fragments sit in its layout, the list and the
 * details are on screen, and the action bar title names the connected network. A location request
 * is made only while coarse location has not been granted.
 */
package com.lanrefen.ashish.mywifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.wifi.WifiInfo;

import com.lanrefen.ashish.mywifi.fragments.InternetSpeedFragment;
import com.lanrefen.ashish.mywifi.fragments.WifiListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends DeviceTest {

    @Test
    public void startShowsBothScreensWithTheConnectedTitleAndAsksForLocation() {
        // Only the connection SSID is set here. The expected title wraps that SSID in quotes, with
        // no space after the colon.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);

        // The activity is built without granting location, unlike startWithLocation, so the
        // permission check in onCreate fails and a request is made.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wifi_list) instanceof WifiListFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_internet_speed) instanceof InternetSpeedFragment);
        assertTrue(activity.findViewById(R.id.lv_lists).isShown());
        assertTrue(activity.findViewById(R.id.tv_IpAddress).isShown());
        assertEquals("Connected:\"HomeNet\"", activity.getActionBar().getTitle().toString());
        // The request asks for exactly one permission, coarse location.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startAsksNothingOnceLocationIsGranted() {
        MainActivity activity = startWithLocation();

        // With location already granted, onCreate makes no request, so none is recorded.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
