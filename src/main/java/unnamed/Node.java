package unnamed;

/**
 * Defaults for expression properties: every query answers false unless a subclass overrides it.
 */
public abstract class Node {
  public boolean isConstant() {
    return false;
  }

  public boolean isPositive() {
    return false;
  }

  public boolean isLinear() {
    return false;
  }

  public boolean isMonotonic() {
    return false;
  }
}
