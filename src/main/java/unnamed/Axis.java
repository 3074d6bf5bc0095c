/*
 * Holds one plot axis: a value range, a colour, a label and an index, with normalize mapping
 * values in the range onto 0..1 for drawing.
 */
package unnamed;

public final class Axis {
  private double min = 0.0D;
  private double max = 1.0D;
  private int color;
  private String label;
  private int index;

  public Axis() {
    this.color = Colors.axis;
    this.label = "axis";
    this.index = 0;
  }

  public final void setColor(final int color) {
    this.color = color;
  }

  public final int getColor() {
    return this.color;
  }

  public final void setLabel(final String label) {
    this.label = label;
  }

  public final String getLabel() {
    return this.label;
  }

  public final void setMin(final double min) {
    this.min = min;
  }

  public final void setMax(final double max) {
    this.max = max;
  }

  public final double getMin() {
    return this.min;
  }

  public final double getMax() {
    return this.max;
  }

  /**
   * Linear map that sends min to 0 and max to 1; e.g. min 2, max 6 and value 4 give 0.5, and
   * values outside the range land below 0 or above 1. When min equals max, the double division
   * yields an infinity or NaN.
   */
  public final double normalize(final double value) {
    return (value - this.min) / (this.max - this.min);
  }
}
