package unnamed;

import java.util.TimerTask;

// Timer task that counts idle ticks on the owner's screen and requests a repaint
// once the count reaches 10.

final class CountdownTask extends TimerTask
{
    private MainCanvas owner;
    public CountdownTask(final MainCanvas owner) {
        this.owner = owner;
    }
    public final void run() {
        final MainCanvas owner = this.owner;
        synchronized (owner) {
            ++owner.screen.idleTicks;
            // On reaching 10 the count steps back to 9, so every later tick reaches 10 again and
            // repaints until something else resets it.
            if (owner.screen.idleTicks == 10) {
                owner.screen.repaintPending = true;
                --owner.screen.idleTicks;
                owner.repaint();
            }
        }
    }
}
