/*
 * Asserts nothing: it seeds a Diffuser's fog, timer and light fields and starts MainActivity
 * connected to it. It then reads the state back from the XiangXunDevice the activity holds, prints
 * it, and renders the window for the PNG. Native graphics mode is what makes decor.draw produce
 * real pixels instead of a blank image.
 */
package com.vellenia.aromadiffuser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.model.XiangXunDevice;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.Diffuser;

/**
 * Starts the app (README: mvn -B -ntp test -Dtest=AppStart) with the stand-in diffuser
 * advertising, prints what the home screen shows and saves it as target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Diffuser diffuser = new Diffuser("Aroma", "C0:FF:EE:00:00:01");
        diffuser.fogOn = true;
        diffuser.fogLevel = 2;
        diffuser.timerMinutes = 120;
        diffuser.lightOn = true;
        diffuser.brightness = 200;
        // device may be null, and then the output reports not connected and skips the fog and
        // light lines.
        MainActivity main = Host.startConnected(diffuser).get();
        XiangXunDevice device = main.getXiangXunDevice();
        System.out.println("Device: " + SharedPreferencesHelper.getDeviceName(main) + " "
                + SharedPreferencesHelper.getDeviceMac(main) + (device != null ? ", connected" : ", not connected"));
        if (device != null) {
            // FogworkModelStatus true prints continuous and false prints interval. settime's text
            // is printed as the screen shows it, so the 120-minute timer appears in the UI's own
            // format.
            System.out.println("Fog: " + (device.FogonoffStatus ? "on" : "off") + ", level " + device.FogModelStatus
                    + ", " + (device.FogworkModelStatus ? "continuous" : "interval") + ", "
                    + ((TextView) main.findViewById(R.id.settime)).getText());
            System.out.println("Light: " + (device.LightswithcStatus ? "on" : "off") + ", brightness " + device.brightness);
        }
        View decor = main.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view, and a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/home.png");
        // mkdirs creates target/screenshots if it is missing, and its result is ignored, so an
        // existing directory is fine.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect. try-with-resources
            // closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
