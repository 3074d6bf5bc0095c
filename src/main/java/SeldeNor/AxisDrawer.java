package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * Frames and notices: draw(g, height, x, y) clears a white panel of the given height from (x, y)
 * across the screen; draw(g, y, height) shows the notice of a refused (unregistered) choice in a
 * band at y. The notice texts are not in the program: they stay empty.
 */
public final class AxisDrawer {
    public static void draw(Graphics g, int height, int x, int y) {
        g.setColor(16777215);
        g.fillRect(x, y, MathsCanvas2.instance.getWidth() - x, height);
    }

    static void draw(Graphics g, int y, int height) {
        draw(g, height, 0, y);
        g.setColor(0);
        g.drawString(getMessage(), SharedData.leftMargin, y, Graphics.TOP | Graphics.LEFT);
    }

    public static String getMessage() {
        return "";
    }

    public static String getTitle() {
        return "";
    }

    public static String defaultMessage() {
        return "";
    }
}
