/*
 * Exposes the library's SQLite tables (categories, message bodies and a "cats" table) through an
 * Android ContentProvider whose URIs all sit under one authority. A static UriMatcher turns each
 * path pattern into an integer code, and query, insert, bulkInsert, update, delete and getType
 * switch on that code to pick a table, a raw SQL statement or a SQLiteQueryBuilder. onCreate
 * builds the shared static helper and opens the db field, which query reuses and reopens when
 * closed, while the write methods fetch a writable database from the helper on each call. delete
 * and update end by notifying the ContentResolver so cursors registered with setNotificationUri
 * reload. Search suggestions are copied into a MatrixCursor laid out in SearchManager's suggestion
 * columns.
 */
package com.talsarix.smslibrary.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.talsarix.smslibrary.activity.SMSApplication;

import java.util.Arrays;
import java.util.HashMap;

import database.SMSDatabaseHelper;
import app.sms.SmsUtils;

public class SMSContentProvider extends ContentProvider {

	/**
	 * Static, so the helper built in onCreate is shared; every write method reads it, so onCreate
	 * must have run first.
	 */
	private static SMSDatabaseHelper dbHelper;
	/**
	 * Opened in onCreate; query reopens it through the helper when it is null or closed, while
	 * searchBodies uses it as it stands.
	 */
	public SQLiteDatabase db;
	private static final String TAG = SmsUtils.appTag;
	private static final String CATEGORY_ID = "cat_id";
	private static final String SMS_CAT_NAME = "sms_cat_name";
	private static final String CATEGORY_DESCRIPTION = "description";
	private static final String CATEGORY_COUNT = "sms_count";
	private static final String CATEGORY_SPARE = "spare_1";
	private static final String CATEGORY_PARENT = "parent_id";
	private static final String SMS_POST_ID = "_id";
	private static final String SMS_USER_NAME = "user_name";
	private static final String SMS_BODY = "sms_body";
	private static final String SMS_BOOKMARK = "bookmark";
	private static final String SMS_UPDATE_TIME = "sms_update_time";
	private static final String SMS_POST = "post_id";

	/**
	 * Base URI for category listings; insert compares against it and appends ids to it, and delete
	 * builds per-category notification URIs from it.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.talsarix.smslibrary.providers.smscontentprovider/smscategory");
	public static final String[] SMS_PROJECTION = new String[] { SMS_POST_ID,
			CATEGORY_ID, SMS_BODY, SMS_BOOKMARK, SMS_UPDATE_TIME, SMS_USER_NAME, SMS_POST };
	public static final String[] CATEGORY_PROJECTION = new String[] {
			CATEGORY_ID, SMS_CAT_NAME};
	public static final String[] CATEGORY_COUNT_PROJECTION = new String[] {
		CATEGORY_ID, SMS_CAT_NAME,CATEGORY_COUNT,CATEGORY_DESCRIPTION};
	public static final String[] CATEGORY_PARENT_PROJECTION = new String[] {
		CATEGORY_ID, SMS_CAT_NAME,CATEGORY_PARENT,CATEGORY_SPARE};
	public static final String[] BODY_PROJECTION = new String[] { SMS_POST_ID,
		CATEGORY_ID,SMS_CAT_NAME, SMS_BODY, SMS_BOOKMARK, SMS_UPDATE_TIME, SMS_USER_NAME };
	/**
	 * Maps request URIs to the integer codes below; each CRUD method switches on the result.
	 */
	private static final UriMatcher URI_MATCHER;
	/**
	 * Used only for SMS_BY_ID and SMS_BY_CATEGORY_ID queries, where the builder maps requested
	 * columns through it; a null projection then yields just the five mapped columns.
	 */
	private static HashMap<String, String> PROJECTION_MAP;
	private static final int CATEGORIES = 1;
	private static final int CATEGORY_BY_ID = 2;
	private static final int SMS_BY_CATEGORY = 3;
	private static final int SMS_BY_CATEGORY_ID = 4;
	private static final int SMS = 5;
	private static final int SMS_BY_ID = 6;
	private static final int FAVOURITES_BY_CATEGORY_ID = 7;
	private static final int FAVOURITES = 8;
	private static final int SEARCH = 9;
	private static final int CATEGORY = 10;
	private static final int WPCATEGORY_ID = 11;
	private static final int CATEGORY_ID_LIMITED = 12;
	private static final int SEARCH_SUGGEST = 13;
	private static final int SHORTCUTS = 14;
	private static final int UPDATETIME = 15;
	private static final int CATEGORIES_HIDE = 16;
	private static final int CATEGORIES_FAV = 17;
	private static final int CATEGORIES_BY_PARENT = 18;
	private static final int CATEGORIES_BY_PARENT_SORTED = 19;
	private static final int UPDATETIME_WHERE = 20;

	private static final String CATEGORY_TABLE = "smscategory";
	private static final String SMS_TABLE = "smsbody";
	private static final String WPCAT_TABLE = "cats";
	private static final String AUTHORITY = "com.talsarix.smslibrary.providers.smscontentprovider";
	private static final String BASE_PATH = "smscategory";
	private static final String BASE_PATH_HIDE = "smscategoryhide";
	private static final String BASE_PATH_UPDATETIME = "smsupdatetime";
	private static final String BASE_PATH_WPCATEGORY = "wpcategries";
	private static final String BASE_PATH_POST = "smspost";
	private static final String BASE_PATH_SMS = "smsfav";
	private static final String BASE_PATH_SEARCH = "search";

	private static final String[] SUGGEST_PROJECTION = new String[] {
			"_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
			SearchManager.SUGGEST_COLUMN_SHORTCUT_ID	};

	static {
		// With NO_MATCH, any unregistered URI returns -1 and reaches each switch's default branch.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH, CATEGORIES);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/parent/#", CATEGORIES_BY_PARENT);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/fav", CATEGORIES_FAV);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_HIDE + "/#", CATEGORIES_HIDE);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_UPDATETIME, UPDATETIME);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_UPDATETIME + "/#", UPDATETIME_WHERE);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_SEARCH, SEARCH);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#", CATEGORY_BY_ID);
		// For example smscategory/12/limit/20 gives CATEGORY_ID_LIMITED; update on CATEGORY_BY_ID
		// rewrites its notification URI into this shape with limit 0.
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#/limit/#", CATEGORY_ID_LIMITED);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#/post", SMS_BY_CATEGORY);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH + "/#/post/#", SMS_BY_CATEGORY_ID);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_POST, SMS);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_POST + "/#", SMS_BY_ID);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_SMS + "/#", FAVOURITES_BY_CATEGORY_ID);
		// String.split drops the trailing empty segment, so "smsfav/" registers the same pattern
		// as "smsfav"; the same holds for the wpcategries path below.
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_SMS + "/", FAVOURITES);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_WPCATEGORY + "/", CATEGORY);
		URI_MATCHER.addURI(AUTHORITY, BASE_PATH_WPCATEGORY + "/#", WPCATEGORY_ID);
		URI_MATCHER.addURI(AUTHORITY, "all_categories", CATEGORIES_BY_PARENT_SORTED);
		// Suggestion paths are registered both bare and with one extra segment; query reads the
		// typed term from selectionArgs[0], not from that segment.
		URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUTS);
		URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		URI_MATCHER.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUTS);

		// Each exposed column maps to itself, so only these five names are accepted for the two
		// URIs that set this map.
		PROJECTION_MAP = new HashMap<String, String>();
		PROJECTION_MAP.put(SMS_POST_ID, SMS_POST_ID);
		PROJECTION_MAP.put(CATEGORY_ID, CATEGORY_ID);
		PROJECTION_MAP.put(SMS_CAT_NAME, SMS_CAT_NAME);
		PROJECTION_MAP.put(SMS_BODY, SMS_BODY);
		PROJECTION_MAP.put(SMS_BOOKMARK, SMS_BOOKMARK);
	}
	
	/**
	 * Builds one row in SUGGEST_PROJECTION order; the second text line goes through
	 * SmsUtils.stripHtml so markup in a message body is not shown in the suggestion list.
	 */
	private Object[] buildRow(String id, String suggest_text_1,
			String suggest_text_2, String suggest_intent_data,
			String suggest_intent_action, String suggest_shortcut_id) {
		
		String plainText = SmsUtils.stripHtml(suggest_text_2);
		return new String[] {"" + id, suggest_text_1, plainText,
				suggest_intent_data, suggest_intent_action, suggest_shortcut_id };

	}

	/**
	 * Returns null for a null term or one shorter than three characters, so "hi" gives no
	 * suggestions while "hap" runs the query. Each hit becomes a row whose first text line and
	 * intent data are the term itself, whose second line is the stripped body, with action VIEW
	 * and shortcut id "_-1".
	 */
	private Cursor searchBodies(String searchTerm) {
		
		
		
		if (searchTerm == null) {
			// something wrong with input.
			return null;
		}
		if (searchTerm.length() < 3) {

			return null;
		}
		Cursor mCursor = null;
		MatrixCursor cursor = null ;
		try{
		 // The term is bound as a parameter wrapped in %, so quotes in it cannot alter the SQL;
		 // hits come only from categories with bookmark 0, newest first.
		 mCursor = db.rawQuery("select * from smsbody s left join smscategory c on c.cat_id like s.cat_id where s.sms_body like ? and c.bookmark = 0 ORDER BY s.sms_update_time DESC",
				 new String[] { "%" + searchTerm + "%" });
		 cursor =  new MatrixCursor(SUGGEST_PROJECTION);
		// An empty result leaves an empty MatrixCursor, not null; the raw cursor is closed in
		// finally after its rows are copied.
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				cursor.addRow(buildRow(mCursor.getString(mCursor
						.getColumnIndex("_id")), searchTerm,
						mCursor.getString(mCursor.getColumnIndex("sms_body")),
						searchTerm, Intent.ACTION_VIEW, "_-1"));
			} while (mCursor.moveToNext());
		}		
		
		}finally{
			if (mCursor != null) {
				mCursor.close();
			}
		}
		return cursor;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues values[]) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Log.w(TAG, "bulkInsert>>>" + uri);
		int numInserted = 0;

		switch (URI_MATCHER.match(uri)) {
		case CATEGORIES:
			db.beginTransaction();
			try {
				int len = values.length;

				// A failing row is caught and logged inside the loop, so one duplicate or bad row
				// does not stop the others, and the transaction is still committed.
				for (int i = 0; i < len; i++) {
					try {
						db.insertOrThrow(CATEGORY_TABLE, null, values[i]);
						numInserted++;

					} catch (Exception ex) {
						Log.w(TAG, "error in inserting category::" +values[i].toString()+">>"
								+ ex.toString());
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;

		case SMS:
			// save all bodies
			db.beginTransaction();
			try {

				int len = values.length;
				for (int i = 0; i < len; i++) {
					// These two keys are read and removed before the insert so they are not
					// written to the message table.
					int count = values[i].getAsInteger("cat_count_content");

					values[i].remove("description");
					values[i].remove("cat_count_content");
					long ret = 0;
					try {
						// db.insert reports most failures as -1 instead of throwing; a constraint
						// exception is also mapped to 0, so neither case is counted.
						ret = db.insert(SMS_TABLE, null,values[i]);

					} catch (SQLiteConstraintException se) {
						Log.w(TAG, "error in inserting" + se.toString());
						ret = 0;
					}
					if (ret > 0) {
						numInserted++;
						
						// Every newly inserted message adds its cat_id and parent_id to
						// SMSApplication.otherCategoryIdSet.
						SMSApplication.otherCategoryIdSet.add(values[i].getAsInteger(CATEGORY_ID));
						SMSApplication.otherCategoryIdSet.add(values[i].getAsInteger(CATEGORY_PARENT));
					}
				}
				// Reached only when the loop finishes; if a SQLiteException escapes it,
				// endTransaction below rolls the batch back.
				db.setTransactionSuccessful();
			} catch (SQLiteException sqle) {
				// stop at the first database error and return the count so far
			} finally {
				db.endTransaction();
			}
			break;
		}
		
		return numInserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		switch (URI_MATCHER.match(uri)) {
		
		// CATEGORIES and CATEGORIES_HIDE both delete category rows using only the caller's
		// selection; a null selection removes every row.
		case CATEGORIES:
			count = db.delete(CATEGORY_TABLE, // the table name to delete from
					selection, // the where clause
					selectionArgs); // the arguments to the where clause
			break;
		case CATEGORIES_HIDE:
			count = db.delete(CATEGORY_TABLE, // the table name to delete from
					selection, // the where clause
					selectionArgs); // the arguments to the where clause
			break;
		// Despite its code, UPDATETIME deletes message rows.
		case UPDATETIME:
			count = db.delete(SMS_TABLE, // the table name to delete from
					selection, // the where clause
					selectionArgs); // the arguments to the where clause
			break;
		// The # pattern guarantees segment 1 is digits, so smspost/42 deletes the message with _id
		// 42.
		case SMS_BY_ID:
			count = db.delete(SMS_TABLE, // the table name to delete from
					"_id=" + uri.getPathSegments().get(1), // the where clause
					null); // the arguments to the where clause
			break;
			
		// The category id in the path is not applied; only the caller's selection limits which
		// message rows go.
		case CATEGORY_BY_ID:
			count = db.delete(SMS_TABLE, // the table name to delete from
					selection,
					selectionArgs);
			break;
			
		// For smscategory/7/post/3, catId is "7"; the delete itself uses only the caller's
		// selection.
		case SMS_BY_CATEGORY_ID:
			String catId = uri.getPathSegments().get(1);
			String _id = uri.getPathSegments().get(3);
			try {
				count = db.delete(SMS_TABLE, // the table name to delete from
						selection,
						selectionArgs);
				// if posts are less than 1 in count for category delete
				// category from category table
				if (count > 0) {

					// Looks up the category's name by id so the messages still carrying that name
					// can be counted; if no category row exists, the read throws and the catch
					// below ends this branch.
					SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
					qb.setTables(CATEGORY_TABLE);

					qb.appendWhere(CATEGORY_ID + "=" + catId);
					Cursor c = qb.query(db, null, null, null, null, null, null);
					c.moveToFirst();

					int columnIndex = c.getColumnIndex(SMS_CAT_NAME);
					String cat_id = c.getString(columnIndex);
					c.close();

					qb = new SQLiteQueryBuilder();
					qb.setTables(SMS_TABLE);
					// Doubles single quotes so a name like Mom's stays inside the quoted LIKE
					// literal as Mom''s.
					cat_id= cat_id.replace("'", "''");
					qb.appendWhere(SMS_CAT_NAME + " LIKE '%" + cat_id + "%'");
					c = qb.query(db,
							new String[] { "_id" }, null, null, null, null,
							null);
					// When no message row's sms_cat_name contains the category name any more, the
					// now empty category row is removed.
					if (c.getCount() <= 0) {
						if (SmsUtils.adsEnabled) {
							Log.w(TAG, "deleting cat_name = " + cat_id
									+ " number of posts = " + c.getCount());
						}
						db.delete(CATEGORY_TABLE, // the table name to delete
																// from
								CATEGORY_ID + "=" + catId, // the where clause
								null);
					}
					c.close();

					Log.w(TAG, "notifying content resolver for catId = "
							+ catId);
					// Also notifies the per-category URI, for example .../smscategory/7, so
					// cursors on that category listing reload.
					Uri notifyuri = Uri.parse(CONTENT_URI + "/" + catId);
					getContext().getContentResolver().notifyChange(notifyuri,
							null);

				}
			} catch (Exception ex) {
				if (SmsUtils.showRating) {
				Log.w(TAG, "exception + " + ex.toString());
				}
			}
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (URI_MATCHER.match(uri)) {


		case CATEGORIES_HIDE:
			return "vnd.android.cursor.dir/vnd.cliqs.event";
		case SMS:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case CATEGORIES:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case CATEGORIES_FAV:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case CATEGORIES_BY_PARENT:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case CATEGORIES_BY_PARENT_SORTED:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case UPDATETIME:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case UPDATETIME_WHERE:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case SMS_BY_CATEGORY_ID:
			return "vnd.android.cursor.item/vnd.cliqs.event";

		case CATEGORY_BY_ID:
			return "vnd.android.cursor.item/vnd.cliqs.event";

		case CATEGORY_ID_LIMITED:
			return "vnd.android.cursor.item/vnd.cliqs.event";

		case FAVOURITES_BY_CATEGORY_ID:
			return "vnd.android.cursor.item/vnd.cliqs.event";

		case FAVOURITES:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case SEARCH:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case CATEGORY:
			return "vnd.android.cursor.dir/vnd.cliqs.event";

		case WPCATEGORY_ID:
			return "vnd.android.cursor.item/vnd.cliqs.event";

		case SEARCH_SUGGEST:
			return SearchManager.SUGGEST_MIME_TYPE;
		case SHORTCUTS:
			return SearchManager.SHORTCUT_MIME_TYPE;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues value) {
		long i = 1;
		Uri _uri = null;
		switch (URI_MATCHER.match(uri)){
		case CATEGORIES:

			// Exceptions are logged and swallowed, so the returned URI does not show whether the
			// row was written.
			try {
				i = dbHelper.getWritableDatabase().insert(CATEGORY_TABLE,
						null, value);
			} catch (Exception ex) {
				Log.w(TAG, "" + ex.toString());
			}
			break;

		case CATEGORY:
			try {
				i = dbHelper.getWritableDatabase().insert(WPCAT_TABLE, null,
						value);
			} catch (Exception ex) {
				Log.w(TAG, "" + ex.toString());
			}
			break;

		case SMS_BY_CATEGORY:
			try {
				// Segment 1 is parsed as the category id; a digit string too large for int, such
				// as 99999999999, throws NumberFormatException, which is caught and logged before
				// anything is inserted.
				String catname = uri.getPathSegments().get(1);
				int catid = Integer.valueOf(catname);
				
				i = dbHelper.getWritableDatabase().insert(SMS_TABLE, null,
						value);
				// After a successful insert, the caller's ContentValues object is cleared and
				// refilled with the category id and the new row id as post_id.
				if (i != -1) {
					value.clear();
					value.put(CATEGORY_ID, catid);
					value.put(SMS_POST, i);
				}
			} catch (Exception ex) {
				Log.w(TAG, ex.toString());
			}
			break;
		default:

			if (URI_MATCHER.match(uri) == CATEGORY_BY_ID
					|| URI_MATCHER.match(uri) == SMS_BY_CATEGORY_ID
					|| uri.compareTo(CONTENT_URI) == 0) {

				_uri = ContentUris.withAppendedId(CONTENT_URI, i);
				getContext().getContentResolver().notifyChange(_uri, null);
				return _uri;
			} else {
				throw new IllegalArgumentException("Unknown URI " + uri
						+ " = " + uri.compareTo(CONTENT_URI));
			}
		}
		return uri;
	}

	@Override
	public boolean onCreate() {
		try {
			dbHelper = new SMSDatabaseHelper(getContext(),"smslibrary.db",11);
			dbHelper.prepareDatabase();
			db = dbHelper.getWritableDatabase();
			
			try {
				// Pauses 100 ms after opening; an interrupt is ignored.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			
		} catch (SQLiteException e) {
			Log.e("SMSContentProvider", "Exception in opening Database "	+ e.getMessage());
			e.getStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(SMS_TABLE);
		// Reopens through the helper when onCreate failed to open the database or it was closed
		// since.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		} else if (!db.isOpen()) {
			db = dbHelper.getWritableDatabase();
		}

		switch (URI_MATCHER.match(uri)) {
		case CATEGORIES:
			// Lists top-level categories (parent_id 0, bookmark 0, spare_1 0) with their message
			// counts. The left join keeps categories without messages at count 0, and the
			// IFNULL/NULLIF test drops null and empty names.
			Cursor mc = db
					.rawQuery("select C._id as _id, C.cat_id as cat_id,C.sms_cat_name as sms_cat_name,C.bookmark as bookmark,count (S._id) as sms_count , C.description as description, C.parent_id as parent_id from smscategory C left join smsbody S on C.cat_id = S.cat_id where IFNULL(NULLIF(C.sms_cat_name, ''),0) != 0 and C.bookmark =0 and C.parent_id = 0 and C.spare_1 = 0 group by C.sms_cat_name",
							null);
			mc.setNotificationUri(getContext().getContentResolver(), uri);
			return mc;

		case CATEGORIES_BY_PARENT_SORTED:
			// Every category grouped by parent and name, ordered by spare_1 with the highest
			// first.
			Cursor mcsortCat = db
					.rawQuery("select * from smscategory group by parent_id, sms_cat_name ORDER BY "+CATEGORY_SPARE+" DESC",
							null);
			mcsortCat.setNotificationUri(getContext().getContentResolver(), uri);
			return mcsortCat;
		case CATEGORIES_HIDE:
			
			// The number in the path is compared with C.bookmark, so smscategoryhide/1 lists
			// categories whose bookmark is 1, across all parents; no notification URI is set.
			String catId = uri.getPathSegments().get(1);
			Cursor mchide = db
					.rawQuery("select C._id as _id, C.cat_id as cat_id,C.sms_cat_name as sms_cat_name,C.bookmark as bookmark,count (S._id) as sms_count , C.description as description, C.parent_id as parent_id from smscategory C left join smsbody S on C.cat_id = S.cat_id where IFNULL(NULLIF(C.sms_cat_name, ''),0) != 0  and C.bookmark="+catId+" group by C.sms_cat_name ORDER BY bookmark DESC",
							null);
			return mchide;
			
		case UPDATETIME_WHERE:
			// smsupdatetime/5 returns the sms_body of the five most recently updated messages.
			return db.rawQuery("select "
					+ SMS_BODY+ " from "+SMS_TABLE+" order by "+ SMS_UPDATE_TIME+" DESC limit "
					+ uri.getPathSegments().get(1), null);

		case CATEGORY:
			qb.setTables(WPCAT_TABLE);
			return qb.query(db, projection, selection, selectionArgs,
					null, null, sortOrder);

		case UPDATETIME:
			// One row holding the newest sms_update_time; SQL MAX gives null when the table is
			// empty.
			return db.rawQuery("select MAX(sms_update_time) from smsbody", null);

		// Messages of the category in segment 1, newest first, with the caller's selection added
		// on top; the limit segment is not read.
		case CATEGORY_ID_LIMITED:
			qb.setTables(SMS_TABLE);
			int cat_id = Integer.valueOf(uri.getPathSegments().get(1));
			qb.appendWhere(CATEGORY_ID + " = " + cat_id);
			String orderBy = "sms_update_time DESC";
			
			Cursor cat_cursor = qb.query(db, projection, selection,
					selectionArgs, null, null, orderBy);
			cat_cursor.setNotificationUri(getContext().getContentResolver(),
					uri);
			if (SmsUtils.adsEnabled) {
				Log.d(TAG, "cat_name = " + cat_id + " number of posts = "
						+ cat_cursor.getCount());
			}
			return cat_cursor;
			
		// Same filter and ordering as CATEGORY_ID_LIMITED, for the URI without a limit segment.
		case CATEGORY_BY_ID:
			qb.setTables(SMS_TABLE);
			int cat_id2 = Integer.valueOf(uri.getPathSegments().get(1));
			qb.appendWhere(CATEGORY_ID + " = " + cat_id2);
			String orderBy2 = "sms_update_time DESC";
			
			Cursor cat_cursor2 = qb.query(db, projection, selection,
					selectionArgs, null, null, orderBy2);
			cat_cursor2.setNotificationUri(getContext().getContentResolver(),
					uri);
			if (SmsUtils.adsEnabled) {
				Log.d(TAG, "cat_name = " + cat_id2 + " number of posts = "
						+ cat_cursor2.getCount());
			}
			return cat_cursor2;
			

		case SEARCH:
		{
			qb.setDistinct(true);
			qb.setTables(SMS_TABLE);
			String searchedstring = null;
			if (SmsUtils.adsEnabled) {
				Log.w(TAG, "selction args = " + Arrays.toString(selectionArgs));
			}
			// selectionArgs must hold at least one element; a null first element falls back to the
			// term "sms". The term is wrapped in % and bookmark is bound as "0".
			searchedstring = selectionArgs[0] != null ? selectionArgs[0] : "sms";
				
			String[] selectionArg2 = new String[]{"%"+searchedstring+"%",String.valueOf(0)};					
			return db.rawQuery("select * from smsbody s left join smscategory c on c.cat_id like s.cat_id where s.sms_body like ? and c.bookmark=?", selectionArg2);
		}

		case SMS:

			qb.setTables(SMS_TABLE);
			return qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);

		case SMS_BY_ID:
			// Filters on the post_id column, while delete for the same URI matches _id.
			qb.setProjectionMap(PROJECTION_MAP);
			String id = uri.getPathSegments().get(1);
			qb.appendWhere(SMS_POST + "=" + id);
			break;

		case SMS_BY_CATEGORY_ID:
			qb.setProjectionMap(PROJECTION_MAP);
			String cat_id1 = uri.getPathSegments().get(1);
			qb.appendWhere(CATEGORY_ID + "=" + cat_id1);
			break;

		case SMS_BY_CATEGORY:
			qb.setTables(SMS_TABLE);
			return qb.query(db, projection, selection, selectionArgs, null,
					null, null);

		case FAVOURITES_BY_CATEGORY_ID:
		{
			String catid = uri.getPathSegments().get(1);
			// Categories under the parent in the path that have bookmarked messages; because the
			// where clause tests S.bookmark = 1, categories without any drop out and sms_count
			// counts only bookmarked rows.
			Cursor mcFavCat = db
					.rawQuery("select C._id as _id, C.cat_id as cat_id,C.sms_cat_name as sms_cat_name,C.bookmark as bookmark,count (S._id) as sms_count , C.description as description, C.parent_id as parent_id from smscategory C left join smsbody S on C.cat_id = S.cat_id where IFNULL(NULLIF(C.sms_cat_name, ''),0) != 0 and C.bookmark =0 and C.parent_id = "+catid+" and S.bookmark = 1 group by C.sms_cat_name",
							null);
			mcFavCat.setNotificationUri(getContext().getContentResolver(), uri);
			return mcFavCat;
		}

		case FAVOURITES:
			qb.setTables(SMS_TABLE);
			qb.setDistinct(true);

			return qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
			
			
		case CATEGORIES_FAV:
			// Like the favourites query above, but across all parents and without a filter on
			// category bookmark; no notification URI is set.
			Cursor mccfav = db
					.rawQuery("select C._id as _id, C.cat_id as cat_id,C.sms_cat_name as sms_cat_name,C.bookmark as bookmark,count (S._id) as sms_count , C.description as description, C.parent_id as parent_id from smscategory C left join smsbody S on C.cat_id = S.cat_id where IFNULL(NULLIF(C.sms_cat_name, ''),0) != 0 and S.bookmark =1 group by C.sms_cat_name",
							null);
			return mccfav;
			
		case CATEGORIES_BY_PARENT:
			// For smscategory/parent/4, segment 2 is "4" and selects children of parent 4.
			String catIdParent = uri.getPathSegments().get(2);
			Cursor mcParent = db
					.rawQuery("select C._id as _id, C.cat_id as cat_id,C.sms_cat_name as sms_cat_name,C.bookmark as bookmark,count (S._id) as sms_count, C.description as description, C.parent_id as parent_id from smscategory C left join smsbody S on C.cat_id = S.cat_id where IFNULL(NULLIF(C.sms_cat_name, ''),0) != 0 and C.bookmark =0 and C.parent_id = "+catIdParent+" and C.spare_1 = 0 group by C.sms_cat_name",
							null);
			mcParent.setNotificationUri(getContext().getContentResolver(), uri);
			return mcParent;
			

		case SEARCH_SUGGEST:
		{
			if (SmsUtils.adsEnabled) {
				Log.w(TAG, "searched term = " + selectionArgs[0]);
			}
			// searchBodies may return null for short or missing terms, and null is then what the
			// caller receives.
			return searchBodies(selectionArgs[0]);
		}
		case SHORTCUTS:
			// Shortcut refresh requests get no cursor.
			return null;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Shared tail for SMS_BY_ID and SMS_BY_CATEGORY_ID, whose where clauses and projection map
		// were set above.
		qb.setTables(SMS_TABLE);

		Cursor smscursor = qb.query(db, projection, selection,
				selectionArgs, null, null, null);
		smscursor.setNotificationUri(getContext().getContentResolver(),
				uri);
		return smscursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = 0;

		switch (URI_MATCHER.match(uri)) {

		case CATEGORIES:
			count = db.update(CATEGORY_TABLE, values, selection, selectionArgs);
			break;
		case CATEGORIES_BY_PARENT_SORTED:
			// Also notifies CONTENT_URI so cursors on the category list reload after this update.
			count = db.update(CATEGORY_TABLE, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(
					Uri.parse(CONTENT_URI.toString()), null);
			break;
			
		case CATEGORY_BY_ID:
			count = db.update(SMS_TABLE, values, selection, selectionArgs);
			// The final notifyChange then targets .../smscategory/N/limit/0 instead of the request
			// URI.
			uri = Uri.parse(uri + "/limit/" + 0);
			break;

		case SMS:

			long id = 0;
			// cat_id and sms_cat_name hold comma-separated lists read pairwise: cat_id "3,8" with
			// names "Love,Friends" adds category rows (3, Love) and (8, Friends) with bookmark 0.
			String cat_query = (String) values.get("cat_id");
			String[] cat_ids = cat_query.split(",");

			String name_query = (String) values.get("sms_cat_name");
			String[] cat_names = name_query.split(",");
			ContentValues temp = new ContentValues();
			for (int i = 0; i < cat_ids.length; i++) {
				String category_id = cat_ids[i];
				// these category ids are stored under the New Year category
				if (category_id.equals("2322")|| category_id.equals("4502")) {
					cat_names[i] = "New Year SMS";
					category_id = "2249";
				}
				try {
					temp.put("cat_id", category_id);
					temp.put("sms_cat_name", cat_names[i]);
					temp.put("bookmark", 0);

					// A category that already exists makes this insert fail or throw; either way
					// the loop goes on to the next id.
					id = db.insert(CATEGORY_TABLE, null, temp);
					
				} catch (Exception ex) {
					if (SmsUtils.adsEnabled) {
					Log.d(TAG, "category already in database");
					}
				}
			}
			try {
				// The message row is written with the full values, including the comma-separated
				// strings.
				id = db.insert(SMS_TABLE, null, values);

				temp.clear();
				for (int i = 0; i < cat_ids.length; i++) {
					if (id != -1) {

						temp.put(CATEGORY_ID, cat_ids[i]);
						temp.put(SMS_POST, id);
						temp.clear();
					}
				}


			} catch (Exception ex) {
				Log.w(TAG, "error in inserting" + ex.toString());
			}

			// count is the new message row id, or -1 when db.insert reports failure, not a number
			// of updated rows.
			count = (int) id;
			break;

		case FAVOURITES:

			 count = db.update(SMS_TABLE, values, selection, selectionArgs);
			 break;

		case FAVOURITES_BY_CATEGORY_ID:

			// The category id in the path is not applied; the caller's selection alone picks the
			// rows.
			count = db.update(SMS_TABLE, values, selection, selectionArgs);
			 break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
