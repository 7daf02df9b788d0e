/*
 * Names the database file and each table; OProvider registers these same strings as matcher paths,
 * so a table name is also the last segment of its content URI.
 */
package com.talvifen.provider;

public class TableNames {

	public static final String DATABASE_NAME = "owner.db";
	public static final String USER = "user";
	public static final String CHAT = "chat";	
	public static final String CONTACT = "contact";
	public static final String HOME_SERVICE = "home_service";	
	/**
	 * order is an SQL keyword, so the table is named o_order and needs no quoting in the built
	 * statements.
	 */
	public static final String ORDER = "o_order";
	public static final String SHOPPING_CARD = "shopping_card";
	public static final String ATTACHMENTS = "attachments";
	public static final String HOME_BUYING_GOODS= "home_buying_goods";
	public static final String HOME_TEAM_GOODS_URI= "team_buying_goods";
	public static final String HOME_BOUTIQUE_GOODS= "home_boutique_goods";
	public static final String CATEGORY = "category";
	
	public static final String TASK_TRIGGER_NAME = "task_deleted";
	public static final String TASK_DETAIL_TRIGGER_NAME = "task_detail_deleted";
}
