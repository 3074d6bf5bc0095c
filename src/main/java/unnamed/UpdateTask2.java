/*
 * Calls refresh on its FourierCanvas each time the Timer it runs on fires.
 */
package unnamed;

import java.util.TimerTask;

final class UpdateTask2 extends TimerTask {
   private FourierCanvas target;

   public UpdateTask2(FourierCanvas target) {
      this.target = target;
   }

   public final void run() {
      this.target.refresh();
   }
}
