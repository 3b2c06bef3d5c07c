/*
 * Drives the chart activity under Robolectric. It checks the start state, panel toggling by tap,
 * the stored unit choice, spinner entries choosing the graph type, zoom steps with drag-scrolling,
 * long-press point details, the about dialog, ProfileGrapher's axis bounds, and the age
 * calculation. Drawing is checked through Recorder, a canvas that keeps only text, yellow points
 * and magenta lines. Profiles and measurements are stored through Fixtures before the activity is
 * built. The main looper is idled after setup and after each spinner selection so that posted work
 * has run. Many checks read private fields or call private methods by reflection, so renaming them
 * breaks these tests.
 */
package app.lanrenia.centylograf;

import static app.lanrenia.centylograf.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ZoomControls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** J1, J2 and J11 to J15: the chart screen. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

	/** Records what the graph draws. */
	static class Recorder extends Canvas {
		/**
		 * Every string drawn, in order.
		 */
		List<String> texts = new ArrayList<String>();
		/**
		 * Coordinates of yellow points only. The tests treat these as the child's measurements:
		 * three measurements give three points.
		 */
		List<float[]> points = new ArrayList<float[]>();
		/**
		 * Count of magenta lines; three measurements give two lines joining them.
		 */
		int profileLines;

		Recorder() {
			// A real bitmap lets the Canvas constructor succeed. Its size does not matter because
			// the drawing calls are overridden.
			super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawPoint(float x, float y, Paint paint) {
			if (paint.getColor() == Color.YELLOW) points.add(new float[] { x, y });
		}

		@Override
		public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
			if (paint.getColor() == Color.MAGENTA) profileLines++;
		}
	}

	private static Calendar day(int year, int month, int day) {
		return new GregorianCalendar(year, month, day);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setup() runs the activity through create, start and resume. Idling afterwards lets the graph
	 * lay out, which is why its width is above zero.
	 */
	private static Centylograf chart() {
		Centylograf chart = Robolectric.buildActivity(Centylograf.class).setup().get();
		idle();
		return chart;
	}

	private static CentGraphView graph(Centylograf chart) {
		return (CentGraphView) chart.findViewById(R.id.centgraphview);
	}

	private static Recorder draw(Centylograf chart) {
		Recorder recorder = new Recorder();
		graph(chart).draw(recorder);
		return recorder;
	}

	private static void select(Centylograf chart, int position) {
		((Spinner) chart.findViewById(R.id.graph_spinner)).setSelection(position);
		idle();
	}

	/**
	 * Uses the same time for the down time and the event time, with no meta state.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Down and up arrive with no clock advance between them, so the view sees a tap at (100, 100).
	 */
	private static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		touch(view, MotionEvent.ACTION_UP, 100, 100);
	}

	private static AlertDialog longPress(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// Advancing the looper clock 100 ms past the long-press timeout lets the long-press
		// callback run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(view, MotionEvent.ACTION_UP, x, y);
		// Null when no dialog has been shown; one test relies on this.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** A girl born on 10 Jan 2024, with 8 kg and 66 cm at 6.5 months. */
	private static long ala() {
		// Gender 0, measured 6 months and 15 days after birth, which the chart reads as 6 + 15/30
		// = 6.5 months.
		long ala = profile("Ala", 0, day(2024, Calendar.JANUARY, 10));
		measurement(ala, day(2024, Calendar.JULY, 25), 66, 8);
		return ala;
	}

	private static ProfileGrapher grapher(Centylograf chart) {
		return ReflectionHelpers.getField(graph(chart), "mGrapher");
	}

	@Test
	public void theChartScreenStartsUntitledWithThePanelsHidden() {
		Centylograf chart = chart();
		assertTrue(chart.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(View.INVISIBLE, Centylograf.ControllsPanelTop.getVisibility());
		assertEquals(View.INVISIBLE, Centylograf.ControllsPanelBottom.getVisibility());
		assertTrue(graph(chart).getWidth() > 0);
		// With no measurements stored, the graph draws only the no-measurements message.
		assertEquals(Arrays.asList(chart.getString(R.string.no_measurements_msg)), draw(chart).texts);
	}

	@Test
	public void aTapShowsBothPanelsAndTheNextTapHidesThem() {
		Centylograf chart = chart();
		tap(graph(chart));
		assertEquals(View.VISIBLE, Centylograf.ControllsPanelTop.getVisibility());
		assertEquals(View.VISIBLE, Centylograf.ControllsPanelBottom.getVisibility());
		// Showing the panels attaches an animation to each one.
		assertNotNull(Centylograf.ControllsPanelTop.getAnimation());
		assertNotNull(Centylograf.ControllsPanelBottom.getAnimation());
		tap(graph(chart));
		assertEquals(View.INVISIBLE, Centylograf.ControllsPanelTop.getVisibility());
		assertEquals(View.INVISIBLE, Centylograf.ControllsPanelBottom.getVisibility());
	}

	@Test
	public void theChosenUnitSystemIsStoredAndTheChartFollowsIt() {
		ala();
		Centylograf chart = chart();
		shadowOf(chart).clickMenuItem(R.id.menu_set_unit);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The unit dialog has two entries, and the position clicked is the unit constant that gets
		// stored.
		assertEquals(2, dialog.getListView().getCount());
		shadowOf(dialog).clickOnItem(UnitSelector.UNIT_IMPERIAL);
		idle();

		assertEquals(UnitSelector.UNIT_IMPERIAL, chart.getSharedPreferences("UnitPrefs", 0).getInt("Unit", -1));
		Spinner spinner = (Spinner) chart.findViewById(R.id.graph_spinner);
		// The spinner is rebuilt with unit labels: weight at position 0, length at position 1.
		assertEquals("Ala - weight [lb]", spinner.getItemAtPosition(0));
		assertEquals("Ala - length [in]", spinner.getItemAtPosition(1));
		assertEquals(UnitSelector.UNIT_IMPERIAL, (int) (Integer) ReflectionHelpers.getField(graph(chart), "mUnit"));
	}

	@Test
	public void aSpinnerEntryDrawsItsCentilesAndTheChildsPoints() {
		long olek = profile("Olek", 1, day(2024, Calendar.JANUARY, 10));
		measurement(olek, day(2024, Calendar.MARCH, 10), 58, 5.6);
		measurement(olek, day(2024, Calendar.MAY, 10), 62, 7);
		measurement(olek, day(2024, Calendar.JULY, 25), 67, 8);
		Centylograf chart = chart();
		select(chart, 1);
		// Selecting an entry toasts its label. For this gender-1 profile, length maps to grapher
		// type 3 and weight to type 5.
		assertEquals("Olek - length [cm]", ShadowToast.getTextOfLatestToast());
		assertEquals(3, grapher(chart).getType());
		Recorder drawn = draw(chart);
		assertTrue(drawn.texts.containsAll(Arrays.asList(GraphData.LABELS)));
		assertEquals(3, drawn.points.size());
		// Three measurements produce three yellow points and two magenta lines between them.
		assertEquals(2, drawn.profileLines);

		select(chart, 0);
		assertEquals("Olek - weight [kg]", ShadowToast.getTextOfLatestToast());
		assertEquals(5, grapher(chart).getType());
	}

	@Test
	public void zoomDoublesUpToFourAndHalvesDownToOneAndADragScrollsWhenZoomed() {
		Centylograf chart = chart();
		CentGraphView graph = graph(chart);
		ZoomControls zoom = (ZoomControls) chart.findViewById(R.id.zoom_controls);
		View zoomOut = zoom.getChildAt(0);
		View zoomIn = zoom.getChildAt(1);
		// Zoom-out starts disabled at scale 1, and a drag at that scale does not scroll.
		assertFalse(zoomOut.isEnabled());
		touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
		touch(graph, MotionEvent.ACTION_MOVE, 60, 50);
		assertEquals(0, graph.getScrollX());

		zoomIn.performClick();
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(graph, "mScaleRatio"));
		assertTrue(zoomOut.isEnabled());
		touch(graph, MotionEvent.ACTION_DOWN, 100, 100);
		touch(graph, MotionEvent.ACTION_MOVE, 60, 50);
		// Once zoomed, dragging the finger left and up from (100, 100) to (60, 50) scrolls right
		// and down.
		assertTrue(graph.getScrollX() > 0 && graph.getScrollY() > 0);
		zoomIn.performClick();
		assertEquals(4, (int) (Integer) ReflectionHelpers.getField(graph, "mScaleRatio"));
		// The scale doubles from 1 to 2 to 4, and zoom-in is disabled at 4. Zooming out halves it
		// back to 1, where zoom-out is disabled again.
		assertFalse(zoomIn.isEnabled());

		zoomOut.performClick();
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(graph, "mScaleRatio"));
		assertTrue(zoomIn.isEnabled());
		zoomOut.performClick();
		assertEquals(1, (int) (Integer) ReflectionHelpers.getField(graph, "mScaleRatio"));
		assertFalse(zoomOut.isEnabled());
	}

	@Test
	public void aLongPressOnAPointDescribesItAndOneAwayFromThePointsDoesNot() {
		ala();
		Centylograf chart = chart();
		float[] point = draw(chart).points.get(0);
		// A press at (5, 5), far from every point, opens no dialog.
		assertNull(longPress(graph(chart), 5, 5));
		AlertDialog dialog = longPress(graph(chart), point[0], point[1] - 25);
		// A press 25 px above the drawn point still selects it. Age 6.5 shows as "6", and the 8 kg
		// weight lies between the 50th and 75th centiles.
		assertEquals("6", text(dialog, R.id.x_info_value));
		assertEquals("8.0", text(dialog, R.id.y_info_value));
		assertEquals(chart.getString(R.string.y_info_label_weight), text(dialog, R.id.y_info_label));
		assertEquals(chart.getString(R.string.centile_info_value_between) + " 50. and 75.",
				text(dialog, R.id.centile_info_value));
	}

	@Test
	public void theAboutDialogShowsTheAppsNameAndCredits() {
		Centylograf chart = chart();
		shadowOf(chart).clickMenuItem(R.id.menu_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(chart.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());
		assertEquals(chart.getString(R.string.app_credits), text(dialog, R.id.about_credits));
	}

	@Test
	public void theGraphSpansTwelveMonthsAtLeastUpTo48AndHoldsTheTableAndTheChild() {
		// Arguments are grapher type, the ages and the values. X starts at the floor of the lowest
		// age and ends at the ceiling of the highest, at least 12 months after the start and at
		// most 48. For ages 3.2 and 8.5 that gives 3 to max(9, 15) = 15.
		ProfileGrapher girlsWeight = new ProfileGrapher(4, new float[] { 3.2f, 8.5f }, new float[] { 6, 8 });
		assertEquals(new Point(3, 4), girlsWeight.getStartPoint(UnitSelector.UNIT_METRIC));
		assertEquals(new Point(15, 13), girlsWeight.getEndPoint(UnitSelector.UNIT_METRIC));
		assertEquals(new Point(3, 10), girlsWeight.getStartPoint(UnitSelector.UNIT_IMPERIAL));
		assertEquals(new Point(15, 27), girlsWeight.getEndPoint(UnitSelector.UNIT_IMPERIAL));
		// For ages 3 to 20.4 the end is the ceiling, 21, which is beyond 3 + 12.
		assertEquals(21, new ProfileGrapher(4, new float[] { 3, 20.4f }, new float[] { 6, 8 })
				.getEndPoint(UnitSelector.UNIT_METRIC).x);

		ProfileGrapher boysLength = new ProfileGrapher(3, new float[] { 45, 40 }, new float[] { 103, 99 });
		assertEquals(new Point(40, 91), boysLength.getStartPoint(UnitSelector.UNIT_METRIC));
		// For ages 40 and 45 the end would be 52 but is capped at 48. The y range 91 to 112 cm
		// becomes 35 to 44 in.
		assertEquals(new Point(48, 112), boysLength.getEndPoint(UnitSelector.UNIT_METRIC));
		assertEquals(new Point(40, 35), boysLength.getStartPoint(UnitSelector.UNIT_IMPERIAL));
		assertEquals(new Point(48, 44), boysLength.getEndPoint(UnitSelector.UNIT_IMPERIAL));
		ProfileGrapher offTheTable = new ProfileGrapher(3, new float[] { 0, 2 }, new float[] { 40, 120 });
		// Values of 40 and 120 widen the y range to hold the child, and ages 0 to 2 give an x span
		// of 0 to 12.
		assertEquals(new Point(0, 40), offTheTable.getStartPoint(UnitSelector.UNIT_METRIC));
		assertEquals(new Point(12, 120), offTheTable.getEndPoint(UnitSelector.UNIT_METRIC));
	}

	private static float age(Centylograf chart, Calendar measured, Calendar born) {
		// Calls the private getMonthDiff with formatted dates: measured date first, birth date
		// second.
		return ReflectionHelpers.callInstanceMethod(chart, "getMonthDiff",
				ClassParameter.from(String.class, date(measured)), ClassParameter.from(String.class, date(born)));
	}

	@Test
	public void theAgeIsWholeMonthsPlusDaysOver30AndNeverNegative() {
		Centylograf chart = chart();
		Calendar born = day(2024, Calendar.JANUARY, 10);
		assertEquals(6.5f, age(chart, day(2024, Calendar.JULY, 25), born), 1e-5);
		// One month and 28 days after birth gives 1 + 28/30. The same day gives 0, and a date
		// before birth also gives 0 rather than a negative value.
		assertEquals(1 + 28 / 30f, age(chart, day(2024, Calendar.MARCH, 9), born), 1e-5);
		assertEquals(0f, age(chart, born, born), 0);
		assertEquals(0f, age(chart, day(2024, Calendar.JANUARY, 5), born), 0);
	}

	@Test
	public void pointsBelowThe3rdAndAboveThe97thCentileAreToldSoInPoundsAndOunces() {
		setUnit(UnitSelector.UNIT_IMPERIAL);
		long ala = profile("Ala", 0, day(2024, Calendar.JANUARY, 10));
		measurement(ala, day(2024, Calendar.MARCH, 10), 55, 3);
		measurement(ala, day(2024, Calendar.MAY, 25), 62, 9);
		Centylograf chart = chart();
		List<float[]> points = draw(chart).points;

		AlertDialog below = longPress(graph(chart), points.get(0)[0], points.get(0)[1] - 25);
		assertEquals("2", text(below, R.id.x_info_value));
		// 3 kg is about 6.61 lb, shown as 6 lb and 9 oz (0.61 × 16 = 9.8, truncated). At 2 months
		// it lies below the 3rd centile.
		assertEquals("6 & 9", text(below, R.id.y_info_value));
		assertEquals(chart.getString(R.string.y_info_label_weight_us), text(below, R.id.y_info_label));
		assertEquals(chart.getString(R.string.centile_info_value_below) + " 3.", text(below, R.id.centile_info_value));
		AlertDialog above = longPress(graph(chart), points.get(1)[0], points.get(1)[1] - 25);
		// 9 kg is about 19.84 lb, shown as 19 lb and 13 oz (0.84 × 16 = 13.5, truncated). It lies
		// above the 97th centile.
		assertEquals("19 & 13", text(above, R.id.y_info_value));
		assertEquals(chart.getString(R.string.centile_info_value_above) + " 97.", text(above, R.id.centile_info_value));
	}
}
