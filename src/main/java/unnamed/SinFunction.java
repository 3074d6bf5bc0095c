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
     * derivative - Apply this function to the derivative of the contents.
     *
     * @return - The resulting expression.
     * @throws FunctionException - If the contents cannot be handled.
     */
    public final Expression derivative() throws FunctionException
    {
        // Applies sin to the derivative of the contents. The chain-rule differential is in
        // derivativeTerms.
        return new SinFunction(inner.derivative());
    }

    /**
     * Result of times(inner' dx, cos(inner))
     *
     * @return differential
     */
    public final Expression derivativeTerms() throws FunctionException
    {
        // d sin(u) = u' cos(u). For u = 2x at x = 0 this is 2 * 1 = 2.
        return ExpressionParser.times(inner.derivativeTerms(), new CosFunction(inner));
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
