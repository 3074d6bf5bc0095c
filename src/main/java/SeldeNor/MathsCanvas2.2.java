package SeldeNor;

import java.util.Timer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.DeviceKeys;

// Canvas for maths utilities
public final class MathsCanvas2 extends BaseCanvas implements Runnable {

    private Timer timer;
    private GraphPlotter editor;

    public static DeviceKeys keyCodes;
    static boolean paused;
    static boolean arrowUpPending = false;
    static boolean drawPending = false;
    static boolean busy = false;
    static boolean busy2 = false;
    public static boolean debugMode = false;
    static boolean autoScroll = false;
    static boolean calcRunning = false;
    static javax.microedition.lcdui.Font font;
    public static int selectedIndex = 0;
    private boolean redrawNeeded = false;
    static boolean fullRedraw = false;

    static boolean evaluated = false;
    static boolean inputDone = false;
    static boolean drawn = false;
    public static int clipPos;

    static boolean answerChecked = false;
    static boolean darkTheme = false;
    static boolean gameOver = false;
    /**
     * True while the on-screen keypad has focus; the soft keys then move keyIndex instead of
     * editing.
     */
    private static boolean calcRunning2 = false;
    private boolean altMode = false;

    public static boolean hasDerivative = false;
    public static boolean finished = false;
    public static boolean errorFlag = false;
    public static int levelChoice;
    public static int lineCount;
    public static int columnCount;

    /**
     * True until a tool screen is opened; while it holds, several keys act on the start screen or
     * its menu.
     */
    private boolean firstFrame = true;
    static boolean dirty;
    public static boolean drawing;
    public static boolean busy3;
    public static char decimalSymbol;
    public static boolean ready;

    public static int[] textBuffer;
    static int lineWidth;
    static int colWidth;
    private boolean cellFound;

    public static double caretX;
    public static double columnY;

    boolean ready2;
    public static int lineHeight;
    public static int cursorPos;

    public static char[] clipboard;

    public static char[] buttonLabel;
    private int lineStart;

    private static TextInputMIDlet midlet;
    public static String expressionString;
    private static int lastKey;
    int cursorX;
    private int currentDigit;

    static int textLength;
    static int lineSpacing;

    private int bracketCount;
    private int cursorX2;
    private int cursorY;

    public static boolean equationMode;
    public static boolean operatorText;
    public static boolean hasResult;

    int menuIndex;
    private int idleTicks;
    private int charIndex;
    private int dragOffset;
    /**
     * Holds the key being handled; positive for characters, negative for special keys.
     */
    private int pendingKey;
    public static char spaceChar;
    private char[] leftMargin;
    private char[] bottomLimit;

    private boolean atLineBreak;

    private boolean cursorOn;
    private int labelOffset;



    // Handles key presses
    private void handleKey(Graphics g) {
        // Positive codes are characters typed on the keypad; negative codes are soft, navigation
        // and function keys, compared against keyCodes. A code of 0 does nothing.
        if (pendingKey > 0) {
            int i = pendingKey;
            // Letter key codes are remapped on these handsets
            if (i >= 97 && i <= 121) {
                // Codes 97 to 121 are 'a' to 'y'; on these platforms the mapped code replaces
                // pendingKey, so the tests below see it.
                if (keyCodes.platform.equals("motorola") || keyCodes.platform.equals("nokia") || keyCodes.platform.equals("samsung")) {
                    i = keyCodes.mapKeyCode(pendingKey);
                    pendingKey = i;
                } else {
                    i = pendingKey;
                }
            }
            char c = (char) i;
            // The digit indexes keyLetters, e.g. '5' (53) gives 5; charIndex restarts at 0, so a
            // new key starts at its first letter.
            if ((c >= '0') && (c <= '9')) {
                currentDigit = pendingKey - 48;
                charIndex = 0;
                keyChar = SharedData.keyLetters[currentDigit].charAt(charIndex);
                if (cursorOn) {
                    toggleCursor(g);
                }
                dragOffset = 0;
                paintText(g);
            } else if ((pendingKey == keyCodes.hashKeyCode) || (pendingKey == keyCodes.starKeyCode)) {
                char c2;
                if (pendingKey == keyCodes.hashKeyCode) {
                    if (SharedData.hashIsPlus) {
                        c2 = '+';
                    } else {
                        c2 = '-';
                    }
                } else {
                    c2 = '.';
                }
                typeChar(g, c2);
            } else if ((pendingKey == '+') || (pendingKey == '-') || (pendingKey == '.')) {
                typeChar(g, c);
            }
        } else {


            if (pendingKey < 0) {



                // On the first frame, with no menu or pending action, the four direction keys
                // scroll the start screen; each resets the clip to the full screen after the
                // painter call.
                if (pendingKey == keyCodes.softLeftKeyCode) {
                    int pos;

                    if (!SharedData.menuShown & firstFrame & !autoScroll & !calcRunning) {
                        Painter.scrollForward(g, 2);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }

                    if (SharedData.listMode) {
                        return;
                    }

                    // Moves the highlight to the next line of SharedData.text. A line runs from
                    // just after a '\t' or '\r' to the next '\r', and '\f' ends the text; these
                    // scans rely on the marks being present and do no bounds checks.
                    if (editing) {
                        atLineBreak = false;
                        // The value for the line being left is kept in lineHeightTable so the
                        // cursor can be rebuilt from it when that line is entered again.
                        lineWidth = lineHeightOf(SharedData.cursor);
                        bracketCount = SharedData.lineX[SharedData.line];
                        lineHeightTable[SharedData.line] = lineWidth;
                        if (cursorOn) {
                            toggleCursor(g);
                        }
                        labelOffset = SharedData.cursor;
                        // If the cursor sits on the '\r' ending the line, step past it;
                        // atLineBreak lets the step be undone when no line follows.
                        if (SharedData.text[labelOffset] == '\r') {
                            SharedData.cursor++;
                            atLineBreak = true;
                        }
                        pos = SharedData.cursor;
                        // Scan forward to the first '\r' (another line follows) or '\f' (end of
                        // text).
                        if (SharedData.text[pos] != '\f') {
                            while (SharedData.text[pos] != '\r') {
                                pos++;
                                if (SharedData.text[pos] == '\f') {
                                    break;
                                }
                            }
                        }
                        // Reaching '\f' means there is no line below, so nothing moves and the
                        // cursor is restored.
                        if (SharedData.text[pos] == '\f') {
                            if (atLineBreak) {
                                SharedData.cursor--;
                            }
                            return;
                        }
                        int end = pos;
                        // Repaint the line being left on white, without the highlight, from its
                        // start mark to its end.
                        g.setColor(16777215);
                        g.fillRect(SharedData.leftMargin - 1, SharedData.lineY, getWidth(), font.getHeight());
                        g.setColor(0);
                        SharedData.cursor = labelOffset; // Back up to the start of the line
                        while ((SharedData.text[SharedData.cursor] != '\t') & (SharedData.text[SharedData.cursor] != '\r')) {
                            SharedData.cursor--;
                        }
                        SharedData.cursor++;
                        xPos = SharedData.lineX[SharedData.line];
                        g.setClip(SharedData.leftMargin, SharedData.lineY, getWidth(), font.getHeight());
                        while ((SharedData.text[SharedData.cursor] != '\f') & (SharedData.text[SharedData.cursor] != '\r')) {
                            g.drawChar(SharedData.text[SharedData.cursor], xPos, SharedData.lineY, Graphics.LEFT | Graphics.TOP);
                            xPos += font.charWidth(SharedData.text[SharedData.cursor]);
                            SharedData.cursor++;
                        }
                        atLineBreak = false;
                        SharedData.cursor = end;
                        SharedData.cursor++;
                        lineStart = SharedData.cursor;
                        // Step one row down; the row pitch is font height plus lineGap, e.g. 14 +
                        // 2 = 16 pixels.
                        SharedData.lineY += font.getHeight() + SharedData.lineGap;
                        ++SharedData.line;
                        bracketCount = SharedData.lineX[SharedData.line];
                        // The cursor on the new line is charHeightOf(line) plus the entry stored
                        // when that line was last left.
                        SharedData.cursor = charHeightOf(SharedData.line) + lineHeightTable[SharedData.line];
                        // Past bottomY the full clip is restored; in curve mode the rows scroll,
                        // and in every case lineY is pulled back one row so the highlight stays on
                        // the bottom row.
                        if (SharedData.lineY > SharedData.bottomY) {
                            g.setClip(0, 0, getWidth(), getHeight());
                            if (SharedData.curveMode) {
                                xPos = scanPos;
                                if (SharedData.text[xPos] != '\r') {
                                    while (SharedData.text[xPos] != '\f') {
                                        xPos++;
                                        if (SharedData.text[xPos] == '\r') {
                                            break;
                                        }
                                    }
                                }
                                // Only scroll when another line exists after scanPos; the area
                                // between topY and the bottom row is cleared first.
                                if (SharedData.text[xPos] != '\f') {
                                    g.setColor(16777215);
                                    g.fillRect(0, SharedData.topY, getWidth(), getHeight() - font.getHeight() - SharedData.topY);
                                    xPos++;
                                    scanPos = xPos;
                                    findLineEnd();

                                    // Paint the row numbers of the rows that still fit
                                    xPos = lineNo;
                                    rowIndex = 0;
                                    rowY = SharedData.topY + rowIndex * (font.getHeight() + SharedData.lineGap);
                                    // Stop after row columnCount + 1 or once the next row would
                                    // start at or below bottomY.
                                    while (xPos <= columnCount + 1 && rowY < SharedData.bottomY) {
                                        g.setColor(0);
                                        // Row labels are 1-based: index 0 is drawn as "1.".
                                        g.drawString(Integer.toString(xPos + 1) + ".", 0, SharedData.topY + rowIndex * (font.getHeight() + SharedData.lineGap), Graphics.TOP | Graphics.LEFT);
                                        g.setColor(16777215);
                                        g.fillRect(SharedData.leftMargin, SharedData.topY + rowIndex *
                                                (font.getHeight() + SharedData.lineGap), getWidth(), font.getHeight());
                                        xPos++;
                                        rowIndex++;
                                        rowY = SharedData.topY + rowIndex * (font.getHeight() + SharedData.lineGap);
                                    }
                                    drawHighlightedLines(g);
                                }
                            }
                            SharedData.lineY -= font.getHeight() + SharedData.lineGap;
                        }
                        // Recompute caretX as lineX of the line plus the widths from the cursor
                        // back to the line start, so it ends at the right edge of the character at
                        // the cursor.
                        pos = SharedData.cursor;
                        if (SharedData.text[pos] != '\r') {
                            while (SharedData.text[pos] != '\t') {
                                bracketCount += font.charWidth(SharedData.text[pos]);
                                pos--;
                                if (SharedData.text[pos] == '\r') {
                                    break;
                                }
                            }
                        }
                        SharedData.caretX = bracketCount;
                        // Paint the new line highlighted, clipped to its own row, then restore the
                        // full clip.
                        rowIndex = SharedData.cursor;
                        while ((SharedData.text[rowIndex] != '\t') & (SharedData.text[rowIndex] != '\r')) {
                            rowIndex--;
                        }
                        rowIndex++;
                        xPos = SharedData.lineX[SharedData.line];
                        g.setClip(SharedData.leftMargin, SharedData.lineY, getWidth(), font.getHeight());
                        g.setColor(SharedData.highlightColor);
                        g.fillRect(SharedData.leftMargin, SharedData.lineY, getWidth(), font.getHeight());
                        g.setColor(0);
                        while ((SharedData.text[rowIndex] != '\f') & (SharedData.text[rowIndex] != '\r')) {
                            g.drawChar(SharedData.text[rowIndex], xPos, SharedData.lineY, Graphics.LEFT | Graphics.TOP);
                            xPos += font.charWidth(SharedData.text[rowIndex]);
                            rowIndex++;
                        }
                        g.setClip(0, 0, getWidth(), getHeight());
                        return;
                    }


                    if (SharedData.menuShown | calcRunning | autoScroll) {
                        MenuPainter.selectNext(g);
                        return;
                    }

                    // When two rows below the current line would reach keypadY, or in keypad mode,
                    // soft left gives the on-screen keypad focus instead of moving to the next
                    // line; without keypadEnabled it does nothing.
                    if (SharedData.keypadMode || SharedData.integrateMode) {
                        if (!calcRunning2) {
                            rowY = SharedData.lineY + 2 * font.getHeight();
                            if ((rowY > SharedData.keypadY) || SharedData.keypadMode) {
                                if (!SharedData.keypadEnabled) {
                                    return;
                                }
                                calcRunning2 = true;
                                if (cursorOn) {
                                    toggleCursor(g);
                                }
                                refreshPending = true;
                                SharedData.keyIndex = 0;
                                // Focus always starts at key 0; 255 paints the focused key and 0
                                // repaints it plain, as in every key move here.
                                Painter.paintKey(g, 0, 255);
                                return;
                            }
                        }
                        if (calcRunning2) {
                            // The keypad is five keys wide, so +5 moves down a row; the move is
                            // refused past keyCount - 1. With 20 keys, index 16 cannot move to 21.
                            if (SharedData.keyIndex + 5 > Painter.keyCount() - 1) {
                                return;
                            }
                            Painter.paintKey(g, SharedData.keyIndex, 0);
                            SharedData.keyIndex += 5;
                            Painter.paintKey(g, SharedData.keyIndex, 255);
                            return;
                        }
                    }
                    paintLine(g, font);
                    return;

                } else if (pendingKey == keyCodes.softRightKeyCode) {

                    if (calcRunning | autoScroll) {
                        return;
                    }
                    if ((SharedData.keypadMode || SharedData.integrateMode) && calcRunning2) {
                        // Left stops at key 0.
                        if (SharedData.keyIndex - 1 < 0) {
                            return;
                        }
                        Painter.paintKey(g, SharedData.keyIndex, 0);
                        --SharedData.keyIndex;
                        Painter.paintKey(g, SharedData.keyIndex, 255);
                        return;
                    }
                    if (!SharedData.menuShown & firstFrame) {
                        Painter.scrollBack(g, 1);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }
                    if (SharedData.listMode) {
                        moveCursorLeft(g);
                        return;
                    }
                    moveCursorLeft(g);
                    return;
                } else if (pendingKey == keyCodes.backKeyCode) {

                    if (calcRunning | autoScroll) {
                        return;
                    }
                    if ((SharedData.keypadMode || SharedData.integrateMode) && calcRunning2) {
                        // Right stops at the last key, keyCount - 1.
                        if (SharedData.keyIndex + 1 > Painter.keyCount() - 1) {
                            return;
                        }
                        Painter.paintKey(g, SharedData.keyIndex, 0);
                        ++SharedData.keyIndex;
                        Painter.paintKey(g, SharedData.keyIndex, 255);
                        return;
                    }
                    if (!SharedData.menuShown & firstFrame) {
                        Painter.scrollForward(g, 1);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }
                    if (!calcRunning && !autoScroll) {
                        if (SharedData.listMode) {
                            moveCursorRight(g);
                            return;
                        }
                        moveCursorRight(g);
                        return;
                    }
                } else if (pendingKey == keyCodes.okKeyCode) {

                    if (!SharedData.menuShown & firstFrame & !autoScroll & !calcRunning) {
                        Painter.scrollBack(g, 2);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }
                    if (SharedData.listMode) {
                        return;
                    }
                    if (editing) {
                        scrollText(g, font);
                        return;
                    }
                    if (SharedData.tableSetup) {
                        return;
                    }
                    if (!SharedData.menuShown & !calcRunning & !autoScroll) {
                        if (calcRunning2 && (SharedData.keypadMode || SharedData.integrateMode)) {
                            // OK in the top row (keys 0 to 4) drops keypad focus; in lower rows it
                            // moves up one row.
                            if ((SharedData.keyIndex >= 0) & (SharedData.keyIndex <= 4)) {
                                Painter.paintKey(g, SharedData.keyIndex, 0);
                                refreshPending = false;
                                calcRunning2 = false;
                                return;
                            }
                            Painter.paintKey(g, SharedData.keyIndex, 0);
                            SharedData.keyIndex -= 5;
                            Painter.paintKey(g, SharedData.keyIndex, 255);
                            return;
                        }
                        confirmLine(g, font);
                        return;
                    }
                    MenuPainter.selectPrevious(g);

                } else if (pendingKey == keyCodes.menuKeyCode) {

                    // The screen size is read again on each Menu press so the drawing below uses
                    // current dimensions.
                    SharedData.screenWidth = getWidth();
                    SharedData.screenHeight = getHeight();
                    font.getHeight();
                    // While the keypad has focus, Menu presses the focused key: its index becomes
                    // chosenKey and KeyEvaluator.evaluate runs with drawPending set. On false,
                    // focus is dropped with no redraw.
                    if (calcRunning2) {
                        Painter.paintKey(g, SharedData.keyIndex, 0);
                        SharedData.chosenKey = SharedData.keyIndex;
                        MathsCanvas2.drawPending = true;
                        if (!KeyEvaluator.evaluate()) {
                            MathsCanvas2.drawPending = false;
                            calcRunning2 = false;
                            refreshPending = false;
                            return;
                        }
                        if (cursorOn) {
                            toggleCursor(g);
                        }
                        calcRunning2 = false;
                        refreshPending = false;
                        if (SharedData.keypadMode) {
                            redrawInputLine(g);
                            if (SharedData.keyLabel.equals(SharedData.activeLabel)) {
                                g.setColor(8231907);
                                // Key cells are five per row: column chosenKey % 5, row chosenKey
                                // / 5. Key 7 sits in column 2, row 1, and the fill is inset 2
                                // pixels on each side.
                                g.fillRect(SharedData.keypadX + (SharedData.chosenKey % 5) * SharedData.keyWidth + 2, SharedData.keypadY + SharedData.chosenKey / 5 * SharedData.keyHeight + 2, SharedData.keyWidth - 4, SharedData.keyHeight - 4);

                                g.setColor(33835);
                                // Anchor 17 is HCENTER | TOP, so the label is centred on its key.
                                g.drawString(SharedData.keyLabel, SharedData.keypadX + (SharedData.chosenKey % 5) * SharedData.keyWidth + SharedData.keyWidth / 2 + 1, SharedData.keypadY + SharedData.chosenKey / 5 * SharedData.keyHeight + 1 + 1, 17);
                            } else if (SharedData.keyLabel.equals("R/D")) {
                                drawKey(g, SharedData.chosenKey);
                            }
                        } else {
                            paintHighlight(g);
                            if (SharedData.keyLabel.equals("R/D")) {
                                drawKey(g, SharedData.chosenKey);
                            }
                        }
                        return;
                    }


                    // In list mode the selected title is drawn in a band just above the middle of
                    // the screen; anchor 20 is TOP | LEFT.
                    if (SharedData.listMode) {
                        g.setColor(16777215);
                        g.fillRect(0, SharedData.screenHeight / 2 - font.getHeight(), SharedData.screenWidth, font.getHeight());
                        g.setColor(255);
                        g.drawRect(0, SharedData.screenHeight / 2 - font.getHeight(), SharedData.screenWidth, font.getHeight());
                        g.drawString("   " + SharedData.titles[MathsCanvas2.selectedIndex], 0, SharedData.screenHeight / 2 - font.getHeight(), 20);
                    }
                    if (SharedData.integrateMode) {
                        MathsCanvas2.busy = true;
                        SharedData.inputActive = false;
                        refreshPending = true;
                        if (plotReady) {
                            cellFound = true;
                            if (SharedData.hashIsPlus) {
                                paintFrame(g);
                                if (MathsCanvas2.equationMode) {
                                    MathsCanvas2.busy = true;
                                    drawMenuScreen(g);
                                    readResultLine(g);
                                    drawWrappedText(g);
                                    return;
                                }
                                if (altMode) {
                                    final PlotCanvas plotCanvas = new PlotCanvas(this, MathsCanvas2.midlet);
                                    plotCanvas.autoPlot = true;
                                    plotCanvas.repaint();
                                    drawPlotResult(g);
                                    return;
                                }
                                new ViewBuilder(MathsCanvas2.midlet).show();
                                drawPlotResult(g);
                                return;
                            }
                            buildSource(g);
                            if (MathsCanvas2.equationMode) {
                                return;
                            }
                            refreshPending = true;
                            g.setGrayScale(255);
                            g.fillRect(0, 0, getWidth(), getHeight());
                            g.setColor(13884671);
                            g.fillRect(0, 0, getWidth(), SharedData.topY - 2);
                            g.setFont(MathsCanvas2.font);
                            HintDrawer.draw(g, "", SharedData.hints[MathsCanvas2.selectedIndex], SharedData.screenHeight - MathsCanvas2.font.getHeight());
                            g.setColor(255);
                            g.drawString("   " + SharedData.titles[MathsCanvas2.selectedIndex], 0, getHeight() / 2 - MathsCanvas2.font.getHeight(), 20);
                            HintDrawer.draw(g, "Plot", "", 0);
                            g.setFont(MathsCanvas2.font);
                            drawTitle(g);
                            ready2 = false;
                            return;
                        }
                        // One built-in program is copied into SharedData.program. Each string ends
                        // with '\f', and a '\n' is stored just past it at index textLength, so
                        // program needs at least textLength + 1 slots.
                        final EquationText equationText = new EquationText();
                        if (useEquationText) {
                            MathsCanvas2.textLength = equationText.text.length();
                            equationText.text.getChars(0, MathsCanvas2.textLength, SharedData.program, 0);
                        } else if (hasIdentifier(SharedData.firstTag, SharedData.secondTag, SharedData.thirdTag, SharedData.fourthTag, SharedData.fifthTag)) {
                            // useSimpson records which of the two built-in programs was loaded.
                            useSimpson = false;
                            MathsCanvas2.textLength = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f".length();
                            "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f".getChars(0, MathsCanvas2.textLength, SharedData.program, 0);
                        } else {
                            useSimpson = true;
                            MathsCanvas2.textLength = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f".length();
                            "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f".getChars(0, MathsCanvas2.textLength, SharedData.program, 0);
                        }
                        SharedData.program[MathsCanvas2.textLength] = '\n';
                        buildHeaderLines();
                        // validateEntry runs only when hasIdentifier accepts the first three
                        // tagChars, with the last two arguments empty.
                        if (hasIdentifier("" + SharedData.tagChars.charAt(0), "" + SharedData.tagChars.charAt(1), "" + SharedData.tagChars.charAt(2), "", "")) {
                            validateEntry();
                        }
                        MathsCanvas2.equationMode = false;
                        drawLabels(g);
                        return;

                    }
                    if (SharedData.curveMode) {
                        MathsCanvas2.busy = true;
                        SharedData.inputActive = false;
                        refreshPending = true;
                        computeCurve(g);
                        return;
                    }
                    if (SharedData.solverMode) {
                        MathsCanvas2.busy = true;
                        SharedData.inputActive = false;
                        refreshPending = true;
                        buildEquations();
                        showEquations(g);
                        return;
                    }
                    // Menu choice 0 hides the keypad, any other choice shows it; hideKeypad,
                    // keypadEnabled and keypadHidden are set together so they agree.
                    if (MathsCanvas2.calcRunning) {
                        MathsCanvas2.calcRunning = false;
                        if (SharedData.menuChoice == 0) {
                            SharedData.hideKeypad = "yes";
                            SharedData.keypadEnabled = false;
                            SharedData.keypadHidden = true;
                        } else {
                            SharedData.hideKeypad = "no";
                            SharedData.keypadEnabled = true;
                            SharedData.keypadHidden = false;
                        }
                        ResultFormatter.apply();
                        restart();
                        return;
                    }
                    // The chosen entry becomes selectedIndex and is persisted through SaveStore
                    // before the restart.
                    if (MathsCanvas2.autoScroll) {
                        MathsCanvas2.autoScroll = false;
                        MathsCanvas2.selectedIndex = SharedData.menuChoice;
                        Integer.toString(MathsCanvas2.selectedIndex);
                        SaveStore.save();
                        restart();
                        return;
                    }
                    if (firstFrame) {
                        if (SharedData.menuShown) {
                            SharedData.menuShown = false;
                            // With the default name and code, choices 0 to 2 take the actions that
                            // choices 1 to 3 take in the switch below, and there is no redraw
                            // choice.
                            if (SharedData.regName.equals(GraphPlotter.defaultName()) && SharedData.regCode.equals(GraphPlotter.defaultCode())) {
                                switch (SharedData.menuChoice) {
                                    case 0:
                                        MathsCanvas2.autoScroll = true;
                                        launchSelection(g);
                                        return;
                                    case 1:
                                        inputDone = true;
                                        refreshPending = false;
                                        SharedData.menuShown = false;
                                        firstFrame = false;
                                        // Clearing firstFrame before the tool screen opens sends
                                        // later keys past the start-screen branches.
                                        ScreenNavigator.open(MathsCanvas2.midlet, this, 0, SharedData.screenIds[MathsCanvas2.selectedIndex]);
                                        return;
                                    case 2:
                                        MathsCanvas2.calcRunning = true;
                                        launchSelection(g);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            switch (SharedData.menuChoice) {
                                case 0:
                                    redrawNeeded = true;
                                    SharedData.menuShown = false;
                                    repaint();
                                    return;
                                case 1:
                                    MathsCanvas2.autoScroll = true;
                                    launchSelection(g);
                                    return;
                                case 2:
                                    inputDone = true;
                                    refreshPending = false;
                                    SharedData.menuShown = false;
                                    firstFrame = false;
                                    ScreenNavigator.open(MathsCanvas2.midlet, this, 0, SharedData.screenIds[MathsCanvas2.selectedIndex]);
                                    return;
                                case 3:
                                    MathsCanvas2.calcRunning = true;
                                    launchSelection(g);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }
                    if (SharedData.listMode) {
                        SharedData.inputActive = false;
                        closePending = true;
                        SharedData.listMode = false;
                        repaint();
                        return;
                    }
                    // Both paths keep the offset the same way: a pending restore puts savedOffset
                    // back once and clears the request, otherwise the current offset is saved.
                    if (firstFrame) {
                        SharedData.loadRegistration();
                        if (SharedData.regName.equals(SharedData.validName) && SharedData.regCode.equals(SharedData.validCode)) {
                            SharedData.statusText = SharedData.registeredText;
                            if (SharedData.restoreOffset) {
                                SharedData.restoreOffset = false;
                                SharedData.offset = savedOffset;
                            } else {
                                savedOffset = SharedData.offset;
                            }
                            answerChecked = true;
                            MathsCanvas2.busy2 = true;
                            evaluateAndPlot(g);
                            return;
                        }
                        if (SharedData.restoreOffset) {
                            SharedData.restoreOffset = false;
                            SharedData.offset = savedOffset;
                        } else {
                            savedOffset = SharedData.offset;
                        }
                        openSelectedTool();
                        return;
                    }
                    // The level is the single character at text[1], e.g. '4' gives 4. A non-digit
                    // or a value outside 2 to 9 leaves the setup screen unchanged.
                    if (SharedData.solverSetup) {
                        scanPos = 1;
                        numberText = "";
                        numberText += SharedData.text[1];
                        try {
                            xPos = Integer.parseInt(numberText);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        levelChoice = xPos;
                        if (levelChoice < 2 || levelChoice > 9) {
                            return;
                        }
                        SharedData.loadRegistration();
                        // Levels above 2 need the stored name and code to equal the valid pair;
                        // otherwise AxisDrawer draws a notice one row below topY.
                        if ((SharedData.regName.equals(SharedData.validName) && SharedData.regCode.equals(SharedData.validCode)) || levelChoice <= 2) {
                            g.setColor(16777215);
                            g.fillRect(0, 0, getWidth(), getHeight());
                            SharedData.leftMargin = SharedData.caretX = 10;
                            SharedData.lineY = SharedData.topY;
                            SharedData.solverSetup = false;
                            SharedData.solverSetup = false;
                            Integer.parseInt(SharedData.limitText);
                            SharedData.solverMode = true;
                            ScreenNavigator.openEditor(MathsCanvas2.midlet, this);
                            return;
                        }
                        int noticeY = SharedData.topY + font.getHeight();
                        int noticeHeight = font.getHeight();
                        AxisDrawer.draw(g, noticeY, noticeHeight);
                        return;
                    }
                    if (SharedData.tableSetup) {
                        // Table rows use a gap of 2 pixels, set before the level is read.
                        SharedData.lineGap = 2;
                        scanPos = 1;
                        numberText = "";
                        numberText += SharedData.text[1];
                        try {
                            xPos = Integer.parseInt(numberText);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        levelChoice = xPos;
                        if (levelChoice < 2 || levelChoice > 9) {
                            return;
                        }
                        SharedData.loadRegistration();
                        if ((SharedData.regName.equals(SharedData.validName) && SharedData.regCode.equals(SharedData.validCode)) || levelChoice <= 2) {
                            SharedData.leftMargin = SharedData.caretX = 2;
                            MathsCanvas2.columnCount = levelChoice;
                            SharedData.tableSetup = false;
                            Integer.parseInt(SharedData.limitText);
                            paintTable(g);
                            return;
                        }
                        int noticeY = SharedData.topY + font.getHeight();
                        int noticeHeight = font.getHeight();
                        AxisDrawer.draw(g, noticeY, noticeHeight);
                        return;
                    }
                    if (SharedData.keypadMode) {
                        // A new GraphPlotter is created on each press in keypad mode.
                        editor = new GraphPlotter(this);
                        editor.start(g, MathsCanvas2.font);
                    }
                    return;
                } else if (pendingKey == keyCodes.deleteKeyCode) {
                    if (stopped) {
                        return;
                    }
                    if (refreshPending) {
                        return;
                    }
                    if (cursorX != 0) {
                        menuIndex = 0;
                        cursorX = 0;
                    }
                    // At the end position a line break under the cursor is not removed.
                    if (atEnd) {
                        if (SharedData.text[SharedData.cursor] == '\r') {
                            return;
                        }
                    }

                    g.setFont(font);
                    // '\t' and '\r' are line marks and are never deleted; in solver mode spaceChar
                    // and '=' are also kept.
                    if (SharedData.text[SharedData.cursor] == '\t' || SharedData.text[SharedData.cursor] == '\r') {

                    } else if (SharedData.solverMode && ((SharedData.text[SharedData.cursor] == spaceChar) || (SharedData.text[SharedData.cursor] == '='))) {
                        return;

                    } else {
                        // The cursor is toggled off before the text moves so it is not left drawn
                        // at the old caret spot.
                        if (cursorOn) {
                            toggleCursor(g);
                        }

                        flushEntry();
                        drawX = SharedData.caretX - font.charWidth(SharedData.text[SharedData.cursor]);
                        // If the deleted character begins at or left of leftMargin, the line has
                        // to scroll, so the whole visible row is redrawn instead of just the tail.
                        if (drawX < SharedData.leftMargin) {
                            // The deleted character starts the row: shift the rest of the text back and repaint the row
                            lineEnd = --SharedData.cursor + 1;

                            cursorX2 = SharedData.caretX;
                            cursorY = SharedData.lineY;
                            rowIndex = lineEnd + 1;
                            clipPos = 0;
                            drawX = cursorX2;
                            // Copy everything after the cursor, up to and including the '\f' end
                            // mark, into SharedData.clipboard; the buffer's earlier contents are
                            // overwritten.
                            if (SharedData.text[rowIndex] != '\f') {
                                do {
                                    SharedData.clipboard[clipPos++] = SharedData.text[rowIndex];
                                } while (SharedData.text[++rowIndex] != '\f');
                            }
                            SharedData.clipboard[clipPos] = SharedData.text[rowIndex];
                            drawX = cursorX2;
                            // Write the copy back one slot earlier, starting at the old cursor
                            // index, so the character there is dropped. Example: 'a' at 1, 'b' at
                            // 2, '\f' at 3, cursor 2: 'b' is overwritten by '\f' and the cursor
                            // ends at 1.
                            writePos = lineEnd - 1;
                            clipPos = 0;
                            // When the tail is empty, clipboard[0] is '\f', the loop is skipped
                            // and only the end mark is written at lineEnd.
                            if (SharedData.clipboard[0] != '\f') {
                                do {
                                    SharedData.text[++writePos] = SharedData.clipboard[clipPos++];
                                } while (SharedData.clipboard[clipPos] != '\f');
                            }
                            SharedData.text[++writePos] = '\f';

                            lineBreakPos = SharedData.cursor;
                            rowY = SharedData.lineY;

                            // Shift the line's start offset by charStep so hidden text slides into
                            // view; the redraw below starts from this new lineX.
                            SharedData.lineX[SharedData.line] += charStep;

                            if (SharedData.solverMode) {
                                g.setColor(16777215);
                            } else {
                                g.setColor(SharedData.highlightColor);
                            }
                            g.fillRect(SharedData.leftMargin, SharedData.lineY, getWidth(), font.getHeight());
                            drawX = SharedData.lineX[SharedData.line];
                            clipPos = SharedData.cursor;
                            if (SharedData.text[clipPos] != '\r') {
                                while (SharedData.text[clipPos] != '\t') {
                                    clipPos--;
                                    if (SharedData.text[clipPos] == '\r') {
                                        break;
                                    }
                                }
                            }
                            clipPos++;
                            g.setClip(SharedData.leftMargin, SharedData.lineY, getWidth(), font.getHeight());
                            if (SharedData.text[clipPos] != '\f') {
                                while (SharedData.text[clipPos] != '\r') {
                                    if (SharedData.solverMode && (SharedData.text[clipPos] != 'x') && (SharedData.text[clipPos] != '=') && (SharedData.text[clipPos] != spaceChar)
                                            && (SharedData.text[clipPos - 1] != 'x')) {
                                        g.setColor(15790080);
                                        g.fillRect(drawX, SharedData.lineY, font.charWidth(SharedData.text[clipPos]), font.getHeight());
                                    }
                                    g.setColor(0);
                                    g.drawChar(SharedData.text[clipPos], drawX, SharedData.lineY, Graphics.LEFT | Graphics.TOP);
                                    // caretX is rebuilt while drawing: it ends at the right edge
                                    // of the character at the cursor.
                                    if (clipPos == SharedData.cursor) {
                                        SharedData.caretX = drawX;
                                        SharedData.caretX += font.charWidth(SharedData.text[clipPos]);
                                    }
                                    drawX += font.charWidth(SharedData.text[clipPos]);
                                    clipPos++;
                                    if (SharedData.text[clipPos] == '\f') {
                                        return;
                                    }
                                }
                            }
                            return;
                        }

                        // The caret pulls back by the width of the deleted character; a '\r' adds
                        // no drawn width.
                        if (SharedData.text[SharedData.cursor] != '\r') {
                            SharedData.caretX -= font.charWidth(SharedData.text[SharedData.cursor]);
                        }
                        // The cursor steps back one; lineEnd is the old cursor index, where the
                        // shifted tail will start.
                        lineEnd = --SharedData.cursor + 1;

                        cursorX2 = SharedData.caretX;
                        cursorY = SharedData.lineY;
                        drawX = cursorX2;
                        clipPos = lineEnd;
                        if (SharedData.solverMode) {
                            g.setColor(16777215);
                        } else {
                            g.setColor(SharedData.highlightColor);
                        }
                        // Clear from the new caret to the right edge; the shifted tail is redrawn
                        // over it below.
                        g.fillRect(drawX, SharedData.lineY, getWidth(), font.getHeight());
                        rowIndex = lineEnd + 1;
                        clipPos = 0;
                        drawX = cursorX2;
                        if (SharedData.text[rowIndex] != '\f') {
                            do {
                                SharedData.clipboard[clipPos++] = SharedData.text[rowIndex];
                            } while (SharedData.text[++rowIndex] != '\f');
                        }
                        SharedData.clipboard[clipPos] = SharedData.text[rowIndex];

                        drawX = cursorX2;
                        writePos = lineEnd - 1;
                        clipPos = 0;
                        if (SharedData.clipboard[0] != '\f') {
                            do {
                                SharedData.text[++writePos] = SharedData.clipboard[clipPos++];
                            } while (SharedData.clipboard[clipPos] != '\f');
                        }
                        SharedData.text[++writePos] = '\f';

                        int eos = lineEnd;
                        g.setColor(0, 0, 0);
                        rowY = cursorY;
                        drawX = cursorX2;
                        clipPos = eos;
                        drawX = SharedData.caretX;
                        rowY = SharedData.lineY;
                        if (SharedData.solverMode) {
                            // In solver mode, when the shifted text starts with a '\r' right after
                            // '=', the empty two-space field after '=' gets the 0xF0F000 fill
                            // again.
                            if ((SharedData.text[clipPos] == '\r') && (SharedData.text[clipPos - 1] == '=')) {
                                g.setColor(15790080);
                                g.fillRect(drawX, rowY, 2 * font.charWidth(' '), font.getHeight());
                            }
                        }
                        if (SharedData.text[clipPos] != '\f') {
                            while (SharedData.text[clipPos] != '\r') {
                                // Solver mode fills 0xF0F000 behind the two spaces after '=', the
                                // two spaces before an 'x' that follows a space, and behind every
                                // character that is not 'x', '=', spaceChar or directly after an
                                // 'x'.
                                if (SharedData.solverMode) {
                                    if (SharedData.text[clipPos] == '=') {
                                        g.setColor(15790080);
                                        g.fillRect(drawX + font.charWidth(SharedData.text[clipPos]), rowY, 2 * font.charWidth(' '), font.getHeight());
                                    } else if ((SharedData.text[clipPos] == 'x') && (SharedData.text[clipPos - 1] == ' ')) {
                                        g.setColor(15790080);
                                        g.fillRect(drawX - 2 * font.charWidth(' '), rowY, 2 * font.charWidth(' '), font.getHeight());
                                    }
                                    if ((SharedData.text[clipPos] != 'x') && (SharedData.text[clipPos] != '=') && (SharedData.text[clipPos] != spaceChar)
                                            && (SharedData.text[clipPos - 1] != 'x')) {
                                        g.setColor(15790080);
                                        g.fillRect(drawX, rowY, font.charWidth(SharedData.text[clipPos]), font.getHeight());
                                    }
                                }
                                g.setColor(0x0);
                                g.drawChar(SharedData.text[clipPos], drawX, rowY, Graphics.LEFT | Graphics.TOP);
                                drawX += font.charWidth(SharedData.text[clipPos]);
                                clipPos++;
                                // Drawing stops at the '\r' ending the row or at the '\f' ending
                                // the text.
                                if (SharedData.text[clipPos] == '\f') {
                                    return;
                                }
                            }
                        }
                        return;


                    }
                } else if (pendingKey == keyCodes.callKeyCode) {
                    if (calcRunning | autoScroll) {
                        restart();
                        return;
                    }
                    // In these modes Call acts as delete: pendingKey is rewritten and handleKey
                    // runs again with the same state.
                    if (SharedData.listMode) {
                        pendingKey = keyCodes.deleteKeyCode;
                        handleKey(g);
                        return;
                    }
                    if (SharedData.keypadMode || SharedData.solverMode || SharedData.curveMode || SharedData.integrateMode || stopped) {
                        pendingKey = keyCodes.deleteKeyCode;
                        handleKey(g);
                        return;
                    }
                    // In the first frame with no menu the text box is shown and handling continues
                    // below.
                    if (firstFrame) {
                        if (SharedData.menuShown) {
                            restart();
                            return;
                        } else {
                            midlet.showTextBox();
                        }
                    }
                    // text[1] == '\f' means the text is empty, so there is nothing to delete.
                    if (SharedData.text[1] == '\f') {
                        return;
                    }
                    if (SharedData.solverSetup || SharedData.tableSetup) {
                        pendingKey = keyCodes.deleteKeyCode;
                        handleKey(g);
                    }
                    return;

                } else if (pendingKey == keyCodes.endKeyCode) {
                    if (calcRunning | autoScroll) {
                        return;
                    }
                    if (SharedData.listMode) {
                        restart();
                        return;
                    }
                    if (stopped) {
                        refreshFrame();
                        repaint();
                        return;
                    }
                    // Any tool or setup screen is left by flagging exitRequested and restarting.
                    if (SharedData.integrateMode || SharedData.curveMode || SharedData.keypadMode || SharedData.solverMode || SharedData.tableSetup || SharedData.solverSetup) {
                        SharedData.exitRequested = true;
                        restart();
                        return;
                    }
                    // In the first frame End opens the main menu from the top, with menuTop,
                    // menuScroll and menuChoice all reset to 0 and a row gap of 10.
                    if (firstFrame) {
                        SharedData.menuShown = true;
                        SharedData.lineGap = 10;
                        SharedData.menuTop = 0;
                        MenuPainter.setup(g, 1);
                        SharedData.menuItems = SharedData.mainMenu;
                        SharedData.menuTop = 0;
                        SharedData.menuScroll = 0;
                        SharedData.menuChoice = 0;
                        MenuPainter.paint(g, 33835, 16777215);
                        return;
                    }
                }
            }
        }
    }
}
