/*
 * Robolectric tests drive the profile list and profile editor through menu clicks, started intents
 * and button presses, then check the list rows, the chart's spinner and the rows read back through
 * ProfileDbAdapter. Profiles and measurements are stored through the Fixtures helpers before an
 * activity is built, because a list shows what the store holds when it is set up. rowText and
 * storedProfile read that state back for the assertions.
 */
package app.lanrenia.centylograf;

import static app.lanrenia.centylograf.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J3 to J6: the profile list and the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/**
	 * Builds the row view fresh from the adapter with no view to reuse and casts it, so it assumes
	 * each row is a single TextView.
	 */
	private static String rowText(ProfileList list, int position) {
		return ((TextView) list.getListAdapter().getView(position, null, list.getListView()))
				.getText().toString();
	}

	/**
	 * Opens a new adapter on each call; the tests read columns from the returned cursor without
	 * moving it, so they rely on fetchProfile leaving it on its first row.
	 */
	private static Cursor storedProfile(long id) {
		return new ProfileDbAdapter(context()).open().fetchProfile(id);
	}

	@Test
	public void mainMenuOpensTheProfileListAndTheSpinnerGetsTwoEntriesAProfile() {
		Centylograf chart = Robolectric.setupActivity(Centylograf.class);
		shadowOf(chart).clickMenuItem(R.id.menu_add_measurement);
		Intent intent = shadowOf(chart).getNextStartedActivity();
		assertEquals(ProfileList.class.getName(), intent.getComponent().getClassName());

		// This list is built before any profile is stored, so it must show the empty view with the
		// no-profiles message.
		ProfileList empty = Robolectric.buildActivity(ProfileList.class, intent).setup().get();
		assertEquals(0, empty.getListAdapter().getCount());
		assertTrue(empty.findViewById(android.R.id.empty).isShown());
		assertEquals(chart.getString(R.string.no_profiles_msg),
				((TextView) empty.findViewById(android.R.id.empty)).getText().toString());

		// A second list is built after storing, because the first one read the store when it was
		// set up.
		profile("Ala", 0, daysAgo(100));
		ProfileList list = Robolectric.buildActivity(ProfileList.class, intent).setup().get();
		assertEquals("Ala", rowText(list, 0));
		// Returning RESULT_OK to the chart makes it rebuild its spinner, and one profile gives two
		// entries: weight first, then length.
		shadowOf(chart).receiveResult(intent, Activity.RESULT_OK, null);
		Spinner spinner = (Spinner) chart.findViewById(R.id.graph_spinner);
		assertEquals(2, spinner.getCount());
		assertEquals("Ala - weight [kg]", spinner.getItemAtPosition(0));
		assertEquals("Ala - length [cm]", spinner.getItemAtPosition(1));
	}

	@Test
	public void aNewProfileIsStoredAndAnEmptyNameIsStoredAsUnnamed() {
		ProfileList list = Robolectric.setupActivity(ProfileList.class);
		shadowOf(list).clickMenuItem(R.id.menu_new_profile);
		Intent intent = shadowOf(list).getNextStartedActivity();
		ProfileEdit edit = Robolectric.buildActivity(ProfileEdit.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.profile_name)).setText("Ola");
		((Spinner) edit.findViewById(R.id.gender_spinner)).setSelection(1);
		pickDate(edit, R.id.btn_set_birthday, daysAgo(200));
		edit.findViewById(R.id.btn_confirm).performClick();
		assertTrue(edit.isFinishing());

		// A second editor built from the same intent and confirmed with no input is stored as a
		// second profile with the unnamed label.
		ProfileEdit unnamed = Robolectric.buildActivity(ProfileEdit.class, intent).setup().get();
		unnamed.findViewById(R.id.btn_confirm).performClick();
		// After the result the list shows both rows in the order they were stored.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("Ola", rowText(list, 0));
		assertEquals(list.getString(R.string.unnamed_profile), rowText(list, 1));

		// The adapter's item id at position 0 is the database id of "Ola", so the stored gender
		// and birthday can be checked.
		Cursor c = storedProfile(list.getListAdapter().getItemId(0));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow(ProfileDbAdapter.KEY_GENDER)));
		assertEquals(date(daysAgo(200)), c.getString(c.getColumnIndexOrThrow(ProfileDbAdapter.KEY_BIRTHDAY)));
	}

	@Test
	public void aBirthdayInTheFutureOrOverFourYearsAgoIsRefusedAndResetToToday() {
		ProfileEdit edit = Robolectric.setupActivity(ProfileEdit.class);
		TextView button = (TextView) edit.findViewById(R.id.btn_set_birthday);
		// daysAgo(-1) is tomorrow, which is refused with the "after" message.
		pickDate(edit, R.id.btn_set_birthday, daysAgo(-1));
		assertEquals(edit.getString(R.string.bitrthday_wrong_after), ShadowToast.getTextOfLatestToast());
		assertEquals(date(daysAgo(0)), button.getText().toString());

		// 4 * 366 = 1464 days is more than four years even with leap days, so the "before" message
		// is shown.
		pickDate(edit, R.id.btn_set_birthday, daysAgo(4 * 366));
		assertEquals(edit.getString(R.string.birthday_wrong_before), ShadowToast.getTextOfLatestToast());
		assertEquals(date(daysAgo(0)), button.getText().toString());
	}

	@Test
	public void editingAProfileShowsItAndUpdatesItsRow() {
		long id = profile("Ola", 0, daysAgo(300));
		ProfileList list = Robolectric.setupActivity(ProfileList.class);
		// Position 0 is the only stored profile, so the editor opens with its values.
		assertTrue(list.onContextItemSelected(contextItem(R.id.menu_edit_profile, list, 0)));
		Intent intent = shadowOf(list).getNextStartedActivity();
		ActivityController<ProfileEdit> controller = Robolectric.buildActivity(ProfileEdit.class, intent).setup();
		ProfileEdit edit = controller.get();
		EditText name = (EditText) edit.findViewById(R.id.profile_name);
		Spinner gender = (Spinner) edit.findViewById(R.id.gender_spinner);
		TextView birthday = (TextView) edit.findViewById(R.id.btn_set_birthday);
		assertEquals("Ola", name.getText().toString());
		assertEquals(0, gender.getSelectedItemPosition());
		assertEquals(date(daysAgo(300)), birthday.getText().toString());

		name.setText("Olek");
		gender.setSelection(1);
		pickDate(edit, R.id.btn_set_birthday, daysAgo(250));
		// the unsaved edits outlast a pause
		controller.pause().resume();
		// The name and birthday picked before the pause are still shown after resume.
		assertEquals("Olek", name.getText().toString());
		assertEquals(date(daysAgo(250)), birthday.getText().toString());
		edit.findViewById(R.id.btn_confirm).performClick();
		Cursor c = storedProfile(id);
		// A count of 1 for that id, with the new values, shows the row was updated under its old
		// id.
		assertEquals(1, c.getCount());
		assertEquals("Olek", c.getString(c.getColumnIndexOrThrow(ProfileDbAdapter.KEY_NAME)));
		assertEquals(1, c.getInt(c.getColumnIndexOrThrow(ProfileDbAdapter.KEY_GENDER)));
		assertEquals(date(daysAgo(250)), c.getString(c.getColumnIndexOrThrow(ProfileDbAdapter.KEY_BIRTHDAY)));
	}

	@Test
	public void deletingAProfileRemovesItsMeasurementsToo() {
		long kept = profile("Ala", 0, daysAgo(300));
		long deleted = profile("Olek", 1, daysAgo(300));
		measurement(kept, daysAgo(10), 60, 6);
		measurement(deleted, daysAgo(10), 62, 7);
		ProfileList list = Robolectric.setupActivity(ProfileList.class);
		// Position 1 is "Olek", the second profile stored, so this relies on the list keeping
		// insertion order.
		assertTrue(list.onContextItemSelected(contextItem(R.id.menu_delete_profile, list, 1)));

		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("Ala", rowText(list, 0));
		MeasurementDbAdapter db = new MeasurementDbAdapter(context()).open();
		assertEquals(0, db.fetchAllMeasurementsOfProfile(deleted).getCount());
		assertEquals(1, db.fetchAllMeasurementsOfProfile(kept).getCount());
	}
}
