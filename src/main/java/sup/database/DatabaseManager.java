/*
 * Keeps a local SQLite database named db_info with three tables: medicine rows (yaos), store rows
 * (Stores) and a small MESSAGE_GUID table that records the latest GUID number for each action
 * name. A caller first runs openWritableDataBase or openReadableDataBase, which stores the handle
 * in mSQLiteDatabase. Every insert, update, delete and find method then works through that shared
 * handle, and closeDataBase releases it through the nested helper. Entity objects are flattened
 * into ContentValues for writes. Finders either read one value and close their cursor, or return
 * the open cursor to the caller.
 */
package sup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sup.yao.biz.constants.StoreInfo;
import sup.yao.biz.constants.YaoInfo;

public class DatabaseManager {

	/**
	 * Column names of the MESSAGE_GUID table. They are package-private so other classes in this
	 * package can use them.
	 */
	static final String ACTION = "ACTION_NAME";
	static final String GUID = "GUID";

	/**
	 * Key column of the GUID table, spelled "_ID", while the yao and store tables use "_id".
	 * SQLite matches column names without regard to case.
	 */
	static final String ID = "_ID";
	private static final String DB_NAME = "db_info";
	/**
	 * When this is raised, SQLiteOpenHelper calls onUpgrade on databases that were created with a
	 * lower version.
	 */
	private static final int DB_VERSION = 5;
	private static final String ID_STORE = "_id";
	public static final String ID_YAO = "_id";
	private static final String STORE_ADDRESS = "Store_address";
	private static final String STORE_DESCRIPTION = "Store_description";
	private static final String STORE_EMAIL = "Store_email";
	private static final String STORE_ID = "Store_id";
	private static final String STORE_IMAGE = "Store_image";
	/**
	 * Holds the value from getStore_longitude despite its spelling.
	 */
	private static final String STORE_LANGITUDE = "Store_langitude";
	private static final String STORE_LATITUDE = "Store_latitude";
	private static final String STORE_NAME = "Store_name";
	private static final String STORE_PHONE = "Store_phone";
	private static final String STORE_TELE = "Store_tele";
	static final String TABLE_NAME_GUID = "MESSAGE_GUID";
	private static final String TABLE_NAME_STORE = "Stores";
	private static final String TABLE_NAME_YAO = "yaos";
	private static final String VIP = "Vip";
	private static final String YAO_COMPANY = "yao_company";
	private static final String YAO_CONTENT = "yao_content";
	private static final String YAO_DESCRIPTION = "yao_description";
	private static final String YAO_ID = "yao_id";
	private static final String YAO_IMAGE = "yao_image";
	private static final String YAO_NAME = "yao_name";
	private static final String YAO_PRICE = "yao_price";
	private static final String YAO_RULE = "yao_rule";
	private static final String YAO_STORE = "yao_store";
	private static final String YAO_VIP = "yao_vip";
	static final String DB_CREATE_GUID = "CREATE TABLE " + TABLE_NAME_GUID + "("
			+ ID + " integer primary key ," + GUID + " integer," + ACTION
			+ " varchar);";
	/**
	 * findStoreNameByID reads cursor index 1 and so relies on this column order, with _id at 0 and
	 * Store_name at 1.
	 */
	private static final String DB_CREATE_STORE = "CREATE TABLE "
			+ TABLE_NAME_STORE + " (" + ID_STORE + " integer primary key ,"
			+ STORE_NAME + "  varchar," + STORE_LATITUDE + "  double,"
			+ STORE_LANGITUDE + "  double," + STORE_TELE + "  varchar,"
			+ STORE_ADDRESS + " varchar," + STORE_DESCRIPTION + "  varchar,"
			+ STORE_ID + " integer," + STORE_IMAGE + " varchar," + STORE_EMAIL
			+ " varchar," + STORE_PHONE + " varchar," + VIP + " integer);";
	/**
	 * Index-based reads rely on this column order: findYaoNameByID reads yao_name at index 1 and
	 * findYaoInfoByYaoIDandStoreName reads yao_store at index 5. Reordering the columns breaks
	 * both.
	 */
	private static final String DB_CREATE_YAO = "CREATE TABLE " + TABLE_NAME_YAO
			+ " (" + ID_YAO + " integer primary key ," + YAO_NAME
			+ "  varchar," + YAO_PRICE + "  varchar," + YAO_RULE + "  varchar,"
			+ YAO_COMPANY + "  varchar," + YAO_STORE + "  varchar,"
			+ YAO_DESCRIPTION + "  varchar," + YAO_IMAGE + " varchar," + YAO_ID
			+ "  integer," + YAO_CONTENT + " varchar," + YAO_VIP + " integer);";

	private Context mContext = null;
	/**
	 * Stays null until one of the open methods runs, so any data method called before that throws
	 * a NullPointerException.
	 */
	public SQLiteDatabase mSQLiteDatabase = null;
	private DataManagementHelper mDatabaseHelper = null;

	public DatabaseManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Builds a new helper on each call. On first use getWritableDatabase creates the file, or
	 * upgrades it, through onCreate or onUpgrade.
	 */
	public void openWritableDataBase() throws SQLException {
		mDatabaseHelper = new DataManagementHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
	}

	public void openReadableDataBase() throws SQLException {
		mDatabaseHelper = new DataManagementHelper(mContext);
		mSQLiteDatabase = mDatabaseHelper.getReadableDatabase();
	}

	/**
	 * Needs a prior open call, because mDatabaseHelper is null until then. The mSQLiteDatabase
	 * field still points at the closed handle afterwards.
	 */
	public void closeDataBase() throws SQLException {
		mDatabaseHelper.close();
	}

	/**
	 * These schema helpers run on the db they are given, not on mSQLiteDatabase, so they also work
	 * inside helper callbacks.
	 */
	public void create_tableYao(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_YAO);
	}

	public void create_tableStore(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_STORE);
	}

	public void delete_tableYao(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_YAO + ";");
	}

	public void delete_tableStore(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_STORE + ";");
	}

	/**
	 * Returns the row id that SQLite assigns to _ID, or -1 if the insert fails.
	 */
	public long InsertMessGUID(int GuidName, String ActionName) {
		ContentValues values = new ContentValues();
		values.put(GUID, GuidName);
		values.put(ACTION, ActionName);
		return mSQLiteDatabase.insert(TABLE_NAME_GUID, ID, values);
	}

	/**
	 * messID is bound as a query argument against _ID. The method returns true when at least one
	 * row changed.
	 */
	public boolean UpdateMessGUID(int GuidName, String ActionName, String messID) {
		ContentValues values = new ContentValues();
		values.put(GUID, GuidName);
		values.put(ACTION, ActionName);
		return mSQLiteDatabase.update(TABLE_NAME_GUID, values, ID + "=?",
				new String[] { String.valueOf(messID) }) > 0;
	}

	public boolean DeleteGUIDByID(int id) {
		return mSQLiteDatabase.delete(TABLE_NAME_GUID, ID + "=" + id, null) > 0;
	}

	/**
	 * Takes the GUID of the row with the highest _ID for this action. For example, rows (_ID 3,
	 * GUID 40) and (_ID 7, GUID 55) yield 55. It returns 0 when no row matches, so a caller cannot
	 * tell that apart from a stored GUID of 0.
	 */
	public int GetLastedGUID(String ActionName) {
		int result = 0;
		Cursor cursor = mSQLiteDatabase.query(TABLE_NAME_GUID, new String[] { GUID },
				ACTION + "=?", new String[] { String.valueOf(ActionName) }, null,
				null, ID + " desc", "1");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}

	public long insertYaoInfo(YaoInfo yaoinfo) {

		String name = yaoinfo.getYao_name();
		String company = yaoinfo.getYao_company();
		String description = yaoinfo.getYao_description();
		String store = yaoinfo.getYao_store();
		String rule = yaoinfo.getYao_rule();
		String price = yaoinfo.getYao_price();
		int id = yaoinfo.getYao_id();
		String image = yaoinfo.getYao_image();
		String content = yaoinfo.getYao_content();
		// SQLite has no boolean type, so the flag is stored as the integer 1 or 0.
		int vip = 0;
		if (yaoinfo.getYao_vip())
			vip = 1;

		ContentValues values = new ContentValues();
		values.put(YAO_NAME, name);
		values.put(YAO_RULE, rule);
		values.put(YAO_COMPANY, company);
		values.put(YAO_PRICE, price);
		values.put(YAO_DESCRIPTION, description);
		values.put(YAO_ID, id);
		values.put(YAO_IMAGE, image);
		values.put(YAO_STORE, store);
		values.put(YAO_CONTENT, content);
		values.put(YAO_VIP, vip);
		// _id is left out of values so SQLite assigns it. The result is that new id, or -1 on
		// failure.
		return mSQLiteDatabase.insert(TABLE_NAME_YAO, ID_YAO, values);
	}

	public long insertStoreInfo(StoreInfo storeinfo) {

		String name = storeinfo.getStore_name();
		String description = storeinfo.getStore_description();
		int id = storeinfo.getStore_id();
		double latitude = storeinfo.getStore_latitude();
		double langitude = storeinfo.getStore_longitude();
		String tele = storeinfo.getStore_tele();
		String imageUrl = storeinfo.getStore_imageUrl();
		String address = storeinfo.getStore_address();
		String phone = storeinfo.getStore_phone();
		String email = storeinfo.getStore_email();
		int vip = storeinfo.getStore_VIP() ? 1 : 0;

		ContentValues values = new ContentValues();
		values.put(STORE_NAME, name);
		values.put(STORE_LATITUDE, latitude);
		values.put(STORE_LANGITUDE, langitude);
		values.put(STORE_TELE, tele);
		values.put(STORE_ADDRESS, address);
		values.put(STORE_DESCRIPTION, description);
		values.put(STORE_ID, id);
		values.put(STORE_IMAGE, imageUrl);
		values.put(STORE_PHONE, phone);
		values.put(STORE_EMAIL, email);
		values.put(VIP, vip);
		return mSQLiteDatabase.insert(TABLE_NAME_STORE, ID_STORE, values);
	}

	/**
	 * Matches on yao_id, not _id. Every row sharing that yao_id gets all ten columns overwritten,
	 * including yao_store.
	 */
	public boolean updateYaoInfo(YaoInfo yaoinfo) {

		int YaoID = yaoinfo.getYao_id();
		String name = yaoinfo.getYao_name();
		String company = yaoinfo.getYao_company();
		String description = yaoinfo.getYao_description();
		String store = yaoinfo.getYao_store();
		String rule = yaoinfo.getYao_rule();
		String price = yaoinfo.getYao_price();
		String image = yaoinfo.getYao_image();
		String content = yaoinfo.getYao_content();
		int vip = 0;
		if (yaoinfo.getYao_vip())
			vip = 1;

		ContentValues values = new ContentValues();
		values.put(YAO_NAME, name);
		values.put(YAO_RULE, rule);
		values.put(YAO_COMPANY, company);
		values.put(YAO_PRICE, price);
		values.put(YAO_DESCRIPTION, description);
		values.put(YAO_ID, YaoID);
		values.put(YAO_IMAGE, image);
		values.put(YAO_STORE, store);
		values.put(YAO_CONTENT, content);
		values.put(YAO_VIP, vip);
		return mSQLiteDatabase.update(TABLE_NAME_YAO, values, YAO_ID + "=" + YaoID,
				null) > 0;
	}

	/**
	 * Matches on Store_id, so each row with that value is overwritten.
	 */
	public boolean updateStoreInfo(StoreInfo storeinfo) {

		String name = storeinfo.getStore_name();
		String description = storeinfo.getStore_description();
		int id = storeinfo.getStore_id();
		double latitude = storeinfo.getStore_latitude();
		double langitude = storeinfo.getStore_longitude();
		String tele = storeinfo.getStore_tele();
		String imageUrl = storeinfo.getStore_imageUrl();
		String address = storeinfo.getStore_address();
		String phone = storeinfo.getStore_phone();
		String email = storeinfo.getStore_email();
		int vip = 0;
		if (storeinfo.getStore_VIP())
			vip = 1;

		ContentValues values = new ContentValues();
		values.put(STORE_NAME, name);
		values.put(STORE_LATITUDE, latitude);
		values.put(STORE_LANGITUDE, langitude);
		values.put(STORE_TELE, tele);
		values.put(STORE_DESCRIPTION, description);
		values.put(STORE_ID, id);
		values.put(STORE_IMAGE, imageUrl);
		values.put(STORE_ADDRESS, address);
		values.put(STORE_PHONE, phone);
		values.put(STORE_EMAIL, email);
		values.put(VIP, vip);
		return mSQLiteDatabase.update(TABLE_NAME_STORE, values,
				STORE_ID + "=" + id, null) > 0;
	}

	/**
	 * Removes every row sharing the yao_id, while deleteYaoInfoByID removes at most the one row
	 * with that primary key.
	 */
	public boolean deleteYaoInfoByYao_ID(int yaoID) {
		return mSQLiteDatabase.delete(TABLE_NAME_YAO, YAO_ID + "=" + yaoID, null) > 0;
	}

	public boolean deleteYaoInfoByID(int id) {
		return mSQLiteDatabase.delete(TABLE_NAME_YAO, ID_YAO + "=" + id, null) > 0;
	}

	/**
	 * A null where clause deletes all rows but keeps the table.
	 */
	public void deleteAllYaoInfos() {
		mSQLiteDatabase.delete(TABLE_NAME_YAO, null, null);
	}

	/**
	 * Precondition: a row with this _id must exist. Otherwise moveToFirst leaves the cursor
	 * unpositioned and getString throws. Index 1 is yao_name.
	 */
	public String findYaoNameByID(int yaoID) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_YAO, null, ID_YAO + "="
				+ yaoID, null, null, null, null);
		mCursor.moveToFirst();
		String yaoName = mCursor.getString(1);
		mCursor.close();
		return yaoName;
	}

	/**
	 * The returned cursor belongs to the caller, who must close it. The same holds for every
	 * finder here that returns a Cursor.
	 */
	public Cursor findYaoInfoByID(int yaoID) {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_YAO, null, ID_YAO + "="
				+ yaoID, null, null, null, null);
		return mCursor;
	}

	/**
	 * limit becomes the SQL LIMIT clause: "10" gives at most ten rows, "20,10" skips 20 and
	 * returns the next 10, and null applies no limit. There is no ORDER BY, so which rows come
	 * back is up to SQLite.
	 */
	public Cursor findLimitNumberOfYaoInfo(String limit) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_YAO, null, null, null,
				null, null, null, limit);
		return mCursor;
	}

	public Cursor findYaoInfoByYaoID(int yaoID) {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_YAO, null, YAO_ID + "="
				+ yaoID, null, null, null, null);
		return mCursor;
	}

	/**
	 * Walks every row with this yao_id and returns true at the first one whose stored store equals
	 * storeName. The cursor is closed on both return paths. equals is called on the stored value,
	 * so a null yao_store in a scanned row throws.
	 */
	public boolean findYaoInfoByYaoIDandStoreName(int yaoID, String storeName) {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_YAO, null, YAO_ID + "="
				+ yaoID, null, null, null, null);
		if (mCursor.moveToFirst()) {
			while (!mCursor.isAfterLast()) {
				// column 5 is yao_store
				if (mCursor.getString(5).equals(storeName)) {
					mCursor.close();
					return true;
				}
				mCursor.moveToNext();
			}
		}
		mCursor.close();
		return false;
	}

	public Cursor findYaoInfoByName(String name) {

		// String.valueOf turns a null name into the text "null", which is then searched for
		// literally.
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_YAO, null, YAO_NAME + "=?",
				new String[] { String.valueOf(name) }, null, null, null);
		return mCursor;
	}

	public Cursor findAllYaoInfos() {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_YAO, null, null, null,
				null, null, null);
		return mCursor;
	}

	public boolean deleteStoreInfoByStore_ID(int storeID) {
		return mSQLiteDatabase.delete(TABLE_NAME_STORE, STORE_ID + "=" + storeID,
				null) > 0;
	}

	public boolean deleteStoreInfoByID(int id) {
		return mSQLiteDatabase.delete(TABLE_NAME_STORE, ID_STORE + "=" + id, null) > 0;
	}

	public void deleteAllStoreInfos() {
		mSQLiteDatabase.delete(TABLE_NAME_STORE, null, null);
	}

	/**
	 * Precondition: a store row with this _id must exist, or getString throws. Index 1 is
	 * Store_name.
	 */
	public String findStoreNameByID(int storeID) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_STORE, null, ID_STORE
				+ "=" + storeID, null, null, null, null);
		mCursor.moveToFirst();
		String StoreName = mCursor.getString(1);
		mCursor.close();
		return StoreName;
	}

	public Cursor findStoreInfoByID(int storeID) {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_STORE, null, ID_STORE
				+ "=" + storeID, null, null, null, null);
		return mCursor;
	}

	public Cursor findLimitNumberOfStoreInfo(String limit) {
		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_STORE, null, null, null,
				null, null, null, limit);
		return mCursor;
	}

	/**
	 * Matches on Store_id, which can return several rows, unlike findStoreInfoByID, which matches
	 * the primary key.
	 */
	public Cursor findStoreInfoByStoreID(int storeID) {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_STORE, null, STORE_ID
				+ "=" + storeID, null, null, null, null);
		return mCursor;
	}

	public Cursor findStoreInfoByName(String name) {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_STORE, null, STORE_NAME
				+ "=?", new String[] { String.valueOf(name) }, null, null, null);
		return mCursor;
	}

	public Cursor findAllStoreInfos() {

		Cursor mCursor = mSQLiteDatabase.query(TABLE_NAME_STORE, null, null, null,
				null, null, null);
		return mCursor;
	}

	/**
	 * Static, so it reaches only the outer class's static constants and none of its instance
	 * fields.
	 */
	private static class DataManagementHelper extends SQLiteOpenHelper {

		public DataManagementHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * SQLiteOpenHelper calls this only when the database file is new. Dropping each table
		 * first means a leftover table of the same name does not make CREATE fail.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_YAO + ";");
			db.execSQL(DB_CREATE_YAO);

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_STORE + ";");
			db.execSQL(DB_CREATE_STORE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GUID + ";");
			db.execSQL(DB_CREATE_GUID);
		}

		/**
		 * Any version change rebuilds only the GUID table, which throws away its rows. The yaos
		 * and Stores tables keep their rows and their old schema, so edits to DB_CREATE_YAO or
		 * DB_CREATE_STORE reach only newly created databases.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_GUID + ";");
			db.execSQL(DB_CREATE_GUID);
		}

	}
}
