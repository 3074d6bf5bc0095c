package SeldeNor;

/**
 * Function with two vector arguments.
 */
public interface TwoArgFunction 
{
    /**
     * Evaluates a statistical distribution or similar two-argument function.
     * <i>params</i> contains the parameters upon which the distribution is
     * based. The function is evaluated at the single value contained in
     * <i>x</i>.
     *
     */
    double apply(double[] params, double[] x);
}
