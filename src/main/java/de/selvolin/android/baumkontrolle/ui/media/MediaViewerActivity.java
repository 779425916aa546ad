/*
 * Displays a picture attachment. The title is formatted from the tree number and tag extras. The
 * image bytes come from the D_Attachment row matching the tree Guid and file name, and are decoded
 * into the ImageView.
 */
package de.selvolin.android.baumkontrolle.ui.media;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

/**
 * Shows the picture EXTRA_KEY_FILENAME of the tree EXTRA_KEY_TREE_ID_STR, titled with the tree's
 * number and tag.
 */
public class MediaViewerActivity extends BackPressAnimationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_viewer);
        setTitle(getString(R.string.media_viewer_title, getIntent().getStringExtra("EXTRA_KEY_TREE_NR_STR"),
                getIntent().getStringExtra("EXTRA_KEY_TREE_ARBO_STR")));
        try (Cursor c = getContentResolver().query(LocalFeatureProvider.tableUri("D_Attachment"), new String[]{"Data"},
                "InventoryItemGuid = ? AND Name = ? AND Data is not null", new String[]{
                        getIntent().getStringExtra("EXTRA_KEY_TREE_ID_STR"), getIntent().getStringExtra("EXTRA_KEY_FILENAME")}, null)) {
            // Only the first matching row is used; when no row has Data the image stays empty, and
            // try-with-resources closes the cursor either way.
            if (c.moveToFirst()) {
                byte[] data = c.getBlob(0);
                ((ImageView) findViewById(R.id.media_viewer_image)).setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
            }
        }
    }
}
