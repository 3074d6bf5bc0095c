package SeldeNor;

/** Reloads the resources of the registered mode; this build has none. */
final class ResourceLoader {
    static void unloadAll() {
    }

    static void loadAll() {
    }

    static void startAll() {
    }
}
