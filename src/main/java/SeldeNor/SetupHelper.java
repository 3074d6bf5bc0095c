package SeldeNor;

/** Registration set-up steps (device code storage, registered start); none runs unregistered. */
public final class SetupHelper {
    static void init() {
    }

    static void load() {
    }

    static void save() {
    }

    static void run() {
    }

    public static void reset() {
    }
}
