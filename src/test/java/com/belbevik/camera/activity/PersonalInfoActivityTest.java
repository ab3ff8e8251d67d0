package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class PersonalInfoActivityTest extends AppTestBase {

    /** The gallery as the album picker answers: one row with the picked file's path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            c.addRow(new Object[]{path, 1});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The device's media scanner, which the platform asks about a file:// capture output. */
    public static class MediaScanner extends Gallery {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }
    }

    private PersonalInfoActivity_ open() {
        Server.login(app, "13800000002", "report2");
        PersonalInfoActivity_ info = Robolectric.buildActivity(PersonalInfoActivity_.class).setup().get();
        TextView name = info.findViewById(R.id.txtName);
        waitFor("profile", () -> "李记者-记者".equals(name.getText().toString()));
        return info;
    }

    private static void jpeg(String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
    }

    /** Taps the avatar, then the given button of the bottom menu (0 album, 1 camera). */
    private Intent chooseAvatar(PersonalInfoActivity_ info, int button) {
        info.findViewById(R.id.imgHead).performClick();
        bottomMenu().getChildAt(button).performClick();
        return shadowOf(info).getNextStartedActivityForResult().intent;
    }

    @Test
    public void showsTheProfileAndUploadsAnAvatarPickedFromTheAlbum() throws Exception {
        PersonalInfoActivity_ info = open();
        assertEquals("0531-80000002", ((TextView) info.findViewById(R.id.txtTelephone)).getText().toString());
        assertEquals("13800000002", ((TextView) info.findViewById(R.id.txtMobile)).getText().toString());
        Gallery.path = new File(app.getCacheDir(), "pick.jpg").getPath();
        jpeg(Gallery.path);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Intent pick = chooseAvatar(info, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
        waitForToast(R.string.saved);
        assertTrue(Server.getContact(2).getAvatar().endsWith("/pick.jpg"));
    }

    @Test
    public void avatarTakenWithTheCameraIsUploaded() throws Exception {
        PersonalInfoActivity_ info = open();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Intent capture = chooseAvatar(info, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app writes the photo to the output the screen chose in its tmp folder.
        File[] out = new File(Global.getAppPath(app), Global.TMP_DIR).listFiles();
        jpeg(out[0].getPath());
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        waitForToast(R.string.saved);
        assertTrue(Server.getContact(2).getAvatar().endsWith("/" + out[0].getName()));
    }

    @Test
    public void logoutReturnsToLoginWithTheMobileFilled() {
        PersonalInfoActivity_ info = open();
        info.findViewById(R.id.btnLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive).performClick();
        waitFor("logged out", info::isFinishing);
        assertNull(app.getCurrentUser());
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, next).setup().get();
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.txtUser)).getText().toString());
        // The session is gone on the server too.
        assertNull(Server.getContact(2));
    }
}
