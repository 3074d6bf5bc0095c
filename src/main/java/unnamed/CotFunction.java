/*
 * Wraps an inner expression in cotangent. It prints as cot(...) and evaluates as the reciprocal of
 * Math.tan of the inner value.
 */
package unnamed;

final class CotFunction extends WrappedFunction {

    CotFunction(Expression a) {
        super(a);
    }

    
    public final String toString() {
        return (new StringBuffer()).append("cot(").append(super.inner.toString()).append(")").toString();
    }

    public final double evaluate(double d) {
        // Where the tangent is exactly zero, double division gives an infinite value rather than
        // throwing.
        return 1 / Math.tan(super.inner.evaluate(d));
    }

    public final Expression simplify() throws EvalException {
        return new CotFunction(super.inner.simplify());
    }

    public final Expression differentiate() throws EvalException {
        // Chain rule: d/dx cot(u) = -u'·csc²(u), with csc² built as a PowerFunction of the
        // cosecant and ConstantTwo.
        return ExpressionParser.times(ExpressionParser.times(new MinusOneFunction(), super.inner.differentiate()),
                new PowerFunction(new CosecantFunction(super.inner), new ConstantTwo()));
    }

    public final Expression newInstance() {
        return new CotFunction(new IdentityExpr());
    }
}
