/*
 * Drawing helpers for MIDP screens. The constructor picks a bold proportional font and a plain
 * default-face font at the default size. The private drawGradient paints line-by-line colour
 * blends, and drawMarker, drawLabels and drawIndicator use it to draw a bottom label bar and a
 * right-edge scroll indicator.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PaintContext {
  
  private final Font boldFont;
  private final Font plainFont;

  public PaintContext() {
    Font font = Font.getDefaultFont();
    int style = font.getFace();
    int size = font.getSize();
    this.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size);
    this.plainFont = Font.getFont(style, Font.STYLE_PLAIN, size);
    Font.getFont(style, Font.STYLE_BOLD, size);
  }

  public final Font getBoldFont() { return this.boldFont; }

  public final Font getFont() { return this.plainFont; }

  public final void drawMarker(final Graphics g,
                               final int x,
                               final int y,
                               final int w,
                               final int h) {
    // Fills w by h with horizontal lines that blend 0x0080 and 0x80FF, with the pure 0x80FF line
    // at 0.6 of the height.
    drawGradient(g, x, y, w, h, true, 0x0080, 0x80FF, 0.6D);
  }

  public final void drawLabels(final Graphics g,
                               final String s1,
                               final boolean withLayer,
                               final String s2,
                               final boolean withPrice,
                               final int top,
                               final int bottom,
                               final int w,
                               final int h) {

    // The marker bar always starts at x 0 and spans the given width. s1 is drawn at its left and
    // s2 right-aligned, both inset by half a space width. Anchor 20 is Graphics.TOP |
    // Graphics.LEFT.
    drawMarker(g, 0, bottom, w, h);

    int extra = 0xffffff;
    int color = 0xffffff;
    Font font = this.plainFont;

    g.setFont(font);
    int margin = font.charWidth(' ') / 2;

    g.setColor(extra);
    g.drawString(s1, margin, bottom, 20);

    g.setColor(color);
    g.drawString(s2, w - margin - font.stringWidth(s2), bottom, 20);
  }

  private static void drawGradient(final Graphics g,
                                   final int x,
                                   final int y,
                                   final int w,
                                   final int h,
                                   final boolean horizontal,
                                   final int topColor,
                                   final int bottomColor,
                                   final double weight) {

    // Splits each 0xRRGGBB colour into its three bytes: high from bits 16..23, low from bits
    // 8..15, mid from bits 0..7.
    final int high1, low1, mid1, high2, low2, mid2;

    high1 = (topColor    >> 16) & 0xFF;
    low1  = (topColor    >> 8)  & 0xFF;
    mid1  = (topColor)          & 0xFF;
    high2 = (bottomColor >> 16) & 0xFF;
    low2  = (bottomColor >> 8)  & 0xFF;
    mid2  = (bottomColor)       & 0xFF;

    final int steps = horizontal ? h : w;
    
    for (int i = 0; i < steps; i++) {
      double t = weight - (double) i / (double) steps;
      double u;
      if (t == 0) {
        u = t;
      } else {
        u = Math.abs(t);
      }
      t = 1.0 - u;
      g.setColor((int) (high1 * u + high2 * t),
                 (int) (low1  * u + low2  * t),
                 (int) (mid1  * u + mid2  * t));
      if (horizontal) {
        g.drawLine(x, y + i, x + w, y + i);
      } else {
        g.drawLine(x + i, y, x + i, y + h);
      }
    }
  }

  public final void drawIndicator(final Graphics g,
                                  final int x,
                                  final int y,
                                  final int w,
                                  final int h,
                                  final int id,
                                  final int count) {

    final int barWidth = 6;
    final int pixelsPerPiece, piecesPerStep, size, thumbTop;
    
    // Scrollbar 6 pixels wide at the right edge: a gradient track, a dividing line at its left,
    // then a thumb whose height is h·h/count pixels but at least 12.
    drawGradient(g, x + w - barWidth, y, barWidth, h, false, 0x0080, 0xC0C0C0, 0.8D);
    g.setColor(0x0080);
    g.drawLine(x + w - barWidth, y, x + w - barWidth, y + h);
    pixelsPerPiece = h;
    piecesPerStep  = count;
    final int rawThumbHeight = (int) MathUtil.roundToLong(pixelsPerPiece * ((double) h / (double) piecesPerStep));
    size = Math.max(rawThumbHeight, 12);
    int half = size / 2;
    int begin = y + half;
    int bottom = (h - half * 2);
    // Thumb placement scales id by (h − 2·half)/(count − h) and centres the thumb on the result.
    // E.g. with h 100 and count 400 the thumb is 25 high and half is 12, and id 150 gives
    // 150/300·76 = 38, so thumbTop is y + 38.
    thumbTop = begin + (int) MathUtil.roundToLong((double) id /
        (double) (piecesPerStep - pixelsPerPiece) * (double) bottom) - half;
    drawGradient(g, x + w - barWidth, thumbTop, barWidth, size, false, 0x80FF, 0x0080, 0.8D);
  }
}
