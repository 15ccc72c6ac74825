/*
 * Hosts the menu and the game screen, wires GameView to its texts, item buttons and dialogs, and
 * counts links and the best combo for the level's tally. GameView calls back through reset,
 * onLink, onComboEnd and the listener methods. onLevelEnd then shows a cleared or time-up dialog
 * whose buttons call back into GameView. The paused flag is shared by the pause button, onPause
 * and reset, so all three must keep it in step with the button's text.
 */
package com.velvedex.fruitslinking.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvedex.fruitslinking.view.GameView;
import com.velvedex.fruitslinking.view.ItemListener;
import com.velvedex.fruitslinking.view.LevelEndListener;
import com.velvedex.fruitslinking.view.TimeListener;

/**
 * Launcher: shows the menu, starts the game and joins the GameView to the screen's texts,
 * buttons and dialogs. It also keeps the tally of the level being played.
 */
public class WelActivity extends Activity implements LevelEndListener, TimeListener, ItemListener {
	private GameView gameView;
	private Button lineButton;
	private Button shuffleButton;
	private Button pauseButton;
	private CheckBox musicBox;
	/**
	 * True from pauseGame until resumeGame or reset; the pause button toggles on it.
	 */
	private boolean paused;
	/**
	 * Links made and best combo in the current level
	 */
	private int links;
	private int bestCombo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		gameView = findViewById(R.id.game_view);
		lineButton = findViewById(R.id.line);
		shuffleButton = findViewById(R.id.shuffle);
		pauseButton = findViewById(R.id.pause);
		musicBox = findViewById(R.id.music);
		gameView.setActivity(this);
		gameView.setScoreText(findViewById(R.id.score));
		gameView.setLevelText(findViewById(R.id.level));
		gameView.setLevelEndListener(this);
		gameView.setTimeListener(this);
		gameView.setItemListener(this);
		gameView.loadSounds(this);
		gameView.setMenu(true);
		findViewById(R.id.start).setOnClickListener(v -> {
			// The music choice is read when Start is pressed, before the level starts.
			gameView.setMusicEnabled(musicBox.isChecked());
			findViewById(R.id.menu).setVisibility(View.GONE);
			findViewById(R.id.game).setVisibility(View.VISIBLE);
			gameView.startLevel(true, false);
		});
		lineButton.setOnClickListener(v -> gameView.useLineItem());
		shuffleButton.setOnClickListener(v -> gameView.useShuffleItem());
		pauseButton.setOnClickListener(v -> {
			if (paused) {
				resumeGame();
			} else {
				pauseGame();
			}
		});
	}

	private void pauseGame() {
		paused = true;
		gameView.pauseTimer();
		// Music is paused and restarted only when the box is checked, the same flag that was
		// passed to setMusicEnabled at start.
		if (musicBox.isChecked()) {
			gameView.backgroundMusic.pause();
		}
		pauseButton.setText(R.string.resume);
	}

	private void resumeGame() {
		paused = false;
		gameView.resumeTimer();
		if (musicBox.isChecked()) {
			gameView.backgroundMusic.start();
		}
		pauseButton.setText(R.string.pause);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a game in play is paused; the menu has none.
		if (!paused && findViewById(R.id.game).getVisibility() == View.VISIBLE) {
			pauseGame();
		}
	}

	@Override
	protected void onDestroy() {
		gameView.killTimer();
		gameView.recycleBitmaps();
		gameView.backgroundMusic.release();
		super.onDestroy();
	}

	/**
	 * Called by GameView at each level's start, which also ends any pause.
	 */
	public final void reset() {
		links = 0;
		bestCombo = 0;
		paused = false;
		pauseButton.setText(R.string.pause);
	}

	public final void onLink() {
		links++;
	}

	public final void onComboEnd(int combo) {
		// Keeps the largest combo reported this level; reset sets it back to 0.
		bestCombo = Math.max(bestCombo, combo);
	}

	@Override
	public void onTimeChanged(int time) {
		gameView.setProgress(time);
	}

	@Override
	public void onLineChanged() {
		lineButton.setText(getString(R.string.line_items, gameView.getLineItems()));
	}

	@Override
	public void onShuffleChanged() {
		shuffleButton.setText(getString(R.string.shuffle_items, gameView.getShuffleItems()));
	}

	/**
	 * Result 1 comes on the UI thread, result 2 from the timer's thread.
	 */
	@Override
	public void onLevelEnd(int result) {
		// Both results build the dialog here because result 2 arrives on the timer's thread, and
		// views may only be touched on the UI thread.
		runOnUiThread(() -> {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this).setCancelable(false);
			if (result == 1) {
				// A cleared level grants one of each item, so 3 and 3 become 4 and 4, and the
				// buttons are relabelled at once.
				gameView.addLineItems(1);
				gameView.addShuffleItems(1);
				onLineChanged();
				onShuffleChanged();
				dialog.setTitle(getString(R.string.level_cleared, ((TextView) findViewById(R.id.level)).getText()))
						.setMessage(getString(R.string.level_tally, links, bestCombo,
								gameView.getElapsedTime(), gameView.getTotalTime()))
						.setPositiveButton(R.string.next, (d, w) -> gameView.nextLevel());
			} else {
				// Retry calls startLevel(false, true), and new game calls startLevel(true, false),
				// the same call the Start button makes.
				dialog.setTitle(R.string.time_up)
						.setPositiveButton(R.string.retry, (d, w) -> gameView.startLevel(false, true))
						.setNegativeButton(R.string.new_game, (d, w) -> gameView.startLevel(true, false));
			}
			dialog.show();
		});
	}
}
