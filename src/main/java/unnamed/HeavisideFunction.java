package unnamed;

final class HeavisideFunction extends BaseFunction
{
  /** Height of the step. */
  private double level;
  private final OdeSolverCanvas model;

  HeavisideFunction(OdeSolverCanvas model)
  {
    super(model);
    this.model = model;
  }

  /**
   * Set up calculation fixed values.
   */
  final void prepare()
  {
    // The level is cached here, so evaluate sees a new value only after prepare runs again.
    this.level = this.model.coefficientsB[0].value;
  }

  /**
   * Evaluate the corresponding function and return that value.
   *
   * @param x position at which to calculate the Heaviside function.
   * @param coefficients not used by this function.
   * @return the value of this function at 'x'.
   */
  final double evaluate(double x, double[] coefficients)
  {
    // The comparison is strict, so x = 0 gives 0.
    if (x > 0)
      return this.level;
    else
      return 0;
  }

  final String getName()
  {
    return "h H(x)";
  }

  final BaseFunction next()
  {
    return new SquareWaveSeries(this.model);
  }

  final void reset()
  {
    // The value comes from the screen entry after the parameter names. Text that is not a number
    // makes parseDouble throw.
    this.model.coefficientsB[0].setState("h", Double.parseDouble(this.model.screen.readLine(this.model.equation.getParameterNames().length + 1)), 0);
  }

  final String[] getVariableNames()
  {
    String[] componentTitles = new String[1];
    componentTitles[0] = "h";

    return componentTitles;
  }
}
