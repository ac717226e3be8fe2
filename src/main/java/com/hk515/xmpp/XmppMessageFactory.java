package com.hk515.xmpp;

import com.hk515.entity.ChatMessageInfo;
import com.hk515.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a chat message between patient and doctor: a JSON object with the sender, the
 * content and its type (1 text, 2 voice, 3 image as Base64 text), as both sides read it.
 */
public class XmppMessageFactory {

    /**
     * The field names are read by both sides and must stay as they are. Sex is 0 when there is no
     * user.
     */
    public static String createMessage(ChatMessageInfo message, UserInfo user) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("SendUserID", message.getUserID());
        o.put("SendUserName", message.getUserName());
        o.put("Sex", user == null ? 0 : user.getSex());
        o.put("ReceiveUserID", message.getReceiveID());
        o.put("ContentType", message.getContentType());
        o.put("Content", message.getContent());
        o.put("SendTime", message.getSendTime());
        o.put("VoiceDuration", message.getVoiceDuration());
        o.put("PhotoSize", message.getPhotoSize());
        return o.toString();
    }

    /** A doctor's message to the user, as stored: an unread received message. */
    public static ChatMessageInfo parseMessage(String body, UserInfo user) throws JSONException {
        JSONObject o = new JSONObject(body);
        // SendUserID is required: getLong throws JSONException when it is missing. The other
        // fields default to empty or 0, and ContentType to text. user must not be null.
        return new ChatMessageInfo(user.getUserID(), user.getRealUserName(), o.getLong("SendUserID"),
                o.optString("SendUserName"), o.optString("SendUserIconUrl"), o.optString("Content"),
                o.optString("SendTime"), 0, 0, "", o.optInt("VoiceDuration"), "", o.optString("PhotoSize"),
                o.optInt("ContentType", ChatMessageInfo.ContentType.TEXT), ChatMessageInfo.MessageType.RECEIVE, "");
    }
}
