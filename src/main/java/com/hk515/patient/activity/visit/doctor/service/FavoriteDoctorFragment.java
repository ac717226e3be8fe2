/*
 * Shows the patient's favourite doctors in a pull-to-refresh list, loaded from the server 20 at a
 * time. It supports deleting a favourite after a long-press confirmation and opening a doctor's
 * home page on tap. A single list, doctors, is shared by the paging callback, the delete callback,
 * the adapter and the result handler. The first page builds a new adapter over that list, and
 * later pages are appended to it. The refresh direction is switched to BOTH only after a full page
 * arrives, which is what lets a bottom swipe request the next page. A tap stores the row position
 * so that a RESULT_OK for request 4097, forwarded by the host activity, can remove that row.
 */
package com.hk515.patient.activity.visit.doctor.service;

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
import com.hk515.patient.activity.base.BasePagerFragment;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.visit.doctor.favorite.FavoriteJsonParser;
import com.hk515.patient.activity.visit.doctor.info.DoctorHomePageActivity;
import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.entity.DoctorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FavoriteDoctorFragment extends BasePagerFragment implements SwipyRefreshLayout.OnRefreshListener {
    private View rootView;
    private MyListView listView;
    private ArrayList<DoctorInfo> doctors;
    private FavoriteDoctorAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * Row position of the last tapped doctor, read back in onActivityResult to decide which entry
     * to remove.
     */
    private int clickedPosition;

    public static FavoriteDoctorFragment newInstance() {
        return new FavoriteDoctorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the fragment, so initViews runs once and later calls
        // return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cd, null);
            initViews();
        }
        return rootView;
    }

    public void initViews() {
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        // Only pull-down is allowed until a full page shows that more items may exist.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        listView = (MyListView) rootView.findViewById(R.id.v0);
        listView.setDivider(getResources().getDrawable(R.color.ad));
        listView.setDividerHeight(1);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final DoctorInfo doctor = (DoctorInfo) adapter.getItem(position);
                // The confirmation dialog names the doctor, and the delete request is sent only
                // from onConfirm.
                DialogUtils.showConfirmDialog(getActivity(), "是否删除收藏医生" + doctor.getDoctorName() + "?", "确定", "取消", new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Map<String, Object> params = new HashMap<>();
                        // The server deletes by the favourite record id, not by the doctor id.
                        params.put("patientUserCollectId", doctor.getCollectedId());
                        JsonCallback callback = new JsonCallback() {
                            @Override
                            public void onSuccessWithData(JSONObject result, JSONObject bodyData, String toast) {
                                // A body code of 0 means the delete succeeded; any other code
                                // shows the server's toast text and keeps the list unchanged.
                                if (bodyData.optInt("code") == 0) {
                                    // The entry is removed by object rather than by the position
                                    // from the long-press moment, since the list may have been
                                    // reloaded before this reply arrives.
                                    doctors.remove(doctor);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.show(toast);
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject result, String error) {
                            }

                            @Override
                            public void onError(String error) {
                            }
                        };

                        RequestConfig requestConfig = new RequestConfig();
                        // Reuses the fragment's tag, the same one used for list queries.
                        requestConfig.setParams(params).setTag(FavoriteDoctorFragment.this.tag);
                        requestConfig.setErrorMessage("正在取消，请稍候");
                        requestConfig.setActivity(getActivity());
                        requestConfig.setCallback(callback);
                        HttpManager.getInstance(getActivity()).deleteCollect(requestConfig);
                    }
                }, null);
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the home page.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DoctorInfo doctor = (DoctorInfo) adapter.getItem(position);
                // Saved so the entry can be removed if the home page later returns RESULT_OK.
                clickedPosition = position;
                Bundle bundle = new Bundle();
                bundle.putString("DoctorId", doctor.getDoctorId());
                bundle.putInt("Doctor_Type", doctor.getDoctorType());
                // Request code 4097 is the one onActivityResult checks.
                ActivityNavigator.startForResult(FavoriteDoctorFragment.this, DoctorHomePageActivity.class, bundle, 4097);
                DataReportManager.getInstance().reportAction("WD130021");
            }
        });
    }

    @Override
    public void lazyLoad() {
        // The first load starts at index 0 and shows the loading view over rootView.
        loadFavorites(0, true);
    }

    /**
     * startIndex is the offset of the first item to fetch; 0 replaces the list, while any other
     * value appends one more page of up to 20.
     */
    private void loadFavorites(final int startIndex, boolean showDialog) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);
        params.put("pageSize", 20);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject result, JSONObject bodyData, String toast) {
                // The list is created on the first reply, so it stays null until a load succeeds.
                if (doctors == null) {
                    doctors = new ArrayList<>();
                } else if (startIndex == 0) {
                    doctors.clear();
                }
                List<DoctorInfo> temp = FavoriteJsonParser.parseDoctors(bodyData);
                doctors.addAll(temp);
                // With nothing loaded, pull-to-refresh is switched off and the empty view is
                // shown.
                if (doctors.size() > 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                    StatusViewUtils.showEmptyView(rootView);
                }
                // A first page gets a new adapter over doctors; a later page only needs the
                // existing adapter notified.
                if (startIndex == 0) {
                    adapter = new FavoriteDoctorAdapter(doctors);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // A short page means the end was reached. For example, 20 items turn on BOTH, and
                // the next bottom pull asks for index 20; a reply of 7 switches back to TOP only.
                if (temp.size() < 20) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // Stops the spinner of whichever pull started this load.
                refreshLayout.setRefreshing(false);
            }

            // A reply without body data or a failed request only stops the spinner and leaves the
            // list as it was.
            @Override
            public void onSuccess(JSONObject result, String error) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String error) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setParams(params).setTag(tag);
        requestConfig.setActivity(getActivity());
        requestConfig.setCallback(callback);
        // The loading view is attached only when showDialog is true; swipe refreshes pass false
        // and rely on the spinner.
        requestConfig.setView(showDialog ? rootView : null);
        // The second argument is true for any page after the first.
        HttpManager.getInstance(getActivity()).queryDoctorCollect(requestConfig, startIndex != 0);
    }

    @Override
    public void onPageVisible() {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A pull from the top reloads from 0; a pull from the bottom asks for the items after
        // those already held, e.g. 40 held gives startIndex 40.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadFavorites(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadFavorites(doctors.size(), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Reached through MyDoctorActivity, which forwards RESULT_OK results to the fragment of
        // the visible page.
        if (responseCode == Activity.RESULT_OK && requestCode == 4097) {
            // Removes by the stored tap position, so it assumes the list has not changed since the
            // tap.
            doctors.remove(clickedPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the cached root from its old parent so onCreateView can return it again; a view
        // that still has a parent cannot be added to another.
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    /**
     * Supplies a DoctorHolder for each row of the list given to it.
     */
    private class FavoriteDoctorAdapter extends ListBaseAdapter {

        public FavoriteDoctorAdapter(List mDataList) {
            super(mDataList);
        }

        @Override
        public ViewHolder getHolder() {
            return new DoctorHolder();
        }
    }

    /**
     * createView inflates a row and keeps its child views in fields, and bindView fills those
     * fields from the row's DoctorInfo, so createView has to run first.
     */
    class DoctorHolder extends ViewHolder<DoctorInfo> {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView jobView;
        private TextView departmentView;
        private TextView hospitalView;
        private TextView goodAtView;
        private TextView scoreView;
        private RelativeLayout rowLayout;

        @Override
        public void bindView() {
            DoctorInfo doctor = getData();
            // The name is passed through nullToEmpty; the other text fields are set as returned.
            nameView.setText(StringUtils.nullToEmpty(doctor.getDoctorName()));
            jobView.setText(doctor.getJob());
            departmentView.setText(doctor.getDepartment());
            hospitalView.setText(doctor.getHospitalName());
            scoreView.setText(doctor.getRecommendScore());
            // An empty specialty falls back to a fixed placeholder text.
            if (!StringUtils.isEmpty(doctor.getGoodAt())) {
                goodAtView.setText(doctor.getGoodAt());
            } else {
                goodAtView.setText("暂无擅长简介");
            }
            AppLogger.e(doctor.getIconUrl());
            // nullToEmpty keeps a null icon URL from being passed to Uri.parse.
            avatarView.setImageURI(Uri.parse(StringUtils.nullToEmpty(doctor.getIconUrl())));
        }

        @Override
        public View createView() {
            View view = View.inflate(getActivity(), R.layout.cs, null);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.w0);
            nameView = (TextView) view.findViewById(R.id.w2);
            jobView = (TextView) view.findViewById(R.id.w3);
            departmentView = (TextView) view.findViewById(R.id.w4);
            hospitalView = (TextView) view.findViewById(R.id.w5);
            goodAtView = (TextView) view.findViewById(R.id.w7);
            rowLayout = (RelativeLayout) view.findViewById(R.id.w6);
            scoreView = (TextView) view.findViewById(R.id.w8);
            return view;
        }
    }
}
