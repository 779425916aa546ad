/*
 * Builds the selection lists that tree and group pages show, mostly from S_SelectionListItem rows
 * filtered by list type and kept in stored order, and finds entries in them by Guid. Record states
 * come from a string array instead, with the array index as id. Lookups compare ids ignoring case
 * and fall back to index 0 or an empty name when nothing matches.
 */
package de.selvolin.android.baumkontrolle.dao.tree;

import android.content.Context;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;
import de.selvolin.android.selectionlist.SelectionListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Trees and groups as V_TreeDetail shows them, and the selection lists their pages offer.
 */
public class TreeViewDao {

    /** The columns of V_TreeDetail. */
    public static final String[] TREE_ATTRS_FULL = new String[]{"Guid", "ProjectGuid", "LevelGuid", "Type", "Number",
            "Tag", "RecordState", "InspectionDate", "Inspector", "Height", "GroupArea", "GroupCanopyCoverage",
            "Comments", "InspectionCycleGuid", "bdf_num_6", "TotalResult", "GpsLatitude", "GpsLongitude",
            "GroupGeometry", "PlantSpeciesGuid", "StemDiam1", "StemDiam2", "StemDiam3", "LastChange",
            "PlantSpeciesName"};

    // list types of S_SelectionListItem
    private static final int LIST_PLANT_SPECIES = 0;
    private static final int LIST_INSPECTION_CYCLES = 1;
    private static final int LIST_DAMAGE_STATES = 2;

    /**
     * The record states: index 0 standing (id "0"), index 1 felled (id "1").
     */
    public static List<SelectionListItem> getTreeStatus(Context context) {
        List<SelectionListItem> list = new ArrayList<>();
        String[] names = context.getResources().getStringArray(R.array.tree_status);
        for (int i = 0; i < names.length; i++) {
            // The id and the short value are both the index text, so the second name gets id "1"
            // and short value "1".
            list.add(new SelectionListItem(String.valueOf(i), names[i], String.valueOf(i)));
        }
        return list;
    }

    /**
     * The inspection cycles, after an empty entry without id for "no cycle".
     */
    public static List<SelectionListItem> getIntervallTypes(Context context) {
        List<SelectionListItem> list = new ArrayList<>();
        // This entry sits at index 0, the index that getSelectionListItemIndexById returns when no
        // id matches, so an unknown cycle Guid selects it.
        list.add(new SelectionListItem(null, "", null));
        list.addAll(getSelectionList(context, LIST_INSPECTION_CYCLES));
        return list;
    }

    public static List<SelectionListItem> getTreeSchadenszustandTypes(Context context) {
        return getSelectionList(context, LIST_DAMAGE_STATES);
    }

    public static List<SelectionListItem> getTreeTypes(Context context) {
        return getSelectionList(context, LIST_PLANT_SPECIES);
    }

    private static List<SelectionListItem> getSelectionList(Context context, int listType) {
        List<SelectionListItem> list = new ArrayList<>();
        // The list type goes into the where text as a number, and ordering by rowid keeps the
        // order in which the entries were stored.
        FeatureIterator it = new LocalFeatureProvider().queryFeatures(context, "S_SelectionListItem",
                new String[]{"Guid", "Value", "ShortValue"}, "ListType = " + listType, "rowid");
        while (it.hasNext()) {
            Feature f = it.next();
            list.add(new SelectionListItem(f.getID(), f.getString("Value"), f.getString("ShortValue")));
        }
        it.close();
        return list;
    }

    public static int getSelectedTreeStatusById(List<SelectionListItem> list, String id) {
        return getSelectionListItemIndexById(list, id);
    }

    /** The index of the item with the id, or 0 when no item has it. */
    public static int getSelectionListItemIndexById(List<SelectionListItem> list, String id) {
        SelectionListItem item = getSelectionListItemById(list, id);
        // With no match the first entry is chosen rather than -1; an unknown Guid in the cycle
        // list, for example, selects the empty entry.
        return item == null ? 0 : list.indexOf(item);
    }

    public static SelectionListItem getSelectionListItemById(List<SelectionListItem> list, String id) {
        for (SelectionListItem item : list) {
            // hasId is checked before equalsIgnoreCase, so entries without an id are skipped; a
            // null id argument matches nothing.
            if (item.hasId() && item.getGuid().equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The name of the feature's plant species, or its short value when shortForm is set.
     */
    public static String getTreeTypeName(Context context, Feature feature, boolean shortForm) {
        // Reloads the whole plant species list from the database on every call, then looks up the
        // feature's species Guid in it.
        SelectionListItem item = getSelectionListItemById(getTreeTypes(context), feature.getString("PlantSpeciesGuid"));
        if (item == null) {
            return "";
        }
        return shortForm ? item.getShortValue() : item.getValue();
    }
}
