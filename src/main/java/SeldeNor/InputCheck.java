package SeldeNor;

import unnamed.MathsScreen;

/**
 * Input-change gate of the tool screens: line `line` of the screen against SharedData.defaultValues[index].
 */
public final class InputCheck {

    /** True when the line holds another number than the default, or no number. */
    public static boolean isKnown(int line, MathsScreen screen, int index) {
        try {
            return Double.parseDouble(screen.readLine(line)) != Double.parseDouble(SharedData.defaultValues[index]);
        } catch (NumberFormatException e) {
            return true;
        }
    }
}
