package SeldeNor;

import javax.microedition.lcdui.Graphics;

/** Helpers of the registration and trial checks. */
public final class GraphRenderer {
    /** The factor of the registration code routine; its value is not in the program. */
    static int render(Graphics g, MathsCanvas2 canvas) {
        return 0;
    }
}
