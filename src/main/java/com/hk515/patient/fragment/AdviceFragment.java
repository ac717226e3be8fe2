/*
 * Shows a per-city list of doctors below an advertisement header, with pull-down to reload and
 * pull-up to load one more page. On first display, loadFromCache uses a fresh cached first page
 * and ad array when both exist. If either is missing, expired or empty, it fetches the ad block
 * and the first five doctors from the network. The shared isLoadingMore flag, set before each
 * request, tells the response handlers whether to replace the list or append to it. A
 * "location_changed" broadcast forces a full reload, and onDestroy writes the first five doctors
 * and the ads back to the cache.
 */
package com.hk515.patient.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.advice.CaptureActivity;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.advice.FamousDoctorActivity;
import com.hk515.patient.advice.FindDoctorActivity;
import com.hk515.patient.advice.SearchActivity;
import com.hk515.patient.base.BaseFragment;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.MainActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.entity.CacheObject;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.GetEntity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.CacheManager;
import com.hk515.patient.utils.CityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.PreferenceUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.DoctorItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdviceFragment extends BaseFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener{

    private View rootView;
    private ListView listView;
    private View headerView2;
    private View footerView;
    private Button viewAllButton;
    private RelativeLayout findDoctorLayout;
    private RelativeLayout famousDoctorLayout;
    private RelativeLayout emptyLayout;
    private TextView titleText, moreText;
    private DoctorListAdapter listAdapter;
    private SwipyRefreshLayout refreshLayout;
    private LocationChangedReceiver receiver;
    /**
     * True after a load-more appended rows; initData reads it to put the footer back on a
     * recreated view. It must be set before initData's else branch runs, because unboxing a null
     * Boolean there would throw.
     */
    private Boolean footerShown;
    /**
     * Set before each doctor request so the callbacks know whether the response is the first page
     * (replace) or the next page (append).
     */
    private boolean isLoadingMore;
    /**
     * Kept after loadFromCache so the failure callbacks can fall back to its list even when it had
     * expired.
     */
    private CacheObject cachedData;
    /**
     * Ensures onPagePause from setUserVisibleHint only follows an onPageResume that it sent
     * itself.
     */
    private boolean visibleHintSent;
    private JSONArray adviceArray = new JSONArray();
    private ArrayList<DoctorInfo> doctorList = new ArrayList<>();
    /**
     * The ad key is not city-scoped, while the doctor key below is prefixed with the city id so
     * each city keeps its own cached first page.
     */
    private final String adviceArrayKey = "ADVICE_ADV_ARRAY";
    private final String cityDoctorKey = "SAVE_CITY_DOC";
    /**
     * Consecutive touch timestamps that the touch listener in initData compares.
     */
    private long lastTouchTime;
    private long previousTouchTime;
    /**
     * Set only by successful network responses, so a session that only displayed cached data
     * writes nothing back in onDestroy.
     */
    private boolean listLoaded;
    private boolean adviceLoaded;

    @Override
    public View createContentView( LayoutInflater inflater ) {
        rootView = inflater.inflate( R.layout.c_, null );
        listView = (ListView)rootView.findViewById( R.id.u7 );
        // The header and footer are inflated apart from the list and attached later with
        // addHeaderView and addFooterView.
        headerView2 = View.inflate( activity, R.layout.co, null );
        footerView = View.inflate( activity, R.layout.c7, null );
        findDoctorLayout = (RelativeLayout)headerView2.findViewById( R.id.vn );
        famousDoctorLayout = (RelativeLayout)headerView2.findViewById( R.id.vu );
        titleText = (TextView)famousDoctorLayout.findViewById( R.id.vv );
        moreText = (TextView)famousDoctorLayout.findViewById( R.id.vw );
        viewAllButton = (Button)footerView.findViewById( R.id.u2 );
        emptyLayout = (RelativeLayout)rootView.findViewById( R.id.ro );
        refreshLayout = (SwipyRefreshLayout)rootView.findViewById( R.id.ik );
        // The cast truncates the density, e.g. 2.75 becomes 2, giving a 200 px trigger distance
        // instead of 275.
        int refreshDis = (int)( getResources().getDisplayMetrics().density );
        refreshLayout.setmRefreshYDis( refreshDis * 100 );
        refreshLayout.setEnabled( true );
        // BOTH allows pull-down refresh and pull-up load-more until a handler narrows it to TOP.
        refreshLayout.setDirection( SwipyRefreshLayoutDirection.BOTH );
        refreshLayout.initRefresh();
        refreshLayout.setOnRefreshListener( this );
        return rootView;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        receiver = new LocationChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction( "location_changed" );
        // Registered here and unregistered in onDestroy, so a location change reloads data even
        // while this tab is not shown.
        activity.registerReceiver( receiver, filter );
        // Compared with MainActivity.getCurrentTab() to tell whether this fragment is the visible
        // tab.
        setPageIndex( 1 );
    }

    @Override
    public void initData() {
        moreText.setVisibility( View.VISIBLE );
        titleText.setText( "名医堂" );
        viewAllButton.setText( "查看所有知名医生" );
        headerView2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
            }
        } );
        CacheKeyUtils.bindClicks( this, headerView2, new int[]{ R.id.vj, R.id.vl, R.id.vn, R.id.vu } );
        viewAllButton.setOnClickListener( this );
        isFirstLoad = true;
        isLoadingMore = false;
        // Adds the header before any setAdapter call below, which older ListView versions require.
        refreshHeader();
        if( listAdapter == null ) {
            footerShown = false;
            loadFromCache();
        }
        else {
            listView.setAdapter( listAdapter );
            // Removing before adding keeps a single footer, and TOP stops a second load-more,
            // since onRefresh only ever asks for the page at offset 5.
            if( footerShown ) {
                refreshLayout.setDirection( SwipyRefreshLayoutDirection.TOP );
                listView.removeFooterView( footerView );
                listView.addFooterView( footerView );
            }

            if( doctorList.size() > 0 ) {
                emptyLayout.setVisibility( View.GONE );
            }
            else {
                emptyLayout.setVisibility( View.VISIBLE );
                refreshLayout.setDirection( SwipyRefreshLayoutDirection.TOP );
            }
        }

        // Re-enable pull to refresh once touches are more than 500 ms apart
        MainActivity.TouchListener listener = new MainActivity.TouchListener() {
            @Override
            public void onTouch( MotionEvent event ) {
                lastTouchTime = System.currentTimeMillis();
                // Touches at 1000 and 1400 ms are 400 ms apart and leave refresh as it is; touches
                // at 1000 and 1600 ms re-enable it.
                if( lastTouchTime - previousTouchTime > 500 ) {
                    refreshLayout.setEnabled( true );
                }
                previousTouchTime = lastTouchTime;
            }
        };

        ( (MainActivity)getActivity() ).addTouchListener( listener );
    }

    /**
     * A fresh cache entry with doctors is shown without any request. A fresh but empty entry, an
     * expired one or no entry shows the loading view and calls loadData.
     */
    private void loadFromCache() {
        cachedData = CacheManager.getInstance( activity ).getCacheObject( CacheKeyUtils
                .buildKey( "", CityUtils.getCityId( activity ) + cityDoctorKey, false ) );
        if( cachedData != null ) {
            if( !cachedData.isOutOfDate() ) {
                adviceArray = CacheManager.getInstance( activity ).getJsonArray(
                        CacheKeyUtils.buildKey( "", adviceArrayKey, false ) );
                if( adviceArray != null ) {
                    // Removing the header before loadAdvertisements and adding it back after keeps
                    // exactly one copy of it in the list.
                    listView.removeHeaderView( headerView2 );
                    loadAdvertisements( adviceArray, listView, refreshLayout, "咨询" );
                    listView.addHeaderView( headerView2 );
                }

                doctorList = (ArrayList)cachedData.getObject();
                if( doctorList != null && doctorList.size() > 0 ) {
                    listAdapter = new DoctorListAdapter( doctorList );
                    listView.setAdapter( listAdapter );
                }
                else {
                    DialogUtils.showLoading( rootView );
                    loadData();
                }
            }
            else {
                DialogUtils.showLoading( rootView );
                loadData();
            }
        }
        else {
            // The preference only records that this screen was entered once; both branches then
            // load from the network.
            if( PreferenceUtils.getBoolean( activity, alreadyInAdviceKey, false ) ) {
                DialogUtils.showLoading( rootView );
                loadData();
            }
            else {
                DialogUtils.showLoading( rootView );
                PreferenceUtils.putBoolean( activity, alreadyInAdviceKey, true );
                loadData();
            }
        }
    }

    /**
     * Sends two independent requests whose callbacks may run in either order: the ad block, and
     * the first five doctors.
     */
    private void loadData() {
        requestBlockDoctors();
        loadDoctorPage( 0, 5 );
    }

    private void requestBlockDoctors() {
        HashMap<String, Object> params = new HashMap<>();
        params.put( "blockType", 5 );
        params.put( "cityId", CityUtils.getCityId( activity ) );
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess( JSONObject headerObj, JSONObject response, String msg ) {
                // optJSONArray yields null when "data" is absent or not an array, in which case
                // the header is left as it was.
                adviceArray = response.optJSONArray( "data" );
                adviceLoaded = true;
                if( adviceArray != null ) {
                    loadAdvertisements( adviceArray, listView, refreshLayout, "咨询" );
                    listView.removeHeaderView( headerView2 );
                    listView.addHeaderView( headerView2 );
                    if( null != getActivity() ) {
                        // The ad pager is refreshed only when this fragment is the current tab.
                        if( ( (MainActivity)getActivity() ).getCurrentTab() == getPageIndex() ) {
                            getAdvViewPager().refresh();
                        }
                    }
                }
            }

            @Override
            public void onFailure( JSONObject headerObj, String msg ) {

            }

            @Override
            public void onError( String msg ) {

            }
        };
        RequestBuilder builder = new RequestBuilder().setParams( params ).setCallback( callback );
        RequestManager.getInstance( activity ).enqueue( builder );
    }

    private void loadDoctorPage( final int startIndex, final int pageSize ) {
        HashMap<String, Object> params = new HashMap<>();
        params.put( "cityId", CityUtils.getCityId( activity ) );
        params.put( "startIndex", startIndex );
        params.put( "pageSize", pageSize );
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess( JSONObject headerObj, JSONObject response, String msg ) {
                DialogUtils.hideLoading( rootView );
                JSONArray data = response.optJSONArray( "data" );
                listLoaded = true;
                if( data == null || data.length() <= 0 ) {
                    if( isLoadingMore ) {
                        footerShown = false;
                        ToastUtils.showToast( "没有更多数据了" );
                    }
                    else {
                        // Clearing reuses the existing list object; a new one is made only when
                        // the cache had supplied null.
                        if( doctorList != null ) {
                            doctorList.clear();
                        }
                        else {
                            doctorList = new ArrayList<>();
                        }
                        listAdapter = new DoctorListAdapter( doctorList );
                        listView.setAdapter( listAdapter );
                        emptyLayout.setVisibility( View.VISIBLE );
                    }
                    // With nothing more to show, only pull-down stays allowed.
                    refreshLayout.setDirection( SwipyRefreshLayoutDirection.TOP );
                }
                else {
                    if( !isLoadingMore ) {
                        emptyLayout.setVisibility( View.GONE );
                        listView.removeFooterView( footerView );
                        // A null list means any adapter wraps a stale list, so the adapter is
                        // dropped and rebuilt below around the new one.
                        if( doctorList == null ) {
                            doctorList = new ArrayList<>();
                            listAdapter = null;
                        }
                        doctorList.clear();
                        GetEntity.getDocInfoList( response, doctorList );
                        if( listAdapter != null ) {
                            // The adapter already wraps doctorList, so refilling it in place only
                            // needs a notify.
                            listAdapter.notifyDataSetChanged();
                        }
                        else {
                            listAdapter = new DoctorListAdapter( doctorList );
                            listView.setAdapter( listAdapter );
                        }

                    }
                    else {
                        // Appends to the rows already loaded, e.g. 5 rows plus the page at offset
                        // 5 gives up to 10.
                        GetEntity.getDocInfoList( response, doctorList );
                        listView.removeFooterView( footerView );
                        // The footer is re-added after the new rows so it stays the last item.
                        listView.addFooterView( footerView );
                        footerShown = Boolean.valueOf( true );
                        if( listAdapter != null ) {
                            listAdapter.notifyDataSetChanged();
                        }

                    }
                }
                refreshLayout.setRefreshing( false );
            }

            @Override
            public void onFailure( JSONObject headerObj, String msg ) {
                DialogUtils.hideLoading( rootView );
                refreshLayout.setRefreshing( false );
                // On a failed first load, falls back to the cached first page if one was read, even
                // if it had expired.
                if( cachedData != null && !isLoadingMore ) {
                    doctorList = (ArrayList)cachedData.getObject();
                    listAdapter = new DoctorListAdapter( doctorList );
                    listView.setAdapter( listAdapter );
                }
                else {
                    // Without a cache entry, or after a failed load-more, rebinds whatever rows
                    // are already in memory.
                    showCachedList();
                }
            }

            @Override
            public void onError( String msg ) {
                DialogUtils.hideLoading( rootView );
                refreshLayout.setRefreshing( false );
                if( cachedData != null && !isLoadingMore ) {
                    doctorList = (ArrayList)cachedData.getObject();
                    listAdapter = new DoctorListAdapter( doctorList );
                    listView.setAdapter( listAdapter );
                }
                else {
                    showCachedList();
                }
            }
        };
        RequestBuilder builder = new RequestBuilder();
        builder.setParams( params ).setCallback( callback ).setShowLoading( false ).setLoadingView( rootView )
                .setContext( getActivity() ).setIntercept( false );
        // The load-more flag is passed to send along with the builder.
        RequestManager.getInstance( getActivity() ).send( builder, isLoadingMore );
    }

    private void showCachedList() {
        listAdapter = new DoctorListAdapter( doctorList );
        listView.setAdapter( listAdapter );
        refreshLayout.setDirection( SwipyRefreshLayoutDirection.TOP );
        // Shows the empty view only when no rows are left to display.
        if( doctorList.size() == 0 ) {
            emptyLayout.setVisibility( View.VISIBLE );
        }
    }

    /**
     * Rebuilds the ad header from the current adviceArray, reattaching the header view so it
     * appears once.
     */
    private void refreshHeader() {
        listView.removeHeaderView( headerView2 );
        loadAdvertisements( adviceArray, listView, refreshLayout, "咨询" );
        listView.addHeaderView( headerView2 );
    }

    @Override
    public void onClick( View v ) {
        // The last two cases open the same screen.
        switch( v.getId() ) {
        case R.id.vj:
            IntentUtils.startActivity( activity, CaptureActivity.class );
            break;
        case R.id.vl:
            Bundle searchBundle = new Bundle();
            searchBundle.putInt( "SEARCH_TYPE", 2 );
            searchBundle.putInt( "DOC_TYPE", 1 );
            IntentUtils.startActivity( activity, SearchActivity.class, searchBundle );
            break;
        case R.id.vn:
            IntentUtils.startActivity( activity, FindDoctorActivity.class );
            break;
        case R.id.vu:
            openFamousDoctor();
            break;
        case R.id.u2:
            openFamousDoctor();
            break;
        }
    }

    private void openFamousDoctor() {
        IntentUtils.startActivity( activity, FamousDoctorActivity.class );
    }

    @Override
    public void onRefresh( SwipyRefreshLayoutDirection direction ) {
        // Pull-up fetches five doctors from offset 5, which is always the second page, then allows
        // only pull-down. Pull-down reloads the ads and doctors 0 to 4 and allows both directions
        // again.
        switch( direction ) {
        case BOTH:
            break;
        case BOTTOM:
            isLoadingMore = true;
            loadDoctorPage( 5, 5 );
            refreshLayout.setDirection( SwipyRefreshLayoutDirection.TOP );
            break;
        case TOP:
            isLoadingMore = false;
            requestBlockDoctors();
            loadDoctorPage( 0, 5 );
            refreshLayout.setDirection( SwipyRefreshLayoutDirection.BOTH );
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle callbacks report a page resume only when this is the current tab; tab switches
        // are reported through setUserVisibleHint.
        if( ( (MainActivity)getActivity() ).getCurrentTab() == getPageIndex() ) {
            onPageResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if( ( (MainActivity)getActivity() ).getCurrentTab() == getPageIndex() ) {
            onPagePause();
        }
    }

    @Override
    public void setUserVisibleHint( final boolean isVisibleToUser ) {
        super.setUserVisibleHint( isVisibleToUser );
        if( isVisibleToUser ) {
            // The page code is set before onPageResume so the resume is reported under it.
            setPageCode( "ZX1000" );
            visibleHintSent = true;
            onPageResume();
        }
        else {
            // Pauses only if this method earlier sent the matching resume.
            if( visibleHintSent ) {
                onPagePause();
                visibleHintSent = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver( receiver );
        // Only the first five doctors are cached
        ArrayList<DoctorInfo> cacheList = new ArrayList<>();
        if( doctorList != null ) {
            cacheList.addAll( doctorList.size() >= 5 ? doctorList.subList( 0, 5 ) : doctorList );
        }
        if( listLoaded ) {
            CacheManager.getInstance( activity ).putObject(
                    CacheKeyUtils.buildKey( "", CityUtils.getCityId( activity ) + cityDoctorKey, false ), cacheList );
        }
        if( adviceLoaded ) {
            CacheManager.getInstance( activity ).putJsonArray( CacheKeyUtils.buildKey( "", adviceArrayKey, false ), adviceArray );
        }
    }

    class LocationChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive( Context context, Intent intent ) {
            // Resets the load-more state and footer, then reloads the ads and first page for the
            // new city and re-enables both pull directions.
            footerShown = false;
            isLoadingMore = false;
            listView.removeFooterView( footerView );
            DialogUtils.showLoading( rootView );
            loadData();
            refreshLayout.setDirection( SwipyRefreshLayoutDirection.BOTH );
        }
    }

    /**
     * Gives every row a DoctorHolder over the list passed in, which the callbacks may swap by
     * building a new adapter.
     */
    private class DoctorListAdapter extends ListBaseAdapter {

        public DoctorListAdapter( List data ) {
            super( data );
        }

        @Override
        public BaseViewHolder getHolder() {
            return new DoctorHolder();
        }
    }

    /**
     * createView builds one DoctorItem per row, and bind fills it with the row's doctor. The
     * doctor is kept so a click opens the home page of the doctor last bound to that row.
     */
    class DoctorHolder extends BaseViewHolder<DoctorInfo> implements View.OnClickListener {

        private DoctorItem itemView;
        private DoctorInfo doctor;
        private int position;

        @Override
        public void bind() {
            doctor = getItem();
            itemView.setData( doctor );
            position = getPosition();
            itemView.setOnClickListener( this );
        }

        @Override
        public View createView() {
            itemView = new DoctorItem( activity, 0 );
            return itemView;
        }

        @Override
        public void onClick( View view ) {
            LogUtils.error( "position:" + getPosition() );
            Bundle bundle = new Bundle();
            // DoctorHomePageActivity receives the doctor's id and type as extras.
            bundle.putString( "DoctorId", doctor.getDoctorId() );
            bundle.putInt( "Doctor_Type", doctor.getDoctorType() );
            IntentUtils.startActivity( activity, DoctorHomePageActivity.class, bundle );
        }
    }
}
