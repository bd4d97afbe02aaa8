/*
 * Binds each WifiNetwork to a two-line platform row. The base ArrayAdapter inflates or reuses the
 * row and fills text1 from the item's toString, then getView overwrites both lines from the
 * network's getters.
 */
package com.lanrefen.ashish.mywifi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrefen.ashish.mywifi.model.WifiNetwork;

import java.util.ArrayList;

/**
 * A row per network: the SSID, and under it the BSSID, security, frequency and signal level.
 */
public class WifiListAdapter extends ArrayAdapter<WifiNetwork> {

    public WifiListAdapter(Activity activity, ArrayList<WifiNetwork> networks) {
        // text1 tells the base class which view in simple_list_item_2 to fill; text2 is left for
        // getView.
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, networks);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class reuses convertView when one is passed and inflates a new row otherwise.
        // The text it writes into text1 is replaced just below.
        View view = super.getView(position, convertView, parent);
        // A null entry in the list would throw on getSsid in the next line.
        WifiNetwork network = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(network.getSsid());
        ((TextView) view.findViewById(android.R.id.text2)).setText(network.getBssid() + "\n"
                + "Security: " + network.getNetworkType() + "\n"
                + network.getFrequency() + " MHz, " + network.getLevel() + " dBm");
        // text2 takes three lines, for example "AA:BB:CC:DD:EE:01", "Security: [ESS]" and "2412
        // MHz, -45 dBm".
        return view;
    }
}
