/*
 * Robolectric tests for the donation screen, reached from the settings' donate entry. One button
 * must start a view intent for the donation address. The other button opens a confirm dialog. Its
 * positive button must end the process with status 0 and remove the donate entry from the settings
 * list.
 */
package party.eggtart.mikuweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The donation screen, reached from the settings' donate entry. */
@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

    @Test
    public void donateButtonOpensTheAddress() throws Exception {
        Activity activity = MainActivityTest.open(R.string.list02, DonationActivity.class).get();
        activity.findViewById(R.id.button2).performClick();
        // Pops the intent recorded by the shadow application, so nothing is actually opened.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://qr.alipay.com/PLACEHOLDER_DONATION_CODE", view.getDataString());
    }

    @Test
    public void removingTheInfoStoresItExitsAndDropsTheEntry() throws Exception {
        Activity activity = MainActivityTest.open(R.string.list02, DonationActivity.class).get();
        activity.findViewById(R.id.button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // System.exit must not stop the test JVM, so checkExit throws instead, carrying the status
        // in the message. checkPermission is empty so installing the manager and every other check
        // still pass.
        SecurityManager exit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        boolean exited = false;
        System.setSecurityManager(exit);
        try {
            // The exit may happen during the click or while the looper runs posted work, so both
            // steps are inside the try.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException e) {
            exited = "exit 0".equals(e.getMessage());
        } finally {
            // Cleared in finally so later tests run without the manager, even when some other
            // exception escapes.
            System.setSecurityManager(null);
        }
        assertTrue(exited);
        // A new launch gives -1, so the entry's removal outlasts the exiting activity.
        assertEquals(-1, MainActivityTest.position(MainActivityTest.launch(), R.string.list02));
    }
}
