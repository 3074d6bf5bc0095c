/*
 * Requests a repaint of its MainCanvas2 target each time the timer runs it.
 */
package unnamed;

import java.util.TimerTask;

final class RepaintTask3 extends TimerTask {
    private MainCanvas2 target;

    public RepaintTask3(MainCanvas2 target) {
        this.target = target;
    }

    public final void run() {
        this.target.repaint();
    }
}
