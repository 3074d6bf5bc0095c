package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J13: regression, menu 12: points of y = 1 + 2x, degree 1; then points of y = 1 + x^2,
 * degree 2, and the power model on them; a multi-linear fit of y on x1, x2; a new table after
 * them; a refused multi-linear table, then a good one. */
public class RegressionTest
{
    static void cell(char digit) throws Exception
    {
        Phone.key(Phone.FIRE);
        Phone.key(digit);
        Phone.key(Phone.FIRE);
    }

    /** Types rows of two cells, starting at the selected cell, one row down each time. */
    static void rows(String pairs) throws Exception
    {
        for (int i = 0; i < pairs.length(); i += 2) {
            cell(pairs.charAt(i));
            Phone.key(Phone.RIGHT);
            cell(pairs.charAt(i + 1));
            Phone.key(Phone.DOWN);
            Phone.key(Phone.LEFT);
        }
    }

    @Test
    public void polynomialFitsGiveTheCurveThroughThePoints() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Thread.sleep(2000);
        for (int i = 0; i < 6; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Thread.sleep(1000);
        rows("132537");
        Phone.key(Phone.UP); // on the last x, 3
        assertEquals("y=+1.0+2.0*x", calculate());
        // the polynomial item asks for the degree, then takes a new table
        back();
        Phone.key(Phone.LEFT_SOFT);
        assertEquals("\t3\f", SharedData.cellTexts[11]); // Back from the result cleared no cell
        for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key('2');
        Phone.key(Phone.FIRE);
        rows("011225");
        assertEquals("\t0\f", SharedData.cellTexts[1]); // the new table is typed from its first cell
        assertEquals("y=+1.0+0.0*x+1.0*x^2", calculate());
        // non-linear: the third model of the list, y = a*x^b, on the points with x > 0
        back();
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < 4; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        String power = calculate();
        assertTrue(power, power.startsWith("y=1.99") && power.endsWith("*x^1.321"));
        // multi-linear, 3 columns y, x1, x2: points of y = 1 + 2*x1 + x2 (right at the edge first scrolls)
        back();
        multiLinear();
        rows3("411621512823");
        String multi = calculate();
        assertTrue(multi, multi.matches("y=(0\\.99|1\\.0)[0-9]*\\+2\\.0[0-9]*\\*x1\\+1\\.0[0-9]*\\*x2"));
        // after a prompted fit, New table is an empty linear table typed from its first cell
        back();
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        rows("122538");
        assertEquals("\t1\f", SharedData.cellTexts[1]);
        assertEquals("y=-1.0+3.0*x", calculate());
        // a multi-linear table of two rows is refused; after the notice the prompt takes a new table
        back();
        multiLinear();
        rows3("310501");
        assertEquals("Invalid input", calculate());
        back();
        multiLinear();
        rows3("310501611721");
        assertEquals("y=2.0+1.0*x1+3.0*x2", calculate());
    }

    /** Types rows of three cells (y, x1, x2); right at the table's edge first scrolls. */
    static void rows3(String cells) throws Exception
    {
        for (int i = 0; i < cells.length(); i += 3) {
            cell(cells.charAt(i));
            Phone.key(Phone.RIGHT);
            cell(cells.charAt(i + 1));
            Phone.key(Phone.RIGHT);
            Phone.key(Phone.RIGHT);
            cell(cells.charAt(i + 2));
            Phone.key(Phone.DOWN);
            for (int k = 0; k < 3; k++) Phone.key(Phone.LEFT);
        }
    }

    /** Menu, Multi-linear, three columns. */
    static void multiLinear() throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.key('3');
        Phone.key(Phone.FIRE);
    }

    private static void back() throws Exception
    {
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
    }

    private static String calculate() throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < 5; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        return Phone.text();
    }
}
