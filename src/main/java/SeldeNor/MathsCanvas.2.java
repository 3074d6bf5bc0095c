package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;

public final class MathsCanvas extends Canvas implements Runnable {
    private TextInputMIDlet midlet;
    private MathsCanvas2 state;
    private DeviceKeys editor;
    private Timer timer;
    private boolean running = false;
    private boolean paintPending = false;
    private boolean shown = false;
    private boolean savedInputFlag = false;
    private int counter;
    private int offset;
    private int step;
    private boolean keyHandled = false;
    private int keyRepeat;
    private boolean locked = false;
    private boolean moved = false;
    private int lastTerm = 1;
    private int level = 0;
    private boolean invalidInput = false;
    private int pointCount;
    private Graphics graphics;
    boolean busy = false;
    private boolean quiet = false;
    private boolean updated = false;
    private int scanIndex;
    private int pairCount;
    private int rowY;
    private int rowHeight;
    private static Font font;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int textLength;
    private int keyCode;
    private int[] cellStates = new int[200];
    private int entryCount;
    private int entryIndex;
    private String currentText;
    private int cursorX;
    private int cursorY;
    private int rowCount;
    private int columnCount;
    private int leftMargin = 2;
    private int startY;
    private int lastX;
    private int lastY;
    private String statusText;
    private boolean errorShown = false;
    private static boolean answerShown;
    private boolean fitFailed = false;
    private boolean helpMode = false;
    private boolean solving = false;
    private boolean editingMatrix = false;
    private String promptText;
    private boolean inputStarted = false;
    private boolean solved = false;
    private boolean editingVector = false;
    private double currentValue;
    private boolean paramsShown = false;
    private boolean polynomialFit = false;
    private int originX;
    private String cursorLabel;
    private int answerIndex;
    private boolean fitPending = false;
    private boolean fitListShown = false;
    private boolean modelChosen = false;
    private int inputRow = 1;
    private int savedLeftMargin;
    private int savedY;
    private int fromIndex;
    private int savedCursorY;
    private boolean dataEntered = false;
    private boolean messageShown = false;
    private int cursorColumn = 1;
    private int scrollRow = 0;
    private int selectedRow;
    private int[] marks = new int[10];
    private int selectedColumn;
    private int termCount;
    private boolean computing = false;
    private boolean errorMode = false;
    private int[] lineStarts = new int[200];
    private boolean dataCollected = false;
    private int activeField;
    private boolean refreshOnEntry = false;
    private int backgroundColor = 15790080;
    private boolean alertShown = false;
    private double[] matrixValues;

    /**
     * Dispatches on SharedData.selection. Cases 0 to 4 are single-column measures, 5 and 6 are
     * paired (x, y) measures, 7 plots the data, and 8 returns to the menu. Other values do
     * nothing.
     */
    private void processStatistics(Graphics graphics) {
        switch (SharedData.selection) {
            // Unlike cases 1 to 4, this case neither clears awaitingInput nor checks
            // hasInvalidInput, and the input and output are not reset afterwards.
            case 0:
                if (collectData(graphics)) {
                    // The result line is framed by '\t' at the start and '\f' at the end. The
                    // title comes from row [selection][3] for the current language level.
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[0][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.firstMeasure(matrixValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    // The result is copied into the shared character buffer, which must hold at
                    // least length characters. textLength records how many are valid.
                    currentText.getChars(0, length, SharedData.textChars, 0);
                    MenuNavigator.showResult(this.midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
                }
                return;
            case 1: {
                SharedData.awaitingInput = false;
                if (hasInvalidInput(graphics)) {
                    return;
                }
                if (collectData(graphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[1][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.secondMeasure(matrixValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textChars, 0);
                    MenuNavigator.showResult(this.midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
                }
                ScreenReset.resetInput();
                ScreenReset.resetOutput();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 2: {
                SharedData.awaitingInput = false;
                if (hasInvalidInput(graphics)) {
                    return;
                }
                if (collectData(graphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[2][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.thirdMeasure(matrixValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textChars, 0);
                    MenuNavigator.showResult(this.midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
                }
                ScreenReset.resetInput();
                ScreenReset.resetOutput();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 3: {
                SharedData.awaitingInput = false;
                if (hasInvalidInput(graphics)) {
                    return;
                }
                if (collectData(graphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[3][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.fourthMeasure(matrixValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textChars, 0);
                    MenuNavigator.showResult(this.midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
                }
                ScreenReset.resetInput();
                ScreenReset.resetOutput();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 4: {
                SharedData.awaitingInput = false;
                if (hasInvalidInput(graphics)) {
                    return;
                }
                if (collectData(graphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[4][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.fifthMeasure(matrixValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textChars, 0);
                    MenuNavigator.showResult(this.midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
                }
                ScreenReset.resetInput();
                ScreenReset.resetOutput();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 5: {
                SharedData.awaitingInput = false;
                if (hasInvalidInput(graphics)) {
                    return;
                }
                prepareData();
                int count;
                pointCount = count = countPoints();
                // Fewer than two complete pairs sends the user back to the input screen with
                // awaitingInput set, and no measure is computed.
                if (count < 2) {
                    SharedData.awaitingInput = true;
                    showInputScreen(graphics);
                    return;
                }
                // Both arrays are sized from countPoints(), but the loop below writes one slot for
                // every pair where neither value is NaN. A larger count leaves trailing zeros, and
                // a smaller one overruns the arrays.
                double[] xs = new double[count];
                double[] ys = new double[count];
                dataCollected = true;
                pairCount = 0;
                scanIndex = 0;
                // keep only the (x, y) pairs where both values are set
                do {
                    if (!Double.isNaN(SharedData.dataPoints[scanIndex])
                            && !Double.isNaN(SharedData.dataPoints[scanIndex + 1])) {
                        xs[pairCount] = SharedData.dataPoints[scanIndex];
                        ys[pairCount] = SharedData.dataPoints[scanIndex + 1];
                        pairCount++;
                    }
                    scanIndex += 2;
                } while (scanIndex < 497);
                SharedData.awaitingInput = false;
                ScreenReset.resetInput();
                ScreenReset.resetOutput();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                currentText = new StringBuffer().append('\t').append(StatNames.titles[5][3][MathsCanvas2.selectedIndex]).append(" = ")
                        .append(Double.toString(Statistics.firstPairMeasure(xs, ys))).append('\f').toString();
                int length;
                textLength = length = currentText.length();
                currentText.getChars(0, length, SharedData.textChars, 0);
                MenuNavigator.showResult(this.midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
                return;
            }
            case 6: {
                SharedData.awaitingInput = false;
                if (hasInvalidInput(graphics)) {
                    return;
                }
                prepareData();
                int count;
                pointCount = count = countPoints();
                if (count < 2) {
                    SharedData.awaitingInput = true;
                    showInputScreen(graphics);
                    return;
                }
                double[] xs = new double[count];
                double[] ys = new double[count];
                dataCollected = true;
                pairCount = 0;
                scanIndex = 0;
                // keep only the (x, y) pairs where both values are set
                do {
                    if (!Double.isNaN(SharedData.dataPoints[scanIndex])
                            && !Double.isNaN(SharedData.dataPoints[scanIndex + 1])) {
                        xs[pairCount] = SharedData.dataPoints[scanIndex];
                        ys[pairCount] = SharedData.dataPoints[scanIndex + 1];
                        pairCount++;
                    }
                    scanIndex += 2;
                } while (scanIndex < 497);
                SharedData.awaitingInput = false;
                // Unlike case 5, the input and output buffers are not reset before the result is
                // shown.
                currentText = new StringBuffer().append('\t').append(StatNames.titles[6][3][MathsCanvas2.selectedIndex]).append(" = ")
                        .append(Double.toString(Statistics.secondPairMeasure(xs, ys))).append('\f').toString();
                int length;
                textLength = length = currentText.length();
                currentText.getChars(0, length, SharedData.textChars, 0);
                MenuNavigator.showResult(this.midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
                return;
            }
            case 7:
                SharedData.awaitingInput = false;
                if (hasInvalidInput(graphics)) {
                    return;
                }
                // The second argument is passed as 1 for the statistics plot.
                plotData(graphics, 1);
                return;
            case 8:
                SharedData.helpVisible = false;
                // Selection goes back to 0 so the menu opens on its first entry.
                SharedData.selection = 0;
                returnToMenu();
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches the curve-fitting screens on SharedData.selection. Case 0 is data entry, 1 the
     * data input screen, 2 and 3 the parameter prompts, 4 the model list, 5 the fitted result, and
     * 6 returns to the menu.
     */
    private void processFitting(Graphics graphics) {
        switch (SharedData.selection) {
            case 0:
                // Once input has been completed, the editor is resumed from its last key instead
                // of building a new form.
                if (SharedData.inputDone) {
                    SharedData.awaitingInput = true;
                    keyCode = editor.lastKey;
                    resumeInput(graphics);
                    return;
                }
                SharedData.formReady = false;
                new DataForm(this, midlet);
                drawEntryScreen(graphics);
                return;
            case 1:
                SharedData.awaitingInput = true;
                termCount = 5;
                polynomialFit = false;
                modelChosen = false;
                scrollRow = 0;
                cursorColumn = 1;
                selectedRow = 0;
                selectedColumn = 0;
                // The cursor goes back to the grid origin and the first row and column. termCount
                // 5 is the default for a new fit.
                cursorX = originX;
                cursorY = startY;
                SharedData.editing = false;
                SharedData.helpVisible = false;
                inputRow = 1;
                promptText = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                showInputScreen(graphics);
                return;
            case 2: {
                if (hasInvalidInput(graphics)) {
                    // invalidInput records the rejected entry. The parameter screen is not drawn
                    // in this case.
                    invalidInput = true;
                    return;
                }
                SharedData.awaitingInput = true;
                errorMode = false;
                paramsShown = true;
                fitListShown = false;
                modelChosen = false;
                SharedData.selection = 0;
                SharedData.helpVisible = false;
                resetLayout();
                SharedData.editing = true;
                backgroundColor = 15790080;
                cursorLabel = "Num. of param.: ";
                currentText = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                Header.draw(graphics);
                drawTitle(graphics);
                drawLabel(graphics);
                if (!quiet) {
                    scanIndex = 4;
                    do {
                        scanIndex = 40;
                        scanIndex++;
                    } while (scanIndex < 500);
                }
                resetCursor();
                MathsCanvas2.drawFooter(graphics);
                SharedData.inputDone = true;
                MenuNavigator.refresh();
                ScreenReset.resetInput();
                ScreenReset.resetOutput();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 3: {
                if (hasInvalidInput(graphics)) {
                    invalidInput = true;
                    return;
                }
                SharedData.awaitingInput = true;
                SharedData.selection = 0;
                errorMode = false;
                SharedData.helpVisible = false;
                resetLayout();
                SharedData.editing = true;
                backgroundColor = 15790080;
                currentText = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                cursorLabel = SharedData.paramCountLabels[MathsCanvas2.selectedIndex];
                Header.draw(graphics);
                drawTitle(graphics);
                drawLabel(graphics);
                MenuNavigator.refresh();
                resetCursor();
                FitTables.clear();
                MathsCanvas2.drawFooter(graphics);
                SharedData.inputDone = true;
                ScreenReset.resetInput();
                ScreenReset.resetOutput();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 4: {
                if (hasInvalidInput(graphics)) {
                    invalidInput = true;
                    return;
                }
                SharedData.awaitingInput = false;
                currentText = "";
                currentText = new StringBuffer().append(currentText).append('\t').toString();
                // The three model names are separated by '\r', one per line in the list.
                currentText = new StringBuffer().append(currentText).append("y=ax/(1+bx)").toString();
                currentText = new StringBuffer().append(currentText).append('\r').toString();
                currentText = new StringBuffer().append(currentText).append("y=a/x+b").toString();
                currentText = new StringBuffer().append(currentText).append('\r').toString();
                currentText = new StringBuffer().append(currentText).append("y=ax^b").toString();
                int length;
                textLength = length = currentText.length();
                currentText.getChars(0, length, SharedData.textChars, 0);
                // The form-feed goes into the slot just after the copied text, so textChars needs
                // room for textLength + 1 characters.
                SharedData.textChars[textLength] = '\f';
                currentText = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                SharedData.selection = 0;
                SharedData.helpVisible = false;
                resetLayout();
                fitListShown = true;
                SharedData.editing = true;
                // The left margin is the width of "1. ", so wrapped list lines line up after the
                // item numbers.
                leftMargin = font.stringWidth("1. ");
                layoutText(graphics);
                // The list starts one text line plus line spacing below the title.
                startY += font.getHeight() + SharedData.lineSpacing;
                layoutLines(graphics);
                TextRenderer.drawPrompt(graphics, SharedData.fitPrompts[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());
                SharedData.inputDone = true;
                errorMode = false;
                MenuNavigator.refresh();
                return;
            }
            case 5: {
                SharedData.awaitingInput = false;
                resetLayout();
                SharedData.helpVisible = false;
                SharedData.selection = 0;
                // The canvas font is restored afterwards, so later measurements use the shared
                // font.
                graphics.setFont(Font.getFont(0, 1, 8));
                graphics.getFont().getHeight();
                graphics.setFont(font);
                if (polynomialFit) {
                    SharedData.awaitingInput = false;
                    // Index of the highest term. With termCount 5, lastTerm is 4.
                    lastTerm = termCount - 1;
                    solveFit();
                    // When answerShown is set after solveFit, the error message is shown instead
                    // of the polynomial. The cursor and layout positions are saved first in both
                    // branches, so the next screen can restore them.
                    if (answerShown) {
                        errorMode = true;
                        currentText = SharedData.errorMessages[MathsCanvas2.selectedIndex];
                        savedCursorY = cursorY;
                        fromIndex = cursorX;
                        savedY = startY;
                        savedLeftMargin = leftMargin;
                        showError(graphics);
                        alertShown = true;
                        messageShown = true;
                        errorShown = true;
                        return;
                    }
                    // The result starts with '\t'. charCount is the next free index in textChars.
                    SharedData.textChars[0] = '\t';
                    SharedData.charCount = 1;
                    appendIntercept(graphics);
                    appendCoefficient(0);
                    // remaining terms are written as [+]coefficient*x<exponent>
                    for (int i = 1; i < termCount; i++) {
                        // Only a positive coefficient gets an explicit '+'. Zero and negative
                        // values get no sign character here.
                        if (SharedData.coefficients[i] > 0.0) {
                            SharedData.textChars[SharedData.charCount] = '+';
                            SharedData.charCount++;
                        }
                        appendCoefficient(i);
                        SharedData.textChars[SharedData.charCount] = '*';
                        SharedData.charCount++;
                        SharedData.textChars[SharedData.charCount] = 'x';
                        SharedData.charCount++;
                        SharedData.textChars[SharedData.charCount] = SharedData.exponentChars[i];
                        SharedData.charCount++;
                    }
                    SharedData.textChars[SharedData.charCount] = '\f';
                    savedCursorY = cursorY;
                    fromIndex = cursorX;
                    savedY = startY;
                    savedLeftMargin = leftMargin;
                    showResult(graphics);
                    return;
                }
                SharedData.textChars[0] = '\t';
                SharedData.charCount = 1;
                appendModel(graphics);
                // The terminator overwrites the last character appendModel wrote rather than the
                // slot after it, so charCount is left one past the '\f'.
                SharedData.textChars[SharedData.charCount - 1] = '\f';
                // On a failed fit this returns before showing anything, and fitPending keeps its
                // previous value.
                if (fitFailed) {
                    return;
                }
                savedCursorY = cursorY;
                fromIndex = cursorX;
                savedY = startY;
                savedLeftMargin = leftMargin;
                showResult(graphics);
                fitPending = false;
                return;
            }
            case 6:
                SharedData.helpVisible = false;
                SharedData.selection = 0;
                returnToMenu();
                return;
            default:
                return;
        }
    }

    /**
     * Routes the selection to the handler for the active mode. The checks run in the order matrix,
     * equation, statistics, then fitting, and the first mode flag that is set wins.
     */
    private void processSelection(Graphics graphics) {
        savedInputFlag = SharedData.awaitingInput;
        SharedData.awaitingInput = false;
        SharedData.awaitingInput = savedInputFlag;
        graphics.setFont(font);
        // refreshOnEntry forces a refresh on every selection while it is set.
        if (refreshOnEntry) {
            SharedData.refreshNeeded = true;
        }
        keyHandled = false;
        if (SharedData.matrixMode) {
            if (SharedData.linearSystemMode) {
                switch (SharedData.selection) {
                    case 0:
                        if (inputStarted) {
                            // Whatever was entered in the editor being left is stored before
                            // switching to the other one.
                            storeInput();
                        }
                        solved = false;
                        SharedData.awaitingInput = true;
                        // The matrix and vector editors and the solution screen all set termCount
                        // to 20 and start the selection at row 0, column 0.
                        termCount = 20;
                        selectedRow = 0;
                        selectedColumn = 0;
                        rowCount = 0;
                        columnCount = 0;
                        prepareMatrixA();
                        dataEntered = false;
                        editingVector = false;
                        editingMatrix = true;
                        inputStarted = true;
                        promptText = new StringBuffer().append(SharedData.promptStart[MathsCanvas2.selectedIndex]).append(SharedData.promptMiddle[MathsCanvas2.selectedIndex]).append("matrix A")
                                .toString();
                        errorMode = false;
                        solved = false;
                        SharedData.helpVisible = false;
                        showMatrixEditor(graphics);
                        solved = false;
                        return;
                    case 1:
                        if (inputStarted) {
                            storeInput();
                        }
                        solved = false;
                        SharedData.awaitingInput = true;
                        termCount = 20;
                        selectedRow = 0;
                        selectedColumn = 0;
                        prepareVectorB();
                        dataEntered = false;
                        editingMatrix = false;
                        editingVector = true;
                        inputStarted = true;
                        if (SharedData.linearSystemMode) {
                            promptText = new StringBuffer().append(SharedData.promptStart[MathsCanvas2.selectedIndex]).append(SharedData.promptMiddle[MathsCanvas2.selectedIndex]).append("vector B")
                                    .toString();
                        } else {
                            promptText = new StringBuffer().append(SharedData.promptStart[MathsCanvas2.selectedIndex]).append(SharedData.promptMiddle[MathsCanvas2.selectedIndex])
                                    .append("vector/matrix B").toString();
                        }
                        errorMode = false;
                        SharedData.helpVisible = false;
                        solved = false;
                        showMatrixEditor(graphics);
                        solved = false;
                        return;
                    case 2:
                        if (inputStarted) {
                            storeInput();
                        }
                        if (matricesValid(graphics)) {
                            // Validation comes first, then solvability. A system that fails
                            // isSolvable shows the singular-matrix screen, and solved stays as it
                            // was.
                            if (!isSolvable()) {
                                showSingular(graphics);
                                return;
                            }
                            editingMatrix = false;
                            solved = true;
                            termCount = 20;
                            selectedRow = 0;
                            selectedColumn = 0;
                            computing = true;
                            solving = true;
                            prepareSolution();
                            // The order matters: prepareSolution, then solve, then showSolution,
                            // then finishSolution. The computing and solving flags are true only
                            // around these four calls.
                            solve(graphics);
                            showSolution(graphics);
                            finishSolution();
                            solving = false;
                            computing = false;
                            Header.draw(graphics);
                            return;
                        }
                        break;
                    case 3:
                        SharedData.helpVisible = false;
                        SharedData.selection = 0;
                        returnToMenu();
                        break;
                    default:
                        break;
                }
                return;
            }
            processMatrix(graphics);
            return;
        }
        if (SharedData.equationMode) {
            processEquations(graphics);
            return;
        }
        if (SharedData.statisticsMode) {
            processStatistics(graphics);
            return;
        }
        if (SharedData.fittingMode) {
            processFitting(graphics);
            return;
        }
    }

    /**
     * The canvas is made current before shown is set and the repaint is requested.
     */
    final void activate() {
        Display.getDisplay(midlet).setCurrent(this);
        shown = true;
        repaint();
    }

    /**
     * Clears the screen to white and sets every line start to the cursor x that resetCursor
     * leaves. The input counters are also cleared, so entry restarts from an empty buffer.
     */
    private void resetEntry(Graphics graphics) {
        backgroundColor = 15790080;
        cursorLabel = SharedData.inputLabels[MathsCanvas2.selectedIndex];
        leftMargin = 0;
        startY = 0;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, SharedData.screenWidth, SharedData.screenHeight);
        drawLabel(graphics);
        resetCursor();
        int x;
        // leftMargin and each line start take the cursor x after the label has been drawn, so text
        // starts to the right of the label.
        leftMargin = x = cursorX;
        int[] lineStarts = this.lineStarts;
        int[] cellStates = this.cellStates;
        int row = 0;
        // Rows 0 to 198 are reset, which is 199 of the 200 slots. Index 199 keeps its old value.
        do {
            lineStarts[row] = x;
            cellStates[row] = 0;
        } while (++row < 199);
        entryCount = 0;
        SharedData.inputDone = false;
    }

    /**
     * Sets up a fresh data grid. fittingMode is set to true even when the call comes from
     * statistics mode.
     */
    private void startDataEntry(Graphics graphics) {
        activeField = 1;
        backgroundColor = 16777215;
        SharedData.fittingMode = true;
        dataEntered = false;
        // Statistics data uses two columns (x, y). Fitting starts with five terms.
        if (SharedData.statisticsMode) {
            termCount = 2;
        } else {
            termCount = 5;
        }
        polynomialFit = false;
        modelChosen = false;
        inputRow = 1;
        int i = 0;
        // Each of the 498 lines becomes an empty line framed by '\t' and '\f', the same framing
        // used for result text.
        do {
            SharedData.lines[i] = "";
            StringBuffer buffer = new StringBuffer();
            String[] lines = SharedData.lines;
            lines[i] = buffer.append(lines[i]).append('\t').toString();
            StringBuffer buffer2 = new StringBuffer();
            String[] lines2 = SharedData.lines;
            lines2[i] = buffer2.append(lines2[i]).append('\f').toString();
        } while (++i < 498);
        drawDataGrid(graphics);
        drawDataCursor(graphics);
    }
}
