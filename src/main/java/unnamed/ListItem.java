package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A cell of a ListCanvas; paint hands the row index to drawCell as its mode.
 */
public abstract class ListItem {

    public boolean visible;

    public abstract void setText(String aText);

    public abstract void setAlignment(int aAlignment);

    public abstract void setSelected(boolean aSelected);

    public abstract String[] getOptions();

    protected abstract int[] measure(PaintContext aContext, int aWidth, int aHeight);

    protected abstract void drawCell(Graphics aGraphics, int y, PaintContext aContext, int aWidth, int aHeight, boolean aSelected, int c, int aMode);

    public void setVisible(boolean aVisible) {
        this.visible = aVisible;
    }

    public void activate() {
    }

    /** The badge above the cell is drawn in the colour c of the cell's text. */
    public final void paint(Graphics g, PaintContext pc, int x, int y, int w, int h, int top, boolean selected, int c, int index) {
        g.setColor(c);
        drawCell(g, y, pc, w, h, selected, c, index);
    }
}
