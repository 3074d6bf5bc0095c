package SeldeNor;

import javax.microedition.lcdui.Graphics;

/** Draws a form's caption in the title bar. */
final class GraphPainter {
    static void paint(Graphics g, String caption) {
        TextRenderer.drawText(g, caption, "", 0);
    }
}
