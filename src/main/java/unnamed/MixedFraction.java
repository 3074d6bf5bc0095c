/*
 * Holds a value parsed from text as a whole part and a fraction, and converts between two units
 * with it. The constructor reads s5 as "w n/d", "n/d" or a plain integer. convert scales by the
 * improper numerator from valueOf over the denominator, then adds getValue() as an offset, or
 * removes it when going the other way.
 */
package unnamed;

public final class MixedFraction extends Curve
{
    private double whole;
    private double numerator;
    private double denominator;

    public MixedFraction(final String s, final String s2, final String s3, final String s4, final String s5, final double n) {
        super(s, s2, s3, s4, n);
        this.whole = 0.0;
        this.numerator = 0.0;
        this.denominator = 1.0;
        // A slash at index 0 is not read as a fraction. For "1 3/4", the space at 1 splits off
        // whole 1, numerator 3 and denominator 4; with no space before the slash, indexOf becomes
        // 0 and the whole part stays 0.
        final int index = s5.indexOf("/");
        if (index > 0) {
            int indexOf = s5.indexOf(" ");
            if (indexOf < 0 || indexOf > index) {
                indexOf = 0;
            }
            final String substring = s5.substring(0, indexOf).trim();
            final String trim = s5.substring(indexOf, index).trim();
            final String trim2 = s5.substring(index + 1).trim();
            this.numerator = Double.parseDouble(trim);
            this.denominator = Double.parseDouble(trim2);
            if (substring.length() > 0) {
                this.whole = Double.parseDouble(substring);
            }
        }
        else if (isInteger(s5)) {
            this.whole = Double.parseDouble(s5);
            this.numerator = 0.0;
            this.denominator = 1.0;
        }
    }
    public final double convert(final double n, final String anObject) {
        if (anObject.equals(this.getUnitA())) {
            // With "1 3/4", valueOf is 3 + 1 * 4 = 7, so n = 2 maps to 2 * 7 / 4 = 3.5 plus
            // getValue(); the other branch inverts this.
            return n * valueOf(this) / this.denominator + this.getValue();
        }
        return (n - this.getValue()) * this.denominator / valueOf(this);
    }
    public final double getDenominator() {
        return this.denominator;
    }
    public final double getNumerator() {
        return this.numerator;
    }
    public final double getScale() {
        throw new RuntimeException("Not Supported");
    }
    private static double valueOf(final MixedFraction mixedFraction) {
        return mixedFraction.numerator + mixedFraction.whole * mixedFraction.denominator;
    }
    public final double getWhole() {
        return this.whole;
    }
}
