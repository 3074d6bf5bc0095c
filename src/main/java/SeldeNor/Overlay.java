package SeldeNor;

/** Marks found in the edited text by MathsCanvas2.drawTitle (flagSymbol, secondFlagSymbol). */
final class Overlay {
    static boolean bottomVisible = false;
    static boolean isDebug = false;
}
