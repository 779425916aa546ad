/*
 * Callback through which a list row reports a click on its button, passing the row position and
 * that row's feature.
 */
package de.selvolin.android.baumkontrolle.ui.helper;

import de.selvolin.android.feature.Feature;

/**
 * Told when the check button of a list row was clicked.
 */
public interface CommonListItemsBtnClickHandler {

    void CommonListItemBtnClicked(int position, Feature feature);
}
