package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.bean.CluesBean;
import com.belbevik.camera.bean.WordBean;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

public class AddTextManuActivityTest extends AppTestBase {

    /** Saves a draft typed into the editor and waits until the screen is back in read mode. */
    private static void save(AddTextManuActivity_ editor, String title, String content) {
        editor.txtTitle.setText(title);
        editor.txtContent.setText(content);
        editor.btSave.performClick();
        waitFor("saved", () -> editor.btBack.getVisibility() == View.VISIBLE);
    }

    private static ArrayList<WordBean> myDrafts() {
        return Server.getTextManus(1, 1, 0, 10);
    }

    @Test
    public void aNewDraftFromTheProgramListIsSavedAndQuickPublished() {
        Server.login(app, "13800000002", "report2");
        ProgramListActivity_ programs = Robolectric.buildActivity(ProgramListActivity_.class).setup().get();
        tap(programs.findViewById(R.id.imgRight));
        Intent add = Shadows.shadowOf(programs).getNextStartedActivity();
        AddTextManuActivity_ editor = Robolectric.buildActivity(AddTextManuActivity_.class, add).setup().get();
        editor.btSave.performClick();
        assertEquals(editor.getString(R.string.manu_add_title_empty), ShadowToast.getTextOfLatestToast());

        save(editor, "T1", "C1");
        assertEquals("T1", myDrafts().get(0).getTitle());
        assertEquals("C1", myDrafts().get(0).getContent());

        editor.btSend.performClick();
        Intent send = Shadows.shadowOf(editor).getNextStartedActivity();
        SendTextManuActivity_ sender = Robolectric.buildActivity(SendTextManuActivity_.class, send).setup().get();
        waitFor("programs", () -> sender.listView.getAdapter() != null && sender.listView.getAdapter().getCount() == 3);
        tap(find(sender.listView, "晚间新闻"));
        tap(row(sender.listView, 2));
        tap(sender.findViewById(R.id.btnRight));
        waitFor("published", () -> myDrafts().isEmpty());
        // the reply may come after the backend stored it: the screen toasts 2 s after it, and closes 2 s later
        waitFor("the screen closed", () -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return sender.isFinishing();
        });
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast);
        assertEquals(editor.getString(R.string.send_success), toast.getText().toString());
        assertEquals("2,1", Server.getTextManus(2, 12, 0, 10).get(0).getPublish());

        tap(find(programs.listView, "我的文稿"));
        WordsManusActivity_ mine = Robolectric.buildActivity(WordsManusActivity_.class, Shadows.shadowOf(programs).getNextStartedActivity()).setup().get();
        ListView rows = mine.listView.getRefreshableView();
        waitFor("my text", () -> rows(rows) == 1);
        ViewGroup icons = row(rows, rows.getHeaderViewsCount()).findViewById(R.id.layout_container);
        assertEquals(R.drawable.ic_television_a, Shadows.shadowOf(((ImageView) icons.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_network_a, Shadows.shadowOf(((ImageView) icons.getChildAt(1)).getDrawable()).getCreatedFromResId());
        tap(icons.getChildAt(0));
        assertNotNull(find(lastWindow(), "已提交，等待审核"));
        // the program list finds it, and a finger's tap on the hit opens it
        programs.txtKeywords.setText("T1");
        waitFor("the hit", () -> programs.lvSearch.getCount() == 1);
        View hit = row(programs.lvSearch, 0);
        assertTrue(hit.findViewById(R.id.txt_content).isShown());
        assertFalse(hit.findViewById(R.id.bt_upload).isShown());
        tap(hit.findViewById(R.id.txt_title));
        assertEquals(TextDetailActivity_.class.getName(), Shadows.shadowOf(programs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDraftOpenedFromMyListIsEditedInPlace() {
        Server.login(app, "13800000002", "report2");
        save(Robolectric.buildActivity(AddTextManuActivity_.class).setup().get(), "T1", "C1");
        Intent mine = new Intent(app, WordsManusActivity_.class).putExtra("type", 1).putExtra("programid", 1).putExtra("name", "我的文稿");
        WordsManusActivity_ list = Robolectric.buildActivity(WordsManusActivity_.class, mine).setup().get();
        ListView rows = list.listView.getRefreshableView();
        waitFor("my draft", () -> rows(rows) == 1);
        tap(row(rows, rows.getHeaderViewsCount()));
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        AddTextManuActivity_ editor = Robolectric.buildActivity(AddTextManuActivity_.class, edit).setup().get();
        assertEquals("T1", editor.txtTitle.getText().toString());
        save(editor, "T2", "C2");
        assertEquals(1, myDrafts().size());
        assertEquals("T2", myDrafts().get(0).getTitle());
    }

    @Test
    public void sendOnANewDraftFromAClueSavesItFirst() {
        Server.login(app, "13800000002", "report2");
        // what a clue's 写稿 button opens: a new draft headed with the clue
        CluesBean clue = new CluesBean();
        clue.setId(1);
        clue.setTitle("老城区路面塌陷");
        Intent fromClue = new Intent(app, AddTextManuActivity_.class).putExtra("clue", clue)
                .putExtra("content", "市民来电").putExtra("type", "topic");
        AddTextManuActivity_ editor = Robolectric.buildActivity(AddTextManuActivity_.class, fromClue).setup().get();
        editor.btSend.performClick();
        Intent send = Shadows.shadowOf(editor).getNextStartedActivity();
        assertTrue(send == null || send.getSerializableExtra("words") != null);
        waitFor("saved", () -> !myDrafts().isEmpty());
        assertEquals("老城区路面塌陷", myDrafts().get(0).getTitle());

        editor.btSend.performClick();
        send = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals("老城区路面塌陷", ((WordBean) send.getSerializableExtra("words")).getTitle());
    }
}
