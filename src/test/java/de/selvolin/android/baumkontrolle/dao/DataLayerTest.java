/*
 * Exercises the data layer against the app's provider under Robolectric. Rows are inserted with
 * the ContentResolver, read back through LocalFeatureProvider as Features and, in places, changed
 * through the provider or helper classes. Each test checks one rule the tables and views must
 * keep: writes through a view, the media setting, mandatory-field keys, quoting in filters, unique
 * numbers per level and the group species share.
 */
package de.selvolin.android.baumkontrolle.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.preference.PreferenceManager;

import de.selvolin.android.NLSearchSupport;
import de.selvolin.android.baumkontrolle.dao.provider.DataProvider;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralTreeUtils;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocalFeatureProvider provider = new LocalFeatureProvider();

    private void insert(String table, Object... columnsAndValues) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Every value is stored as text. The later Integer and Double assertions rely on the
            // columns' SQLite type affinity turning that text back into numbers.
            cv.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        context.getContentResolver().insert(LocalFeatureProvider.tableUri(table), cv);
    }

    private Feature first(String table, String where) {
        FeatureIterator it = provider.queryFeatures(context, table, null, where, null);
        // Gives the first row, or null when nothing matches; the iterator is always closed.
        Feature feature = it.hasNext() ? it.next() : null;
        it.close();
        return feature;
    }

    @Test
    public void writesAndReadsBackThroughTheView() {
        insert("D_InventoryItem", "Guid", "T1", "Type", 0, "Number", 7, "PlantSpeciesGuid", "species-2");
        // The filter uses lower-case t1 with COLLATE NOCASE, so matching T1 shows the comparison
        // ignores case.
        Feature tree = first("V_TreeDetail", NLSearchSupport.Is("Guid", "t1") + " COLLATE NOCASE");
        // The view supplies the species name for the row's PlantSpeciesGuid.
        assertEquals("Winterlinde", tree.getString("PlantSpeciesName"));
        tree.setAttribute("Height", 12.5);
        // The feature's table is the view, so this write goes through V_TreeDetail and must reach
        // D_InventoryItem.
        assertTrue(provider.updateFeature(context, tree));

        Feature row = first("D_InventoryItem", "Guid = 'T1'");
        assertEquals(12.5, (Double) row.getAttribute("Height"), 0);
        // Number was never set on the feature, so it is not written and keeps its inserted 7.
        assertEquals(Integer.valueOf(7), row.getAttribute("Number"));
        // An unknown Guid matches no row, so the update reports false.
        assertFalse(provider.updateFeature(context, "D_InventoryItem", "unknown", Map.of("Height", 1.0), true));
    }

    @Test
    public void mediaFlagAndMandatoryKeys() {
        assertTrue(DataProvider.sDataProvider.isMediaEnabled());
        // A settings row with MultimediaStorageType 1 switches the media flag off.
        insert("I_DatabaseSettings", "Guid", "S1", "[Key]", "MultimediaStorageType", "Value", 1);
        assertFalse(DataProvider.sDataProvider.isMediaEnabled());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("k", true).commit();
        // The last argument chooses the key: true reads k, and false reads k_group, which stays
        // unset until the next lines.
        assertTrue(DataProvider.isMandatoryField(context, "k", true));
        assertFalse(DataProvider.isMandatoryField(context, "k", false));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("k_group", true).commit();
        assertTrue(DataProvider.isMandatoryField(context, "k", false));
    }

    @Test
    public void quoteInTheValueStaysInTheValue() {
        insert("D_InventoryItem", "Guid", "T1", "Tag", "O'Brien");
        // The apostrophe must stay inside the quoted value, so O'Brien finds T1 and the second
        // text, which contains quotes, matches no row at all.
        assertEquals("T1", first("D_InventoryItem", NLSearchSupport.Is("Tag", "O'Brien")).getID());
        assertEquals(null, first("D_InventoryItem", NLSearchSupport.Is("Tag", "x' OR '1'='1")));
    }

    @Test
    public void numberTakenOnTheSameLevelIsRefused() {
        insert("D_InventoryItem", "Guid", "T1", "LevelGuid", "L1", "Number", 1);
        insert("D_InventoryItem", "Guid", "T2", "LevelGuid", "L1", "Number", 2);
        insert("D_InventoryItem", "Guid", "T3", "LevelGuid", "L2", "Number", 1);
        Feature tree = first("V_TreeDetail", "Guid = 'T2'");
        try {
            // T1 already holds 1 on level L1, so this must throw and leave T2 at 2. T3 holds 1
            // only on L2 and does not count.
            GeneralTreeUtils.updateLaufnummer(context, tree, 1, "L1");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(Integer.valueOf(2), first("D_InventoryItem", "Guid = 'T2'").getInteger("Number"));
        }
        GeneralTreeUtils.updateLaufnummer(context, tree, 5, "L1");
        assertEquals(Integer.valueOf(5), first("D_InventoryItem", "Guid = 'T2'").getInteger("Number"));
        // The new number is set both in the table and on the Feature passed in.
        assertEquals(Integer.valueOf(5), tree.getInteger("Number"));
    }

    @Test
    public void groupSpeciesViewLeavesOutDeletedRows() {
        insert("D_InventoryItemGroupSpecies", "Guid", "A", "InventoryItemGuid", "G", "Count", 3, "RecordState", 0);
        insert("D_InventoryItemGroupSpecies", "Guid", "B", "InventoryItemGuid", "G", "Count", 1, "RecordState", 0);
        insert("D_InventoryItemGroupSpecies", "Guid", "C", "InventoryItemGuid", "G", "Count", 4, "RecordState", 1);
        // C has RecordState 1 and is left out, so A's share is 3 of 3 + 1 = 4, which is 75
        // percent. Counting C would give 3 of 8, which is 37.5.
        assertEquals(75.0, (Double) first("V_BaumgruppenArten", "Guid = 'A'").getAttribute("anteil"), 0.001);
        assertEquals(null, first("V_BaumgruppenArten", "Guid = 'C'"));
    }
}
