package com.velvedex.fruitslinking.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velvedex.fruitslinking.android.R;

/**
 * Score popup drawn as a pixelsPerCell square at the position given to start. It has six frames,
 * one per draw.
 */
final class ScoreEffect {
    /** The frameId of animation effect. */
    private final int[] frameIds = {
            R.drawable.scores1, R.drawable.scores2, R.drawable.scores3,
            R.drawable.scores4, R.drawable.scores5, R.drawable.scores0
    };

    /** The resource of activity. */
    private Resources resources;

    /** Whether the effect is playing. */
    private boolean playing = false;

    /** The next frame index to play. */
    private int frameIndex = 0;

    private int drawX;
    private int drawY;
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Constructs a score effect.
     *
     * @param resources the resources to load the frames from.
     */
    public ScoreEffect(Resources resources) {
        this.resources = resources;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public final void start(int x, int y) {
        this.playing = true;
        this.frameIndex = 0;
        this.drawX = x;
        this.drawY = y;
    }

    /**
     * Draws the next frame of score effect on the specified canvas.
     * <p>Warning: The index of frame must be set to zero before the first frame drawing!
     *
     * @param canvas the canvas that the api will draw on.
     * @param scoreLevel the score level that selects the part of the frame to draw.
     * @param pixelsPerCell the size of the drawn frame.
     */
    public final void draw(Canvas canvas, int scoreLevel, int pixelsPerCell) {
    	// Picks a 50 by 50 slice per score level, clamped to 2. Level 0 takes x 0 to 50; level 2
    	// and above take x 100 to 150. GameView awards 10, 20 and then 30 points at the same
    	// steps.
    	int column = scoreLevel;
    	if (column >=3 ) {
    		column = 2;
    	}
        if (playing) {
            if (frameIndex < 0 || frameIndex >= frameIds.length) {
                playing = false;
            }

            if (playing) {
                int resId = frameIds[frameIndex];
                Drawable drawable = resources.getDrawable(resId);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                final Rect rect = new Rect(drawX, drawY, drawX+pixelsPerCell,drawY+pixelsPerCell);
                canvas.drawBitmap(bitmap, new Rect(column*50,0,50+column*50,50), rect, null);
                frameIndex++;
            }
        }
    }

    public final boolean isFinished() {
        return !playing;
    }
}
