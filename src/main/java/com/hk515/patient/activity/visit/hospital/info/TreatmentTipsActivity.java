/*
 * Loads a hospital's tip text, either appointment rules or the default type 2, and shows it as
 * HTML. The request callback hands the content to showContent. That method parses the HTML on a
 * new thread, where the ImageGetter downloads each embedded image, and posts the resulting Spanned
 * to TipsHandler, which sets it on contentView. An empty content string shows emptyLayout instead
 * of the scroll view, and a null result shows the shared empty status view.
 */
package com.hk515.patient.activity.visit.hospital.info;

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
import com.hk515.patient.activity.base.BaseActivity;
import com.hk515.patient.common.baseModule.request.HttpManager;
import com.hk515.patient.common.baseModule.request.JsonCallback;
import com.hk515.patient.common.baseModule.request.RequestConfig;
import com.hk515.patient.common.utils.tools.StatusViewUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.view.uiView.TitleBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

public class TreatmentTipsActivity extends BaseActivity {

    private TextView contentView;
    private TitleBar titleBar;
    private ScrollView scrollView;
    private RelativeLayout emptyLayout;
    /**
     * 1 selects the appointment-rule page code, title and request type; any other value uses the
     * type 2 settings.
     */
    private int tipType;

    private String hospitalId;

    @Override protected void initView() {
        setContentView(R.layout.bl);
        contentView = (TextView) findViewById(R.id.sj);
        titleBar = (TitleBar) findViewById(R.id.ck);

        scrollView = (ScrollView) findViewById(R.id.si);
        emptyLayout = (RelativeLayout) findViewById(R.id.sf);

        hospitalId = getIntent().getStringExtra("HOSPITAL_ID");
        // Falls back to 2 when the intent has no TIP_TYPE.
        tipType = getIntent().getIntExtra("TIP_TYPE", 2);
        setPageCode(tipType == 1 ? "YYGH1210" : "GHDD1120");

        if (tipType == 1) {
            titleBar.setTextTitle("预约规则");
        }

        loadTips();
    }

    private void loadTips() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("hospitalId", hospitalId);

        // Only 1 and 2 are ever sent; every value other than 1 maps to type 2.
        if (tipType == 1) {
            paramsMap.put("type", 1);
        } else {
            paramsMap.put("type", 2);
        }

        JsonCallback callback = new JsonCallback() {
            @Override
            public void onSuccessWithData(JSONObject jresult, JSONObject jdata, String message) {
                // A non-null result with blank content swaps in the local empty layout; only a
                // null result uses the shared empty status view.
                if (jresult != null) {
                    String text = jresult.optString("content");
                    if (!StringUtils.isEmpty(text)) {
                        showContent(text);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        scrollView.setVisibility(View.GONE);
                    }
                } else {
                    StatusViewUtils.showEmptyView(TreatmentTipsActivity.this);
                }
            }

            @Override public void onSuccess(JSONObject jdata, String message) {}

            @Override public void onError(String message) {}
        };

        RequestConfig config = new RequestConfig();
        config.setParams(paramsMap)
            .setCallback(callback)
            .setActivity(this)
            .setView(findViewById(R.id.a2c));
        HttpManager.getInstance(this).getHospitalRemindInfo(config);
    }

    /**
     * Html.fromHtml calls the ImageGetter for each image tag, and that getter opens network
     * streams, so parsing runs on a separate thread. The Handler, created here, is bound to the
     * Looper of the thread that calls showContent.
     */
    private void showContent(final String text) {
        final TipsHandler handler = new TipsHandler(this);
        Thread thread = new Thread(new Runnable() {
            Message message = Message.obtain();

            public void run() {
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String imgUrl) {
                        Drawable drawable = null;
                        URL url;
                        try {
                            url = new URL(imgUrl);
                            // The URL is opened twice: once to build the drawable and once to
                            // decode a Bitmap, whose pixel size gives the drawable its bounds.
                            drawable = Drawable.createFromStream(url.openStream(), null);
                            Bitmap bm = BitmapFactory.decodeStream(url.openStream());
                            if (drawable != null && bm != null) {
                                // Bounds are set only when both decodes succeed; a Drawable left
                                // with its default zero bounds takes no space in the text.
                                drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return drawable;
                    }
                };
                Spanned html = Html.fromHtml(text, imageGetter, null);//显示图片
                // 1 << 8 | 1 equals 257, and handleMessage compares against this same expression,
                // so the two values must stay equal.
                message.what = 1 << 8 | 1;
                message.obj = html;
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Receives the parsed Spanned and shows it. The activity is held only through a WeakReference.
     */
    private class TipsHandler extends Handler {
        WeakReference<TreatmentTipsActivity> activityRef;

        public TipsHandler(TreatmentTipsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TreatmentTipsActivity activity = activityRef.get();
            switch (msg.what) {
                // Only this message code is handled: it hides the loading status view and sets the
                // parsed text.
                case 1 << 8 | 1:
                    StatusViewUtils.hideStatusView(TreatmentTipsActivity.this);
                    contentView.setText((CharSequence) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
