/*
 * Models a y'' + b y' + c y = forcing in two ways. evaluate returns y'' for numerical stepping
 * from coefficients cached by refresh. drawAnalytical picks a closed-form basis from the
 * discriminant, evaluates both basis functions and their slopes at the initial x, and hands them
 * to canvas.solveForConstants. It then stores the root values in the canvas constants c3 and c4
 * and appends the matching formula to the canvas text.
 */
package unnamed;

import SeldeNor.SharedData;

/**
 * SecondOrderOde - a second-order ODE with constant coefficients:
 * a y'' + b y' + c y.
 */
class SecondOrderOde extends SeriesBase
{

    /**
     * These are package-visible copies of coefficientsA, filled by refresh.
     */
    double secondCoeff, firstCoeff, zeroCoeff;
    /**
     * drawAnalytical clears both flags on every call, then sets them for the current coefficients;
     * they choose the basis and the returned formula.
     */
    private boolean complexRoots, repeatedRoot;

    private final OdeSolverCanvas canvas;

    SecondOrderOde(OdeSolverCanvas canvas)
    {
        super(canvas);
        this.canvas = canvas;
    }

    final int getOrder()
    {
        return 2;
    }

    void refresh()
    {
        secondCoeff = canvas.coefficientsA[0].value;
        firstCoeff = canvas.coefficientsA[1].value;
        zeroCoeff = canvas.coefficientsA[2].value;
    }

    /**
     * Solves for y'', with y[0] as y and y[1] as y'. For example, a=1, b=3, c=2, y=1, y'=0 and
     * derivative=0 give -(0+2-0)/1 = -2; a=0 divides by zero.
     */
    final double evaluate(double x, double[] y,
                                          double derivative)
    {
        return -(firstCoeff * y[1] + zeroCoeff * y[0] - derivative) /
                secondCoeff;
    }

    String getSymbol()
    {

        return "ay'' + by' + cy";
    }

    void prepare()
    {
        canvas.coefficientsA[0].setState("a",
                Double.parseDouble(canvas.screen.readLine(1)), 4);

        canvas.coefficientsA[1].setState("b",
                Double.parseDouble(canvas.screen.readLine(2)), 0);

        canvas.coefficientsA[2].setState("c",
                Double.parseDouble(canvas.screen.readLine(3)), 0);

        canvas.setInitialPoint(
                Double.parseDouble(
                        canvas.screen.readLine(canvas.screen.scrollOffset - 2)),
                Double.parseDouble(
                        canvas.screen.readLine(canvas.screen.scrollOffset - 1)));
    }

    String[] getParameterNames()
    {
        return new String[]
                {
                        "a", "b", "c"
                };
    }

    /**
     * c1 and c2 are the fitted multipliers; c3 and c4 receive the root values that drawAnalytical
     * writes.
     */
    void initialize()
    {
        canvas.arbitraryConstants[0].setLabel("c1");
        canvas.arbitraryConstants[1].setLabel("c2");
        canvas.arbitraryConstants[2].setLabel("c3");
        canvas.arbitraryConstants[2].setFlags(8);
        canvas.arbitraryConstants[3].setLabel("c4");
        canvas.arbitraryConstants[3].setFlags(8);
    }

    final String drawAnalytical()
    {
        // The discriminant b²-4ac decides the basis; for example, a=1, b=3, c=2 gives 9-8 = 1, so
        // the roots are (-3±1)/2 = -1 and -2.
        double double2 = firstCoeff * firstCoeff - 4 * secondCoeff * zeroCoeff;

        if (SharedData.highlighted)
        {
            double2 = secondCoeff * firstCoeff;
        }

        complexRoots = false;
        repeatedRoot = false;

        // A negative discriminant is made positive so that its square root gives the imaginary
        // part.
        if (double2 < 0.0)
        {
            double2 = -double2;
            complexRoots = true;
        }

        double double2root = Math.sqrt(double2);

        double root1 = 0, root2 = 0, im = 0;

        double x0 = canvas.initialPoint[0][0];
        double val1, val2, deriv1, deriv2;

        // Complex roots have real part -b/2a and imaginary part √|disc|/2a, with basis e^(rx)
        // sin(im x) and e^(rx) cos(im x). For example, a=1, b=0, c=1 gives disc -4, so r=0 and
        // im=1, which makes the basis sin x and cos x.
        if (complexRoots)
        {
            root2 = root1 = -firstCoeff / (2 * secondCoeff);
            im = double2root / (2 * secondCoeff);

            val1 = MathUtil.exp(root1 * x0) * Math.sin(im * x0);
            val2 = MathUtil.exp(root1 * x0) * Math.cos(im * x0);
            deriv1 = MathUtil.exp(root1 * x0) *
                    (root1 * Math.sin(im * x0) + im * Math.cos(im * x0));
            deriv2 = MathUtil.exp(root1 * x0) *
                    (root1 * Math.cos(im * x0) - im * Math.sin(im * x0));
        }

        else if (firstCoeff == 0.0 && zeroCoeff == 0.0)
        {
            // a y'' = 0: the solution is linear, y = c1 x + c2
            repeatedRoot = true;
            // With b and c both zero, the basis is x and 1, whose slopes are 1 and 0.
            val1 = canvas.initialPoint[0][0];
            deriv1 = 1;
            val2 = 1;
            deriv2 = 0;
        }

        else
        {
            root1 = (-firstCoeff + double2root) / (2 * secondCoeff);
            root2 = (-firstCoeff - double2root) / (2 * secondCoeff);

            // This is an exact floating-point comparison, so a discriminant that is tiny but
            // nonzero yields two close, distinct roots.
            if (root1 == root2)
            {
                // A repeated root uses the basis x exp(rx) and exp(rx).
                val1 = x0 * MathUtil.exp(root1 * x0);
                val2 = MathUtil.exp(root1 * x0);
                deriv1 = (1 + root1 * x0) * MathUtil.exp(root1 * x0);
                deriv2 = root1 * MathUtil.exp(root1 * x0);
            }
            else
            {
                val1 = MathUtil.exp(root1 * x0);
                val2 = MathUtil.exp(root2 * x0);
                deriv1 = root1 * MathUtil.exp(root1 * x0);
                deriv2 = root2 * MathUtil.exp(root2 * x0);
            }
        }

        // The basis values and slopes at x0 go to the canvas before the c3/c4 text below is
        // appended to solutionText.
        canvas.solveForConstants(val1, val2, deriv1, deriv2);

        if (complexRoots)
        {
            // c3 holds the real part and c4 the imaginary part, each written both to a constant
            // and to the text, separated by '\r'.
            canvas.solutionText += "c3=";
            canvas.arbitraryConstants[2].setValue(root1);
            canvas.solutionText += Double.toString(root1) + '\r';
            canvas.solutionText += "c4=";
            canvas.arbitraryConstants[3].setValue(im);
            canvas.solutionText += Double.toString(im);
            canvas.outputText +=
                    Messages.solutionPrefixes[SeldeNor.MathsCanvas2.selectedIndex] +
                            "y = exp(c3 x) (c1 sin(c4 x)+c2 cos(c4 x))" +
                            '\r' + '\r' + canvas.solutionText;
            return "y = exp(c3 x) (c1 sin(c4 x)+c2 cos(c4 x))";
        }
        else if (repeatedRoot)
        {
            return "y = c1 x + c2";
        }
        else
        {
            canvas.solutionText += "c3=";
            canvas.solutionText += Double.toString(root1) + '\r';
            canvas.solutionText += "c4=";
            canvas.solutionText += Double.toString(root2) + '\r';

            canvas.arbitraryConstants[2].setValue(root1);
            canvas.arbitraryConstants[3].setValue(root2);

            if (root1 == root2)
            {
                canvas.outputText +=
                        Messages.solutionPrefixes[SeldeNor.MathsCanvas2.selectedIndex] +
                                "y = (c1 x + c2) exp(c3 x)" +
                                '\r' + '\r' + canvas.solutionText;
                return "y = (c1 x + c2) exp(c3 x)";
            }

            // A zero root makes exp(0·x) = 1, so the first term is plain c1. For example, a=1,
            // b=1, c=0 gives roots 0 and -1, so y = c1 + c2 exp(-x).
            if (root1 == 0.0)
            {
                canvas.outputText +=
                        Messages.solutionPrefixes[SeldeNor.MathsCanvas2.selectedIndex] +
                                "y = c1 + c2 exp(c4 x)" + '\r' +
                                '\r' + canvas.solutionText;
                return "y = c1 + c2 exp(c4 x)";
            }
            else
            {
                canvas.outputText +=
                        Messages.solutionPrefixes[SeldeNor.MathsCanvas2.selectedIndex] +
                                "y = c1 exp(c3 x) + c2 exp(c4 x)" +
                                '\r' + '\r' + canvas.solutionText;
                return "y = c1 exp(c3 x) + c2 exp(c4 x)";
            }
        }
    }

    /**
     * Moves on to the next equation type.
     */
    SeriesBase next()
    {
        return new LinearOdeModel(canvas);
    }
}
