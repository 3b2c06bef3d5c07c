package app.lanrenia.centylograf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Simple profiles database access helper class. Defines the basic CRUD
 * operations for the profiles, and gives the ability to list all profiles as
 * well as retrieve or modify a specific profile.
 * 
 */
public class ProfileDbAdapter {

	// the key fields of profile table
	public static final String KEY_NAME = "name";
	/**
	 * Referenced as child_id by measurements. MeasurementEdit also uses it as the extra key
	 * carrying the profile id.
	 */
	public static final String KEY_ROWID = "_id";
	/**
	 * Stores the spinner position in child_gender_arr, not a fixed code. Reordering that array
	 * changes the meaning of stored rows.
	 */
	public static final String KEY_GENDER = "gender";
	/**
	 * Display text in the "EEE, MMM dd yyyy" pattern, which MeasurementEdit parses back with that
	 * same pattern.
	 */
	public static final String KEY_BIRTHDAY = "birthday";

	private static final String TAG = "ProfileDbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "profile.db";
	private static final String DATABASE_TABLE_PROFILES = "profiles";
	/**
	 * Versioned separately from the measurement database. Raising it triggers onUpgrade below.
	 */
	private static final int DATABASE_VERSION = 2;

	// Database creation sql statement
	private static final String PROFILES_TABLE_CREATE = "create table "
			+ DATABASE_TABLE_PROFILES + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_NAME
			+ " text not null, " + KEY_GENDER + " integer not null, "
			+ KEY_BIRTHDAY + " text not null);";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(PROFILES_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Drops every profile instead of migrating. Measurements in the other database keep
			// their child_id values.
			db.execSQL("DROP TABLE IF EXISTS profiles");
			onCreate(db);
		}
	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public ProfileDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the profiles database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public ProfileDbAdapter open() throws SQLException {
		// Each open creates a new helper. Every open() needs a matching close().
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new profile using the values provided. If the profile is
	 * successfully created return the new rowId for that profile, otherwise
	 * return a -1 to indicate failure.
	 * 
	 * @param name
	 *            the name of the profile
	 * @param gender
	 *            index of the selected gender
	 * @param birthday
	 *            child's date of birth
	 * @return rowId or -1 if failed
	 */
	public long createProfile(String name, int gender, String birthday) {
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_GENDER, gender);
		values.put(KEY_BIRTHDAY, birthday);

		// Returns -1 on failure. ProfileEdit then leaves its row id unset.
		return mDb.insert(DATABASE_TABLE_PROFILES, null, values);
	}

	/**
	 * Delete the profile with the given rowId
	 * 
	 * @param rowId
	 *            id of profile to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteProfile(long rowId) {

		// Removes only the profile. Its measurements live in another database and are removed
		// through MeasurementDbAdapter.deleteMeasurementsOfProfile.
		return mDb.delete(DATABASE_TABLE_PROFILES, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the all profiles
	 * 
	 * @return Cursor over all profiles
	 */
	public Cursor fetchAllProfiles() {

		return mDb.query(DATABASE_TABLE_PROFILES, new String[] { KEY_ROWID,
				KEY_NAME, KEY_GENDER, KEY_BIRTHDAY }, null, null, null, null,
				null);
	}

	/**
	 * Return a Cursor positioned at the profile that matches the given rowId
	 * 
	 * @param rowId
	 *            id of profile to retrieve
	 * @return Cursor positioned to matching profile, if found
	 * @throws SQLException
	 *             if profile could not be found/retrieved
	 */
	public Cursor fetchProfile(long rowId) throws SQLException {

		// If no row matches, moveToFirst fails and column reads on the returned cursor throw.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_PROFILES, new String[] {
				KEY_ROWID, KEY_NAME, KEY_GENDER, KEY_BIRTHDAY }, KEY_ROWID
				+ "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the profile using the details provided. The profile to be updated is
	 * specified using the rowId, and it is altered to use the name, gender and
	 * birthday values passed in
	 * 
	 * @param rowId
	 *            id of profile to update
	 * @param name
	 *            value to set profile name to
	 * @param gender
	 *            value to set profile gender to
	 * @param birthday
	 *            value to set profile birthday to
	 * @return true if the profile was successfully updated, false otherwise
	 */
	public boolean updateProfile(long rowId, String name, int gender, String birthday) {
		ContentValues args = new ContentValues();
		args.put(KEY_NAME, name);
		args.put(KEY_GENDER, gender);
		args.put(KEY_BIRTHDAY, birthday);

		// All three columns are overwritten, even when only one changed.
		return mDb.update(DATABASE_TABLE_PROFILES, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}
}
