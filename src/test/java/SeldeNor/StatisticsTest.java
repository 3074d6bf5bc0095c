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
    }
}
