package app.lanrenia.centylograf;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.widget.AdapterView.AdapterContextMenuInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Stored profiles and measurements, as the app's screens store them, and the
 * context menu item of a list row.
 */
class Fixtures {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static String date(Calendar c) {
		return new SimpleDateFormat("EEE, MMM dd yyyy").format(c.getTime());
	}

	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return c;
	}

	static long profile(String name, int gender, Calendar birthday) {
		ProfileDbAdapter db = new ProfileDbAdapter(context()).open();
		long id = db.createProfile(name, gender, date(birthday));
		db.close();
		return id;
	}

	static long measurement(long childId, Calendar date, double length, double weight) {
		MeasurementDbAdapter db = new MeasurementDbAdapter(context()).open();
		long id = db.createMeasurement(childId, date(date), length, weight);
		db.close();
		return id;
	}

	static void setUnit(int unit) {
		context().getSharedPreferences(UnitSelector.UNIT_PREFS, Context.MODE_PRIVATE).edit()
				.putInt(UnitSelector.UNIT_KEY, unit).commit();
	}

	/** Picks a date in the dialog that the button opens, as a user does. */
	static void pickDate(android.app.Activity activity, int buttonId, Calendar c) {
		activity.findViewById(buttonId).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The context menu item as the list hands it on for the row at position. */
	static MenuItem contextItem(int id, ListActivity list, int position) {
		final ContextMenuInfo info = new AdapterContextMenuInfo(null, position,
				list.getListAdapter().getItemId(position));
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
