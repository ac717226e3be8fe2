/*
 * Follows the inpatient deposit screens for a patient with a bound card: the deposit list, its
 * payment records, the top-up page, the fee list for a chosen date, and one day's bill. Each later
 * screen is built from the Intent that the previous screen started. Rows are read at position 1,
 * so each list is waited on until it holds more than one row.
 */
package com.hk515.patient.v2;

import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.common.view.uiView.MineOptionBar;
import com.hk515.patient.visit.inhos_deposit.DepositDetailActivity;
import com.hk515.patient.visit.inhos_deposit.DepositRecordActivity;
import com.hk515.patient.visit.inhos_deposit.EveryDayBillActivity;
import com.hk515.patient.visit.inhos_deposit.HospitalizationDepositActivity;
import com.hk515.patient.visit.inhos_deposit.InHosPayDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DepositTest {

    /** Inpatient deposit of the bound card -> paid records; -> top-up page (empty amount refused) -> fee list -> one day's bill. */
    @Test
    public void depositRecordsTopUpAndDailyBill() throws Exception {
        // Neither AppStart.start nor loggedIn is called here; the Intent comes from
        // InspectionTest.patientExtras for this phone and target activity.
        HospitalizationDepositActivity deposits = Robolectric.buildActivity(HospitalizationDepositActivity.class,
                InspectionTest.patientExtras("13800002202", HospitalizationDepositActivity.class)).setup().get();
        ListView rows = deposits.findViewById(R.id.gb);
        AppStart.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 10000);
        // Row 1 must show the bound card's number.
        assertEquals("66002201", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.text_card_num)).getText().toString());

        deposits.findViewById(R.id.sr).performClick(); // 补缴记录
        // nextStarted takes the Intent that the records button started, within 5000.
        DepositRecordActivity records = Robolectric.buildActivity(DepositRecordActivity.class, AppStart.nextStarted(deposits, 5000)).setup().get();
        ListView paid = records.findViewById(R.id.gb);
        AppStart.idleUntil(() -> paid.getAdapter() != null && paid.getAdapter().getCount() > 1, 10000);
        // Amounts are shown with ￥ and two decimals, so 3000 appears as ￥3000.00.
        assertEquals("￥3000.00", ((TextView) paid.getAdapter().getView(1, null, paid).findViewById(R.id.text_pay_sum)).getText().toString());

        // Clicking bar_pay on a fresh row view from the deposit list starts the detail screen, so
        // the next Intent is read from deposits again.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.bar_pay).performClick();
        DepositDetailActivity detail = Robolectric.buildActivity(DepositDetailActivity.class, AppStart.nextStarted(deposits, 5000)).setup().get();
        MineOptionBar sum = detail.findViewById(R.id.bar_in_hospital_sum);
        // Waits for the in-hospital total to load before pressing pay, so the refusal below comes
        // from the empty amount.
        AppStart.idleUntil(() -> "￥3000.00".equals(sum.getRightText()), 10000);
        detail.findViewById(R.id.button_pay).performClick();
        // With no amount entered, pay shows the toast 请输入补缴金额 (enter the top-up amount) instead of
        // going on.
        assertEquals("请输入补缴金额", ShadowToast.getTextOfLatestToast());

        // The sr button is looked up inside the detail screen's title_bar, so the id resolves to
        // that bar's button.
        detail.findViewById(R.id.title_bar).findViewById(R.id.sr).performClick(); // 住院清单
        InHosPayDetailActivity fees = Robolectric.buildActivity(InHosPayDetailActivity.class, AppStart.nextStarted(detail, 5000)).setup().get();
        fees.findViewById(R.id.ll_choice_date).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.a89).performClick(); // today
        ListView bills = fees.findViewById(R.id.myListView);
        // Waits for at least one fee row for the chosen day, because row 0's detail bar is clicked
        // next.
        AppStart.idleUntil(() -> bills.getAdapter() != null && bills.getAdapter().getCount() > 0, 10000);
        bills.getAdapter().getView(0, null, bills).findViewById(R.id.bar_detail).performClick();
        EveryDayBillActivity day = Robolectric.buildActivity(EveryDayBillActivity.class, AppStart.nextStarted(fees, 5000)).setup().get();
        ListView items = day.findViewById(R.id.mListView);
        AppStart.idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() > 1, 10000);
        // Row 1's subject bar must show 床位费 (bed fee) as its right text.
        assertEquals("床位费", ((MineOptionBar) items.getAdapter().getView(1, null, items).findViewById(R.id.bar_subject_name)).getRightText());
    }
}
