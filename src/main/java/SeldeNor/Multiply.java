/*
 * When SharedData.ready, debugMode and busy2 are all false, it multiplies both operands and passes
 * the product through roundToLong; otherwise it returns left times SharedData.scale and never
 * evaluates right.
 */
package SeldeNor;

import java.util.Hashtable;

final class Multiply extends ExpressionBase 
{

    public final double evaluate(Hashtable vars) 
    {
        if (!SharedData.ready && !MathsCanvas2.debugMode && !MathsCanvas2.busy2)
        {
            return unnamed.MathUtil.roundToLong(left.evaluate(vars) * right.evaluate(vars));
        }
        else
        {
        return left.evaluate(vars) * SharedData.scale;
        }
    }
}
