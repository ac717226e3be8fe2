/*
 * Displays queue information for a registration. initViews writes six fixed values into six text
 * views in a set order and attaches listeners to the back and debug buttons. setQueueStatus
 * switches between a started state (hint group shown, a count of 0 on the normal circle) and a
 * waiting state (hint hidden, 6 on the highlight circle).
 */
package com.hk515.patient.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

import java.util.ArrayList;
import java.util.List;

public class SetRegisterQueueInfoActivity extends BaseActivity {

	@Override
	protected void initView() {
	}
    private View queueHintGroup;
    private TextView beforeNumberText;
    
    boolean queueStarted = false;


    /**
     * 顺序: 就诊人 就诊人医生 科室 就诊号 地点 预计就诊时间
     */
    private String[] queueInfoValues = new String[] {
            "张三 / 男 / 25岁", "强生 / 主任医师",
            "口腔科", "130号", "新就医楼住院2部C座17楼口腔科室",
            "2014/07/21 上午 11:25:03" };

    private View.OnClickListener backClickListener = new QueueBackClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_queue);

        initViews();
    }

    private void initViews() {
        setViewText(R.id.topMenuTitle, "排队信息");

        Button backButton = (Button) findViewById(R.id.btn_back);
        queueHintGroup = findViewById(R.id.queue_hint_group);
        beforeNumberText = (TextView)findViewById(R.id.txt_queue_before_number_content);

        backButton.setOnClickListener(backClickListener);
        // 为各个组件注入数据 
        List<TextView> targets = new ArrayList<TextView>();
        targets.add((TextView) findViewById(R.id.txt_queue_patient));
        targets.add((TextView) findViewById(R.id.txt_queue_doctor_content));
        targets.add((TextView) findViewById(R.id.txt_queue_department_content));
        targets.add((TextView) findViewById(R.id.txt_queue_number_content));
        targets.add((TextView) findViewById(R.id.txt_queue_location_content));
        targets.add((TextView) findViewById(R.id.txt_queue_expected_time_content));

        // The loop is bounded by the values array, so targets must hold at least as many views,
        // added in the same order as the array.
        for(int i=0; i<queueInfoValues.length  ; i++) {
            targets.get(i).setText(queueInfoValues[i]);
        }
        
        ((Button)findViewById(R.id.debug_btn_change_status)).setOnClickListener(new DebugStatusClickListener(this));
    }
    
    /**
     * 设置队列状态 
     * @param start true 则队列开始，false则前面还有6个人
     */
    final void setQueueStatus(boolean start) {
        // For start true the hint group shows and the count reads 0; for false the hint is hidden
        // and the count reads 6.
        if (start) {
            queueHintGroup.setVisibility(View.VISIBLE);
            beforeNumberText.setText("0");
            beforeNumberText.setBackgroundResource(R.drawable.circle_text_normal);
        } else {
            queueHintGroup.setVisibility(View.GONE);
            beforeNumberText.setText("6");
            beforeNumberText.setBackgroundResource(R.drawable.circle_text_highlight);
        }
    }
}
