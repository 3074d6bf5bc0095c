/*
 * Supplies the second-order equation m y'' + b y' + m g for the ODE solver. prepare reads m, b, g
 * and the initial point from the input screen into the model, and refresh copies the coefficients
 * into fields. evaluate then returns y'' = -(b y' + m g - n2) / m, reading y' from array[1].
 * drawAnalytical builds the closed-form solution from the initial conditions, stores its four
 * constants in arbitraryConstants and appends them to the model's text. next hands over to
 * BesselEquation.
 */
package unnamed;

import SeldeNor.SharedData;
import SeldeNor.MathsCanvas2;

final class SpringMassModel extends SeriesBase {
    private double massCoeff;
    private double dampingCoeff;
    private double springCoeff;
    private final OdeSolverCanvas model;

    SpringMassModel(OdeSolverCanvas screen) {
        super(screen);
        this.model = screen;
    }
    final int getOrder() {
        return 2;
    }
    /**
     * Must run before evaluate and drawAnalytical, which read only these fields.
     */
    final void refresh() {
        this.massCoeff = model.coefficientsA[0].value;
        this.dampingCoeff = model.coefficientsA[1].value;
        // Stores g times m, so evaluate and the constants use m·g directly.
        this.springCoeff = model.coefficientsA[2].value * this.massCoeff;
    }
    final double evaluate(final double n, final double[] array, final double n2) {
        return -(this.dampingCoeff * array[1] + this.springCoeff - n2) / this.massCoeff;
    }
    final String getSymbol() {
        return "my'' + by' + mg";
    }
    final void prepare() {
        model.coefficientsA[0].setState("m", Double.parseDouble(model.screen.readLine(1)), 5);
        model.coefficientsA[1].setState("b", Double.parseDouble(model.screen.readLine(2)), 1);
        model.coefficientsA[2].setState("g", Double.parseDouble(model.screen.readLine(3)), 0);
        model.setInitialPoint(Double.parseDouble(model.screen.readLine(model.screen.scrollOffset - 2)), Double.parseDouble(model.screen.readLine(model.screen.scrollOffset - 1)));
    }
    final String[] getParameterNames() {
        return new String[] { "m", "b", "g" };
    }
    final void initialize() {
        model.arbitraryConstants[0].setLabel("c1");
        model.arbitraryConstants[1].setLabel("c2");
        model.arbitraryConstants[1].setFlags(8);
        model.arbitraryConstants[2].setLabel("c3");
        model.arbitraryConstants[2].setFlags(8);
        model.arbitraryConstants[3].setLabel("c4");
    }
    final String drawAnalytical() {
        final double n = this.model.initialPoint[0][0];
        // c2 = -b/m is the exponent, and c3 = -m g / b is the slope y' settles to where b y' + m g
        // = 0. Example: m 1, b 2 and g 9.8 give c2 = -2 and c3 = -4.9.
        double n2 = -this.dampingCoeff / this.massCoeff;
        double n3 = -this.springCoeff / this.dampingCoeff;
        double n4 = 0.0;
        double n5 = 0.0;
        if (SharedData.useDamped) {
            // Runs after c2 and c3 are fixed, so it changes only the b = 0 branch below and later
            // uses of springCoeff until refresh runs again; in that branch b is 0, so springCoeff
            // and c2 both become 0.
            this.springCoeff = this.massCoeff * this.dampingCoeff;
        }
        // With b = 0 the solution is quadratic. c2 = -g/2, e.g. g 9.8 gives -4.9; c3 makes
        // 2·c2·x + c3 equal initialValues[0] at x0, and c4 makes y equal the initial y at x0.
        if (this.dampingCoeff == 0.0) {
            n4 = 0.0;
            n2 = -this.springCoeff / (2.0 * this.massCoeff);
            n3 = this.model.initialValues[0].value - n2 * 2.0 * n;
            n5 = this.model.initialPoint[0][1] - n3 * n - n2 * n * n;
        }
        else {
            // c1 makes y' = c1 c2 exp(c2 x) + c3 equal initialValues[0] at x0, and c4 makes y
            // equal the initial y there.
            n4 = (this.model.initialValues[0].value - n3) / (n2 * MathUtil.exp(n2 * n));
            n5 = this.model.initialPoint[0][1] - n3 * n - n4 * MathUtil.exp(n2 * n);
        }
        // Appends C1 to C4, separated by carriage returns, without clearing earlier text;
        // outputText then gets the language prefix, the formula, a blank line and this text.
        this.model.solutionText += "C1=";
        this.model.arbitraryConstants[0].setValue(n4);
        this.model.solutionText = this.model.solutionText + Double.toString(n4) + '\r';
        this.model.solutionText += "C2=";
        this.model.arbitraryConstants[1].setValue(n2);
        this.model.solutionText = this.model.solutionText + Double.toString(n2) + '\r';
        this.model.solutionText += "C3=";
        this.model.arbitraryConstants[2].setValue(n3);
        this.model.solutionText = this.model.solutionText + Double.toString(n3) + '\r';
        this.model.solutionText += "C4=";
        this.model.arbitraryConstants[3].setValue(n5);
        this.model.solutionText += Double.toString(n5);
        if (this.dampingCoeff == 0.0) {
            this.model.outputText += Messages.solutionPrefixes[MathsCanvas2.selectedIndex];
            this.model.outputText += "y = c2 x\u00b2 + c3 x + c4";
            this.model.outputText = this.model.outputText + '\r' + '\r' + this.model.solutionText;
            return "y = c2 x\u00b2 + c3 x + c4";
        }
        this.model.outputText += Messages.solutionPrefixes[MathsCanvas2.selectedIndex];
        this.model.outputText += "y = c1 exp(c2 x) + c3 x + c4";
        this.model.outputText = this.model.outputText + '\r' + '\r' + this.model.solutionText;
        return "y = c1 exp(c2 x) + c3 x + c4";
    }
    final SeriesBase next() {
        return new BesselEquation(model);
    }
}
