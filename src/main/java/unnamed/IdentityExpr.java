/*
 * The expression x: it evaluates to its own argument, simplifies to itself and is continuous
 * everywhere.
 */
package unnamed;

final class IdentityExpr extends Expression {
   public final String toString() {
      return "x";
   }

   public final double evaluate(double x) {
      return x;
   }

   public final Expression simplify() {
      return this;
   }

   public final Expression differentiate() {
      return new Constant();
   }

   public final boolean isContinuous() {
      return true;
   }

   public final WeightedSum toCoefficients() {
      return new WeightedSum(new Constant(), new Constant(), this);
   }

   /**
    * Expansion around the point x: coefficient 0 is x and coefficient 1 is 1, so order 0 keeps
    * only the value, while x 3 with order 1 gives 3 and 1.
    */
   public final Polynomial taylorTerm(double x, int order) {
      Polynomial result = new Polynomial(order);
      result.coefficients[0] = x;
      if (order > 0) {
         result.coefficients[1] = 1.0D;
      }

      return result;
   }
}
