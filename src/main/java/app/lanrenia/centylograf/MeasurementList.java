/*
 * Shows the measurement dates of one profile and lets the user add, open, delete one, or delete
 * all of that profile's measurements. The profile's row id arrives in the launching intent and is
 * kept in mChildId, which every query, delete and new-measurement intent uses. onCreate opens the
 * database helper before the first fillData, and onDestroy closes it. Every change made here, and
 * every return from MeasurementEdit through onActivityResult, re-runs fillData, so the list is
 * rebuilt from a fresh cursor.
 */
package app.lanrenia.centylograf;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the measurements of one profile, whose id comes under
 * ProfileDbAdapter.KEY_ROWID; measurements are added, edited and deleted here.
 */
public class MeasurementList extends ListActivity {
	private static final int ACTIVITY_EDIT = 0;

	private MeasurementDbAdapter mDbHelper;
	private long mChildId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurements_list);
		// The launching intent must carry extras holding the profile id under
		// ProfileDbAdapter.KEY_ROWID, as ProfileList sends it. getExtras() returns null for an
		// intent with no extras.
		mChildId = getIntent().getExtras().getLong(ProfileDbAdapter.KEY_ROWID);
		mDbHelper = new MeasurementDbAdapter(this);
		// The helper has to be open before fillData queries it.
		mDbHelper.open();
		fillData();
		// Registering the list makes a long press on a row open the context menu.
		// onContextItemSelected then reads the row id from the menu info.
		registerForContextMenu(getListView());
	}

	// shows the dates of the profile's measurements
	private void fillData() {
		Cursor measurementsCursor = mDbHelper.fetchAllMeasurementsOfProfile(mChildId);
		// The activity takes over the cursor's lifecycle. Each fillData call hands it a new cursor
		// together with a new adapter.
		startManagingCursor(measurementsCursor);
		// Binds only the date column to the row's text view. SimpleCursorAdapter also needs an _id
		// column in the cursor, and that column supplies the ids handed to the click handlers.
		SimpleCursorAdapter measurements = new SimpleCursorAdapter(this,
				R.layout.measurements_row, measurementsCursor,
				new String[] { MeasurementDbAdapter.KEY_MEASUREMENT_DATE },
				new int[] { R.id.measurement_item });
		setListAdapter(measurements);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.measurement_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_add_measurement:
			// MeasurementEdit reads the profile id when measurement_create is set
			Intent i = new Intent(this, MeasurementEdit.class);
			i.putExtra("measurement_create", true);
			i.putExtra(ProfileDbAdapter.KEY_ROWID, mChildId);
			startActivityForResult(i, ACTIVITY_EDIT);
			return true;
		// Removes only this profile's rows, then reloads the list so it shows empty.
		case R.id.menu_delete_all:
			mDbHelper.deleteMeasurementsOfProfile(mChildId);
			fillData();
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, MeasurementEdit.class);
		// An existing measurement is opened by its own row id alone. No profile id and no
		// measurement_create flag are sent.
		i.putExtra(MeasurementDbAdapter.KEY_ROWID, id);
		startActivityForResult(i, ACTIVITY_EDIT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.measurement_menu_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_delete_measurement:
			// info.id is the _id of the long-pressed row.
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			mDbHelper.deleteMeasurement(info.id);
			fillData();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads whatever the result code is, so a cancelled edit also refreshes the list.
		fillData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
}
