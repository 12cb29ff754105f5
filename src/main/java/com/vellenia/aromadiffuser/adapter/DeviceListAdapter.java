/*
 * Lists scanned devices by name and MAC and shows a check mark on the connected ones. addDevice
 * appends a device only if no entry has the same MAC, compared ignoring case. setConnectStatus
 * updates the flag of the first matching entry. Each refreshes the list only when it actually
 * changes something. deviceList is public, so other code can change it directly and must then call
 * notifyDataSetChanged itself.
 */
package com.vellenia.aromadiffuser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.bean.ScanDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private Context context;

    /**
     * Replaced with a fresh empty list again in the constructor.
     */
    public List<ScanDevice> deviceList = new ArrayList<>();

    public DeviceListAdapter(Context context) {
        this.context = context;
        deviceList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A holder is made on every call but only kept when a row is inflated; for recycled rows
        // it is replaced by the one stored in the tag.
        HolderView holderView = new HolderView();

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            holderView.name = (TextView) convertView.findViewById(R.id.name);
            holderView.mac = (TextView) convertView.findViewById(R.id.mac);
            holderView.gouImageView = (ImageView) convertView.findViewById(R.id.connectFlag);
            convertView.setTag(holderView);

        } else {
            holderView = (HolderView) convertView.getTag();
        }

        ScanDevice device = deviceList.get(position);
        String deviceName = device.getDeviceName();
        // The "_Ble" suffix is removed for display only, e.g. "Diffuser_Ble" shows as "Diffuser";
        // the name held by the ScanDevice is unchanged.
        deviceName = deviceName.replace("_Ble", "");
        holderView.name.setText(deviceName);
        holderView.mac.setText(device.getMac());
        if (device.isConnect()) {
            holderView.gouImageView.setVisibility(View.VISIBLE);
        } else {
            holderView.gouImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void addDevice(ScanDevice device) {
        boolean deviceExist = false;

        // Linear scan, so each add costs one pass over the list.
        for (ScanDevice scanDevice : deviceList) {
            if (scanDevice.getMac().equalsIgnoreCase(device.getMac())) {
                deviceExist = true;
                break;
            }
        }
        if (!deviceExist) {
            deviceList.add(device);
            notifyDataSetChanged();
        }
    }

    public void setConnectStatus(String mac, boolean connect) {

        // Stops at the first match; an unknown MAC leaves both the list and the view untouched.
        for (ScanDevice device : deviceList) {
            if (device.getMac().equalsIgnoreCase(mac)) {
                device.setConnect(connect);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public class HolderView {
        public TextView name, mac;
        public ImageView gouImageView;
    }

}
