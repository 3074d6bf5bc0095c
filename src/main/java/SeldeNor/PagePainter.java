/*
 * Lays out the main menu as a grid of two columns, three rows shown from row topLine, and keeps
 * the grid's top, bottom and selection in static fields that Painter reads and changes. Each cell
 * takes its label from the passed array and its icon from TextInputMIDlet.MainScreenImages at the
 * same index.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu grid: two tools per row, three rows of SharedData.keyHeight visible from topLine,
 * each cell of SharedData.keyWidth holding the tool's icon above its name. The selected tool is
 * drawn on the highlight colour.
 */
public final class PagePainter {
    static String[] itemLabels = new String[22];
    static int itemCount = 22;
    static int lineCount;
    static int topLine;
    static int selectedItem;
    static int top;
    static int bottom;

    static void init() {
        // Rows needed for itemCount items, rounded up: 22 items give 11 rows.
        lineCount = (itemCount + 1) / 2;
    }

    /** White from under the title bar to the soft-key bar. */
    static void drawBackground(Graphics g) {
        // This local top shadows the field; it is the title bar's height.
        int top = MathsCanvas2.font.getHeight();
        g.setColor(16777215);
        g.fillRect(0, top, MathsCanvas2.instance.getWidth(), MathsCanvas2.bottomY - top);
    }

    static void clearPage(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, top, 2 * SharedData.keyWidth, bottom - top);
    }

    static void drawPage(Graphics g, int top, int bottom, String[] labels, int topLine) {
        PagePainter.top = top;
        PagePainter.bottom = bottom;
        g.setFont(MathsCanvas2.font);
        int fontHeight = MathsCanvas2.font.getHeight();
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 2; column++) {
                // Cell index from row and column: topLine 4, row 2, column 1 gives item 13; cells
                // past the last item, as in an odd last row, are not drawn at all.
                int item = (topLine + row) * 2 + column;
                if (item >= itemCount) {
                    continue;
                }
                int x = column * SharedData.keyWidth;
                int y = top + row * SharedData.keyHeight;
                // Clipping to the cell keeps a wide icon or label inside it; the full-screen clip
                // is restored after the loop.
                g.setClip(x, y, SharedData.keyWidth, SharedData.keyHeight);
                g.setColor(item == selectedItem ? 13884671 : 16777215);
                g.fillRect(x, y, SharedData.keyWidth, SharedData.keyHeight);
                if (TextInputMIDlet.MainScreenImages[item] != null) {
                    g.drawImage(TextInputMIDlet.MainScreenImages[item], x + SharedData.keyWidth / 2, y + (SharedData.keyHeight - fontHeight) / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                g.setColor(0);
                if (labels[item] != null) {
                    // Labels are cut to the cell width and sit on the cell's last font line, under
                    // the icon centred in the space above.
                    g.drawString(KeyLayout.fitText(labels[item], SharedData.keyWidth, MathsCanvas2.font), x + SharedData.keyWidth / 2,
                            y + SharedData.keyHeight - fontHeight, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        g.setClip(0, 0, MathsCanvas2.instance.getWidth(), MathsCanvas2.instance.getHeight());
    }
}
