package com.brivozo.cocoa_10176_580dc25e04b46;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/**
 * Starts the API stand-in and the main screen, and lets the main looper run until a job is done. All
 * its tests share one graphics mode, so one sandbox, whose API stand-in holds the port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    private final Properties savedData = new Properties();

    @Before
    public void startApiServer() throws Exception {
        ApiServer.start("127.0.0.2", 80);
        // Takes a snapshot so tests may edit the data; restoreApiData puts the snapshot back.
        savedData.putAll(ApiServer.data);
        // These statics survive between tests in one sandbox. Clearing them makes the waits below
        // see this test's web view, not the previous one's.
        MainActivity.mainActivity = null;
        MainWebView.mainWb = null;
    }

    @After
    public void restoreApiData() {
        // Clears first so keys a test added are dropped, not only changed keys restored.
        ApiServer.data.clear();
        ApiServer.data.putAll(savedData);
    }

    /** Runs the main looper, and lets worker threads and the stand-in answer, until done. */
    static void idleUntil(BooleanSupplier done) {
        // Runs at most 1000 rounds of 10 ms looper time plus 10 ms real sleep, about 10 s of real
        // time, before failing.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Leaves neither Wi-Fi nor mobile data connected. */
    static void disconnectNetworks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both types are marked disconnected. Leaving either one connected would let the app
            // still see a network.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** Starts MainActivity and waits until the main web view has loaded its first page. */
    static MainActivity startMain() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both conditions: the web view exists and it has loaded a URL.
        idleUntil(() -> MainWebView.mainWb != null && shadowOf(MainWebView.mainWb).getLastLoadedUrl() != null);
        return act;
    }

    static String lastUrl() {
        return shadowOf(MainWebView.mainWb).getLastLoadedUrl();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
