/*
 * Shows the user's favourite hospitals as a paged, pull-to-refresh page inside
 * MyFavoritesActivity. onPageSelected clears the page's state view and loads from index 0. Top and
 * bottom pulls reload from 0 or append from the current size in pages of 20. Rows use the shared
 * BaseHospitalListAdapter, which is rebuilt for the first page and notified for later ones. A tap
 * opens the hospital page, whose RESULT_OK removes that row, and a confirmed long press cancels
 * the favourite on the server. Both paths notify the host activity.
 */
package com.hk515.patient.mine.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseHospitalListAdapter;
import com.hk515.patient.base.BasePagerFragment;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.HospitalInfo;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.MyListView;
import com.hk515.patient.visit.HospitalHomePageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteHospitalFragment extends BasePagerFragment implements SwipyRefreshLayout.OnRefreshListener {

  private MyListView                 listView;
  private ArrayList<HospitalInfo>    hospitals;
  private BaseHospitalListAdapter    adapter;
  /**
   * Inflated once and kept across view destruction; onDestroyView detaches it so it can be shown
   * again.
   */
  private View                       rootView;
  private SwipyRefreshLayout         refreshLayout;
  /**
   * Index of the last tapped hospital, used when the hospital page returns RESULT_OK.
   */
  private int                        selectedPosition;

  public static FavoriteHospitalFragment newInstance() {
    FavoriteHospitalFragment fragment = new FavoriteHospitalFragment();
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.cd, null);
      initViews();
    }
    return rootView;
  }

  public void initViews() {
    refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ff);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.applyDefaultStyle();
    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

    listView = (MyListView) rootView.findViewById(R.id.v0);
    listView.setDivider(getResources().getDrawable(R.color.ad));
    listView.setDividerHeight(1);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Rows are read straight from the hospitals list by click position.
        HospitalInfo hosInfo = hospitals.get(position);
        selectedPosition = position;

        Bundle extras = new Bundle();
        extras.putString("HOS_ID", hosInfo.getHospitalId());
        IntentUtils.startFromFragmentForResult(FavoriteHospitalFragment.this, HospitalHomePageActivity.class, extras, 4097);

      }

    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
        final HospitalInfo hospital = hospitals.get(position);
        DialogUtils2.showConfirmDialog(getActivity(), "是否删除收藏" + hospital.getHospitalName() + "?", "确定", "取消", new DialogUtils2.ConfirmListener() {

          @Override
          public void onConfirm() {
            Map<String, Object> params = new HashMap<>();
            // The favourite record's collect id identifies what to cancel.
            params.put("patientUserCollectId", hospital.getPatientUserCollectId());

            ResponseCallback callback = new ResponseCallback() {

              @Override
              public void onSuccess(JSONObject result, JSONObject content, String msg) {
                // Only code 0 removes the row, the hospital that was long-pressed.
                if (content.optInt("code") == 0) {
                  hospitals.remove(hospital);
                  adapter.notifyDataSetChanged();
                  //移除成功 通知父activity
                  MyFavoritesActivity activity = (MyFavoritesActivity) getActivity();
                  if (activity != null) {
                    activity.onHospitalUnfavorited();
                  }

                } else {
                  ToastUtils.show(msg);
                }
              }


              // Failure and error are ignored, leaving the row in place without a message.
              @Override
              public void onFailure(JSONObject result, String msg) {
              }


              @Override
              public void onError(String exceptionMsg) {
              }
            };

            RequestBuilder request = new RequestBuilder();
            request.setParams(params).setContext(getActivity()).setLoadingMessage("正在取消，请稍候...").setCallback(callback);
            RequestManager.getInstance(getActivity()).cancelFavorite(request);

          }

        }, null);
        // Consuming the long press stops the tap listener from also firing.
        return true;
      }

    });

  }


  @Override
  public void onPageSelected() {
    // Clears any empty view left from an earlier load before fetching again.
    DialogUtils.resetStateView(rootView);
    loadHospitals(0, true);
  }

  /**
   * fromUser is true only for the page-selection load, which is the only call that shows the
   * loading view.
   */
  private void loadHospitals(final int startIndex, boolean fromUser) {
    Map<String, Object> parameter = new HashMap<>();
    parameter.put("startIndex", startIndex);
    parameter.put("pageSize", 20);
    ResponseCallback callback = new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject result, JSONObject content, String msg) {
        // Offset 0 replaces the list and any other offset appends to it, as in a bottom pull from
        // 20 that yields 40 rows.
        if (hospitals == null) {
          hospitals = new ArrayList<>();
        } else {
          if (startIndex == 0) {
            hospitals.clear();
          }
        }
        List<HospitalInfo> getedHospitals = FavoriteParser.parseHospitals(content);
        hospitals.addAll(getedHospitals);
        if (hospitals.size() > 0) {
          refreshLayout.setEnabled(true);
        } else {
          // An empty result turns off pull-to-refresh and shows the empty view.
          refreshLayout.setEnabled(false);
          DialogUtils.showEmptyView(rootView);
        }
        // A new adapter for the first page, notification for later ones; both read the same
        // hospitals list.
        if (startIndex == 0) {
          adapter = new BaseHospitalListAdapter(hospitals, getActivity());
          listView.setAdapter(adapter);
        } else {
          adapter.notifyDataSetChanged();
        }
        // Fewer than 20 results means the last page, so only pull-down remains; a full page of 20
        // also allows pull-up.
        if (getedHospitals.size() < 20) {
          //没有更多了
          refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        } else {
          refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        }
        refreshLayout.setRefreshing(false);
      }


      @Override
      public void onFailure(JSONObject result, String msg) {
        refreshLayout.setRefreshing(false);
      }


      @Override
      public void onError(String exceptionMsg) {
        refreshLayout.setRefreshing(false);
      }

    };
    RequestBuilder request = new RequestBuilder();
    request.setCallback(callback).setParams(parameter).setLoadingView(fromUser ? rootView : null).setContext(getActivity());
    // The second argument is true for pages after the first.
    RequestManager.getInstance(getActivity()).getFavoriteHospitals(request, startIndex != 0);

  }

  @Override
  public void onPageUnselected() {
  }

  @Override
  public void onRefresh(SwipyRefreshLayoutDirection direction) {
    if (direction == SwipyRefreshLayoutDirection.TOP) {
      loadHospitals(0, false);
    } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
      // The list size is the offset for the next page.
      loadHospitals(hospitals.size(), false);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 4097) {
        // Drops the row by the index saved at tap time, then tells the host activity.
        hospitals.remove(selectedPosition);
        adapter.notifyDataSetChanged();
        //移除成功 通知父activity
        ((MyFavoritesActivity) getActivity()).onHospitalUnfavorited();
      }
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    //从父布局移除缓存的rootView，以便复用
    ((ViewGroup) rootView.getParent()).removeView(rootView);
  }

}
