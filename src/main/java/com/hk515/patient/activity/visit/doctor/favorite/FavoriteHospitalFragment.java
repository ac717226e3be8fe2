/*
 * Shows the user's favorite hospitals in a pull-to-refresh list. It loads them from HttpManager in
 * pages of 20 and merges each page into the shared hospitals list that the adapter reads.
 * onCreateView inflates the view and starts the first load only once, then keeps rootView for
 * later view recreations; onRefresh reloads from index 0 on a top pull and appends from the
 * current size on a bottom pull. A long click asks for confirmation, deletes the favorite on the
 * server and removes the entry locally on success. A tap opens the hospital home page and drops
 * the tapped entry when that page returns RESULT_OK.
 */
package com.hk515.patient.activity.visit.doctor.favorite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BasePagerFragment;
import com.hk515.patient.activity.base.adapter.BaseHospitalListAdapter;
import com.hk515.patient.activity.visit.hospital.info.HospitalHomeActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.entity.HospitalInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的收藏--医院
 */
public class FavoriteHospitalFragment extends BasePagerFragment implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Inflated once and returned on every later onCreateView; onDestroyView detaches it from its
     * parent so it can be attached to a new container.
     */
    private View rootView;
    private SwipyRefreshLayout refreshLayout;
    private MyListView listView;
    private BaseHospitalListAdapter adapter;
    /**
     * Backing list shared with the adapter: null until the first successful load, then cleared or
     * appended in place by loadHospitals and shrunk by deletions.
     */
    private ArrayList<HospitalInfo> hospitals;

    /**
     * Position of the last tapped row, read in onActivityResult to remove that row when the
     * hospital home page reports RESULT_OK.
     */
    private int clickedPosition;

    public static FavoriteHospitalFragment newInstance() {
        return new FavoriteHospitalFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The null check limits inflation and the first load to the first call; later calls return
        // the same view with its list and scroll state intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cd, null);

            initViews();
            StatusViewUtils.showLoadingView(rootView);

            // The first page is loaded with mustLive true so the request is bound to rootView,
            // which already shows the loading view.
            loadHospitals(0, true);
        }
        return rootView;
    }

    public void initViews() {
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        // Only top pull is enabled at first; bottom paging is switched on after a load returns a
        // full page.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);

        listView = (MyListView) rootView.findViewById(R.id.v0);
        listView.setDivider(getResources().getDrawable(R.color.ad));
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HospitalInfo info = hospitals.get(position);
                clickedPosition = position;
                // 进入医院主页
                Bundle bundle = new Bundle();
                bundle.putString("HOS_ID", info.getHospitalId());
                // Request code 4097 is matched in onActivityResult, which removes this entry when
                // the home page returns RESULT_OK.
                ActivityNavigator.startActivityForResult(FavoriteHospitalFragment.this,
                        HospitalHomeActivity.class, bundle, 4097);
            }
        });

        // 删除收藏
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is captured as a final object, so the confirm dialog and the delete
                // response act on this hospital rather than on a position that may shift.
                final HospitalInfo hospital = hospitals.get(position);

                DialogUtils.showConfirmDialog(getActivity(),
                        "是否删除收藏" + hospital.getHospitalName() + "?", "确定", "取消",
                        new DialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                Map<String, Object> params = new HashMap<>();
                                // The delete request names the favorite record by its collect id,
                                // not by the hospital id.
                                params.put("patientUserCollectId", hospital.getPatientUserCollectId());

                                JsonCallback callback = new JsonCallback() {

                                    @Override
                                    public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
                                        // Success is read from the "code" field inside data: 0
                                        // removes the entry, any other value shows the server
                                        // message as a toast.
                                        int code = data.optInt("code");
                                        if (code == 0) {
                                            // Removes the long-clicked entry itself, since the
                                            // list may have been reloaded while the request was
                                            // running.
                                            hospitals.remove(hospital);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            ToastUtils.show(message);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(JSONObject response, String message) {

                                    }

                                    @Override
                                    public void onError(String message) {

                                    }
                                };

                                RequestConfig config = new RequestConfig();
                                config.setParams(params)
                                        .setActivity(getActivity())
                                        .setErrorMessage("正在取消，请稍候...")
                                        .setTag(tag)
                                        .setCallback(callback);
                                HttpManager.getInstance(getActivity()).deleteCollect(config);
                            }
                        }, null);
                // Returning true consumes the long press, so the item click listener does not also
                // open the hospital page.
                return true;
            }
        });
    }

    @Override
    public void lazyLoad() {

    }

    /**
     * 加载医院数据
     *
     * @param startIndex 起始位置
     * @param mustLive   为true时请求绑定根布局
     */
    private void loadHospitals(final int startIndex, boolean mustLive) {
        // startIndex is the offset into the favorites and pageSize is fixed at 20, the same number
        // the full-page check below compares against.
        HashMap<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);
        params.put("pageSize", 20);

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
                // The list is created on the first response; a reload from 0 clears it in place so
                // existing references stay valid, and any other offset appends to it.
                if (hospitals == null) {
                    hospitals = new ArrayList<>();
                } else if (startIndex == 0) {
                    hospitals.clear();
                }

                List<HospitalInfo> hos = FavoriteJsonParser.parseHospitals(data);
                hospitals.addAll(hos);

                // An empty result disables pull-to-refresh and shows the empty view; any entries
                // re-enable it.
                if (hospitals.size() > 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                    StatusViewUtils.showEmptyView(rootView);
                }

                // A reload from 0 sets a new adapter over the same list; an appended page only
                // needs the existing adapter notified.
                if (startIndex == 0) {
                    adapter = new BaseHospitalListAdapter(hospitals, getActivity());
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // A short page means the end was reached: 20 items returned sets BOTH, so a bottom
                // pull loads from index 20, while 7 returned leaves only TOP.
                if (hos.size() < 20) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }

                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject response, String message) {
                // A response without data only stops the spinner and leaves the list as it was.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String message) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestConfig config = new RequestConfig();
        config.setCallback(callback)
                .setParams(params)
                .setTag(tag)
                .setView(mustLive ? rootView : null)
                .setActivity(getActivity());

        // Any nonzero offset is sent to queryHospitalCollect as a load-more request.
        boolean isLoadMore = false;
        if (startIndex != 0) {
            isLoadMore = true;
        }
        HttpManager.getInstance(getActivity()).queryHospitalCollect(config, isLoadMore);
    }

    @Override
    public void onPageVisible() {

    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads from 0, and a bottom pull continues at the list size, e.g. 40 loaded
        // entries request startIndex 40; other directions load nothing.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadHospitals(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadHospitals(hospitals.size(), false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4097) {
                // 从医院主页成功返回时移除该医院
                hospitals.remove(clickedPosition);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }
}
