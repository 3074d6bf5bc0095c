/*
 * Natural log node: evaluate returns NaN for a non-positive inner value instead of calling
 * MathUtil.ln, and differentiate gives u'/u.
 */
package unnamed;

final class LnExpression extends WrappedFunction {
  LnExpression(final Expression argument) {
    super(argument);
  }

  public final String toString() {
    return new StringBuffer()
        .append("ln(")
        .append(this.inner.toString())
        .append(")")
        .toString();
  }

  public final double evaluate(final double x) {
    return this.inner.evaluate(x) <= 0.0D
        ? Double.NaN
        : MathUtil.ln(this.inner.evaluate(x));
  }

  public final Expression simplify() throws EvalException {
    return new LnExpression(this.inner.simplify());
  }

  /**
   * An AbsFunction inner is unwrapped because ln|u| and ln u share the derivative u'/u; e.g. ln|x|
   * differentiates to 1/x with no absolute value left.
   */
  public final Expression differentiate() throws EvalException {
    Expression argument = this.inner;
    if (this.inner instanceof AbsFunction) {
      argument = ((AbsFunction) this.inner).inner;
    }

   return ExpressionParser.divide(
        argument.differentiate(),
        argument);
  }

  public final Expression newInstance() {
    return new LnExpression(new IdentityExpr());
  }
}
