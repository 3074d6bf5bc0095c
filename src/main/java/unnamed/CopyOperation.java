/*
 * BaseFunction of the form h·exp(gx) whose g and h live in the solver's coefficientsB. reset
 * parses them from screen lines into those coefficients, and prepare copies them into fields. Call
 * prepare after reset, because evaluate reads only the cached copies. next moves on to a
 * SampledFunction.
 */
package unnamed;

import SeldeNor.SharedData;

final class CopyOperation extends BaseFunction {

   private double growthRate;
   private double scaleFactor;
   private final OdeSolverCanvas solver;

   CopyOperation(OdeSolverCanvas solver) {
      super(solver);
      this.solver = solver;
   }

   final void prepare() {
      this.growthRate = this.solver.coefficientsB[0].value;
      this.scaleFactor = this.solver.coefficientsB[1].value;
   }

   /**
    * The values array is not read; only x and the two cached coefficients matter.
    */
   final double evaluate(double x, double[] values) {
      // While SharedData.allowInput is set this returns x unchanged. Otherwise it returns
      // h·exp(gx), so g = 0 and h = 2 give 2.
      return SharedData.allowInput ? x : this.scaleFactor * MathUtil.exp(x * this.growthRate);
   }

   final BaseFunction next() {
      return new SampledFunction(this.solver);
   }

   final String getName() {
	  return "h exp(gx)";
   }

   final void reset() {
      this.solver.coefficientsB[0].setState("g", Double.parseDouble(this.solver.screen.readLine(this.solver.equation.getParameterNames().length + 1)), 0);
      this.solver.coefficientsB[1].setState("h", Double.parseDouble(this.solver.screen.readLine(this.solver.equation.getParameterNames().length + 2)), 0);
   }

   final String[] getVariableNames() {
      return new String[]{"g", "h"};
   }
}
