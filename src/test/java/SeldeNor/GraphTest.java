package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * J9 graph (menu 8): f = "x+" (its syntax error), then minX, maxX, f(x) sampled one x per pixel
 * column, then the plot; then from the
 * main menu J10 Graph3D (menu 9) and J15 Runge-Kutta (menu 14), each first with f = "x+" (its syntax
 * error), then again with a good f.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GraphTest
{
    static double[] values(String name) throws Exception
    {
        Field f = ResultCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return (double[]) f.get(Phone.current());
    }

    @Test
    public void a_plotsSampledSine() throws Exception
    {
        Phone.start();
        Phone.openTool(8);
        Thread.sleep(1000);
        rangeMinus5To5();
        syntaxError();
        assertTrue(Phone.showing(MathsCanvas2.class));
        Phone.key(Phone.FIRE); // Graph again
        Thread.sleep(1000);
        rangeMinus5To5();
        CalculatorTest.pad(14); // sin(
        CalculatorTest.pad(0); // x
        CalculatorTest.pad(2); // )
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(20, () -> Phone.current() instanceof ResultCanvas));
        double[] xs = values("xs");
        double[] ys = values("ys");
        assertEquals(-5.0, xs[0], 1e-12);
        for (int i = 0; i < xs.length; i += xs.length / 4) assertEquals(Math.sin(xs[i]), ys[i], 1e-12);
        Phone.key(Phone.FIRE); // back to the main menu, on Graph; Graph again plots x^2 on 0..3
        assertTrue(Phone.showing(MathsCanvas2.class));
        Thread.sleep(1000);
        Phone.key(Phone.FIRE);
        Thread.sleep(1000);
        IntegralTest.typeSquareOn0To3();
        assertTrue(Phone.waitFor(20, () -> Phone.current() instanceof ResultCanvas));
        xs = values("xs");
        assertEquals(9.0, values("ys")[xs.length - 1], 0.1);
    }

    /** minX = -5, maxX = 5 typed on the Graph form, the cursor left on f. */
    static void rangeMinus5To5() throws Exception
    {
        Phone.keys('#', '5', Phone.DOWN, '5', Phone.DOWN);
    }

    /** f = "x+" typed on the form: Fire shows the syntax error in red, no plot; Back to the menu. */
    static void syntaxError() throws Exception
    {
        CalculatorTest.pad(0); // x
        CalculatorTest.pad(23); // +
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> {
            int red = 0;
            for (int c : Phone.screen()) if (c == 0xFF0000) red++;
            return red > 20;
        }));
        assertTrue(Phone.current() instanceof MathsCanvas2);
        Phone.key(Phone.RIGHT_SOFT);
    }

    /** f = "x*y" typed on the Graph3D form after its ranges: Fire shows the surface. */
    static void surfaceOfXTimesY() throws Exception
    {
        CalculatorTest.pad(0); // x
        CalculatorTest.pad(13); // *
        CalculatorTest.pad(22); // y
        Phone.key(Phone.FIRE);
        assertTrue(Phone.showing(ViewBuilder.class));
    }

    @Test
    public void b_surfaceOfXTimesY() throws Exception
    {
        Phone.key(Phone.FIRE); // back to the main menu, on Graph
        assertTrue(Phone.showing(MathsCanvas2.class));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        Thread.sleep(1000);
        int[] ranges = {'#', '3', Phone.DOWN, '3', Phone.DOWN, '#', '3', Phone.DOWN, '3', Phone.DOWN};
        Phone.keys(ranges);
        syntaxError();
        Phone.key(Phone.FIRE); // Graph3D again
        Thread.sleep(1000);
        Phone.keys(ranges);
        surfaceOfXTimesY();
        assertEquals("x*y", MathsCanvas2.functionText);
        assertEquals(-3.0, MathsCanvas2.parsedValues[2], 0.0);
    }

    @Test
    public void c_rungeKuttaOfConstantSlope() throws Exception
    {
        Phone.key(Phone.FIRE); // back to the main menu, on Graph3D
        assertTrue(Phone.showing(MathsCanvas2.class));
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.FIRE, // t0 t1 y0 n
                '0', Phone.DOWN, '5', Phone.DOWN, '1', Phone.DOWN, '5', '0', Phone.DOWN);
        syntaxError();
        Phone.keys(Phone.RIGHT, Phone.LEFT, Phone.FIRE, // Runge-Kutta again, y'=1
                '0', Phone.DOWN, '5', Phone.DOWN, '1', Phone.DOWN, '5', '0', Phone.DOWN, '1', Phone.FIRE);
        assertTrue(Phone.waitFor(20, () -> Phone.current() instanceof ResultCanvas));
        double[] xs = values("xs");
        double[] ys = values("ys");
        assertEquals(5.0, xs[xs.length - 1], 1e-9);
        assertEquals(6.0, ys[ys.length - 1], 1e-9);
    }
}
