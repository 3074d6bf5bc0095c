/*
 * Compares MathUtil's exp, ln, atan, asin, acos, atan2 and pow with StrictMath over a spread of
 * sample points, then checks integer and negative-base powers, rounding and NumberFormatter
 * output.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The maths library against the JDK's functions, to 1e-12 relative. */
public class MathUtilTest {
  /**
   * Samples outside the domain of ln, asin or acos must give NaN, just as StrictMath does.
   */
  private static final double[] XS = { -700, -20.5, -3, -1, -0.5, -1e-9, 0, 1e-300, 1e-9, 0.3, 0.5, 0.999,
      1, 1.5, 2, Math.E, 10, 123.456, 700, 1e300 };

  /**
   * NaN and the infinities must match exactly; other values are checked to 1e-12 relative, with a
   * tiny floor so that an expected 0 still needs an almost exact result.
   */
  private static void close(double expected, double actual) {
    if (Double.isNaN(expected) || Double.isInfinite(expected)) assertEquals(expected, actual, 0);
    else assertEquals(expected, actual, 1e-12 * Math.max(Math.abs(expected), 1e-300));
  }

  @Test
  public void functionsMatchKnownValues() {
    for (int i = 0; i < XS.length; i++) {
      double x = XS[i];
      close(StrictMath.exp(x), MathUtil.exp(x));
      close(StrictMath.log(x), MathUtil.ln(x));
      close(StrictMath.atan(x), MathUtil.atan(x));
      close(StrictMath.asin(x), MathUtil.asin(x));
      close(StrictMath.acos(x), MathUtil.acos(x));
      close(StrictMath.atan2(x, -1.5), MathUtil.atan2(x, -1.5));
      close(StrictMath.pow(1.7, x), MathUtil.pow(1.7, x));
      close(StrictMath.pow(x, 0.5), MathUtil.pow(x, 0.5));
    }
    // exp(710) is past the largest double, so it must overflow to infinity.
    close(Double.POSITIVE_INFINITY, MathUtil.exp(710));
    close(Math.PI / 2, MathUtil.atan(Double.POSITIVE_INFINITY));
  }

  @Test
  public void powIntegerAndNegativeBase() {
    assertEquals(1024.0, MathUtil.pow(2, 10), 0);
    assertEquals(1000.0, MathUtil.pow(10, 3), 0);
    assertEquals(0.001, MathUtil.pow(10, -3), 1e-18);
    assertEquals(-8.0, MathUtil.pow(-2, 3), 0);
    // With an odd integer exponent the sign stays negative, even at this size.
    close(StrictMath.pow(-1.01, 1001), MathUtil.pow(-1.01, 1001));
    // A negative base with a non-integer exponent gives NaN.
    assertTrue(Double.isNaN(MathUtil.pow(-8, 1.0 / 3)));
    assertEquals(1.0, MathUtil.pow(0, 0), 0);
    close(Double.POSITIVE_INFINITY, MathUtil.pow(0, -1));
  }

  @Test
  public void rounding() {
    // Halves round toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
    assertEquals(3, MathUtil.round(2.5));
    assertEquals(-2, MathUtil.round(-2.5));
    assertEquals(3.14, MathUtil.round(Math.PI, 2), 1e-15);
    // integerPart cuts toward zero, so -3.7 gives -3.
    assertEquals(-3.0, MathUtil.integerPart(-3.7), 0);
  }

  @Test(timeout = 5000)
  public void formatsToFourSignificantDigits() {
    // Four significant digits turn 12345.678 into 12350.
    assertEquals("12350", NumberFormatter.format(12345.678, 4, 1));
    // beyond a long's range, and an overflow to infinity, which never ends scaling down by tens
    assertEquals("1.000E20", NumberFormatter.format(1e20, 4, 1));
    assertTrue(NumberFormatter.format(Double.POSITIVE_INFINITY, 4, 1).startsWith("Infinity"));
  }
}
