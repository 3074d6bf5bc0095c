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
    ++this.canvas.state.idleTicks;
    // Stepping back to 9 makes each later run reach 10 again and repaint, until the counter is
    // lowered.
    if (this.canvas.state.idleTicks == 10) {
      this.canvas.state.repaintPending = true;
      --this.canvas.state.idleTicks;
      this.canvas.repaint();
    }
  }
}
