/*
 * Complex numbers with double real and imaginary parts, with arithmetic, modulus, square root,
 * powers and comparisons. Each arithmetic operation builds and returns a new Complex and leaves
 * its operands unchanged; only the setters change a value in place. Most operations come as a
 * static two-argument form and an instance form with the same formula. While checkSpecial is set,
 * multiply and scale return (inf, inf) when an infinite operand meets a non-zero one, and both
 * Complex divides return zero for a finite value over an infinite one. solve is separate from the
 * arithmetic: it drives the expression parser and canvas through shared static buffers and returns
 * an integer read back from the input line.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;
import unnamed.BaseCanvas;

public final class Complex {
    private double im;
    private double re;
    /**
     * The letter toString prints in front of the imaginary magnitude; nothing in this class
     * reassigns it.
     */
    private static char imagUnit = 'j';
    /**
     * Private and never reassigned in this class, so the infinity shortcuts in multiply, scale and
     * divide are always active.
     */
    private static boolean checkSpecial = true;

    public Complex() {
        this.re = 0.0d;
        this.im = 0.0d;
        this.re = 0.0d;
        this.im = 0.0d;
    }

    public Complex(double real, double imag) {
        this.re = 0.0d;
        this.im = 0.0d;
        this.re = real;
        this.im = imag;
    }

    public final void setReal(double real) {
        this.re = real;
    }

    public final void setImag(double imag) {
        this.im = imag;
    }

    public final void setComponents(double real, double imag) {
        this.re = real;
        this.im = imag;
    }

    public final double getReal() {
        return this.re;
    }

    public final double getImag() {
        return this.im;
    }

    public final String toString() {
        char c = this.im < 0.0d ? '-' : '+';
        // The sign is chosen separately and the magnitude printed with Math.abs, so re 1.5, im -2
        // gives "1.5 - j2.0"; an imaginary part of -0.0 prints '+' because -0.0 < 0.0 is false.
        return new StringBuffer().append(this.re).append(" ").append(c).append(" ").append(imagUnit).append(Math.abs(this.im)).toString();
    }

    public final int hashCode() {
        long rb = Double.doubleToLongBits(this.re);
        long ib = Double.doubleToLongBits(this.im);
        // Each part's 64-bit pattern is folded to an int by XOR of its two halves, divided by 10,
        // then weighted 7 and 3; int overflow wraps silently, and 0 + 0j hashes to 0.
        return 7 * (((int) (rb ^ (rb >>> 32))) / 10) + 3 * (((int) (ib ^ (ib >>> 32))) / 10);
    }

    public static Complex[] createArray(int m) {
        // Every slot gets its own zero object, so changing one element through a setter leaves the
        // others alone; m of 0 gives an empty array and a negative m throws
        // NegativeArraySizeException.
        Complex[] ret = new Complex[m];
        for (int i = 0; i < m; i++) {
            ret[i] = zero();
        }
        return ret;
    }

    public static Complex copyOf(Complex c) {
        // A null argument passes straight through as null instead of throwing.
        if (c == null) {
            return null;
        }
        Complex ret = new Complex();
        ret.re = c.re;
        ret.im = c.im;
        return ret;
    }

    public final Complex duplicate() {
        if (this == null) {
            return null;
        }
        Complex ret = new Complex();
        ret.re = this.re;
        ret.im = this.im;
        return ret;
    }

    public static Complex add(Complex lhs, Complex rhs) {
        Complex ret = new Complex();
        ret.re = lhs.re + rhs.re;
        ret.im = lhs.im + rhs.im;
        return ret;
    }

    public final Complex add(Complex rhs) {
        Complex ret = new Complex();
        ret.re = this.re + rhs.re;
        ret.im = this.im + rhs.im;
        return ret;
    }

    public static Complex subtract(Complex lhs, Complex rhs) {
        Complex ret = new Complex();
        ret.re = lhs.re - rhs.re;
        ret.im = lhs.im - rhs.im;
        return ret;
    }

    public final Complex subtract(Complex rhs) {
        Complex ret = new Complex();
        ret.re = this.re - rhs.re;
        ret.im = this.im - rhs.im;
        return ret;
    }

    public static Complex multiply(Complex lhs, Complex rhs) {
        Complex ret = new Complex(0.0d, 0.0d);
        // The left operand is tested first; an infinite operand times exact zero is not caught
        // here and falls through to the formula, where (inf, 0) times (0, 0) gives a NaN real part
        // from inf * 0.
        if (checkSpecial) {
            if (lhs.isInfinite() && !rhs.isZero()) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            } else if (rhs.isInfinite() && !lhs.isZero()) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            }
        }
        // (a + bj)(c + dj) = (ac - bd) + (ad + bc)j; for example (1 + 2j)(3 + 4j) = (3 - 8) + (4 +
        // 6)j = -5 + 10j.
        ret.re = (lhs.re * rhs.re) - (lhs.im * rhs.im);
        ret.im = (lhs.re * rhs.im) + (lhs.im * rhs.re);
        return ret;
    }

    public static Complex scale(double d, Complex c) {
        Complex ret = new Complex();
        if (checkSpecial) {
            // An infinite c with non-zero d, or an infinite d with non-zero c, gives (inf, inf)
            // whatever the signs; d of 0 with an infinite c skips both tests and the products give
            // NaN in each infinite part.
            if (c.isInfinite() && d != 0.0d) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            } else if (Double.isInfinite(d) && !c.isZero()) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            }
        }
        ret.re = d * c.re;
        ret.im = d * c.im;
        return ret;
    }

    public final Complex multiply(Complex rhs) {
        Complex ret = new Complex();
        if (checkSpecial) {
            // Same shortcuts and formula as the static multiply, with this as the left operand.
            if (isInfinite() && !rhs.isZero()) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            } else if (rhs.isInfinite() && !isZero()) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            }
        }
        ret.re = (this.re * rhs.re) - (this.im * rhs.im);
        ret.im = (this.re * rhs.im) + (this.im * rhs.re);
        return ret;
    }

    public final Complex scale(double d) {
        Complex ret = new Complex();
        if (checkSpecial) {
            if (isInfinite() && d != 0.0d) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            } else if (Double.isInfinite(d) && !isZero()) {
                ret.setComponents(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                return ret;
            }
        }
        ret.re = this.re * d;
        ret.im = this.im * d;
        return ret;
    }

    public static Complex divide(Complex lhs, Complex rhs) {
        Complex ret = new Complex(0.0d, 0.0d);
        // Only a finite value over an infinite one is short-cut to 0 + 0j; infinite over infinite
        // goes on to the general steps.
        if (checkSpecial && !lhs.isInfinite() && rhs.isInfinite()) {
            return ret;
        }
        double real = 0.0d;
        double imag = 0.0d;
        // A zero numerator never reaches a division: 0 over 0 gives NaN in both parts, and 0 over
        // anything else gives exactly 0.
        if (lhs.isZero()) {
            if (rhs.isZero()) {
                ret.re = Double.NaN;
                ret.im = Double.NaN;
            } else {
                ret.re = 0.0d;
                ret.im = 0.0d;
            }
        } else if (Math.abs(rhs.re) >= Math.abs(rhs.im)) {
            double d = rhs.im / rhs.re;
            imag = rhs.re + (rhs.im * d);
            ret.re = (lhs.re + (lhs.im * d)) / imag;
            ret.im = (lhs.im - (lhs.re * d)) / imag;
        } else {
            // Example (1 + 2j) / (3 + 4j): |3| < |4|, so d2 = 0.75, imag = 3 * 0.75 + 4 = 6.25, re
            // = (0.75 + 2) / 6.25 = 0.44 and im = (1.5 - 1) / 6.25 = 0.08.
            double d2 = rhs.re / rhs.im;
            imag = (rhs.re * d2) + rhs.im;
            ret.re = ((lhs.re * d2) + lhs.im) / imag;
            ret.im = ((lhs.im * d2) - lhs.re) / imag;
        }
        return ret;
    }

    public final Complex divide(Complex rhs) {
        Complex ret = new Complex(0.0d, 0.0d);
        if (checkSpecial && !isInfinite() && rhs.isInfinite()) {
            return ret;
        }
        double real = 0.0d;
        double imag = 0.0d;
        // There is no zero-numerator branch here; a zero rhs makes the ratio 0 / 0, so both parts
        // come out NaN.
        if (Math.abs(rhs.re) >= Math.abs(rhs.im)) {
            double d = rhs.im / rhs.re;
            imag = rhs.re + (rhs.im * d);
            ret.re = (this.re + (this.im * d)) / imag;
            ret.im = (this.im - (this.re * d)) / imag;
        } else {
            double d2 = rhs.re / rhs.im;
            imag = (rhs.re * d2) + rhs.im;
            ret.re = ((this.re * d2) + this.im) / imag;
            ret.im = ((this.im * d2) - this.re) / imag;
        }
        return ret;
    }

    public final Complex divide(double d) {
        Complex ret = new Complex(0.0d, 0.0d);
        // Plain IEEE division of each part, so d of 0 gives an infinity or NaN per part.
        ret.re = this.re / d;
        ret.im = this.im / d;
        return ret;
    }

    public static Complex negate(Complex c) {
        Complex ret = new Complex();
        ret.re = -c.re;
        ret.im = -c.im;
        return ret;
    }

    public static double modulus(Complex c) {
        double real = Math.abs(c.re);
        double imag = Math.abs(c.im);
        double ret = 0.0d;
        // A zero real part returns |im| directly, which also covers 0 + 0j, where the ratio below
        // would be 0 / 0.
        if (real == 0.0d) {
            ret = imag;
        } else if (real >= imag) {
            double ratio = c.im / c.re;
            ret = real * Math.sqrt(1.0d + (ratio * ratio));
        } else {
            double ratio = c.re / c.im;
            ret = imag * Math.sqrt(1.0d + (ratio * ratio));
        }
        return ret;
    }

    /**
     * Works entirely through static state in MathsCanvas2 and SharedData and returns the number
     * read back from inputChars, shifted by SharedData.valueOffset and truncated toward zero.
     */
    public static int solve(Graphics graphics, MathsCanvas2 as) {
        new ExpressionParser();
        // Paired with BaseCanvas.end below; if parseDouble throws NumberFormatException, end and
        // the second buffer reset are skipped.
        BaseCanvas.begin();
        // String.getChars needs opBuffer and sourceChars each to hold sourceText.length() chars,
        // or it throws IndexOutOfBoundsException.
        SharedData.sourceText.getChars(0, SharedData.sourceText.length(), MathsCanvas2.opBuffer, 0);
        SharedData.sourceText.getChars(0, SharedData.sourceText.length(), SharedData.sourceChars, 0);
        String expr2 = ExpressionParser.simplify(SharedData.sourceText);
        unnamed.RungeKuttaSolver.verifyEnvironment();
        // product is the text width of the simplified expression times the value render returns,
        // as decimal text; digits is that text's width plus constantTerm.
        String product = Integer.toString(GlyphWidthTable.textWidth(expr2) * GraphRenderer.render(graphics, as));
        String digits = Integer.toString(GlyphWidthTable.textWidth(product) + ExpressionParser.constantTerm());
        // textBuffer is laid out as tab, 'x', operatorChar, the digits, suffixText, then
        // terminatorChar, so it needs room for 4 + digits.length() + suffixText.length() chars.
        SharedData.textBuffer[0] = '\t';
        SharedData.textBuffer[1] = 'x';
        SharedData.textBuffer[2] = SharedData.operatorChar;
        int pos = 3;
        for (int i = 0; i < digits.length(); i++) {
            SharedData.textBuffer[pos] = digits.charAt(i);
            pos++;
        }
        for (int j = 0; j < SharedData.suffixText.length(); j++) {
            SharedData.textBuffer[pos] = SharedData.suffixText.charAt(j);
            pos++;
        }
        SharedData.textBuffer[pos] = SharedData.terminatorChar;
        // Fresh 200-char buffers, each starting with a tab and char 12, and field 1 selected
        // before layout reads selectedField.
        MathsCanvas2.bufferReady = false;
        MathsCanvas2.termBuffer = new char[200];
        MathsCanvas2.termBuffer[0] = '\t';
        MathsCanvas2.termBuffer[1] = 12;
        MathsCanvas2.denominatorBuffer = new char[200];
        MathsCanvas2.denominatorBuffer[0] = '\t';
        MathsCanvas2.denominatorBuffer[1] = 12;
        MathsCanvas2.selectedField = 1;
        MathsCanvas2.activeField = 1;
        GraphPlotter qt = new GraphPlotter(as);
        qt.layout(graphics, MathsCanvas2.font, MathsCanvas2.selectedField);
        MathsCanvas2.parseXLine();
        // read the number that follows the two-character line prefix
        String test = "";
        int idx = 2;
        // The scan needs a '\n' somewhere after index 1 of inputChars, or the index runs past the
        // end and throws ArrayIndexOutOfBoundsException.
        while (MathsCanvas2.inputChars[idx] != '\n') {
            test = new StringBuffer().append(test).append(MathsCanvas2.inputChars[idx]).toString();
            idx++;
        }
        // The int cast truncates toward zero: with an offset of 0.5, "4.7" gives 5.2 and then 5,
        // and "-2.7" gives -2.2 and then -2.
        int solve1 = (int) (Double.parseDouble(test) + SharedData.valueOffset);
        BaseCanvas.end();
        // The buffers are reset again after end so later use starts from the same prefix-only
        // state as the layout above.
        MathsCanvas2.termBuffer = new char[200];
        MathsCanvas2.termBuffer[0] = '\t';
        MathsCanvas2.termBuffer[1] = 12;
        MathsCanvas2.denominatorBuffer = new char[200];
        MathsCanvas2.denominatorBuffer[0] = '\t';
        MathsCanvas2.denominatorBuffer[1] = 12;
        return solve1;
    }

    public final Complex conjugate() {
        Complex ret = new Complex();
        ret.re = this.re;
        ret.im = -this.im;
        return ret;
    }

    public static Complex sqrt(Complex c) {
        double a = c.re;
        double b = c.im;
        double t1 = 0.0d;
        Complex ret = new Complex();
        // A purely real input stays on one axis: a non-negative a gives a real root, and -4 gives
        // 0 + 2j.
        if (b == 0.0d) {
            if (a >= 0.0d) {
                ret.re = Math.sqrt(a);
                ret.im = 0.0d;
            } else {
                ret.re = 0.0d;
                ret.im = Math.sqrt(-a);
            }
        } else {
            double at = Math.abs(a);
            double bt = Math.abs(b);
            // Both branches compute t1 = sqrt((|z| + |a|) / 2) in a scaled form that avoids
            // squaring large parts; for 3 + 4j, s2 = 0.75 and t1 = 2 * sqrt(0.5 * (0.75 + 1.25)) =
            // 2.
            if (at >= bt) {
                double s1 = b / a;
                t1 = Math.sqrt(at) * Math.sqrt(0.5d * (1.0d + Math.sqrt(1.0d + (s1 * s1))));
            } else {
                double s2 = a / b;
                t1 = Math.sqrt(bt) * Math.sqrt(0.5d * (Math.abs(s2) + Math.sqrt(1.0d + (s2 * s2))));
            }
            // For a >= 0, t1 is the real part and im = b / (2 t1), so 3 + 4j gives 2 + j;
            // otherwise t1 takes b's sign as the imaginary part and re = b / (2 im) is
            // non-negative, so -3 + 4j gives 1 + 2j.
            if (a >= 0.0d) {
                ret.re = t1;
                ret.im = b / (2.0d * t1);
            } else {
                if (b >= 0.0d) {
                    ret.im = t1;
                } else {
                    ret.im = -t1;
                }
                ret.re = b / (2.0d * ret.im);
            }
        }
        return ret;
    }

    public static Complex square(Complex c) {
        Complex ret = new Complex();
        // (a + bj)^2 = (a^2 - b^2) + 2ab j, computed directly without multiply's infinity
        // shortcuts.
        ret.re = (c.re * c.re) - (c.im * c.im);
        ret.im = 2.0d * c.re * c.im;
        return ret;
    }

    /**
     * A purely real base uses real pow when it is non-negative or p is whole. A purely imaginary
     * base goes through exp(p * log z).
     * Otherwise |z|^p is formed from (a^2 + b^2)^(p/2) and rotated by p*theta.
     */
    public static Complex power(Complex z0, double p) {
        Complex result = new Complex();
        double a = z0.re;
        double b = z0.im;
        // An exactly whole p lets a negative real base use real pow and keep the imaginary part
        // exactly 0, while a fractional p on a negative real base falls to the polar branch below.
        if (b == 0.0d && (a >= 0.0d || p == Math.floor(p))) {
            result.re = unnamed.MathUtil.pow(a, p);
            result.im = 0.0d;
        } else if (a == 0.0d) {
            double r = modulus(z0);
            double theta = unnamed.MathUtil.atan2(b, a);
            Complex log_r = new Complex();
            log_r.re = unnamed.MathUtil.ln(r);
            log_r.im = theta;
            Complex log_r_p = scale(p, log_r);
            Complex ret = new Complex();
            double x = log_r_p.re;
            double y = log_r_p.im;
            // These two cases only drop a factor: y of 0 needs no rotation, and x of 0 means a
            // magnitude of exactly 1.
            if (y == 0.0d) {
                ret.re = unnamed.MathUtil.exp(x);
                ret.im = 0.0d;
            } else if (x == 0.0d) {
                ret.re = Math.cos(y);
                ret.im = Math.sin(y);
            } else {
                double expe = unnamed.MathUtil.exp(x);
                ret.re = expe * Math.cos(y);
                ret.im = expe * Math.sin(y);
            }
            result = ret;
        } else {
            // (a^2 + b^2)^(p / 2) equals |z|^p without taking a square root first; the angle from
            // atan2 is then multiplied by p.
            double rp = unnamed.MathUtil.pow((a * a) + (b * b), p / 2.0d);
            double theta2 = unnamed.MathUtil.atan2(b, a);
            result.re = rp * Math.cos(p * theta2);
            result.im = rp * Math.sin(p * theta2);
        }
        return result;
    }

    public final boolean isZero() {
        boolean flag = false;
        // Both parts must be exactly zero, with no tolerance; negative zero counts as zero.
        if (Math.abs(this.re) == 0.0d && Math.abs(this.im) == 0.0d) {
            flag = true;
        }
        return flag;
    }

    private boolean isInfinite() {
        boolean flag = false;
        // Either part at plus or minus infinity makes the value infinite; NaN parts do not.
        if (this.re == Double.POSITIVE_INFINITY || this.im == Double.POSITIVE_INFINITY) {
            flag = true;
        }
        if (this.re == Double.NEGATIVE_INFINITY || this.im == Double.NEGATIVE_INFINITY) {
            flag = true;
        }
        return flag;
    }

    private static boolean isNaN(Complex c) {
        boolean flag = false;
        // NaN is the only double that is not equal to itself, so this tests each part for NaN.
        if (c.re != c.re || c.im != c.im) {
            flag = true;
        }
        return flag;
    }

    public static boolean isEqual(Complex lhs, Complex rhs) {
        boolean flag = false;
        // Two values that each contain a NaN compare equal even when the NaN sits in different
        // parts; otherwise the parts must match exactly, with 0.0 equal to -0.0.
        if (isNaN(lhs) && isNaN(rhs)) {
            flag = true;
        } else if (lhs.re == rhs.re && lhs.im == rhs.im) {
            flag = true;
        }
        return flag;
    }

    public static Complex zero() {
        Complex ret = new Complex();
        ret.re = 0.0d;
        ret.im = 0.0d;
        return ret;
    }

    public static Complex one() {
        Complex ret = new Complex();
        ret.re = 1.0d;
        ret.im = 0.0d;
        return ret;
    }

    public static Complex minusOne() {
        Complex ret = new Complex();
        ret.re = -1.0d;
        ret.im = 0.0d;
        return ret;
    }
}
