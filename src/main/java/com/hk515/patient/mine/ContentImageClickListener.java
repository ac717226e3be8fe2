package com.hk515.patient.mine;

import android.view.View;
import com.hk515.entity.ChatMessageInfo;
import android.content.Intent;
import android.net.Uri;

/** A photo in the chat: shown full size by the device's viewer. */
class ContentImageClickListener implements View.OnClickListener {
    private final ChatActivity.ChatAdapter adapter;
    private final ChatMessageInfo message;

    ContentImageClickListener(ChatActivity.ChatAdapter adapter, ChatMessageInfo message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Only IMAGE content reacts; a tap on any other content type is ignored.
        if (message.getContentType() == ChatMessageInfo.ContentType.IMAGE) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The stored path is parsed as it stands, with no scheme added, and the MIME type lets
            // the system choose among image viewers.
            intent.setDataAndType(Uri.parse(message.getFilePath()), "image/*");
            v.getContext().startActivity(intent);
        }
    }
}
