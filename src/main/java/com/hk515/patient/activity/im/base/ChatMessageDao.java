/*
 * Stores and reads chat messages in the chat_msg table through the shared DbUtils database,
 * joining sender profile columns from vcard when listing. insertMessage decides whether a message
 * shows a time header before writing the row built by toContentValues. queryMessages pages rows
 * newest-first and hands the cursor to cursorToMessages, which returns them oldest-first as
 * ChatMessage objects. Updates, deletes and existence checks pick rows by owner, conversation
 * partner, row id or nimmsgid. Read failures in the query methods are reported through
 * DataReportManager and logged, and callers get a default result (empty list, false or true)
 * instead of an exception.
 */
package com.hk515.patient.activity.im.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.DateUtils;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.userrecord.DbUtils;

import java.util.ArrayList;

/**
 * 聊天信息数据库操作类
 */
public class ChatMessageDao {

    /**
     * 查询列
     */
    private static String queryColumns = "";

    static {
        // Builds the select list once at class load as "chat_msg.*
        // ,vcard.role,vcard.username,vcard.age,vcard.avatarurl,vcard.gender ". The trailing space
        // keeps the list apart from the following "from" keyword in queryMessages.
        queryColumns += "chat_msg.* ,";
        queryColumns += "vcard.role,";
        queryColumns += "vcard.username,";
        queryColumns += "vcard.age,";
        queryColumns += "vcard.avatarurl,";
        queryColumns += "vcard.gender ";
    }

    /**
     * 保存一条信息
     */
    public static long insertMessage(ChatMessage message) {

        // Looks up the timestamp of the newest row in this conversation that itself showed a time
        // header (timestampflag=1), not simply the previous message. If the query throws,
        // timeStamp stays empty and the new message is treated as the first one.
        Cursor cursor = null;
        String timeStamp = "";
        try {
            cursor = DbUtils.getInstance().query(
                    "select timestamp from chat_msg where ownerid=? and oppositeid=? and timestampflag=1 order by _id desc limit 0,1",
                    new String[]{message.getOwnerId(),
                            message.getOppositeId()});
            if (cursor.moveToNext()) {
                timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));
            }
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_QURY", "OpMessage获取信息失败:" + String.valueOf(e.getMessage()) + ";聊天信息:" + message.toString());
            AppLogger.logError(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // Example: last shown header at 10:00:00 and new message at 10:04:59 gives a difference of
        // 299000 ms, below 300000, so no header. At 10:05:00 the difference is exactly 300000,
        // which is not below the limit, so a header is shown. A new message older than the last
        // header gives a negative difference and also gets no header.
        boolean timestampFlag = true;
        if (StringUtils.isEmpty(timeStamp) == false) {
            //上一个时间戳存在则说明不是第一次
            long lastTimeStamp = DateUtils.parseTimestamp(timeStamp);
            long dValue = DateUtils.parseTimestamp(message.getTimestamp())
                    - lastTimeStamp;
            if (dValue < 5 * 60 * 1000) {
                timestampFlag = false;//此消息和上一个之间没超过5分钟则不显示时间戳
            } else {
                timestampFlag = true;//此消息和上一个之间超过5分钟则显示时间戳
            }
        } else {
            //第一次:显示时间戳
            timestampFlag = true;
        }
        // The flag is set on the caller's object before insertion, so toContentValues writes it as
        // 1 or 0 and later inserts can find this row as the latest header.
        message.setTimeStampFlag(timestampFlag);

        // Returns whatever DbUtils.insert returns for the new row.
        return DbUtils.getInstance().insert("chat_msg",
                ChatMessageDao.toContentValues(message));
    }


    /**
     * 更新信息发送状态和时间戳
     */
    public static void updateSendState(ChatMessage message) {
        // sendstate is concatenated as a number, the timestamp goes through sqlLiteral, and the
        // message id is wrapped in single quotes as a text literal.
        DbUtils.getInstance().execSql(
                "update chat_msg set sendstate = " + message.getSendState()
                        + " , timestamp = " + sqlLiteral(message.getTimestamp()) + " where _id = '" + message.getMessageId() + "'");
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any embedded quote.
     * String.valueOf turns a null value into the text null, so a null field is stored as the
     * string 'null' rather than SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 更新信息内容的url
     */
    public static void updateContentUrls(ChatMessage message) {
        // Content type 2 keeps its voice URL in filedataurl, and type 3 keeps the full picture URL
        // there plus the thumbnail in photothumbnailurl. This matches the column layout used by
        // toContentValues and cursorToMessages. Every other type leaves the row unchanged.
        switch (message.getMessageContentType()) {
            case 2:
                DbUtils.getInstance().execSql(
                        "update chat_msg set filedataurl = " + sqlLiteral(message.getVoiceDataUrl()) + " where _id = " + message.getMessageId());
                break;
            case 3:
                DbUtils.getInstance().execSql(
                        "update chat_msg set filedataurl = " + sqlLiteral(message.getMaxPictureUrl()) + ",photothumbnailurl = " + sqlLiteral(message.getMinPictureUrl()) + " where _id = " + message.getMessageId());
                break;
            default:
                break;
        }
    }

    /**
     * 删除单条信息
     */
    public static boolean deleteMessage(long messageId) {
        // Returns true unless DbUtils.delete reports -1, so deleting an id that matches no row
        // still returns true whenever the call does not report -1.
        long result = DbUtils.getInstance().delete("chat_msg", "_id = "
                + messageId, new String[0]);

        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除会话信息
     */
    public static boolean deleteConversation(String ownerId, String oppositeId) {
        // Removes every message between this owner and this partner in one call, using bound
        // arguments for both ids.
        long result = DbUtils.getInstance().delete(
                "chat_msg",
                "ownerid=? and oppositeid=?",
                new String[]{ownerId, oppositeId});
        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除系统消息
     */
    public static boolean deleteSystemMessages(String ownerId) {
        // Selects system messages by messagetype 204 for the given owner only.
        long result = DbUtils.getInstance().delete("chat_msg",
                "ownerid=? and messagetype=204", new String[]{ownerId});
        if (result != -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 分页查询信息列表
     */
    public static ArrayList<ChatMessage> queryMessages(String accountId,
                                                       String oppositeId, int start, int pageSize) {
        // Rows come from a left join on the sender id, but the where clause also requires
        // vcard.ownerid to equal the account. A message is listed only when a vcard row exists for
        // its sender under this account.
        Cursor cursor = null;
        ArrayList<ChatMessage> messages = null;
        String sql = "select " + queryColumns + " from chat_msg left join vcard on chat_msg.fromuserid = vcard.oppositeid where chat_msg.ownerid=? and vcard.ownerid=? and chat_msg.oppositeid =? "
                + " order by chat_msg._id desc limit " + start + "," + pageSize;
        try {
            cursor = DbUtils.getInstance().query(sql,
                    new String[]{accountId, accountId, oppositeId});
            messages = ChatMessageDao.cursorToMessages(cursor);
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_QURY", "OpMessage queryList:" + ",异常信息:" + String.valueOf(e.getMessage()) + ",sql:" + sql);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // messages stays null only when the query or conversion threw, so callers always receive a
        // list, empty on failure.
        if (messages == null) {
            return new ArrayList<ChatMessage>();
        }
        return messages;
    }

    /**
     * Counts messages in the conversation whose content type, text and remark all equal the given
     * values. The content type is concatenated as an int, and the other values are bound.
     */
    public static boolean hasSameMessage(String accountId,
                                         String oppositeId, String content, int messageContentType, String remark) {
        boolean flag = false;
        String sql = "select count(*) from chat_msg where ownerid=? and oppositeid=? and messagecontenttype=" + messageContentType + " and textcontent=? and remark=?";
        Cursor cursor = null;
        int queryCount = -1;
        try {
            cursor = DbUtils.getInstance().query(sql,
                    new String[]{accountId, oppositeId, content, remark});
            cursor.moveToFirst();
            queryCount = cursor.getInt(0);
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_QURY", "OpMessage querySameMessage:" + ",异常信息:" + String.valueOf(e.getMessage()) + ",sql:" + sql);
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        // queryCount keeps its initial -1 when the query fails, so a failure reads as no duplicate
        // found.
        if (queryCount <= 0) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 利用传递过来的cursor，构建信息集合
     */
    private static ArrayList<ChatMessage> cursorToMessages(Cursor cursor) {
        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();

        // A null or empty cursor yields an empty list. Column indexes are resolved once by name
        // before the loop, so this method works with any select that exposes these column names,
        // including the vcard profile columns.
        if (cursor != null && cursor.getCount() > 0) {
            // 获取各个列所在的位置
            int messageIdColumin = cursor.getColumnIndex("_id");
            int ownerIdColumin = cursor.getColumnIndex("ownerid");
            int timestampColumin = cursor.getColumnIndex("timestamp");
            int oppositeIdColumin = cursor.getColumnIndex("oppositeid");
            int fromUserIdColumin = cursor.getColumnIndex("fromuserid");
            int fromUserNameColumin = cursor.getColumnIndex("username");
            int fromUserSexColumin = cursor.getColumnIndex("gender");
            int fromUserTypeColumin = cursor.getColumnIndex("role");
            int fromUserAvatarUrlColumin = cursor.getColumnIndex("avatarurl");
            int toUserIdColumin = cursor.getColumnIndex("touserid");
            int chatTypeColumin = cursor.getColumnIndex("chattype");
            int messageTypeColumin = cursor.getColumnIndex("messagetype");
            int layoutTypeColumin = cursor.getColumnIndex("layouttype");
            int messageContentTypeColumin = cursor
                    .getColumnIndex("messagecontenttype");
            int sendStateColumin = cursor.getColumnIndex("sendstate");
            int textContentColumin = cursor.getColumnIndex("textcontent");
            int fileDataUrlColumin = cursor.getColumnIndex("filedataurl");
            int fileDataLocalPathColumin = cursor
                    .getColumnIndex("filedatalocalpath");
            int photoThumbnailUrlColumin = cursor
                    .getColumnIndex("photothumbnailurl");
            int photoSizeColumin = cursor.getColumnIndex("photosize");
            int voiceDurationColumin = cursor.getColumnIndex("voiceduration");
            int locationDescColumin = cursor.getColumnIndex("locationdesc");
            int locationColumin = cursor.getColumnIndex("location");
            int remarkColumin = cursor.getColumnIndex("remark");
            int timeStampFlagColumin = cursor.getColumnIndex("timestampflag");

            // 获取各个列的数据
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage(); // 新实例化一个Message类
                message.setMessageId(cursor.getLong(messageIdColumin));
                message.setOwnerId(cursor.getString(ownerIdColumin));
                message.setTimestamp(cursor.getString(timestampColumin));
                message.setOppositeId(cursor.getString(oppositeIdColumin));
                message.setFromUserId(cursor.getString(fromUserIdColumin));
                message.setFromUserName(cursor.getString(fromUserNameColumin));
                message.setFromUserSex(cursor.getInt(fromUserSexColumin));
                message.setFromUserType(cursor.getInt(fromUserTypeColumin));
                message.setFromUserAvatarUrl(cursor
                        .getString(fromUserAvatarUrlColumin));
                message.setToUserId(cursor.getString(toUserIdColumin));
                message.setChatType(cursor.getInt(chatTypeColumin));
                message.setMessageType(cursor.getInt(messageTypeColumin));
                message.setLayoutType(cursor.getInt(layoutTypeColumin));
                message.setMessageContentType(cursor
                        .getInt(messageContentTypeColumin));
                message.setSendState(cursor.getInt(sendStateColumin));
                message.setTextContent(cursor.getString(textContentColumin));
                // Voice and picture messages share the filedataurl and filedatalocalpath columns.
                // Both the voice fields and the full-picture fields are filled from them, and
                // callers pick whichever matches the content type.
                String fileUrl = cursor.getString(fileDataUrlColumin);
                String filePath = cursor.getString(fileDataLocalPathColumin);
                message.setMinPictureUrl(cursor
                        .getString(photoThumbnailUrlColumin));
                message.setMaxPictureUrl(fileUrl);
                message.setMaxPictureLocalPath(filePath);
                message.setPictureSize(cursor.getString(photoSizeColumin));
                message.setVoiceDataUrl(fileUrl);
                message.setVoiceDataLocalPath(filePath);
                message.setVoiceDuration(cursor.getInt(voiceDurationColumin));
                message.setLocationDesc(cursor.getString(locationDescColumin));
                message.setLocation(cursor.getString(locationColumin));
                message.setRemark(cursor.getString(remarkColumin));
                message.setTimeStampFlag(cursor.getInt(timeStampFlagColumin) == 0 ? false
                        : true);

                // Content types 1 to 4, 6 and 7, and anything at or below zero, pass through
                // unchanged. Example: type 5 or 8 is rewritten as text type 1 with an upgrade
                // notice replacing the stored text.
                if (message.getMessageContentType() > 4 &&
                        message.getMessageContentType() != 6 &&
                        message.getMessageContentType() != 7) {
                    //不支持的消息类型改为文本，提示升级
                    message.setMessageContentType(1);
                    message.setTextContent("该版本暂不支持此消息，请升级。");
                }

                // Inserting at index 0 reverses the cursor order. Rows read as ids 10, 9, 8 from a
                // descending query end up in the list as 8, 9, 10.
                messages.add(0, message); // 添加到集合中
            }
        }

        return messages;
    }

    /**
     * 获取数据库插入消息的ContentValues
     */
    public static ContentValues toContentValues(ChatMessage message) {
        ContentValues cv = new ContentValues();
        cv.put("ownerid", message.getOwnerId());
        cv.put("oppositeid", message.getOppositeId());
        cv.put("chattype", message.getChatType());
        cv.put("timestamp", message.getTimestamp());
        // Only content types 2 and 3 write the file URL and local path columns. Other types leave
        // them out of the insert, so those columns get whatever default the table defines.
        switch (message.getMessageContentType()) {
            case 2:
                cv.put("filedatalocalpath", message.getVoiceDataLocalPath());
                cv.put("filedataurl", message.getVoiceDataUrl());
                break;
            case 3:
                cv.put("filedatalocalpath", message.getMaxPictureLocalPath());
                cv.put("filedataurl", message.getMaxPictureUrl());
                break;
            default:
                break;
        }
        cv.put("fromuserid", message.getFromUserId());
        cv.put("isread", message.isRead());
        cv.put("layouttype", message.getLayoutType());
        cv.put("location", message.getLocation());
        cv.put("locationdesc", message.getLocationDesc());
        cv.put("messagecontenttype", message.getMessageContentType());
        cv.put("messagetype", message.getMessageType());
        cv.put("photosize", message.getPictureSize());
        cv.put("photothumbnailurl", message.getMinPictureUrl());
        cv.put("remark", message.getRemark());
        cv.put("sendstate", message.getSendState());
        cv.put("textcontent", message.getTextContent());
        // The boolean flag is stored as 1 or 0. cursorToMessages reads any non-zero value back as
        // true.
        cv.put("timestampflag", message.isTimeStampFlag() ? 1 : 0);
        cv.put("touserid", message.getToUserId());
        cv.put("voiceduration", message.getVoiceDuration());
        cv.put("nimmsgid", message.getNim_msg_id());
        return cv;
    }

    /**
     * Reports whether this owner already has a row with the given nimmsgid. A failed query leaves
     * the count at -1 and returns false.
     */
    public static boolean existsByNimMsgId(String ownerId, String uuid) {
        boolean flag = false;
        String sql = "select count(*) from chat_msg where ownerid=? and nimmsgid =?";
        Cursor cursor = null;
        int queryCount = -1;
        try {
            cursor = DbUtils.getInstance().query(sql,
                    new String[]{ownerId, uuid});
            cursor.moveToFirst();
            queryCount = cursor.getInt(0);
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_QURY", "OpMessage queryImMsgByUuid:" + ",异常信息:" + String.valueOf(e.getMessage()) + ",sql:" + sql);
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        if (queryCount <= 0) {
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Scans every row of the owner and stops at the first non-empty nimmsgid. The method returns
     * true when no row has one, including when the owner has no rows or the query throws.
     */
    public static boolean hasNoNimMsgId(String ownerId) {
        boolean isAllEmpty = true;
        Cursor cursor = null;
        String sql = "select * from chat_msg where ownerid =?";
        try {
            cursor = DbUtils.getInstance().query(sql,
                    new String[]{ownerId});
            if (cursor != null && cursor.getCount() > 0) {
                int uuidColumin = cursor.getColumnIndex("nimmsgid");
                while (cursor.moveToNext()) {
                    if (!StringUtils.isEmpty(cursor.getString(uuidColumin))) {
                        isAllEmpty = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_QURY", "OpMessage queryUuid:" + ",异常信息:" + String.valueOf(e.getMessage()) + ",sql:" + sql);
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        return isAllEmpty;
    }
}
