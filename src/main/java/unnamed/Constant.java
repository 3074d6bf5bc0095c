/*
 * ConstantFunction fixed at 1.0, used as the 1 inside ArcCosine's derivative.
 */
package unnamed;

final class Constant extends ConstantFunction {

   Constant() {
      super(1.0);
   }
}
