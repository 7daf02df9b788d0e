/*
 * Builds the CREATE TABLE statements that OProvider's helper executes once, when the database file
 * is first created. Each statement is assembled from TableNames and TableCollumns constants, and
 * each table starts with an autoincrementing integer _id primary key. The user and shopping_card
 * scripts already contain the columns the upgrade steps add, so fresh and upgraded files both end
 * up with those columns. Editing a script affects only new databases; existing ones need a
 * matching step in onUpgrade and a higher DATABASE_VERSION.
 */
package com.talvifen.provider;

/**
 * Declared types follow SQLite affinity rules rather than strict typing. TEXT and INTEGER columns
 * take those affinities, double maps to REAL, and long, which contains none of the affinity
 * keywords, maps to NUMERIC. The team buying and home buying scripts are identical apart from the
 * table name, and boutique leaves out the two limit time columns. Protected access makes the
 * scripts visible within the package, and AUTOINCREMENT keeps _id values of deleted rows from
 * being reused.
 */
public class TableCreationScript {

	/**
	 * user table creation script
	 */
    protected static final String USER_TABLE_CREATE = 
			"create table " + TableNames.USER
			+ " (" 
			+ TableCollumns._ID + " integer primary key autoincrement,"
			+ TableCollumns.USER_ACCOUNT + " TEXT,"
			+ TableCollumns.REAL_NAME + " TEXT," 
			+ TableCollumns.USER_NICK + " TEXT,"
			+ TableCollumns.OPENFIRE_ACCOUNT + " TEXT,"
			+ TableCollumns.USER_ID	+ " TEXT," 
			+ TableCollumns.PASSWORD + " TEXT,"
			+ TableCollumns.CONPHONE + " TEXT,"
			+ TableCollumns.USERPHONE + " TEXT,"
			+ TableCollumns.GROUP_NAME + " TEXT," 
			+ TableCollumns.HEAD_IMAGE_LOCAL_PATH
			+ " TEXT," 
			+ TableCollumns.AREA + " TEXT," 
			+ TableCollumns.GENDER + " integer,"
			+ TableCollumns.PROPERTY_ID + " TEXT,"
			+ TableCollumns.PROPERTY_NAME + " TEXT,"
			+ TableCollumns.CURRENT_INTEGRAL + " TEXT,"
			+ TableCollumns.MEMBER_LEVEL + " TEXT,"
			+ TableCollumns.SIGNATURE + " TEXT"			
			+ ");";

	/**
	 * contact table creation script
	 */
	
	protected static final String CONTACT_TABLE_CREATE = 
			"create table " + TableNames.CONTACT
			+ " ("
			+ TableCollumns._ID + " integer primary key autoincrement,"
			+ TableCollumns.CONTACT_ID + " TEXT," 
			+ TableCollumns.CONTACT_NAME + " TEXT,"
			+ TableCollumns.USER_NICK + " TEXT," 
			+ TableCollumns.GROUP_NAME + " TEXT,"
			+ TableCollumns.HEAD_IMAGE_LOCAL_PATH + " TEXT," 
			+ TableCollumns.PIN_YIN + " TEXT,"
			+ TableCollumns.FRIENDS_STATUS + " TEXT," 
			+ TableCollumns.SIGNATURE + " TEXT"
			+ ");";

	/**
	 * chat table creation script
	 */
	
	protected static final String CHAT_TABLE_CREATE = 
			"create table " + TableNames.CHAT
			+ " ("
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ TableCollumns.DIRECTION + " INTEGER," 
			+ TableCollumns.JID + " TEXT,"
			+ TableCollumns.MESSAGE	+ " TEXT,"
			+ TableCollumns.TYPE + " TEXT,"
			+ TableCollumns.STATUS + " INTEGER," 
			+ TableCollumns.CURRENT_ACCOUNT + " TEXT," 
			+ TableCollumns.DATE + " TEXT"
			+ ");";
	
	/**
	 * home_service table creation script
	 */

	protected static final String HOME_SERVICE_TABLE_CREATE = "create table "
			+ TableNames.HOME_SERVICE + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.SERVICE_ID + " TEXT," 
			+ TableCollumns.SERVICE_NAME + " TEXT," 
			+ TableCollumns.IS_DEFAULT + " INTEGER," 
			+ TableCollumns.SERVICE_CODE + " TEXT"
			+ ");";
	
	/**
	 * o_order table creation script
	 */
	
	protected static final String ORDER_TABLE_CREATE = "create table "
			+ TableNames.ORDER + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.ORDER_ID + " TEXT," 
			+ TableCollumns.ORDER_CODE + " TEXT," 
			+ TableCollumns.GOODS_NAME + " TEXT," 
			+ TableCollumns.STATE + " INTEGER," 
			+ TableCollumns.STAMP + " long"		
			+ ");";

	/**
	 * shopping_card table creation script
	 */
	
	protected static final String SHOPPING_CARD_TABLE_CREATE = "create table "
			+ TableNames.SHOPPING_CARD + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.ORDER_ID + " TEXT," 
			+ TableCollumns.GOODS_ID + " TEXT," 
			+ TableCollumns.GOODS_NAME + " TEXT," 
			+ TableCollumns.USER_ID	+ " TEXT," 
			+ TableCollumns.GOODS_PRICE + " double," 
			+ TableCollumns.GOODS_URL + " INTEGER," 
			+ TableCollumns.GOODS_COUNT + " INTEGER," 
			+ TableCollumns.GOODS_TYPE + " INTEGER,"
			+ TableCollumns.APPOINT_TYPE + " TEXT,"	
			+ TableCollumns.SELLER_ID + " TEXT," 
			+ TableCollumns.SUPPORT_COUPONS + " TEXT," 
			+ TableCollumns.SELLER_NAME + " TEXT," 
			+ TableCollumns.DELIVERYTYPE + " TEXT," 
			+ TableCollumns.SG_BRAND + " TEXT," 
			+ TableCollumns.STANDARD_MODEL + " TEXT," 
			+ TableCollumns.PROJECT_ID + " TEXT,"
			+ TableCollumns.Sp_Category + " TEXT,"
			+ TableCollumns.DATE + " TEXT"
			+ ");";
	
	/**
	 * table attachments
	 */
	protected static final String ATTACHMENTS_TABLE_CREATE = "create table "
			+ TableNames.ATTACHMENTS + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.ATTACHMENTS_FILEID + " TEXT," 
			+ TableCollumns.ORDER_ID + " TEXT," 
			+ TableCollumns.ATTACHMENTS_TYPE + " TEXT," 
			+ TableCollumns.ATTACHMENTS_LOCAL_PATH + " TEXT," 
			+ TableCollumns.DATE + " TEXT"
			+ ");";
	
	/**
	 * table home_buying_goods
	 */
	protected static final String HOME_BUYING_GOODS_TABLE_CREATE = "create table "
			+ TableNames.HOME_BUYING_GOODS + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.GOODS_ID + " TEXT," 
			+ TableCollumns.GOODS_NAME + " TEXT," 
			+ TableCollumns.SALE_PRICE + " TEXT," 
			+ TableCollumns.MARKET_PRICE + " TEXT," 
			+ TableCollumns.LIMIT_START_TIME + " TEXT," 
			+ TableCollumns.LIMIT_END_TIME + " TEXT," 
			+ TableCollumns.SELF + " INTEGER," 
			+ TableCollumns.GOODS_URL + " TEXT"
			+ ");";
	
	/**
	 * table home_team_buying_goods
	 */
	protected static final String HOME_TEAM_BUYING_GOODS_URI = "create table "
			+ TableNames.HOME_TEAM_GOODS_URI + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.GOODS_ID + " TEXT," 
			+ TableCollumns.GOODS_NAME + " TEXT," 
			+ TableCollumns.SALE_PRICE + " TEXT," 
			+ TableCollumns.MARKET_PRICE + " TEXT," 
			+ TableCollumns.LIMIT_START_TIME + " TEXT," 
			+ TableCollumns.LIMIT_END_TIME + " TEXT," 
			+ TableCollumns.SELF + " INTEGER," 
			+ TableCollumns.GOODS_URL + " TEXT"
			+ ");";
	
	/**
	 * table home_boutique_goods
	 */
	protected static final String HOME_BOUTIQUE_GOODS_TABLE_CREATE = "create table "
			+ TableNames.HOME_BOUTIQUE_GOODS + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.GOODS_ID + " TEXT," 
			+ TableCollumns.GOODS_NAME + " TEXT," 
			+ TableCollumns.SALE_PRICE + " TEXT," 
			+ TableCollumns.MARKET_PRICE + " TEXT," 
			+ TableCollumns.SELF + " INTEGER," 
			+ TableCollumns.GOODS_URL + " TEXT"
			+ ");";
	/**
	 * table category
	 */
	protected static final String CATEGORY_TABLE_CREATE = "create table "
			+ TableNames.CATEGORY + " (" 
			+ TableCollumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ TableCollumns.CATEGORY_ID + " TEXT," 
			+ TableCollumns.CATEGORY_NAME + " TEXT," 
			+ TableCollumns.CATEGORY_FLAG + " TEXT," 
			+ TableCollumns.CATEGORY_PARENT + " TEXT," 
			+ TableCollumns.CATEGORY_PIC_URL + " TEXT"
			+ ");";

}
