/*
 * Exposes a local SQLite database of eleven tables through a content provider, giving each table
 * one content URI. A static UriMatcher turns an incoming URI into an integer code. Query, insert,
 * update and delete compare that code to pick a table name from TableNames, then call one shared
 * writable database handle. The nested helper creates every table from TableCreationScript on
 * first open and adds columns step by step when an older database version is opened. applyBatch
 * wraps the framework's per-operation dispatch in one transaction, so a batch commits or rolls
 * back as a whole, and insert, update and delete notify content observers of each change.
 */
package com.talvifen.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * onCreate must have run before any query or write, because every one of them goes through qpiDB.
 */
public class OProvider extends ContentProvider {
	
	/**
	 * 数据库版本
	 */
	public static final int DATABASE_VERSION = 3;
	
	/**
	 * table user
	 */
	private static final int USER = 1;
	/**
	 * Authority for every URI constant below and for the matcher registrations; it has to equal
	 * the authority this provider is registered under for the content resolver to route calls
	 * here.
	 */
	public static final String PROVIDER_NAME = "com.velmetec.xjwyowner.provider.ownerprovider";
	/**
	 * Each public URI's path must equal the TableNames value registered with the matcher for that
	 * table; for example ORDER_URI ends in o_order, which is TableNames.ORDER.
	 */
	public static final Uri USER_URI = Uri.parse("content://" + PROVIDER_NAME + "/user");
	/**
	 * table chat
	 */
	private static final int CHAT = 2;
	public static final Uri CHAT_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/chat");
	/**
	 * table contact
	 */
	private static final int CONTACT = 3;
	public static final Uri CONTACT_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/contact");
	/**
	 * table home_service
	 */
	private static final int HOME_SERVICE = 4;
	public static final Uri HOME_SERVICE_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/home_service");
	/**
	 * table order
	 */
	private static final int ORDER = 5;
	public static final Uri ORDER_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/o_order");
	/**
	 * table shopping_card
	 */
	private static final int SHOPPING_CARD = 6;
	public static final Uri SHOPPING_CARD_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/shopping_card");
	/**
	 * table attachments
	 */
	private static final int ATTACHMENTS = 7;
	public static final Uri ATTACHMENTS_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/attachments");
	/**
	 *  table home_buying_goods
	 */
	private static final int HOME_BUYING_GOODS = 8;
	public static final Uri HOME_BUYING_GOODS_URI = Uri
			.parse("content://" + PROVIDER_NAME + "/home_buying_goods");
	/**
	 *  table team_buying_goods
	 */
	private static final int HOME_TEAMBUYING_GOODS = 10;	
	public static final Uri HOME_TEAM_BUYING_GOODS_URI= 
			Uri.parse("content://" + PROVIDER_NAME + "/team_buying_goods");
	
	/**
	 * Match codes only need to be distinct, so boutique takes 9 and team buying 10 regardless of
	 * declaration order.
	 */
	private static final int HOME_BOUTIQUE_GOODS = 9;
	public static final Uri HOME_BOUTIQUE_GOODS_URI= 
			Uri.parse("content://" + PROVIDER_NAME + "/home_boutique_goods");
	
	private static final int CATEGORY = 11;
	public static final Uri CATEGORY_URI= 
			Uri.parse("content://" + PROVIDER_NAME + "/category");
	
	private static final UriMatcher uriMatcher;
	static {
		// NO_MATCH (-1) is what match returns for any URI not registered below, and none of the
		// case labels equal it.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Each pattern is the bare table name with no '#' wildcard, so only the exact collection
		// URI matches; a URI with an id appended, such as the one insert returns, gives NO_MATCH.
		uriMatcher.addURI(PROVIDER_NAME, TableNames.USER, USER);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.CHAT, CHAT);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.CONTACT, CONTACT);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.HOME_SERVICE, HOME_SERVICE);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.ORDER, ORDER);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.SHOPPING_CARD, SHOPPING_CARD);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.ATTACHMENTS, ATTACHMENTS);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.HOME_BUYING_GOODS, HOME_BUYING_GOODS);
		// Team buying registers under the table name team_buying_goods, which is also the path of
		// HOME_TEAM_BUYING_GOODS_URI.
		uriMatcher.addURI(PROVIDER_NAME, TableNames.HOME_TEAM_GOODS_URI, HOME_TEAMBUYING_GOODS);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.HOME_BOUTIQUE_GOODS, HOME_BOUTIQUE_GOODS);
		uriMatcher.addURI(PROVIDER_NAME, TableNames.CATEGORY, CATEGORY);
	}

	/**
	 * Single writable handle opened in onCreate and shared by every query and write; it is null
	 * until onCreate runs.
	 */
	private SQLiteDatabase qpiDB = null;
	/**
	 * Owner of qpiDB; opening through it is what runs DatabaseHelper.onCreate or onUpgrade.
	 */
	private DatabaseHelper dbHelper = null;

	private class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Opens the file named by TableNames.DATABASE_NAME at DATABASE_VERSION (3); the helper
		 * compares this with the version stored in the file to choose between onCreate and
		 * onUpgrade.
		 */
		DatabaseHelper(Context context) {
			super(context, TableNames.DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Runs only when the database file does not exist yet, so a fresh install gets every
		 * current column, including those onUpgrade adds. The helper wraps this call in a
		 * transaction, so if any statement throws, all tables are rolled back.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建user表
			db.execSQL(TableCreationScript.USER_TABLE_CREATE);
			// 创建contact表
			db.execSQL(TableCreationScript.CONTACT_TABLE_CREATE);
			// 创建chat表
			db.execSQL(TableCreationScript.CHAT_TABLE_CREATE);
			
			// 首页服务
			db.execSQL(TableCreationScript.HOME_SERVICE_TABLE_CREATE);
			// 首页购物
			db.execSQL(TableCreationScript.HOME_BUYING_GOODS_TABLE_CREATE);
			//首页精品
			db.execSQL(TableCreationScript.HOME_BOUTIQUE_GOODS_TABLE_CREATE);
			
			// 订单
			db.execSQL(TableCreationScript.ORDER_TABLE_CREATE);
			// 购物车
			db.execSQL(TableCreationScript.SHOPPING_CARD_TABLE_CREATE);		
			// 报事报修附件
			db.execSQL(TableCreationScript.ATTACHMENTS_TABLE_CREATE);
			
			// 首页团购
			db.execSQL(TableCreationScript.HOME_TEAM_BUYING_GOODS_URI);
			
			// 获取分类
			db.execSQL(TableCreationScript.CATEGORY_TABLE_CREATE);
			
			Log.i("database created", "database created");
		}

		/**
		 * Brings an older file up to the current schema by running, in order, the step for each
		 * version from oldVersion up to newVersion minus one.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// Trace for old 1, new 3: step 1 adds two user columns, version becomes 2, and since 2
			// < 3 step 2 adds sp_category; version becomes 3 and the loop ends. Starting from old
			// 2, only the second step runs.
			int version = oldVersion;
			
			// The do-while runs its body before testing, which fits because the helper calls
			// onUpgrade only when newVersion is higher than oldVersion.
			do {
				String sqlString = "";
				
				if (version == 1) {
										
					// Each ALTER is guarded by the column check, so a step run against a table
					// that already has the column adds nothing instead of failing on a duplicate
					// column name.
					if (!checkIfColumnExist(db, TableNames.USER, TableCollumns.CURRENT_INTEGRAL)) {
						
						sqlString = "ALTER TABLE " + TableNames.USER + " ADD "
								+ TableCollumns.CURRENT_INTEGRAL + " TEXT;";
						db.execSQL(sqlString);
					}

					if (!checkIfColumnExist(db, TableNames.USER, TableCollumns.MEMBER_LEVEL)) {
						sqlString = "ALTER TABLE " + TableNames.USER + " ADD "
								+ TableCollumns.MEMBER_LEVEL + " TEXT;";
						db.execSQL(sqlString);
					}

				}

				else if (version == 2) {

					// Step from version 2 adds sp_category to shopping_card; a version with no
					// branch only advances the counter.
					if (!checkIfColumnExist(db, TableNames.SHOPPING_CARD,
							TableCollumns.Sp_Category)) {
						sqlString = "ALTER TABLE " + TableNames.SHOPPING_CARD + " ADD "
								+ TableCollumns.Sp_Category + " TEXT;";
						db.execSQL(sqlString);
					}
				}

				version++;
			} while (version < newVersion);		

		}
		
		/**
		 * Looks up the table's stored CREATE statement in sqlite_master and matches it with the
		 * pattern %column%, so any substring hit counts as present. SQLite rewrites that stored
		 * statement when a column is added, so a completed ALTER is seen. LIKE ignores ASCII case,
		 * so members_Level also matches members_level. A query error is logged and reported as
		 * absent.
		 */
		private boolean checkIfColumnExist(SQLiteDatabase db, String tableName, String columnName) {
			boolean result = false;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", 
						new String[]{tableName, "%" + columnName + "%"});
				if (null != cursor && cursor.moveToFirst()) {
					result = true;
				}
			} catch (Exception e) {
				Log.e("error", "checkIfColumnExist..." + e.getMessage());
			} finally {
				// The cursor is closed on every path, including after an exception.
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();                   
				}
			}

			return result;
		}
		
		private boolean checkIfTableExist(SQLiteDatabase db, String tableName) {
			boolean result = false;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from sqlite_master where type='table' and name= ?", 
						new String[]{tableName});
				if (null != cursor && cursor.moveToFirst()) {
					result = true;
				}
			} catch (Exception e) {
				Log.e("error", "checkIfColumnExist..." + e.getMessage());
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return result;
		}
	}  // END class DatabaseHelper

		
	/**
	 * Opening the writable database here performs any create or upgrade when the provider starts.
	 * It returns true when a handle was obtained; getWritableDatabase reports an open failure by
	 * throwing.
	 */
	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new DatabaseHelper(context);
		qpiDB = dbHelper.getWritableDatabase();
		return qpiDB == null ? false : true;
	}
	
	/**
	 * Returns the result of Context.deleteDatabase for the file named by TableNames.DATABASE_NAME.
	 */
	public boolean deleteDatabase(Context context) {
		return context.deleteDatabase(TableNames.DATABASE_NAME);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Picks the table by comparing the match code with each table code in turn, then passes
	 * projection, selection, selectionArgs and sortOrder to SQLiteQueryBuilder with no grouping or
	 * having clause. selectionArgs bind to the ? placeholders in order, and the caller owns the
	 * returned cursor and must close it.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		if (uriMatcher.match(uri) == USER) {
			sqlBuilder.setTables(TableNames.USER);
		} else if (uriMatcher.match(uri) == CHAT) {
			sqlBuilder.setTables(TableNames.CHAT);
		} else if (uriMatcher.match(uri) == CONTACT) {
			sqlBuilder.setTables(TableNames.CONTACT);
		} else if (uriMatcher.match(uri) == HOME_SERVICE) {
			sqlBuilder.setTables(TableNames.HOME_SERVICE);
		} else if (uriMatcher.match(uri) == ORDER) {
			sqlBuilder.setTables(TableNames.ORDER);
		} else if (uriMatcher.match(uri) == SHOPPING_CARD) {
			sqlBuilder.setTables(TableNames.SHOPPING_CARD);
		} else if (uriMatcher.match(uri) == ATTACHMENTS) {
			sqlBuilder.setTables(TableNames.ATTACHMENTS);
		} else if (uriMatcher.match(uri) == HOME_BUYING_GOODS) {
			sqlBuilder.setTables(TableNames.HOME_BUYING_GOODS);
		}  else if (uriMatcher.match(uri) == HOME_BOUTIQUE_GOODS) {
			sqlBuilder.setTables(TableNames.HOME_BOUTIQUE_GOODS);
		} else if (uriMatcher.match(uri) == HOME_TEAMBUYING_GOODS) {
			sqlBuilder.setTables(TableNames.HOME_TEAM_GOODS_URI);
		} else if(uriMatcher.match(uri) == CATEGORY) {
			sqlBuilder.setTables(TableNames.CATEGORY);
		}
		Cursor c = sqlBuilder.query(qpiDB, projection, selection, selectionArgs, null, null, sortOrder);
		return c;
	}
	
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		ContentProviderResult[] result = null;
		// Begun before the framework's applyBatch, which calls insert, update or delete on this
		// provider for each operation; those use the same qpiDB handle, so all of them run inside
		// this transaction.
		qpiDB.beginTransaction();
		try {
			result = super.applyBatch(operations);
			// Reached only after every operation has returned, so endTransaction commits the whole
			// batch.
			qpiDB.setTransactionSuccessful();
		} catch (OperationApplicationException e) {
			// A failing operation skips setTransactionSuccessful, so endTransaction rolls back the
			// earlier operations of the batch, and the caller gets null instead of the exception.
			result = null;
		} finally {
			// Ends the transaction on every path; a runtime exception still propagates after the
			// rollback.
			qpiDB.endTransaction();
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		// Stays 0 for an unknown URI, and SQLiteDatabase.insert returns -1 on failure; both fail
		// the rowID > 0 test and end in SQLException.
		long rowID = 0;
		switch (uriMatcher.match(uri)) {
		case USER:
			rowID = qpiDB.insert(TableNames.USER, null, contentValues);
			break;
		case CHAT:
			rowID = qpiDB.insert(TableNames.CHAT, null, contentValues);
			break;
		case CONTACT:
			rowID = qpiDB.insert(TableNames.CONTACT, null, contentValues);
			break;
		case HOME_SERVICE:
			rowID = qpiDB.insert(TableNames.HOME_SERVICE, null, contentValues);
			break;
		case ORDER:
			rowID = qpiDB.insert(TableNames.ORDER, null, contentValues);
			break;
		case SHOPPING_CARD:
			rowID = qpiDB.insert(TableNames.SHOPPING_CARD, null, contentValues);
			break;
		case ATTACHMENTS:
			rowID = qpiDB.insert(TableNames.ATTACHMENTS, null, contentValues);
			break;
		case HOME_BUYING_GOODS:
			rowID = qpiDB.insert(TableNames.HOME_BUYING_GOODS, null, contentValues);
			break;
		case HOME_BOUTIQUE_GOODS:
			rowID = qpiDB.insert(TableNames.HOME_BOUTIQUE_GOODS, null, contentValues);
			break;
		case HOME_TEAMBUYING_GOODS:
			rowID = qpiDB.insert(TableNames.HOME_TEAM_GOODS_URI, null, contentValues);
			break;
		case CATEGORY:
			rowID = qpiDB.insert(TableNames.CATEGORY, null, contentValues);
			break;
		default:
			Log.e("error", "go to default");
			break;
		}
		if (rowID > 0) {
			// Appends the new row id as a path segment, so USER_URI with id 5 becomes .../user/5;
			// observers are notified on that URI.
			Uri _uri = ContentUris.withAppendedId(uri, rowID);
			getContext().getContentResolver().notifyChange(_uri, null);
			return _uri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * A null selection removes every row of the matched table; the result is the number of rows
	 * deleted.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case USER:
			count = qpiDB.delete(TableNames.USER, selection, selectionArgs);
			break;
		case CHAT:
			count = qpiDB.delete(TableNames.CHAT, selection, selectionArgs);
			break;
		case CONTACT:
			count = qpiDB.delete(TableNames.CONTACT, selection, selectionArgs);
			break;
		case HOME_SERVICE:
			count = qpiDB.delete(TableNames.HOME_SERVICE, selection, selectionArgs);
			break;
		case ORDER:
			count = qpiDB.delete(TableNames.ORDER, selection, selectionArgs);
			break;
		case SHOPPING_CARD:
			count = qpiDB.delete(TableNames.SHOPPING_CARD, selection, selectionArgs);
			break;
		case ATTACHMENTS:
			count = qpiDB.delete(TableNames.ATTACHMENTS, selection, selectionArgs);
			break;
		case HOME_BUYING_GOODS:
			count = qpiDB.delete(TableNames.HOME_BUYING_GOODS, selection, selectionArgs);
			break;
		case HOME_BOUTIQUE_GOODS:
			count = qpiDB.delete(TableNames.HOME_BOUTIQUE_GOODS, selection, selectionArgs);
			break;
		case HOME_TEAMBUYING_GOODS:
			count = qpiDB.delete(TableNames.HOME_TEAM_GOODS_URI, selection, selectionArgs);
			break;
		case CATEGORY:
			count = qpiDB.delete(TableNames.CATEGORY, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers on the table URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/**
	 * values holds only the columns to change. Rows are chosen the same way as in delete, with a
	 * null selection meaning all rows, and the result counts the rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)) {
		case USER:
			count = qpiDB.update(TableNames.USER, values, selection, selectionArgs);
			break;
		case CHAT:
			count = qpiDB.update(TableNames.CHAT, values, selection, selectionArgs);
			break;
		case CONTACT:
			count = qpiDB.update(TableNames.CONTACT, values, selection, selectionArgs);
			break;
		case HOME_SERVICE:
			count = qpiDB.update(TableNames.HOME_SERVICE, values, selection, selectionArgs);
			break;
		case ORDER:
			count = qpiDB.update(TableNames.ORDER, values, selection, selectionArgs);
			break;
		case SHOPPING_CARD:
			count = qpiDB.update(TableNames.SHOPPING_CARD, values, selection, selectionArgs);
			break;
		case ATTACHMENTS:
			count = qpiDB.update(TableNames.ATTACHMENTS, values, selection, selectionArgs);
			break;
		case HOME_BUYING_GOODS:
			count = qpiDB.update(TableNames.HOME_BUYING_GOODS, values, selection, selectionArgs);
			break;
		case HOME_BOUTIQUE_GOODS:
			count = qpiDB.update(TableNames.HOME_BOUTIQUE_GOODS, values, selection, selectionArgs);
			break;
		case HOME_TEAMBUYING_GOODS:
			count = qpiDB.update(TableNames.HOME_TEAM_GOODS_URI, values, selection, selectionArgs);
			break;
		case CATEGORY:
			count = qpiDB.update(TableNames.CATEGORY, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
