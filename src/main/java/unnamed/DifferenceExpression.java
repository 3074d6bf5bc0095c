/*
 * Left-minus-right node: like-term collection comes from BinaryExpression2, and each other
 * operation works on both operands and subtracts.
 */
package unnamed;

final class DifferenceExpression extends BinaryExpression2 {
  DifferenceExpression(final Expression left, final Expression right) {
    super(left, right);
  }

  public final String toString() {
    // The right operand passes through ProductExpr.parenthesizeSum because the minus applies to
    // the whole right side.
    return new StringBuffer()
        .append(this.left.toString())
        .append(" - ")
        .append(ProductExpr.parenthesizeSum(this.right.toString()))
        .toString();
  }

  public final double evaluate(final double x) {
    return this.left.evaluate(x) - this.right.evaluate(x);
  }

  public final Expression differentiate() throws EvalException {
    return ExpressionParser.subtract(this.left.differentiate(), this.right.differentiate());
  }

  public final Polynomial taylorTerm(final double x, final int order)
      throws EvalException {
    final Polynomial a = this.left.taylorTerm(x, order);
    final Polynomial b = this.right.taylorTerm(x, order);
    // Taylor polynomials subtract coefficient by coefficient, done here by adding the right
    // polynomial scaled by −1.
    return a.add(b.scale(-1.0D));
  }
}
