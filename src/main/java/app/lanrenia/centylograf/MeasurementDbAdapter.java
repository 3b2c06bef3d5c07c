package app.lanrenia.centylograf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens measurement.db, a database separate from the profiles. Rows link to a profile only through
 * child_id, so deleting a profile leaves its rows here until deleteMeasurementsOfProfile removes
 * them.
 */
public class MeasurementDbAdapter {

	// the key fields of measurement table
	public static final String KEY_ROWID = "_id";
	/**
	 * Holds the _id of a row in ProfileDbAdapter's profiles table.
	 */
	public static final String KEY_CHILD_ID = "child_id";
	/**
	 * Stored as display text in the "EEE, MMM dd yyyy" form the edit screens produce, so sorting
	 * this column as text does not give date order.
	 */
	public static final String KEY_MEASUREMENT_DATE = "measurement_date";
	/**
	 * Length is stored in centimetres and weight in kilograms. MeasurementEdit converts US units
	 * before saving.
	 */
	public static final String KEY_LENGTH = "length";
	public static final String KEY_WEIGHT = "weight";

	private static final String TAG = "MeasurementDbAdapter";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String DATABASE_NAME = "measurement.db";
	private static final String DATABASE_TABLE_MEASUREMENTS = "measurements";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	private static final int DATABASE_VERSION = 2;

	// Database creation sql statement
	private static final String MEASUREMENTS_TABLE_CREATE = "create table "
			+ DATABASE_TABLE_MEASUREMENTS + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_CHILD_ID
			+ " integer not null, " + KEY_MEASUREMENT_DATE + " text not null, "
			+ KEY_LENGTH + " real not null, " + KEY_WEIGHT + " real not null);";

	private final Context mCtx;

	/**
	 * Creates the table on first open. On a version change it calls onCreate again rather than
	 * migrating rows.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(MEASUREMENTS_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS measurements");
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public MeasurementDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the measurements database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialization call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public MeasurementDbAdapter open() throws SQLException {
		// Each open creates a new helper. Every open() needs a matching close().
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Create a new measurement of profile specified by using the datas provided.
	 * If the measurement is successfully created return the new rowId for that
	 * measurement, otherwise return a -1 to indicate failure.
	 * 
	 * @param measDate
	 *            the date of the measurement
	 * @param length
	 *            the lenght of the child
	 * @param weight
	 *            the weight of the child
	 * @return rowId or -1 if failed
	 */
	public long createMeasurement(long childId, String measDate,
			double length, double weight) {
		ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_CHILD_ID, childId);
				initialValues.put(KEY_MEASUREMENT_DATE, measDate);
				initialValues.put(KEY_LENGTH, length);
				initialValues.put(KEY_WEIGHT, weight);

		// insert returns -1 on failure. Autoincrement ids start at 1, so callers test id > 0 for
		// success.
		return mDb.insert(DATABASE_TABLE_MEASUREMENTS, null, initialValues);
	}

	/**
	 * Delete the measurement with the given rowId
	 * 
	 * @param rowId
	 *            id of measurement to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMeasurement(long rowId) {

		// rowId is a long, so building the clause by concatenation can only produce a numeric
		// comparison.
		return mDb.delete(DATABASE_TABLE_MEASUREMENTS, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * Delete all measurements of the profile(child) with given childId
	 * 
	 * @param childId
	 *            id of the profile whose measurements are deleted
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteMeasurementsOfProfile(long childId) {
		// Returns false when the profile had no measurements, which is not an error.
		return mDb.delete(DATABASE_TABLE_MEASUREMENTS,
				KEY_CHILD_ID + "=" + childId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all measurements of the profile(child) with
	 * given childId
	 * 
	 * @return Cursor over all measurement records
	 */
	public Cursor fetchAllMeasurementsOfProfile(long childId) {

		// No ordering is requested, so rows come back in whatever order SQLite chooses.
		return mDb.query(DATABASE_TABLE_MEASUREMENTS, 
				new String[] { KEY_ROWID, KEY_CHILD_ID,
				KEY_MEASUREMENT_DATE, KEY_LENGTH, KEY_WEIGHT }, 
				KEY_CHILD_ID + "=" + childId,
				null, null, null, null);
	}

	/**
	 * Return a Cursor positioned at the measurement that matches the given rowId
	 * 
	 * @param rowId
	 *            id of measurement to retrieve
	 * @return Cursor positioned to matching measurement, if found
	 * @throws SQLException
	 *             if measurement could not be found/retrieved
	 */
	public Cursor fetchMeasurement(long rowId) throws SQLException {

		// _id is unique, so at most one row matches. If none does, moveToFirst fails, the cursor
		// stays before the first row, and reading a column throws.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_MEASUREMENTS, new String[] { KEY_ROWID,
				KEY_CHILD_ID, KEY_MEASUREMENT_DATE, KEY_LENGTH,
				KEY_WEIGHT }, KEY_ROWID + "=" + rowId, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the measurement using the details provided. The measurement to be
	 * updated is specified using the rowId, and it is altered to use the date,
	 * length and weight values passed in
	 * 
	 * @param rowId
	 *            id of measurement to update
	 * @param measurementDate
	 *            value to set measurement date to
	 * @param length
	 *            value to set length to
	 * @param weight
	 *            value to set weight to
	 * @return true if the measurement was successfully updated, false otherwise
	 */
	public boolean updateMeasurement(long rowId, long childId,
			String measurementDate, double length, double weight) {
		// Every column is overwritten, including child_id, so callers must pass the current owning
		// profile.
		ContentValues vals = new ContentValues();
		vals.put(KEY_CHILD_ID, childId);
		vals.put(KEY_MEASUREMENT_DATE, measurementDate);
		vals.put(KEY_WEIGHT, weight);
		vals.put(KEY_LENGTH, length);

		return mDb.update(DATABASE_TABLE_MEASUREMENTS, vals, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}
}
