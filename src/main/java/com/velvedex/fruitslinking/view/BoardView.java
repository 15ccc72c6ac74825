/*
 * Draws a fruit tile-linking board on a custom Android view, with a time bar, the link line of a
 * match, the tile grid over mask pieces, enlarged selected tiles, the effects and a blinking pause
 * overlay. The constructor computes iconSize from the display width and then pre-renders each
 * fruit drawable into a square bitmap indexed by tile value. Other code sets the shared fields
 * grid, maskGrid, selectedTiles, timeRemaining, timeLimit, combo and showTips, and onDraw reads
 * them. Drawing a selected path also clears its two end cells and empties selectedTiles. After
 * recycleBitmaps the bitmap fields are null, so onDraw must not run again.
 */
package com.velvedex.fruitslinking.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.velvedex.fruitslinking.android.R;
import com.velvedex.fruitslinking.android.WelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * App main canvas draw view
 * 
 */
public class BoardView extends View {
	/**
	 * When true, onDraw adds the dimmed pause overlay and keeps requesting redraws so the pause
	 * image blinks.
	 */
	protected boolean showTips;
	
	private static final long PAUSE_BLINK_TIME = 800L;
	
	/**
	 * Static and shared by every instance; the constructor sets them from the default display, and
	 * they size the effects and centre the overlay.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Link lines
	 */
	private Point[] selectedPath;
	/**
	 * Holds the last array given to setSelectedPath, compared by reference, so passing the same
	 * array again does not redraw even after onDraw has nulled selectedPath.
	 */
	private Point[] lastPath;
	public int combo;
	/**
	 * Selected tiles, drawn enlarged
	 */
	protected List<Point> selectedTiles;
	/**
	 * Number of Board horizontal
	 */
	protected int xCount = 6;
	/**
	 * Number of Board vertical
	 */
	protected int yCount = 6;
	/**
	 * Tiles images size
	 */
	protected int iconSize;
	/**
	 * Two-dimensional arrays for board size
	 */
	protected int[][] grid = new int[10][12];
	/**
	 * Mask grid
	 */
	protected Boolean[][] maskGrid = new Boolean[10][12];
	/**
	 * Number of currently Tiles images
	 */
	protected int bitmapCount = 19;
	/**
	 * Icon bitmap cache
	 */
	protected Bitmap[] iconBitmaps = new Bitmap[bitmapCount];
	protected WarningEffect warningEffect;
	protected ComboEffect comboEffect;
	private Bitmap timeBarBitmap;
	private Bitmap timeBarFillBitmap;
	private Bitmap maskBitmap;
	private Bitmap pauseBitmap;
	private Bitmap tipsBitmap;
	/**
	 * Time limit total
	 */
	public int timeLimit;
	/**
	 * Time remaining
	 */
	public int timeRemaining;
	protected ExplodeEffect explodeEffect;
	protected ScoreEffect scoreEffect;
	private long blinkStartTime = 0L;
	private boolean blinkOn = true;

	protected boolean won;
	protected boolean inMenu;
	protected boolean isPaused;
	public WelActivity activity;
	/**
	 * Line offset to draw with tiles x
	 */
	private int lineOffsetX;
	/**
	 * Line offset to draw with tiles y
	 */
	private int lineOffsetY;

	/**
	 * Order matters: computeIconSize must run before the cacheIcon calls because icons are
	 * rendered at iconSize, and xCount still holds its default of 6 here.
	 */
	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedPath = null;
		lastPath = null;
		selectedTiles = new ArrayList<>();
		computeIconSize();
		WindowManager wm = (WindowManager) context.getSystemService(
			       Context.WINDOW_SERVICE);
			   Display display = wm.getDefaultDisplay();
			  screenWidth = display.getWidth();
			  screenHeight = display.getHeight();
			  Log.v("mViewWidth=", String.valueOf(screenWidth));
		Log.v("BordViewInitialization", "iconSize=" + String.valueOf(iconSize));
		Resources res = getResources();
		cacheIcon(1, res.getDrawable(R.drawable.fruit_01));
		cacheIcon(2, res.getDrawable(R.drawable.fruit_02));
		cacheIcon(3, res.getDrawable(R.drawable.fruit_03));
		cacheIcon(4, res.getDrawable(R.drawable.fruit_04));
		cacheIcon(5, res.getDrawable(R.drawable.fruit_05));
		cacheIcon(6, res.getDrawable(R.drawable.fruit_06));
		cacheIcon(7, res.getDrawable(R.drawable.fruit_07));
		cacheIcon(8, res.getDrawable(R.drawable.fruit_08));
		cacheIcon(9, res.getDrawable(R.drawable.fruit_09));
		cacheIcon(10, res.getDrawable(R.drawable.fruit_10));
		cacheIcon(11, res.getDrawable(R.drawable.fruit_11));
		cacheIcon(12, res.getDrawable(R.drawable.fruit_12));
		cacheIcon(13, res.getDrawable(R.drawable.fruit_19));
		cacheIcon(14, res.getDrawable(R.drawable.fruit_14));
		cacheIcon(15, res.getDrawable(R.drawable.fruit_15));
		cacheIcon(16, res.getDrawable(R.drawable.fruit_16));
		cacheIcon(17, res.getDrawable(R.drawable.fruit_17));
		cacheIcon(18, res.getDrawable(R.drawable.fruit_18));
	    explodeEffect = new ExplodeEffect(res);
	    scoreEffect = new ScoreEffect(res);
		// Both effects take the screen size read just above, so it must be set first.
		warningEffect = new WarningEffect(res,screenWidth,screenHeight);
		comboEffect = new ComboEffect(res,screenWidth,screenHeight);
		combo = 0;
		timeBarBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res,
				R.drawable.timebar));
		timeBarFillBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
				res, R.drawable.timebar_fill));
		maskBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(res,
				R.drawable.bg_mask));
		pauseBitmap = BitmapFactory.decodeResource(res, R.drawable.pause);
		tipsBitmap = BitmapFactory.decodeResource(res, R.drawable.tips_img);
	}

	/**
	 * Scales the drawable into an iconSize square ARGB_8888 bitmap once, so onDraw only blits
	 * bitmaps; index must be below 19.
	 */
	private void cacheIcon(int index, Drawable icon) {
		Bitmap bmpIcon = Bitmap.createBitmap(iconSize, iconSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvasIcon = new Canvas(bmpIcon);
		icon.setBounds(0, 0, iconSize, iconSize);
		icon.draw(canvasIcon);
		iconBitmaps[index] = bmpIcon;
	}

	/**
	 * Calculate Tiles Size of device screen resolution
	 * 
	 * 
	 */
	protected final void computeIconSize() {
		// The context must be an Activity, or the cast throws.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		Log.v("displayResolution" + ",HeightPixels=",
				String.valueOf(dm.heightPixels));
		// Example with widthPixels 720: 6 columns give 720/6-2 = 118; 9 columns give 720/8-2 = 88;
		// 10 columns also give 720/8-2 = 88.
		if (xCount < 9) {
			iconSize = (dm.widthPixels / xCount) - 2;
		} else {
			if (xCount == 9) {
				iconSize = (dm.widthPixels / (xCount - 1)) - 2;
			} else {
				iconSize = (dm.widthPixels / (xCount - 2)) - 2;
			}
		}
	}

	/**
	 * assignment x count
	 * 
	 * @param width
	 *            board xcount input value
	 * @param xMax
	 *            max length of XCount
	 */
	public final void setXCount(int width, int xMax) {
		// Clamps to xMax; iconSize is not recomputed, so icons keep the size from construction.
		if (width < xMax) {
			xCount = width;
		} else {
			xCount = xMax;
		}
		Log.v("xCount=", String.valueOf(xCount));
	}

	public final void setActivity(WelActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns true and schedules onDraw only for a different array reference; passing null after a
	 * path also counts as a change.
	 */
	public final boolean setSelectedPath(Point[] path) {
		boolean changed = false;
		if (this.lastPath != path) {
			selectedPath = path;
			lastPath = selectedPath;
			changed = true;
			invalidate();
		}
		return changed;
	}

	public final int getIconSize() {
		return iconSize;
	}

	/**
	 * Assignment to y count
	 * 
	 * @param height
	 *            board ycount input value
	 * @param yMax
	 *            max length of YCount
	 */
	public final void setYCount(int height, int yMax) {
		if (height < yMax) {
			yCount = height;
		} else {
			yCount = yMax;
		}
		Log.v("yCount=", String.valueOf(yCount));
	}

	/**
	 * Top-left pixel of a cell, e.g. iconSize 118 and cell (2,3) give (236,354).
	 */
	public final Point toPixel(int x, int y) {
		return new Point(iconSize * x, iconSize * y);
	}

	/**
	 * Call at most once: the five non-icon bitmaps are read without null checks, and they are null
	 * after the first pass.
	 */
	public final void recycleBitmaps() {
		for (int i = 0; i < bitmapCount; i++) {
			if (this.iconBitmaps[i] != null) {
				if (!this.iconBitmaps[i].isRecycled()) {
					this.iconBitmaps[i].recycle();
				}
				this.iconBitmaps[i] = null;
			}
		}
		if (!this.timeBarBitmap.isRecycled()) {
			this.timeBarBitmap.recycle();
		}
		this.timeBarBitmap = null;
		if (!this.timeBarFillBitmap.isRecycled()) {
			this.timeBarFillBitmap.recycle();
		}
		this.timeBarFillBitmap = null;
		if (!this.maskBitmap.isRecycled()) {
			this.maskBitmap.recycle();
		}
		this.maskBitmap = null;
		if (!this.pauseBitmap.isRecycled()) {
			this.pauseBitmap.recycle();
		}
		this.pauseBitmap = null;
		if (!this.tipsBitmap.isRecycled()) {
			this.tipsBitmap.recycle();
		}
		this.tipsBitmap = null;
	}

	/**
	 * Integer division maps a touch to a cell, e.g. iconSize 118 and (250,400) give (2,3); a
	 * column or row past the board, such as x 800 with xCount 6, falls back to (0,0).
	 */
	public final Point toCell(int x, int y) {
		int col = x / iconSize;
		int row = y / iconSize;
		// parameter check
		if ((col >= xCount) || (row >= yCount)) {
			col = 0;
			row = 0;
		}
		return new Point(col, row);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		    // The frame sits at fixed pixels 100..280 by 0..11, independent of iconSize.
		    BitmapDrawable timeBar = new BitmapDrawable(timeBarBitmap);
			timeBar.setBounds(100, 0, 100 + 180, 11);
			timeBar.draw(canvas);
			BitmapDrawable timeBarFill = new BitmapDrawable(timeBarFillBitmap);
			// The right edge grows with the time left, e.g. 30 of 60 gives 100 + 180*0.5 = 190.
			timeBarFill.setBounds(101, 1, (int) (100.0f + 180.0f * timeRemaining / timeLimit), 10);
			timeBarFill.draw(canvas);
			if ((selectedPath != null) && (selectedPath.length >= 2)) {
				for (int i = 0; i < selectedPath.length - 1; i++) {
					Paint paint = new Paint();
					paint.setColor(Color.CYAN);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(3.0f);
					// Path points are cell coordinates, so both ends are converted to pixels
					// before the offsets are added.
					Point begin = toPixel(selectedPath[i].x, selectedPath[i].y);
					Point end = toPixel(selectedPath[(i + 1)].x,selectedPath[(i + 1)].y);	
					
					// Draw line offset from cell size
					if (xCount < 9) {
						if ((selectedPath[i].x != 0) && (selectedPath[(i + 1)].x != 0)) {
							if ((selectedPath[i].x == xCount) || (selectedPath[(i + 1)].x == xCount)) {
								lineOffsetX =  (iconSize / 2 - 13);
							} else {
								lineOffsetX = (iconSize / 2);
							}
							
						} else {
							lineOffsetX = (iconSize / 2 + 13);
						}
					} else if ((selectedPath[i].x != 0)&& (selectedPath[(i + 1)].x != 0)) {
						if ((selectedPath[i].x == (xCount-1)) || (selectedPath[(i + 1)].x == (xCount-1))) {
							lineOffsetX = (iconSize / 2 - 13);
						} else {
							lineOffsetX = (iconSize / 2);
						}
					} else {
						lineOffsetX = (iconSize / 2 + 13);
					}
					// The same rule applies vertically, with row 0 and row yCount-1 as the edges.
					if ((selectedPath[i].y != 0)&& (selectedPath[(i + 1)].y != 0)) {
						if ((selectedPath[i].y == (yCount-1)) || (selectedPath[(i + 1)].y == (yCount-1))) {
							lineOffsetY = (iconSize / 2 - 13);
						} else {
							lineOffsetY = (iconSize / 2);
						}
					} else {
						lineOffsetY = (iconSize / 2 + 13);
					}
					canvas.drawLine(begin.x + lineOffsetX, begin.y + lineOffsetY,
									end.x + lineOffsetX, end.y + lineOffsetY, paint);
				}
				// The matched pair is removed before the grid is drawn, and selectedPath is
				// nulled, so the line shows in this frame while both tiles have already vanished.
				Point first = this.selectedPath[0];
				this.grid[first.x][first.y] = 0;
				Point last = this.selectedPath[(this.selectedPath.length - 1)];
				this.grid[last.x][last.y] = 0;
				this.selectedTiles.clear();
				this.selectedPath = null;
			}
			for (int x = 0; x < this.grid.length; x++) {
				for (int y = 0; y < this.grid[x].length; y++) {
					Rect src;
					 // Cell (x,y) takes a 40-pixel piece of the mask image one cell up-left, e.g.
					 // cell (1,1) uses (0,0)-(40,40), scaled to the icon rectangle.
					 src = new Rect((x - 1) * 40, (y - 1) * 40, x * 40, y * 40);
				
					Point pixel = toPixel(x, y);
					Rect dst = new Rect(pixel.x, pixel.y, pixel.x + this.iconSize, pixel.y + this.iconSize);
					// Every maskGrid entry must be set before the first draw, because unboxing a
					// null entry throws.
					if (this.maskGrid[x][y].booleanValue()) {
						canvas.drawBitmap(this.maskBitmap,src, dst, null);
					}
					if (this.grid[x][y] > 0) {

						// Tile values must be 1..18, the only slots the constructor fills.
						canvas.drawBitmap(this.iconBitmaps[this.grid[x][y]], null, dst, null);
					}
				}
			}
			// Selected tiles are redrawn 5 px larger on each side over their normal icon; a cell
			// already cleared is skipped.
			for (Point item : this.selectedTiles) {
				Point pixel = toPixel(item.x, item.y);
				if (this.grid[item.x][item.y] > 0) {
					canvas.drawBitmap(this.iconBitmaps[this.grid[item.x][item.y]], null, new Rect(pixel.x - 5,pixel.y - 5, pixel.x + this.iconSize +5, pixel.y + this.iconSize+5), null);
				}
			}

			// Draw order sets layering: each later effect paints over the earlier ones.
			this.explodeEffect.draw(canvas);
			this.scoreEffect.draw(canvas, combo , iconSize);
			this.warningEffect.draw(canvas);
			this.comboEffect.draw(canvas, combo);
			if (this.showTips) {
				int tipX = (screenWidth - tipsBitmap.getWidth()) / 2 + 31;
				int tipY = (screenHeight - this.tipsBitmap.getHeight()) / 2- 20;
				canvas.drawBitmap(this.tipsBitmap, tipX, tipY, null);
				
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setAlpha(150);
				// Alpha 150 of 255 black is painted after the tips image, so it dims that image
				// too.
				canvas.drawRect(new Rect(30, 32, screenWidth + 34, screenHeight + 32), paint);
				// Zero marks a newly shown overlay; the else branch resets it, so each pause
				// starts with the image visible.
				if (blinkStartTime == 0L) {
					blinkStartTime = System.currentTimeMillis();
					blinkOn = true;
				}
				
				// Toggles visibility each 800 ms; a frame at 850 ms after start flips it off and
				// restarts the timer.
				if (System.currentTimeMillis() - blinkStartTime >= PAUSE_BLINK_TIME) {
					blinkStartTime = System.currentTimeMillis();
					blinkOn = !blinkOn;
				}
				
				if (blinkOn) {
					int pauseX = (screenWidth - pauseBitmap.getWidth()) / 2 + 31;
					canvas.drawBitmap(pauseBitmap, pauseX, 80.0f, null);
				}
				// Requests another frame continuously while paused, so the blink advances without
				// other triggers.
				postInvalidate();
			} else {
				blinkStartTime = 0L;
			}
		   }
}
