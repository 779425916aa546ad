/*
 * Builds an alert dialog with a species spinner and a numeric count field, prefilled from
 * mTreeData when the caller set it before showing. On OK, the chosen item's guid and value and the
 * parsed count are written into mTreeData itself, or into a new TreeGroupTreeData when mTreeData
 * is null. That object then goes to mListener, while Cancel does nothing. mTreeData and mListener
 * are public fields the caller sets before the dialog is created.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.selectionlist.SelectionListItem;

import java.util.List;

/**
 * Asks for the species and count of a group's species row; OK fills mTreeData (or a new row) and
 * hands it to mListener.
 */
public class TreeTypeDialogFragment extends DialogFragment {

    /**
     * Receives the edited or new row; for an edited row it is the very object held in mTreeData,
     * already changed.
     */
    public interface TreeTypeDialogListener {
        void onTreeTypeDialogFinished(TreeGroupTreeData data);
    }

    public TreeTypeDialogListener mListener;
    public TreeGroupTreeData mTreeData;
    public double mRemainingPercentage = 100.0;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<SelectionListItem> types = TreeViewDao.getTreeTypes(getContext());
        final Spinner spinner = new Spinner(getContext());
        // ArrayAdapter shows each SelectionListItem through its toString, which is the value text.
        spinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.tree_type_list_item, types));
        final EditText count = new EditText(getContext());
        count.setInputType(InputType.TYPE_CLASS_NUMBER);
        count.setHint(R.string.tree_type_dialog_count);
        // Without mTreeData the spinner stays on the first species and the count field stays
        // empty, showing only its hint.
        if (mTreeData != null) {
            spinner.setSelection(TreeViewDao.getSelectionListItemIndexById(types, mTreeData.mTreeTypeId));
            count.setText(String.valueOf(mTreeData.mAnzahl));
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(spinner);
        layout.addView(count);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.tree_type_dialog_title).setView(layout)
                .setPositiveButton(R.string.common_dialog_ok, (dialog, which) -> {
                    TreeGroupTreeData data = mTreeData != null ? mTreeData : new TreeGroupTreeData();
                    SelectionListItem item = (SelectionListItem) spinner.getSelectedItem();
                    data.mTreeTypeId = item.getGuid();
                    data.mValue = item.getValue();
                    String text = count.getText().toString();
                    // An empty field gives a count of 0 rather than a parse error.
                    data.mAnzahl = TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
                    // mListener is called without a null check, so it must be set before OK can be
                    // pressed.
                    mListener.onTreeTypeDialogFinished(data);
                })
                .setNegativeButton(R.string.common_dialog_cancel, null).create();
    }
}
