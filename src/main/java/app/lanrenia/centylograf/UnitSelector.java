/*
 * Shows a single-choice dialog for picking metric or imperial units, preselecting the value saved
 * under UNIT_KEY in the UNIT_PREFS preferences, or metric if none is saved. A click stores the
 * chosen position, writes it back through setUnit and closes the dialog.
 */
package app.lanrenia.centylograf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Dialog for choosing the unit system; the choice is stored in shared
 * preferences.
 */
public class UnitSelector extends AlertDialog.Builder {

	/**
	 * These values double as item positions in the units array, because the clicked position is
	 * saved directly as the unit code.
	 */
	public static final int UNIT_METRIC 	= 0;
	public static final int UNIT_IMPERIAL	= 1;

	public static final String UNIT_PREFS = "UnitPrefs";
	public static final String UNIT_KEY = "Unit";

	private Context mContext;

	private int mUnitSelector;

	/**
	 * Constructor
	 */
	public UnitSelector(Context context) {
		super(context);

		mContext = context;
		mUnitSelector = mContext.getSharedPreferences(UNIT_PREFS, Context.MODE_PRIVATE).contains(UNIT_KEY) ?
				mContext.getSharedPreferences(UNIT_PREFS, Context.MODE_PRIVATE).getInt(UNIT_KEY, UNIT_METRIC) : UNIT_METRIC;

		setTitle(R.string.select_unit_system);

		setSingleChoiceItems(R.array.units, mUnitSelector, mOnClickListener);
	}

	DialogInterface.OnClickListener mOnClickListener =
			new DialogInterface.OnClickListener() {
		public void onClick (DialogInterface dialog, int which) {

			mUnitSelector = which;
			setUnit();
			dialog.cancel();
		}};

		private void setUnit() {

			SharedPreferences settings = mContext.getSharedPreferences(UnitSelector.UNIT_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putInt(UnitSelector.UNIT_KEY, mUnitSelector);
			// commit writes synchronously, so the new unit is stored before the dialog is
			// cancelled.
			editor.commit();
		}
}
