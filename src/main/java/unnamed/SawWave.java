/*
 * Produces a sawtooth term h Saw(gx). reset reads g and h from the screen into the canvas, prepare
 * turns them into a period and an amplitude, and evaluate uses those two fields.
 */
package unnamed;

import SeldeNor.SharedData;

/**
 * SawWave - h Saw(gx), a sawtooth wave with g, h fixed real constants.
 */
final class SawWave extends BaseFunction
{

    private double period, amplitude;
    private final OdeSolverCanvas canvas;

    SawWave(final OdeSolverCanvas canvas)
    {
        super(canvas);
        this.canvas = canvas;
    }

    final void prepare()
    {
        // The period is 2π/g, so g=1 gives about 6.2832.
        period = 6.2831853 / canvas.coefficientsB[0].value;
        amplitude = canvas.coefficientsB[1].value;
    }

    final double evaluate(double variable, final double[] point)
    {
        // Java's % keeps the sign of the dividend. The ramp below maps 0..period onto -1..1; for
        // example, g=1 and x=0 give 100 % 6.2832 ≈ 5.7522, then 2·5.7522/6.2832 - 1 ≈ 0.831, times
        // h.
        double newValue = (variable + 100.0) % period;

        if (SharedData.skipScaling)
        {
            return newValue;
        }
        else
        {
            newValue = 2.0 * newValue / period - 1.0;
            return amplitude * newValue;
        }
    }

    final String getName()
    {
        return "h Saw(gx)";
    }

    final BaseFunction next()
    {
        return new TriangleWave(canvas);
    }

    final void reset()
    {
        canvas.coefficientsB[0].setState("g",
                Double.parseDouble(
                        canvas.screen.readLine(canvas.equation.getParameterNames().length +
                                1)), 0);

        canvas.coefficientsB[1].setState("h",
                Double.parseDouble(
                        canvas.screen.readLine(canvas.equation.getParameterNames().length +
                                2)), 0);
    }

    final String[] getVariableNames()
    {
        return new String[]
                {
                        "g", "h"
                };
    }
}
