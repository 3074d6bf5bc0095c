/*
 * Supplies a term that scales y by a sampled curve f(x) kept on the canvas. evaluate turns x into
 * an index into solutionCurve and returns that entry, multiplied by y when dependent values are
 * given.
 */
package unnamed;

import SeldeNor.SharedData;

/**
 * TableWave - f(x)y, where f(x) is looked up in the solution table.
 */
final class TableWave extends BaseFunction
{

    private final OdeSolverCanvas canvas;

    TableWave(final OdeSolverCanvas canvas)
    {
        super(canvas);
        this.canvas = canvas;
    }

    final BaseFunction next()
    {
        return new TableFunction(canvas);
    }

    final double evaluate(double x, final double[] depvars)
    {
        // This maps xMin..xMin+xRange onto 0..sampleCount. For example, xMin=0, xRange=10,
        // sampleCount=100 and x=2.55 give 25.5, which truncates to 25; x=10 gives 100, which is
        // clamped to 99 below.
        int index = (int) ((x - canvas.xMin) / canvas.xRange * canvas.sampleCount);

        if (index < 0)
        {
            index = 0;
        }

        if (index >= canvas.sampleCount)
        {
            index = canvas.sampleCount - 1;
        }

        if (SharedData.skipScaling)
        {
            return x;
        }

        // A null depvars returns f(x) alone; otherwise it returns f(x) times y, taken from
        // depvars[0].
        if (depvars == null)
        {
            return canvas.solutionCurve[index];
        }
        else
        {
            return canvas.solutionCurve[index] * depvars[0];
        }
    }

    final String getName()
    {
        return "f(x)y";
    }

    final String[] getVariableNames()
    {
        return new String[]
                {
                        "?"
                };
    }
}
