/*
 * Tests the tree list, the single-tree and group detail screens, and the TreeFragment helpers that
 * save inputs to the feature. insert writes rows through the local provider. group builds the
 * stored group G1 with its species rows and opens its detail, whose pages and tabs the tests reach
 * through mPages and mTabs. Results are checked in the UI or read back through row. Lists load in
 * the background, so idle polls the main looper. press clicks a dialog button and runs the work it
 * posts.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.CommonDao;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The tree list and detail screens, and the TreeFragment rules their pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class TreeScreensTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Every value passes through String.valueOf, so a null becomes the text "null", not SQL null.
     * An odd-length kv throws.
     */
    private void insert(String table, Object... kv) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) cv.put((String) kv[i], String.valueOf(kv[i + 1]));
        ctx.getContentResolver().insert(LocalFeatureProvider.tableUri(table), cv);
    }

    /**
     * Returns the first feature matching where. The iterator is closed before the feature is used.
     */
    private Feature row(String table, String where) {
        FeatureIterator it = new LocalFeatureProvider().queryFeatures(ctx, table, null, where, null);
        Feature f = it.next();
        it.close();
        return f;
    }

    /**
     * Polls up to 100 times at 20 ms for the expected count. Unlike an assertion it returns
     * silently on timeout, which leaves the caller's own asserts to fail.
     */
    private static void idle(ListView list, int count) throws Exception {
        for (int i = 0; i < 100 && list.getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Date picker dialogs are platform AlertDialogs, other dialogs are androidx ones, so the
     * button is looked up by the matching type. The idle runs what the click posted.
     */
    private static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TreeGroupDetailGeneralFragment general(TreeGroupDetailActivity a) {
        return (TreeGroupDetailGeneralFragment) a.mPages.get(0);
    }

    /** A stored group with two species rows (3 and 5 trees), opened in its detail. */
    private TreeGroupDetailActivity group() {
        // These values drive the later asserts: RecordState 1 gives status position 1, "cycle-2"
        // gives interval position 2, TotalResult 2 gives damage value 2, and "alt" is the comment
        // checked as kept or changed.
        insert("D_InventoryItem", "Guid", "G1", "ProjectGuid", "P1", "Type", 1, "Number", 2, "Tag", "A7",
                "RecordState", 1, "InspectionCycleGuid", "cycle-2", "TotalResult", 2, "Comments", "alt");
        // Counts 3 and 5 give the tab text "Bäume (8)". Row S1's share is 3/8 = 37.5 %, shown as
        // 38 %.
        insert("D_InventoryItemGroupSpecies", "Guid", "S1", "InventoryItemGuid", "G1", "PlantSpeciesGuid", "species-1", "Count", 3);
        insert("D_InventoryItemGroupSpecies", "Guid", "S2", "InventoryItemGuid", "G1", "PlantSpeciesGuid", "species-2", "Count", 5);
        return Robolectric.buildActivity(TreeGroupDetailActivity.class,
                new Intent(ctx, TreeGroupDetailActivity.class).putExtra(GeneralUtils.EXTRA_TREE_GUID, "G1")).setup().get();
    }

    @Test
    public void listShowsTheItemsAndOpensTheDetail() {
        insert("D_InventoryItem", "Guid", "T1", "ProjectGuid", "P1", "Type", 0, "Number", 1, "PlantSpeciesGuid", "species-1");
        group();
        TreeListActivity a = Robolectric.buildActivity(TreeListActivity.class).setup().get();
        ListView list = a.findViewById(R.id.tree_list_list);
        assertEquals(2, list.getCount());
        // The single tree's row shows its number followed by the name for species-1.
        assertEquals("1    Stieleiche", list.getItemAtPosition(0));
        assertEquals("P1", CommonDao.sProjectId);
        // Position 1 is the group, so its detail activity is started with G1.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TreeGroupDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G1", next.getStringExtra(GeneralUtils.EXTRA_TREE_GUID));
    }

    @Test
    public void groupOpensWithItsPages() throws Exception {
        TreeGroupDetailActivity a = group();
        TreeGroupDetailGeneralFragment p = general(a);
        TextView tag = p.getRootView().findViewById(R.id.detail_general_arbotag);
        assertEquals("A7", tag.getText().toString());
        // An existing group's tag is displayed but cannot be edited.
        assertFalse(tag.isEnabled());
        assertEquals(1, p.statusSpinner.getSelectedItemPosition());
        assertEquals(2, p.mSpinnerIntervall.getSelectedItemPosition());
        assertEquals(2, p.mDamageControl.getData().mValue);
        // G1 has no coordinates, so the geometry icon's tag is "Nicht verortet". Compare
        // treeOpensOnItsMediaPage, where latitude and longitude give "Verortet".
        assertEquals("Nicht verortet", p.getRootView().findViewById(R.id.generic_toolbar_icon_geometry).getTag());

        assertEquals("Bäume (8)", a.mTabs.get(1).getText().toString());
        a.mTabs.get(1).performClick();
        ListView list = a.mPages.get(1).getRootView().findViewById(R.id.treegroup_detail_treelist_list);
        idle(list, 2);
        assertEquals(2, list.getCount());
        TextView count = list.getAdapter().getView(0, null, list).findViewById(R.id.treegroup_tree_anzahl);
        assertEquals("Anzahl: 3 Anteil: 38 %", count.getText().toString());
        ((TreeGroupDetailTreeListFragment) a.mPages.get(1)).onItemClick(list, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The delta of 0 demands exactly 38.0, a whole number.
        assertEquals(38.0, ((TreeTypeDialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("TREETYPE_DIALOG_TAG_NAME")).mRemainingPercentage, 0);
    }

    @Test
    public void treeOpensOnItsMediaPage() {
        insert("D_InventoryItem", "Guid", "T1", "Type", 0, "GpsLatitude", 52.5, "GpsLongitude", 13.4);
        TreeDetailActivity a = Robolectric.buildActivity(TreeDetailActivity.class,
                new Intent(ctx, TreeDetailActivity.class).putExtra(GeneralUtils.EXTRA_TREE_GUID, "T1")).setup().get();
        TreeFragment media = a.mPages.get(0);
        assertTrue(media instanceof TreeDetailMediaFragment);
        assertTrue(media.isVisible());
        assertNotNull(((ListView) a.findViewById(R.id.tree_detail_media_list)).getAdapter());
        assertEquals("Verortet", a.getGpsIcon().getTag());
    }

    @Test
    public void deleteAndBackAreStored() throws Exception {
        TreeGroupDetailActivity a = group();
        a.mTabs.get(1).performClick();
        TreeFragment trees = a.mPages.get(1);
        ListView list = trees.getRootView().findViewById(R.id.treegroup_detail_treelist_list);
        idle(list, 2);
        ((TreeGroupTreeData) list.getItemAtPosition(0)).mChecked = true;
        trees.showDeleteWarning(60, 1);
        press(AlertDialog.BUTTON_POSITIVE);
        idle(list, 1);
        // S1 is kept with RecordState 1 rather than removed. A history row with EntityState "2" is
        // written for it.
        assertEquals("Bäume (5)", a.mTabs.get(1).getText().toString());
        assertEquals(Integer.valueOf(1), row("D_InventoryItemGroupSpecies", "Guid = 'S1'").getInteger("RecordState"));
        assertEquals("2", row("D_InventoryItemHistory", "RelatedEntityGuid = 'S1'").getString("EntityState"));

        // The static flag is cleared first, so the assert after onBackPressed proves that saving
        // set it.
        TreeListActivity.sForceReload = false;
        ((TextView) general(a).getRootView().findViewById(R.id.detail_general_bemerkung)).setText("neu");
        // Status position 0 is saved as RecordState 0, while TotalResult keeps its stored 2.
        general(a).statusSpinner.setSelection(0);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(TreeListActivity.sForceReload);
        Feature g = row("D_InventoryItem", "Guid = 'G1'");
        assertEquals("neu", g.getString("Comments"));
        assertEquals(Integer.valueOf(0), g.getInteger("RecordState"));
        assertEquals(Integer.valueOf(2), g.getInteger("TotalResult"));
    }

    @Test
    public void missingMandatoryFieldWarnsFirst() {
        // Makes position mandatory; G1 has none, so going back warns instead of finishing.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("project_settings_preference_position", true).commit();
        TreeGroupDetailActivity a = group();
        ((TextView) general(a).getRootView().findViewById(R.id.detail_general_bemerkung)).setText("neu");
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // Confirming leaves the screen without saving: the comment stays "alt" despite the edit.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals("alt", row("D_InventoryItem", "Guid = 'G1'").getString("Comments"));
    }

    @Test
    public void fragmentRules() {
        TreeGroupDetailActivity a = group();
        TreeGroupDetailGeneralFragment p = general(a);
        Feature f = a.mFeature;
        int id = R.id.detail_general_hoehe;
        TextView t = p.getRootView().findViewById(id);
        // The comma is read as a decimal point and the value multiplied by the factor: 3.5 × 2.0 =
        // 7.0.
        t.setText("3,5");
        p.saveTextViewToFeature(id, "Height", Double.class, 2.0);
        assertEquals(7.0, f.getAttribute("Height"));
        t.setText("2,1");
        // "2,1" stored as Integer gives 3, neither truncated to 2 nor rounded to the nearest.
        p.saveTextViewToFeature(id, "Number", Integer.class);
        assertEquals(3, f.getAttribute("Number"));
        // Empty text clears the attribute to null.
        t.setText("");
        p.saveTextViewToFeature(id, "Height", Double.class);
        assertNull(f.getAttribute("Height"));
        // Input as day.month.year is stored as "yyyy-MM-dd HH:mm:ss" text.
        t.setText("04.05.2023");
        p.saveTextViewToFeature(id, "InspectionDate", Date.class);
        assertEquals("2023-05-04 00:00:00", f.getAttribute("InspectionDate"));
        f.setAttribute("StemDiam1", 12.57);
        t.setText("125");
        // 125 × 0.1 would be 12.5, yet the stored 12.57 remains: this input does not overwrite it.
        p.saveTextViewToFeature(id, "StemDiam1", Double.class, 0.1);
        assertEquals(12.57, f.getAttribute("StemDiam1"));

        CheckBox cb = new CheckBox(a);
        cb.setId(View.generateViewId());
        p.getRootView().addView(cb);
        // An unchecked box leaves the attribute null rather than 0; a checked one stores byte 1.
        p.saveCheckToFeature(cb.getId(), "Flag", Byte.class);
        assertNull(f.getAttribute("Flag"));
        cb.setChecked(true);
        p.saveCheckToFeature(cb.getId(), "Flag", Byte.class);
        assertEquals((byte) 1, f.getAttribute("Flag"));

        // Interval position 0 stores null for the cycle guid.
        p.mSpinnerIntervall.setSelection(0);
        p.saveSelectionListItemFromSpinnerToFeature(R.id.detail_general_kontrolintervall, "InspectionCycleGuid");
        assertNull(f.getAttribute("InspectionCycleGuid"));

        t.setText("04.05.2023");
        p.showDatePicker(id);
        assertEquals(2023, ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
        // The neutral button of the date picker empties the field.
        press(android.app.DatePickerDialog.BUTTON_NEUTRAL);
        assertEquals("", t.getText().toString());

        p.fellTreesOrTreegroupsWithConfirmation();
        // Declining the felling sets status position 0, and confirming sets position 1.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, p.statusSpinner.getSelectedItemPosition());
        p.fellTreesOrTreegroupsWithConfirmation();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, p.statusSpinner.getSelectedItemPosition());

        // Only keys whose "_group" preference is true are held for this group, so v1 ("k") is kept
        // and v2 ("x") is not. Both views stay enabled.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("k_group", true).commit();
        p.mPflichtFeldHolder.clear();
        View v1 = new View(a), v2 = new View(a);
        p.addPflichtfeldView(v1, "k");
        p.addPflichtfeldView(v2, "x");
        assertEquals(1, p.mPflichtFeldHolder.size());
        assertSame(v1, p.mPflichtFeldHolder.get(0).mView);
        assertTrue(v1.isEnabled() && v2.isEnabled());
    }
}
