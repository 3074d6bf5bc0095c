/*
 * Holds one PaintContext, created when the class loads, for getInstance to return.
 */
package unnamed;

public final class Registry {
   private static PaintContext instance = new PaintContext();

   public static PaintContext getInstance() {
      return instance;
   }
}
