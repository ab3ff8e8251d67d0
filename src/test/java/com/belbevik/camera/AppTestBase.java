package com.belbevik.camera;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.activity.StartActivity_;
import com.belbevik.camera.bean.PartnerBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.fragment.MyNoticeFragment;
import com.belbevik.camera.fragment.MyReceivedNoticeFragment;
import com.belbevik.camera.fragment.MyTaskFragment;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.LockView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/**
 * Runs each test against a fresh backend stand-in (stubs/server) on a free port, which the app's base-URL
 * setting ("apiPre") points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private BackendServer backend;
    protected CameraApplication app;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        String base = backend.baseUrl();
        app = (CameraApplication) RuntimeEnvironment.getApplication();
        Global.setPref(app, "apiPre", base);
        // this JVM runs every test: as after an organisation code, Server's URLs follow this test's backend
        Server.switchBase(base);
        // what a fresh process starts with; Robolectric may hand this test the app folder of an earlier one
        Global.deleteDir(app.getExternalFilesDir(null));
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
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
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

    /** Runs the main looper until the latest toast shows this text. */
    protected static void waitForToast(String text) {
        waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the latest toast shows this string resource. */
    protected static void waitForToast(int text) {
        waitForToast(RuntimeEnvironment.getApplication().getString(text));
    }

    /**
     * Posts a task of the logged-in user from start for an hour, shared with the given colleagues; returns its
     * rid. brief is what the task lists and the manuscript screens show as its title (null: none).
     */
    protected static int task(String title, String brief, int type, long start, int... partners) {
        TaskBean task = new TaskBean();
        task.setTitle(title);
        task.setBrief(brief);
        task.setType(type);
        task.setStart(start);
        task.setEnd(start + 3600);
        ArrayList<PartnerBean> list = new ArrayList<>();
        for (int uid : partners) {
            PartnerBean partner = new PartnerBean();
            partner.setUid(uid);
            list.add(partner);
        }
        task.setPartners(list);
        return Server.createTask(task, UUID.randomUUID().toString());
    }

    /** Starts the app with these extras, as the launcher, a shortcut or a push does, and returns where it goes. */
    protected Intent startWith(Intent extras) {
        Intent it = new Intent(app, StartActivity_.class).putExtras(extras);
        StartActivity_ start = Robolectric.buildActivity(StartActivity_.class, it).setup().get();
        return Shadows.shadowOf(start).getNextStartedActivity();
    }

    /** A finger's tap at the given uptime: down, then up 50 ms later. */
    protected static void tap(View v, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /**
     * A finger's tap on the middle of v, given to v's window once laid out, so that it lands on whatever the
     * window shows there; then the main looper runs as long as a double tap could take, longer than a list
     * shows a pressed row before its item click.
     */
    protected static void tap(View v) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    /** The row that the list shows for this position (headers counted), scrolled to as a finger would. */
    protected static View row(AbsListView list, int position) {
        list.setSelection(position);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The bottom menu (R.id.layout_container) of the last window that shows one, or null. */
    protected static ViewGroup bottomMenu() {
        ViewGroup menu = null;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = w.findViewById(R.id.layout_container);
            menu = v != null ? (ViewGroup) v : menu;
        }
        return menu;
    }

    /** The list's rows, not counting its header and footer views. */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list's own adapter, without the wrapper the ListView puts round it for headers and footers. */
    protected static ListAdapter items(ListView list) {
        ListAdapter outer = list.getAdapter();
        return outer instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) outer).getWrappedAdapter() : outer;
    }

    /** The first TextView under v, depth first, that shows this text; null if none. */
    protected static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
