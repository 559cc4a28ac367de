/*
 * Robolectric tests for the about screen, opened through the settings list. They check the
 * screen's picture and the dialog that a tap on the picture shows. They also check that the
 * screen's check box switches the app between the light and dark theme. The screen is reached
 * through MainActivityTest.open, which starts the launcher activity and taps the entry, so a later
 * launch shows whether the theme choice was kept.
 */
package party.eggtart.mikuweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The about screen, reached from the settings' about entry. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Compares resource ids instead of images: Robolectric's drawable shadow records the id the
     * image view's background was built from.
     */
    private static int picture(Activity activity) {
        return shadowOf(activity.findViewById(R.id.imageView).getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the theme resource id that Robolectric's shadow records for the activity.
     */
    private static void assertTheme(int theme, Activity activity) {
        assertEquals(theme, (int) shadowOf(activity).callGetThemeResId());
    }

    @Test
    public void pictureShowsAboutAndBoxSwitchesTheTheme() throws Exception {
        // Confirms the app starts in the light theme before the box is touched, so the dark result
        // later comes from the click.
        assertTheme(R.style.AppTheme, MainActivityTest.launch());
        ActivityController<m0_about> about = MainActivityTest.open(R.string.list03, m0_about.class);
        assertEquals(R.drawable.tenki_hare_yuki, picture(about.get()));

        about.get().findViewById(R.id.imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Contact me at contact@mail.example :)",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        about.get().findViewById(R.id.checkBox).performClick();
        // Runs the work the click posted to the main looper, so the theme and picture are read
        // after it has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTheme(R.style.AppTheme_Dark, about.get());
        assertEquals(R.drawable.tenki_kumori_hare_yoru, picture(about.get()));
        assertTrue(((CheckBox) about.get().findViewById(R.id.checkBox)).isChecked());
        // A fresh launch is also dark, so the box's choice is stored and not only applied to the
        // about screen.
        assertTheme(R.style.AppTheme_Dark, MainActivityTest.launch());

        // A second tap unchecks the box and must bring back the light theme.
        about.get().findViewById(R.id.checkBox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTheme(R.style.AppTheme, about.get());
        assertFalse(((CheckBox) about.get().findViewById(R.id.checkBox)).isChecked());
    }
}
