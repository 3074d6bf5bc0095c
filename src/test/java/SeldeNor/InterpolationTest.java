package SeldeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * J8: interpolation, menu 7: points of y1 = x^2, then "Value of x" 2.5 between them. The result passes
 * the environment check, which refuses here: the viewer shows the notice, not the values. Back gives the
 * table, whose menu takes a second value, 1.5.
 */
public class InterpolationTest
{
    @Test
    public void valueBetweenThePointsReachesTheCheck() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Thread.sleep(2000);
        for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Thread.sleep(1000);
        RegressionTest.rows("112439");
        int[] table = Phone.screen();
        for (char digit = '2'; digit >= '1'; digit--) {
            // back from the notice, the menu opens again and takes a second value
            Phone.key(Phone.LEFT_SOFT);
            Phone.key(Phone.DOWN); // Value of x
            Phone.key(Phone.FIRE);
            Phone.key(digit);
            Phone.key('*'); // '.'
            Phone.key('5');
            Phone.key(Phone.FIRE);
            assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
            assertFalse(Phone.text().contains("y1"));
            Phone.key(Phone.RIGHT_SOFT);
            assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        }
        // the table with its soft-key bar, the selection on its first cell, not in the title
        int[] back = Phone.screen();
        assertArrayEquals(Arrays.copyOfRange(table, 240 * 306, 240 * 320), Arrays.copyOfRange(back, 240 * 306, 240 * 320));
        assertEquals(0, back[240 * 22]); // the selection's left edge, in the first row under the title
        RegressionTest.cell('4');
        assertEquals("\t14\f", SharedData.cellTexts[1]);
    }
}
