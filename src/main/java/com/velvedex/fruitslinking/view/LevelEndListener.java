/*
 * Gets level results from GameView: 1 for cleared board, 2 for timeout.
 */
package com.velvedex.fruitslinking.view;

public interface LevelEndListener {

    void onLevelEnd(int result);

}
