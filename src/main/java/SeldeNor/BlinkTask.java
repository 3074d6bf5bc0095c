package SeldeNor;

import java.util.TimerTask;

final class BlinkTask extends TimerTask {
    private MathsCanvas canvas;

    public BlinkTask(MathsCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Every 500 ms: a repaint, which blinks the caret.
     */
    public final void run() {
        this.canvas.requestRepaint();
    }
}
