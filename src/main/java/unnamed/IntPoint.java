/*
 * Holds a mutable x, y pixel position in two public fields.
 */
package unnamed;

/**
 * A pixel position.
 */
final class IntPoint {
  public int x;
  public int y;

  IntPoint(int x, int y) {
    this.x = x;
    this.y = y;
  }
}
