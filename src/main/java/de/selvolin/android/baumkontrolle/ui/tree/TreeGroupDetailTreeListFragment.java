/*
 * Shows the species rows linked to one inventory item and lets the user add, edit, select and
 * delete them. setVisualData queries the rows off the main thread and feeds them through the
 * main-looper handler into the inner adapter, whose mData list is the state every other method
 * reads. Each row shows its name, its count and its share of the summed count. Rows come back from
 * TreeTypeDialogFragment through onTreeTypeDialogFinished. Deletion sets RecordState on stored
 * rows and writes history. An MD5 of the rows, taken after loading, lets dependingDataChanged
 * report edits.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import de.selvolin.android.Constants;
import de.selvolin.android.NLSearchSupport;
import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.history.HistoryDao;
import de.selvolin.android.baumkontrolle.dao.provider.base.BaseContentProvider;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.baumkontrolle.ui.general.KennungslistenActivity;
import de.selvolin.android.baumkontrolle.ui.helper.CommonListItemsBtnClickHandler;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.baumkontrolle.ui.widget.ToggleImageButton;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;
import de.selvolin.android.feature.provider.QueryData;
import de.selvolin.android.selectionlist.SelectionListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Acts as the species dialog's result listener, the list's item-click listener and the adapter's
 * checkbox callback, so the dialog, the list and the toolbar all feed back into the one adapter
 * held in mAdapter.
 */
public class TreeGroupDetailTreeListFragment extends TreeFragment implements TreeTypeDialogFragment.TreeTypeDialogListener, AdapterView.OnItemClickListener, CommonListItemsBtnClickHandler {

    private static final String TAG = TreeGroupDetailTreeListFragment.class.getSimpleName();

    /**
     * Backs the list with an in-memory list of row objects. Positions double as item ids, so ids
     * shift whenever a row is removed.
     */
    private class TreeListAdapter extends BaseAdapter {

        /**
         * Receives a callback whenever a row's checkbox changes, so the fragment can refresh its
         * toolbar. It stays null until setCommonListItemClickListener is called.
         */
        private CommonListItemsBtnClickHandler mDelegate;

        public void setCommonListItemClickListener(CommonListItemsBtnClickHandler delegate) {
            this.mDelegate = delegate;
        }

        /**
         * Holds the displayed rows in display order. Only the main thread touches it, because the
         * worker threads in setVisualData and deleteTrees post their changes through the
         * main-looper handler.
         */
        ArrayList<TreeGroupTreeData> mData = new ArrayList<>();

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public TreeGroupTreeData getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Compares by reference, not by content. An object handed back by the dialog is found only
         * if it is the very instance already in the list.
         */
        public boolean hasTreeData(TreeGroupTreeData data) {
            for (int i = 0; i < getCount(); i++) {
                TreeGroupTreeData currentdata = mAdapter.getItem(i);
                if (currentdata == data) return true;
            }
            return false;
        }

        /**
         * Turns one queried feature into a row. Attributes that are missing leave the row's
         * defaults in place.
         */
        public void addTree(Feature treeFeature) {
            // Add new tree data to list
            TreeGroupTreeData newTreeData = new TreeGroupTreeData();
            // The display name is resolved from the feature through TreeViewDao, not read from a
            // column of the query.
            newTreeData.mValue = TreeViewDao.getTreeTypeName(getContext(), treeFeature, false);

            newTreeData.mFeature = treeFeature;
            // The count is kept twice so that a later edit can be compared against the loaded
            // value, both for history entries and for the change hash.
            if (treeFeature.getAttribute("Count") != null) {
                newTreeData.mAnzahl = (int)treeFeature.getAttribute("Count");
                newTreeData.mAnzahlOrig = newTreeData.mAnzahl;
            }
            // The share is first read by a direct cast. If the stored value is not a Double, the
            // cast throws and the string form is parsed instead, so a value like "25.0" still ends
            // up as 25.0.
            try {
                if (treeFeature.getAttribute("anteil") != null)
                    newTreeData.mAnteil = (double) treeFeature.getAttribute("anteil");
            }catch (Exception e){
                // value is not a Double, parse it from its string form
                if (treeFeature.getAttribute("anteil") != null)
                    newTreeData.mAnteil = Double.parseDouble(treeFeature.getString("anteil"));
            }
            // Without PlantSpeciesGuid, both the current and the original species id keep whatever
            // the row object starts with.
            if (treeFeature.getAttribute("PlantSpeciesGuid") != null) {
                newTreeData.mTreeTypeId = (String) treeFeature.getAttribute("PlantSpeciesGuid");
                newTreeData.mTreeTypeIdOrig = newTreeData.mTreeTypeId;
            }
            addTreeData(newTreeData);
        }
        /**
         * Appends the row and notifies the list, so a row added from the dialog shows up at once.
         */
        public void addTreeData(TreeGroupTreeData newTreeData) {
            mData.add(newTreeData);
            notifyDataSetChanged();
        }

        /**
         * Recycles convertView when the list passes one in. Listeners are attached again on every
         * bind, so a recycled view always acts on the row it currently shows.
         */
        @Override
        public View getView(final int i, View view, final ViewGroup viewGroup) {

            if (view == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                view = inflater.inflate(R.layout.treegroup_treetype_list_item, viewGroup, false);
            }

            // The row is final so the checkbox listener below can capture the row bound at this
            // moment.
            final TreeGroupTreeData data = getItem(i);

            // Recomputes the share from counts on every bind, overwriting any stored anteil. With
            // counts 3 and 5, the first row gets 3*100/8 = 37.5, which rounds to 38. If every
            // count is 0, the division gives NaN and Math.round turns it into 0.
            data.mAnteil = Math.round(data.mAnzahl * 100.0 / getTreeTotalAnzahl());

            TextView txtTreeType = view.findViewById(R.id.treegroup_tree_type);
            TextView txtAnzahl = view.findViewById(R.id.treegroup_tree_anzahl);

            ToggleImageButton selectcb = view.findViewById(R.id.treegroup_tree_checkbox_button);
            selectcb.mClickable = false;
            if (selectcb != null) {
                selectcb.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
                        data.mChecked = isChecked;
                        if (mDelegate != null)
                            mDelegate.CommonListItemBtnClicked(i,null);
                    }
                });
                // Applies the row's stored checked state after the listener is attached, so a
                // recycled view never keeps the previous row's tick.
                selectcb.setChecked(data.mChecked, true);
            }

            Button btnPlus = view.findViewById(R.id.buttonPlus);
            btnPlus.setEnabled(false);
            btnPlus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            Button btnMinus = view.findViewById(R.id.buttonMinus);
            btnMinus.setEnabled(false);
            btnMinus.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });

            if (txtTreeType != null)
                txtTreeType.setText(data.mValue);

            // Shows the absolute count and the rounded share side by side, using two formatted
            // string resources joined by a space.
            if (txtAnzahl != null)
                txtAnzahl.setText(getResources().getString(R.string.tree_group_detail_item_tree_label_absolute,  data.mAnzahl) + " "  +
                getResources().getString(R.string.tree_group_detail_item_tree_label_percent,  (int)data.mAnteil));

            return view;
        }

        /**
         * Collects the checked rows in list order. Callers read the selection from here, not from
         * the ListView's own choice state.
         */
        public ArrayList<TreeGroupTreeData> getSelectedItems(){
            ArrayList<TreeGroupTreeData> list = new ArrayList<TreeGroupTreeData>();
            for (int i = 0; i < getCount(); i++) {
                TreeGroupTreeData data = mAdapter.getItem(i);
                if (data.mChecked) {
                    list.add(data);
                }
            }
            return list;
        }
        /**
         * Counts the checked rows without building a list. The toolbar logic uses it.
         */
        public int getSelectedItemsCount(){
            int count = 0;
            for (int i = 0; i < getCount(); i++) {
                TreeGroupTreeData data = mAdapter.getItem(i);
                if (data.mChecked) count++;
            }
            return count;
        }

    }

    /**
     * Stays null until setVisualData runs. That only happens when mTreeFeature is set at view
     * creation.
     */
    TreeListAdapter mAdapter;
    ListView mTreeList;
    /**
     * Holds the hex MD5 of the rows as loaded. Until the load's final post runs, it is the empty
     * string, which never equals a 32-character digest, so dependingDataChanged reports a change
     * during that window.
     */
    String mOrigHash = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is kept in the inherited mRootView, because updateToolbarIcons and the
        // background load both look up views from it later.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_treegroup_detail_treelist_page, container, false);

        // Toolbar actions start disabled
        ViewGroup toolbar = GeneralUtils.inflateToolbar(mRootView, R.id.treegroup_detail_treelist_top_toolbar, R.layout.treegroup_detail_treelist_toolbar_top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add opens the dialog with no row. Delete asks for confirmation, giving it the
                // number of checked rows.
                if (v.getId() == R.id.treegroup_add_new_tree)
                    showSelectDialog(null);
                else if (v.getId() == R.id.treegroup_delete_tree)
                    showDeleteWarning(REQUEST_CODE_DELETE,mAdapter.getSelectedItemsCount());
                else if (v.getId() == R.id.treegroup_edit_tree)
                {
                    // Edit acts only when exactly one row is checked. Any other selection leaves
                    // the click without effect.
                    ArrayList<TreeGroupTreeData> list = mAdapter.getSelectedItems();
                    if (list.size() != 1) return;
                    showSelectDialog(list.get(0));
                }
                // Checked separately from the chain above. It opens the identifier list screen
                // with type 0 in group mode and a slide-in transition.
                if (v.getId() == R.id.generic_toolbar_action_list) {
                    Intent startTreekennungslisteActivity = new Intent(getActivity(), KennungslistenActivity.class);
                    startTreekennungslisteActivity.putExtra("EXTRA_KEY_KENNUNGSLISTE_TYPE", 0);
                    startTreekennungslisteActivity.putExtra("EXTRA_KEY_KENNUNGSLISTE_GROUP_MODE", true);
                    getActivity().startActivity(startTreekennungslisteActivity);
                    getActivity().overridePendingTransition(R.anim.activity_move_in_right, R.anim.activity_move_out_left);
                }
            }
        });

        // The add and list actions are disabled here, and nothing else in this class turns them
        // back on.
        if (toolbar != null) {
            View actionView = toolbar.findViewById(R.id.treegroup_add_new_tree);
            if (actionView != null)
                actionView.setEnabled(false);

            actionView = toolbar.findViewById(R.id.generic_toolbar_action_list);
            if (actionView != null)
                actionView.setEnabled(false);

            actionView = toolbar.findViewById(R.id.treegroup_delete_tree);
            if (actionView != null)
                actionView.setEnabled(false);
        }

        mTreeList = mRootView.findViewById(R.id.treegroup_detail_treelist_list);

        // Without an inventory item, no adapter is created, and the list and change hash stay
        // unset.
        if (mTreeFeature != null) {
            setVisualData(mRootView);
        }
        // At this point the rows are still loading in the background, so the selection count is 0
        // for the first toolbar update.
        updateToolbarIcons();

        return mRootView;
    }

    /**
     * Opens the species dialog. A null row means a new row. A given row means that row is being
     * edited.
     */
    private void showSelectDialog(TreeGroupTreeData data) {
        Context context = getContext();
        TreeTypeDialogFragment actDialog = new TreeTypeDialogFragment();
        actDialog.mListener = this;
        actDialog.mTreeData = data;
        // Example: existing shares total 80 and the edited row holds 30, so 100 - 80 + 30 = 50 is
        // offered. Since the total is capped at 100, the result can only go negative if the row's
        // own share is negative.
        if (data != null) {
            // The edited row's own share is given back. The remaining share is clamped so the
            // dialog never receives a negative value. A new row (data == null) leaves the dialog's
            // own default.
            actDialog.mRemainingPercentage = 100.0 - getTreeTotalPercentage() + data.mAnteil;
            if (actDialog.mRemainingPercentage < 0.0 ) actDialog.mRemainingPercentage = 0.0;
        }
        // Assumes the fragment's context is a FragmentActivity. The cast fails otherwise.
        actDialog.show(((FragmentActivity)(context)).getSupportFragmentManager(), "TREETYPE_DIALOG_TAG_NAME");
    }

    /**
     * Builds a fresh adapter and loads the rows for mTreeFeature in the background. The list is
     * only attached once all rows have been posted.
     */
    private void setVisualData(View rootView) {

        // The adapter is created on the main thread before the worker starts, so the worker's
        // posted lambdas always find a non-null mAdapter.
        mAdapter = new TreeListAdapter();
        mAdapter.setCommonListItemClickListener(this);

        // A fresh single-thread executor runs the query off the main thread and ends after it.
        // Anything touching views or the rows goes back through the main-looper handler.
        final ExecutorService service = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        service.execute(() -> {
            LocalFeatureProvider featureProvider = new LocalFeatureProvider();
            QueryData queryData = new QueryData();
            queryData.setTable("V_BaumgruppenArten");
            String[] attributes = new String[]{
                    "Guid",
                    "RecordState",
                    "LastChange",
                    "InventoryItemGuid",
                    "PlantSpeciesGuid",
                    "Count",
            "anteil"
            };
            queryData.setAttributes(attributes);
            // Restricts the view to rows whose InventoryItemGuid equals the current inventory
            // item's id.
            queryData.setFilter(NLSearchSupport.Is("InventoryItemGuid", mTreeFeature.getID()));

            FeatureIterator featureIterator = featureProvider.queryFeatures(getContext(), queryData);
            if (featureIterator != null) {
                while (featureIterator.hasNext()) {
                    Feature actFeature = featureIterator.next();
                    // Each row is posted on its own. The main looper runs posts in order, so the
                    // rows keep query order.
                    handler.post(() -> mAdapter.addTree(actFeature));
                }
            }

            // Posted after every row post, so the adapter is attached and the hash is taken only
            // once all loaded rows are in mData.
            handler.post(() -> {
                mTreeList.setAdapter(mAdapter);
                mTreeList.setEmptyView(mRootView.findViewById(R.id.treegroup_detail_treelist_emptyelement));
                // Initialize the change detection
                mOrigHash = getForeignMD5FeatureHash();
            });
        });
        // shutdown lets the queued task finish and then stops the executor's thread. No further
        // work can be submitted.
        service.shutdown();
    }

    /**
     * Reports whether rows were added, removed, or had their species or count changed since
     * loading. It does this by recomputing the hash and comparing it with mOrigHash.
     */
    @Override
    public boolean dependingDataChanged() {
        // Compare with new MD5 hashcode
        String md5Hash = getForeignMD5FeatureHash();
        return !mOrigHash.equals(md5Hash);
    }

    /**
     * Builds one string from every row's species id and count, with a marker before rows that have
     * no stored feature. For example, a species id "abc" with count 4 adds "abc4". The string is
     * then MD5-hashed and hex-encoded. The share is left out, so share changes alone do not count
     * as changes.
     */
    private String getForeignMD5FeatureHash() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            TreeGroupTreeData actTreeData = mAdapter.getItem(i);
            if (actTreeData.mFeature == null) sb.append("newtree");
            sb.append(actTreeData.mTreeTypeId);
            sb.append(actTreeData.mAnzahl);
        }
        return new String(Hex.encodeHex(DigestUtils.md5(sb
                .toString())));
    }

    /**
     * Writes one history entry per changed property of a stored row, comparing against the values
     * kept at load time. The row must have a feature and a non-null original species id.
     */
    private void writeChangedTreeHistory(TreeGroupTreeData data, String date) {
        if (data.mAnzahlOrig != data.mAnzahl)
            writeAnzahlValue(date, data, false, data.mFeature.getID() );
        if (!data.mTreeTypeIdOrig.equalsIgnoreCase(data.mTreeTypeId))
            writeTreeTypeValue(date, data, false, data.mFeature.getID());
    }

    /**
     * Writes a creation entry for a new row, then the property entries for its count and species.
     * Those entries carry the given guid as the related entity and are flagged as new.
     */
    private void writeNewTreeHistory(TreeGroupTreeData data, String date, String guid)
    {
        ContentValues conv = new ContentValues();
        conv.put("Guid", UUID.randomUUID().toString());
        conv.put("Date", date);
        conv.put("InventoryItemGuid", mTreeFeature.getID());
        conv.put("Author", GeneralUtils.getCurrentuser(getContext()));
        // EntityType 5 is shared by every history entry in this class, including deletions written
        // through HistoryDao.
        conv.put("EntityType", 5 );
        conv.put("EntityState", 0);
        conv.putNull("OldValue");
        // Looks up the species name by a case-insensitive guid match. If nothing matches, NewValue
        // and NewValueGuid stay unset in the insert.
        List<SelectionListItem> treetypes = TreeViewDao.getTreeTypes(getContext());
        for (int i = 0; i < treetypes.size(); i++) {
            if (treetypes.get(i).getGuid().equalsIgnoreCase(data.mTreeTypeId)) {
                conv.put("NewValue", treetypes.get(i).getValue());
                conv.put("NewValueGuid", data.mTreeTypeId);
                break;
            }
        }
        Uri uri = Uri.withAppendedPath(Constants.SPATIALCONTENTURI, "/table/D_InventoryItemHistory");
        Uri result_uri = this.getContext().getContentResolver().insert(uri, conv);
        Log.d("History", "add new damager in History:" + (result_uri != null ? result_uri.toString() : " failed"));
        // Compares against the originals from load time. A row created in the dialog only has
        // whatever originals the dialog object carries.
        if (data.mAnzahlOrig != data.mAnzahl)
            writeAnzahlValue(date, data, true, guid );
        if (!data.mTreeTypeIdOrig.equalsIgnoreCase(data.mTreeTypeId))
            writeTreeTypeValue(date, data, true, guid);
    }
    
    /**
     * Inserts a Count history entry with the loaded and current counts and returns the resolver's
     * result URI.
     */
    public Uri writeAnzahlValue(String datetoinsert, TreeGroupTreeData data, boolean newtree, String guid )
    {
        ContentValues conv = new ContentValues();
        conv.put("Guid", UUID.randomUUID().toString());
        conv.put("Date", datetoinsert);
        conv.put("InventoryItemGuid", mTreeFeature.getID());
        conv.put("Author", GeneralUtils.getCurrentuser(getContext()));
        conv.put("RelatedEntityGuid", guid);
        conv.put("EntityType", 5);
        // EntityState 0 marks an entry that belongs to a newly created row, and 1 marks a change
        // to an existing one.
        if (newtree)
            conv.put("EntityState", 0);
        else
            conv.put("EntityState", 1);
        conv.put("PropertyName", "Count");
        conv.put("OldValue", data.mAnzahlOrig);
        conv.put("NewValue", data.mAnzahl);
        Uri uri = Uri.withAppendedPath(Constants.SPATIALCONTENTURI, "/table/D_InventoryItemHistory");
        return this.getContext().getContentResolver().insert(uri, conv);
    }

    /**
     * Inserts a PlantSpeciesGuid history entry, resolving both the old and new species ids to
     * names from the species list.
     */
    public Uri writeTreeTypeValue(String datetoinsert, TreeGroupTreeData data, boolean newtree, String guid )
    {

        ContentValues conv = new ContentValues();
        conv.put("Guid", UUID.randomUUID().toString());
        conv.put("Date", datetoinsert);
        conv.put("InventoryItemGuid", mTreeFeature.getID());
        conv.put("Author", GeneralUtils.getCurrentuser(getContext()));
        conv.put("EntityType", 5);
        if (newtree)
            conv.put("EntityState", 0);
        else
            conv.put("EntityState", 1);
        conv.put("PropertyName", "PlantSpeciesGuid");
        conv.put("RelatedEntityGuid",guid);
        // A species whose guid matches the original fills the Old columns. Otherwise, one matching
        // the current id fills the New columns. An id with no match leaves its pair of columns
        // absent.
        List<SelectionListItem> treetypes = TreeViewDao.getTreeTypes(getContext());
        for (int i = 0; i < treetypes.size(); i++) {
            SelectionListItem actTree = treetypes.get(i);
            if (actTree.getGuid().equalsIgnoreCase(data.mTreeTypeIdOrig)) {
                conv.put("OldValue", actTree.getValue());
                conv.put("OldValueGuid", actTree.getGuid());
            } else if (actTree.getGuid().equalsIgnoreCase(data.mTreeTypeId)) {
                conv.put("NewValue", actTree.getValue());
                conv.put("NewValueGuid", actTree.getGuid());
            }
        }

        Uri uri = Uri.withAppendedPath(Constants.SPATIALCONTENTURI, "/table/D_InventoryItemHistory");
        return this.getContext().getContentResolver().insert(uri, conv);
    }

    /**
     * Overrides the base class hook. It deletes the checked rows whatever requestCode is passed.
     */
    @Override
    protected void processDeleteWarning(int requestCode) {

        deleteTrees();

    }
    /**
     * Removes the checked rows. Stored rows get RecordState 1 and a history entry in the
     * background. Every checked row is taken out of the list on the main thread, followed by a
     * single refresh.
     */
    private void deleteTrees()
    {
        final ExecutorService service = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        // The selection is captured on the main thread; the worker hands each removal from mData
        // back to it.
        final ArrayList<TreeGroupTreeData> selectedData = mAdapter.getSelectedItems();

        service.execute(() -> {
            try {
                LocalFeatureProvider featureProvider = new LocalFeatureProvider();
                boolean isDependent = true;

                // One timestamp is taken for the whole batch, so all deletion entries share the
                // same date.
                String date = BaseContentProvider.getCurDBTimeWithMillis();
                for (int i = 0; i < selectedData.size();i++  ) {
                    TreeGroupTreeData data = selectedData.get(i);

                    // Rows without a feature exist only in the list. Nothing is written for them;
                    // they are only removed from mData.
                    if (data.mFeature != null) {
                        HashMap<String, Object> colValues = new HashMap<String, Object>();
                        colValues.put("RecordState", 1);
                        // Sets RecordState to 1 instead of deleting the record. A deletion history
                        // entry is written only when that update reports success.
                        if (featureProvider.updateFeature(getContext(), "D_InventoryItemGroupSpecies", data.mFeature.getID(), colValues, isDependent)) {
                            HistoryDao.writeDelete(getContext(), date, data.mFeature.getID(), mTreeFeature.getID(), 5);
                        }
                    }
                    // Removals are posted rather than done here, because mData may only change on
                    // the main thread while the list is showing it.
                    handler.post(() -> mAdapter.mData.remove(data));
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // Runs after all removal posts, even after an exception, so the list refresh and the
            // activity's total count reflect the rows actually removed.
            handler.post(() -> {
                // update the adapter
                if (selectedData.size() > 0) mAdapter.notifyDataSetChanged();
                updateToolbarIcons();
                ((TreeGroupDetailActivity)getActivity()).mNofBaumgruppenTrees = getTreeTotalAnzahl();
                ((TreeGroupDetailActivity)getActivity()).updateTreeListTabIcon();
            });

        });
        service.shutdown();
    }


    /**
     * Tapping a row opens the dialog to edit that row, whatever its checked state is.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

       TreeGroupTreeData data = mAdapter.getItem(i);
       showSelectDialog(data);
    }

    /**
     * Handles a row coming back from the dialog. It first hides the keyboard, then adds the row if
     * it is not already in the list, and finally pushes the new total count to the hosting
     * TreeGroupDetailActivity.
     */
    @Override
    public void onTreeTypeDialogFinished(TreeGroupTreeData data) {

        // The keyboard is hidden only when some view in the activity has focus. Without one, there
        // is no window token to pass.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }


        // A returned object that is already listed is not added again, so editing a row changes it
        // in place instead of duplicating it.
        if (!mAdapter.hasTreeData(data))
            mAdapter.addTreeData(data);
        ((TreeGroupDetailActivity)getActivity()).mNofBaumgruppenTrees = getTreeTotalAnzahl();
        ((TreeGroupDetailActivity)getActivity()).updateTreeListTabIcon();
    }

    @Override
    public void doExternalSave() {

    }

    /**
     * Called by the adapter with a position and a null feature whenever a checkbox changes, so the
     * toolbar can follow the selection.
     */
    @Override
    public void CommonListItemBtnClicked(int position, Feature feature) {
        updateToolbarIcons();
    }

    /**
     * Reads the current checked count and applies it to the delete and edit actions in the toolbar
     * under mRootView.
     */
    private void updateToolbarIcons() {
        // Without an adapter, no rows exist to count, which is the case when no inventory item was
        // set.
        if (mAdapter == null) return;
        int selected = mAdapter.getSelectedItemsCount();

        View view = mRootView.findViewById(R.id.treegroup_delete_tree);
        if (view != null) view.setEnabled(selected > 0);
        if (view != null) view.setEnabled(false);
        view = mRootView.findViewById(R.id.treegroup_edit_tree);
        if (view != null) view.setEnabled(selected == 1);
        if (view != null) view.setEnabled(false);
    }
    /**
     * Sums the stored shares of all rows, capped so the remaining share in showSelectDialog never
     * drops below 0 by more than one row's share.
     */
    private double getTreeTotalPercentage() {
        double totalPercentage = 0.0;
        for (TreeGroupTreeData actTreeData : mAdapter.mData) {
            totalPercentage += actTreeData.mAnteil;
        }
        // Das Maximum liegt bei 100%
        return totalPercentage > 100.0 ? 100.0 : totalPercentage;
    }
    /**
     * Sums the counts of all rows. This is the divisor for each row's share in getView and the
     * total handed to the activity after adding or deleting.
     */
    private int getTreeTotalAnzahl() {
        int anzahl = 0;
        for (TreeGroupTreeData actTreeData : mAdapter.mData) {
            anzahl += actTreeData.mAnzahl;
        }
        return anzahl;
    }
}
