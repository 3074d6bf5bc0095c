package SeldeNor;

/** Editor step with nothing to do in this build. */
final class CursorScroller {
    static void adjust() {
    }
}
