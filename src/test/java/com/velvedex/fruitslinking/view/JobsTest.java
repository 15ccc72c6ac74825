/*
 * Each test presses buttons and taps cells in a launched WelActivity, then checks the board,
 * texts, items, timer, dialogs and music that result. Boards are laid with PlayHost.board and
 * drawn with frame. Tests that need a tick of the timer's own thread poll with waitFor or
 * nextDialog.
 */
package com.velvedex.fruitslinking.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.velvedex.fruitslinking.android.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.Map;

/**
 * One test a job of the launcher's game, played through WelActivity.
 */
public class JobsTest extends PlayHost {
	@Test
	public void launchShowsTheMenuAndHidesTheBoard() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.game).getVisibility());
		assertTrue(view.inMenu);
		assertNotNull(view.soundManager);
	}

	@Test
	public void startBeginsLevelOneOnAShuffledBoardOfPairs() {
		((CheckBox) activity.findViewById(R.id.music)).setChecked(false);
		click(R.id.start);
		assertEquals(View.GONE, activity.findViewById(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.game).getVisibility());
		assertEquals("1", text(R.id.level));
		assertEquals("0", text(R.id.score));
		assertEquals("Line: 3", text(R.id.line));
		assertEquals("Shuffle: 3", text(R.id.shuffle));
		assertEquals(6, view.xCount);
		assertEquals(6, view.yCount);
		Map<Integer, Integer> tiles = tiles();
		// Eight values twice each make the sixteen tiles of level 1.
		assertEquals(8, tiles.size());
		tiles.values().forEach(count -> assertEquals(2, (int) count));
		assertFalse(view.noMovesLeft());
		frame();
		assertEquals(100, view.timeRemaining);
		assertEquals(100, view.timeLimit);
		assertFalse(view.isPaused);
		assertFalse(view.backgroundMusic.isPlaying());
		// every new game's tiles have an image, whichever value the fill starts from
		for (int game = 0; game < 100; game++) {
			// startLevel(true, false) is the new-game call; repeating it gives many fresh fills.
			view.startLevel(true, false);
			assertTrue(Collections.max(tiles().keySet()) < 19);
		}
	}

	@Test
	public void tappingTwoLinkableTilesRemovesThemAndScores() {
		click(R.id.start);
		board(ONE_MOVE);
		tap(3, 1);
		assertEquals(1, view.selectedTiles.size());
		tap(5, 1);
		frame();
		// The grid is indexed [x][y]; both 5s, at columns 3 and 5 of row 1, are now empty.
		assertEquals(0, view.grid[3][1]);
		assertEquals(0, view.grid[5][1]);
		assertTrue(view.selectedTiles.isEmpty());
		// One link scores 10.
		assertEquals("10", text(R.id.score));
		assertFalse(view.explodeEffect.isFinished());
	}

	@Test
	public void clockTicksReachTheTimeBarAndWarnUnderFifteenSeconds() throws InterruptedException {
		click(R.id.start);
		// Ten seconds left is below fifteen, so the next tick should start the warning effect.
		view.timeLeft = 10;
		waitFor(() -> view.timeRemaining < 10);
		assertFalse(view.warningEffect.isFinished());
	}

	@Test
	public void lineItemLinksAPairForThePlayer() {
		click(R.id.start);
		click(R.id.line);
		frame();
		assertEquals("Line: 2", text(R.id.line));
		// The item removed one pair, so 16 tiles become 14.
		assertEquals(14, tileCount());
		// just after a link, with no tile selected, the item finds another pair
		board(PAIRS);
		tap(2, 1);
		tap(3, 1);
		frame();
		click(R.id.line);
		frame();
		// 16 tiles, less the tapped pair and the item's pair, leave 12.
		assertEquals(12, tileCount());
	}

	@Test
	public void shuffleItemReshufflesTheSameTiles() {
		click(R.id.start);
		Map<Integer, Integer> before = tiles();
		click(R.id.shuffle);
		assertEquals("Shuffle: 2", text(R.id.shuffle));
		// The shuffle moves tiles but keeps each value's count.
		assertEquals(before, tiles());
		assertFalse(view.noMovesLeft());
		// on the board that the last link has just emptied
		board(new int[][] { { 1, 1 } });
		tap(2, 1);
		tap(3, 1);
		frame();
		click(R.id.shuffle);
		// The item is spent even on an empty board, so 2 becomes 1.
		assertEquals("Shuffle: 1", text(R.id.shuffle));
	}

	@Test
	public void boardWithNoMoveLeftIsReshuffledAfterALink() {
		click(R.id.start);
		board(ONE_MOVE);
		tap(3, 1);
		tap(5, 1);
		frame();
		Map<Integer, Integer> left = tiles();
		// With the 5s gone, ONE_MOVE has no link; half a second of looper time lets the reshuffle
		// run.
		assertTrue(view.noMovesLeft());
		idle(500);
		assertFalse(view.noMovesLeft());
		assertEquals(left, tiles());
	}

	@Test
	public void clearedLevelShowsTheTallyAndNextStartsLevelTwo() {
		click(R.id.start);
		board(PAIRS);
		for (int link = 0; link < 8; link++) {
			// Link n taps row 1 + n / 2, columns 2 and 3 for even n and columns 4 and 5 for odd n.
			tap(2 + link % 2 * 2, 1 + link / 2);
			tap(3 + link % 2 * 2, 1 + link / 2);
			// a combo of 4 after the first link, then the effect ends and one of 2 follows
			for (int i = 0; i < (link == 4 ? 7 : 1); i++) {
				frame();
			}
		}
		idle(500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertEquals("Level 1 cleared", shadowOf(dialog).getTitle().toString());
		// Eight links clear the 16 tiles.
		assertTrue(message, message.contains("Links: 8\nBest combo: 4\nTime: "));
		// The clear added one of each item to the 3 left unused.
		assertEquals("Line: 4", text(R.id.line));
		assertEquals("Shuffle: 4", text(R.id.shuffle));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("2", text(R.id.level));
		assertEquals(7, view.xCount);
		assertEquals(6, view.yCount);
		// Level 2 has 20 tiles against level 1's 16, and its total time is 5 less.
		assertEquals(20, tileCount());
		assertEquals(95, view.getTotalTime());
	}

	@Test
	public void timeUpOffersRetryAndNewGame() throws InterruptedException {
		click(R.id.start);
		board(ONE_MOVE);
		tap(3, 1);
		tap(5, 1);
		click(R.id.shuffle);
		// Zero time left makes the timer's thread end the level with the time-up dialog.
		view.timeLeft = 0;
		nextDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("1", text(R.id.level));
		// Retry kept the score of 10 and restored the shuffle item used, so 2 is back to 3.
		assertEquals("10", text(R.id.score));
		assertEquals("Shuffle: 3", text(R.id.shuffle));
		view.timeLeft = 0;
		nextDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertEquals("1", text(R.id.level));
		// New game set the score back to 0.
		assertEquals("0", text(R.id.score));
	}

	@Test
	public void pauseStopsTheClockAndResumeRestartsIt() throws InterruptedException {
		click(R.id.start);
		waitFor(() -> view.timeLeft < 100);
		click(R.id.pause);
		assertEquals("Resume", text(R.id.pause));
		assertFalse(view.backgroundMusic.isPlaying());
		int time = view.timeLeft;
		// While paused, a second and a half passes without the time changing.
		Thread.sleep(1500);
		assertEquals(time, view.timeLeft);
		click(R.id.pause);
		assertEquals("Pause", text(R.id.pause));
		assertTrue(view.backgroundMusic.isPlaying());
		waitFor(() -> view.timeLeft < time);
		// Pausing the activity pauses a running game through onPause, so the button reads Resume.
		controller.pause();
		assertEquals("Resume", text(R.id.pause));
		assertTrue(view.showTips);
	}

	@Test
	public void musicPlaysFromTheLevelStart() {
		click(R.id.start);
		assertTrue(view.backgroundMusic.isPlaying());
	}

	@Test
	public void closingEndsTheTimerAndReleasesTheMusic() throws Exception {
		click(R.id.start);
		// The timer field is private, so reflection reaches the thread in order to join it.
		java.lang.reflect.Field field = GameView.class.getDeclaredField("timer");
		field.setAccessible(true);
		Thread timer = (Thread) field.get(view);
		ShadowMediaPlayer music = shadowOf(view.backgroundMusic);
		controller.pause().stop().destroy();
		timer.join(2000);
		assertFalse(timer.isAlive());
		assertEquals(ShadowMediaPlayer.State.END, music.getState());
	}
}
