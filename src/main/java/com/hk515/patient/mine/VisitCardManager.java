/*
 * Shows the treatment cards bound to one patient, whose id and name come from the launching
 * intent, and lets the user pull down to reload them, show a card's scan code or unbind a card.
 * queryCards sends the patient id to the server and hands the reply to CardsCallback; it runs once
 * from initContent and again on each top-direction refresh. Each row is built by CardHolder, whose
 * scan button and long press go to ScanClickListener and CardLongClickListener. The back key calls
 * goBack, which, when shouldReturnResult is set, returns the current card count to the caller.
 */
package com.hk515.patient.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.adapter.ViewHolder;
import com.hk515.patient.activity.base.adapter.ListBaseAdapter;
import com.hk515.patient.activity.base.RecordBaseActivity;
import com.hk515.patient.entity.PatientCard;
import com.hk515.patient.net.HttpClient;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayoutDirection;
import com.hk515.patient.utils.CardCodeUtils;
import com.hk515.patient.utils.DimenUtils;
import com.hk515.patient.utils.IntentUtils;
import com.hk515.patient.utils.LoadingUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 就诊卡管理界面
 */
public class VisitCardManager extends RecordBaseActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Null until assigned; goBack counts a null list as zero cards.
     */
    List<PatientCard> cards;

    /**
     * When true, goBack sets an OK result carrying the card count before finishing.
     */
    boolean shouldReturnResult;
    private String patientId;
    private String patientName;
    CardAdapter cardAdapter;


    @Override
    public void initData()
    {
        // The zero-height header and footer take no space but still occupy list positions.
        View headerSpacer = new View(this);
        headerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(0)));
        View footerSpacer = new View(this);
        footerSpacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimenUtils.dp2px(0)));
        listView.addHeaderView(headerSpacer);
        listView.addFooterView(footerSpacer);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.ff);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setupDefaults();
        // Refresh stays disabled here; initContent enables it after starting the first query.
        refreshLayout.setEnabled(false);
        initContent();
    }

    protected void initContent() {
        titleBar.setTextTitle(getResources().getString(R.string.card_manage));
        // Either extra may be absent, leaving the field null; patientName is read again only in
        // showCode.
        patientId = this.getIntent().getStringExtra("EXTRA_PATIENT_ID");
        patientName = this.getIntent().getStringExtra("EXTRA_PATIENT_NAME");
        listView.setDivider(getResources().getDrawable(R.color.background_light_gray));
        listView.setDividerHeight(DimenUtils.dp2px(10));

        // The first load uses the same queryCards as pull-to-refresh, but only this path shows the
        // loading indicator.
        LoadingUtils.showLoading(VisitCardManager.this);
        queryCards();

        // Direction is limited to TOP, matching onRefresh, which ignores every other direction.
        refreshLayout.setEnabled(true);
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
        refreshLayout.setupDefaults();
        refreshLayout.setOnRefreshListener(this);
        setPageCode("JZKGL1000");
        titleBar.setBackClickListener(new BackClickListener(this));
    }

    final void goBack() {
        // Example: with three loaded cards the result Bundle holds EXTRA_CARD_COUNT = 3; with
        // cards still null it holds 0.
        if (shouldReturnResult) {
            Bundle data = new Bundle();
            data.putInt("EXTRA_CARD_COUNT", cards == null ? 0 : cards.size());
            IntentUtils.setResultData(this, Activity.RESULT_OK, data);
        }
        finish();
        activityRightOut();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so goBack handles leaving instead of the default
        // behaviour; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    private void queryCards() {
        HashMap<String, Object> dic = new HashMap<>();
        dic.put("OfPatientId", patientId);
        // The reply is handled by CardsCallback, which is given this activity.
        HttpClient.getInstance(VisitCardManager.this).request("PatientUser/QueryTreatmentCard",false,
                dic, true, this
                , new CardsCallback(this));
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            queryCards();
        }
    }

    class CardHolder extends ViewHolder<PatientCard> {
        private TextView hospitalText, cardTypeText, cardNumText;
        private Button scanButton;
        private RelativeLayout cardLayout;

        @Override
        public void bindView() {
            PatientCard card = getData();
            hospitalText.setText(card.getHospitalName());
            cardTypeText.setText(card.getCardTypeName());
            cardNumText.setText(card.getCardNumber());
            // The scan code object is used without a null check, so each card must carry one; when
            // it reports not existing, the button is hidden.
            if (card.getScanCode().isNotExsits()) {
                scanButton.setVisibility(View.GONE);
            } else {
                scanButton.setVisibility(View.VISIBLE);
                // Type 1 gets the QR icon and label, type 2 the barcode icon and label; any other
                // type keeps the button visible with whatever icon and text it already had.
                if (card.getScanCode().getScanCodeType() == 1) {
                    scanButton.setCompoundDrawablesWithIntrinsicBounds(
                            VisitCardManager.this.getResources().getDrawable(R.drawable.ico_minierwei),
                            null, null, null);
                    scanButton.setText("二维码");
                } else if (card.getScanCode().getScanCodeType() == 2) {
                    scanButton.setCompoundDrawablesWithIntrinsicBounds(
                            VisitCardManager.this.getResources().getDrawable(R.drawable.ico_minitiaoxing),
                            null, null, null);
                    scanButton.setText("条形码");
                }
            }

        }

        @Override
        public View createView() {
            View view = View.inflate(VisitCardManager.this, R.layout.item_patient_card, null);
            hospitalText = (TextView) view.findViewById(R.id.text_hospital);
            cardTypeText = (TextView) view.findViewById(R.id.text_card_type);
            cardNumText = (TextView) view.findViewById(R.id.text_card_num);
            cardLayout = (RelativeLayout) view.findViewById(R.id.rl_patient_card);
            scanButton = (Button) view.findViewById(R.id.btn_scan_code);
            // Listeners are attached once per created view and receive this holder, so they act on
            // whichever card it is bound to when clicked.
            scanButton.setOnClickListener(new ScanClickListener(this));
            cardLayout.setOnLongClickListener(new CardLongClickListener(this));
            return view;
        }

        // 在列表上方弹出就诊卡的二维码或条形码
        void showCode(View belowView) {
            // Built from the bound card's scan code, hospital and number plus the patient name
            // from the intent, then shown over the list with an animation derived from belowView.
            View codeView = CardCodeUtils.createCodeView(VisitCardManager.this, getData().getScanCode(),
                    patientName, getData().getHospitalName(), getData().getCardNumber());
            AnimationSet animationSet = CardCodeUtils.createShowAnimation(belowView);
            CardCodeUtils.showCodeView(VisitCardManager.this.listView, codeView, animationSet);
        }
    }

    class CardAdapter extends ListBaseAdapter<PatientCard> {

        public CardAdapter(List datas) {
            super(datas);
        }

        @Override
        public ViewHolder<PatientCard> getHolder() {
            return new CardHolder();
        }
    }

    void unbindCard(PatientCard card) {
        HashMap<String, Object> dic = new HashMap<>();
        // Only the card's id is sent; the card object itself goes to UnbindCallback together with
        // this activity.
        dic.put("TreatmentCardId", card.getId());
        LoadingUtils.showLoadingWithText(this,"正在解绑，请稍候");
        HttpClient.getInstance(VisitCardManager.this).requestWithMessage("PatientUser/RemoveTreatmentCardBind", "",
                dic, false, this,
                new UnbindCallback(this,card));
    }
}
