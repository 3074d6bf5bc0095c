package SeldeNor;

/**
 * Runs the short program the first frame writes into MathsCanvas2.opBuffer.
 */
final class TextParser
{
    private MathsCanvas2 canvas;

    TextParser(MathsCanvas2 canvas)
    {
        this.canvas = canvas;
    }

    /** numberText gets the program's last value, "0" when it cannot run. */
    final void parse()
    {
        try
        {
            MathsCanvas2.numberText = Double.toString(new GraphPlotter(canvas).run(MathsCanvas2.opBuffer, 1));
        }
        catch (RuntimeException e)
        {
            MathsCanvas2.numberText = "0";
        }
    }
}
