/*
 * Pairs a feature with one attribute name and an int; saveToFeature copies the int into that
 * attribute.
 */
package de.selvolin.android.baumkontrolle.adapter.tree;

import de.selvolin.android.feature.Feature;

/**
 * A damage category value and the feature attribute it belongs to.
 */
public class TreeTypedDamage {

    public Feature mFeature;
    public String mAttribute;
    public int mValue;

    /** Writes mValue to mAttribute of mFeature. */
    public void saveToFeature() {
        mFeature.setAttribute(mAttribute, mValue);
    }
}
