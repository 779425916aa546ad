/*
 * Assigns a number to an inventory item in D_InventoryItem. It first queries for any other item of
 * the same level that already holds that number. It then writes the number through
 * LocalFeatureProvider and copies it into the in-memory feature.
 */
package de.selvolin.android.baumkontrolle.ui.helper;

import android.content.Context;
import android.database.Cursor;

import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.util.HashMap;
import java.util.Map;

public class GeneralTreeUtils {

    /**
     * Gives the item the number, unless another item of the same level holds it already.
     *
     * @throws IllegalArgumentException when the number is taken or the item was not updated
     */
    public static void updateLaufnummer(Context context, Feature feature, long number, String levelGuid) {
        // Excluding the item's own Guid lets an unchanged number be saved again: an item holding 5
        // may be given 5 again without counting as taken.
        try (Cursor c = context.getContentResolver().query(LocalFeatureProvider.tableUri("D_InventoryItem"),
                new String[]{"Guid"}, "LevelGuid = ? AND Number = ? AND Guid <> ?",
                new String[]{levelGuid, String.valueOf(number), feature.getID()}, null)) {
            if (c.getCount() > 0) {
                throw new IllegalArgumentException("Number " + number + " is taken");
            }
        }
        Map<String, Object> values = new HashMap<>();
        values.put("Number", number);
        if (!new LocalFeatureProvider().updateFeature(context, "D_InventoryItem", feature.getID(), values, false)) {
            throw new IllegalArgumentException("Item " + feature.getID() + " not updated");
        }
        // The feature is changed only after the write succeeded, so on a throw it keeps its old
        // number; the int cast keeps only the low 32 bits of larger numbers.
        feature.setAttribute("Number", (int) number);
    }
}
