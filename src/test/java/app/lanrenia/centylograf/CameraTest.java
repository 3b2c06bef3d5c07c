/*
 * Checks under Robolectric that the camera screen has no title bar and that its preview drives the
 * camera from surface callbacks. On create it opens the camera, sets the holder as preview display
 * and starts previewing; on destroy it stops and releases the camera. The fake holder does not
 * fire callbacks itself, so the test calls each registered callback by hand. Private fields are
 * read by reflection, so renaming them breaks the test.
 */
package app.lanrenia.centylograf;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

/** J16: the camera preview. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

	@Test
	public void thePreviewOpensTheCameraWithItsSurfaceAndReleasesItAfter() {
		CameraActivity activity = Robolectric.setupActivity(CameraActivity.class);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		// The field name must match the activity's private field.
		CameraPreview preview = ReflectionHelpers.getField(activity, "mCameraPreview");
		FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		// Invoking every registered callback reaches CameraPreview, which registered itself in its
		// constructor.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(preview, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(holder, shadowOf(camera).getPreviewDisplay());

		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceDestroyed(holder);
		}
		// After destroy the camera is both released and no longer previewing.
		assertTrue(shadowOf(camera).isReleased());
		assertFalse(shadowOf(camera).isPreviewing());
	}
}
