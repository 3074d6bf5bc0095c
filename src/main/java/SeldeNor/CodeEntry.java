package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * Reads an entered registration code as a number.
 */
public final class CodeEntry {

    /** The digits of code as a number (0 to Integer.MAX_VALUE); other chars are skipped. */
    public static int readCode(Graphics g, String code) {
        long value = 0;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c >= '0' && c <= '9' && value < Integer.MAX_VALUE)
                value = value * 10 + (c - '0');
        }
        return (int) Math.min(value, Integer.MAX_VALUE);
    }
}
