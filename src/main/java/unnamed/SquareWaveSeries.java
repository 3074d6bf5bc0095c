/*
 * Gives a square wave of amplitude h and period 2π divided by g, taking g and h from coefficientsB
 * and resetting them from the screen lines after the equation's parameters. next moves on to
 * SinTerm.
 */
package unnamed;

final class SquareWaveSeries extends BaseFunction
{
  private double period,
                 amplitude;
  private final OdeSolverCanvas canvas;


  SquareWaveSeries(OdeSolverCanvas canvas)
  {
    super(canvas);
    this.canvas = canvas;
  }


  final void prepare()
  {
    // 6.2831853 is 2π, so g = 1 gives that period; prepare must run before evaluate.
    period = 6.2831853 / canvas.coefficientsB[0].value;
    amplitude = canvas.coefficientsB[1].value;
  }


  final double evaluate(double h, double[] values)
  {
    // h is shifted by 100 first. With period 4 and h 1.7, 101.7 % 4 = 1.7, which gives
    // +amplitude.
    return ((h + 100) % period > period / 2? -amplitude : amplitude);
  }


  final String getName()
  {
    return "h Square(gx)";
  }


  final BaseFunction next()
  {
    return new SinTerm(canvas);
  }


  final void reset()
  {
    int prevLineIndex = canvas.equation.getParameterNames().length + 1;
    double prevValue = Double.parseDouble(canvas.screen.readLine(prevLineIndex));
    canvas.coefficientsB[0].setState("g", prevValue, 0);
    canvas.coefficientsB[1].setState("h", Double.parseDouble(canvas.screen.readLine(canvas.equation.getParameterNames().length + 2)), 0);
  }


  final String[] getVariableNames()
  {
    return new String[]{ "g", "h" };
  }
}
