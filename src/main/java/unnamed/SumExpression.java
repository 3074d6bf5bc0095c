/*
 * Left-plus-right node: like-term collection comes from BinaryExpression2, and value, derivative
 * and Taylor series are each taken term by term.
 */
package unnamed;

final class SumExpression extends BinaryExpression2 {
  SumExpression(final Expression left, final Expression right) {
    super(left, right);
  }

  public final String toString() {
    return new StringBuffer()
        .append(this.left.toString())
        .append(" + ")
        .append(ProductExpr.parenthesizeSum(this.right.toString()))
        .toString();
  }

  public final double evaluate(final double x) {
    return this.left.evaluate(x) + this.right.evaluate(x);
  }

  public final Expression differentiate() throws EvalException {
    return ExpressionParser.add(this.left.differentiate(), this.right.differentiate());
  }

  public final Polynomial taylorTerm(final double x, final int order)
      throws EvalException {
    // Taylor series are linear, so the series of a sum is the sum of the operands' series at the
    // same point and order.
    return this.left.taylorTerm(x, order).add(this.right.taylorTerm(x, order));
  }
}
