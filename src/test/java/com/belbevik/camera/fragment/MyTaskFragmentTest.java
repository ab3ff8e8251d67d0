package com.belbevik.camera.fragment;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ListView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.activity.MyTaskActivity_;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.calendar.DateWidgetDayCell2;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyTaskFragmentTest extends AppTestBase {

    /** The task list of the My tasks screen. */
    public static ListView list(MyTaskActivity_ screen) {
        return screen.findViewById(R.id.listView).findViewById(android.R.id.list);
    }

    public static int position(ListView lv, String title) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            if (item instanceof TaskBean && title.equals(((TaskBean) item).getTitle())) return i;
        }
        return -1;
    }

    /** Long-presses the task's row, as the list reports it to its listener. */
    public static void longPress(ListView lv, String title) {
        int position = position(lv, title);
        View row = lv.getAdapter().getView(position, null, lv);
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, lv.getAdapter().getItemId(position));
    }

    /** Clicks the button with this text in the bottom menu that is showing. */
    public static void clickMenu(int text) {
        ViewGroup menu = bottomMenu();
        for (int i = 0; i < menu.getChildCount(); i++) {
            Button button = (Button) menu.getChildAt(i);
            if (button.getText().toString().equals(menu.getContext().getString(text))) button.performClick();
        }
    }

    /** Drops the task on a day of the calendar, with the clip data the drag carries, as Android ends a drag. */
    private static void drop(MyTaskActivity_ screen, String day, TaskBean task) throws Exception {
        ClipData data = new ClipData("clip data label", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                new ClipData.Item(new Intent().putExtra("taskBean", task)));
        for (Method m : DragEvent.class.getDeclaredMethods()) {
            if (!m.getName().equals("obtain") || m.getParameterTypes().length < 8) continue;
            Object[] args = new Object[m.getParameterTypes().length];
            boolean action = false;
            for (int i = 0; i < args.length; i++) {
                Class<?> t = m.getParameterTypes()[i];
                if (t == int.class) args[i] = action ? 0 : DragEvent.ACTION_DROP;
                if (t == int.class) action = true;
                if (t == float.class) args[i] = 0f;
                if (t == boolean.class) args[i] = false;
                if (t == ClipData.class) args[i] = data;
                if (t == ClipDescription.class) args[i] = data.getDescription();
            }
            m.setAccessible(true);
            cell(screen.getWindow().getDecorView(), day).onDragEvent((DragEvent) m.invoke(null, args));
            return;
        }
    }

    private static DateWidgetDayCell2 cell(View root, String day) {
        if (root instanceof DateWidgetDayCell2) {
            String d = new SimpleDateFormat("yyyy-MM-dd").format(((DateWidgetDayCell2) root).getDate().getTime());
            return d.equals(day) ? (DateWidgetDayCell2) root : null;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                DateWidgetDayCell2 c = cell(((ViewGroup) root).getChildAt(i), day);
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void longPressFinishesOrDeletesAndADropMovesOrCopiesTheTask() throws Exception {
        Server.login(app, "13800000002", "report2");
        long now = System.currentTimeMillis() / 1000;
        int first = task("First", "First", 2, now);
        task("Second", "Second", 2, now - 60);
        ActivityController<MyTaskActivity_> controller = Robolectric.buildActivity(MyTaskActivity_.class).setup();
        MyTaskActivity_ screen = controller.get();
        ListView lv = list(screen);
        waitFor("today's tasks", () -> position(lv, "First") >= 0 && position(lv, "Second") >= 0);

        TaskBean firstBean = (TaskBean) lv.getAdapter().getItem(position(lv, "First"));
        longPress(lv, "First");
        clickMenu(R.string.task_option_finish);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("finish sent", () -> Server.getTaskDetail(first).getIsfinish() == 1);

        TaskBean dragged = (TaskBean) lv.getAdapter().getItem(position(lv, "Second"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        drop(screen, tomorrow, dragged);
        clickMenu(R.string.task_option_move);
        waitForToast("操作成功");
        assertEquals(tomorrow, new SimpleDateFormat("yyyy-MM-dd").format(new Date(Server.getTaskDetail(dragged.getRid()).getStart() * 1000)));

        // The dropped-on day is now selected, and the moved task is listed there.
        waitFor("tomorrow's tasks", () -> position(lv, "Second") >= 0);
        longPress(lv, "Second");
        clickMenu(R.string.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("delete sent", () -> Server.getTaskDetail(dragged.getRid()) == null);

        drop(screen, tomorrow, firstBean);
        clickMenu(R.string.task_option_copy);
        waitFor("copy sent", () -> ShadowToast.shownToastCount() == 3);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        waitFor("the copy listed", () -> position(lv, "First") >= 0);
        controller.destroy();
    }

    /** Counts the bottom menus that are showing. */
    private static int menus() {
        int n = 0;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) if (w.findViewById(R.id.layout_container) != null) n++;
        return n;
    }

    @Test
    public void aSecondLongPressDragsTheTaskToTheDayItMovesTo() throws Exception {
        Server.login(app, "13800000002", "report2");
        int rid = task("Drag me", "Drag me", 2, System.currentTimeMillis() / 1000);
        MyTaskActivity_ screen = Robolectric.buildActivity(MyTaskActivity_.class).setup().get();
        ListView lv = list(screen);
        waitFor("today's task", () -> position(lv, "Drag me") >= 0 && lv.getChildCount() > position(lv, "Drag me"));
        int position = position(lv, "Drag me");
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());

        lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, position);
        assertEquals(1, menus());
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, position, position);
        assertEquals(1, menus());
        ClipData dragged = ShadowWindowManagerGlobal.getLastDragClipData();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        drop(screen, tomorrow, (TaskBean) dragged.getItemAt(0).getIntent().getSerializableExtra("taskBean"));
        clickMenu(R.string.task_option_move);
        waitForToast("操作成功");
        assertEquals(tomorrow, new SimpleDateFormat("yyyy-MM-dd").format(new Date(Server.getTaskDetail(rid).getStart() * 1000)));
    }
}
