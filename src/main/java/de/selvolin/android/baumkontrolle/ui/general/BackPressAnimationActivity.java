package de.selvolin.android.baumkontrolle.ui.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.geojson.Point;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;

import de.selvolin.android.NLSearchSupport;
import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.dao.CommonDao;
import de.selvolin.android.baumkontrolle.dao.tree.TreeViewDao;
import de.selvolin.android.baumkontrolle.ui.helper.AlertViewListItem;
import de.selvolin.android.baumkontrolle.ui.helper.GeneralUtils;
import de.selvolin.android.baumkontrolle.ui.tree.TreeDetailActivity;
import de.selvolin.android.feature.Feature;
import de.selvolin.android.feature.FeatureIterator;
import de.selvolin.android.feature.provider.LocalFeatureProvider;
import de.selvolin.android.map.MapActivity;
import de.selvolin.android.ui.GUISupport;

import java.util.ArrayList;

/**
 * Base activity that slides out to the right on back and sends map results to handlers by request
 * code. Subclasses override the empty handlers to use the results.
 */
public class BackPressAnimationActivity extends StyledAppCompatActivity {
    protected ArrayList<Feature> mMapFeatures=null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed() so the transition applies to this activity's exit.
        overridePendingTransition(R.anim.activity_move_in_left, R.anim.activity_move_out_right);
    }
    // Start the map and show the given feature
    public void startMap(Feature feature, String levelId) {
        ArrayList<Feature> arrayList = new ArrayList<>();
        arrayList.add(feature);
        startMap(arrayList,levelId);
    }
    /**
     * True when a control start date or end date is stored for the current project. For project id
     * "P1" the keys are "P1_ControlStartDate" and "P1_ControlEndDate". Without a project id it is
     * always false.
     */
    public static boolean isPruefbereichActive(Context context) {
        if (CommonDao.sProjectId==null) return false;
        final String keyStart=CommonDao.sProjectId+"_ControlStartDate";
        final String keyEnd=CommonDao.sProjectId+"_ControlEndDate";
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final String startDate=prefs.getString(keyStart, null);
        final String endDate=prefs.getString(keyEnd, null);
        return startDate!=null||endDate!=null;
    }
    /**
     * Keeps a copy of the features so a later point result can update the first one in memory.
     */
    public void startMap(ArrayList<Feature> features, String levelId) {
        mMapFeatures=new ArrayList<>(features);

        if (features==null) return;

        final ArrayList<String> treeIdArray=new ArrayList<>();

        for (int i = 0; i < features.size(); i++) {
            treeIdArray.add(features.get(i).getID());
        }
        // Request code 97 makes onActivityResult open the detail view of the tree picked on
        // the map.
        showMap(treeIdArray,this,0,"",97,levelId);
    }

    /**
     * Opens the menu of map actions for the features on the level.
     */
    public void showMapActionMenu(ArrayList<Feature> features, String levelId) {
        final ArrayList<AlertViewListItem> listItem=new ArrayList<AlertViewListItem>();
        listItem.add(new AlertViewListItem(R.id.treelist_toolbar_action_show_tree_on_map,true,android.R.drawable.ic_menu_mapmode,getString(R.string.map_action_show_on_map)));
        listItem.add(new AlertViewListItem(R.id.treelist_toolbar_action_show_map_set_geo,true,android.R.drawable.ic_menu_mylocation,getString(R.string.map_action_set_geo)));
        listItem.add(new AlertViewListItem(R.id.treelist_toolbar_action_show_map_update_geo,true,android.R.drawable.ic_menu_edit,getString(R.string.map_action_update_geo)));
        listItem.add(new AlertViewListItem(R.id.treelist_toolbar_action_show_map_serial_geo,true,android.R.drawable.ic_menu_directions,getString(R.string.map_action_serial_geo)));
        // No page creates items, so the two "new geometry" entries stay disabled.
        listItem.add(new AlertViewListItem(R.id.treelist_toolbar_action_show_map_single_tree_geo,false,android.R.drawable.ic_menu_add,getString(R.string.map_action_single_tree_geo)));
        listItem.add(new AlertViewListItem(R.id.treelist_toolbar_action_show_map_single_treegroup_geo,false,android.R.drawable.ic_menu_crop,getString(R.string.map_action_single_treegroup_geo)));
        final AlertViewAdapter adapter=new AlertViewAdapter(this,this,android.R.layout.select_dialog_item,android.R.id.text1,listItem,listItem);
        new AlertDialog.Builder(this).setTitle(R.string.map_action_menu_title).setAdapter(adapter,new AlertViewItemClickListener(this,adapter,features,levelId)).show();
    }

    /**
     * show a Map with a list of trees
     * @param trees the trees to show on the map as array of Feature
     * @param fctx the activity as context
     * @param mode the map mode (0 = view, 1 = action)
     * @param requestCode the request code for the map activity
     * @param levelId the tree level
     */
    public static void showMap(ArrayList<Feature> trees,Activity fctx,int mode, int requestCode,String levelId){
        // A null list becomes an empty id list. In mode 0 that shows the "no trees" error instead
        // of the map.
        ArrayList<String> treeIdArray=new ArrayList<>();
        if (trees!=null) {
            for (int i = 0; i < trees.size(); i++) {
                Feature feature=trees.get(i);
                treeIdArray.add(feature.getID());
            }
        }

        showMap(treeIdArray,fctx,mode,"",requestCode,levelId);

    }

    /**
     * show a Map with a list of trees
     * @param trees the tree guids as ArrayList to show on the map
     * @param fctx the activity as context
     * @param mode the map mode (0 = view, 1 = action)
     * @param title the title for the map
     * @param requestCode the request code for the map activity
     * @param levelId the tree level
     */
    public static void showMap(final ArrayList<String> trees, final Activity fctx,final int mode,final String title,final int requestCode,final String levelId){

        // in view mode there must be trees to show
        if (mode==0&&(trees==null||trees.size()==0)){
            // Posted to the main looper so the error runs on the UI thread even when called from
            // another thread.
            new Handler(fctx.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GUISupport.notifyError(fctx, fctx.getString(R.string.common_no_trees_found));
                }
            });
            return;
        }
        //show the tree on the map

        new Handler(fctx.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent myIntent = new Intent(fctx,MapActivity.class);
                    myIntent.putStringArrayListExtra("EXTRA_TREE_GUIDS",trees);
                    myIntent.putExtra("EXTRA_TREE_LEVEL",levelId);
                    myIntent.putExtra("EXTRA_TITLE",title);
                    myIntent.putExtra("EXTRA_MODE",mode);
                    myIntent.putExtra("EXTRA_ACTION_MODE",requestCode);

                    // Only modes 0 and 1 open the map; any other mode does nothing. An exception
                    // while starting is dropped and the map is simply not shown.
                    if (mode==0||mode==1) {
                        fctx.startActivityForResult(myIntent,requestCode);
                    }

                } catch (Exception e){

                }

            }
        });



    }

    /**
     * Hook for geometry results of request codes 3, 4 and 5.
     */
    protected  void handleNewGeometryCollection(GeometryCollection newGeo, int actionMode, Intent data){

    }
    /**
     * Hook for polygon WKT results of request codes 91 and 96.
     */
    protected  void handleNewGeometryCollection(String collectionString, int actionMode, Intent data){

    }
    /**
     * Uses only the first point. Nothing happens when the result has no tree id or no points.
     */
    protected  void handleNewPointCollection(ArrayList<Point> newPoints, int actionMode, Intent data){
        String guidStr= data.getStringExtra("EXTRA_TREE_ID");
        if (!TextUtils.isEmpty(guidStr) && newPoints.size()>0){
            LocalFeatureProvider provider=new LocalFeatureProvider();
            FeatureIterator it=provider.queryFeatures(this,"D_InventoryItem",new String[]{"Guid","ProjectGuid","GpsLatitude","GpsLongitude","GroupGeometry"},NLSearchSupport.Is("Guid",guidStr),null);
            Feature inventoryItem=it.next();
            it.close();
            Point p=newPoints.get(0);
            inventoryItem.setAttribute("GpsLongitude",Double.valueOf(p.longitude()));
            inventoryItem.setAttribute("GpsLatitude",Double.valueOf(p.latitude()));
            // Keeps the in-memory feature in step with the database, so the next map call shows
            // the new position. A new tree (code 90) has no in-memory feature.
            if (!mMapFeatures.isEmpty()) {
                mMapFeatures.get(0).setAttribute("GpsLongitude",Double.valueOf(p.longitude()));
                mMapFeatures.get(0).setAttribute("GpsLatitude",Double.valueOf(p.latitude()));
            }
            // The GPS icon is refreshed only when the database update succeeded.
            if (provider.updateFeature(this,inventoryItem)){
                if (this instanceof TreeDetailActivity){
                    TreeDetailActivity treeDetailActivity= (TreeDetailActivity) this;
                    treeDetailActivity.updateGpsIcon(treeDetailActivity.getGpsIcon());
                }
                Log.d("f","ok");
            }
        }

    }


    /**
     * handle the give intent (MAPActivity) from a calling activity
     * (e.g. TreeDetailActivity) to add geometry to a tree or group
     * @param requestCode the request code of the map activity
     * @param resultCode the result code of the map activity
     * @param data the result intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 3, 4 and 5 return JTS geometries. Code 3 returns a single geometry, which is
        // wrapped in a collection so the handler always gets a collection.
        if (requestCode==3||requestCode==4||requestCode==5){
            if (resultCode == Activity.RESULT_OK) {
                GeometryCollection newGeo=null;
                Bundle b = data.getExtras();
                if (requestCode==4){
                    Object obj=b.get("de.selvolin.intent.extra.geoms.points");
                    //the geometry collection from the called activity
                    if (obj instanceof GeometryCollection){
                        newGeo= (GeometryCollection) obj;
                    }

                } else if (requestCode==3){
                    Object obj=b.get("de.selvolin.intent.extra.geometry");
                    if (obj instanceof Geometry)

                        newGeo=new GeometryCollection( new Geometry[]{(Geometry) obj},new GeometryFactory());

                } else if (requestCode==5){
                    // Unlike codes 3 and 4, code 5 reaches the handler even when the collection is
                    // null or empty.
                    Object obj=b.get("de.selvolin.intent.extra.geoms.polygon");
                    if (obj instanceof GeometryCollection) newGeo= (GeometryCollection) obj;
                    handleNewGeometryCollection(newGeo,requestCode,data);
                    return;
                }
                // For codes 3 and 4 a missing or empty collection is ignored.
                if (newGeo==null) return;
                if (newGeo.isEmpty()) return;

                handleNewGeometryCollection(newGeo,requestCode,data);
            }
        }else if (requestCode==92){
            if (resultCode == Activity.RESULT_OK) {
                //the point list from the called activity
                handleNewPointCollection((ArrayList<Point>) data.getSerializableExtra("EXTRA_SERIAL_ADDED_TREES"),requestCode,data);
            }
        } else if (requestCode==90){
            if (resultCode == Activity.RESULT_OK) {
                final Bundle b = data.getExtras();
                Object obj=b.get("EXTRA_ADDED_POINTS");
                //the point list from the called activity
                if (obj instanceof ArrayList){
                    handleNewPointCollection((ArrayList<Point>) obj,requestCode,data);
                }
            }
        } else if (requestCode==91){
            if (resultCode == Activity.RESULT_OK) {
                final Bundle b = data.getExtras();
                String polygonWKT=b.getString("EXTRA_ADDED_POLYGONE");
                //the polygon from the called activity
                handleNewGeometryCollection(polygonWKT,requestCode,data);
            }
        } else if (requestCode==96){
            if (resultCode == Activity.RESULT_OK) {
                final Bundle b = data.getExtras();
                String polygonWKT=b.getString("EXTRA_ADDED_POLYGONE");
                //the polygon from the called activity
                handleNewGeometryCollection(polygonWKT,requestCode,data);
            }
        } else if (requestCode==94){
            if (resultCode == Activity.RESULT_OK) {
                final Bundle b = data.getExtras();
                Object obj=b.get("EXTRA_TREE_EDITIED");
                //the point list from the called activity
                if (obj instanceof ArrayList){
                    handleNewPointCollection((ArrayList<Point>) obj,requestCode,data);
                }
            }
        } else if (requestCode==97){
            if (resultCode == Activity.RESULT_OK) {
                String uuid=data.getStringExtra("MAP_ACTIVITY_SELECTED_UID");
                if (!TextUtils.isEmpty(uuid)){
                    //show the select tree extra
                    showTreeByGuid(uuid);
                }
            }
        } else if (requestCode==99){
            if (resultCode == Activity.RESULT_OK) {
                final Bundle b = data.getExtras();
                Object obj=b.get("EXTRA_MULTITREE_EDITIED");
                //the point list from the called activity
                if (obj instanceof ArrayList){
                    handleNewPointCollection((ArrayList<Point>) obj,requestCode,data);
                }
            }
        } else {
            // Codes not handled here go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Show Tree with this Guid into the Detail Acitivity
     * @param guid the Guid for the selected tree
     */
    private void showTreeByGuid(String guid){
        FeatureIterator iterator;
        LocalFeatureProvider featureProvider = new LocalFeatureProvider();
        String whereClause= NLSearchSupport.Is("Guid", guid)+" COLLATE NOCASE";
        iterator=featureProvider.queryFeatures(this,"V_TreeDetail",TreeViewDao.TREE_ATTRS_FULL,whereClause,null);
        Feature feature=null;
        if (iterator.hasNext()) {
            feature=iterator.next();
        }
        iterator.close();
        if (feature==null){
            return;
        }
        GeneralUtils.startDetailView(this, feature, 95);

    }

}
