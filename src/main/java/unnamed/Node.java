/*
 * Base type whose classification predicates all answer false, so each subclass overrides only the
 * checks that hold for it.
 */
package unnamed;

public abstract class Node {
  public boolean isValue() {
    return false;
  }

  public boolean isFunction() {
    return false;
  }

  public boolean isOpenParen() {
    return false;
  }

  public boolean isCloseParen() {
    return false;
  }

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
