/*
 * Returns g·exp(f)·exp(-exp(f)) for one of six modes, where mode sets how f comes from input b[0]
 * and parameter array a, and whether the result is divided by a scale taken from a. g is the scale
 * field unless fromInputs takes it from a.
 */
package SeldeNor;

final class ActivationDerivative implements TwoArgFunction {
    public boolean fromInputs = true;
    public double scale = 1.0;
    /**
     * Values outside 0 to 5 match no case, so apply returns 0.0.
     */
    public int mode = 0;

    public final double apply(double[] a, double[] b) {
        double d = 0.0;
        double f = 0.0;
        double g = scale;
        switch (mode) {
            case 0:
                // With a = {1, 2, 3} and b = {5}, f is 2, g is 3 and d is 1.5·e²·e^(-e²).
                f = (b[0] - a[0]) / a[1];
                if (fromInputs) {
                    g = a[2];
                }
                d = g / a[1] * unnamed.MathUtil.exp(f) * unnamed.MathUtil.exp(-unnamed.MathUtil.exp(f));
                break;
            case 1:
                // Same as mode 0 with the sign of f flipped.
                f = (a[0] - b[0]) / a[1];
                if (fromInputs) {
                    g = a[2];
                }
                d = g / a[1] * unnamed.MathUtil.exp(f) * unnamed.MathUtil.exp(-unnamed.MathUtil.exp(f));
                break;
            case 2:
                f = b[0] / a[0];
                if (fromInputs) {
                    g = a[1];
                }
                d = g / a[0] * unnamed.MathUtil.exp(f) * unnamed.MathUtil.exp(-unnamed.MathUtil.exp(f));
                break;
            case 3:
                f = -b[0] / a[0];
                if (fromInputs) {
                    g = a[1];
                }
                d = g / a[0] * unnamed.MathUtil.exp(f) * unnamed.MathUtil.exp(-unnamed.MathUtil.exp(f));
                break;
            case 4:
                if (fromInputs) {
                    g = a[0];
                }
                d = g * unnamed.MathUtil.exp(b[0]) * unnamed.MathUtil.exp(-unnamed.MathUtil.exp(b[0]));
                break;
            case 5:
                if (fromInputs) {
                    g = a[0];
                }
                d = g * unnamed.MathUtil.exp(-b[0]) * unnamed.MathUtil.exp(-unnamed.MathUtil.exp(-b[0]));
        }
        return d;
    }
}
