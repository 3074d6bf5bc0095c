package SeldeNor;

/**
 * An operation on two operands.
 */
abstract class ExpressionBase implements Expression
{
    Expression left;
    Expression right;
}
