/*
 * Wraps an inner expression in the sign function, so evaluate returns -1, 0 or 1. Each evaluate
 * call also keeps the inner value, so isContinuous depends on the order of calls and reflects only
 * the last two. A fresh instance answers true until a second call has been made.
 */
package unnamed;

final class SignFunction extends WrappedFunction {

	SignFunction(final Expression e) {
		super(e);
	}

	public final String toString() {
		return new StringBuffer().append("sgn(").append(inner.toString())
				.append(")").toString();
	}

	private boolean first = true;
	private boolean changed = true;
	private double previous;
	public final double evaluate(double d) {
		if (first) {
			first = false;
		} else if (previous * this.inner.evaluate(d) > 0) {
			changed = true;
		} else if (previous * this.inner.evaluate(d) < 0) {
			changed = false;
		} else if (previous * this.inner.evaluate(d) == 0
				&& previous + this.inner.evaluate(d) == 0) {
			changed = true;
		} else {
			changed = false;
		}

		this.previous = this.inner.evaluate(d);
		if (this.previous < 0)
			return -1;
		else if (this.previous > 0)
			return 1;
		return 0;
	}

	public final Expression simplify() throws EvalException {
		return new SignFunction(this.inner.simplify());
	}

	public final boolean isContinuous() {
		return this.changed;
	}

	public final Expression differentiate() throws EvalException {
		return ExpressionParser.times(this.inner.differentiate(), 
				new DeltaFunction(this.inner)); //TODO check this!
	}

	public final Expression newInstance() {
		return new SignFunction(new IdentityExpr());
	}
}
