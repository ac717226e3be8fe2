/*
 * Provides a screen header by inflating a fixed title layout into this RelativeLayout and wiring
 * up its back button, function text and search and scan images. Clicks on the function text and
 * both images all arrive at this view's onClick, which sorts them by view id and forwards them to
 * the registered FunctionClickListener or ImageClickListener. If none is registered, the click is
 * ignored. The back button instead gets its own BackClickListener, built from this view and the
 * context, until setBackClickListener replaces it. When created from XML, it also takes the title
 * text, function text and search and scan visibility from styled attributes, and fixes the bar
 * height at 48 dp.
 */
package com.hk515.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk515.common.DensityUtil;
import com.hk515.patient.R;

public class TitleBar extends RelativeLayout implements View.OnClickListener{
    private TextView titleText;
    private TextView functionText;
    private ImageView searchImage;
    private ImageView scanImage;
    private RelativeLayout backArrow;
    private RelativeLayout titleBarLayout;
    private Button backButton;

    private FunctionClickListener functionClickListener;
    /**
     * Replaces the BackClickListener that the constructors attach, since a view holds only one
     * click listener.
     */
    public void setBackClickListener(OnClickListener backClickListener) {
        this.backButton.setOnClickListener(backClickListener);
    }
    private ImageClickListener imageClickListener;

    public void setFunctionText(String functionText){
        this.functionText.setText(functionText);
    }
    public void setFunctionClickListener(FunctionClickListener functionClickListener){
        this.functionClickListener = functionClickListener;
    }


    public TitleBar(Context context) {
        super(context);
        initView(context);
        // The same wiring as the XML constructor; without these lines onClick would never be
        // reached and the listeners would receive nothing.
        backButton.setOnClickListener(new BackClickListener(this, context));
        functionText.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        scanImage.setOnClickListener(this);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        String tText = a.getString(0);
        titleText.setText(tText);
        String rText = a.getString(2);
        functionText.setText(rText);
        // Both images default to false and are only ever switched to VISIBLE here, never hidden.
        boolean hasSearchImage = a.getBoolean(3, false);
        if (hasSearchImage){
            searchImage.setVisibility(VISIBLE);
        }
        boolean hasScanImage = a.getBoolean(4, false);
        if (hasScanImage){
            scanImage.setVisibility(VISIBLE);
        }

        //高度 height = 48 dp
        ViewGroup.LayoutParams pp = titleBarLayout.getLayoutParams();
        pp.height = DensityUtil.dip2px(context, 48);
        titleBarLayout.setLayoutParams(pp);
        backButton.setOnClickListener(new BackClickListener(this, context));
        functionText.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        scanImage.setOnClickListener(this);
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    @Override
    public void onClick(View v) {
        // The ids match the views that initView looks up, so only the function text and the two
        // images lead anywhere; other ids fall through.
        switch (v.getId()){
            case R.id.text_function:
                if (functionClickListener != null){
                    functionClickListener.onFunctionClick();
                }
                break;
            case R.id.image_search:
                // A single ImageClickListener serves both images, so it must handle both search
                // and scan.
                if (imageClickListener != null){
                    imageClickListener.onSearchClick();
                }
                break;
            case R.id.image_scan:
                if (imageClickListener != null){
                    imageClickListener.onScanClick();
                }
                break;
        }
    }

    public interface FunctionClickListener {
        public void onFunctionClick();
    }
    public interface ImageClickListener {
        public void onSearchClick();
        public void onScanClick();
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.bar_activity_title, null);
        this.addView(view);
        titleText = (TextView) findViewById(R.id.text_title);
        functionText = (TextView) findViewById(R.id.text_function);
        backArrow = (RelativeLayout) findViewById(R.id.rl_back_arrow);
        titleBarLayout = (RelativeLayout) findViewById(R.id.rl_title_bar);
        searchImage = (ImageView) findViewById(R.id.image_search);
        scanImage = (ImageView) findViewById(R.id.image_scan);
        backButton = (Button) findViewById(R.id.btn_back);
    }

    /**
     * 设置Title文本
     *
     * @param title Title文本
     * */
    public void setTextTitle(final String title){
        titleText.setText(title);
        // Requests a redraw after the text change.
        invalidate();
    }
}
