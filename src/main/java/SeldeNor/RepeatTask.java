package SeldeNor;

import java.util.TimerTask;

final class RepeatTask extends TimerTask {
    private MathsCanvas canvas;

    public RepeatTask(MathsCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Every 100 ms while a key is held: counts towards the key repeat.
     */
    public final void run() {
        this.canvas.incrementCounter();
    }
}
