package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J4: function root, menu 3: f(x) = 0 on x1 < x < x2 ('#' types '-'). */
public class RootTest
{
    @Test
    public void rootOfSquareMinusTwoBetween0And2() throws Exception
    {
        Phone.start();
        Phone.openTool(3);
        Thread.sleep(1000);
        Phone.key('0');
        Phone.key(Phone.DOWN);
        Phone.key('2');
        Phone.key(Phone.DOWN);
        CalculatorTest.pad(0); // x
        CalculatorTest.pad(3); // ^
        Phone.key('2');
        Phone.key('#');
        Phone.key('2');
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(10, () -> IntegralTest.result().startsWith("x=")));
        assertEquals(Math.sqrt(2.0), Double.parseDouble(IntegralTest.result().substring(2)), 1e-9);
        Phone.touch(230, 315); // Back in the soft-key bar: the main menu
        assertTrue(Phone.waitFor(3, () -> !SharedData.integrateMode));
        Thread.sleep(1000);
        Phone.key(Phone.LEFT); // Integral runs its own script, not the root's
        Phone.key(Phone.FIRE);
        Thread.sleep(1000);
        IntegralTest.squareFrom0To3();
    }
}
