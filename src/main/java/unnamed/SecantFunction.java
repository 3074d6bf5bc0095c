package unnamed;

final class SecantFunction extends WrappedFunction {
    SecantFunction(Expression inner) {
        super(inner);
    }

    public final String toString() {
        return new StringBuffer().append("sec(").append(operand.toString()).append(")").toString();
    }

    public final double evaluate(double x) {
        double cosVal = Math.cos(operand.evaluate(x));

        // A zero cosine yields an infinity rather than an exception.
        return 1.0 / cosVal;
    }

    public final Expression derivative() throws FunctionException {
        return new SecantFunction(operand.derivative());
    }

    public final Expression derivativeTerms() throws FunctionException {
        // Chain rule: d/dx sec(u) = u'·sec(u)·tan(u).
        return ExpressionParser.times(operand.derivativeTerms(), ExpressionParser.times(this, new Tan(operand)));
    }

    public final Expression newInstance() {
        return new SecantFunction(new IdentityExpr());
    }
}
