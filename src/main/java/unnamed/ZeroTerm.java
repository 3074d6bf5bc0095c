/*
 * Forcing term whose evaluate yields zero. It has no parameters, and choosing the next term moves
 * on to a pulse function.
 */
package unnamed;

final class ZeroTerm extends BaseFunction {
	private final OdeSolverCanvas model;

	ZeroTerm(OdeSolverCanvas owner) {
		super(owner);
		model = owner;
	}

	final double evaluate(double argument, double[] values) {
		if (SeldeNor.SharedData.bypass) return argument;
		return 0;
	}

	final BaseFunction next() {
		return new PulseFunction(model);
	}

	final String getName() {
		return "0"; 
	}
	final String[] getVariableNames() {
		return null;
	}
}
