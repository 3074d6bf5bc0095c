package SeldeNor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J8: interpolation, menu 7: points of y1 = x^2, then "Value of x" 2.5 between them. The result passes
 * the environment check, which refuses here: the viewer shows the notice, not the values.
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
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN); // Value of x
        Phone.key(Phone.FIRE);
        Phone.key('2');
        Phone.key('*'); // '.'
        Phone.key('5');
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertFalse(Phone.text().contains("y1"));
    }
}
