/*
 * LCDUI Canvas that passes every paint call to the host's drawScene, so the host does all the
 * drawing.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

final class CanvasView extends Canvas {

   private OdeSolverCanvas host;

   CanvasView(OdeSolverCanvas host) {
      this.host = host;
   }

   public final void paint(Graphics graphics) {
      this.host.drawScene(graphics);
   }
}
