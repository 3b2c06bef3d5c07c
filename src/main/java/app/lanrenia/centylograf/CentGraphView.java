package app.lanrenia.centylograf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * Graph Drawer
 * Class responsible for drawing centiles and profile plots 
 * in the application.
 */
public class CentGraphView extends View 
							implements GestureDetector.OnGestureListener{
	// Graph specific fields
	private float mGraphHeight; /** Graph height in pixels. Used for zooming. */
	private float mGraphWidth; /** Graph width in pixels. Used for zooming. */
	private int mUnit; /** Units of profile measurements (Metrtic or US). */
	private int mCanvasWidth;/** Width of the display surface  */
	private int mCanvasHeight; /** Height of the display surface  */
	private ProfileGrapher mGrapher; /** Grapher of the profile points data  */
	
	// Scrolling and zooming related fields 
	private int mScaleRatio = 1;  /** Scale ratio for zooming  */
	
	// Controlls panel related fields 
	boolean mControllsPanelShow; /** Controlls panel state  */

	/**
	 * This view is the detector's own listener.
	 */
	private GestureDetector mGestureDetector = new GestureDetector(this);
	Matrix mMatrix;
	
	/**
	 * OnDraw handler. 
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		doDraw(canvas);
		// Saves the canvas matrix after drawing, including any zoom scale. showPointDescription
		// uses it to map graph coordinates back to touch coordinates.
		mMatrix = canvas.getMatrix();
	}
	
	/** Action types */
	/** Default action when nothing happens. */
	public static final int ACTION_NONE = 0;
	/** Zoom action. */
	public static final int ACTION_ZOOM = 1;
	/** Scroll action. */
	public static final int ACTION_SCROLL= 2;

	/**
	 * Sets zoom of the displayed graph.
	 * @param zoom Scaling ratio 
	 */
	public void zoomGraph(int zoom) {
		mScaleRatio = zoom;
		invalidate();
	}

	/**
	 * Sets the display surface size. 
	 * @param width Display surface width
	 * @param height Display surface height
	 */
	public void setSurfaceSize(int width, int height){  
		mCanvasWidth = width;
		mCanvasHeight = height;
		// The graph size uses the scale ratio in effect at the last size change. zoomGraph itself
		// zooms through canvas.scale in doDraw.
		mGraphWidth = mCanvasWidth * mScaleRatio;
		mGraphHeight = mCanvasHeight * mScaleRatio;
	}
	
	/**
	 * Draws everything ;-)
	 * @param canvas The thing you draw on
	 */
	private void doDraw(Canvas canvas) {
		if(mGrapher != null){
			Point startPoint = mGrapher.getStartPoint(mUnit);
	        Point endPoint = mGrapher.getEndPoint(mUnit);
	        int rangeX = endPoint.x - startPoint.x;
	        int rangeY = endPoint.y - startPoint.y;
	        // The grid spans rangeX + 3 columns and rangeY + 2 rows, leaving a margin column for
	        // the Y labels and a row for the X labels. For example, a 480 px width and rangeX 13
	        // give dx = 30 px per unit.
	        float dx =  mGraphWidth / (rangeX + 3);
	        float dy =  mGraphHeight / (rangeY + 2);

			// Clean background
			canvas.drawColor(Color.BLACK);

			// Set zoom in the canvas
			if(mScaleRatio > 1) canvas.scale(mScaleRatio, mScaleRatio);
			// Reset scroll position when not zoomed
			if(mScaleRatio <= 1) this.scrollTo(0,0);
			
			// Draw graph elements: grid, background coordinates
			drawGrid(canvas, dx, dy);
			drawCoordinates(canvas, startPoint, endPoint, dx, dy);
			drawCentiles(canvas, startPoint, endPoint, dx, dy, mGrapher.getType());
			drawProfileCentiles(canvas, startPoint, endPoint, dx, dy);
		} else {
			// With no profile set, only a message is drawn near the center.
			Paint messagePaint = new Paint();
			messagePaint.setColor(Color.WHITE);
			messagePaint.setTextSize(16);
			messagePaint.setStrokeWidth(2);
			canvas.drawText(getContext().getString(R.string.no_measurements_msg), mCanvasWidth/3, mCanvasHeight/2, messagePaint);
		}
	}

	/**
	 * Draws grid. Grid creates the rectangular canvas of the graph.
	 * @param c Canvas to draw on
	 * @param dx Delta X in pixels
	 * @param dy Delta Y in pixels
	 */
	private void drawGrid(Canvas c, float dx, float dy) {
		Paint p = new Paint();
        p.setColor(Color.DKGRAY);
        p.setStrokeWidth(0);
        float yPos = mGraphHeight - dy;
        float xPos = mGraphWidth - dx;
        // Lines are drawn from the far edge back toward zero, one step at a time, so the leftmost
        // partial cell gets no line.
        for(float x = xPos; x > 0; x -= dx){
        	c.drawLine(x, 0, x, mGraphHeight, p);
        }
        for(float y = yPos; y > 0; y -= dy){
        	c.drawLine(0, y , mGraphWidth, y , p);
        }
		
	}

	/**
	 * Draws points rows and corresponding labels.
	 * @param c Canvas to draw on
	 * @param startPoint Point on the centile grid where the plotting starts 
	 * @param endPoint Point on the centile grid where the plotting ends
	 * @param dx Delta X in pixels
	 * @param dy Delta Y in pixels
	 */
	private void drawCoordinates(Canvas c, Point startPoint, Point endPoint, 
			float dx, float dy) {
		float xPos = mGraphWidth - dx;
		float yPos = mGraphHeight - dy;

		/** Paint the coordinates background */
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStrokeWidth(0);
		// Draw Y axis
		c.drawLine(dx, 0, dx, yPos, p);
		// Draw X axis
		c.drawLine(dx, yPos, xPos, yPos, p);

		/** Paint the coordinates labels */
		// Paint length / weight labels
		for(int i = startPoint.x, label = 0, step = 0; i < endPoint.x; i++){
			label = i + 1;
			step++;
			p.setTextSize(9);
			p.setStrokeWidth(2);
			c.drawText(Integer.toString(label), dx + step * dx, mGraphHeight - dy / 2, p);
			c.drawPoint(dx + step * dx, yPos, p);
		}
		// Paint height / length labels
		for(int i = startPoint.y, label = 0, step = 0; i < endPoint.y; i++){
			label = i + 1;
			step++;
			p.setTextSize(9);
			p.setStrokeWidth(2);
			c.drawText(Integer.toString(label),
					dx / 2, mGraphHeight - dy - step * dy, p);
			c.drawPoint(dx, mGraphHeight - dy - step * dy, p);
		}
	}

	/**
	 * Draws the centile lines on the centile grid.
	 * @param c Canvas to draw on
	 * @param startPoint Point on the centile grid where the plotting starts 
	 * @param endPoint Point on the centile grid where the plotting ends
	 * @param dx Delta X in pixels
	 * @param dy Delta Y in pixels
	 * @param graphType Type of the centile chart (Boys length, Girls length,
	 * Boys weight, Girls weight).
	 */
	private void drawCentiles(Canvas c, Point startPoint, Point endPoint,
			float dx, float dy, int graphType) {
		float[][] points;
		int axis = 0;
		switch(graphType){
		case 2: points = GraphData.DATA_LENGTHG;
			axis = 1;
			break;
		case 3: points = GraphData.DATA_LENGTHB;
			axis = 1;
			break;
		case 4: points = GraphData.DATA_WEIGHTG;
			break;
		case 5: points = GraphData.DATA_WEIGHTB;
			break;
		default: points = GraphData.DATA_LENGTHB;
		}
		Paint p = new Paint();
        p.setColor(Color.DKGRAY);
        p.setStrokeWidth(0);

		// Factor converting metric values to US units
		double qualif; 
		// Axis 0 means weight, whose metric values are divided by 0.4536 for US units. Length
		// values are divided by 2.54 instead.
		if(axis == 0) qualif = 0.4536;
		else qualif = 2.54;
		float yPos = mGraphHeight - dy;

		/** Plot the centile lines segment by segment */
		for(int i = 0; i < 7; i++) {
			float x = 0;
			float y = yPos - (mUnit == UnitSelector.UNIT_METRIC ?
					points[startPoint.x][i] - startPoint.y :
						points[startPoint.x][i] / (float) qualif - startPoint.y) * dy;
			// Reads points[j + 1], so the table needs rows up to endPoint.x. Each of the 7 centile
			// columns is drawn as connected segments one dx apart.
			for(int j = startPoint.x; j < endPoint.x; j++) {
				x += dx;
				float nextY = yPos - (mUnit == UnitSelector.UNIT_METRIC ?
						points[j + 1][i] - startPoint.y :
							points[j + 1][i] / (float) qualif - startPoint.y) * dy;
				c.drawLine(x, y, x + dx, nextY, p);
				y = nextY;
			}
		}
		
		/** Draw the cetiles axis labels */
		float xPos = mGraphWidth - 2 * dx;
		p.setColor(Color.WHITE);
	    p.setTextSize(9);
	    p.setStrokeWidth(2);
		for(int i = 0; i < 7; i++){
			// The centile labels sit at each line's value in the last plotted row, two columns in
			// from the right edge.
			c.drawText(GraphData.LABELS[i], xPos, yPos - (
					mUnit == UnitSelector.UNIT_METRIC ?
							points[endPoint.x][i] - startPoint.y :
								points[endPoint.x][i] / (float) qualif - startPoint.y) * dy, p);
		}
	}
	
	/**
	 * Plots the user data on the centile chart.
	 * @param c Canvas to draw on
	 * @param startPoint Point on the centile grid where the plotting starts 
	 * @param endPoint Point on the centile grid where the plotting ends
	 * @param dx Delta X in pixels
	 * @param dy Delta Y in pixels
	 */
	private void drawProfileCentiles(Canvas c, Point startPoint, Point endPoint, float dx, float dy) {
		Paint pline = new Paint();
        Paint ppoint = new Paint();
        pline.setColor(Color.MAGENTA);
        pline.setStrokeWidth(0);
        ppoint.setColor(Color.YELLOW);
        ppoint.setStrokeWidth(4);

        // Draw markers
		float[] dataX = mGrapher.getX();
		float[] dataY = mGrapher.getY(mUnit);
		int size = mGrapher.getSize();
		
		float startX = startPoint.x;
		float startY = startPoint.y;

		float currentX;
		float currentY;
		// Draw points
		for(int i=0; i<size; i++){
			// Data coordinates are shifted by the start point and offset by one dx for the label
			// margin. Y is measured upward from the X axis row.
			currentX = dx + (dataX[i]- startX) * dx;
			currentY = mGraphHeight - dy - (dataY[i] - startY ) * dy;
			c.drawPoint(currentX, currentY, ppoint);
		}
		float prevX = dx + (dataX[0]- startX) * dx;
		float prevY = mGraphHeight - dy - (dataY[0] - startY ) * dy;	
		// Draw lines
		for (int i = 0; i < size - 1; i++) {
			currentX = dx + (dataX[i+1]- startX) * dx;
			currentY = mGraphHeight - dy - (dataY[i+1] - startY ) * dy;
			c.drawLine(prevX, prevY, currentX, currentY, pline);
			prevX = currentX;
			prevY = currentY;
		}
	}

	/**
	 * Constructor for the graph view.
	 * @param context
	 * @param attrs
	 */
	public CentGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Configure gesture detector
		mGestureDetector.setIsLongpressEnabled(true);
		// Preset graph specific fields
		mMatrix = new Matrix();
		mMatrix.reset();
		mUnit = UnitSelector.UNIT_METRIC;
		// Preset controlls panel
		mControllsPanelShow = false;
		setFocusable(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		// Recomputes the graph size on every layout change, before passing the change on to the
		// superclass.
		setSurfaceSize(w,h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		return mGestureDetector.onTouchEvent(event);
	}

	/* Gestures Handler
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture, so the detector goes on to receive the scroll, long
		// press and tap events that follow.
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		showPointDescription(e.getX(), e.getY());
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Adjust scrolling
			if(mScaleRatio > 1) this.scrollBy((int)distanceX, (int)distanceY);
		invalidate();
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Reverse visibility of controlls panel
		mControllsPanelShow = !mControllsPanelShow;
		// Prepare controlls animations
		Animation top_anim = AnimationUtils.loadAnimation(Centylograf.ControllsPanelTop.getContext() , mControllsPanelShow?
				R.anim.controlls_in : R.anim.controlls_out);
		Animation bottom_anim = AnimationUtils.loadAnimation(Centylograf.ControllsPanelBottom.getContext() , mControllsPanelShow?
				R.anim.controlls_bottom_in : R.anim.controlls_bottom_out);
		// Perform top panel toggling
		Centylograf.ControllsPanelTop.startAnimation(top_anim);
		Centylograf.ControllsPanelTop.setVisibility(mControllsPanelShow?View.VISIBLE:View.INVISIBLE);
		// Perform bottom panel toggling
		Centylograf.ControllsPanelBottom.startAnimation(bottom_anim);
		Centylograf.ControllsPanelBottom.setVisibility(mControllsPanelShow?View.VISIBLE:View.INVISIBLE);
		return true;
	}

	/**
	 * Replaces the plotted profile and unit system, then triggers a redraw.
	 */
	public void updateGraph(ProfileGrapher grapher, int units){
		mGrapher = grapher;
		mUnit = units;
		invalidate();
	}

	private void showPointDescription(float x, float y) {
		if (mGrapher != null){
			Point startPoint = mGrapher.getStartPoint(mUnit);
			Point endPoint = mGrapher.getEndPoint(mUnit);
			int rangeX = endPoint.x - startPoint.x;
			int rangeY = endPoint.y - startPoint.y;
			float dx = mGraphWidth / (rangeX + 3);
			float dy = mGraphHeight / (rangeY + 2);

			float[] dataX = mGrapher.getX();
			float[] dataY = mGrapher.getY(mUnit);
			float currentX, currentY;

			/** Check all measurement points match */
			boolean matched = false;
			int pos;
			for(pos = 0; pos < dataX.length; pos++){
				currentX = dx + (dataX[pos] - startPoint.x) * dx;
				currentY = mGraphHeight - dy - (dataY[pos] - startPoint.y ) * dy;
				// Map canvas coordinates to screen coordinates
				float[] srcPoints = new float[2];
				float[] dstPoints = new float[2];
				srcPoints[0] = currentX;
				srcPoints[1] = currentY;
				mMatrix.mapPoints(dstPoints, srcPoints);
				// Moves the mapped point up by 25 px. A touch then counts as a hit when it falls
				// within 20 px of that point on both axes.
				dstPoints[1] = dstPoints[1] - 25;
				// Compare coordinates
				if(dstPoints[0] >= x - 20 && dstPoints[0] <= x + 20 &&
						dstPoints[1] >= y - 20 && dstPoints[1] <= y + 20){
					matched = true;
					break;
				}
			}

			/** Show dialog if found matching point */
			if(matched){
				LayoutInflater li = ((Activity)getContext()).getLayoutInflater();
				View descriptionView = li.inflate(R.layout.about_point, null, false);
				TextView yInfoLabel = (TextView) descriptionView.findViewById(R.id.y_info_label);
				TextView yInfoValue = (TextView) descriptionView.findViewById(R.id.y_info_value);
				TextView xInfoValue = (TextView) descriptionView.findViewById(R.id.x_info_value);
				TextView centInfoValue = (TextView) descriptionView.findViewById(R.id.centile_info_value);
				// Rounds the age up to the next whole table row. For example, 5.2 reads row 6.
				int cPos = (int) Math.ceil(dataX[pos]);

				/** Set up the percentile hits */
				String termInfoString = "";
				// Read points table for the given measurement
				int type = mGrapher.getType();
				float[] dataPoints = null;
				// Factor converting metric values to US units
				double qualif = 0.4536;
				switch (type){
				case 2:
					dataPoints = GraphData.DATA_LENGTHG[cPos];
					qualif = 2.54;
					break;
				case 3:
					dataPoints = GraphData.DATA_LENGTHB[cPos];
					qualif = 2.54;
					break;
				case 4:
					dataPoints = GraphData.DATA_WEIGHTG[cPos];
					qualif = 0.4536;
					break;
				case 5:
					dataPoints = GraphData.DATA_WEIGHTB[cPos];
					qualif = 0.4536;
					break;
				}
				if(dataPoints != null){
					// TODO: optimize
					int term = 0;
					// Counts the centile thresholds that lie at or below the value, stopping at
					// the first one above it. This assumes each row is in ascending order. The
					// resulting term, from 0 to 7, picks one of the bands between the 3rd and 97th
					// centiles.
					for(int i = 0; i < dataPoints.length; i++){
						float l = mUnit == UnitSelector.UNIT_METRIC ? 
								dataPoints[i] : dataPoints[i] / (float) qualif;	
						if(dataY[pos] < l){
							break;
						} else {
							term++;
						}
					}
					// TODO: optimize
					if(term == 0) termInfoString = getContext().getString(R.string.centile_info_value_below) + " " +
							Integer.toString(3) + ".";
					else if(term == 1) termInfoString = getContext().getString(R.string.centile_info_value_between) +
							" " + Integer.toString(3) + ". and " + Integer.toString(15) + ".";
					else if(term == 2) termInfoString = getContext().getString(R.string.centile_info_value_between) +
							" " + Integer.toString(15) + ". and " + Integer.toString(25) + ".";
					else if(term == 3) termInfoString = getContext().getString(R.string.centile_info_value_between) +
							" " + Integer.toString(25) + ". and " + Integer.toString(50) + ".";
					else if(term == 4) termInfoString = getContext().getString(R.string.centile_info_value_between) +
							" " + Integer.toString(50) + ". and " + Integer.toString(75) + ".";
					else if(term == 5) termInfoString = getContext().getString(R.string.centile_info_value_between) +
							" " + Integer.toString(75) + ". and " + Integer.toString(85) + ".";
					else if(term == 6) termInfoString = getContext().getString(R.string.centile_info_value_between) +
							" " + Integer.toString(85) + ". and " + Integer.toString(97) + ".";
					else if(term == 7) termInfoString = getContext().getString(R.string.centile_info_value_above) +
							" " + Integer.toString(97) + ".";
				}

				/** Set up the info about the point */
				if(type == 4 || type == 5){
					if(mUnit == UnitSelector.UNIT_METRIC){
						yInfoValue.setText(String.format("%.1f", dataY[pos]));
						yInfoLabel.setText(R.string.y_info_label_weight);
					} else {
						yInfoLabel.setText(R.string.y_info_label_weight_us);
						// Split pounds and ounces
						String s = Double.toString(dataY[pos]);
						int sl = 0;
						double sc = 0;
						if(s.contains(".")){
							sl = Integer.valueOf(s.substring(0, s.indexOf(".")));
							s = s.substring(s.indexOf("."), s.length());
							sc = Double.valueOf("0" + s) * 16; 
						}
						yInfoValue.setText(String.valueOf(sl) + " & " + String.valueOf((int)sc));
					}
				} else {
					if(mUnit == UnitSelector.UNIT_METRIC){
						yInfoValue.setText(String.format("%.1f", dataY[pos]));
						yInfoLabel.setText(R.string.y_info_label_length);
					} else {
						yInfoValue.setText(String.format("%.1f", dataY[pos]));
						yInfoLabel.setText(R.string.y_info_label_length_us);
					}
				}

				// The age is shown truncated to a whole number.
				xInfoValue.setText(String.valueOf((int)dataX[pos]));
				centInfoValue.setText(termInfoString);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setIcon(R.drawable.icon);
				builder.setTitle(R.string.app_name);
				builder.setView(descriptionView);
				AlertDialog alert = builder.create();
				alert.show();
			}
			
		}
	}
}
