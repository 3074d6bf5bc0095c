package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J7: statistics, menu 6: values typed in the data table, a measure from the menu; one value is too few. */
public class StatisticsTest
{
    /** Menu item of the statistics menu; one back from the viewer gives the table again. */
    private static String measure(int item) throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < item; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        String text = Phone.text();
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        return text;
    }

    private static void enter(char digit) throws Exception
    {
        Phone.key(Phone.FIRE);
        Phone.key(digit);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void meanOfThreeValuesAndTooFewWithOne() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Thread.sleep(2000);
        for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Thread.sleep(1000);
        enter('2');
        assertEquals("At least 2 points needed", measure(0));
        Phone.key(Phone.DOWN);
        enter('4');
        Phone.key(Phone.DOWN);
        enter('9');
        assertEquals("Mean = 5.0", measure(0));
        assertEquals("Range = 7.0", measure(4));
        Phone.key(Phone.DOWN);
        Phone.touch(10, 68); // the selected cell of row 3: a tap on it edits it, as fire does
        Phone.key('1');
        Phone.key(Phone.FIRE);
        assertEquals("Mean = 4.0", measure(0));
        Phone.key(Phone.DOWN);
        assertTrue(written(3)); // the value stands in row 3
        for (int i = 0; i < 5; i++) Phone.key(Phone.DOWN);
        enter('7'); // row 9, the bottom row of the page
        Phone.key(Phone.DOWN); // the page scrolls one row: rows 1 to 10
        assertTrue(written(0) && written(8) && !written(7));
        for (int i = 0; i < 10; i++) Phone.key(Phone.UP); // past the top row: rows 0 to 9 again
        assertTrue(written(1) && written(9) && !written(8));
    }

    /** Whether the first column's cell on the given screen row, not the selected one, shows a value. */
    private static boolean written(int row)
    {
        int[] screen = Phone.screen();
        for (int y = 18 + 15 * row; y < 29 + 15 * row; y++)
            for (int x = 2; x < 12; x++) if (screen[y * 240 + x] >> 16 < 0x80) return true;
        return false;
    }
}
