package unnamed;

/**
 * SinFunction - Trig function: y = sin(something).
 */
final class SinFunction extends WrappedFunction
{

    SinFunction(final Expression inner)
    {
        super(inner);
    }

    /**
     * toString - Show this as a formula.
     *
     * @return - This formula, e.g. "sin(x)".
     */
    public final String toString()
    {
        return "sin(" + inner.toString() + ")";
    }

    /**
     * evaluate - Find this function of a point.
     *
     * @param p - The value of the variable.
     * @return - The value of the function.
     */
    public final double evaluate(final double p)
    {
        return Math.sin(inner.evaluate(p));
    }

    /**
     * simplify - Apply this function to the simplified contents.
     *
     * @return - The resulting expression.
     * @throws EvalException - If the contents cannot be handled.
     */
    public final Expression simplify() throws EvalException
    {
        // Applies sin to the simplified contents. The chain-rule differential is in
        // differentiate.
        return new SinFunction(inner.simplify());
    }

    /**
     * Result of times(inner' dx, cos(inner))
     *
     * @return differential
     */
    public final Expression differentiate() throws EvalException
    {
        // d sin(u) = u' cos(u). For u = 2x at x = 0 this is 2 * 1 = 2.
        return ExpressionParser.times(inner.differentiate(), new CosFunction(inner));
    }

    /**
     * Returns a new instance of this wrapper.
     *
     * @return new instance
     */
    public final Expression newInstance()
    {
        // Template copy whose contents are an identity expression.
        return new SinFunction(new IdentityExpr());
    }
}
