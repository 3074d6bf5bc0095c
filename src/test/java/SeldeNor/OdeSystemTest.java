/*
 * Drives the systems-of-differential-equations tool through its soft-key menus, then reads the
 * solved values by reflection from the canvas that started the solve and checks both ends of the
 * run. Next it puts "5" in the horizontal-variable field and expects the error text. Finally it
 * walks back through two menus to the main menu. Phone.start returns at once when the emulator is
 * already running.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import org.junit.Test;
import unnamed.MainCanvas;
import unnamed.MainCanvas2;
import unnamed.RungeKuttaSolver;

/** J20: systems of differential equations, menu 19: the sample system (x1 + x2 = 100, x1' = 10 - 0.3 x1), t 0..100 in 70 steps. */
public class OdeSystemTest
{
    /**
     * Item 0 is the menu's first entry; each further item is one DOWN press.
     */
    private static void menu(int item) throws InterruptedException
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < item; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
    }

    /** The solved values of a variable, or null while the solve has not finished. */
    private static double[] results(Object screen, String name)
    {
        try
        {
            // The solver is held in a private field, so it is read by reflection; any failure (no
            // such field, a wrong cast) gives null, which the wait below treats as not finished.
            Field f = MainCanvas.class.getDeclaredField("evaluator");
            f.setAccessible(true);
            RungeKuttaSolver solver = (RungeKuttaSolver) f.get(screen);
            return solver == null ? null : solver.getResultsFor(name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    @Test
    public void sampleSystemSolvedAndUnknownVariableReported() throws Exception
    {
        Phone.start();
        Phone.openTool(19);
        assertTrue(Phone.showing(MainCanvas2.class));
        Thread.sleep(1000);
        menu(0);
        assertTrue(Phone.showing(MainCanvas.class));
        Thread.sleep(1000);
        // Kept before the solve starts so that each later results call reads this same canvas.
        final Object screen = Phone.current();
        menu(0);
        // 70 steps give 71 samples, so index 70 is the last; a nonzero value there is taken as the
        // solve having finished, with 30 s allowed.
        assertTrue(Phone.waitFor(30, () -> results(screen, "x2") != null && results(screen, "x2")[70] != 0));
        double[] x1 = results(screen, "x1"), x2 = results(screen, "x2");
        assertEquals(71, x1.length);
        assertEquals(100.0, x1[0], 0.0);
        // With x1' = 10 - 0.3 x1 the value settles at 10 / 0.3 = 100/3, and x2 = 100 - 100/3 =
        // 200/3.
        assertEquals(100.0 / 3, x1[70], 1e-5);
        assertEquals(200.0 / 3, x2[70], 1e-5);
        Phone.key(Phone.RIGHT_SOFT);
        for (int i = 0; i < 4; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        // CLEAR and then '5' leave "5" as the horizontal variable.
        Phone.key(Phone.CLEAR);
        Phone.key('5'); // horizontal variable "5"
        menu(0);
        assertTrue(Phone.showing(TextCanvas.class));
        assertEquals("5 does not appear to be a valid variable.", Phone.text());
        Phone.key(Phone.RIGHT_SOFT);
        assertTrue(Phone.showing(MainCanvas.class));
        // Entry 2 returns to the system form, and entry 3 of that form's menu returns to the main
        // menu.
        menu(2);
        assertTrue(Phone.showing(MainCanvas2.class));
        menu(3);
        assertTrue(Phone.showing(MathsCanvas2.class));
    }
}
