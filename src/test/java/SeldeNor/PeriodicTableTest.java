/*
 * Opens the periodic table, the second tool of the first main-menu row. Fire on the starting cell
 * must show hydrogen's sheet, while magnesium must show a notice without its name. Screenshots
 * taken before and after the notice must match in their top and bottom 14 pixel rows, so the title
 * and soft keys return unchanged. Last, a touch opens hydrogen again and two backs reach the main
 * menu.
 */
package SeldeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** J2: periodic table, menu 1. Unregistered, only hydrogen opens its sheet; other elements get the notice. */
public class PeriodicTableTest
{
    @Test
    public void hydrogenOpensItsSheetMagnesiumTheNoticeAndTheTableWorksAgain() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Thread.sleep(2000);
        // RIGHT and then FIRE open index 1: row 0, column 1.
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Thread.sleep(1000);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        String sheet = Phone.text();
        // The sheet is passed as the failure message so that a mismatch shows the whole text.
        assertTrue(sheet, sheet.startsWith("Symbol: H\nAtomic number: 1\nName: Hydrogen\nGroup: 1\nAtomic mass (gr/mol): 1.0079\n"));
        assertTrue(sheet, sheet.contains("Boiling point (K): 20\n"));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT); // magnesium, in the second column
        // Captured before FIRE, while the table is still drawn.
        int[] table = Phone.screen();
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertFalse(Phone.text().contains("Magnesium"));
        Phone.key(Phone.RIGHT_SOFT); // the table as it was left: its title, its soft keys, not scrolled
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        int[] back = Phone.screen();
        // The screen is 240 pixels wide, so 240 * 14 covers rows 0 to 13, and 240 * 306 to 240 *
        // 320 covers the last 14 rows.
        assertArrayEquals(Arrays.copyOfRange(table, 0, 240 * 14), Arrays.copyOfRange(back, 0, 240 * 14));
        assertArrayEquals(Arrays.copyOfRange(table, 240 * 306, 240 * 320), Arrays.copyOfRange(back, 240 * 306, 240 * 320));
        Phone.touch(20, 25); // hydrogen, by touch
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertTrue(Phone.text().startsWith("Symbol: H\n"));
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        // The second back leaves the table for the main menu.
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas2));
    }
}
