/*
 * Abstract base for two-operand operation expressions; it only forwards both operands to the
 * binary expression base.
 */
package unnamed;

abstract class BinaryOperation extends BinaryExpression
{
 BinaryOperation(Expression p, Expression q)
 {
  super(p, q);
 }
}
