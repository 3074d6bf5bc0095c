/*
 * Fixes a constant function at 2.0 through the ConstantFunction constructor.
 */
package unnamed;

final class ConstantTwo extends ConstantFunction {

    ConstantTwo() {
        super(2.0);
    }
}
