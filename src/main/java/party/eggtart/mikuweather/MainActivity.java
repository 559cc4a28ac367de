/*
 * Applies the stored theme, shows the main layout, and prepares shared data before starting the
 * refresh service. A floating button shows the app name and version in a Snackbar. Each start
 * rewrites lookup tables in the "temset" store that map single-character keys and
 * weather-condition names to drawable ids. On the first run only, it seeds the city and the
 * refresh interval in the "mikuweather" store. Finally it starts MikuMikuRefresh, which reads that
 * interval.
 */
package party.eggtart.mikuweather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity {
    private SharedPreferences prefs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
        // Same theme rule as the other activities: only the exact THEME_DAY id, which is also the
        // default, gives the day theme.
        if (prefs.getInt("theme", R.integer.THEME_DAY) == R.integer.THEME_DAY) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }
        setContentView(R.layout.activity_main);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is the app name and version joined by a space; the action has a null
                // listener, so it does nothing when tapped.
                Snackbar.make(view, getString(R.string.app_name) + " " +
                                getString(R.string.version), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // The lookup tables are written on every start, so the stored R.drawable ids are those
        // of the running build. The defaults below are seeded once per install.
        prefs = getSharedPreferences("temset", Context.MODE_PRIVATE);

        // Each line opens its own editor and commits at once, so every entry is a separate
        // synchronous write.
        prefs.edit().putInt("nullu", R.drawable.nullu).commit();
        // Keys are a prefix plus one character, the digits 0 to 9 or "-": "teml" maps to the
        // text_b drawables and "temr" to the text_p drawables.
        prefs.edit().putInt("teml0", R.drawable.text_b_0).commit();
        prefs.edit().putInt("teml1", R.drawable.text_b_1).commit();
        prefs.edit().putInt("teml2", R.drawable.text_b_2).commit();
        prefs.edit().putInt("teml3", R.drawable.text_b_3).commit();
        prefs.edit().putInt("teml4", R.drawable.text_b_4).commit();
        prefs.edit().putInt("teml5", R.drawable.text_b_5).commit();
        prefs.edit().putInt("teml6", R.drawable.text_b_6).commit();
        prefs.edit().putInt("teml7", R.drawable.text_b_7).commit();
        prefs.edit().putInt("teml8", R.drawable.text_b_8).commit();
        prefs.edit().putInt("teml9", R.drawable.text_b_9).commit();
        prefs.edit().putInt("teml-", R.drawable.text_b_hyphen).commit();
        prefs.edit().putInt("temr0", R.drawable.text_p_0).commit();
        prefs.edit().putInt("temr1", R.drawable.text_p_1).commit();
        prefs.edit().putInt("temr2", R.drawable.text_p_2).commit();
        prefs.edit().putInt("temr3", R.drawable.text_p_3).commit();
        prefs.edit().putInt("temr4", R.drawable.text_p_4).commit();
        prefs.edit().putInt("temr5", R.drawable.text_p_5).commit();
        prefs.edit().putInt("temr6", R.drawable.text_p_6).commit();
        prefs.edit().putInt("temr7", R.drawable.text_p_7).commit();
        prefs.edit().putInt("temr8", R.drawable.text_p_8).commit();
        prefs.edit().putInt("temr9", R.drawable.text_p_9).commit();
        prefs.edit().putInt("temr-", R.drawable.text_p_hyphen).commit();

        // Condition keys come in pairs, with a "Night" suffix for the night variant. Several pairs
        // share one drawable, and all three rain strengths map to tenki_ame.
        prefs.edit().putInt("晴", R.drawable.tenki_hare).commit();
        prefs.edit().putInt("晴Night", R.drawable.tenki_hare_yoru).commit();
        prefs.edit().putInt("多云", R.drawable.tenki_kumori).commit();
        prefs.edit().putInt("多云Night", R.drawable.tenki_kumori).commit();
        prefs.edit().putInt("阴", R.drawable.tenki_kumori_hare).commit();
        prefs.edit().putInt("阴Night", R.drawable.tenki_kumori_hare_yoru).commit();
        prefs.edit().putInt("雷阵雨", R.drawable.tenki_kumori_kaminari).commit();
        prefs.edit().putInt("雷阵雨Night", R.drawable.tenki_kumori_kaminari).commit();
        prefs.edit().putInt("阵雨", R.drawable.tenki_ame_hare).commit();
        prefs.edit().putInt("阵雨Night", R.drawable.tenki_ame_hare_yoru).commit();
        prefs.edit().putInt("小雨", R.drawable.tenki_ame).commit();
        prefs.edit().putInt("小雨Night", R.drawable.tenki_ame).commit();
        prefs.edit().putInt("中雨", R.drawable.tenki_ame).commit();
        prefs.edit().putInt("中雨Night", R.drawable.tenki_ame).commit();
        prefs.edit().putInt("大雨", R.drawable.tenki_ame).commit();
        prefs.edit().putInt("大雨Night", R.drawable.tenki_ame).commit();

        // The "firstrun" flag lives in the "temset" store and defaults to true, so the seeding
        // below runs once per install unless app data is cleared.
        if (prefs.getBoolean("firstrun", true)) {
            prefs.edit().putBoolean("firstrun", false).commit();

            // The interval is in minutes; the service multiplies it by 60 * 1000, so 30 means a
            // 1,800,000 ms sleep.
            prefs = getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
            prefs.edit().putString("city", "北京").commit();
            prefs.edit().putLong("interval", 30).commit();
        }
        // This runs on every creation. For a service that is already running, Android calls only
        // onStartCommand again, so its update thread is not duplicated.
        startService(new Intent(this, MikuMikuRefresh.class));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed here with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
