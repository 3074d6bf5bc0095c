/*
 * Stores a segment's two end points in pixels and draws it with one drawLine; draw and paint do
 * the same.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A line segment of a plot, in pixels.
public final class GraphicItem {
    int x1, y1, x2, y2;

    public GraphicItem(int x1, int y1, int x2, int y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public final void paint(Graphics g) {
        g.drawLine(x1, y1, x2, y2);
    }

    public final void draw(Graphics g) {
        paint(g);
    }
}
