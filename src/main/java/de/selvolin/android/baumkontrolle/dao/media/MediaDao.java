/*
 * Reads attachment rows through the local feature provider; the list columns leave out Data, which
 * is loaded alone by Guid.
 */
package de.selvolin.android.baumkontrolle.dao.media;

import android.content.Context;
import android.database.Cursor;

import de.selvolin.android.feature.provider.LocalFeatureProvider;

public class MediaDao {

    /** The D_Attachment columns that the media list needs; Data is read only when an attachment opens. */
    public static final String[] MEDIA_ATTRS = new String[]{"Guid", "InventoryItemGuid", "Type", "DataType", "Name",
            "Extension", "Thumbnail", "LastChange", "RecordState"};

    /** The Data of the attachment with the Guid; null when it has none. */
    public static byte[] readData(Context context, String guid) {
        try (Cursor c = context.getContentResolver().query(LocalFeatureProvider.tableUri("D_Attachment"),
                new String[]{"Data"}, "Guid = ?", new String[]{guid}, null)) {
            // Takes only the first matching row; when no row has the Guid the result is null, and
            // the cursor closes either way.
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }
}
