/*
 * Clears the screen to Colors.background and draws each visible Label added through addItem, in
 * insertion order, at its position and in its own colour, through a MarkupTextCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Canvas that draws a list of text labels over a filled background.
public class TitledCanvas extends Canvas
{

    
    private Vector overlays = new Vector();
    Vector items;
    
    private Vector deferredItems;
    private String title;
    private MarkupTextCanvas textRenderer;

    public TitledCanvas() {
    	new Vector();
    	new Vector();
    	this.items = new Vector();
    	this.deferredItems = new Vector();
    	this.textRenderer = new MarkupTextCanvas("");
    }
    /**
     * The title is only stored; paint does not draw it.
     */
    public void setTitle(final String title) {
    	this.title = title;
    }
    public String getTitle() {
        return this.title;
    }
    public void paint(final Graphics graphics) {
        graphics.setColor(Colors.background);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        this.paintItems(graphics);
    }
    /**
     * Saves the font before each drawText and restores it after, so a font set while drawing one
     * label does not carry over to the next.
     */
    public void paintItems(final Graphics graphics) {
        this.drawOverlays(graphics);
        graphics.setColor(Colors.foreground);
        for (int i = 0; i < this.items.size(); ++i) {
            final Label label = (Label)this.items.elementAt(i);
            if (label.isVisible()) {
                graphics.setColor(label.getColor());
                final Font currentFont = graphics.getFont();
                this.textRenderer.drawText(label.getPosition().x, label.getPosition().y, label.getText(), 0, graphics);
                graphics.setFont(currentFont);
            }
        }
        for (int j = 0; j < this.deferredItems.size(); ++j) {
            this.deferredItems.elementAt(j);
        }
    }
    /**
     * Later labels are drawn after, and so over, earlier ones; nothing in this class removes them.
     */
    public final void addItem(final Label label) {
        this.items.addElement(label);
    }
    public final void drawOverlays(final Graphics graphics) {
        for (int i = 0; i < this.overlays.size(); ++i) {
            final Pen pen = (Pen)this.overlays.elementAt(i);
        }
    }
}
