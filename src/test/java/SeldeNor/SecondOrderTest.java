/*
 * Opens the second-order tool, draws its curve with menu entry 1, and reads the samples and
 * x-range from private canvas fields. The analytical text from entry 2 supplies c1, c2 and c4.
 * Each sample is checked against exp(-0.045x)(c1 sin c4x + c2 cos c4x). Setting c to 0 then makes
 * the roots real, and the text must switch to the exponential form.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;
import unnamed.OdeSolverCanvas;

/** J21: second-order equations, menu 20; lines a 1, b 0.09, c 0.8, initial x 1, y 2, y' 0 of ay'' + by' + cy = 0. */
public class SecondOrderTest
{
    private static void menu(int item) throws InterruptedException
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < item; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
    }

    /**
     * The object must be an OdeSolverCanvas, since the field is looked up on that class.
     */
    private static Object field(Object o, String name) throws Exception
    {
        Field f = OdeSolverCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Menu item 2: the analytical solution's text, lines split; back to the form. */
    private static String[] analytical() throws Exception
    {
        menu(2);
        assertTrue(Phone.showing(TextCanvas.class));
        // Phone.text turns each '\r' into '\n', so element i is line i of the text.
        String[] text = Phone.text().split("\n");
        Phone.key(Phone.RIGHT_SOFT);
        return text;
    }

    @Test
    public void curveFollowsTheAnalyticalSolutionAndRealRootsGiveExponentials() throws Exception
    {
        Phone.start();
        Phone.openTool(20);
        assertTrue(Phone.showing(OdeSolverCanvas.class));
        Thread.sleep(1000);
        Object screen = Phone.current();
        menu(1);
        Thread.sleep(1000);
        double[] curve = (double[]) field(screen, "odeCurve");
        int n = (Integer) field(screen, "sampleCount");
        // w is the x-spacing of the samples: xRange divided by sampleCount.
        double xMin = (Double) field(screen, "xMin"), w = (Double) field(screen, "xRange") / n;
        Phone.key(Phone.RIGHT_SOFT);
        String[] text = analytical();
        assertEquals("ay'' + by' + cy = 0", text[0]);
        assertEquals("General solution: y = exp(c3 x) (c1 sin(c4 x)+c2 cos(c4 x))", text[2]);
        // c3 = -b / (2a) = -0.09 / 2 = -0.045.
        assertEquals("c3=-0.045", text[6]);
        double c1 = Double.parseDouble(text[4].substring(3)), c2 = Double.parseDouble(text[5].substring(3));
        double c4 = Double.parseDouble(text[7].substring(3));
        // c4 = sqrt(c/a - c3^2) = sqrt(0.8 - 0.045^2).
        assertEquals(Math.sqrt(0.8 - 0.045 * 0.045), c4, 1e-12);
        // At x = 1 the curve must equal the initial y, 2; (1 - xMin) / w, truncated, is that
        // sample's index.
        assertEquals(2.0, curve[(int) ((1 - xMin) / w)], 0.0);
        // the integrated curve: each sample is the analytical solution within two samples' width (0.1% of its envelope)
        for (int i = 0; i < n; i++)
        {
            // 1 is the starting bound; the loop keeps the smallest gap found.
            double d = 1;
            // Tries x from two samples before i to two after; the bound of 2.5 keeps the i + 2
            // point despite rounding in x += w. For i = 10 the loop tries 8w to 12w past xMin.
            for (double x = (i - 2) * w + xMin; x <= (i + 2.5) * w + xMin; x += w)
                d = Math.min(d, Math.abs(curve[i] - Math.exp(-0.045 * x) * (c1 * Math.sin(c4 * x) + c2 * Math.cos(c4 * x))));
            // The allowed error is 0.1% of the envelope exp(-0.045x) * hypot(c1, c2) at sample i.
            assertEquals("sample " + i, 0.0, d, 0.001 * Math.exp(-0.045 * (i * w + xMin)) * Math.hypot(c1, c2));
        }
        // c 0: real roots 0 and -0.09, y = 2
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        for (int i = 0; i < 3; i++) Phone.key(Phone.RIGHT);
        // These steps leave c at 0, so a r^2 + b r = 0 has roots 0 and -0.09; y(1) = 2 with y'(1)
        // = 0 gives c2 = 0 and c1 = 2.
        Phone.key(Phone.CLEAR);
        Phone.key(Phone.CLEAR);
        text = analytical();
        assertEquals("General solution: y = c1 + c2 exp(c4 x)", text[2]);
        assertEquals("c1=2.0", text[4]);
        assertEquals("c4=-0.09", text[7]);
        // Entry 4 leaves the tool for the main menu.
        menu(4);
        assertTrue(Phone.showing(MathsCanvas2.class));
    }
}
