/*
 * Defines the client's local SQLite schema: fourteen tables, with their table names, column names
 * and CREATE and DROP statements held as string constants, plus a SQLiteOpenHelper subclass that
 * applies them. The framework calls onCreate when the database file is first opened and onUpgrade
 * when the file's stored version is lower than DATABASE_VERSION. onUpgrade drops every table and
 * then calls onCreate, so any upgrade leaves the schema empty. The column constants are public, so
 * code that builds queries from them uses the same strings the schema was created with.
 */
package by.pritetro.admin.client.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import by.pritetro.admin.client.presenter.App;

public class DatabaseHelper extends SQLiteOpenHelper {
	/** Названия всех таблиц и полей таблиц базы данных*/
	public static final String DATABASE_NAME = "keycard_user_database.db";
	/**
	 * Five of these names (history, wish, advertising, merchant, android_push_list) are also
	 * written as literals inside their create statements below. Renaming one of those constants
	 * changes the drop statement but not the create statement.
	 */
	public static final String TABLE_PARTNER = "partner";
	public static final String TABLE_CATEGORY = "category";
	public static final String TABLE_PRODUCT_CATEGORY = "product_category";
	public static final String TABLE_HISTORY = "history";
	public static final String TABLE_WISH = "wish";
	public static final String TABLE_PRODUCT = "product";
	public static final String TABLE_SERVICE = "service";
	public static final String TABLE_SHARE = "share";
	public static final String TABLE_PARTNER_IMAGE = "partner_image";
	public static final String TABLE_PUSH = "push";
	public static final String TABLE_FAQ = "faq";
	public static final String TABLE_ADVERTISING = "advertising";
	public static final String TABLE_MERCHANT = "merchant";
	public static final String TABLE_ANDROID_PUSH_LIST = "android_push_list";
	/**
	 * SQLiteOpenHelper stores this number in the file. Raising it, e.g. from 5 to 6, makes the
	 * next open on a device holding version 5 call onUpgrade(db, 5, 6), which wipes every table. A
	 * lower value goes to the inherited onDowngrade, which by default throws.
	 */
	private static final int DATABASE_VERSION = 5;

	/**
	 * Column names are plain strings reused across tables: partner, category and share all have
	 * "id", and "status", "logo" and "discount" also repeat. A query joining two of these tables
	 * has to qualify such columns with the table name.
	 */
	public static final String PARTNER_ID = "id";
	public static final String PARTNER_NAME = "name";
	public static final String PARTNER_DESCRIPTION = "description";
	public static final String PARTNER_ADDRESS = "address";
	public static final String PARTNER_SITE = "site";
	public static final String PARTNER_LOGO = "logo";
	public static final String PARTNER_LON = "lon";
	public static final String PARTNER_LAT = "lat";
	public static final String PARTNER_WORKTIME = "worktime";
	public static final String PARTNER_WORKDAYS = "workdays";
	public static final String PARTNER_CATEGORY_ID = "category_id";
	public static final String PARTNER_SUBCATEGORY_ID = "subcategory_id";
	public static final String PARTNER_DISCOUNT = "discount";
	public static final String PARTNER_PHONE = "phone";
	public static final String PARTNER_PHONE2 = "phone2";
	public static final String PARTNER_FAVOURITE = "favourite";
	public static final String PARTNER_STATUS = "status";
	public static final String PARTNER_RAITING = "raiting";
	public static final String PARTNER_SERVICE_ID = "service_id";
	public static final String PARTNER_COUNTRY_ID = "country_id";
	public static final String PARTNER_REGION_ID = "region_id";
	public static final String PARTNER_CITY_ID = "city_id";
	public static final String PARTNER_SHOW_IN_APP = "show_in_app";

	public static final String CATEGORY_ID = "id";
	public static final String CATEGORY_TITLE = "title";
	public static final String CATEGORY_PARENT_ID = "parent_id";
	public static final String CATEGORY_LOGO = "logo";
	public static final String CATEGORY_PARTNER_COUNT = "partner_count";
	public static final String CATEGORY_IS_DELETE = "is_delete";

	/**
	 * These names carry a table prefix, so a join of product with product_category has no clashing
	 * columns. The product table's link column is PRODUCT_CATEGORY_ID, "product_category_id", a
	 * different string from this key, "id_product_category".
	 */
	public static final String ID_PRODUCT_CATEGORY = "id_product_category";
	public static final String PRODUCT_CATEGORY_NAME = "product_category_name";
	public static final String PRODUCT_CATEGORY_PARENT_ID = "product_category_parent_id";
	public static final String PRODUCT_CATEGORY_STATUS = "product_category_status";

	/**
	 * history shares "partner_id", "discount" and "status" with other tables. Its server id
	 * column, "id_server", is not a key, so the same server record can be stored twice.
	 */
	public static final String HISTORY_ID_SERVER = "id_server";
	public static final String HISTORY_USER_ID = "user_id";
	public static final String HISTORY_PARTNER_ID = "partner_id";
	public static final String HISTORY_DATE = "date";
	public static final String HISTORY_AMOUNT = "amount";
	public static final String HISTORY_DISCOUNT = "discount";
	public static final String HISTORY_DEVICE_ID = "device_id";
	public static final String HISTORY_STATUS = "status";
	public static final String HISTORY_CALC = "calc";

	/**
	 * The time column's string is "time_purchase", whatever the constant is called.
	 * WISH_PRODUCT_NAME is the same "product_name" string as PRODUCT_NAME in the product table.
	 */
	public static final String WISH_ID = "wish_id";
	public static final String WISH_CATEGORY_ID = "category_id";
	public static final String WISH_SUBCATEGORY_ID = "subcategory_id";
	public static final String WISH_PRODUCT_NAME = "product_name";
	public static final String WISH_STATUS = "status";
	public static final String WISH_TIME_ID = "time_purchase";

	public static final String PRODUCT_ID = "product_id";
	public static final String PRODUCT_CATEGORY_ID = "product_category_id";
	public static final String PRODUCT_PARTNER_ID = "product_partner_id";
	public static final String PRODUCT_NAME = "product_name";
	public static final String PRODUCT_LOGO = "product_logo";
	public static final String PRODUCT_DESCRIPTION_SHORT = "product_description_short";
	public static final String PRODUCT_DESCRIPTION = "product_description";
	public static final String PRODUCT_PRICE = "product_price";
	public static final String PRODUCT_STATUS = "product_status";
	public static final String PRODUCT_CURRENCY_ID = "product_currency_id";

	/**
	 * "service_id" is also the string of PARTNER_SERVICE_ID, so a partner row and a service row
	 * link through columns with the same name.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String SERVICE_NAME = "service_name";
	public static final String SERVICE_LOGO = "service_logo";
	public static final String SERVICE_PARTNER_COUNT = "partner_count";
	public static final String SERVICE_IS_DELETE = "service_is_delete";

	public static final String SHARE_ID = "id";
	public static final String SHARE_PARTNER_ID = "partner_id";
	public static final String SHARE_HEADER = "header";
	public static final String SHARE_LOGO = "logo";
	public static final String SHARE_DISCRIPTION = "discription";
	public static final String SHARE_STATUS = "status";

	/**
	 * PARTNER_IMAGE_ID is the "partner_id" column. The table has no image id of its own, so one
	 * partner's images are rows with the same partner_id and different names.
	 */
	public static final String PARTNER_IMAGE_NAME = "name";
	public static final String PARTNER_IMAGE_ID = "partner_id";

	/**
	 * From here on, every column name starts with its table name, so push, faq, advertising,
	 * merchant and android_push_list columns never clash with each other or with the earlier
	 * tables.
	 */
	public static final String PUSH_ID = "push_id";
	public static final String PUSH_PARTNER_ID = "push_partner_id";
	public static final String PUSH_TITLE = "push_title";
	public static final String PUSH_SHORT_DESCRIPTION = "push_short_description";
	public static final String PUSH_CONTENT = "push_content";
	public static final String PUSH_STATUS = "push_status";
	public static final String PUSH_LOGO = "push_logo";
	public static final String PUSH_IMAGES = "push_images";
	public static final String PUSH_CREATETIME = "push_createtime";

	public static final String FAQ_ID = "faq_id";
	public static final String FAQ_LOGO = "faq_logo";
	public static final String FAQ_QUESTION = "faq_question";
	public static final String FAQ_ANSWER = "faq_answer";
	public static final String FAQ_STATUS = "faq_status";
	public static final String FAQ_CREATETIME = "faq_createtime";

	public static final String ADVERTISING_ID = "advertising_id";
	public static final String ADVERTISING_TYPE = "advertising_type";
	public static final String ADVERTISING_LOGO = "advertising_logo";
	public static final String ADVERTISING_CREATETIME = "advertising_createtime";
	public static final String ADVERTISING_URL = "advertising_url";
	public static final String ADVERTISING_PAGES = "advertising_pages";
	public static final String ADVERTISING_IS_DELETE = "advertising_is_delete";

	public static final String MERCHANT_ID = "merchant_id";
	public static final String MERCHANT_PARTNER_ID= "merchant_partner_id";
	public static final String MERCHANT_NUMBER = "merchant_number";
	public static final String MERCHANT_ADDRESS = "merchant_address";
	public static final String MERCHANT_OUR_PERCENT = "merchant_our_percent";
	public static final String MERCHANT_DISCOUNT = "merchant_discount";
	public static final String MERCHANT_CREATETIME = "merchant_createtime";
	public static final String MERCHANT_LAT = "merchant_lat";
	public static final String MERCHANT_LNG = "merchant_lng";
	public static final String MERCHANT_IS_DELETE = "merchant_is_delete";
	/**
	 * The stored strings for the category and subcategory columns have no "_id" suffix, so SQL
	 * written by hand must use these constants, not a guessed name.
	 */
	public static final String MERCHANT_CATEGORY_ID = "merchant_category";
	public static final String MERCHANT_SUBCATEGORY_ID = "merchant_subcategory";
	public static final String MERCHANT_PARTNER_NAME = "merchant_partner_name";
	public static final String MERCHANT_DETECTION_RADIUS = "merchant_detection_radius";

	public static final String ANDROID_PUSH_LIST_ID = "android_push_list_id";
	public static final String ANDROID_PUSH_LIST_TITLE = "android_push_list_title";
	public static final String ANDROID_PUSH_LIST_CONTENT = "android_push_list_content";
	public static final String ANDROID_PUSH_LIST_PARTNER_ID = "android_push_list_partner_id";
	public static final String ANDROID_PUSH_LIST_MERCHANT_ID = "android_push_list_merchant_id";
	public static final String ANDROID_PUSH_LIST_ALL_MERCHANT = "android_push_list_all_merchant";
	public static final String ANDROID_PUSH_LIST_RADIUS = "android_push_list_radius";
	public static final String ANDROID_PUSH_LIST_CREATETIME = "android_push_list_createtime";
	public static final String ANDROID_PUSH_LIST_STARTTIME = "android_push_list_starttime";
	public static final String ANDROID_PUSH_LIST_ENDTIME = "android_push_list_endtime";
	public static final String ANDROID_PUSH_LIST_IS_VISIBLE= "android_push_list_is_visible";
	public static final String ANDROID_PUSH_LIST_STATUS = "android_push_list_status";

	/**
	 * ANDROID_PUSH_LIST_MERCHANT_ID is declared TEXT, unlike the other id columns. Under TEXT
	 * affinity, numbers written to it are stored as text and compare as strings, e.g. "10" sorts
	 * before "9".
	 */
	public static final String SQL_CREATE_ANDROID_PUSH_LIST = "CREATE TABLE IF NOT EXISTS " +
			"android_push_list (" +
			ANDROID_PUSH_LIST_ID +" INTEGER(11),"+
			ANDROID_PUSH_LIST_TITLE +" VARCHAR(256),"+
			ANDROID_PUSH_LIST_CONTENT +" VARCHAR(256),"+
			ANDROID_PUSH_LIST_PARTNER_ID  +" INTEGER(11),"+
			ANDROID_PUSH_LIST_MERCHANT_ID  +" TEXT,"+
			ANDROID_PUSH_LIST_ALL_MERCHANT  +" INTEGER(11),"+
			ANDROID_PUSH_LIST_RADIUS  +" REAL,"+
			ANDROID_PUSH_LIST_CREATETIME  +" VARCHAR(256),"+
			ANDROID_PUSH_LIST_STARTTIME  +" VARCHAR(256),"+
			ANDROID_PUSH_LIST_ENDTIME  +" VARCHAR(256),"+
			ANDROID_PUSH_LIST_IS_VISIBLE  +" INTEGER(1),"+
			ANDROID_PUSH_LIST_STATUS  +" INTEGER(1));";

	/**
	 * SQLite reads "INTEGER(11)" as INTEGER affinity and "VARCHAR(256)" as TEXT affinity and
	 * ignores the numbers, so a 300-character URL still fits and no column here is truncated.
	 */
	public static final String SQL_CREATE_ADVERTISING = "CREATE TABLE IF NOT EXISTS " +
			"advertising (" +
			ADVERTISING_ID +" INTEGER(11),"+
			ADVERTISING_TYPE +" INTEGER(1),"+
			ADVERTISING_LOGO +" VARCHAR(256),"+
			ADVERTISING_CREATETIME +" VARCHAR(256),"+
			ADVERTISING_URL  +" VARCHAR(256),"+
			ADVERTISING_PAGES  +" VARCHAR(256),"+
			ADVERTISING_IS_DELETE  +" INTEGER(1));";

	/**
	 * Apart from partner, category and product_category, every table here has no primary key or
	 * unique constraint. Inserting the same faq_id twice therefore keeps two rows, and a refresh
	 * that avoids duplicates has to delete or update first.
	 */
	public static final String SQL_CREATE_FAQ = "CREATE TABLE IF NOT EXISTS " +
			TABLE_FAQ + " (" +
			FAQ_ID +" INTEGER(11),"+
			FAQ_QUESTION +" VARCHAR(256),"+
			FAQ_ANSWER +" VARCHAR(256),"+
			FAQ_LOGO +" VARCHAR(256),"+
			FAQ_STATUS  +" INTEGER(1),"+
			FAQ_CREATETIME  +" VARCHAR(40));";

	/**
	 * Times are stored as text, so ORDER BY push_createtime sorts by characters. That matches time
	 * order only when every value uses the same fixed-width, most-significant-first format.
	 */
	public static final String SQL_CREATE_PUSH = "CREATE TABLE IF NOT EXISTS " +
			TABLE_PUSH + " (" +
			PUSH_ID + " INTEGER(11),"+
			PUSH_PARTNER_ID + " INTEGER(11),"+
			PUSH_TITLE +" VARCHAR(256),"+
			PUSH_SHORT_DESCRIPTION +" VARCHAR(256),"+
			PUSH_CONTENT +" TEXT,"+
			PUSH_STATUS +" INTEGER(11),"+
			PUSH_LOGO +" VARCHAR(256),"+
			PUSH_IMAGES +" TEXT,"+
			PUSH_CREATETIME  +" VARCHAR(16));";

	public static final String SQL_CREATE_PARTNER_IMAGE = 	"CREATE TABLE IF NOT EXISTS " +
			TABLE_PARTNER_IMAGE + " (" +
			PARTNER_IMAGE_ID + " INTEGER(11),"+
			PARTNER_IMAGE_NAME +" VARCHAR(255));";

	public static final String SQL_CREATE_SHARE = 	"CREATE TABLE IF NOT EXISTS " +
			TABLE_SHARE + " (" +
			SHARE_ID + " INTEGER(11),"+
			SHARE_PARTNER_ID + " INTEGER(11),"+
			SHARE_HEADER +" VARCHAR(255),"+
			SHARE_LOGO +" VARCHAR(255),"+
			SHARE_STATUS +" INTEGER(1),"+
			SHARE_DISCRIPTION +" TEXT);";

	public static final String SQL_CREATE_SERVICE = "CREATE TABLE IF NOT EXISTS " +
			TABLE_SERVICE + " (" +
			SERVICE_ID + " INTEGER(11),"+
			SERVICE_PARTNER_COUNT + " INTEGER(11),"+
			SERVICE_NAME +" VARCHAR(255),"+
			SERVICE_LOGO +" VARCHAR(255),"+
			SERVICE_IS_DELETE +" INTEGER(11));";

	/**
	 * PRODUCT_PRICE is text, so comparisons and sorting in SQL are by string unless cast, e.g.
	 * '100' < '20'.
	 */
	public static final String SQL_CREATE_PRODUCT = "CREATE TABLE IF NOT EXISTS " +
			TABLE_PRODUCT + " (" +
			PRODUCT_ID + " INTEGER(11),"+
			PRODUCT_CATEGORY_ID + " INTEGER(11),"+
			PRODUCT_PARTNER_ID + " INTEGER(11),"+
			PRODUCT_NAME +" VARCHAR(255),"+
			PRODUCT_LOGO +" VARCHAR(255),"+
			PRODUCT_DESCRIPTION_SHORT +" VARCHAR(255),"+
			PRODUCT_DESCRIPTION +" TEXT,"+
			PRODUCT_PRICE +" VARCHAR(255),"+
			PRODUCT_STATUS +" INTEGER(1),"+
			PRODUCT_CURRENCY_ID +" INTEGER(11));";

	/**
	 * The lengths on product_name and status are not enforced, so a product name longer than 11
	 * characters is stored whole. Status is text here, while other status columns are integers.
	 */
	public static final String SQL_CREATE_WISH = "CREATE TABLE IF NOT EXISTS " +
			"wish (" +
			WISH_ID +" INTEGER(11),"+
			WISH_CATEGORY_ID +" INTEGER(11),"+
			WISH_SUBCATEGORY_ID +" INTEGER(11),"+
			WISH_PRODUCT_NAME +" VARCHAR(11),"+
			WISH_STATUS  +" VARCHAR(1),"+
			WISH_TIME_ID  +" VARCHAR(40));";

	public static final String SQL_CREATE_HISTORY = "CREATE TABLE IF NOT EXISTS " +
			"history (" +
			HISTORY_ID_SERVER +" INTEGER(11),"+
			HISTORY_USER_ID  +" INTEGER(11),"+
			HISTORY_PARTNER_ID  +" INTEGER(11),"+
			HISTORY_DATE  +" VARCHAR(40),"+
			HISTORY_AMOUNT  +" INTEGER(11),"+
			HISTORY_DISCOUNT  +" INTEGER(11),"+
			HISTORY_DEVICE_ID  +" INTEGER(11),"+
			HISTORY_STATUS  +" INTEGER(1),"+
			HISTORY_CALC  +" INTEGER(11));";

	/**
	 * INTEGER PRIMARY KEY AUTOINCREMENT makes id the rowid. A row inserted without an id gets one
	 * higher than any ever used, and ids are not reused after deletion. Inserting an id that
	 * already exists fails with a constraint error rather than adding a second row.
	 */
	private static final String SQL_CREATE_CATEGORY = "CREATE TABLE IF NOT EXISTS " +
			TABLE_CATEGORY + " (" +
				CATEGORY_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+
				CATEGORY_TITLE +" VARCHAR(40),"+
				CATEGORY_PARENT_ID +" INTEGER(11),"+
				CATEGORY_LOGO +" VARCHAR(255),"+
				CATEGORY_PARTNER_COUNT  +" INTEGER(11),"+
				CATEGORY_IS_DELETE  +" INTEGER(1));";

	public static final String SQL_CREATE_MERCHANT = "CREATE TABLE IF NOT EXISTS " +
			"merchant (" +
			MERCHANT_ID  +" INTEGER(11),"+
			MERCHANT_PARTNER_ID  +" INTEGER(11),"+
			MERCHANT_NUMBER  +" VARCHAR(256),"+
			MERCHANT_ADDRESS  +" VARCHAR(256),"+
			MERCHANT_OUR_PERCENT  +" INTEGER(11),"+
			MERCHANT_DISCOUNT  +" VARCHAR(256),"+
			MERCHANT_CREATETIME  +" VARCHAR(256),"+
			MERCHANT_LAT+" REAL,"+
			MERCHANT_LNG +" REAL,"+
			MERCHANT_IS_DELETE  +" INTEGER(1),"+
			MERCHANT_CATEGORY_ID  +" INTEGER(11),"+
			MERCHANT_SUBCATEGORY_ID  +" INTEGER(11),"+
			MERCHANT_PARTNER_NAME  +" VARCHAR(40),"+
			MERCHANT_DETECTION_RADIUS  +" REAL);";

	/**
	 * Partner coordinates are VARCHAR, while merchant coordinates are REAL, so partner lon and lat
	 * come back as strings and have to be parsed before distance maths. Like category, id is an
	 * autoincrement key, so a duplicate partner id is rejected.
	 */
	private static final String SQL_CREATE_PARTNER = "CREATE TABLE IF NOT EXISTS " +
			TABLE_PARTNER + " (" +
			PARTNER_ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"+
			PARTNER_NAME +" VARCHAR(40),"+
			PARTNER_DESCRIPTION +" TEXT,"+
			PARTNER_ADDRESS +" VARCHAR(100),"+
			PARTNER_SITE +" VARCHAR(100),"+
			PARTNER_LOGO +" VARCHAR(200),"+
			PARTNER_LON +" VARCHAR(40),"+
			PARTNER_LAT +" VARCHAR(40),"+
			PARTNER_WORKTIME +" VARCHAR(20),"+
			PARTNER_WORKDAYS +" VARCHAR(20),"+
			PARTNER_CATEGORY_ID +" INTEGER(11),"+
			PARTNER_SUBCATEGORY_ID +" INTEGER(11),"+
			PARTNER_DISCOUNT +" VARCHAR(40),"+
			PARTNER_PHONE +" VARCHAR(20),"+
			PARTNER_PHONE2 +" VARCHAR(20),"+
			PARTNER_FAVOURITE +" INTEGER(1),"+
			PARTNER_STATUS +" INTEGER(1),"+
			PARTNER_RAITING +" REAL,"+
			PARTNER_SERVICE_ID +" INTEGER(11),"+
			PARTNER_COUNTRY_ID +" INTEGER(11),"+
			PARTNER_REGION_ID +" INTEGER(11),"+
			PARTNER_CITY_ID +" INTEGER(11),"+
			PARTNER_SHOW_IN_APP +" INTEGER(1));";


	/**
	 * Only the id here is a key, so two categories with the same name and parent can coexist.
	 */
	private static final String SQL_CREATE_PRODUCT_CATEGORY =
			"CREATE TABLE IF NOT EXISTS " +
					TABLE_PRODUCT_CATEGORY + " (" +
					ID_PRODUCT_CATEGORY +" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					PRODUCT_CATEGORY_NAME +" VARCHAR(40),"+
					PRODUCT_CATEGORY_PARENT_ID +" INTEGER(11),"+
					PRODUCT_CATEGORY_STATUS +" INTEGER(1));";

	/**
	 * IF EXISTS lets each drop succeed when its table is absent in the file, so onUpgrade does not
	 * stop halfway on a file that never had every table.
	 */
	private static final String SQL_DELETE_PARTNER =
			"DROP TABLE IF EXISTS " + TABLE_PARTNER;

	private static final String SQL_DELETE_CATEGORY =
			"DROP TABLE IF EXISTS " + TABLE_CATEGORY;

	private static final String SQL_DELETE_PRODUCT_CATEGORY =
			"DROP TABLE IF EXISTS " + TABLE_PRODUCT_CATEGORY;

	private static final String SQL_DELETE_FAQ =
			"DROP TABLE IF EXISTS " + TABLE_FAQ;

	private static final String SQL_DELETE_ADVERTISING =
			"DROP TABLE IF EXISTS " + TABLE_ADVERTISING;

	private static final String SQL_DELETE_MERCHANT =
			"DROP TABLE IF EXISTS " + TABLE_MERCHANT;

	private static final String SQL_DELETE_HISTORY =
			"DROP TABLE IF EXISTS " + TABLE_HISTORY;

	private static final String SQL_DELETE_WISH =
			"DROP TABLE IF EXISTS " + TABLE_WISH;

	private static final String SQL_DELETE_PRODUCT =
			"DROP TABLE IF EXISTS " + TABLE_PRODUCT;

	private static final String SQL_DELETE_SHARE =
			"DROP TABLE IF EXISTS " + TABLE_SHARE;

	private static final String SQL_DELETE_SERVICE =
			"DROP TABLE IF EXISTS " + TABLE_SERVICE;

	private static final String SQL_DELETE_PARTNER_IMAGE =
			"DROP TABLE IF EXISTS " + TABLE_PARTNER_IMAGE;

	private static final String SQL_DELETE_PUSH =
			"DROP TABLE IF EXISTS " + TABLE_PUSH;

	/**
	 * The last of fourteen drop statements, one for each create statement above; a new table needs
	 * both so upgrades remove it too.
	 */
	private static final String SQL_DELETE_ANDROID_PUSH_LIST =
			"DROP TABLE IF EXISTS " + TABLE_ANDROID_PUSH_LIST;

	/**
	 * A null CursorFactory gives the default cursors. The constructor does not open the file;
	 * onCreate or onUpgrade runs on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the file has no stored version, i.e. a fresh install or a just-deleted file,
	 * and also at the end of onUpgrade. The framework wraps the call in a transaction, so if one
	 * statement throws, none of the tables are kept and the version is not written.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		App.log("Создание базы данных");
		// The order of these statements does not matter, because no table declares a foreign key.
		// IF NOT EXISTS means a table already present keeps its old columns instead of causing an
		// error.
		db.execSQL(SQL_CREATE_PARTNER);
		db.execSQL(SQL_CREATE_CATEGORY);
		db.execSQL(SQL_CREATE_PRODUCT_CATEGORY);
		db.execSQL(SQL_CREATE_HISTORY);
		db.execSQL(SQL_CREATE_WISH);
		db.execSQL(SQL_CREATE_PRODUCT);
		db.execSQL(SQL_CREATE_SERVICE);
		db.execSQL(SQL_CREATE_SHARE);
		db.execSQL(SQL_CREATE_PARTNER_IMAGE);
		db.execSQL(SQL_CREATE_PUSH);
		db.execSQL(SQL_CREATE_FAQ);
		db.execSQL(SQL_CREATE_ADVERTISING);
		db.execSQL(SQL_CREATE_MERCHANT);
		db.execSQL(SQL_CREATE_ANDROID_PUSH_LIST);
	}

	/**
	 * Every upgrade takes the same path, whatever oldVersion is: 1 to 5 and 4 to 5 both drop all
	 * data, including locally set fields such as partner favourites, and rebuild empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		App.log("Обновление базы данных с версии " + oldVersion + " до версии "
				+ newVersion +
				", которое удалит все старые данные");
		// No table references another, so the drops can run in any order. Each table dropped here
		// must also have a create statement in onCreate, or it disappears after an upgrade.
		db.execSQL(SQL_DELETE_PARTNER);
		db.execSQL(SQL_DELETE_CATEGORY);
		db.execSQL(SQL_DELETE_PRODUCT_CATEGORY);
		db.execSQL(SQL_DELETE_HISTORY);
		db.execSQL(SQL_DELETE_WISH);
		db.execSQL(SQL_DELETE_PRODUCT);
		db.execSQL(SQL_DELETE_SERVICE);
		db.execSQL(SQL_DELETE_SHARE);
		db.execSQL(SQL_DELETE_PARTNER_IMAGE);
		db.execSQL(SQL_DELETE_PUSH);
		db.execSQL(SQL_DELETE_FAQ);
		db.execSQL(SQL_DELETE_ADVERTISING);
		db.execSQL(SQL_DELETE_MERCHANT);
		db.execSQL(SQL_DELETE_ANDROID_PUSH_LIST);
		// onCreate has to come after the drops. Its statements are all CREATE TABLE IF NOT EXISTS,
		// so without the drops the old tables with their old columns would survive the version
		// change.
		onCreate(db);
	}

}
