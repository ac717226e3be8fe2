/*
 * Shows a dialog whose layout, texts, gravity, cancelability and callback all come from a
 * MessageDialog.ActionListener object. onCreate requires that object, inflates its layout, then
 * runs findViews, setListeners and fillViews in that order, because the last two use the views
 * found first. fillViews replaces text only when a value is set and applies gravity to the
 * message's parent. Clicks on the two buttons are routed by view id to the ActionSheetListener,
 * and the dialog is then dismissed.
 */
package com.hk515.patient.common.view.uiView;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk515.patient.R;
import com.hk515.patient.common.utils.tools.UiUtil;

/***
 *         弹出框
 */
public class MessageDialog extends AlertDialog implements View.OnClickListener {

    private LayoutInflater inflater;
    private ActionListener builder;
    private View contentView;
    private TextView titleView, messageView, confirmButton, cancelButton;
    private Context context;

    public MessageDialog(Context context, ActionListener builder) {
        super(context, R.style.jx);
        this.context = context;
        this.builder = builder;
        this.inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        // The check happens when the dialog is created for showing, not in the constructor.
        if (builder == null) {
            throw new IllegalArgumentException("必须传入DialogBean");
        }
        contentView = inflater.inflate(builder.getLayoutRes(), null);
        setContentView(contentView);
        findViews();
        setListeners();
        fillViews();
    }

    protected void setListeners() {
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        // Cancelable defaults to true in ActionListener.
        setCancelable(builder.isCancelable());
    }

    protected void findViews() {
        titleView = (TextView) contentView.findViewById(R.id.a81);
        messageView = (TextView) contentView.findViewById(R.id.a82);
        confirmButton = (TextView) contentView.findViewById(R.id.a84);
        cancelButton = (TextView) contentView.findViewById(R.id.a83);
    }

    protected void fillViews() {
        String title = builder.getTitle();
        // An empty or null title leaves whatever text the layout already has.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        Object message = builder.getMessage();
        // A blank or whitespace-only message is ignored. Any other message must be a Spanned or a
        // String, since anything else fails the cast.
        if (messageView != null && message != null && !"".equals(message.toString().trim())) {
            if (message instanceof Spanned) {
                messageView.setText((Spanned) message);
            } else {
                messageView.setText((String) message);
            }
        }
        String negativeText = builder.getNegativeText();
        if (cancelButton != null && !TextUtils.isEmpty(negativeText)) {
            cancelButton.setText(negativeText);
        }
        // showCancel false removes the cancel button from the layout with GONE.
        if (!builder.isShowCancel()) {
            cancelButton.setVisibility(View.GONE);
        }
        String positiveText = builder.getPositiveText();
        if (confirmButton != null && !TextUtils.isEmpty(positiveText)) {
            confirmButton.setText(positiveText);
        }
        if (messageView != null) {
            // The parent is widened before it is drawn so the gravity from ActionListener has room
            // to take effect; the gravity is applied only if the parent is a LinearLayout.
            ViewGroup parent = (ViewGroup) messageView.getParent();
            if (parent != null) {
                adjustWidth(parent);
                if (parent instanceof LinearLayout) {
                    ((LinearLayout) parent).setGravity(builder.getGravity());
                }
            }
        }
    }

    /**
     * 绘制前将parent的宽度设置为屏幕宽度减去40dp
     * 从而使gravity起作用
     */
    private void adjustWidth(final View view) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first so the resize runs once. Returning true lets
                // this draw proceed.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                int screenWidth = UiUtil.getScreenSize(context).width;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Width is the screen width less 40dp converted to pixels.
                layoutParams.width = screenWidth - UiUtil.dpToPxWithContext(context, 40);
                view.setLayoutParams(layoutParams);
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        ActionSheetListener listener = builder.getListener();
        // The ids match the cancel and confirm views from findViews. The callback runs before
        // dismiss, and other ids are ignored.
        switch (view.getId()) {
            case R.id.a83:
                if (listener != null) {
                    listener.onCancel(view);
                }
                dismiss();
                break;
            case R.id.a84:
                if (listener != null) {
                    listener.onConfirm(view);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /***
     * 定义监听器
     *
     */
    public interface ActionSheetListener {

        void onConfirm(View view);

        void onCancel(View view);

    }

    /**
     * Holds the dialog's settings through setters that return this, so calls can be chained. The
     * defaults are layout R.layout.fu, cancelable, CENTER_HORIZONTAL gravity and a visible cancel
     * button.
     */
    public static class ActionListener {

        private int layoutRes = R.layout.fu;
        private String title, negativeText, positiveText;
        private Object message;
        private ActionSheetListener listener;
        private boolean cancelable = true;
        private int gravity = Gravity.CENTER_HORIZONTAL;
        private boolean showCancel = true;
        
        public boolean isShowCancel() {
            return showCancel;
        }

        public ActionListener setShowCancel(boolean showCancel) {
            this.showCancel = showCancel;
            return this;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public int getGravity() {
            return gravity;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public String getTitle() {
            return title;
        }

        public String getNegativeText() {
            return negativeText;
        }

        public String getPositiveText() {
            return positiveText;
        }

        public Object getMessage() {
            return message;
        }

        public ActionSheetListener getListener() {
            return listener;
        }

        public ActionListener setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ActionListener setTitle(String title) {
            this.title = title;
            return this;
        }

        public ActionListener setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Accepts an Object, but fillViews only handles a Spanned or a String.
         */
        public ActionListener setMessage(Object message) {
            this.message = message;

            return this;
        }

        public ActionListener setNegativeText(String negativeText) {
            this.negativeText = negativeText;

            return this;
        }

        public ActionListener setPositiveText(String positiveText) {
            this.positiveText = positiveText;

            return this;
        }


        public ActionListener setListener(ActionSheetListener listener) {
            this.listener = listener;

            return this;
        }

    }



}
