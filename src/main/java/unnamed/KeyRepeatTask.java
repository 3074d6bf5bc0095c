/*
 * Timer tick that counts idle ticks on the editor and, once ten have passed, flags and requests a
 * repaint. Locking the owner keeps the counter consistent with other code synchronized on it.
 */
package unnamed;

import java.util.TimerTask;

final class KeyRepeatTask extends TimerTask {
  private MainCanvas2 owner;

  public KeyRepeatTask(final MainCanvas2 owner) {
    this.owner = owner;
  }

  public final void run() {
    synchronized (this.owner) {
      this.owner.editor.idleTicks++;
      if (this.owner.editor.idleTicks == 10) {
        this.owner.editor.repaintPending = true;
        // Stepping back to 9 lets the next tick reach 10 again, so a repaint follows every tick
        // until idleTicks is reset.
        this.owner.editor.idleTicks--;
        this.owner.repaint();
      }
    }
  }
}
