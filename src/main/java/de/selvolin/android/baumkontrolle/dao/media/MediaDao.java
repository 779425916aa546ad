package de.selvolin.android.baumkontrolle.dao.media;

public class MediaDao {

    /** The D_Attachment columns that the media list needs; Data is read only when an attachment opens. */
    public static final String[] MEDIA_ATTRS = new String[]{"Guid", "InventoryItemGuid", "Type", "DataType", "Name",
            "Extension", "Thumbnail", "LastChange", "RecordState"};
}
