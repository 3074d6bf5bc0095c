/*
 * Drives the emulated phone through the triangle tool: it starts the app, waits for the main menu
 * canvas, opens tool 18 and checks the solved text, first for the default sides and then for sides
 * that break the triangle inequality. Each check goes through calculate, which presses the left
 * soft key and fire, waits for a text screen, reads it and presses the right soft key to return to
 * the form, so the form must be showing before each call.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import unnamed.TriangleCanvas;

/** J19: triangle, menu 18, from the main menu; lines: angles CAB, CBA, ACB, sides BC, AC, AB. */
public class TriangleScreenTest
{
    private static String calculate() throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        String text = Phone.text();
        Phone.key(Phone.RIGHT_SOFT);
        return text;
    }

    @Test
    public void solvesTheDefaultTriangleAndReportsAnImpossibleOne() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Phone.openTool(18);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TriangleCanvas));
        Thread.sleep(1000);
        // BC 10, AC 8, AB 7
        assertEquals("Angle CAB: 83.33 \u00b0\nAngle CBA: 52.62 \u00b0\nAngle ACB: 44.05 \u00b0\n\n"
                + "Side BC: 10.0\nSide AC: 8.0\nSide AB: 7.0\n\nArea: 27.81074432660873", calculate());
        // The sixth line of the form is side AB, so five presses down reach it from the first
        // line.
        for (int i = 0; i < 5; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.CLEAR);
        Phone.key('2');
        Phone.key('0'); // AB 20 > 10 + 8
        assertEquals("Impossible", calculate());
        // Picks the fourth entry of the left soft key menu, which the assertion below requires to
        // lead back to the main menu canvas.
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> Phone.current() instanceof MathsCanvas2));
    }
}
