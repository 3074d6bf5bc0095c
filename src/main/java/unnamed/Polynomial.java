/*
 * Truncated power series of fixed degree, in which coefficients[i] multiplies x^i. The arithmetic
 * methods each return a new polynomial of this one's degree and drop higher terms. They read the
 * other operand's coefficients up to this degree, so that operand must have at least as many. The
 * coefficients can also be turned into an expression tree or checked for infinities and NaN.
 */
package unnamed;

public final class Polynomial
{
 public double[] coefficients;
 /**
  * Highest power kept; the coefficient array always has degree + 1 entries.
  */
 public int      degree;
 
 public Polynomial(int degree)
 {
  this(degree, 0.0);
 }
 
 public Polynomial(int degree, double fill)
 {
  this.degree = degree;
  
  this.coefficients = new double[degree + 1];
  
  for (int i = 0; i <= degree; i++)
   this.coefficients[i] = fill;
 }
 
 /**
  * Reads that.coefficients up to this degree, so a shorter operand raises
  * ArrayIndexOutOfBoundsException.
  */
 public final Polynomial add(Polynomial that)
 {
  Polynomial result = new Polynomial(this.degree);
  
  for (int i = 0; i <= this.degree; i++)
        result.coefficients[i] = this.coefficients[i] + 
                                          that.coefficients[i];
  
  return result;
 }
 
 public final Polynomial scale(double factor)
 {
  Polynomial result = new Polynomial(this.degree);
  
  for (int i = 0; i <= this.degree; i++)
   result.coefficients[i] = factor * this.coefficients[i];
  
  return result;
 }
 
 // Product truncated to this polynomial's degree.
 public final Polynomial multiply(Polynomial that)
 {
  // Cauchy product cut at this degree: at degree 1, (1 + x) times (1 + x) gives 1 + 2x, and the x²
  // term is dropped.
  Polynomial result = new Polynomial(this.degree);
  
  for (int k = 0; k <= this.degree; k++)
  {
   double m = 0.0;
   
   for (int j = 0; j <= k; j++)
   {
    double n = this.coefficients[j] * that.coefficients[k - j];
    m += n;
   }
   
   result.coefficients[k] = m;
  }
  
  return result;

 }
 
 public final Polynomial copy()
 {
  Polynomial result = new Polynomial(this.degree);
  
  for (int i = 0; i <= this.degree; i++)
   result.coefficients[i] = this.coefficients[i];
  
  return result;
 }
 
 // Substitutes the given polynomial, without its constant term, into this one,
 // truncated to this polynomial's degree.
 public final Polynomial compose(Polynomial that)
 {
  // pnx holds successive powers of that without its constant, starting at the first power; pnxf
  // keeps the first power for repeated multiplication.
  Polynomial pn = new Polynomial(this.degree), pnx = that.copy();
  
  pnx.coefficients[0] = 0.0;
  
  Polynomial pnxf = pnx.copy();
  
  // The constant passes through unchanged because the substituted polynomial has no constant.
  pn.coefficients[0] = this.coefficients[0];
  
  // Example at degree 2: this = 1 + 2x + 3x² and that = x + x² give 1 + 2x + 2x² after i = 1. Then
  // (x + x²)² is cut to x², so the result is 1 + 2x + 5x².
  for (int i = 1; i <= this.degree; i++)
  {
   pn = pn.add(pnx.scale(this.coefficients[i]));
   
   // Stopping here skips computing a power that would never be used.
   if (i == this.degree)
    break;
   
   pnx = pnx.multiply(pnxf);
  }
  
  return pn;
 }

 // Builds an expression for the polynomial in (x - offset), or in x when the offset is zero.
 public final Expression toExpression(double offset)
 {
  Expression expr, rhs;
  
  // A zero offset skips the subtraction node.
  if (offset == 0.0)
   expr = new IdentityExpr();
  else
   expr = new DifferenceExpression(new IdentityExpr(), 
                      new ConstantFunction(offset));
  
  rhs = new ConstantFunction(this.coefficients[0]);
  
  // Each term c_i times expr^i is added onto the running sum, so the tree nests to the left, as in
  // ((c0 + c1·x) + c2·x²).
  for (int i = 1; i <= this.degree; i++)
   rhs = ExpressionParser.add(rhs, 
                              ExpressionParser.times(new ConstantFunction(
                                                                          this.coefficients[i]),
                                                     ExpressionParser.power(expr, 
                                                                            new ConstantFunction(i))));
  
  return rhs;
 }
 
 public final boolean isFinite()
 {
  for (int i = 0; i <= this.degree; i++)
  {
   double t = this.coefficients[i];
   
   // Any infinite or NaN coefficient from 0 to degree makes the result false.
   if (Double.isInfinite(t) || Double.isNaN(t))
    return false;
  }
  
  return true;
 }
}
