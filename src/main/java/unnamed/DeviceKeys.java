/*
 * Works out which handset vendor the code runs on and from that sets the key codes the rest of the
 * program compares against. The constructor calls detectPlatform once and stores its tag in
 * platform. It then picks each final key code from a chain of tests on that tag, so every field is
 * fixed after construction. normalizeKeyCode and mapKeyCode read platform and the hash and star
 * codes to turn keyboard letter keys into phone keys.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * This class centralizes most of the platform dependency.
 */
public final class DeviceKeys
{

    /**
     * Holds one of "nokia", "SE", "samsung", "motorola", "siemens", "LG" or "NA", as returned by
     * detectPlatform. The key-code chains and the letter mappings all compare against these exact
     * strings, case included.
     */
    public final String platform;
    // The names do not tell the keys: okKeyCode is Up, softLeftKeyCode Down, softRightKeyCode Left,
    // backKeyCode Right, menuKeyCode Fire, callKeyCode the left soft key, endKeyCode the right soft
    // key, deleteKeyCode Clear (see the vendor values below).
    public final int okKeyCode;
    public final int softLeftKeyCode;
    public final int softRightKeyCode;


    public final int backKeyCode;
    public final int menuKeyCode;
    public final int callKeyCode;
    public final int endKeyCode;
    public final int deleteKeyCode;

    /**
     * normalizeKeyCode and mapKeyCode return these two codes in place of the letters 'd', 'a', 'j'
     * and 'k'.
     */
    public final int hashKeyCode;
    public final int starKeyCode;

    // the value a registration counter takes when its target text is no number
    public final int fallbackValue = Integer.MIN_VALUE;




    /**
     * On a Siemens handset the chains give -59, -60, -61, -62, -26, -1, -4 and -8 for okKeyCode
     * through deleteKeyCode, in declaration order. Motorola uses -6 and -2 for the two soft codes
     * where the Nokia group uses -2 and -3. LG differs from that group only in deleteKeyCode,
     * which is -16.
     */
    public DeviceKeys(){
        // platform has to be assigned first because every chain below reads it. Each test is a
        // plain equals, so a tag spelled any other way gets the last value of each chain.
        platform = detectPlatform();

        // Ok Key
        okKeyCode =
                (
                        platform.equals("motorola")  ||
                                platform.equals("nokia") ||
                                platform.equals("samsung")
                ) ? -1 :
                        (platform.equals("siemens")) ? -59 :
                                (platform.equals("SE") || platform.equals("LG")) ? -1 :
                                        (platform.equals("NA")) ? -1 :
                                                -1;


        // Soft Left
        softLeftKeyCode =
                (platform.equals("motorola")) ? -6 :
                        (platform.equals("nokia") || platform.equals("samsung")) ? -2 :
                                (platform.equals("siemens")) ? -60 :
                                        (platform.equals("SE") || platform.equals("LG")) ? -2 :
                                                (platform.equals("NA")) ? -2 :
                                                        -2;


        // Soft Right
        softRightKeyCode =
                (platform.equals("motorola")) ? -2 :
                        (platform.equals("nokia") || platform.equals("samsung")) ? -3 :
                                (platform.equals("siemens")) ? -61 :
                                        (platform.equals("SE") || platform.equals("LG")) ? -3 :
                                                (platform.equals("NA")) ? -3 :
                                                        -3;


        // Back Key
        backKeyCode =
                (platform.equals("motorola")) ? -5 :
                        (platform.equals("nokia") || platform.equals("samsung")) ? -4 :
                                (platform.equals("siemens")) ? -62 :
                                        (platform.equals("SE") || platform.equals("LG")) ? -4 :
                                                (platform.equals("NA")) ? -4 :
                                                        -4;


        // Menu Key
        menuKeyCode =
                (platform.equals("motorola")) ? -20 :
                        (platform.equals("nokia") || platform.equals("samsung")) ? -5 :
                                (platform.equals("siemens")) ? -26 :
                                        (platform.equals("SE") || platform.equals("LG")) ? -5 :
                                                (platform.equals("NA")) ? -5 :
                                                        -5;


        // Call Key
        callKeyCode =
                (platform.equals("motorola")) ? -21 :
                        (platform.equals("nokia") || platform.equals("samsung")) ? -6 :
                                (platform.equals("siemens")) ? -1 :
                                        (platform.equals("SE") || platform.equals("LG")) ? -6 :
                                                (platform.equals("NA")) ? -6 :
                                                        0;

        // End Key
        endKeyCode =
                (platform.equals("motorola")) ? -22 :
                        (platform.equals("nokia") || platform.equals("samsung")) ? -7 :
                                (platform.equals("siemens")) ? -4 :
                                        (platform.equals("SE") || platform.equals("LG")) ? -7 :
                                                (platform.equals("NA")) ? -7 :
                                                        0;



        // Delete Key
        deleteKeyCode =
                (platform.equals("motorola") || platform.equals("nokia") || platform.equals("samsung") ||
                        platform.equals("siemens") || platform.equals("SE")) ? -8 :
                        (platform.equals("LG")) ? -16 :
                                (platform.equals("NA")) ? -8 :
                                        -8;



        // Every branch of this chain yields Canvas.KEY_POUND, and the star chain below yields
        // Canvas.KEY_STAR on every branch, so these two codes are the same on all platforms.
        hashKeyCode =
                (platform.equals("motorola") || platform.equals("nokia") || platform.equals("samsung") ||
                        platform.equals("siemens") || platform.equals("SE") || platform.equals("LG")) ? Canvas.KEY_POUND :
                        (platform.equals("NA")) ? Canvas.KEY_POUND :
                                Canvas.KEY_POUND;


        starKeyCode =
                (platform.equals("motorola") || platform.equals("nokia") || platform.equals("samsung") ||
                        platform.equals("siemens") || platform.equals("SE") || platform.equals("LG")) ? Canvas.KEY_STAR :
                        (platform.equals("NA")) ? Canvas.KEY_STAR :
                                Canvas.KEY_STAR;


    }




    /**
     * Guesses the handset vendor from the platform property and from
     * vendor-specific classes that can be loaded.
     */
    private static String detectPlatform() {
        // The property lookup sits in its own try. If microedition.platform is unset, getProperty
        // returns null and indexOf throws; the catch swallows that, and detection goes on to the
        // class probes.
        try {
            String mp = System.getProperty("microedition.platform");
            // Only the substrings Nokia and SonyEricsson are checked here. A property naming any
            // other vendor also falls through to the probes.
            if (mp.indexOf("Nokia") != -1) {
                return "nokia";
            }
            if (mp.indexOf("SonyEricsson") != -1) {
                return "SE";
            }
        } catch (Throwable ignored) {
        }

        // Each probe asks Class.forName for a class from one vendor's API. A missing class throws,
        // and the catch tries the next class. The first class found decides the result, so a
        // handset that has the Samsung class is reported as samsung even if Motorola classes are
        // present too.
        try {
            // Probe for vendor-specific classes
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        } catch (Throwable ignored) {
            try {
                // Four Motorola classes are tried in turn, and any one that loads is enough.
                Class.forName("com.motorola.multimedia.Vibrator");
                return "motorola";
            } catch (Throwable exM2) {
                try {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return "motorola";
                } catch (Throwable exM4) {
                    try {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return "motorola";
                    } catch (Throwable exM6) {
                        try {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return "motorola";
                        } catch (Throwable exM7) {
                            try {
                                // Siemens is recognised by one class, and LG by any of four mmpp
                                // classes.
                                Class.forName("com.siemens.mp.io.File");
                                return "siemens";
                            } catch (Throwable exS) {
                                try {
                                    Class.forName("mmpp.media.MediaPlayer");
                                    return "LG";
                                } catch (Throwable mpL) {
                                    try {
                                        Class.forName("mmpp.phone.Phone");
                                        return "LG";
                                    } catch (Throwable phL) {
                                        try {
                                            Class.forName("mmpp.lang.MathFP");
                                            return "LG";
                                        } catch (Throwable mFPL) {
                                            try {
                                                Class.forName("mmpp.media.BackLight");
                                                return "LG";
                                            } catch (Throwable bL) {
                                                // "NA" is returned when neither the property nor any
                                                // probe matched. The key-code chains give it the
                                                // same codes as nokia, samsung and SE.
                                                return "NA";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Maps letter keys of a keyboard to the number, star and pound keys;
     * other key codes are returned unchanged.
     */
    public final int normalizeKeyCode(final int keycode) {
        // The case labels are char literals compared with the int key code, so 'q' matches 113.
        // The top letter row q w e r t y u i o p becomes the digits 1 to 9 and then 0, and 'd'
        // always becomes hashKeyCode. 'a', 'j' and 'k' become starKeyCode only on the listed
        // platforms; for example, on motorola 'a' comes back as 97 unchanged, while 'j' and 'k'
        // give the star code. Upper-case letters match no case and pass through.
        switch (keycode) {
            case 'q':
                return Canvas.KEY_NUM1;
            case 'e':
                return Canvas.KEY_NUM3;
            case 'u':
                return Canvas.KEY_NUM7;
            case 'o':
                return Canvas.KEY_NUM9;
            case 'd':
                return hashKeyCode;
            case 'a':
                if(platform.equals("nokia")) return starKeyCode;
                else return keycode;
            case 'w':
                return Canvas.KEY_NUM2;
            case 'r':
                return Canvas.KEY_NUM4;
            case 't':
                return Canvas.KEY_NUM5;
            case 'y':
                return Canvas.KEY_NUM6;
            case 'i':
                return Canvas.KEY_NUM8;
            case 'p':
                return Canvas.KEY_NUM0;
            case 'j':
                if(platform.equals("samsung") || platform.equals("motorola")) return starKeyCode;
                else return keycode;
            case 'k':
                if(platform.equals("motorola")) return starKeyCode;
                else return keycode;
        }
        // Every code without a case reaches this line, including the negative soft-key codes and
        // the Canvas digit, star and pound codes. So a result fed back in is returned unchanged.
        return keycode;
    }


    /**
     * Maps the star and pound letter keys; all other key codes,
     * letters included, are returned unchanged.
     */
    public final int mapKeyCode(final int keycode) {
        // This is the same switch as normalizeKeyCode, but the digit-row letters return
        // themselves, so only 'd', 'a', 'j' and 'k' can change. On nokia, for example, 'q' stays
        // 113 here, while normalizeKeyCode turns it into KEY_NUM1.
        switch (keycode) {
            case 'q':
                return keycode;
            case 'e':
                return keycode;
            case 'u':
                return keycode;
            case 'o':
                return keycode;
            case 'd':
                return hashKeyCode;
            case 'a':
                if(platform.equals("nokia")) return starKeyCode;
                else return keycode;
            case 'w':
                return keycode;
            case 'r':
                return keycode;
            case 't':
                return keycode;
            case 'y':
                return keycode;
            case 'i':
                return keycode;
            case 'p':
                return keycode;
            case 'j':
                if(platform.equals("samsung") || platform.equals("motorola")) return starKeyCode;
                else return keycode;
            case 'k':
                if(platform.equals("motorola")) return starKeyCode;
                else return keycode;
        }
        return keycode;
    }


}
