/*
 * Supplies the damped pendulum equation y'' + 2by' + w² sin(y) = forcing to the owning solver
 * canvas. prepare reads b, w and the starting point from screen lines into the canvas's shared
 * coefficient slots. refresh copies those slot values into fields, and evaluate uses the fields,
 * so the calls must run in that order.
 */
package unnamed;

final class DampedPendulum extends SeriesBase {
	private double damping;
	private double frequency;
	/**
	 * Cached by refresh so that evaluate does not square w on every step.
	 */
	private double frequencySquared;

	private final OdeSolverCanvas model;

	DampedPendulum(OdeSolverCanvas owner) {
		super(owner);
		model = owner;
	}

	final int getOrder() {
		return 2;
	}

	final void refresh() {
		damping = model.coefficientsA[0].value;
		frequency = model.coefficientsA[1].value;
		frequencySquared = frequency * frequency;
	}
	final double getCoefficient() {
		return frequencySquared;
	}
	final String getFormula() {
		return "w\u00b2 ";
	}
	/**
	 * Example: b = 0.5, w = 2, y = 0, y' = 1 and forcing 0 give -2·0.5·1 - 4·sin(0) + 0 = -1.
	 */
	final double evaluate(double argument, double rhs[], double forcing) {
		// rhs[0] is y and rhs[1] is y'. The result is y'' = forcing - 2b·y' - w^2·sin(y).
		// refresh() must run first.
		return -2 * damping * rhs[1] - frequencySquared * Math.sin(rhs[0]) + forcing;
	}

	final String getSymbol() {
		return "y'' + 2by' + w\u00b2 sin(y)"; 
	}

	final void prepare() {
		model.coefficientsA[0].setState("b", Double.parseDouble(model.screen.readLine(1)), 1);
		model.coefficientsA[1].setState ("w",Double.parseDouble(model.screen.readLine(2)), 5);
		// The starting y and y' come from the two screen lines just above scrollOffset.
		model.setInitialPoint(Double.parseDouble(model.screen.readLine(model.screen.scrollOffset-2)),
								   Double.parseDouble(model.screen.readLine(model.screen.scrollOffset-1)));
	}

	final String[] getParameterNames() {
		return new String[]{"b", "w"};
	}

	/**
	 * Returns no successor equation.
	 */
	final SeriesBase next() {
		return null;
	}
}
