/*
 * A Constant2 fixed at Euler's number, printed as "E".
 */
package unnamed;

final class ConstantE extends Constant2 {
   ConstantE() {
      this.value = 2.718281828459045D;
   }

   public final String toString() {
      return "E";
   }
}
