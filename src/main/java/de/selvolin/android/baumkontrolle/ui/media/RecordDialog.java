package de.selvolin.android.baumkontrolle.ui.media;

import androidx.fragment.app.DialogFragment;

import de.selvolin.android.baumkontrolle.adapter.media.ImageData;

public class RecordDialog extends DialogFragment {

    public interface ClickListener {
        void OnClickListener(String path, ImageData imageData);
    }

    public static RecordDialog newInstance(String title, String tag) {
        return new RecordDialog();
    }

    public void setRecId(ImageData imageData) {
    }

    public void setPositiveButton(String text, ClickListener listener) {
    }

    public void setNegativeButton(String text, ClickListener listener) {
    }

    public void stopAndRelease() {
    }
}
