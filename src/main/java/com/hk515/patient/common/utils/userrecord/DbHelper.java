/*
 * Creates and upgrades the local chat database, which holds the vcard, chat_msg and conversation
 * tables. onUpgrade picks its steps from the old version alone. Some steps run inline, and others
 * run on a background thread in their own transaction on the database object handed to onUpgrade,
 * so they finish after onUpgrade returns. Progress is signalled with local broadcasts: START, then
 * FINISHED or FAILED. On a failed step the whole database file is deleted. For version 201, old
 * message tables are copied into temp tables, the old tables are dropped, the rows are copied into
 * the new tables, and the temp tables are dropped.
 */
package com.hk515.patient.common.utils.userrecord;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;

import com.hk515.patient.activity.InitActivity;
import com.hk515.patient.activity.base.BaseApplication;
import com.hk515.patient.common.utils.cache.PreferenceUtils;
import com.hk515.patient.common.utils.log.AppLogger;

public class DbHelper extends SQLiteOpenHelper {
	/**
	 * The same name is passed to deleteDatabase when an upgrade fails.
	 */
	private static final String DATABASE_NAME = "HK_PATIENT_V2.0";
	/**
	 * Older schema versions. onUpgrade dispatches on these, and DbUtils opens the database at
	 * version 250.
	 */
	private static final int DATABASE_VERSION_201 = 201;
	private static final int DATABASE_VERSION_203 = 203;
	private static final int DATABASE_VERSION_210 = 210;
	private static final int DATABASE_VERSION_212 = 212;
	private static final int DATABASE_VERSION_230 = 230;

	/**
	 * The version passed here, compared with the version on disk, decides whether onCreate or
	 * onUpgrade runs on the first getWritableDatabase call.
	 */
	public DbHelper(Context context,int version) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh installs get the current schema, including the nimmsgid column, so no migration
		// step is needed.
		createTables(db);
	}

	/**
	 * The empty override stops SQLiteOpenHelper's default downgrade behaviour, which throws;
	 * opening with a lower version does nothing.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 根据旧版本执行不同的升级逻辑
		InitActivity.databaseUpdating = true;
		// Sent for every upgrade before any branch runs; for old versions not listed below, no
		// FINISHED or FAILED broadcast follows.
		Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_START");
		LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);

		// Only oldVersion is used. For example, 201 falls into the 203 case, so it creates the
		// tables and then runs migrateAsync(db, 201). Version 212 adds the column inline, and 230
		// first checks whether the column exists.
		switch (oldVersion) {
			case DATABASE_VERSION_201:
				//1创建表
				createTables(db);
				// 继续执行203的迁移
			case DATABASE_VERSION_203:
				//2在线程中迁移数据
				migrateAsync(db, oldVersion);
				// Stops the 201 fall-through here, so it does not reach the 210 steps.
				break;
			case DATABASE_VERSION_210:
                // The "250" preference is written before the background column change and is not
                // undone if that change fails.
                PreferenceUtils.putBoolean("250", true);
				// Runs on a thread, so onUpgrade returns before the column exists.
				addNimMsgId(db);
				break ;
			case DATABASE_VERSION_212:
				// Runs inline, so a failure deletes the database while onUpgrade is still running.
				addNimMsgIdColumn(db);
				break ;
			case DATABASE_VERSION_230:
				ensureNimMsgId(db);
                break ;
			default:
				break;
		}

	}

	/**
	 * 根据column是否存在，保证nimmsgid列只添加一次
	 * @param sqLiteDatabase db
	 */
	private void ensureNimMsgId(SQLiteDatabase sqLiteDatabase){

		String column = "nimmsgid";
		// chat_msg may already have nimmsgid, for example when it was created by createTables, and
		// adding it again would make the ALTER fail.
		if(!isColumnExist(sqLiteDatabase, "chat_msg", column)){
			addNimMsgIdColumn(sqLiteDatabase);
		} else {
			// Sends FINISHED even when nothing changed, so listeners still get a finish signal.
			Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_FINISHED");
			LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
		}
	}

	private boolean isColumnExist(SQLiteDatabase db, String tableName, String colunmName){
		// "limit 0" returns no rows, but the cursor still carries the column names, so
		// getColumnIndex (which returns -1 when absent) tests for the column without reading data.
		Cursor cursor = db.rawQuery("select * from " + tableName + " limit 0", null);
		boolean isExist = cursor != null && cursor.getColumnIndex(colunmName) != -1;
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return isExist;
	}

	/**
	 * 给 chat msg 增加 nimmsgid 列，失败时删除数据库
	 * @param db SQLiteDatabase
	 */
	private void addNimMsgIdColumn(SQLiteDatabase db) {
		boolean failed = false ;
		try {
			// If the column already exists, this ALTER throws, which leads to the FAILED broadcast
			// and deletion of the database.
			db.execSQL("alter table chat_msg add nimmsgid text");
			Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_FINISHED");
			LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
		} catch (Exception e) {
			failed = true ;
			Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_FAILED");
			LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
		} finally {
			if (failed){
				// Deletes the whole file, so the next open with no file runs onCreate and starts
				// from an empty schema.
				BaseApplication.getInstance().deleteDatabase(DbHelper.DATABASE_NAME);
			}
		}
	}

	/**
	 * 在线程中清空 vcard 的 chatid 并给 chat msg 增加 nimmsgid 列，失败时删除数据库
	 * @param db SQLiteDatabase
	 */
	private void addNimMsgId(SQLiteDatabase db) {
		// Runs on its own thread, so its transaction starts after onUpgrade has returned.
		new Thread(new Runnable() {
			boolean failed = false ;
			@Override
			public void run() {
				db.beginTransaction();
				try {
					// clearChatIds catches its own errors, so a failed chatid update does not mark
					// the upgrade as failed.
					clearChatIds(db);
					// The transaction is marked successful before the ALTER, so the chatid change
					// is committed at endTransaction even if the ALTER then throws.
					db.setTransactionSuccessful();

					db.execSQL("alter table chat_msg add nimmsgid text");
					Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_FINISHED");
					LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
				} catch (Exception e) {
					failed = true ;
					Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_FAILED");
					LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
				} finally {
					// Commits if marked successful, otherwise rolls back. The delete below runs
					// only after the transaction has ended.
					db.endTransaction();
					// 升级失败时删除整个数据库
					if (failed){
						BaseApplication.getInstance().deleteDatabase(DbHelper.DATABASE_NAME);

					}
				}
			}
		}).start();
	}


	/**
	 * vcard表添加 oppositeid 列
 	 */
	private void upgradeVcard(SQLiteDatabase sqLiteDatabase) {

		addOppositeIdColumn(sqLiteDatabase);

	}

	private void addOppositeIdColumn(SQLiteDatabase sqLiteDatabase ){

		// Copies each row's existing opposoteid value into the new column; the vcard table must
		// already have an opposoteid column.
		sqLiteDatabase.execSQL("alter table vcard add oppositeid text");
		sqLiteDatabase.execSQL("update vcard set oppositeid = opposoteid");

	}

	/**
	 * clearChatIds
	 * @param db db
     */
	private void clearChatIds(SQLiteDatabase db) {
		// Sets chatid to empty for every vcard row.
		String sql = "update vcard set chatid = \"\"";
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			// The error is only logged and not rethrown, so the caller's transaction goes on and
			// can still commit.
			AppLogger.error("数据库更新失败");
		}
	}

	/**
	 * 将临时表数据迁移到 chat_msg、conversation、vcard 表
	 */
	public void migrateTempData(SQLiteDatabase db) {
		// The CASE picks files by content type: type 2 takes the voice path and URL, type 3 takes
		// the large picture path and URL. Any other type gets NULL, because the CASE has no ELSE.
		db.execSQL("insert into chat_msg(ownerid,oppositeid,fromuserid,touserid,chattype,messagetype,layouttype,messagecontenttype,textcontent,filedatalocalpath,filedataurl,photothumbnailurl,photosize,voiceduration,locationdesc,location,isread,sendstate,timestamp,remark) select OWNER_ID,OPPOSITE_ID,FROM_USER_ID,TO_USER_ID,CHAT_TYPE,MESSAGE_TYPE,LAYOUT_TYPE,MESSAGE_CONTENT_TYPE,TEXT_CONTNET, case MESSAGE_CONTENT_TYPE  when 2 then VOICE_DATA_LOCAL_PATH when 3 then MAX_PICTURE_LOCAL_PATH end,case MESSAGE_CONTENT_TYPE when 2 then  VOICE_DATA_URL when 3 then MAX_PICTURE_URL end,MIN_PICTURE_URL,PICTURE_SIZE,VOICE_DURATION,LOCATION_DESC,LOCATION,IS_READ,SEND_STATE,TIME_STAMP,REMARK from table_msg_temp");
		// fromuserid is filled from OPPOSITE_ID, and messagecontenttype is fixed to 1 for every
		// migrated conversation.
		db.execSQL("insert into conversation(ownerid,oppositeid,chattype,fromuserid,messagetype,textcontent,messagecontenttype,unreadcount,remark,timestamp) select OWNER_ID,OPPOSITE_ID,CHAT_TYPE,OPPOSITE_ID,MESSAGE_TYPE,CONTENT,1,UNREAD_COUNT,REMARK,TIME from table_list_temp");
		// role is 1 when MESSAGE_TYPE is 1 or 204, and 3 otherwise; for example, 204 gives 1 and 7
		// gives 3. Every row starts with isdeleted 0.
		db.execSQL("insert into vcard(ownerid,oppositeid,chatid,username,avatarurl,role,gender,remark,isdeleted) select OWNER_ID,OPPOSITE_ID,OPPOSITE_CHAT_ID,NAME,PHOTO_URL,case MESSAGE_TYPE when 1 then 1 when 204 then 1 else 3 end,SEX,REMARK,0 from table_list_temp");
	}

	/**
	 * 在线程中执行迁移，线程中出现异常时删除数据库
	 */
	public void migrateAsync(final SQLiteDatabase db, final int lastVersion) {

		// The work runs after onUpgrade returns, using the same database object it received.
		new Thread(new Runnable() {
			boolean failed = false ;

			@Override
			public void run() {

				db.beginTransaction();
				try {
					// In the 201 branch the order matters: old rows go into the temp tables before
					// the old tables are dropped, and the temp tables are dropped only after
					// migrateTempData has copied them.
					switch (lastVersion){
						case DATABASE_VERSION_201:
							createTempTables(db);
							dropLegacyTables(db);
							migrateTempData(db);
							dropTempTables(db);
							clearChatIds(db);
                            // The preference write is outside the SQL transaction, so it stays set
                            // even if the transaction later rolls back.
                            PreferenceUtils.putBoolean("250", true);
							// Reached only when every step succeeded; any earlier exception leaves
							// this unset, so endTransaction rolls back.
							db.setTransactionSuccessful();
							break;
						case DATABASE_VERSION_203:
							// Adds vcard.oppositeid first, then chat_msg.nimmsgid, inside the same
							// transaction.
							upgradeVcard(db);
							db.execSQL("alter table chat_msg add nimmsgid text");
                            PreferenceUtils.putBoolean("250", true);
							clearChatIds(db);
							db.setTransactionSuccessful();
							break;
						case DATABASE_VERSION_210:
                            PreferenceUtils.putBoolean("250", true);
							addNimMsgId(db);
							break;
						default:
							break;
					}

					// FINISHED is broadcast before the finally block commits the transaction.
					Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_FINISHED");
					LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
				} catch (Exception e) {
					failed = true ;
					Intent intent = new Intent("INTENT_ACTION_DATABASE_UPDATE_FAILED");
					LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
				} finally {
					db.endTransaction();
					// 升级失败时删除整个数据库
					if (failed){
						// Runs after endTransaction, so a rollback has finished before the file is
						// removed.
						BaseApplication.getInstance().deleteDatabase(DbHelper.DATABASE_NAME);

					}
				}

			}
		}).start();

	}
	/**
	 * 创建数据库表.
	 *
	 */
	public void createTables(SQLiteDatabase db) {

		String vcardTable = "create table vcard(_id integer primary key autoincrement," +
				// 我的id
				"ownerid text," +
				" oppositeid  text , " +
				"chatid text, " +
				// 名称
				"username text, " +
				// 头像
				"avatarurl text," +
				//是否允许推送
				"allowPush integer default 1, " +
				// 角色
				"role integer, "
				//性别
				+ "gender integer, " +
				// 备注
				"remark text, " +
				//是否已被删除
				"isdeleted integer default  0, " +
				"age integer op datetime not null  default current_timestamp)";
		db.execSQL(vcardTable);

		//聊天表
		String nimMsgidTable = "create table chat_msg(_id integer primary key autoincrement,"
				+ "nimmsgid text, "
				// 我的id
				+ "ownerid text, "
				// 对方id
				+ "oppositeid text,"
				+ "fromuserid text,  "
				+ "touserid text, "
				// 聊天类型
				+ "chattype integer, "
				// 消息类型
				+ "messagetype integer, "
				+ "layouttype integer, "
				// 内容类型
				+ "messagecontenttype integer, "
				// 文本内容
				+ "textcontent text, "
				// 本地data路径
				+ "filedatalocalpath text, "
				// 网络data路径
				+ "filedataurl text, "
				+ "photothumbnailurl text, "
				+ "photosize text, "
				// 语音时长
				+ "voiceduration text, "
				// 地理位置描述
				+ "locationdesc text, "
				+ "location text, "
				// 是否阅读
				+ "isread integer default 0, "
				// 发送状态
				+ "sendstate integer default 0, "
				+ "timestamp text, "
				+ "timestampflag text, "
				//备注
				+ "remark text, "
				// 数据操作时间
				+ "op datetime not null  default current_timestamp)";
		// chat_msg is created with nimmsgid already present, which is why ensureNimMsgId checks
		// before altering.
		db.execSQL(nimMsgidTable);

		//会话列表
		String conversationTable = "create table conversation(_id integer primary key autoincrement,"
				// 我的id
				+ "ownerid text, "
				+ "oppositeid text, "
				// 聊天类型
				+ "chattype integer, "
				+ "fromuserid text,  "
				// 消息类型
				+ "messagetype integer, "
				// 内容
				+ "textcontent text, "
				// 内容类型
				+ "messagecontenttype integer, "
				// 未读的消息数量
				+ "unreadcount integer default 0, "
				//备注
				+ "remark text, "
				// 会话时间
				+ "timestamp text, "

				// 操作时间
				+ "op datetime not null  default current_timestamp)";
		db.execSQL(conversationTable);
	}

	private void createTempTables(SQLiteDatabase db) {
		// CREATE TABLE AS SELECT copies both rows and column layout from the doctor chat table.
		// "if not exists" keeps any existing table_msg_temp and does not refill it.
		String tempMsgTable = "create table  if not exists table_msg_temp as select * from TABLE_MESSAGE_DOCTOR_CHAT";
		db.execSQL(tempMsgTable);
		// The three other message tables are appended into the temp table by an explicit column
		// list, so each needs only those columns.
		db.execSQL(buildMsgInsertSql("TABLE_MESSAGE_VISIT_ASSISTANT"));
		db.execSQL(buildMsgInsertSql("TABLE_MESSAGE_HEALTH_INFORMATION"));
		db.execSQL(buildMsgInsertSql("TABLE_MESSAGE_HOSPITAL"));

		String tempRongtable = "create table  if not exists table_list_temp as select * from TABLE_LIST_MESSAGE";
		db.execSQL(tempRongtable);

	}

	/**
	 * fromTable is pasted directly into the SQL; every caller passes a fixed table name.
	 */
	private String buildMsgInsertSql(String fromTable){
		return "insert into table_msg_temp(VOICE_DATA_LOCAL_PATH," +
				"OWNER_ID," +
				"LAYOUT_TYPE," +
				"CHAT_TYPE," +
				"TEXT_CONTNET," +
				"VOICE_DURATION," +
				"MAX_PICTURE_URL," +
				"FROM_USER_SEX," +
				"REMARK," +
				"LOCATION_DESC," +
				"IS_READ," +
				"TO_USER_NAME," +
				"TIME_STAMP," +
				"VOICE_DATA_URL," +
				"OPPOSITE_ID," +
				"MIN_PICTURE_URL," +
				"MAX_PICTURE_LOCAL_PATH," +
				"MESSAGE_CONTENT_TYPE," +
				"FROM_USER_TYPE," +
				"FROM_USER_NAME," +
				"TO_USER_ID," +
				"PICTURE_SIZE," +
				"SEND_STATE," +
				"FROM_USER_AVATAR_URL," +
				"LOCATION," +
				"MESSAGE_TYPE," +
				"OPPOSITE_NAME," +
				"FROM_USER_ID) select VOICE_DATA_LOCAL_PATH,OWNER_ID,LAYOUT_TYPE," +
				"CHAT_TYPE," +
				"TEXT_CONTNET," +
				"VOICE_DURATION," +
				"MAX_PICTURE_URL," +
				"FROM_USER_SEX," +
				"REMARK," +
				"LOCATION_DESC," +
				"IS_READ," +
				"TO_USER_NAME," +
				"TIME_STAMP," +
				"VOICE_DATA_URL," +
				"OPPOSITE_ID," +
				"MIN_PICTURE_URL," +
				"MAX_PICTURE_LOCAL_PATH," +
				"MESSAGE_CONTENT_TYPE," +
				"FROM_USER_TYPE," +
				"FROM_USER_NAME," +
				"TO_USER_ID," +
				"PICTURE_SIZE," +
				"SEND_STATE," +
				"FROM_USER_AVATAR_URL," +
				"LOCATION," +
				"MESSAGE_TYPE," +
				"OPPOSITE_NAME," +
				"FROM_USER_ID from " + fromTable;
	}
	public void dropLegacyTables(SQLiteDatabase db){

		// A plain drop throws when a table is missing, which fails the whole 201 migration and
		// leads to deletion of the database.
		db.execSQL("drop table TABLE_MESSAGE_DOCTOR_CHAT");
		db.execSQL("drop table TABLE_MESSAGE_VISIT_ASSISTANT");
		db.execSQL("drop table TABLE_MESSAGE_HEALTH_INFORMATION");
		db.execSQL("drop table TABLE_MESSAGE_HOSPITAL");
		db.execSQL("drop table TABLE_LIST_MESSAGE");
	}

	/**
	 * 删除迁移用的临时表
	 * @param db
     */
	private void dropTempTables(SQLiteDatabase db){

		// Runs after migrateTempData, so the temp rows have already been copied.
		db.execSQL("drop table table_msg_temp");
		db.execSQL("drop table table_list_temp");
	}

}
