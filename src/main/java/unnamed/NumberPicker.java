/*
 * List cell that draws an optional badge line, a selection outline, a bordered box and clipped
 * text inside it. In mode 2, numeric text is redrawn through MathUtil.format. measure reserves the
 * bold-font height plus 8, plus the badge height, to match this layout. The static margin is
 * rewritten on each draw, so all pickers share the last-drawn value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberPicker extends ListItem {

    private String[] options;
    private TextLayout badge;
    private String text;
    private int alignment;
    private boolean selected;
    public static int margin;

    public final void setText(String aText) {
        this.text = aText;
    }

    protected final void drawCell(Graphics aGraphics, int y, PaintContext aContext, int aWidth, int aHeight, boolean aSelected, int c, int aMode) {
        aGraphics.setFont(BaseCanvas.smallFont);
        if (badge != null) {
            // The badge is drawn above y, and the box height shrinks by the badge height.
            aGraphics.drawString(badge.getText(), 0, y - badge.getTotalHeight(), Graphics.TOP | Graphics.LEFT);
            aHeight -= badge.getTotalHeight();
        }

        // Corner arc is a quarter of the height, capped at 5: a height of 40 gives 5 and a height
        // of 12 gives 3.
        int boxSize = Math.min((aHeight / 4), 5);
        if (aSelected) {
            aGraphics.setColor(0x80FF);
            aGraphics.drawRoundRect(ListCanvas.padding - 1, y, aWidth - 1, aHeight - 1, boxSize, boxSize);
        }

        aGraphics.setColor(0);
        aGraphics.drawRect(ListCanvas.padding, 1 + y, aWidth - 2 - 1, aHeight - 2 - 1);
        // With boxSize 5 this is 2, then 4 once text is present.
        margin = Math.max(2, (boxSize / 2));
        if (text != null) {
            margin += 2;
            aGraphics.clipRect(margin, y + margin, aWidth - (2 * margin), aHeight - (2 * margin));
            aGraphics.setColor(c);

            String aContents = text;
			
            // Mode 2 reformats numeric text through MathUtil.format.
            if (aMode == 2) {
                try {
                    aContents = MathUtil.format(Double.parseDouble(aContents), 2);
                } catch (NumberFormatException e) {
                    // not a number: draw the text unformatted
                }
            }
            aGraphics.drawString(aContents, ListCanvas.padding + 2, y + margin, Graphics.TOP | Graphics.LEFT);
            // Resets the clip to the whole screen rather than restoring the caller's previous
            // clip.
            aGraphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        }
    }

    public final int getBadgeWidth() {
        // Throws NullPointerException when no badge has been set.
        return badge.getOffset();
    }

    public final void setSelected(boolean aSelected) {
        this.selected = aSelected;
    }

    public final void setAlignment(int aAlignment) {
        this.alignment = aAlignment;
    }

    public final void setOptions(String[] aOptions) {
        this.options = aOptions;
    }

    public final String[] getOptions() {
        return options;
    }

    /**
     * Passing null removes the badge; otherwise any existing layout is reused.
     */
    public final void setBadgeText(String aString) {
        if (aString == null) {
            badge = null;
            return;
        }
        if (badge == null) {
            badge = new TextLayout();
        }
        badge.setText(aString);
    }

    protected final int[] measure(PaintContext aContext, int aWidth, int aHeight) {
        int h = aContext.getBoldFont().getHeight();
        h += 8;
        if (badge != null) {
            // Example: a bold font height of 14 gives 22, plus the badge's measured height.
            h += badge.measure(aContext, aWidth)[1];
        }
        return new int[]{aWidth, h};
    }

    /**
     * A null text reads as an empty string.
     */
    public final String getText() {
        return text == null ? "" : text;
    }

    public final int getAlignment() {
        return alignment;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setText2(String aText) {
        this.text = aText;
    }

    public final void setAlignment2(int aAlignment) {
        this.alignment = aAlignment;
    }

    public final void setSelected2(boolean aSelected) {
        this.selected = aSelected;
    }
}
