/*
 * Tests the map workflow under Robolectric: the map entries in the detail screens' action menu,
 * MapActivity started for a result and the result written back to D_InventoryItem, and the tree
 * list's map. It also covers BackPressAnimationActivity's request codes and result handling. For
 * those, a Probe activity receives results directly through onActivityResult, and rows are checked
 * through LocalFeatureProvider.
 */
package de.selvolin.android.baumkontrolle.ui.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.geojson.Point;
import com.vividsolutions.jts.geom.*;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.CommonDao;
import de.selvolin.android.baumkontrolle.ui.helper.AlertViewListItem;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.baumkontrolle.ui.tree.*;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;
import de.selvolin.android.map.MapActivity;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map action menu, the stand-in map and the map results written back. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /** Records what reaches the geometry hook. */
    public static class Probe extends BackPressAnimationActivity {
        /**
         * Holds every geometry collection handed to the hook, in call order, with null included.
         */
        ArrayList<Object> got = new ArrayList<>();
        @Override
        protected void handleNewGeometryCollection(GeometryCollection g, int code, Intent data) {
            got.add(g);
        }
    }

    /**
     * Runs one second of main looper time, so that delayed and queued work runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void insert(String guid, int type) {
        ContentValues cv = new ContentValues();
        cv.put("Guid", guid);
        // In these tests, Type 0 is used for single trees and Type 1 for groups.
        cv.put("Type", type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LocalFeatureProvider.tableUri("D_InventoryItem"), cv);
    }

    private static Feature row(String guid) {
        FeatureIterator it = new LocalFeatureProvider().queryFeatures(RuntimeEnvironment.getApplication(),
                "D_InventoryItem", null, "Guid = '" + guid + "'", null);
        // Assumes the row exists; next gives null otherwise.
        Feature f = it.next();
        it.close();
        return f;
    }

    private static <T extends Activity> T open(Class<T> type, String guid) {
        return Robolectric.buildActivity(type, new Intent().putExtra(GeneralUtils.EXTRA_TREE_GUID, guid)).setup().get();
    }

    /** Opens the detail's map menu and taps an entry as a finger does. */
    private static void menuTap(Activity detail, int position) {
        // Cleared first, so a later null check sees only what this tap started.
        shadowOf(detail).clearNextStartedActivities();
        detail.findViewById(R.id.tree_detail_action_map).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        float y = list.getChildAt(position).getTop() + 10;
        // A real down and up 10 px below the entry's top, so the list's own enabled check applies,
        // unlike a direct item click.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    /** Runs the map that host started, types text, presses OK and hands the result back. */
    private static void answerMap(Activity host, String text) {
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        ((EditText) map.findViewById(R.id.map_positions)).setText(text);
        map.findViewById(R.id.map_ok).performClick();
        // receiveResult delivers the map's result code and intent to the host's onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    @Test
    public void setPositionWritesTheTreesGps() {
        insert("T1", 0);
        TreeDetailActivity detail = open(TreeDetailActivity.class, "T1");
        menuTap(detail, 1);
        // The text is longitude then latitude, as the assertions show: 7.5 ends up in GpsLongitude
        // and 50.25 in GpsLatitude.
        answerMap(detail, "7.5 50.25");
        assertEquals(50.25, (Double) row("T1").getAttribute("GpsLatitude"), 0);
        assertEquals(7.5, (Double) row("T1").getAttribute("GpsLongitude"), 0);
        // After the write, the detail screen's GPS icon switches to icon_gps.
        assertEquals(R.drawable.icon_gps, shadowOf(((ImageView) detail.getGpsIcon()).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void groupPolygonLandsInGroupGeometry() {
        insert("G1", 1);
        TreeGroupDetailActivity detail = open(TreeGroupDetailActivity.class, "G1");
        menuTap(detail, 1);
        answerMap(detail, "POLYGON ((7 50, 8 50, 8 51, 7 50))");
        // The polygon text is stored unchanged.
        assertEquals("POLYGON ((7 50, 8 50, 8 51, 7 50))", row("G1").getString("GroupGeometry"));
    }

    @Test
    public void disabledEntryCannotBeChosen() {
        insert("T1", 0);
        TreeDetailActivity detail = open(TreeDetailActivity.class, "T1");
        // Entry 4 is disabled for a single tree, so the tap starts nothing.
        menuTap(detail, 4);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void tapOnTheMapOpensThatItem() {
        insert("T1", 0);
        insert("T2", 0);
        TreeListActivity list = Robolectric.buildActivity(TreeListActivity.class).setup().get();
        list.findViewById(R.id.tree_list_action_map).performClick();
        idle();
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started.intent).setup().get();
        ListView trees = map.findViewById(R.id.map_tree_list);
        // Picks the entry at position 1, after which the list opens that guid's
        // TreeDetailActivity.
        trees.performItemClick(null, 1, 1);
        shadowOf(list).receiveResult(started.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(trees.getItemAtPosition(1), opened.getStringExtra(GeneralUtils.EXTRA_TREE_GUID));
        assertEquals(TreeDetailActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void mapWithoutTreesOnlyWarns() {
        TreeListActivity list = Robolectric.buildActivity(TreeListActivity.class).setup().get();
        list.findViewById(R.id.tree_list_action_map).performClick();
        idle();
        // With no trees the map is not started and only a toast warns.
        assertEquals(list.getString(R.string.common_no_trees_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * JUnit creates a new test instance per test, so each test gets its own Probe.
     */
    private final Probe act = Robolectric.buildActivity(Probe.class).setup().get();

    private static Feature tree(String guid, int type) {
        Feature f = new Feature("V_TreeDetail");
        f.setAttribute("Guid", guid);
        f.setAttribute("Type", type);
        return f;
    }

    /** The request code that the menu entry id starts the map with, -1 when none. */
    private int code(int id, Feature... features) {
        // Builds a one-entry menu, enabled, with the id under test.
        ArrayList<AlertViewListItem> items = new ArrayList<>(Arrays.asList(new AlertViewListItem(id, true, 0, "x")));
        AlertViewAdapter adapter = new AlertViewAdapter(act, act, 0, 0, items, items);
        // Only position 0 exists, so position 1 reports disabled.
        assertFalse(adapter.isEnabled(1));
        // Clicks entry 0 with the given features and level L.
        new AlertViewItemClickListener(act, adapter, new ArrayList<>(Arrays.asList(features)), "L").onClick(null, 0);
        idle();
        IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // Gives -1 when the click started no activity for a result.
        return started == null ? -1 : started.requestCode;
    }

    @Test
    public void menuEntriesGiveTheirRequestCodes() {
        Feature t = tree("T1", 0), g = tree("G1", 1);
        // The expected request codes are 97 to show on the map, 94 to set a tree's position, 96 to
        // update a group, and 99 for a tree and a group together. Serial positions give 92, and
        // without features a new single tree gives 90 and a new group 91. An id that is no map
        // entry starts nothing.
        assertEquals(97, code(R.id.treelist_toolbar_action_show_tree_on_map, t));
        assertEquals(94, code(R.id.treelist_toolbar_action_show_map_set_geo, t));
        assertEquals(96, code(R.id.treelist_toolbar_action_show_map_update_geo, g));
        assertEquals(99, code(R.id.treelist_toolbar_action_show_map_set_geo, t, g));
        assertEquals(92, code(R.id.treelist_toolbar_action_show_map_serial_geo, t));
        assertEquals(90, code(R.id.treelist_toolbar_action_show_map_single_tree_geo));
        assertEquals(91, code(R.id.treelist_toolbar_action_show_map_single_treegroup_geo));
        assertEquals(-1, code(R.id.map_ok, t));
        assertTrue(act.mMapFeatures.isEmpty());
    }

    @Test
    public void newSingleTreePointIsWritten() {
        insert("T1", 0);
        assertEquals(90, code(R.id.treelist_toolbar_action_show_map_single_tree_geo));
        // Result code -1 is Activity.RESULT_OK. The point at longitude 7, latitude 50 is written
        // as GpsLatitude 50 of the row named by EXTRA_TREE_ID.
        act.onActivityResult(90, -1, new Intent().putExtra("EXTRA_TREE_ID", "T1")
                .putExtra("EXTRA_ADDED_POINTS", new ArrayList<>(Arrays.asList(Point.fromLngLat(7, 50)))));
        assertEquals(50.0, (Double) row("T1").getAttribute("GpsLatitude"), 0);
    }

    @Test
    public void pruefbereichNeedsProjectAndKey() {
        assertFalse(BackPressAnimationActivity.isPruefbereichActive(act));
        // sProjectId is static, so the finally block resets it for the other tests.
        CommonDao.sProjectId = "P1";
        try {
            assertFalse(BackPressAnimationActivity.isPruefbereichActive(act));
            // The key is the project id followed by _ControlEndDate, and any value switches the
            // check on.
            PreferenceManager.getDefaultSharedPreferences(act).edit().putString("P1_ControlEndDate", "x").commit();
            assertTrue(BackPressAnimationActivity.isPruefbereichActive(act));
        } finally {
            CommonDao.sProjectId = null;
        }
    }

    @Test
    public void resultsReachTheirHooks() {
        GeometryFactory gf = new GeometryFactory();
        // Request 3 wraps the single point into a collection of one geometry.
        act.onActivityResult(3, -1, new Intent().putExtra("de.selvolin.intent.extra.geometry",
                gf.createPoint(new Coordinate(1, 2))));
        // Request 4 passes an empty collection, and the hook receives null for it.
        act.onActivityResult(4, -1, new Intent().putExtra("de.selvolin.intent.extra.geoms.points",
                new GeometryCollection(new Geometry[0], gf)));
        // Request 5 carries neither extra and reaches no hook, so only two calls are recorded.
        act.onActivityResult(5, -1, new Intent().putExtra("x", 0));
        assertEquals(2, act.got.size());
        assertEquals(1, ((GeometryCollection) act.got.get(0)).getNumGeometries());
        assertNull(act.got.get(1));

        // An unknown selected uid starts no detail screen.
        act.onActivityResult(97, -1, new Intent().putExtra("MAP_ACTIVITY_SELECTED_UID", "unknown"));
        Feature t = tree("T1", 0);
        act.mMapFeatures = new ArrayList<>(Arrays.asList(t));
        // The point under EXTRA_TREE_EDITIED leaves the tree feature's GpsLatitude unset and
        // starts nothing.
        act.onActivityResult(94, -1, new Intent().putExtra("EXTRA_TREE_EDITIED",
                new ArrayList<>(Arrays.asList(Point.fromLngLat(7, 50)))));
        assertNull(shadowOf(act).getNextStartedActivity());
        assertNull(t.getAttribute("GpsLatitude"));
    }
}
