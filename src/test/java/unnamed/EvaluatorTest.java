/*
 * Tests two evaluators. FunctionEvaluator is set up with setVariable, setExpression and checkInput
 * before evaluate, and reports failures through hasError and getErrorMessage while evaluate
 * returns 0.0. ExpressionEvaluator's toPostfix text goes with a Hashtable of variable values to
 * the static evaluate, which returns NaN and writes the unknown names into a StringBuffer;
 * toPostfix marks a syntax error with a leading '?'.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** The RPN evaluator (FunctionEvaluator) and the postfix evaluator (ExpressionEvaluator). */
public class EvaluatorTest {
  /**
   * The variable is set before checkInput, because checkInput flags names it does not know, as y
   * is flagged below.
   */
  private static FunctionEvaluator rpn(String text, double x) {
    FunctionEvaluator f = new FunctionEvaluator();
    f.setVariable("x", x);
    f.setExpression(text);
    f.checkInput();
    return f;
  }

  @Test
  public void rpnEvaluatesWithVariable() {
    assertEquals(15.0, rpn("2*x^2-3", 3).evaluate(), 1e-12);
    // Subtraction groups from the left: (8 - 3) - 2 = 3, not 8 - (3 - 2) = 7.
    assertEquals(3.0, rpn("8-3-2", 0).evaluate(), 0);
    // Power binds tighter than unary minus: -(2^2) = -4.
    assertEquals(-4.0, rpn("-x^2", 2).evaluate(), 0);
    assertEquals(1.0, rpn("sin(x)+cos(0)", 0).evaluate(), 1e-15);
    assertEquals(2.0, rpn("log(100)", 0).evaluate(), 1e-14);
    // fuzzy if: cond*a + (1-cond)*b
    assertEquals(5.0, rpn("if(x>=2, 5, 7)", 2).evaluate(), 0);
    // With x = 1 the condition is 0, so 0*5 + 1*7 = 7.
    assertEquals(7.0, rpn("if(x>=2, 5, 7)", 1).evaluate(), 0);
    // Each comparison gives 1 for true, and 1 and 1 gives 1.
    assertEquals(1.0, rpn("x<2 and x!=0", 1).evaluate(), 0);
  }

  @Test
  public void rpnReportsErrors() {
    FunctionEvaluator f = rpn("2*y", 1);
    assertTrue(f.hasError());
    assertEquals("invalid operator: y", f.getErrorMessage());
    assertTrue(rpn("(x+1", 1).hasError());
    // an operator without its second operand fails when evaluated
    f = rpn("x+", 1);
    // checkInput accepts the text, and the error shows only when evaluate runs out of operands.
    assertEquals(0.0, f.evaluate(), 0);
    assertEquals("invalid expression", f.getErrorMessage());
    f = new FunctionEvaluator();
    f.setExpression("1");
    f.checkInput();
    // No setVariable call was made, so checkInput fails even though the expression uses no
    // variable.
    assertEquals("no variable(s) defined", f.getErrorMessage());
    assertEquals(0.0, f.evaluate(), 0);
  }

  @Test
  public void postfixEvaluatesWithVariable() {
    String postfix = new ExpressionEvaluator().toPostfix("2*y^2+sqrt(y)-ln(exp(1))");
    Hashtable vars = new Hashtable();
    vars.put("y", new Double(4));
    StringBuffer missing = new StringBuffer();
    // With y = 4: 2*16 + 2 - ln(e) = 32 + 2 - 1 = 33.
    assertEquals(33.0, ExpressionEvaluator.evaluate(postfix, vars, missing), 1e-12);
    assertEquals(9.0, ExpressionEvaluator.evaluate(new ExpressionEvaluator().toPostfix("1+2*y"), vars, missing), 0);
    assertTrue(Double.isNaN(ExpressionEvaluator.evaluate(new ExpressionEvaluator().toPostfix("z+1"), vars, missing)));
    assertEquals("z", missing.toString());
    assertEquals('?', new ExpressionEvaluator().toPostfix("(y+1").charAt(0));
    assertEquals("? empty parentheses", new ExpressionEvaluator().toPostfix("sin()"));
  }
}
