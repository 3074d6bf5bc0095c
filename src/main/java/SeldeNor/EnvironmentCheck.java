package SeldeNor;

/**
 * The handset identity read by the registration checks. This build knows none: each value is
 * null, which no expected value equals.
 */
public final class EnvironmentCheck {
    public static String getDeviceId() {
        return null;
    }

    public static String getPlatform() {
        return null;
    }

    public static String getSignature() {
        return null;
    }
}
