/*
 * Screen for creating or editing a child profile (name, gender from a spinner, and a birthday
 * picked in a date dialog), stored through ProfileDbAdapter. onCreate works out from the saved
 * state or the intent which row is being edited, and populateFields loads an existing profile into
 * the widgets. The confirm button runs saveState, which updates that row or inserts a new one. The
 * birthday is stored as the button's text in the "EEE, MMM dd yyyy" pattern, which MeasurementEdit
 * parses back with the same pattern.
 */
package app.lanrenia.centylograf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProfileEdit extends Activity {
	private static final int ACTIVITY_CAMERA = 0;
	private EditText mProfileName;
	private Spinner mGenderSpinner;
	private Button mSetDateBtn;
	static final int DATE_DIALOG_ID = 0;
	private Calendar mCalendar;

	/**
	 * Profile row being edited; null or -1 means a new profile.
	 */
	private Long mRowId;
	private ProfileDbAdapter mDbHelper;
	/**
	 * True until the first onResume of a fresh start. A restarted screen keeps the user's edits.
	 */
	private boolean mFillFields;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDbHelper = new ProfileDbAdapter(this);
		mDbHelper.open();
		setContentView(R.layout.profile_edit);
		mProfileName = (EditText) findViewById(R.id.profile_name);
		mSetDateBtn = (Button) findViewById(R.id.btn_set_birthday);
		Button confirmBtn = (Button) findViewById(R.id.btn_confirm);

		// Gender spinner adding
		mGenderSpinner = (Spinner) findViewById(R.id.gender_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.child_gender_arr, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenderSpinner.setAdapter(adapter);

		// After a restart the saved id is used; a saved -1 falls through to the intent extras.
		mRowId = (savedInstanceState == null) ? null : savedInstanceState
				.getLong(ProfileDbAdapter.KEY_ROWID);
		if (mRowId == null || mRowId == -1) {
			Bundle extras = getIntent().getExtras();
			// With no extras the id stays null, and the screen creates a new profile.
			mRowId = (extras != null) ? extras.getLong(ProfileDbAdapter.KEY_ROWID)
					: null;
		}
		mFillFields = (savedInstanceState == null);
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
				saveState();
				setResult(RESULT_OK);
				finish();
			}
		});

		// Starts at today. Because this runs after populateFields, the first onResume has to
		// repopulate the stored birthday.
		mCalendar = Calendar.getInstance();
		// Sets the day to its own value, so the calendar keeps today's date.
		mCalendar.set(Calendar.DAY_OF_MONTH,
				mCalendar.get(Calendar.DAY_OF_MONTH));
		mSetDateBtn.setText(getDateStr());
	}

	
	private void getPhotoFromAlbum()
	{
	}

	private void getPhotoFromCamera(Context ctx) {

		Intent i = new Intent(ctx, CameraActivity.class);

		startActivityForResult(i, ACTIVITY_CAMERA);
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			Calendar d = Calendar.getInstance();
			// d is four years before now. A picked date earlier than d is refused.
			d.add(Calendar.YEAR, -4);

			// Picking a day five years back falls before d, so the birthday resets to today and a
			// warning is shown.
			mCalendar.set(year, monthOfYear, dayOfMonth);
			// birthday needs to be before today and within the last four years
			if (mCalendar.after(c)) {
				Toast.makeText(getBaseContext(),
						getString(R.string.bitrthday_wrong_after),
						Toast.LENGTH_LONG).show();
				mCalendar.setTime(c.getTime());
				mSetDateBtn.setText(getDateStr());
			} else if (mCalendar.before(d)) {
				Toast.makeText(getBaseContext(),
						getString(R.string.birthday_wrong_before),
						Toast.LENGTH_LONG).show();
				// Both refusal branches reset to today rather than to the previously picked date.
				mCalendar.setTime(c.getTime());
				mSetDateBtn.setText(getDateStr());
			} else {
				mSetDateBtn.setText(getDateStr());
			}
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
		// This text is both what the button shows and what is stored as the birthday.
		SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM dd yyyy");
		return dateFormat.format(mCalendar.getTime());
	}

	// sets values in fields when editing profile
	private void populateFields() {
		if (mRowId != null && mRowId != -1) {
			Cursor profile = mDbHelper.fetchProfile(mRowId);
			startManagingCursor(profile);
			mProfileName.setText(profile.getString(profile
					.getColumnIndexOrThrow(ProfileDbAdapter.KEY_NAME)));
			// Gender is stored as the spinner position, so the order of child_gender_arr decides
			// what each stored number means.
			mGenderSpinner
					.setSelection(profile.getInt(profile
							.getColumnIndexOrThrow(ProfileDbAdapter.KEY_GENDER)));
			mSetDateBtn.setText(profile.getString(profile
					.getColumnIndexOrThrow(ProfileDbAdapter.KEY_BIRTHDAY)));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// -1 marks "no row yet"; onCreate treats it the same as null.
		if (mRowId != null) {
			outState.putLong(ProfileDbAdapter.KEY_ROWID, mRowId);
		} else {
			outState.putLong(ProfileDbAdapter.KEY_ROWID, -1);
		}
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

	private void saveState() {
		String name = mProfileName.getText().toString();
		// if no name is specified
		if (name.length() == 0) {
			// An empty name is replaced by the unnamed-profile string, so a blank name is never
			// stored.
			name = getText(R.string.unnamed_profile).toString();
		}
		String birthday = (String) mSetDateBtn.getText();
		// Stores the selected position, matching how populateFields restores it.
		int gender = mGenderSpinner.getSelectedItemPosition();

		if (mRowId != null && mRowId != -1) {
			mDbHelper.updateProfile(mRowId, name, gender, birthday);
		} else {
			long id = mDbHelper.createProfile(name, gender, birthday);
			// insert returns -1 on failure. Keeping the id only on success makes a later save
			// update this row.
			if (id > 0) {
				mRowId = id;
			}
		}
	}
}
