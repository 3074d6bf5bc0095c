package unnamed;

import java.util.TimerTask;

final class KeyRepeatTask extends TimerTask {
  private MainCanvas2 owner;

  public KeyRepeatTask(final MainCanvas2 owner) {
    this.owner = owner;
  }

  /**
   * After 10 idle ticks a repaint is requested. Stepping back to 9 makes every later tick fire
   * again until idleTicks is reset.
   */
  public final void run() {
    this.owner.state.idleTicks++;
    if (this.owner.state.idleTicks == 10) {
      this.owner.state.repaintPending = true;
      this.owner.state.idleTicks--;
      this.owner.repaint();
    }
  }
}
