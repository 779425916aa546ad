package de.selvolin.android.baumkontrolle.ui.tree;

import androidx.fragment.app.DialogFragment;

public class TreeTypeDialogFragment extends DialogFragment {

    public interface TreeTypeDialogListener {
        void onTreeTypeDialogFinished(TreeGroupTreeData data);
    }

    public TreeTypeDialogListener mListener;
    public TreeGroupTreeData mTreeData;
    public double mRemainingPercentage = 100.0;
}
