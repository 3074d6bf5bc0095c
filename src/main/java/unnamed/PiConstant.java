/*
 * Constant2 whose value is Math.PI and which prints as Pi.
 */
package unnamed;

final class PiConstant extends Constant2 {

    PiConstant() {
	super.value = Math.PI;
    }

    public final String toString() {
	return "Pi";
    }
}
