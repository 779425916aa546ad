package de.selvolin.android.baumkontrolle.ui.tree;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.provider.DataProvider;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.baumkontrolle.ui.widget.DatePickerDialogFixed;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.selectionlist.SelectionListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Every Tree view fragment have to implement this class. This class provides
 * the functionality for user interfaces to react and display the status of the
 * current tree.
 * 
 */
public class TreeFragment extends Fragment {

    // ID for requesting the TreeImageviewer
    public static final int REQUEST_CODE_IMAGEVIEWER = 57;
    // ID for requesting a new image
    public static final int REQUEST_CODE_TAKEIMAGE = 58;
    // ID for requesting an existing image
    public static final int REQUEST_CODE_PICKIMAGE = 59;
    // ID for requesting the delete warning
    public static final int REQUEST_CODE_DELETE = 60;
    // ID for requesting the tree measurement
    public static final int REQUEST_CODE_MEASURE = 64;

    /**
     * Request code for a changed Kennliste; its value differs from the other request codes so that
     * a result can be matched by code alone.
     */
    public static final int REQUEST_TREE_KENNLISTE_UPDATED = 65;

    // root view of the fragment
    protected ViewGroup mRootView = null;

    // tree particle
    protected Feature mTreeFeature;

    // flag to determine if the category was already select once
    public Boolean firstStart = true;

    /**
     * Holds only the views that addPflichtfeldView found mandatory; views that are not mandatory
     * are never added.
     */
    protected ArrayList<ViewPflichtfeldHolder> mPflichtFeldHolder = new ArrayList<>();
    /**
     * Subclasses assign this. fellTreesOrTreegroupsWithConfirmation selects index 1 or 0 on it, so
     * it must be set before that dialog can be answered.
     */
    public Spinner statusSpinner;

    public Spinner mSpinnerIntervall;

    /**
     * Sets tree particle
     * 
     * @param feature
     */
    public void setTreeFeature(Feature feature) {
        mTreeFeature = feature;
    }

    /**
     * Returns the root view for the fragment. Access to lower layout elements
     * can be reached from this.
     * 
     * @return returns the root view of the fragment layout
     */
    public ViewGroup getRootView() {
        return mRootView;
    }

    /**
     * Returns the base activity
     * 
     * @return base activity
     */
    public TreeDetailBaseActivity getBaseActivity() {
        return (TreeDetailBaseActivity) getActivity();
    }

    /**
     * Called if all pages are saved from outside the page.
     */
    public void doExternalSave() {
    }

    /**
     * Method to transport some custom data to a contained page
     * 
     * @param data soft typed data
     * @param context
     */
    public void setPageData(Object data, Context context) {
    }

    /**
     * Method preparing/re-loading tab views and controls after the tab gets
     * visible
     */
    public void tabSelected() {
    }

    /**
     * Method returning the gps icon from toolbar.
     */
    public View getGpsIcon() {
        return null;
    }

    /**
     * Method to test this tab if all mandatory fields are filled
     * 
     * @return true: all mandatory fields have a value
     */
    public boolean checkAllPflichtfelderFilled() {
        return true;
    }

    /**
     * Will be called if in the detail a position update arrived, but the GPS acquiring is not done yet.
     */
    public void GPSLocationUpdated() {
    }

    /**
     * Pairs a view with whether the project settings mark it as mandatory.
     */
    protected static class ViewPflichtfeldHolder {

        public View mView = null;

        public boolean mPflichtfeld = false;
    }

    /**
     * Resolves the resource to its string, which is used as the settings key.
     */
    public void addPflichtfeldView(View view, int stringResource) {
        addPflichtfeldView(view, getResources().getString(stringResource));
    }

    /**
     * Add a new field to be checked if it is a mandatory field, depending on the settings, with the help of the
     * user settings. Mandatory fields are collected.
     * 
     * @param view The view to be checked.
     * @param settingsID The user setting which defines if this field is a mandatory field or not, e.g.
     * R.string.project_settings_preference_arbotag_key
     */
    public void addPflichtfeldView(View view, String settingsID) {

        if (view == null) {
            return;
        }

        ViewPflichtfeldHolder holder = new ViewPflichtfeldHolder();

        // Requires mTreeFeature to be set and to carry a Type, because the comparison below
        // unboxes the value.
        Integer type = mTreeFeature.getInteger("Type");
        Boolean isTree = false;
        // Only Type 0 is treated as a single tree. Every other value is looked up with the group
        // settings.
        if (type == 0) isTree = true;

        boolean mandatoryField = DataProvider.isMandatoryField(getContext(), settingsID, isTree);
        holder.mView = view;
        holder.mPflichtfeld = mandatoryField;

        // Only mandatory views are kept for the later check.
        if (!holder.mPflichtfeld) {
            return;
        }

        mPflichtFeldHolder.add(holder);
    }

    /**
     * Displays a warning if trees or Treegroups should be deleted or can extern data change
     * 
     * @param requestCode
     * @param plural
     */
    public void showDeleteWarning(final int requestCode, int plural) {

        // plural only picks the quantity form of the message. For example, 1 gives the singular
        // text and other counts give the locale's plural form.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        dialogBuilder.setTitle(getActivity().getResources().getString(R.string.common_dialog_title_warning));
        dialogBuilder.setMessage(getActivity().getResources()
                .getQuantityString(R.plurals.common_dialog_delete_entry_warning, plural));
        dialogBuilder.setPositiveButton(getString(R.string.common_dialog_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The int code is handed to processDeleteWarning unchanged. The default
                        // implementation does nothing, so the confirmation only has an effect
                        // where a subclass overrides it.
                        processDeleteWarning(requestCode);
                        dialog.dismiss();
                        return;
                    }
                });
        dialogBuilder.setNegativeButton(getString(R.string.common_dialog_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        return;
                    }
                });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    /*
     * process Dialog for delete warning
     */
    protected void processDeleteWarning(final int requestCode) {
    }

    /**
     * Returns true if saving process is completed.
     * 
     * @return
     */
    public boolean save() {
        return true;
    }

    /**
     * Method notifying the subtabs about feature changes
     * 
     * @param attributeName - attribute changed
     */
    public void featureChanged(String attributeName, int id) {
    }

    /**
     * Returns true, if depending data of a fragment has changed
     */
    public boolean dependingDataChanged() {
        return false;

    }

    /**
     * Method updating the GPS data of the feature
     * 
     * @param data - result data
     */
    public void updateGPSFeature(Intent data) {
    }

    /**
     * Will save the text of a TextView or EditText to a Feature into the given
     * attribute.
     * 
     * @param resourceID Identifier of the TextView or EditText.
     * @param attribute The attribute of the Feature where the content will be
     * placed in.
     * @param attribute_class The type of the attribute. Currently we support:
     * String, Double, Integer, Date.
     */
    protected void saveTextViewToFeature(int resourceID, String attribute, Class attribute_class) {

        // A factor of 1.0 stores the parsed value unscaled.
        saveTextViewToFeature(resourceID, attribute, attribute_class, 1.0);
    }

    /**
     * Will save the text of a TextView or EditText to a Feature into the given
     * attribute. Invalid input is ignored.
     * 
     * @param resourceID Identifier of the TextView or EditText.
     * @param attribute The attribute of the Feature where the content will be placed in.
     * @param attribute_class The type of the attribute. Currently we support: String, Double, Integer, Date.
     * @param factor The multiplaction factor when saving the value.
     */
    protected void saveTextViewToFeature(int resourceID, String attribute, Class attribute_class, double factor) {

        // Any exception, such as text that does not parse, is swallowed before setAttribute runs.
        // In that case the attribute keeps its previous value.
        try {
            // get textview
            TextView text_view = mRootView.findViewById(resourceID);

            // text view found?
            if (text_view == null) {
                return;
            }

            // feature set?
            if (mTreeFeature == null) {
                return;
            }

            // StemDiam fields are Integers in the DB. So we need some extra care
            if (attribute.equalsIgnoreCase("StemDiam1") || attribute.equalsIgnoreCase("StemDiam2") || attribute.equalsIgnoreCase("StemDiam3")) {

                // The stored value is divided back by factor and truncated, then compared with the
                // typed integer. If they match, nothing is written, so an unedited field never
                // overwrites the stored fraction. Example: stored 12.57 with factor 0.1 gives
                // (int)125.7 = 125; typing 125 skips the save, which keeps 12.57.
                String string_value = text_view.getText().toString();

                // If this check fails (null attribute, non-Double value or non-integer text), the
                // exception is caught here and the normal save below runs.
                try {
                    Double actual_value = (Double) mTreeFeature.getAttribute(attribute);
                    int database_value = (int) (actual_value * (1.0 / factor));
                    int new_value = Integer.parseInt(string_value);

                    // check if value really changed
                    if (database_value == new_value) {
                        return;
                    }
                }
                catch (Exception e) {}
            }

            // read the value depending on the saving type
            String value = text_view.getText().toString();

            if (attribute_class == Double.class) {

                // A comma is accepted as the decimal separator, so "3,5" is stored as 3.5 ×
                // factor. Empty text clears the attribute.
                String corrected_value = value.replace(',', '.');

                if (!TextUtils.isEmpty(corrected_value)) {
                    mTreeFeature.setAttribute(attribute, Double.parseDouble(corrected_value) * factor);
                }
                else {
                    mTreeFeature.setAttribute(attribute, null);
                }
            }
            else if (attribute_class == String.class) {
                // Text is stored as typed. Empty text stays an empty string, not null.
                mTreeFeature.setAttribute(attribute, value);
            }
            else if (attribute_class == Integer.class) {

                String corrected_value = value.replace(',', '.');

                if (!TextUtils.isEmpty(corrected_value)) {
                    // The value is rounded up after scaling. For example, "2,1" with factor 1.0
                    // stores 3, and "-2,5" stores -2.
                    mTreeFeature.setAttribute(attribute,(int)Math.ceil(Double.parseDouble(corrected_value) * factor));
                }
                else {
                    mTreeFeature.setAttribute(attribute, null);
                }
            }
            else if (attribute_class == Date.class) {
                if (!TextUtils.isEmpty(value)) {
                    // The date text is stored as a database time string at midnight. Empty text
                    // stores null.
                    String out = GeneralUtils.getDBStringTimeFromStandardTime(value, "00:00:00");
                    mTreeFeature.setAttribute(attribute, out);
                }
                else {
                    mTreeFeature.setAttribute(attribute, null);
                }
            }
        }
        catch (Exception e) {}

    }

    /**
     * Will save the check of a views checkbox to a Feature into the given attribute.
     * 
     * @param resourceID Identifier of the CheckboxView.
     * @param attribute The attribute of the Feature where the content will be placed in.
     * @param attribute_class The type of the attribute. Currently we support: Byte.
     */
    protected void saveCheckToFeature(int resourceID, String attribute, Class attribute_class) {

        CheckBox checkbox = mRootView.findViewById(resourceID);

        // checkbox found?
        if (checkbox == null) {
            return;
        }

        // feature set?
        if (mTreeFeature == null) {
            return;
        }

        // Only Byte is handled. Any other class leaves the attribute untouched.
        if (attribute_class == Byte.class) {

            // only set checkboxes, that have been selected at some time in
            // history.
            if ((mTreeFeature.getAttribute(attribute) != null) || checkbox.isChecked()) {
                // A null attribute stays null while the box is unchecked, so a flag that was never
                // set is not written as 0. Once a value exists, unchecking writes 0.
                mTreeFeature.setAttribute(attribute, checkbox.isChecked() ? (byte) 1 : (byte) 0);
            }
        }
    }

    /**
     * Will save the guid of the selected item of a spinner to a Feature into the given attribute.
     * 
     * @param resourceID Identifier of the Spinner.
     * @param attribute The attribute of the Feature where the guid will be placed in.
     */
    protected void saveSelectionListItemFromSpinnerToFeature(int resourceID, String attribute) {

        Spinner spinner = mRootView.findViewById(resourceID);

        // spinner found?
        if (spinner == null) {
            return;
        }

        // selected
        SelectionListItem item = (SelectionListItem) spinner.getSelectedItem();

        // Unlike the other save helpers, this one does not check mTreeFeature, so a feature must
        // be set. With no selection or an item without an id, the attribute is cleared. Otherwise
        // the item's GUID is stored, not its position.
        if (null == item || !item.hasId()) {
            mTreeFeature.setAttribute(attribute, null);
        }
        else {
            mTreeFeature.setAttribute(attribute, item.getGuid());
        }
    }

    /**
     * Will link this Tab to some TextView representing a Date. This is done by setting an OnClickListener.
     * If a feature is set, the TextView is filled with the current date.
     *
     * @param resource the id of the TextView to be used as container for the Date
     * @param attribute not used
     */
    protected void prepareTextViewForDatePicking(final int resource, String attribute) {

        final TextView textview = mRootView.findViewById(resource);

        if (textview == null) {
            return;
        }

        // The click listener is attached even when no feature is set.
        textview.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showDatePicker(resource);
            }
        });

        if (mTreeFeature == null) {
            return;
        }

        // The text is filled with today's date, not with the value of attribute.
        Calendar current_time = Calendar.getInstance();

        textview.setText(GeneralUtils.getCalendarAsString(current_time));

    }

    /**
     * Shows a Datepicker to select some date.
     *
     * @param resourceID the Id of some TextView
     */
    protected void showDatePicker(final int resourceID) {


        final TextView tv = mRootView.findViewById(resourceID);

        // Defaults to now when the TextView is empty.
        Calendar calendar = Calendar.getInstance();

        if (tv == null) {
            return;
        }

        if (!TextUtils.isEmpty(tv.getText().toString())) {
            // Non-empty text is parsed back to milliseconds so the picker opens on the displayed
            // date.
            calendar.setTimeInMillis(GeneralUtils.getStringTimeInMilliSeconds(tv.getText().toString()));
        }

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker arg0, int year, int month, int day) {
                Calendar c = Calendar.getInstance();
                // DatePicker and Calendar both count months from 0, so month is passed through
                // unchanged. The time of day from getInstance stays in c, but only the date is
                // shown.
                c.set(year, month, day);
                tv.setText(GeneralUtils.getCalendarAsString(c));
            }
        };


        DatePickerDialog datePicker = null;


        // Below API 21, DatePickerDialogFixed is used and an explicit Cancel button is added. Both
        // branches add a neutral button that clears the date.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            datePicker = new DatePickerDialogFixed(getContext(), onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getContext().getString(R.string.tree_fragment_delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // setText(null) leaves the field empty, and saveTextViewToFeature then stores
                    // a null date.
                    tv.setText(null);
                }
            });

            datePicker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getContext().getResources().getString(R.string.common_dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
        } else {
            datePicker = new DatePickerDialog(getContext(), onDateSetListener,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            datePicker.setButton(DatePickerDialog.BUTTON_NEUTRAL, getContext().getString(R.string.tree_fragment_delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    tv.setText(null);
                }
            });
        }

        datePicker.show();
    }

    /**
     * This method shows a dialog as a question if the trees or the treegroups
     * should be all set to felled.
     * Required for changing the Status of at least one TG
     */
    public void fellTreesOrTreegroupsWithConfirmation() {
        Resources res = getResources();
        if (res != null) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes selects status index 1 and No resets to index 0. These positions must
                    // match the order of the status list in statusSpinner.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            statusSpinner.setSelection(1);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            statusSpinner.setSelection(0);
                            break;
                        default:
                            break;
                    }
                }
            };

            alert.setTitle(res.getString(R.string.common_dialog_title_warning))
                    .setMessage(
                            res.getQuantityString(R.plurals.treelist_dialog_fell_trees_or_treegroups_warning, 1))
                    .setPositiveButton(res.getString(R.string.common_dialog_yes), listener)
                    .setNegativeButton(res.getString(R.string.common_dialog_no), listener).show();
        }
    }
}
