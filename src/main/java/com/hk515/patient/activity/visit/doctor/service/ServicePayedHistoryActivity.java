/*
 * Shows the patient's paid service orders as a paged list, with a top pull to reload and a bottom
 * pull to load more. loadServices fetches 20 records at an offset and parses them with
 * DoctorServiceParser.parseOrderServiceList. It then either replaces or extends the shared
 * services list behind the adapter. Each row shows a comment button or a delete button, depending
 * on whether the order has already been commented. The tapped row is remembered in
 * selectedService, which both the delete request and the comment result read, so a tap must come
 * before either.
 */
package com.hk515.patient.activity.visit.doctor.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hk515.patient.R;
import com.hk515.patient.activity.base.RecordBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.im.chat.DoctorCommentActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.LogUtils.AppLogger;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.AppUtil;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ServicePayedHistoryActivity extends RecordBaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Backing list shared with the adapter. It is created on the first successful response, then
     * cleared or appended to in place.
     */
    private List<DoctorService> services;
    private PayedServiceAdapter payedAdapter;
    /**
     * Row most recently tapped. Read by deleteService and by onActivityResult after the comment
     * screen returns.
     */
    private DoctorService selectedService;
    /**
     * Zero-height footer, added when a load leaves the list empty and removed once rows exist.
     */
    private View footerView;

    @Override
    public void initData() {
        View headerView = new View(this);
        AbsListView.LayoutParams headerParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(0));
        headerView.setLayoutParams(headerParams);

        footerView = new View(this);
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(0));
        footerView.setLayoutParams(footerParams);

        listView.addHeaderView(headerView);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        refreshLayout.setEnabled(false);  //空内容的时候默认禁止刷新
        // The first load starts here, after refreshLayout is assigned, because the load callback
        // uses refreshLayout.
        onDataInitialized();
    }

    @Override
    protected void onDataInitialized() {
        titleBar.setTextTitle(getResources().getString(R.string.az));
        setPageCode("WDYS1100");
        listView.setDivider(getResources().getDrawable(R.color.l));
        listView.setDividerHeight(UiUtil.dpToPx(10));
        StatusViewUtils.showLoadingView(this);
        // The first page starts at offset 0. It is the only load that passes the window's decor
        // view to the request; refreshes pass null.
        loadServices(0, true);
    }

    /**
     * Requests one page of 20 starting at startIndex. The callback uses startIndex to choose
     * between replacing and appending. For example, with 40 rows loaded, a bottom pull asks for
     * startIndex 40.
     */
    private void loadServices(final int startIndex, boolean needProgressDialog) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("startIndex", startIndex);
        params.put("pageSize", 20);

        JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject request, JSONObject response, String msg) {
                AppLogger.e("response:" + response.toString());
                // Offset 0 means a fresh load, so old rows are dropped before the new page is
                // added; other offsets append.
                if (services == null) {
                    services = new ArrayList<>();
                } else if (startIndex == 0) {
                    services.clear();
                }
                List<DoctorService> data = DoctorServiceParser.parseOrderServiceList(response);
                services.addAll(data);
                // Pulling is enabled only while the list has rows. An empty result shows the empty
                // view and turns pulling off again.
                if (services.size() > 0) {
                    refreshLayout.setEnabled(true);
                    // The empty footer is removed only when one is attached.
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                } else {
                    listView.addFooterView(footerView);
                    StatusViewUtils.showEmptyView(ServicePayedHistoryActivity.this);
                    refreshLayout.setEnabled(false);
                }
                // A fresh load binds a new adapter over the same list. An append only notifies the
                // existing adapter, which was set by the earlier offset-0 load.
                if (startIndex == 0) {
                    payedAdapter = new PayedServiceAdapter(services);
                    listView.setAdapter(payedAdapter);
                } else {
                    payedAdapter.notifyDataSetChanged();
                }
                // A page shorter than 20 means no more data, so only the top pull stays available.
                // A full page of 20 also enables the bottom pull, even when it happens to be the
                // last page.
                if (data.size() < 20) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                // All three callback paths stop the refresh spinner.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject request, String msg) {
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestConfig config = new RequestConfig()
                .setActivity(this)
                .setParams(params)
                .setView(needProgressDialog ? getWindow().getDecorView() : null)
                .setCallback(callback);
        HttpManager.getInstance(this).myServiceOrderHistory(config);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads from offset 0; a bottom pull continues from the current row count.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadServices(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadServices(services.size(), false);
        }
    }

    /**
     * Adapter over the services list that gives each row a PayedServiceHolder.
     */
    private class PayedServiceAdapter extends ListBaseAdapter {

        public PayedServiceAdapter(List<?> datas) {
            super(datas);
        }

        @SuppressWarnings("rawtypes")
        @Override
        public ViewHolder getHolder() {
            return new PayedServiceHolder();
        }
    }

    /**
     * Row holder: createView finds the row's views and wires clicks, and bindView fills them from
     * the row's DoctorService.
     */
    class PayedServiceHolder extends ViewHolder<DoctorService> implements View.OnClickListener {

        private SimpleDraweeView avatarView;
        private TextView doctorNameView;
        private TextView jobView;
        private TextView serviceNameView;
        private TextView startTimeView;
        private TextView feeView;
        private Button deleteButton;
        private Button commentButton;
        private RelativeLayout itemLayout;

        @Override
        public void bindView() {
            DoctorService service = getData();
            DoctorInfo doctor = service.getDoctor();

            avatarView.setImageURI(Uri.parse(StringUtils.nullToEmpty(doctor.getIconUrl())));
            doctorNameView.setText(StringUtils.truncate(doctor.getDoctorName(), 4));
            jobView.setText(doctor.getJob());
            feeView.setText(service.getFee());
            serviceNameView.setText(service.getServiceName());
            startTimeView.setText(service.getStartTime());
            // A commented order shows only delete, and an uncommented one shows only comment, so
            // each row has one action button visible.
            if (service.isHasCommented()) {
                showOnlyButtons(deleteButton);
            } else {
                showOnlyButtons(commentButton);
            }
        }

        @Override
        public View createView() {
            View view = View.inflate(ServicePayedHistoryActivity.this, R.layout.e_, null);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.w0);
            doctorNameView = (TextView) view.findViewById(R.id.w2);
            jobView = (TextView) view.findViewById(R.id.r8);
            serviceNameView = (TextView) view.findViewById(R.id.y_);
            startTimeView = (TextView) view.findViewById(R.id.a1o);
            feeView = (TextView) view.findViewById(R.id.a1p);
            deleteButton = (Button) view.findViewById(R.id.ye);
            commentButton = (Button) view.findViewById(R.id.yf);
            itemLayout = (RelativeLayout) view.findViewById(R.id.vz);
            // The holder handles clicks for both buttons and tells them apart by view id.
            AppUtil.setOnClickListenersArray(this, new View[]{deleteButton, commentButton});
            return view;
        }

        /**
         * Hides both buttons first, then shows just the ones passed in, so a rebind leaves no
         * earlier button visible.
         */
        private void showOnlyButtons(Button... buttons) {
            commentButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            for (Button button : buttons) {
                button.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The tapped row is recorded before acting, since the confirm dialog, the delete
            // request and the activity result all refer to it later.
            selectedService = getData();
            switch (v.getId()) {
                case R.id.yf:
                    Bundle bundle = new Bundle();
                    bundle.putString("DoctorUserId", selectedService.getDoctor().getDoctorId());
                    bundle.putString("PatientServiceId", selectedService.getPatientOrderServiceId());
                    bundle.putInt("Doctor_Type", selectedService.getDoctor().getDoctorType());
                    bundle.putInt("serviceType", selectedService.getServiceType());
                    bundle.putInt("Comment_Type", 1);
                    // Request code 4097 is matched in onActivityResult to mark this row as
                    // commented.
                    ActivityNavigator.startActivityForResult(ServicePayedHistoryActivity.this, DoctorCommentActivity.class, bundle, 4097);
                    break;
                case R.id.ye:
                    confirmDelete();
                    break;
            }
        }
    }

    /**
     * Deletion runs only from the dialog's confirm callback.
     */
    private void confirmDelete() {
        DialogUtils.showConfirmDialog(ServicePayedHistoryActivity.this, "", "", "", new DialogUtils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                deleteService();
            }
        }, null);
    }

    private void deleteService() {
        JsonCallback callback = new JsonCallback() {

            @Override
            public void onSuccessWithData(JSONObject request, JSONObject response, String msg) {
                // The server reports the outcome in a boolean data field. On true the row is
                // removed from the local list without reloading; otherwise the server message is
                // shown.
                if (response.optBoolean("data")) {
                    services.remove(selectedService);
                    payedAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onSuccess(JSONObject request, String msg) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        };

        HashMap<String, Object> params = new HashMap<>();
        // The order is identified by the record id that parseOrderServiceList read from
        // patientServiceOrderRecordId.
        params.put("patientServiceOrderRecordId", selectedService.getOrderId());

        RequestConfig config = new RequestConfig()
                .setActivity(this)
                .setParams(params)
                .setErrorMessage("正在删除，请稍候...")
                .setCallback(callback);
        HttpManager.getInstance(this).hidePatientServiceOrder(config);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 4097 updates the row. It changes selectedService in place,
        // so the row shows delete instead of comment on the next bind.
        if (resultCode == RESULT_OK && requestCode == 4097) {
            selectedService.setHasCommented(true);
            payedAdapter.notifyDataSetChanged();
        }
    }
}
