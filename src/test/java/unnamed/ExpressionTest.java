/*
 * Parses text with ExpressionParser into an Expression tree and checks evaluate, differentiate
 * followed by simplify, the toString form of a derivative, and the Polynomial coefficients
 * returned by taylorTerm. Malformed text must raise EvalException from parse itself.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Parsing and precedence, derivative plus simplify, Taylor polynomial of the expression tree. */
public class ExpressionTest {
  private static double at(String text, double x) throws EvalException {
    return ExpressionParser.parse(text).evaluate(x);
  }

  /**
   * Every derivative check also checks printing: the simplified derivative's text is parsed again
   * and must give the same value at x.
   */
  private static double derivativeAt(String text, double x) throws EvalException {
    Expression d = ExpressionParser.parse(text).differentiate().simplify();
    // the derivative's text parses back to the same function
    assertEquals(d.evaluate(x), at(d.toString(), x), 1e-12);
    return d.evaluate(x);
  }

  @Test
  public void precedenceAndAssociativity() throws EvalException {
    // 4^2 = 16, times 3 is 48, plus 2 is 50.
    assertEquals(50.0, at("2+3*4^2", 0), 0);
    assertEquals(8.0, at("8/2*2", 0), 0);
    // Powers group from the left here: (2^3)^2 = 64, whereas 2^(3^2) would be 512.
    assertEquals(64.0, at("2^3^2", 0), 0);
    assertEquals(-9.0, at("-x^2", 3), 0);
    assertEquals(0.25, at("sin(x)^2", Math.PI / 6), 1e-15);
    // Brackets and braces group like parentheses: at x = 2, 3 * 2 / 3 = 2.
    assertEquals(2.0, at("[x+1]*{2}/(3)", 2), 1e-15);
    assertEquals(Math.E, at("exp(x)", 1), 1e-15);
    // Function and variable names are matched without regard to case.
    assertEquals(Math.log(5.0), at("LN(X)", 5), 1e-15);
  }

  @Test
  public void malformedTextIsRejected() {
    // The list covers unbalanced parentheses, a minus straight after an operator, a missing
    // operand, a bare exponent, an unknown function and empty text.
    String[] bad = { "(x", "x)", "2*-x", "x+", "2e", "foo(x)", "" };
    for (int i = 0; i < bad.length; i++) {
      try {
        ExpressionParser.parse(bad[i]);
        fail(bad[i]);
      } catch (EvalException expected) {
      }
    }
  }

  @Test
  public void derivatives() throws EvalException {
    assertEquals(12.0, derivativeAt("x^3", 2), 1e-12);
    assertEquals(2.0, derivativeAt("sin(2*x)", 0), 1e-12);
    assertEquals(0.25, derivativeAt("ln(x)", 4), 1e-12);
    // -1 / sqrt(1 - 0.36) = -1 / 0.8 = -1.25.
    assertEquals(-1.25, derivativeAt("acos(x)", 0.6), 1e-12);
    assertEquals(0.5, derivativeAt("atan(x)", 1), 1e-12);
    assertEquals(1.0 / Math.cos(1) / Math.cos(1), derivativeAt("tan(x)", 1), 1e-12);
    assertEquals(0.25, derivativeAt("x/(x+1)", 1), 1e-12);
    assertEquals(7.0, derivativeAt("x*x+3*x", 2), 1e-12);
    // The derivative is -2x / (x^2 + 1)^2, which at 0.5 is -1 / 1.5625 = -0.64.
    assertEquals(-0.64, derivativeAt("1/(x^2+1)", 0.5), 1e-12);
  }

  @Test
  public void taylorPolynomialOfExp() throws EvalException {
    Polynomial p = ExpressionParser.parse("exp(x)").taylorTerm(0, 4);
    double[] expected = { 1, 1, 0.5, 1 / 6.0, 1 / 24.0 };
    // Coefficient i belongs to x^i, and for exp these are 1/i!.
    for (int i = 0; i <= 4; i++) assertEquals(expected[i], p.coefficients[i], 1e-12);
    // composition sin(2x) = 2x - 4x^3/3 and the reciprocal series 1/(1-x) = 1 + x + x^2 + x^3
    Polynomial s = ExpressionParser.parse("sin(2*x)").taylorTerm(0, 3);
    Polynomial r = ExpressionParser.parse("1/(1-x)").taylorTerm(0, 3);
    for (int i = 0; i <= 3; i++) {
      assertEquals(new double[] { 0, 2, 0, -4 / 3.0 }[i], s.coefficients[i], 1e-12);
      assertEquals(1.0, r.coefficients[i], 1e-12);
    }
    // around a = 1 the polynomial is in (x - 1)
    Polynomial q = ExpressionParser.parse("x^2").taylorTerm(1, 3);
    // Around 1, x^2 = 1 + 2(x-1) + (x-1)^2; toExpression(1) rebuilds it in x, so at 2.5 it gives 1
    // + 3 + 2.25 = 6.25.
    assertEquals(6.25, q.toExpression(1).evaluate(2.5), 1e-12);
  }
}
