package SeldeNor;

/** Keeps the keypad setting (SharedData.hideKeypad) across starts through SaveStore. */
public final class ResultFormatter {
    static void init() {
    }

    static void prepare() {
    }

    /** Saves the keypad setting just chosen. */
    static void apply() {
        SaveStore.save();
    }

    public static void update() {
    }

    public static void reset() {
    }
}
