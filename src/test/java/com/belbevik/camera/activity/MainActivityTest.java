package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestBase {

    private MainActivity_ openHome() {
        Server.login(app, "13800000002", "report2");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TextView temp = main.findViewById(R.id.txtTemperature);
        waitFor("home data", () -> "21℃".equals(temp.getText().toString()));
        return main;
    }

    private String text(MainActivity_ main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsHomeDataBadgesAndRedDots() {
        // A colleague sends user 2 a notice: one unread message, so status 1 leads to the messages.
        Server.login(app, "13800000003", "report3");
        ManageActivityTest.post("notices/add", "title", "开会", "type", "0", "receiver", "2");
        MainActivity_ main = openHome();
        assertEquals("良", text(main, R.id.txtWeather));
        assertEquals("新公告：开会", text(main, R.id.txtFirst));
        assertEquals("1", text(main, R.id.txtMessageNumber));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgHeadPoint).getVisibility());
        GridView grid = main.findViewById(R.id.gridHome);
        waitFor("grid laid out", () -> grid.getChildCount() == 8);
        // The seeded clue is new (clue dot); no topic waits (no topic dot).
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.img_red_point).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.img_red_point).getVisibility());
        main.findViewById(R.id.txtFirst).performClick();
        assertEquals(MessageActivity_.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the colleagues are stored for the pickers, the map and the visibility screen
        waitFor("contacts", () -> DbHelper.getAllContacts().size() == 4);
    }

    @Test
    public void eachTileButtonAndGridCellOpensItsScreen() {
        MainActivity_ main = openHome();
        Class<?>[] grid = {TaskListActivity_.class, ClueActivity_.class, WhereActivity_.class, CameraActivity2_.class,
                VideoActivity_.class, AudioActivity_.class, ProgramListActivity_.class, WorkbenchActivity_.class};
        int[] types = {0, 0, 0, 4, 6, 5, 0, 0};
        for (int i = 0; i < grid.length; i++) {
            tap(row(main.findViewById(R.id.gridHome), i));
            if (types[i] != 0) {
                // photo, video and audio ask first: a new capture, or one's own materials of that type
                bottomMenu().getChildAt(1).performClick();
                Intent it = shadowOf(main).getNextStartedActivity();
                assertEquals(ChooseMediasActivity_.class.getName(), it.getComponent().getClassName());
                assertEquals(types[i], it.getIntExtra("type", 0));
                tap(row(main.findViewById(R.id.gridHome), i));
                bottomMenu().getChildAt(0).performClick();
            }
            assertEquals(grid[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Class<?>[] bottom = {CameraActivity2_.class, VideoActivity_.class, AudioActivity_.class};
        for (int i = 0; i < bottom.length; i++) {
            tap(row(main.findViewById(R.id.grid_bottom), i));
            Intent it = shadowOf(main).getNextStartedActivity();
            assertEquals(bottom[i].getName(), it.getComponent().getClassName());
            assertEquals(true, it.getBooleanExtra("isAnfangMode", false));
        }
        int[] views = {R.id.imgHead, R.id.imgContact, R.id.layoutNotice, R.id.layoutNews, R.id.layoutHeadNews,
                R.id.btUpload, R.id.menuBtnMaterials};
        Class<?>[] screens = {PersonalInfoActivity_.class, SeeContactsActivity_.class, NoticeActivity_.class,
                BreakingNewsActivity_.class, HeadNewsActivity_.class, MyUploadActivity_.class, ChooseMediasActivity_.class};
        for (int i = 0; i < views.length; i++) {
            main.findViewById(views[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
