package SeldeNor;

import java.util.Hashtable;

/**
 * The range of "plot(a,b,f)": f is sampled from lowerBound to upperBound.
 */
final class Assignment2 implements Expression
{
    Expression lowerBound;
    Expression upperBound;

    public final double evaluate(Hashtable vars)
    {
        return lowerBound.evaluate(vars);
    }
}
