/*
 * Gives BaseFunction a function read from the solutionCurve samples of an OdeSolverCanvas. x maps
 * to a sample index, clamped to the table, and is scaled by coefficients[1] when coefficients are
 * given.
 */
package unnamed;

final class TableFunction extends BaseFunction {
    private final OdeSolverCanvas result;
    TableFunction(OdeSolverCanvas result){
        super(result);     
        this.result=result;
    }

    final BaseFunction next(){
        return null;
    }
/*** Evaluate function using tabular buffer ***/
    final double evaluate(final double x, final double[] coefficients){
        int i;
        // Example: xMin 0, xRange 2 and 100 samples turn x = 0.5 into index 25. An x outside the
        // range clamps to 0 or 99.
        i=(int)((x-result.xMin)/result.xRange*result.sampleCount);
        if(i<0) i=0;
        if(i>=result.sampleCount) i=result.sampleCount-1;
        
        if(coefficients==null)
            return result.solutionCurve[i];
        else 
            return result.solutionCurve[i]*coefficients[1];
    }

    final String getName(){ return "f(x)y'"; }

    final String[] getVariableNames(){ return new String[]{"?"}; }
}
