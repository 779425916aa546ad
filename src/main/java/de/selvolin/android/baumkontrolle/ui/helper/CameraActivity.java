package de.selvolin.android.baumkontrolle.ui.helper;

import android.graphics.Bitmap;

import de.selvolin.android.baumkontrolle.ui.general.BackPressAnimationActivity;

public class CameraActivity extends BackPressAnimationActivity {

    public void startPicturePicker(int requestCode, String treeId) {
    }

    public void startCamera(int requestCode, String treeId) {
    }

    public static Bitmap resizeForThumbnail(Bitmap bitmap) {
        return bitmap;
    }
}
