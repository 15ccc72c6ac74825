/*
 * Gets GameView's new timeLeft each time GameTimer ticks or adds time.
 */
package com.velvedex.fruitslinking.view;

public interface TimeListener {

    void onTimeChanged(int time);

}
