package de.selvolin.android.baumkontrolle.adapter.tree;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.selvolin.android.baumkontrolle.adapter.media.ImageData;
import de.selvolin.android.baumkontrolle.ui.helper.CommonListItemsBtnClickHandler;

import java.util.ArrayList;

public class TreeDetailMediaAdapter extends ArrayAdapter<ImageData> {

    public TreeDetailMediaAdapter(Context context, int layout, CommonListItemsBtnClickHandler handler) {
        super(context, layout);
    }

    public int getFirstSelectedPosition() {
        return -1;
    }

    public int getSelectedFeatureCount() {
        return 0;
    }

    public ArrayList<ImageData> getSelectedFeatures() {
        return new ArrayList<>();
    }
}
