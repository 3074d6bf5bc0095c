/*
 * Represents left raised to right. evaluate goes through MathUtil.pow and differentiate applies
 * the general power rule. taylorTerm builds the series at a point from the operands' series,
 * choosing among four cases: a constant node, a constant base, a constant exponent and the general
 * case. getVariables spreads the exponent over the base's variable table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

final class PowerFunction extends BinaryExpression {
  PowerFunction(final Expression left, final Expression right) {
    super(left, right);
  }

  public final String toString() {
    return new StringBuffer()
        .append(parenthesize(this.left.toString()))
        .append("^")
        .append(parenthesize(this.right.toString()))
        .toString();
  }

  public final double evaluate(final double x) {
    return MathUtil.pow(this.left.evaluate(x), this.right.evaluate(x));
  }

  /**
   * Wraps text in parentheses when any of + - * / ^ appears outside all brackets, returning at the
   * first one found. E.g. "x+1" becomes "(x+1)", "sin(x)" and "(x+1)" stay as they are, and "-2"
   * becomes "(-2)".
   */
  public static String parenthesize(final String text) {
    final int length = text.length();
    int depth = 0;

    for (int index = 0; index < length; index++) {
      final char currentChar = text.charAt(index);
      if (currentChar == '(') {
        depth++;
      }
      if (currentChar == ')') {
        depth--;
      }

      if (depth == 0 && (currentChar == '+' || currentChar == '-'
          || currentChar == '*' || currentChar == '/' || currentChar == '^')) {
        return new StringBuffer().append("(").append(text).append(")").toString();
      }
    }

    return text;
  }

  public final Expression simplify() throws EvalException {
   return ExpressionParser.power(this.left.simplify(), this.right.simplify());
  }

  /**
   * General power rule for u^v: v·u'·u^(v − Constant) plus v'·ln(u)·u^v, where the second term
   * reuses this node itself as u^v.
   */
  public final Expression differentiate() throws EvalException {
   return ExpressionParser.add(
        ExpressionParser.times(
            ExpressionParser.times(this.right, this.left.differentiate()),
            ExpressionParser.power(this.left, ExpressionParser.subtract(this.right, new Constant()))),
        ExpressionParser.times(
            ExpressionParser.times(this.right.differentiate(), new LnExpression(this.left)),
            this));
  }

  public final Polynomial taylorTerm(final double x, final int order)
      throws EvalException {
    final double baseValue = this.left.evaluate(x);
    final double exponentValue = this.right.evaluate(x);

    // An infinite or NaN base or exponent at x stops the method here, before either operand's
    // series is computed.
    if (Double.isInfinite(baseValue) || Double.isNaN(baseValue)
        || Double.isInfinite(exponentValue) || Double.isNaN(exponentValue)) {
      throw new EvalException(new StringBuffer()
          .append("Function not analytic at ")
          .append(x)
          .toString());
    } else {
      final Polynomial baseSeries = this.left.taylorTerm(x, order);
      final Polynomial exponentSeries = this.right.taylorTerm(x, order);
      // Copies with coefficient 0 cleared hold only how the base and exponent change away from
      // their values at x.
      final Polynomial baseShifted = baseSeries.copy();
      final Polynomial exponentShifted = exponentSeries.copy();
      baseShifted.coefficients[0] = 0.0D;
      exponentShifted.coefficients[0] = 0.0D;
      // When constant is set, only coefficient 0 is filled, with the value at x.
      if (this.constant) {
        final Polynomial result = new Polynomial(order);
        result.coefficients[0] = this.evaluate(x);
        return result;
      } else if (this.left.constant) {
        if (baseValue <= 0.0D) {
          throw new EvalException(new StringBuffer()
              .append("Function not analytic at ")
              .append(x)
              .toString());
        } else {
          // For a constant base b, coefficient i is b^g(x)·(ln b)^i/i!; e.g. b = e with exponent 0
          // at x gives 1, 1, 1/2, 1/6. A base of 0 or less is rejected just above because ln b is
          // undefined there.
          final Polynomial series = new Polynomial(order);
          double logBase = MathUtil.ln(baseValue);
          double remaining = this.evaluate(x);
          double factorial = 1.0D;

          for (int i = 0; i <= order; i++) {
            series.coefficients[i] = remaining / factorial;
            remaining *= logBase;
            factorial *= (double) (i + 1);
          }

          return series.compose(exponentSeries);
        }
      } else {
        // Taylor coefficients of t^c at t = baseValue, found by repeated symbolic differentiation,
        // where c is the exponent's value at x; e.g. base 2 and c 3 give 8, 12, 6, 1.
        Expression expr = new PowerFunction(new IdentityExpr(), new ConstantFunction(exponentValue));
        final Polynomial powerSeries = new Polynomial(order);
        double factorial = 1.0D;

        for (int i = 0; i <= order; i++) {
          powerSeries.coefficients[i] = expr.evaluate(baseValue) / factorial;
          expr = expr.differentiate();
          factorial *= (double) (i + 1);
        }

        if (this.right.constant) {
          // With a constant exponent, only t^c composed with the base series is needed.
          return powerSeries.compose(baseSeries);
        } else if (baseValue <= 0.0D) {
          throw new EvalException(new StringBuffer()
              .append("Function not analytic at ")
              .append(x)
              .toString());
        } else {
          baseShifted.copy();
          Polynomial exponentPower = new Polynomial(order);
          exponentPower.coefficients[0] = 1.0D;
          Polynomial result = new Polynomial(order);

          final Polynomial logSeries = new LnExpression(new IdentityExpr()).taylorTerm(baseValue, order);
          Polynomial derivativeSeries = powerSeries.copy();
          double termFactorial = 1.0D;

          // General case: term k is the t^c series times logSeries to the k-th power, divided by
          // k!, composed with the base series, and then multiplied by the k-th power of the
          // exponent's change. Together these terms follow the expansion u^(c+δ) = u^c·Σ(δ·ln
          // u)^k/k!.
          for (int k = 0; k <= order; k++) {
            final Polynomial term = derivativeSeries.scale(1.0D / termFactorial).compose(baseSeries);
            if (k == 0) {
              result = result.add(term);
            } else {
              result = result.add(exponentPower.multiply(term));
            }

            exponentPower = exponentPower.multiply(exponentShifted);
            derivativeSeries = derivativeSeries.multiply(logSeries);
            termFactorial *= (double) (k + 1);
          }

          return result;
        }
      }
    }
  }

  public final WeightedSum toCoefficients() {
    return this.constant
        ? new WeightedSum(new Constant(), this, new Constant())
        : new WeightedSum(new Constant(), new Constant(), this);
  }

  /**
   * For each entry of the base's table the exponents multiply. An entry that is already a power
   * p^q becomes p^(q·right), e.g. x^2 under ^3 gives x^(2·3). Any other entry e becomes
   * e^(Constant·right). Only the left operand's table is read.
   */
  public final Hashtable getVariables() {
    final Hashtable leftVars = this.left.getVariables();
    final Hashtable result = new Hashtable();
    final Enumeration keys = leftVars.keys();

    while (keys.hasMoreElements()) {
      final String key = (String) keys.nextElement();
      final Expression expr = (Expression) leftVars.get(key);
      final Expression base;
      final Expression exponent;
      if (expr instanceof PowerFunction) {
        base = ((PowerFunction) expr).left;
        exponent = ((PowerFunction) expr).right;
      } else {
        base = expr;
        exponent = new Constant();
      }

      result.put(key, ExpressionParser.power(
          base,
          ExpressionParser.times(exponent, this.right)));
    }

    return result;
  }
}
