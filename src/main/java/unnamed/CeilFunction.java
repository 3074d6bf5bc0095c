/*
 * Wraps an expression and returns the ceiling of its value, keeping the previous result so that
 * isContinuous reports whether the last two evaluations gave the same integer.
 */
package unnamed;

final class CeilFunction extends WrappedFunction {
    private boolean converged = true;
    private boolean firstCall = true;
    private double previousValue;
    private double currentValue;

    CeilFunction(Expression term) {
        super(term);
    }

    public final String toString() {
        return "Ceil(" + super.inner.toString() + ")";
    }

    public final double evaluate(double angle) {
        this.currentValue = Math.ceil(super.inner.evaluate(angle));
        if (this.firstCall) {
            this.firstCall = false;
        } else {
            // The first call only records a value and leaves converged true; each later call
            // compares. Example: inner values 1.2 then 1.7 both give 2, so converged stays true; a
            // next inner 2.1 gives 3 and sets it false.
            this.converged = (this.previousValue == this.currentValue);
        }
        this.previousValue = this.currentValue;
        return this.currentValue;
    }

    public final Expression simplify() throws EvalException {
        return new CeilFunction(super.inner.simplify());
    }

    public final boolean isContinuous() {
        return this.converged;
    }

    public final Expression differentiate() throws EvalException {
        throw new EvalException("Derivative of Ceil not available");
    }

    public final Expression newInstance() {
        return new CeilFunction(new IdentityExpr());
    }
}
