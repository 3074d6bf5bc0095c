/*
 * Checks that Curve.create returns a MixedFraction for a fraction scale and a DecimalRatio for a
 * decimal one, and that evaluate converts in both directions between the two named units.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Unit conversion: value * scale + offset, and back. */
public class CurveTest {
  @Test
  public void fractionScaleWithOffset() {
    Curve c = Curve.create("C", "c", "F", "f", "9/5", 32);
    assertTrue(c instanceof MixedFraction);
    assertEquals(212.0, c.evaluate("100", "C", "F").doubleValue(), 1e-12);
    // The reverse direction undoes the offset and then the scale: (212 - 32) * 5/9 = 100.
    assertEquals(100.0, c.evaluate("212", "F", "C").doubleValue(), 1e-12);
    // A mixed number is read as 1 + 2/3 = 5/3, and 5/3 * 9/5 + 32 = 35.
    assertEquals(35.0, c.evaluate("1 2/3", "C", "F").doubleValue(), 1e-12);
    // A unit that the curve does not know gives null.
    assertNull(c.evaluate("1", "C", "K"));
  }

  @Test
  public void decimalScale() {
    Curve c = Curve.create("in", "i", "cm", "c", "2.54", 0);
    assertTrue(c instanceof DecimalRatio);
    assertEquals(25.4, c.evaluate("10", "in", "cm").doubleValue(), 1e-12);
    assertEquals(2.0, c.evaluate("5.08", "cm", "in").doubleValue(), 1e-12);
  }
}
