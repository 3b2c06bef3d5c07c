package app.lanrenia.centylograf;

import android.graphics.Point;

import java.util.Arrays;

/**
 * Profile grapher - class responsible for drawing child's profile indicator
 */
public class ProfileGrapher {

	/** default x axis range in months */
	private static final int DX = 12;

	/**
	 * Upper bound of the x axis in months. getEndPoint never returns an x above it, because that x
	 * is also a row index into the GraphData tables.
	 */
	private static final int X_MAX = 48;

	private int mType;

	/** table of x values */
	private float[] mX;
	/** table of y values */
	private float[] mY;

	/**
	 * Constructor
	 * 
	 * @param type - profile type: length/weight for girls/boys
	 * @param x - table of x values
	 * @param y - table of y values
	 */

	ProfileGrapher(int type, float[] x, float[] y) {

		mType = type;
		mX = x;
		mY = y;
	}

	public final int getType() {
		return mType;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public final float[] getX() {
		return mX;
	}

	/**
	 * Returns a new array, so mY keeps its metric values. Any unit other than UNIT_METRIC divides
	 * by 2.54 for length or 0.4536 for weight, e.g. 100 cm gives about 39.37 in and 10 kg about
	 * 22.05 lb.
	 */
	public final float[] getY(final int unit) {

		// The default factor is for length (cm to inch); weight types 4 and 5 replace it.
		double qualif = 2.54;
		int size = getSize();

		// Types 4 and 5 are weight graphs
		if (mType == 5 || mType == 4) {
			qualif = 0.4536;
		}

		float[] ptsY = new float[size];

		for (int i = 0; i < size; i++) {
			ptsY[i] = (unit == UnitSelector.UNIT_METRIC) ? mY[i] : (mY[i] / (float) qualif);
		}

		return ptsY;
	}

	public final int getSize() {
		return mX.length;
	}

	/**
	 * Sorts copies, so mX and mY keep their order; empty arrays throw on index 0. The smallest x,
	 * floored, becomes a GraphData row index, so it must be a valid row.
	 */
	public final Point getStartPoint(final int unitSystem) {

		int size = getSize();

		float[] ptsX = new float[size];
		float[] ptsY = new float[size];

		// Create and populate temp arrays
		System.arraycopy(mX, 0, ptsX, 0, size);
		System.arraycopy(mY, 0, ptsY, 0, size);

		// Sort arrays
		Arrays.sort(ptsX);
		Arrays.sort(ptsY);

		int currX = (int) Math.floor(ptsX[0]);
		int currY = (int) Math.floor(ptsY[size - 1]);

		switch (mType) {

		case 3:
			// Length values for boys
			/*
			 * Qualifying factor could have changed - we need to recalculate
			 * graph min value
			 * TODO: Refactor this switch!
			 */
			if (unitSystem == UnitSelector.UNIT_METRIC) {
				currY = (int) Math.floor(ptsY[0]);
			} else {
				currY = (int) Math.floor(ptsY[0] / 2.54);
			}

			int tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.floor(GraphData.DATA_LENGTHB[currX][0])
					: (int) Math.floor(GraphData.DATA_LENGTHB[currX][0] / 2.54);

			// The start y is the lower of the child's smallest value and the table's column 0
			// value at that month, so both fit on the graph.
			currY = currY < tableBound ? currY : tableBound;

			break;
		case 2:
			// Length values for girls
			/*
			 * Qualifying factor could have changed - we need to recalculate
			 * graph min value
			 * TODO: Refactor this switch!
			 */
			if (unitSystem == UnitSelector.UNIT_METRIC) {
				currY = (int) Math.floor(ptsY[0]);
			} else {
				currY = (int) Math.floor(ptsY[0] / 2.54);
			}

			tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.floor(GraphData.DATA_LENGTHG[currX][0])
					: (int) Math.floor(GraphData.DATA_LENGTHG[currX][0] / 2.54);

			currY = currY < tableBound ? currY : tableBound;

			break;

		case 5:
			// Weight values for boys
			/*
			 * Qualifying factor could have changed - we need to recalculate
			 * graph min value
			 * TODO: Refactor this switch!
			 */
			if (unitSystem == UnitSelector.UNIT_METRIC) {
				currY = (int) Math.floor(ptsY[0]);
			} else {
				currY = (int) Math.floor(ptsY[0] / 0.4536);
			}

			tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.floor(GraphData.DATA_WEIGHTB[currX][0])
					: (int) Math.floor(GraphData.DATA_WEIGHTB[currX][0] / 0.4536);

			currY = currY < tableBound ? currY : tableBound;
			break;

		case 4:
			// Weight values for girls
			/*
			 * Qualifying factor could have changed - we need to recalculate
			 * graph min value
			 * TODO: Refactor this switch!
			 */
			if (unitSystem == UnitSelector.UNIT_METRIC) {
				currY = (int) Math.floor(ptsY[0]);
			} else {
				currY = (int) Math.floor(ptsY[0] / 0.4536);
			}

			tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.floor(GraphData.DATA_WEIGHTG[currX][0])
					: (int) Math.floor(GraphData.DATA_WEIGHTG[currX][0] / 0.4536);

			currY = currY < tableBound ? currY : tableBound;
			break;
		}

		return new Point(currX, currY);
	}

	public final Point getEndPoint(final int unitSystem) {

		int size = getSize();

		float[] ptsX = new float[size];
		float[] ptsY = new float[size];

		// Create and populate temp arrays
		System.arraycopy(mX, 0, ptsX, 0, size);
		System.arraycopy(mY, 0, ptsY, 0, size);

		// Sort arrays
		Arrays.sort(ptsX);
		Arrays.sort(ptsY);

		// The end x is the larger of first month plus DX and last month, capped at X_MAX. For
		// example, months 3..8 give 15, 3..20 give 20, and 40..45 give 48.
		int currX = (int) Math.floor(ptsX[0]);
		// currY briefly holds the last month here; it is replaced by the y bound below.
		int currY = (int) Math.ceil(ptsX[size - 1]);

		// Can't be more than 48 months
		currX = ((currX + DX) > currY) ? (currX + DX) : currY;
		currX = (currX > X_MAX) ? X_MAX : currX;

		// Get Y value
		currY = (int) Math.ceil(ptsY[size - 1]);

		switch (mType) {

		case 3:
			// Length values for boys
			currY = (unitSystem == UnitSelector.UNIT_METRIC) ? (int) Math
					.ceil(ptsY[size - 1]) : (int) Math.ceil(ptsY[size - 1]
					/ 2.54);

			int tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.ceil(GraphData.DATA_LENGTHB[currX][7 - 1])
					: (int) Math.ceil(GraphData.DATA_LENGTHB[currX][7 - 1]
							/ 2.54);

			// The end y is the higher of the child's largest value and the table's column 6 value
			// at the end month, both rounded up.
			currY = currY > tableBound ? currY : tableBound;

			break;
		case 2:
			// Length values for girls
			currY = (unitSystem == UnitSelector.UNIT_METRIC) ? (int) Math
					.ceil(ptsY[size - 1]) : (int) Math.ceil(ptsY[size - 1]
					/ 2.54);

			tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.ceil(GraphData.DATA_LENGTHG[currX][7 - 1]) : (int) Math
					.ceil(GraphData.DATA_LENGTHG[currX][7 - 1]
							/ 2.54);

			currY = currY > tableBound ? currY : tableBound;

			break;

		case 5:
			// Weight values for boys
			currY = (unitSystem == UnitSelector.UNIT_METRIC) ? (int) Math
					.ceil(ptsY[size - 1]) : (int) Math.ceil(ptsY[size - 1]
					/ 0.4536);

			tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.ceil(GraphData.DATA_WEIGHTB[currX][7 - 1])
					: (int) Math.ceil(GraphData.DATA_WEIGHTB[currX][7 - 1]
							/ 0.4536);

			currY = currY > tableBound ? currY : tableBound;

			break;

		case 4:
			// Weight values for girls
			currY = (unitSystem == UnitSelector.UNIT_METRIC) ? (int) Math
					.ceil(ptsY[size - 1]) : (int) Math.ceil(ptsY[size - 1]
					/ 0.4536);

			tableBound = unitSystem == UnitSelector.UNIT_METRIC ? (int) Math
					.ceil(GraphData.DATA_WEIGHTG[currX][7 - 1]) : (int) Math
					.ceil(GraphData.DATA_WEIGHTG[currX][7 - 1]
							/ 0.4536);

			currY = currY > tableBound ? currY : tableBound;

			break;
		}

		return new Point(currX, currY);
	}
}
