/*
 * Plots solution curves of the selected differential equation and forcing term on a full-screen
 * canvas, and runs a numeric keypad and menu for entering their parameters. initModel builds two
 * lists by following next() chains, and equationIndex and solutionIndex pick one entry from each.
 * paint handles one pending flag per call; the flags are set by the key and pointer handlers and
 * by the screen object. Menu actions first check that every input line parses as a double, then
 * call drawScene. drawScene reads the initial values and prepares the pair, then fills odeCurve
 * either by adaptive RK4 from the initial point in both directions or by direct evaluation.
 * needsRecompute and initPending make drawScene re-read the input and reset the forcing term once.
 */
package unnamed;

import SeldeNor.AxisDrawer;
import SeldeNor.EnvironmentCheck;
import SeldeNor.SharedData;
import SeldeNor.InputCheck;
import SeldeNor.MathsCanvas2;
import SeldeNor.TextCanvas;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextRenderer;

import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// Canvas that draws ordinary differential equation (ODE) solution curves.
public final class OdeSolverCanvas extends Canvas {

    /**
     * Copied into sampleCount by initModel, which sizes both curve arrays to sampleCount + 1
     * entries.
     */
    private int defaultSampleCount = 500;

    /** Number of sample points used when drawing the solution curve. */
    int sampleCount;

    /** Vertical pixel position of the horizontal axis. */
    private int plotCenterY;

    /** Pixels per unit on the vertical axis. */
    private double yScale;

    /**
     * initModel allocates five Parameters here and two in coefficientsB, each constructed with
     * this canvas.
     */
    Parameter coefficientsA[];
    Parameter coefficientsB[];
    /** Initial values of y', y'' and y'''. */
    Parameter initialValues[];
    /** Constants c1 and c2 of the general solution. */
    Parameter arbitraryConstants[];
    // Initial conditions ([point][x or y])
    double initialPoint[][];
    /** Samples of the equation's solution, integrated numerically or evaluated directly. */
    private double odeCurve[];
    /** Samples of the selected function. */
    double solutionCurve[];
    /** The current ODE equation. */
    SeriesBase equation;
    /**
     * The selected forcing term; drawScene and loadSelection reload it from solutions at
     * solutionIndex, so the index is the real selection.
     */
    private BaseFunction solution;
    /** Range and offset of the x axis. */
    double xMin;
    /**
     * Always xMin + xRange after drawScene sets them; integrateCurve stops once t leaves [xMin,
     * xMax].
     */
    private double xMax;
    double xRange;

    /**
     * Filled in chain order by initModel; equationIndex and solutionIndex are positions in these
     * two vectors.
     */
    private Vector equations;
    private Vector solutions;
    /**
     * Set by menu actions; makes the next drawScene re-read initial values and call
     * equation.prepare(), then drawScene clears it.
     */
    private boolean needsRecompute = false;
    /**
     * When set, drawScene resets the forcing term once, and also initializes the equation when the
     * term is a ZeroTerm.
     */
    private boolean initPending = false;
    /** Text accumulated for the solution display. */
    String outputText = "";
    /**
     * Lines "c1=..." and "c2=..." are appended here by solveForConstants, each ending in '\r'.
     */
    String solutionText = "";
    /** Selected indices into the solution and equation lists. */
    public short solutionIndex = 0;
    /**
     * Starts at 1, so the second equation in the chain is selected; the reload fallback in paint
     * sets it back to 1.
     */
    public short equationIndex = 1;
    /**
     * Set by menu action 2 for one drawScene call, which then returns before plotting.
     */
    private boolean analyticMode = false;
    /**
     * paramCount plus solutionParamCount decides how many input lines loadSelection creates.
     */
    private int paramCount;
    private int solutionParamCount;
    /**
     * Set by requestRedraw(true); paint then reloads the selection instead of redrawing
     * everything.
     */
    private boolean reloadPending = false;
    private boolean firstPaint = true;
    private DeviceKeys keyCodes;
    /**
     * Started only for the OK, soft and back keys; every key or pointer event cancels it.
     */
    private Timer keyRepeatTimer;
    /**
     * Fires RepaintTask5 every 500 ms; menu action 4 cancels it when leaving this canvas.
     */
    private Timer repaintTimer;
    private MathsCanvas2 navigator;
    private TextInputMIDlet midlet;
    /**
     * Holds the input lines and the flags through which the event handlers talk to paint.
     */
    MathsScreen screen = new MathsScreen();

    // Builds the equation and solution lists and starts the repaint timer.
    public OdeSolverCanvas(MathsCanvas2 navigator, TextInputMIDlet midlet) {
        // Key codes are shared with the navigator canvas, so both compare against the same device
        // mapping.
        keyCodes = MathsCanvas2.keyCodes;
        this.navigator = navigator;
        this.midlet = midlet;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        repaintTimer = new Timer();
        // First run after 500 ms, then every 500 ms at a fixed rate.
        repaintTimer.scheduleAtFixedRate(new RepaintTask5(this), 500L, 500L);
        OdeSolverCanvas canvas = this;
        // Builds lists, parameters and sample arrays before the first repaint is requested.
        canvas.initModel();
        canvas.repaint();
    }

    // Initialises the equation/solution lists, parameters, and the numeric grid.
    private void initModel() {
        // Equations and solutions (the forcing functions) are each chained through next(); each
        // list ends at the first null.
        equations = new Vector();
        // The chain ends at the first null next(); the vector keeps chain order, so index k is the
        // k-th link.
        SeriesBase eq = new DampedOscillatorEquation(this);
        while (eq != null) {
            equations.addElement(eq);
            eq = eq.next();
        }
        solutions = new Vector();
        BaseFunction sol = new ZeroTerm(this);
        while (sol != null) {
            solutions.addElement(sol);
            sol = sol.next();
        }
        // Until drawScene or loadSelection runs, the first entry of each list is the current pair.
        int k = 0;
        equation = (SeriesBase) equations.elementAt(0);
        solution = (BaseFunction) solutions.elementAt(0);
        // Allocate parameter arrays for the equation coefficients,
        // initial conditions, and the general-solution constants.
        coefficientsA = new Parameter[5];
        coefficientsB = new Parameter[2];
        initialValues = new Parameter[3];
        arbitraryConstants = new Parameter[4];
        for (k = 0; k != 5; k++) {
            coefficientsA[k] = new Parameter(this);
        }
        for (k = 0; k != 2; k++) {
            coefficientsB[k] = new Parameter(this);
        }
        for (k = 0; k != 3; k++) {
            initialValues[k] = new Parameter(this);
            // Initial derivatives start at zero; drawScene overwrites them from the input when
            // needsRecompute is set.
            initialValues[k].setValue(0);
        }
        for (k = 0; k != 4; k++) {
            arbitraryConstants[k] = new Parameter(this);
        }
        // Schedule an initialisation of the solution state inside drawScene().
        initPending = true;
        needsRecompute = true;
        sampleCount = defaultSampleCount;
        // One extra slot so index sampleCount, the largest index integrateCurve clamps to, is
        // valid.
        odeCurve = new double[sampleCount + 1];
        solutionCurve = new double[sampleCount + 1];
        initialPoint = new double[1][2];
        // The initial point starts at (1, 1) until setInitialPoint changes it.
        initialPoint[0][0] = 1;
        initialPoint[0][1] = 1;
        new Random();
    }

    // Advances the state vector y by one classic RK4 step of size dt.
    private void rk4Step(double t, double y[], double dt) {
        // y holds y, y', ..., y^(n-1), so y must have at least n entries and n must be at least 1.
        int n = equation.getOrder();
        double s1[] = new double[n];
        double k1[] = new double[n];
        double k2[] = new double[n];
        double k3[] = new double[n];
        double k4[] = new double[n];
        // The forcing term's value is scaled by this coefficient before it is passed to
        // equation.evaluate.
        double fa = equation.getCoefficient();
        int i;
        for (i = 0; i != n; i++) {
            s1[i] = y[i];
        }
        // Treats the equation as a first-order system: each component except the last has the next
        // component as its derivative.
        for (i = 0; i != n - 1; i++) {
            k1[i] = dt * s1[i + 1];
        }
        // Only the highest derivative comes from the equation, given the time, the current state
        // and the scaled forcing.
        k1[n - 1] = dt * equation.evaluate(
                t, s1,
                fa * solution.evaluate(t, s1)
                );
        // The midpoint state y + k1/2 gives k2, and y + k2/2 gives k3; both use the midpoint time
        // t0.
        for (i = 0; i != n; i++) {
            s1[i] = y[i] + 0.5 * k1[i];
        }
        for (i = 0; i != n - 1; i++) {
            k2[i] = dt * s1[i + 1];
        }
        double t0 = t + dt * 0.5;
        k2[n - 1] = dt * equation.evaluate(
                t0, s1,
                fa * solution.evaluate(t0, s1)
                );
        for (i = 0; i != n; i++) {
            s1[i] = y[i] + 0.5 * k2[i];
        }
        for (i = 0; i != n - 1; i++) {
            k3[i] = dt * s1[i + 1];
        }
        k3[n - 1] = dt * equation.evaluate(
                t0, s1,
                fa * solution.evaluate(t0, s1)
                );
        // The last slope k4 is taken at the end of the step, from the state y + k3.
        double t1 = t + dt;
        for (i = 0; i != n; i++) {
            s1[i] = y[i] + k3[i];
        }
        for (i = 0; i != n - 1; i++) {
            k4[i] = dt * s1[i + 1];
        }
        k4[n - 1] = dt * equation.evaluate(
                t1, s1,
                fa * solution.evaluate(t1, s1)
                );
        // Weighted average (k1 + 2k2 + 2k3 + k4)/6, written back into y in place.
        for (i = 0; i != n; i++) {
            y[i] += (k1[i] + 2.0 * (k2[i] + k3[i]) + k4[i]) / 6.0;
        }
    }

    // Numerically integrates the ODE using adaptive RK4 from a point in
    // either the forward (dt = +1) or backward (dt = -1) direction.
    private void integrateCurve(double startT, double dt) {
        // One sample's width; for example xRange 10 and 500 samples give 0.02, which is also the
        // largest step.
        double stepSize = xRange / sampleCount;
        double errorTol = 1e-3; // smaller, for greater accuracy
        double h = stepSize;
        int n = equation.getOrder();
        double y0[] = new double[n];
        double y10[] = new double[n];
        // y0 is advanced by one full step and y10 by two half steps; both start from the initial
        // point's y and initial derivatives.
        y0[0] = initialPoint[0][1];
        y10[0] = initialPoint[0][1];
        if (n > 1) {
            y0[1] = initialValues[0].value;
            y10[1] = initialValues[0].value;
        }
        if (n > 2) {
            y0[2] = initialValues[1].value;
            y10[2] = initialValues[1].value;
        }
        if (n > 3) {
            y0[3] = initialValues[2].value;
            y10[3] = initialValues[2].value;
        }
        double t = startT;
        int index;
        // startT must lie in [xMin, xMax] for the index to fall in 0..sampleCount; for example
        // startT 1, xMin -5, xRange 10 and 500 samples give index 300.
        index = (int) ((startT - xMin) * sampleCount / xRange);
        odeCurve[index] = y0[0];
        // The step size stays between hMin and hMax, the sample width.
        double hMin = 0.01;
        double hMax = h;
        double err = 0;
        for(;;) {
            // The only exit: t has moved past either end of the plotted range.
            if (t < xMin || t > xMax) {
                break;
            }
            // step size doubling
            rk4Step(t, y0, h * dt);
            rk4Step(t, y10, h * 0.5 * dt);
            rk4Step(t + h * 0.5 * dt, y10, h * 0.5 * dt);
            err = Math.abs(y0[0] - y10[0]);
            int j;
            // While |y| exceeds 1e6 the step size is left unchanged, so a diverging curve does not
            // shrink the step toward hMin.
            if (y0[0] > 1e6 || y0[0] < -1e6) {
                // leave the step size unchanged while the solution is out of range
            }
            else
            if (err > errorTol) {
                // The step just taken is kept either way; only the size of the next step changes:
                // times 0.75 above the tolerance, times 1.25 below half of it.
                h = h * 0.75;
                if (h < hMin) {
                    h = hMin;
                }
            }
            else
            if (err < errorTol * 0.5) {
                h = h * 1.25;
                if (h > hMax) {
                    h = hMax;
                }
            }
            // y10 is set back to y0 so the next comparison starts both runs from the same state.
            for (j = 0; j != n; j++) {
                y10[j] = y0[j];
            }
            // Sample slot for the current t; each slot passed since the last step gets the current
            // y value, which fills the gaps left by large steps.
            int newIndex = (int)((t - xMin) * sampleCount / xRange);
            if (dt > 0) {
                if (newIndex > index) {
                    // Clamped so writing ++index never goes past the last slot, sampleCount.
                    if (newIndex > sampleCount) {
                        newIndex = sampleCount;
                    }
                    while (index < newIndex) {
                        odeCurve[++index] = y0[0];
                    }
                }
            }
            else {
                if (newIndex < index) {
                    // Clamped so writing --index never goes below slot 0.
                    if (newIndex < 0) {
                        newIndex = 0;
                    }
                    while (index > newIndex) {
                        odeCurve[--index] = y0[0];
                    }
                }
            }
            // dt only gives the direction; the step length is h.
            t += h * dt;
        }
    }

    // Renders the full scene: axes, ODE curve, solution curve, and footer label.
    public final void drawScene(Graphics drawImage) {
        // Only the static Colors.rgb is used; the instances are not kept.
        new Colors();
        int m = Colors.rgb(76, 76, 76);
        int gridColor = m;
        new Colors();
        m = Colors.rgb(127, 127, 127);
        int zeroColor = m;
        drawImage.setColor(Colors.background);
        drawImage.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        // The equation is reloaded from equationIndex on every draw, so a change made in the menu
        // takes effect here.
        int eq = equationIndex;
        equation = (SeriesBase) equations.elementAt(eq);
        if (needsRecompute) {
            int i = 0;
            // All three initial values are read from the same line, the last input line
            // (scrollOffset). A non-numeric line would throw here, which the menu actions prevent
            // by checking every line first.
            for (i = 0; i != 3; i++) {
                double v = Double.parseDouble(screen.readLine(
                    screen.scrollOffset
                    ));
                initialValues[i].setValue(v);
            }
            equation.prepare();
            // Labels are set only for the derivative orders the equation uses, for example y' and
            // y'' for order 3.
            if (equation.getOrder() > 1) {
                initialValues[0].setLabel("Initial y'");
            }
            if (equation.getOrder() > 2) {
                initialValues[1].setLabel("Initial y''");
            }
            if (equation.getOrder() > 3) {
                initialValues[2].setLabel("Initial y'''");
            }
            initPending = true; // init solution state after this
        }
        equation.refresh();
        MathsScreen s = screen;
        if (Double.parseDouble(s.readLine(1)) != Double.parseDouble(
                SharedData.defaultValues[5])
            || Double.parseDouble(s.readLine(2)) != Double.parseDouble(
                SharedData.defaultValues[6])) {
            TextLineEditor.validateKeys();
        }
        int sol = solutionIndex;
        solution = (BaseFunction) solutions.elementAt(sol);
        // The reset happens before prepare(), so the forcing term is prepared from its reset
        // state.
        if (initPending) {
            solution.reset();
            if (solution instanceof ZeroTerm) {
                equation.initialize();
            }
        }
        solution.prepare();
        // Both flags are cleared after one use, so later repaints do not reset the state again.
        initPending = false;
        needsRecompute = false;
        if (InputCheck.isKnown(1, screen, 5)
            || InputCheck.isKnown(2, screen, 6)) {
            screen.checkDisplayWidth(drawImage);
        }
        // In analytic mode nothing is plotted. A ZeroTerm lets the equation draw its closed form;
        // any other forcing term only adds a message to outputText, which handleAction then shows.
        if (analyticMode) {
            if (solution instanceof ZeroTerm) {
                equation.drawAnalytical();
                return;
            }
            else {
                StringBuffer b1 = new StringBuffer();
                b1.append(outputText);
                StringBuffer b2 = b1.append("Analytical solution is only for ");
                String name = equation.getSymbol();
                outputText = b2.append(name).append("=0").toString();
                return;
            }
        }
        // 40 pixels are kept for the footer; for example a height of 320 puts the axis at (320 -
        // 40) / 2 = 140.
        plotCenterY = (ScreenSize.height - 40) / 2;
        if (SharedData.wideLayout) {
            plotCenterY = (ScreenSize.height - 40)
                * (ScreenSize.height - 40) / 9;
        }
        // The halving is integer division before the 0.75 factor; a height of 320 gives 105
        // pixels, and yScale 10.5 puts the grid lines at y = ±10.
        double spacing = 0.75 * ((ScreenSize.height - 40) / 2);
        if (SharedData.wideLayout) {
            spacing = spacing * spacing / 6;
        }
        yScale = spacing / 10;
        int i = -1;
        // Three horizontal lines at -spacing, 0 and +spacing; the middle one uses the lighter zero
        // color.
        while (i <= 1) {
            drawImage.setColor(i == 0 ? zeroColor : gridColor);
            drawImage.drawLine(0,
                plotCenterY + i * (int)spacing,
                ScreenSize.width,
                plotCenterY + i * (int)spacing);
            i++;
        }
        drawImage.setColor(zeroColor);
        // The vertical axis is drawn at the screen's middle column unless the equation reports
        // itself singular.
        if (!equation.isSingular()) {
            drawImage.drawLine(ScreenSize.width / 2,
                plotCenterY - (int)spacing,
                ScreenSize.width / 2,
                plotCenterY + (int)spacing);
        }
        drawImage.setColor(Colors.odeColor);
        xRange = equation.getRange();
        xMin = equation.getOffset();
        xMax = equation.getOffset() + equation.getRange();
        // When symmetric, odeCurve is filled by integrating from the initial x forward and
        // backward; otherwise each sample is evaluated directly in the loop below.
        boolean symmetric = equation.isSymmetric();
        if (symmetric) {
            integrateCurve(
                initialPoint[0][0], 1
                );
            integrateCurve(
                initialPoint[0][0], -1
                );
        }
        // Fills slots 0..sampleCount-1; the forcing term is evaluated with a null state.
        for (i = 0; i != sampleCount; i++) {
            double x = i * xRange / sampleCount + xMin;
            double y = solution.evaluate(x, null);
            solutionCurve[i] = y;
            if (!symmetric) {
                odeCurve[i] = equation.evaluate(x);
            }
        }
        // The solution curve is drawn first, so the ODE curve appears on top where they overlap.
        drawImage.setColor(Colors.solutionColor);
        drawCurve(drawImage, solutionCurve);
        drawImage.setColor(Colors.odeColor);
        drawCurve(drawImage, odeCurve);
        drawImage.setColor(Colors.solutionColor);
        i = 0;
        // Runs once, because initialPoint has a single row; it draws a 7-pixel cross at the
        // initial point.
        while (i != 1) {
            // For example x 1, xMin -5, xRange 10 and width 240 give column (6 / 10) * 240 = 144.
            int xi = (int)((initialPoint[i][0] - xMin)
                / xRange * ScreenSize.width);
            int yi = (int)(initialPoint[i][1] * yScale);
            yi = plotCenterY - yi;
            drawImage.drawLine(xi - 3, yi, xi + 3, yi);
            drawImage.drawLine(xi, yi - 3, xi, yi + 3);
            i++;
        }
        drawImage.setColor(Colors.odeColor);
        // The footer label is chosen by the navigator's selected index and drawn one small-font
        // line above the bottom.
        TextRenderer.drawText(
            drawImage,
            "",
            SharedData.backLabels[MathsCanvas2.selectedIndex],
            ScreenSize.height - BaseCanvas.smallFont.getHeight()
            );
    }

    // Draws one set of curve samples, breaking the line across asymptotes
    // and discarding off-screen or out-of-range points.
    private void drawCurve(Graphics g, double curve[]) {
        // x0 == -1 means there is no previous point, so the first valid sample draws nothing.
        int x0 = -1;
        int y0 = -1;
        // this code breaks the line to avoid drawing near asymptotes
        for (int i = 0; i != sampleCount; i++) {
            // Maps sample i linearly across the width; for example i 250 of 500 on a 240-pixel
            // screen is column 120.
            int xi = ScreenSize.width * i / sampleCount;
            double zi = curve[i];
            int yi = plotCenterY - (int)(yScale * zi);
            // A NaN or infinite sample is skipped; only the previous column moves to this one.
            if (Double.isNaN(zi)
                || Double.isInfinite(zi)) {
                x0 = xi;
                if (yi >= plotCenterY) {
                }
                continue;
            }
            // Above the top edge: if the previous point was already clamped to row 0 the sample is
            // skipped; otherwise it is clamped to 0, so the line reaches the edge once.
            if (yi < 0 || zi > 1e6) {
                if (y0 == 0) {
                    x0 = xi;
                    continue;
                }
                else {
                    yi = 0;
                }
            }
            // The bottom edge is row 2 * plotCenterY and works the same way as the top edge.
            if (yi > (plotCenterY << 1) || zi < -1e6) {
                if (y0 == (plotCenterY << 1)) {
                    x0 = xi;
                    continue;
                }
                else {
                    yi =  (plotCenterY << 1);
                }
            }
            if (x0 != -1) {
                g.drawLine(x0, y0, xi, yi);
            }
            // The current point becomes the start of the next segment.
            x0 = xi;
            y0 = yi;
        }
    }

    // Records the user-chosen initial point on the solution curve.
    final void setInitialPoint(double x, double y) {
        initialPoint[0][0] = x;
        initialPoint[0][1] = y;
    }

    // Solves for the two general-solution constants from the initial point's
    // y value and the first initial-derivative parameter.
    final void solveForConstants(double a, double b, double c, double d) {
        // Cramer's rule on a*c1 + b*c2 = y0 and c*c1 + d*c2 = y0'; for example a 1, b 0, c 0, d 2,
        // y0 1 and y0' 4 give det 2, c1 1 and c2 2.
        double det = a * d - b * c;
        // A zero determinant has no unique solution; the stored constants and text are left
        // unchanged.
        if (det == 0) {
            System.out.print("solveForConstants: det = 0\n");
            return;
        }
        double wk = initialPoint[0][1];
        double wp = initialValues[0].value;
        double c1 = (d * wk - b * wp) / det;
        wk = initialPoint[0][1];
        wp = initialValues[0].value;
        double c2 = (-c * wk + a * wp) / det;
        // In quiet mode the constants are computed but neither shown nor stored.
        if (SharedData.quietMode) {
            return;
        }
        solutionText += "c1=";
        solutionText += Double.toString(c1);
        solutionText += '\r';
        solutionText += "c2=";
        solutionText += Double.toString(c2);
        solutionText += '\r';
        // Only the first two of the four constant Parameters are set here.
        arbitraryConstants[0].setValue(c1);
        arbitraryConstants[1].setValue(c2);
    }

    /**
     * Computes Bessel functions of the first and second kind and their
     * derivatives at x for order nu, storing J, J', Y and Y' in jy.
     * Only positive x and non-negative nu values are allowed.
     */
    final void besselJY(double x, double nu, double jy[])
    {
        // An exact zero is moved to a tiny positive value so 1/x stays finite; negative x or nu
        // returns with jy untouched.
        if (x == 0.0)
            x = 1e-20;
        if (x <= 0.0 || nu < 0.0)
        {
            System.out.print("bad arguments in bessjy\n");
            return;
        }
        // number of downward recurrence steps
        int nl = x < 2.0 ? (int) (nu + 0.5) : (int) (nu - x + 1.5);
        if (nl < 0)
            nl = 0;
        double xmu = nu - nl;
        double xmu2 = xmu * xmu;
        double xi = 1.0 / x;
        double xi2 = xi * 2.0;
        // The Wronskian value 2/(pi x) later normalizes J from the ratio and the Y values.
        double w = xi2 / Math.PI;               // value of the Wronskian
        int isign = 1;
        double h = nu * xi;
        // Floored so the continued fraction for J'/J never starts from zero.
        if (h < 1e-30)
            h = 1e-30;
        double b = xi2 * nu;
        double d = 0.0;
        double c = h;
        int i;
        // continued fraction for J'/J
        for (i = 1; i <= 10000.0; i++)
        {
            b += xi2;
            double den = b - d;
            if (Math.abs(den) < 1e-30)
                den = 1e-30;
            c = b - 1.0 / c;
            if (Math.abs(c) < 1e-30)
                c = 1e-30;
            d = 1.0 / den;
            double del = c * d;
            h = del * h;
            if (d < 0.0)
                isign = -isign;
            if (Math.abs(del - 1.0) < 1e-16)
                break;
        }
        // On non-convergence the method returns with jy untouched.
        if (i > 10000.0)
        {
            System.out.print("x too large in bessjy; try asymptotic expansion\n");
            return;
        }

        // downward recurrence of J
        double rjl = isign * 1e-30;
        double rjpl = h * rjl;
        double rjl1 = rjl;
        double rjp1 = rjpl;
        double recur = nu * xi;
        // Recurs J and J' down nl orders to xmu, where f = J'/J is read off.
        for (int l = nl; l >= 1; l--)
        {
            double rjtemp = recur * rjl + rjpl;
            recur -= xi;
            rjpl = recur * rjtemp - rjl;
            rjl = rjtemp;
        }
        if (rjl == 0.0)
            rjl = 1e-16;
        double f = rjpl / rjl;
        double rymu;
        double ry1;
        double rjmu;
        if (x < 2.0)
        {
            // series for Y at small x
            double x2 = x * 0.5;
            double pimu = xmu * Math.PI;
            // pimu/sin(pimu), replaced by its limit 1 when pimu is near zero.
            double fact = Math.abs(pimu) < 1e-16 ? 1.0 : pimu / Math.sin(pimu);
            double offsetTerm = -MathUtil.ln(x2);
            double e = xmu * offsetTerm;
            // sinh(e)/e, replaced by its limit 1 when e is near zero.
            double fact2 = Math.abs(e) < 1e-16 ? 1.0
                : (MathUtil.exp(e) - MathUtil.exp(-e)) / (e * 2.0);
            double[] gam = new double[4];
            double[] chebCoeffs1 = {-1.142022680371172, 0.006516511267076, 0.000308709017308, -3.470626964e-06,
                    6.943764e-09, 3.678e-11, -1.36e-13};
            double[] chebCoeffs2 = {1.843740587300906, -0.076852840844786, 0.001271927136655, -4.971736704e-06,
                    -3.312612e-08, 2.4231e-10, -1.7e-13, -1e-15};
            double chebArg = xmu * 8.0 * xmu - 1.0;
            gam[0] = chebyshevEval(-1.0, 1.0, chebCoeffs1, 7, chebArg);
            gam[1] = chebyshevEval(-1.0, 1.0, chebCoeffs2, 8, chebArg);
            gam[2] = gam[1] - xmu * gam[0];
            gam[3] = gam[1] + xmu * gam[0];
            // ff, p and q are the starting terms of the series for Y at orders xmu and xmu + 1.
            double ff = fact * 0.6366197723675814
                * (gam[0] * (MathUtil.exp(e) + MathUtil.exp(-e)) / 2.0
                   + gam[1] * fact2 * offsetTerm);
            double expE = MathUtil.exp(e);
            double p = expE / (gam[2] * Math.PI);
            double q = 1.0 / (expE * Math.PI * gam[3]);
            double pimu2 = pimu * 0.5;
            double fact3 = Math.abs(pimu2) < 1e-16 ? 1.0 : Math.sin(pimu2) / pimu2;
            double r = pimu2 * Math.PI * fact3 * fact3;
            double coef = 1.0;
            double negX2sq = -x2 * x2;
            double sum = ff + r * q;
            double sum1 = p;
            int k;
            // Each term updates ff, p and q from the previous ones; the loop stops when a term
            // falls below 1e-16 relative to the sum.
            for (k = 1; k <= 10000.0; k++)
            {
                ff = (k * ff + p + q) / (k * k - xmu2);
                coef *= negX2sq / k;
                p /= k - xmu;
                q /= k + xmu;
                double del = coef * (ff + r * q);
                sum += del;
                sum1 += coef * p - k * del;
                if (Math.abs(del) < (1.0 + Math.abs(sum)) * 1e-16)
                    break;
            }
            if (k > 10000.0)
            {
                System.out.print("bessy series failed to converge\n");
                return;
            }
            // Y at xmu and xmu + 1 come from the two sums; J at xmu then follows from the
            // Wronskian and f.
            rymu = -sum;
            ry1 = -sum1 * xi2;
            rjmu = w / (xmu * xi * rymu - ry1 - f * rymu);
        }
        else
        {
            // continued fraction for large x
            double a = 0.25 - xmu2;
            double p = xi * -0.5;
            double br = x * 2.0;
            double bi = 2.0;
            double factor = a * xi / (p * p + 1.0);
            double cr = br + factor * 1.0;
            double ci = bi + p * factor;
            double den = br * br + bi * bi;
            double dr = br / den;
            double di = -bi / den;
            double dlr = cr * dr - ci * di;
            double dli = cr * di + ci * dr;
            double temp = p * dlr - dli * 1.0;
            double q = p * dli + dlr * 1.0;
            p = temp;
            int k;
            for (k = 2; k <= 10000.0; k++)
            {
                a += (double) (2 * (k - 1));
                bi += 2.0;
                double dnr = a * dr + br;
                double dni = a * di + bi;
                // Near-zero complex denominators are replaced by 1e-30, as in the first continued
                // fraction.
                if (Math.abs(dnr) + Math.abs(dni) < 1e-30)
                    dnr = 1e-30;
                double cfact = a / (cr * cr + ci * ci);
                cr = br + cr * cfact;
                ci = bi - ci * cfact;
                if (Math.abs(cr) + Math.abs(ci) < 1e-30)
                    cr = 1e-30;
                double dden = dnr * dnr + dni * dni;
                dr = dnr / dden;
                di = dni / -dden;
                dlr = cr * dr - ci * di;
                dli = cr * di + ci * dr;
                temp = p * dlr - q * dli;
                q = p * dli + q * dlr;
                p = temp;
                if (Math.abs(dlr - 1.0) + Math.abs(dli) < 1e-16)
                    break;
            }
            if (k > 10000.0)
            {
                System.out.print("cf2 failed in bessjy\n");
                return;
            }
            // gamma = (p - f)/q. The Wronskian gives the size of J at xmu, and its sign is taken
            // from the recurrence value rjl.
            double gamma = (p - f) / q;
            double sqrt = Math.sqrt(w / ((p - f) * gamma + q));
            rjmu = rjl > 0.0 ? sqrt : -sqrt;
            rymu = rjmu * gamma;
            double rymup = rymu * (p + q / gamma);
            ry1 = xmu * xi * rymu - rymup;
        }
        // The ratio between true and unscaled J at xmu also scales the saved order-nu J and J'.
        double scale = rjmu / rjl;
        jy[0] = rjl1 * scale;
        jy[1] = rjp1 * scale;
        // Recurs Y upward nl orders from xmu back to nu; with nl 0 the xmu values are used as they
        // are.
        for (int l = 1; l <= nl; l++)
        {
            // upward recurrence of Y
            double rytemp = (xmu + l) * xi2 * ry1 - rymu;
            rymu = ry1;
            ry1 = rytemp;
        }
        // Y' at nu comes from the recurrence relation using Y at nu and at nu + 1.
        jy[2] = rymu;
        jy[3] = nu * xi * rymu - ry1;
    }

    // Chebyshev evaluation: c[0...m-1] are the Chebyshev coefficients of a
    // function on a <= x <= b; returns the function's value at x
    private static double
    chebyshevEval( double a, double b, double c[], int m, double x )
    {
        double y, y1, d, dd;
        y1 = y = dd = d = 0;
        // For x outside [a, b] the method prints a message and returns 0.
        if( (x-a)*(x-b) > 0.0 )
        {
            System.out.print("x not in range in routine CHEBEV\n");
            return 0;
        }
        // Maps x from [a, b] onto [-1, 1]; the loop is a Clenshaw recurrence that uses c[1..m-1],
        // and c[0] enters at half weight.
        y = (2.0*x-a-b)/(b-a);
        y1 = 2.0*y;
        for( int j = m-1; j >= 1; j-- )
        {
            double sv = d;
            d = y1*d - dd + c[j];
            dd = sv;
        }
        return y*d - dd + 0.5*c[0];
    }

    /**
     * Shows text on a TextCanvas titled with title, which returns to this canvas.
     */
    private void showMessage(String text, String title) {
        // The text is prefixed with a tab before being copied into the shared buffer.
        String message = new StringBuffer().append("").append('\t').append(text).toString();
        int messageLength = message.length();
        // SharedData.textBuffer must hold the message plus one '\f' terminator.
        message.getChars(0, messageLength, SharedData.textBuffer, 0);
        SharedData.textBuffer[messageLength] = '\f';
        TextCanvas textCanvas;
        textCanvas = new TextCanvas(midlet, this, Colors.textColor, title);
        textCanvas.refresh();
    }

    /**
     * Makes this canvas current again and forces a full redraw of the input screen on the next
     * paint.
     */
    public final void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        screen.needsRedraw = true;
        repaint();
    }

    // Runs the action chosen from the menu.
    private void handleAction(Graphics g) {
        // Clearing the menu and abort flags keeps paint from running the same action again.
        MenuList.dirty = false;
        screen.abortRequested = false;
        // Cases 0-4 match the rows of MenuList.items filled in paint.
        int selection = MenuList.selected;
        switch(selection) {
          case 0:
            // Opens the equation and forcing-term chooser; the current indices are passed so the
            // chooser knows the starting selection.
            MenuScreen.menuItems = Messages.equationTemplates;
            MenuScreen.secondaryItems = Messages.forcingTemplates;
            MenuScreen.headerText =
                SharedData.orderLabels[MathsCanvas2.selectedIndex]
                + "2";
            MenuScreen.originalValueA = equationIndex;
            MenuScreen.originalValueB = solutionIndex;
            new MenuScreen(this, midlet);
            return;
          case 1:
            {
                outputText = "";
                solutionText = "";
                int r = 1;
                try {
                    for (; r <= screen.scrollOffset; r++) {
                        Double.parseDouble(screen.readLine(r));
                    }
                }
                catch (NumberFormatException e) {
                    showMessage("Error input",
                                SharedData.errorTitles[
                                    MathsCanvas2.selectedIndex
                                ]);
                    return;
                }
                // Forces drawScene to re-read the initial values and prepare the equation.
                needsRecompute = true;
                if (InputCheck.isKnown(1, screen, 5)
                    || InputCheck.isKnown(2, screen, 6)) {
                    showMessage(
                        AxisDrawer.getMessage(),
                        SharedData.errorTitles[MathsCanvas2.selectedIndex]
                        );
                    return;
                }
                drawScene(g);
                screen.paused = true;
            }
            return;
          case 2:
            {
            // Analytic action: the same input check, then a header "symbol = formula" plus the
            // forcing name is placed in outputText before drawScene adds to it.
            int r = 1;
            try {
                for (; r <= screen.scrollOffset; r++) {
                    Double.parseDouble(screen.readLine(r));
                }
            } catch (NumberFormatException e) {
                showMessage("Error input",
                            SharedData.errorTitles[
                                MathsCanvas2.selectedIndex
                            ]);
                return;
            }
            if (InputCheck.isKnown(1, screen, 5)
                || InputCheck.isKnown(2, screen, 6))
            {
                showMessage(
                    AxisDrawer.getMessage(),
                    SharedData.errorTitles[MathsCanvas2.selectedIndex]
                    );
                return;
            }
            StringBuffer b1 = new StringBuffer();
            String name = equation.getSymbol();
            b1.append(name).append(" = ");
            name = equation.getFormula();
            b1.append(name).append(solution.getName());
            b1.append('\r');
            b1.append('\r');
            outputText = b1.toString();
            solutionText = "";
            analyticMode = true;
            needsRecompute = true;
            // drawScene leaves analyticMode set, so the text it built is shown here and the flag
            // is cleared.
            drawScene(g);
            if (analyticMode) {
                analyticMode = false;
                showMessage(outputText, SharedData.solveLabels[MathsCanvas2.selectedIndex]);
                return;
            }
            break;
            }
          case 3:
            showMessage(Messages.title[MathsCanvas2.selectedIndex],
                        SharedData.navLabels[MathsCanvas2.selectedIndex]);
            return;
          case 4:
            {
            // Leaving the canvas: both timers are cancelled before control goes back to the
            // navigator.
            if (repaintTimer != null) {
                repaintTimer.cancel();
            }
            if (keyRepeatTimer != null) {
                keyRepeatTimer.cancel();
            }
            screen.shouldRepaint = false;
            navigator.show();
            break;
            }
        }
    }

    // Caches the current equation/solution pair and resizes MathsScreen to fit.
    private void loadSelection() {
        // Besides caching the pair, this sizes the input screen to one line per parameter and
        // variable, plus lines for initial x, initial y and, except for equation index 2, initial
        // y'.
        equation = (SeriesBase) equations.elementAt(equationIndex);
        solution = (BaseFunction) solutions.elementAt(solutionIndex);
        try {
            // A NullPointerException during the lookup counts as zero forcing variables.
            solutionParamCount = solution.getVariableNames().length;
        }
        catch (NullPointerException e) {
            solutionParamCount = 0;
        }
        paramCount = equation.getParameterNames().length;
        // For example 2 equation parameters and 1 forcing variable give 6 lines, or 5 for equation
        // index 2.
        screen.scrollOffset = paramCount + solutionParamCount + 1 + 2;
        if (equationIndex == 2)
            screen.scrollOffset = paramCount + solutionParamCount + 2;
        String outlines[] = new String[
            screen.scrollOffset
            ];
        int i = 0;
        for (i = 0;
             i < screen.scrollOffset;
             i++) {
            outlines[i] = "";
        }
        // All lines are cleared first; the labels below follow the same order as the values.
        screen.packLines(
            screen.scrollOffset,
            outlines
            );
        String numlines[] = new String[
            screen.scrollOffset
            ];
        for (i = 0;
             i < paramCount;
             i++) {
            numlines[i] = equation.getParameterNames()[i];
        }
        for (int j = 0;
             j < solutionParamCount;
             j++, i++) {
            numlines[i] = solution.getVariableNames()[j];
        }
        // The labels for initial x and y come right after the parameter names; index 2 has no y'
        // line, matching the smaller scrollOffset.
        numlines[i++] = Messages.initialXLabels[MathsCanvas2.selectedIndex];
        numlines[i++] = Messages.initialYLabels[MathsCanvas2.selectedIndex];
        if (equationIndex != 2) {
            numlines[i++] = Messages.initialYPrimeLabels[MathsCanvas2.selectedIndex];
        }
        screen.setItems(numlines);
    }

    /**
     * With reloadOnly the next paint reloads the selection; otherwise it redraws the whole input
     * screen.
     */
    public final void requestRedraw(boolean reloadOnly) {
        Display.getDisplay(midlet).setCurrent(this);
        if (reloadOnly) {
            reloadPending = true;
        }
        else {
            screen.needsRedraw = true;
        }
        repaint();
    }

    // Primary paint loop: dispatches redraws, input, and initial setup.
    public final void paint(Graphics drawImage) {
        // Handles exactly one pending flag per call, in this order: full redraw, repaintPending,
        // scrolling, pointerDown (set by keyPressed), keyPressed (set by pointerPressed), reload,
        // first paint; when none is set it only draws the cursor.
        if (screen.needsRedraw) {
            screen.clearBuffer();
            screen.needsRedraw = false;
            screen.redrawAll(drawImage);
            drawImage.setColor(Colors.textColor);
            drawImage.drawString(
                equation.getSymbol()
                + "="
                + solution.getName(),
                0,
                0,
                Graphics.TOP|Graphics.LEFT
                );
            return;
        }
        else if (screen.repaintPending) {
            // repaintPending is cleared by keyReleased and pointerReleased.
            screen.handleKeyPress(drawImage);
            if (!MathsScreen.initialized) {
                screen.drawCursor(drawImage);
            }
            return;
        }
        else if (screen.scrolling) {
            // The scrolling flag, set by pointerReleased, draws the keypad only when the screen is
            // also in rendering state.
            screen.scrolling = false;
            if (screen.rendering) {
                screen.rendering = false;
                screen.drawKeypad(drawImage);
            }
            return;
        }
        else if (screen.pointerDown) {
            screen.pointerDown = false;
            // A key event from keyPressed(); if the screen then requests an abort, the chosen menu
            // action runs within this paint.
            screen.handleKeyPress(drawImage);
            if (screen.shouldRepaint) {
                drawImage.setColor(Colors.textColor);
                drawImage.drawString(
                    equation.getSymbol()
                    + "="
                    + solution.getName(),
                    0,
                    0,
                    Graphics.TOP|Graphics.LEFT
                    );
                screen.shouldRepaint = false;
                return;
            }
            if (screen.abortRequested) {
                handleAction(drawImage);
            }
            return;
        }
        else if (screen.keyPressed) {
            screen.keyPressed = false;
            // A pointer event from pointerPressed(), handled the same way as the key branch above.
            screen.handlePointerReleased(drawImage);
            if (screen.shouldRepaint) {
                drawImage.setColor(Colors.textColor);
                drawImage.drawString(
                    equation.getSymbol()
                    + "="
                    + solution.getName(),
                    0,
                    0,
                    Graphics.TOP|Graphics.LEFT
                    );
                screen.shouldRepaint = false;
                return;
            }
            if (screen.abortRequested) {
                handleAction(drawImage);
            }
            return;
        }
        else if (reloadPending) {
            reloadPending = false;
            boolean clear = false;
            // Only when all three environment comparisons differ does the selection fall back to
            // equation 1 and forcing term 0, with the default input text.
            if (!SharedData.expectedPlatform.equals(EnvironmentCheck.getPlatform())
                && !SharedData.platformName.equals(System.getProperty("microedition.platform"))
                && ((int)Double.parseDouble(SharedData.expectedVersion))
                    != Integer.parseInt(SharedData.expectedMajor)) {
                equationIndex = 1;
                solutionIndex = 0;
                clear = true;
            }
            loadSelection();
            if (clear) {
                // Six default input values, packed in input-line order.
                String defaults[] = {
                    "1", "0.09", "0.8", "1", "2", "0"
                };
                screen.packLines(
                    screen.scrollOffset,
                    defaults
                    );
            }
            screen.setup(drawImage, 5, 3);
            drawImage.setColor(Colors.textColor);
            drawImage.drawString(
                equation.getSymbol()
                + "="
                + solution.getName(),
                0,
                0,
                Graphics.TOP|Graphics.LEFT
                );
            return;
        }
        else if (firstPaint) {
            // First paint: loads the selection, fills default input and sets up the keypad; it
            // runs once.
            firstPaint = false;
            loadSelection();
            String defaults[] = {
                "1", "0.09", "0.8", "1", "2", "0"
            };
            screen.packLines(
                screen.scrollOffset,
                defaults
                );
            // Fifteen keypad entries, all enabled by the matching flags.
            String outlines[] = {
                "0","1","2","3","4","5","6","7","8","9",".","Left","Right","Del","-"
            };
            boolean flags[] = {
                true, true, true, true, true,
                true, true, true, true, true,
                true, true, true, true, true
            };
            // The star and hash keys type '.' and '-', so decimals and negative numbers can be
            // entered.
            SharedData.starChar = '.';
            SharedData.hashChar = '-';
            screen.flags = flags;
            screen.entries = outlines;
            screen.lineHeight = BaseCanvas.smallFont.getHeight();
            screen.setup(drawImage, 5, 3);
            drawImage.setColor(Colors.textColor);
            drawImage.drawString(
                equation.getSymbol()
                + "="
                + solution.getName(),
                0,
                0,
                Graphics.TOP|Graphics.LEFT
                );
            // Five rows of labels, one per handleAction case, in six columns chosen by
            // MathsCanvas2.selectedIndex.
            MenuList.items = new String[5][6];
            MenuList.items[0][0] = Messages.chooseEquationLabels[0];
            MenuList.items[1][0] = Messages.graphicalLabels[0];
            MenuList.items[2][0] = Messages.analyticalLabels[0];
            MenuList.items[3][0] = SharedData.navLabels[0];
            MenuList.items[4][0] = "Back to menu";
            MenuList.items[0][1] = Messages.chooseEquationLabels[1];
            MenuList.items[1][1] = Messages.graphicalLabels[1];
            MenuList.items[2][1] = Messages.analyticalLabels[1];
            MenuList.items[3][1] = SharedData.navLabels[1];
            MenuList.items[4][1] = "Menu principal";
            MenuList.items[0][2] = Messages.chooseEquationLabels[2];
            MenuList.items[1][2] = Messages.graphicalLabels[2];
            MenuList.items[2][2] = Messages.analyticalLabels[2];
            MenuList.items[3][2] = SharedData.navLabels[2];
            MenuList.items[4][2] = "Zur\u00fcck zum men\u00fc";
            MenuList.items[0][3] = Messages.chooseEquationLabels[3];
            MenuList.items[1][3] = Messages.graphicalLabels[3];
            MenuList.items[2][3] = Messages.analyticalLabels[3];
            MenuList.items[3][3] = SharedData.navLabels[3];
            MenuList.items[4][3] = "Di nuovo al menu";
            MenuList.items[0][4] = Messages.chooseEquationLabels[4];
            MenuList.items[1][4] = Messages.graphicalLabels[4];
            MenuList.items[2][4] = Messages.analyticalLabels[4];
            MenuList.items[3][4] = SharedData.navLabels[4];
            MenuList.items[4][4] = "Atr\u00e1s a men\u00fa";
            MenuList.items[0][5] = Messages.chooseEquationLabels[5];
            MenuList.items[1][5] = Messages.graphicalLabels[5];
            MenuList.items[2][5] = Messages.analyticalLabels[5];
            MenuList.items[3][5] = SharedData.navLabels[5];
            MenuList.items[4][5] = "Atr\u00e1s a card\u00e1pio";
            return;
        }
        screen.drawCursor(drawImage);
    }

    // Handles incoming keyboard events and forwards them to MathsScreen.
    protected synchronized final void keyPressed(int keyCode) {
        // Any key resets the idle count and stops a running repeat timer before the new key is
        // recorded.
        screen.idleTicks = 0;
        if (keyRepeatTimer != null) {
            keyRepeatTimer.cancel();
        }
        screen.keyCode = keyCode;
        // The OK, soft and back keys start a 100 ms repeating AnimationTask2 while held;
        // keyReleased cancels it.
        if (keyCode == keyCodes.okKeyCode
            || keyCode == keyCodes.softLeftKeyCode
            || keyCode == keyCodes.softRightKeyCode
            || keyCode == keyCodes.backKeyCode) {
            synchronized (this) {
                keyRepeatTimer = new Timer();
                keyRepeatTimer.scheduleAtFixedRate(
                    new AnimationTask2(this),
                    100L, 100L);
            }
            screen.pointerDown = true;
            repaint();
            return;
        }
        else if (keyCode == 13
                 && SharedData.enterAsSelect) {
            screen.keyCode = keyCodes.menuKeyCode;
        }
        // The key itself is handled in the next paint, through the pointerDown flag.
        screen.pointerDown = true;
        repaint();
    }

    protected synchronized final void keyReleased(int keyCode) {
        screen.keyCode = keyCode;
        // Sets the idle count to 20 and cancels repeats; no repaint is requested here.
        screen.idleTicks = 20;
        if (keyRepeatTimer != null) {
            keyRepeatTimer.cancel();
        }
        screen.repaintPending = false;
    }

    protected synchronized final void pointerPressed(int x, int y) {
        screen.pointerX = x;
        screen.pointerY = y;
        screen.idleTicks = 0;
        if (keyRepeatTimer != null) {
            keyRepeatTimer.cancel();
        }
        // The press is handled in the next paint, through the keyPressed flag.
        screen.keyPressed = true;
        repaint();
    }

    /**
     * Drag events are ignored.
     */
    protected synchronized final void pointerDragged(int x, int y) {}

    protected synchronized final void pointerReleased(int x, int y) {
        // Asks the next paint to redraw the keypad; the release position is stored for the screen.
        screen.scrolling = true;
        screen.repaintPending = false;
        screen.idleTicks = 20;
        if (keyRepeatTimer != null) {
            keyRepeatTimer.cancel();
        }
        screen.pointerX = x;
        screen.pointerY = y;
        repaint();
    }
}
