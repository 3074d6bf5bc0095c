/*
 * Provides rounding, formatting and elementary functions (exp, ln, atan with asin, acos and atan2,
 * and pow) through range reduction plus power series. exp and ln share the split ln 2 constant,
 * and exp rebuilds its result with scale2. pow uses repeated squaring for small integer exponents
 * and exp(y ln x) otherwise.
 */
package unnamed;

/**
 * The maths library: CLDC 1.1 Math has no pow, exp, log or arc functions, so they are computed here.
 */
public final class MathUtil {
   /**
    * ln 2 is split into a high part with trailing zero bits and a tiny remainder, so k * LN2_HI
    * stays exact in exp and ln.
    */
   private static final double LN2_HI = 6.93147180369123816490e-01;
   private static final double LN2_LO = 1.90821492927058770002e-10;
   private static final double PI_2 = Math.PI / 2.0D;
   private static final double SQRT3 = 1.7320508075688772D;

   /**
    * Rounds halves up: 2.5 gives 3, and -2.5 gives -2.
    */
   public static long roundToLong(double value) {
      return (long)Math.floor(value + 0.5D);
   }

   public static int round(double value) {
      return (int)Math.floor(value + 0.5D);
   }

   /**
    * round(3.14159, 2) scales to 314.159, rounds to 314 and gives 3.14. Negative places also work,
    * since pow handles negative integers.
    */
   public static double round(double value, int places) {
      double scale = pow(10.0D, places);
      return roundToLong(value * scale) / scale;
   }

   public static String format(double value, int places) {
      return Double.toString(round(value, places));
   }

   /**
    * Truncates toward zero: -2.7 gives -2.0.
    */
   public static double integerPart(double value) {
      return value < 0.0D ? Math.ceil(value) : Math.floor(value);
   }

   // value * 2^k, in steps that stay inside the range of a double
   private static double scale2(double value, int k) {
      // The factors are 2^1023 and 2^-1022, which leave k within [-1022, 1023], where the exponent
      // bits below form 2^k exactly. For example, k 1100 takes one step and leaves 77.
      for (; k > 1023; k -= 1023) value *= 8.98846567431158E307D;
      for (; k < -1022; k += 1022) value *= 2.2250738585072014E-308D;
      return value * Double.longBitsToDouble((long)(k + 1023) << 52);
   }

   public static double exp(double x) {
      if (x != x) return x;
      // Past these bounds the result overflows to infinity or underflows to zero.
      if (x > 709.782712893384D) return Double.POSITIVE_INFINITY;
      if (x < -745.1332191019412D) return 0.0D;
      // x = k ln2 + r with |r| <= ln2 / 2, then the series of e^r
      int k = (int)Math.floor(x / (LN2_HI + LN2_LO) + 0.5D);
      double r = (x - k * LN2_HI) - k * LN2_LO;
      double term = 1.0D, sum = 1.0D;
      for (int n = 1; n < 30 && Math.abs(term) > 1e-17D * sum; n++) {
         term *= r / n;
         sum += term;
      }
      return scale2(sum, k);
   }

   public static double ln(double x) {
      if (x != x || x < 0.0D) return Double.NaN;
      if (x == 0.0D) return Double.NEGATIVE_INFINITY;
      if (x == Double.POSITIVE_INFINITY) return x;
      int e = 0;
      // Subnormal inputs are first scaled by 2^54, with the shift recorded in e, so the exponent
      // field can be read.
      if (x < 2.2250738585072014E-308D) { x *= 18014398509481984.0D; e = -54; }
      // x = m 2^e with m in [sqrt(2)/2, sqrt(2)], ln m = 2 atanh((m-1)/(m+1))
      long bits = Double.doubleToLongBits(x);
      e += (int)((bits >> 52) & 0x7ffL) - 1023;
      // Forcing the exponent field to 1023 keeps the 52 fraction bits and puts m in [1, 2). For
      // 10, e is 3, m is 1.25 and s is 1/9, so 2.0794 + 0.2231 gives 2.3026.
      double m = Double.longBitsToDouble((bits & 0x000fffffffffffffL) | 0x3ff0000000000000L);
      if (m > 1.4142135623730951D) { m *= 0.5D; e++; }
      double s = (m - 1.0D) / (m + 1.0D), s2 = s * s, power = s, sum = s;
      for (int n = 3; n < 60 && Math.abs(power) > 1e-18D; n += 2) {
         power *= s2;
         sum += power / n;
      }
      return e * LN2_HI + (e * LN2_LO + 2.0D * sum);
   }

   public static double atan(double x) {
      if (x != x) return x;
      if (x < 0.0D) return -atan(-x);
      if (x > 1.0D) return PI_2 - atan(1.0D / x);
      double offset = 0.0D;
      // atan x = pi/6 + atan((x sqrt3 - 1) / (sqrt3 + x)) brings x below tan(pi/12)
      if (x > 0.2679491924311227D) {
         offset = Math.PI / 6.0D;
         x = (x * SQRT3 - 1.0D) / (SQRT3 + x);
      }
      double x2 = x * x, power = x, sum = x;
      for (int n = 3; n < 60 && Math.abs(power) > 1e-18D; n += 2) {
         power *= -x2;
         sum += power / n;
      }
      return offset + sum;
   }

   public static double asin(double x) {
      // At x 1 the quotient is infinity and atan returns pi/2; outside [-1, 1] the root is NaN.
      return atan(x / Math.sqrt((1.0D - x) * (1.0D + x)));
   }

   public static double acos(double x) {
      // x -1 divides by zero to infinity, so the result is 2 * pi/2 = pi.
      return 2.0D * atan(Math.sqrt((1.0D - x) / (1.0D + x)));
   }

   public static double atan2(double y, double x) {
      if (x > 0.0D) return atan(y / x);
      // atan2(1, -1) is atan(-1) + pi = 3pi/4.
      if (x < 0.0D) return y < 0.0D ? atan(y / x) - Math.PI : atan(y / x) + Math.PI;
      if (y != y || x != x) return Double.NaN;
      return y > 0.0D ? PI_2 : (y < 0.0D ? -PI_2 : 0.0D);
   }

   public static double pow(double x, double y) {
      // This holds for every x, NaN included.
      if (y == 0.0D) return 1.0D;
      boolean integer = y == Math.floor(y) && !Double.isInfinite(y);
      // small integer exponents by repeated squaring, exact where the result is
      if (integer && Math.abs(y) <= 64.0D) {
         int n = (int)Math.abs(y);
         double result = 1.0D, base = x;
         // y 5 is binary 101: result takes x, then x^4, giving x^5.
         for (; n > 0; n >>= 1, base *= base) {
            if ((n & 1) != 0) result *= base;
         }
         return y < 0.0D ? 1.0D / result : result;
      }
      if (x < 0.0D) {
         if (!integer) return Double.NaN;
         double r = exp(y * ln(-x));
         // At or above 2^53 every double is an even integer, so only smaller y have their parity
         // tested for the sign. For example, (-2)^65 comes out negative.
         return Math.abs(y) < 9.007199254740992E15D && (long)y % 2L != 0L ? -r : r;
      }
      return exp(y * ln(x));
   }
}
