package com.velvedex.fruitslinking.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velvedex.fruitslinking.android.R;

/**
 * Combo banner drawn into a fixed rectangle derived from the view size. The frame list repeats
 * combo5, so that frame stays up for two draws, and the effect ends after five.
 */
final class ComboEffect {
    /** The frameId of animation effect. */
    private final int[] frameIds = {
            R.drawable.combo3, R.drawable.combo4, R.drawable.combo5, R.drawable.combo5, R.drawable.combo0
    };

    /** The resource of activity. */
    private Resources resources;

    /** Whether the effect is playing. */
    private boolean playing = false;

    /** The next frame index to play. */
    private int frameIndex = 0;

    private int viewWidth;
    private int viewHeight;
    
    private int left;
    private int top;
    private int right;
    private int bottom;
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructs a combo effect for a view of the specified size.
     *
     * @param resources the resources to load the frames from.
     * @param viewWidth the width of the view.
     * @param viewHeight the height of the view.
     */
    public ComboEffect(Resources resources,int viewWidth, int viewHeight) {
        this.resources = resources;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Example for a 480 by 800 view: left 240 - 120 + 32 = 152, right 392, top 400, bottom 400
        // + 68 = 468. The height follows the view width, not the view height.
        left = viewWidth/2-viewWidth/4+32;
        right = left+viewWidth/2;
        top = viewHeight/2;
        bottom = top + viewWidth/7;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Starts the effect from its first frame.
     */
    public final void start() {
        this.playing = true;
        this.frameIndex = 0;
    }

    /**
     * Draws the next frame of combo effect on the specified canvas.
     * <p>Warning: The index of frame must be set to zero before the first frame drawing!
     *
     * @param canvas the canvas that the api will draw on.
     * @param comboLevel the combo level that selects the part of the frame to draw.
     */
    public final void draw(Canvas canvas, int comboLevel) {
    	int column;
    	// Picks a 175 by 50 column of the source bitmap. Combo 0 uses column 3, combo 1 column 0,
    	// and any other value column 1.
    	if(comboLevel==0){
    		column = 3;
    	}
    	else if(1==comboLevel){
    		column = 0;}
    	else{
    		column = 1;
    	}
    	
        if (playing) {
            if (frameIndex < 0 || frameIndex >= frameIds.length) {
                playing = false;
            }

            if (playing) {
                int resId = frameIds[frameIndex];
                Drawable drawable = resources.getDrawable(resId);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Rect rect = new Rect(left, top, right,bottom);
                canvas.drawBitmap(bitmap, new Rect(column*175,0,175+column*175,50), rect, null);
                frameIndex++;
            }
        }
    }

    public final boolean isFinished() {
        return !playing;
    }

	/**
	 * @return the left
	 */
	public final int getLeft() {
		return left;
	}

	/**
	 * @return the top
	 */
	public final int getTop() {
		return top;
	}

	/**
	 * @return the right
	 */
	public final int getRight() {
		return right;
	}

	/**
	 * @return the bottom
	 */
	public final int getBottom() {
		return bottom;
	}
}
