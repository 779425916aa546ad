package de.selvolin.android.baumkontrolle.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.selvolin.android.baumkontrolle.dao.provider.DataProvider;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void writesAndReadsBackThroughTheView() {
        ContentValues cv = new ContentValues();
        cv.put("Guid", "T1");
        cv.put("Type", 0);
        cv.put("Number", 7);
        cv.put("PlantSpeciesGuid", "species-2");
        context.getContentResolver().insert(LocalFeatureProvider.tableUri("D_InventoryItem"), cv);

        LocalFeatureProvider provider = new LocalFeatureProvider();
        FeatureIterator it = provider.queryFeatures(context, "V_TreeDetail", null, "Guid = 'T1'", null);
        Feature tree = it.next();
        it.close();
        assertEquals("Winterlinde", tree.getString("PlantSpeciesName"));
        tree.setAttribute("Height", 12.5);
        assertTrue(provider.updateFeature(context, tree));

        it = provider.queryFeatures(context, "D_InventoryItem", new String[]{"Height", "Number"}, "Guid = 'T1'", null);
        Feature row = it.next();
        it.close();
        assertEquals(12.5, (Double) row.getAttribute("Height"), 0);
        assertEquals(Integer.valueOf(7), row.getAttribute("Number"));
        assertTrue(DataProvider.sDataProvider.isMediaEnabled());
        assertFalse(it.hasNext());
    }
}
