package SeldeNor;

/** Start-up configuration of the canvas; this build has no configuration resource. */
final class ConfigLoader {
    static void load() {
    }
}
