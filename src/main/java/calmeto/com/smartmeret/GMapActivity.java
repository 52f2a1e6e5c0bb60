/*
 * Lets the user choose a location on a Google map and hands that point on, either to create a
 * plant or to change a plant's address. Once the map is ready, it asks for location permission and
 * checks that GPS is on. It then listens for a GPS fix and falls back to the network provider,
 * placing a marker and reverse-geocoding the fix into an address label. Tapping the map overrides
 * the fix, and the pickedOnMap flag stops later fixes from replacing the tapped point. The OK
 * button either forwards the coordinates and address to the add-plant screen or sends the address
 * to the server for an existing plant.
 */
package calmeto.com.smartmeret;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import calmeto.com.smartmeret.bean.MessageEvent;
import calmeto.com.smartmeret.fragment.plant.Plantinfomationfragment;
import calmeto.com.smartmeret.misc.Misc;
import calmeto.com.smartmeret.okhttputils.CallBackUtil;
import calmeto.com.smartmeret.okhttputils.OkhttpUtil;
import calmeto.com.smartmeret.ui.CustomProgressDialog;
import calmeto.com.smartmeret.ui.SpinnerPopwindow;
import com.calmeto.wificonfig.Link.util.CommonDialog;
import calmeto.com.smartmeret.utils.ConstantData;
import com.calmeto.wificonfig.Link.util.CustomToast;
import calmeto.com.smartmeret.utils.KeyBoardUtils;
import com.calmeto.wificonfig.Link.util.L;
import calmeto.com.smartmeret.utils.LocationUtils;
import calmeto.com.smartmeret.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The map, marker, my-location and map-click callbacks are all implemented here and registered on
 * the map in onMapReady, so none of them fire before the map exists.
 */
public class GMapActivity extends BaseActivity
        implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMapClickListener{

    /** Request code for location permission request. */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;
    /**
     * Log tag string; the listeners below pass the same literal directly instead of this constant.
     */
    private static final String TAG = "谷歌地图，******";
    private static final int DEFAULT_ZOOM = 15;// 缩放级别
    private static final String KEY_LOCATION = "location";
    /**
     * Spinner dialog shown while a fix is pending; it is created lazily in initLocation and
     * dismissed by createMarker or by a listener when the user has already tapped a point.
     */
    private CustomProgressDialog locationDialog = null;//正在定位

    private RelativeLayout back_lay1;
    private EditText plantaddress_etv;
    private ListView lv_search_result;
    private TextView address_tv;
    private Button cancelbtn, okbtn;

    /**
     * True when the intent asks to edit an existing plant's address; OK then sends a server
     * request instead of opening the add-plant screen.
     */
    private boolean changeaddress = false;
    /**
     * pid is the plant id taken from the intent and used only in the edit request.
     */
    private String tag = "maplog", pid;
    /**
     * Only the first entry (coarse location) is checked in getLocationPermission, but all four are
     * requested together.
     */
    protected String[] needPermissions = {//后面可以添加权限
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Camera target used in onMapReady before any fix arrives.
     */
    private final LatLng mDefaultLocation = new LatLng(39.9096,116.3972);
    private SpinnerPopwindow spinnerPopwindow = null;
    //系统定位
    LocationManager mLocationManager = null;

    /**
     * Set in onCreate before anything else runs; isGpsOpen calls requireNonNull on it, so it must
     * not be used earlier.
     */
    private Context mContext;
    /**
     * Best fix seen so far, compared against each new fix by LocationUtils.isBetterLocation; once
     * non-null, the next callback from either listener stops that listener.
     */
    Location mLocation;
    /**
     * Reflects the coarse-location grant; initSetting uses it to decide whether to enable the
     * my-location layer and button.
     */
    private boolean mLocationPermissionGranted;
    private GoogleMap mMap;
    private UiSettings mUiSettings;

    @Override
    protected void setContentView() {

    }

    /**
     * Inflates the layout here rather than in the empty setContentView hook, then requests the map
     * asynchronously; onMapReady later starts permission and GPS handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.newgooglemap);
        // The fragment may be missing from the layout; in that case no map callbacks fire and the
        // screen only has its buttons.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        initview();
    }

    /**
     * Set from the intent; when true, OK returns the chosen point to the caller with setResult
     * instead of starting a new add-plant screen.
     */
    private boolean retryChooseAddress = false;

    @Override
    protected void init() {

    }

    @Override
    protected void setlisteners() {

    }

    /**
     * Reads the launch mode from the intent extras and wires the back, cancel and OK buttons; it
     * must run after setContentView so the view lookups succeed.
     */
    private void initview() {
        retryChooseAddress = getIntent().getBooleanExtra("ADD_RETRY_CHOOSE_ADDRESS", false);
        changeaddress = getIntent().getBooleanExtra(Plantinfomationfragment.ADDRESS, false);//如果是编辑电站地址
        pid = getIntent().getStringExtra(Plantinfomationfragment.PID);
        back_lay1 = (RelativeLayout) findViewById(R.id.back_lay1);
        plantaddress_etv = (EditText) findViewById(R.id.plantaddress_etv);
        lv_search_result = (ListView) findViewById(R.id.lv_search_result);
        address_tv = (TextView) findViewById(R.id.address_tv);
        cancelbtn = (Button) findViewById(R.id.cancelbtn);
        okbtn = (Button) findViewById(R.id.okbtn);
        back_lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // OK handles two cases: edit mode sends the address to the server, blocked in demo mode,
        // and add mode packs the current latLng into an intent.
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (changeaddress) {//edit plant address
                    if (Utils.isdemo) {
                        Toast.makeText(mContext, getResources().getString(R.string.demotip), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    edplantaddress();
                } else {//add plant address
                    Intent intent = new Intent(mContext, AddPlantAct.class);
                    // When no fix or tap has set latLng yet, the intent carries no coordinates or
                    // address. For example, latLng (31.2, 121.5) gives the string extras "31.2"
                    // and "121.5".
                    if (null != latLng) {
                        intent.putExtra(ConstantData.LA, latLng.latitude + "");
                        intent.putExtra(ConstantData.LO, latLng.longitude + "");
                        intent.putExtra(ConstantData.COUNTRY, address_tv.getText().toString().trim());
                    }

                    // In retry mode the intent only carries the result back to the screen that
                    // started this one; otherwise it launches AddPlantAct. The map closes in both
                    // cases.
                    if (retryChooseAddress) {
                        setResult(RESULT_OK, intent);
                    } else {
                        startActivity(intent);
                    }
                    finish();
                }

            }
        });
    }

    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Handles the return from the system location settings opened by the GPS dialog; if GPS is now
     * on, locating starts, otherwise a toast explains that location is off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_GPS_SETTING == requestCode) { //gps open
            boolean hasOpenGps = isGpsOpen();
            if (hasOpenGps) {
                checkGpsOpenWithInitLocation();
            } else {
                CustomToast.longToast(mContext,R.string.link_permission_location_no_open );
            }
        }
    }

    /**
     * Item clicks only dismiss the spinner popup; spinnerPopwindow is never assigned in this
     * class, so the listener depends on it being set before any click.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {//下拉列表选择地址
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            spinnerPopwindow.dismiss();
        }
    };
    /**
     * Not filled or read anywhere in this class.
     */
    private List<String> addressList;
    /**
     * Begins locating. It marks locating, shows the progress dialog, closes the keyboard and
     * registers the GPS listener, which may in turn register the network listener.
     */
    @SuppressLint("MissingPermission")
    private void initLocation() {//开始定位
        // Without fine location permission it returns before setting locating, so onResume will
        // not retry it.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Read by onResume to start locating again after onPause removed the listeners mid-search.
        locating = true;
        if (locationDialog == null) {
            locationDialog = new CustomProgressDialog(mContext, getString(R.string.start_location), R.drawable.frame);
        }
        locationDialog.show();
        KeyBoardUtils.closeKeybord(this); //关闭软键盘
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE); //高精度
        criteria.setAltitudeRequired(false);//无海拔要求
        criteria.setCostAllowed(true);  // 允许有花费
        String bestProvider = mLocationManager.getBestProvider(criteria, true);
        // The result is discarded; this call only warms the provider, and the marker comes from
        // the GPS listener below. If no provider is enabled, bestProvider is null and the call
        // is skipped.
        if (bestProvider != null) {
            mLocationManager.getLastKnownLocation(bestProvider);
        }
        // A zero interval and zero distance ask for every update; the listener removes itself once
        // it holds a usable fix.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
    }

    /**
     * Runs once the map is available; the camera move, permission request, UI settings and GPS
     * check happen in that order, so initSetting already sees any permission granted before this
     * point.
     */
    @SuppressLint({"MissingPermission", "CheckResult"})
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(mMap != null){
            mUiSettings = mMap.getUiSettings();
        }else{
            return;
        }

        // Moves without a zoom change; createMarker later zooms in on the real fix.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(mDefaultLocation));
        getLocationPermission();
        initSetting();
        // initLocation returns without locating when fine location permission is not granted.
        checkGpsOpenWithInitLocation();
        // Callbacks are registered last; a tap before this point has no effect.
        mMap.setOnMarkerClickListener(this);

        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);
        mMap.setOnMapClickListener(this);
    }

    /**
     * Sets the flag when coarse location is already granted; otherwise it starts the system
     * request, whose answer arrives in onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                needPermissions[0])
                == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    needPermissions,
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The flag is cleared first, so any request code other than this one, or an empty result
        // from a cancelled dialog, leaves it false.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    mLocationPermissionGranted = true;
                }
            }
        }
        // Locating is tried after any permission answer; initLocation returns if it was denied.
        checkGpsOpenWithInitLocation();
    }

    /**
     * Replaces everything on the map with one custom-icon marker at the fix and zooms to 15. It is
     * only reached from the location listeners that initLocation registers, so locationDialog
     * already exists.
     */
    private void createMarker(double latitude, double longitude) {
        locationDialog.dismiss();
        locating = false;

        if (null == mMap) {
            return;
        }
        // clear removes any earlier marker, including one the user placed by tapping.
        mMap.clear();
        LatLng latLng = new LatLng(latitude, longitude);
        mMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), R.drawable.location_marker)))
                .position(latLng));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));
    }

    /**
     * 设置地图交互事件
     */
    private void initSetting() {
        // Turns on zoom, scroll, rotate and zoom-button controls, then enables the my-location
        // layer only when permission is held; setMyLocationEnabled throws SecurityException
        // without it, which is caught and logged.
        if (null == mMap) {
            return;
        }
        if (null != mUiSettings) {
            mUiSettings.setZoomGesturesEnabled(true); //手势缩放
            mUiSettings.setScrollGesturesEnabled(true); //拖动地图
            mUiSettings.setRotateGesturesEnabled(true); //旋转手势
            mUiSettings.setZoomControlsEnabled(true); // 缩放按钮
        }
        try {
            if (mLocationPermissionGranted) {
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(true);
            } else {
                mMap.setMyLocationEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                getLocationPermission();
            }
        } catch (SecurityException e) {
            L.e("Exception: %s" + e.getMessage());
        }
    }

    /**
     * 手动选择点击，添加marker，显示地址信息
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // A tap becomes the chosen point: the old marker is removed, the tapped spot is
        // reverse-geocoded, and a titled marker with its info window is shown.
        if (null != mMap) {
            mMap.clear();
            mMap.setInfoWindowAdapter(infoWindowAdapter);
            // getAddress returns an empty string when the geocoder finds nothing, so the label and
            // marker title can be blank.
            String address = getAddress(latLng);

            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(address));
            marker.showInfoWindow();
            address_tv.setText(address);
            this.latLng = latLng;
            // Blocks the GPS and network listeners from moving latLng or the marker until the
            // my-location button clears this flag.
            pickedOnMap = true;
            // Zooms to level 11, wider than the level 15 used for a located fix.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.latLng, 11));
        }
    }
    /**
     * Returning false keeps the map's default marker handling of centring the camera and showing
     * the info window.
     */
    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    //win 弹框
    private GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {

        // Returning null from both methods makes the map draw its default info window, which shows
        // the marker title set in onMapClick.
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };
    /**
     * Built once on first need and reused; confirm opens the location settings for result, decline
     * tries locating anyway.
     */
    private CommonDialog gpsDialog;
    private static final int REQUEST_GPS_SETTING = 101;
    /**
     * Every path into locating goes through here: map ready, a permission answer, the my-location
     * button and the settings result.
     */
    private void checkGpsOpenWithInitLocation() {
        boolean hasOpenGps = isGpsOpen();
        if (hasOpenGps) {
            initLocation();
        } else {
            if (gpsDialog == null) {
                gpsDialog = new CommonDialog(mContext, R.style.CommonDialog, getString(R.string.link_permission_gprs_not_open), (dialog, confirm) -> {
                    if (confirm) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, REQUEST_GPS_SETTING);
                    } else {
                        initLocation();
                    }
                    gpsDialog.dismiss();
                });
            }
            // The show guard keeps repeated calls, such as onMapReady followed by the permission
            // answer, from showing the dialog twice.
            if (!gpsDialog.isShowing()) {
                gpsDialog.show();
            }
        }
    }
    /**
     * Reports only whether the GPS provider is enabled; network location alone counts as off here.
     */
    private boolean isGpsOpen() {
        LocationManager locationManager = (LocationManager) Objects.requireNonNull(mContext)
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps = false;
        if (locationManager != null) {
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return gps;
    }

    /**
     * Fallback listener, registered only when a GPS callback ended up without any usable fix.
     */
    LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // mLocation is kept only if LocationUtils judges the new fix better than the one
            // already held.
            if (LocationUtils.isBetterLocation(location, mLocation)) {
                mLocation = location;
            }
            // After the first usable fix this listener stops itself, so it delivers one result.
            if (mLocation != null) {
                mLocationManager.removeUpdates(this);
                L.e("谷歌地图，******", "la:" + location.getLatitude() + ",lo:" + location.getLongitude());
                // latLng is filled from this fix only when neither a GPS fix nor a tap has set it
                // already.
                if (null == latLng) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    String address = getAddress(latLng);
                    if (null != latLng && address != null) {
                        address_tv.setText(address);
                    }
                }
                // The marker is redrawn from this fix even when latLng already held a GPS fix, so
                // the marker and the OK result can differ; a point the user tapped keeps its marker.
                if (pickedOnMap) {
                    locationDialog.dismiss();
                    locating = false;
                } else {
                    createMarker(location.getLatitude(), location.getLongitude());
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Primary listener, registered by initLocation. A fix judged better also stops the network
     * listener, so only one source updates the map.
     */
    LocationListener gpsLocationListener = new LocationListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            if (LocationUtils.isBetterLocation(location, mLocation)) {
                mLocationManager.removeUpdates(networkListener);
                mLocation = location;
            }
            // Once any fix is held the listener stops; with none, it registers the network
            // listener, which is again requested on each later empty GPS callback.
            if (mLocation != null) {
                mLocationManager.removeUpdates(this);
                L.e("谷歌地图，******", "la:" + location.getLatitude() + ",lo:" + location.getLongitude());
                // A GPS fix replaces latLng unless the user picked a point by tapping the map
                // since the my-location button was last pressed.
                if (!pickedOnMap) {
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    String address = getAddress(latLng);
                    address_tv.setText(address);
                    createMarker(location.getLatitude(), location.getLongitude());
                } else {
                    locationDialog.dismiss();
                    locating = false;
                }
            } else {
                // Registers networkListener; if it is already registered, the existing
                // registration is replaced rather than added twice.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    //取消网络和GPS定位监控
    public void removeListener() {
        // Both listeners are removed whether or not they were registered; nothing happens if
        // locating never started.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(networkListener);
            mLocationManager.removeUpdates(gpsLocationListener);
        }
    }

    /**
     * Resumes locating that onPause interrupted; a finished search left locating false and is not
     * repeated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (locating) {
            initLocation();
        }
    }

    /**
     * Pausing removes both listeners but leaves locating true, which lets onResume restart the
     * search.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Updates are removed on pause and again on stop; removing twice does no harm, and
        // onResume requests them again if locating had not finished.
        removeListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeListener();
    }
    /**
     * Clears pickedOnMap so the next fix may again replace the chosen point, then restarts
     * locating.
     */
    @SuppressLint({"CheckResult", "MissingPermission"})
    @Override
    public boolean onMyLocationButtonClick() {
        pickedOnMap = false;
        checkGpsOpenWithInitLocation();
        // Returning true consumes the click, so the map does not also move the camera to the
        // current position.
        return true;
    }

    /**
     * The point OK sends on; written by a tap, a GPS fix or, if still unset, a network fix.
     */
    private LatLng latLng;
    /**
     * True from a map tap until the my-location button is pressed.
     */
    private boolean pickedOnMap = false;
    /**
     * True while a search is running, from initLocation until a marker is placed or the dialog is
     * dismissed.
     */
    private boolean locating = false;

    /**
     * Asks the Geocoder for one result and returns its first address line. It returns an empty
     * string when there is no result or an IOException occurs.
     */
    private String getAddress(LatLng latLng) {
        Geocoder gc = new Geocoder(GMapActivity.this);
        String address = "";
        try {
            List<Address> lstAddress;
            // getFromLocation blocks while it looks up the address, and it is called from the
            // click and location callbacks.
            lstAddress = gc.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (null != lstAddress && !lstAddress.isEmpty()) {
                address = lstAddress.get(0).getAddressLine(0);
                L.e("address >>>address" + address);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * 获取定位信息
     *
     * @param context
     * @param latitude
     * @param longitude
     * @return
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        // Joins the first address line, locality and country name of the first result. For
        // example, "1 Main St", "Springfield" and "Country" become "1 Main St  Springfield
        // Country".
        Geocoder gc = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> lstAddress = gc.getFromLocation(latitude, longitude, 1);
            L.i("位置", "得到位置当前" + lstAddress + "'\n" + "经度：" + String.valueOf(lstAddress.get(0).getLongitude()) + "\n纬度：" + String.valueOf(lstAddress.get(0).getLatitude()) + "" +
                    "\n纬度：" + "国家：" + lstAddress.get(0).getCountryName() + "\n城市：" + lstAddress.get(0).getLocality() + "\n名称：" + lstAddress.get(0).getAddressLine(1) + "\n街道：" + lstAddress.get(0).getAddressLine(0));
            // A null part becomes the text "null" through string concatenation.
            return lstAddress.get(0).getAddressLine(0) + "  " + lstAddress.get(0).getLocality() + " " + lstAddress.get(0).getCountryName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, including a null or empty result list reached by the logging line,
        // returns this fixed fallback text.
        return "未知";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mLocation is stored under KEY_LOCATION only once the map is ready; in that case the
        // superclass state is saved as well.
        if (null != mMap) {
            outState.putParcelable(KEY_LOCATION, mLocation);
            super.onSaveInstanceState(outState);
        }
    }

    /**
     * Sends the label's address for plant pid to the server and reports the outcome with a toast.
     * On success it posts a refresh event for the plant list.
     */
    private void edplantaddress() {
        String la_loue = null;
        try {
            // UTF-8 is supported on every Java platform, so the catch is not expected to run; a
            // space in the address, for example, becomes "+".
            la_loue = URLEncoder.encode(address_tv.getText().toString().trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The query carries the editPlant action with the plant id and the encoded address, and
        // Utils.venderfomaturl builds the full URL from it.
        String allurl = Utils.venderfomaturl(this, Misc.printf2Str("&action=editPlant&plantid=%s&address.address=%s", pid, la_loue));


        Log.e(tag, "uRL:" + allurl);
        // The request is tagged with tag, and the response is handled in the callbacks below.
        OkhttpUtil.okHttpGet(allurl, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(tag, ">>>>>>>>fial");
                CustomToast.longToast(mContext, R.string.error);
            }

            @Override
            public void onResponse(String response) {
                Log.e(tag, ">>>>>>>>" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The desc field decides the outcome: ERR_NONE is success, ERR_DUPLICATE_OPER
                    // gets its own message, and any other value is turned into a message by
                    // Utils.getErrMsg.
                    if (object.optString("desc").equals("ERR_NONE")) {
                        CustomToast.longToast(mContext, R.string.finish_plant);
                        EventBus.getDefault().post(new MessageEvent("com.calmeto.smartclient.activitys.AddPlantAct.REFERSH_PLANT_LIST"));
                        GMapActivity.this.finish();
                    } else if (object.optString("desc").equals("ERR_DUPLICATE_OPER")) {//重复操作
                        // The duplicate-operation case reuses the repeated-plant-name message.
                        CustomToast.longToast(mContext, R.string.plant_name_repeat);
                    } else {
                        CustomToast.longToast(mContext, Utils.getErrMsg(mContext, object));
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON is only logged, and no toast is shown.
                    e.printStackTrace();
                }
            }
        }, tag);
        finish();
    }
}
