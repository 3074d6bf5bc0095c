package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J3: integral, menu 2: x1, x2 and f(x) in the form, Fire runs the built-in script. */
public class IntegralTest
{
    /** The result line the canvas shows (inputChars up to '\n'). */
    static String result()
    {
        String s = new String(MathsCanvas2.inputChars);
        return s.substring(0, Math.max(0, s.indexOf('\n')));
    }

    /** On an open form of two bounds and f: 0, 3 and x^2, then Fire. */
    static void typeSquareOn0To3() throws Exception
    {
        Phone.key('0');
        Phone.key(Phone.DOWN);
        Phone.key('3');
        Phone.key(Phone.DOWN);
        CalculatorTest.pad(0); // x
        CalculatorTest.pad(3); // ^
        Phone.key('2');
        Phone.key(Phone.FIRE);
    }

    /** On the open Integral form: x^2 from 0 to 3 gives Int=9. */
    static void squareFrom0To3() throws Exception
    {
        typeSquareOn0To3();
        assertTrue(Phone.waitFor(10, () -> result().startsWith("Int=")));
        assertEquals(9.0, Double.parseDouble(result().substring(4)), 1e-9);
    }

    @Test
    public void integralOfSquareFrom0To3() throws Exception
    {
        Phone.start();
        Phone.openTool(2);
        Thread.sleep(1000);
        squareFrom0To3();
        Phone.key(Phone.RIGHT_SOFT); // Back: the main menu
        assertTrue(Phone.waitFor(3, () -> !SharedData.integrateMode));
        Thread.sleep(1000);
        Phone.key(Phone.FIRE); // Integral again; sqrt is undefined below 0, so the rule samples inside 0..1
        Thread.sleep(1000);
        Phone.key('0');
        Phone.key(Phone.DOWN);
        Phone.key('1');
        Phone.key(Phone.DOWN);
        CalculatorTest.pad(9); // sqrt(
        CalculatorTest.pad(0); // x
        CalculatorTest.pad(2); // )
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(10, () -> result().startsWith("Int=")));
        assertEquals(2.0 / 3, Double.parseDouble(result().substring(4)), 0.003);
    }
}
