/*
 * Timer task that counts idle ticks on the canvas model and flags and requests a repaint once the
 * count reaches ten.
 */
package unnamed;

import java.util.TimerTask;

final class AnimationTask extends TimerTask
{
 private DerivativeCanvas canvas;
 
 public AnimationTask(DerivativeCanvas canvas)
 {
  this.canvas = canvas;
 }

 public final void run() 
 {
  this.canvas.model.idleTicks++;
  
  if (this.canvas.model.idleTicks == 10)
  {
   this.canvas.model.repaintPending = true;
   // Stepping back to nine lets each later tick reach ten again and repaint.
   this.canvas.model.idleTicks--;
   this.canvas.repaint();
  }
 }
}
