package de.selvolin.android.baumkontrolle.adapter.media;

import de.selvolin.android.feature.Feature;

public class ImageData {

    private Feature mFeature;
    public int mType;
    public boolean mChecked;
    public String mPath;

    public void setFeature(Feature feature) {
        mFeature = feature;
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
