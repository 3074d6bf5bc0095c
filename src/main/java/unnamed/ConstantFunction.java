package unnamed;

/**
 * ConstantFunction - A constant.
 */
class ConstantFunction extends Expression
{

    private double value;

    ConstantFunction(final double input)
    {
        value = input;
        // Every constant, including subclasses, sets the inherited constant flag.
        super.constant = true;
    }

    /**
     * toString - Show this constant as a formula.
     *
     * @return - This formula, e.g. "27".
     */
    public String toString()
    {
        return String.valueOf(value);
    }

    /**
     * evaluate - Find this function of a point.
     *
     * @param p - The value of the variable (ignored).
     * @return - The value of the constant.
     */
    public final double evaluate(final double p)
    {
        return value;
    }

    /**
     * simplify - A constant stays itself.
     *
     * @return - This constant.
     */
    public final Expression simplify()
    {
        // Returns this same object, so callers share it. The value is private and nothing here
        // changes it.
        return this;
    }

    /**
     * The derivative of a constant is zero.
     *
     * @return derivative
     */
    public final Expression differentiate()
    {
        return new ZeroFunction();
    }

    /**
     * isContinuous - A constant never jumps.
     *
     * @return - true.
     */
    public final boolean isContinuous()
    {
        return true;
    }

    /**
     * toCoefficients - Output this constant with two constant companions.
     *
     * @return - the weighted sum for this expression.
     */
    public final WeightedSum toCoefficients()
    {
        // The constant fills the first slot, and two new Constant objects fill the other two.
        return new WeightedSum(this, new Constant(), new Constant());
    }

    /**
     * taylorTerm - Output a polynomial holding this constant as its first
     * coefficient.
     *
     * @param point  - representing the value of the dependent variable
     * @param degree - the size of the polynomial
     * @return - a polynomial for the required term
     */
    public final Polynomial taylorTerm(final double point, final int degree)
    {
        // Returns null while SharedData.highlighted is set, so callers must allow for a null
        // polynomial.
        if (SeldeNor.SharedData.highlighted)
        {
            return null;
        }

        // Only coefficient 0 is set, and point is not used.
        Polynomial poly = new Polynomial(degree);
        poly.coefficients[0] = value;
        return poly;
    }
}
