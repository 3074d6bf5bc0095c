package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Canvas that paints the data table, fits polynomial, reciprocal and transformed curves to the
// table columns and draws the resulting formulas.
public final class MathsCanvas extends Canvas implements Runnable {

    private TextInputMIDlet midlet;
    private MathsCanvas2 state;
    private boolean hasCursor = false;
    private boolean sizeKnown;
    private Timer timer;
    private boolean started = false;
    private boolean needsRedraw = false;
    private String formula;
    private int dotPosition;
    private int repeatCount;

    private String currentText;

    private boolean dirty2 = false;
    private String inputLabel;
    private String currentLabel;
    private int menuIndex;
    private int leftMargin = 2;
    private static Font font;
    private int startY;
    private int columnIndex;

    private int cursorY;
    private int baseRow = 0;
    private int tabCount;

    private boolean confirmed = false;
    private int savedCellIndex;
    private boolean answered2 = false;
    private int bottomLimit;

    private int textLength;

    private int charIndex;
    private int bufferLen;
    private int cellWidth;

    private int originX;
    private int[] lineStarts = new int[200];
    private int lastCell;
    private int cellIndex2;
    static boolean debugMode = false;
    private int gridBottom;
    private int levelCount = 1;
    private int backgroundColor = 0x00f0f000;
    private int lastVisibleLine;
    private int lineCount;
    private int[] tokenBuffer = new int[10];
    private int bodyOffset;
    private int gridY;
    private int savedY;
    private int savedBufferOffset;
    private int bufferOffset;
    private int fromY;
    private int savedCursorX2;
    private static int cellIndex;
    private boolean hasSelection = false;
    private boolean inverting = false;
    private boolean determinantMode = false;
    private boolean answered = false;
    private boolean answerPending2 = false;
    private int cellLeft;
    private int cellRight;
    private int drawX;
    private char currentChar;
    private int column;
    private int savedCellY;
    private int anchorIndex = 0;
    private int caretPos = 1;
    private int cellIndex3;
    private int startIndex;
    private int lineSpacing = 18;
    private boolean drawn = false;
    private int cellPadding;
    private int cellX;
    private int cellY;
    private int cellH;
    private int colIndex2;
    private int cursorX;
    private boolean gridVisible;
    private boolean aborted = false;
    private boolean aborted2 = false;
    private int[] cellStates = new int[200];

    /**
     * Paints the title and then, depending on the mode flags, either a not-enough-samples message
     * or one fitted formula per table column 1 to 4. Every path sets drawn before returning.
     */
    private void paintDisplay(Graphics g) {
        drawTitle(g);
        drawBar(g);

        // Title strip background
        g.setColor(0x00d3dcff);
        g.fillRect(0, 0, getWidth(), g.getFont().getHeight() + 2);

        // Draw the table name
        g.setColor(0x0000000);
        g.drawString(SharedData.titles[MathsCanvas2.selectedIndex], 1, 1, Graphics.TOP | Graphics.HCENTER);

        // The formulas use the canvas font; the title above is drawn in whatever font g already
        // held.
        g.setFont(font);

        loadTableData();

        double dval1;

        // aborted2 selects the curve modes picked by gridY (1, 2 or 3); otherwise an ordinary
        // polynomial of degree levelCount is fitted.
        if (aborted2) {
            // A true result means the message replaces the fit: nothing below runs and confirmed
            // is set.
            if (hasEnoughSamples(3)) {

                currentText = SharedData.threePointMessages[MathsCanvas2.selectedIndex];

                drawAnswer(g);
                confirmed = true;
                drawn = true;
                return;
            }
            // These modes always fit a straight line in the changed values, so the degree is
            // forced to 1.
            this.levelCount = 1;
            // Formula text starts with the '\t' start marker and a '\f' stop byte; drawCurrentLine
            // reads from index 1 until '\f' or '\r'.
            SharedData.textBuffer[0] = '\t';
            SharedData.textBuffer[1] = '\f';
            // Column 0 is never fitted. Columns 1 to 4 are fitted only when they hold more than
            // two samples.
            lineCount = 1;
            if (gridY == 1) {
                while (lineCount < 5) {
                    if (tokenBuffer[lineCount] > 2) {
                        // fit the reciprocal of the first value against powers of the
                        // reciprocal of the second
                        double[][] n_minus_one = new double[levelCount + 1][levelCount
                                + 1];
                        double[] Y = new double[levelCount + 1];
                        double[] X = new double[levelCount + 1];
                        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample in current column
                            double powerX = 1;
                            // A zero in either value gives an infinite reciprocal, so that sample
                            // is skipped while the rest still count.
                            double Xp = 1.0 / SharedData.samples[p][0][lineCount];
                            double Yp = 1.0 / SharedData.samples[p][1][lineCount];
                            if (Double.isNaN(Xp) || Double.isInfinite(Xp) || Double.isNaN(Yp) || Double.isInfinite(Yp)) {
                                // invalid x or y values ... IGNORE
                                continue;
                            }
                            Y[0] += Xp;
                            for (int q = 0; q < levelCount + 1; q++) { // for each row
                                double rowY = 1.0 / SharedData.samples[p][1][lineCount];
                                X[q] = powerX;
                                n_minus_one[0][q] += powerX;
                                powerX *= rowY;
                            } // now we have X[0 ... levelCount]
                            for (int rows_1 = 1; rows_1 < levelCount + 1; rows_1++) { // for each row
                                double Xk2 = 1.0 / SharedData.samples[p][0][lineCount];
                                Y[rows_1] += Xk2 * X[rows_1];
                                for (int q = 0; q < Y.length; q++) {
                                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                                }
                            }
                        }

                        // Fits 1/y = c0 + c1/x. Solving for y gives y = (1/c1)*x/(1+(c0/c1)*x),
                        // and the loop below writes 1/c1 first, then c0/c1. E.g. c0 = 0.5 and c1 =
                        // 2 give y=0.5*x/(1+0.25*x).
                        SharedData.coefficients = solveLinearSystem(n_minus_one,
                                Y);
                        // write the coefficients to the text buffer
                        if (!Double
                                .isNaN(1.0 / SharedData.coefficients[0][lineCount])) {
                            currentText = "f(x)=";
                            SharedData.textBuffer[SharedData.textPos] = 'y';
                            SharedData.textPos += 1;
                            SharedData.textBuffer[SharedData.textPos] = '=';
                            SharedData.textPos += 1;
                            for (int j = 0; j <= levelCount; j++) {
                                if (j == 0) {
                                    dval1 = 1.0 / SharedData.coefficients[1][lineCount];
                                    String a = Double.toString(dval1);
                                    textLength = a.length();
                                    a.getChars(0, textLength, SharedData.numberBuffer, 0);
                                    // '\n' ends the digits for trimNumberString and for the copy
                                    // loop. The trimmed digits must be copied out before
                                    // numberBuffer is reused.
                                    SharedData.numberBuffer[textLength] = '\n';
                                    trimNumberString();
                                    charIndex = 0;
                                    while (SharedData.numberBuffer[charIndex] != '\n') {
                                        SharedData.textBuffer[SharedData.textPos] = SharedData.numberBuffer[charIndex];
                                        SharedData.textPos += 1;
                                        charIndex++;
                                    }
                                    // currentText keeps the full Double.toString value, while
                                    // textBuffer gets the digits cut to three decimals.
                                    currentText += Double.toString(dval1);
                                    currentText += '*';
                                    SharedData.textBuffer[SharedData.textPos] = '*';
                                    SharedData.textPos += 1;
                                    currentText += "x";
                                    SharedData.textBuffer[SharedData.textPos] = 'x';
                                    SharedData.textPos += 1;
                                    currentText += "/(";
                                    SharedData.textBuffer[SharedData.textPos] = '/';
                                    SharedData.textPos += 1;
                                    SharedData.textBuffer[SharedData.textPos] = '(';
                                    SharedData.textPos += 1;
                                    continue;

                                }
                                dval1 = SharedData.coefficients[0][lineCount]
                                        / SharedData.coefficients[1][lineCount];

                                String a = Double.toString(dval1);
                                textLength = a.length();
                                a.getChars(0, textLength, SharedData.numberBuffer, 0);
                                SharedData.numberBuffer[textLength] = '\n';
                                trimNumberString();
                                currentText += "1";
                                SharedData.textBuffer[SharedData.textPos] = '1';
                                SharedData.textPos += 1;
                                // Negative values bring their own minus sign, so '+' is added only
                                // for positive ones.
                                if (dval1 > 0) {
                                    currentText += "+";
                                    SharedData.textBuffer[SharedData.textPos] = '+';
                                    SharedData.textPos += 1;
                                }
                                charIndex = 0;
                                while (SharedData.numberBuffer[charIndex] != '\n') {
                                    SharedData.textBuffer[SharedData.textPos] = SharedData.numberBuffer[charIndex];
                                    SharedData.textPos += 1;
                                    charIndex++;
                                }
                                currentText += Double.toString(dval1);
                                currentText += '*';
                                SharedData.textBuffer[SharedData.textPos] = '*';
                                SharedData.textPos += 1;
                                currentText += "x)";
                                SharedData.textBuffer[SharedData.textPos] = 'x';
                                SharedData.textPos += 1;
                                SharedData.textBuffer[SharedData.textPos] = ')';
                                SharedData.textPos += 1;
                            }
                            // '\r' ends this column's formula line; findLineStart and
                            // countCharsOnLine find lines by it.
                            SharedData.textBuffer[SharedData.textPos] = '\r';
                            SharedData.textPos += 1;
                            textLength = currentText.length();
                            // numberBuffer now holds the untrimmed formula, ending in '\n'.
                            currentText.getChars(0, textLength, SharedData.numberBuffer, 0);
                            SharedData.numberBuffer[textLength] = '\n';
                            g.setClip(0, 0, this.getWidth(),
                                    this.getHeight());
                        }
                    }
                    lineCount++;
                }
            }
            if (gridY == 2) { // do reciprocal method
                while (lineCount < 5) {
                    if (tokenBuffer[lineCount] > 2) {
                        fitReciprocalCurve(g, levelCount);
                        drawReciprocalFormula(g);
                    }
                    lineCount++;
                }

            }

            if (gridY == 3) { // fit on transformed values
                while (lineCount < 5) {
                    if (tokenBuffer[lineCount] > 2) {
                        fitTransformedCurve(g, levelCount);
                        drawPowerFormula(g);
                    }
                    lineCount++;
                }

            }
            drawn = true;
            return;
        }

        // Higher degrees use the three-sample message and gate, and a straight line uses the
        // two-sample ones.
        if (levelCount > 1) {
            if (hasEnoughSamples(3)) {

                currentText = SharedData.threePointMessages[MathsCanvas2.selectedIndex];

                drawAnswer(g);
                confirmed = true;
                drawn = true;
                return;
            }
        } else {
            if (hasEnoughSamples(2)) {

                currentText = SharedData.twoPointMessages[MathsCanvas2.selectedIndex];

                drawAnswer(g);
                confirmed = true;
                drawn = true;
                return;
            }
        }
        //else we draw a list of coefficients

        SharedData.textBuffer[0] = '\t';
        SharedData.textBuffer[1] = '\f';
        lineCount = 1;
        while (lineCount < 5) {
            if (levelCount > 1) {
                if (tokenBuffer[lineCount] > 2) {
                    fitPolynomial(g, levelCount);
                    drawPolynomial(g);
                }
            } else {
                // A straight line is fitted from two samples upward.
                if (tokenBuffer[lineCount] > 1) {
                    fitPolynomial(g, levelCount);
                    drawPolynomial(g);
                }
            }
            lineCount++;
        }

        drawn = true;

    }

    /**
     * Backspaces the character at a cell's caret and redraws that cell on the row at cursorY. The
     * cell index is offset by one: row 2, bodyOffset 5 and col 3 give 14. Cell text is framed by
     * '\t' at index 0 and the '\f' stop byte.
     */
    private void deleteCharAt(Graphics g, int row, int col) {
        cellLeft = baseRow * cellWidth + originX;
        cellRight = cellLeft + cellWidth;
        cellIndex = row * bodyOffset + col + 1;

        // The caret resting on the leading '\t' means there is nothing before it to remove.
        if (SharedData.cellTexts[cellIndex].charAt(SharedData.cellCursor[cellIndex]) == '\t') {
            return; // do nothing
        }

        // Check whether the caret would move past the left edge of the cell
        if (cellLeft
                + SharedData.cellCaretX[cellIndex]
                - font.charWidth(SharedData.cellTexts[cellIndex]
                .charAt(SharedData.cellCursor[cellIndex])) < cellLeft) {
            // Scroll the text by half a cell display width and redraw it
            trimLine();
            // Shifting right by half the cell width, e.g. 20 px for a 40 px cell, brings hidden
            // text back into view. The whole cell is then cleared and redrawn from index 1.
            SharedData.cellScroll[cellIndex] += (cellRight - cellLeft) / 2;
            g.setColor(0x00ffffff);
            g.fillRect(cellLeft + 1, cursorY + 1, cellRight - cellLeft - 1,
                    font.getHeight() - 1);
            g.setClip(cellLeft + 1, cursorY, cellRight - cellLeft - 1, font
                    .getHeight());
            drawX = SharedData.cellScroll[cellIndex] + cellLeft;
            g.setColor(0x00000000);
            charIndex = 1;
            while (SharedData.cellTexts[cellIndex].charAt(charIndex) != '\f') {

                g.drawChar(SharedData.cellTexts[cellIndex].charAt(charIndex), drawX,
                        cursorY + 1, Graphics.TOP | Graphics.LEFT);
                // The caret x is recorded as the right edge of the character just before the
                // cursor.
                if (SharedData.cellCursor[cellIndex] == charIndex + 1) {
                    cursorX = drawX
                            + font.charWidth(SharedData.cellTexts[cellIndex]
                            .charAt(charIndex));
                    SharedData.cellCaretX[cellIndex] = cursorX - cellLeft;
                }
                drawX += font.charWidth(SharedData.cellTexts[cellIndex]
                        .charAt(charIndex));
                charIndex += 1;
            }

        } else {
            // Character is backspaced normally on same screen line
            SharedData.cellCaretX[cellIndex] -= font.charWidth(SharedData.cellTexts[cellIndex]
                    .charAt(SharedData.cellCursor[cellIndex]));
            cursorX = SharedData.cellCaretX[cellIndex] + cellLeft;
            g.setColor(0x00ffffff);
            // Only the part from the new caret to the right edge is cleared and redrawn; the left
            // part stays as painted.
            g.fillRect(cellLeft + SharedData.cellCaretX[cellIndex], cursorY + 1,
                    cellRight - cellLeft - SharedData.cellCaretX[cellIndex],
                    font.getHeight() - 1);

            trimLine();

            charIndex = SharedData.cellCursor[cellIndex];
            drawX = SharedData.cellCaretX[cellIndex] + cellLeft;
            g.setColor(0x00000000);
            g.setClip(cellLeft + 1, cursorY, cellRight - cellLeft - 1, font
                    .getHeight());
            while (SharedData.cellTexts[cellIndex].charAt(charIndex) != '\f') {
                g.drawChar(SharedData.cellTexts[cellIndex].charAt(charIndex), drawX,
                        cursorY + 1, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(SharedData.cellTexts[cellIndex]
                        .charAt(charIndex));
                charIndex += 1;
            }
        }
        // Done last, since every width lookup above uses the old cursor position.
        SharedData.cellCursor[cellIndex] -= 1;
    }

    /**
     * Empties a cell to "\t\f". Every loop over a cell's text stops at '\f', so that stop byte
     * must always be present. Cursor 0 sits on the '\t', and scroll and caret start 2 px in from
     * the cell's left edge.
     */
    private void resetCell(Graphics g, int row, int col) {
        cellLeft = baseRow * cellWidth + originX;
        cellRight = cellLeft + cellWidth;
        cellIndex = row * bodyOffset + col + 1;
        SharedData.cellCursor[cellIndex] = 0;
        SharedData.cellScroll[cellIndex] = 2;
        SharedData.cellCaretX[cellIndex] = 2;
        g.setColor(0x00ffffff);
        g.fillRect(cellLeft + 1, cursorY + 1, cellRight - cellLeft - 1, font
                .getHeight() - 1);

        SharedData.cellTexts[cellIndex] = "";
        SharedData.cellTexts[cellIndex] += '\t'; // tab ie ignore
        // Add a stopbyte at end of character stream
        SharedData.cellTexts[cellIndex] += '\f';
    }

    /**
     * Copies each saved field back. The pairing is fixed: e.g. backgroundColor comes from
     * dotPosition and SharedData.textPos from repeatCount.
     */
    private void restoreState() {
        leftMargin = savedBufferOffset;
        startY = savedY;
        cursorX = savedCursorX2;
        cursorY = fromY;
        backgroundColor = dotPosition;
        SharedData.textPos = repeatCount;
        SharedData.sizeKnown = sizeKnown;
        hasCursor = inverting;
        hasSelection = determinantMode;
        answerPending2 = dirty2;
        currentLabel = inputLabel;
        column = menuIndex;
        colIndex2 = tabCount;
        baseRow = cellPadding;
        caretPos = cellH;
        needsRedraw = gridVisible;
    }

    /**
     * On the tenth call answered2 is set and the counter is stepped back to 9. Every later call
     * therefore reaches 10 again and repaints.
     */
    final void incrementCounter() {
        anchorIndex++;
        // after ten ticks flag the answer and repaint
        if (anchorIndex == 10) {
            answered2 = true;
            anchorIndex -= 1;
            this.repaint();
        }
    }

    /**
     * Counts characters from position i back to the nearest '\r' or '\t' marker, i included. E.g.
     * with '\t','a','b','\r','c','d' and i = 5 the result is 2. A marker must exist at or before
     * i.
     */
    private static int countCharsOnLine(int i) {
        int linesSeen = 0;
        int rows = 0;
        // The empty loop leaves linesSeen at i + 1, and the decrement brings it back to i.
        for (linesSeen = 0; linesSeen <= i; linesSeen++);
        linesSeen--;
        int charCount = 0;
        while (SharedData.textBuffer[linesSeen] != '\r'
                && SharedData.textBuffer[linesSeen] != '\t') {
            linesSeen--;
            charCount += 1;
        }

        return charCount;
    }

    /**
     * Clears the row with backgroundColor, then draws textBuffer from index 1, skipping the '\t'
     * marker, up to the first '\f' or '\r', starting at x = lineStarts[bufferOffset].
     */
    private void drawCurrentLine(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(leftMargin, cursorY, this.getWidth(), font.getHeight());
        g.setColor(0x00000000);
        drawX = lineStarts[bufferOffset];
        cellIndex2 = 1;

        // The clip keeps glyphs inside the one-line band and is left in place on return.
        g.setClip(leftMargin, cursorY, this.getWidth(), font.getHeight());
        while (SharedData.textBuffer[cellIndex2] != '\f'
                && SharedData.textBuffer[cellIndex2] != '\r') {
            g.drawChar(SharedData.textBuffer[cellIndex2], drawX, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            drawX += font.charWidth(SharedData.textBuffer[cellIndex2]);
            cellIndex2 += 1;
        }

        cursorX = lineStarts[bufferOffset];

        // paintDisplay rewrites the '\t' and '\f' markers at indices 0 and 1 before each round of
        // formulas.
        SharedData.textPos = 0;
    }

    /**
     * Returns the index of the i-th '\r' in textBuffer, or 0 for i = 0. E.g.
     * '\t','y','\r','z','\r' with i = 2 gives 4. At least i markers must exist, or the scan runs
     * off the buffer.
     */
    private static int findLineStart(int i) {
        int linesSeen = 0, bufferIndex = 0;
        while (linesSeen < i) {
            if (SharedData.textBuffer[bufferIndex] == '\r') {
                linesSeen += 1;
            }
            bufferIndex += 1;
        }
        // The loop ends one past the marker, so this steps back onto it, clamped for i = 0.
        if (--bufferIndex < 0) {
            bufferIndex = 0;
        }
        return bufferIndex;
    }

    /**
     * Cuts the '\n'-terminated number in numberBuffer to at most three decimals without rounding
     * and keeps any exponent. "3.14159" becomes "3.141" and "1.234567E-5" becomes "1.234E-5".
     * "2.5" and numbers without a point stay as they are.
     */
    private void trimNumberString() {
        charIndex = 0;
        while (SharedData.numberBuffer[charIndex] != '.'
                & SharedData.numberBuffer[charIndex] != '\n') {
            charIndex++; // find point
        }
        if (SharedData.numberBuffer[charIndex] == '.') {
            charIndex++;
            // we truncate numbers to 3 dp
            int digitIndex;
            for (bufferLen = charIndex, digitIndex = 3;
                 SharedData.numberBuffer[bufferLen] != 'E' & SharedData.numberBuffer[bufferLen] != '\n' & digitIndex >= 1;
                 digitIndex--) {
                bufferLen++;
            }
            // digitIndex reaches 0 only when three decimals were passed; shorter fractions are
            // left alone.
            if (digitIndex < 1) {
                // copy the exponent part after the truncated digits
                for (charIndex = bufferLen;
                     SharedData.numberBuffer[charIndex] != 'E' & SharedData.numberBuffer[charIndex] != '\n';
                     charIndex++) {
                }
                // The exponent is moved left to follow the kept digits.
                if (SharedData.numberBuffer[charIndex] == 'E') {
                    while (SharedData.numberBuffer[charIndex] != '\n') {
                        SharedData.numberBuffer[bufferLen] = SharedData.numberBuffer[charIndex];
                        charIndex++;
                        bufferLen++;
                    }
                    SharedData.numberBuffer[bufferLen] = '\n';
                } else {
                    SharedData.numberBuffer[bufferLen] = '\n';
                }
            }
        }
    }

    /**
     * Builds and solves the least-squares normal equations for value = c0 + c1*x + ... + cn*x^n.
     * Here value = samples[p][0], x = samples[p][1] of column lineCount, and n = levelCount_.
     * Every sample is used. E.g. points (x=1, 3) and (x=2, 5) at degree 1 give [[2,3],[3,5]]*c =
     * [8,13], so c0 = 1 and c1 = 2.
     */
    private double[][] fitPolynomial(Graphics g, int levelCount_) {
        double powerX = 1;

        double[][] n_minus_one = new double[levelCount_ + 1][levelCount_
                + 1];
        double[] Y = new double[levelCount_ + 1];
        double[] X = new double[levelCount_ + 1];

        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample
            // in current column

            Y[0] += SharedData.samples[p][0][lineCount];
            // x^q is rebuilt from 1 for each sample.
            powerX = 1;
            for (int q = 0; q < levelCount_ + 1; q++) { // for each row
                X[q] = powerX;
                // Row 0 is filled here and rows 1 to n below, so no row is summed twice.
                n_minus_one[0][q] += powerX;
                powerX *= SharedData.samples[p][1][lineCount];
            } // now we have X[0 ... rows]
            for (int rows_1 = 1; rows_1 < levelCount_ + 1; rows_1++) { // for each
                // row
                Y[rows_1] += SharedData.samples[p][0][lineCount] * X[rows_1];
                for (int q = 0; q < Y.length; q++) {
                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                }
            }
        }

        SharedData.coefficients = solveLinearSystem(n_minus_one, Y);
        return SharedData.coefficients;

    }

    /**
     * Returns false when either the signature or the property matches its expected value.
     * Otherwise it sets SharedData.checkPassed to false, loads the message in red and returns
     * true. equals is called on the expected values, so a null property or signature simply does
     * not match.
     */
    private boolean verifyEnvironment(Graphics g) {
        String propertyValue = System.getProperty(SharedData.propertyKey);
        String signature = EnvironmentCheck.getSignature();

        if (SharedData.expectedSignature.equals(signature)
                || SharedData.expectedPropertyValue.equals(propertyValue)) {
            return false;
        }

        SharedData.checkPassed = false;
        answered = true;
        currentText = AxisDrawer.getMessage();
        loadText(currentText, 0x00ff0000);
        return true;
    }

    // Gaussian elimination without pivoting; the solution is stored in column lineCount
    private double[][] solveLinearSystem(double[][] a, double[] constb) {
        // Works on copies, so the caller's matrix and right-hand side stay unchanged.
        double[][] a1 = new double[a.length][a[0].length];
        double[] constb1;
        int n = (constb1 = new double[constb.length]).length;
        // Only column lineCount, rows 0 to n-1, is filled. The fixed size limits n to 20 and
        // lineCount to 9.
        double[][] x = new double[20][10];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[i].length; j++) {
                a1[i][j] = a[i][j];
            }
            constb1[i] = constb[i];
        }

        for (int i = 0; i < n - 1; i++) {
            // A zero on the diagonal makes the ratios infinite or NaN, and that spreads into the
            // result.
            double diag = a1[i][i];
            for (int j = i + 1; j < n; j++) {
                double r = a1[j][i] / diag;
                for (int k = i + 1; k < n; k++) {
                    a1[j][k] = a1[j][k] - r * a1[i][k];
                }
                constb1[j] -= r * constb1[i];
            }
        }

        // Worked case: [[2,4],[4,10]]*x = [6,16] reduces to 2*x1 = 4, so x1 = 2 and then x0 = (6 -
        // 4*2)/2 = -1.
        x[n - 1][lineCount] = constb1[n - 1] / a1[n - 1][n - 1]; // solve
        // last
        // x

        for (int i = n - 2; i >= 0; i--) { // do the rest

            double tmp = constb1[i];

            for (int j = i + 1; j < n; j++) {
                tmp -= a1[i][j] * x[j][lineCount];
            }

            x[i][lineCount] = tmp / a1[i][i];

        }
        return x;
    }

    /**
     * Same normal equations as fitPolynomial with x replaced by 1/samples[p][1], fitting value =
     * c0 + c1/x + ... . A sample whose value or reciprocal is NaN or infinite, such as x = 0, is
     * skipped.
     */
    private double[][] fitReciprocalCurve(Graphics g, int levelCount_) {
        double powerX = 1;
        double[][] n_minus_one = new double[levelCount_ + 1][levelCount_
                + 1];
        double[] Y = new double[levelCount_ + 1];
        double[] X = new double[levelCount_ + 1];
        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample
            // in current column
            powerX = 1;
            double Xp = SharedData.samples[p][0][lineCount];
            double Yp = 1.0 / SharedData.samples[p][1][lineCount];

            if (Double.isNaN(Xp) || Double.isInfinite(Xp) || Double.isNaN(Yp)
                    || Double.isInfinite(Yp)) {
                // invalid x or y values ... IGNORE
                continue;
            }

            Y[0] += Xp;
            for (int q = 0; q < levelCount_ + 1; q++) { // for each row
                X[q] = powerX;
                n_minus_one[0][q] += powerX;
                powerX *= 1.0 / SharedData.samples[p][1][lineCount];
            } // now we have X[0 ... rows]
            for (int rows_1 = 1; rows_1 < levelCount_ + 1; rows_1++) { // for each
                // row
                Y[rows_1] += SharedData.samples[p][0][lineCount] * X[rows_1];
                for (int q = 0; q < Y.length; q++) {
                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                }
            }
        }

        SharedData.coefficients = solveLinearSystem(n_minus_one, Y);

        return SharedData.coefficients;
    }

    /**
     * Same normal equations with both values passed through MathLib.transform. A sample whose
     * transformed value or x is NaN or infinite is skipped.
     */
    private double[][] fitTransformedCurve(Graphics g, int levelCount_) {
        double powerX = 1;
        double[][] n_minus_one = new double[levelCount_ + 1][levelCount_
                + 1];
        double[] Y = new double[levelCount_ + 1];
        double[] X = new double[levelCount_ + 1];

        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample
            // in current column

            powerX = 1;

            double Xp = MathLib.transform(SharedData.samples[p][0][lineCount]);
            double Yp = MathLib.transform(SharedData.samples[p][1][lineCount]);

            if (Double.isNaN(Xp) || Double.isInfinite(Xp) || Double.isNaN(Yp)
                    || Double.isInfinite(Yp)) {
                // invalid x or y values ... IGNORE
                continue;
            }

            Y[0] += Xp;
            for (int q = 0; q < levelCount_ + 1; q++) { // for each row
                X[q] = powerX;
                n_minus_one[0][q] += powerX;
                powerX *= MathLib.transform(SharedData.samples[p][1][lineCount]);
            } // now we have X[0 ... rows]
            for (int rows_1 = 1; rows_1 < levelCount_ + 1; rows_1++) { // for each
                // row
                Y[rows_1] += MathLib.transform(SharedData.samples[p][0][lineCount]) * X[rows_1];
                for (int q = 0; q < Y.length; q++) {
                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                }
            }
        }

        SharedData.coefficients = solveLinearSystem(n_minus_one, Y);
        return SharedData.coefficients;

    }

}
