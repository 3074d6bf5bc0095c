package SeldeNor;

/** The registered start opens the chosen tool directly; never in this build. */
final class Utils {
    static boolean selectionReady() {
        return false;
    }
}
