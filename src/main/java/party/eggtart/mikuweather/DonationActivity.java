/*
 * Lets the user either hide the donation entry for good or open a payment link. On creation it
 * applies the day or dark theme from the "theme" store and shows the donation layout. One button
 * asks for confirmation, then sets "nodonate" in the "mikuweather" store, which the settings
 * fragment reads to drop its donate entry, and ends the process. The other button opens a fixed
 * https link in whatever app handles it.
 */
package party.eggtart.mikuweather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

@SuppressWarnings("ALL")
public class DonationActivity extends AppCompatActivity {
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
        // The stored value is compared with the R.integer.THEME_DAY id itself, which is also the
        // default, so a fresh install gets the day theme and any other stored value gets the dark
        // one.
        if (prefs.getInt("theme", R.integer.THEME_DAY) == R.integer.THEME_DAY) {
            setTheme(R.style.AppTheme);
        } else {
            setTheme(R.style.AppTheme_Dark);
        }
        setContentView(R.layout.donation_main);

        Button donateButton = (Button) findViewById(R.id.button);
        donateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DonationActivity.this);
                builder.setPositiveButton("移除捐款信息", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The prefs field is pointed at the "mikuweather" store here; the theme
                        // store is no longer needed.
                        prefs = getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
                        // commit() writes synchronously, so the flag is on disk before System.exit
                        // ends the process; an asynchronous apply() could be lost.
                        prefs.edit().putBoolean("nodonate", true).commit();
                        // The settings fragment checks the flag only when it is created, so the
                        // process is ended and the user reopens the app.
                        System.exit(0);
                    }
                }).setMessage("对界面造成的影响表示非常抱歉。\n重新安装 Miku Weather 可撤销本操作。\n\n将退出程序，请随后手动打开。").setTitle("Miku Weather").show();
            }
        });

        Button alipayButton = (Button) findViewById(R.id.button2);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("https://qr.alipay.com/PLACEHOLDER_DONATION_CODE"));
                intent.setAction(Intent.ACTION_VIEW);
                // ACTION_VIEW lets the system pick a handler for the URI; with no handler
                // installed, startActivity throws ActivityNotFoundException.
                startActivity(intent);
            }
        });
    }
}
