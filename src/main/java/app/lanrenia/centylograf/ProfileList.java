/*
 * Shows every stored profile by name and routes menu choices to the right screen. A new profile
 * opens ProfileEdit without extras, while editing an existing one passes its row id. Choosing
 * measurements opens MeasurementList with the profile's row id. Delete removes the profile and
 * then its measurements through a second, short-lived MeasurementDbAdapter. The lifecycle matches
 * MeasurementList: open the helper, fill, and reload on every returned result. All three child
 * screens share one request code, so onActivityResult does not tell them apart.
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
import android.widget.SimpleCursorAdapter;

/**
 * Lists all profiles; profiles are created, edited and deleted from its menus.
 */
public class ProfileList extends ListActivity {
	private static final int ACTIVITY_EDIT = 0;

	private ProfileDbAdapter mDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profiles_list);
		mDbHelper = new ProfileDbAdapter(this);
		// The helper must be open before fillData's query.
		mDbHelper.open();
		fillData();
		registerForContextMenu(getListView());
	}

	// shows the names of all stored profiles
	private void fillData() {
		Cursor profilesCursor = mDbHelper.fetchAllProfiles();
		// The activity manages each new cursor, and every fillData call replaces both the cursor
		// and the adapter.
		startManagingCursor(profilesCursor);
		SimpleCursorAdapter profiles = new SimpleCursorAdapter(this,
				R.layout.profiles_row, profilesCursor,
				new String[] { ProfileDbAdapter.KEY_NAME },
				new int[] { R.id.profiles_item });
		setListAdapter(profiles);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.profile_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_profile:
			// Starting ProfileEdit with no row id is what marks it as creating a new profile.
			startActivityForResult(new Intent(this, ProfileEdit.class), ACTIVITY_EDIT);
			return true;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.profile_menu_context, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info is read before the switch and cast for every item, so each item handled
		// here must come from the list's context menu.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.menu_edit_profile:
			Intent i = new Intent(this, ProfileEdit.class);
			i.putExtra(ProfileDbAdapter.KEY_ROWID, info.id);
			startActivityForResult(i, ACTIVITY_EDIT);
			return true;
		case R.id.menu_delete_profile:
			// the measurements of the profile go with it
			mDbHelper.deleteProfile(info.id);
			// Measurements live behind their own helper, which is opened and closed just for this
			// delete. The profile row is gone before its measurements are removed.
			MeasurementDbAdapter measurements = new MeasurementDbAdapter(this);
			measurements.open();
			measurements.deleteMeasurementsOfProfile(info.id);
			measurements.close();
			fillData();
			return true;
		case R.id.menu_profile_measurements_edit:
			Intent m = new Intent(this, MeasurementList.class);
			// MeasurementList reads this id under the same ProfileDbAdapter.KEY_ROWID key.
			m.putExtra(ProfileDbAdapter.KEY_ROWID, info.id);
			startActivityForResult(m, ACTIVITY_EDIT);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any child screen's return, including a cancel, reloads the names.
		fillData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDbHelper.close();
	}
}
