package SeldeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** J6: menu 5, the formula line over the periodic table: taps on elements write it, fire gives its molar mass;
 * Back from the result goes on with the line, under its label, above its soft-key bar. */
public class FormulaTest
{
    @Test
    public void tappedSymbolsGiveTheMolarMass() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Thread.sleep(2000);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Thread.sleep(1000);
        int[] open = Phone.screen();
        Phone.key(Phone.FIRE); // the empty line: its mass, 0, and Back to the line
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("\nAtomic mass (gr/mol): 0.0", Phone.text());
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        assertEquals("", Phone.text());
        Phone.touch(10, 38); // Li
        Phone.touch(10, 22); // H
        Phone.key('2');
        assertEquals("LiH2", Phone.text());
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("LiH2\nAtomic mass (gr/mol): " + (6.941 + 2 * 1.0079), Phone.text());
        Phone.key(Phone.RIGHT_SOFT); // Back: the formula line as it was left, to be used again
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        assertEquals("LiH2", Phone.text());
        int[] back = Phone.screen(); // its label line and soft-key bar drawn again
        for (int y = 0; y < 14; y++) for (int x = 0; x < 30; x++) assertEquals(open[y * 240 + x], back[y * 240 + x]);
        assertArrayEquals(Arrays.copyOfRange(open, 240 * 306, 240 * 320), Arrays.copyOfRange(back, 240 * 306, 240 * 320));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.RIGHT); // the caret back at the end of a short line: the line stays where it is
        int[] moved = Phone.screen();
        for (int y = 0; y < 14; y++) for (int x = 0; x < 60; x++) assertEquals(back[y * 240 + x], moved[y * 240 + x]);
        Phone.key('3');
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("LiH23\nAtomic mass (gr/mol): " + (6.941 + 23 * 1.0079), Phone.text());
    }
}
