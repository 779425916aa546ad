/*
 * Tests the media page of the single-tree detail screen under Robolectric. Each test first puts
 * attachment rows and settings into the local provider, then calls start, which builds the tree
 * detail activity for item T1 and takes its first fragment as the page; the page reads its data
 * during setup, so later inserts are not seen. The tests drive the toolbar and list by clicks,
 * take each started intent from the shadow activity and hand results back with receiveResult. They
 * then check rows read back by query. Work that finishes on other threads is awaited with until.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.adapter.media.ImageData;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.baumkontrolle.ui.media.*;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaPageTest {

    /**
     * Every insert and query goes through this application's content resolver to
     * LocalFeatureProvider tables.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TreeDetailActivity act;
    private TreeDetailMediaFragment page;
    /**
     * Seconds digit for att's LastChange. JUnit makes a new instance per test, so the first
     * attachment gets 00:00:00 and the next 00:00:01, and query's ordering finds the latest
     * insert.
     */
    private int t;

    /**
     * kv alternates column name and value; an odd length throws at kv[i + 1]. Numbers are stored
     * as their toString text, and a null value becomes an SQL null.
     */
    private void put(String table, Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            // Byte arrays must be stored as blobs, because toString on an array gives an identity
            // string, not its bytes.
            if (kv[i + 1] instanceof byte[]) cv.put((String) kv[i], (byte[]) kv[i + 1]);
            else cv.put((String) kv[i], kv[i + 1] == null ? null : kv[i + 1].toString());
        }
        app.getContentResolver().insert(LocalFeatureProvider.tableUri(table), cv);
    }

    /**
     * Inserts an attachment of Type 2 for item T1, named "n" plus the guid. For example, att("P",
     * ...) gives "nP", the file name opensEachKind expects. The tests use DataType 0 for images, 1
     * for audio and 8 for text.
     */
    private void att(String guid, int dataType, byte[] data, String disk) {
        put("D_Attachment", "Guid", guid, "InventoryItemGuid", "T1", "Type", 2, "DataType", dataType, "Name", "n" + guid,
                "Extension", "x", "Data", data, "DiskStorageFileName", disk, "LastChange", "2024-01-01 00:00:0" + t++);
    }

    /**
     * The static hint flag outlives a test, so it is reset here. T1 has Number 7 and Tag A-1, from
     * which the viewer title "Baum 7 / A-1" and the "A-1-" name prefixes come.
     */
    private void start() {
        TreeDetailMediaFragment.sExternalFilesHintShown = false;
        put("D_InventoryItem", "Guid", "T1", "Type", 0, "Tag", "A-1", "Number", 7);
        act = Robolectric.buildActivity(TreeDetailActivity.class,
                new Intent(app, TreeDetailActivity.class).putExtra(GeneralUtils.EXTRA_TREE_GUID, "T1")).setup().get();
        // The cast relies on the media page being the first fragment of the activity.
        page = (TreeDetailMediaFragment) act.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Gives real, decodable JPEG bytes: an 8x8 blank bitmap at quality 90.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Makes up to 100 rounds of 20 ms sleep plus draining the main looper, about 2 s in all. The
     * sleep lets threads other than the main one finish, and the idle delivers what they posted.
     * The test fails if cond is still false at the end.
     */
    private static void until(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(cond.getAsBoolean());
    }

    /**
     * Sorts by LastChange and moves to the last row, so callers read the newest match while
     * getCount still counts all matches. A null where matches every row.
     */
    private Cursor query(String where) {
        Cursor c = app.getContentResolver().query(LocalFeatureProvider.tableUri("D_Attachment"), null, where, null, "LastChange");
        c.moveToLast();
        return c;
    }

    private String text(int id) {
        return ((TextView) page.mToolbar.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        page.mToolbar.findViewById(id).performClick();
    }

    /**
     * Each call removes one intent from the shadow's queue, so calls must follow the order in
     * which activities were started. It gives null when none is left.
     */
    private Intent next() {
        return shadowOf(act).getNextStartedActivity();
    }

    /**
     * Runs the text editor on the intent the page started and saves. Then it returns RESULT_OK to
     * the detail activity for that same intent, which is what makes the page take up the edited
     * text.
     */
    private void editText(Intent intent, String text) {
        TextAttachmentEditor ed = Robolectric.buildActivity(TextAttachmentEditor.class, intent).setup().get();
        ((EditText) ed.findViewById(R.id.text_attachment_text)).setText(text);
        ed.findViewById(R.id.text_attachment_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());
        shadowOf(act).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void listsSelectsDeletesAndChecksMandatoryImage() {
        att("P", 0, jpeg(), null);
        att("A", 1, new byte[]{1}, null);
        att("X", 8, new byte[]{2}, null);
        att("D", 0, new byte[]{3}, "d.jpg");
        att("R", 0, null, null);
        String key = app.getString(R.string.project_settings_preference_image_key);
        // Both the image key and key + "_group" are set, so an image is mandatory for single trees
        // and for groups alike.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).putBoolean(key + "_group", true).commit();
        start();
        // Five rows are inserted but only three are listed.
        assertEquals(3, page.mListView.getAdapter().getCount());
        // The select action toggles: the first click selects all ("3/3", selected over total), the
        // second clears ("0/3").
        click(R.id.tree_detail_toolbar_media_action_list_select);
        assertEquals("3/3", text(R.id.tree_detail_toolbar_media_action_list_select));
        click(R.id.tree_detail_toolbar_media_action_list_select);
        assertEquals("0/3", text(R.id.tree_detail_toolbar_media_action_list_select));
        assertTrue(page.checkAllPflichtfelderFilled());

        click(R.id.tree_detail_toolbar_media_action_list_select);
        click(R.id.tree_detail_toolbar_media_action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the deletion, three rows have RecordState 1 and null Data and Thumbnail.
        assertEquals(3, query("RecordState = 1 AND Data is null AND Thumbnail is null").getCount());
        assertEquals("0/0", text(R.id.tree_detail_toolbar_media_action_list_select));
        assertFalse(page.checkAllPflichtfelderFilled());
        // A Type 1 feature also fails the check, which matches the "_group" preference set above.
        Feature group = new Feature("V_TreeDetail");
        group.setAttribute("Type", 1);
        page.setTreeFeature(group);
        assertFalse(page.checkAllPflichtfelderFilled());
    }

    @Test
    public void opensEachKind() throws Exception {
        att("P", 0, jpeg(), null);
        att("A", 1, new byte[]{1}, null);
        att("X", 8, "alt".getBytes(), null);
        start();
        // List positions 0, 1 and 2 here are the image P, audio A and text X.
        page.mListView.performItemClick(null, 0, 0);
        Intent intent = next();
        assertEquals("nP", intent.getStringExtra("EXTRA_KEY_FILENAME"));
        MediaViewerActivity viewer = Robolectric.buildActivity(MediaViewerActivity.class, intent).setup().get();
        assertEquals("Baum 7 / A-1", viewer.getTitle());
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.media_viewer_image)).getDrawable());

        page.mListView.performItemClick(null, 2, 0);
        editText(next(), "neu");
        Cursor c = query("Guid = 'X'");
        assertEquals("neu", new String(c.getBlob(c.getColumnIndex("Data"))));

        // "p" opens the image viewer again. An unknown key starts the text editor for attachment
        // X.
        page.setPageData("p", act);
        assertEquals("nP", next().getStringExtra("EXTRA_KEY_FILENAME"));
        page.setPageData("unknown", act);
        assertEquals("X", next().getStringExtra("INTENT_EXTRA_ATTACHMENT_ID"));

        // With the permission already granted, a tap on the audio row shows the "AudioRecord"
        // dialog without asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        page.mListView.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("AudioRecord");
        // Writes two bytes to the audio item's file path as the recording. The loop below waits
        // until column 6 of row A holds exactly those two bytes.
        Files.write(new File(((ImageData) page.mListView.getAdapter().getItem(1)).mPath).toPath(), new byte[]{9, 9});
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> query("Guid = 'A'").getBlob(6).length == 2);
    }

    @Test
    public void picksAudioWithMediaDisabled() throws Exception {
        // MultimediaStorageType is set to 1 before start. After the audio pick, the single
        // settings row reads "0".
        put("I_DatabaseSettings", "Guid", "S", "[Key]", "MultimediaStorageType", "Value", 1);
        att("D", 0, new byte[]{3}, "d.jpg");
        start();
        page.tabSelected();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        Uri uri = Uri.parse("content://docs/rec.m4a");
        // Lets the resolver open two bytes for this uri, as if a document provider had supplied
        // them.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[]{1, 2}));
        click(R.id.tree_detail_toolbar_media_action_audiogallery);
        Intent picker = next();
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        // The import runs off the main thread, so the test waits until the list holds the new row.
        until(() -> page.mListView.getAdapter().getCount() == 1);
        Cursor c = query("DataType = 1");
        // The name is the tree tag followed by six timestamp parts, e.g. A-1-2024-01-01-12-00-00.
        // The extension comes from the uri's "m4a".
        assertTrue(c.getString(c.getColumnIndex("Name")).matches("A-1-\\d{4}(-\\d\\d){5}"));
        assertEquals("m4a", c.getString(c.getColumnIndex("Extension")));
        // Only one attachment row exists, so row D, inserted earlier, is no longer in the table.
        assertEquals(1, query(null).getCount());
        c = app.getContentResolver().query(LocalFeatureProvider.tableUri("I_DatabaseSettings"), null, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("0", c.getString(2));

        File big = new File(app.getCacheDir(), "big.m4a");
        // 900 * 1024 + 1 = 921601 bytes, one byte over 921600. The file is refused with the "too
        // long" toast and no row is added.
        Files.write(big.toPath(), new byte[900 * 1024 + 1]);
        shadowOf(act).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        until(() -> app.getString(R.string.tree_media_fragment_audio_too_long).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, query(null).getCount());
    }

    @Test
    public void hiddenActionsAddRows() {
        start();
        // The sketch action inserts a row named "Skizze_…" and opens EditImageActivity with that
        // row's Guid.
        click(R.id.tree_detail_toolbar_media_action_skizze);
        Cursor c = query(null);
        assertTrue(c.getString(c.getColumnIndex("Name")).startsWith("Skizze_"));
        Intent intent = next();
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(c.getString(c.getColumnIndex("Guid")), intent.getStringExtra("EXTRA_IMAGE_ID"));
        EditImageActivity ed = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        ed.findViewById(R.id.edit_image_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(ed).getResultCode());

        click(R.id.tree_detail_toolbar_media_action_camera);
        intent = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        // The camera result carries only a 40x30 bitmap in "data", yet it still gives a stored
        // image row.
        shadowOf(act).receiveResult(intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        Uri uri = Uri.parse("content://docs/pic.jpg");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg()));
        click(R.id.tree_detail_toolbar_media_action_gallery);
        shadowOf(act).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(3, page.mListView.getAdapter().getCount());
        // The sketch, the camera shot and the gallery pick all count as JPEG images with
        // thumbnails.
        assertEquals(3, query("DataType = 0 AND Extension = 'jpg' AND Thumbnail is not null").getCount());

        click(R.id.tree_detail_toolbar_media_action_speechtotext);
        editText(next(), "Notiz");
        assertEquals(4, page.mListView.getAdapter().getCount());
        // The spoken note becomes a text row with DataType 8, Extension txt and the tag prefix
        // "A-1-".
        assertEquals(1, query("DataType = 8 AND Extension = 'txt' AND Name like 'A-1-%'").getCount());
    }
}
