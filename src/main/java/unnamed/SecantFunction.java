/*
 * Secant of an inner expression: evaluates 1/cos of the inner value, prints as sec(...), and
 * differentiates by the chain rule as inner' · sec · tan.
 */
package unnamed;

final class SecantFunction extends WrappedFunction {
    SecantFunction(Expression inner) {
        super(inner);
    }

    public final String toString() {
        return new StringBuffer().append("sec(").append(inner.toString()).append(")").toString();
    }

    public final double evaluate(double x) {
        double cosVal = Math.cos(inner.evaluate(x));

        // Where cos is zero, double division gives infinity or NaN rather than throwing.
        return 1.0 / cosVal;
    }

    public final Expression simplify() throws EvalException {
        return new SecantFunction(inner.simplify());
    }

    public final Expression differentiate() throws EvalException {
        return ExpressionParser.times(inner.differentiate(), ExpressionParser.times(this, new Tangent(inner)));
    }

    public final Expression newInstance() {
        return new SecantFunction(new IdentityExpr());
    }
}
