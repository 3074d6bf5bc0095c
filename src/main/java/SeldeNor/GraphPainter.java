package SeldeNor;

import javax.microedition.lcdui.Graphics;

/** Draws a form's soft-key bar under its keypad, with the caption (the back label) at the left. */
final class GraphPainter {
    static void paint(Graphics g, String caption) {
        TextRenderer.drawText(g, caption, "", MathsCanvas2.instance.getHeight() - g.getFont().getHeight());
    }
}
