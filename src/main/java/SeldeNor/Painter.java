/*
 * Moves the selection over the main menu grid whose state lives in PagePainter. A step of 1 moves
 * one cell and a step of 2 one row, since each row holds two items. select keeps the row among the
 * three shown by moving topLine, then the page and arrows are repainted. paintKey frames one key
 * of a five-column pad.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * Moves the selection over the main menu grid (scrolling it by rows when the selection leaves the
 * three visible rows) and draws its scroll arrows; also paints the focused key of the calculator
 * keypad.
 */
final class Painter {
    static void paint(Graphics g) {
        paintScrollArrows(g);
    }

    static void redraw(Graphics g) {
        PagePainter.drawPage(g, PagePainter.top, PagePainter.bottom, PagePainter.itemLabels, PagePainter.topLine);
        paintScrollArrows(g);
    }

    static void scrollForward(Graphics g, int step) {
        // Moves beyond either end are ignored rather than wrapped.
        if (PagePainter.selectedItem + step < PagePainter.itemCount) {
            select(g, PagePainter.selectedItem + step);
        }
    }

    static void scrollBack(Graphics g, int step) {
        if (PagePainter.selectedItem - step >= 0) {
            select(g, PagePainter.selectedItem - step);
        }
    }

    private static void select(Graphics g, int item) {
        PagePainter.selectedItem = item;
        KeyLayout.selectedRow = item / 2;
        MathsCanvas2.selectedColumn = item % 2;
        // Scrolls just far enough: item 9 is row 4, so with topLine 1 the view moves to topLine 2,
        // showing rows 2 to 4.
        if (KeyLayout.selectedRow < PagePainter.topLine) {
            PagePainter.topLine = KeyLayout.selectedRow;
        } else if (KeyLayout.selectedRow > PagePainter.topLine + 2) {
            PagePainter.topLine = KeyLayout.selectedRow - 2;
        }
        redraw(g);
    }

    static void paintScrollArrows(Graphics g) {
        int x = SharedData.arrowX - TextInputMIDlet.ArrowU.getWidth();
        g.setColor(16777215);
        // Clears the arrow strip first, so an arrow that is no longer needed disappears.
        g.fillRect(x, PagePainter.top, TextInputMIDlet.ArrowU.getWidth(), PagePainter.bottom - PagePainter.top);
        if (PagePainter.topLine > 0) {
            g.drawImage(TextInputMIDlet.ArrowU, x, PagePainter.top, Graphics.TOP | Graphics.LEFT);
        }
        // Down arrow only while rows remain below the three shown: with 11 rows, topLine 8 shows
        // the last row and hides the arrow.
        if (PagePainter.topLine + 3 < PagePainter.lineCount) {
            g.drawImage(TextInputMIDlet.ArrowD, x, PagePainter.bottom - TextInputMIDlet.ArrowD.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    static int keyCount() {
        return SharedData.calcKeyLabels.length;
    }

    /** Paints the frame of keypad key index in color (255 focused, 0 plain). */
    static void paintKey(Graphics g, int index, int color) {
        // Colour 0 draws the frame in white, erasing a focus frame; the frame is inset one pixel
        // inside its cell on the five-key-wide grid.
        g.setColor(color == 0 ? 16777215 : color);
        g.drawRect(SharedData.padLeft + index % 5 * SharedData.keyWidth + 1, SharedData.padTop + index / 5 * SharedData.keyHeight + 1,
                SharedData.keyWidth - 2, SharedData.keyHeight - 2);
    }
}
