package unnamed;

/**
 * ArcSinFunction - Inverse sine function: y = asin(something).
 */
final class ArcSinFunction extends WrappedFunction
{

    ArcSinFunction(final Expression inner)
    {
        super(inner);
    }

    /**
     * toString - Show this as a formula.
     *
     * @return - This formula, e.g. "asin(x)".
     */
    public final String toString()
    {
        return "asin(" + inner.toString() + ")";
    }

    /**
     * evaluate - Find this function of a point.
     *
     * @param p - The value of the variable.
     * @return - The value of the function.
     */
    public final double evaluate(final double p)
    {
        return MathUtil.asin(inner.evaluate(p));
    }

    /**
     * simplify - Apply this function to the simplified contents.
     *
     * @return - The resulting expression.
     */
    public final Expression simplify() throws EvalException
    {
        // Applies asin to the simplified contents. The chain-rule differential is in
        // differentiate.
        return new ArcSinFunction(inner.simplify());
    }

    /**
     * Result of divide(inner' dx, sqrt(1-inner^2))
     *
     * @return differential
     */
    public final Expression differentiate() throws EvalException
    {
        // d asin(u) = u' / sqrt(1 - u^2). For u = x at x = 0.6 this is 1 / sqrt(0.64) = 1.25, and
        // |u| = 1 divides by zero.
        return ExpressionParser.divide(inner.differentiate(),
                new SqrtFunction(
                ExpressionParser.subtract(new Constant(), new PowerFunction(inner, new ConstantTwo()))));
    }

    /**
     * Returns a new instance of this wrapper.
     *
     * @return new instance
     */
    public final Expression newInstance()
    {
        // Template copy whose contents are an identity expression.
        return new ArcSinFunction(new IdentityExpr());
    }
}
