/*
 * Defines the second-order Hermite equation for the ODE solver. prepare reads n and the initial
 * point from the screen, refresh copies n into a field, and evaluate uses that field to give y''
 * from the current y and y'.
 */
package unnamed;

final class HermiteEquation extends SeriesBase {
  private double n;

  private final OdeSolverCanvas app;

  HermiteEquation(final OdeSolverCanvas odeSolverCanvas) {
    super(odeSolverCanvas);
    this.app = odeSolverCanvas;
  }

  final int getOrder() {
    return 2;
  }

  final double getRange() {
    return 4.0D;
  }

  final void refresh() {
    this.n = this.app.coefficientsA[0].value;
  }

  /**
   * Rearranged y'' = 2x·y' − 2n·y + forcing, where state[0] is y and state[1] is y'.
   * refresh must run first so n is current.
   */
  final double evaluate(final double x, final double[] state, final double forcing) {
    return x * 2.0D * state[1] - 2.0D * this.n * state[0] + forcing;
  }

  final String getSymbol() {
    return "y''-2xy'+2ny";
  }

  /**
   * Throws NumberFormatException if a screen line is not a number. Flag 1 is Parameter's
   * non-negative bit, so a negative n is stored with its sign flipped. The initial point comes
   * from the two lines just above scrollOffset.
   */
  final void prepare() {
    this.app.coefficientsA[0].setState(
        "n",
        Double.parseDouble(this.app.screen.readLine(1)),
        1);

    this.app.setInitialPoint(
        Double.parseDouble(this.app.screen.readLine(this.app.screen.scrollOffset - 2)),
        Double.parseDouble(this.app.screen.readLine(this.app.screen.scrollOffset - 1)));
  }

  final String[] getParameterNames() {
    return new String[] {"n"};
  }

  final SeriesBase next() {
    return new EulerOde(this.app);
  }
}
