/*
 * Shows a growth chart for one stored profile, picked from a spinner in which each profile has two
 * entries: weight first, then length. updateGraph maps the spinner position back to a profile id
 * through mIdsList, reads that profile's measurements, turns each measurement date into an age in
 * months, and hands the points to CentGraphView through a ProfileGrapher. The unit setting comes
 * from the "UnitPrefs" shared preferences. It is reread only when the unit dialog is cancelled.
 * The profile lists and the spinner adapter are rebuilt when the profile list activity returns.
 * Zoom buttons move a scale ratio between 1, 2 and 4.
 */
package app.lanrenia.centylograf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Main class, which contains all activity
 * 
 */
public class Centylograf extends Activity {
	/**
	 * Request code passed to startActivityForResult in manageProfiles and matched again in
	 * onActivityResult.
	 */
	private static final int ACTIVITY_ADD_MEASUREMENT = 0;
	/**
	 * Static, so each onCreate overwrites them with the panels inflated for the newest instance;
	 * both start invisible.
	 */
	public static View ControllsPanelTop;
	public static View ControllsPanelBottom;
	public static final int ZOOM_IN = 0;
	public static final int ZOOM_OUT = 1;
	/**
	 * Added to the profile's gender value to form the chart type given to ProfileGrapher, e.g.
	 * gender + 4 for a weight chart.
	 */
	private static int ITEM_TYPE_LENGTH = 2;
	private static int ITEM_TYPE_WEIGHT = 4;

	private ProfileDbAdapter mDbP;
	private MeasurementDbAdapter mDbM;
	private Spinner mGraphSpinner;
	private CentGraphView mCentGraphView;
	/**
	 * Only ever 1, 2 or 4; the zoom listeners double or halve it within that range.
	 */
	private int mScaleRatio = 1;
	private int mUnitSelector;
	/**
	 * Entry i is the id of the profile whose spinner entries sit at positions 2i (weight) and 2i+1
	 * (length).
	 */
	private List<Integer> mIdsList;
	private List<String> mItemsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.graph_layout);

		mIdsList = new ArrayList<Integer>();
		mItemsList = new ArrayList<String>();
		mDbP = new ProfileDbAdapter(this);
		mDbM = new MeasurementDbAdapter(this);

		// inflate controller panels from raw layout files
		ViewStub stubTop = (ViewStub) findViewById(R.id.stub_controlls_top);
		// The stubs must be inflated before the spinner and zoom controls can be looked up inside
		// the panels.
		ControllsPanelTop = stubTop.inflate();
		ViewStub stubBottom = (ViewStub) findViewById(R.id.stub_controlls_bottom);
		ControllsPanelBottom = stubBottom.inflate();
		ControllsPanelTop.setVisibility(View.INVISIBLE);
		ControllsPanelBottom.setVisibility(View.INVISIBLE);

		mCentGraphView = (CentGraphView) findViewById(R.id.centgraphview);

		// set the spinner to select between profiles
		mGraphSpinner = (Spinner) ControllsPanelTop
				.findViewById(R.id.graph_spinner);
		// get the saved unit preference or set it to 0 by default
		mUnitSelector = (this.getSharedPreferences("UnitPrefs",
				Context.MODE_PRIVATE).contains("Unit")) ? this
				.getSharedPreferences("UnitPrefs", Context.MODE_PRIVATE)
				.getInt("Unit", UnitSelector.UNIT_METRIC) : UnitSelector.UNIT_METRIC;

		// Fills mItemsList before the adapter below wraps that same list object.
		getProfiles();

		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
				ControllsPanelTop.getContext(),
				android.R.layout.simple_spinner_item, mItemsList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGraphSpinner.setAdapter(mAdapter);
		// Every spinner selection redraws the graph for that position.
		mGraphSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				updateGraph(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// set the zoom controls
		final ZoomControls zoomCtrls = (ZoomControls) ControllsPanelBottom
				.findViewById(R.id.zoom_controls);
		// The ratio starts at 1, so only zooming out is disabled at first.
		if (mScaleRatio <= 1) {
			zoomCtrls.setIsZoomOutEnabled(false);
		} else if (mScaleRatio >= 4) {
			zoomCtrls.setIsZoomInEnabled(false);
		}
		zoomCtrls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// double the zoom ratio
				if (mScaleRatio <= 2) {
					// Trace: 1 becomes 2 and zoom out is re-enabled; 2 becomes 4 and zoom in is
					// disabled. At 4 the outer check skips the change.
					mScaleRatio = mScaleRatio * 2;
					if (mScaleRatio <= 2) {
						zoomCtrls.setIsZoomOutEnabled(true);
					} else {
						zoomCtrls.setIsZoomInEnabled(false);
					}
				}
				// The view is told the ratio even when it did not change.
				mCentGraphView.zoomGraph(mScaleRatio);
			}
		});
		zoomCtrls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// half the zoom ratio
				if (mScaleRatio > 1) {
					// Trace: 4 becomes 2 and zoom in is re-enabled; 2 becomes 1 and zoom out is
					// disabled.
					mScaleRatio = mScaleRatio / 2;
					if (mScaleRatio > 1) {
						zoomCtrls.setIsZoomInEnabled(true);
					} else {
						zoomCtrls.setIsZoomOutEnabled(false);
					}
				}
				mCentGraphView.zoomGraph(mScaleRatio);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	/**
	 * Routes the three menu ids; any other item goes to the superclass.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_measurement:
			manageProfiles();
			return true;
		case R.id.menu_set_unit:
			setUnits();
			return true;
		case R.id.menu_about:
			showAbout();
			return true;
		}

		return super.onMenuItemSelected(featureId, item);
	}

	private void manageProfiles() {
		Intent intent = new Intent(this, ProfileList.class);
		// The result is handled in onActivityResult, which reloads the profiles because they may
		// have changed.
		startActivityForResult(intent, ACTIVITY_ADD_MEASUREMENT);
	}

	private void setUnits() {
		// The unit preference is reread only in the cancel listener below, so the new unit takes
		// effect when this dialog is cancelled.
		AlertDialog dialog = new UnitSelector(this).show();
		dialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// reset the unit selector
				mUnitSelector = (getSharedPreferences("UnitPrefs",
						Context.MODE_PRIVATE).contains("Unit")) ? getSharedPreferences(
						"UnitPrefs", Context.MODE_PRIVATE).getInt("Unit",
						UnitSelector.UNIT_METRIC) : UnitSelector.UNIT_METRIC;
				// Labels are rebuilt so that their suffixes match the unit just read.
				getProfiles();
				// With no profiles there is nothing to select, so the graph is cleared directly
				// with a null grapher.
				if (mIdsList.size() == 0) {
					mCentGraphView.updateGraph(null, mUnitSelector);
				}
				// A new adapter over the rebuilt list resets the spinner's entries.
				ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(
						getBaseContext(),
						android.R.layout.simple_spinner_item, mItemsList);
				mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mGraphSpinner.setAdapter(mAdapter);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the profile list request code is handled; other codes are ignored.
		switch (requestCode) {
		case ACTIVITY_ADD_MEASUREMENT:
			getProfiles();
			if (mIdsList.size() == 0) {
				mCentGraphView.updateGraph(null, mUnitSelector);
			}
			ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mItemsList);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mGraphSpinner.setAdapter(mAdapter);
			break;
		}
	}

	/**
	 * Generates lists of profiles to display
	 */
	private void getProfiles() {
		// Clearing first keeps repeated calls from adding the same profiles twice.
		mIdsList.clear();
		mItemsList.clear();
		mDbP.open();
		Cursor profilesCursor = mDbP.fetchAllProfiles();
		// Lets the activity manage this cursor's lifecycle.
		startManagingCursor(profilesCursor);

		if (profilesCursor.moveToFirst()) {
			do {
				String name = profilesCursor.getString(profilesCursor
						.getColumnIndexOrThrow("name"));
				Integer id = profilesCursor.getInt(profilesCursor
						.getColumnIndexOrThrow("_id"));

				// One id is stored for two labels, which keeps mIdsList at half the length of
				// mItemsList.
				mIdsList.add(id);
				// The weight label is added before the length label, so even positions mean weight
				// and odd positions mean length.
				mItemsList.add(name
						+ ((mUnitSelector == UnitSelector.UNIT_METRIC) ? getString(R.string.spinner_weight_suffix)
								: getString(R.string.spinner_weight_suffix_us)));
				mItemsList.add(name
						+ ((mUnitSelector == UnitSelector.UNIT_METRIC) ? getString(R.string.spinner_length_suffix)
								: getString(R.string.spinner_length_suffix_us)));
			} while (profilesCursor.moveToNext());
			mDbP.close();
		} else {
			mDbP.close();
		}
	}

	// retrieve data from database and send it to the graphing object and as toast
	private void updateGraph(int itemPos) {
		// the !drop down! item selected is the profile num
		int pos = itemPos / 2;
		// the rest left over gives the item selected. if 0 its weight, if remainder = 1, its length
		int itemType = (itemPos % 2 == 0) ? ITEM_TYPE_WEIGHT
				: ITEM_TYPE_LENGTH;

		// Stays null if the profile row or its measurements are missing. The graph then receives
		// null and no toast is shown.
		ProfileGrapher profile = null;
		int gender;
		String name = "";
		String suffix = "";
		String profileBirthday;
		float date;

		mDbP.open();
		// E.g. itemPos 5 gives pos 2 and length, so the third profile's length chart.
		Cursor profileCursor = mDbP.fetchProfile(mIdsList.get(pos));
		startManagingCursor(profileCursor);

		// get gender and birthday from the profile
		if (profileCursor.moveToFirst()) {
			gender = profileCursor
					.getInt(profileCursor
							.getColumnIndexOrThrow("gender"));
			profileBirthday = profileCursor
					.getString(profileCursor
							.getColumnIndexOrThrow("birthday"));
			name = profileCursor.getString(profileCursor
					.getColumnIndexOrThrow("name"));

			// get the measurement data for the profile, plus date, height, and weight
			mDbM.open();
			Cursor measurementCursor = mDbM
					.fetchAllMeasurementsOfProfile(mIdsList.get(pos));
			startManagingCursor(measurementCursor);

			if (measurementCursor.moveToFirst()) {
				// Both arrays are sized to the row count, one point per measurement, in cursor
				// order.
				float[] xdata = new float[measurementCursor.getCount()];
				float[] ydata = new float[measurementCursor.getCount()];
				int count = 0;

				do {
					// calculate age for every measurement
					String currentMeasurmentDate = measurementCursor
							.getString(measurementCursor
									.getColumnIndex("measurement_date"));
					// Age in months at this measurement, counted from the birthday.
					date = getMonthDiff(currentMeasurmentDate, profileBirthday);

					// determine weigh or length
					float growth = (itemType == ITEM_TYPE_WEIGHT) ? measurementCursor
							.getFloat(measurementCursor
									.getColumnIndexOrThrow("weight"))
							: measurementCursor
									.getFloat(measurementCursor
											.getColumnIndexOrThrow("length"));

					// store the age and data in floats
					xdata[count] = date;
					ydata[count] = growth;
					count++;
				} while (measurementCursor.moveToNext());

				// chart type is the measurement type plus the gender
				if (itemType == ITEM_TYPE_WEIGHT) {
					// The chart type combines the gender with the measurement kind.
					profile = new ProfileGrapher(gender + ITEM_TYPE_WEIGHT,
							xdata, ydata);
				} else {
					profile = new ProfileGrapher(gender + ITEM_TYPE_LENGTH,
							xdata, ydata);
				}
			}
			mDbM.close();
		}
		// The profile adapter is closed on both paths, whether or not the profile row was found.
		mDbP.close();

		// send the grapher (or null) to the graph view
		mCentGraphView.updateGraph(profile, mUnitSelector);

		// determine the message shown as a toast
		if (itemType == ITEM_TYPE_WEIGHT) {
			suffix = (mUnitSelector == UnitSelector.UNIT_METRIC) ? getString(R.string.spinner_weight_suffix)
					: getString(R.string.spinner_weight_suffix_us);
		} else if (itemType == ITEM_TYPE_LENGTH) {
			suffix = (mUnitSelector == UnitSelector.UNIT_METRIC) ? getString(R.string.spinner_length_suffix)
					: getString(R.string.spinner_length_suffix_us);
		}

		// display a toast of the profile name and its type
		if (profile != null)
			Toast.makeText(this, name + suffix, Toast.LENGTH_LONG).show();
	}

	/**
	 * Calculates age in months, taking into account calendar dates:
	 * whole months plus the remaining days divided by 30, never negative
	 * 
	 * @param d1 end date
	 * @param d2 start date
	 * @return months between the dates
	 */
	private float getMonthDiff(String d1, String d2) {
		// Trace for birthday Jan 15 and measurement Mar 20: the first loop steps c2 to Feb 15, Mar
		// 15 and Apr 15, so months is 3 and then 2 after the correction. c2 goes back to Mar 15.
		// The day loop stops after Mar 21, so days is 6 and then 5. The result is 2 + 5/30 ≈ 2.17.
		int months = 0, days = 0;
		// Both date strings must match this pattern in the default locale for parsing to give a
		// date.
		SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMM dd yyyy");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(formatter.parse(d1, new ParsePosition(0)));
		c2.setTime(formatter.parse(d2, new ParsePosition(0)));

		// This loop overshoots by one month; the decrement and the step back below undo the extra
		// month.
		while (c2.before(c1) || c2.equals(c1)) {
			c2.add(Calendar.MONTH, 1);
			months = months + 1;
		}
		months -= 1;
		c2.add(Calendar.MONTH, -1);

		// Counts the days left from the last whole-month point up to the end date, overshooting by
		// one like the month loop.
		while (c2.before(c1) || c2.equals(c1)) {
			c2.add(Calendar.DATE, 1);
			days = days + 1;
		}
		days -= 1;
		// Every leftover day counts as 1/30 of a month, whatever the month's real length.
		float result = months + (float) days / 30;
		// A measurement dated before the birthday can give a negative result, so it is clamped to
		// 0.
		return (result >= 0) ? result : 0;
	}

	protected void showAbout() {
		// Inflate the about class view

		View messageView = getLayoutInflater().inflate(R.layout.about, null,
				false);

		// set up paragraph widget
		TextView aboutText = (TextView) messageView
				.findViewById(R.id.about_credits);
		int defaultTextColor = aboutText.getTextColors().getDefaultColor();
		aboutText.setTextColor(defaultTextColor);

		// show the about class
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog shows the app icon and name above the inflated about layout.
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setView(messageView);
		builder.show();
	}
}
