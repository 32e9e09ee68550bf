package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app's message database: categories (smscategory), messages (smsbody) and the wpcategries
 * table (cats). On creation the starting data is loaded from the asset smslibrary.sql.
 */
public class SMSDatabaseHelper extends SQLiteOpenHelper {

	private static final String STARTING_DATA = "smslibrary.sql";

	// A category is stored once per cat_id, so inserting one that is already there fails.
	private static final String CREATE_CATEGORY_TABLE = "CREATE TABLE smscategory ("
			+ "_id INTEGER PRIMARY KEY, cat_id INTEGER UNIQUE, sms_cat_name TEXT, "
			+ "description TEXT, bookmark INTEGER, parent_id INTEGER, spare_1 INTEGER)";
	// A message is stored once per post_id, so storing a post twice fails.
	private static final String CREATE_SMS_TABLE = "CREATE TABLE smsbody ("
			+ "_id INTEGER PRIMARY KEY, cat_id INTEGER, sms_cat_name TEXT, sms_body TEXT, "
			+ "bookmark INTEGER, sms_update_time INTEGER, user_name TEXT, post_id INTEGER UNIQUE)";
	private static final String CREATE_WPCAT_TABLE = "CREATE TABLE cats ("
			+ "_id INTEGER PRIMARY KEY, cat_id INTEGER, sms_cat_name TEXT)";

	private final Context context;

	public SMSDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
		this.context = context;
	}

	/**
	 * Opens the database once, so that on first start it is created and filled before anyone
	 * reads it.
	 */
	public void prepareDatabase() {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_SMS_TABLE);
		db.execSQL(CREATE_WPCAT_TABLE);
		loadStartingData(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 11 is the first schema written by this helper: there is no older one to upgrade.
	}

	/**
	 * Runs the asset script one statement at a time. A statement may span lines and ends with a
	 * line ending in ';'; lines starting with "--" are comments.
	 */
	private void loadStartingData(SQLiteDatabase db) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open(STARTING_DATA), StandardCharsets.UTF_8))) {
			StringBuilder statement = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (trimmed.isEmpty() || trimmed.startsWith("--")) {
					continue;
				}
				statement.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					db.execSQL(statement.toString());
					statement.setLength(0);
				}
			}
		} catch (IOException e) {
			throw new SQLiteException("Cannot read " + STARTING_DATA + ": " + e.getMessage());
		}
	}
}
