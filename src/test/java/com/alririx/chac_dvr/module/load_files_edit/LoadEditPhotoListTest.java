/*
 * Robolectric tests of the photo editing list in MainActivity. setUp fills a DVRphoto folder under
 * BitmapUtils.getSDPath() with two .JPG files and a .txt file, stores the host of a CameraServer
 * as the "camera_host" preference, puts a small JPEG on that server for a.JPG, and only then
 * starts the activity. The tests act only through the views: the helpers populate the ListView,
 * find rows by their name label, read each row's select and unselect icons, and click a view and
 * then drain the main looper so that posted work such as dialogs and toasts has run before the
 * asserts.
 */
package com.alririx.chac_dvr.module.load_files_edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alririx.chac_dvr.CameraServer;
import com.alririx.chac_dvr.MainActivity;
import com.alririx.chac_dvr.R;
import com.alririx.chac_dvr.common.utils.BitmapUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoadEditPhotoListTest {

    /**
     * Its host is written to the preferences before the activity starts; the tests read back its
     * files map and asked collection.
     */
    private CameraServer server;
    private MainActivity activity;
    /**
     * Rebuilt by every setUp; unreadablePhotoFolderListsNothing replaces it with a plain file.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new CameraServer();
        // commit() writes synchronously, so the value is stored before setupActivity creates the
        // activity that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("camera_host", server.host()).commit();
        dir = new File(BitmapUtils.getSDPath() + "/DVRphoto");
        dir.mkdirs();
        // Zero bytes, which the list shows as "0.00BT"; b.JPG's 1536 bytes are 1536 / 1024 = 1.5
        // KB and show as "1.50KB".
        new File(dir, "a.JPG").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "b.JPG"))) {
            out.write(new byte[1536]);
        }
        // Not a .JPG: the list is expected to skip it, and a delete of all rows must leave it in
        // place.
        new File(dir, "c.txt").createNewFile();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // A real 4x4 JPEG, so the bytes served for a.JPG decode to a bitmap; b.JPG has no served
        // file.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        server.files.put("/CARDV/PHOTO/a.JPG", jpg.toByteArray());
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void listsSelectsAndDeletesPhotos() throws Exception {
        assertEquals(2, list().getCount());
        assertEquals("0.00BT", size(row("a.JPG")));
        assertEquals("1.50KB", size(row("b.JPG")));
        ImageView img = row("a.JPG").findViewById(R.id.load_edit_photo_img);
        // The thumbnail arrives from another thread, so this polls up to 100 times 20 ms (about 2
        // s), draining the main looper each time so that the posted result is applied.
        for (int i = 0; i < 100 && img.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(img.getDrawable());
        // The thumbnail is requested by the photo's camera path plus this query string.
        assertTrue(server.asked.contains("/CARDV/PHOTO/a.JPG?custom=1&cmd=4001"));
        tap(row("b.JPG"));
        assertTrue(marked(row("b.JPG")));
        click(R.id.load_edit_photo_delete);
        // Used only for its asserts: a dialog is showing and contains this text.
        inDialog("Delete the selected files?");
        tap(inDialog("OK"));
        assertFalse(new File(dir, "b.JPG").exists());
        assertEquals(1, list().getCount());
        assertEquals("0.00BT", size(row("a.JPG")));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapTogglesRowAndLastDeselectRestoresHeader() {
        tap(row(0));
        assertTrue(marked(row(0)));
        tap(row(0));
        assertFalse(marked(row(0)));
        // After this click both rows are marked and the select-all header shows; tapping row 0
        // unmarks it but keeps that header, and unmarking row 1, the last marked row, brings back
        // the select-none header.
        click(R.id.load_edit_photo_selectnone);
        tap(row(0));
        assertTrue(shown(R.id.load_edit_photo_selectall));
        tap(row(1));
        assertFalse(marked(row(1)));
        assertTrue(shown(R.id.load_edit_photo_selectnone));
        assertFalse(shown(R.id.load_edit_photo_selectall));
    }

    @Test
    public void selectAllAndNoneThenDeleteWithoutSelectionOnlyToasts() {
        click(R.id.load_edit_photo_selectnone);
        assertTrue(marked(row(0)) && marked(row(1)));
        assertTrue(shown(R.id.load_edit_photo_selectall) && shown(R.id.load_edit_photo_selectall_tip));
        // Each tip view is shown or hidden together with its button.
        assertFalse(shown(R.id.load_edit_photo_selectnone) || shown(R.id.load_edit_photo_selectnone_tip));
        click(R.id.load_edit_photo_selectall);
        assertFalse(marked(row(0)) || marked(row(1)));
        assertTrue(shown(R.id.load_edit_photo_selectnone));
        click(R.id.load_edit_photo_delete);
        // With no row marked, no dialog has been created at all in this test, only the toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Please select files first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelKeepsFilesAndConfirmDeletesAllSelected() {
        click(R.id.load_edit_photo_selectnone);
        click(R.id.load_edit_photo_delete);
        tap(inDialog("Cancel"));
        // Cancel closes the dialog and deletes nothing; the same selection is then deleted through
        // OK.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(dir, "a.JPG").exists() && new File(dir, "b.JPG").exists());
        assertEquals(2, list().getCount());
        click(R.id.load_edit_photo_delete);
        tap(inDialog("OK"));
        assertFalse(new File(dir, "a.JPG").exists() || new File(dir, "b.JPG").exists());
        // Only listed rows are deleted, so the .txt file survives.
        assertTrue(new File(dir, "c.txt").exists());
        assertEquals(0, list().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(R.id.load_edit_photo_selectnone));
        assertFalse(shown(R.id.load_edit_photo_selectall));
    }

    @Test
    public void unreadablePhotoFolderListsNothing() throws Exception {
        // The folder path becomes a regular file, so it can't be listed as a folder; a new
        // activity is built because the one from setUp has already listed the folder.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
        dir.createNewFile();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(0, list().getCount());
    }

    private ListView list() {
        ListView list = activity.findViewById(R.id.load_edit_photo_list);
        // Under Robolectric, a ListView makes no child views from its adapter until populateItems,
        // so getChildAt would return null without it.
        shadowOf(list).populateItems();
        return list;
    }

    private View row(int i) {
        return list().getChildAt(i);
    }

    /**
     * Returns null when no row shows that name; the callers would then throw a
     * NullPointerException.
     */
    private View row(String name) {
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.load_edit_photo_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String size(View row) {
        return ((TextView) row.findViewById(R.id.load_edit_photo_size)).getText().toString();
    }

    /**
     * Also asserts that exactly one of the two icons is visible, so every call checks that the
     * row's state is consistent.
     */
    private boolean marked(View row) {
        boolean on = row.findViewById(R.id.load_edit_photo_select).getVisibility() == View.VISIBLE;
        assertEquals(on, row.findViewById(R.id.load_edit_photo_unselect).getVisibility() != View.VISIBLE);
        return on;
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(View view) {
        view.performClick();
        // Runs what the click posted to the main looper, such as showing a dialog or a toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        tap(activity.findViewById(id));
    }

    private View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText matches text that contains the given string, ignoring case, and this
        // takes the first match; if nothing matches, get(0) throws.
        return found.get(0);
    }
}
