package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * The phone keypad drawn under an input form: four rows of three keys (1-9, *, 0, #), each with
 * the characters it types, in SharedData.keypadFont; or, with the keypad hidden, one hint line.
 */
final class KeypadPainter {
    static void paint(Graphics g, int top) {
        int width = MathsCanvas2.instance.getWidth() / 3;
        int height = SharedData.keypadFont.getHeight() + SharedData.keypadGap;
        g.setFont(SharedData.keypadFont);
        g.setColor(16777215);
        g.fillRect(0, top, 3 * width, 4 * height);
        for (int i = 0; i < 12; i++) {
            String label;
            if (i < 9) {
                label = SharedData.keyLetters[i + 1];
            } else if (i == 9) {
                label = "* " + SharedData.starChar;
            } else if (i == 10) {
                label = SharedData.keyLetters[0];
            } else {
                label = "# " + SharedData.hashChar;
            }
            int x = i % 3 * width;
            int y = top + i / 3 * height;
            g.setColor(13884671);
            g.drawRect(x, y, width - 1, height - 1);
            g.setColor(0);
            g.drawString(label, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
        g.setFont(MathsCanvas2.font);
    }

    static void paint(Graphics g, String hint) {
        TextRenderer.drawText(g, hint, "", SharedData.screenHeight - MathsCanvas2.font.getHeight());
    }
}
