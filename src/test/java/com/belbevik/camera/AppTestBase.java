package com.belbevik.camera;

import static org.junit.Assert.fail;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.belbevik.camera.data.Global;
import com.belbevik.camera.fragment.MyNoticeFragment;
import com.belbevik.camera.fragment.MyReceivedNoticeFragment;
import com.belbevik.camera.fragment.MyTaskFragment;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.LockView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * Runs each test against a fresh backend stand-in (stubs/server) on a free port, which the app's base-URL
 * setting ("apiPre") points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static String lastBase;
    private BackendServer backend;
    protected CameraApplication app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        String base = backend.baseUrl();
        app = (CameraApplication) RuntimeEnvironment.getApplication();
        Global.setPref(app, "apiPre", base);
        // Server builds its URLs once per process, and this JVM runs every test: point them at this test's
        // backend, so that threads left from an earlier test reach no server of a later one
        for (Field url : Server.class.getFields()) {
            if (url.getName().startsWith("URL_") && lastBase != null) {
                url.set(null, ((String) url.get(null)).replace(lastBase, base));
            }
        }
        lastBase = base;
        // what a fresh process starts with
        Global.CONNECTED = false;
        ReflectionHelpers.setStaticField(MyReceivedNoticeFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(MyNoticeFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(MyTaskFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(MyTaskFragment.class, "dragMode", false);
        // as after the user passed the pattern lock, so that it doesn't lie over the screens under test
        LockView.LAST_CHECKED_TIME = System.currentTimeMillis();
    }

    @After
    public void stopBackend() throws Exception {
        // the test's screens and jobs stay alive in this JVM: keep them from reaching the next test
        app.getJobManager().stop();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        backend.stop();
    }

    /** The window shown last: a dialog or popup the screen under test just opened. */
    protected static View lastWindow() {
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** Runs the main looper until done holds, while the app's threads and jobs work; fails after 15 s. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
