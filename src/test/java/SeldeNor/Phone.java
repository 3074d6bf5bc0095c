package SeldeNor;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The phone of the tests: MicroEmulator, headless, a 240x320 touch device. It starts the MIDlet
 * SeldeNor.TextInputMIDlet once per test run and drives it through the display's key and pointer
 * events, as a user's phone does; the program's own 500 ms tick paints it.
 */
final class Phone {
    /** Key codes of the emulated phone (Nokia's, as DeviceKeys reads them). */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    private static DisplayAccess display;

    interface Condition {
        boolean holds();
    }

    static synchronized void start() throws Exception {
        if (display != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.locale", "en-US");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "SeldeNor.TextInputMIDlet"});
        for (int i = 0; i < 100 && (MIDletBridge.getMIDletAccess() == null
                || MIDletBridge.getMIDletAccess().getDisplayAccess() == null); i++) {
            Thread.sleep(100);
        }
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Ends the MIDlet through its own exit and starts it again in the same emulator, whose memory
     * record store stays. The classes stay loaded, so the language index is first set back to the
     * value a fresh start has: only the record store can bring a chosen language back.
     */
    static void restart() throws Exception {
        MathsCanvas2.midlet.exitApp();
        MathsCanvas2.selectedIndex = 0;
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor(10, () -> MIDletBridge.getCurrentMIDlet() instanceof TextInputMIDlet);
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display.getCurrent();
    }

    /** Presses and releases a key, then lets the program's tick serve it. */
    static void key(int code) throws InterruptedException {
        display.keyPressed(code);
        display.keyReleased(code);
        Thread.sleep(700);
    }

    /** Presses the keys in turn: typed characters and the key codes above. */
    static void keys(int... codes) throws InterruptedException {
        for (int code : codes) {
            key(code);
        }
    }

    static void touch(int x, int y) throws InterruptedException {
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        Thread.sleep(700);
    }

    /** Waits up to the given seconds for the condition; answers whether it held. */
    static boolean waitFor(int seconds, Condition condition) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.holds();
    }

    /** Waits until a screen of the class is shown, at most 10 s; answers whether it is. */
    static boolean showing(final Class screen) throws InterruptedException {
        return waitFor(10, () -> screen.isInstance(current()));
    }

    /** From the freshly started main menu, opens the tool at index row * 2 + column. */
    static void openTool(int index) throws InterruptedException {
        showing(MathsCanvas2.class);
        Thread.sleep(2000);
        for (int i = 0; i < index / 2; i++) {
            key(DOWN);
        }
        if (index % 2 == 1) {
            key(RIGHT);
        }
        key(FIRE);
    }

    /** The screen as the phone shows it now: 0xRRGGBB pixels, row by row. */
    static int[] screen() {
        java.awt.image.BufferedImage image = (java.awt.image.BufferedImage) ((org.microemu.device.j2se.J2SEMutableImage)
                org.microemu.device.impl.DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage()).getImage();
        int[] pixels = image.getRGB(0, 0, 240, 320, null, 0, 240);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    /** The shared text buffer's message: from after the '\t' to the '\f', '\r' as line ends. */
    static String text() {
        char[] b = SharedData.textBuffer;
        StringBuffer s = new StringBuffer();
        for (int i = 1; i < b.length && b[i] != '\f'; i++) {
            s.append(b[i] == '\r' ? '\n' : b[i]);
        }
        return s.toString();
    }
}
