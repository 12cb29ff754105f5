/*
 * A fragment with no logic of its own: newInstance creates it and onCreateView inflates the
 * color_fragment layout without attaching it, leaving the attaching to the fragment manager.
 */
package com.vellenia.aromadiffuser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vellenia.aromadiffuser.R;

public class LightFragment extends Fragment {

    public static LightFragment newInstance() {
        return new LightFragment();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot is required here, because the fragment manager adds the
        // returned view to the container itself.
        return inflater.inflate(R.layout.color_fragment, container, false);
    }
}
