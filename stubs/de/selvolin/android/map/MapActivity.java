package de.selvolin.android.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.mapbox.geojson.Point;

import de.selvolin.android.baumkontrolle.R;
import de.selvolin.android.baumkontrolle.ui.general.StyledAppCompatActivity;

import java.util.ArrayList;

/**
 * Stand-in for the map renderer. Lists the guids of EXTRA_TREE_GUIDS. In view mode (EXTRA_MODE 0)
 * a tap on one returns it as MAP_ACTIVITY_SELECTED_UID. In action mode the user types positions as
 * "longitude latitude" lines (for codes 91 and 96 a polygon as WKT), and OK returns them under the
 * extra that BackPressAnimationActivity.onActivityResult reads for EXTRA_ACTION_MODE.
 */
public class MapActivity extends StyledAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        final ArrayList<String> guids = getIntent().getStringArrayListExtra("EXTRA_TREE_GUIDS");
        final int code = getIntent().getIntExtra("EXTRA_ACTION_MODE", 0);
        final EditText positions = findViewById(R.id.map_positions);
        ListView list = findViewById(R.id.map_tree_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                guids == null ? new ArrayList<String>() : guids));
        if (getIntent().getIntExtra("EXTRA_MODE", 0) == 0) {
            positions.setVisibility(View.GONE);
            findViewById(R.id.map_ok).setVisibility(View.GONE);
            list.setOnItemClickListener((parent, view, position, id) ->
                    finishWith(new Intent().putExtra("MAP_ACTIVITY_SELECTED_UID", guids.get(position))));
            return;
        }
        findViewById(R.id.map_ok).setOnClickListener(v -> {
            Intent data = new Intent();
            if (guids != null && !guids.isEmpty()) data.putExtra("EXTRA_TREE_ID", guids.get(0));
            String text = positions.getText().toString().trim();
            if (code == 91 || code == 96) {
                data.putExtra("EXTRA_ADDED_POLYGONE", text);
            } else {
                ArrayList<Point> points = new ArrayList<>();
                for (String line : text.split("\n")) {
                    String[] lngLat = line.trim().split("\\s+");
                    if (lngLat.length == 2) {
                        points.add(Point.fromLngLat(Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1])));
                    }
                }
                data.putExtra(code == 90 ? "EXTRA_ADDED_POINTS" : code == 92 ? "EXTRA_SERIAL_ADDED_TREES"
                        : code == 94 ? "EXTRA_TREE_EDITIED" : "EXTRA_MULTITREE_EDITIED", points);
            }
            finishWith(data);
        });
    }

    private void finishWith(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
