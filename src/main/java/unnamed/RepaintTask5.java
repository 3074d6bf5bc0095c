/*
 * Asks its OdeSolverCanvas to repaint each time the Timer it is scheduled on fires.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask5 extends TimerTask {
   private OdeSolverCanvas panel;

   public RepaintTask5(OdeSolverCanvas panel) {
      this.panel = panel;
   }

   public final void run() {
      OdeSolverCanvas target;
      (target = this.panel).repaint();
   }
}
