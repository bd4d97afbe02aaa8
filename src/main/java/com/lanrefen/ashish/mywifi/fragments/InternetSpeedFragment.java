/*
 * Shows the details of the device's current network connection: name, type, IP address, MAC
 * address, network id, frequency and link speed. All labels are rewritten each time a Wi-Fi
 * scan-results broadcast reaches the inner receiver. onCreateView binds the views, starts an ad
 * load, paints the icon in the error colour and registers that receiver. A swipe calls onRefresh,
 * which starts a scan whose completion broadcast ends the refresh and repaints the screen.
 * onResume registers the receiver on the activity and onPause unregisters it.
 */
package com.lanrefen.ashish.mywifi.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.ashish.mywifi.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class InternetSpeedFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Cleared at the start of every broadcast and set from WifiInfo only when the active network
     * reports connected, so a lost connection leaves it empty.
     */
    private String connectedSsid = "";
    private ImageView signalImage;
    private TextView ssidText;
    private TextView ipAddressText;
    private TextView macAddressText;
    private TextView networkIdText;
    private TextView frequencyText;
    private TextView linkSpeedText;
    /**
     * Set in onCreateView and used later by onRefresh and the receiver, so it must be assigned
     * before either of them runs.
     */
    WifiManager wifiManager;
    /**
     * Replaced with the WifiManager's latest results on each broadcast.
     */
    private List<android.net.wifi.ScanResult> scanResults;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Handler handler;
    private TextView descriptionText;
    private SpeedScanReceiver receiver;
    private AdView adView;

    public InternetSpeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_internet_speed, container, false);


        adView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        signalImage = (ImageView) v.findViewById(R.id.iv_wifiSignal);
        ssidText = (TextView) v.findViewById(R.id.tv_connectedssidName);
        ipAddressText = (TextView) v.findViewById(R.id.tv_IpAddress);
        descriptionText = (TextView) v.findViewById(R.id.tv_DescriptionContent);
        macAddressText = (TextView) v.findViewById(R.id.tv_MacAddress);
        networkIdText = (TextView) v.findViewById(R.id.tv_NetworkId);
        frequencyText = (TextView) v.findViewById(R.id.tv_Frequency);
        linkSpeedText = (TextView) v.findViewById(R.id.tv_LinkSpeed);

        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Until the first broadcast arrives, the icon shows the connected drawable tinted in the
        // error colour.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wifi_connected);
        signalImage.setImageDrawable(drawable);
        signalImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color));

        receiver = new SpeedScanReceiver();
        getActivity().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Taken from the application context rather than the activity, so the service reference is
        // not tied to the activity's context.
        wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);


        return v;
    }

    @Override
    public void onRefresh() {
        // The indicator is switched off by the receiver's onReceive once the scan-results
        // broadcast arrives.
        swipeRefreshLayout.setRefreshing(true);
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, 2000);
            }
        };

        handler.postDelayed(runnable, 2000);
        getContext().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Completion of this scan sends SCAN_RESULTS_AVAILABLE_ACTION, which is what refreshes the
        // labels.
        wifiManager.startScan();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause, so the receiver listens only while the
        // fragment is resumed.
        getActivity().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No swipe task runs on once the fragment is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on every scan-results broadcast. It reads connectivity state from ConnectivityManager
     * and connection details from the shared WifiManager, then writes every label.
     */
    class SpeedScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // stop the refresh indicator
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            scanResults = wifiManager.getScanResults();

            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // Reset first, so the value shown reflects only this broadcast.
            connectedSsid = "";

            // The branch depends only on whether an active network exists. An active network that
            // is not connected still gets the success icon, with the default values below.
            if (activeNetwork != null) {
                String ssid = connManager.getActiveNetworkInfo().getExtraInfo();
                String networkType = connManager.getActiveNetworkInfo().getTypeName();

                if (networkType.contains("mobile")) {
                }


                String macAddress = "";
                int ipAddress = 0;
                int linkSpeed = 0;
                int networkId = 0;
                int frequency = 0;

                // check whether the active network is connected
                if (activeNetwork.isConnected()) {
                    WifiInfo info = wifiManager.getConnectionInfo();
                    connectedSsid = info.getSSID();

                    // WifiInfo.getFrequency exists only from API 21, so older devices keep the
                    // frequency at 0.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        frequency = info.getFrequency();
                    }

                    ipAddress = info.getIpAddress();
                    linkSpeed = info.getLinkSpeed();
                    networkId = info.getNetworkId();
                    macAddress = info.getMacAddress();
                }

                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wifi_connected);
                signalImage.setImageDrawable(drawable);
                signalImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.success_color));
                ssidText.setText("Connected with: " + ssid + "\n" + "Type: " + networkType);
                ipAddressText.setText("Ip Address: " + Formatter.formatIpAddress(ipAddress));
                macAddressText.setText("Mac Address: " + macAddress.toUpperCase());
                networkIdText.setText("Network Id: " + networkId);
                frequencyText.setText("Frequency: " + frequency + "MHz");
                linkSpeedText.setText("Link Speed: " + linkSpeed + "Mbps");

            } else {
                // With no active network at all, the icon switches to the disconnected drawable in
                // the error colour and the numeric labels are reset to zero text.
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.wifi_disconnected);
                signalImage.setImageDrawable(drawable);
                signalImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.error_color));
                ssidText.setText("Connected with: ");
                ssidText.setText("Not Connected with Wifi.");
                ipAddressText.setText("Ip Address: ");
                macAddressText.setText("Mac Address: " + connectedSsid.toUpperCase());
                networkIdText.setText("Network Id:");
                frequencyText.setText("Frequency: 0MHz");
                linkSpeedText.setText("Link Speed: 0Mbps");

            }
        }
    }

}
