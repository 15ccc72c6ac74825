/*
 * Plays short sounds through a SoundPool of at most four streams: init builds the pool, load
 * stores each pool id under the caller's index, and play looks that index up, so init must run
 * first.
 */
package com.velvedex.fruitslinking.android;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Short game sounds on a SoundPool, each kept under the index that GameView plays it by.
 */
public class SoundManager {
	private SoundPool pool;
	/**
	 * Pool sound id by index
	 */
	private final SparseIntArray soundIds = new SparseIntArray();

	public final void init(Context context) {
		pool = new SoundPool.Builder().setMaxStreams(4).build();
	}

	public final void load(Context context, int resId, int index) {
		soundIds.put(index, pool.load(context, resId, 1));
	}

	public final void play(int index) {
		pool.play(soundIds.get(index), 1.0f, 1.0f, 1, 0, 1.0f);
	}
}
