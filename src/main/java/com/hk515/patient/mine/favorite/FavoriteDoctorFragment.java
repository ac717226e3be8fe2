/*
 * Shows the user's favourite doctors as a paged, pull-to-refresh page inside MyFavoritesActivity.
 * Loading starts in onPageSelected from index 0. A top pull reloads from 0, and a bottom pull
 * loads from the current list size. Each response replaces or extends the shared doctors list,
 * rebuilds or notifies the adapter, and enables bottom paging only after a full page of 20. A
 * confirmed long press cancels the favourite on the server, and a tap opens the doctor page, whose
 * RESULT_OK removes the tapped row. Both paths tell the host activity.
 */
package com.hk515.patient.mine.favorite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.advice.DoctorHomePageActivity;
import com.hk515.patient.base.BasePagerFragment;
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteDoctorFragment extends BasePagerFragment implements SwipyRefreshLayout.OnRefreshListener {

  private MyListView                 listView;
  private ArrayList<DoctorInfo>      doctors;
  private DoctorListAdapter          adapter;
  /**
   * Kept across view destruction, so onCreateView inflates and wires the views only once;
   * onDestroyView detaches it so it can be returned to a new container.
   */
  private View                       rootView;
  private SwipyRefreshLayout         refreshLayout;
  /**
   * Index of the last tapped row, read by onActivityResult to decide which doctor to drop.
   */
  private int                        selectedPosition;

  public static FavoriteDoctorFragment newInstance() {
    FavoriteDoctorFragment fragment = new FavoriteDoctorFragment();
    return fragment;
  }

  @Nullable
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
    // Divider is the R.color.ad colour drawn one pixel high.
    listView.setDividerHeight(1);

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
        final DoctorInfo doctor = (DoctorInfo) adapter.getItem(position);
        DialogUtils2.showConfirmDialog(getActivity(), "是否删除收藏医生" + doctor.getDoctorName() + "?", "确定", "取消", new DialogUtils2.ConfirmListener() {

          @Override
          public void onConfirm() {
            Map<String, Object> params = new HashMap<>();
            // The request names the favourite record by its collect id, not the doctor id.
            params.put("patientUserCollectId", doctor.getCollectedId());

            ResponseCallback callback = new ResponseCallback() {

              @Override
              public void onSuccess(JSONObject content, JSONObject result, String msg) {
                // Only code 0 removes the row, found by the doctor itself, since a reload in
                // between would shift the long-press position.
                if (result.optInt("code") == 0) {
                  doctors.remove(doctor);
                  adapter.notifyDataSetChanged();
                  //移除成功 通知父activity
                  MyFavoritesActivity activity = (MyFavoritesActivity) getActivity();
                  // The response can arrive after the fragment has left its activity, so a null
                  // activity skips the notification instead of crashing.
                  if (activity != null) {
                    activity.onDoctorUnfavorited();
                  }
                } else {
                  ToastUtils.show(msg);
                }

              }

              // Failure and error do nothing here, so the row stays and no message is shown.
              @Override
              public void onFailure(JSONObject result, String msg) {
              }


              @Override
              public void onError(String exceptionMsg) {
              }

            };
            RequestBuilder request = new RequestBuilder().setParams(params);
            request.setLoadingMessage("正在取消，请稍候");
            request.setContext(getActivity()).setCallback(callback);
            RequestManager.getInstance(getActivity()).cancelFavorite(request);

          }

        }, null);
        // Returning true consumes the long press, so the tap listener does not also open the
        // doctor page.
        return true;
      }

    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        DoctorInfo doctorInfo = (DoctorInfo) adapter.getItem(position);
        selectedPosition = position;

        Bundle extras = new Bundle();
        extras.putString("DoctorId", doctorInfo.getDoctorId());
        extras.putInt("Doctor_Type", doctorInfo.getDoctorType());
        // 4097 is the code onActivityResult checks before removing selectedPosition.
        IntentUtils.startFromFragmentForResult(FavoriteDoctorFragment.this, DoctorHomePageActivity.class, extras, 4097);

      }

    });
  }


  @Override
  public void onPageSelected() {
    // Each time this page becomes visible, the list reloads from the first item with the loading
    // view shown.
    loadDoctors(0, true);
  }

  private void loadDoctors(final int startIndex, boolean isShowLoading) {
    Map<String, Object> parameter = new HashMap<>();
    parameter.put("startIndex", startIndex);
    // Fixed page size of 20, the same number the response handler compares against to detect the
    // last page.
    parameter.put("pageSize", 20);
    ResponseCallback callback = new ResponseCallback() {

      @Override
      public void onSuccess(JSONObject content, JSONObject result, String msg) {
        // An offset of 0 replaces the list, and any other offset appends; for example, with 20
        // rows a bottom pull asks from index 20 and the list grows to 40.
        if (doctors == null) {
          doctors = new ArrayList<DoctorInfo>();
        } else {
          if (startIndex == 0) {
            doctors.clear();
          }
        }
        List<DoctorInfo> mDoctors = FavoriteParser.parseDoctors(result);
        doctors.addAll(mDoctors);
        // With no doctors at all, pull-to-refresh is disabled and the empty view is shown over the
        // page.
        if (doctors.size() > 0) {
          refreshLayout.setEnabled(true);
        } else {
          refreshLayout.setEnabled(false);
          DialogUtils.showEmptyView(rootView);
        }
        // The first page gets a new adapter bound to the same list; later pages only notify the
        // existing one.
        if (startIndex == 0) {
          adapter = new DoctorListAdapter(doctors);
          listView.setAdapter(adapter);
        } else {
          adapter.notifyDataSetChanged();
        }
        // A short page means nothing is left: 7 results leave only pull-down, while exactly 20
        // enable both directions. A further pull may then return 0 and drop back to top only.
        if (mDoctors.size() < 20) {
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
    RequestBuilder request = new RequestBuilder().setParams(parameter);
    request.setContext(getActivity()).setCallback(callback);
    // The loading view is used only for the page-selection load; pull refreshes show just the
    // spinner.
    request.setLoadingView(isShowLoading ? rootView : null);
    // The second argument is true for every page after the first.
    RequestManager.getInstance(getActivity()).getFavoriteDoctors(request, startIndex != 0);
  }

  /**
   * Caches the row's views in initView; refreshView fills them from the bound DoctorInfo.
   */
  class DoctorViewHolder extends BaseViewHolder<DoctorInfo> {
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView jobView;
    private TextView departmentView;
    private TextView hospitalView;
    private TextView goodAtView;
    private TextView scoreView;
    private RelativeLayout   container;

    @Override
    public void refreshView() {
      DoctorInfo doctor = (DoctorInfo) getData();
      nameView.setText(StringUtils.nullToEmpty(doctor.getDoctorName()));
      jobView.setText(doctor.getJob());
      departmentView.setText(doctor.getDepartment());
      hospitalView.setText(doctor.getHospitalName());
      scoreView.setText(doctor.getRecommendScore());
      if (!StringUtils.isEmpty(doctor.getGoodAt())) {
        goodAtView.setText(doctor.getGoodAt());
      } else {
        // An empty or missing speciality text is replaced by fixed placeholder text.
        goodAtView.setText("暂无擅长简介");
      }
      LogUtils.e(doctor.getIconUrl());
      // nullToEmpty keeps Uri.parse from receiving null, which it cannot parse.
      avatarView.setImageURI(Uri.parse(StringUtils.nullToEmpty(doctor.getIconUrl())));
    }

    @Override
    public View initView() {
      View rootView = View.inflate(getActivity(), R.layout.cs, null);
      avatarView = (SimpleDraweeView) rootView.findViewById(R.id.w0);
      nameView = (TextView) rootView.findViewById(R.id.w2);
      jobView = (TextView) rootView.findViewById(R.id.w3);
      departmentView = (TextView) rootView.findViewById(R.id.w4);
      hospitalView = (TextView) rootView.findViewById(R.id.w5);
      goodAtView = (TextView) rootView.findViewById(R.id.w7);
      container = (RelativeLayout) rootView.findViewById(R.id.w6);
      scoreView = (TextView) rootView.findViewById(R.id.w8);
      return rootView;
    }

  }

  /**
   * Creates a DoctorViewHolder for each row the base adapter needs, over the list given to the
   * constructor.
   */
  private class DoctorListAdapter extends ListBaseAdapter {
    public DoctorListAdapter(List dataSource) {
      super(dataSource);
    }

    @Override
    public BaseViewHolder getHolder() {
      return new DoctorViewHolder();
    }
  }

  /**
   * Nothing is released when the page is hidden; the next onPageSelected reloads anyway.
   */
  @Override
  public void onPageUnselected() {
  }

  @Override
  public void onRefresh(SwipyRefreshLayoutDirection direction) {
    if (direction == SwipyRefreshLayoutDirection.TOP) {
      loadDoctors(0, false);
    } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
      // The current size is the offset of the next page.
      loadDoctors(doctors.size(), false);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 4097) {
        // Removes by index, using the position saved when the row was tapped.
        doctors.remove(selectedPosition);
        adapter.notifyDataSetChanged();
        //移除成功 通知父activity
        ((MyFavoritesActivity) getActivity()).onDoctorUnfavorited();
      }
    }
  }

  @Override
  public void onDestroyView() {
    // A view that still has a parent cannot be added to another container, so the cached root is
    // detached here for reuse by the next onCreateView.
    super.onDestroyView();
    //从父布局移除缓存的rootView，以便复用
    ((ViewGroup) rootView.getParent()).removeView(rootView);
  }

}
