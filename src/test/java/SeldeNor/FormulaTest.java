package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J6: menu 5, the formula line over the periodic table: taps on elements write it, fire gives its molar mass. */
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
        Phone.touch(10, 38); // Li
        Phone.touch(10, 22); // H
        Phone.key('2');
        assertEquals("LiH2", Phone.text());
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("LiH2\nAtomic mass (gr/mol): " + (6.941 + 2 * 1.0079), Phone.text());
    }
}
