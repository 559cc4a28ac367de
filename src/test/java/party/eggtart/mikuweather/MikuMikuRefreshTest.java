/*
 * Tests the refresh service's background thread. It must send UPDATE_ALL only while
 * ConnectivityManager reports an active network, and destroying the service must stop the thread
 * without a further broadcast. Broadcasts are counted with MainActivityTest.updates.
 */
package party.eggtart.mikuweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The refresh service. */
@RunWith(RobolectricTestRunner.class)
public class MikuMikuRefreshTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void broadcastsOnlyWhileANetworkIsUp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info means the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<MikuMikuRefresh> controller = Robolectric.buildService(MikuMikuRefresh.class).create().startCommand(0, 1);
        // The service's thread runs in real time, so this wall-clock wait gives it 1.5 s in which
        // it must not broadcast.
        Thread.sleep(1500);
        assertEquals(0, MainActivityTest.updates());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Polls for up to 50 × 100 ms = 5 s, stopping at the first broadcast, then expects exactly
        // one.
        for (int i = 0; i < 50 && MainActivityTest.updates() == 0; i++) Thread.sleep(100);
        assertEquals(1, MainActivityTest.updates());

        // Reads the private thread field by reflection before destroy, so the thread can still be
        // joined afterwards.
        Thread thread = ReflectionHelpers.getField(controller.get(), "mUpdateThread");
        controller.destroy();
        // Waits at most 2 s. The thread must have ended, and a count still at 1 shows that no
        // broadcast was sent during shutdown.
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertEquals(1, MainActivityTest.updates());
    }
}
