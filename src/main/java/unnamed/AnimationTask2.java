package unnamed;

import java.util.TimerTask;

/**
 * AnimationTask2 - Counts ticks on the canvas screen; on the tenth tick it
 * marks the screen ready and repaints.
 */
final class AnimationTask2 extends TimerTask
{

    private OdeSolverCanvas canvas;

    public AnimationTask2(final OdeSolverCanvas canvas)
    {
        this.canvas = canvas;
    }

    /*
     * The method to perform.
     */
    public final void run()
    {
        OdeSolverCanvas here = canvas;
        here.screen.idleTicks += 1;

        // Stepping back to 9 lets the next tick reach 10 again, so every later tick repaints.
        if (here.screen.idleTicks == 10)
        {
            here.screen.repaintPending = true;
            here.screen.idleTicks -= 1;
            canvas.repaint();
        }
    }
}
