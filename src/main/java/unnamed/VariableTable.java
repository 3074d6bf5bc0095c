/*
 * Stores named double values for expression evaluation, starting with Pi and e. setVariable can
 * overwrite any name, including those two, and getVariable throws TokenException on an unknown
 * name.
 */
package unnamed;

import java.util.Hashtable;

public final class VariableTable {
  private Hashtable variables;

  public VariableTable() {
    this.variables = new Hashtable();
    this.variables.put("Pi", new Double(3.141592653589793D));
    this.variables.put("e", new Double(2.718281828459045D));
  }

  public final void setVariable(final String name, final double value) {
    this.variables.put(name, new Double(value));
  }

  public final boolean hasVariable(final String name) {
    // A null name makes Hashtable.get throw NullPointerException.
    return this.variables.get(name) != null;
  }

  public final double getVariable(final String name) throws TokenException {
   final Double value = (Double) this.variables.get(name);
    if (value != null) {
      return value.doubleValue();
    } else {
      throw new TokenException(new StringBuffer().append("undefined variable: ").append(name).toString());
    }
  }

  public final String toString() {
   return FuzzyIfParser.replaceAll(this.variables.toString(), ",", "\n");
  }
}
