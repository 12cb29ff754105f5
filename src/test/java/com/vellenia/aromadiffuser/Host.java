package com.vellenia.aromadiffuser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.activity.StartActivity;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.Diffuser;

/** The phone around the app: Bluetooth, permissions, and starting screens as Android would. */
public class Host {
    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void bluetoothOnAndPermitted() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /** Launches the app with the user agreement already accepted and lets it connect. */
    public static ActivityController<MainActivity> startConnected(Diffuser diffuser) {
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).saveUserAgarmentStatus(1);
        bluetoothOnAndPermitted();
        diffuser.advertise();
        ActivityController<MainActivity> main = launch();
        idle(1000);
        return main;
    }

    public static ActivityController<MainActivity> launch() {
        return open(Robolectric.buildActivity(StartActivity.class).setup(), MainActivity.class);
    }

    /** Starts the screen that the top one asked for, as Android would, and stops the top one. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        from.pause();
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        return next;
    }

    /** The top screen has finished: it goes away and the one under it comes back. */
    public static void back(ActivityController<?> top, ActivityController<?> under) {
        top.pause();
        under.restart().resume();
        top.stop().destroy();
        idle(0);
    }

    /** The top screen finished with a result: the one under it gets the result and comes back. */
    public static void result(ActivityController<?> top, ActivityController<?> under) {
        Activity finished = top.get();
        top.pause();
        shadowOf(under.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        under.restart().resume();
        top.stop().destroy();
        idle(0);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
