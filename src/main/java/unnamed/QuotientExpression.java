/*
 * Represents left divided by right. It prints with as few brackets as the operators need,
 * evaluates directly, and differentiates by the quotient rule. Its Taylor series comes from a
 * reciprocal series of the denominator, and its coefficient and variable tables are merged through
 * MapMerger.
 */
package unnamed;

import java.util.Hashtable;

public final class QuotientExpression extends BinaryOperation {
  QuotientExpression(final Expression left, final Expression right) {
    super(left, right);
  }

  /**
   * The numerator needs brackets only around a top-level + or −, while the denominator also needs
   * them around * / ^. E.g. left "a*b" with right "c*d" prints "a*b/(c*d)".
   */
  public final String toString() {
    return new StringBuffer()
        .append(parenthesize(this.left.toString()))
        .append("/")
        .append(PowerFunction.parenthesize(this.right.toString()))
        .toString();
  }

  private static String parenthesize(final String source) {
    final int length = source.length();
    int depth = 0;

    for (int index = 0; index < length; index++) {
      final char current = source.charAt(index);
      if (current == '(') {
        depth++;
      }
      if (current == ')') {
        depth--;
      }
      if (depth == 0 && (current == '+' || current == '-')) {
        return new StringBuffer().append("(").append(source).append(")").toString();
      }
    }

    return source;
  }

  public final double evaluate(final double x) {
    return this.left.evaluate(x) / this.right.evaluate(x);
  }

  public final Expression simplify() throws EvalException {
    // Both operands are simplified before their variable tables are taken, merged and summed into
    // one expression.
    final Hashtable leftVars = this.left.simplify().getVariables();
    final Hashtable rightVars = this.right.simplify().getVariables();
    return MapMerger.sumValues(MapMerger.mergeTablesWithDefaults(leftVars, rightVars));
  }

  public final Expression differentiate() throws EvalException {
    // Quotient rule written as u'/v − u·v'/v^ConstantTwo.
    return ExpressionParser.subtract(
        ExpressionParser.divide(this.left.differentiate(), this.right),
        ExpressionParser.divide(
            ExpressionParser.times(this.left, this.right.differentiate()),
            ExpressionParser.power(this.right, new ConstantTwo())));
  }

  public final Polynomial taylorTerm(final double x, final int order)
      throws EvalException {
    // A zero denominator at x throws before any series is built.
    if (this.right.evaluate(x) == 0.0D) {
      throw new EvalException(new StringBuffer()
          .append("Function not analytic at ")
          .append(x)
          .toString());
    } else {
      final Polynomial numerator = this.left.taylorTerm(x, order);
      final Polynomial denominator = this.right.taylorTerm(x, order);
      // 1/d is expanded around d0, the denominator's coefficient 0. reciprocal holds −(d − d0)/d0,
      // and composing it into the polynomial built from 1/d0 gives the series (1/d0)·(1 + r + r² +
      // …). E.g. for d = 2 + s this is 0.5 − 0.25s + 0.125s² and so on.
      final double invConstant = 1.0D / denominator.coefficients[0];
      Polynomial reciprocal = denominator.copy();
      reciprocal = reciprocal.scale(-invConstant);
      reciprocal.coefficients[0] = 0.0D;
      final Polynomial identity = new Polynomial(denominator.degree, invConstant);
      final Polynomial expandedReciprocal = identity.compose(reciprocal);
      return numerator.multiply(expandedReciprocal);
    }
  }

  /**
   * Cross-multiplies the way fractions are divided. The first slot takes left first times right
   * firstWeight, and the fourth takes left firstWeight times right first. The second, third, fifth
   * and sixth slots come from merging the variable tables of matching opposite parts and splitting
   * each result in two.
   */
  public final WeightedSum toCoefficients() {
    final WeightedSum leftCoeffs = this.left.toCoefficients();
    final WeightedSum rightCoeffs = this.right.toCoefficients();
    final Hashtable leftMixed = MapMerger.mergeTables(
        leftCoeffs.second.getVariables(),
        rightCoeffs.secondWeight.getVariables());
    final Hashtable rightMixed = MapMerger.mergeTables(
        leftCoeffs.secondWeight.getVariables(),
        rightCoeffs.second.getVariables());
    final Hashtable[] mergedAxis = MapMerger.mergeSplit(leftMixed, rightMixed);
    final Expression axisExpr1 = MapMerger.sumValues(mergedAxis[0]);
    final Expression axisExpr2 = MapMerger.sumValues(mergedAxis[1]);
    final Hashtable leftZ = MapMerger.mergeTables(
        leftCoeffs.third.getVariables(),
        rightCoeffs.thirdWeight.getVariables());
    final Hashtable rightZ = MapMerger.mergeTables(
        leftCoeffs.thirdWeight.getVariables(),
        rightCoeffs.third.getVariables());
    final Hashtable[] mergedZ = MapMerger.mergeSplit(leftZ, rightZ);
    final Expression zExpr1 = MapMerger.sumValues(mergedZ[0]);
    final Expression zExpr2 = MapMerger.sumValues(mergedZ[1]);
    return new WeightedSum(
        ExpressionParser.times(leftCoeffs.first, rightCoeffs.firstWeight),
        axisExpr1,
        zExpr1,
        ExpressionParser.times(leftCoeffs.firstWeight, rightCoeffs.first),
        axisExpr2,
        zExpr2);
  }

  public final Hashtable getVariables() {
    final Hashtable leftVars = this.left.getVariables();
    final Hashtable rightVars = this.right.getVariables();
    return MapMerger.mergeTablesWithDefaults(leftVars, rightVars);
  }
}
