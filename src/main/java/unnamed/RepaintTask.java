/*
 * Timer task that counts ticks on the plot canvas's screen and requests a repaint on the tenth.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
  private PlotCanvas canvas;

  public RepaintTask(PlotCanvas canvas)
  {
    this.canvas = canvas;
  }

  public final void run()
  {
    synchronized (this.canvas) {
      ++this.canvas.screen.idleTicks;
      if (this.canvas.screen.idleTicks == 10) {
        this.canvas.screen.repaintPending = true;
        // Stepping back to 9 makes each following tick repaint, unless idleTicks is lowered in
        // between.
        --this.canvas.screen.idleTicks;
        this.canvas.repaint();
      }
    }
  }
}
