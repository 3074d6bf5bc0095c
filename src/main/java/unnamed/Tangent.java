/*
 * Represents tan of an inner expression. evaluate applies Math.tan to the inner value. The
 * derivative multiplies the inner derivative by SecantFunction(inner) raised to ConstantTwo.
 * newInstance returns a fresh node over IdentityExpr.
 */
package unnamed;

final class Tangent extends WrappedFunction {

   Tangent(Expression operand) {
      super(operand);
   }

   public final String toString() {
      return "tan(" + this.inner.toString() + ")";
   }

   public final double evaluate(double x) {
      return Math.tan(this.inner.evaluate(x));
   }

   public final Expression simplify() throws EvalException {
      return new Tangent(this.inner.simplify());
   }

   public final Expression differentiate() throws EvalException {
      return ExpressionParser.times(this.inner.differentiate(), new PowerFunction(new SecantFunction(this.inner), new ConstantTwo()));
   }

   public final Expression newInstance() {
      return new Tangent(new IdentityExpr());
   }
}
