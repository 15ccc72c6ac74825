package com.velvedex.fruitslinking.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.velvedex.fruitslinking.android.R;

/**
 * One-shot six-frame explosion, drawn unscaled with its top-left at the position given to start.
 * Each draw shows one frame and advances, so the effect lasts six draws.
 */
final class ExplodeEffect {
    /** The frameId of animation effect. */
    private final int[] frameIds = {
            R.drawable.explode1, R.drawable.explode2, R.drawable.explode3,
            R.drawable.explode4, R.drawable.explode5, R.drawable.explode6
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

    public ExplodeEffect(Resources resources) {
        this.resources = resources;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    public final void start(int x, int y) {
        // Rewinds to frame 0, so calling start mid-play restarts the effect.
        this.playing = true;
        this.frameIndex = 0;
        this.drawX = x;
        this.drawY = y;
    }

    /**
     * Draws the next frame of explode effect on the specified canvas.
     * <p>Warning: The index of frame must be set to zero before the first frame drawing!
     *
     * @param canvas the canvas that the api will draw on.    
     */
    public final void draw(Canvas canvas) {
        if (playing) {
            // The draw after the last frame only clears playing and draws nothing. From then on
            // isFinished is true.
            if (frameIndex < 0 || frameIndex >= frameIds.length) {
                playing = false;
            }

            if (playing) {
                int resId = frameIds[frameIndex];
                Drawable drawable = resources.getDrawable(resId);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                canvas.drawBitmap(bitmap, drawX, drawY, null);
                frameIndex++;
            }
        }
    }

    public final boolean isFinished() {
        return !playing;
    }
}
