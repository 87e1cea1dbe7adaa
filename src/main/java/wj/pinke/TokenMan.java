package wj.pinke;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Sina and Tencent weibo tokens of each app user, kept in a local SQLite database. The user
 * read last by GetUserInfoFromDB is the current one.
 */
public class TokenMan {

	public static class UserInfo {
		private String userId = null;
		private String sinaToken = null;
		private long sinaExpiresTime = 0;	// ms since 1970
		private String tencentToken = null;
		private String tencentTokenSecret = null;

		public String getUserId() { return userId; }
		public String getSinaToken() { return sinaToken; }
		public String getTencentToken() { return tencentToken; }
		public String getTencentTokenSecret() { return tencentTokenSecret; }

		/** A Sina token is useful until it expires. */
		public boolean isSinaTokenUseful() {
			return sinaToken != null && System.currentTimeMillis() < sinaExpiresTime;
		}

		public boolean isTencentTokenValid() {
			return tencentToken != null && tencentTokenSecret != null;
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			super(context, "weibotoken.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE token (uid TEXT PRIMARY KEY, sina_token TEXT, sina_expires INTEGER,"
					+ " tencent_token TEXT, tencent_secret TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private static UserInfo mUserInfo = null;

	/** Makes uid the current user, with the tokens stored for it (none for a new user). */
	public static void GetUserInfoFromDB(Context context, String uid) {
		UserInfo info = new UserInfo();
		info.userId = uid;
		SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT sina_token, sina_expires, tencent_token, tencent_secret FROM token WHERE uid=?",
				new String[] { uid });
		if (cursor.moveToFirst()) {
			info.sinaToken = cursor.getString(0);
			info.sinaExpiresTime = cursor.getLong(1);
			info.tencentToken = cursor.getString(2);
			info.tencentTokenSecret = cursor.getString(3);
		}
		cursor.close();
		db.close();
		mUserInfo = info;
	}

	public static UserInfo GetUserInfo() {
		return mUserInfo;
	}

	/** Stores the Sina token of uid, valid until expiresTime (ms since 1970). */
	public static void SaveSinaToken(Context context, String uid, String token, long expiresTime) {
		ContentValues values = new ContentValues();
		values.put("sina_token", token);
		values.put("sina_expires", expiresTime);
		SaveValues(context, uid, values);
	}

	/** Stores the Tencent access token and its secret of uid. */
	public static void SaveTencentToken(Context context, String uid, String token, String secret) {
		ContentValues values = new ContentValues();
		values.put("tencent_token", token);
		values.put("tencent_secret", secret);
		SaveValues(context, uid, values);
	}

	public static void RemoveWeiboToken(Context context, boolean isSina, String uid) {
		ContentValues values = new ContentValues();
		if (isSina) {
			values.putNull("sina_token");
			values.put("sina_expires", 0);
		} else {
			values.putNull("tencent_token");
			values.putNull("tencent_secret");
		}
		SaveValues(context, uid, values);
	}

	private static void SaveValues(Context context, String uid, ContentValues values) {
		SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
		if (db.update("token", values, "uid=?", new String[] { uid }) == 0) {
			values.put("uid", uid);
			db.insert("token", null, values);
		}
		db.close();
		// the current user sees the change at once
		if (mUserInfo != null && uid.equals(mUserInfo.userId))
			GetUserInfoFromDB(context, uid);
	}
}
