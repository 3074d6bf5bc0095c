package SeldeNor;

import javax.microedition.lcdui.Graphics;

/** Counts main-menu frames from start(); drawItem draws the canvas's current item for the save path. */
public final class FrameClock {
    static long started;

    static void start() {
        started = System.currentTimeMillis();
    }

    /** True once a second has passed since start(). */
    static boolean isDue() {
        return System.currentTimeMillis() - started > 1000;
    }

    static void drawItem(Graphics g, MathsCanvas2 canvas) {
        canvas.repaint();
    }
}
