/*
 * Shows a doctor's specialties and detail text passed as the "goodAtDossier" and "doctorDetail"
 * extras. The specialties go into a TextView, and the detail is wrapped in a UTF-8 HTML page for
 * the WebView. When an extra is empty or missing, only its label is shown.
 */
package com.hk515.patient.smart_hospital;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.R;

public class DoctorDetailActivity extends BaseActivity {

    @Override
    protected void initView() {
    }
	private WebView detailWebView;
	private TextView goodAtDossierView;
	private String doctorDetail;
	private String goodAtDossier;
	
	final String mimeType = "text/html";
	final String encoding = "UTF-8";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		goodAtDossier = intent.getStringExtra("goodAtDossier");
		doctorDetail = intent.getStringExtra("doctorDetail");
		setClickListener(R.id.btn_back);
		setTextById(R.id.topMenuTitle, "医生详细");
		goodAtDossierView = (TextView) findViewById(R.id.txt_goodAtDossier);
		detailWebView = (WebView) findViewById(R.id.wb_detail);
		// The label is kept even when there is no text, so the row never shows blank.
		if (StringUtils.isNotEmpty(goodAtDossier)) {
			goodAtDossierView.setText("擅长疾病：" + goodAtDossier);
		}else {
			goodAtDossierView.setText("擅长疾病：" );
		}
		if(StringUtils.isNotEmpty(doctorDetail)){
			// The meta charset matches the encoding passed to loadDataWithBaseURL, so Chinese text
			// renders. The detail is inserted as raw HTML, so any markup in it is interpreted, and
			// with a null base URL relative links have no page to resolve against.
			String ht="<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"+"医生详细介绍："+doctorDetail+"</body></html>";
			detailWebView.loadDataWithBaseURL(null, ht, mimeType,
					encoding, null);
		}else{
			String ht="<html><head><meta http-equiv='Content-Type' content='text/html;charset=UTF-8'></head><body>"+"医生详细介绍："+"</body></html>";
			detailWebView.loadDataWithBaseURL(null, ht, mimeType,
					encoding, null);
		}
		
		
	}

}
