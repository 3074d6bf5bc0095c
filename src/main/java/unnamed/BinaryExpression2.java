/*
 * Shared base for SumExpression and DifferenceExpression that simplifies by collecting like terms.
 * getCoefficientTable simplifies both operands, takes their tables keyed by term string, and
 * merges entries with the same key. simplify then adds the merged entries back into one
 * expression. Sums and differences differ here only in the sign applied to the right table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class BinaryExpression2 extends BinaryExpression {
  BinaryExpression2(final Expression left, final Expression right) {
    super(left, right);
  }

  /**
   * The constant flag decides whether this node goes in the second or the third slot.
   */
  public final WeightedSum toCoefficients() {
    return this.constant
        ? new WeightedSum(new Constant(), this, new Constant())
        : new WeightedSum(new Constant(), new Constant(), this);
  }

  public final Hashtable getCoefficientTable() throws EvalException {
    final Hashtable nextTable = this.left.simplify().getCoefficientTable();
    final Hashtable weightedTable = this.right.simplify().getCoefficientTable();
    final Hashtable mergedTable = new Hashtable();

    // a difference negates every coefficient of its right operand
    if (this instanceof DifferenceExpression) {
      for (final Enumeration elements = weightedTable.elements(); elements.hasMoreElements();) {
        final WeightedSum entry = (WeightedSum) elements.nextElement();
        entry.first = ExpressionParser.times(new MinusOneFunction(), entry.first);
      }
    }

    for (final Enumeration keys = nextTable.keys(); keys.hasMoreElements();) {
      final String key = (String) keys.nextElement();
      final WeightedSum currentEntry = (WeightedSum) nextTable.get(key);
      
      // Same key on both sides: if the second parts print the same, the coefficients are added as
      // numbers by evaluating each first part at 0, which treats them as constants; e.g. 2 and 3
      // become ConstantFunction(5). Otherwise each side is multiplied out, both are summed into
      // the second part, and the left third part is kept.
      if (weightedTable.containsKey(key)) {
        final WeightedSum matchingEntry = (WeightedSum) weightedTable.get(key);
        
        if (currentEntry.second.toString().equals(matchingEntry.second.toString())) {
          mergedTable.put(key, new WeightedSum(
              new ConstantFunction(currentEntry.first.evaluate(0.0D) + matchingEntry.first.evaluate(0.0D)),
              currentEntry.second,
              matchingEntry.third));
        } else {
          mergedTable.put(key, new WeightedSum(
              new Constant(),
              ExpressionParser.add(
                  ExpressionParser.times(currentEntry.first, currentEntry.second),
                  ExpressionParser.times(matchingEntry.first, matchingEntry.second)),
              currentEntry.third));
        }
        
        // Removing the matched key leaves weightedTable holding only the right-only terms, which
        // the copy loop below adds unchanged.
        weightedTable.remove(key);
      } else {
        mergedTable.put(key, currentEntry);
      }
    }

    for (final Enumeration remainingKeys = weightedTable.keys(); remainingKeys.hasMoreElements();) {
      final String key = (String) remainingKeys.nextElement();
      mergedTable.put(key, (WeightedSum) weightedTable.get(key));
    }

    return mergedTable;
  }

  /**
   * Needs at least one table entry, because nextElement on an empty Hashtable enumeration throws
   * NoSuchElementException. Hashtable enumeration order is unspecified, so the order of terms in
   * the rebuilt sum can vary.
   */
  public final Expression simplify() throws EvalException {
    final Hashtable table = this.getCoefficientTable();
    final Enumeration elements = table.elements();
    Expression result = ((WeightedSum) elements.nextElement()).toExpression();

    while (elements.hasMoreElements()) {
      result = ExpressionParser.add(result, ((WeightedSum) elements.nextElement()).toExpression());
    }

    return result;
  }
}
