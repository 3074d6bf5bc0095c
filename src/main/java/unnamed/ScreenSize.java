/*
 * Canvas subclass that reports width and height from static fields shared by every instance; the
 * constructor sets both to zero, and hashCode combines them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScreenSize extends Canvas {
  public static int width;
  public static int height;

  public ScreenSize() {
    this(0, 0);
  }

  private ScreenSize(final int w, final int h) {
    width = 0;
    height = 0;
  }

  public final int getWidth() {
    return width;
  }

  public final int getHeight() {
    return height;
  }

  public final boolean equals(final Object obj) {
    if (obj instanceof ScreenSize) {
      return width == width && height == height;
    } else {
      return false;
    }
  }

  /**
   * Cantor pairing of width and height: width 2 and height 1 give 3·4/2 + 2 = 8, and distinct
   * non-negative pairs give distinct values until int arithmetic overflows.
   */
  public final int hashCode() {
    final int sum = width + height;
    return sum * (sum + 1) / 2 + width;
  }

  public final void paint(final Graphics g) {
  }

  public final String toString() {
    return new StringBuffer()
        .append(this.getClass().getName())
        .append("[width=")
        .append(width)
        .append(",height=")
        .append(height)
        .append("]")
        .toString();
  }
}
