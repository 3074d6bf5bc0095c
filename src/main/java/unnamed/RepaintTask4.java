package unnamed;

import java.util.TimerTask;

/**
 * A task that forces a canvas to repaint itself.
 */
final class RepaintTask4 extends TimerTask
{
  private TriangleCanvas canvas;


  /**
   * @param canvas to repaint
   */
  public RepaintTask4(TriangleCanvas canvas)
  {
    this.canvas = canvas;
  }


  /**
   * Requests a repaint of the canvas.
   */
  public final void run()
  {
    // Runs on the timer thread. repaint only queues a paint request.
    this.canvas.repaint();
  }
}
