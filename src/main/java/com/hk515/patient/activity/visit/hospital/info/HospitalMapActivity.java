/*
 * Shows one hospital on a 2D AMap map and tracks the user's own position. The activity acts as the
 * map's LocationSource: the map calls activate and deactivate, which create or drop an
 * AMapLocationClient. That client reports to onLocationChanged, which keeps the last good fix for
 * the locate button. The navigation button opens a bottom popup listing installed external map
 * apps and launches the chosen one by URI intent with the hospital name and coordinates, while a
 * dimming mask fades in and out with the popup. The activity forwards its lifecycle calls to
 * MapView and pauses or resumes location updates with it.
 */
package com.hk515.patient.activity.visit.hospital.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.PopupWindow;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.utils.LogUtils;
import com.hk515.patient.common.utils.tools.MapUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.TitleBar;

/**
 * 类描述 ：地图定位
 */
public class HospitalMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource {

    private MapView mapView;
    private AMap aMap;

    private AMapLocationClient locationClient;
    private OnLocationChangedListener locationChangedListener;
    /**
     * Holds only fixes with error code 0; read by the locate button.
     */
    private AMapLocation lastLocation;

    private Button navButton;
    private Button locateButton;

    private TitleBar titleBar;

    /**
     * Dims the map to alpha 0.65 while the popup is open.
     */
    private View maskView;

    private PopupWindow mapPopup;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;

    /**
     * Hospital coordinates, shared by the marker and the external app URIs.
     */
    private MapUtils.MapPoint mapPoint;

    private String hospitalName;

    @Override
    protected void initView() {
        setContentView(R.layout.ar);

        // initMap below depends on mapView being found first.
        mapView = (MapView) findViewById(R.id.m1);
        navButton = (Button) findViewById(R.id.m2);
        locateButton = (Button) findViewById(R.id.m3);
        titleBar = (TitleBar) findViewById(R.id.ck);
        maskView = findViewById(R.id.g8);

        // The fades run between alpha 0 and 0.65 over the system's short animation time.
        fadeInAnimation = new AlphaAnimation(0f, 0.65f);
        fadeOutAnimation = new AlphaAnimation(0.65f, 0f);
        int animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        fadeInAnimation.setDuration(animationTime);
        fadeOutAnimation.setDuration(animationTime);

        navButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);

        initMap();
    }

    @Override
    public void initData() {

        hospitalName = getIntent().getStringExtra("Hospital_Name");

        // These defaults apply when the caller passes no coordinates.
        double longitude = getIntent().getDoubleExtra("Longitude", 113.936677);
        double latitude = getIntent().getDoubleExtra("Latitude", 22.543962);

        if (!StringUtils.isEmpty(hospitalName)) {
            titleBar.setTextTitle(hospitalName);
        }

        mapPoint = new MapUtils.MapPoint(latitude, longitude);
        LatLng latLng = new LatLng(mapPoint.getLatitude(), mapPoint.getLongitude());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.jd));

        aMap.addMarker(markerOptions);
        aMap.setMyLocationStyle(myLocationStyle);

        // Zoom 16, tilt 0 and bearing 0, centred on the hospital.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0));

        aMap.moveCamera(cameraUpdate);
        // Registers this activity as the location source; enabling my-location then makes the map
        // call activate. The built-in button is hidden because locateButton does the recentring.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

    }

    private void initMap() {
        // Fetched only once, however often initView runs.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView must be non-null here, so initView has to have run before this line.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        // The client may already be null after deactivate.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location in onPause; onResume starts the same client again.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (locationClient != null) {
            locationClient.startLocation();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Closing the popup here also hides the mask, so neither is still showing when the user
        // returns.
        if (mapPopup != null && mapPopup.isShowing()) {
            hidePopup();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m2:
                showPopup();
                break;

            case R.id.m3:
                // Does nothing before the first good fix or after deactivate. Otherwise it pushes
                // the fix to the map's listener so the own-location marker updates, then recentres
                // at zoom 16.
                if (lastLocation != null && locationChangedListener != null) {
                    if (lastLocation.getErrorCode() == 0) {
                        LatLng latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16, 0, 0));
                        locationChangedListener.onLocationChanged(lastLocation);
                        aMap.moveCamera(cameraUpdate);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and consumes the key; otherwise normal back handling
        // runs.
        if (KeyEvent.KEYCODE_BACK == keyCode && mapPopup != null && mapPopup.isShowing()) {
            hidePopup();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showPopup() {

        // If no map app is installed, setup throws and this method returns before the popup or
        // mask is shown.
        mapPopup = null;

        View popupView = View.inflate(this, R.layout.dw, null);

        try {
            setupMapAppButtons(popupView);
        } catch (RuntimeException e) {
            return;
        }

        mapPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // Outside touch plus a background drawable lets outside taps reach the interceptor as
        // ACTION_OUTSIDE, which closes the popup.
        mapPopup.setOutsideTouchable(true);
        mapPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        mapPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (mapPopup != null && mapPopup.isShowing()) {
                        hidePopup();
                    }
                    return true;
                }
                return false;
            }
        });

        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(fadeInAnimation);

        // Keeps the dimmed alpha after the fade-in animation ends.
        maskView.setAlpha(0.65f);

        mapPopup.setAnimationStyle(R.style.ht);
        mapPopup.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

    }

    /**
     * Scans installed packages for the two map apps, hides the rows of any app that is missing,
     * and throws when neither is present; showPopup catches that to abort.
     */
    private void setupMapAppButtons(View popupView) {
        View amapTitleView = popupView.findViewById(R.id.kz);
        View amapAppTitleView = popupView.findViewById(R.id.zq);
        View baiduMapTitleView = popupView.findViewById(R.id.l1);
        View baiduMapAppTitleView = popupView.findViewById(R.id.zr);
        View cancelBtn = popupView.findViewById(R.id.tm);

        boolean hasBaidu = false;
        boolean hasAmap = false;

        for (ApplicationInfo appInfo : getPackageManager().getInstalledApplications(0)) {
            if ("com.baidu.BaiduMap".equalsIgnoreCase(appInfo.packageName)) {
                hasBaidu = true;
            }

            if ("com.autonavi.minimap".equalsIgnoreCase(appInfo.packageName)) {
                hasAmap = true;
            }
        }

        if (!hasAmap) {
            amapTitleView.setVisibility(View.GONE);
            amapAppTitleView.setVisibility(View.GONE);
        }

        if (!hasBaidu) {
            baiduMapTitleView.setVisibility(View.GONE);
            baiduMapAppTitleView.setVisibility(View.GONE);
        }

        if (!hasBaidu && !hasAmap) {
            ToastUtils.show("未发现地图应用，请安装高德或百度地图重试");
            throw new RuntimeException("未安装地图应用");
        }

        View.OnClickListener mapOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_VIEW);

                switch (v.getId()) {
                    case R.id.zq:
                        intent.setPackage("com.autonavi.minimap");
                        // The hospital is passed as the point name with mapPoint's coordinates; if
                        // no activity handles the intent, a toast is shown.
                        intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=健康通&poiname=" + hospitalName + "&lat=" + mapPoint.getLatitude() + "&lon=" + mapPoint.getLongitude() + "&dev=0"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show("请安装高德地图");
                        }
                        break;

                    case R.id.zr:
                        intent.setPackage("com.baidu.BaiduMap");
                        // coord_type declares the system the coordinates are in; a toast is shown
                        // if no activity handles the intent.
                        intent.setData(Uri.parse("bdapp://map/marker?location=" + mapPoint.getLatitude() + "," + mapPoint.getLongitude() + "&title=" + hospitalName + "&content=" + hospitalName + "&coord_type=gcj02&src=健康通"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show("请安装百度地图");
                        }
                        break;

                    case R.id.tm:
                        hidePopup();
                        break;
                    default:
                        break;
                }
            }
        };

        amapAppTitleView.setOnClickListener(mapOnClickListener);
        baiduMapAppTitleView.setOnClickListener(mapOnClickListener);
        cancelBtn.setOnClickListener(mapOnClickListener);

    }

    private void hidePopup() {
        // The mask is faded out, then its alpha is reset to 0 and it is hidden; errors from
        // dismiss are ignored.
        maskView.startAnimation(fadeOutAnimation);
        maskView.setAlpha(0f);
        maskView.setVisibility(View.GONE);

        if (mapPopup != null && mapPopup.isShowing()) {
            try {
                mapPopup.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The client is built only once, in high-accuracy mode; later calls only replace the
        // listener.
        locationChangedListener = onLocationChangedListener;

        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());

            AMapLocationClientOption locationClientOption = new AMapLocationClientOption();

            locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            locationClient.setLocationListener(this);
            locationClient.setLocationOption(locationClientOption);
            locationClient.startLocation();

        }
    }

    @Override
    public void deactivate() {
        // Dropping the client makes the next activate build a new one, and onPause and onResume
        // skip it in the meantime.
        locationChangedListener = null;

        if (locationClient != null) {
            locationClient.stopLocation();
        }

        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            if (location.getErrorCode() == 0) {
                // The locate button is enabled on the first good fix while the map is listening.
                // The fix is only stored here; the locate button is what passes it to the map.
                // Failed fixes are logged and leave lastLocation unchanged.
                if (locationChangedListener != null && !locateButton.isEnabled()) {
                    locateButton.setEnabled(true);
                }

                lastLocation = location;
            } else {
                LogUtils.error("AmapError location Error, ErrCode:" + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        }
    }
}
