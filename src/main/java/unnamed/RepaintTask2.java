/*
 * Timer task that asks its plot canvas to repaint on every run.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask2 extends TimerTask
{
 private PlotCanvas owner;
 
 public RepaintTask2(PlotCanvas owner)
 {
  this.owner = owner;
 }

 public final void run()
 {
  this.owner.repaint();
 }
}
