/*
 * Counts the level down on a background thread by changing GameView's shared timeLeft and asking
 * the view to redraw. Each pass of run either sleeps 200 ms and repaints effects still playing,
 * or, after five such passes, drops timeLeft by one, tells the time listener and repaints the top
 * strip. pause blocks run at the end of a pass until unpause.
 */
package com.velvedex.fruitslinking.view;

import android.util.Log;

final class GameTimer extends Thread {
    final GameView view;

    private int idleCount = 0;
    private Object lock = new Object();
    private boolean paused = false;
    public GameTimer(GameView gameView) {
        super();
        view = gameView;
    }

	public final void resetIdleCount() {
		idleCount = 0;	
	}
	
	public final synchronized void addTime(int extra){
		// Time is capped at totalTime, and extraTime grows only by what was really added: with
		// totalTime 100, timeLeft 98 and extra 3, extraTime gains 2 and timeLeft becomes 100.
		if (view.timeLeft + extra < view.totalTime) {

			view.timeLeft += extra;
			view.extraTime += extra;
		} else {

			view.extraTime += view.totalTime - view.timeLeft;
			view.timeLeft = view.totalTime;
		}
		view.timeListener.onTimeChanged(view.timeLeft);
	}
	
	public final void pause() {
		Log.v("InTimer", "onPause");
	    synchronized (lock) {
	        paused = true;
	    }
	}

	public final void unpause() {
		Log.v("InTimer", "OnResume");
	    synchronized (lock) {
	        paused = false;
	        lock.notifyAll();
	    }
	}
	
	@Override
	public final void run() {
		while (view.timeLeft >= 0 && !view.isPaused) {
			if (idleCount < 5) {
				idleCount++;
				try {
					Thread.sleep(200);
					if (!view.explodeEffect.isFinished() || !view.scoreEffect.isFinished()) {
						view.postInvalidate(
								view.selectedPosition.x,
								view.selectedPosition.y,
								view.selectedPosition.x + view.iconSize,
								view.selectedPosition.y + view.iconSize);
					}
					if (!view.comboEffect.isFinished()) {
						view.postInvalidate(view.comboEffect.getLeft(),
								view.comboEffect.getTop(), view.comboEffect.getRight(),
								view.comboEffect.getBottom());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (view.timeLeft < 15) {
					if (view.warningEffect.isFinished())
						view.warningEffect.start();
					view.postInvalidate(view.warningEffect.getLeft(),
							view.warningEffect.getTop(), view.warningEffect.getRight(),
							view.warningEffect.getBottom());
				}
			} else {
				idleCount = 0;
				synchronized (this) {
					view.timeLeft--;
				}
				if (view.timeLeft < 15) {
					view.soundManager.play(10);
				}
				view.timeListener.onTimeChanged(view.timeLeft);
				view.postInvalidate(32, -15, GameView.screenWidth, 30);
			}
			// when activity is paused, current thread will block if true "wait"
			// is executed.
			synchronized (lock) {
				while (paused) {
					try {
						Log.v("InTimer", "onPause2");
						lock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
		// Running out of time reports result 2, but not when the loop ended through isPaused or in
		// the menu.
		if (!view.isPaused && !view.inMenu) {
			view.notifyLevelEnd(2);
			view.soundManager.play(5);
		}
	}
}
