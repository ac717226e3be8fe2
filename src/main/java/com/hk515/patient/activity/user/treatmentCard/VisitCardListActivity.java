/*
 * Shows the treatment cards bound to one patient, loaded from the server into a list that can be
 * pulled down from the top to refresh. onDataInitialized reads the patient id and name from the
 * intent and calls loadCards. Each load refills the same patientCards list, then either creates
 * the CardAdapter or notifies it. Long-pressing a row confirms and then calls unbindCard, and the
 * scan-code button opens ScanCodeActivity. The cardsChanged flag is set by an unbind or by an
 * AddCardEvent from the EventBus, and goBack uses it to decide whether to report RESULT_OK;
 * request code 1000 makes the add button and the event handler close this screen instead of
 * reloading it.
 */
package com.hk515.patient.activity.user.treatmentCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.RecordBaseActivity;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.main.fragment.MineFragment;
import com.hk515.patient.activity.visit.smartHospital.info.SmartHospitalSelectActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.ActivityNavigator;
import com.hk515.patient.common.utils.tools.DialogUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.utils.tools.UiUtil;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.common.view.uiView.TitleBar;
import com.hk515.patient.entity.PatientCard;
import com.hk515.patient.entity.ScanCode;
import com.hk515.patient.entity.event.AddCardEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitCardListActivity extends RecordBaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    private List<PatientCard> patientCards;
    private CardAdapter adapter;
    private String patientId;
    private String patientName;
    /**
     * Comes from the "extra_request_code" extra and is 0 when absent. Only the value 1000 changes
     * behaviour, both in the add button and in onEventMainThread.
     */
    private int requestCode;
    /**
     * Set after a successful unbind or an AddCardEvent reload. goBack reads it to decide whether
     * the caller is told RESULT_OK.
     */
    private boolean cardsChanged;


    @Override
    public void initData() {
        //添加listView头尾部
        View footerView = new View(this);
        // The header and footer are zero-height spacers. Because dividers are drawn next to them
        // too, the 10dp divider set in onDataInitialized also appears above the first card and
        // below the last.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(0)));
        View headerView = new View(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtil.dpToPx(0)));
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        // Default colours are set here and pull-to-refresh stays disabled until onDataInitialized
        // switches it back on.
        refreshLayout.setupDefaults();
        refreshLayout.setEnabled(false);

        // This runs before the EventBus registration below, so an AddCardEvent posted during this
        // call is not delivered here.
        onDataInitialized();
        // Registration is needed for onEventMainThread to receive AddCardEvent. It is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDataInitialized() {
        titleBar.setTextTitle(getResources().getString(R.string.b5));

        Intent intent = getIntent();
        patientId = intent.getStringExtra("EXTRA_PATIENT_ID");
        patientName = intent.getStringExtra("EXTRA_PATIENT_NAME");
        requestCode = intent.getIntExtra("extra_request_code", 0);

        listView.setDivider(getResources().getDrawable(R.color.l));
        listView.setDividerHeight(UiUtil.dpToPx(10));

        // The first load passes true, so RequestConfig gets the decor view, presumably for a
        // progress display. Pull-to-refresh loads pass false because the refresh spinner is
        // already visible.
        loadCards(true);
        refreshLayout.setEnabled(true);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setupDefaults();
        refreshLayout.setOnRefreshListener(this);
        setPageCode("JZKGL1000");

        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        titleBar.setFunctionText("新增");
        titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
            @Override
            public void onFunctionClick() {
                Bundle b = new Bundle();
                b.putString("PATIENT_ID", patientId);
                // With 1000 the selector is opened without a result, and this screen then relies
                // on AddCardEvent to close itself. Otherwise it is started for result with code
                // 4097.
                if(requestCode == 1000) {
                    Intent intent = new Intent(VisitCardListActivity.this, SmartHospitalSelectActivity.class);
                    intent.putExtras(b);
                    ActivityNavigator.navigateTo(VisitCardListActivity.this, intent);
                } else {
                    ActivityNavigator.navigateForResult(VisitCardListActivity.this, SmartHospitalSelectActivity.class, b, 4097);
                }
            }
        });
    }

    /**
     * Called from both the title bar back button and the hardware back key. When cards changed,
     * RESULT_OK is sent with an empty bundle; VisitCardManagerActivity handles that under code
     * 4097 and reloads its card counts. finish and the slide-out transition run in every case.
     */
    private void goBack(){
        if(cardsChanged) {
            Bundle b = new Bundle();
            ActivityNavigator.finishWithResult(VisitCardListActivity.this, RESULT_OK, b);
        }
        finish();
        activityRightOut();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent through goBack so it reports the same result as the
        // title back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Queries the cards bound to the patient relation id taken from the intent.
     */
    private void loadCards(boolean showProgress){
        HashMap<String, Object> params = new HashMap<>();
        params.put("ofPatientRelationId", patientId);

        JsonCallback requestCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
                // A null data object leaves the current list as it is.
                if(data != null){
                    if(patientCards == null){
                        patientCards = new ArrayList<>();
                    }else{
                        patientCards.clear();
                    }

                    // The cards sit in a "data" array inside the data object. If that array is
                    // missing, the cleared list stays empty and the screen shows no cards; null
                    // entries are skipped.
                    JSONArray cardArray = data.optJSONArray("data");
                    if(cardArray != null){
                        for(int i=0; i<cardArray.length(); i++){
                            JSONObject cardJson = cardArray.optJSONObject(i);
                            if(cardJson != null){
                                PatientCard patientCard = new PatientCard();
                                patientCard.setId(cardJson.optString("treatmentCardId"));
                                patientCard.setPatientId(cardJson.optString("ofPatientRelationId"));
                                patientCard.setHospitalId(cardJson.optString("hospitalId"));
                                patientCard.setHospitalName(cardJson.optString("hospitalName"));
                                patientCard.setCardTypeId(cardJson.optString("cardTypeId"));
                                patientCard.setCardTypeName(cardJson.optString("cardTypeName"));
                                patientCard.setCardNumber(cardJson.optString("cardNum"));

                                ScanCode scanCode = new ScanCode();
                                // optInt yields 0 when "imageType" is absent. bindView only gives
                                // types 1 and 2 an icon and label.
                                scanCode.setScanCodeType(cardJson.optInt("imageType"));
                                scanCode.setScanCodeUrl(cardJson.optString("imageUrl"));
                                patientCard.setScanCode(scanCode);

                                patientCards.add(patientCard);
                            }
                        }
                    }

                    // The adapter and its list are attached on the first load only. Later loads
                    // reuse the refilled list and just redraw.
                    if(adapter == null){
                        adapter = new CardAdapter(patientCards);
                        listView.setAdapter(adapter);
                    }else{
                        adapter.notifyDataSetChanged();
                    }
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(JSONObject response, String message) {
                // A success response without a data object only stops the refresh spinner.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(String errorMsg) {
                refreshLayout.setRefreshing(false);
            }
        };

        RequestConfig requestConfig = new RequestConfig().setActivity(this).setParams(params).setView(showProgress ? getWindow().getDecorView() : null)
                .setCallback(requestCallback);
        HttpManager.getInstance(this).queryTreatmentCard(requestConfig);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Only a pull from the top reloads, matching the direction set in onDataInitialized. The
        // reload shows no extra progress.
        if(direction == SwipyRefreshLayoutDirection.TOP){
            loadCards(false);
        }
    }

    /**
     * card is the object taken from patientCards by the row holder, so remove(card) on success
     * removes that same entry from the list.
     */
    private void unbindCard(final PatientCard card){
        HashMap<String, Object> params = new HashMap<>();
        params.put("treatmentCardId", card.getId());

        JsonCallback requestCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject response, JSONObject data, String message) {
                // Flags the Mine tab to refresh and marks this list as changed so goBack reports
                // RESULT_OK. The row then disappears without another server query.
                MineFragment.needRefresh = true;
                ToastUtils.showToast("就诊卡解除绑定成功");
                cardsChanged = true;
                patientCards.remove(card);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(JSONObject response, String message) {

            }

            @Override
            public void onError(String errorMsg) {

            }
        };

        RequestConfig requestConfig = new RequestConfig().setActivity(this).setParams(params).setErrorMessage("正在解绑，请稍候").setCallback(requestCallback);
        HttpManager.getInstance(this).removeTreatmentCard(requestConfig);
    }

    /**
     * EventBus calls handlers with this name on the main thread. With request code 1000 the screen
     * finishes with RESULT_OK, and VisitCardManagerActivity's case 1000 then finishes it as well.
     * Otherwise the list reloads with progress and is marked as changed.
     */
    public void onEventMainThread(AddCardEvent event){
        if (requestCode == 1000) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }else{
            loadCards(true);
            cardsChanged = true;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

//===========================Adapter=============================

    private class CardAdapter extends ListBaseAdapter<PatientCard> {

        public CardAdapter(List<PatientCard> data) {
            super(data);
        }

        @Override
        public ViewHolder<PatientCard> getHolder() {
            return new CardHolder();
        }
    }

    /**
     * createView inflates the row and wires its listeners once per view. bindView repaints it for
     * each card. The listeners call getData() when clicked, so they act on the card the row shows
     * at that moment, even after the view is reused for another position.
     */
    class CardHolder extends ViewHolder<PatientCard> {

        private TextView hospitalNameText;
        private TextView cardTypeText;
        private TextView cardNumberText;
        private RelativeLayout itemLayout;
        private Button scanCodeButton;

        @Override
        public void bindView() {
            PatientCard patientCard = getData();
            hospitalNameText.setText(patientCard.getHospitalName());
            cardTypeText.setText(patientCard.getCardTypeName());
            cardNumberText.setText(patientCard.getCardNumber());

            // The button is hidden when the card has no scan code. Type 1 gets the QR-code icon
            // and label, and type 2 the barcode icon and label. Any other type leaves the button
            // visible with whatever icon and text it already had.
            if(patientCard.getScanCode().isNotExsits()){
                scanCodeButton.setVisibility(View.GONE);
            }else{
                scanCodeButton.setVisibility(View.VISIBLE);
                if(patientCard.getScanCode().getScanCodeType() == 1){
                    scanCodeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gw), null, null, null);
                    scanCodeButton.setText("二维码");
                }else if(patientCard.getScanCode().getScanCodeType() == 2){
                    scanCodeButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.gx), null, null, null);
                    scanCodeButton.setText("条形码");
                }
            }
        }

        @Override
        public View createView() {
            View view = View.inflate(VisitCardListActivity.this, R.layout.e0, null);

            hospitalNameText = (TextView) view.findViewById(R.id.ga);
            cardTypeText = (TextView) view.findViewById(R.id.a05);
            cardNumberText = (TextView) view.findViewById(R.id.dv);
            itemLayout = (RelativeLayout) view.findViewById(R.id.a01);
            scanCodeButton = (Button) view.findViewById(R.id.a06);

            scanCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScanCodeClick();
                }
            });

            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The card is unbound only after the delete confirmation is accepted;
                    // cancelling passes a null callback.
                    DialogUtils.showConfirmDialog(VisitCardListActivity.this, "是否删除就诊卡?", "确定", "取消",
                            new DialogUtils.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    unbindCard(getData());
                                }
                            }, null);
                    return true;
                }
            });

            return view;
        }

        /**
         * Passes the hospital name, the patient name from the activity and the serializable
         * ScanCode of this row's card to ScanCodeActivity.
         */
        private void onScanCodeClick(){
            Bundle b = new Bundle();
            b.putString("EXTRA_HOS_NAME", getData().getHospitalName());
            b.putString("EXTRA_PATIENT_NAME", patientName);
            b.putSerializable("EXTRA_SCAN_CODE", getData().getScanCode());
            ActivityNavigator.navigateTo(VisitCardListActivity.this, ScanCodeActivity.class, b);
        }

    }

}
