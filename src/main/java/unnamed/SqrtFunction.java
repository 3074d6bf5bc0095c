package unnamed;

import java.util.Hashtable;

/**
 * SqrtFunction - Square root function: y = sqrt(something).
 * Evaluates to NaN when the contents are negative.
 */
final class SqrtFunction extends WrappedFunction
{

    SqrtFunction(final Expression inner)
    {
        super(inner);
    }

    /**
     * toString - Show this as a formula.
     *
     * @return - This formula, e.g. "(x)^(1/2)".
     */
    public final String toString()
    {
        return "(" + inner.toString() + ")^(1/2)";
    }

    /**
     * evaluate - Find this function of a point.
     *
     * @param parameter - The value of the variable.
     * @return - The value of the function, or NaN for negative contents.
     */
    public final double evaluate(final double parameter)
    {
        // Negative contents give NaN. The contents are evaluated a second time for the root.
        if (inner.evaluate(parameter) < 0.0)
        {
            return Double.NaN;
        }
        else
        {
            return Math.sqrt(inner.evaluate(parameter));
        }
    }

    /**
     * simplify - Express this function as the contents raised to 0.5.
     *
     * @return - The power expression.
     */
    public final Expression simplify()
    {
        // Gives the contents raised to 0.5 through ExpressionParser.power. The chain-rule
        // differential is in differentiate.
        return ExpressionParser.power(inner, new ConstantFunction(0.5));
    }

    /**
     * getVariables - Collect the contents of this function.
     *
     * @return - Hashtable mapping the string form of the contents to this
     * function.
     */
    public final Hashtable getVariables()
    {
        Hashtable result = new Hashtable();
        // Holds a single entry, keyed by the formula text of the contents.
        result.put(inner.toString(), this);
        return result;
    }

    /**
     * Result of divide(0.5 inner' dx, inner^0.5)
     *
     * @return differential
     */
    public final Expression differentiate() throws EvalException
    {
        // d sqrt(u) = 0.5 u' / u^0.5. For u = x^2 at x=3 this is 0.5 * 6 / 3 = 1.
        return ExpressionParser.divide(
                ExpressionParser.times(new ConstantFunction(0.5), inner.differentiate()),
                new PowerFunction(inner, new ConstantFunction(0.5)));
    }

    /**
     * Returns a new instance of this wrapper.
     *
     * @return new instance
     */
    public final Expression newInstance()
    {
        // Template copy whose contents are an identity expression.
        return new SqrtFunction(new IdentityExpr());
    }
}
