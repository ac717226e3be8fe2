/*
 * Keeps chat messages in a message table and, for each user and doctor pair, one summary row in
 * last_message. insertMessage writes the message and rewrites that pair's summary with a running
 * unread count; the clear and update methods later adjust read flags or the summary. Every message
 * read goes through read, newest first, which queryMessages reverses for display. One instance
 * serves the process, and its public methods lock on it.
 */
package com.hk515.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hk515.entity.ChatMessageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The oldest version's local chat store (SQLite): the messages between the user and each doctor,
 * and per doctor a summary row (last message, unread count) for the message list.
 */
public class ChatMessageManager extends SQLiteOpenHelper {

    /**
     * Order matters: read takes values by position, messageID at 0 and the constructor arguments
     * at 1 to 16, so inserting a column here shifts every index.
     */
    private static final String[] COLUMNS = {"messageID", "userID", "userName", "receiveID", "receiveName",
            "receiveIconUrl", "content", "sendTime", "isRead", "sendFailed", "filePath", "voiceDuration",
            "photoThumbnailUrl", "photoSize", "contentType", "messageType", "fileDataUrl"};

    private static ChatMessageManager instance;

    private ChatMessageManager(Context context) {
        // Application context, so the singleton holds no Activity.
        super(context.getApplicationContext(), "chat_v1.db", null, 1);
    }

    public static synchronized ChatMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatMessageManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // messageID only grows, so ordering by it gives insert order, which the newest-first reads
        // rely on.
        db.execSQL("CREATE TABLE message (messageID INTEGER PRIMARY KEY AUTOINCREMENT, userID INTEGER, userName TEXT,"
                + " receiveID INTEGER, receiveName TEXT, receiveIconUrl TEXT, content TEXT, sendTime TEXT, isRead INTEGER,"
                + " sendFailed INTEGER, filePath TEXT, voiceDuration INTEGER, photoThumbnailUrl TEXT, photoSize TEXT,"
                + " contentType INTEGER, messageType INTEGER, fileDataUrl TEXT)");
        // The composite key allows one summary row per user and doctor pair, which the
        // CONFLICT_REPLACE insert in insertMessage relies on.
        db.execSQL("CREATE TABLE last_message (userID INTEGER, receiveID INTEGER, receiveName TEXT, receiveIconUrl TEXT,"
                + " content TEXT, sendTime TEXT, contentType INTEGER, isRead INTEGER, unreadCount INTEGER,"
                + " PRIMARY KEY (userID, receiveID))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a message and makes it the doctor's last message; an unread one counts as unread. */
    public synchronized long insertMessage(ChatMessageInfo m) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("userID", m.getUserID());
        v.put("userName", m.getUserName());
        v.put("receiveID", m.getReceiveID());
        v.put("receiveName", m.getReceiveName());
        v.put("receiveIconUrl", m.getReceiveIconUrl());
        v.put("content", m.getContent());
        v.put("sendTime", m.getSendTime());
        v.put("isRead", m.getIsRead());
        v.put("sendFailed", m.getSendFailed());
        v.put("filePath", m.getFilePath());
        v.put("voiceDuration", m.getVoiceDuration());
        v.put("photoThumbnailUrl", m.getPhotoThumbnailUrl());
        v.put("photoSize", m.getPhotoSize());
        v.put("contentType", m.getContentType());
        v.put("messageType", m.getMessageType());
        v.put("fileDataUrl", m.getFileDataUrl());
        // id is -1 if the insert fails; the summary below is written either way.
        long id = db.insert("message", null, v);
        // Only isRead 0 counts as one new unread; any other value adds nothing.
        int unread = m.getIsRead() == 0 ? 1 : 0;
        Cursor c = db.rawQuery("SELECT unreadCount FROM last_message WHERE userID = ? AND receiveID = ?",
                new String[]{String.valueOf(m.getUserID()), String.valueOf(m.getReceiveID())});
        if (c.moveToFirst()) {
            // Example: the summary holds 3 unread and the new message is unread, giving 4; a read
            // message keeps it at 3.
            unread += c.getInt(0);
        }
        c.close();
        ContentValues last = new ContentValues();
        last.put("userID", m.getUserID());
        last.put("receiveID", m.getReceiveID());
        last.put("receiveName", m.getReceiveName());
        last.put("receiveIconUrl", m.getReceiveIconUrl());
        last.put("content", m.getContent());
        last.put("sendTime", m.getSendTime());
        last.put("contentType", m.getContentType());
        last.put("isRead", m.getIsRead());
        last.put("unreadCount", unread);
        // REPLACE deletes and re-inserts the pair's row, so the summary is fully overwritten with
        // this message's data and the summed count.
        db.insertWithOnConflict("last_message", null, last, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /** A page of the chat, oldest first: page 0 holds the newest pageSize messages. */
    public synchronized List<ChatMessageInfo> queryMessages(long userId, long doctorId, int pageIndex, int pageSize) {
        // Newest-first offset: pageSize 20 and page 1 give LIMIT "20,20", the 21st to 40th
        // messages counting from the newest.
        List<ChatMessageInfo> list = read("userID = ? AND receiveID = ?", new String[]{String.valueOf(userId),
                String.valueOf(doctorId)}, pageIndex * pageSize + "," + pageSize);
        // Reversed so the page reads oldest to newest.
        Collections.reverse(list);
        return list;
    }

    public synchronized ChatMessageInfo getLastMessage(long userId, long doctorId) {
        // The newest row of the message table, not of last_message; null when the pair has none.
        List<ChatMessageInfo> list = read("userID = ? AND receiveID = ?", new String[]{String.valueOf(userId),
                String.valueOf(doctorId)}, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Locking comes from getLastMessage; the result is 0 when no message exists.
     */
    public int getLastMessageId(long userId, long doctorId) {
        ChatMessageInfo last = getLastMessage(userId, doctorId);
        return last == null ? 0 : last.getMessageID();
    }

    public synchronized int deleteMessage(int messageId) {
        // Removes only the message row; the pair's summary and unread count stay as they were.
        return getWritableDatabase().delete("message", "messageID = ?", new String[]{String.valueOf(messageId)});
    }

    public synchronized void updateSendFailed(int messageId, int sendFailed) {
        ContentValues v = new ContentValues();
        v.put("sendFailed", sendFailed);
        // Changes only the message table; the summary has no sendFailed column.
        getWritableDatabase().update("message", v, "messageID = ?", new String[]{String.valueOf(messageId)});
    }

    /** Marks the doctor's messages read and sets the doctor's unread count to 0. */
    public synchronized void clearUnreadCount(long userId, long doctorId) {
        // Marks every message of the pair read and zeroes the summary count; the summary's own
        // isRead is left for clearLastMessageUnread.
        String[] args = {String.valueOf(userId), String.valueOf(doctorId)};
        ContentValues read = new ContentValues();
        read.put("isRead", 1);
        getWritableDatabase().update("message", read, "userID = ? AND receiveID = ?", args);
        ContentValues count = new ContentValues();
        count.put("unreadCount", 0);
        getWritableDatabase().update("last_message", count, "userID = ? AND receiveID = ?", args);
    }

    /**
     * Only the summary's isRead changes; unreadCount and the message rows stay.
     */
    public synchronized void clearLastMessageUnread(long userId, long doctorId) {
        ContentValues v = new ContentValues();
        v.put("isRead", 1);
        getWritableDatabase().update("last_message", v, "userID = ? AND receiveID = ?",
                new String[]{String.valueOf(userId), String.valueOf(doctorId)});
    }

    public synchronized void updateLastMessage(long userId, long doctorId, String content, String sendTime,
                                               int contentType, int isRead) {
        // An update changes only an existing summary row; unlike insertMessage it never creates
        // one, and unreadCount is kept.
        ContentValues v = new ContentValues();
        v.put("content", content);
        v.put("sendTime", sendTime);
        v.put("contentType", contentType);
        v.put("isRead", isRead);
        getWritableDatabase().update("last_message", v, "userID = ? AND receiveID = ?",
                new String[]{String.valueOf(userId), String.valueOf(doctorId)});
    }

    private List<ChatMessageInfo> read(String where, String[] args, String limit) {
        List<ChatMessageInfo> list = new ArrayList<ChatMessageInfo>();
        // limit is passed through as given: "1" for the newest message, "offset,count" for pages.
        Cursor c = getReadableDatabase().query("message", COLUMNS, where, args, null, null, "messageID DESC", limit);
        while (c.moveToNext()) {
            ChatMessageInfo m = new ChatMessageInfo(c.getLong(1), c.getString(2), c.getLong(3), c.getString(4),
                    c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getInt(9), c.getString(10),
                    c.getInt(11), c.getString(12), c.getString(13), c.getInt(14), c.getInt(15), c.getString(16));
            // messageID, column 0, is set after construction; the constructor gets columns 1 to
            // 16.
            m.setMessageID(c.getInt(0));
            list.add(m);
        }
        c.close();
        return list;
    }

    /** The remote-doctor pay screens' names for insertMessage. */
    public long saveMessage(ChatMessageInfo m) {
        return insertMessage(m);
    }

    public long save(ChatMessageInfo m) {
        return insertMessage(m);
    }
}
