/*
 * Tests StartActivity's checks on launch. With Bluetooth on, permissions granted and location on,
 * it starts MainActivity; otherwise it asks the user and finishes when the user refuses. Each
 * refusal case builds StartActivity itself and answers, through its shadow, the request or dialog
 * it made.
 */
package com.vellenia.aromadiffuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;

import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWhenBluetoothPermissionsAndGpsAreOn() {
        Host.bluetoothOnAndPermitted();
        MainActivity main = Host.launch().get();
        assertNotNull(main.findViewById(R.id.home_fog));
    }

    @Test
    public void bluetoothOffAsksToEnableItAndRefusingCloses() {
        // Bluetooth is not enabled here, so the activity is expected to start the enable request
        // for a result; cancelling it must finish the activity.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(start).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void refusingAPermissionCloses() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        // The zero-filled results count as granted, so only the first permission is denied, and
        // that alone must close the activity.
        int[] results = new int[request.requestedPermissions.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(start.isFinishing());
    }

    @Test
    public void gpsOffAsksForLocationAndCancellingCloses() {
        Host.bluetoothOnAndPermitted();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, StartActivity shows the location dialog, and its positive button opens
        // location settings for a result.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(start.getString(R.string.sjty_location), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(start).getNextStartedActivityForResult().intent.getAction());

        // A second launch with GPS still off shows the dialog again, and its negative button must
        // finish the activity.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle(0);
        assertTrue(start.isFinishing());
    }
}
