/*
 * Builds a localized example text for a two-variable rate system, with constants y1 and y2, in one
 * static string.
 */
package unnamed;

// Localised example text for a system of differential equations.
public final class ProblemText {
    /**
     * Both arrays hold six entries in language order and are indexed by MathsCanvas2.selectedIndex.
     */
    private static String[] variableNames = {
        "variable",
        "variable",
        "variable",
        "varibile",
        "variable",
        "vari\u00e0vel"
    };

    private static String[] constantNames = {
        "constant",
        "constante",
        "konstante",
        "constante",
        "constante",
        "constante"
    };

    /**
     * The string is built once, when the class is initialized, using selectedIndex as it is at
     * that moment, so changing the language afterwards leaves it unchanged. Lines are separated by
     * '\r'. Each char is appended because the left operand is already a String. The constants'
     * derivatives are given as 0 so that they stay fixed.
     */
    public static String description = SeldeNor.SharedData.headings[SeldeNor.MathsCanvas2.selectedIndex] + "1:" + '\r' + '\r'
            + SeldeNor.SharedData.instructionLabels[SeldeNor.MathsCanvas2.selectedIndex] + ':' + '\r'
            + '\r'
            + "x1=100, x1'=-y1*x1+y2*x2" + '\r'
            + "x1: " + variableNames[SeldeNor.MathsCanvas2.selectedIndex]
            + " x1': " + "dx1/dt" + '\r'
            + '\r'
            + "x2=0, x2'=y1*x1-y2*x2" + '\r'
            + "x2: " + variableNames[SeldeNor.MathsCanvas2.selectedIndex]
            + " x2': " + "dx2/dt" + '\r'
            + '\r'
            + "y1=0.2, y1'=0" + '\r'
            + "y1: " + constantNames[SeldeNor.MathsCanvas2.selectedIndex] + '\r'
            + '\r'
            + "y2=0.1, y2'=0" + '\r'
            + "y2: " + constantNames[SeldeNor.MathsCanvas2.selectedIndex];
}
