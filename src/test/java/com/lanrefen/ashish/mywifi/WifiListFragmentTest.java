/*
 * Drives the Wi-Fi list screen through the shared device setup. Scan-results broadcasts rebuild
 * the list, or swap it for a message when the scan is empty. A scan click and a swipe both lead to
 * a new scan, and a swipe also switches Wi-Fi on after a delay. Tapping a row opens a password
 * dialog; Connect adds a WifiConfiguration matched to the network's capabilities and enables it,
 * while Cancel adds nothing.
 */
package com.lanrefen.ashish.mywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WifiListFragmentTest extends DeviceTest {

    /**
     * Asks the adapter for a fresh row with no convertView, so the test reads exactly what getView
     * writes without the list having to lay itself out.
     */
    private View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lv_lists);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanBroadcastListsEachNetworkOrShowsTheMessageWhenEmpty() {
        MainActivity activity = startWithLocation();
        ListView list = activity.findViewById(R.id.lv_lists);
        View message = activity.findViewById(R.id.tv_locationMessage);

        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("HomeNet", "aa:bb:cc:dd:ee:01", "[WPA2-PSK-CCMP][ESS]", 2412, -45),
                scan("Cafe", "aa:bb:cc:dd:ee:02", "[ESS]", 5180, -70)));
        // The broadcast makes the screen read the shadow's results and rebuild its adapter from
        // them.
        broadcastScanResults();

        assertEquals(2, list.getCount());
        assertEquals("HomeNet", text(row(activity, 0), android.R.id.text1));
        // The row shows the BSSID in upper case although the scan gave it in lower case.
        assertEquals("AA:BB:CC:DD:EE:01\nSecurity: [WPA2-PSK-CCMP][ESS]\n2412 MHz, -45 dBm", text(row(activity, 0), android.R.id.text2));
        assertEquals("Cafe", text(row(activity, 1), android.R.id.text1));
        assertEquals("AA:BB:CC:DD:EE:02\nSecurity: [ESS]\n5180 MHz, -70 dBm", text(row(activity, 1), android.R.id.text2));
        // With at least one network the list is shown and the location message is hidden.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, message.getVisibility());

        shadowOf(wifi).setScanResults(Collections.emptyList());
        broadcastScanResults();

        // An empty scan leaves zero rows, hides the list and shows the message in its place.
        assertEquals(0, list.getCount());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void scanClickStartsAScanWhoseResultsRebuildTheList() {
        MainActivity activity = startWithLocation();
        shadowOf(wifi).setScanResults(Collections.singletonList(scan("Old", "aa:aa:aa:aa:aa:aa", "[ESS]", 2412, -50)));
        broadcastScanResults();

        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("New1", "bb:bb:bb:bb:bb:01", "[ESS]", 2437, -55),
                scan("New2", "bb:bb:bb:bb:bb:02", "[ESS]", 2462, -60)));
        // The click starts a scan; the shadow then posts its results broadcast on the main looper.
        activity.findViewById(R.id.tv_scan).performClick();
        // The shadow's scan delivers its results broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Two rows, not three, so the new results replace the old list instead of adding to it.
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_lists)).getCount());
        assertEquals("New1", text(row(activity, 0), android.R.id.text1));
    }

    @Test
    public void swipeShowsTheIndicatorSwitchesWifiOnAndTheNextBroadcastClearsIt() {
        // Wi-Fi is off before start, so the swipe has something to switch on.
        wifi.setWifiEnabled(false);
        MainActivity activity = startWithLocation();

        SwipeRefreshLayout layout = swipe(activity, R.id.fragment_wifi_list);
        assertTrue(layout.isRefreshing());
        // Wi-Fi is still off right after the swipe, so switching it on is delayed; it is on within
        // 2 seconds.
        assertFalse(wifi.isWifiEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(wifi.isWifiEnabled());

        shadowOf(wifi).setScanResults(Collections.singletonList(scan("HomeNet", "aa:bb:cc:dd:ee:01", "[ESS]", 2412, -45)));
        broadcastScanResults();
        // Only the next broadcast clears the indicator; switching Wi-Fi on does not.
        assertFalse(layout.isRefreshing());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_lists)).getCount());

        // Wi-Fi that the user switches off later stays off, and so does Wi-Fi that a swipe had
        // yet to switch on when its screen went away.
        wifi.setWifiEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Four idle seconds after the user switched Wi-Fi off, it is still off, so the earlier
        // swipe switches Wi-Fi on just once.
        assertFalse(wifi.isWifiEnabled());
        // This swipe schedules another switch-on. The fragment is removed before the delay runs
        // out, and Wi-Fi stays off, so removing the screen drops the pending task.
        swipe(activity, R.id.fragment_wifi_list);
        activity.getSupportFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wifi_list)).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(wifi.isWifiEnabled());
    }

    /** Taps the row, types the password and presses Connect or Cancel; returns the dialog. */
    private Dialog answerDialog(MainActivity activity, int position, String password, int buttonId) {
        ListView list = activity.findViewById(R.id.lv_lists);
        // The row position also serves as the item id.
        list.performItemClick(row(activity, position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Tapping a row must open a dialog right away; the latest dialog is the one it opened.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(buttonId).performClick();
        // Either button dismisses the dialog.
        assertFalse(dialog.isShowing());
        return dialog;
    }

    private WifiConfiguration configured(String ssid) {
        for (WifiConfiguration conf : wifi.getConfiguredNetworks()) {
            // Configured SSIDs are stored in double quotes, so the bare name is wrapped before the
            // compare; null means no match.
            if (conf.SSID.equals("\"" + ssid + "\"")) {
                return conf;
            }
        }
        return null;
    }

    @Test
    public void connectAddsTheNetworkForItsSecurityAndEnablesItWhileCancelAddsNothing() {
        MainActivity activity = startWithLocation();
        shadowOf(wifi).setScanResults(Arrays.asList(
                scan("WepNet", "aa:bb:cc:dd:ee:01", "[WEP][ESS]", 2412, -40),
                scan("WpaNet", "aa:bb:cc:dd:ee:02", "[WPA2-PSK-CCMP][ESS]", 2437, -50),
                scan("OpenNet", "aa:bb:cc:dd:ee:03", "[ESS]", 2462, -60)));
        broadcastScanResults();

        // Cancel on the WPA row must leave the configured list empty.
        answerDialog(activity, 1, "secret", R.id.btn_no);
        assertTrue(wifi.getConfiguredNetworks().isEmpty());

        // A capabilities string with WEP stores the quoted password as key 0 and uses that index
        // for sending. It sets key management NONE and the WEP40 group cipher, then enables the
        // network with true as enableNetwork's second argument.
        answerDialog(activity, 0, "wepkey", R.id.btn_yes);
        WifiConfiguration wep = configured("WepNet");
        assertEquals("\"wepkey\"", wep.wepKeys[0]);
        assertEquals(0, wep.wepTxKeyIndex);
        assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertTrue(wep.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40));
        assertEquals(wep.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertTrue(shadowOf(wifi).getLastEnabledNetwork().second);

        answerDialog(activity, 1, "secret", R.id.btn_yes);
        WifiConfiguration wpa = configured("WpaNet");
        // A WPA network gets the quoted password as its pre-shared key.
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertEquals(wpa.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

        // An open network ignores the empty password: key management NONE, with no pre-shared key
        // and no WEP key.
        answerDialog(activity, 2, "", R.id.btn_yes);
        WifiConfiguration open = configured("OpenNet");
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertNull(open.preSharedKey);
        assertNull(open.wepKeys[0]);
        assertEquals(open.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // Three entries, one for each Connect; the earlier Cancel added none.
        assertEquals(3, wifi.getConfiguredNetworks().size());

        // A second try with another password enables the network it adds, not the first one.
        answerDialog(activity, 1, "right", R.id.btn_yes);
        // The network enabled on the second try is a new entry holding "right". The first WpaNet
        // entry is not the one enabled again.
        int enabled = shadowOf(wifi).getLastEnabledNetwork().first;
        for (WifiConfiguration conf : wifi.getConfiguredNetworks()) {
            if (conf.networkId == enabled) {
                assertEquals("\"right\"", conf.preSharedKey);
            }
        }
        assertTrue(enabled != wpa.networkId);
    }
}
