/*
 * Lists the Wi-Fi access points from the latest scan and lets the user join one by typing a
 * password. onCreateView gets the WifiManager, registers the inner receiver for scan-results
 * broadcasts, starts a scan, and wires up the scan button and list clicks. Each broadcast copies
 * the scan results into scanResults, and updateNetworkList rebuilds the adapter from them.
 * Clicking a row opens a dialog that builds a WifiConfiguration from the row's SSID, its type
 * string and the typed password, then adds and enables it. Swipe refresh and the scan button both
 * start a new scan; onResume and onPause register and unregister the receiver.
 */
package com.lanrefen.ashish.mywifi.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.ashish.mywifi.R;
import com.lanrefen.ashish.mywifi.adapter.WifiListAdapter;
import com.lanrefen.ashish.mywifi.model.WifiNetwork;

import java.util.ArrayList;
import java.util.List;

public class WifiListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read once from WifiInfo in onCreateView and shown in the activity title by onViewCreated;
     * later broadcasts do not update it.
     */
    private String connectedSsid = "";
    private TextView headingText;
    private TextView scanButton;
    private ListView listView;
    private TextView emptyMessageText;
    WifiScanReceiver scanReceiver;
    WifiManager wifiManager;
    /**
     * Null until assigned, either in onCreateView (on API 23+ only when coarse location is
     * granted) or by the receiver on each broadcast.
     */
    private List<ScanResult> scanResults;
    /**
     * Only the first, empty adapter uses this list; updateNetworkList builds its adapter from a
     * fresh list instead.
     */
    private ArrayList<WifiNetwork> networkItems;
    private WifiListAdapter networkAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cached in onCreateView and used for receiver registration and adapter creation.
     */
    private Activity activity;
    private Handler handler;


    public WifiListFragment() {
        // Required empty public constructor
    }

    /**
     * Builds one WifiNetwork per ScanResult, in scan order, from frequency, upper-cased BSSID,
     * SSID, capabilities and signal level. Access points sharing an SSID get separate rows because
     * their BSSIDs differ. scanResults must be non-null here; the receiver assigns it just before
     * calling this method.
     */
    private void updateNetworkList() {
        ArrayList<WifiNetwork> arr = new ArrayList<WifiNetwork>();
        for (int j = 0; j < scanResults.size(); j++) {
            int strength = scanResults.get(j).level;
            arr.add(new WifiNetwork(scanResults.get(j).frequency, scanResults.get(j).BSSID.toUpperCase(), scanResults.get(j).SSID, scanResults.get(j).capabilities, strength));
        }

        // A new adapter replaces the old one on each call rather than updating its data.
        networkAdapter = new WifiListAdapter(activity, arr);
        listView.setAdapter(networkAdapter);
        networkAdapter.notifyDataSetChanged();

        // With zero results, the message view takes the list's place; with one or more, the list
        // is shown and the message hidden.
        if (arr.size() > 0) {
            emptyMessageText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.tab1, container, false);

        activity = getActivity();
        networkItems = new ArrayList<WifiNetwork>();

        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanReceiver = new WifiScanReceiver();
        // Registered before startScan, so the broadcast that ends this first scan is caught.
        activity.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();

        // Need ACCESS_COARSE_LOCATION permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                scanResults = wifiManager.getScanResults();
            }
        } else {
            scanResults = wifiManager.getScanResults();
        }

        WifiInfo info = wifiManager.getConnectionInfo();
        Log.d("ckeck connection", "" + info);
        connectedSsid = info.getSSID();

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        headingText = (TextView) view.findViewById(R.id.tv_heading);
        scanButton = (TextView) view.findViewById(R.id.tv_scan);
        listView = (ListView) view.findViewById(R.id.lv_lists);
        emptyMessageText = (TextView) view.findViewById(R.id.tv_locationMessage);

        // The list starts empty and is filled when the first scan broadcast reaches the receiver.
        networkAdapter = new WifiListAdapter(activity, networkItems);
        listView.setAdapter(networkAdapter);
        // Lets the list take part in nested scrolling with its parent layout.
        ViewCompat.setNestedScrollingEnabled(listView, true);


        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(this, 2000);
                    }
                };
                handler.postDelayed(runnable, 2000);
                // Results of this scan arrive through the receiver, which refreshes the list.
                activity.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                wifiManager.startScan();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows hold WifiNetwork objects, the same type updateNetworkList puts into the
                // adapter.
                WifiNetwork network = (WifiNetwork) parent.getItemAtPosition(position);

                // Declared final so the dialog's click listeners can capture them.
                final String ssid = network.getSsid();
                final String networkType = network.getNetworkType();
                Log.d("networktype", "" + networkType);
                final Dialog dialog = new Dialog(getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Makes the dialog fill the screen in both directions.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                dialog.setContentView(R.layout.dialog_layout_enter_password);

                final EditText password = (EditText) dialog.findViewById(R.id.et_password);
                Button buttonConnect = (Button) dialog.findViewById(R.id.btn_yes);
                Button buttonCancel = (Button) dialog.findViewById(R.id.btn_no);

                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                buttonConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // connect to wifi
                        String networkPass = password.getText().toString();

                        WifiConfiguration conf = new WifiConfiguration();
                        // WifiConfiguration expects an ASCII SSID wrapped in double quotes; for
                        // example, Home becomes "\"Home\"".
                        conf.SSID = "\"" + ssid + "\"";

                        WifiManager wifiManager;

                        // Types are matched by substring, checking WEP before WPA, so a type
                        // string containing "WPA2" takes the WPA branch. A string matching neither
                        // is treated as an open network.
                        if (networkType.contains("WEP")) {
                            Log.d("Wep", "it is wep");
                            // A key in double quotes is the ASCII form of a WEP key; it is placed
                            // in slot 0 and used for transmit, with no key management and the
                            // WEP40 group cipher.
                            conf.wepKeys[0] = "\"" + networkPass + "\"";
                            conf.wepTxKeyIndex = 0;
                            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                        } else if (networkType.contains("WPA")) {
                            // A quoted preSharedKey is the plain-text passphrase form.
                            conf.preSharedKey = "\"" + networkPass + "\"";
                            Log.d("WPA", "it is wpa");
                        } else {
                            Log.d("open", "it is open");
                            conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                        }

                        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                        // addNetwork returns the new entry's id, or -1 on failure. With -1 no
                        // configured entry matches below, so nothing is enabled and the dialog
                        // simply closes.
                        int networkId = wifiManager.addNetwork(conf);

                        // The network to enable is found by searching the configured list for the
                        // quoted SSID and the id that addNetwork returned, so that an older entry
                        // for the same SSID is not taken. The list may be null, for example while
                        // Wi-Fi is off.
                        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                        if (list != null) {
                            for (WifiConfiguration inList : list) {
                                if (inList.SSID != null && inList.SSID.equals("\"" + ssid + "\"") && inList.networkId == networkId) {
                                    wifiManager.disconnect();
                                    // With true as the second argument, other configured networks
                                    // are disabled so that only this one is tried. The disconnect
                                    // and reconnect around it force a new association.
                                    wifiManager.enableNetwork(inList.networkId, true);
                                    wifiManager.reconnect();
                                    break;
                                }
                            }
                        }
                        // The dialog is dismissed whether or not a matching entry was found and
                        // enabled.
                        dialog.dismiss();
                    }
                });

                dialog.show();


            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the SSID read in onCreateView, in whatever form WifiInfo returned it.
        getActivity().setTitle("Connected:" + connectedSsid);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Tried again every two seconds until Wi-Fi is switched on, then no more.
                if (!wifiManager.setWifiEnabled(true)) {
                    handler.postDelayed(this, 2000);
                }
            }
        };
        // The first attempt runs after 2000 ms. The scan starts at once, and its broadcast stops
        // the refresh indicator in onReceive.
        handler.postDelayed(runnable, 2000);
        activity.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        wifiManager.startScan();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so scan results are handled only while the
        // fragment is resumed.
        activity.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scanReceiver != null) {
            activity.unregisterReceiver(scanReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No swipe or scan task runs on once the fragment is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on every scan-results broadcast. It ends any running refresh, stores the new results
     * and rebuilds the list from them.
     */
    class WifiScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // stop the refresh indicator
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Must be assigned before updateNetworkList, which reads this field and needs it
            // non-null.
            scanResults = wifiManager.getScanResults();

            WifiInfo info = wifiManager.getConnectionInfo();
            Log.d("ckeck connection", "" + info);
            updateNetworkList();
        }
    }


}
