/*
 * Base and factory for conversions between two named units. create picks MixedFraction for
 * whole-number or whole-ratio scales and DecimalRatio for everything else. evaluate parses plain,
 * fraction or mixed-fraction text, then hands the number to the subclass's convert when the
 * requested unit pair matches this curve in either order. isInteger is the shared test for
 * whole-number text.
 */
package unnamed;

public abstract class Curve {

    private String unitA;
    private String unitB;
    private double value = 0;

    protected Curve() {
    }

    /**
     * Examples: "3/4" gives a MixedFraction with "3/4"; "1.5/2" gives a DecimalRatio with "0.75";
     * "12" or "12.0" gives a MixedFraction; "2.54" gives a DecimalRatio.
     */
    public static Curve create(String aUnitA, String aUcodeA, String aUnitB, String aUcodeB, String aScale, double aEffect) {
        int i = 0;
        Curve c = null;
        if ((i = aScale.indexOf("/")) > 0) {
            String aNumerator = aScale.substring(0, i);
            String aDenominator = aScale.substring(i + 1);
            if (isInteger(aNumerator) && isInteger(aDenominator)) {
                c = new MixedFraction(aUnitA, aUcodeA, aUnitB, aUcodeB, aScale, aEffect);
            } else {
                // The non-integer ratio is evaluated here, so DecimalRatio only ever receives a
                // single decimal string.
                double aConverted = Double.parseDouble(aNumerator) / Double.parseDouble(aDenominator);
                c = new DecimalRatio(aUnitA, aUcodeA, aUnitB, aUcodeB, aConverted + "", aEffect);
            }
        } else if (isInteger(aScale)) {
            c = new MixedFraction(aUnitA, aUcodeA, aUnitB, aUcodeB, aScale, aEffect);
        } else {
            c = new DecimalRatio(aUnitA, aUcodeA, aUnitB, aUcodeB, aScale, aEffect);
        }
        return c;
    }

    /**
     * aEffect becomes value, which DecimalRatio adds as an offset after scaling.
     */
    protected Curve(String aUnitA, String aUcodeA, String aUnitB, String aUcodeB, double aEffect) {
        this();
        this.unitA = aUnitA;
        this.unitB = aUnitB;
        this.value = aEffect;
    }

    /**
     * True only for text of at most 19 characters whose part before any '.' parses as a long and
     * whose digits after it are all '0'. So "12.00" is true, while "12.5" and ".5" are false; ".5"
     * fails because its empty integer part does not parse.
     */
    protected static boolean isInteger(String aCandidate) {
        if (aCandidate.length() > 19) {
            return false;
        }
        int i = aCandidate.indexOf(".");
        if (i > 0) {
            for (int j = i + 1; j < aCandidate.length(); j++) {
                if (!"0".equals(aCandidate.substring(j, j + 1))) {
                    return false;
                }
            }
        }
        try {
            if (i < 0) {
                Long.parseLong(aCandidate.trim());
            } else {
                Long.parseLong(aCandidate.substring(0, i));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public abstract double convert(double aValue, String aUnitCode);

    /**
     * Sums the two unit names' hashes, so swapping A and B gives the same hash. Both names must be
     * non-null, otherwise a NullPointerException is thrown.
     */
    public int hashCode() {
        return unitA.hashCode() + unitB.hashCode();
    }

    /**
     * MixedFraction prints its whole, numerator and denominator parts, and every other curve
     * prints getScale. DecimalRatio throws on the fraction getters, so this split is required.
     */
    public String toString() {
        if (this instanceof MixedFraction) {
            return hashCode() + ": " + unitA + ";" + unitB + ";" + getWhole() + " " + getNumerator() + "/" + getDenominator() + ";" + value;
        } else {
            return hashCode() + ": " + unitA + ";" + unitB + ";" + getScale() + ";" + value;
        }
    }

    /**
     * Returns null when this curve does not link aUnitA and aUnitB.
     */
    public final Double evaluate(String aString, String aUnitA, String aUnitB) {
        double aValue = 0;
        String aField = aString;
        boolean aProper = false;
        int i = aField.indexOf("/");
        if (i > 0) {
            // Validate that the number in question is a well formed (mixed) fraction
            aProper = true;
            // The first space separates the whole part. With no space, f is 0 and the whole part
            // is empty, so it defaults to "0".
            int f = aField.indexOf(" ");
            if (f < 0) {
                f = 0;
            }
            
            String aFractionNumerator = aField.substring(f, i).trim();
            String aFractionDenominator = aField.substring(i + 1).trim();
            String aFractionWhole = aField.substring(0, f).trim();
            if (aFractionWhole.length() < 1) {
                aFractionWhole = "0";
            }
            if (aFractionDenominator.equals("")) {
                aFractionDenominator = "1";
            }

            // The text counts as a proper fraction only if all three parts pass isInteger;
            // otherwise it falls through to a plain Double.parseDouble.
            if (!isInteger(aFractionNumerator) || !isInteger(aFractionDenominator) || !isInteger(aFractionWhole)) {
                aProper = false;
            }
        } else {
            aProper = isInteger(aField);
        }

        if (aProper) {
            String aFractionField = aString;
            double aFractionNumerator = 0,  aFractionDenominator = 1;
            int i2 = aFractionField.indexOf(" ");
            if (i2 < 0) {
                i2 = 0;
            }
            if ((i = aFractionField.indexOf("/")) > 0) {
                aFractionNumerator = Double.parseDouble(aFractionField.substring(i2, i).trim());
            } else {
                aFractionNumerator = Double.parseDouble(aFractionField);
                aFractionDenominator = 1;
            }

            // Divide by the denominator, if there is one
            if ((i = aFractionField.indexOf("/")) > 0 & aFractionField.length() != i + 1) {
                aFractionDenominator = Double.parseDouble(aFractionField.substring(i + 1));
            } else {
                aFractionDenominator = 1;
            }

            // Trace for "1 3/4": the numerator is 3 and the denominator is 4, giving 0.75; the
            // whole part 1 is then added, giving 1.75.
            aValue = aFractionNumerator / aFractionDenominator;

            // Factor Whole
            if ((i2 = aFractionField.indexOf(" ")) < 0) {
                aValue += 0;
            } else {
                aValue += Double.parseDouble(aFractionField.substring(0, i2).trim());
            }
        } else {
            aValue = Double.parseDouble(aField);
        }

        // Both orders pass aUnitA to convert. In the swapped order aUnitA is this curve's unitB,
        // so DecimalRatio applies its inverse formula.
        if (unitA.equals(aUnitA) && unitB.equals(aUnitB)) {
            return new Double(convert(aValue, aUnitA));
        } else if (unitA.equals(aUnitB) && unitB.equals(aUnitA)) {
            return new Double(convert(aValue, aUnitA));
        } else {
            return null;
        }
    }

    abstract public double getScale();

    public final double getValue() {
        return value;
    }

    public final String getUnitA() {
        return unitA;
    }

    public final String getUnitB() {
        return unitB;
    }

    public abstract double getWhole();

    public abstract double getDenominator();

    public abstract double getNumerator();
}
