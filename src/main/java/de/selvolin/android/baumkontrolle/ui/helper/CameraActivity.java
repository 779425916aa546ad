/*
 * Starts the camera or a picture picker for a tree and keeps the tree Guid in a field. On the
 * result it decodes the bitmap, stores it as a new D_Attachment row with a full JPEG and a
 * thumbnail, and then has every media fragment set its page data again. Request code 58 reads a
 * camera picture and 59 a picked one, while other codes go to the superclass. Callers must
 * therefore pass those codes to startCamera and startPicturePicker.
 */
package de.selvolin.android.baumkontrolle.ui.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.provider.DataProvider;
import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;
import de.selvolin.android.baumkontrolle.ui.tree.TreeDetailMediaFragment;
import de.selvolin.android.feature.provider.LocalFeatureProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Activity that takes a picture with the camera or picks one, and stores it as a picture
 * attachment of a tree.
 */
public class CameraActivity extends BackPressAnimationActivity {

    /** Longer side of a thumbnail in pixels. */
    private static final int THUMBNAIL_SIZE = 200;

    private String mTreeId;

    public void startPicturePicker(int requestCode, String treeId) {
        mTreeId = treeId;
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), requestCode);
    }

    public void startCamera(int requestCode, String treeId) {
        mTreeId = treeId;
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    public static Bitmap resizeForThumbnail(Bitmap bitmap) {
        // Scales so the longer side becomes 200; 4000x3000 gives scale 0.05 and 200x150, 100x50 is
        // scaled up to 200x100, and each side is at least 1 pixel.
        float scale = (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Data (JPEG quality 100), Thumbnail (JPEG quality 90) and LastChange of a picture attachment.
     */
    public static ContentValues pictureValues(Bitmap bitmap) {
        ContentValues cv = new ContentValues();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Data keeps full resolution at quality 100, and the thumbnail is scaled from the same
        // bitmap before its own compress.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        cv.put("Data", out.toByteArray());
        out = new ByteArrayOutputStream();
        resizeForThumbnail(bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
        cv.put("Thumbnail", out.toByteArray());
        cv.put("LastChange", DataProvider.getCurDBTime());
        return cv;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 58 && requestCode != 59) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled capture or pick, or a result without an intent, stores nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == 58) {
            // without EXTRA_OUTPUT the camera returns its picture as the extra "data"
            bitmap = (Bitmap) data.getParcelableExtra("data");
        } else if (data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A failed decode, or a camera result without the data extra, leaves bitmap null and
        // stores nothing.
        if (bitmap == null) {
            return;
        }
        ContentValues cv = pictureValues(bitmap);
        cv.put("Guid", UUID.randomUUID().toString());
        // mTreeId is the Guid passed to the last start call, and it links the picture to its tree.
        cv.put("InventoryItemGuid", mTreeId);
        cv.put("Type", 2);
        cv.put("DataType", 0);
        cv.put("RecordState", 0);
        // The name is the localized prefix plus local time to the second, so two pictures taken in
        // the same second get the same name.
        cv.put("Name", getString(R.string.media_photo_prefix) + "_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        cv.put("Extension", "jpg");
        getContentResolver().insert(LocalFeatureProvider.tableUri("D_Attachment"), cv);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Each TreeDetailMediaFragment gets setPageData(null, this) after the insert, so the
            // call happens once the new row exists.
            if (fragment instanceof TreeDetailMediaFragment) {
                ((TreeDetailMediaFragment) fragment).setPageData(null, this);
            }
        }
    }
}
