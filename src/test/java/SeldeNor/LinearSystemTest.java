package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J12: linear system, menu 11: size 2, rows "a x1 b x2=c" (Right steps over "x1 " and "x2="). */
public class LinearSystemTest
{
    /** Size 2, then the rows typed: 0 is Right, 1 is Down. */
    private static void type(char[] keys) throws Exception
    {
        Phone.key('2');
        Phone.key(Phone.FIRE);
        Thread.sleep(500);
        for (int i = 0; i < keys.length; i++) Phone.key(keys[i] == 0 ? Phone.RIGHT : keys[i] == 1 ? Phone.DOWN : keys[i]);
    }

    @Test
    public void solvesTwoByTwoAfterASingularSystem() throws Exception
    {
        Phone.start();
        Phone.openTool(11);
        Thread.sleep(1000);
        type(new char[] {'1', 0, '1', 0, '2', 1, '2', 0, '2', 0, '4'}); // x1+x2=2, 2x1+2x2=4: no values
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(10, () -> IntegralTest.result().startsWith("x1=")));
        assertEquals("x1=  x2=  ", IntegralTest.result());
        Phone.key(Phone.RIGHT_SOFT); // Back: the main menu, on Linear system
        assertTrue(Phone.waitFor(3, () -> !SharedData.solverMode));
        Phone.key(Phone.FIRE); // Linear system again: its prompt is empty
        Thread.sleep(1000);
        type(new char[] {'1', 0, '1', 0, '3', 1, '1', 0, '#', '1', 0, '1'}); // x1+x2=3, x1-x2=1
        assertEquals("1x1 1x2=3\n1x1 -1x2=1", Phone.text());
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(10, () -> IntegralTest.result().startsWith("x1=2")));
        assertEquals("x1=2.0  x2=1.0  ", IntegralTest.result());
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(3, () -> !SharedData.solverMode));
        Phone.key(Phone.UP); // Graph3D: x*y on 0..2 x 0..2, then Linear system solves again
        Phone.key(Phone.FIRE);
        Thread.sleep(1000);
        Phone.keys('0', Phone.DOWN, '2', Phone.DOWN, '0', Phone.DOWN, '2', Phone.DOWN);
        GraphTest.surfaceOfXTimesY();
        Phone.key(Phone.FIRE); // the main menu, on Graph3D
        assertTrue(Phone.showing(MathsCanvas2.class));
        Thread.sleep(1000);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Thread.sleep(1000);
        type(new char[] {'1', 0, '2', 0, '5', 1, '3', 0, '1', 0, '5'}); // x1+2x2=5, 3x1+x2=5
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(10, () -> IntegralTest.result().startsWith("x1=1")));
        assertEquals("x1=1.0  x2=2.0  ", IntegralTest.result());
    }
}
