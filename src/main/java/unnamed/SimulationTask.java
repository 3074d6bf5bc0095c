package unnamed;

import java.util.TimerTask;

/**
 * Timer task that drives the canvas.
 */
final class SimulationTask extends TimerTask
{
  private FourierCanvas simulation;

  public SimulationTask(FourierCanvas simulation)
  {
    this.simulation = simulation;
  }

  /**
   * Passes each timer tick on to the canvas.
   */
  public final void run()
  {
    // The task holds no state of its own and only forwards the tick.
    this.simulation.onIdleTick();
  }
}
