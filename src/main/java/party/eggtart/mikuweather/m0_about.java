/*
 * The about screen, which also holds the day/night theme switch. It reads the "theme" store once
 * to set the theme and pick a day or night image. Tapping the image opens a contact dialog. The
 * checkbox writes THEME_NIGHT or THEME_DAY back to the same key and recreates the activity, so
 * onCreate applies the new theme. Other activities pick up the change the next time they are
 * created.
 */
package party.eggtart.mikuweather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

@SuppressWarnings("ALL")
public class m0_about extends AppCompatActivity {
    private SharedPreferences prefs;
    private boolean IsNight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
        if (prefs.getInt("theme", R.integer.THEME_DAY) == R.integer.THEME_DAY) {
            setTheme(R.style.AppTheme);
            // IsNight follows the same rule as the theme: any value other than THEME_DAY counts as
            // night.
            IsNight = false;
        } else {
            setTheme(R.style.AppTheme_Dark);
            IsNight = true;
        }
        setContentView(R.layout.m0_about);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        if (IsNight){
            imageView.setBackgroundResource(R.drawable.tenki_kumori_hare_yoru);
        } else {
            imageView.setBackgroundResource(R.drawable.tenki_hare_yuki);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button's handler is empty, so tapping it only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setPositiveButton("知道啦", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setTitle("About").setMessage("Contact me at contact@mail.example :)").show();
            }
        });

        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox);
        prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
        // The box is ticked only when the stored value is exactly THEME_NIGHT.
        if (prefs.getInt("theme", R.integer.THEME_DAY) == R.integer.THEME_NIGHT){
            // The initial state is set before the listener is attached at the next step, so this
            // does not trigger a write and a recreate.
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
                    prefs.edit().putInt("theme", R.integer.THEME_NIGHT).commit();
                    // recreate() destroys and rebuilds the activity, so onCreate reads the value
                    // just committed and applies the matching theme.
                    Restart();
                } else {
                    prefs = getSharedPreferences("theme", Context.MODE_PRIVATE);
                    prefs.edit().putInt("theme", R.integer.THEME_DAY).commit();
                    Restart();
                }
            }
        });

    }

    public void Restart(){
        this.recreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Passes every key event to the default handling.
            return super.onKeyDown(keyCode, event);
    }
}
