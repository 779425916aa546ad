/*
 * Wraps one attachment feature for the media list. It copies DataType at setFeature time and
 * carries the row's check state and local file path, while id and name are read from the feature
 * on each call.
 */
package de.selvolin.android.baumkontrolle.adapter.media;

import de.selvolin.android.feature.Feature;

/**
 * One attachment (a D_Attachment row) as the media list shows it.
 */
public class ImageData {

    private Feature mFeature;
    /** DataType of the attachment: 0 picture, 1 audio, 8 text. */
    public int mType;
    public boolean mChecked;
    /** The local file the attachment's Data was written to, if any. */
    public String mPath;

    public void setFeature(Feature feature) {
        mFeature = feature;
        mType = feature.getInteger("DataType");
    }

    public Feature getFeature() {
        return mFeature;
    }

    public String getID() {
        return mFeature.getID();
    }

    public String getName() {
        return mFeature.getString("Name");
    }
}
