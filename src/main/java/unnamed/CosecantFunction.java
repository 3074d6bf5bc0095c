/*
 * Represents csc of an inner expression, evaluated as 1/sin of the inner value, so where the sine
 * is exactly zero the double division gives an infinity.
 */
package unnamed;

final class CosecantFunction extends WrappedFunction {
  CosecantFunction(final Expression outer) {
    super(outer);
  }

  public final String toString() {
    return new StringBuffer()
        .append("csc(")
        .append(this.inner.toString())
        .append(")")
        .toString();
  }

  public final double evaluate(final double x) {
    return 1.0D / Math.sin(this.inner.evaluate(x));
  }

  public final Expression simplify() throws EvalException {
    return new CosecantFunction(this.inner.simplify());
  }

  /**
   * Chain rule for csc: MinusOneFunction times the inner derivative times this node times
   * CotFunction of the same inner, the −u'·csc(u)·cot(u) form.
   */
  public final Expression differentiate() throws EvalException {
    return ExpressionParser.times(
        ExpressionParser.times(
            new MinusOneFunction(),
            this.inner.differentiate()),
        ExpressionParser.times(
            this,
            new CotFunction(this.inner)));
  }

  public final Expression newInstance() {
    return new CosecantFunction(new IdentityExpr());
  }
}
