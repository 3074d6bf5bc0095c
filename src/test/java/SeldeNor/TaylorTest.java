/*
 * Opens the Taylor tool and reads the expansion text through taylor(), first for the form's
 * starting lines and then with x0 set to 0, where the tool must refuse the point. The second menu
 * entry then returns to the main menu.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import unnamed.PlotCanvas;

/** J18: Taylor polynomial, menu 17, from the main menu; lines: degree, x0, f(x); menu: Taylor, back. */
public class TaylorTest
{
    /**
     * Fires the first menu entry, keeps the viewer's text, and goes back to the form.
     */
    private static String taylor() throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        String text = Phone.text();
        Phone.key(Phone.RIGHT_SOFT);
        return text;
    }

    @Test
    public void expandsTheDefaultFunctionAndRefusesANonAnalyticPoint() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Phone.openTool(17);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof PlotCanvas));
        // The coefficients of sqrt at 1 are its k-th derivatives divided by k!: 1, 1/2, -1/4/2 =
        // -0.125 and 3/8/6 = 0.0625.
        Thread.sleep(1000);
        // degree 3, x0 = 1, f(x) = sqrt(x)
        assertEquals("p(x) = 1.0 + 0.5*(x - 1.0) - 0.125*(x - 1.0)^2.0 + 0.0625*(x - 1.0)^3.0", taylor());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        // CLEAR and then '0' leave 0 in the x0 field.
        Phone.key(Phone.CLEAR);
        Phone.key('0');
        assertEquals("Function not analytic at 0.0", taylor());
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> Phone.current() instanceof MathsCanvas2));
    }
}
