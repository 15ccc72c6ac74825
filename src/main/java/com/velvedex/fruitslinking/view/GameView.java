package com.velvedex.fruitslinking.view;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.velvedex.fruitslinking.android.R;
import com.velvedex.fruitslinking.android.SoundManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Game board on top of BoardView. It handles tile selection, the linking path search, scoring,
 * shuffle and line items, and level setup. A grid cell of 0 is empty; any other value is a tile
 * kind.
 */
public class GameView extends BoardView {
	// stores the current number of line items
	private int lineItems = 3; 
	// stores the current number of shuffle items
	private int shuffleItems = 3; 
	int totalTime = 100;
	int extraTime = 0;
	int timeLeft;
	private RefreshHandler handler = new RefreshHandler(this);
	TimeListener timeListener = null;
	private LevelEndListener levelEndListener = null;
	private ItemListener itemListener = null;
	/**
	 * Path found by the last successful canLink, running from the first tile through zero, one or
	 * two corners to the second. canLink clears it on every check of two distinct cells, so it
	 * holds a path only right after a true result.
	 */
	private List<Point> linkPath = new ArrayList<>();
	private int score = 0;
	private int level = 1;
	/**
	 * 1 below level 5 and 0 from level 5 on. It shifts the filled columns and the horizontal scan
	 * bounds one column to the right.
	 */
	private int colOffset = 1;
	/**
	 * Scratch lists for canLink's two-corner search. Each collect call clears them before filling.
	 */
	List<Point> firstPoints = new ArrayList<>();
	List<Point> secondPoints = new ArrayList<>();
	// number of tile pairs still left on the board
	private int pairsLeft = 0;
	// related to media
	public MediaPlayer backgroundMusic;
	public SoundManager soundManager;
	private boolean musicEnabled;
	private int startSize;
	Point selectedPosition;
	private TextView scoreText;
	private TextView levelText;
	boolean highlighted;
	int maxRows;
	int maxCols;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.backgroundMusic = MediaPlayer.create(context,
				R.raw.back2new);
		 this.backgroundMusic.setLooping(true);
		startSize = 6;
		selectedPosition = null;
		highlighted = false;
		Log.v("GameView", "Initializing");
		maxRows = maxRowCount();
		maxCols = maxColCount();
		Log.v("rowMaxCount=", String.valueOf(maxRows));
		Log.v("colMaxCount=", String.valueOf(maxCols));

		// The thread is started and then paused at once. startLevel starts a new GameTimer each
		// level, since a Thread can be started only once.
		timer = new GameTimer(this);
		timer.start();		
		pauseTimer();
	}	

// for linking method
	// to get the horizontal path from the position
	private void collectHorizontalPath(Point point, List<Point> nearby) {
		// Collects the empty cells in a straight run right and left of point, stopping at the
		// first occupied cell on each side. The point itself is never included.
		nearby.clear();
		// find the possible right paths
		for (int i = point.x + 1; i < xCount+colOffset; i++) {
			if (grid[i][point.y] == 0) {
				nearby.add(new Point(i, point.y));
			} else {
				break;
			}
		}
		// find the possible left paths
		for (int i = point.x - 1; i >= 0; i--) {
			if (grid[i][point.y] == 0) {
				nearby.add(new Point(i, point.y));
			} else {
				break;
			}
		}
	}

	// to get the vertical path from the position
	private void collectVerticalPath(Point point, List<Point> nearby) {
		nearby.clear();
		// find the possible downward paths
		for (int i = point.y + 1; i < yCount; i++) {
			if (grid[point.x][i] == 0) {
				nearby.add(new Point(point.x, i));
			} else {
				break;
			}
		}
		// find the possible upward paths
		for (int i = point.y - 1; i >= 0; i--) {
			if (grid[point.x][i] == 0) {
				nearby.add(new Point(point.x, i));
			} else {
				break;
			}
		}
	}
	// to check whether the items can be linked with no more than two turns.
	private boolean canLink(Point first, Point second) {
		// Two distinct cells link when they hold the same value and a path of empty cells with at
		// most two turns joins them. The order tried is straight, then a corner at (first.x,
		// second.y), then a corner at (second.x, first.y), then two corners. On true, linkPath
		// holds 2, 3 or 4 points.
		Log.v("link", "firstLine");
		boolean isConnected = false;

		if (first.equals(second)) {
			// if the second point is the same as the first point
			isConnected = false;
		} else {
			linkPath.clear();
			// check if first item and second item are the same
			if (grid[first.x][first.y] == grid[second.x][second.y]) {
				// check if the path between exists
				if (isStraightClear(first, second)) {
					linkPath.add(first);
					linkPath.add(second);
					isConnected = true;
				} else {
					Point nearCorner1 = new Point(first.x, second.y);
					if (grid[nearCorner1.x][nearCorner1.y] == 0
							&& isStraightClear(first, nearCorner1)
							&& isStraightClear(nearCorner1, second)) {
						linkPath.add(first);
						linkPath.add(nearCorner1);
						linkPath.add(second);
						isConnected = true;
					} else {
						Point nearCorner2 = new Point(second.x, first.y);
						if (grid[nearCorner2.x][nearCorner2.y] == 0
								&& isStraightClear(first, nearCorner2)
								&& isStraightClear(nearCorner2, second)) {
							linkPath.add(first);
							linkPath.add(nearCorner2);
							linkPath.add(second);
							isConnected = true;
						} else {
                              // get near paths horizontally
							collectHorizontalPath(first, firstPoints);
							collectHorizontalPath(second, secondPoints);
							for (Iterator<Point> i = firstPoints.iterator(); i
									.hasNext();) {
								Point firstPoint = i.next();

								for (Iterator<Point> j = secondPoints.iterator(); j
										.hasNext();) {
									Point secondPoint = j.next();

									// Both legs end in the same column, so the middle segment is
									// vertical. Example: legs (4,2) and (4,6) join if cells (4,3)
									// to (4,5) are empty.
									if (firstPoint.x == secondPoint.x
											&& isStraightClear(firstPoint,
													secondPoint)) {
										linkPath.add(first);
										linkPath.add(firstPoint);
										linkPath.add(secondPoint);
										linkPath.add(second);
										return true;
									}
								}

							}

							collectVerticalPath(first, firstPoints);
							collectVerticalPath(second, secondPoints);
							for (Iterator<Point> i = firstPoints.iterator(); i
									.hasNext();) {
								Point firstPoint = i.next();

								for (Iterator<Point> j = secondPoints.iterator(); j
										.hasNext();) {
									Point secondPoint = j.next();

									if (firstPoint.y == secondPoint.y
											&& isStraightClear(firstPoint,
													secondPoint)) {
										linkPath.add(first);
										linkPath.add(firstPoint);
										linkPath.add(secondPoint);
										linkPath.add(second);
										return true;
									}
								}

							}

							isConnected = false;
						}
					}
				}

			} else {
				isConnected = false;
			}
		}

		// Return the value
		return isConnected;
	}

	// judge if the straight path between position one and two is clear
	private boolean isStraightClear(Point positionOne, Point positionTwo) {
		// The end cells are not checked, so two adjacent cells are always clear. Cells sharing
		// neither row nor column never are.
		boolean isClear = true;
		if (positionOne.x == positionTwo.x) {
			int startY = Math.min(positionOne.y, positionTwo.y);
			int endY = Math.max(positionOne.y, positionTwo.y);
			for (int i = startY + 1; i < endY && isClear; i++) {
				isClear = grid[positionOne.x][i] == 0;
			}
		} else if (positionOne.y == positionTwo.y) {
			int startX = Math.min(positionOne.x, positionTwo.x);
			int endX = Math.max(positionOne.x, positionTwo.x);
			for (int i = startX + 1; i < endX && isClear; i++) {
				isClear = grid[i][positionOne.y] == 0;
			}
		} else {
			// Two points that are not on the same line returns false as well.
			isClear = false;
		}

		return isClear;
	}
// to get the max number of rows
	private static int maxRowCount() {
		Log.v("maxRowCount().mViewHeight=", String.valueOf(screenHeight));
		// Example: a height of 900 gives (900 - 140) / 38 = 20, plus one, so 21 rows.
		return (screenHeight - 140) / 38 + 1;
	}
// to get the max number of cols
	private static int maxColCount() {
		Log.v("maxRowCount().mViewWidth=", String.valueOf(screenWidth));
		// Example: a width of 480 gives 480 / 38, floored to 12, plus 2, so 14 columns.
		return screenWidth / 38 + 2;
	}
// to shuffle the remaining elements in the grid .
	final void shuffle() {
		// Swaps every inner cell with a random inner cell from the same column and row ranges the
		// level fill uses, so empty cells move too. It repeats until some pair can be linked.
		Random rand = new Random();
		for (int i = colOffset+1 ; i < xCount +colOffset-1; i++) {
			for (int j = 1; j < yCount-1; j++) {
				int x = colOffset+1 + rand.nextInt(xCount-2);
				int y = rand.nextInt(yCount-2) + 1;
				int temp = grid[i][j];
				grid[i][j] = grid[x][y];
				grid[x][y] = temp;
			}
		}
		if (noMovesLeft()) {
			shuffle();
		}
		invalidate();
	}
// determine if the game has no moves left or it is still solvable.
final boolean noMovesLeft() {
	// Returns false at the first occupied cell that links to a later cell of the same value. A
	// later cell is one further right in the same row or in any column of a lower row, so each
	// pair is tried once. Each canLink call overwrites linkPath, so after a false result it holds
	// that pair's path. An empty board gives false too, since it is cleared and not stuck.
	boolean dead = false;
	  Log.v("die()","firtstLine");
	  for(int row = 1 ;row < yCount-1 ;row++) {
		  for(int col = 1 ;col < xCount-1+colOffset ;col++) {
			  if (grid[col][row]!=0){
			  dead = true;
			  for(int row2 = row; row2<yCount-1;row2++){
              if(row2==row){
			  for(int col2 = col+1 ; col2 < xCount-1+colOffset ;col2++) {
				  if((grid[col2][row2] == grid[col][row])&&
						  canLink(new Point(col,row),new Point(col2,row2))) 
				  return false;
				}				  
			  }
			  else{ for(int col2 = 1;col2<xCount-1+colOffset;col2++){
				  if((grid[col2][row2] == grid[col][row])&&
						  canLink(new Point(col,row),new Point(col2,row2)))
					  return false;	  
			  }
			  }}}}}
	 
  return dead;
}
/**
 * @param value the remaining time to set
 */
public final void setProgress(int value) {
		timeRemaining = value;
	}
// to load all the sounds used in the game.
public final void loadSounds(Context context) {
		soundManager = new SoundManager();
		soundManager.init(context);		
		soundManager.load(context, R.raw.choose, 0);
		soundManager.load(context, R.raw.disappear1, 1);
		soundManager.load(context, R.raw.win, 4);
		soundManager.load(context, R.raw.lose, 5);
		soundManager.load(context, R.raw.item1, 6);
		soundManager.load(context, R.raw.item2, 7);
		soundManager.load(context, R.raw.alarm, 8);
		soundManager.load(context, R.raw.click, 9);
		soundManager.load(context, R.raw.warning, 10);
	}
// to set the score text on the board
public final void setScoreText(TextView newScoreTextView) {
	scoreText = newScoreTextView;
}
// to set the level end listener
public final void setLevelEndListener(LevelEndListener l) {
	levelEndListener = l;
}
// set the time listener
public final void setTimeListener(TimeListener l) {
	timeListener = l;
}
// set the item listener
public final void setItemListener(ItemListener l) {
	itemListener = l;
}
// set the music playing
public final void setMusicEnabled(boolean enabled) {
	musicEnabled = enabled;
}
// to start one level

        public final void startLevel(boolean newGame, boolean retry){
        	// When newGame is true, a new game starts: items, level, score and time go back to their
        	// first values and the grid is emptied. When retry is true, shuffle items are set
        	// back to 3 and line items are raised to at least 3.
        	extraTime = 0;
        	activity.reset();
        	// Each level starts with no combo.
        	combo=0;
        	if(selectedTiles.size()>0)
        		selectedTiles.clear();
        	if(newGame){
       		     lineItems = 3;
			     shuffleItems = 3;
			     level = 1;
			     score = 0;
			     totalTime = 100;
			     for (int i = 0; i < grid.length; i++) {
				 for (int j = 0; j < grid[i].length; j++) {
				 grid[i][j] = 0;
				 maskGrid[i][j] = false;
				 }
			}     		 
        	}
        	if(retry){
        		if(lineItems<3) lineItems = 3;
        		shuffleItems = 3;
        	}
    		levelText.setText(Integer.toString(level));
    		scoreText.setText(Integer.toString(score));
   			isPaused = false;
   			won= false;
   			itemListener.onShuffleChanged();
   			itemListener.onLineChanged();
   			timeLeft = totalTime;
   			timeLimit = totalTime;
   			timeRemaining = timeLeft;
			maxRows = maxRowCount();
	    	maxCols = maxColCount() ;
	    	Log.v("rowMaxCount=",String.valueOf(maxRows));
	    	Log.v("colMaxCount=",String.valueOf(maxCols));
			// colOffset must be set before the fill loop and shuffle, which both take their column
			// range from it.
			if(level<5){
				colOffset = 1;
			}
			else{
				colOffset = 0;
			}
			
			switch(level){
			case 1: setXCount(startSize, maxCols);setYCount(startSize,maxRows);break;
			case 2: setXCount(7, maxCols);setYCount(6,maxRows);break;
			case 3: setXCount(8, maxCols);setYCount(6,maxRows);break;
			case 4: setXCount(8, maxCols);setYCount(8,maxRows);break;
			case 5: setXCount(9, maxCols);setYCount(8,maxRows);break;
			case 6: setXCount(10, maxCols);setYCount(8,maxRows);break;
			case 7: setXCount(10, maxCols);setYCount(9,maxRows);break;
			case 8: setXCount(10, maxCols);setYCount(10,maxRows);break;
			default: setXCount(10, maxCols);setYCount(10,maxRows);break;

			}
			super.computeIconSize();

		    // Counts inner cells only, since the outer ring stays empty. Example: xCount 8 and
		    // yCount 6 give 6 * 4 / 2 = 12 pairs. Every size requested in the switch gives an even
		    // inner area, e.g. 9 by 8 gives 7 * 6 = 42 cells.
		    pairsLeft = ((xCount -2) * (yCount -2) / 2);
    		Random rand = new Random();
    		int tile = rand.nextInt(bitmapCount-1)+1;
    		// secondOfPair flips on every cell, so each value is written to two consecutive cells
    		// before tile moves on. That is what fills the board with pairs.
    		boolean secondOfPair = false;
    		// fill the board with pairs of the same tile
    		for (int i = colOffset + 1 ; i < xCount + colOffset -1; i++) {
    			for (int j = 1; j < yCount-1; j++) {
    			grid[i][j] = tile;
    			maskGrid[i][j] = true;
    			if(secondOfPair){
    				tile++;
        			if(tile==bitmapCount)
    				  tile=1;
        			secondOfPair=false;
    			}
    			else {
    				secondOfPair=true;
    			}

    			}
    		}
			shuffle();
    		if(musicEnabled)
    		    backgroundMusic.start();
    			if(timer!=null) timer = null;
    			timer = new GameTimer(this);
    			timer.start();
    			showTips = false;
    			invalidate();	
    			setMenu(false);
        }//StartLevel
        
 
// to set the text of the current level on the game
public final void setLevelText(TextView lvText) {
	levelText = lvText;
}

/*
 * show whether the current display of gameview is main menu or not
 */
public final void setMenu(boolean menu) {
	inMenu = menu;
	Log.v("isMenu=", String.valueOf(inMenu));
}
// add to the number of line items
public final void addLineItems(int num) {
	lineItems += num;
}
// add to the number of shuffle items
public final void addShuffleItems(int num) {
	shuffleItems += num;
}
// move to the next level
public final void nextLevel() {
	// Time drops by 5 per level only while level is below 12, going from 100 at level 1 down to
	// 45 at level 12 and after. Only a new game resets totalTime.
	if(level<12)
		totalTime -=5;
	level ++;
	startLevel(false,false);
}
// notify the end of one level
public final void notifyLevelEnd(int result) {
	levelEndListener.onLevelEnd(result);

}

/**
 * RefreshHandler sets won once the grid holds no tiles.
 */
public final boolean isWon(){
	return won;
}
// pause the timer
public final void pauseTimer(){
	// Guarded by showTips, so repeated calls pause only once. resumeTimer undoes the pause only
	// while showTips is set.
	if(!showTips){
	showTips = true;
	isPaused =true;
	timer.pause();
	Log.v("pauseTimer","Paused");
	}
}
// kill the timer currently used
public final void killTimer(){
	Log.v("GameView.killTimer()" , "killing");
	isPaused = true;
	timer.unpause();
	Log.v("GameView.killTimer()" , "killed");
}
// resume the timer
public final void resumeTimer(){
	if(showTips ){
		showTips = false;
		isPaused =false;
		timer.unpause();
		timer.resetIdleCount();
		postInvalidate();
		Log.v("GameView.resumeTimer()" , "resumed");
	}
}
// get the total time of the current level, including the extra time
public final int getTotalTime(){
	return (totalTime+extraTime);
}
//get the time elapsed in the current level
public final int getElapsedTime(){
	return (totalTime+extraTime - timeLeft);
}
//get the number of line items
public final int getLineItems(){
	return lineItems;
}
// get the number of shuffle items 
public final int getShuffleItems(){
	return  shuffleItems;
}
// to use the line item 
public final void useLineItem(){
	// With no items left, only a sound plays. Otherwise, unless the level is won, a single pending
	// selection is dropped, and noMovesLeft runs so that linkPath holds a linkable pair.
	if (lineItems == 0) {
		 soundManager.play(8);
	} else {
			if(!won){
			if(selectedTiles.size()==1){
				selectedTiles.clear();
				Log.v("autoClear()","selectedCleared");
		    }
			noMovesLeft();
			setSelectedPath(linkPath.toArray(new Point[0]));
			Log.v("drawLine=","true");
			soundManager.play(7);
			lineItems--;
			itemListener.onLineChanged();
			handler.scheduleRefresh(400);
			}
	}
}
// to use the shuffle items
public final void useShuffleItem(){
	if (shuffleItems == 0) {
		 soundManager.play(8);
	} else {
		    soundManager.play(6);
			shuffleItems--;
			itemListener.onShuffleChanged();
			shuffle();
	}
}

@Override
public boolean onTouchEvent(MotionEvent event){
		Log.v("onTouchEvent()","firstLine");
		// The first tap on a tile selects it. A second tap that links removes the pair; one that
		// does not becomes the new selection.
		Point gridCoordinate = toCell((int) event.getX(), (int) event.getY());
		Point pixelPosition = toPixel(gridCoordinate.x,
				                   gridCoordinate.y);
		// check if the touched tile contains a block and whether one tile is selected already
        if(grid[gridCoordinate.x][gridCoordinate.y] > 0){
        	if(selectedTiles.size()==1){
        if (canLink(selectedTiles.get(0),
					gridCoordinate)) {
				pairsLeft--;
				selectedTiles.add(gridCoordinate);
				selectedPosition = pixelPosition;
				Log.v("onTouchEvent","iconSize ="+String.valueOf(iconSize));
				if (setSelectedPath(linkPath
						.toArray(new Point[0]))) {
					soundManager.play(1);
					activity.onLink();
					timer.addTime(3);
				}
				// end the combo when the last effect has finished, otherwise continue it
				if(explodeEffect.isFinished()){
					activity.onComboEnd(combo);
	        		combo = 0;
				}
				else{
					comboEffect.start();
					combo++;
					if (pairsLeft == 0) {
						activity.onComboEnd(combo);
		        		
		        		}
				}
				
    				explodeEffect.start(selectedPosition.x,selectedPosition.y);
    				scoreEffect.start(selectedPosition.x,selectedPosition.y);
    				// combo counts links made while explodeEffect was still playing. Links score 10,
    				// 20 and 30 for combo 0, 1 and 2, then 30 each, and every link adds 2 more
    				// time. Example: three quick links give 10 + 20 + 30 = 60.
    				if(combo<3){
					    score += 10 * (combo+1);
						timer.addTime(2);
    				}
					else {
				    	score += 30;
                		timer.addTime(2);
			     }
 				    scoreText.setText(Integer.toString(score));
 				    Log.v("isWin=", String.valueOf(won));
					Log.v("OnTouchEvent-iconPairs=",String.valueOf(pairsLeft));
				    handler.scheduleRefresh(500);

		}
        else{
        	selectedTiles.clear();
        	selectedTiles.add(gridCoordinate);
        	soundManager.play(0);
    		invalidate();
        }
        	}
        else{
        	selectedTiles.add(gridCoordinate);
        	soundManager.play(0);
        	invalidate();	
        }
        }
 return super.onTouchEvent(event);
}
private GameTimer timer;
}// GameView
