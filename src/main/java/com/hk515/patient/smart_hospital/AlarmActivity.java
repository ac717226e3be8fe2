/*
 * Shows an appointment reminder. On creation it reads the "CONTENT" extra or a fixed default,
 * posts notification 0 with the default ringtone, and shows a dialog with the text. The OK button,
 * or onKeyDown getting KEYCODE_UNKNOWN, dismisses the dialog, cancels notification 0 and finishes
 * the activity.
 */
package com.hk515.patient.smart_hospital;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

/**
 * 主要完成通知提醒，弹出对话框
 */
public class AlarmActivity extends BaseActivity {

	private String content;
	AlertDialog alertDialog;
	NotificationManager notificationManager; 
	@Override
	protected void initView() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		content = intent.getStringExtra("CONTENT");
		// Null, empty or the literal string "null" all select the default text.
		if(content == null || content.equals("") || "null".equals(content)){
			content = "距离您最近预约的挂号时间还有两个小时.";
		}
		notificationManager = (NotificationManager) this  
                .getSystemService(NOTIFICATION_SERVICE); 
		final Notification notification = new Notification();//创建状态通知实例  
		notification.icon = R.drawable.j7;
        notification.sound = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);//设置声音  
        // Id 0 must match both cancel(0) calls, and a repeat alarm replaces this notification.
        notificationManager.notify(0, notification);  
        alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
		alertDialog.show();
		Window window = alertDialog.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.alarm_dialog);
		// 为确认按钮添加事件
		TextView tv = (TextView) window.findViewById(R.id.txt_content);
		final Button btn = (Button) window.findViewById(R.id.btn_ok);
		tv.setText(StringUtils.formatText(content));
		btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				notificationManager.cancel(0);
				finish();
			}
		});
		// The back key cannot close the dialog, so only the button or the key handler ends the
		// alarm.
		alertDialog.setCancelable(false);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
			alertDialog.dismiss();
			notificationManager.cancel(0);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
