/*
 * Screen for entering or editing one measurement of a child (weight, length and date), stored in
 * metric units through MeasurementDbAdapter. onCreate reads the unit preference, picks the metric
 * or imperial layout, attaches range-check watchers to the number fields, and works out from the
 * saved state or the launching intent which row is being edited. populateFields loads an existing
 * row into the fields, converting to pounds, ounces and inches when imperial units are selected.
 * When the confirm button is pressed, saveState converts the entries back to metric and inserts or
 * updates the row. The date picker refuses dates before the child's birthday, which it reads from
 * the profile database.
 */
package app.lanrenia.centylograf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeasurementEdit extends Activity {
	private EditText mChildWeight;
	private EditText mChildWeightOz;
	private EditText mChildLength;
	private Button mSetDateBtn;
	/**
	 * Row being edited; null or -1 means a new measurement. It survives restarts through
	 * onSaveInstanceState.
	 */
	private Long mRowId;
	/**
	 * Profile this measurement belongs to. It comes from the intent when creating and from the
	 * stored row when editing, and both saveState and the birthday check depend on it.
	 */
	private Long mChildId;
	/**
	 * Set once in onCreate; it decides the layout, the conversions in the watchers and the
	 * conversion in saveState.
	 */
	private int mUnitSelector;
	private Calendar mCalendar;
	static final int DATE_DIALOG_ID = 0;

	/**
	 * Limits are in kilograms and centimetres, so imperial entries are converted before they are
	 * compared. MAX_WEIGHT_OZ is compared to the raw ounces field.
	 */
	private static final float MAX_WEIGHT = 30;
	private static final float MAX_LENGTH = 150;
	private static final float MAX_WEIGHT_OZ = 15;

	/**
	 * What a field may hold while a number is still being typed: nothing, "-", "." or "-.".
	 */
	private static final String NO_NUMBER = "-?\\.?";

	private MeasurementDbAdapter mDbHelper;
	/**
	 * True until the first onResume of a fresh start. A restarted screen keeps the user's edits.
	 */
	private boolean mFillFields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new MeasurementDbAdapter(this);
		mDbHelper.open();

		// Falls back to metric when no "Unit" preference has been stored yet.
		mUnitSelector = this.getSharedPreferences("UnitPrefs", MODE_PRIVATE)
				.contains("Unit") ? this.getSharedPreferences("UnitPrefs",
				MODE_PRIVATE).getInt("Unit", UnitSelector.UNIT_METRIC) : UnitSelector.UNIT_METRIC;
		if (mUnitSelector == UnitSelector.UNIT_METRIC)
		{
			setContentView(R.layout.measurement_edit);
		} else {
			setContentView(R.layout.measurement_edit_us);
		}
		mChildWeight = (EditText) findViewById(R.id.child_weight);
		// Only the imperial layout has an ounces field; the later null checks rely on this field
		// being null in metric mode.
		mChildWeightOz = (mUnitSelector == UnitSelector.UNIT_METRIC) ? null : (EditText) findViewById(R.id.child_weight_oz);
		mChildLength = (EditText) findViewById(R.id.child_lenght);

		// Add range checks to the length and weight EditText fields
		mChildWeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Partial entries such as "-" or "." are skipped because Float.valueOf cannot
				// parse them; "1." parses fine and is checked.
				if (!s.toString().matches(NO_NUMBER)) {
					float maxVal = Float.valueOf(s.toString());
					// change value depending on unit system if needed
					if (mUnitSelector == UnitSelector.UNIT_IMPERIAL) {
						// Pounds to kilograms: 70 lb becomes about 31.75 kg, which is above
						// MAX_WEIGHT, so the field is cleared.
						maxVal *= 0.4536;
					}
					if (maxVal > MAX_WEIGHT) {
						Toast.makeText(
								getBaseContext(),
								getString(R.string.out_of_range_msg),
								Toast.LENGTH_LONG).show();
						// Clearing fires afterTextChanged again with empty text, which matches
						// NO_NUMBER and stops there.
						s.clear();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}
		});
		if (mChildWeightOz != null) {
			mChildWeightOz.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					if (!s.toString().matches(NO_NUMBER)) {
						// Ounces must be a whole number no greater than 15, so both "16" and "3.5"
						// clear the field.
						if (Float.valueOf(s.toString()) > MAX_WEIGHT_OZ
								|| s.toString().contains(".")) {
							Toast.makeText(
									getBaseContext(),
									getString(R.string.out_of_range_msg),
									Toast.LENGTH_LONG).show();
							s.clear();
						}
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// do nothing
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// do nothing
				}
			});
		}
		mChildLength.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().matches(NO_NUMBER)) {
					float maxVal = Float.valueOf(s.toString());
					// change value depending on unit system if needed
					if (mUnitSelector == UnitSelector.UNIT_IMPERIAL) {
						// Inches to centimetres: 60 in becomes 152.4 cm, which is above
						// MAX_LENGTH, so the field is cleared.
						maxVal *= 2.54;
					}
					if (maxVal > MAX_LENGTH) {
						Toast.makeText(
								getBaseContext(),
								getString(R.string.out_of_range_msg),
								Toast.LENGTH_LONG).show();
						s.clear();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// do nothing
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// do nothing
			}
		});

		// Select date of measurement
		mSetDateBtn = (Button) findViewById(R.id.btn_set_measurement_date);
		Button confirmBtn = (Button) findViewById(R.id.btn_meas_confirm);

		// After a restart the saved id is used. onSaveInstanceState stores -1 for an unsaved
		// measurement, and that case falls through to the intent.
		mRowId = (savedInstanceState == null) ? null
				: savedInstanceState.getLong(MeasurementDbAdapter.KEY_ROWID);
		if (mRowId == null || mRowId == -1) {
			Bundle extras = getIntent().getExtras();
			// The "measurement_create" flag chooses between editing the row whose id is in the
			// extras and creating a new row for the profile whose id is in the extras.
			if (extras.getBoolean("measurement_create") != true) {
				mRowId = (extras != null) ? extras
						.getLong(MeasurementDbAdapter.KEY_ROWID) : null;
			} else {
				mChildId = extras.getLong(ProfileDbAdapter.KEY_ROWID);
			}
		}
		mFillFields = (savedInstanceState == null);
		// When editing, this also sets mChildId from the stored row, which the date check and
		// saveState need.
		populateFields();

		mSetDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saving happens before finish, so the caller already sees the stored row when it
				// receives RESULT_OK.
				saveState();
				setResult(RESULT_OK);
				finish();
			}
		});

		// This runs after populateFields, so the button shows today's date. The first onResume
		// calls populateFields again and restores a stored date.
		mCalendar = Calendar.getInstance();
		// Sets the day to its own value, so the calendar keeps today's date.
		mCalendar.set(Calendar.DAY_OF_MONTH,
				mCalendar.get(Calendar.DAY_OF_MONTH));
		mSetDateBtn.setText(getDateStr());
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// check that the measurement date is not before the child's birthday
			ProfileDbAdapter p = new ProfileDbAdapter(getBaseContext());
			p.open();
			// The birthday is stored as text in the "EEE, MMM dd yyyy" pattern, so it is parsed
			// with that same pattern.
			Cursor c = p.fetchProfile(mChildId);
			startManagingCursor(c);
			String s = c.getString(c
					.getColumnIndexOrThrow(ProfileDbAdapter.KEY_BIRTHDAY));
			SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd yyyy");
			Calendar birthday = Calendar.getInstance();
			Calendar today = Calendar.getInstance();
			birthday.setTime(df.parse(s, new ParsePosition(0)));

			// mCalendar keeps the current time of day while the parsed birthday is at midnight, so
			// picking the birthday itself counts as after it and is accepted.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			// check if date is after birthday
			if (mCalendar.before(birthday)) {
				// A date before the birthday resets to today rather than to the previously chosen
				// date.
				mCalendar.setTime(today.getTime());
				mSetDateBtn.setText(getDateStr());
				Toast.makeText(getBaseContext(),
						getString(R.string.birthday_wrong_before),
						Toast.LENGTH_LONG).show();
			} else {
				mSetDateBtn.setText(getDateStr());
			}
			c.close();
			p.close();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// The dialog opens on the date currently held in mCalendar.
			dialog = new DatePickerDialog(this, mDateSetListener,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		default:
			break;
		}
		return dialog;
	}

	// displays date in text form
	private String getDateStr() {
		// This text is what the button shows and what is stored in the measurement_date column.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd yyyy");
		return dateFormat.format(mCalendar.getTime());
	}

	// sets values in fields when editing measurement
	private void populateFields() {
		// Only an existing row is loaded; a new measurement leaves the number fields empty.
		if (mRowId != null && mRowId != -1) {
			Cursor measurement = mDbHelper.fetchMeasurement(mRowId);
			startManagingCursor(measurement);

			double weightOz = 0;
			double weight = measurement
					.getDouble(measurement
							.getColumnIndexOrThrow(MeasurementDbAdapter.KEY_WEIGHT));
			double length = measurement
					.getDouble(measurement
							.getColumnIndexOrThrow(MeasurementDbAdapter.KEY_LENGTH));
			// english units
			if (mUnitSelector == UnitSelector.UNIT_IMPERIAL) {
				// Stored values are metric. For 3.4 kg the pounds value is 7.4956; it is split at
				// the decimal point into 7 lb, and 0.4956 * 16 ≈ 7.93 oz, which is shown as 7.
				length /= 2.54;
				weight /= 0.4536;
				String w = Double.toString(weight);
				if (w.contains(".")) {
					weight = Integer.valueOf(w.substring(0, w.indexOf(".")));
					String u = w.substring(w.indexOf("."), w.length());

					// convert real number of pounds to ounces
					weightOz = Double.valueOf("0" + u) * 16;

				} 
			}
			// Taking the profile id from the row keeps the measurement under the same child when
			// it is saved.
			mChildId = measurement
					.getLong(measurement
							.getColumnIndexOrThrow(MeasurementDbAdapter.KEY_CHILD_ID));

			mSetDateBtn.setText(measurement.getString(measurement
					.getColumnIndexOrThrow(MeasurementDbAdapter.KEY_MEASUREMENT_DATE)));
			// In imperial mode this is the whole number of pounds, shown as "7.0" in the example
			// above.
			mChildWeight.setText(Double.toString(weight));
			if (mChildWeightOz != null) {
				mChildWeightOz.setText(Integer.toString((int) weightOz));
			}
			mChildLength.setText(Double.toString(length));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// -1 marks "no row yet"; onCreate treats it the same as null.
		if (mRowId != null) {
			outState.putLong(MeasurementDbAdapter.KEY_ROWID, mRowId);
		} else {
			outState.putLong(MeasurementDbAdapter.KEY_ROWID, -1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mFillFields) {
			populateFields();
			mFillFields = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		mDbHelper.close();
	}

	// stores the entered measurement, converted to metric units if needed
	private void saveState() {
		String weightStr;
		String weightOzStr = "0";
		String lengthStr;
		// A field without a number is saved as zero.
		if (!mChildWeight.getText().toString().matches(NO_NUMBER)) {
			weightStr = mChildWeight.getText().toString();
		} else {
			// Fields without a number are saved as zero rather than rejected.
			weightStr = "0.0";
		}
		if (mChildWeightOz != null) {
			if (!mChildWeightOz.getText().toString().matches(NO_NUMBER)) {
				weightOzStr = mChildWeightOz.getText().toString();
			} else {
				weightOzStr = "0";
			}
		}
		if (!mChildLength.getText().toString().matches(NO_NUMBER)) {
			lengthStr = mChildLength.getText().toString();
		} else {
			lengthStr = "0.0";
		}
		// The date saved is the text currently on the button, in the getDateStr pattern.
		String dateStr = (String) mSetDateBtn.getText();

		double weightLb = Double.valueOf(weightStr);
		double weightOz = Double.valueOf(weightOzStr);
		double length = Double.valueOf(lengthStr);
		double lengthInch;
		double weightKg;
		double gramsOz;

		// change value depending on unit system if needed
		if (mUnitSelector == UnitSelector.UNIT_IMPERIAL) {
			// converting value from pounds and ounces
			// to kg and converting inches to cm
			weightKg = weightLb * 0.4536;
			// ounces to kg
			gramsOz = weightOz * 0.02835;
			weightOz = gramsOz;
			// From here weightLb holds kilograms, and that is the value passed to the adapter.
			weightLb = weightKg + weightOz;
			lengthInch = length;
			length = lengthInch * 2.54;
		}
		if (mRowId != null && mRowId != -1) {
			mDbHelper.updateMeasurement(mRowId, mChildId, dateStr, length, weightLb);
		} else {
			// insert returns -1 on failure. Keeping the id only on success turns any later save
			// into an update instead of a second insert.
			long id = mDbHelper.createMeasurement(mChildId, dateStr, length, weightLb);
			if (id > 0) {
				mRowId = id;
			}
		}
	}
}
