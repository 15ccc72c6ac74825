/*
 * Launches WelActivity under Robolectric with native graphics on a 480 by 800 dp screen, draws its
 * decor view into a bitmap and writes it as target/screen.png. main runs this class through
 * JUnitCore and exits 0 on success, 1 otherwise.
 */
package com.velvedex.fruitslinking.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start class, not a test: runs WelActivity in Robolectric, the Android host here, and saves
 * its window to target/screen.png. The host's part only: it tells the host what the media is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Start {
	public static void main(String[] args) {
		JUnitCore core = new JUnitCore();
		core.addListener(new TextListener(System.out));
		System.exit(core.run(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws IOException {
		// Every data source reports a 1000 ms duration and no preparation delay, so the music
		// player can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		WelActivity activity = Robolectric.setupActivity(WelActivity.class);
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the size of the laid-out window, so the screen qualifiers decide the
		// picture's size.
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("WelActivity started; its window is in target/screen.png");
	}
}
