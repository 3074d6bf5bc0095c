package SeldeNor;

import javax.microedition.lcdui.Graphics;

/** Highlight of a selected cell or box in the colour set beforehand. */
public final class Highlight {
    static void draw(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    static void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    static void fill(Graphics g, int x, int y, int w, int h) {
        draw(g, x, y, w, h);
    }

    static void outline(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h);
    }

    /** The frame of a five-column on-screen pad from y down to the soft-key bar. */
    static void drawBar(Graphics g, int y) {
        int width = MathsCanvas2.instance.getWidth() / 5;
        int height = SharedData.keypadFont.getHeight() + SharedData.keypadGap;
        g.setColor(16777215);
        g.fillRect(0, y, MathsCanvas2.instance.getWidth(), MathsCanvas2.bottomY - y);
        g.setColor(13884671);
        for (int row = y; row + height <= MathsCanvas2.bottomY; row += height) {
            for (int column = 0; column < 5; column++) {
                g.drawRect(column * width, row, width - 1, height - 1);
            }
        }
    }

    /** The caption of a grid screen, in the soft-key bar under it. */
    static void drawCaption(Graphics g, String caption) {
        TextRenderer.drawText(g, caption, "", MathsCanvas2.instance.getHeight() - g.getFont().getHeight());
    }

    /** Cell highlighting is drawn when the screen has a pointer. */
    static boolean isEnabled() {
        return MathsCanvas2.instance.hasPointerEvents();
    }
}
