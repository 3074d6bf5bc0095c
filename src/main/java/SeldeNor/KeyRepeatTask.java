package SeldeNor;

import java.util.TimerTask;

final class KeyRepeatTask extends TimerTask {
    private MathsCanvas canvas;

    public KeyRepeatTask(MathsCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Every 100 ms while an arrow key is held: counts towards the key repeat.
     */
    public final void run() {
        this.canvas.incrementCounter();
    }
}
