package SeldeNor;

import javax.microedition.lcdui.Font;

/** The main menu cell last opened or moved to, and the fitting of labels into cells. */
public final class KeyLayout {
    static int selectedRow;
    static int selectedItem;

    /** s, cut at the end until it fits width in font f. */
    public static String fitText(String s, int width, Font f) {
        while (s.length() > 0 && f.stringWidth(s) > width) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
