/*
 * Drives the emulated phone into the derivative tool and asks for the first derivative of the
 * default function. It then edits that function twice, once into an unbalanced parenthesis and
 * once into a lone minus, and checks each error text. It leaves through the menu's back row to the
 * main menu.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import unnamed.DerivativeCanvas;

/** J17: derivative, menu 16, from the main menu; menu rows: first, second, third derivative, back. */
public class DerivativeTest
{
    @Test
    public void derivesTheDefaultFunctionAndReportsAParseError() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Phone.openTool(16);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof DerivativeCanvas));
        Thread.sleep(1000);
        // The menu's first row, picked with no Down, is the first derivative.
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("y' = 0.5*x^(-0.5)", Phone.text()); // f(x) = sqrt(x)
        Phone.key(Phone.RIGHT_SOFT);
        // Seven moves right pass the seven characters of sqrt(x), so Clear takes off only the
        // closing parenthesis.
        for (int i = 0; i < 7; i++) Phone.key(Phone.RIGHT);
        Phone.key(Phone.CLEAR); // sqrt(x
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("Error: Too many left parantheses", Phone.text());
        Phone.key(Phone.RIGHT_SOFT);
        // Six clears remove the six characters left in sqrt(x, so the minus is typed on an empty
        // line.
        for (int i = 0; i < 6; i++) Phone.key(Phone.CLEAR);
        Phone.key('-'); // a lone minus
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("Error: Minus sign not followed by function", Phone.text());
        Phone.key(Phone.RIGHT_SOFT);
        Phone.key(Phone.LEFT_SOFT);
        // Three Downs from the first row reach the fourth row, back.
        for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(3, () -> Phone.current() instanceof MathsCanvas2));
    }
}
