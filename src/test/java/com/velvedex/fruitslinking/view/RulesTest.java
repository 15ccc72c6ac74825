/*
 * Checks GameView's rules one at a time on boards laid by PlayHost: which taps link, when no move
 * is left, how combos score and time bonuses cap, and how board size and time change by level.
 */
package com.velvedex.fruitslinking.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.velvedex.fruitslinking.android.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that the jobs rest on, in a GameView inside WelActivity. The link through the outer
 * ring and the shuffle are in JobsTest.
 */
public class RulesTest extends PlayHost {
	@Test
	public void onlyEqualTilesOnAClearPathLink() {
		click(R.id.start);
		board(ONE_MOVE);
		// blocked: two 9s in row 3 with the 3 between them and no way round
		view.grid[2][3] = 9;
		view.grid[4][3] = 9;
		tap(2, 3);
		tap(4, 3);
		frame();
		assertEquals(9, view.grid[2][3]);
		assertEquals(9, view.grid[4][3]);
		// After a failed link, only the second tile stays selected.
		assertEquals(Arrays.asList(new Point(4, 3)), view.selectedTiles);
		// different: a 3 beside a 5
		tap(2, 1);
		tap(3, 1);
		frame();
		assertEquals(3, view.grid[2][1]);
		assertEquals(Arrays.asList(new Point(3, 1)), view.selectedTiles);
		// the selected tile again
		tap(3, 1);
		frame();
		assertEquals(5, view.grid[3][1]);
		assertEquals(Arrays.asList(new Point(3, 1)), view.selectedTiles);

		// straight across a gap, then one corner
		board(new int[][] { { 1, 0, 0, 1 }, { 0, 0, 0, 0 }, { 0, 2, 0, 0 }, { 0, 0, 0, 2 } });
		tap(2, 1);
		tap(5, 1);
		frame();
		tap(3, 3);
		tap(5, 4);
		frame();
		assertTrue(tiles().isEmpty());
		// A pixel twenty icons to the right is off the board and maps to cell (0, 0).
		assertEquals(new Point(0, 0), view.toCell(view.getIconSize() * 20, 1));
	}

	@Test
	public void noMovesLeftOnlyWhenNoPairLinks() {
		click(R.id.start);
		board(ONE_MOVE);
		assertFalse(view.noMovesLeft());
		view.grid[3][1] = 0;
		view.grid[5][1] = 0;
		// Removing the only linkable pair leaves no move.
		assertTrue(view.noMovesLeft());
	}

	@Test
	public void comboScoresAndTimeBonusIsCapped() {
		click(R.id.start);
		// Pausing keeps the timer's thread from changing timeLeft during the test.
		click(R.id.pause);
		board(new int[][] { { 1, 1, 2, 2 }, { 3, 3, 4, 4 }, { 5, 5, 0, 0 } });
		view.timeLeft = 96;
		List<String> scores = new ArrayList<>();
		int[][] pairs = { { 2, 1 }, { 4, 1 }, { 2, 2 }, { 4, 2 } };
		for (int[] pair : pairs) {
			tap(pair[0], pair[1]);
			tap(pair[0] + 1, pair[1]);
			scores.add(text(R.id.score));
			frame();
			if (pair == pairs[0]) {
				// +3 then +2 from 96: 99, then 100 with 1 of the 2 added
				assertEquals(100, view.timeLeft);
				assertEquals(4, view.extraTime);
				assertEquals(100, view.timeRemaining);
			}
		}
		// Scores rise by 10, 20, 30 and 30 as the combo runs on.
		assertEquals(Arrays.asList("10", "30", "60", "90"), scores);
		// the explosion ends after seven frames, and with it the combo
		for (int i = 0; i < 7; i++) {
			frame();
		}
		tap(2, 3);
		tap(3, 3);
		// With the combo over, this link scores the base 10 again, so 90 becomes 100.
		assertEquals("100", text(R.id.score));
	}

	@Test
	@Config(qualifiers = "w280dp-h470dp")
	public void levelsGrowTheBoardWithinTheScreenAndShortenTheTime() {
		// This screen takes at most 9 columns and 9 rows.
		click(R.id.start);
		int[][] sizes = { { 6, 6 }, { 7, 6 }, { 8, 6 }, { 8, 8 }, { 9, 8 }, { 9, 8 }, { 9, 9 }, { 9, 9 }, { 9, 9 } };
		for (int level = 1; level <= 13; level++) {
			// Levels past the table keep its last size, 9 by 9.
			int[] size = sizes[Math.min(level, sizes.length) - 1];
			assertEquals("level " + level, size[0], view.xCount);
			assertEquals("level " + level, size[1], view.yCount);
			// Total time falls by 5 each level from 100 and stops at 45, which level 12 reaches.
			assertEquals("level " + level, Math.max(45, 105 - 5 * level), view.getTotalTime());
			view.nextLevel();
		}
	}
}
