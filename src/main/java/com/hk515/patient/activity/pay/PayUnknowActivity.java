/*
 * Shows a payment-outcome screen whose single button returns to MainActivity; the back key is
 * swallowed, so that button is the only way off the screen.
 */
package com.hk515.patient.activity.pay;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.activity.main.MainActivity;
import com.hk515.patient.common.utils.tools.ActivityNavigator;

public class PayUnknowActivity extends BaseActivity implements View.OnClickListener {

    private Button backHomeButtn;

    @Override
    protected void initView() {
        setContentView(R.layout.fg);
    }

    @Override
    protected void findViewById() {
        backHomeButtn = (Button) findViewById(R.id.a6s);

        bindListeners();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backHomeButtn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a6s://返回首页按钮
                ActivityNavigator.backToActivity(this, MainActivity.class);
                break;
        }
    }

    /**
     * 重写按钮的返回值
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the superclass, so pressing it does not close this screen.
        return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
    }
}
