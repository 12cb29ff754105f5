package com.vellenia.aromadiffuser.activity;

import android.content.Intent;

/**
 * The launcher: once Bluetooth, the permissions and GPS are in place it opens the home screen.
 */
public class StartActivity extends PermissionActivity {

    @Override
    public void onPermissionSuccess() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onPermissionFail() {
        finish();
    }
}
