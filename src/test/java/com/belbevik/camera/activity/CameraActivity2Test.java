package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.CameraApplication;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.server.Server;
import com.belbevik.camera.view.task.edit.TaskEditPicturesView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity2Test extends AppTestBase {

    /** Logs in, opens MainActivity, waits for its camera config and taps the item of this grid. */
    static MainActivity_ tapHome(CameraApplication app, int grid, int position) {
        Server.login(app, "13800000002", "report2");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        waitFor("camera config", () -> MainActivity.gCameraConfig.getmBestPictureSizeBack() != null);
        tap(row(main.findViewById(grid), position));
        return main;
    }

    static Intent fromBottomGrid(CameraApplication app, int position) {
        return shadowOf(tapHome(app, R.id.grid_bottom, position)).getNextStartedActivity();
    }

    /** Plays the camera: waits for the screen's autofocus request and completes it. */
    private static void focus(Object activity) {
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        waitFor("autofocus", () -> shadowOf(camera).hasRequestedAutoFocus());
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
    }

    @Test
    public void anfangTimerShootsAndCountsUntilDoubleTap() {
        CameraActivity2_ camera = Robolectric.buildActivity(CameraActivity2_.class,
                fromBottomGrid(app, 0)).setup().get();
        TextView number = camera.findViewById(R.id.txtNumber);
        focus(camera);
        waitFor("first shot counted", () -> "1".equals(number.getText().toString()));
        focus(camera);
        waitFor("second shot counted", () -> "2".equals(number.getText().toString()));
        ArrayList<PictureBean> shots = ReflectionHelpers.getField(camera, "mPictureList");
        assertTrue(new File(shots.get(1).getPath()).exists());
        assertEquals(4, shots.get(1).getType());

        View layer = camera.findViewById(R.id.layoutAnfang);
        long t = SystemClock.uptimeMillis();
        tap(layer, t);
        tap(layer, t + 150);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theExitTipTickedNotAgainStaysAway() {
        Intent anfang = fromBottomGrid(app, 0);
        Robolectric.buildActivity(CameraActivity2_.class, anfang).setup().destroy();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.checkBox).performClick();
        tip.findViewById(R.id.bt_know).performClick();
        Robolectric.buildActivity(CameraActivity2_.class, anfang).setup().destroy();
        assertSame(tip, ShadowDialog.getLatestDialog());
    }

    @Test
    public void singleShotIsHandedToTheEditor() {
        // the home grid's photo tile, then its menu's first button: not in Anfang mode
        MainActivity_ main = tapHome(app, R.id.gridHome, 3);
        bottomMenu().getChildAt(0).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(false, it.getBooleanExtra("isAnfangMode", true));
        CameraActivity2_ camera = Robolectric.buildActivity(CameraActivity2_.class, it).setup().get();
        camera.findViewById(R.id.btStart).performClick();
        focus(camera);
        TextView number = camera.findViewById(R.id.txtNumber);
        waitFor("shot counted", () -> "1".equals(number.getText().toString()));
        camera.findViewById(R.id.btFinish).performClick();

        Intent next = shadowOf(camera).getNextStartedActivity();
        EditMediasActivity_ edit = Robolectric.buildActivity(EditMediasActivity_.class, next).setup().get();
        ViewGroup shown = edit.findViewById(R.id.layoutContainer);
        assertTrue(shown.getChildAt(0) instanceof TaskEditPicturesView);
        tap(edit.findViewById(R.id.btnRight));
        assertEquals(RelatedTaskNewsActivity_.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shotAfterLeavingWithHomeAndComingBackIsCounted() {
        MainActivity_ main = tapHome(app, R.id.gridHome, 3);
        bottomMenu().getChildAt(0).performClick();
        ActivityController<CameraActivity2_> screen = Robolectric.buildActivity(CameraActivity2_.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CameraActivity2_ camera = screen.get();
        SurfaceView preview = camera.findViewById(R.id.mSurfaceView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Home: the preview surface goes away; back again: it is made anew
        screen.pause().stop();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceDestroyed(holder);
        screen.restart().start().resume();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);

        camera.findViewById(R.id.btStart).performClick();
        focus(camera);
        TextView number = camera.findViewById(R.id.txtNumber);
        waitFor("shot counted", () -> "1".equals(number.getText().toString()));
    }
}
