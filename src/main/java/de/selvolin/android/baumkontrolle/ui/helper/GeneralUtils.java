/*
 * Stateless static helpers shared by the screens. They open a tree or group detail with the item's
 * Guid as extra, and inflate a toolbar with one click listener wired to every view in it that has
 * an id. They also convert between the displayed dd.MM.yyyy date and database text or
 * milliseconds, and read the user name and keyboard setting from the default shared preferences.
 * Each date call builds its own SimpleDateFormat.
 */
package de.selvolin.android.baumkontrolle.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.TooltipCompat;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.ui.tree.TreeDetailActivity;
import de.selvolin.android.baumkontrolle.ui.tree.TreeGroupDetailActivity;
import de.selvolin.android.feature.Feature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GeneralUtils {

    /** The extra that names the Guid of the tree or group a detail view shows. */
    public static final String EXTRA_TREE_GUID = "EXTRA_TREE_GUID";

    private static final String DISPLAY_DATE = "dd.MM.yyyy";

    /**
     * Opens the detail view of the item: TreeDetailActivity for a tree (Type 0), else
     * TreeGroupDetailActivity.
     */
    public static void startDetailView(Activity activity, Feature feature, int requestCode) {
        // A missing Type counts as a group, so only an explicit 0 opens TreeDetailActivity.
        Integer type = feature.getInteger("Type");
        Intent intent = new Intent(activity, type != null && type == 0 ? TreeDetailActivity.class : TreeGroupDetailActivity.class);
        intent.putExtra(EXTRA_TREE_GUID, feature.getID());
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.activity_move_in_right, R.anim.activity_move_out_left);
    }

    /**
     * Inflates the toolbar layout into the container, gives every view with an id the listener and
     * returns the toolbar.
     */
    public static ViewGroup inflateToolbar(View root, int containerId, int layoutId, View.OnClickListener listener) {
        ViewGroup container = root.findViewById(containerId);
        // With attachToRoot false the inflater returns the toolbar itself rather than the
        // container, so it can be added here and returned.
        ViewGroup toolbar = (ViewGroup) LayoutInflater.from(root.getContext()).inflate(layoutId, container, false);
        container.addView(toolbar);
        setClickListener(toolbar, listener);
        return toolbar;
    }

    /**
     * Walks the view tree depth-first; a view without an id gets no listener, but its children are
     * still visited, so a container without id does not hide its buttons.
     */
    private static void setClickListener(View view, View.OnClickListener listener) {
        if (view.getId() != View.NO_ID) {
            view.setOnClickListener(listener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setClickListener(group.getChildAt(i), listener);
            }
        }
    }

    /** The displayed date "dd.MM.yyyy" and a time "HH:mm:ss" as database time text. */
    public static String getDBStringTimeFromStandardTime(String date, String time) throws ParseException {
        // A dd.MM.yyyy date is rewritten as yyyy-MM-dd, then a space and the time text as given,
        // unchecked; an unreadable date throws ParseException to the caller.
        return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat(DISPLAY_DATE).parse(date)) + " " + time;
    }

    /** The displayed date of the calendar. */
    public static String getCalendarAsString(Calendar calendar) {
        return new SimpleDateFormat(DISPLAY_DATE).format(calendar.getTime());
    }

    /** The displayed date in milliseconds; now when it can't be read. */
    public static long getStringTimeInMilliSeconds(String date) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range day rolls into the next
            // month instead of failing; only text that cannot be parsed at all falls back to now.
            return new SimpleDateFormat(DISPLAY_DATE).parse(date).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    public static String getCurrentuser(Context context) {
        // Empty string when no user name is stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("de.selvolin.pref.conn.usr_name", "");
    }

    /** Whether the tag field takes letters as well as digits. */
    public static boolean useAlphaNumTastaturForPlakettencode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("de.selvolin.pref.alphanum_tag", false);
    }

    /** The tooltip of a select button: "select all" when selectAll, else "deselect all". */
    public static void setSelectDeselectTooltip(Context context, View view, boolean selectAll) {
        TooltipCompat.setTooltipText(view, context.getString(selectAll ? R.string.common_tooltip_select_all
                : R.string.common_tooltip_deselect_all));
    }
}
