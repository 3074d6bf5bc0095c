/*
 * Binds variableName to the expression object itself, not its result, in vars, then returns that
 * expression's evaluation.
 */
package SeldeNor;

import java.util.Hashtable;

final class Assignment implements Expression 
{

    String variableName;
    Expression valueExpression;

    public final double evaluate(Hashtable vars) 
    {
        vars.put(variableName, valueExpression);
        return valueExpression.evaluate(vars);
    }
}
