package unnamed;

final class DerivativeEquation extends SeriesBase {

   private final OdeSolverCanvas canvas;
   private double product;

   DerivativeEquation(OdeSolverCanvas canvas) {
      super(canvas);
      this.canvas = canvas;
   }

   final int getOrder() {
      return 2;
   }

   final double getRange() {
      return 2.0;
   }

   final void refresh() {
      this.product = this.canvas.coefficientsA[0].value;
      // The right side uses p before the multiply, so the result is p(p+1); p = 2 gives 6.
      this.product *= this.product + 1.0;
   }

   final double evaluate(double x, double[] y, double rhs) {
      // y[0] is y and y[1] is y'. At x = ±1 the divisor 1 − x² is zero, so the double result is
      // infinite or NaN.
      return -(-2.0 * x * y[1] + this.product * y[0] - rhs) / (1.0 - x * x);
   }

   final String getSymbol() {
      return "(1-x\u00b2)y\'\' -2xy\' + p(p+1)y";
   }

   final void prepare() {
      this.canvas.coefficientsA[0].setState("p", Double.parseDouble(this.canvas.screen.readLine(1)), 1);
      this.canvas.setInitialPoint(Double.parseDouble(this.canvas.screen.readLine(this.canvas.screen.scrollOffset - 2)), Double.parseDouble(this.canvas.screen.readLine(this.canvas.screen.scrollOffset - 1)));
   }

   final String[] getParameterNames() {
      return new String[]{"p"};
   }

   final SeriesBase next() {
      return new HermiteEquation(this.canvas);
   }
}
