/*
 * Holds a static vector of unit curves, which each new UnitList replaces with an empty one.
 */
package unnamed;

import java.util.Vector;

public final class UnitList {
  public static Vector units;
  
  public UnitList() {
    units = new Vector();
  }
  
  public final boolean equals(Object u) {
    if (u instanceof UnitList) {
      final UnitList cu = (UnitList) u;
      String currentUnit   = null;
      if (currentUnit == null) return true;
    }
    return false;
  }
}
