/*
 * Plain mutable holder for one species row of a tree group; the Orig fields keep the count and
 * species as loaded, next to the editable ones.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import de.selvolin.android.feature.Feature;

/**
 * One species row of a tree group: species, count and share, with the values as loaded.
 */
public class TreeGroupTreeData {

    public String mValue;
    public Feature mFeature;
    public int mAnzahl;
    public int mAnzahlOrig;
    public double mAnteil;
    public String mTreeTypeId;
    public String mTreeTypeIdOrig;
    public boolean mChecked;
}
