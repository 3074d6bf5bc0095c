/*
 * Base for two-operand expressions. It is marked constant only when both operands already are, and
 * reports continuous only when both operands are continuous.
 */
package unnamed;

abstract class BinaryExpression extends Expression {

    Expression left;
    Expression right;

    BinaryExpression(Expression left, Expression right) {
        this.left = left;
        this.right = right;
        if (this.left.constant && this.right.constant) {
            super.constant = true;
        }

    }

    public final boolean isContinuous() {
        return this.left.isContinuous() && this.right.isContinuous();
    }
}
