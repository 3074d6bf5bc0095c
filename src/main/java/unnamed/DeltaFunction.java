/*
 * Wraps an inner expression: evaluate gives 0.0 wherever the inner value is nonzero and NaN where
 * it is exactly zero. It also records whether consecutive evaluations kept the same sign, which
 * isContinuous reports.
 */
package unnamed;

final class DeltaFunction extends WrappedFunction {
    private boolean first = true;
    private boolean increasing = true;
    private double previous;

    DeltaFunction(Expression argument) {
        super(argument);
    }

    public final String toString() {
        return "Delta(" + super.inner.toString() + ")";
    }

    public final double evaluate(double x) {
        if (this.first) {
            this.first = false;
        } else if (this.previous * super.inner.evaluate(x) > 0.0) {
            this.increasing = true;
        } else {
            this.increasing = false;
        }
        this.previous = super.inner.evaluate(x);

        if (super.inner.evaluate(x) != 0.0) {
            return 0.0;
        }
        return Double.NaN;
    }

    public final Expression simplify() throws EvalException {
        return new DeltaFunction(super.inner.simplify());
    }

    public final boolean isContinuous() {
        return this.increasing;
    }

    public final Expression differentiate() throws EvalException {
        throw new EvalException("Derivative of Delta not available");
    }

    public final Expression newInstance() {
        return new DeltaFunction(new IdentityExpr());
    }
}
