/*
 * Fills VisitCardManager's card list from the top-level data array of the reply. The activity's
 * list is cleared and rebuilt; the adapter is created on the first load and only notified on later
 * loads. Every outcome first dismisses the loading indicator and stops the pull-to-refresh.
 */
package com.hk515.patient.mine;

import android.widget.ListView;

import com.hk515.patient.R;
import com.hk515.patient.common.view.swipyRefreshLayout.SwipyRefreshLayout;
import com.hk515.patient.entity.PatientCard;
import com.hk515.patient.entity.ScanCode;
import com.hk515.patient.http.HttpCallback;
import com.hk515.patient.utils.LoadingUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The patient's visit cards (the reply's "data" list) fill the card list (the base screen's list gb, refresh ff). */
class CardsCallback extends HttpCallback {

    private final VisitCardManager activity;

    CardsCallback(VisitCardManager activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccessWithData(JSONObject data, JSONObject result, String msg) {
        // Runs before the list is touched, so the loading UI stops even if building the list
        // fails.
        done();
        if (activity.cards == null) {
            activity.cards = new ArrayList<>();
        }
        // Cleared in place rather than replaced, because an existing adapter holds this same list
        // and is only notified below.
        activity.cards.clear();
        // Cards are read from result's data array, not from the data argument. A missing array
        // leaves the list empty, and the empty list is then shown.
        JSONArray array = result.optJSONArray("data");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            PatientCard card = new PatientCard();
            card.setId(json.optString("treatmentCardId"));
            card.setPatientId(json.optString("ofPatientRelationId"));
            card.setHospitalId(json.optString("hospitalId"));
            card.setHospitalName(json.optString("hospitalName"));
            card.setCardTypeId(json.optString("cardTypeId"));
            card.setCardTypeName(json.optString("cardTypeName"));
            card.setCardNumber(json.optString("cardNum"));
            // Each card gets its own ScanCode; optInt returns 0 when imageType is absent.
            ScanCode code = new ScanCode();
            code.setScanCodeType(json.optInt("imageType"));
            code.setScanCodeUrl(json.optString("imageUrl"));
            card.setScanCode(code);
            activity.cards.add(card);
        }
        if (activity.cardAdapter == null) {
            activity.cardAdapter = activity.new CardAdapter(activity.cards);
            ((ListView) activity.findViewById(R.id.gb)).setAdapter(activity.cardAdapter);
        } else {
            activity.cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(JSONObject data, String msg) {
        done();
    }

    @Override
    public void onError(String msg) {
        done();
    }

    private void done() {
        LoadingUtils.dismiss(activity);
        ((SwipyRefreshLayout) activity.findViewById(R.id.ff)).setRefreshing(false);
    }
}
