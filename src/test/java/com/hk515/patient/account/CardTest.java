package com.hk515.patient.account;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk515.patient.AppStart;
import com.hk515.patient.R;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.activity.user.treatmentCard.AddCardActivity;
import com.hk515.patient.activity.user.treatmentCard.ScanCodeActivity;
import com.hk515.patient.activity.user.treatmentCard.VisitCardListActivity;
import com.hk515.patient.activity.user.treatmentCard.VisitCardManagerActivity;
import com.hk515.patient.activity.visit.smartHospital.info.SmartHospitalSelectActivity;
import com.hk515.patient.common.view.popupWindow.ListPopupWindowUtils;
import com.hk515.patient.entity.HospitalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.hk515.patient.account.AccountSteps.function;
import static com.hk515.patient.account.AccountSteps.next;
import static com.hk515.patient.account.AccountSteps.text;
import static com.hk515.patient.account.AccountSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the card's code into a reused bitmap, which the legacy graphics ignore
public class CardTest {

    private static boolean loaded(ListView list, int rows) {
        return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
    }

    @Test
    public void bindShowScanCodeAndUnbindCard() throws Exception {
        AppStart.start();
        AccountSteps.verified("13900000601", "赵六", "440304199201012310");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.nu).performClick();
        main.findViewById(R.id.a98).performClick();
        VisitCardManagerActivity manager = next(main, VisitCardManagerActivity.class);
        ListView patients = manager.findViewById(R.id.gb);
        assertTrue(AppStart.idleUntil(() -> loaded(patients, 1), 8000));
        patients.performItemClick(null, patients.getHeaderViewsCount(), 0);
        VisitCardListActivity cards = next(manager, VisitCardListActivity.class);
        ListView cardList = cards.findViewById(R.id.gb);
        assertTrue(AppStart.idleUntil(() -> loaded(cardList, 0), 8000));

        // choose a hospital that binds existing cards only
        function(cards);
        SmartHospitalSelectActivity select = next(cards, SmartHospitalSelectActivity.class);
        ListView hospitals = select.findViewById(R.id.gy);
        assertTrue(AppStart.idleUntil(() -> hospitals.getAdapter() != null, 8000));
        int at = 0;
        while (!(hospitals.getItemAtPosition(at) instanceof HospitalInfo)
                || !"北京大学深圳医院".equals(((HospitalInfo) hospitals.getItemAtPosition(at)).getHospitalName())) {
            at++;
        }
        hospitals.performItemClick(null, at, 0);
        AddCardActivity add = next(select, AddCardActivity.class);
        assertTrue(AppStart.idleUntil(() -> !add.findViewById(R.id.dm).isShown(), 8000));
        add.findViewById(R.id.dq).performClick();
        function(add);
        assertEquals("请选择证件类型", toast());
        add.findViewById(R.id.dt).performClick();
        ((ListView) ListPopupWindowUtils.popupWindow.getContentView().findViewById(R.id.a3w)).performItemClick(null, 0, 0);
        ((EditText) add.findViewById(R.id.dw)).setText("A2024001");
        function(add);
        assertTrue(AppStart.idleUntil(() -> add.isFinishing() && select.isFinishing(), 8000));
        assertTrue(AppStart.idleUntil(() -> loaded(cardList, 1), 8000));
        android.view.View row = cardList.getAdapter().getView(cardList.getHeaderViewsCount(), null, cardList);
        assertEquals("院内就诊卡", text((TextView) row.findViewById(R.id.a05)));

        // its scan code, then unbind it
        row.findViewById(R.id.a06).performClick();
        ScanCodeActivity scan = next(cards, ScanCodeActivity.class);
        assertEquals("北京大学深圳医院", text((TextView) scan.findViewById(R.id.r_)));
        assertTrue(AppStart.idleUntil(() -> "扫一扫二维码，缴费取报告轻松搞定。".equals(text((TextView) scan.findViewById(R.id.a2_))), 10000));
        row.findViewById(R.id.a01).performLongClick();
        AccountSteps.dialogClick(R.id.tn);
        assertTrue(AppStart.idleUntil(() -> "就诊卡解除绑定成功".equals(toast()), 8000));
        assertTrue(loaded(cardList, 0));
        AppStart.backCloses(cards);
    }
}
