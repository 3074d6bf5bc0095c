/*
 * Function named f(x) that looks x up in the owner's solutionCurve table, or returns x unchanged
 * while SharedData.identityMode is set; next gives a TableWave.
 */
package unnamed;

import SeldeNor.SharedData;

final class SampledFunction extends BaseFunction {
   private final OdeSolverCanvas owner;

   SampledFunction(OdeSolverCanvas owner) {
      super(owner);
      this.owner = owner;
   }

   final BaseFunction next() {
      return new TableWave(this.owner);
   }

   final double evaluate(double x, double[] coeffs) {
      // maps x onto the sample table
      int index = (int)((x - this.owner.xMin) / this.owner.xRange * (double)this.owner.sampleCount);
      if (SharedData.identityMode) {
         return x;
      } else {
         if (index < 0) {
            index = 0;
         }

         if (index >= this.owner.sampleCount) {
            index = this.owner.sampleCount - 1;
         }

         return this.owner.solutionCurve[index];
      }
   }

   final String getName() {
      return "f(x)";
   }

   final String[] getVariableNames() {
      return new String[]{"?"};
   }
}
