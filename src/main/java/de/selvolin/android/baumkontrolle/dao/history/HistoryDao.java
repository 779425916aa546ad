/*
 * Records deletions in the inventory history table through the content resolver, adding one new
 * row per call.
 */
package de.selvolin.android.baumkontrolle.dao.history;

import android.content.ContentValues;
import android.content.Context;

import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.util.UUID;

public class HistoryDao {

    /**
     * Writes the D_InventoryItemHistory record of a deleted entity (EntityState 2).
     */
    public static void writeDelete(Context context, String date, String entityGuid, String inventoryItemGuid, int entityType) {
        ContentValues conv = new ContentValues();
        // Each history row gets a fresh random Guid, so repeated deletes of the same entity add
        // separate rows.
        conv.put("Guid", UUID.randomUUID().toString());
        conv.put("Date", date);
        conv.put("InventoryItemGuid", inventoryItemGuid);
        // The author is the current user text that GeneralUtils gives for this context.
        conv.put("Author", GeneralUtils.getCurrentuser(context));
        conv.put("RelatedEntityGuid", entityGuid);
        conv.put("EntityType", entityType);
        conv.put("EntityState", 2);
        context.getContentResolver().insert(LocalFeatureProvider.tableUri("D_InventoryItemHistory"), conv);
    }
}
