/*
 * Adapter that shows each DeviceInfo of a list it holds by reference as a row with name and MAC.
 * The activity swaps the list through setHistoryList and then calls notifyDataSetChanged. getItem
 * returns null and getItemId returns 0, so click handlers work by position alone.
 */
package com.dorlalia.airConditioner.probe_device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlalia.airConditioner.DeviceInfo;
import com.dorlalia.airConditioner.R;

import java.util.ArrayList;

public class ProbeListAdapter extends BaseAdapter {
    /**
     * The default empty list is replaced by whatever the constructor receives.
     */
    private ArrayList<DeviceInfo> HistoryList = new ArrayList<DeviceInfo>();
    private LayoutInflater inflater;

    public ProbeListAdapter(Context context, ArrayList<DeviceInfo> list) {
        HistoryList = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return HistoryList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, without a parent, whatever convertView holds.
        convertView = inflater.inflate(R.layout.device_list_item_layout, null);
        TextView deviceName = (TextView) convertView.findViewById(R.id.device_name);
        // The MAC is shown in the view whose id is qr_message.
        TextView deviceMac = (TextView) convertView.findViewById(R.id.qr_message);
        deviceName.setText(HistoryList.get(position).getName());
        deviceMac.setText(HistoryList.get(position).getMac());
        return convertView;
    }

    public ArrayList<DeviceInfo> getHistoryList() {
        return HistoryList;
    }

    public void setHistoryList(ArrayList<DeviceInfo> historyList) {
        HistoryList = historyList;
    }

}
