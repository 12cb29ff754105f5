/*
 * Robolectric tests for MainActivity's first-run agreement dialog, its two document links, the
 * More tab text chosen by the saved device name, and exiting with back. firstStart launches with
 * Bluetooth on and permitted, and agreement returns the latest dialog after asserting it is
 * showing. Host moves between activities and idles the looper, BleTest clicks views, and Diffuser
 * supplies a connected device.
 */
package com.vellenia.aromadiffuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.vellenia.aromadiffuser.activity.AgreementActivity;
import com.vellenia.aromadiffuser.activity.MainActivity;
import com.vellenia.aromadiffuser.untils.SharedPreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Diffuser;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    private static ActivityController<MainActivity> firstStart() {
        Host.bluetoothOnAndPermitted();
        ActivityController<MainActivity> main = Host.launch();
        Host.idle(0);
        return main;
    }

    private static Dialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingIsRememberedAndDecliningClosesTheApp() {
        ActivityController<MainActivity> main = firstStart();
        Dialog dialog = agreement();
        dialog.findViewById(R.id.okBt).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores status 1. After a pause and resume the count of dialogs ever shown stays
        // 1, so an agreed user is not asked again.
        assertEquals(1, SharedPreferencesHelper.getInstance(main.get()).getUserAgarmentStatus());
        main.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Setting the status back to 0 makes the next resume show the dialog again, and declining
        // must finish MainActivity.
        SharedPreferencesHelper.getInstance(main.get()).saveUserAgarmentStatus(0);
        main.pause().resume();
        agreement().findViewById(R.id.notUseBt).performClick();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void eachLinkOpensItsOwnDocumentAndComingBackKeepsOneDialog() {
        ActivityController<MainActivity> main = firstStart();
        // Titles and link ids pair by index: the first link must read and open "Privacy policy",
        // and the second "User agreement".
        String[] titles = {"Privacy policy", "User agreement"};
        int[] links = {R.id.view5, R.id.view7};
        for (int i = 0; i < links.length; i++) {
            TextView link = agreement().findViewById(links[i]);
            assertEquals(titles[i], link.getText().toString());
            link.performClick();
            ActivityController<AgreementActivity> document = Host.open(main, AgreementActivity.class);
            assertEquals(titles[i], ((TextView) document.get().findViewById(R.id.title_text)).getText().toString());
            document.get().findViewById(R.id.backBt).performClick();
            assertTrue(document.get().isFinishing());
            Host.back(document, main);
        }
        // This count covers every dialog shown, so returning from either document must reuse the
        // first dialog, not show a new one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(agreement().isShowing());
    }

    @Test
    public void moreTabShowsTheTextForTheSavedDeviceName() {
        // The More tab text is checked before and after the saved device name changes to "Aroma".
        MainActivity main = Host.startConnected(new Diffuser("Youngdo_Ble", "C0:FF:EE:00:00:08")).get();
        BleTest.click(main, R.id.home_more);
        TextView text = main.findViewById(R.id.instructionsText);
        assertEquals(main.getString(R.string.prodoucttext), text.getText().toString());
        SharedPreferencesHelper.saveDeviceName(main, "Aroma");
        // Switching to fog and back makes the More tab read the saved name again.
        BleTest.click(main, R.id.home_fog);
        BleTest.click(main, R.id.home_more);
        assertEquals(main.getString(R.string.armolife_prodoucttext), text.getText().toString());
    }

    @Test
    public void backOnceWarnsAndTwiceWithinASecondAndAHalfExits() {
        // Status 1 is saved before launch so no agreement dialog takes the back presses.
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).saveUserAgarmentStatus(1);
        MainActivity main = firstStart().get();
        // The first press only shows the exit toast. The second, sent at once, must finish the
        // activity.
        pressBack(main);
        assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // Both DOWN and UP are dispatched, so the activity receives a complete key press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
