package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J5: equation solver, menu 4: degree 3 is refused unregistered; degree 2, x^2-3x+2 has roots 2 and 1. */
public class EquationSolverTest
{
    /** a0, a1, … typed in the coefficient table, a space moving Down to the next row ('#' types '-'). */
    private static void coefficients(String keys) throws Exception
    {
        for (int i = 0; i < keys.length(); i++) Phone.key(keys.charAt(i) == ' ' ? Phone.DOWN : keys.charAt(i));
    }

    @Test
    public void rootsOfQuadraticAfterRefusedDegree3() throws Exception
    {
        Phone.start();
        Phone.openTool(4);
        Thread.sleep(1000);
        Phone.key('3');
        Phone.key(Phone.FIRE);
        assertTrue(SharedData.tableSetup);
        assertFalse(SharedData.curveMode);
        Phone.key(Phone.CLEAR);
        Phone.key('2');
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> SharedData.curveMode));
        coefficients("1 #3 2");
        Phone.key(Phone.FIRE);
        assertTrue(Phone.showing(TextCanvas.class));
        assertEquals("x0 = 2.0 + j0.0\nx1 = 1.0 + j0.0\n", Phone.text());
        Phone.key(Phone.RIGHT_SOFT); // Back, then Equations again: the prompt opens empty
        Phone.showing(MathsCanvas2.class);
        Thread.sleep(1000);
        Phone.key(Phone.FIRE);
        Thread.sleep(1000);
        Phone.key('2');
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> SharedData.curveMode));
        int a0Row = SharedData.cursorY;
        coefficients("1 #1 #6");
        assertTrue(SharedData.cursorY > a0Row); // -6 is typed in the a2 row, not over a0
        Phone.key(Phone.FIRE);
        assertTrue(Phone.showing(TextCanvas.class));
        assertEquals("x0 = 3.0 + j0.0\nx1 = -2.0 + j0.0\n", Phone.text());
    }
}
