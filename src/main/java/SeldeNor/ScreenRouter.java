/*
 * Draws the current item through FrameClock while LinearSolver is active; otherwise shows the
 * default FileBrowser view.
 */
package SeldeNor;

import javax.microedition.lcdui.Graphics;

public final class ScreenRouter {
    static void route(Graphics g, TextInputMIDlet midlet, FileBrowser formula5) {
        if (LinearSolver.isActive()) {
            FrameClock.drawItem(g, MathsCanvas2.instance);
        } else {
            FileBrowser.showDefault(midlet, formula5);
        }
    }
}
