package unnamed;

import java.util.TimerTask;

// One-shot task: asks the system editor to repaint when the multi-tap letter times out.
final class TimerAction extends TimerTask {
    private MainCanvas2 owner;

    public TimerAction(MainCanvas2 owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.requestRepaint();
    }
}
