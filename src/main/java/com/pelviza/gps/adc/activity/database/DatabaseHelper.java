/*
 * Keeps the app's offline records in one SQLite database of fourteen tables: agents, categories,
 * products, orders and their detail lines, notes, visits, question groups, questions, answers,
 * payments, messages, agent debts and packages. For each table a private getContentValues overload
 * turns a model into column values for insert and update, and a private get…FromCursor method
 * turns a result row back into a model by looking up columns by name. Public insert, update,
 * delete and get methods build SQL text, fetch the database from SQLiteOpenHelper on every call,
 * and many getters hand the text to a typed list helper or to queryObject, which picks the row
 * mapper by table name. Many methods catch and print exceptions and report -1, 0, false or null
 * instead, while several delete methods and updateDebtAfterVisit let them propagate. The schema
 * version decides between onCreate for a new file and a chain of upgrade steps in onUpgrade for an
 * older one.
 */
package com.pelviza.gps.adc.activity.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.model.Answer;
import com.pelviza.gps.adc.activity.model.Category;
import com.pelviza.gps.adc.activity.model.Debt;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.model.Payment;
import com.pelviza.gps.adc.activity.model.Product;
import com.pelviza.gps.adc.activity.model.Question;
import com.pelviza.gps.adc.activity.model.QuestionGroup;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.util.StringUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Needs no open step before use: each public method asks SQLiteOpenHelper for the database itself.
 * The table names are static so they can be used without an instance, for example as the table
 * argument of updateSendStatus, deleteAllRowTable or deleteRow, while the column names are
 * instance fields.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper: a file stored at a lower version runs onUpgrade on first open,
	 * and a new file runs onCreate. Raising this number needs a matching step at the end of
	 * onUpgrade.
	 */
	public static final int DATABASE_CURRENT_VERSION = 10;

	/**
	 * Each of these marks a stored version at which onUpgrade applies one step; that step then
	 * moves oldVersion to the next mark, so the steps run in the order 3, 4, 5, 6, 7, 8, 9
	 * whatever their declaration order here.
	 */
	private static final int DATABASE_VERSION_ADD_AGENT_NAME_ASCII_COLUMN = 5;
	private static final int DATABASE_VERSION_ADD_NOTE_ADDRESS_COLUMN = 4;
	private static final int DATABASE_VERSION_ADD_MESSAGE_DATE_COLUMN = 3;
	private static final int DATABASE_VERSION_ADD_PACKAGE_TABLE = 6;
	/**
	 * The version-7 step adds five columns across four tables at once: message send_status and
	 * is_read, notes date, product quantity and package end_time.
	 */
	private static final int DATABASE_VERSION_ADD_MESSAGE_SENDSTATUS_ISREAD_COLUMN_ADD_NOTE_DATE_COLUMN_ADD_PRODUCT_QUANTITY_COLUMN_ADD_PACKAGE_END_TIME_COLUMN = 7;
	private static final int DATABASE_VERSION_ADD_PACKAGE_LATITUDE_LONGITUDE_COLUMNS = 8;
	/**
	 * Public, unlike its neighbours. A file stored at version 9 still lacks custom_data; the last
	 * onUpgrade step adds it when moving that file to version 10.
	 */
	public static final int DATABASE_VERSION_ADD_PACKAGE_CUSTOMDATA_COLUMN = 9;
	
	/**Database properties.*/
	private static final String DATABASE_NAME = "com.pelviza.gps.database.tick";
	/**
	 * Log tag built from the fully qualified class name; only queryNotes logs with it.
	 */
	private static final String TAG = DatabaseHelper.class.getName();

	/**
	 * agent_id is supplied by the caller rather than generated, so inserting the same id twice
	 * fails on the primary key.
	 */
	public static final String TABLE_AGENT = "agent";
	private final String TABLE_AGENT_ID = "agent_id";
	private final String TABLE_AGENT_TITLE = "title";
	private final String TABLE_AGENT_NAME = "name";
	private final String TABLE_AGENT_LATITUDE = "latitude";
	private final String TABLE_AGENT_LONGITUDE = "longitude";
	private final String TABLE_AGENT_IMAGE = "image";
	private final String TABLE_AGENT_DESCRIPTION = "description";
	private final String TABLE_AGENT_ADDRESS = "address";
	private final String TABLE_AGENT_WARD = "ward";
	private final String TABLE_AGENT_DISTRICT = "district";
	private final String TABLE_AGENT_CITY = "city";
	private final String TABLE_AGENT_CLIENT_CODE = "client_code";
	private final String TABLE_AGENT_CONTACT_NAME = "contact_name";
	private final String TABLE_AGENT_CONTACT_PHONE = "contact_phone";
	/**
	 * Filled from StringUtil.removeAccent of the name on every write, never from the model's own
	 * value; onUpgrade backfills it for rows that predate the column.
	 */
	private final String TABLE_AGENT_NAME_ASCII = "name_ascii";

	public static final String TABLE_CATEGORY = "category";
	private final String TABLE_CATEGORY_ID = "cat_id";
	private final String TABLE_CATEGORY_TITLE = "title";
	private final String TABLE_CATEGORY_NAME = "name";
	private final String TABLE_CATEGORY_IMAGE = "image";
	private final String TABLE_CATEGORY_DESCRIPTION = "description";

	public static final String TABLE_PRODUCT = "product";
	private final String TABLE_PRODUCT_ID = "product_id";
	private final String TABLE_PRODUCT_NAME = "name";
	private final String TABLE_PRODUCT_QUANTITY = "quantity";
	private final String TABLE_PRODUCT_DESCRIPTION = "description";
	private final String TABLE_PRODUCT_SKU = "sku";
	private final String TABLE_PRODUCT_IMAGES = "images";
	private final String TABLE_PRODUCT_CATEGORY_ID = "catid";
	private final String TABLE_PRODUCT_PRICE = "price";
	private final String TABLE_PRODUCT_UNIT = "unit";

	/**
	 * The table is named orders; the bare word ORDER is reserved in SQL.
	 */
	public static final String TABLE_ORDER = "orders";
	private final String TABLE_ORDER_ID = "order_id";
	private final String TABLE_ORDER_NOTE = "note";
	private final String TABLE_ORDER_DATE = "order_date";
	private final String TABLE_ORDER_IS_SEND = "is_send";
	/**
	 * aid and uid hold the order's agent and user ids; the answer table also calls its agent
	 * column aid.
	 */
	private final String TABLE_ORDER_AGENT_ID = "aid";
	private final String TABLE_ORDER_USER_ID = "uid";
	private final String TABLE_ORDER_VISIT_ID = "visit_id";
	private final String TABLE_ORDER_NAME = "name";
	/**
	 * The column path holds the value read and written through Order's signature accessors.
	 */
	private final String TABLE_ORDER_SIGN_PATH = "path";
	private final String TABLE_ORDER_DEADLINE = "deadline";
	private final String TABLE_ORDER_SERVER_ID = "server_id";
	/**
	 * paid_amount and total are compared row by row in getOrderCanMakePayment.
	 */
	private final String TABLE_ORDER_PAID_AMOUNT = "paid_amount";
	private final String TABLE_ORDER_TOTAL = "total";

	public static final String TABLE_ORDER_DETAIL = "order_detail";
	private final String TABLE_ORDER_DETAIL_ID = "order_detail_id";
	private final String TABLE_ORDER_DETAIL_ORDER_ID = "order_id";
	private final String TABLE_ORDER_DETAIL_PID = "pid";
	private final String TABLE_ORDER_DETAIL_SKU = "sku";
	private final String TABLE_ORDER_DETAIL_QUANTITY = "quantity";
	private final String TABLE_ORDER_DETAIL_ISSEND = "is_send";
	/**
	 * Unit price kept on the detail line; getOrderTotalPrice multiplies it by quantity.
	 */
	private final String TABLE_ORDER_DETAIL_PRODUCT_PRICE = "order_product_price";

	public static final String TABLE_NOTE = "notes";
	private final String TABLE_NOTE_ID = "note_id";
	private final String TABLE_NOTE_DESC = "description";
	private final String TABLE_NOTE_IS_SEND = "is_send";
	/**
	 * path holds the note's media as one string, written by Note.getMediasToString and split again
	 * by Note.parseMedia.
	 */
	private final String TABLE_NOTE_IMAGES_PATH = "path";
	private final String TABLE_NOTE_TYPE = "note_type";
	private final String TABLE_NOTE_AGENT_ID = "agent_id";
	private final String TABLE_NOTE_USER_ID = "user_id";
	private final String TABLE_NOTE_VISIT_ID = "visit_id";
	private final String TABLE_NOTE_ADDRESS = "address";
	private final String TABLE_NOTE_DATE = "date";

	/**
	 * Visits live in the table agent_state. A row is keyed by agent, user and visit id together,
	 * so one visit id can appear once for each agent and user pair.
	 */
	public static final String TABLE_VISIT = "agent_state";
	/**
	 * Public column name for the visit's state number, the column that updateVisitState writes and
	 * the pending and quick-note visit queries filter on.
	 */
	public static final String TABLE_VISIT_STATUS = "state";
	private final String TABLE_VISIT_ID = "visit_id";
	private final String TABLE_VISIT_START = "start";
	private final String TABLE_VISIT_END = "end";
	private final String TABLE_VISIT_USER_ID = "user_id";
	private final String TABLE_VISIT_AGENT_ID = "agent_id";
	/**
	 * state_lat and state_lng are declared INTEGER yet receive doubles; SQLite's INTEGER affinity
	 * keeps a value such as 10.5 as REAL because converting it would lose the fraction.
	 */
	private final String TABLE_VISIT_LATITUDE = "state_lat";
	private final String TABLE_VISIT_LONGITUDE = "state_lng";

	public static final String TABLE_QUESTION_GROUP = "question_group";
	private final String TABLE_QUESTION_GROUP_ID = "id";
	private final String TABLE_QUESTION_GROUP_NAME = "name";

	public static final String TABLE_QUESTION = "question";
	private final String TABLE_QUESTION_ID = "id";
	private final String TABLE_QUESTION_TYPE = "type";
	private final String TABLE_QUESTION_NAME = "name";
	private final String TABLE_QUESTION_CONFIG = "config";
	/**
	 * group_id links a question to question_group.id; the join queries rely on it.
	 */
	private final String TABLE_QUESTION_QUESTION_GROUP_ID = "group_id";

	public static final String TABLE_ANSWER = "answer";
	private final String TABLE_ANSWER_ID = "id";
	private final String TABLE_ANSWER_AGENT_ID = "aid";
	private final String TABLE_ANSWER_VISIT_ID = "visit_id";
	/**
	 * qid links an answer to question.id.
	 */
	private final String TABLE_ANSWER_QUESTION_ID = "qid";
	private final String TABLE_ANSWER_ANSWER = "answer";
	private final String TABLE_ANSWER_IS_SEND = "is_send";

	public static final String TABLE_MESSAGE = "message";
	private final String TABLE_MESSAGE_ID = "message_id";
	/**
	 * message_from is compared with the literal 'me' by getMessageBySendStatus and
	 * getUnReadMessages.
	 */
	private final String TABLE_MESSAGE_FROM = "message_from";
	/**
	 * message_type is compared with the literals on and off by the unread counters and by
	 * updateUnReadMessage.
	 */
	private final String TABLE_MESSAGE_TYPE = "message_type";
	private final String TABLE_MESSAGE_SHORT_MESSAGE = "message_short_message";
	private final String TABLE_MESSAGE_FULL_MESSAGE = "message_full_message";
	private final String TABLE_MESSAGE_DATE = "message_date";
	private final String TABLE_MESSAGE_SEND_STATUS = "send_status";
	private final String TABLE_MESSAGE_IS_READ = "is_read";

	/**
	 * Private, unlike the other table names, so code outside this class has no constant for the
	 * payment table.
	 */
	private static final String TABLE_PAYMENT = "payment";
	private final String TABLE_PAYMENT_ID = "id";
	private final String TABLE_PAYMENT_VISIT_ID = "visit_id";
	private final String TABLE_PAYMENT_AMOUNT = "amount";
	private final String TABLE_PAYMENT_TYPE = "type";
	private final String TABLE_PAYMENT_DATE = "date";
	private final String TABLE_PAYMENT_NOTE = "note";
	private final String TABLE_PAYMENT_PAYER = "payer";
	private final String TABLE_PAYMENT_SIGNATURE = "signature";
	private final String TABLE_PAYMENT_IS_SEND = "is_send";
	/**
	 * payment_debt_id holds the debt_id of the agent_debt row a payment is made against;
	 * updateDebtAfterVisit and getDebtsHistoryHasPayment match on it.
	 */
	private final String TABLE_PAYMENT_DEBT_ID = "payment_debt_id";

	public static final String TABLE_DEBT = "agent_debt";
	private final String TABLE_DEBT_ID = "debt_id";
	private final String TABLE_DEBT_DEBT = "debt_amount";
	/**
	 * The column named debt holds the debt's time, written and read through Debt's unixTime
	 * accessors; the amount itself is in debt_amount.
	 */
	private final String TABLE_DEBT_DATE = "debt";
	private final String TABLE_DEBT_NOTE = "debt_note";
	private final String TABLE_DEBT_VISIT_ID = "visit_id";

	public static final String TABLE_PACKAGE = "package";
	private final String TABLE_PACKAGE_ID = "id";
	private final String TABLE_PACKAGE_NAME = "name";
	private final String TABLE_PACKAGE_RECIPIENT = "recipient";
	private final String TABLE_PACKAGE_ADDRESS = "address";
	private final String TABLE_PACKAGE_PHONE = "phone";
	private final String TABLE_PACKAGE_DELIVERY_TIME = "delivery_time";
	private final String TABLE_PACKAGE_DELIVERY_NOTE = "delivery_note";
	private final String TABLE_PACKAGE_SIGNATURE = "signature";
	private final String TABLE_PACKAGE_NOTE = "note";
	/**
	 * status is the column filtered by getPackagesByStatus, getPackagesActivity,
	 * getProcessingPackages and deletePackages; send_status, declared below, is a separate column.
	 */
	private final String TABLE_PACKAGE_STATUS = "status";
	private final String TABLE_PACKAGE_USER_ID = "user_id";
	private final String TABLE_PACKAGE_END_TIME = "end_time";
	private final String TABLE_PACKAGE_LATITUDE = "latitude";
	private final String TABLE_PACKAGE_LONGITUDE = "longitude";
	/**
	 * path holds the package images as one string, built by Package.getImagesToString and split
	 * again by Package.parseImages.
	 */
	private final String TABLE_PACKAGE_IMAGES_PATH = "path";
	/**
	 * custom_data holds the package's custom data items as JSON written by Jackson.
	 */
	private final String TABLE_PACKAGE_CUSTOM_DATA = "custom_data";

	/**
	 * Public, unlike the other package columns; getPackagesBySendStatus filters on it and the
	 * DEFAULT clause starts it at 0.
	 */
	public static final String TABLE_PACKAGE_SEND_STATUS = "send_status";

	/**
	 * Column order here is also the parameter order of the positional INSERT in
	 * insert(ArrayList<Agent>), which binds 15 values, so adding, removing or reordering a column
	 * means changing that statement too. latitude and longitude are TEXT; the distance ordering in
	 * getAgentsByLatLng subtracts them, which makes SQLite convert the text to numbers.
	 */
	private final String CREATE_TABLE_AGENT = "CREATE TABLE IF NOT EXISTS " + TABLE_AGENT + " (" + TABLE_AGENT_ID + " INTEGER PRIMARY KEY NOT NULL, " + TABLE_AGENT_TITLE + " TEXT, " + TABLE_AGENT_NAME + " TEXT, " + TABLE_AGENT_LATITUDE + " TEXT, " + TABLE_AGENT_LONGITUDE
			+ " TEXT, " + TABLE_AGENT_IMAGE + " TEXT, " + TABLE_AGENT_DESCRIPTION + " TEXT, " + TABLE_AGENT_ADDRESS + " TEXT, " + TABLE_AGENT_WARD + " TEXT, " + TABLE_AGENT_DISTRICT + " TEXT, " + TABLE_AGENT_CITY + " TEXT, " + TABLE_AGENT_CLIENT_CODE + " TEXT, "
			+ TABLE_AGENT_CONTACT_NAME + " TEXT, " + TABLE_AGENT_CONTACT_PHONE + " TEXT, " + TABLE_AGENT_NAME_ASCII + " TEXT);";
	/**
	 * title is never put by getContentValues(Category), so it stays NULL.
	 */
	private final String CREATE_TABLE_CATEGORY = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + " (" + TABLE_CATEGORY_ID + " INTEGER PRIMARY KEY NOT NULL," + TABLE_CATEGORY_TITLE + " TEXT," + TABLE_CATEGORY_NAME + " TEXT," + TABLE_CATEGORY_IMAGE + " TEXT,"
			+ TABLE_CATEGORY_DESCRIPTION + " TEXT);";
	/**
	 * quantity defaults to 0 and getContentValues(Product) never writes it, so inserted products
	 * keep that default. price is TEXT but is read back with getLong.
	 */
	private final String CREATE_TABLE_PRODUCT = "CREATE TABLE IF NOT EXISTS " + TABLE_PRODUCT + " (" + TABLE_PRODUCT_ID + " INTEGER PRIMARY KEY NOT NULL," + TABLE_PRODUCT_NAME + " TEXT," + TABLE_PRODUCT_IMAGES + " TEXT," + TABLE_PRODUCT_DESCRIPTION + " TEXT,"
			+ TABLE_PRODUCT_SKU + " TEXT," + TABLE_PRODUCT_QUANTITY + " INTEGER default 0," + TABLE_PRODUCT_CATEGORY_ID + " INTEGER," + TABLE_PRODUCT_UNIT + " TEXT," + TABLE_PRODUCT_PRICE + " TEXT);";

	/**
	 * order_id is AUTOINCREMENT: getContentValues(Order) leaves it out so SQLite assigns it, and
	 * with AUTOINCREMENT a deleted id is not handed out again, so the highest id belongs to the
	 * newest order, as getLastestOrder assumes.
	 */
	private final String CREATE_TABLE_ORDER = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER + " (" + TABLE_ORDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TABLE_ORDER_NOTE + " TEXT," + TABLE_ORDER_DATE + " INTEGER," + TABLE_ORDER_IS_SEND + " INTEGER,"
			+ TABLE_ORDER_AGENT_ID + " INTEGER," + TABLE_ORDER_USER_ID + " INTEGER," + TABLE_ORDER_NAME + " TEXT," + TABLE_ORDER_SIGN_PATH + " TEXT, " + TABLE_ORDER_VISIT_ID + " INTEGER," + TABLE_ORDER_DEADLINE + " TEXT," + TABLE_ORDER_SERVER_ID + " INTEGER,"
			+ TABLE_ORDER_PAID_AMOUNT + " INTEGER," + TABLE_ORDER_TOTAL + " INTEGER)";
	/**
	 * No foreign key ties detail rows to orders, so they are removed separately through
	 * deleteOrderDetailByOrderId.
	 */
	private final String CREATE_TABLE_ORDER_DETAIL = "CREATE TABLE IF NOT EXISTS " + TABLE_ORDER_DETAIL + " (" + TABLE_ORDER_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TABLE_ORDER_DETAIL_ORDER_ID + " INTEGER," + TABLE_ORDER_DETAIL_PID + " INTEGER,"
			+ TABLE_ORDER_DETAIL_SKU + " TEXT," + TABLE_ORDER_DETAIL_QUANTITY + " INTEGER," + TABLE_ORDER_DETAIL_PRODUCT_PRICE + " INTEGER, " + TABLE_ORDER_DETAIL_ISSEND + " INTEGER);";
	/**
	 * note_id is AUTOINCREMENT like order_id, which is what getLastestNote's ORDER BY note_id DESC
	 * depends on.
	 */
	private final String CREATE_TABLE_NOTE = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTE + " (" + TABLE_NOTE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TABLE_NOTE_DESC + " TEXT," + TABLE_NOTE_IS_SEND + " INTEGER," + TABLE_NOTE_TYPE + " INTEGER," + TABLE_NOTE_AGENT_ID
			+ " INTEGER," + TABLE_NOTE_USER_ID + " INTEGER," + TABLE_NOTE_IMAGES_PATH + " TEXT," + TABLE_NOTE_VISIT_ID + " INTEGER," + TABLE_NOTE_ADDRESS + " TEXT," + TABLE_NOTE_DATE + " INTEGER)";
	/**
	 * visit_id is not generated. The composite primary key (agent_id, user_id, visit_id) rejects a
	 * second row with the same three values, and insert(Visit) then returns -1.
	 */
	private final String CREATE_TABLE_VISIT = "CREATE TABLE IF NOT EXISTS " + TABLE_VISIT + " (" + TABLE_VISIT_ID + " INTEGER, " + TABLE_VISIT_AGENT_ID + " INTEGER NOT NULL," + TABLE_VISIT_USER_ID + " INTEGER NOT NULL," + TABLE_VISIT_START + " TEXT,"
			+ TABLE_VISIT_STATUS + " INTEGER," + TABLE_VISIT_END + " TEXT, " + TABLE_VISIT_LATITUDE + " INTEGER, " + TABLE_VISIT_LONGITUDE + " INTEGER, PRIMARY KEY(" + TABLE_VISIT_AGENT_ID + "," + TABLE_VISIT_USER_ID + "," + TABLE_VISIT_ID + "));";
	/**
	 * Question group and question ids come from the caller, as the primary keys here are not
	 * AUTOINCREMENT.
	 */
	private final String CREATE_TABLE_QUESTION_GROUP = "CREATE TABLE IF NOT EXISTS " + TABLE_QUESTION_GROUP + " (" + TABLE_QUESTION_GROUP_ID + " INTEGER PRIMARY KEY NOT NULL," + TABLE_QUESTION_GROUP_NAME + " TEXT);";
	private final String CREATE_TABLE_QUESTION = "CREATE TABLE IF NOT EXISTS " + TABLE_QUESTION + " (" + TABLE_QUESTION_ID + " INTEGER PRIMARY KEY NOT NULL," + TABLE_QUESTION_TYPE + " TEXT," + TABLE_QUESTION_NAME + " TEXT," + TABLE_QUESTION_CONFIG + " TEXT," + TABLE_QUESTION_QUESTION_GROUP_ID
			+ " INTEGER);";
	/**
	 * Answer ids are generated, so getContentValues(Answer) leaves the id out.
	 */
	private final String CREATE_TABLE_ANSWER = "CREATE TABLE IF NOT EXISTS " + TABLE_ANSWER + " (" + TABLE_ANSWER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TABLE_ANSWER_AGENT_ID + " INTEGER," + TABLE_ANSWER_QUESTION_ID + " INTEGER," + TABLE_ANSWER_ANSWER + " TEXT,"
			+ TABLE_ANSWER_IS_SEND + " INTEGER, " + TABLE_ANSWER_VISIT_ID + " INTEGER)";
	/**
	 * Payment ids are generated, so getContentValues(Payment) leaves the id out.
	 */
	private final String CREATE_TABLE_PAYMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_PAYMENT + " (" + TABLE_PAYMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TABLE_PAYMENT_AMOUNT + " INTEGER," + TABLE_PAYMENT_TYPE + " TEXT," + TABLE_PAYMENT_DATE + " TEXT,"
			+ TABLE_PAYMENT_NOTE + " TEXT," + TABLE_PAYMENT_PAYER + " TEXT," + TABLE_PAYMENT_SIGNATURE + " TEXT," + TABLE_PAYMENT_IS_SEND + " INTEGER, " + TABLE_PAYMENT_DEBT_ID + " INTEGER, " + TABLE_PAYMENT_VISIT_ID + " INTEGER)";
	/**
	 * agent_debt reuses the agent column name agent_id, which lets updateNewAgentIdAll apply the
	 * agent's own value map to it; debt_amount is TEXT though it is written and read as a long.
	 */
	private final String CREATE_TABLE_DEBT = "CREATE TABLE IF NOT EXISTS " + TABLE_DEBT + " (" + TABLE_DEBT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + TABLE_AGENT_ID + " INTEGER NOT NULL, " + TABLE_DEBT_DEBT + " TEXT, " + TABLE_DEBT_DATE + " TEXT, "
			+ TABLE_DEBT_NOTE + " TEXT)";
	/**
	 * message_id is not generated, so every inserted message needs its own id; updateMessageId can
	 * renumber one later. The defaults give 0 for date, send status and the read flag when an
	 * insert omits them.
	 */
	private final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE + " (" + TABLE_MESSAGE_ID + " INTEGER PRIMARY KEY NOT NULL," + TABLE_MESSAGE_TYPE + " TEXT," + TABLE_MESSAGE_FROM + " TEXT," + TABLE_MESSAGE_SHORT_MESSAGE + " TEXT,"
			+ TABLE_MESSAGE_FULL_MESSAGE + " TEXT," + TABLE_MESSAGE_DATE + " INTEGER DEFAULT 0," + TABLE_MESSAGE_SEND_STATUS + " INTEGER DEFAULT 0," + TABLE_MESSAGE_IS_READ + " INTEGER(1) DEFAULT 0);";

	/**
	 * The package id comes from the caller. The later columns added by onUpgrade steps 7 to 9
	 * appear here directly, so a new file needs no upgrade.
	 */
	private final String CREATE_TABLE_PACKAGE = "CREATE TABLE IF NOT EXISTS " + TABLE_PACKAGE + " (" + TABLE_PACKAGE_ID + " INTEGER PRIMARY KEY NOT NULL," + TABLE_PACKAGE_USER_ID + " INTEGER," + TABLE_PACKAGE_NAME + " TEXT," + TABLE_PACKAGE_RECIPIENT + " TEXT,"
			+ TABLE_PACKAGE_ADDRESS + " TEXT," + TABLE_PACKAGE_PHONE + " TEXT," + TABLE_PACKAGE_DELIVERY_TIME + " INTEGER DEFAULT 0," + TABLE_PACKAGE_SIGNATURE + " TEXT," + TABLE_PACKAGE_NOTE + " TEXT," + TABLE_PACKAGE_SEND_STATUS + " INTEGER DEFAULT 0,"
			+ TABLE_PACKAGE_STATUS + " INTEGER DEFAULT 0," + TABLE_PACKAGE_DELIVERY_NOTE + " TEXT," + TABLE_PACKAGE_LATITUDE + " INTEGER, " + TABLE_PACKAGE_LONGITUDE + " INTEGER, " + TABLE_PACKAGE_IMAGES_PATH + " TEXT," + TABLE_PACKAGE_CUSTOM_DATA + " TEXT,"
			+ TABLE_PACKAGE_END_TIME + " INTEGER);";

	/**
	 * Opening is lazy: SQLiteOpenHelper creates or upgrades the file on the first
	 * getReadableDatabase or getWritableDatabase call, not in this constructor.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_CURRENT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a new file and builds the full current schema directly, so none of the
		// onUpgrade steps apply to it.
		db.execSQL(CREATE_TABLE_AGENT);
		db.execSQL(CREATE_TABLE_CATEGORY);
		db.execSQL(CREATE_TABLE_PRODUCT);
		db.execSQL(CREATE_TABLE_ORDER);
		db.execSQL(CREATE_TABLE_ORDER_DETAIL);
		db.execSQL(CREATE_TABLE_NOTE);
		db.execSQL(CREATE_TABLE_VISIT);
		db.execSQL(CREATE_TABLE_QUESTION_GROUP);
		db.execSQL(CREATE_TABLE_QUESTION);
		db.execSQL(CREATE_TABLE_ANSWER);
		db.execSQL(CREATE_TABLE_PAYMENT);
		db.execSQL(CREATE_TABLE_MESSAGE);
		db.execSQL(CREATE_TABLE_DEBT);
		db.execSQL(CREATE_TABLE_PACKAGE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions 1 and 2 share one step that adds the client code and contact columns to agent.
		// Each step then moves oldVersion on so the following if also fires; for example a file
		// stored at version 4 runs the steps for 4, 5, 6, 7, 8 and 9 in that order.
		if (oldVersion <= 2) {
			db.execSQL("ALTER TABLE " + TABLE_AGENT + " ADD COLUMN " + TABLE_AGENT_CLIENT_CODE + " " + "TEXT");
			db.execSQL("ALTER TABLE " + TABLE_AGENT + " ADD COLUMN " + TABLE_AGENT_CONTACT_NAME + " " + "TEXT");
			db.execSQL("ALTER TABLE " + TABLE_AGENT + " ADD COLUMN " + TABLE_AGENT_CONTACT_PHONE + " " + "TEXT");
			// Setting 3 here makes the next check true, chaining straight into the message date
			// step.
			oldVersion = DATABASE_VERSION_ADD_MESSAGE_DATE_COLUMN;
		}
		if (oldVersion == DATABASE_VERSION_ADD_MESSAGE_DATE_COLUMN) {
			db.execSQL("ALTER TABLE " + TABLE_MESSAGE + " ADD COLUMN " + TABLE_MESSAGE_DATE + " INTEGER DEFAULT 0");
			oldVersion = DATABASE_VERSION_ADD_NOTE_ADDRESS_COLUMN;
		}
		if (oldVersion == DATABASE_VERSION_ADD_NOTE_ADDRESS_COLUMN) {
			db.execSQL("ALTER TABLE " + TABLE_NOTE + " ADD COLUMN " + TABLE_NOTE_ADDRESS + " TEXT DEFAULT NULL");
			oldVersion = DATABASE_VERSION_ADD_AGENT_NAME_ASCII_COLUMN;
		}
		// If the ALTER throws, for example because the column already exists, the backfill below
		// is skipped, yet oldVersion still advances to 6 after the try.
		if (oldVersion == DATABASE_VERSION_ADD_AGENT_NAME_ASCII_COLUMN) {
			// Just ignore error
			try {
				db.execSQL("ALTER TABLE " + TABLE_AGENT + " ADD COLUMN " + TABLE_AGENT_NAME_ASCII + " TEXT DEFAULT NULL");
				// The helper's own getters would open the database again, so read and write through db.
				Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_AGENT, null);
				// Backfills name_ascii for rows written before the column existed. A row is
				// rewritten only when stripping accents changes its name; otherwise the column
				// keeps the NULL it received from the ALTER.
				while (cursor.moveToNext()) {
					Agent a = getAgentFromCursor(cursor);
					a.setNameAscii(StringUtil.removeAccent(a.getName()));
					if (!a.getName().equals(a.getNameAscii())) {
						// getContentValues rewrites every column of the row, recomputing
						// name_ascii from the name and setting title to an empty string.
						db.update(TABLE_AGENT, getContentValues(a), TABLE_AGENT_ID + "=?", new String[] { String.valueOf(a.getId()) });
					}
				}
				cursor.close();
			} catch (Exception ex) {
			}
			// Outside the try, so the chain continues to the package table step even after a
			// failure above.
			oldVersion = DATABASE_VERSION_ADD_PACKAGE_TABLE;
		}
		if (oldVersion == DATABASE_VERSION_ADD_PACKAGE_TABLE) {
			// Just ignore error
			try {
				// The table as version 6 made it; the steps below add the later columns.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PACKAGE + " (" + TABLE_PACKAGE_ID + " INTEGER PRIMARY KEY NOT NULL," + TABLE_PACKAGE_USER_ID + " INTEGER," + TABLE_PACKAGE_NAME + " TEXT," + TABLE_PACKAGE_RECIPIENT + " TEXT,"
						+ TABLE_PACKAGE_ADDRESS + " TEXT," + TABLE_PACKAGE_PHONE + " TEXT," + TABLE_PACKAGE_DELIVERY_TIME + " INTEGER DEFAULT 0," + TABLE_PACKAGE_SIGNATURE + " TEXT," + TABLE_PACKAGE_NOTE + " TEXT," + TABLE_PACKAGE_SEND_STATUS + " INTEGER DEFAULT 0,"
						+ TABLE_PACKAGE_STATUS + " INTEGER DEFAULT 0," + TABLE_PACKAGE_DELIVERY_NOTE + " TEXT);");
				// oldVersion advances to 7 only when the CREATE succeeds; if it throws, none of
				// the later steps match and they are all skipped for this upgrade.
				oldVersion = DATABASE_VERSION_ADD_MESSAGE_SENDSTATUS_ISREAD_COLUMN_ADD_NOTE_DATE_COLUMN_ADD_PRODUCT_QUANTITY_COLUMN_ADD_PACKAGE_END_TIME_COLUMN;
			} catch (Exception ex) {
			}
		}
		// Adds to package the end_time column that the version-6 table lacked, together with the
		// message, note and product columns.
		if (oldVersion == DATABASE_VERSION_ADD_MESSAGE_SENDSTATUS_ISREAD_COLUMN_ADD_NOTE_DATE_COLUMN_ADD_PRODUCT_QUANTITY_COLUMN_ADD_PACKAGE_END_TIME_COLUMN) {
			db.execSQL("ALTER TABLE " + TABLE_MESSAGE + " ADD COLUMN " + TABLE_MESSAGE_SEND_STATUS + " INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE " + TABLE_MESSAGE + " ADD COLUMN " + TABLE_MESSAGE_IS_READ + " INTEGER(1) DEFAULT 0;");
			db.execSQL("ALTER TABLE " + TABLE_NOTE + " ADD COLUMN " + TABLE_NOTE_DATE + " INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE " + TABLE_PRODUCT + " ADD COLUMN " + TABLE_PRODUCT_QUANTITY + " INTEGER DEFAULT 0;");
			db.execSQL("ALTER TABLE " + TABLE_PACKAGE + " ADD COLUMN " + TABLE_PACKAGE_END_TIME + " INTEGER DEFAULT 0;");
			oldVersion = DATABASE_VERSION_ADD_PACKAGE_LATITUDE_LONGITUDE_COLUMNS;
		}
		// Adds the images path and the coordinates to package; like the visit coordinates they are
		// INTEGER columns holding doubles.
		if (oldVersion == DATABASE_VERSION_ADD_PACKAGE_LATITUDE_LONGITUDE_COLUMNS) {
			db.execSQL("ALTER TABLE " + TABLE_PACKAGE + " ADD COLUMN " + TABLE_PACKAGE_IMAGES_PATH + " TEXT;");
			db.execSQL("ALTER TABLE " + TABLE_PACKAGE + " ADD COLUMN " + TABLE_PACKAGE_LATITUDE + " INTEGER;");
			db.execSQL("ALTER TABLE " + TABLE_PACKAGE + " ADD COLUMN " + TABLE_PACKAGE_LONGITUDE + " INTEGER;");
			oldVersion = DATABASE_VERSION_ADD_PACKAGE_CUSTOMDATA_COLUMN;
		}
		// Last step, taking a version-9 file to 10; a new version needs another if placed after
		// this one.
		if (oldVersion == DATABASE_VERSION_ADD_PACKAGE_CUSTOMDATA_COLUMN) {
			db.execSQL("ALTER TABLE " + TABLE_PACKAGE + " ADD COLUMN " + TABLE_PACKAGE_CUSTOM_DATA + " TEXT;");
		}
	}

	public void closeDB() {
		// getReadableDatabase reopens the database if it was closed, so this first obtains an open
		// handle and then closes it; the next method call on this helper opens it again through
		// its own get…Database call.
		SQLiteDatabase db = this.getReadableDatabase();

		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	public boolean isOpen() {
		// getReadableDatabase opens the database when needed, so the handle checked here is open
		// unless that call itself throws.
		SQLiteDatabase db = this.getReadableDatabase();
		return db.isOpen();
	}

	// ********************* Private methods To Query DB *******************
	// *********************************************************
	private Object queryObject(String table, String sql) {
		// Reads one row and maps it with the mapper for table; sql must select every column of
		// that same table, since each mapper finds columns by name. Only the first row is used.
		// Null comes back for a null or empty argument, for no rows, for a table name not listed
		// below, or on an SQLException; callers cast the result to the model for that table.
		Object obj = null;

		if (table == null || table.isEmpty() || sql == null || sql.isEmpty()) {
			return obj;
		}

		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				// TextUtils.equals compares content, so table must hold one of the TABLE_ values
				// exactly.
				if (TextUtils.equals(table, TABLE_AGENT)) {
					obj = getAgentFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_CATEGORY)) {
					obj = getCatFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_PRODUCT)) {
					obj = getProductFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_ORDER)) {
					obj = getOrderFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_ORDER_DETAIL)) {
					obj = getOrderDetailFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_NOTE)) {
					obj = getNoteFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_VISIT)) {
					obj = getVisitFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_QUESTION_GROUP)) {
					obj = getQuestionGroupFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_QUESTION)) {
					obj = getQuestionFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_ANSWER)) {
					obj = getAnswerFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_PAYMENT)) {
					obj = getPaymentFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_DEBT)) {
					obj = getAgentDebtFromCursor(cursor);

				} else if (TextUtils.equals(table, TABLE_MESSAGE)) {
					obj = getMessageFromCursor(cursor);
				} else if (TextUtils.equals(table, TABLE_PACKAGE)) {
					obj = getPackageFromCursor(cursor);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return obj;
	}

	private ArrayList<Note> queryNotes(String sql) {
		// Returns null when the query yields no rows and a list otherwise, so callers test for
		// null rather than for an empty list; an SQLException is logged under TAG and printed, and
		// can also leave the result null.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Note> noteList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {

				noteList = new ArrayList<Note>();
				if (!cursor.isAfterLast()) {
					do {
						noteList.add(getNoteFromCursor(cursor));

					} while (cursor.moveToNext());
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}

		return noteList;
	}

	private ArrayList<Order> queryOrders(String sql) {
		// Same contract as queryNotes: null for no rows, otherwise every row mapped in cursor
		// order.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Order> orderList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {

				orderList = new ArrayList<Order>();
				do {
					orderList.add(getOrderFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return orderList;
	}

	private ArrayList<Visit> queryVisits(String sql) {
		// Unlike most of these helpers it starts from an empty list, so callers get an empty list,
		// never null, when no visit matches or the query fails.
		ArrayList<Visit> visitList = new ArrayList<Visit>();
		SQLiteDatabase db = this.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {

				do {
					visitList.add(getVisitFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return visitList;
	}

	private ArrayList<Agent> queryAgents(String sql) {
		// Null when no agent matches, otherwise the rows in query order.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Agent> agentList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				agentList = new ArrayList<Agent>();
				do {
					agentList.add(getAgentFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return agentList;
	}

	private ArrayList<Debt> queryDebts(String sql) {
		// Null when no debt matches, otherwise the rows in query order.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Debt> debtList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				debtList = new ArrayList<Debt>();
				do {
					debtList.add(getAgentDebtFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return debtList;
	}

	private ArrayList<Category> queryCategorys(String sql) {
		// Null when the category query yields no rows.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Category> catList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				catList = new ArrayList<Category>();
				do {
					catList.add(getCatFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return catList;
	}

	private ArrayList<Product> queryProducts(String sql) {
		// Also returns an empty list rather than null; when rows exist the starting list is
		// replaced by a fresh one before filling, with the same result.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Product> productList = new ArrayList<Product>();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				productList = new ArrayList<Product>();
				do {
					productList.add(getProductFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return productList;
	}

	private ArrayList<Answer> queryAnswers(String sql) {
		// hasAnswerByVisit depends on this returning null, not an empty list, when there are no
		// rows.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Answer> answerList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				answerList = new ArrayList<Answer>();
				do {
					answerList.add(getAnswerFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return answerList;
	}

	private ArrayList<OrderDetail> queryOrderDetails(String sql) {
		// Null when the order has no detail rows.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<OrderDetail> orderDetailList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				orderDetailList = new ArrayList<OrderDetail>();
				do {
					orderDetailList.add(getOrderDetailFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return orderDetailList;
	}

	private ArrayList<QuestionGroup> queryQuestionGroups(String sql) {
		// Null when no row matches; each row becomes one QuestionGroup, so a join can repeat a
		// group.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<QuestionGroup> questionGroups = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {

				questionGroups = new ArrayList<QuestionGroup>();
				do {
					questionGroups.add(getQuestionGroupFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return questionGroups;
	}

	private ArrayList<Question> queryQuestions(String sql) {
		// Null when no question matches.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Question> questionList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				questionList = new ArrayList<Question>();
				do {
					questionList.add(getQuestionFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return questionList;
	}

	private ArrayList<Payment> queryPayments(String sql) {
		// Null when no payment matches.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Payment> paymentList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				paymentList = new ArrayList<Payment>();
				do {
					paymentList.add(getPaymentFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return paymentList;
	}

	private ArrayList<Message> queryMessages(String sql) {
		// Same null-for-no-rows contract, reached differently: the result of moveToFirst is
		// ignored, and on an empty cursor isAfterLast is true after it, so no list is made.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Message> messageList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null) {
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {

					messageList = new ArrayList<Message>();
					do {
						messageList.add(getMessageFromCursor(cursor));

					} while (cursor.moveToNext());
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return messageList;
	}

	private ArrayList<Package> queryPackages(String sql) {
		// Null when no package matches.
		SQLiteDatabase db = this.getReadableDatabase();
		ArrayList<Package> packageList = null;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {

				packageList = new ArrayList<Package>();
				do {
					packageList.add(getPackageFromCursor(cursor));

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return packageList;
	}

	// ********************* Private methods To Insert To DB
	// *********************************************************
	private ContentValues getContentValues(Agent agent) {
		// agent_id is included so the row keeps the model's id; title is always written as an
		// empty string, and name_ascii comes from the untrimmed name.
		ContentValues map = new ContentValues();
		map.put(TABLE_AGENT_ID, agent.getId());
		map.put(TABLE_AGENT_TITLE, "");
		map.put(TABLE_AGENT_NAME, agent.getName());
		map.put(TABLE_AGENT_LATITUDE, agent.getLatitude());
		map.put(TABLE_AGENT_LONGITUDE, agent.getLongitude());
		map.put(TABLE_AGENT_IMAGE, agent.getImage());
		map.put(TABLE_AGENT_DESCRIPTION, agent.getDescription());
		map.put(TABLE_AGENT_ADDRESS, agent.getAddress());
		map.put(TABLE_AGENT_WARD, agent.getWard());
		map.put(TABLE_AGENT_DISTRICT, agent.getDistrict());
		map.put(TABLE_AGENT_CITY, agent.getCity());
		map.put(TABLE_AGENT_CLIENT_CODE, agent.getClientCode());
		map.put(TABLE_AGENT_CONTACT_NAME, agent.getContactName());
		map.put(TABLE_AGENT_CONTACT_PHONE, agent.getContactPhone());
		map.put(TABLE_AGENT_NAME_ASCII, StringUtil.removeAccent(agent.getName()));

		return map;
	}

	private ContentValues getContentValues(Debt debt) {
		// Includes debt_id and agent_id, so update(Debt) also writes the key columns with the
		// model's values.
		ContentValues map = new ContentValues();
		map.put(TABLE_AGENT_ID, debt.getAgentId());
		map.put(TABLE_DEBT_ID, debt.getId());
		map.put(TABLE_DEBT_DATE, debt.getUnixTime());
		map.put(TABLE_DEBT_DEBT, debt.getDebt());
		map.put(TABLE_DEBT_NOTE, debt.getNote());
		return map;
	}

	private ContentValues getContentValues(Category cat) {
		// title is not put, so inserts leave it NULL and updates leave it unchanged.
		ContentValues map = new ContentValues();
		map.put(TABLE_CATEGORY_ID, cat.getId());
		map.put(TABLE_CATEGORY_NAME, cat.getName());
		map.put(TABLE_CATEGORY_IMAGE, cat.getImage());
		map.put(TABLE_CATEGORY_DESCRIPTION, cat.getDescription());

		return map;
	}

	private ContentValues getContentValues(Order order) {
		// order_id is left out: insert lets AUTOINCREMENT assign it, and update(Order) picks the
		// row through its WHERE clause instead. A key absent from a ContentValues leaves that
		// column unchanged on update.
		ContentValues map = new ContentValues();

		map.put(TABLE_ORDER_NOTE, order.getNote());
		map.put(TABLE_ORDER_DATE, order.getOrderDate());
		map.put(TABLE_ORDER_IS_SEND, order.getIsSend());
		map.put(TABLE_ORDER_AGENT_ID, order.getAgentId());
		map.put(TABLE_ORDER_USER_ID, order.getUserId());
		map.put(TABLE_ORDER_NAME, order.getName());
		map.put(TABLE_ORDER_SIGN_PATH, order.getSignature());
		map.put(TABLE_ORDER_VISIT_ID, order.getVisitId());
		map.put(TABLE_ORDER_DEADLINE, order.getDeadline());
		map.put(TABLE_ORDER_SERVER_ID, order.getServerId());
		map.put(TABLE_ORDER_PAID_AMOUNT, order.getPaidAmount());
		map.put(TABLE_ORDER_TOTAL, order.getTotal());

		return map;
	}

	private ContentValues getContentValues(Product product) {
		// quantity is not put, so inserts take the column default 0 and updates leave the stored
		// quantity as it is.
		ContentValues map = new ContentValues();
		map.put(TABLE_PRODUCT_ID, product.getId());
		map.put(TABLE_PRODUCT_NAME, product.getName());
		map.put(TABLE_PRODUCT_IMAGES, product.getImages());
		map.put(TABLE_PRODUCT_DESCRIPTION, product.getDescription());
		map.put(TABLE_PRODUCT_SKU, product.getSku());
		map.put(TABLE_PRODUCT_CATEGORY_ID, product.getCategoryId());
		map.put(TABLE_PRODUCT_PRICE, product.getPrice());
		map.put(TABLE_PRODUCT_UNIT, product.getUnit());

		return map;
	}

	private ContentValues getContentValues(OrderDetail orderDetail) {
		// The detail id is left out for AUTOINCREMENT; order_id must already hold the id returned
		// by insert(Order).
		ContentValues map = new ContentValues();

		map.put(TABLE_ORDER_DETAIL_ORDER_ID, orderDetail.getOrderId());
		map.put(TABLE_ORDER_DETAIL_PID, orderDetail.getPid());
		map.put(TABLE_ORDER_DETAIL_SKU, orderDetail.getSku());
		map.put(TABLE_ORDER_DETAIL_QUANTITY, orderDetail.getQuantity());
		map.put(TABLE_ORDER_DETAIL_ISSEND, orderDetail.getIsSend());
		map.put(TABLE_ORDER_DETAIL_PRODUCT_PRICE, orderDetail.getOrderUnitPrice());

		return map;
	}

	private ContentValues getContentValues(Note note) {
		// note_id is left out for AUTOINCREMENT; the media list is flattened into one string for
		// the path column.
		ContentValues map = new ContentValues();

		map.put(TABLE_NOTE_DESC, note.getDesc());
		map.put(TABLE_NOTE_IS_SEND, note.getIsSend());
		map.put(TABLE_NOTE_TYPE, note.getType());
		map.put(TABLE_NOTE_IMAGES_PATH, note.getMediasToString());
		map.put(TABLE_NOTE_AGENT_ID, note.getAgentId());
		map.put(TABLE_NOTE_USER_ID, note.getUserId());
		map.put(TABLE_NOTE_VISIT_ID, note.getVisitId());
		map.put(TABLE_NOTE_ADDRESS, note.getAddress());
		map.put(TABLE_NOTE_DATE, note.getDate());

		return map;
	}

	private ContentValues getContentValues(Visit visit) {
		// Includes all three key columns; update(Visit) writes them back unchanged because its
		// WHERE clause matches the same three values.
		ContentValues map = new ContentValues();

		map.put(TABLE_VISIT_AGENT_ID, visit.getAgentId());
		map.put(TABLE_VISIT_START, visit.getStartTime());
		map.put(TABLE_VISIT_END, visit.getEndTime());
		map.put(TABLE_VISIT_USER_ID, visit.getUserId());
		map.put(TABLE_VISIT_STATUS, visit.getStatus());
		map.put(TABLE_VISIT_ID, visit.getId());
		map.put(TABLE_VISIT_LATITUDE, visit.getLatitude());
		map.put(TABLE_VISIT_LONGITUDE, visit.getLongitude());

		return map;
	}

	private ContentValues getContentValues(QuestionGroup questionGroup) {
		// The group id is included because the column is not generated.
		ContentValues map = new ContentValues();

		map.put(TABLE_QUESTION_GROUP_ID, questionGroup.getId());
		map.put(TABLE_QUESTION_GROUP_NAME, questionGroup.getName());
		return map;
	}

	private ContentValues getContentValues(Question question) {
		// The question id is included because the column is not generated.
		ContentValues map = new ContentValues();

		map.put(TABLE_QUESTION_ID, question.getId());
		map.put(TABLE_QUESTION_TYPE, question.getType());
		map.put(TABLE_QUESTION_NAME, question.getName());
		map.put(TABLE_QUESTION_CONFIG, question.getConfig());
		map.put(TABLE_QUESTION_QUESTION_GROUP_ID, question.getGroupId());
		return map;
	}

	private ContentValues getContentValues(Answer answer) {
		// The answer id is left out for AUTOINCREMENT; update(Answer) finds the row by id instead.
		ContentValues map = new ContentValues();

		map.put(TABLE_ANSWER_AGENT_ID, answer.getAgentId());
		map.put(TABLE_ANSWER_QUESTION_ID, answer.getQuestionId());
		map.put(TABLE_ANSWER_ANSWER, answer.getAnswer());
		map.put(TABLE_ANSWER_IS_SEND, answer.getIsSend());
		map.put(TABLE_ANSWER_VISIT_ID, answer.getVisitId());

		return map;
	}

	private ContentValues getContentValues(Payment payment) {
		// The payment id is left out for AUTOINCREMENT; debtId links the payment to an agent_debt
		// row.
		ContentValues map = new ContentValues();

		map.put(TABLE_PAYMENT_AMOUNT, payment.getAmount());
		map.put(TABLE_PAYMENT_TYPE, payment.getType());
		map.put(TABLE_PAYMENT_DATE, payment.getDate());
		map.put(TABLE_PAYMENT_NOTE, payment.getNote());
		map.put(TABLE_PAYMENT_PAYER, payment.getPayer());
		map.put(TABLE_PAYMENT_SIGNATURE, payment.getSignature());
		map.put(TABLE_PAYMENT_IS_SEND, payment.getIsSend());
		map.put(TABLE_PAYMENT_VISIT_ID, payment.getVisitId());
		map.put(TABLE_PAYMENT_DEBT_ID, payment.getDebtId());

		return map;
	}

	private ContentValues getContentValues(Message message) {
		// message_id is included since the column is not generated; the read flag is stored as 1
		// or 0, for example true becomes 1.
		ContentValues map = new ContentValues();

		map.put(TABLE_MESSAGE_ID, message.getId());
		map.put(TABLE_MESSAGE_FROM, message.getFrom());
		map.put(TABLE_MESSAGE_FULL_MESSAGE, message.getFullMessage());
		map.put(TABLE_MESSAGE_SHORT_MESSAGE, message.getShortMessage());
		map.put(TABLE_MESSAGE_TYPE, message.getType());
		map.put(TABLE_MESSAGE_DATE, message.getDate());
		map.put(TABLE_MESSAGE_SEND_STATUS, message.getSendStatus());
		map.put(TABLE_MESSAGE_IS_READ, message.isRead() ? 1 : 0);

		return map;
	}

	private ContentValues getContentValues(Package pkg) {
		// The package id is included since the column is not generated; images are flattened into
		// one string for the path column.
		ContentValues map = new ContentValues();
		map.put(TABLE_PACKAGE_ID, pkg.getId());
		map.put(TABLE_PACKAGE_NAME, pkg.getName());
		map.put(TABLE_PACKAGE_RECIPIENT, pkg.getRecipient());
		map.put(TABLE_PACKAGE_ADDRESS, pkg.getAddress());
		map.put(TABLE_PACKAGE_PHONE, pkg.getPhone());
		map.put(TABLE_PACKAGE_DELIVERY_TIME, pkg.getDeliveryTime());
		map.put(TABLE_PACKAGE_DELIVERY_NOTE, pkg.getDeliveryNote());
		map.put(TABLE_PACKAGE_SIGNATURE, pkg.getSignature());
		map.put(TABLE_PACKAGE_NOTE, pkg.getNote());
		map.put(TABLE_PACKAGE_STATUS, pkg.getStatus());
		map.put(TABLE_PACKAGE_SEND_STATUS, pkg.getSendStatus());
		map.put(TABLE_PACKAGE_USER_ID, pkg.getUserId());
		map.put(TABLE_PACKAGE_LATITUDE, pkg.getLatitude());
		map.put(TABLE_PACKAGE_LONGITUDE, pkg.getLongitude());
		map.put(TABLE_PACKAGE_IMAGES_PATH, pkg.getImagesToString());
		map.put(TABLE_PACKAGE_END_TIME, pkg.getEndTime());
		// If Jackson fails to serialise the custom data items, the exception is dropped and
		// custom_data is missing from the map: an insert then stores NULL and an update leaves the
		// stored JSON as it was.
		try {
			map.put(TABLE_PACKAGE_CUSTOM_DATA, (new ObjectMapper()).writeValueAsString(pkg.getCustomDataItems()));
		} catch (Exception e) {
		}
		return map;
	}

	// ********************* Private methods To Get each object from Cursor
	// *********************************************************
	private Note getNoteFromCursor(Cursor cursor) {
		// Columns are found by name, so the cursor may come from any query exposing these names;
		// getColumnIndex gives -1 for an absent name.
		Note note = new Note();
		note.setId(cursor.getLong(cursor.getColumnIndex(TABLE_NOTE_ID)));
		note.setDesc(cursor.getString(cursor.getColumnIndex(TABLE_NOTE_DESC)));
		note.setIsSend(cursor.getInt(cursor.getColumnIndex(TABLE_NOTE_IS_SEND)));
		note.setType(cursor.getInt(cursor.getColumnIndex(TABLE_NOTE_TYPE)));
		note.setAgentId(cursor.getLong(cursor.getColumnIndex(TABLE_NOTE_AGENT_ID)));
		note.setUserId(cursor.getInt(cursor.getColumnIndex(TABLE_NOTE_USER_ID)));
		note.setDate(cursor.getLong(cursor.getColumnIndex(TABLE_NOTE_DATE)));
		note.setMedia(Note.parseMedia(cursor.getString(cursor.getColumnIndex(TABLE_NOTE_IMAGES_PATH))));
		note.setVisitId(cursor.getLong(cursor.getColumnIndex(TABLE_NOTE_VISIT_ID)));

		// note_id is column 0 of a SELECT * on notes, so a present address column always has an
		// index above 0 and -1 means it is missing.
		int index = cursor.getColumnIndex(TABLE_NOTE_ADDRESS);
		if (index > 0) {
			note.setAddress(cursor.getString(index));
		}
		return note;
	}

	private Order getOrderFromCursor(Cursor cursor) {
		// order_date is an INTEGER column read with getString, which yields the number's text; a
		// NULL read through getLong gives 0.
		Order order = new Order();
		order.setId(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_ID)));
		order.setNote(cursor.getString(cursor.getColumnIndex(TABLE_ORDER_NOTE)));
		order.setOrderDate(cursor.getString(cursor.getColumnIndex(TABLE_ORDER_DATE)));
		order.setIsSend(cursor.getInt(cursor.getColumnIndex(TABLE_ORDER_IS_SEND)));
		order.setAgentId(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_AGENT_ID)));
		order.setUserId(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_USER_ID)));
		order.setSignature(cursor.getString(cursor.getColumnIndex(TABLE_ORDER_SIGN_PATH)));
		order.setVisitId(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_VISIT_ID)));
		order.setDeadline(cursor.getString(cursor.getColumnIndex(TABLE_ORDER_DEADLINE)));
		order.setServerId(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_SERVER_ID)));
		order.setPaidAmount(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_PAID_AMOUNT)));
		order.setTotal(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_TOTAL)));
		return order;
	}

	private Visit getVisitFromCursor(Cursor cursor) {
		// start and end are TEXT columns read with getLong, which parses numeric text; a NULL read
		// through getLong or getDouble gives 0.
		Visit visit = new Visit();

		visit.setAgentId(cursor.getLong(cursor.getColumnIndex(TABLE_VISIT_AGENT_ID)));
		visit.setUserId(cursor.getLong(cursor.getColumnIndex(TABLE_VISIT_USER_ID)));
		visit.setStartTime(cursor.getLong(cursor.getColumnIndex(TABLE_VISIT_START)));
		visit.setEndTime(cursor.getLong(cursor.getColumnIndex(TABLE_VISIT_END)));
		visit.setStatus(cursor.getInt(cursor.getColumnIndex(TABLE_VISIT_STATUS)));
		visit.setId(cursor.getLong(cursor.getColumnIndex(TABLE_VISIT_ID)));
		visit.setLatitude(cursor.getDouble(cursor.getColumnIndex(TABLE_VISIT_LATITUDE)));
		visit.setLongitude(cursor.getDouble(cursor.getColumnIndex(TABLE_VISIT_LONGITUDE)));

		return visit;
	}

	private Answer getAnswerFromCursor(Cursor cursor) {
		// qid and aid come back as longs; is_send is read as an int flag.
		Answer answer = new Answer();

		answer.setId(cursor.getLong(cursor.getColumnIndex(TABLE_ANSWER_ID)));
		answer.setAgentId(cursor.getLong(cursor.getColumnIndex(TABLE_ANSWER_AGENT_ID)));
		answer.setQuestionId(cursor.getLong(cursor.getColumnIndex(TABLE_ANSWER_QUESTION_ID)));
		answer.setAnswer(cursor.getString(cursor.getColumnIndex(TABLE_ANSWER_ANSWER)));
		answer.setIsSend(cursor.getInt(cursor.getColumnIndex(TABLE_ANSWER_IS_SEND)));
		answer.setVisitId(cursor.getLong(cursor.getColumnIndex(TABLE_ANSWER_VISIT_ID)));
		return answer;
	}

	private Payment getPaymentFromCursor(Cursor cursor) {
		// amount is read with getInt, so it is narrowed to int; date stays text.
		Payment payment = new Payment();

		payment.setId(cursor.getLong(cursor.getColumnIndex(TABLE_PAYMENT_ID)));
		payment.setAmount(cursor.getInt(cursor.getColumnIndex(TABLE_PAYMENT_AMOUNT)));
		payment.setType(cursor.getString(cursor.getColumnIndex(TABLE_PAYMENT_TYPE)));
		payment.setDate(cursor.getString(cursor.getColumnIndex(TABLE_PAYMENT_DATE)));
		payment.setNote(cursor.getString(cursor.getColumnIndex(TABLE_PAYMENT_NOTE)));
		payment.setPayer(cursor.getString(cursor.getColumnIndex(TABLE_PAYMENT_PAYER)));
		payment.setSignature(cursor.getString(cursor.getColumnIndex(TABLE_PAYMENT_SIGNATURE)));
		payment.setIsSend(cursor.getInt(cursor.getColumnIndex(TABLE_PAYMENT_IS_SEND)));
		payment.setVisitId(cursor.getLong(cursor.getColumnIndex(TABLE_PAYMENT_VISIT_ID)));
		payment.setDebtId(cursor.getLong(cursor.getColumnIndex(TABLE_PAYMENT_DEBT_ID)));

		return payment;
	}

	private OrderDetail getOrderDetailFromCursor(Cursor cursor) {
		// pid, quantity and the unit price are all read as ints.
		OrderDetail orderDetail = new OrderDetail();

		orderDetail.setId(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_DETAIL_ID)));
		orderDetail.setOrderId(cursor.getLong(cursor.getColumnIndex(TABLE_ORDER_DETAIL_ORDER_ID)));
		orderDetail.setPid(cursor.getInt(cursor.getColumnIndex(TABLE_ORDER_DETAIL_PID)));
		orderDetail.setSku(cursor.getString(cursor.getColumnIndex(TABLE_ORDER_DETAIL_SKU)));
		orderDetail.setQuantity(cursor.getInt(cursor.getColumnIndex(TABLE_ORDER_DETAIL_QUANTITY)));
		orderDetail.setIsSend(cursor.getInt(cursor.getColumnIndex(TABLE_ORDER_DETAIL_ISSEND)));
		orderDetail.setOrderUnitPrice(cursor.getInt(cursor.getColumnIndex(TABLE_ORDER_DETAIL_PRODUCT_PRICE)));

		return orderDetail;
	}

	private Agent getAgentFromCursor(Cursor cursor) {
		// latitude and longitude are TEXT columns parsed by getDouble; title is not read back.
		Agent agent = new Agent();

		agent.setId(cursor.getLong(cursor.getColumnIndex(TABLE_AGENT_ID)));
		agent.setName(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_NAME)));
		agent.setLatitude(cursor.getDouble(cursor.getColumnIndex(TABLE_AGENT_LATITUDE)));
		agent.setLongitude(cursor.getDouble(cursor.getColumnIndex(TABLE_AGENT_LONGITUDE)));
		agent.setImage(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_IMAGE)));
		agent.setDescription(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_DESCRIPTION)));
		agent.setAddress(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_ADDRESS)));
		agent.setWard(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_WARD)));
		agent.setDistrict(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_DISTRICT)));
		agent.setCity(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_CITY)));
		agent.setClientCode(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_CLIENT_CODE)));
		agent.setContactName(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_CONTACT_NAME)));
		agent.setContactPhone(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_CONTACT_PHONE)));
		agent.setNameAscii(cursor.getString(cursor.getColumnIndex(TABLE_AGENT_NAME_ASCII)));

		return agent;
	}

	private Debt getAgentDebtFromCursor(Cursor cursor) {
		// debt_amount is TEXT, and getLong parses it into a number; the time comes from the column
		// named debt.
		Debt debt = new Debt();

		debt.setId(cursor.getLong(cursor.getColumnIndex(TABLE_DEBT_ID)));
		debt.setAgentId(cursor.getLong(cursor.getColumnIndex(TABLE_AGENT_ID)));
		debt.setUnixTime(cursor.getLong(cursor.getColumnIndex(TABLE_DEBT_DATE)));
		debt.setDebt(cursor.getLong(cursor.getColumnIndex(TABLE_DEBT_DEBT)));
		debt.setNote(cursor.getString(cursor.getColumnIndex(TABLE_DEBT_NOTE)));

		return debt;
	}

	private QuestionGroup getQuestionGroupFromCursor(Cursor cursor) {
		// Reads only id and name; in a join, other tables' columns of the same names share these
		// lookups.
		QuestionGroup questionGroup = new QuestionGroup();

		questionGroup.setId(cursor.getLong(cursor.getColumnIndex(TABLE_QUESTION_GROUP_ID)));
		questionGroup.setName(cursor.getString(cursor.getColumnIndex(TABLE_QUESTION_GROUP_NAME)));

		return questionGroup;
	}

	private Question getQuestionFromCursor(Cursor cursor) {
		// group_id becomes the question's group id.
		Question question = new Question();

		question.setId(cursor.getLong(cursor.getColumnIndex(TABLE_QUESTION_ID)));
		question.setType(cursor.getString(cursor.getColumnIndex(TABLE_QUESTION_TYPE)));
		question.setName(cursor.getString(cursor.getColumnIndex(TABLE_QUESTION_NAME)));
		question.setConfig(cursor.getString(cursor.getColumnIndex(TABLE_QUESTION_CONFIG)));
		question.setGroupId(cursor.getLong(cursor.getColumnIndex(TABLE_QUESTION_QUESTION_GROUP_ID)));

		return question;
	}

	private Category getCatFromCursor(Cursor cursor) {
		// title is not read back.
		Category cat = new Category();

		cat.setId(cursor.getLong(cursor.getColumnIndex(TABLE_CATEGORY_ID)));
		cat.setName(cursor.getString(cursor.getColumnIndex(TABLE_CATEGORY_NAME)));
		cat.setImage(cursor.getString(cursor.getColumnIndex(TABLE_CATEGORY_IMAGE)));
		cat.setDescription(cursor.getString(cursor.getColumnIndex(TABLE_CATEGORY_DESCRIPTION)));

		return cat;
	}

	private Product getProductFromCursor(Cursor cursor) {
		// price is a TEXT column read with getLong; quantity is not read back.
		Product product = new Product();

		product.setId(cursor.getLong(cursor.getColumnIndex(TABLE_PRODUCT_ID)));
		product.setName(cursor.getString(cursor.getColumnIndex(TABLE_PRODUCT_NAME)));
		product.setImages(cursor.getString(cursor.getColumnIndex(TABLE_PRODUCT_IMAGES)));
		product.setDescription(cursor.getString(cursor.getColumnIndex(TABLE_PRODUCT_DESCRIPTION)));
		product.setSku(cursor.getString(cursor.getColumnIndex(TABLE_PRODUCT_SKU)));
		product.setCategoryId(cursor.getLong(cursor.getColumnIndex(TABLE_PRODUCT_CATEGORY_ID)));
		product.setPrice(cursor.getLong(cursor.getColumnIndex(TABLE_PRODUCT_PRICE)));
		product.setUnit(cursor.getString(cursor.getColumnIndex(TABLE_PRODUCT_UNIT)));

		return product;
	}

	private Message getMessageFromCursor(Cursor cursor) {
		// date and is_read are looked up first because they were added by onUpgrade steps;
		// message_id is column 0, so an index above 0 means the column exists.
		Message message = new Message();

		message.setId(cursor.getLong(cursor.getColumnIndex(TABLE_MESSAGE_ID)));
		message.setFrom(cursor.getString(cursor.getColumnIndex(TABLE_MESSAGE_FROM)));
		message.setFullMessage(cursor.getString(cursor.getColumnIndex(TABLE_MESSAGE_FULL_MESSAGE)));
		message.setShortMessage(cursor.getString(cursor.getColumnIndex(TABLE_MESSAGE_SHORT_MESSAGE)));
		message.setType(cursor.getString(cursor.getColumnIndex(TABLE_MESSAGE_TYPE)));
		message.setSendStatus(cursor.getInt(cursor.getColumnIndex(TABLE_MESSAGE_SEND_STATUS)));

		int index = cursor.getColumnIndex(TABLE_MESSAGE_DATE);
		if (index > 0) {
			message.setDate(cursor.getLong(index));
		}
		index = cursor.getColumnIndex(TABLE_MESSAGE_IS_READ);
		if (index > 0) {
			// Any non-zero stored value counts as read.
			message.setRead(cursor.getInt(index) != 0);
		}
		return message;
	}

	private Package getPackageFromCursor(Cursor cursor) {
		// Coordinates read through getDouble, so a NULL gives 0.0.
		Package pkg = new Package();
		pkg.setId(cursor.getLong(cursor.getColumnIndex(TABLE_PACKAGE_ID)));
		pkg.setName(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_NAME)));
		pkg.setRecipient(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_RECIPIENT)));
		pkg.setAddress(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_ADDRESS)));
		pkg.setPhone(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_PHONE)));
		pkg.setDeliveryTime(cursor.getLong(cursor.getColumnIndex(TABLE_PACKAGE_DELIVERY_TIME)));
		pkg.setSignature(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_SIGNATURE)));
		pkg.setSendStatus(cursor.getInt(cursor.getColumnIndex(TABLE_PACKAGE_SEND_STATUS)));
		pkg.setStatus(cursor.getInt(cursor.getColumnIndex(TABLE_PACKAGE_STATUS)));
		pkg.setUserId(cursor.getLong(cursor.getColumnIndex(TABLE_PACKAGE_USER_ID)));
		pkg.setNote(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_NOTE)));
		pkg.setLatitude(cursor.getDouble(cursor.getColumnIndex(TABLE_PACKAGE_LATITUDE)));
		pkg.setLongitude(cursor.getDouble(cursor.getColumnIndex(TABLE_PACKAGE_LONGITUDE)));
		pkg.setDeliveryNote(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_DELIVERY_NOTE)));
		pkg.setEndTime(cursor.getLong(cursor.getColumnIndex(TABLE_PACKAGE_END_TIME)));
		// custom_data is parsed only when non-empty; Jackson reads it as a generic object that is
		// cast to Map, and an IOException leaves the package's custom data unset.
		String customdata = cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_CUSTOM_DATA));
		if (customdata != null && !customdata.isEmpty()) {
			try {
				pkg.setCustomData((Map) (new ObjectMapper()).readValue(customdata, new TypeReference<Object>() {}));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Images are parsed from the same single string that getImagesToString produced.
		pkg.setImages(Package.parseImages(cursor.getString(cursor.getColumnIndex(TABLE_PACKAGE_IMAGES_PATH))));
		return pkg;
	}

	// ******************************* DAOs
	// **************************************************************
	// ********************* Insert to DB
	// *********************************************************
	public long insert(Agent agent) {
		// db.insert returns the new row id, here equal to agent_id because that column is an
		// INTEGER PRIMARY KEY, or -1 on failure such as a duplicate agent_id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(agent);
		try {
			return db.insert(TABLE_AGENT, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public boolean insert(ArrayList<Agent> agents) {
		// A null or empty list counts as success without opening the database.
		if (agents == null || agents.isEmpty()) {
			return true;
		}

		SQLiteDatabase db = this.getWritableDatabase();
		// Positional: the 15 placeholders follow CREATE_TABLE_AGENT's column order, from agent_id
		// to name_ascii.
		SQLiteStatement insert = db.compileStatement("INSERT INTO " + TABLE_AGENT + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		try {
			// All rows go in one transaction; executeInsert throws on the first failure, such as
			// an agent_id already in the table, so the whole batch is rolled back and the method
			// returns false.
			db.beginTransaction();

			for (Agent agent : agents) {
				// Null entries are skipped. Null strings are bound as empty strings, most text
				// fields are trimmed, and coordinates are bound as text, so 10.5 becomes the
				// string 10.5.
				if (agent != null) {
					insert.bindLong(1, agent.getId());
					insert.bindString(2, "");
					insert.bindString(3, agent.getName() == null ? "" : agent.getName().trim());
					insert.bindString(4, "" + agent.getLatitude());
					insert.bindString(5, "" + agent.getLongitude());
					insert.bindString(6, agent.getImage() == null ? "" : agent.getImage());
					insert.bindString(7, agent.getDescription() == null ? "" : agent.getDescription());
					insert.bindString(8, agent.getAddress() == null ? "" : agent.getAddress().trim());
					insert.bindString(9, agent.getWard() == null ? "" : agent.getWard().trim());
					insert.bindString(10, agent.getDistrict() == null ? "" : agent.getDistrict().trim());
					insert.bindString(11, agent.getCity() == null ? "" : agent.getCity().trim());
					insert.bindString(12, agent.getClientCode() == null ? "" : agent.getClientCode().trim());
					insert.bindString(13, agent.getContactName() == null ? "" : agent.getContactName().trim());
					insert.bindString(14, agent.getContactPhone() == null ? "" : agent.getContactPhone().trim());
					// name_ascii here is taken from the trimmed name, whereas
					// getContentValues(Agent) strips accents from the name as stored.
					insert.bindString(15, agent.getName() == null ? "" : StringUtil.removeAccent(agent.getName().trim()));
					insert.executeInsert();
				}
			}

			insert.close();
			// setTransactionSuccessful before endTransaction commits; the catch path calls
			// endTransaction without it, which rolls the batch back.
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			insert.close();
			db.endTransaction();
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public long insert(Debt debt) {
		// Returns debt_id, which the map supplies, or -1 when the insert fails.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(debt);
		try {
			return db.insert(TABLE_DEBT, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Category cat) {
		// Returns the new category id, or -1 on failure such as a duplicate cat_id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(cat);
		try {
			return db.insert(TABLE_CATEGORY, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Product product) {
		// Returns the new product id, or -1 on failure such as a duplicate product_id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(product);
		try {
			return db.insert(TABLE_PRODUCT, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Order order) {
		// Returns the order_id that AUTOINCREMENT assigned, the value each OrderDetail's order_id
		// must carry, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(order);
		try {
			return db.insert(TABLE_ORDER, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(OrderDetail orderDetail) {
		// Returns the generated detail id, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(orderDetail);

		try {
			return db.insert(TABLE_ORDER_DETAIL, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Note note) {
		// Returns the generated note_id, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(note);

		try {
			return db.insert(TABLE_NOTE, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Visit visit) {
		// Returns -1 when a visit with the same agent, user and visit id already exists.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(visit);
		try {
			return db.insert(TABLE_VISIT, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(QuestionGroup group) {
		// Returns the group id, or -1 on failure such as a duplicate id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(group);
		try {
			return db.insert(TABLE_QUESTION_GROUP, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Question question) {
		// Returns the question id, or -1 on failure such as a duplicate id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(question);
		try {
			return db.insert(TABLE_QUESTION, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Answer answer) {
		// Returns the generated answer id, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(answer);

		try {
			return db.insert(TABLE_ANSWER, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Payment payment) {
		// Returns the generated payment id, or -1 on failure.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(payment);
		try {
			return db.insert(TABLE_PAYMENT, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Message message) {
		// Returns -1 when message_id is already taken.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(message);
		try {
			return db.insert(TABLE_MESSAGE, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	public long insert(Package pkg) {
		// Returns -1 when the package id is already taken.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(pkg);
		try {
			return db.insert(TABLE_PACKAGE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	// ********************* Update To DB
	// *********************************************************
	public boolean update(Agent agent) {
		// Returns true whenever no exception is thrown, even if no row has that agent_id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(agent);
		try {
			db.update(TABLE_AGENT, values, TABLE_AGENT_ID + "=" + agent.getId(), null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public boolean update(Debt debt) {
		// Matches on debt_id; true even when no row matched.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(debt);
		try {
			db.update(TABLE_DEBT, values, TABLE_DEBT_ID + "=" + debt.getId(), null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public boolean update(Package pkg) {
		// Matches on the package id; true even when no row matched, and custom_data is kept if it
		// could not be serialised.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(pkg);
		try {
			db.update(TABLE_PACKAGE, values, TABLE_PACKAGE_ID + "=" + pkg.getId(), null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	public int update(Order order) {
		// Returns the number of rows changed: 1 when the order exists, 0 when it does not or the
		// update throws.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(order);
		try {
			return db.update(TABLE_ORDER, values, TABLE_ORDER_ID + "=" + order.getId(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean update(Note note) {
		// True whenever no exception is thrown, whether or not a note had that id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(note);

		try {
			db.update(TABLE_NOTE, values, TABLE_NOTE_ID + "=" + note.getId(), null);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean update(Visit visit) {
		// Matches on all three key columns and returns true only if a row actually changed.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(visit);
		String whereClause = TABLE_VISIT_AGENT_ID + "=" + visit.getAgentId() + " AND " + TABLE_VISIT_USER_ID + "=" + visit.getUserId() + " AND " + TABLE_VISIT_ID + "=" + visit.getId();
		try {
			int rs = db.update(TABLE_VISIT, values, whereClause, null);
			if (rs != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public long update(Question question) {
		// Returns the changed row count, 0 also after an exception.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(question);
		long rs = 0;
		try {
			rs = db.update(TABLE_QUESTION, values, TABLE_QUESTION_ID + "=" + question.getId(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	public long update(Answer answer) {
		// Returns the changed row count, 0 also after an exception.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(answer);
		long rs = 0;
		try {
			rs = db.update(TABLE_ANSWER, values, TABLE_ANSWER_ID + "=" + answer.getId(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	public long update(Payment payment) {
		// Returns the changed row count, 0 also after an exception.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(payment);
		long rs = 0;
		try {
			rs = db.update(TABLE_PAYMENT, values, TABLE_PAYMENT_ID + "=" + payment.getId(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	public boolean update(Message message) {
		// True whenever no exception is thrown, whether or not a message had that id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = getContentValues(message);

		try {
			db.update(TABLE_MESSAGE, values, TABLE_MESSAGE_ID + "=" + message.getId(), null);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateDebt(int debtId, long paymentAmount) {
		// Read-modify-write: the stored amount comes from getDebt and paymentAmount is subtracted,
		// so 500000 less 200000 stores 300000. getDebt runs before the try, so debtId must name an
		// existing row.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		long newDebtAmount = getDebt(debtId).getDebt() - paymentAmount;
		// Update new debt amount
		values.put(TABLE_DEBT_DEBT, newDebtAmount);
		try {
			// '=' is a char here; string concatenation turns it into the text =.
			db.update(TABLE_DEBT, values, TABLE_DEBT_ID + '=' + debtId, null);

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// Subtracts the payments made during the visit from the debts they were made against
	public void updateDebtAfterVisit(long visitId) {
		// A single UPDATE: for each debt that has a payment in this visit, the correlated subquery
		// sums that visit's payments against the debt and the sum is taken off. Example: debt 1000
		// with payments 300 and 200 in the visit becomes 500. Running it twice for one visit
		// subtracts twice, and exceptions are not caught.
		SQLiteDatabase db = this.getWritableDatabase();
		// payment_debt_id is debt_id
		String query = " SELECT " + TABLE_PAYMENT_DEBT_ID + " FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_VISIT_ID + "=" + visitId;
		db.execSQL("UPDATE " + TABLE_DEBT + " SET " + TABLE_DEBT_DEBT + "=" + TABLE_DEBT + "." + TABLE_DEBT_DEBT + " - ( SELECT SUM( " + TABLE_PAYMENT_AMOUNT + ") FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT + "." + TABLE_PAYMENT_DEBT_ID + "=" + TABLE_DEBT + "."
				+ TABLE_DEBT_ID + " AND " + TABLE_PAYMENT + "." + TABLE_PAYMENT_VISIT_ID + " = " + visitId + ")" + " WHERE " + TABLE_DEBT_ID + " IN ( " + query + ")");
	}

	public boolean updateNewAgentIdAll(long oldAgentId, long newAgentId) {

		// Moves an agent's records to a new id in six tables: agent, agent_state, orders, notes,
		// answer and agent_debt. agent_state and agent_debt name their agent column agent_id like
		// agent, so they share one map; orders, notes and answers get maps of their own. The
		// updates run one by one without a transaction, so an exception part-way leaves the tables
		// already updated changed; the payment table has no agent column.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_AGENT_ID, newAgentId);

		ContentValues noteValues = new ContentValues();
		noteValues.put(TABLE_NOTE_AGENT_ID, newAgentId);

		ContentValues orderValues = new ContentValues();
		orderValues.put(TABLE_ORDER_AGENT_ID, newAgentId);

		ContentValues answerValues = new ContentValues();
		answerValues.put(TABLE_ANSWER_AGENT_ID, newAgentId);

		try {
			db.update(TABLE_AGENT, values, TABLE_AGENT_ID + "=" + oldAgentId, null);
			db.update(TABLE_VISIT, values, TABLE_VISIT_AGENT_ID + "=" + oldAgentId, null);
			db.update(TABLE_ORDER, orderValues, TABLE_ORDER_AGENT_ID + "=" + oldAgentId, null);
			db.update(TABLE_NOTE, noteValues, TABLE_NOTE_AGENT_ID + "=" + oldAgentId, null);
			db.update(TABLE_ANSWER, answerValues, TABLE_ANSWER_AGENT_ID + "=" + oldAgentId, null);
			db.update(TABLE_DEBT, values, TABLE_AGENT_ID + "=" + oldAgentId, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces a visit id in the visit table (agent_state).
	 * 
	 * @param oldVisitId
	 *            The visit id to replace
	 * @param newVisitId
	 *            Updates with this visit id
	 */
	public boolean updateVisitId(long oldVisitId, long newVisitId) {
		// Only agent_state changes, for every agent and user holding the old id; orders, notes,
		// answers and payments keep it until updateOrderVisitId, updateNoteVisitId,
		// updateAnswerVisitId and updatePaymentVisitId run with the same pair.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_VISIT_ID, newVisitId);
		String whereClause = TABLE_VISIT_ID + " = " + oldVisitId;
		try {
			if (db.update(TABLE_VISIT, values, whereClause, null) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Update visit state
	 * 
	 * @param visitId
	 *            The visit to update
	 * @param newVisitState
	 *            Updates with this state
	 */
	public boolean updateVisitState(long visitId, int newVisitState) {
		// Overload trap: a call with an int first argument, such as updateVisitState(5, 2), binds
		// to the (int, int) overload below and filters by state instead; pass a long such as 5L to
		// reach this one. Every row with the visit id changes.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_VISIT_STATUS, newVisitState);
		String whereClause = TABLE_VISIT_ID + " = " + visitId;
		try {
			if (db.update(TABLE_VISIT, values, whereClause, null) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Update all visit state have a specific status to newVisitState
	 * 
	 * @param oldVisitState
	 *            This state is need to update
	 * @param newVisitState
	 *            Updates with this state
	 * 
	 */
	public boolean updateVisitState(int oldVisitState, int newVisitState) {
		// Returns true when at least one row held oldVisitState, for example every state-7 visit
		// becoming state 3 in one statement.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_VISIT_STATUS, newVisitState);
		String whereClause = TABLE_VISIT_STATUS + " = " + oldVisitState;
		try {
			if (db.update(TABLE_VISIT, values, whereClause, null) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces a visit id in the orders table.
	 * 
	 * @param oldVisitId
	 *            The visit id to replace
	 * @param newVisitId
	 *            Updates with this visit id
	 */
	public boolean updateOrderVisitId(long oldVisitId, long newVisitId) {
		// True only if at least one order carried the old visit id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_ORDER_VISIT_ID, newVisitId);
		String whereClause = TABLE_ORDER_VISIT_ID + " = " + oldVisitId;
		try {
			if (db.update(TABLE_ORDER, values, whereClause, null) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces a visit id in the notes table.
	 * 
	 * @param oldVisitId
	 *            The visit id to replace
	 * @param newVisitId
	 *            Updates with this visit id
	 */
	public boolean updateNoteVisitId(long oldVisitId, long newVisitId) {
		// True only if at least one note carried the old visit id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_NOTE_VISIT_ID, newVisitId);
		String whereClause = TABLE_NOTE_VISIT_ID + " = " + oldVisitId;
		try {
			if (db.update(TABLE_NOTE, values, whereClause, null) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces a visit id in the answer table.
	 * 
	 * @param oldVisitId
	 *            The visit id to replace
	 * @param newVisitId
	 *            Updates with this visit id
	 */
	public boolean updateAnswerVisitId(long oldVisitId, long newVisitId) {
		// True only if at least one answer carried the old visit id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_ANSWER_VISIT_ID, newVisitId);
		String whereClause = TABLE_ANSWER_VISIT_ID + " = " + oldVisitId;
		try {
			if (db.update(TABLE_ANSWER, values, whereClause, null) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Replaces a visit id in the payment table.
	 * 
	 * @param oldVisitId
	 *            The visit id to replace
	 * @param newVisitId
	 *            Updates with this visit id
	 */
	public boolean updatePaymentVisitId(long oldVisitId, long newVisitId) {
		// True only if at least one payment carried the old visit id.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_PAYMENT_VISIT_ID, newVisitId);
		String whereClause = TABLE_PAYMENT_VISIT_ID + " = " + oldVisitId;
		try {
			if (db.update(TABLE_PAYMENT, values, whereClause, null) != 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateMessageId(long oldId, long newId) {
		// message_id is the primary key, so newId must be free; a clash makes update throw and the
		// method return false.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_MESSAGE_ID, newId);
		String whereClause = TABLE_MESSAGE_ID + "=" + oldId;
		try {
			if (db.update(TABLE_MESSAGE, values, whereClause, null) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateUnReadMessage() {
		// Marks every unread message of type off as read; SQLite takes the double-quoted off as a
		// string literal because no column has that name. True only if some row changed.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_MESSAGE_IS_READ, 1);
		String whereClause = TABLE_MESSAGE_IS_READ + " = 0 AND " + TABLE_MESSAGE_TYPE + " = \"off\"";
		try {
			if (db.update(TABLE_MESSAGE, values, whereClause, null) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateMessageContent(long id, String newMessage) {
		// Replaces only the full message text; true only if the id exists.
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TABLE_MESSAGE_FULL_MESSAGE, newMessage);
		String whereClause = TABLE_MESSAGE_ID + " = " + id;
		try {
			if ((db.update(TABLE_MESSAGE, values, whereClause, null)) > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * columnName is both the filter and the target. Rows whose columnName equals oldStatus get
	 * newStatus instead. For example, table payment, column is_send, 0 then 1 changes every 0 in
	 * is_send to 1. Returns true whenever no exception is thrown.
	 */
	public boolean updateSendStatus(String tableName, String columnName, int oldStatus, int newStatus) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(columnName, newStatus);
		try {
			db.update(tableName, values, columnName + "=" + oldStatus, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// ********************* Delete From DB
	// *********************************************************
	public boolean deleteNote(long id) {
		// Only an SQLException is caught; true means the statement ran, even if no note had that
		// id.
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "DELETE FROM " + TABLE_NOTE + " WHERE " + TABLE_NOTE_ID + "=" + id;

		try {
			db.execSQL(sql);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Removes every row but keeps the table; table is spliced in as given and failures reach the
	 * caller.
	 */
	public void deleteAllRowTable(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + table);
	}

	/**
	 * whereClause is appended after the table name as is, so it must start with WHERE, as
	 * deleteVisit's does; an empty string deletes every row.
	 */
	public void deleteRow(String tableName, String whereClause) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + tableName + " " + whereClause);
	}

	/**
	 * Detail lines of the order stay until deleteOrderDetailByOrderId runs with the same id.
	 */
	public void deleteOrder(long orderId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_ORDER + " WHERE " + TABLE_ORDER_ID + "=" + orderId);
	}

	public void deleteOrderDetailByOrderId(long orderId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_ORDER_DETAIL + " WHERE " + TABLE_ORDER_DETAIL_ORDER_ID + "=" + orderId);
	}

	/**
	 * Passes no WHERE clause, so it empties the whole message table.
	 */
	public int deleteOldMessage() {
		SQLiteDatabase db = this.getWritableDatabase();
		return db.delete(TABLE_MESSAGE, null, null);
	}

	public void deleteAnswer(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_ANSWER + " WHERE " + TABLE_ANSWER_ID + "=" + id);
	}

	public void deletePayment(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_ID + "=" + id);
	}

	public void deletePackage(long id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_PACKAGE + " WHERE " + TABLE_PACKAGE_ID + "=" + id);
	}

	/**
	 * Removes every package with that status, whatever its user.
	 */
	public void deletePackages(int status) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_PACKAGE + " WHERE " + TABLE_PACKAGE_STATUS + "=" + status);
	}

	public void deleteMessage(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DELETE FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_ID + "=" + id);
	}

	// Get for DB
	// *********************************************************
	public ArrayList<Agent> getAgents() {
		// Null, not an empty list, when the table is empty.
		String sql = "SELECT * FROM " + TABLE_AGENT;
		return queryAgents(sql);
	}

	public ArrayList<Agent> getAgentsByName(String name, long startIndex) {
		// Thêm dấu % vào đầu và cuối $code để có thể search được phần chính xác
		// của
		// khach hang trong danh sach khách hang thay vì giữ nguyên và search
		// chính xác 100 của code khách hàng
		String sql = "SELECT * FROM " + TABLE_AGENT + " WHERE LOWER(" + TABLE_AGENT_NAME_ASCII + ") LIKE LOWER('%" + StringUtil.removeAccent(name.trim()).replace("'", "''") + "%') OR LOWER(" + TABLE_AGENT_CLIENT_CODE + ") LIKE LOWER('%" + StringUtil.removeAccent(name.trim()).replace("'", "''")
				+ "%') OR LOWER(" + TABLE_AGENT_ADDRESS + ") LIKE LOWER('%" + StringUtil.removeAccent(name.trim()).replace("'", "''") + "%') ORDER BY LOWER(" + TABLE_AGENT_NAME_ASCII + ") ASC " + " LIMIT 50 OFFSET " + startIndex;
		// The search text is trimmed, stripped of accents, has its single quotes doubled so it
		// stays inside the SQL string, and is matched case-insensitively anywhere in name_ascii,
		// client_code or address. Results come 50 at a time sorted by name_ascii; startIndex is
		// the number of rows to skip, so 50 gives the second page.
		return queryAgents(sql);
	}

	public ArrayList<Agent> getAgentsByLatLng(String name, double lat, double lng, long startIndex) {
		// Thêm dấu % vào đầu và cuối $code để có thể search được phần chính xác
		// của
		// khach hang trong danh sach khách hang thay vì giữ nguyên và search
		// chính xác 100 của code khách hàng
		String sql = "SELECT * FROM " + TABLE_AGENT + " WHERE LOWER(" + TABLE_AGENT_NAME_ASCII + ") LIKE LOWER('%" + StringUtil.removeAccent(name).trim().replace("'", "''") + "%')  OR LOWER(" + TABLE_AGENT_CLIENT_CODE + ") LIKE LOWER('%" + StringUtil.removeAccent(name.trim()).replace("'", "''")
				+ "%') OR LOWER(" + TABLE_AGENT_ADDRESS + ") LIKE LOWER('%" + StringUtil.removeAccent(name.trim()).replace("'", "''") + "%') ORDER BY (ABS(" + lat + " - " + TABLE_AGENT_LATITUDE + ") + ABS(" + lng + " - " + TABLE_AGENT_LONGITUDE + ")) ASC" + " LIMIT 50 OFFSET "
				+ startIndex;
		// Same filter, but nearest first by |lat − latitude| + |lng − longitude| in degrees: from
		// (10.1, 105.8) an agent at (10.0, 106.0) scores 0.1 + 0.2 = 0.3. lat and lng are spliced
		// in as Java's decimal text.
		return queryAgents(sql);
	}

	public long getAgentsByNameCount(String name) {
		long count = 0;
		// Counts matches on name_ascii alone, while getAgentsByName also matches client_code and
		// address; the ORDER BY has no effect on a count, and any exception yields 0.
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT COUNT(*) FROM " + TABLE_AGENT + " WHERE LOWER(" + TABLE_AGENT_NAME_ASCII + ") LIKE LOWER('%" + StringUtil.removeAccent(name.trim()).replace("'", "''") + "%') ORDER BY " + TABLE_AGENT_NAME + " ASC";
		try {
			count = DatabaseUtils.longForQuery(db, sql, null);
		} catch (Exception e) {
		}
		return count;
	}

	public long getAgentsByLatLngCount(String name, double lat, double lng) {
		long count = 0;
		// The coordinates appear only in the ORDER BY, so they do not change the count.
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT COUNT(*) FROM " + TABLE_AGENT + " WHERE LOWER(" + TABLE_AGENT_NAME_ASCII + ") LIKE LOWER('%" + StringUtil.removeAccent(name).trim().replace("'", "''") + "%')  ORDER BY ABS(" + lat + " - " + TABLE_AGENT_LATITUDE + ") + ABS(" + lng + " - "
				+ TABLE_AGENT_LONGITUDE + ") ASC";
		try {
			count = DatabaseUtils.longForQuery(db, sql, null);
		} catch (Exception e) {
		}
		return count;
	}

	public Agent getAgent(long agentId) {
		// Null when no agent has that id.
		String sql = "SELECT * FROM " + TABLE_AGENT + " WHERE " + TABLE_AGENT_ID + "=" + agentId;
		return (Agent) queryObject(TABLE_AGENT, sql);
	}

	public Debt getDebt(long debtId) {
		// Null when no debt has that id; updateDebt reads the amount through here.
		String sql = "SELECT * FROM " + TABLE_DEBT + " WHERE " + TABLE_DEBT_ID + "=" + debtId;
		return (Debt) queryObject(TABLE_DEBT, sql);
	}

	public ArrayList<Debt> getDebts(long agentId) {
		// Get only debt greater than 0
		String sql = "SELECT * FROM " + TABLE_DEBT + " WHERE " + TABLE_AGENT_ID + "=" + agentId + " AND " + TABLE_DEBT_DEBT + "> 0";
		// Null when the agent has no positive debt.
		return queryDebts(sql);
	}

	public ArrayList<Debt> getDebtsHistoryHasPayment(long visitId) {
		// Debts that received a payment during the visit, latest debt time first; null when there
		// are none.
		String sql = "SELECT * FROM " + TABLE_DEBT + " WHERE " + TABLE_DEBT_ID + " IN (SELECT " + TABLE_PAYMENT_DEBT_ID + " FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_VISIT_ID + "=" + visitId + " ) ORDER BY " + TABLE_DEBT_DATE + " DESC";
		return queryDebts(sql);
	}

	public ArrayList<Category> getAllCategories() {
		// Null when there are no categories.
		String sql = "SELECT * FROM " + TABLE_CATEGORY;
		return queryCategorys(sql);
	}

	// Agent id -2147483648 marks quick-note visits
	public ArrayList<Visit> getPendingVisits(long userId) {
		// -2147483648 is Integer.MIN_VALUE.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_USER_ID + "=" + userId + " AND " + TABLE_VISIT_AGENT_ID + "!=-2147483648 AND (" + TABLE_VISIT_STATUS + "=3 OR "
				+ TABLE_VISIT_STATUS + "=2)";
		// Visits in state 2 or 3 for the user, quick-note visits left out; an empty list when none
		// match.
		return queryVisits(sql);
	}

	public ArrayList<Visit> getVisitQuickNoteBySendStatus(long userId, int sendStatus) {
		// sendStatus is compared with the state column, the same one updateVisitState writes, and
		// only quick-note visits are returned.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_STATUS + "=" + sendStatus + " AND " + TABLE_VISIT_USER_ID + "=" + userId + " AND " + TABLE_VISIT_AGENT_ID + " = -2147483648";
		return queryVisits(sql);
	}

	public ArrayList<Visit> getVisitQuickNotes(long userId) {
		// Every quick-note visit of the user, whatever its state.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_USER_ID + "=" + userId + " AND " + TABLE_VISIT_AGENT_ID + " = -2147483648";
		return queryVisits(sql);
	}

	// Visits in state 7 (saved but not yet sent)
	public ArrayList<Visit> getVisitUploadPending(long userId) {
		// Empty list, not null, when nothing matches.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_STATUS + "=7 AND " + TABLE_VISIT_USER_ID + "=" + userId;
		return queryVisits(sql);
	}

	// Visits in state 9 (waiting for a location)
	public ArrayList<Visit> getVisitWaitingLocation(long userId) {
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_STATUS + "=9 AND " + TABLE_VISIT_USER_ID + "=" + userId;
		return queryVisits(sql);
	}

	/**
	 * @param userId
	 * @param agentId
	 * @param status If status is -1, select all visits of user and agent
	 */
	public ArrayList<Visit> getVisits(long userId, long agentId, int status) {
		// Agent and user always filter; the state filter is appended only when status is not -1.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_AGENT_ID + "=" + agentId + " AND " + TABLE_VISIT_USER_ID + "=" + userId;
		if (status != -1) {
			sql += " AND " + TABLE_VISIT_STATUS + "= " + status;
		}
		return queryVisits(sql);
	}

	public ArrayList<Visit> getVisitsForActivity(long userId) {
		// Every visit of the user except quick-note visits, in any state.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_USER_ID + "=" + userId + " AND " + TABLE_VISIT_AGENT_ID + "<>-2147483648";
		return queryVisits(sql);
	}

	public ArrayList<Visit> getNegativeAgentIdVisits(long userId) {
		// agent_id < 0 also takes in quick-note visits, whose marker id is negative, unlike
		// getPendingVisits which leaves them out.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_USER_ID + "=" + userId + " AND " + TABLE_VISIT_AGENT_ID + "<" + 0 + " AND (" + TABLE_VISIT_STATUS + "=3 OR " + TABLE_VISIT_STATUS + "=2)";
		return queryVisits(sql);
	}

	public Visit getVisit(long visitId, long agentId) {
		// No user filter: if two users share these ids, queryObject returns whichever row comes
		// first.
		String sql = "SELECT * FROM " + TABLE_VISIT + " WHERE " + TABLE_VISIT_AGENT_ID + "=" + agentId + " AND " + TABLE_VISIT_ID + "=" + visitId;
		return (Visit) queryObject(TABLE_VISIT, sql);
	}

	public int getAgentSmallestAgentId() {
		// An aggregate without GROUP BY always yields one row, so moveToFirst succeeds; with no
		// agents MIN is NULL, which getInt reads as 0. The id is narrowed to int.
		SQLiteDatabase db = this.getReadableDatabase();
		int minAgentId = 0;
		String query = "SELECT MIN(" + TABLE_AGENT_ID + ") AS " + TABLE_AGENT_ID + " FROM " + TABLE_AGENT;
		try {
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst() && cursor.isFirst()) {
				int columnIndex = cursor.getColumnIndex(TABLE_AGENT_ID);
				if (columnIndex > -1) {
					minAgentId = cursor.getInt(columnIndex);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return minAgentId;
	}

	public int getSmallestVisitId() {
		// The alias new_id names the result column; an empty table gives NULL, read as 0.
		SQLiteDatabase db = this.getReadableDatabase();
		int min = 0;
		String query = "SELECT MIN(" + TABLE_VISIT_ID + ") AS new_id" + " FROM " + TABLE_VISIT;
		try {
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst() && cursor.isFirst()) {
				int columnIndex = cursor.getColumnIndex("new_id");
				if (columnIndex > -1) {
					min = cursor.getInt(columnIndex);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return min;
	}

	public Note getNoteById(long id) {
		// Null when no note has that id.
		String sql = "SELECT * FROM " + TABLE_NOTE + " WHERE " + TABLE_NOTE_ID + "=" + id;
		return (Note) queryObject(TABLE_NOTE, sql);
	}

	public Note getLastestNote() {
		// Note ids only grow under AUTOINCREMENT, so the highest is the last inserted; null for an
		// empty table.
		String sql = "SELECT * FROM " + TABLE_NOTE + " ORDER BY " + TABLE_NOTE_ID + " DESC" + " LIMIT 1;";
		return (Note) queryObject(TABLE_NOTE, sql);
	}

	public ArrayList<Note> getNotesByVisitId(long userId, long agentId, long visitId) {
		// Filters on user, agent and visit together; null when none match.
		String sql = "SELECT * FROM " + TABLE_NOTE + " WHERE " + TABLE_NOTE_USER_ID + "=" + userId + " AND " + TABLE_NOTE_AGENT_ID + "=" + agentId + " AND " + TABLE_NOTE_VISIT_ID + "=" + visitId;
		return queryNotes(sql);
	}

	public ArrayList<Note> getNotes(long userId, long visitId) {
		// Like getNotesByVisitId without the agent filter.
		String sql = "SELECT * FROM " + TABLE_NOTE + " WHERE " + TABLE_NOTE_USER_ID + "=" + userId + " AND " + TABLE_NOTE_VISIT_ID + "=" + visitId;
		return queryNotes(sql);
	}

	public ArrayList<Order> getOrderByVisitId(long userId, long visitId) {
		// Same rows as getOrders, newest order_date first.
		String sql = "SELECT * FROM " + TABLE_ORDER + " WHERE " + TABLE_ORDER_USER_ID + "=" + userId + " AND " + TABLE_ORDER_VISIT_ID + "=" + visitId + " ORDER BY " + TABLE_ORDER_DATE + " DESC";
		return queryOrders(sql);
	}

	public ArrayList<Order> getOrders(long userId, long visitId) {
		// Unsorted; null when the visit has no orders.
		String sql = "SELECT * FROM " + TABLE_ORDER + " WHERE " + TABLE_ORDER_USER_ID + "=" + userId + " AND " + TABLE_ORDER_VISIT_ID + "=" + visitId;
		return queryOrders(sql);
	}

	/**
	 * Return list order can be made payment at the time, an order can take a
	 * payment while its total is greater than the paid amount
	 */
	public ArrayList<Order> getOrderCanMakePayment(int userId, int agentId) {
		// Compares two columns of the same row: total 500 with paid_amount 200 qualifies, total
		// 500 with paid_amount 500 does not.
		String sql = "SELECT * FROM " + TABLE_ORDER + " WHERE " + TABLE_ORDER_USER_ID + "=" + userId + " AND " + TABLE_ORDER_AGENT_ID + "=" + agentId + " AND " + TABLE_ORDER_TOTAL + ">" + TABLE_ORDER_PAID_AMOUNT;
		return queryOrders(sql);
	}

	public Order getLastestOrder() {
		// The highest order_id is the most recently inserted order; null for an empty table.
		String sql = "SELECT * FROM " + TABLE_ORDER + " ORDER BY " + TABLE_ORDER_ID + " DESC" + " LIMIT 1;";
		return (Order) queryObject(TABLE_ORDER, sql);
	}

	public ArrayList<OrderDetail> getOrderDetailByOrderId(long orderId) {
		// Null when the order has no lines.
		String sql = "SELECT * FROM " + TABLE_ORDER_DETAIL + " WHERE " + TABLE_ORDER_DETAIL_ORDER_ID + "=" + orderId;
		return queryOrderDetails(sql);
	}

	public long getOrderTotalPrice(long orderId) {
		SQLiteDatabase db = this.getReadableDatabase();
		long totalPrice = 0;
		// Sums unit price times quantity over the order's lines: lines of 3 × 10000 and 1 × 25000
		// give 55000. An order without lines gives NULL, which getLong reads as 0.
		String query = "SELECT SUM(" + TABLE_ORDER_DETAIL_PRODUCT_PRICE + "*" + TABLE_ORDER_DETAIL_QUANTITY + ") AS total_price" + " FROM " + TABLE_ORDER_DETAIL + " WHERE " + TABLE_ORDER_DETAIL_ORDER_ID + "=" + orderId;

		try {
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				// The aggregate yields a single row, so the loop body runs once.
				do {
					int columnIndex = cursor.getColumnIndex("total_price");
					totalPrice = cursor.getLong(columnIndex);

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return totalPrice;
	}

	public int getOrderProductQuantity(long orderId) {
		SQLiteDatabase db = this.getReadableDatabase();
		int totalQuantity = 0;
		// Sums the quantities, so lines of 3 and 1 give 4; no lines gives NULL, read as 0.
		String query = "SELECT SUM(" + TABLE_ORDER_DETAIL_QUANTITY + ") AS quantity" + " FROM " + TABLE_ORDER_DETAIL + " WHERE " + TABLE_ORDER_DETAIL_ORDER_ID + "=" + orderId;

		try {
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst() && !cursor.isAfterLast()) {
				do {
					int columnIndex = cursor.getColumnIndex("quantity");
					totalQuantity = cursor.getInt(columnIndex);

				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return totalQuantity;
	}

	public Order getOrder(long userId, long agentId, long orderId) {
		// Null unless the order also belongs to that user and agent.
		String sql = "SELECT * FROM " + TABLE_ORDER + " WHERE " + TABLE_ORDER_USER_ID + "=" + userId + " AND " + TABLE_ORDER_AGENT_ID + "=" + agentId + " AND " + TABLE_ORDER_ID + "=" + orderId;
		return (Order) queryObject(TABLE_ORDER, sql);
	}

	public Order getOrder(long orderId) {
		// Looks the order up by id alone.
		String sql = "SELECT * FROM " + TABLE_ORDER + " WHERE " + TABLE_ORDER_ID + "=" + orderId;
		return (Order) queryObject(TABLE_ORDER, sql);
	}

	public ArrayList<Product> getAllProducts() {
		// Sorted by name; an empty list, not null, when there are no products.
		String sql = "SELECT * FROM " + TABLE_PRODUCT + " ORDER BY " + TABLE_PRODUCT_NAME;
		return queryProducts(sql);
	}

	public Product getProductById(long productId) {
		// Null when no product has that id.
		String sql = "SELECT * FROM " + TABLE_PRODUCT + " WHERE " + TABLE_PRODUCT_ID + "=" + productId + " ORDER BY " + TABLE_PRODUCT_NAME;
		return (Product) queryObject(TABLE_PRODUCT, sql);
	}

	public ArrayList<Product> getProductByCategory(long catId) {
		// Empty list when the category has no products.
		String sql = "SELECT * FROM " + TABLE_PRODUCT + " WHERE " + TABLE_PRODUCT_CATEGORY_ID + "=" + catId + " ORDER BY " + TABLE_PRODUCT_NAME;
		return queryProducts(sql);
	}

	public ArrayList<QuestionGroup> getAllQuestionGroup() {
		// Null when there are no groups.
		String sql = "SELECT * FROM " + TABLE_QUESTION_GROUP;
		return queryQuestionGroups(sql);
	}

	public ArrayList<Question> getQuestionByGroup(long groupId) {
		// Null when the group has no questions.
		String sql = "SELECT * FROM " + TABLE_QUESTION + " WHERE " + TABLE_QUESTION_QUESTION_GROUP_ID + "=" + groupId;
		return queryQuestions(sql);
	}

	public ArrayList<Question> getAllQuestion() {
		String sql = "SELECT * FROM " + TABLE_QUESTION;
		return queryQuestions(sql);
	}

	public Question getQuestionById(int questionId) {
		// Null when no question has that id.
		String sql = "SELECT * FROM " + TABLE_QUESTION + " WHERE " + TABLE_QUESTION_ID + "=" + questionId;
		return (Question) queryObject(TABLE_QUESTION, sql);
	}

	public Answer getAnswerByQuestion(long agentId, long questionId, long visitId) {
		// First answer matching agent, question and visit; null if none.
		String sql = "SELECT * FROM " + TABLE_ANSWER + " WHERE " + TABLE_ANSWER_AGENT_ID + "=" + agentId + " AND " + TABLE_ANSWER_QUESTION_ID + "=" + questionId + " AND " + TABLE_ANSWER_VISIT_ID + "=" + visitId;
		return (Answer) queryObject(TABLE_ANSWER, sql);
	}

	public boolean hasAnswerByVisit(long visitId) {
		// queryAnswers returns null for no rows, so a non-null list means at least one answer
		// exists.
		String sql = "SELECT * FROM " + TABLE_ANSWER + " WHERE " + TABLE_ANSWER_VISIT_ID + "=" + visitId;
		ArrayList<Answer> answers = queryAnswers(sql);
		return answers != null;
	}

	public ArrayList<QuestionGroup> getQuestionGroupByVid(int agentId, int visitId) {
		// An implicit join that yields one row per answer of this visit and agent whose question
		// belongs to a group, with the group's, question's and answer's columns side by side.
		String sql = "SELECT * FROM " + TABLE_QUESTION_GROUP + "," + TABLE_QUESTION + "," + TABLE_ANSWER + " WHERE " + TABLE_ANSWER + "." + TABLE_ANSWER_VISIT_ID + "=" + visitId + " AND " + TABLE_ANSWER + "." + TABLE_ANSWER_AGENT_ID + "=" + agentId + " AND " + TABLE_ANSWER + "."
				+ TABLE_ANSWER_QUESTION_ID + "=" + TABLE_QUESTION + "." + TABLE_QUESTION_ID + " AND " + TABLE_QUESTION + "." + TABLE_QUESTION_QUESTION_GROUP_ID + "=" + TABLE_QUESTION_GROUP + "." + TABLE_QUESTION_GROUP_ID;
		return queryQuestionGroups(sql);
	}

	public ArrayList<Message> getMessageBySendStatus(int sendStatus) {
		// Only messages whose sender is 'me' and whose send_status equals the argument.
		String sql = "SELECT * FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_SEND_STATUS + "=" + sendStatus + " AND " + TABLE_MESSAGE_FROM + "= 'me'";
		return queryMessages(sql);
	}

	public Message getMessageById(long messageId) {
		// Null when no message has that id.
		String sql = "SELECT * FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_ID + "=" + messageId;
		return (Message) queryObject(TABLE_MESSAGE, sql);
	}

	public long getMessagesCount(String type) {
		// type is spliced between double quotes and read by SQLite as a string; any exception
		// gives 0.
		SQLiteDatabase db = this.getWritableDatabase();
		long count = 0;
		String sql = "SELECT COUNT(*) FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_TYPE + "=\"" + type + "\"";
		try {
			count = DatabaseUtils.longForQuery(db, sql, null);
		} catch (Exception e) {
		}
		return count;
	}

	public ArrayList<Message> getAllMessages(String type, String sort) {
		// sort is pasted after ORDER BY message_date, so it must be ASC or DESC; at most 50 rows
		// come back.
		String sql = "SELECT * FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_TYPE + "=\"" + type + "\" ORDER BY " + TABLE_MESSAGE_DATE + " " + sort + " LIMIT 50";
		return queryMessages(sql);
	}

	public int getUnReadNotice() {
		// Counts unread messages of type on by fetching the rows and taking the cursor's count; 0
		// when none.
		SQLiteDatabase db = this.getReadableDatabase();
		int count = 0;
		String sql = "SELECT * FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_TYPE + "=\"" + "on\" AND " + TABLE_MESSAGE_IS_READ + "=0";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public int getUnReadMessages() {
		// Counts unread messages of type off whose sender is not 'me'.
		SQLiteDatabase db = this.getReadableDatabase();
		int count = 0;
		String sql = "SELECT * FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_TYPE + "=\"" + "off\"" + " AND " + TABLE_MESSAGE_FROM + "!=\"me\" AND " + TABLE_MESSAGE_IS_READ + "=0";
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public ArrayList<Message> getMessagesLimit(String type, long startIndex) {
		// Pages of 50, highest message_id first; startIndex rows are skipped, so 100 gives the
		// third page.
		String sql = "SELECT * FROM " + TABLE_MESSAGE + " WHERE " + TABLE_MESSAGE_TYPE + "=\"" + type + "\" ORDER BY " + TABLE_MESSAGE_ID + " DESC" + " LIMIT 50 OFFSET " + startIndex;
		return queryMessages(sql);
	}

	public int getSmallestMessageId() {
		// Smallest message_id, narrowed to int; an empty table gives NULL, read as 0.
		SQLiteDatabase db = this.getReadableDatabase();
		int min = 0;
		String query = "SELECT MIN(" + TABLE_MESSAGE_ID + ") AS new_id" + " FROM " + TABLE_MESSAGE;
		try {
			Cursor cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst() && cursor.isFirst()) {
				int columnIndex = cursor.getColumnIndex("new_id");
				if (columnIndex > -1) {
					min = cursor.getInt(columnIndex);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return min;
	}

	/**
	 * @param agentId
	 * @param sendState send state of the answers
	 */
	public ArrayList<QuestionGroup> getQuestionGroupByState(int agentId, int sendState) {
		// is_send and aid stay unqualified, which works because, of the three joined tables, only
		// answer has columns by those names.
		String sql = "SELECT * FROM " + TABLE_QUESTION_GROUP + "," + TABLE_QUESTION + "," + TABLE_ANSWER + " WHERE " + TABLE_QUESTION + "." + TABLE_QUESTION_QUESTION_GROUP_ID + "=" + TABLE_QUESTION_GROUP + "." + TABLE_QUESTION_GROUP_ID + " AND " + TABLE_ANSWER
				+ "." + TABLE_ANSWER_QUESTION_ID + "=" + TABLE_QUESTION + "." + TABLE_QUESTION_ID + " AND " + TABLE_ANSWER_IS_SEND + "=" + sendState + " AND " + TABLE_ANSWER_AGENT_ID + "=" + agentId;
		return queryQuestionGroups(sql);
	}

	/**
	 * @param sendState send state of the payments
	 */
	public ArrayList<Payment> getPaymentsByState(int sendState) {
		// Null when no payment has that send state.
		String sql = "SELECT * FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_IS_SEND + "=" + sendState;
		return queryPayments(sql);
	}

	public ArrayList<Payment> getPaymentsByVisitId(int visitId) {
		// Newest date first; null when the visit has no payments.
		String sql = "SELECT * FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_VISIT_ID + " = " + visitId + " ORDER BY " + TABLE_PAYMENT_DATE + " DESC";
		return queryPayments(sql);
	}

	public ArrayList<Payment> getPaymentsByVisitIdAndDebtId(long visitId, long debtId) {
		// Payments of one visit against one debt, newest date first.
		String sql = "SELECT * FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_VISIT_ID + " = " + visitId + " AND " + TABLE_PAYMENT_DEBT_ID + " = " + debtId + " ORDER BY " + TABLE_PAYMENT_DATE + " DESC";
		return queryPayments(sql);
	}

	/**
	 * @param visitId
	 * @param sendState
	 *            send state of the payments; -1 selects all of them
	 */
	public ArrayList<Payment> getPaymentsByVisitId(int visitId, int sendState) {
		String sql = "SELECT * FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_VISIT_ID + " = " + visitId;
		if (sendState != -1) {
			sql += " AND " + TABLE_PAYMENT_IS_SEND + " = " + sendState;
		}
		sql += " ORDER BY " + TABLE_PAYMENT_DATE + " DESC";
		return queryPayments(sql);
	}

	public Payment getPayment(int paymentId) {
		// Null when no payment has that id.
		String sql = "SELECT * FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_ID + "=" + paymentId;
		return (Payment) queryObject(TABLE_PAYMENT, sql);
	}

	public ArrayList<Payment> getPaymentByVisitId(long visitId) {
		// Same rows as getPaymentsByVisitId but unsorted and with a long id.
		String sql = "SELECT * FROM " + TABLE_PAYMENT + " WHERE " + TABLE_PAYMENT_VISIT_ID + "=" + visitId;
		return queryPayments(sql);
	}

	/**
	 * @param sendStatus
	 *            send status of the packages
	 */
	public ArrayList<Package> getPackagesBySendStatus(long userId, int sendStatus) {
		// Null when the user has no package with that send status.
		String sql = "SELECT * FROM " + TABLE_PACKAGE + " WHERE " + TABLE_PACKAGE_SEND_STATUS + "=" + sendStatus + " AND " + TABLE_PACKAGE_USER_ID + "=" + userId;
		return queryPackages(sql);
	}

	public ArrayList<Package> getPackagesByStatus(long userId, String keyword, int status) {
		// keyword is trimmed and has its quotes doubled but, unlike the agent search, accents are
		// not stripped; it is matched case-insensitively in recipient, name or address, latest
		// delivery_time first, and must not be null.
		String sql = "SELECT * FROM " + TABLE_PACKAGE + " WHERE " + TABLE_PACKAGE_STATUS + "=" + status + " AND " + TABLE_PACKAGE_USER_ID + "=" + userId + " AND ( " + " LOWER(" + TABLE_PACKAGE_RECIPIENT + ") LIKE LOWER('%" + keyword.trim().replace("'", "''") + "%') " + " OR "
				+ " LOWER(" + TABLE_PACKAGE_NAME + ") LIKE LOWER('%" + keyword.trim().replace("'", "''") + "%') " + " OR " + " LOWER(" + TABLE_PACKAGE_ADDRESS + ") LIKE LOWER('%" + keyword.trim().replace("'", "''") + "%') " + " ) ORDER BY " + TABLE_PACKAGE_DELIVERY_TIME + " DESC";
		return queryPackages(sql);
	}

	/* Get packages whose status is not 0 */
	public ArrayList<Package> getPackagesActivity(long userId) {
		String sql = "SELECT * FROM " + TABLE_PACKAGE + " WHERE " + TABLE_PACKAGE_STATUS + "<>" + 0 + " AND " + TABLE_PACKAGE_USER_ID + "=" + userId;
		return queryPackages(sql);
	}

	public int getProcessingPackages(long userId) {
		// Counts the user's packages with status 0 by fetching them and taking the cursor's count.
		SQLiteDatabase db = this.getReadableDatabase();
		String sql = "SELECT * FROM " + TABLE_PACKAGE + " WHERE " + TABLE_PACKAGE_STATUS + "=" + 0 + " AND " + TABLE_PACKAGE_USER_ID + "=" + userId;
		int count = 0;
		try {
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public Package getPackage(long packageId) {
		// Null when no package has that id.
		String sql = "SELECT * FROM " + TABLE_PACKAGE + " WHERE " + TABLE_PACKAGE_ID + "=" + packageId;
		return (Package) queryObject(TABLE_PACKAGE, sql);
	}

	public void deleteAllData() {
		// Empties all fourteen tables one statement at a time, outside any transaction, keeping
		// the schema.
		deleteAllRowTable(TABLE_AGENT);
		deleteAllRowTable(TABLE_CATEGORY);
		deleteAllRowTable(TABLE_PRODUCT);
		deleteAllRowTable(TABLE_ORDER);
		deleteAllRowTable(TABLE_ORDER_DETAIL);
		deleteAllRowTable(TABLE_NOTE);
		deleteAllRowTable(TABLE_VISIT);
		deleteAllRowTable(TABLE_QUESTION_GROUP);
		deleteAllRowTable(TABLE_QUESTION);
		deleteAllRowTable(TABLE_ANSWER);
		deleteAllRowTable(TABLE_PAYMENT);
		deleteAllRowTable(TABLE_MESSAGE);
		deleteAllRowTable(TABLE_DEBT);
		deleteAllRowTable(TABLE_PACKAGE);
	}

	public void deleteVisit(long visitId) {
		// Each of the five tables names its visit column visit_id, so one WHERE clause serves them
		// all; matching rows of every agent and user are removed.
		String where = " WHERE " + TABLE_VISIT_ID + " = " + visitId;

		// Delete
		deleteRow(TABLE_VISIT, where);
		deleteRow(TABLE_NOTE, where);
		deleteRow(TABLE_ORDER, where);
		deleteRow(TABLE_ANSWER, where);
		deleteRow(TABLE_PAYMENT, where);
	}
}
