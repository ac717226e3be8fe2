/*
 * Shows the bookable time periods of one doctor's scheduling day and passes the chosen period on
 * to appointment confirmation. initData reads the scheduling keys from the launching intent's
 * extras, registers a receiver for the "user_login" broadcast and requests the periods through
 * loadPeriods. The same request is sent again whenever that broadcast arrives, so the periods are
 * fetched anew after a login. Each row is built by PeriodItemHolder, which reads the activity's
 * pricing flags and rewrites the shared periodName and price fields while binding. Tapping a row
 * checks login and real-name status before sending the extras bundle, with the chosen period
 * added, onward.
 */
package com.hk515.patient.advice.register;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.net.HttpClient;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.entity.SchedulingPeriodInfo;
import com.hk515.patient.activity.user.login.hk.LoginActivity;
import com.hk515.patient.mine.patient_manager.AddPatientActivity;
import com.hk515.patient.utils.DeviceUtils;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;
import com.hk515.patient.utils.AlertDialogUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.utils.SessionManager;
import com.hk515.patient.common.view.uiView.MyListView;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;
import java.util.List;

public class ChoiceOrderTimeActivity extends BaseActivity {

    MyListView listView;
    List<SchedulingPeriodInfo> periods;
    /**
     * The launching intent's bundle is reused as the outgoing bundle in onClick, so the period
     * keys written there overwrite those from any earlier tap.
     */
    private Bundle extras;
    private String schedulingDate;
    private String schedulingId;
    private String doctorId;
    private String ticketPoolName;
    /**
     * When true, every row shows appointmentPrice instead of its own period price.
     */
    private boolean isPriceGoDown;
    private double appointmentPrice;
    /**
     * Scratch value rewritten by each bindView call, so it only holds the price of the row bound
     * last.
     */
    private double price;
    private UserLoginReceiver userLoginReceiver;
    /**
     * Shared by all rows; a period code outside 1 to 5 leaves the label from the previously bound
     * row.
     */
    private String periodName = "";
    boolean isBlocked = false;





    /**
     * Extras key whose string becomes the title bar text.
     */
    public static String showDateKey = "SHOW_DATE";
    private TitleBar titleBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_choice_order_time);
        setPageCode("YYGH1100");
        listView = (MyListView) findViewById(R.id.mListView);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
    }

    @Override
    public void initData() {
        // The receiver registered here is unregistered in onDestroy; titleBar must already be set
        // by initView before the title is written below.
        userLoginReceiver = new UserLoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("user_login");
        registerReceiver(userLoginReceiver, intentFilter);
        extras = getIntent().getExtras();
        // Without extras, no title is set and no periods are requested.
        if (extras != null) {
            String showDate = extras.getString(showDateKey);
            isPriceGoDown = extras.getBoolean("isPriceGoDown");
            appointmentPrice = extras.getDouble("APPOINTMENT_PRICE");
            titleBar.setTextTitle(showDate);

            schedulingDate = extras.getString("SchedulingDate");
            schedulingId = extras.getString("SchedulingId");
            doctorId = extras.getString("DoctorId");
            ticketPoolName = extras.getString("TicketPoolName");
            loadPeriods(schedulingDate, schedulingId, doctorId, ticketPoolName);
        }


    }

    /**
     * Shows a loading indicator, then sends the four scheduling values under the keys the request
     * expects; the response goes to PeriodsResponseListener.
     */
    private void loadPeriods(String sDate, String sId, String dId, String tName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("TicketPoolName", tName);
        params.put("DoctorId", dId);
        params.put("SchedulingId", sId);
        params.put("SchedulingDate", sDate);
        LoadingUtils.showLoading(ChoiceOrderTimeActivity.this);
        HttpClient.getInstance(this).request("PreTreatment/QueryDoctorSchedulingPeriods", "", params, true, this, new PeriodsResponseListener(this));
    }


    /**
     * Each row gets its own PeriodItemHolder, which owns that row's views.
     */
    class PeriodListAdapter extends ListBaseAdapter {
        @Override
        public ViewHolder getHolder() {
            return new PeriodItemHolder();
        }

        public PeriodListAdapter(List list) {
            super(list);
        }
    }

    class PeriodItemHolder extends ViewHolder<SchedulingPeriodInfo> implements View.OnClickListener {

        private TextView periodText;
        private TextView countText;
        private TextView categoryText;
        private TextView priceText;
        private View itemView;
        private RelativeLayout priceLayout;
        private RelativeLayout categoryLayout;
        private SchedulingPeriodInfo period;

        @Override
        public void bindView() {
            // Kept in a field so onClick acts on the period this row was last bound to.
            period = getData();
            switch (period.getPeriod()) {
                case 1:
                    periodName = "上午";
                    break;
                case 2:
                    periodName = "下午";
                    break;
                case 3:
                    periodName = "晚上";
                    break;
                case 4:
                    periodName = "白天";
                    break;
                case 5:
                    periodName = "全天";
                    break;
            }
            periodText.setText(periodName + " " + period.getStartTime() + "-" + period.getEndTime());
            countText.setText(period.getAvailableCount() + "");
            if (!StringUtils.isEmpty(period.getNumberCategory())) {
                categoryText.setText(period.getNumberCategory());
            } else {
                categoryLayout.setVisibility(View.GONE);
            }
            // For example, with isPriceGoDown true and appointmentPrice 30, every row shows 30
            // whatever its period price; with it false, each row shows getPrice().
            if (isPriceGoDown) {
                price = appointmentPrice;
            } else {
                price = period.getPrice();
            }
            // A price of zero or below hides the price row instead of showing a zero amount.
            if (price > 0) {
                priceText.setText("￥" + DeviceUtils.formatPrice(price));
            } else {
                priceLayout.setVisibility(View.GONE);
            }

            // With neither category nor price shown, keep the row at a minimum height
            if (categoryLayout.getVisibility() == View.GONE && priceLayout.getVisibility() == View.GONE) {
                itemView.setMinimumHeight(DimenUtils.dp2px(44));
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public View createView() {
            // bindView uses the views looked up here, so createView must run before any binding.
            itemView = View.inflate(ChoiceOrderTimeActivity.this, R.layout.item_time_period, null);
            periodText = ((TextView) itemView.findViewById(R.id.option_text_left));
            countText = ((TextView) itemView.findViewById(R.id.option_text_right));
            categoryText = ((TextView) itemView.findViewById(R.id.text_number_category));
            priceText = ((TextView) itemView.findViewById(R.id.text_price));
            priceLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_price));
            categoryLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_number_category));
            return itemView;
        }

        @Override
        public void onClick(View v) {
            // Checks run in a fixed order: login, then real-name status, then the blocked flag,
            // then remaining count; each failure stops the tap before the bundle is touched.
            if (!SessionManager.getInstance().isLoggedIn()) {
                ToastUtils.show("登录后才可继续操作");
                IntentUtils.startActivity(ChoiceOrderTimeActivity.this, LoginActivity.class);
                return;
            }
            if (!SessionManager.getInstance().isRealNameVerified()) {
                ToastUtils.show("预约挂号必须完成实名制");
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_MAIN_PATIENT", true);
                IntentUtils.startActivityWithBundle((Activity) ChoiceOrderTimeActivity.this, AddPatientActivity.class, bundle);
                return;
            }
            if (isBlocked) {
                AlertDialogUtils.showDialog(ChoiceOrderTimeActivity.this, null);
                return;
            }
            // A count of zero means the period is full and cannot be chosen.
            if (period.getAvailableCount() <= 0) {
                ToastUtils.show("该时段没有号源，请选择其他时段");
                return;
            }
            // The original scheduling keys stay in the bundle, so the confirmation screen receives
            // them along with the chosen period's id and code.
            extras.putString("SchedulingPeriodId", period.getSchedulingPeriodId());
            extras.putInt("Period", period.getPeriod());

            IntentUtils.startActivityWithBundle((Activity) ChoiceOrderTimeActivity.this, ConfirmAppointmentActivity.class, extras);
        }
    }

    class UserLoginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the original request with the values saved in initData, so a login made from
            // this screen's login prompt refreshes the periods.
            loadPeriods(schedulingDate, schedulingId, doctorId, ticketPoolName);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; without it the receiver would outlive the
        // activity.
        unregisterReceiver(userLoginReceiver);
    }
}
