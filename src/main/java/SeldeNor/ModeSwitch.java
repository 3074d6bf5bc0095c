package SeldeNor;

/** Switches of the registered mode; the program stays unregistered. */
final class ModeSwitch {
    static void update() {
    }

    static void toggle() {
    }

    static void refresh() {
    }
}
