/*
 * Shows a children's ID card screen where the user picks whether a child card exists and, if so,
 * sees or edits its number. onCreate sets the layout, then init reads the launching intent to
 * preset the radio buttons, the number field and isChildHave. Only after that does addListener
 * attach click handlers to the two choice rows and the save button, so the preset state is in
 * place before any click can arrive.
 */
package com.hk515.patient.set;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class ChildrenCardActivity extends BaseActivity {
	@Override
	protected void initView() {
	}


	private Button         m_btnSave;
	private View 		   m_viewChildrenYes;
	private View 		   m_viewChildrenNo;
	EditText   	   		   m_edtCardNum;
	RadioButton  		   m_rdoYes;
	RadioButton            m_rdoNo;
	/**
	 * Tracks the yes/no choice; starts true and is set false only when the intent's isChildren
	 * extra is false.
	 */
	boolean 			   isChildHave = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_children_card);

		init();
		addListener();
	}

	private void init() {
		setTextById(R.id.topMenuTitle, "儿童身份证");
		setTextById(R.id.btnTopMore, "保存");
		showView(R.id.btnTopMore);
		setClickListener(R.id.btn_back);

		m_btnSave = (Button)this.findViewById(R.id.btnTopMore);
		m_viewChildrenYes = this.findViewById(R.id.rl_children_yes);
		m_viewChildrenNo = this.findViewById(R.id.rl_children_no);
		m_edtCardNum = (EditText)this.findViewById(R.id.et_cd);
		m_rdoYes = (RadioButton)this.findViewById(R.id.rdo_item);
		m_rdoNo = (RadioButton) this.findViewById(R.id.rdo_item2);

		//默认选中“有”
		m_rdoYes.setChecked(true);
		// A missing isChildren extra counts as true, so the screen opens on yes and fills the
		// number from the NUMBER extra, which is null when that extra is absent.
		boolean isChildren = getIntent().getBooleanExtra("isChildren", true);//默认为true
		if (isChildren) {
			String number = getIntent().getStringExtra("NUMBER");
			//填充文本框
			m_edtCardNum.setText(number);
		} else {
			//否则选中“没有”
			m_rdoYes.setChecked(false);
			m_rdoNo.setChecked(true);
			isChildHave = false;
		}
	}

	private void addListener() {
		m_viewChildrenYes.setOnClickListener(new ChildrenYesListener(this));  //“有”的点击listener

		m_viewChildrenNo.setOnClickListener(new ChildrenNoListener(this));	  //“无”的点击listener

		m_btnSave.setOnClickListener(new SaveClickListener(this));			  //保存按钮
	}
}
