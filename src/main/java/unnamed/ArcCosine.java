/*
 * Represents acos of an inner expression. evaluate runs the inner expression and then
 * MathUtil.acos. simplify and differentiate recurse into the operand and build new trees, and
 * newInstance gives a fresh node over an IdentityExpr operand.
 */
package unnamed;

final class ArcCosine extends WrappedFunction {

   ArcCosine(Expression operand) {
      super(operand);
   }

   public final String toString() {
      return "acos(" + this.inner.toString() + ")";
   }

   public final double evaluate(double x) {
      return MathUtil.acos(this.inner.evaluate(x));
   }

   public final Expression simplify() throws EvalException {
      return new ArcCosine(this.inner.simplify());
   }

   public final Expression differentiate() throws EvalException {
      // Builds (MinusOneFunction × inner′) ÷ SqrtFunction(Constant − inner raised to ConstantTwo),
      // where Constant is 1.0.
      return ExpressionParser.divide(ExpressionParser.times(new MinusOneFunction(), this.inner.differentiate()), new SqrtFunction(ExpressionParser.subtract(new Constant(), new PowerFunction(this.inner, new ConstantTwo()))));
   }

   public final Expression newInstance() {
      return new ArcCosine(new IdentityExpr());
   }
}
