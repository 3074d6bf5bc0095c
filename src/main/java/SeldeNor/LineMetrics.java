package SeldeNor;

/** Editor step with nothing to do in this build. */
final class LineMetrics {
    static void recalculate() {
    }
}
