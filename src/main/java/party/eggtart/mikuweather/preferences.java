/*
 * A settings screen built from R.xml.preferences. Choices for city, refresh interval and the
 * "fconvert" toggle are written to the "mikuweather" store that the refresh service reads. The
 * refresh entry, and changes to city or interval, broadcast the same UPDATE_ALL action the service
 * sends. The donate entry is removed when DonationActivity has set "nodonate". Donate and about
 * open their activities. Each creation also resets the "selected" and "selected1" stores to "0".
 */
package party.eggtart.mikuweather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

public class preferences extends PreferenceFragment {
    public int selected;
    private ListPreference intervalPref;
    private EditTextPreference cityPref;
    private CheckBoxPreference convertPref;
    private Preference refreshPref;
    private Preference donatePref;
    private Preference aboutPref;
    private SharedPreferences prefs;
    private Handler handler;
    /**
     * Matches the action the refresh service broadcasts.
     */
    private final String ACTION_UPDATE_ALL = "party.eggtart.mikuweather.UPDATE_ALL";
    private final String ACTION_APP_WIDGET_UPDATE = "android.appwidget.action.APPWIDGET_UPDATE";

    /**
     * 返回指定字符串从中间截取的内容
     *
     * @param sourceStr 原始字符串
     * @param startStr  指定字符串起始字符
     * @param endStr    指定字符串结尾字符
     * @param subfindingtext  起始位置截取文本
     * @return 中间文本
     */
    public String GetMidStr(String sourceStr, String startStr, String endStr, String subfindingtext) {
        // Starts the search at the first subfindingtext, finds startStr after it, and skips past
        // it; the end is the first endStr after subfindingtext. Example: "{weaid:7,citynm" gives
        // start 1 + 6 = 7 and end 8, returning "7". If endStr is missing, substring gets -1 and
        // throws StringIndexOutOfBoundsException.
        int indexOfstart = sourceStr.indexOf(startStr, sourceStr.indexOf(subfindingtext)) + startStr.length();
        return sourceStr.substring(indexOfstart, sourceStr.indexOf(endStr, sourceStr.indexOf(subfindingtext)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        selected=0;
        // Preference keys come from string resources, so they must match the keys in
        // R.xml.preferences.
        cityPref = (EditTextPreference) findPreference(getString(R.string.list01));
        intervalPref = (ListPreference) findPreference(getString(R.string.list05));
        donatePref = findPreference(getString(R.string.list02));
        aboutPref = findPreference(getString(R.string.list03));
        refreshPref = findPreference(getString(R.string.list04));
        convertPref = (CheckBoxPreference) findPreference(getString(R.string.list06));
        prefs = getActivity().getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
        // "city" holds the weaid once a city is chosen, so the field keeps its own stored name.
        if (cityPref.getText() == null) {
            cityPref.setText(prefs.getString("city", "北京"));
        }
        // The toggle shows the stored "fconvert" value, which defaults to true.
        convertPref.setChecked(prefs.getBoolean("fconvert",true));

        if (prefs.getBoolean("nodonate", false)) {
            Log.d("prefFragment", "onCreate: noDunate");
            PreferenceGroup Settings = (PreferenceGroup) findPreference(getString(R.string.cate1));
            // The donate entry is removed from the group keyed by R.string.cate1. This check runs
            // only in onCreate, so the entry returns only if the flag is cleared.
            Settings.removePreference(donatePref);
        }

        refreshPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Refreshes at once, without waiting for the service's next wake.
                Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
                getActivity().sendBroadcast(updateIntent);
                return true;
            }
        });

        /*
          city preference menu code start
         */
        cityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // The typed text is searched in the R.string.cityid list. Up to 35 characters before
                // the match must contain "{", "weaid:" and ",citynm". The extracted id, not the
                // typed name, is stored as "city". A match at index 0 or 1 counts as unsupported.
                String CityList = getString(R.string.cityid);
                int foundIndex = CityList.indexOf(newValue.toString());
                if (foundIndex > 1) {
                    // Example: a match at index 50 takes characters 15 to 49. Math.max keeps the
                    // start at 0 when the match is closer than 35 characters to the start of the
                    // list.
                    String citydata = CityList.substring(Math.max(0, foundIndex - 35), foundIndex);
                    // If "{" is not in the window, indexOf returns -1, which String.indexOf treats
                    // as a search from the start.
                    String data = GetMidStr(citydata, "weaid:", ",citynm", "{");
                    prefs = getActivity().getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
                    prefs.edit().putString("city", data).commit();
                } else {
                    Toast.makeText(getActivity(), "不支持此城市 (" + newValue.toString() + ")", Toast.LENGTH_SHORT).show();
                }
                // The refresh broadcast is sent even when the city is rejected, and the preference
                // keeps the typed text only when the city was accepted.
                Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
                getActivity().sendBroadcast(updateIntent);

                return foundIndex > 1;
            }
        });

        /*
          interval preference menu code start
         */
        intervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prefs = getActivity().getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
                // Long.valueOf throws NumberFormatException on non-numeric text, so the list's
                // entry values must be whole minutes. The service reads the new value only after
                // its current sleep ends.
                prefs.edit().putLong("interval", Long.valueOf(newValue.toString())).commit();
                Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
                getActivity().sendBroadcast(updateIntent);
                return true;
            }
        });

        /*
          donate preference menu code start
         */
        donatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(),DonationActivity.class));
            return true;
            }
        });

        /*
          about preference code start
         */
        aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getActivity(),m0_about.class));
                return true;
            }
        });

        convertPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prefs = getActivity().getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
                // A CheckBoxPreference passes a Boolean, so equals(true), which autoboxes its
                // argument, matches only Boolean.TRUE.
                if(newValue.equals(true)){
                    Log.d("preferences","TRUE");
                }else {
                    Log.d("preferences","FALSE");
                }
                prefs.edit().putBoolean("fconvert",newValue.equals(true)).commit();

                // Returning true lets the checkbox keep its new state as well as the stored
                // "fconvert" flag.
                return true;
            }
        });


        // Both stores are overwritten with "0" every time the fragment is created.
        prefs = getActivity().getSharedPreferences("selected", Context.MODE_PRIVATE);
        prefs.edit().putString("selected", "0").commit();
        prefs = getActivity().getSharedPreferences("selected1", Context.MODE_PRIVATE);
        prefs.edit().putString("selected1", "0").commit();

        handler = new Handler() {
            public void handleMessage(Message msg) {
                int msgWhat = msg.what;
                switch (msgWhat) {
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // Defers to the default handling; each entry's own listener above does the work.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

}
