package unnamed;

final class FloorFunction extends WrappedFunction
{
  private boolean first = true;
  private boolean stable = true;
  private double previous;
  private double value;

  FloorFunction(Expression inner) {
    super(inner);
  }

  public final String toString() {
    return new StringBuffer().append("floor(").append(super.inner.toString()).append(")").toString(); }

  /**
   * Each call compares its floor with the previous call's floor, so isContinuous reflects only the
   * last two calls.
   */
  public final double evaluate(double x) {
    this.value = Math.floor(super.inner.evaluate(x));

    if (this.first) {
      this.first = false;
    } else if (this.previous == this.value) {
      this.stable = true;
    } else {
      this.stable = false;
    }

    this.previous = this.value;
    return this.value;
  }

  /**
   * Returns floor applied to the simplified inner expression, while differentiate throws.
   */
  public final Expression simplify() throws EvalException {
    return new FloorFunction(super.inner.simplify());
  }

  /**
   * Returns true before the second evaluation, since nothing has been compared yet.
   */
  public final boolean isContinuous()
  {
    return this.stable;
  }

  public final Expression differentiate() throws EvalException

  {
    throw new EvalException("Derivative of Floor not available");
  }

  public final Expression newInstance() {
    return new FloorFunction(new IdentityExpr());
  }

}
