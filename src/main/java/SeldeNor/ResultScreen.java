package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * The result of the formula line of the periodic table tool: the molar mass of the formula typed
 * with element symbols and counts (for example H2SO4), shown in the text viewer.
 */
final class ResultScreen {

    static void show(Graphics g, TextInputMIDlet midlet, MathsCanvas canvas) {
        String formula = "";
        for (int i = 1; SharedData.textBuffer[i] != '\f'; i++) {
            formula = formula + SharedData.textBuffer[i];
        }
        String text = "\t" + formula + "\r" + SharedData.massLabels[MathsCanvas2.selectedIndex] + "(gr/mol): "
                + Double.toString(molarMass(formula)) + "\f";
        TextCanvas.copyScreenBuffer();
        text.getChars(0, text.length(), SharedData.textBuffer, 0);
        new TextCanvas(midlet, canvas, 0, SharedData.showFlags[MathsCanvas2.selectedIndex]).refresh();
    }

    /** Sum of the atomic masses; NaN when a symbol is unknown. */
    static double molarMass(String formula) {
        double mass = 0.0;
        int i = 0;
        while (i < formula.length()) {
            char c = formula.charAt(i);
            if (c < 'A' || c > 'Z') {
                i++;
                continue;
            }
            int end = i + 1;
            while (end < formula.length() && formula.charAt(end) >= 'a' && formula.charAt(end) <= 'z') {
                end++;
            }
            String symbol = formula.substring(i, end);
            int digits = end;
            while (digits < formula.length() && formula.charAt(digits) >= '0' && formula.charAt(digits) <= '9') {
                digits++;
            }
            int count = digits > end ? Integer.parseInt(formula.substring(end, digits)) : 1;
            double atom = Double.NaN;
            for (int cell = 0; cell < 162; cell++) {
                if (symbol.equals(CharTable.symbols[cell])) {
                    atom = CharTable.masses[cell];
                }
            }
            mass += count * atom;
            i = digits;
        }
        return mass;
    }
}
