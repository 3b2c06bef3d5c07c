/*
 * Exercises MeasurementList and MeasurementEdit under Robolectric against real SQLite. It covers
 * listing by profile, the upgrade of a version-1 database, unit conversion on save, range checks
 * while typing, editing a stored row with state kept across recreation, and deleting one row or
 * all rows. Rows are created through Fixtures and read back through a fresh MeasurementDbAdapter,
 * so the assertions see stored values rather than the screen's. Dates are counted back from today
 * with daysAgo, which keeps every birthday and measurement in the past.
 */
package app.lanrenia.centylograf;

import static app.lanrenia.centylograf.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J7 to J10: a profile's measurement list and the measurement screen. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {

	private static MeasurementList listOf(long childId) {
		Intent intent = new Intent(context(), MeasurementList.class);
		intent.putExtra(ProfileDbAdapter.KEY_ROWID, childId);
		// Sends the profile id the way ProfileList does, under ProfileDbAdapter.KEY_ROWID.
		return Robolectric.buildActivity(MeasurementList.class, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static Cursor stored(long childId) {
		Cursor c = new MeasurementDbAdapter(context()).open().fetchAllMeasurementsOfProfile(childId);
		// Callers read the first row, so an empty result leaves the cursor with no current row.
		c.moveToFirst();
		return c;
	}

	private static double value(Cursor c, String column) {
		return c.getDouble(c.getColumnIndexOrThrow(column));
	}

	@Test
	public void theContextItemListsThatProfilesMeasurementsOnly() {
		long ala = profile("Ala", 0, daysAgo(300));
		long olek = profile("Olek", 1, daysAgo(300));
		profile("Ewa", 0, daysAgo(30));
		measurement(ala, daysAgo(20), 60, 6);
		measurement(olek, daysAgo(10), 62, 7);
		ProfileList profiles = Robolectric.setupActivity(ProfileList.class);
		// Position 0 is the first profile created and position 2 is a profile with no
		// measurements. The context item only starts MeasurementList, and the test builds it from
		// the captured intent.
		assertTrue(profiles.onContextItemSelected(contextItem(R.id.menu_profile_measurements_edit, profiles, 0)));
		Intent intent = shadowOf(profiles).getNextStartedActivity();
		MeasurementList list = Robolectric.buildActivity(MeasurementList.class, intent).setup().get();
		assertEquals(1, list.getListAdapter().getCount());
		// The list shows only that profile's one measurement, and a row's text is its stored date
		// string.
		assertEquals(date(daysAgo(20)), ((TextView) list.getListAdapter()
				.getView(0, null, list.getListView())).getText().toString());

		profiles.onContextItemSelected(contextItem(R.id.menu_profile_measurements_edit, profiles, 2));
		MeasurementList empty = Robolectric.buildActivity(MeasurementList.class,
				shadowOf(profiles).getNextStartedActivity()).setup().get();
		assertEquals(0, empty.getListAdapter().getCount());
		// An empty list shows the empty view with the no-measurements message.
		assertTrue(empty.findViewById(android.R.id.empty).isShown());
		assertEquals(empty.getString(R.string.no_measurements_msg), text(empty, android.R.id.empty));
	}

	@Test
	public void aVersionOneDatabaseIsRecreatedEmptyOnUpgrade() {
		// Writes measurement.db by hand at version 1 with one row. Opening the list then runs the
		// helper's upgrade, and the old row does not survive it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context().getDatabasePath("measurement.db"), null);
		old.execSQL("create table measurements (_id integer primary key autoincrement, child_id integer)");
		old.execSQL("insert into measurements (child_id) values (1)");
		old.setVersion(1);
		old.close();
		assertEquals(0, listOf(1).getListAdapter().getCount());
	}

	@Test
	public void aNewMeasurementInPoundsOuncesAndInchesIsStoredInKgAndCm() {
		setUnit(UnitSelector.UNIT_IMPERIAL);
		long ala = profile("Ala", 0, daysAgo(300));
		MeasurementList list = listOf(ala);
		shadowOf(list).clickMenuItem(R.id.menu_add_measurement);
		Intent intent = shadowOf(list).getNextStartedActivity();
		// A new measurement is flagged with measurement_create and carries the profile id.
		assertTrue(intent.getBooleanExtra("measurement_create", false));
		MeasurementEdit edit = Robolectric.buildActivity(MeasurementEdit.class, intent).setup().get();
		type(edit, R.id.child_weight, "15");
		type(edit, R.id.child_weight_oz, "8");
		type(edit, R.id.child_lenght, "25");
		pickDate(edit, R.id.btn_set_measurement_date, daysAgo(5));
		edit.findViewById(R.id.btn_meas_confirm).performClick();
		// The result is fed back by hand so the list's onActivityResult reloads it.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);

		assertEquals(1, list.getListAdapter().getCount());
		Cursor c = stored(ala);
		// 15 lb 8 oz is stored as 15 × 0.4536 + 8 × 0.02835 = 7.0308 kg, and 25 in as 63.5 cm.
		assertEquals(15 * 0.4536 + 8 * 0.02835, value(c, MeasurementDbAdapter.KEY_WEIGHT), 1e-6);
		assertEquals(25 * 2.54, value(c, MeasurementDbAdapter.KEY_LENGTH), 1e-6);
		assertEquals(date(daysAgo(5)), c.getString(c.getColumnIndexOrThrow(MeasurementDbAdapter.KEY_MEASUREMENT_DATE)));
	}

	@Test
	public void valuesOutOfRangeAreClearedAndADateBeforeTheBirthdayIsRefused() {
		long ala = profile("Ala", 0, daysAgo(300));
		Intent intent = new Intent(context(), MeasurementEdit.class);
		intent.putExtra("measurement_create", true);
		intent.putExtra(ProfileDbAdapter.KEY_ROWID, ala);
		MeasurementEdit metric = Robolectric.buildActivity(MeasurementEdit.class, intent).setup().get();
		String outOfRange = metric.getString(R.string.out_of_range_msg);
		type(metric, R.id.child_weight, "30");
		type(metric, R.id.child_lenght, "150");
		assertEquals("30", text(metric, R.id.child_weight));
		assertEquals("150", text(metric, R.id.child_lenght));
		// Metric limits: 30 kg and 150 cm are accepted silently, while 30.5 kg and 151 cm are
		// cleared with the out-of-range toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		type(metric, R.id.child_weight, "30.5");
		assertEquals("", text(metric, R.id.child_weight));
		assertEquals(outOfRange, ShadowToast.getTextOfLatestToast());
		type(metric, R.id.child_lenght, "151");
		assertEquals("", text(metric, R.id.child_lenght));
		// a number being typed may start with "." or "-"
		type(metric, R.id.child_weight, ".");
		type(metric, R.id.child_lenght, "-");
		// A lone "." or "-" stays in the field, and a lone "." in weight is saved as 0.
		assertEquals(".", text(metric, R.id.child_weight));
		pickDate(metric, R.id.btn_set_measurement_date, daysAgo(301));
		assertEquals(metric.getString(R.string.birthday_wrong_before), ShadowToast.getTextOfLatestToast());
		// A date before the birthday is refused with a toast, and the button keeps today's date.
		assertEquals(date(daysAgo(0)), text(metric, R.id.btn_set_measurement_date));
		metric.findViewById(R.id.btn_meas_confirm).performClick();
		assertEquals(0, value(stored(ala), MeasurementDbAdapter.KEY_WEIGHT), 0);

		setUnit(UnitSelector.UNIT_IMPERIAL);
		MeasurementEdit us = Robolectric.buildActivity(MeasurementEdit.class, intent).setup().get();
		type(us, R.id.child_weight, "66");
		assertEquals("66", text(us, R.id.child_weight));
		type(us, R.id.child_weight, "67");
		// Imperial limits: 66 lb passes, 67 lb is cleared, and 60 in is cleared. Ounces pass up to
		// 15 and must be whole, so 16 and 1.5 are both cleared.
		assertEquals("", text(us, R.id.child_weight));
		type(us, R.id.child_lenght, "60");
		assertEquals("", text(us, R.id.child_lenght));
		type(us, R.id.child_weight_oz, "15");
		assertEquals("15", text(us, R.id.child_weight_oz));
		type(us, R.id.child_weight_oz, "16");
		assertEquals("", text(us, R.id.child_weight_oz));
		type(us, R.id.child_weight_oz, "1.5");
		assertEquals("", text(us, R.id.child_weight_oz));
	}

	@Test
	public void aClickedMeasurementIsShownInTheChosenUnitsAndConfirmUpdatesIt() {
		setUnit(UnitSelector.UNIT_IMPERIAL);
		long ala = profile("Ala", 0, daysAgo(300));
		long id = measurement(ala, daysAgo(20), 50.8, 3.5);
		MeasurementList list = listOf(ala);
		list.getListView().performItemClick(null, 0, list.getListAdapter().getItemId(0));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(id, intent.getLongExtra(MeasurementDbAdapter.KEY_ROWID, -1));
		ActivityController<MeasurementEdit> controller = Robolectric.buildActivity(MeasurementEdit.class, intent).setup();
		MeasurementEdit edit = controller.get();
		// 3.5 kg is about 7.72 lb, shown as "7.0" lb and 11 oz (0.72 × 16 = 11.5, truncated). 50.8
		// cm shows as 20 in.
		assertEquals("7.0", text(edit, R.id.child_weight));
		assertEquals("11", text(edit, R.id.child_weight_oz));
		assertEquals(20.0, Double.valueOf(text(edit, R.id.child_lenght)), 1e-9);
		assertEquals(date(daysAgo(20)), text(edit, R.id.btn_set_measurement_date));

		type(edit, R.id.child_lenght, "21");
		pickDate(edit, R.id.btn_set_measurement_date, daysAgo(15));
		// the unsaved edits outlast a rotation
		edit = controller.recreate().get();
		assertEquals("21", text(edit, R.id.child_lenght));
		edit.findViewById(R.id.btn_meas_confirm).performClick();
		Cursor c = stored(ala);
		// Confirm updates the same row instead of adding one.
		assertEquals(1, c.getCount());
		assertEquals(id, c.getLong(c.getColumnIndexOrThrow(MeasurementDbAdapter.KEY_ROWID)));
		assertEquals(21 * 2.54, value(c, MeasurementDbAdapter.KEY_LENGTH), 1e-6);
		// Weight is re-saved from the shown 7 lb 11 oz, so it becomes 7 × 0.4536 + 11 × 0.02835
		// rather than the original 3.5 kg.
		assertEquals(7 * 0.4536 + 11 * 0.02835, value(c, MeasurementDbAdapter.KEY_WEIGHT), 1e-6);
		assertEquals(date(daysAgo(15)), c.getString(c.getColumnIndexOrThrow(MeasurementDbAdapter.KEY_MEASUREMENT_DATE)));
	}

	@Test
	public void oneMeasurementOrAllOfTheProfileAreDeleted() {
		long ala = profile("Ala", 0, daysAgo(300));
		long olek = profile("Olek", 1, daysAgo(300));
		measurement(ala, daysAgo(20), 60, 6);
		measurement(ala, daysAgo(10), 61, 6.5);
		measurement(olek, daysAgo(10), 62, 7);
		MeasurementList list = listOf(ala);
		// Row 0 is the measurement 20 days old. Deleting it leaves the 61 cm row.
		assertTrue(list.onContextItemSelected(contextItem(R.id.menu_delete_measurement, list, 0)));
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals(61, value(stored(ala), MeasurementDbAdapter.KEY_LENGTH), 1e-9);

		shadowOf(list).clickMenuItem(R.id.menu_delete_all);
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(0, stored(ala).getCount());
		// Delete-all empties this profile only; the other profile keeps its row.
		assertEquals(1, stored(olek).getCount());
	}
}
