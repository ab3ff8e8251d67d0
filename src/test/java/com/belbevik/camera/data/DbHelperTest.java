package com.belbevik.camera.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.bean.ExtraInfo;
import com.belbevik.camera.bean.LocalTaskInfo;
import com.belbevik.camera.bean.ManuBean;
import com.belbevik.camera.bean.NoticeBean;
import com.belbevik.camera.bean.PictureBean;
import com.belbevik.camera.bean.TaskBean;
import com.belbevik.camera.bean.UserBean;

import org.junit.Test;

import java.util.ArrayList;

/** DbHelper's own methods over the ActiveAndroid stand-in: what is saved is read back. */
public class DbHelperTest extends AppTestBase {

    private UserBean loggedUser() {
        UserBean user = new UserBean();
        user.setUserid(2);
        user.setUsername("13800000002");
        user.setRealname("李记者");
        user.setLoginValid(1);
        user.setDateline(1000);
        DbHelper.saveUser(user);
        return DbHelper.getLoggedUser();
    }

    private static ArrayList<PictureBean> pictures(String... paths) {
        ArrayList<PictureBean> list = new ArrayList<>();
        for (String path : paths) {
            PictureBean picture = new PictureBean();
            picture.setPath(path);
            list.add(picture);
        }
        return list;
    }

    @Test
    public void savesTheLoggedUserAndKeepsItsPatternWhenSavedAgain() {
        UserBean user = loggedUser();
        assertEquals("13800000002", user.getUsername());
        user.setPatternPass("012");
        DbHelper.savePatternPass(user);
        user.setLoginValid(0);
        DbHelper.saveUser(user);
        assertNull(DbHelper.getLoggedUser());
        assertEquals("012", DbHelper.getUserByUsername("13800000002").getPatternPass());
    }

    @Test
    public void readsBackATaskWithItsExtrasAndPictures() {
        TaskBean task = new TaskBean();
        task.setTitle("采访");
        ExtraInfo extra = new ExtraInfo();
        extra.setName("王先生");
        extra.setModified(true);
        extra.setPictures(pictures("/a.jpg", "/b.jpg"));
        ArrayList<ExtraInfo> extras = new ArrayList<>();
        extras.add(extra);
        task.setExtras(extras);
        DbHelper.modifyTask(task);

        ArrayList<ExtraInfo> read = DbHelper.getExtras(task.getId());
        assertEquals("采访", DbHelper.getTaskById(task.getId()).getTitle());
        assertEquals("王先生", read.get(0).getName());
        assertEquals(2, read.get(0).getPictures().size());
    }

    @Test
    public void readsBackAManuscriptWithItsMedia() {
        app.setCurrentUser(loggedUser());
        ManuBean manu = new ManuBean();
        manu.setMessage("现场");
        manu.setModified(true);
        manu.setPictures(pictures("/c.jpg"));
        ArrayList<ManuBean> manus = new ArrayList<>();
        manus.add(manu);
        DbHelper.modifyManus(7, manus);

        ManuBean read = DbHelper.getManus(7).get(0);
        assertEquals("现场", read.getMessage());
        assertEquals(2, read.getAdd_user());
        assertEquals("/c.jpg", read.getPictures().get(0).getPath());
    }

    @Test
    public void readsBackANoticeAndALocalTaskRecord() {
        UserBean user = loggedUser();
        app.setCurrentUser(user);
        NoticeBean notice = new NoticeBean();
        notice.setNotice_id(57);
        notice.setTitle("开会");
        ArrayList<NoticeBean> notices = new ArrayList<>();
        notices.add(notice);
        DbHelper.saveNotices(notices);
        DbHelper.saveNotices(notices);
        assertEquals(1, DbHelper.getNoticesList(user).size());
        assertEquals("开会", DbHelper.getNoticesList(user).get(0).getTitle());

        LocalTaskInfo info = new LocalTaskInfo();
        info.setType(1);
        info.setRid(9);
        info.save();
        assertEquals(9, DbHelper.getUploadServerFailedTask().get(0).getRid());
        DbHelper.delLocalTaskInfo(info.getId());
        assertEquals(0, DbHelper.getUploadServerFailedTask().size());
    }
}
