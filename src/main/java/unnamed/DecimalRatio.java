/*
 * Linear Curve. It scales and adds the offset when converting from unit A, and does the inverse
 * otherwise. It has no fraction parts, so its whole, numerator and denominator getters throw.
 */
package unnamed;

public final class DecimalRatio extends Curve {

    private double scale = 1D;

    private DecimalRatio() {
    }

    public DecimalRatio(String aUnitA, String aUcodeA, String aUnitB, String aUcodeB, String aScale, double aEffect) {
        super(aUnitA, aUcodeA, aUnitB, aUcodeB, aEffect);
        // A scale that is not numeric throws NumberFormatException.
        scale = Double.parseDouble(aScale);
    }

    /**
     * Example with scale 1.8 and offset 32: 100 from unit A gives 212, and 212 from the other side
     * gives (212 − 32) / 1.8 = 100.
     */
    public final double convert(double aValue, String aUnitCode) {
        if (aUnitCode.equals(getUnitA())) {
            return (aValue * scale) + getValue();
        } else {
            return (aValue - getValue()) / scale;
        }
    }

    public final double getScale() {
        return scale;
    }

    public final double getDenominator() {
        throw new RuntimeException("Not Supported");
    }

    public final double getNumerator() {
        throw new RuntimeException("Not Supported");
    }

    public final double getWhole() {
        throw new RuntimeException("Not Supported");
    }
}
