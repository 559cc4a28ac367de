/*
 * A started service that keeps asking for weather updates. Its onCreate starts one background
 * thread. While the network is up, the thread broadcasts UPDATE_ALL and sleeps for the interval in
 * minutes from the "mikuweather" store. Without a network it checks again every second and sends
 * nothing. onDestroy interrupts the sleep to end the loop.
 */
package party.eggtart.mikuweather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

public class MikuMikuRefresh extends Service {
    private static final String TAG = "ExampleAppWidgetService";
    private SharedPreferences prefs;
    /**
     * Same action string the settings fragment broadcasts for manual refreshes.
     */
    private final String ACTION_UPDATE_ALL = "party.eggtart.mikuweather.UPDATE_ALL";
    private UpdateThread mUpdateThread;
    private Context mContext;
    /**
     * Starting value only; the loop sets it again before every sleep.
     */
    private long UPDATE_TIME = 1000;


    @Override
    public void onCreate() {
        prefs = getSharedPreferences("mikuweather", Context.MODE_PRIVATE);
        mContext = getApplicationContext();
        mUpdateThread = new UpdateThread();
        mUpdateThread.start();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mUpdateThread != null)
            mUpdateThread.interrupt();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class UpdateThread extends Thread {
        public void run() {
            super.run();
            try {
                while (true) {
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = cm.getActiveNetworkInfo();
                    if (ni != null) {
                        if (ni.isAvailable()) {
                            Intent updateIntent = new Intent(ACTION_UPDATE_ALL);
                            mContext.sendBroadcast(updateIntent);
                            // The interval is read again on each pass, so a changed setting takes
                            // effect after the current sleep. Example: 30 gives 30 * 60 * 1000 =
                            // 1,800,000 ms.
                            UPDATE_TIME = prefs.getLong("interval", 30) * 60 * 1000;
                            // Any interval of 1 or more gives at least 60,000 ms, so this fallback
                            // to 30 minutes catches only zero or negative intervals.
                            if (UPDATE_TIME < 2){
                                UPDATE_TIME = 30 * 60 * 1000;
                            }
                        } else {
                            UPDATE_TIME = 1000;
                        }
                    } else {
                        UPDATE_TIME = 1000;
                    }
                    // An interrupt from onDestroy during this sleep throws InterruptedException,
                    // which leaves the while loop and ends the thread.
                    Thread.sleep(UPDATE_TIME);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and starts a new thread.
        return START_STICKY;
    }

}
