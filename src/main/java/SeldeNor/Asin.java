package SeldeNor;

/** Start-up step of the registration data (loaded with SaveStore); nothing to prepare in this build. */
public final class Asin {
    public static void init() {
    }
}
