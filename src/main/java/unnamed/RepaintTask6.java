/*
 * Timer task whose each run asks the MainCanvas it was given to repaint.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask6 extends TimerTask {
  private MainCanvas owner;

  public RepaintTask6(final MainCanvas owner) {
    this.owner = owner;
  }

  public final void run() {
    this.owner.repaint();
  }
}
