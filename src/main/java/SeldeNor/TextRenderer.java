package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * The title bar and the soft-key bar: a band one font row high across the screen at y, with the
 * left label at the left edge and the right label at the right edge.
 */
public final class TextRenderer {
    public static void drawText(Graphics g, String left, String right, int y) {
        int width = MathsCanvas2.instance.getWidth();
        int height = g.getFont().getHeight();
        g.setClip(0, y, width, height);
        g.setColor(33835);
        g.fillRect(0, y, width, height);
        g.setColor(16777215);
        g.drawString(left, 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(right, width - 1, y, Graphics.TOP | Graphics.RIGHT);
        g.setClip(0, 0, width, MathsCanvas2.instance.getHeight());
    }
}
