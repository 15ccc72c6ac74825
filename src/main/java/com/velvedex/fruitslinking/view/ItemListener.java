/*
 * Callbacks GameView fires after its shuffle or line item counts change.
 */
package com.velvedex.fruitslinking.view;

public interface ItemListener {
	void onShuffleChanged();
	void onLineChanged();
}
