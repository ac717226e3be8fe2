/*
 * Shows one hospital's position on a 2D AMap map together with the user's location, and offers a
 * bottom popup that hands the destination to an installed external map app. initView binds views
 * and obtains the map. initData reads the name and coordinates from the intent, places a marker,
 * centres the camera and registers the activity as the map's LocationSource. The map then calls
 * activate and deactivate, which start and stop an AMapLocationClient whose fixes arrive in
 * onLocationChanged and are kept for the locate button. Map lifecycle calls are forwarded from the
 * activity's own. The popup and its dimming mask are opened by showMapPopup and closed by
 * hideMapPopup from the cancel button, back key, outside touch or onStop.
 */
package com.hk515.patient.visit;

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
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.utils.GeoUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.TitleBar;

import java.util.List;

public class HospitalMapActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, LocationSource {
    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient;
    private OnLocationChangedListener locationChangedListener;
    /**
     * Last fix with error code 0, used by the locate button.
     */
    private AMapLocation currentLocation;
    private Button navigateButton, locateButton;
    private TitleBar titleBar;
    /**
     * Overlay dimmed to alpha 0.65 while the popup is open.
     */
    private View maskView;
    private PopupWindow mapPopup;
    private AlphaAnimation fadeInAnimation, fadeOutAnimation;
    private GeoUtils.Coordinate destination;
    private String hospitalName;

    @Override
    protected void initView() {
        setContentView(R.layout.ar);
        mapView = (MapView) findViewById(R.id.m1);
        navigateButton = (Button) findViewById(R.id.m2);
        locateButton = (Button) findViewById(R.id.m3);
        titleBar = (TitleBar) findViewById(R.id.ck);
        maskView = findViewById(R.id.g8);
        // The fades run between alpha 0 and 0.65 over the platform's short animation time.
        fadeInAnimation = new AlphaAnimation(0, 0.65f);
        fadeOutAnimation = new AlphaAnimation(0.65f, 0);
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        fadeInAnimation.setDuration(duration);
        fadeOutAnimation.setDuration(duration);
        navigateButton.setOnClickListener(this);
        locateButton.setOnClickListener(this);
        initMap();
    }

    @Override
    public void initData() {
        hospitalName = getIntent().getStringExtra("Hospital_Name");
        // Fixed default coordinates are used when the intent lacks them.
        double longitude = getIntent().getDoubleExtra("Longitude", 113.936677);
        double latitude = getIntent().getDoubleExtra("Latitude", 22.543962);
        if (!StringUtils.isEmpty(hospitalName)) {
            titleBar.setTextTitle(hospitalName);
        }
        destination = new GeoUtils.Coordinate(latitude, longitude);
        LatLng latLng = new LatLng(destination.getLatitude(), destination.getLongitude());
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.jd));
        aMap.addMarker(options);
        aMap.setMyLocationStyle(locationStyle);
        // Centred on the hospital at zoom 16 with no tilt or bearing.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16f, 0f, 0f));
        aMap.moveCamera(update);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
        // The built-in location button is hidden; the activity's own locate button does this job.
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView must already be assigned when super.onCreate returns, or this call throws.
        mapView.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (null != locationClient) {
            locationClient.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates and drops the client, so the next activate builds a new one.
        deactivate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mapPopup != null && mapPopup.isShowing()) {
            hideMapPopup();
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
                showMapPopup();
                break;
            case R.id.m3:
                // Needs both a successful fix and an active listener. It pushes the fix to the
                // map's location layer and then recentres at zoom 16.
                if (currentLocation != null && locationChangedListener != null) {
                    if (currentLocation.getErrorCode() == 0) {
                        LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 16f, 0f, 0f));
                        locationChangedListener.onLocationChanged(currentLocation);
                        aMap.moveCamera(update);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open popup and consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mapPopup != null && mapPopup.isShowing()) {
                hideMapPopup();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMapPopup() {
        // bindPopupItems throws when no supported map app is installed; the toast has already been
        // shown, so the popup is simply not opened.
        mapPopup = null;
        View popupView = View.inflate(this, R.layout.dw, null);
        try {
            bindPopupItems(popupView);
        } catch (RuntimeException e) {
            return;
        }
        mapPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mapPopup.setOutsideTouchable(true);
        mapPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        // Touches outside the popup close it and are consumed.
        mapPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (mapPopup != null && mapPopup.isShowing()) {
                        hideMapPopup();
                    }
                    return true;
                }
                return false;
            }
        });
        maskView.setVisibility(View.VISIBLE);
        maskView.startAnimation(fadeInAnimation);
        // The alpha is set explicitly so the mask stays dimmed after the animation ends.
        maskView.setAlpha(0.65f);
        mapPopup.setAnimationStyle(R.style.ht);
        mapPopup.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    private void bindPopupItems(View popupView) {
        View amapButtonGroup = popupView.findViewById(R.id.kz);
        View amapButton = popupView.findViewById(R.id.zq);
        View baiduButtonGroup = popupView.findViewById(R.id.l1);
        View baiduButton = popupView.findViewById(R.id.zr);
        View cancelButton = popupView.findViewById(R.id.tm);
        boolean hasBaiduMap = false, hasAmap = false;
        // Scans installed packages, ignoring case, for the two supported map apps; a missing app's
        // rows are hidden.
        List<ApplicationInfo> installedApplications = getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : installedApplications) {
            if ("com.baidu.BaiduMap".equalsIgnoreCase(info.packageName)) {
                hasBaiduMap = true;
            }
            if ("com.autonavi.minimap".equalsIgnoreCase(info.packageName)) {
                hasAmap = true;
            }
        }
        if (!hasAmap) {
            amapButtonGroup.setVisibility(View.GONE);
            amapButton.setVisibility(View.GONE);
        }
        if (!hasBaiduMap) {
            baiduButtonGroup.setVisibility(View.GONE);
            baiduButton.setVisibility(View.GONE);
        }
        // With neither app present the exception aborts popup creation in showMapPopup.
        if (!hasAmap && !hasBaiduMap) {
            ToastUtils.show("未发现地图应用，请安装高德或百度地图重试");
            throw new RuntimeException("未安装地图应用");
        }
        View.OnClickListener listener;
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Intent.ACTION_VIEW);
                switch (v.getId()) {
                    case R.id.zq:
                        intent.setPackage("com.autonavi.minimap");
                        // Opens the first app's map view with the hospital name and destination
                        // coordinates.
                        intent.setData(Uri.parse("androidamap://viewMap?sourceApplication="
                                + "健康通"
                                + "&poiname=" + hospitalName
                                + "&lat=" + destination.getLatitude()
                                + "&lon=" + destination.getLongitude()
                                + "&dev=0"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show("请安装高德地图");
                        }
                        break;
                    case R.id.zr:
                        intent.setPackage("com.baidu.BaiduMap");
                        // Opens a marker in the second app; the destination is passed as gcj02
                        // coordinates.
                        intent.setData(Uri.parse("bdapp://map/marker?location="
                                + destination.getLatitude() + "," + destination.getLongitude()
                                + "&title=" + hospitalName
                                + "&content=" + hospitalName
                                + "&coord_type=gcj02"
                                + "&src=健康通"));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.show("请安装百度地图");
                        }
                        break;
                    case R.id.tm:
                        hideMapPopup();
                        break;
                }
            }
        };
        amapButton.setOnClickListener(listener);
        baiduButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    /**
     * Expects mapPopup to be non-null; the back key, onStop and the outside-touch handler check
     * this, and the cancel button exists only on a popup that was built.
     */
    private void hideMapPopup() {
        maskView.startAnimation(fadeOutAnimation);
        // Alpha is reset before hiding so the next fade-in starts clean.
        maskView.setAlpha(0);
        maskView.setVisibility(View.GONE);
        mapPopup.dismiss();
    }

    /**
     * 定位结果回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // Error code 0 means a usable fix; it re-enables the locate button if a listener is
            // active, and other codes are only logged.
            if (location.getErrorCode() == 0) {
                if (locationChangedListener != null && !locateButton.isEnabled())
                    locateButton.setEnabled(true);
                currentLocation = location;
            } else {
                LogUtils.e("AmapError location Error, ErrCode:"
                        + location.getErrorCode() + ", errInfo:"
                        + location.getErrorInfo());
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        locationChangedListener = listener;
        // The client is created only once per activation; a repeated activate only swaps the
        // listener. It runs in high-accuracy mode and reports to onLocationChanged.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationListener(this);
            locationClient.setLocationOption(mLocationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener makes the locate button do nothing until the map activates again.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        locationClient = null;
    }
}
