package SeldeNor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.DeviceKeys;

/**
 * Canvas for the maths screens. Text in SharedData.textBuffer has '\t' at index 0, '\r' between
 * lines and '\f' at the end; the scanning loops here start at index 1 and stop at those markers.
 */
public final class MathsCanvas2 extends BaseCanvas implements Runnable
{
    private Display display;
    private QuestionLayout questionLayout;
    public static DeviceKeys deviceKeys;
    static boolean paused;
    static boolean arrowUpPending = false;
    static boolean arrowDownPending = false;
    static boolean drawPending = false;
    private boolean answerShown = false;
    static boolean solverDone = false;
    static boolean editPending = false;
    static boolean graphPending = false;
    static boolean tablePending = false;
    static Font keyFont;
    private int lastValue;
    public static int currentPosIndex = 0;
    private boolean redrawNeeded = false;
    static boolean inputDone = false;
    /**
     * Shared write index used as scratch by buildEquations, computeCurve and redrawInputLine. A
     * call to one overwrites what another left.
     */
    public static int cursorPos2;
    private boolean actionPending = false;
    private boolean animating = false;
    private static boolean calcRunning2 = false;
    public static String functionText;
    private boolean altMode = false;
    /**
     * Four slots, because restoreState fills exactly indexes 0 to 3.
     */
    static double[] parsedValues = new double[4];
    private int parsePos;
    private boolean stepMode = false;
    public static double[] coefficients;
    public static int columnCount;
    public static int columnCount3;
    private boolean firstFrame = true;
    private boolean caretVisible;
    public static boolean soundEnabled;
    static boolean touchEnabled;
    private boolean bufferReady;
    public static char lastChar;
    public static boolean shiftActive;
    public static int[] keyCodes;
    private boolean buildingEquations;
    public static double resultValue;
    boolean overlayShown;
    public static double computedValue;
    public static int historyCount;
    public static char[] historyChars;
    public static char[] answerChars;
    private static TextInputMIDlet midlet;
    public static int bufferCapacity;
    public static char[] expressionBuffer;
    public static String inputLine;
    public static String errorMessage;
    public static char[] inputChars;
    public static int optionCount;
    static int textLength;
    public static boolean parseError;
    private int selectedKey;
    public static char spaceChar;
    private char[] weightBuffer;
    private char[] constantBuffer;
    private char[] bodyBuffer;
    static char[] expressionBuf;
    private boolean cursorOn;

    // Draws the degree/radian key, with the active unit in blue.
    private static void drawKey(Graphics graphics, int i1)
    {
        int j1;
        int k1;
        if (SharedData.degreeMode)
        {
            graphics.setColor(0x7d9be3);
            // Cell i1 of a five-column grid, so i1 = 7 is column 2, row 1. The fill is inset 2 px
            // on each side.
            graphics.fillRect(SharedData.keyGridX + (j1 = i1 % 5) * SharedData.keyWidth + 2, SharedData.keyGridY + (k1 = i1 / 5) * SharedData.keyHeight + 2, SharedData.keyWidth - 4, SharedData.keyHeight - 4);
            graphics.setColor(0xff);
            text = "D";
            // Both halves are placed from the centred width of the whole "D/R", with the second
            // shifted by the first half's width, so they read as one label. Anchor 20 is TOP |
            // LEFT.
            graphics.drawString(text, SharedData.keyGridX + j1 * SharedData.keyWidth + (SharedData.keyWidth - keyFont.stringWidth("D/R")) / 2 + 1, SharedData.keyGridY + k1 * SharedData.keyHeight + 1 + 1, 20);
            graphics.setColor(0);
            text = "/R";
            graphics.drawString(text, SharedData.keyGridX + j1 * SharedData.keyWidth + (SharedData.keyWidth - keyFont.stringWidth("D/R")) / 2 + 1 + keyFont.stringWidth("D"), SharedData.keyGridY + k1 * SharedData.keyHeight + 1 + 1, 20);
        }
        else
        {
            graphics.setColor(0x7d9be3);
            graphics.fillRect(SharedData.keyGridX + (j1 = i1 % 5) * SharedData.keyWidth + 2, SharedData.keyGridY + (k1 = i1 / 5) * SharedData.keyHeight + 2, SharedData.keyWidth - 4, SharedData.keyHeight - 4);
            graphics.setColor(0);
            text = "D/";
            graphics.drawString(text, SharedData.keyGridX + j1 * SharedData.keyWidth + (SharedData.keyWidth - keyFont.stringWidth("D/R")) / 2 + 1, SharedData.keyGridY + k1 * SharedData.keyHeight + 1 + 1, 20);
            graphics.setColor(0xff);
            text = "R";
            graphics.drawString(text, SharedData.keyGridX + j1 * SharedData.keyWidth + (SharedData.keyWidth - keyFont.stringWidth("D/R")) / 2 + 1 + keyFont.stringWidth("D/"), SharedData.keyGridY + k1 * SharedData.keyHeight + 1 + 1, 20);
        }
    }

    // Splits the entered equation system into coefficient ("a[..]" / "w[..]")
    // and right-hand side ("b[..]") assignments, one row per line.
    private void buildEquations()
    {
        // Each text line is one equation row. Taking spaceChar as a blank, the row "2x 3x=5"
        // yields body "\ra[r,1]=2;a[r,2]=3;", weight "\rw[r,1]=0;w[r,2]=0;" and constant
        // "b[r]=5;". Here r and the column stand for indexChars[equationRow] and indexChars[i1].
        buildingEquations = true;
        outIndex = 1;
        cursorPos2 = 0;
        weightIndex = 0;
        valueIndex = 0;
        equationRow = 1;
        while (buildingEquations)
        {
            int i1 = 1;
            scan: while (true)
            {
                // On empty text (textBuffer[1] is '\f'), no equation is emitted, only the
                // terminators.
                if (SharedData.textBuffer[outIndex] != '\r')
                {
                    while (SharedData.textBuffer[outIndex] != '\f')
                    {
                        if (SharedData.textBuffer[outIndex] == 'x')
                        {
                            char c1;
                            // From an 'x', walk to the next spaceChar, where another term follows,
                            // or to '=', where the right-hand side follows.
                            if (SharedData.textBuffer[outIndex] != (c1 = spaceChar))
                            {
                                while (SharedData.textBuffer[outIndex] != '=')
                                {
                                    outIndex++;
                                    if (SharedData.textBuffer[outIndex] == (c1 = spaceChar))
                                    {
                                        break;
                                    }
                                }
                            }
                            if (SharedData.textBuffer[outIndex] == c1)
                            {
                                if (SharedData.textBuffer[outIndex] == c1)
                                {
                                    do
                                    {
                                        outIndex++;
                                    } while (SharedData.textBuffer[outIndex] == spaceChar);
                                }
                                // Next term of the same row, so the column advances. Every weight
                                // entry is the literal 0.
                                i1++;
                                bodyBuffer[cursorPos2] = 'a';
                                weightBuffer[weightIndex] = 'w';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = '[';
                                weightBuffer[weightIndex] = '[';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = SharedData.indexChars[equationRow];
                                weightBuffer[weightIndex] = SharedData.indexChars[equationRow];
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = ',';
                                weightBuffer[weightIndex] = ',';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = SharedData.indexChars[i1];
                                weightBuffer[weightIndex] = SharedData.indexChars[i1];
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = ']';
                                weightBuffer[weightIndex] = ']';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = '=';
                                weightBuffer[weightIndex] = '=';
                                cursorPos2++;
                                weightIndex++;
                                weightBuffer[weightIndex] = '0';
                                weightIndex++;
                                if (SharedData.textBuffer[outIndex] != 'x')
                                {
                                    // The copy stops only at 'x', so each coefficient term must
                                    // carry one.
                                    do
                                    {
                                        bodyBuffer[cursorPos2] = SharedData.textBuffer[outIndex];
                                        cursorPos2++;
                                        outIndex++;
                                    } while (SharedData.textBuffer[outIndex] != 'x');
                                }
                                bodyBuffer[cursorPos2] = ';';
                                cursorPos2++;
                                weightBuffer[weightIndex] = ';';
                                weightIndex++;
                                continue scan;
                            }
                            // Reached '='. Skip it, copy the rest of the line as b[r] and restart
                            // the column at 1 for the next row.
                            outIndex++;
                            constantBuffer[valueIndex] = 'b';
                            valueIndex++;
                            constantBuffer[valueIndex] = '[';
                            valueIndex++;
                            constantBuffer[valueIndex] = SharedData.indexChars[equationRow];
                            valueIndex++;
                            constantBuffer[valueIndex] = ']';
                            valueIndex++;
                            constantBuffer[valueIndex] = '=';
                            valueIndex++;
                            if (SharedData.textBuffer[outIndex] != '\r')
                            {
                                while (SharedData.textBuffer[outIndex] != '\f')
                                {
                                    constantBuffer[valueIndex] = SharedData.textBuffer[outIndex];
                                    valueIndex++;
                                    outIndex++;
                                    if (SharedData.textBuffer[outIndex] == '\r')
                                    {
                                        break;
                                    }
                                }
                            }
                            constantBuffer[valueIndex] = ';';
                            valueIndex++;
                            i1 = 1;
                            continue scan;
                        }
                        // A row that starts with a coefficient lands here. Its first term is
                        // prefixed with '\r' in the body and weight buffers only; the constant
                        // buffer gets no row separator, just ';' after each b entry.
                        bodyBuffer[cursorPos2] = '\r';
                        weightBuffer[weightIndex] = '\r';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = 'a';
                        weightBuffer[weightIndex] = 'w';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = '[';
                        weightBuffer[weightIndex] = '[';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = SharedData.indexChars[equationRow];
                        weightBuffer[weightIndex] = SharedData.indexChars[equationRow];
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = ',';
                        weightBuffer[weightIndex] = ',';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = SharedData.indexChars[i1];
                        weightBuffer[weightIndex] = SharedData.indexChars[i1];
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = ']';
                        weightBuffer[weightIndex] = ']';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = '=';
                        weightBuffer[weightIndex] = '=';
                        cursorPos2++;
                        weightIndex++;
                        weightBuffer[weightIndex] = '0';
                        weightIndex++;
                        if (SharedData.textBuffer[outIndex] != 'x')
                        {
                            // As above, the coefficient is copied up to its 'x'.
                            do
                            {
                                bodyBuffer[cursorPos2] = SharedData.textBuffer[outIndex];
                                cursorPos2++;
                                outIndex++;
                            } while (SharedData.textBuffer[outIndex] != 'x');
                        }
                        bodyBuffer[cursorPos2] = ';';
                        cursorPos2++;
                        weightBuffer[weightIndex] = ';';
                        weightIndex++;
                        if (SharedData.textBuffer[outIndex] == '\r')
                        {
                            break;
                        }
                    }
                }
                // End of text closes all three buffers with '\r' and '\f'. The indexes are left on
                // the '\f', not past it.
                if (SharedData.textBuffer[outIndex] == '\f')
                {
                    constantBuffer[valueIndex] = '\r';
                    valueIndex++;
                    constantBuffer[valueIndex] = '\f';
                    bodyBuffer[cursorPos2] = '\r';
                    cursorPos2++;
                    bodyBuffer[cursorPos2] = '\f';
                    weightBuffer[weightIndex] = '\r';
                    weightIndex++;
                    weightBuffer[weightIndex] = '\f';
                    buildingEquations = false;
                }
                // End of a row: the row index advances and outIndex steps over the '\r'.
                if (SharedData.textBuffer[outIndex] == '\r')
                {
                    equationRow++;
                    outIndex++;
                    break;
                }
                if (!buildingEquations)
                {
                    return;
                }
            }
        }
    }

    /**
     * Reads columnCount3 + 1 coefficients, one per line from textBuffer index 1, finds the roots
     * and replaces textBuffer with one "xN = ..." line per root. With columnCount3 = 2 and lines
     * "1", "-3" and "2", coefficients[0] = 1 lands in terms[2] and 2 lands in terms[0].
     */
    private void computeCurve(Graphics graphics)
    {
        redrawRequested = false;
        int i1 = columnCount3;
        parseError = false;
        coefficients = new double[i1 + 1];
        expressionBuffer = new char[bufferCapacity];
        cursorPos2 = 0;
        if (i1 >= 0)
        {
            int j1 = 1;
            int k1 = 0;
            while (true)
            {
                outIndex = 0;
                expressionBuffer[outIndex] = '\t';
                bodyBuffer[cursorPos2] = 'a';
                cursorPos2++;
                bodyBuffer[cursorPos2] = '[';
                cursorPos2++;
                bodyBuffer[cursorPos2] = SharedData.indexChars[k1];
                cursorPos2++;
                bodyBuffer[cursorPos2] = ']';
                cursorPos2++;
                bodyBuffer[cursorPos2] = '=';
                cursorPos2++;
                text = "";
                if (SharedData.textBuffer[j1] != '\r')
                {
                    while (SharedData.textBuffer[j1] != '\f')
                    {
                        text = new StringBuffer().append(text).append(expressionBuffer[outIndex] = SharedData.textBuffer[j1]).toString();
                        bodyBuffer[cursorPos2] = SharedData.textBuffer[j1];
                        outIndex++;
                        j1++;
                        cursorPos2++;
                        if (SharedData.textBuffer[j1] == '\r')
                        {
                            break;
                        }
                    }
                }
                bodyBuffer[cursorPos2] = ';';
                cursorPos2++;
                try
                {
                    // An empty or non-numeric line makes parseDouble throw. The loop then stops,
                    // and only the title and hint are drawn.
                    parsedValue = Double.parseDouble(text);
                }
                catch (NumberFormatException e)
                {
                    parseError = true;
                    break;
                }
                coefficients[k1] = parsedValue;
                // Written without advancing, so the next row's 'a' overwrites it and only the last
                // '\f' remains as the terminator.
                bodyBuffer[cursorPos2] = '\f';
                k1++;
                j1++;
                if (k1 > i1)
                {
                    break;
                }
            }
        }
        if (parseError)
        {
            drawTitle(graphics);
            drawHint(graphics);
            solverDone = true;
            return;
        }
        TextCanvas.clear();
        Sec sec = new Sec(columnCount3);
        // Highest power first
        for (outIndex = 0; outIndex <= columnCount3; outIndex++)
            sec.terms[columnCount3 - outIndex].set(coefficients[outIndex], 0.0D);

        Complex acomplex[] = sec.roots(true, new Complex(0.0D, 0.0D));
        text = "";
        text = new StringBuffer().append(text).append('\t').toString();
        outIndex = 0;
        if (outIndex < acomplex.length)
        {
            // Roots are numbered from x0.
            for (text = new StringBuffer().append(text).append("x").append(Integer.toString(outIndex)).append(" = ").append(acomplex[outIndex].toString()).append('\r').toString(); ++outIndex < acomplex.length;)
                text = new StringBuffer().append(text).append("x").append(Integer.toString(outIndex)).append(" = ").append(acomplex[outIndex].toString()).append('\r').toString();
        }
        // The result keeps the text format ('\t' start, '\r' after each line, '\f' end) with a
        // '\n' after it, so textBuffer must hold textLength + 1 chars.
        text = new StringBuffer().append(text).append('\f').toString();
        textLength = text.length();
        text.getChars(0, textLength, SharedData.textBuffer, 0);
        SharedData.textBuffer[textLength] = '\n';
        solverDone = true;
        new TextCanvas(midlet, this, 0, SharedData.titles[currentPosIndex]).show();
    }

    /**
     * Clears the screen flags like restart, but leaves mainScreenShown false and does not repaint.
     */
    private void resetFlags()
    {
        editPending = false;
        helpShown = false;
        SharedData.optionsShown = false;
        parseError = false;
        menuShown = false;
        keyHeld = false;
        solverDone = false;
        redrawNeeded = false;
        SharedData.numPadShown = false;
        aboutShown = false;
        SharedData.historyShown = false;
        tablePending = false;
        graphPending = false;
        mainScreenShown = false;
        scrollUpActive = false;
        scrollDownActive = false;
        textInputActive = false;
        stepMode = false;
        PanelState.colorPanelShown = false;
        PanelState.sizePanelShown = false;
        PanelState.stylePanelShown = false;
        waitingForInput = false;
        SharedData.extraKeysShown = false;
        previewShown = false;
        settingsShown = false;
        SharedData.tableShown = false;
        SharedData.yInputActive = false;
        questionShown = false;
        numberInputActive = false;
        SharedData.zoomActive = false;
        SharedData.bracketMode = false;
        SharedData.angleMode = false;
        graphShown = false;
        bufferReady = false;
        caretVisible = false;
        overlayShown = false;
        SharedData.zoomActive = false;
        dialogShown = false;
        editorShown = false;
        clearPending = false;
    }

    /**
     * Returns to the main screen: clears the flags, sets mainScreenShown and repaints. firstFrame
     * ends true.
     */
    private void restart()
    {
        helpShown = false;
        SharedData.optionsShown = false;
        parseError = false;
        menuShown = false;
        actionPending = false;
        clearPending = false;
        keyHeld = false;
        solverDone = false;
        editPending = false;
        redrawNeeded = false;
        SharedData.numPadShown = false;
        aboutShown = false;
        SharedData.historyShown = false;
        SharedData.listShown = false;
        inputDone = false;
        graphPending = false;
        tablePending = false;
        // Resources are reloaded only when an animation was running and computedValue, truncated
        // to int, equals lastValue.
        if (animating && (int) computedValue == lastValue)
        {
            animating = false;
            ResourceLoader.unloadAll();
            ResourceLoader.loadAll();
            ResourceLoader.startAll();
        }
        mainScreenShown = true;
        scrollUpActive = false;
        scrollDownActive = false;
        textInputActive = false;
        stepMode = false;
        waitingForInput = false;
        SharedData.extraKeysShown = false;
        previewShown = false;
        settingsShown = false;
        SharedData.tableShown = false;
        SharedData.yInputActive = false;
        questionShown = false;
        numberInputActive = false;
        SharedData.zoomActive = false;
        SharedData.bracketMode = false;
        SharedData.angleMode = false;
        graphShown = false;
        bufferReady = false;
        caretVisible = false;
        overlayShown = false;
        firstFrame = false;
        arrowUpPending = false;
        arrowDownPending = false;
        SharedData.memoryShown = false;
        answerShown = false;
        dialogShown = false;
        drawPending = false;
        altMode = false;
        calcRunning2 = false;
        firstFrame = true;
        repaint();
    }

    public final void show()
    {
        // The canvas is made current before restart() repaints it.
        display.setCurrent(this);
        restart();
    }

    /**
     * Maps the arrow, Del and Enter labels to device key codes and routes them through handleKey2
     * like a hardware key. Only Enter skips advanceLine.
     */
    private boolean handleNavKey(Graphics graphics) {
        if (SharedData.pressedLabel.equals("Left")) {
            selectedKey = deviceKeys.keyLeft;
            handleKey2(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Right")) {
            selectedKey = deviceKeys.keyRight;
            handleKey2(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Up")) {
            selectedKey = deviceKeys.keyUp;
            handleKey2(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Down")) {
            selectedKey = deviceKeys.keyDown;
            handleKey2(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Del")) {
            selectedKey = deviceKeys.keyDelete;
            handleKey2(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Enter")) {
            selectedKey = deviceKeys.keyEnter;
            handleKey2(graphics);
            return true;
        }
        return false;
    }

    private boolean handleModeToggle(Graphics graphics) {
        // Flips the degree/radian flag; drawKey reads it to pick which half is blue.
        if (SharedData.pressedLabel.equals("R/D")) {
            graphics.setFont(keyFont);
            SharedData.degreeMode = !SharedData.degreeMode;
            return true;
        }
        return false;
    }

    /**
     * Applies one on-screen key press to the input text. The mode toggle, clear and navigation
     * labels are checked first, because any other label is inserted literally at the cursor; these
     * checks must stay ahead of the insertion.
     */
    private void redrawInputLine(Graphics graphics)
    {
        if (cursorOn)
            toggleCursor(graphics);

        if (handleModeToggle(graphics)) {
            return;
        }

        // Clear leaves the minimal text, the '\t' start marker followed by the '\f' end marker,
        // with the cursor on the start marker.
        if (SharedData.pressedLabel.equals(SharedData.clearLabel))
        {
            graphics.setFont(keyFont);
            graphics.setColor(0xf0f000);
            graphics.fillRect(0, SharedData.inputLineY, getWidth(), (keyFont.getHeight() << 1) + 2);
            SharedData.lineOffsets[SharedData.currentLine] = SharedData.lineStartX;
            SharedData.textBuffer[0] = '\t';
            SharedData.textBuffer[1] = '\f';
            SharedData.cursorIndex = 0;
            SharedData.cursorX = SharedData.lineStartX;
            return;
        }

        if (handleNavKey(graphics)) {
            return;
        }

        QuestionLayout.prepare();
        textLength = SharedData.pressedLabel.length();
        SharedData.pressedLabel.getChars(0, textLength, inputChars, 0);
        // The copy loop stops at '\n', so a label must not contain one.
        inputChars[textLength] = '\n';
        cursorPos2 = 0;
        outIndex = 0;

        // cursorIndex is the index of the character just left of the caret; 0 is the '\t' marker.
        int j1 = SharedData.cursorIndex;
        while (inputChars[outIndex] != '\n')
        {
            SharedData.scratchBuffer[cursorPos2] = inputChars[outIndex];
            j1++;
            SharedData.cursorX += keyFont.charWidth(inputChars[outIndex]);
            cursorPos2++;
            outIndex++;
        }

        CaretBlinker.restart();
        // Insertion goes after cursorIndex. With text "\t12\f", cursorIndex 1 and label "sin",
        // scratch becomes "sin2\f". It is written back from index 2, giving "\t1sin2\f", and
        // cursorIndex becomes 4.
        outIndex = SharedData.cursorIndex + 1;
        writePos = outIndex;

        // Append the text after the cursor, then copy everything back into place
        while (SharedData.textBuffer[outIndex] != '\f')
        {
            SharedData.scratchBuffer[cursorPos2] = SharedData.textBuffer[outIndex];
            cursorPos2++;
            outIndex++;
        }
        // The '\f' is copied as well, so the written-back text stays terminated.
        SharedData.scratchBuffer[cursorPos2] = SharedData.textBuffer[outIndex];
        outIndex = 0;

        while (SharedData.scratchBuffer[outIndex] != '\f')
        {
            SharedData.textBuffer[writePos] = SharedData.scratchBuffer[outIndex];
            writePos++;
            outIndex++;
        }

        SharedData.textBuffer[writePos] = SharedData.scratchBuffer[outIndex];
        SharedData.cursorIndex = j1;
        // Past the right edge, this line's draw origin shifts left by scrollStep.
        if (SharedData.cursorX > getWidth())
        {
            SharedData.lineOffsets[SharedData.currentLine] -= scrollStep;
            graphics.setColor(SharedData.inputBackground);
            graphics.fillRect(SharedData.lineStartX, SharedData.inputLineY, getWidth(), keyFont.getHeight());
        }

        graphics.setFont(keyFont);
        graphics.setColor(SharedData.inputBackground);
        graphics.fillRect(SharedData.lineStartX, SharedData.inputLineY, getWidth(), keyFont.getHeight());
        int k1 = SharedData.cursorIndex;
        cursorPos2 = k1;
        // Walk back to the start of the current line
        if (SharedData.textBuffer[k1] != '\r')
        {
            while (SharedData.textBuffer[k1] != '\t')
            {
                cursorPos2 = --k1;
                if (SharedData.textBuffer[k1] == '\r')
                    break;
            }
        }

        // Drawing starts at the first character after the line start ('\t' or '\r') and runs to
        // '\r' or '\f'. cursorX is recomputed as the x just right of the character at cursorIndex,
        // so it is left unchanged when the cursor sits on the line start.
        cursorPos2 = k1 + 1;
        graphics.setColor(0);
        // Clipped to the input line so scrolled text stays inside it; the clip is reset to the
        // full screen at the end.
        graphics.setClip(SharedData.lineStartX, SharedData.inputLineY, getWidth(), keyFont.getHeight());
        valueIndex = SharedData.lineOffsets[SharedData.currentLine];
        if (SharedData.textBuffer[cursorPos2] != '\r')
        {
            while (SharedData.textBuffer[cursorPos2] != '\f')
            {
                graphics.drawChar(SharedData.textBuffer[cursorPos2], valueIndex, SharedData.inputLineY, 20);
                valueIndex += keyFont.charWidth(SharedData.textBuffer[cursorPos2]);
                if (cursorPos2 == SharedData.cursorIndex)
                    SharedData.cursorX = valueIndex;
                cursorPos2++;
                if (SharedData.textBuffer[cursorPos2] == '\r')
                    break;
            }
        }
        ModeSwitch.refresh();
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Builds the question from the prefix plus the current value of text, lays it out, then
     * refills text from inputLine. Because text is read before it is refilled, each call shows the
     * text left by the previous call, so the order of calls matters.
     */
    private void showEquation(String s)
    {
        int i1 = SharedData.valueText.length();
        SharedData.valueText.getChars(0, i1, expressionBuf, 0);
        // valueText is stored '\r'-terminated, while equationChars below is '\n'-terminated.
        expressionBuf[i1] = '\r';
        s = new StringBuffer().append("").append(s).toString();
        s = new StringBuffer().append(s).append(text).toString();
        i1 = s.length();
        s.getChars(0, i1, SharedData.equationChars, 0);

        SharedData.equationChars[i1] = '\n';
        questionLayout = new QuestionLayout(this);
        questionLayout.layout();
        text = "";

        // inputLine must hold a '\n'. An empty string, or one with no '\n', makes charAt throw
        // StringIndexOutOfBoundsException.
        if (inputLine.charAt(0) != '\n')
        {
            int j1 = 0;
            do
            {
                text = new StringBuffer().append(text).append(inputLine.charAt(j1)).toString();
                j1++;
            } while (inputLine.charAt(j1) != '\n');
        }
    }

    /**
     * Shows d1 after "f(x)=" and d2 after "f(y)=". The second call sees the text that the first
     * one rebuilt from inputLine.
     */
    public final void showPoint(double d1, double d2)
    {
        String as[] = {
            "f(x)=", "f(y)="
        };

        parseError = false;
        SharedData.valueText = Double.toString(d1);
        showEquation(as[0]);
        SharedData.valueText = Double.toString(d2);
        showEquation(as[1]);
    }

    /**
     * Parses the line starting at i1 into parsedValues[j1]. parsePos is left after the line's
     * '\r', or on the '\f' for the last line, even when parsing fails. An empty line or a
     * non-number returns false.
     */
    private boolean parseNumber(int i1, int j1)
    {
        String s = "";
        if (SharedData.textBuffer[i1] != '\r')
        {
            while (SharedData.textBuffer[i1] != '\f') {
                s = new StringBuffer().append(s).append(SharedData.textBuffer[i1]).toString();
                i1++;
                if (SharedData.textBuffer[i1] == '\r') {
                    break;
                }
            }
        }
        if (SharedData.textBuffer[i1] == '\r') {
            i1++;
        }
        parsePos = i1;
        try
        {
            parsedValues[j1] = Double.parseDouble(s);
            return true;
        }
        catch (NumberFormatException _ex)
        {
            return false;
        }
    }

    /**
     * Reads four numbers, one per line from index 1, into parsedValues[0..3], then takes the fifth
     * line as functionText. For example, "\t-5\r5\r-3\r3\rx*x\f" gives {-5, 5, -3, 3} and "x*x".
     * Any bad number shows the error for currentPosIndex and returns before plotting.
     */
    private void restoreState(Graphics arg0)
    {
        parsePos = 1;
        int j1 = 1;
        int k1 = 0;
        do
        {
            if (!parseNumber(j1, k1))
            {
                errorMessage = SharedData.errorMessages[currentPosIndex];
                showError();
                parseError = true;
                return;
            }

            // Stops after k1 = 3, matching the four slots of parsedValues.
            if (++k1 > 3) {
                break;
            }

            j1 = parsePos;
        } while (true);
        text = "";
        int l1 = parsePos;
        if (SharedData.textBuffer[l1] != '\r')
        {
            while (SharedData.textBuffer[l1] != '\f')
            {
                text = new StringBuffer().append(text).append(SharedData.textBuffer[l1]).toString();
                l1++;
                if (SharedData.textBuffer[l1] == '\r') {
                    break;
                }
            }
        }
        functionText = text;
        String as[] = {
            "f(x)=", "f(y)="
        };
        parseError = false;
        // Same as showPoint(1.0, 1.0), done before plotting.
        SharedData.valueText = Double.toString(1.0D);
        showEquation(as[0]);
        SharedData.valueText = Double.toString(1.0D);
        showEquation(as[1]);
        parseAndPlot(arg0);
    }
}
