package SeldeNor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J2: periodic table, menu 1. Unregistered, only hydrogen opens its sheet; other elements get the notice. */
public class PeriodicTableTest
{
    @Test
    public void hydrogenOpensItsSheetLithiumTheNoticeAndBackLeaves() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Thread.sleep(2000);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Thread.sleep(1000);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        String sheet = Phone.text();
        assertTrue(sheet, sheet.startsWith("Symbol: H\nAtomic number: 1\nName: Hydrogen\nGroup: 1\nAtomic mass (gr/mol): 1.0079\n"));
        assertTrue(sheet, sheet.contains("Boiling point (K): 20\n"));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Phone.key(Phone.DOWN); // lithium
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertFalse(Phone.text().contains("Lithium"));
        Phone.key(Phone.RIGHT_SOFT); // the viewer
        Phone.key(Phone.RIGHT_SOFT); // the table again
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas2));
    }
}
