/*
 * Shows the week-setting layout and has no logic of its own beyond that.
 */
package com.vellenia.aromadiffuser.activity;

import android.os.Bundle;

import com.vellenia.aromadiffuser.R;

public class WeekSetActivity extends BaseActiviy {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_set);
    }
}
