/*
 * Persists the chat conversation list in the conversation table and reads it back joined to vcard,
 * so each Conversation gets its name, avatar, gender and IM id from the card with the same owner
 * and opposite id. saveConversation is the write path used for each received message: it first
 * makes sure a card exists, then inserts or updates by owner and opposite id while maintaining the
 * unread counter. markAsRead and getUnreadCount reset and sum that counter. The query methods
 * close their cursor in finally and log exceptions instead of throwing.
 */
package com.hk515.patient.activity.im.base;

import android.content.ContentValues;
import android.database.Cursor;

import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.userrecord.DbUtils;

import java.util.ArrayList;

/**
 * 会话列表数据库操作类（conversation表，对方的名称、头像、IM账号取自vcard表）
 */
public class ConversationStore {

    /**
     * The left join keeps conversations that have no card yet; their card text columns come back
     * null and fromCursor turns them into empty strings.
     */
    private static final String QUERY = "select conversation.*, vcard.username, vcard.avatarurl, vcard.gender, vcard.chatid"
            + " from conversation left join vcard on vcard.ownerid = conversation.ownerid and vcard.oppositeid = conversation.oppositeid";

    /**
     * 某用户的全部会话
     */
    public static ArrayList<Conversation> getConversations(String ownerId) {
        ArrayList<Conversation> list = new ArrayList<Conversation>();
        Cursor cursor = null;
        try {
            // group by conversation._id collapses rows when several cards match one conversation.
            // There is no order by, so the list order is whatever SQLite returns.
            cursor = DbUtils.getInstance().query(QUERY + " where conversation.ownerid=? group by conversation._id",
                    new String[]{ownerId});
            while (cursor != null && cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询一个会话，不存在时返回null
     */
    public static Conversation queryConversation(String ownerId, String oppositeId) {
        Conversation conversation = null;
        Cursor cursor = null;
        try {
            cursor = DbUtils.getInstance().query(QUERY + " where conversation.ownerid=? and conversation.oppositeid=?",
                    new String[]{ownerId, oppositeId});
            // Only the first matching row is used.
            if (cursor != null && cursor.moveToNext()) {
                conversation = fromCursor(cursor);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversation;
    }

    public static boolean saveConversation(Conversation conversation) {
        // A plain save keeps whatever unread count is already stored.
        return saveConversation(conversation, false);
    }

    public static boolean save(Conversation conversation, boolean addUnread) {
        return saveConversation(conversation, addUnread);
    }

    /**
     * 保存会话，已存在则更新最后一条消息
     *
     * @param addUnread 是否为收到的新消息（未读数加1）；为false时保留已存的未读数
     */
    public static boolean saveConversation(Conversation conversation, boolean addUnread) {
        if (conversation == null) {
            return false;
        }
        // This runs before the write so the joined select can show the name and avatar right away.
        ensureVcard(conversation);
        ContentValues cv = new ContentValues();
        cv.put("ownerid", conversation.getOwnerId());
        cv.put("oppositeid", conversation.getOppositeId());
        // fromuserid always holds the opposite id, whoever sent the last message.
        cv.put("fromuserid", conversation.getOppositeId());
        cv.put("chattype", conversation.getChatType());
        cv.put("messagetype", conversation.getMessageType());
        cv.put("textcontent", conversation.getContent());
        cv.put("messagecontenttype", conversation.getContentType());
        cv.put("remark", conversation.getRemark());
        cv.put("timestamp", conversation.getTime());

        // -1 means no row yet, and the lookup below decides between insert and update.
        int storedUnread = -1;
        Cursor cursor = null;
        try {
            cursor = DbUtils.getInstance().query("select unreadcount from conversation where ownerid=? and oppositeid=?",
                    new String[]{conversation.getOwnerId(), conversation.getOppositeId()});
            if (cursor != null && cursor.moveToNext()) {
                storedUnread = cursor.getInt(0);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        long result;
        // For a new row, unread is the conversation's own count, plus one for an incoming message;
        // for example, 0 with addUnread gives 1.
        if (storedUnread < 0) {
            cv.put("unreadcount", addUnread ? conversation.getUnreadCount() + 1 : conversation.getUnreadCount());
            result = DbUtils.getInstance().insert("conversation", cv);
            return result != -1;
        }
        // For an existing row, unreadcount is written only when adding, so the conversation's own
        // count is ignored on update.
        if (addUnread) {
            cv.put("unreadcount", storedUnread + 1);
        }
        result = DbUtils.getInstance().update("conversation", cv, "ownerid=? and oppositeid=?",
                new String[]{conversation.getOwnerId(), conversation.getOppositeId()});
        // Success means at least one row matched.
        return result > 0;
    }

    /**
     * 删除一个会话
     */
    public static boolean deleteConversation(String ownerId, String oppositeId) {
        return DbUtils.getInstance().delete("conversation", "ownerid=? and oppositeid=?",
                new String[]{ownerId, oppositeId}) != -1;
    }

    /**
     * 清除用户的导诊（系统）会话，与ChatMessageDao.deleteSystemMessages配套
     */
    public static boolean clearConversations(String ownerId) {
        // Only rows with messagetype 204 are removed; the owner's other conversations stay.
        return DbUtils.getInstance().delete("conversation", "ownerid=? and messagetype=204",
                new String[]{ownerId}) != -1;
    }

    /**
     * 会话标为已读
     */
    public static void markAsRead(String oppositeId, String ownerId) {
        // The argument order is opposite id first, then owner id, unlike the other methods here.
        ContentValues cv = new ContentValues();
        cv.put("unreadcount", 0);
        DbUtils.getInstance().update("conversation", cv, "ownerid=? and oppositeid=?",
                new String[]{ownerId, oppositeId});
    }

    /**
     * 某用户某聊天类型的未读消息总数
     */
    public static int getUnreadCount(String ownerId, int chatType) {
        int count = 0;
        Cursor cursor = null;
        try {
            // sum() over no matching rows yields NULL, which is read as 0.
            cursor = DbUtils.getInstance().query("select sum(unreadcount) from conversation where ownerid=? and chattype=?",
                    new String[]{ownerId, String.valueOf(chatType)});
            if (cursor != null && cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 会话对方还没有名片时，用会话里的资料建一张
     */
    private static void ensureVcard(Conversation c) {
        // A conversation with neither a name nor an IM id would give an empty card, so none is
        // created.
        if (StringUtils.isEmpty(c.getName()) && StringUtils.isEmpty(c.getOppositeChatId())) {
            return;
        }
        // An existing card is never overwritten here; handleIncoming refreshes cards through
        // VcardDao.updateVcard.
        if (VcardDao.queryVcard(c.getOwnerId(), c.getOppositeId()) == null) {
            VcardDao.insertVcard(new Vcard(c.getOwnerId(), c.getOppositeId(), c.getOppositeChatId(), c.getName(),
                    c.getPhotoUrl(), 0, c.getSex(), VcardDao.resolveStatus(c.getMessageType(), c.getChatType()), ""));
        }
    }

    /**
     * Columns are looked up by name, so QUERY must keep selecting username, avatarurl, gender and
     * chatid from vcard.
     */
    private static Conversation fromCursor(Cursor cursor) {
        Conversation c = new Conversation();
        c.setOwnerId(cursor.getString(cursor.getColumnIndex("ownerid")));
        c.setOppositeId(cursor.getString(cursor.getColumnIndex("oppositeid")));
        c.setChatType(cursor.getInt(cursor.getColumnIndex("chattype")));
        c.setMessageType(cursor.getInt(cursor.getColumnIndex("messagetype")));
        c.setContent(nonNull(cursor.getString(cursor.getColumnIndex("textcontent"))));
        c.setContentType(cursor.getInt(cursor.getColumnIndex("messagecontenttype")));
        c.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unreadcount")));
        c.setRemark(nonNull(cursor.getString(cursor.getColumnIndex("remark"))));
        c.setTime(nonNull(cursor.getString(cursor.getColumnIndex("timestamp"))));
        c.setName(nonNull(cursor.getString(cursor.getColumnIndex("username"))));
        c.setPhotoUrl(nonNull(cursor.getString(cursor.getColumnIndex("avatarurl"))));
        c.setSex(cursor.getInt(cursor.getColumnIndex("gender")));
        c.setOppositeChatId(nonNull(cursor.getString(cursor.getColumnIndex("chatid"))));
        return c;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
