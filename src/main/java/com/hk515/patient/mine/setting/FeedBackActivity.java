/*
 * Runs a feedback form whose title bar button checks that the text has at least 10 characters. It
 * then sends the text with contentType 0 through addFeedback. Success shows a thank-you toast and
 * closes the screen. Failure and error do nothing here, so the typed text stays for another try.
 */
package com.hk515.patient.mine.setting;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.net.RequestBuilder;
import com.hk515.patient.net.RequestManager;
import com.hk515.patient.net.ResponseCallback;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.utils.ToastUtils;
import com.hk515.patient.view.AutoChangedEditText;
import com.hk515.patient.view.TitleBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private TitleBar titleBar;
    private AutoChangedEditText feedbackEditText;

    @Override
    protected void initView() {
        setContentView(R.layout.ao);

        setPageCode("YJFK1000");

        titleBar = (TitleBar) findViewById(R.id.ck);
        titleBar.setTextTitle("意见反馈");

        feedbackEditText = (AutoChangedEditText) findViewById(R.id.kx);
        // Caps the custom edit text at 1000 characters.
        feedbackEditText.setLimitCount(1000);
        feedbackEditText.setHint("欢迎你对我们提出宝贵的建议或意见！");
        titleBar.setFunctionClickListener(new TitleBar.FunctionClickListener() {
            @Override
            public void onFunctionClick() {
                if (validateContent()) {
                    // The content is read again after validation and passed straight to the
                    // request.
                    submitFeedback(feedbackEditText.getEditContent());
                }
            }
        });
    }

    /**
     * 校验反馈内容
     */
    private boolean validateContent() {
        // An empty entry gets its own message before the length check. A 9-character entry fails
        // with the at-least-10 message, while exactly 10 passes.
        String errorMessage = null;
        String editContent = feedbackEditText.getEditContent();
        if (StringUtils.isEmpty(editContent)) {
            errorMessage = "请输入反馈意见";
        } else if (editContent.length() < 10) {
            errorMessage = "请至少输入10个字符";
        }

        if (errorMessage != null) {
            ToastUtils.show(errorMessage);
        }
        return errorMessage == null;
    }

    /**
     * 提交反馈意见
     */
    private void submitFeedback(String content) {

        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("contentType", 0);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, JSONObject objData, String objDataStr) {
                ToastUtils.show("我们已接受到您的反馈，感谢您的宝贵建议");
                finish();
            }

            // Left empty, so the screen stays open with the content intact after a failed or
            // broken request.
            @Override
            public void onFailure(JSONObject response, String objDataStr) {

            }

            @Override
            public void onError(String errorMessage) {

            }
        };

        RequestBuilder requestBuilder = new RequestBuilder();
        // The builder setters chain here; only a loading message is set, and setLoading is not
        // called.
        requestBuilder.setContext(this)
                .setParams(params)
                .setCallback(callback)
                .setLoadingMessage(getResources().getString(R.string.gc));
        RequestManager.with(this).addFeedback(requestBuilder);

    }
}
