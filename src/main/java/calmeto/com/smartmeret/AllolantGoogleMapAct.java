/*
 * Two asynchronous paths meet in showMarkers: getMapAsync delivers the map to onMapReady, while
 * getplants fetches plant pages one after another into the shared plants list. Either can finish
 * first, so both end in showMarkers, which does nothing until mMap is set and redraws every marker
 * from plants each time it runs. Whichever path arrives second produces the final map. page and
 * plants change only in the response callback.
 */
package calmeto.com.smartmeret;

import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import calmeto.com.smartmeret.bean.Meterplantbean;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * All the account's plants on a map: one marker titled with the plant's name at its coordinates
 * (plants without coordinates are left out), the camera on the first of them. The plants are read
 * page by page from the same list the plant tab shows, until the reply's total is reached.
 */
public class AllolantGoogleMapAct extends BaseActivity implements OnMapReadyCallback {
    private String tag = "allplantmap";
    private GoogleMap mMap;
    private final List<Meterplantbean.Plant> plants = new ArrayList<>();
    /**
     * Zero-based page index, sent with a fixed pagesize of 10 and advanced before each follow-up
     * request.
     */
    private int page = 0;

    @Override
    protected void setContentView() {
        setContentView(R.layout.allplant_map);
    }

    @Override
    protected void init() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        getplants();
    }

    @Override
    protected void setlisteners() {
        findViewById(R.id.back_lay1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showMarkers();
    }

    private void getplants() {
        String url = Utils.vendervssfomaturl(context, Misc.printf2Str("&action=queryAmmeterPlantPowerEm&page=%s&pagesize=10&plantName=&orderBy=", page));
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackjson<Meterplantbean>() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, "plant list failed");
            }

            @Override
            public void onResponse(Meterplantbean plantBeans) {
                // A null reply or a null plant list stops the paging here; markers are drawn only
                // from the else branch below.
                if (plantBeans == null || plantBeans.plant == null) {
                    return;
                }
                plants.addAll(plantBeans.plant);
                // Paging stops on an empty page or once the collected count reaches total.
                // Example: total 23 gives pages 0, 1 and 2 with 10, 10 and 3 plants; after page 2
                // the count is 23, which is not below 23, so the markers are drawn.
                if (!plantBeans.plant.isEmpty() && plants.size() < plantBeans.total) {
                    page++;
                    getplants();
                } else {
                    showMarkers();
                }
            }
        }, tag);
    }

    private void showMarkers() {
        if (mMap == null) {
            return;
        }
        // Clearing first keeps a second call, from onMapReady or from the last page, from stacking
        // duplicate markers.
        mMap.clear();
        LatLng first = null;
        for (Meterplantbean.Plant plant : plants) {
            if (plant.lat == null || plant.lon == null) {
                continue;
            }
            LatLng latLng = new LatLng(plant.lat, plant.lon);
            mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(plant.plantName)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker))));
            // Only the first plant that has coordinates sets the camera target.
            if (first == null) {
                first = latLng;
            }
        }
        if (first != null) {
            // Zoom level 5 gives a wide regional view; when no plant has coordinates this is
            // skipped and the camera stays at its default.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 5));
        }
    }
}
