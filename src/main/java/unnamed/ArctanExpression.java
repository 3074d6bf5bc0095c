/*
 * Represents atan applied to an inner expression: evaluate takes the inner value and passes it to
 * MathUtil.atan, simplify rebuilds the node around the simplified inner, and differentiate applies
 * the chain rule.
 */
package unnamed;

final class ArctanExpression extends WrappedFunction {
  ArctanExpression(final Expression argument) {
    super(argument);
  }

  public final String toString() {
    return new StringBuffer()
        .append("atan(")
        .append(this.inner.toString())
        .append(")")
        .toString();
  }

  public final double evaluate(final double x) {
    return MathUtil.atan(this.inner.evaluate(x));
  }

  public final Expression simplify() throws EvalException {
    return new ArctanExpression(this.inner.simplify());
  }

  /**
   * Chain rule in the quotient shape of the arctan derivative: the inner derivative over a
   * Constant node plus the inner raised to ConstantTwo.
   */
  public final Expression differentiate() throws EvalException {
    return ExpressionParser.divide(
        this.inner.differentiate(),
       ExpressionParser.add(
            new Constant(),
            new PowerFunction(this.inner, new ConstantTwo())));
  }

  public final Expression newInstance() {
    return new ArctanExpression(new IdentityExpr());
  }
}
