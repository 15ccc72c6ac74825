package com.velvedex.fruitslinking.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velvedex.fruitslinking.android.R;

/**
 * Three-frame warning banner at the top of the view. GameTimer restarts it whenever it has
 * finished while timeLeft is below 15.
 */
final class WarningEffect {
    /** The frameId of animation effect. */
    private final int[] frameIds = {
            R.drawable.warning1, R.drawable.warning2, R.drawable.warning5
    };

    /** The resource of activity. */
    private Resources resources;

    /** Whether the effect is playing. */
    private boolean playing = false;

    /** The next frame index to play. */
    private int frameIndex = 0;

    /**
     * Read only in the constructor.
     */
    private int width;
    private int height;
    
    private int left;
    private int top;
    private int right;
    private int bottom;
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructs a warning effect for a view of the specified size.
     *
     * @param resources the resources to load the frames from.
     * @param width the width of the view.
     * @param height the height of the view.
     */
    public WarningEffect(Resources resources,int  width, int height) {
        this.resources = resources;
        this.width = width;
        this.height = height;
        // Example for a 480 by 800 view: left 90 + 32 = 122, right 122 + 300 = 422, top 0, bottom
        // 50.
        left = (int) (width*0.1875+32);
        right = (int) (left+width*0.625);
        top = 0;
        bottom = (int) (top+height*0.0625);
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
     * Draws the next frame of warning effect on the specified canvas.
     * <p>Warning: The index of frame must be set to zero before the first frame drawing!
     *
     * @param canvas the canvas that the api will draw on.
     */
    public final void draw(Canvas canvas) {
        if (playing) {
            if (frameIndex < 0 || frameIndex >= frameIds.length) {
                playing = false;
            }

            if (playing) {
                int resId = frameIds[frameIndex];
                Drawable drawable = resources.getDrawable(resId);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                Rect rect = new Rect(left, top, right,bottom);
                // A null source rectangle draws the whole bitmap, stretched to fit rect.
                canvas.drawBitmap(bitmap, null, rect, null);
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
