/*
 * Runs the check that follows a link on the main thread. scheduleRefresh posts message 1 after a
 * delay. It redraws the view, clears the highlight and scans the grid. An empty grid marks the
 * level won, pauses it, reports result 1 and plays sound 4. Otherwise the board is shuffled when
 * no pair can be linked. Message 2 calls useLineItem first, then makes the same check.
 */
package com.velvedex.fruitslinking.view;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler {
    final GameView view;

    RefreshHandler(GameView gameView) {
        super();
        view = gameView;
    }

    public final void scheduleRefresh(int delayMillis) {
        // Dropping the pending refresh makes a newer link restart the delay instead of queuing a
        // second check.
        removeMessages(1);
        Message m = new Message();
        m.what = 1;
        sendMessageDelayed(m, delayMillis);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            view.invalidate();
            if(view.highlighted) {
        	//after one tile is selected
        	if (view.selectedPosition!=null) {
			      view.highlighted = false;}}
            
            
            boolean cleared = true;
            // Skipping the scan once won is set keeps the level end from being reported twice.
            if(!view.isWon()){
        	// the level is won when no tile is left on the board
        	for (int i = 0; i < view.xCount && cleared; i++) {
        		for (int j = 0; j < view.yCount && cleared; j++) {
        			if (view.grid[i][j] != 0) {
        				cleared = false;
        			}
        		}
        	}
			
			if (cleared){
				view.won = true;
				view.isPaused = true;
			}
			
        	if(cleared){
				view.notifyLevelEnd(1);
				view.soundManager.play(4);
        		}
        	else{
        		 // A board that still has tiles but no linkable pair is reshuffled so play can go
        		 // on.
        		 if(view.noMovesLeft()) {
             	    view.shuffle();
            	    }
        	     
        	     }
           }
        }
        else if(msg.what == 2){
            view.invalidate();
            if(view.highlighted) {
            	//after one tile is selected
            	if (view.selectedPosition!=null) {
				      view.highlighted = false;}}
            view.useLineItem();
            boolean cleared = true;
            if(!view.isWon()){
        	// the level is won when no tile is left on the board
        	for (int i = 0; i < view.xCount && cleared; i++) {
        		for (int j = 0; j < view.yCount && cleared; j++) {
        			if (view.grid[i][j] != 0) {
        				cleared = false;
        			}
        		}
        	}

			if (cleared){
				view.won = true;
				view.isPaused = true;
			}
			
        	if(cleared){
				view.notifyLevelEnd(1);
				view.soundManager.play(4);
        		}
        	else{
        		 if(view.noMovesLeft()) {
             	    view.shuffle();
            	    }
        	     
        	     }
            }
           }
    }

}
