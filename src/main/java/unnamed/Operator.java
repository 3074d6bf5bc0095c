package unnamed;

/**
 * A token that is not an operand: binary operators, parentheses and one-argument functions.
 */
public abstract class Operator extends Node {
  String symbol;

  public abstract int getPrecedence();

  public boolean isOpenParen() {
    return symbol.equals("(");
  }

  public boolean isCloseParen() {
    return symbol.equals(")");
  }

  public String toString() {
    return symbol;
  }
}
