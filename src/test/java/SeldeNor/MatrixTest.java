package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J11: matrix, menu 10: A and B entered, A*B into the table; unregistered, 1/A and Steps show the notice. */
public class MatrixTest
{
    private static void choose(int item) throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < item; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void productOfTwoByTwoMatricesAndTheInverseNotice() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Thread.sleep(2000);
        for (int i = 0; i < 5; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        Thread.sleep(1000);
        choose(0);
        RegressionTest.rows("1234");
        choose(1);
        RegressionTest.rows("1111");
        int[] screen = Phone.screen(); // B's first cell shows its 1 (black ink left in the cell)
        boolean ink = false;
        for (int y = 17; y < 31; y++) for (int x = 1; x < 7; x++) ink |= screen[y * 240 + x] == 0;
        assertTrue(ink);
        choose(2); // A*B, written into the table with stride 20
        assertEquals("\t3.0\f", SharedData.cellTexts[1]);
        assertEquals("\t3.0\f", SharedData.cellTexts[2]);
        assertEquals("\t7.0\f", SharedData.cellTexts[21]);
        assertEquals("\t7.0\f", SharedData.cellTexts[22]);
        choose(3); // 1/A
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("", Phone.text()); // the empty notice, nothing of the earlier texts
        Phone.key(Phone.RIGHT_SOFT); // Back to the table, whose menu works again
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
        choose(4); // Steps: the same check, the same empty notice
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("", Phone.text());
    }
}
