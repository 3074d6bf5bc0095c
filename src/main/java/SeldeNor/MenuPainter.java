/*
 * Draws two kinds of menu from state in SharedData: a popup above the soft-key bar listing
 * menuItems with the chosen row inverted, and a numbered list from texts with a marker bar left of
 * the chosen item. Within each text, MathsCanvas2.selectedIndex picks the language column.
 * drawItems and drawBar read menuTop, which paint sets. selectNext and selectPrevious move
 * menuChoice within 0 to itemCount-1 and repaint whichever form menuShown says is up.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * The popup options menu and the option lists (language, keypad). Texts are texts[menu][item][lang]
 * (languages English, French, German, Italian, Spanish, Portuguese). The selection is
 * SharedData.menuChoice among SharedData.itemCount items.
 */
public final class MenuPainter {
    /**
     * Only lists 0, 3, 7 and 8 are filled and the rest stay null; item 4 of list 0 and items 0 to
     * 3 of list 3 are null too, so drawItems can show only lists whose first itemCount entries
     * exist.
     */
    static String[][][] texts = new String[9][][];

    static {
        texts[0] = new String[][] {
            {"Register", "Enregistrer", "Registrieren", "Registra", "Registrar", "Registar"},
            {"Language", "Langue", "Sprache", "Lingua", "Idioma", "Idioma"},
            {"Help", "Aide", "Hilfe", "Aiuto", "Ayuda", "Ajuda"},
            {"Keypad", "Clavier", "Tastatur", "Tastiera", "Teclado", "Teclado"},
            null,
            {"Language", "Langue", "Sprache", "Lingua", "Idioma", "Idioma"}};
        texts[3] = new String[][] {null, null, null, null,
            {"Keypad", "Clavier", "Tastatur", "Tastiera", "Teclado", "Teclado"}};
        texts[7] = new String[][] {
            {"English", "English", "English", "English", "English", "English"},
            {"Fran\u00e7ais", "Fran\u00e7ais", "Fran\u00e7ais", "Fran\u00e7ais", "Fran\u00e7ais", "Fran\u00e7ais"},
            {"Deutsch", "Deutsch", "Deutsch", "Deutsch", "Deutsch", "Deutsch"},
            {"Italiano", "Italiano", "Italiano", "Italiano", "Italiano", "Italiano"},
            {"Espa\u00f1ol", "Espa\u00f1ol", "Espa\u00f1ol", "Espa\u00f1ol", "Espa\u00f1ol", "Espa\u00f1ol"},
            {"Portugu\u00eas", "Portugu\u00eas", "Portugu\u00eas", "Portugu\u00eas", "Portugu\u00eas", "Portugu\u00eas"}};
        texts[8] = new String[][] {
            {"Off", "D\u00e9sactiv\u00e9", "Aus", "Disattivata", "Desactivado", "Desligado"},
            {"On", "Activ\u00e9", "Ein", "Attivata", "Activado", "Ligado"}};
    }

    /** Clears the popup area above the soft-key bar; the popup holds menuItems. */
    static void setup(Graphics g, int menu) {
        // The g and menu arguments go unused: the popup always lists mainMenu, and menuStartY puts
        // its top itemCount rows above bottomY.
        SharedData.menuItems = SharedData.mainMenu;
        SharedData.itemCount = SharedData.mainMenu.length;
        SharedData.menuStartY = MathsCanvas2.bottomY - SharedData.itemCount * (MathsCanvas2.font.getHeight() + SharedData.lineGap);
    }

    static void drawBackground(Graphics g, int menu) {
        setup(g, menu);
    }

    /** Draws the popup: one row per item of menuItems from menuTop, the chosen one in bg on fg. */
    static void paint(Graphics g, int fg, int bg) {
        int rowHeight = MathsCanvas2.font.getHeight() + SharedData.lineGap;
        int width = MathsCanvas2.instance.getWidth();
        // Same top as setup: 4 items, a font height of 12 and a lineGap of 2 give rows of 14 and a
        // top 56 pixels above bottomY.
        int y = MathsCanvas2.bottomY - SharedData.itemCount * rowHeight;
        SharedData.menuTop = y;
        g.setFont(MathsCanvas2.font);
        for (int i = 0; i < SharedData.itemCount; i++) {
            g.setColor(i == SharedData.menuChoice ? fg : bg);
            g.fillRect(0, y + i * rowHeight, width, rowHeight);
            g.setColor(i == SharedData.menuChoice ? bg : fg);
            g.drawString(SharedData.menuItems[i][MathsCanvas2.selectedIndex], SharedData.lineGap, y + i * rowHeight + SharedData.lineGap / 2,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(fg);
        // The frame is itemCount*rowHeight tall, so its lower edge falls on bottomY.
        g.drawRect(0, y, width - 1, SharedData.itemCount * rowHeight);
        // The soft-key bar shows only the back label, in the current language.
        TextRenderer.drawText(g, "", SharedData.backLabels[MathsCanvas2.selectedIndex], MathsCanvas2.instance.getHeight() - MathsCanvas2.font.getHeight());
    }

    static void drawMenu(Graphics g, int fg, int bg) {
        paint(g, fg, bg);
    }

    /** Draws the items of list texts[menuIndex] from menuTop, numbered from 1, on white. */
    static void drawItems(Graphics g, int columns) {
        int rowHeight = MathsCanvas2.font.getHeight() + SharedData.lineGap;
        // Opening a list always puts the choice back on its first item.
        SharedData.menuChoice = 0;
        g.setFont(MathsCanvas2.font);
        for (int i = 0; i < SharedData.itemCount; i++) {
            g.setColor(16777215);
            g.fillRect(0, SharedData.menuTop + i * rowHeight, MathsCanvas2.instance.getWidth(), rowHeight);
            g.setColor(0);
            // Text starts at menuLeft, leaving room for the marker that drawBar paints from x 0.
            g.drawString((i + 1) + ". " + texts[SharedData.menuIndex][i][MathsCanvas2.selectedIndex], SharedData.menuLeft,
                    SharedData.menuTop + i * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
        TextRenderer.drawText(g, "", SharedData.backLabels[MathsCanvas2.selectedIndex], MathsCanvas2.instance.getHeight() - MathsCanvas2.font.getHeight());
    }

    /** Marks the chosen list item with a bar of fg on its left. */
    static void drawBar(Graphics g, int fg, int bg) {
        int rowHeight = MathsCanvas2.font.getHeight() + SharedData.lineGap;
        for (int i = 0; i < SharedData.itemCount; i++) {
            g.setColor(i == SharedData.menuChoice ? fg : bg);
            // Repaints every row's marker, so the previous choice is cleared in the same pass;
            // each marker is one font height tall, without the gap.
            g.fillRect(0, SharedData.menuTop + i * rowHeight, SharedData.menuLeft - 1, MathsCanvas2.font.getHeight());
        }
    }

    static void selectNext(Graphics g) {
        // Stops at the last item rather than wrapping; selectPrevious likewise stops at 0.
        if (SharedData.menuChoice + 1 < SharedData.itemCount) {
            SharedData.menuChoice++;
            redraw(g);
        }
    }

    static void selectPrevious(Graphics g) {
        if (SharedData.menuChoice > 0) {
            SharedData.menuChoice--;
            redraw(g);
        }
    }

    private static void redraw(Graphics g) {
        // menuShown picks the popup, which is fully redrawn, else only the list markers are; both
        // use the highlight colour 33835 with white.
        if (SharedData.menuShown) {
            paint(g, 33835, 16777215);
        } else {
            drawBar(g, 33835, 16777215);
        }
    }
}
