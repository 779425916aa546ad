/*
 * Shows a tree group's general data in read-only form and writes it back into the shared feature.
 * onCreateView inflates the layout and wires the toolbar map button. When a feature has already
 * been given through setTreeFeature, setVisualData fills every field from the feature's
 * attributes, registers the mandatory views with the base class and disables editing. save later
 * copies the field contents back into the same feature through the base class helpers, and it
 * relies on mDamageControl, which only setVisualData assigns. checkAllPflichtfelderFilled adds a
 * rule that can require a position.
 */
package de.selvolin.android.baumkontrolle.ui.tree;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.adapter.tree.TreeTypedDamage;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralTreeUtils;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.baumkontrolle.ui.widget.DamageCategoryDetailListControl;
import de.selvolin.android.selectionlist.SelectionListItem;

import java.util.Calendar;
import java.util.Date;

public class TreeGroupDetailGeneralFragment extends TreeFragment
{

    /**
     * Area field, assigned in setVisualData; save does not write GroupArea back to the feature.
     */
    public EditText etFlaeche;
    /**
     * Formatted inspection date as displayed; reset to empty on every setVisualData call and only
     * filled when the feature has an InspectionDate.
     */
    String m_controldate = "";
    /**
     * Inspector name as displayed, or the current user when the feature has none; save overwrites
     * it with the stored connection user name.
     */
    String m_controlleur = "";
    /**
     * Assigned only in setVisualData; save reads its data, so save expects the view to have been
     * filled first.
     */
    DamageCategoryDetailListControl mDamageControl;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the root_layout view
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_treegroup_detail_general_page, container, false);

        GeneralUtils.inflateToolbar(mRootView, R.id.tree_detail_general_top_toolbar,
                R.layout.treegroup_detail_general_toolbar_top, new View.OnClickListener() {

                    // Only the map action is handled; clicks on any other toolbar item are
                    // ignored.
                    @Override
                    public void onClick(View v) {
                        // open the map for the tree group on its level
                        if (v.getId() == R.id.generic_toolbar_action_map) {
                            // Passes the group's LevelGuid as a string, or null when the feature
                            // has no level.
                            getBaseActivity().startMap(mTreeFeature,
                                    mTreeFeature.getAttribute("LevelGuid") != null
                                            ? mTreeFeature.getAttribute("LevelGuid").toString()
                                            : null);
                        }
                    }
                });

        // Without a feature the fields keep their layout defaults and no mandatory views are
        // registered.
        if (mTreeFeature != null) {
            setVisualData(mRootView);
        }

        return mRootView;
    }

    @Override
    public boolean checkAllPflichtfelderFilled() {
        // The base check runs first; in TreeFragment it returns true, so the result here depends
        // only on the position rule below.
        if (!super.checkAllPflichtfelderFilled()) {
            return false;
        }

        // care for mandatory GPS Position!
        // Check default settings
        boolean gpsmandatory = PreferenceManager.getDefaultSharedPreferences(
                getContext()).getBoolean(getString(R.string.project_settings_preference_position_key), false);
        
        // The position rule applies only when the project preference is on; it defaults to false,
        // so a missing preference makes the position optional.
        if (gpsmandatory){
            // Lat/Long or Geometry is set if possible:
            if (mTreeFeature == null){
                return false;
            }
                        
            Object latitude = mTreeFeature.getAttribute("GpsLatitude");
            Object longitude = mTreeFeature.getAttribute("GpsLongitude");
            Object geometry = mTreeFeature.getAttribute("GroupGeometry");
            // Any one non-null attribute is enough: for example, a group with only GroupGeometry
            // set and no latitude or longitude passes.
            if ((latitude == null) && (longitude == null) && (geometry == null)){
                return false;
            }
        }        
        
        return true;
    }
    
    /**
     * Requires mTreeFeature to be non-null, which the callers check before calling.
     */
    private void setVisualData(View v) {

        // laufnummer
        EditText laufnummer = v.findViewById(R.id.detail_general_laufnummer);
        if (null != laufnummer) {
            // The number is shown and locked only when the feature has one; otherwise the field
            // stays editable and empty.
            if (mTreeFeature.getAttribute("Number") != null) {
                laufnummer.setText(mTreeFeature.getAttribute("Number").toString());
                laufnummer.setEnabled(false);
            }
        }

        // arbotag
        EditText arbotag = v.findViewById(R.id.detail_general_arbotag);
        // Registered before the null check because addPflichtfeldView ignores null views itself;
        // it keeps the view only when the settings mark it as mandatory for this feature type.
        addPflichtfeldView(arbotag, R.string.project_settings_preference_arbotag_key);
        if (null != arbotag) {
            if (mTreeFeature.getAttribute("Tag") != null) {
                arbotag.setText(mTreeFeature.getAttribute("Tag").toString());

                // The keyboard type follows the alphanumeric preference for tag codes, but it is
                // only set when a Tag is present.
                if (GeneralUtils.useAlphaNumTastaturForPlakettencode(getContext())) {
                    arbotag.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                } else {
                    arbotag.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }

            }
            // The tag field is disabled whether or not a Tag exists.
            arbotag.setEnabled(false);
        }

        // Controldate
        m_controldate = "";
        TextView controldate = mRootView.findViewById(R.id.detail_general_controldate);
        // The date is shown only when both the attribute and the view exist; m_controldate then
        // mirrors the formatted text.
        if (mTreeFeature.getAttribute("InspectionDate") != null && controldate != null) {
            Calendar current_time = Calendar.getInstance();
            // formatted date and time
            current_time.setTime(mTreeFeature.getDate("InspectionDate"));
            controldate.setText(GeneralUtils.getCalendarAsString(current_time));
            m_controldate = controldate.getText().toString();
            controldate.setEnabled(false);
        }

        // Kontrolleur
        TextView kontrolleur = v.findViewById(R.id.detail_general_kontrolleur);
        m_controlleur = "";
        if (kontrolleur != null) {
            if (mTreeFeature.getAttribute("Inspector") != null) {
                kontrolleur.setText(mTreeFeature.getAttribute("Inspector").toString());
                m_controlleur = mTreeFeature.getAttribute("Inspector").toString();
            } else {
                // Falls back to the current user, so the inspector field is never left empty when
                // the view exists.
                kontrolleur.setText(GeneralUtils.getCurrentuser(getContext()));
                m_controlleur = GeneralUtils.getCurrentuser(getContext());
            }
            kontrolleur.setEnabled(false);
        }

        // status
        statusSpinner = v.findViewById(R.id.detail_general_group_status);
        if (statusSpinner != null) {
            ArrayAdapter<SelectionListItem> dataAdapter = new ArrayAdapter<SelectionListItem>(getActivity(),
                    R.layout.tree_type_list_item, TreeViewDao.getTreeStatus(getActivity()));
            statusSpinner.setAdapter(dataAdapter);
            // The selection index comes from matching the RecordState id against the loaded status
            // list.
            statusSpinner.setSelection(TreeViewDao.getSelectedTreeStatusById(TreeViewDao.getTreeStatus(getActivity()),
                    mTreeFeature.getAttribute("RecordState").toString()));
            statusSpinner.setEnabled(false);
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 1 asks for the fell confirmation, but the first callback, which
                    // follows the initial setSelection, only clears firstStart. The dialog
                    // therefore appears only for later selections.
                    if (position == 1) {
                        if (!TreeGroupDetailGeneralFragment.this.firstStart) {
                            // In the dialog, answering yes keeps position 1 and answering no
                            // resets the spinner to position 0.
                            fellTreesOrTreegroupsWithConfirmation();
                        }
                    }
                    TreeGroupDetailGeneralFragment.this.firstStart = false;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // height
        EditText hoehe = v.findViewById(R.id.detail_general_hoehe);
        if (hoehe != null) {
            hoehe.setEnabled(false);
        }
        // The height field is checked against the group height setting, not the tree setting.
        addPflichtfeldView(hoehe, R.string.project_settings_preference_hoehegruppe_key);
        if (hoehe != null && mTreeFeature.getAttribute("Height") != null) {
            hoehe.setText(mTreeFeature.getAttribute("Height").toString());
        }

        // area
        etFlaeche = v.findViewById(R.id.detail_general_flaeche);
        if (etFlaeche != null) {
            etFlaeche.setEnabled(false);
        }
        addPflichtfeldView(etFlaeche, R.string.project_settings_preference_flaeche_key);
        if (etFlaeche != null && mTreeFeature.getAttribute("GroupArea") != null) {
            etFlaeche.setText(mTreeFeature.getAttribute("GroupArea").toString());
        }

        // oindex
        EditText oindex = v.findViewById(R.id.detail_general_oindex);
        if (oindex != null) {
            oindex.setEnabled(false);
        }
        addPflichtfeldView(oindex, R.string.project_settings_preference_oindex_key);
        if (oindex != null && mTreeFeature.getAttribute("GroupCanopyCoverage") != null) {
            oindex.setText(mTreeFeature.getAttribute("GroupCanopyCoverage").toString());
        }

        // bemerkung
        EditText bemerkung = v.findViewById(R.id.detail_general_bemerkung);
        if (bemerkung != null) {
            bemerkung.setEnabled(false);
        }
        if (bemerkung != null && mTreeFeature.getAttribute("Comments") != null) {
            bemerkung.setText(mTreeFeature.getAttribute("Comments").toString());
        }

        // Controlintervall Spinner
        mSpinnerIntervall = v.findViewById(R.id.detail_general_kontrolintervall);
        // The adapter holds the inspection interval types loaded from TreeViewDao.
        ArrayAdapter<SelectionListItem> intervallAdapter = new ArrayAdapter<SelectionListItem>(getActivity(),
                R.layout.tree_type_list_item, TreeViewDao.getIntervallTypes(getActivity()));
        mSpinnerIntervall.setAdapter(intervallAdapter);

        if (null != mSpinnerIntervall) {
            mSpinnerIntervall.setEnabled(false);
        }

        // Without an InspectionCycleGuid the spinner keeps the adapter's first entry.
        if (mTreeFeature.getAttribute("InspectionCycleGuid") != null) {
            mSpinnerIntervall.setSelection(TreeViewDao.getSelectionListItemIndexById(
                    TreeViewDao.getIntervallTypes(getActivity()),
                    mTreeFeature.getAttribute("InspectionCycleGuid").toString()));
        }
        
        // The interval spinner is registered as mandatory only after its selection has been set.
        addPflichtfeldView(mSpinnerIntervall, R.string.project_settings_preference_control_interval_key);

        // and finally the overall damage
        TreeTypedDamage totalResult = new TreeTypedDamage();
        // The damage value defaults to 0 and points at the feature's TotalResult attribute, so
        // saveToFeature later writes to the same attribute.
        totalResult.mFeature = mTreeFeature;
        totalResult.mAttribute = "TotalResult";
        totalResult.mValue = 0;

        if (mTreeFeature.getAttribute("TotalResult") != null) {

            Object value = mTreeFeature.getAttribute("TotalResult");

            // the TotalResult may be stored as an Integer
            if (value instanceof Integer) {
                // An Integer is used directly, so a stored 3 gives mValue 3.
                totalResult.mValue = (Integer) value;
            } else {

                // otherwise it is stored as a string referencing a damage state item
                SelectionListItem item = TreeViewDao.getSelectionListItemById(
                        TreeViewDao.getTreeSchadenszustandTypes(getContext()), value.toString());

                if (item != null) {
                    // Otherwise the value is looked up by id in the damage state list and its
                    // short value is parsed; a short value of "2" gives 2. An unknown id leaves
                    // the value at 0.
                    totalResult.mValue = Integer.parseInt(item.getShortValue());
                }
            }
        }

        mDamageControl = v.findViewById(R.id.detail_general_damage);
        mDamageControl.setData(totalResult);
        mDamageControl.setEnabled(false);

        updateVerortungIcon();
    }

    /**
     * Update the geopoint icon that indicate if the tree is located or not.
     * 
     */
    public void updateVerortungIcon() {
        // The icon is hidden first and stays hidden when no feature is set.
        View toolbar = mRootView.findViewById(R.id.tree_detail_general_top_toolbar);
        ImageView verortung = toolbar.findViewById(R.id.generic_toolbar_icon_geometry);
        verortung.setVisibility(View.INVISIBLE);

        if (mTreeFeature == null)
            return;

        // Only GroupGeometry decides the icon; latitude and longitude alone still show the
        // not-located icon. The tag holds the tooltip text.
        if (mTreeFeature.getAttribute("GroupGeometry") != null) {
            verortung.setImageResource(R.drawable.icon_gps);
            verortung.setVisibility(View.VISIBLE);
            verortung.setTag(getString(R.string.tooltip_located));
        } else {
            verortung.setImageResource(R.drawable.icon_no_gps);
            verortung.setVisibility(View.VISIBLE);
            verortung.setTag(getString(R.string.tooltip_notlocated));
        }
    }

    @Override
    public boolean save() {

        // A changed number is detected by comparing the stored Number with the field text;
        // unchanged or missing numbers skip the update.
        EditText laufnummer = mRootView.findViewById(R.id.detail_general_laufnummer);
        // user has changed laufnummer..
        if ((mTreeFeature.getAttribute("Number") != null)
                && (laufnummer.getText() != null)
                && !mTreeFeature.getAttribute("Number").toString()
                        .equals(laufnummer.getText().toString())) {

            // try to set the new laufnummer
            try {
                // Parsing the number or reading LevelGuid can throw. The error is only shown as a
                // toast, and the rest of save still runs and returns true.
                GeneralTreeUtils.updateLaufnummer(getActivity(), mTreeFeature,
                        Long.parseLong(laufnummer.getText().toString()),
                        mTreeFeature.getAttribute("LevelGuid").toString());
            } catch (Exception ex) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.common_dialog_update_entry_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }
        saveTextViewToFeature(R.id.detail_general_arbotag, "Tag", String.class);
        // Height and canopy coverage take the Double path: a comma becomes a dot, so "12,5" is
        // stored as 12.5, and empty text stores null.
        saveTextViewToFeature(R.id.detail_general_hoehe, "Height", Double.class);
        saveTextViewToFeature(R.id.detail_general_oindex, "GroupCanopyCoverage", Double.class);

        // Save Inspection_Date
        saveTextViewToFeature(R.id.detail_general_controldate, "InspectionDate", Date.class);

        // Spinner GUID Controllintervall
        saveSelectionListItemFromSpinnerToFeature(R.id.detail_general_kontrolintervall,
                "InspectionCycleGuid");

        // Spinner Integer Controllintervall
        saveTextViewToFeature(R.id.detail_general_kontrolintervall,
                "bdf_num_6",
                Integer.class);

        String arbotag = ((TextView) mRootView.findViewById(R.id.detail_general_arbotag)).getText().toString();

        // Only purely numeric tags are remembered as the current tag position: "1024" is stored,
        // while "A12" or an empty tag is not.
        if (arbotag != null && arbotag.matches("[0-9]+")){
            PreferenceManager.getDefaultSharedPreferences(
                    getContext()).edit().putString(getString(R.string.tree_arbo_tag_current_position),arbotag).apply();
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        m_controlleur = sharedPrefs.getString("de.selvolin.pref.conn.usr_name", "");
        saveTextViewToFeature(R.id.detail_general_bemerkung, "Comments", String.class);

        // The control returns its damage value, and saveToFeature writes it back to TotalResult.
        TreeTypedDamage totalResult = mDamageControl.getData();

        if (totalResult != null) {

            // update the total result so that it is actualized
            totalResult.saveToFeature();
        }

        // RecordState is taken from the status spinner, which the fell confirmation may have set
        // to position 1.
        saveSelectionListItemFromSpinnerToFeature(R.id.detail_general_group_status,
                "RecordState");
        return true;
    }

}
