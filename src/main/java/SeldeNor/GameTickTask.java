package SeldeNor;

import java.util.TimerTask;

final class GameTickTask extends TimerTask {
    private MathsCanvas2 game;

    public GameTickTask(MathsCanvas2 game) {
        this.game = game;
    }

    /**
     * Runs on the Timer's thread. Each tick only requests a repaint.
     */
    // java.lang.Runnable
    public final void run() {
        this.game.requestRepaint();
    }
}
