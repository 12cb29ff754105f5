/*
 * Base screen that walks the user through the preconditions for BLE use, then hands off to a
 * subclass through onPermissionSuccess or onPermissionFail. The chain starts in onCreate: find the
 * adapter, ask for Bluetooth to be switched on, request any missing runtime permissions, then
 * require the GPS location provider, sending the user to system settings if it is off. Each step
 * that leaves the activity resumes in onActivityResult or onRequestPermissionsResult, which repeat
 * the remaining checks, so either callback can be reached from several paths.
 */
package com.vellenia.aromadiffuser.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.vellenia.aromadiffuser.R;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionActivity extends BaseActiviy {

    /*权限请求码*/
    private static final int PERMISSON_REQUESTCODE = 0;
    /*蓝牙权限请求码*/
    private static final int REQUEST_ENABLE_BT = 1;
    /*GPS权限请求码*/
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 2;
    /**
     * Null when the device has no Bluetooth hardware; initBlueTooth then finishes the activity and
     * openBluetooth returns early.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private boolean isNeedCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBlueTooth();
        openBluetooth();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initBlueTooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openBluetooth() {
        if (mBluetoothAdapter == null) {
            return;
        }
        // A disabled adapter triggers the system enable prompt, and the chain continues in
        // onActivityResult with REQUEST_ENABLE_BT.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            // A false result means a permission request is now in flight, and the chain continues
            // in onRequestPermissionsResult.
            if (checkPermissions(needPermissions)) {
                if (!isLocationEnable(this)) {
                    setLocationService(); //ok
                } else {
                    onPermissionSuccess();
                }
            }
        }
    }

    /**
     * Only the GPS provider is checked, so a phone with network-only location counts as disabled
     * and the settings dialog is shown.
     */
    public static final boolean isLocationEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsProvider) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * OK opens system location settings and comes back to onActivityResult; Cancel ends the chain
     * with onPermissionFail.
     */
    private void setLocationService() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.sjty_location);
        builder.setPositiveButton(R.string.sjty_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS); //此为设置完成后返回到获取界面
            }
        });
        builder.setNegativeButton(R.string.sjty_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPermissionFail();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth refused leads to failure; Bluetooth on continues with the same permission and
        // location checks as openBluetooth.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                if (checkPermissions(needPermissions)) {
                    if(!isLocationEnable(this)) {
                        setLocationService(); //ok
                    }else{
                        onPermissionSuccess();
                    }
                }

            } else {
                onPermissionFail();
            }
        }else if(requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            // Location is tested again on return because the user may leave settings without
            // turning GPS on.
            if(isLocationEnable(this)) {
                onPermissionSuccess();
            }else{
                onPermissionFail();
            }
        }
    }

    /**
     * 所需的全部权限
     */
    private final String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSON_REQUESTCODE) {
            // A denial, or an interrupted request with no results, ends in onPermissionFail.
            if (grantResults.length > 0 && verifyPermissions(grantResults)) {
                if(!isLocationEnable(this)) {
                    setLocationService(); //ok
                }else{
                    onPermissionSuccess();
                }
            } else {
                onPermissionFail();
            }
        }
    }

    private boolean checkPermissions(String... permissions) {
        // Requests every missing permission in a single batch under PERMISSON_REQUESTCODE.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
            return false;
        }
        return true;
    }

    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission is listed if it is not granted or if the system says a rationale should
            // be shown, so it may be requested again.
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }


    /**
     * Needs every entry to be granted; one denial among the six makes the result false.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called once Bluetooth is on, the permissions are granted and GPS location is enabled.
     */
    public abstract void onPermissionSuccess();

    /**
     * Called when the user refuses Bluetooth, denies a permission or leaves location off.
     */
    public abstract void onPermissionFail();
}
