package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Collects graphic items bound to one function expression.
public final class GraphicGroup extends GraphCanvas {
    Expression function;
    Vector items;
    boolean hidden = false;

    public GraphicGroup(Expression function, Vector items, int mode) {
        this.function = function;
        this.items = items;
    }

    /** Paint all graphic items in black, then restore the previous colour. */
    public final void paintItems(Graphics g) {
        int c = g.getColor();
        g.setColor(0);
        // Every element of items must be a GraphicItem, or the cast throws ClassCastException.
        for (int i = 0; i < items.size(); i++) {
            ((GraphicItem) items.elementAt(i)).paint(g);
        }
        g.setColor(c);
    }
}
