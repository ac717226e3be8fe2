/*
 * Shows a paged list of paid doctor service records and lets the user delete a record or open a
 * comment screen for it. initData sets up the list and pull-to-refresh, then loadData requests the
 * first page through loadServices. Its callback either replaces the shared services list (offset
 * 0) or appends to it, then rebuilds or refreshes the adapter. Each ServiceHolder row stores the
 * clicked record in selectedService. Later steps act on that record: deleteService after the
 * confirm dialog, and onActivityResult after the comment screen returns.
 */
package com.hk515.patient.mine.my_doctor;

import android.app.Activity;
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
import com.hk515.patient.base.BaseViewHolder;
import com.hk515.patient.base.ListBaseAdapter;
import com.hk515.patient.base.RecordBaseActivity;
import com.hk515.patient.entity.DoctorInfo;
import com.hk515.patient.entity.DoctorService;
import com.hk515.patient.http.RequestBuilder;
import com.hk515.patient.http.RequestManager;
import com.hk515.patient.http.ResponseCallback;
import com.hk515.patient.message.DoctorCommentActivity;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayout;
import com.hk515.patient.swipy_refresh_layout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CacheKeyUtils;
import com.hk515.patient.utils.DensityUtils;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.DialogUtils2;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/***
 * 我的医生--服务记录--已支付
 */
@SuppressWarnings("ALL")
public class ServicePayedHistoryActivity extends RecordBaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Created anew each time page 0 arrives; later pages only call notifyDataSetChanged on it.
     */
    private ServiceAdapter adapter; // 服务列表的适配器
    /**
     * Zero-height view added as a list footer when a load leaves the list empty, and removed again
     * once items exist.
     */
    private View footerView; // 列表为空时添加的底部视图
    /**
     * Null until the first successful response; the adapter is given this same list, so in-place
     * changes show up after notifyDataSetChanged.
     */
    private List<DoctorService> services; // 服务列表
    /**
     * Set by ServiceHolder.onClick; deleteService and onActivityResult both act on whichever row
     * was clicked last.
     */
    private DoctorService selectedService; // 当前点击的已支付服务

    @Override
    public void initData() {
        View headerView = new View(this);
        // Width -1 is MATCH_PARENT and height is 0 dp, so the header takes no visible space; it is
        // added before the adapter is set in the first callback.
        headerView.setLayoutParams(new AbsListView.LayoutParams(-1, DensityUtils.dpToPx(0)));
        footerView = new View(this);
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(-1, DensityUtils.dpToPx(0));
        footerView.setLayoutParams(footerParams);
        listView.addHeaderView(headerView);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        // The indicator is shown, but pulling stays disabled until a successful load finds at
        // least one record.
        refreshLayout.startRefreshing();
        refreshLayout.setEnabled(false);
        loadData();
    }

    @Override
    protected void loadData() {
        mTitleBar.setTextTitle(getResources().getString(R.string.az));
        setPageCode("WDYS1100");
        listView.setDivider(getResources().getDrawable(R.color.l));
        listView.setDividerHeight(DensityUtils.dpToPx(10));
        DialogUtils.showLoading(this);
        // Starts from offset 0, which makes the callback create the adapter.
        loadServices(0, true);
    }

    /***
     * 加载服务记录
     *
     * @param startIndex  起始条数
     * @param showLoading 是否显示加载动画
     */
    private void loadServices(final int startIndex, boolean showLoading) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("startIndex", startIndex);
        // The page size of 20 is also the threshold the callback uses to decide whether more pages
        // may exist.
        hashMap.put("pageSize", 20);
        ResponseCallback rCallback = new ResponseCallback() {

            @Override
            public void onError(String message) {
                // On error or failure only the loading indicators stop; the list and adapter stay
                // as they were.
                DialogUtils.dismissLoading(ServicePayedHistoryActivity.this);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(JSONObject response, String message) {
                DialogUtils.dismissLoading(ServicePayedHistoryActivity.this);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(JSONObject request, JSONObject response, String message) {
                LogUtils.error("response:" + response.toString());
                // Offset 0 replaces the contents and any other offset appends. Example: with 20
                // records shown, a bottom pull sends startIndex 20, and 5 more returned gives 25.
                if (services == null) {
                    services = new ArrayList<>();
                } else {
                    if (startIndex == 0) {
                        services.clear();
                    }
                }
                List<DoctorService> moreServices = ServiceParser.parseServices(response);
                services.addAll(moreServices);
                // A non-empty list turns pulling on and drops the empty footer; an empty list adds
                // the footer and disables pulling.
                if (services.size() > 0) {
                    DialogUtils.dismissLoading(ServicePayedHistoryActivity.this);
                    refreshLayout.setEnabled(true);
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footerView);
                    }
                } else {
                    listView.addFooterView(footerView);
                    DialogUtils.dismissLoading(ServicePayedHistoryActivity.this);
                    refreshLayout.setEnabled(false);
                }
                // Page 0 always attaches a new adapter over the shared list; appended pages only
                // refresh the existing one.
                if (startIndex == 0) {
                    adapter = new ServiceAdapter(services);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // A short page means no more data, so only top pull is allowed. Example: 20
                // returned gives BOTH; if the next bottom pull returns 0, this switches to TOP.
                if (moreServices.size() < 20) {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
                } else {
                    refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
                }
                refreshLayout.setRefreshing(false);
            }

        };

        RequestBuilder mRequest = new RequestBuilder()
                .setContext(this)
                .setParams(hashMap)
                .setLoadingView(showLoading ? getWindow().getDecorView() : null)
                .setCallback(rCallback);
        RequestManager.with(this).requestServiceList(mRequest);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // A top pull reloads from offset 0; a bottom pull uses the current list size as the next
        // offset.
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            loadServices(0, false);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadServices(services.size(), false);
        }
    }

    /***
     * 确认删除已支付的服务
     */
    private void showDeleteConfirm() {
        // The cancel listener is null, so only confirming triggers the delete request.
        DialogUtils2.showConfirmDialog(this,
                "确定删除该记录",
                "确定",
                "取消",
                new DialogUtils2.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        deleteService();
                    }
                },
                null
        );
    }

    /***
     * 删除服务
     */
    private void deleteService() {
        // Error and failure do nothing here, so the list is left untouched.
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onError(String message) {
            }

            @Override
            public void onFailure(JSONObject response, String message) {
            }

            @Override
            public void onSuccess(JSONObject request, JSONObject response, String message) {
                // A true "data" flag means the server accepted the delete; the record is then
                // removed locally without reloading. Otherwise the server message is shown.
                if (response.optBoolean("data")) {
                    services.remove(selectedService);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(message);
                }
            }
        };
        HashMap<String, Object> hashMap = new HashMap<>();
        // The request identifies the record by the order id of the last clicked row.
        hashMap.put("patientServiceOrderRecordId", selectedService.getOrderId());
        RequestBuilder mRequest = new RequestBuilder()
                .setContext(this)
                .setParams(hashMap)
                .setLoadingMessage("正在删除，请稍候...")
                .setCallback(callback);
        RequestManager.with(this).requestDeleteService(mRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 4097, which the comment button uses, marks the record
        // as commented so its row switches buttons without a reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4097) {
                selectedService.setHasCommented(true);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Declared as an inner class so that its click handler can set the activity's selectedService.
     */
    class ServiceHolder extends BaseViewHolder<DoctorService> implements View.OnClickListener {

        private SimpleDraweeView avatar; // 医生头像
        private TextView doctorName; // 医生姓名
        private TextView doctorJob; // 医生职位
        private TextView serviceName; // 服务名称
        private TextView startTime; // 服务开始时间
        private TextView fee; // 服务费用
        private Button commentedButton; // 已评价时显示的按钮，点击删除记录
        private Button commentButton; // 评价按钮
        private RelativeLayout container; // 主要容器

        @Override
        public void bindData() {
            DoctorService item = getItem();
            DoctorInfo doctor = item.getDoctor();
            avatar.setImageURI(Uri.parse(StringUtils.getFullUrl(doctor.getIconUrl())));
            doctorName.setText(StringUtils.ellipsize(doctor.getDoctorName(), 4));
            doctorJob.setText(doctor.getJob());
            fee.setText(item.getFee());
            serviceName.setText(item.getServiceName());
            startTime.setText(item.getStartTime());

            // Exactly one of the two action buttons is shown, depending on whether the record has
            // a comment.
            if (item.isHasCommented()) {
                setVisibleButtons(commentedButton);
            } else {
                setVisibleButtons(commentButton);
            }
        }

        @Override
        public View createView() {
            // Views are looked up once per inflated row and kept in fields for bindData to reuse.
            View view = View.inflate(ServicePayedHistoryActivity.this, R.layout.e_, null);
            avatar = (SimpleDraweeView) view.findViewById(R.id.w0);
            doctorName = (TextView) view.findViewById(R.id.w2);
            doctorJob = (TextView) view.findViewById(R.id.r8);
            serviceName = (TextView) view.findViewById(R.id.y_);
            startTime = (TextView) view.findViewById(R.id.a1o);
            fee = (TextView) view.findViewById(R.id.a1p);
            commentedButton = (Button) view.findViewById(R.id.ye);
            commentButton = (Button) view.findViewById(R.id.yf);
            container = (RelativeLayout) view.findViewById(R.id.vz);
            // The holder itself handles clicks on the row container and on both buttons.
            CacheKeyUtils.setClickListeners(this, container, commentedButton, commentButton);
            return view;
        }

        /***
         * 设置可显示按钮
         *
         * @param buttons 要显示的按钮
         */
        private void setVisibleButtons(Button... buttons) {
            // Both buttons are hidden first because row views are reused, so a row bound earlier
            // with the other state is reset.
            commentButton.setVisibility(View.GONE);
            commentedButton.setVisibility(View.GONE);
            for (Button bt : buttons) {
                bt.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Every click records the row's item before branching; a container click does nothing
            // beyond this.
            selectedService = (DoctorService) getItem();
            switch (v.getId()) {
                case R.id.vz:
                    break;
                case R.id.ye:
                    showDeleteConfirm();
                    break;
                case R.id.yf:
                    // 点击评价
                    Bundle args = new Bundle();
                    // These extras are what the comment screen receives, with Comment_Type fixed
                    // at 1.
                    args.putString("DoctorUserId", selectedService.getDoctor().getDoctorId());
                    args.putString("PatientServiceId", selectedService.getPatientOrderServiceId());
                    args.putInt("Doctor_Type", selectedService.getDoctor().getDoctorType());
                    args.putInt("serviceType", selectedService.getServiceType());
                    args.putInt("Comment_Type", 1);
                    // The result for request code 4097 comes back through onActivityResult.
                    IntentUtils.startActivityForResult(ServicePayedHistoryActivity.this, DoctorCommentActivity.class, args, 4097);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Supplies a fresh ServiceHolder through getHolder and otherwise relies on ListBaseAdapter
     * over the given list.
     */
    private class ServiceAdapter extends ListBaseAdapter {

        public ServiceAdapter(List list) {
            super(list);
        }

        @Override
        public BaseViewHolder getHolder() {
            return new ServiceHolder();
        }
    }

}
