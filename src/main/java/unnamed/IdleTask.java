/*
 * Counts timer ticks on the owner's screen while holding the owner's lock, and on the tenth tick
 * flags a pending repaint and requests one.
 */
package unnamed;

import java.util.TimerTask;

final class IdleTask extends TimerTask {
    private TriangleCanvas owner;

    public IdleTask(TriangleCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
       
        synchronized (this.owner) {
            MathsScreen vw = this.owner.view; ++vw.idleTicks; 
            if (vw.idleTicks == 10) {
                    // Stepping back to 9 makes the next run reach 10 again, so the repaint repeats
                    // on every tick until a handler resets idleTicks.
                    vw.repaintPending = true; --vw.idleTicks; 
                    this.owner.repaint();
                    }
        }
    }

}
