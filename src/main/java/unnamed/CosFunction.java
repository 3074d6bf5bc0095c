/*
 * Wraps an inner expression in cosine. It prints as cos(...) and evaluates as Math.cos of the
 * inner value, and simplify rebuilds the same wrapper around the simplified inner expression.
 */
package unnamed;

final class CosFunction extends WrappedFunction {

    CosFunction(Expression a) {
        super(a);
    }

    
    public final String toString() {
        return (new StringBuffer()).append("cos(").append(super.inner.toString()).append(")").toString();
    }

    public final double evaluate(double d) {
        return Math.cos(super.inner.evaluate(d));
    }

    public final Expression simplify() throws EvalException {
        return new CosFunction(super.inner.simplify());
    }

    public final Expression differentiate() throws EvalException {
        // Chain rule: d/dx cos(u) = -u'·sin(u), built as MinusOneFunction times u' times a
        // SinFunction of the same inner expression.
        return ExpressionParser.times(ExpressionParser.times(new MinusOneFunction(), super.inner.differentiate()), new SinFunction(super.inner));
    }

    public final Expression newInstance() {
        return new CosFunction(new IdentityExpr());
    }
}
