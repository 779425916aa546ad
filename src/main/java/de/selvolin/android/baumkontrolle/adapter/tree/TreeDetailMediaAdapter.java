/*
 * Binds ImageData items to reused list rows and keeps the selection in each item's mChecked flag
 * rather than in the list view's own choice state. getView draws the thumbnail or a type icon, the
 * name and a check box; a change to the check box writes mChecked and then notifies the handler.
 * The selection queries scan all items in order, so they include rows that are scrolled out of
 * view.
 */
package de.selvolin.android.baumkontrolle.adapter.tree;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.adapter.media.ImageData;
import de.selvolin.android.baumkontrolle.ui.helper.CommonListItemsBtnClickHandler;

import java.util.ArrayList;

/**
 * Rows of a tree's attachments: thumbnail (or an icon for audio and text), name and a check box
 * that selects the row.
 */
public class TreeDetailMediaAdapter extends ArrayAdapter<ImageData> {

    private final int mLayout;
    private final CommonListItemsBtnClickHandler mHandler;

    public TreeDetailMediaAdapter(Context context, int layout, CommonListItemsBtnClickHandler handler) {
        super(context, layout);
        mLayout = layout;
        mHandler = handler;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one; every field below is set again, so
        // nothing from the previous item stays.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mLayout, parent, false);
        final ImageData item = getItem(position);
        ImageView thumb = row.findViewById(R.id.tree_detail_media_item_thumbnail);
        byte[] data = (byte[]) item.getFeature().getAttribute("Thumbnail");
        // A picture without a stored thumbnail falls through to the icon branch, where any type
        // other than 1 gets the agenda icon.
        if (item.mType == 0 && data != null) {
            thumb.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            thumb.setImageResource(item.mType == 1 ? android.R.drawable.ic_btn_speak_now : android.R.drawable.ic_menu_agenda);
        }
        ((TextView) row.findViewById(R.id.tree_detail_media_item_name)).setText(item.getName());
        CheckBox check = row.findViewById(R.id.tree_detail_media_item_check);
        // The listener is cleared before setChecked, so restoring a recycled row's state doesn't
        // fire the previous item's listener and change that item's mChecked.
        check.setOnCheckedChangeListener(null);
        check.setChecked(item.mChecked);
        check.setOnCheckedChangeListener((button, checked) -> {
            item.mChecked = checked;
            mHandler.CommonListItemBtnClicked(position, item.getFeature());
        });
        return row;
    }

    /** The position of the first checked row, -1 when none is checked. */
    public int getFirstSelectedPosition() {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).mChecked) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedFeatureCount() {
        return getSelectedFeatures().size();
    }

    public ArrayList<ImageData> getSelectedFeatures() {
        ArrayList<ImageData> selected = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).mChecked) {
                selected.add(getItem(i));
            }
        }
        return selected;
    }
}
