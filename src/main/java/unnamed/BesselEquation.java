/*
 * Models the Bessel equation x² y'' + xy' + (x²-p²)y as an order-2, singular series on the solver
 * canvas. prepare reads p and the initial point from screen lines. refresh squares p, allocates
 * the work array, then fits the constants through drawAnalytical and copies them. evaluate recalls
 * besselJY at each x and combines the results with those constants.
 */
package unnamed;

final class BesselEquation extends SeriesBase {


    private final OdeSolverCanvas problem;
    private double pSquared;
    private double c1;
    private double c2;
    private double[] w;

    BesselEquation(OdeSolverCanvas solver) {
        super(solver);
        this.problem = solver;
    }

    final int getOrder() {
        return(2);
    }

    final boolean isSingular() {
        return(true);
    }

    final boolean isSymmetric() {
        return(false);
    }

    final void refresh() {
        // pSquared must be set before drawAnalytical, which may scale the initial x by it. c1 and
        // c2 are read only after that call has run solveForConstants.
        pSquared = problem.coefficientsA[0].value;
        pSquared *= pSquared;
        // evaluate passes w to besselJY, so w must exist before evaluate runs; only refresh
        // allocates it.
        w = new double[4];

        drawAnalytical();
        c1 = problem.arbitraryConstants[0].value;
        c2 = problem.arbitraryConstants[1].value;
    }

    final double evaluate(double x) {
        double p = problem.coefficientsA[0].value;
        problem.besselJY(x, p, w);
        if (SeldeNor.SharedData.identityPlot) {
            return(x);
        } else {
            // Only entries 0 and 2 of w are used in the sum; entries 1 and 3 are ignored.
            return(c1*w[0] + c2*w[2]);
        }
    }

    final String getSymbol() {
        return "x\u00b2 y'' + xy' + (x\u00b2-p\u00b2)y";
    }

    final void prepare() {
        problem.coefficientsA[0].setState("p", Double.parseDouble(problem.screen.readLine(1)), 1);
        // The initial x and y come from the two lines just above scrollOffset.
        problem.setInitialPoint(Double.parseDouble(problem.screen.readLine(problem.screen.scrollOffset-2)),
						Double.parseDouble(problem.screen.readLine(problem.screen.scrollOffset-1)));
    }

    /**
     * One name, matching the single coefficient read in prepare.
     */
    final String[] getParameterNames() {
		String[] sd = {"p"};
        return(sd);
    }

    final void initialize() {
        problem.arbitraryConstants[0].setLabel("c1");
        problem.arbitraryConstants[1].setLabel("c2");
    }

    final String drawAnalytical() {
        double x = problem.initialPoint[0][0];
        double p = problem.coefficientsA[0].value;
        double[] t = new double[4];

        if (SeldeNor.SharedData.scaleArgument) {
			x *= pSquared;
        }
        problem.besselJY(x, p, t);
        // The entries are passed in the order 0, 2, 1, 3, not in array order.
        problem.solveForConstants(t[0], t[2], t[1], t[3]);
        return("y = c1 Jp(x) + c2 Yp(x)");
    }

    final SeriesBase next() {
        return(new DerivativeEquation(problem));
    }
}
