/*
 * Returns half the square of x[0] divided by params[0]; for example x=4, p=2 gives 2.
 */
package SeldeNor;

final class HalfRatioFunction implements TwoArgFunction {
  // x -> 0.5*(x/params[0])^2
  public final double apply(double[] params, double[] x) {
    double p[]=params;
    return 0.5*unnamed.MathUtil.pow(x[0]/p[0],2.0);
  }
}
