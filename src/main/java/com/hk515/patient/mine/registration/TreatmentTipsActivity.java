/*
 * Shows a hospital's appointment or registration rules, fetched from the server and rendered as
 * HTML. initView reads the hospital id and tip type from the launching intent, then calls
 * loadTips. loadTips sends both as request parameters, and its callback either shows the empty
 * layout or hands the content to showTipsHtml. showTipsHtml parses the HTML on a worker thread,
 * downloading inline images, and posts the resulting Spanned to TipsHandler. TipsHandler dismisses
 * the loading dialog and puts the text into the TextView.
 */
package com.hk515.patient.mine.registration;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.base.BaseActivity;
import com.hk515.patient.network.RequestBuilder;
import com.hk515.patient.network.RequestManager;
import com.hk515.patient.network.ResponseCallback;
import com.hk515.patient.utils.DialogUtils;
import com.hk515.patient.utils.StringUtils;
import com.hk515.patient.view.TitleBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 挂号或预约规则
 */
public class TreatmentTipsActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private TitleBar titleBar;
    /**
     * 预约或挂号提示
     */
    private TextView tipsText;
    /**
     * 医院id
     */
    private String hospitalId;
    /**
     * 空页面
     */
    private RelativeLayout emptyLayout;
    private ScrollView scrollView;
    /**
     * 类型
     */
    private int tipType;

    @Override
    protected void initView() {
        // The views must be looked up before loadTips runs, because its callback and the handler
        // write to them.
        setContentView(R.layout.bl);
        tipsText = (TextView) findViewById(R.id.sj);
        titleBar = (TitleBar) findViewById(R.id.ck);
        scrollView = (ScrollView) findViewById(R.id.si);
        emptyLayout = (RelativeLayout) findViewById(R.id.sf);

        hospitalId = getIntent().getStringExtra("HOSPITAL_ID");
        // A missing extra defaults to 2, and only 1 counts as appointment; any other value keeps
        // the layout's own title and the registration page code.
        tipType = getIntent().getIntExtra("TIP_TYPE", 2);
        setPageCode(tipType == 1 ? "YYGH1210" : "GHDD1120");
        if (tipType == 1)
            titleBar.setTextTitle("预约规则");
        loadTips();
    }


    /**
     * 加载提示内容
     */
    private void loadTips() {
        HashMap<String, Object> hashMap = new HashMap<>();

        hashMap.put("hospitalId", hospitalId);
        // The sent type is always 1 or 2, so TIP_TYPE 3 sends type 2.
        if (tipType == 1) {
            hashMap.put("type", 1);
        } else {
            hashMap.put("type", 2);
        }
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject successObj, JSONObject obj, String msg) {
                if (successObj != null) {
                    // optString returns an empty string when "content" is absent, so a missing
                    // field falls into the empty-page branch.
                    String tips = successObj.optString("content");
                    if (!StringUtils.isEmpty(tips)) {
                        showTipsHtml(tips);
                    } else {
                        // With no content, the empty layout replaces the scroll view.
                        emptyLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                } else {
                    // A null success object is treated as a failed load rather than as empty
                    // content.
                    DialogUtils.showLoadFailed(TreatmentTipsActivity.this);
                }
            }

            @Override
            public void onFailure(JSONObject successObj, String errorMsg) {

            }

            @Override
            public void onError(String hintMsg) {

            }
        };
        RequestBuilder builder = new RequestBuilder();
        // The builder is chained in one statement, and RequestManager performs the request and
        // drives the callback.
        builder.setParams(hashMap).setCallback(callback).setContext(this).setParentView(findViewById(R.id.a2c));
        RequestManager requestManager = RequestManager.getInstance(this);
        requestManager.requestTreatmentTips(builder);

    }

    /**
     * 加载HTML提示信息
     */
    private void showTipsHtml(final String html) {
        // The handler is created here, before the worker starts, so it binds to the calling
        // thread's looper and the worker's message runs there.
        final TipsHandler handler = new TipsHandler(this);
        new Thread(new Runnable() {
            // The message is taken from the shared pool once, when the Runnable is built, and sent
            // once at the end of run.
            Message message = Message.obtain();

            @Override
            public void run() {
                // Html.fromHtml calls getDrawable for each img tag, which is why parsing runs off
                // the calling thread: every image opens network streams.
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        Drawable drawable = null;
                        URL url;
                        try {
                            url = new URL(source);
                            // The drawable comes from one stream, and a second stream is decoded
                            // only for its pixel size. A 300x200 image gets bounds (0, 0, 300,
                            // 200).
                            drawable = Drawable.createFromStream(
                                    url.openStream(), null); // 获取网路图片
                            Bitmap mBitmap = BitmapFactory.decodeStream(url
                                    .openStream());

                            // A stream that fails to decode leaves drawable or mBitmap null, and
                            // the bounds are then not set.
                            if (drawable != null && mBitmap != null)
                                drawable.setBounds(0, 0, mBitmap.getWidth(),
                                        mBitmap.getHeight());

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A malformed URL or a failed read returns null for that image.
                        return drawable;

                    }
                };
                Spanned spanned = Html.fromHtml(html, imageGetter, null);
                // 257 is the only code the handler acts on.
                message.what = 257;
                message.obj = spanned;
                handler.sendMessage(message);
            }
        }).start();
    }

    private class TipsHandler extends Handler {
        WeakReference<TreatmentTipsActivity> activityRef;

        public TipsHandler(TreatmentTipsActivity t) {
            activityRef = new WeakReference<>(t);
        }

        @Override
        public void handleMessage(Message msg) {

            TreatmentTipsActivity t = activityRef.get();
            if (msg.what == 257) {
                // Dismissing the loading dialog and setting the text happen together, only once
                // the parsed HTML arrives.
                DialogUtils.dismissLoading(TreatmentTipsActivity.this);
                tipsText.setText((CharSequence) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

}
