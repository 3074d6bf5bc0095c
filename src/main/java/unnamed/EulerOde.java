/*
 * Models the Euler-type equation a x² y'' + b x y' + c y = forcing for a numerical solver. prepare
 * reads a, b, c and the initial point from the screen into the canvas, refresh copies the
 * coefficients into fields, and evaluate uses those fields to return y''.
 */
package unnamed;

/**
 * EulerOde - embodies a second-order ODE of Euler type: a x^2 y'' + b x y' + c y.
 */
final class EulerOde extends SeriesBase
{

    private double secondCoeff, firstCoeff, zeroCoeff;

    private final OdeSolverCanvas canvas;

    EulerOde(final OdeSolverCanvas canvas)
    {
        super(canvas);
        this.canvas = canvas;
    }

    final int getOrder()
    {
        return 2;
    }

    final boolean isSingular()
    {
        return true;
    }

    /**
     * evaluate reads these cached copies, so coefficient changes on the canvas show up only after
     * refresh.
     */
    final void refresh()
    {
        secondCoeff = canvas.coefficientsA[0].value;
        firstCoeff = canvas.coefficientsA[1].value;
        zeroCoeff = canvas.coefficientsA[2].value;
    }

    /**
     * Solves the equation for y'', with y[0] as y and y[1] as y'. For example, a=1, b=0, c=0, x=2
     * and derivative=4 give -(0-4)/4 = 1; the x² divisor leaves the result undefined at x = 0.
     */
    final double evaluate(double x, double[] y,
                                          double derivative)
    {
        return -(firstCoeff * y[1] * x + zeroCoeff * y[0] - derivative) /
                (secondCoeff * x * x);
    }

    final String getSymbol()
    {
        return "ax\u00b2 y'' + bx y' + c y";
    }

    /**
     * Non-numeric screen text makes Double.parseDouble throw NumberFormatException.
     */
    final void prepare()
    {
        canvas.coefficientsA[0].setState("a",
                Double.parseDouble(canvas.screen.readLine(1)), 0);

        canvas.coefficientsA[1].setState("b",
                Double.parseDouble(canvas.screen.readLine(2)), 0);

        canvas.coefficientsA[2].setState("c",
                Double.parseDouble(canvas.screen.readLine(3)), 0);

        canvas.setInitialPoint(
                Double.parseDouble(
                        canvas.screen.readLine(canvas.screen.scrollOffset - 2)),
                Double.parseDouble(
                        canvas.screen.readLine(canvas.screen.scrollOffset - 1)));
    }

    final String[] getParameterNames()
    {
        return new String[]
                {
                        "a", "b", "c"
                };
    }

    final SeriesBase next()
    {
        return new DampedPendulum(canvas);
    }
}
