/*
 * Robolectric tests for the launcher's settings screen, plus helpers that the other test classes
 * share. launch starts whichever activity the manifest marks as launcher, and position and click
 * find and tap preference entries in the fragment's ListView. open follows an entry to the
 * activity it starts, and updates counts UPDATE_ALL broadcasts. The tests cover the defaults
 * written at first start, the snackbar and the toolbar menu. They also check that the city,
 * interval, convert and refresh entries store values and send broadcasts. click idles the main
 * looper, so any dialog or started intent it causes exists before the caller reads it.
 */
package party.eggtart.mikuweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher's settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric builds a new application for each test, so preferences and recorded intents
     * start out empty in each test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts what the launcher starts: the manifest's MAIN/LAUNCHER activity. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the MAIN/LAUNCHER intent and loading its component class by name means the
        // tests follow the manifest instead of naming an activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so its views and the
        // settings fragment exist when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Preference preference(Activity activity, int key) {
        // Requires the activity to host a PreferenceFragment with id settings, otherwise the cast
        // throws. Preference keys are the string resources' values.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings);
        return settings.findPreference(activity.getString(key));
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    /** The list position of the entry with this key string, or -1 when the settings don't show it. */
    static int position(Activity activity, int key) {
        Preference entry = preference(activity, key);
        ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            // Compares by identity because the list's items are the Preference objects themselves.
            // A null or unlisted preference matches no item, so the loop ends and -1 is returned.
            if (list.getItemAtPosition(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the settings entry with this key string, as a person does. */
    static void click(Activity activity, int key) {
        int i = position(activity, key);
        assertTrue(i >= 0);
        // A null view is enough: the item-click listener gets position and id i, and that is how
        // the preference screen clicks the entry.
        list(activity).performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the settings, taps the entry with this key string and sets up the screen it starts. */
    static <T extends Activity> ActivityController<T> open(int key, Class<T> type) throws Exception {
        click(launch(), key);
        // Takes the next recorded started activity. If the tap started none, intent is null and
        // the following line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** How many UPDATE_ALL broadcasts were sent; a copy, as the refresh service's thread adds to the list. */
    static int updates() {
        int n = 0;
        // Counts every matching broadcast since the test began, so callers assert running totals
        // such as 2 after two city edits.
        for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if ("party.eggtart.mikuweather.UPDATE_ALL".equals(intent.getAction())) n++;
        }
        return n;
    }

    private SharedPreferences store() {
        return app.getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertTrue(position(activity, R.string.list01) >= 0);
        assertTrue(position(activity, R.string.list03) >= 0);

        SharedPreferences temset = app.getSharedPreferences("temset", Context.MODE_PRIVATE);
        // A default of 0 makes a missing key fail. The first start writes drawable ids into
        // temset, sets city 北京 and a 30-minute interval, and starts the refresh service.
        assertEquals(R.drawable.text_b_7, temset.getInt("teml7", 0));
        assertEquals(R.drawable.tenki_hare_yoru, temset.getInt("晴Night", 0));
        assertEquals("北京", store().getString("city", null));
        assertEquals(30, store().getLong("interval", 0));
        // getNextStartedService pops the first recorded service start, which must be the refresh
        // service.
        assertEquals(MikuMikuRefresh.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A later build's start rewrites an older build's drawable ids and keeps the user's settings.
        temset.edit().putInt("teml7", R.drawable.nullu).commit();
        // A non-default city, so the check below shows that the second launch does not restore 北京.
        store().edit().putString("city", "2").commit();
        launch();
        assertEquals(R.drawable.text_b_7, temset.getInt("teml7", 0));
        assertEquals("2", store().getString("city", null));
    }

    @Test
    public void fabShowsNameAndVersion() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.fab).performClick();
        // The snackbar is shown by posted work, so the looper must run before its text view can be
        // found in the design library's layout.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Miku Weather 1.0", text.getText().toString());
    }

    @Test
    public void settingsItemIsConsumed() throws Exception {
        Activity activity = launch();
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // performIdentifierAction returns true only when the activity handles the item.
        assertTrue(menu.performIdentifierAction(R.id.action_settings, 0));
    }

    private void typeCity(Activity activity, String city) {
        click(activity, R.string.list01);
        EditTextPreference pref = (EditTextPreference) preference(activity, R.string.list01);
        // Sets the dialog's EditText directly and presses OK, the same path as typing. The dialog
        // exists because click already ran the looper.
        pref.getEditText().setText(city);
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cityStoresItsWeaidOrIsRefused() throws Exception {
        Activity activity = launch();
        typeCity(activity, "上海");
        // The store keeps the code "2" for 上海, while the preference keeps showing the name, as the
        // last check of this test confirms.
        assertEquals("2", store().getString("city", null));
        assertEquals(1, updates());

        typeCity(activity, "东京");
        // An unsupported city produces a toast naming it, and the stored code stays "2". The
        // broadcast count still rises to 2, and a new launch still shows 上海.
        assertEquals("不支持此城市 (东京)", ShadowToast.getTextOfLatestToast());
        assertEquals("2", store().getString("city", null));
        assertEquals(2, updates());
        assertEquals("上海", ((EditTextPreference) preference(launch(), R.string.list01)).getText());
    }

    @Test
    public void intervalStoresMinutes() throws Exception {
        Activity activity = launch();
        click(activity, R.string.list05);
        DialogPreference pref = (DialogPreference) preference(activity, R.string.list05);
        ((AlertDialog) pref.getDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, store().getLong("interval", 0));
        assertEquals(1, updates());
    }

    @Test
    public void convertStoresTheBox() throws Exception {
        Activity activity = launch();
        click(activity, R.string.list06);
        // The defaults are the opposite of the expected values, so a missing key fails. The first
        // tap stores false, so the box starts checked.
        assertEquals(false, store().getBoolean("fconvert", true));
        click(activity, R.string.list06);
        assertEquals(true, store().getBoolean("fconvert", false));
    }

    @Test
    public void refreshBroadcasts() throws Exception {
        Activity activity = launch();
        // Launching alone must send no UPDATE_ALL broadcast; only the refresh entry does.
        assertEquals(0, updates());
        click(activity, R.string.list04);
        assertEquals(1, updates());
    }
}
