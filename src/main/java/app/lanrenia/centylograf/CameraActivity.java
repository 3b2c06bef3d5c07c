/*
 * Shows a title-less screen whose whole content is a CameraPreview view, built with this activity
 * as its context.
 */
package app.lanrenia.centylograf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class CameraActivity extends Activity {
	
	private CameraPreview mCameraPreview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mCameraPreview = new CameraPreview(this);
		setContentView(mCameraPreview);
	}

}
