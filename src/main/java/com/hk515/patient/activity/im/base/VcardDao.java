/*
 * Reads and writes rows of the vcard table through the shared DbUtils instance, converting between
 * Vcard objects and column values. New rows are built in full by toContentValues, while
 * updateVcard first queries by the owner and opposite id pair and either inserts or patches only
 * the fields that carry a value. Reads map each cursor row back through cursorToVcard. Every
 * method that opens a cursor closes it in a finally block, and exceptions are reported and
 * swallowed, so callers get false or null instead. resolveRole and resolveStatus are plain
 * mappings from a server state number to a local code.
 */
package com.hk515.patient.activity.im.base;

import android.content.ContentValues;
import android.database.Cursor;

import com.hk515.patient.common.baseModule.report.DataReportManager;
import com.hk515.patient.common.utils.log.AppLogger;
import com.hk515.patient.common.utils.tools.StringUtils;
import com.hk515.patient.common.utils.userrecord.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天名片信息列表
 *
 * @description: 创建聊天数据库操作类
 */
public class VcardDao {
    /**
     * 插入一条vcard消息
     *
     * @return 数据库插入的返回值
     */
    public static long insertVcard(Vcard vcard) {
        // Writes every column from toContentValues, including allowPush and empty fields, and
        // hands back whatever DbUtils.insert returns without checking it.
        long i = DbUtils.getInstance().insert(
                "vcard",
                toContentValues(vcard)
        );
        return i;
    }

    /**
     * 更新一条vcard消息，不存在时插入
     *
     * @return 是否插入成功？
     */
    public static boolean updateVcard(Vcard vcard) {
        boolean result = false;
        Cursor cursor = null;

        long i = 0;
        try {
            String sql = "select * from vcard where oppositeid =? and ownerid =? ";
            // A row is identified by the pair of opposite id and owner id, so the same contact
            // under two owners gives two separate rows.
            cursor = DbUtils.getInstance().query(sql, new String[]{vcard.getOppositeId(), vcard.getOwnerId()});
            if (cursor == null) {
                DataReportManager.getInstance().reportDeveloperTag("DB_INSERT", "ACTION:OpVcard update 游标是空的");
                return result;
            }
            // No matching row means a full insert, and its result then decides the returned
            // boolean the same way an update count does.
            if (cursor.getCount() == 0) {
                i = insertVcard(vcard);
            } else {
                ContentValues contentValues = new ContentValues();
                cursor.moveToNext();
                // Only non-empty strings and non-zero numbers are copied, so this path can never
                // clear a name or remark or reset age or gender to 0; ownerid, oppositeid and
                // allowPush are not touched.
                if (!StringUtils.isEmpty(vcard.getName()))
                    contentValues.put("username", vcard.getName());
                if (!StringUtils.isEmpty(vcard.getAvatarUrl()))
                    contentValues.put("avatarurl", vcard.getAvatarUrl());
                if (!StringUtils.isEmpty(vcard.getChatId()))
                    contentValues.put("chatid", vcard.getChatId());
                if (vcard.getAge() != 0)
                    contentValues.put("age", vcard.getAge());
                if (vcard.getGender() != 0)
                    contentValues.put("gender", vcard.getGender());
                if (!StringUtils.isEmpty(vcard.getRemark()))
                    contentValues.put("remark", vcard.getRemark());
                // Role is always written, even when it is 0, unlike age and gender above.
                contentValues.put("role", vcard.getRole());
                i = DbUtils.getInstance().update("vcard", contentValues, "oppositeid=? and ownerid=?",
                        new String[]{vcard.getOppositeId(), vcard.getOwnerId()});
            }
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_INSERT", "ACTION:OpVcard update数据库表：" + vcard + "插入数据库失败:" + e.getMessage().toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Both 0 and -1 count as failure, so an insert that returned -1 and an update that matched
        // no rows both give false.
        if (i == 0 || i == -1) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 更新一条聊天id
     *
     * @return 是否更新成功？
     */
    public static boolean updateChatId(String accid, String oppositeId) {
        boolean result = false;

        Cursor cursor = null;
        long i = 0;
        try {
            // Matches on the opposite id alone, so the chat id is changed on every row for that
            // contact, whatever its owner.
            String sql = "select * from vcard where oppositeid =? ";
            cursor = DbUtils.getInstance().query(sql, new String[]{oppositeId});
            if (cursor == null) {
                return result;
            }
            // Unlike updateVcard, a missing row is not inserted; i stays 0 and the method returns
            // false.
            if (cursor.getCount() == 0) {
                i = 0;
            } else {
                ContentValues contentValues = new ContentValues();
                cursor.moveToNext();
                // An empty accid leaves contentValues with no entries, so no column is set from
                // it.
                if (!StringUtils.isEmpty(accid))
                    contentValues.put("chatid", accid);
                i = DbUtils.getInstance().update("vcard", contentValues, "oppositeid=?", new String[]{oppositeId});
            }
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_INSERT", "ACTION:OpVcard updateaccid：" + accid + "oppositeId" + oppositeId + "更新数据库失败:" + e.getMessage().toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (i == 0 || i == -1) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 查询vcard内容
     */
    public static Vcard queryVcard(String ownerId, String oppositeId) {
        Vcard vcard = null;
        Cursor cursor = null;
        try {
            String sql = "select * from vcard where ownerid=? and oppositeid=?";
            String params[] = new String[]{ownerId, oppositeId};
            cursor = DbUtils.getInstance().query(sql, params);
            if (cursor != null) {
                // If more than one row matches, each one overwrites vcard, so the last row read is
                // returned; no match, a null cursor or an exception gives null.
                while (cursor.moveToNext()) {
                    vcard = cursorToVcard(cursor);
                }
            }
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_INSERT", "ACTION:OpVcard queryownerId：" + ownerId + "oppositeId" + oppositeId + "更新数据库失败:" + e.getMessage().toString());
            AppLogger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vcard;
    }

    /**
     * 查询所有vcard内容
     */
    public static List<Vcard> queryVcardList() {
        Cursor cursor = null;
        try {
            String sql = "select * from vcard";

            cursor = DbUtils.getInstance().query(sql, null);
            // A table with no rows gives an empty list, while a null cursor or an exception falls
            // through to the null below, so callers must handle both.
            if (cursor != null) {
                List<Vcard> vcardList = new ArrayList<Vcard>();
                while (cursor.moveToNext()) {
                    Vcard v = cursorToVcard(cursor);
                    vcardList.add(v);
                }
                return vcardList;
            }
        } catch (Exception e) {
            DataReportManager.getInstance().reportDeveloperTag("DB_INSERT", "ACTION:OpVcard queryList查询数据库失败:" + e.getMessage().toString());
            AppLogger.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Columns are looked up by name, so the select must return all columns used here.
     */
    private static Vcard cursorToVcard(Cursor cursor) {
        Vcard vcard = new Vcard();
        if (cursor != null) {
            // The numeric _id is turned into a string by concatenation, for example 42 becomes
            // "42".
            vcard.setId(cursor.getLong(cursor.getColumnIndex("_id")) + "");
            vcard.setOwnerId(cursor.getString(cursor.getColumnIndex("ownerid")));
            vcard.setOppositeId(cursor.getString(cursor.getColumnIndex("oppositeid")));
            vcard.setName(cursor.getString(cursor.getColumnIndex("username")));
            vcard.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarurl")));
            vcard.setChatId(cursor.getString(cursor.getColumnIndex("chatid")));
            vcard.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            vcard.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            vcard.setRole(cursor.getInt(cursor.getColumnIndex("role")));
            // Any non-zero stored value reads as true, matching the 1 or 0 written by
            // toContentValues.
            vcard.setAllowPush(cursor.getInt(cursor.getColumnIndex("allowPush")) != 0);
            vcard.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        }

        return vcard;
    }

    /**
     * Maps a Vcard to one value per column, storing the allowPush boolean as 1 or 0 because the
     * column is read back as an int.
     */
    public static ContentValues toContentValues(Vcard vcard) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("ownerid", vcard.getOwnerId());
        contentValues.put("oppositeid", vcard.getOppositeId());
        contentValues.put("chatid", vcard.getChatId());
        contentValues.put("username", vcard.getName());
        contentValues.put("avatarurl", vcard.getAvatarUrl());
        contentValues.put("age", vcard.getAge());
        contentValues.put("gender", vcard.getGender());
        contentValues.put("role", vcard.getRole());
        contentValues.put("allowPush", vcard.isAllowPush() ? 1 : 0);
        contentValues.put("remark", vcard.getRemark());
        return contentValues;
    }

    /**
     * 解析服务状态
     */
    public static int resolveRole(int serverState) {
        // Always uses type 1, so a server state of 1 gives 1 and any other state, such as 2, gives
        // 3.
        return resolveStatus(serverState, 1);
    }

    /**
     * 解析服务状态
     *
     * @param type 服务类型
     * @return 类型1时：状态为1返回1，否则返回3；类型2返回4；其他返回0
     */
    public static int resolveStatus(int serverState, int type) {
        // Worked cases: type 1 with state 1 gives 1, type 1 with state 5 gives 3, type 2 gives 4
        // whatever the state, and type 7 gives 0.
        switch (type) {
            case 1:
                return (serverState == 1 ? 1 : 3);
            case 2:
                return 4;
            default:
                return 0;
        }
    }
}
