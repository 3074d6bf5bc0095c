/*
 * Repaints its DerivativeCanvas each time the Timer it is scheduled on fires.
 */
package unnamed;

import java.util.TimerTask;

final class BoardRepaintTask extends TimerTask {
   private DerivativeCanvas board;

   public BoardRepaintTask(DerivativeCanvas board) {
      this.board = board;
   }

   public final void run() {
      DerivativeCanvas target;
      (target = this.board).repaint();
   }
}
