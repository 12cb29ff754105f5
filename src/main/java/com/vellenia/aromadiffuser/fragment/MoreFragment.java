/*
 * Shows the product instructions text chosen by the device name stored in SharedPreferencesHelper.
 * It is set when the view is created and set again each time the fragment is hidden or shown, so a
 * change of device is picked up.
 */
package com.vellenia.aromadiffuser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellenia.aromadiffuser.R;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;

public class MoreFragment extends Fragment {
    private TextView instructionsText;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.moreforment, container, false);
        instructionsText = v.findViewById(R.id.instructionsText);
        initView();
        return v;
    }

    /**
     * Only "Youngdo_Ble", matched case-insensitively, selects prodoucttext; every other name,
     * "Aroma" included, gets armolife_prodoucttext. A null stored name would throw here.
     */
    private void initView() {
        String deviceName = SharedPreferencesHelper.getDeviceName(getActivity());
        if (deviceName.equalsIgnoreCase("Youngdo_Ble")) {
            instructionsText.setText(getString(R.string.prodoucttext));
        } else if (deviceName.equalsIgnoreCase("Aroma")) {
            instructionsText.setText(getString(R.string.armolife_prodoucttext));
        } else {
            instructionsText.setText(getString(R.string.armolife_prodoucttext));
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        initView();
    }
}
