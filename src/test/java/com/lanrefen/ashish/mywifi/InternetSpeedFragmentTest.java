/*
 * Drives the connection details screen through the shared device setup. Each scan-results
 * broadcast makes the screen read the active network info and the Wi-Fi connection info, then
 * rewrite its text fields and retint its signal icon. A swipe starts a scan, and the broadcast
 * from that scan clears the refresh indicator. The helpers read views from the whole activity by
 * id and compare the icon's drawable resource and tint.
 */
package com.lanrefen.ashish.mywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InternetSpeedFragmentTest extends DeviceTest {

    /**
     * Looks the id up across the activity's whole layout, so views of both screens can be found.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks which drawable resource the icon was created from. Its tint must equal a SRC_ATOP
     * filter in the given color resource, so the color and the mode both have to match.
     */
    private void assertIcon(MainActivity activity, int drawableId, int colorId) {
        ImageView icon = activity.findViewById(R.id.iv_wifiSignal);
        assertEquals(drawableId, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(app.getResources().getColor(colorId), PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }

    private void assertFields(MainActivity activity, String ssid, String ip, String mac, String networkId, String frequency, String linkSpeed) {
        assertEquals(ssid, text(activity, R.id.tv_connectedssidName));
        assertEquals(ip, text(activity, R.id.tv_IpAddress));
        assertEquals(mac, text(activity, R.id.tv_MacAddress));
        assertEquals(networkId, text(activity, R.id.tv_NetworkId));
        assertEquals(frequency, text(activity, R.id.tv_Frequency));
        assertEquals(linkSpeed, text(activity, R.id.tv_LinkSpeed));
    }

    @Test
    public void broadcastShowsTheConnectionDetailsOrTheDisconnectedLook() throws Exception {
        // The connection info sets every field the screen shows; the address bytes come out as
        // 192.168.1.23.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 23}));
        shadowOf(info).setMacAddress("aa:bb:cc:00:11:22");
        shadowOf(info).setNetworkId(4);
        shadowOf(info).setFrequency(5180);
        shadowOf(info).setLinkSpeed(433);
        shadowOf(wifi).setConnectionInfo(info);
        MainActivity activity = startWithLocation();
        // Before any broadcast the icon already shows the connected drawable, but in the error
        // color.
        assertIcon(activity, R.drawable.wifi_connected, R.color.error_color);

        // The first broadcast tints the icon in the success color and fills every field. The test
        // expects the MAC in upper case although it was set in lower case. The "Connected with"
        // text carries the extra info and the "WIFI" type name that network() sets.
        broadcastScanResults();
        assertIcon(activity, R.drawable.wifi_connected, R.color.success_color);
        assertFields(activity, "Connected with: \"HomeNet\"\nType: WIFI", "Ip Address: 192.168.1.23",
                "Mac Address: AA:BB:CC:00:11:22", "Network Id: 4", "Frequency: 5180MHz", "Link Speed: 433Mbps");

        shadowOf(connectivity).setActiveNetworkInfo(network(NetworkInfo.DetailedState.DISCONNECTED));
        broadcastScanResults();
        assertIcon(activity, R.drawable.wifi_connected, R.color.success_color);
        assertFields(activity, "Connected with: \"HomeNet\"\nType: WIFI", "Ip Address: 0.0.0.0",
                "Mac Address: ", "Network Id: 0", "Frequency: 0MHz", "Link Speed: 0Mbps");

        // With no active network at all, the icon switches to the disconnected drawable and the
        // title becomes the not-connected message. The expected strings must match exactly;
        // "Network Id:" has no trailing space here, unlike the other labels.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        broadcastScanResults();
        assertIcon(activity, R.drawable.wifi_disconnected, R.color.error_color);
        assertFields(activity, "Not Connected with Wifi.", "Ip Address: ", "Mac Address: ", "Network Id:", "Frequency: 0MHz", "Link Speed: 0Mbps");
    }

    @Test
    public void swipeShowsTheIndicatorUntilTheScanItStartsFillsTheDetails() {
        MainActivity activity = startWithLocation();
        // The results are set before the swipe, because the scan the swipe starts delivers
        // whatever the shadow holds at that moment.
        shadowOf(wifi).setScanResults(Collections.singletonList(scan("HomeNet", "aa:bb:cc:dd:ee:01", "[ESS]", 2412, -45)));

        // Calling the listener directly turns the indicator on at once, before any scan result
        // arrives.
        SwipeRefreshLayout layout = swipe(activity, R.id.fragment_internet_speed);
        assertTrue(layout.isRefreshing());

        // The shadow's scan delivers its results broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast from that scan both ends the refresh and fills the title.
        assertFalse(layout.isRefreshing());
        assertEquals("Connected with: \"HomeNet\"\nType: WIFI", text(activity, R.id.tv_connectedssidName));

        // Once the screen is gone, its swipe leaves nothing running.
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_internet_speed)).commitNow();
        // Duration.ZERO means the main looper has no task left to run once the fragment has been
        // removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
