package unnamed;

/**
 * One (x, y) sample of a chart series.
 */
final class DataPoint {
  private double x;
  private double y;

  DataPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public final double getX() {
    return this.x;
  }

  public final double getY() {
    return this.y;
  }
}
