package unnamed;

/**
 * Pulse of height h on [0, g), built from coefficientsB g and h held in the plot's first two
 * parameter slots.
 */
final class PulseFunction extends BaseFunction {
   private double gValue;
   private double hValue;
   private final OdeSolverCanvas plot;

   PulseFunction(OdeSolverCanvas plot) {
      super(plot);
      this.plot = plot;
   }

   /**
    * Copies g and h into fields so that evaluate reads them without going back to the shared
    * parameter array.
    */
   final void prepare() {
      Parameter gVariable;
      this.gValue = (gVariable = this.plot.coefficientsB[0]).value;
      Parameter hVariable;
      this.hValue = (hVariable = this.plot.coefficientsB[1]).value;
   }

   /**
    * The interval is half-open: with g=2 and h=3, x=0 gives 3 and x=2 gives 0. If g is 0 or less,
    * the result is always 0.
    */
   final double evaluate(double x, double[] args) {
      return !(x < 0.0D) && x < this.gValue ? this.hValue : 0.0D;
   }

   final BaseFunction next() {
      return new HeavisideFunction(this.plot);
   }

   final String getName() {
      return "h(H(x-g)-H(x))";
   }

   final void reset() {
      // The g and h input fields come right after one field per equation variable. With 2 variables
      // they are fields 3 and 4. Non-numeric text throws NumberFormatException.
      this.plot.coefficientsB[0].setState("g", Double.parseDouble(this.plot.screen.readLine(this.plot.equation.getParameterNames().length + 1)), 0);
      this.plot.coefficientsB[1].setState("h", Double.parseDouble(this.plot.screen.readLine(this.plot.equation.getParameterNames().length + 2)), 0);
   }

   final String[] getVariableNames() {
      return new String[]{"g", "h"};
   }
}
