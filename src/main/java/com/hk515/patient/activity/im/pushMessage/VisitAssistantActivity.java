/*
 * A chat screen on BaseChatActivity that fills its hooks with little behaviour: it sets the title
 * and page code, hides overlayView and sets the other party's avatar. The message, click, result
 * and input-lock hooks are left empty, so those events get only the base class's handling.
 */
package com.hk515.patient.activity.im.pushMessage;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.hk515.patient.R;
import com.hk515.patient.activity.im.base.BaseChatActivity;
import com.hk515.patient.activity.im.base.ChatMessage;

/**
 * Description:就医助手
 */

public class VisitAssistantActivity extends BaseChatActivity {
    @Override
    protected void initView() {

    }

    @Override
    protected void onExtraUiMessage(Message msg) {

    }

    @Override
    protected void initExtraData() {

    }

    @Override
    protected void initExtraViews() {
        titleBar.setTextTitle("");
    }

    @Override
    protected void initExtraListeners() {
        setPageCode("");
        overlayView.setVisibility(View.GONE);
    }

    /**
     * super.initAdapter runs first because chatAdapter is used right after it.
     */
    @Override
    protected void initAdapter() {
        super.initAdapter();
        chatAdapter.setOppositePhoto(R.drawable.o4);
    }

    @Override
    protected void handleInputLocked() {
    }

    @Override
    protected void onExtraMessageSent(ChatMessage chatMessage) {
    }

    @Override
    protected boolean onExtraLongClick(View view, int position) {
        return false;
    }

    @Override
    protected void onExtraClick(View v) {

    }

    @Override
    protected void onExtraActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Passes URL clicks on to the base class unchanged.
     */
    @Override
    public void onUrlClick(View v, String url) {
        super.onUrlClick(v, url);
    }
}
