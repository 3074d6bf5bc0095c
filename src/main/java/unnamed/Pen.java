/*
 * Holds pen settings (an offset, a fill colour, a line colour and a fill flag), which only the
 * constructor shown sets, to defaults.
 */
package unnamed;

public final class Pen
{
 private int offset;
 private int fillColor;
 private int lineColor;
 private boolean filled;
 
 //--------------------------------------------------
 //| Construct a new Pen object.                    |
 //--------------------------------------------------
 public Pen()
 {
  this.offset = 0;
  // The fill defaults to the foreground colour and the line to the background colour.
  this.fillColor = Colors.foreground;
  this.lineColor = Colors.background;
  this.filled = false;
 }
}
