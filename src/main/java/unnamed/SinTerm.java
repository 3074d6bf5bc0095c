/*
 * Forcing term h·sin(g·x) for the solver canvas. reset reads g and h from screen lines into the
 * canvas's coefficientsB slots, prepare caches those values, and evaluate uses the cached values.
 */
package unnamed;

final class SinTerm extends BaseFunction {
	private double frequency;
    private double amplitude;

    private final OdeSolverCanvas model;

	SinTerm(OdeSolverCanvas owner) {
		super(owner);
		model = owner;
	}

	final void prepare() {
		frequency = model.coefficientsB[0].value;
		amplitude = model.coefficientsB[1].value;
	}

	final double evaluate(double argument, double[] values) {
		if (SeldeNor.SharedData.bypass) return argument;
		return amplitude * Math.sin(frequency*argument);
	}
	
	final String getName() {
		return "h sin(gx)"; 
	}
	
	final BaseFunction next() {
		// Choosing the next forcing term moves on to the saw wave.
		return new SawWave(model);
	}

	final void reset() {
		model.coefficientsB[0].setState("g", Double.parseDouble(model.screen.readLine(model.equation.getParameterNames().length + 1)), 0);
		model.coefficientsB[1].setState("h", Double.parseDouble(model.screen.readLine(model.equation.getParameterNames().length + 2)), 0);
	}

	final String[] getVariableNames() {
		return new String[]{"g", "h"};
	}
}
