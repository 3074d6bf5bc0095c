package SeldeNor;

/** Clears what the code entry left: the typed code and the result of its check. */
final class ResourceGuard {
    static void clearResults() {
        MathsCanvas2.computedValue = 0;
    }

    static void clearInput() {
        SharedData.inputChars[0] = '\t';
        SharedData.inputChars[1] = '\f';
        SharedData.inputLength = 0;
    }

    static void clearState() {
        MathsCanvas2.busy2 = false;
    }
}
