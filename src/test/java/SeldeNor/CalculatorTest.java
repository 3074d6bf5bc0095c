package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: calculator, menu 0: digits from the phone's keys, the rest from the on-screen pad (arrows, Fire). */
public class CalculatorTest
{
    /** Presses the pad key at index row * 5 + column: Down gives the pad the focus on key 0. */
    static void pad(int index) throws Exception
    {
        Phone.key(Phone.DOWN);
        for (int i = 0; i < index / 5; i++) Phone.key(Phone.DOWN);
        for (int i = 0; i < index % 5; i++) Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void productBeforeSumSineInDegreesAndSyntaxError() throws Exception
    {
        Phone.start();
        Phone.openTool(0);
        Thread.sleep(1000);
        Phone.key('2');
        pad(18); // +
        Phone.key('3');
        pad(8); // *
        Phone.key('4');
        assertEquals("2+3*4", Phone.text());
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> MathsCanvas2.computedValue == 14.0));
        pad(34); // C
        pad(29); // R/D: degrees
        pad(20); // sin(
        Phone.key('3');
        Phone.key('0');
        pad(14); // )
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> Math.abs(MathsCanvas2.computedValue - 0.5) < 1e-12));
        pad(18); // "sin(30)+": the message in red under the input
        Phone.key(Phone.FIRE);
        int[] screen = Phone.screen();
        int red = 0;
        for (int i = 0; i < SharedData.padTop * 240; i++) if (screen[i] == 0xFF0000) red++;
        assertTrue(red > 20);
        Phone.key(Phone.LEFT_SOFT); // Back, then the calculator again: its input opens empty
        Phone.showing(MathsCanvas2.class);
        Thread.sleep(1000);
        Phone.key(Phone.FIRE);
        Thread.sleep(1000);
        Phone.key('2');
        pad(18); // +
        Phone.key('3');
        assertEquals("2+3", Phone.text());
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> MathsCanvas2.computedValue == 5.0));
    }
}
