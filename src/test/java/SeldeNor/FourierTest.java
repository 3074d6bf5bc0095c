/*
 * Opens the Fourier tool on its default form and reads the coefficient text through the form's
 * menu. It checks the constant line and the first and last harmonic lines. It then changes the
 * sample count to one that is not a power of two, checks the refusal text, and leaves through the
 * menu to the main menu.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import unnamed.FourierCanvas;

/** J22: Fast Fourier, menu 21; lines: samples 128, harmonics 11, period 7.01, f(x) = x. */
public class FourierTest
{
    /**
     * Left soft opens the menu; each Down moves one row, and Fire picks the row reached.
     */
    private static void menu(int item) throws InterruptedException
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < item; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
    }

    /** Menu item 2: the coefficients' text; back to the form. */
    private static String coefficients() throws Exception
    {
        menu(2);
        assertTrue(Phone.showing(TextCanvas.class));
        String text = Phone.text();
        Phone.key(Phone.RIGHT_SOFT);
        return text;
    }

    @Test
    public void coefficientsOfTheRampAndSampleCountMustBeAPowerOfTwo() throws Exception
    {
        Phone.start();
        Phone.openTool(21);
        assertTrue(Phone.showing(FourierCanvas.class));
        Thread.sleep(1000);
        // twice the mean 7.01 * 127 / 256; b1 = -(7.01 / 128) cot(pi / 128)
        String[] lines = coefficients().split("\n");
        // One line before the constant, the constant, then one line for each harmonic 1 to 11: 1 +
        // 1 + 11 = 13.
        assertEquals(13, lines.length);
        assertEquals(" const:c = 6.955234375", lines[1]);
        assertEquals("  1 harm.:  -0.055 cos(0.9 t) -2.231 sin(0.9 t)", lines[2]);
        assertEquals(" 11 harm.:  -0.055 cos(9.86 t) -0.198 sin(9.86 t)", lines[12]);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.CLEAR);
        Phone.key('6'); // 628 samples
        // The refusal text replaces the whole coefficient text.
        assertEquals("Sample size must be a power of 2 - 628 is not!", coefficients());
        menu(4);
        assertTrue(Phone.showing(MathsCanvas2.class));
    }
}
