package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import unnamed.ConverterScreen;
import unnamed.NumberPicker;
import unnamed.PlotCanvas;

/** J16: unit conversion, menu 15, from the main menu; rows: value, from unit, result, to unit, type. */
public class ConverterTest
{
    private static String row(int i)
    {
        return ((NumberPicker) ((ConverterScreen) Phone.current()).items.elementAt(i)).getText();
    }

    @Test
    public void convertsCelsiusAndKeepsTheUnitTypeUnregistered() throws Exception
    {
        Phone.start();
        assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
        Phone.openTool(15);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof ConverterScreen));
        Thread.sleep(1000);
        assertEquals("1 Celsius = 33.8 Fahrenheit", row(0) + " " + row(1) + " = " + row(2) + " " + row(3));
        Phone.key('2'); // typed before the 1: 21
        assertEquals(69.8, Double.parseDouble(row(2)), 1e-9);
        for (int i = 0; i < 4; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // the unit type list
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Time: refused, no unit licence
        assertEquals("Temperature", row(4));
        assertEquals("Celsius", row(1));
        Phone.key(Phone.LEFT_SOFT); // left on the unit type row, whose caret stays frozen here
        assertTrue(Phone.waitFor(3, () -> Phone.current() instanceof MathsCanvas2));
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Taylor: its caret moves, the degree 3 becomes 2
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof PlotCanvas));
        Thread.sleep(1000);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.CLEAR);
        Phone.key('2');
        Phone.key(Phone.LEFT_SOFT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof TextCanvas));
        assertEquals("p(x) = 1.0 + 0.5*(x - 1.0) - 0.125*(x - 1.0)^2.0", Phone.text());
    }
}
