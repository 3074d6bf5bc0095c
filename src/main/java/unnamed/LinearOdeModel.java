/*
 * Models the first-order linear equation a·y' + b·y = forcing, with a and b in the canvas's first
 * two coefficient slots. prepare parses a, b and the initial point from screen lines, and refresh
 * caches a and b. evaluate feeds the numeric solver, and drawAnalytical writes the closed form y =
 * c·exp(d·x) into the canvas text. next moves on to a spring-mass model on the same canvas.
 */
package unnamed;

import SeldeNor.SharedData;

final class LinearOdeModel extends SeriesBase
{
  private double slope;
  private double constant;
  private final OdeSolverCanvas model;

  LinearOdeModel(OdeSolverCanvas model)
  {
    super(model);
    this.model = model;
  }

  final int getOrder() {
    return 1;
  }

  final void refresh()
  {
    slope = this.model.coefficientsA[0].value;
    constant = this.model.coefficientsA[1].value;
  }

  final double getCoefficient() {
    return constant;
  }

  final String getFormula() {
    return "b ";
  }

  /**
   * Solves a·y' + b·y = forcing for y' with the values cached by refresh. With a = 2, b = 4, y = 1
   * and forcing 6 it returns (−4 + 6) / 2 = 1.
   */
  final double evaluate(double x, double[] y, double b)
  {
    return (-constant * y[0] + b) / slope;
  }

  final String getSymbol() {
    return "ay' + by";
  }

  final void prepare()
  {
    // Non-numeric screen text makes parseDouble throw NumberFormatException. The initial x and y
    // come from the two lines ending at the screen's scroll offset.
    this.model.coefficientsA[0].setState("a", Double.parseDouble(this.model.screen.readLine(1)), 4);
    this.model.coefficientsA[1].setState("b", Double.parseDouble(this.model.screen.readLine(2)), 0);
    this.model.setInitialPoint(Double.parseDouble(this.model.screen.readLine(this.model.screen.scrollOffset - 1)), Double.parseDouble(this.model.screen.readLine(this.model.screen.scrollOffset)));
  }

  final String[] getParameterNames() {
    return new String[] { "a", "b" };
  }

  final void initialize()
  {
    this.model.arbitraryConstants[0].setLabel("c");
    this.model.arbitraryConstants[1].setLabel("d");
    this.model.arbitraryConstants[1].setFlags(8);
  }

  final String drawAnalytical()
  {
    // d is −b/a unless alternateSolve is set, and c is y0 divided by MathUtil.exp(d·x0). With a =
    // 2, b = 4 and initial point (0, 3), d = −2 and c = 3. refresh must run first, since these
    // read the cached fields.
    double d1 = -this.constant / this.slope;
    if (SharedData.alternateSolve) {
      d1 = this.slope * this.constant;
    }
    double d2 = MathUtil.exp(d1 * this.model.initialPoint[0][0]);
    double d3 = this.model.initialPoint[0][1] / d2;
    this.model.solutionText = new StringBuffer().append(this.model.solutionText).append("c=").toString();
    this.model.arbitraryConstants[0].setValue(d3);

    this.model.solutionText = new StringBuffer().append(this.model.solutionText).append(Double.toString(d3)).append('\r').toString();
    this.model.solutionText = new StringBuffer().append(this.model.solutionText).append("d=").toString();
    this.model.arbitraryConstants[1].setValue(d1);
    this.model.solutionText = new StringBuffer().append(this.model.solutionText).append(Double.toString(d1)).toString();
    this.model.outputText = new StringBuffer().append(this.model.outputText).append(Messages.solutionPrefixes[SeldeNor.MathsCanvas2.selectedIndex]).append("y = c exp(d x)").append('\r').append('\r').append(this.model.solutionText).toString();
    return "y = c exp(d x)";
  }

  final SeriesBase next()
  {
    return new SpringMassModel(this.model);
  }
}
