/*
 * Feedback screen. The user types into an edit box and taps the title bar's function button;
 * validateContent checks the text and, if it passes, submitFeedback sends it through HttpManager.
 * A successful response with data shows a thank-you toast and closes the screen. The other
 * callbacks are empty, so on any other outcome the user stays on the page with the text intact.
 */
package com.hk515.patient.activity.common.setting;

import com.hk515.patient.R;
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.tools.ToastUtils;
import com.hk515.patient.common.view.uiView.AutoChangedEditText;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描述：意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private AutoChangedEditText contentEditText;
    private TitleBar titleBar;

    @Override
    protected void initView() {
        setContentView(R.layout.ao);
        setPageCode("");

        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle("");
        contentEditText = (AutoChangedEditText) findViewById(R.id.kx);
        // The box is given a limit of 1000, while validateContent enforces a minimum of 10.
        contentEditText.setLimitCount(1000);
        contentEditText.setHint("欢迎你对我们提出宝贵的建议或意见！");

        titleBar.setFunctionClickListener(new TitleBar.OnFunctionClickListener() {
            @Override
            public void onFunctionClick() {
                // The text is read again here, so what is sent is what was just checked.
                if (validateContent())
                    submitFeedback(contentEditText.getEditContent());
            }
        });
    }

    private void submitFeedback(String content) {
        // 参数
        HashMap<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("content", content);
        // Each submission sends content type 0 next to the text.
        paramsMap.put("contentType", 0);

        // 回调
        JsonCallback requestCallback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject jsonObject, JSONObject data, String msg) {
                ToastUtils.show("我们已接受到您的反馈，感谢您的宝贵建议");
                finish();
            }

            @Override
            public void onSuccess(JSONObject jsonObject, String msg) {

            }

            @Override
            public void onError(String msg) {

            }
        };

        // 请求配置
        RequestConfig config = new RequestConfig();
        config.setActivity(this)
                .setParams(paramsMap)
                .setCallback(requestCallback)
                .setErrorMessage(getResources().getString(R.string.text_response_error));
        HttpManager.getInstance(this).addFeedback(config);
    }

    private boolean validateContent() {
        // Stays null when the input passes, and the return value rests on that.
        String contentErrorMsg = null;
        String inputFeedback = contentEditText.getEditContent();
        if (StringUtils.isEmpty(inputFeedback))
            contentErrorMsg = "请输入反馈意见";
        else if (inputFeedback.length() < 10)
            contentErrorMsg = "请至少输入10个字符";
        if (contentErrorMsg != null)
            ToastUtils.show(contentErrorMsg);
        return contentErrorMsg == null;
    }


}
