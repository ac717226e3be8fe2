/*
 * Shows the detail of a single bill. It reads ids, token and header style from the launching
 * Intent, posts a JSON query to the bills server with OkHttp, and draws the parsed bill info and
 * items through BillDetailViewBuilder, or else shows a shared empty/error panel. The network
 * callback runs off the main thread and hands every view change back through runOnUiThread. A
 * bottom button tagged with an OrderDetail launches the payment plugin through Portals. The
 * pendingRefresh flag, set before that launch and adjusted by the plugin callback, makes onResume
 * reload the bill and set resultOk, so goBack then returns RESULT_OK.
 */
package com.valvabex.zhifu.wallet.activity.modules.bill;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.valvabex.common.device.AppInfo;
import com.valvabex.common.util.ClientIdProvider;
import com.valvabex.common.dialog.CommonDialog;
import com.valvabex.common.model.DialogInfo;
import com.valvabex.hybridframe.log.StatsReporter;
import com.valvabex.hybridframe.view.LoadingDialog;
import com.valvabex.pluginboard.portals.NetworkSession;
import com.valvabex.pluginboard.portals.Portals;
import com.valvabex.pluginboard.vehicle.BillsLauncher;
import com.valvabex.spileboard.R;
import com.valvabex.zhifu.wallet.activity.js.ConnectivityUtil;
import com.valvabex.zhifu.wallet.activity.control.GeneralStructuralActivity;
import com.valvabex.zhifu.wallet.activity.control.widget.TitleBar;
import com.valvabex.zhifu.wallet.activity.modules.bill.adapter.BillDetailViewBuilder;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.BillInfo;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderDetail;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderLink;
import com.valvabex.zhifu.wallet.activity.modules.bill.item.OrderPartner;
import com.valvabex.zhifu.wallet.activity.result.ResultDisplay;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBillDetailActivity extends GeneralStructuralActivity implements View.OnClickListener,
		CommonDialog.DialogListener
{
    private LinearLayout mainLayout;
    private LinearLayout buttonLayout;
    private LinearLayout emptyIconLayout;
    private ImageView emptyImage;
    private TextView emptyText;

    private BillDetailViewBuilder viewBuilder;
    private BillInfo billInfo;
    /**
     * Raw list of parsed items; null and empty are treated alike by refreshContent, and both skip
     * bindItems.
     */
    private List items;

    private String billId;
    private String tradeId;
    private String billStatus;
    private String merchantId;
    private String accessToken;
    private String appId;
    private String pluginId;
    private String backTarget;
    private String headStyleId;

    /**
     * Becomes true only in onResume after a post-payment reload; goBack reads it to choose the
     * activity result.
     */
    private boolean resultOk = false;
    /**
     * Set true just before the payment plugin is launched and cleared by the plugin callback on
     * cancel or failure; onResume consumes it once.
     */
    private boolean pendingRefresh;
    /**
     * Copied from the isDetailEnable argument and turned into resultDisplayLevel "S" or "N" for
     * the plugin.
     */
    private boolean showResultDetail;
    /**
     * Assigned only in showSessionExpired; finishWithCancel dismisses it, so that method must not
     * run before the dialog exists.
     */
    private CommonDialog dialog;
    /**
     * Forwarded to the plugin as preInfo only when non-null.
     */
    private JSONObject preInfo;

    @Override
    public void initData()
    {
        // Each extra may be null; the ids and status are later tested with TextUtils.isEmpty, so
        // null and "" behave the same.
        billId = getIntent().getStringExtra("str_billid");
        tradeId = getIntent().getStringExtra("str_tradeid");
        billStatus = getIntent().getStringExtra("str_status");
        // Token and app id go through Strings.nullToEmpty before being stored. Both are sent on every request and
        // to the payment plugin.
        accessToken = Strings.nullToEmpty(getIntent().getStringExtra("accessToken"));
        appId = Strings.nullToEmpty(getIntent().getStringExtra("appId"));
        pluginId = getIntent().getStringExtra("pluginId");
        merchantId = getIntent().getStringExtra("mid");
        backTarget = getIntent().getStringExtra("backBills");
        headStyleId = getIntent().getStringExtra("headStyleId");
    }

    @Override
    public void initView()
    {
        super.initView();
        setContentView(R.layout.paf_activity_newbilldetail);

        mainLayout = (LinearLayout) findViewById(R.id.billdetail_main_layout);
        buttonLayout = (LinearLayout) findViewById(R.id.billdetail_button_layout);

        emptyIconLayout = (LinearLayout) findViewById(R.id.transactioninfo_layout_empty_icon);
        emptyIconLayout.setVisibility(View.GONE);

        emptyImage = (ImageView) findViewById(R.id.transactioninfo_iv_empty);
        emptyText = (TextView) findViewById(R.id.transactioninfo_txt_empty);

        View reloadBtn = findViewById(R.id.transactioninfo_btn_empty_reload);
        reloadBtn.setOnClickListener(this);

        TitleBar titleBar = new TitleBar(this,
                getResources().getString(R.string.paf_str_bill_detail_title));
        // An empty or "ps_000" style is normalised to "ps_000" with the white bar; any other id
        // keeps its value and uses the BILLBACK bar.
        if (TextUtils.isEmpty(headStyleId) || headStyleId.equals("ps_000"))
        {
            headStyleId = "ps_000";
            titleBar.applyStyle(TitleBar.BarStyle.BILLWHITE, headStyleId);
        } else {
            titleBar.applyStyle(TitleBar.BarStyle.BILLBACK, headStyleId);
        }

        // Built after the style is normalised, so the builder never receives an empty style id.
        viewBuilder = new BillDetailViewBuilder(this, accessToken, appId, pluginId, headStyleId);

        // The first query starts here using the ids from initData; if both bill id and trade id
        // are empty, nothing is requested and the screen stays blank.
        loadBillDetail();
    }

    private void refreshContent() {
        // Both containers are cleared first so a reload after payment replaces the old rows
        // instead of appending duplicates.
        mainLayout.removeAllViews();
        buttonLayout.removeAllViews();

        // The empty panel appears only when both parts are missing; for example, billInfo present
        // with zero items shows the basic info and hides the panel.
        boolean empty = (billInfo == null) && (items == null || items.size() == 0);
        if (empty)
        {
            showEmptyState();
        } else {
            hideEmptyState();
        }

        if (billInfo != null) {
            viewBuilder.addBasicInfo(billInfo, mainLayout);
        }

        if (items != null && items.size() > 0) {
            viewBuilder.bindItems(items, mainLayout, buttonLayout);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before reloading so one payment round trip triggers one reload, even
        // if the activity resumes again later.
        if (pendingRefresh) {
            pendingRefresh = false;
            resultOk = true;
            loadBillDetail();
        }
    }

    private void showRequestError() {
        // The message depends only on current connectivity: connected shows the user-cancel
        // string, offline shows the network-error string.
        boolean connected = ConnectivityUtil.isNetworkConnected(this);
        if (connected)
        {
            showErrorState(getString(R.string.paf_str_bill_empty_user_cancel));
        } else {
            showErrorState(getString(R.string.paf_str_global_net_error_record_v4));
        }
    }

    /**
     * Fills the shared request fields into the given object and returns that same object;
     * sessionId is always sent empty and appId may be "".
     */
    private JSONObject addCommonParams(JSONObject params)
            throws JSONException {
        params.put("appVersion", 20160413L);
        params.put("clientId", ClientIdProvider.getClientId(this));
        params.put("sessionId", "");
        params.put("appId", appId);
        return params;
    }

    private void loadBillDetail() {
        final LoadingDialog loadingDialog;
        // At least one of the two ids is required; with neither, the method returns before any
        // dialog or request.
        boolean hasIds = !TextUtils.isEmpty(this.billId)
                || !TextUtils.isEmpty(this.tradeId);
        if (!hasIds)
        {
            return;
        }

        OkHttpClient client = NetworkSession.getInstance().getHttpClient();
        String url = BillsLauncher.getServerUrl() + "plugin/queryBillDetail.json";

        JSONObject params = new JSONObject();
        try {
            addCommonParams(params);
            params.put("operationType", "plugin/queryBillDetail");
            params.put("pluginBusinessId", pluginId);

            // Only non-empty values are added, so a call with only a trade id sends transId but no
            // billId key.
            if (!TextUtils.isEmpty(billId))
            {
                params.put("billId", billId);
            }

            if (!TextUtils.isEmpty(this.tradeId))
            {
                params.put("transId", tradeId);
            }

            if (!TextUtils.isEmpty(billStatus))
            {
                params.put("billStatus", billStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString());

        String devInfo = AppInfo.getDevInfo(this);
        // Shown right before enqueue; the failure path and the end of onResponse both dismiss it
        // only if it is still showing.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        String tokenHeader = accessToken;
        // enqueue is asynchronous, so both callbacks below run on an OkHttp worker thread rather
        // than the UI thread.
        client.newCall(new Request.Builder()
                .url(url)
                .header("accessToken", tokenHeader)
                .addHeader("devInfo", devInfo)
                .post(body).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        // View updates must be posted back to the main thread from this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRequestError();
                            }
                        });

                        String callUrl = call.request().url().toString();
                        String error = ex.toString();
                        String message = "callUrl=" + callUrl + "   error=" + error;
                        // The report message joins the request URL and the exception text, e.g.
                        // "callUrl=<url>   error=<exception>".
                        reportRequestFailure("requestData", message);
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        if (response.isSuccessful()) {
                            String resStr;
                            try {
                                // The body can be read only once; on a read error the failure path
                                // runs (dismissing the dialog and showing the error) and the
                                // exception is rethrown, skipping the dismiss below.
                                resStr = response.body().string();
                            } catch (IOException e) {
                                onFailure(call, e);
                                throw e;
                            }
                            try {
                                JSONObject json = new JSONObject(resStr);
                                String resultCode = json.optString("resultCode");
                                final String resultMsg = json.optString("resultMsg");
                                // Only result code "1000" parses the payload; "1110" opens the
                                // session dialog and any other code falls to the message branch.
                                if (!TextUtils.isEmpty(resultCode) && resultCode.equals("1000")) {
                                    try {
                                        // Both fields are written on the worker thread and only
                                        // read by refreshContent once the posted runnable runs on
                                        // the UI thread.
                                        billInfo = BillDetailHelper.parseBillInfo(json);
                                        items = BillDetailHelper.parseItems(json);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run()
                                            {
                                                refreshContent();
                                            }
                                        });
                                    } catch (JSONException e) {
                                        // On a parse failure nothing is redrawn, so the previous
                                        // content or blank screen stays.
                                        e.printStackTrace();
                                    }

                                } else if (!TextUtils.isEmpty(resultCode) && resultCode.equals("1110")) {
                                    // session has expired
                                    showSessionExpired();
                                } else {
                                    // Other result codes show the server's resultMsg in the error
                                    // panel; an empty message leaves the screen unchanged.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!TextUtils.isEmpty(resultMsg)) {
                                                showErrorState(resultMsg);
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is only logged; the dialog is
                                // still dismissed below.
                                e.printStackTrace();
                            }
                        } else {
                            // Non-2xx responses close the unread body, show the connectivity-based
                            // error and report the status line.
                            response.body().close();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showRequestError();
                                }
                            });
                            String callUrl = call.request().url().toString();
                            String responseInfo = response.toString();
                            String message = "callUrl=" + callUrl + "   response=" + responseInfo;
                            reportRequestFailure("requestData", message);
                        }

                        // Runs after every branch except the rethrown read error, so the dialog
                        // closes whether parsing succeeded or not.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    public void reportRequestFailure(String phaseDesc, String reqFailDesc)
    {
        // The stats event carries a single "requestFail" entry; both numeric arguments are sent as
        // zero.
        HashMap map = new HashMap();
        map.put("requestFail", reqFailDesc);
        StatsReporter.reportWithParams(phaseDesc, 0L, 0L, map, "sdk_spileboard");
    }

    private void showEmptyState()
    {
        // Empty and error states share one panel; only the image and text differ, and the reload
        // button inside it stays available.
        emptyImage.setImageResource(R.drawable.paf_global_empty_v4_bg);
        emptyText.setText(getString(R.string.paf_str_global_empty_record_v4));
        emptyIconLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyState() {
        emptyIconLayout.setVisibility(View.GONE);
    }

    private void showErrorState(String msg)
    {
        // Same panel as the empty state, with the error image and the caller's message.
        emptyImage.setImageResource(R.drawable.paf_global_error_v4_bg);
        emptyText.setText(msg);
        emptyIconLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initListener()
    {
        super.initListener();
    }

    @Override
	public void goBack()
    {
		// RESULT_OK (-1) is set only after a payment triggered a reload; otherwise the activity
		// finishes without setting a result.
		if (resultOk) {
			setResult(-1, new Intent());
		}
		finish();
	}

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Bottom buttons carry their action object in the view tag; the reload button simply
        // re-runs the query.
        if (viewId == R.id.billdetail_bottom_button) {
            Object tag = v.getTag();
            onItemAction(tag);
        } else if (viewId ==  R.id.transactioninfo_btn_empty_reload) {
            loadBillDetail();
        }
    }

    private void onItemAction(Object tag) {
        // Dispatch is by the tag's runtime type; null or an unknown type does nothing.
        if (tag == null) return;

        if (tag instanceof OrderDetail) {
            OrderDetail payInfo = (OrderDetail) tag;
            handlePayButton(payInfo);
        } else if ((tag instanceof OrderLink)) {
            handleCancelButton((OrderLink) tag);
        } else if ((tag instanceof OrderPartner)) {
            handleMessageButton((OrderPartner) tag);
        }
    }

    private void handleMessageButton(OrderPartner actionPageInfo) {
    }

    private void handleCancelButton(OrderLink link) {
    }

    private void handlePayButton(OrderDetail payInfo) {
        // An order number is required; without one the flag below stays untouched and no plugin
        // starts.
        if (payInfo == null || TextUtils.isEmpty(payInfo.orderNo)) return;

        // Set before launching so that returning to this screen reloads the bill unless the plugin
        // callback clears it first.
        pendingRefresh = true;

        // Order type "1" sends the number as orderId and anything else as tradeId; e.g. type "2"
        // with number "A1" gives tradeId "A1".
        boolean isTypeOne = "1".equals(payInfo.orderType);

        ResultDisplay resultDisplay = new ResultDisplay(isTypeOne);
        resultDisplay.setName(payInfo.orderNo);
        resultDisplay.setDescription(payInfo.orderNo);

        String orderId = null;
        String tradeId = null;

        if (isTypeOne) {
            orderId = payInfo.orderNo;
        } else {
            tradeId = payInfo.orderNo;
        }

        // Passes detail enabled and no coupon, so the plugin gets resultDisplayLevel "S" and
        // couponUsed 0.
        startPluginPayment(orderId, tradeId, true, null);
    }

    public void startPluginPayment(String orderId, String tradeId,
                                   boolean isDetailEnable, JSONObject coupon) {
        showResultDetail = isDetailEnable;

        // The default plugin id is stored in the field, so later launches and buildPluginParams
        // reuse it.
        if (TextUtils.isEmpty(this.pluginId))
        {
            this.pluginId = "B0000500";
        }

        // Launch needs an order or trade id plus a non-empty token; otherwise the method returns
        // without starting anything.
        boolean canToPay = (!TextUtils.isEmpty(orderId) || !TextUtils.isEmpty(tradeId))
                && !TextUtils.isEmpty(this.accessToken);
        if (canToPay)
        {
            JSONObject pluginParams = new JSONObject();
            try {
                JSONObject protocolInfo = new JSONObject();
                if (!TextUtils.isEmpty(orderId))
                {
                    protocolInfo.put("orderId", orderId);
                }

                if (!TextUtils.isEmpty(tradeId))
                {
                    protocolInfo.put("tradeId", tradeId);
                }

                pluginParams.put("protocolInfo", protocolInfo);

                if (this.showResultDetail) {
                    pluginParams.put("resultDisplayLevel", "S");
                } else {
                    pluginParams.put("resultDisplayLevel", "N");
                }

                // couponUsed has three values: null coupon gives 0, an empty object gives 2, and a
                // non-empty object gives 1 together with the coupon itself.
                if (coupon != null) {
                    if (coupon.length() > 0) {
                        pluginParams.put("couponUsed", 1);
                        pluginParams.put("couponPayment", coupon);
                    } else {
                        pluginParams.put("couponUsed", 2);
                    }
                } else {
                    pluginParams.put("couponUsed", 0);
                }

                if (this.preInfo != null)
                {
                    pluginParams.put("preInfo", this.preInfo);
                }

            } catch (JSONException e) {
                // A JSON error is only logged and the launch still proceeds with whatever keys
                // were already set.
                e.printStackTrace();
            }

            // The plugin gets two JSON strings: token and merchant id from buildPluginParams, and
            // the payment parameters built above.
            Portals.startApp(this, this.pluginId, "ps_000",
                    buildPluginParams().toString(), pluginParams.toString(), null, new Portals.PAFPluginCallback()
            {
                @Override
                public void onPluginCallback(String result) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // optInt yields 0 when resultCode is missing, which takes the failure
                        // branch.
                        int resultCode = resultObj.optInt("resultCode");
                        if (resultCode == 1000) {
                            handlePayResult(true, result);
                        } else if (resultCode == -1001) {
                            // This code only cancels the pending refresh, which has the same
                            // effect as a failed result.
                            pendingRefresh = false;
                        } else {
                            handlePayResult(false, result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handlePayResult(false, result);
                    }
                }
            });
        }
    }

    private JSONObject buildPluginParams()
    {
        JSONObject params = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing merchant id leaves mid out of
            // the object.
            params.put("accessToken", accessToken);
            params.put("mid", merchantId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    private void handlePayResult(boolean success, String result)
    {
        // Success keeps the refresh pending for onResume, and failure cancels it; the result text
        // itself is not read.
        if (success) {
            pendingRefresh = true;
        } else {
            pendingRefresh = false;
        }
    }

    @Override
    public void onDialogCreated(DialogInfo dialogInfo) {}

    @Override
    public void onDialogDismissed(DialogInterface dialog) {}

    @Override
    public View.OnClickListener getPositiveListener(String type, Activity activity)
    {
        // The dialog's confirm button ends the activity with the cancel result.
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        };
    }

    @Override
    public View.OnClickListener getNegativeListener(String type, Activity activity)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            }
        };
    }

    @Override
    public void onDialogCancel(String type, Activity activity) {}

    public void showSessionExpired()
    {
        // Called from the OkHttp callback, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run() {
                DialogInfo dialogInfo = new DialogInfo(
                        "dialog",
                        "",
                        "客官冷落我太久了，只能重新开始了",
                        backTarget);
                // The dialog cannot be dismissed by touching outside; the key listener below is
                // the only other exit.
                dialogInfo.cancelable = false;
                dialog = new CommonDialog(NewBillDetailActivity.this, R.style.paf_dialog);
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
                    {
                        // Every key is consumed by returning true; only back on key-up leaves, so
                        // a single press finishes once.
                        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
                            finishWithCancel();
                        }
                        return true;
                    }
                });
                // This activity serves as both the context and the DialogListener, supplying the
                // button listeners above.
                dialog.showDialog(dialogInfo, NewBillDetailActivity.this, NewBillDetailActivity.this);
            }
        });
    }

    private void finishWithCancel() {
        // Result code 30 marks this exit to the caller; the dialog is dismissed before finish.
        setResult(30, new Intent());
        dialog.dismiss();
        finish();
    }
}
