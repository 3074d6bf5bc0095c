/*
 * Evaluates a piecewise formula chosen by the public mode field, which callers may change between
 * calls; each formula is zero below its threshold.
 */
package SeldeNor;

final class ProbabilityFunction implements TwoArgFunction 
{
    /** 0: always 0; 1: 1-(1/x)^p0 for x>=1; 2: 1-(p1/x)^p0 for x>=p1; 3: 1-(p1/(x-p2))^p0 for x>=p1+p2; otherwise 0 */
    public int mode = 0;

    public final double apply(double[] params, double[] x) 
    {
        switch (mode) 
        {
            case 1:
                return x[0] >= 1.0 ? 1.0 - unnamed.MathUtil.pow(1.0 / x[0], params[0]) : 0.0;
                
            case 2:
                // With params {2, 1} and x {2}, the result is 1 - (1/2)^2 = 0.75; with x {0.5},
                // below params[1], it is 0.
                return x[0] >= params[1] ? 1.0 - unnamed.MathUtil.pow(params[1] / x[0], params[0]) : 0.0;
                
            case 3:
                // The threshold params[1]+params[2] keeps the shifted value x[0]-params[2] at or
                // above params[1].
                return x[0] >= params[1] + params[2] ? 1.0 - unnamed.MathUtil.pow(params[1] / (x[0] - params[2]), params[0]) : 0.0;
                
            default:
                return 0.0;
        }
    }
}
