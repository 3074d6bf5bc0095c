/*
 * Subclass of CanvasBase whose paint method draws nothing at all.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GraphCanvas extends CanvasBase {

    public void paint(Graphics g) {
    }
}
