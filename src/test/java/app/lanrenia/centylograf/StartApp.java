/*
 * Runs the main activity through create, start, resume and visible, then draws its decor view into
 * an ARGB bitmap and writes it as a PNG. Native graphics mode is set so the drawing produces real
 * pixels.
 */
package app.lanrenia.centylograf;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app: builds Centylograf as the launcher does and writes what its
 * window shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// visible() attaches the window, so the decor view is laid out with a real size; a width
		// or height of zero would make createBitmap throw.
		Centylograf activity = Robolectric.buildActivity(Centylograf.class).create().start().resume().visible().get();
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(screen));
		// The path is relative to the working directory, and the target directory must already
		// exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		// PNG is lossless, so the quality value of 100 has no effect.
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
