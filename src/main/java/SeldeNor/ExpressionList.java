/*
 * Holds the expression array given to the constructor; evaluating it returns 0.0 whatever its
 * items are.
 */
package SeldeNor;

import java.util.Hashtable;

final class ExpressionList implements Expression {
    private Expression[] items;

    ExpressionList(Expression[] items) 
    {
        this.items = items;
    }

    public final double evaluate(Hashtable vars) 
    {
        return 0.0;
    }
}
