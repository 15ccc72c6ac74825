/*
 * Base of the game tests: before each test it gives every media source a duration and launches
 * WelActivity, and after each test it destroys the activity unless the test already did. The
 * helpers act as the player would, tapping cells through GameView's own pixel mapping, clicking
 * views, drawing frames and running the main looper. board, tiles and tileCount set and read the
 * grid directly.
 */
package com.velvedex.fruitslinking.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velvedex.fruitslinking.android.R;
import com.velvedex.fruitslinking.android.WelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * Runs WelActivity as a user does: the host's media info, then taps, clicks and drawn frames.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayHost {
	/**
	 * Level 1 board, rows 1 to 4 of columns 2 to 5, whose only link is the pair of 5s in row 1,
	 * through the empty row 0. With that pair gone no pair links.
	 */
	static final int[][] ONE_MOVE = { { 3, 5, 7, 5 }, { 4, 1, 2, 6 }, { 2, 3, 4, 8 }, { 7, 6, 8, 1 } };
	/**
	 * Level 1 board of side by side pairs, each linking straight.
	 */
	static final int[][] PAIRS = { { 1, 1, 2, 2 }, { 3, 3, 4, 4 }, { 5, 5, 6, 6 }, { 7, 7, 8, 8 } };

	ActivityController<WelActivity> controller;
	WelActivity activity;
	GameView view;

	@Before
	public final void launch() {
		// Set before setup so any player the activity prepares gets a 1000 ms duration.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(WelActivity.class).setup();
		activity = controller.get();
		view = activity.findViewById(R.id.game_view);
	}

	@After
	public final void quit() {
		// A test may already have destroyed the activity through the controller.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	final void click(int id) {
		activity.findViewById(id).performClick();
		// idle(0) runs what the click posted to the main looper before the test looks.
		idle(0);
	}

	final String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	final void tap(int x, int y) {
		Point pixel = view.toPixel(x, y);
		int half = view.getIconSize() / 2;
		// Adding half an icon aims at the cell's middle rather than at the point toPixel returns.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pixel.x + half, pixel.y + half, 0));
	}

	final void frame() {
		// One draw is one frame; tests rely on it to finish a link and to move effects on.
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	final void idle(long millis) {
		// Moves the looper clock on by millis and runs what falls due, even at 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Empties the grid and lays rows of values from column 2, row 1: the level 1 tiles' place.
	 */
	final void board(int[][] rows) {
		for (int[] column : view.grid) {
			Arrays.fill(column, 0);
		}
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length; x++) {
				// Rows are turned into [x][y], so rows[0][1] goes to grid[3][1].
				view.grid[x + 2][y + 1] = rows[y][x];
			}
		}
	}

	/**
	 * How many tiles of each value the grid holds.
	 */
	final Map<Integer, Integer> tiles() {
		Map<Integer, Integer> counts = new TreeMap<>();
		for (int[] column : view.grid) {
			for (int value : column) {
				// Zero is an empty cell and is not counted.
				if (value > 0) {
					counts.merge(value, 1, Integer::sum);
				}
			}
		}
		return counts;
	}

	/**
	 * How many tiles the grid holds.
	 */
	final int tileCount() {
		return tiles().values().stream().mapToInt(Integer::intValue).sum();
	}

	/**
	 * Waits up to five seconds for the timer's thread to bring the game where the test wants it,
	 * running what that thread hands to the main looper.
	 */
	final void waitFor(BooleanSupplier reached) throws InterruptedException {
		// At most 100 rounds of 50 ms, five seconds in all; if the state is still not reached, the
		// final assert fails.
		for (int i = 0; i < 100 && !reached.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(reached.getAsBoolean());
	}

	/**
	 * The dialog that the timer's thread brings up after the last one.
	 */
	final AlertDialog nextDialog() throws InterruptedException {
		// Comparing against the dialog shown before tells a new dialog from the old one.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != last);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
