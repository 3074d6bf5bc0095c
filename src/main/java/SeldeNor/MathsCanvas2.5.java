package SeldeNor;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Editor canvas over SharedData.textBuffer. In that buffer index 0 holds '\t' before the first
 * line, '\r' separates lines and '\f' ends the text, and every scan below depends on these
 * markers. A cursor index points at the character just left of the caret. Drawing has three modes:
 * tableMode, listMode, and plain text when neither is set.
 */
public final class MathsCanvas2 extends BaseCanvas implements Runnable {
    static boolean active;
    static boolean paused = false;
    static boolean busy = false;
    static boolean calcRunning = false;
    static Font textFont;
    public static int currentN = 0;
    static boolean redrawNeeded = false;
    public static int drawIndex;
    public static int selectedLine;
    public static int lastLine;
    static boolean resultShown;
    public static boolean answerChecked;
    static boolean inputDone;
    public static boolean keypadVisible;
    public static int score;
    public static int[] answers;
    static int cursorColumn;
    private boolean scanning;
    public static double firstOperand;
    public static double secondOperand;
    private int nextLineStart;
    static int questionIndex;
    private int caretX;
    public static char operatorChar;
    private char[] inputChars;
    private char[] answerChars;
    public static char[] displayChars;
    private boolean atLineBreak;
    private boolean caretShown;
    private int savedCursorIndex;

    /**
     * Moves to the next line while keeping the column remembered for each line. The screen scrolls
     * one line when the cursor would pass bottomY.
     */
    private void moveCursorDown(Graphics graphics, Font font) {
        int column;
        cursorColumn = column = columnOf(SharedData.cursorIndex);
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        this.lineColumns[SharedData.cursorLine] = column;
        if (caretShown) {
            toggleCaret(graphics);
        }
        int start = SharedData.cursorIndex;
        savedCursorIndex = start;
        // A cursor index on a '\r' means the caret sits at column 0 of the line after it, so step
        // past it; otherwise the scan below would stop at once and find the end of the wrong line.
        // atLineBreak records the step so it can be undone.
        if (SharedData.textBuffer[start] == '\r') {
            SharedData.cursorIndex++;
            atLineBreak = true;
        }
        // scan forward to the end of the line or of the text
        int end = SharedData.cursorIndex;
        if (SharedData.textBuffer[end] != '\f') {
            while (SharedData.textBuffer[end] != '\r') {
                end++;
                if (SharedData.textBuffer[end] == '\f') {
                    break;
                }
            }
        }
        // The current line is the last one, so there is no line to move to. Undo the step past
        // '\r' and return with line, position and screen unchanged.
        if (SharedData.textBuffer[end] == '\f') {
            if (atLineBreak) {
                SharedData.cursorIndex--;
            }
            return;
        }
        atLineBreak = false;
        SharedData.cursorIndex = end;
        SharedData.cursorIndex = end + 1;
        nextLineStart = SharedData.cursorIndex;
        SharedData.cursorY += font.getHeight() + SharedData.lineSpacing;
        SharedData.cursorLine++;
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        // The line moved to gets the column remembered for it in lineColumns, not the column just
        // left. A column stored on an earlier visit is restored.
        SharedData.cursorIndex = lineStartIndex(SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
        // the cursor left the bottom of the screen: scroll down one line
        if (SharedData.cursorY > SharedData.bottomY) {
            if (SharedData.tableMode) {
                // Advance topIndex past the next '\r' so the second visible line becomes the top.
                // If '\f' comes first there is nothing below, and the screen is neither cleared
                // nor redrawn.
                pos = topIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\f') {
                        pos++;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\f') {
                    graphics.setColor(16777215);
                    // Only the area from topY down to one text row above the screen bottom is
                    // cleared. The last row is left untouched.
                    graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - textFont.getHeight() - SharedData.topY);
                    pos++;
                    topIndex = pos;
                    drawTable(graphics);
                }
            } else if (SharedData.listMode) {
                pos = topIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\f') {
                        pos++;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\f') {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - textFont.getHeight() - SharedData.topY);
                    pos++;
                    topIndex = pos;
                    drawLineNumbers(graphics);
                    drawListLines(graphics);
                    // The keypad takes 5 keypad-font rows and 4 gaps above the last text row. For
                    // example, a 320-pixel screen with a 20-pixel keypad font, a gap of 3 and a
                    // 16-pixel text font gives 320-100-12-16 = 192.
                    SharedData.keypadTop = getHeight() - 5 * SharedData.keypadFont.getHeight() - (SharedData.keypadGap << 2) - textFont.getHeight();
                    drawKeypad(graphics);
                }
            } else {
                lineStart = nextLineStart;
                penY = SharedData.cursorY - textFont.getHeight();
                penX = SharedData.textStartX;
                int index;
                drawIndex = index = lineStart;
                if (SharedData.textBuffer[index] != '\f') {
                    while (SharedData.textBuffer[index] != '\r') {
                        pickLineColour(graphics);
                        // The new bottom line is drawn at bottomY, not at penY. penY is only used
                        // for the lines redrawn above it.
                        graphics.drawChar(SharedData.textBuffer[drawIndex], penX, SharedData.bottomY, 20);
                        penX += textFont.charWidth(SharedData.textBuffer[drawIndex]);
                        drawIndex = index = drawIndex + 1;
                        if (SharedData.textBuffer[index] == '\f') {
                            break;
                        }
                    }
                }
                penY -= textFont.getHeight();
                // nextLineStart - 2 skips the '\r' before the new line and lands on the last
                // character of the line above. That is where the upward scan for its start begins.
                lineStart -= 2;
                // redraw the earlier lines upwards until the top is reached
                if (penY >= SharedData.topY) {
                    do {
                        penX = SharedData.textStartX;
                        scanIndex = lineStart;
                        if (SharedData.textBuffer[scanIndex] != '\t') {
                            while (SharedData.textBuffer[scanIndex] != '\r') {
                                scanIndex--;
                                if (SharedData.textBuffer[scanIndex] == '\t') {
                                    break;
                                }
                            }
                        }
                        // Keep the index just before this line's separator, so the next pass scans
                        // back through the line above it.
                        lineStart = scanIndex - 1;
                        scanIndex++;
                        int lineIndex;
                        drawIndex = lineIndex = scanIndex;
                        if (SharedData.textBuffer[lineIndex] != '\f') {
                            while (SharedData.textBuffer[lineIndex] != '\r') {
                                pickLineColour(graphics);
                                graphics.drawChar(SharedData.textBuffer[drawIndex], penX, penY, 20);
                                penX += textFont.charWidth(SharedData.textBuffer[drawIndex]);
                                drawIndex = lineIndex = drawIndex + 1;
                                if (SharedData.textBuffer[lineIndex] == '\f') {
                                    break;
                                }
                            }
                        }
                        penY -= textFont.getHeight();
                        scanIndex = lineStart;
                    } while (penY >= SharedData.topY);
                }
            }
            // After a scroll the content moved up instead of the cursor, so the row advance made
            // above is undone.
            SharedData.cursorY -= font.getHeight() + SharedData.lineSpacing;
        }
        // add up the widths of the characters before the cursor on its line
        int back = SharedData.cursorIndex;
        if (SharedData.textBuffer[back] != '\r') {
            while (SharedData.textBuffer[back] != '\t') {
                caretX += font.charWidth(SharedData.textBuffer[back]);
                back--;
                if (SharedData.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        SharedData.cursorX = caretX;
    }

    /**
     * Never returns: it sets the halted flag and then blocks the calling thread forever.
     */
    static void halt() {
        SharedData.halted = true;
        while (true) {}
    }

    private void drawTableFirstRow(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, SharedData.topY, getWidth(), textFont.getHeight());
        graphics.setColor(15790080);
        // The first two space widths of the row are always highlighted.
        graphics.fillRect(0, SharedData.topY, 2 * textFont.charWidth(' '), textFont.getHeight());
        pos = 1;
        row = 0;
        penX = SharedData.lineStartX[row];
        if (SharedData.textBuffer[pos] != '\r') {
            while (SharedData.textBuffer[pos] != '\f') {
                // A character that is not 'x', '=' or operatorChar, and does not follow an 'x',
                // gets a highlight box of its own width. A character followed by 'x' gets a
                // two-space box centred on its left edge. The last character of the row gets a
                // two-space box placed one '=' width to its right.
                if (SharedData.textBuffer[pos] != 'x' && SharedData.textBuffer[pos] != '=' && SharedData.textBuffer[pos] != operatorChar && SharedData.textBuffer[pos - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX, SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing), textFont.charWidth(SharedData.textBuffer[pos]),
                            textFont.getHeight());
                } else if (SharedData.textBuffer[pos + 1] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX - textFont.charWidth(' '), SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing),
                            2 * textFont.charWidth(' '), textFont.getHeight());
                } else if (SharedData.textBuffer[pos + 1] == '\r' || SharedData.textBuffer[pos + 1] == '\f') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX + textFont.charWidth('='), SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing),
                            2 * textFont.charWidth(' '), textFont.getHeight());
                }
                graphics.setColor(0);
                graphics.drawChar(SharedData.textBuffer[pos], penX, SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing), 20);
                penX += textFont.charWidth(SharedData.textBuffer[pos]);
                pos++;
                // Only the first row is drawn; it stops at the first '\r' or at '\f'.
                if (SharedData.textBuffer[pos] == '\r') {
                    return;
                }
            }
        }
    }

    /**
     * Moves to the previous line while keeping per-line columns. The screen scrolls one line when
     * the cursor would pass topY.
     */
    private void moveCursorUp(Graphics graphics, Font font) {
        int column;
        cursorColumn = column = columnOf(SharedData.cursorIndex);
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        this.lineColumns[SharedData.cursorLine] = column;
        if (caretShown) {
            toggleCaret(graphics);
        }
        savedCursorIndex = SharedData.cursorIndex;
        // scan back to the start of the current line
        int start = SharedData.cursorIndex;
        if (SharedData.textBuffer[start] != '\t') {
            while (SharedData.textBuffer[start] != '\r') {
                start--;
                if (SharedData.textBuffer[start] == '\t') {
                    break;
                }
            }
        }
        SharedData.cursorIndex = start;
        // Reaching '\t' means the cursor is on the first line, so there is no line above. The
        // caret goes to the left margin, and the first line is redrawn only if it was scrolled
        // sideways.
        if (SharedData.textBuffer[SharedData.cursorIndex] == '\t') {
            SharedData.cursorX = SharedData.leftMargin;
            if (SharedData.lineStartX[SharedData.cursorLine] != SharedData.leftMargin) {
                SharedData.lineStartX[SharedData.cursorLine] = SharedData.leftMargin;
                lineStart = SharedData.cursorIndex;
                penY = SharedData.cursorY;
                if (SharedData.tableMode) {
                    drawTableFirstRow(graphics);
                    return;
                }
                drawFirstLine(graphics);
            }
            return;
        }
        // the cursor left the top of the screen: scroll up one line
        if ((SharedData.cursorY -= font.getHeight() + SharedData.lineSpacing) < SharedData.topY) {
            if (SharedData.tableMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - textFont.getHeight() - SharedData.topY);
                pos = topIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\t') {
                        pos--;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                // Only when a line exists above the top line: step before its '\r', scan back to
                // the line's start, then move forward one to its first character.
                if (SharedData.textBuffer[pos] != '\t') {
                    pos--;
                    if (SharedData.textBuffer[pos] != '\r') {
                        while (SharedData.textBuffer[pos] != '\t') {
                            pos--;
                            if (SharedData.textBuffer[pos] == '\r') {
                                break;
                            }
                        }
                    }
                    pos++;
                    topIndex = pos;
                    drawTable(graphics);
                }
            } else if (SharedData.listMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - textFont.getHeight() - SharedData.topY);
                // Scrolling starts from the cursor, which is on the top row here, rather than from
                // topIndex.
                pos = SharedData.cursorIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\t') {
                        pos--;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                // If the line above is empty, pos stays on the '\r' before it and topIndex points
                // at a separator. The drawing loop below handles that with skipFirstRow.
                if (SharedData.textBuffer[pos] != '\t') {
                    pos--;
                    if (SharedData.textBuffer[pos] != '\r') {
                        if (SharedData.textBuffer[pos] != '\r') {
                            while (SharedData.textBuffer[pos] != '\t') {
                                pos--;
                                if (SharedData.textBuffer[pos] == '\r') {
                                    break;
                                }
                            }
                        }
                        pos++;
                    }
                    topIndex = pos;
                    drawLineNumbers(graphics);
                    // find the number of the line that holds the cursor
                    scanning = true;
                    lineNumber = -1;
                    int scanPos = 0;
                    scan: while (scanning) {
                        while (true) {
                            if (SharedData.textBuffer[scanPos] != '\t') {
                                while (SharedData.textBuffer[scanPos] != '\r' && SharedData.textBuffer[scanPos] != '\f') {
                                    scanPos++;
                                    if (SharedData.textBuffer[scanPos] == '\t') {
                                        break;
                                    }
                                }
                            }
                            if (SharedData.textBuffer[scanPos] != '\t' && SharedData.textBuffer[scanPos] != '\r') {
                                scanning = false;
                                if (scanning) {
                                    continue;
                                }
                                break;
                            }
                            scanPos++;
                            lineNumber++;
                            if (SharedData.cursorIndex != scanPos && SharedData.cursorIndex != scanPos - 1) {
                                continue scan;
                            }
                            scanning = false;
                            continue scan;
                        }
                        break;
                    }
                    // draw the visible lines from the new top line
                    scanning = true;
                    graphics.setFont(textFont);
                    graphics.setColor(0);
                    pos = topIndex;
                    int skipFirstRow;
                    // When topIndex sits on a '\r', that separator does not add a row, so the next
                    // line still starts on row 0.
                    if (SharedData.textBuffer[pos] == '\r') {
                        skipFirstRow = 1;
                    } else {
                        skipFirstRow = 0;
                    }
                    row = 0;
                    penX = SharedData.lineStartX[lineNumber];
                    draw: while (scanning) {
                        while (true) {
                            if (SharedData.textBuffer[pos] != '\r') {
                                while (SharedData.textBuffer[pos] != '\f') {
                                    // Characters left of leftMargin belong to a line scrolled
                                    // sideways (its lineStartX is below the margin) and are
                                    // skipped while still advancing penX.
                                    if (penX >= SharedData.leftMargin) {
                                        graphics.drawChar(SharedData.textBuffer[pos], penX, SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing),
                                                20);
                                    }
                                    penX += textFont.charWidth(SharedData.textBuffer[pos]);
                                    pos++;
                                    if (SharedData.textBuffer[pos] == '\r') {
                                        break;
                                    }
                                }
                            }
                            if (SharedData.textBuffer[pos] == '\f') {
                                scanning = false;
                                continue draw;
                            }
                            pos++;
                            if (skipFirstRow == 0) {
                                row++;
                            }
                            // Stop once the next row would start below bottomY, or at '\f'.
                            if (SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing) > SharedData.bottomY) {
                                scanning = false;
                            }
                            lineNumber++;
                            penX = SharedData.lineStartX[lineNumber];
                            if (!scanning) {
                                break;
                            }
                            skipFirstRow = 0;
                        }
                        break;
                    }
                    SharedData.keypadTop = getHeight() - 5 * SharedData.keypadFont.getHeight() - (SharedData.keypadGap << 2) - textFont.getHeight();
                    drawKeypad(graphics);
                }
            } else {
                penY = SharedData.topY;
                penX = SharedData.textStartX;
                int index;
                // nextLineStart holds the value last stored by moveCursorDown. Rows go down from
                // topY by the font height only, without lineSpacing.
                drawIndex = index = nextLineStart;
                if (SharedData.textBuffer[index] != '\f') {
                    while (penY <= SharedData.bottomY) {
                        if (SharedData.textBuffer[index] != '\f') {
                            while (SharedData.textBuffer[index] != '\r') {
                                pickLineColour(graphics);
                                graphics.drawChar(SharedData.textBuffer[drawIndex], penX, penY, 20);
                                penX += textFont.charWidth(SharedData.textBuffer[drawIndex]);
                                drawIndex = index = drawIndex + 1;
                                if (SharedData.textBuffer[index] == '\f') {
                                    break;
                                }
                            }
                        }
                        if (SharedData.textBuffer[index] == '\f') {
                            break;
                        }
                        penX = SharedData.textStartX;
                        drawIndex++;
                        penY += textFont.getHeight();
                        if (SharedData.textBuffer[index = drawIndex] == '\f') {
                            break;
                        }
                    }
                }
            }
            // After a scroll the cursor stays pinned to the top row.
            SharedData.cursorY = SharedData.topY;
        }
        SharedData.cursorLine--;
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        int back = SharedData.cursorIndex = lineStartIndex(SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
        if (SharedData.textBuffer[back] != '\r') {
            while (SharedData.textBuffer[back] != '\t') {
                caretX += font.charWidth(SharedData.textBuffer[back]);
                back--;
                if (SharedData.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        SharedData.cursorX = caretX;
    }

    /**
     * Same as moveCursorUp, but it also moves the current-line highlight. In list mode the line
     * numbers are redrawn when the screen scrolls.
     */
    private void moveSelectionUp(Graphics graphics, Font font) {
        int column;
        cursorColumn = column = columnOf(SharedData.cursorIndex);
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        this.lineColumns[SharedData.cursorLine] = column;
        if (caretShown) {
            toggleCaret(graphics);
        }
        savedCursorIndex = SharedData.cursorIndex;
        // scan back to the start of the current line
        int start = SharedData.cursorIndex;
        if (SharedData.textBuffer[start] != '\t') {
            while (SharedData.textBuffer[start] != '\r') {
                start--;
                if (SharedData.textBuffer[start] == '\t') {
                    break;
                }
            }
        }
        SharedData.cursorIndex = start;
        if (SharedData.textBuffer[SharedData.cursorIndex] == '\t') {
            SharedData.cursorX = SharedData.leftMargin;
            if (SharedData.lineStartX[SharedData.cursorLine] != SharedData.leftMargin) {
                SharedData.lineStartX[SharedData.cursorLine] = SharedData.leftMargin;
                lineStart = SharedData.cursorIndex;
                penY = SharedData.cursorY;
                if (SharedData.tableMode) {
                    drawTableFirstRow(graphics);
                    return;
                }
                drawFirstLine(graphics);
            }
            return;
        }
        // redraw the line being left without the highlight
        graphics.setColor(16777215);
        // Starting one pixel left of the margin also clears the caret, which is drawn at cursorX -
        // 1 and so can fall at leftMargin - 1.
        graphics.fillRect(SharedData.leftMargin - 1, SharedData.cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        // cursorIndex was moved to the line start above, so restore it before scanning back for
        // the plain redraw.
        SharedData.cursorIndex = savedCursorIndex;
        while (SharedData.textBuffer[SharedData.cursorIndex] != '\t' & SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            SharedData.cursorIndex--;
        }
        SharedData.cursorIndex++;
        pos = SharedData.lineStartX[SharedData.cursorLine];
        // This clip stays in force until it is reset below, on both the scrolling and the normal
        // path.
        graphics.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        while (SharedData.textBuffer[SharedData.cursorIndex] != '\f' & SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            graphics.drawChar(SharedData.textBuffer[SharedData.cursorIndex], pos, SharedData.cursorY, 20);
            pos += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
            SharedData.cursorIndex++;
        }
        if ((SharedData.cursorY -= font.getHeight() + SharedData.lineSpacing) < SharedData.topY) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            SharedData.cursorIndex = savedCursorIndex;
            if (SharedData.listMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - textFont.getHeight() - SharedData.topY);
                pos = SharedData.cursorIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\t') {
                        pos--;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\t') {
                    pos--;
                    if (SharedData.textBuffer[pos] != '\r') {
                        while (SharedData.textBuffer[pos] != '\t') {
                            pos--;
                            if (SharedData.textBuffer[pos] == '\r') {
                                break;
                            }
                        }
                    }
                    pos++;
                    topIndex = pos;
                    // number the visible rows and clear their text area
                    pos = SharedData.cursorLine - 1;
                    row = 0;
                    penY = SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing);
                    if (pos <= lastLine + 1) {
                        while (penY < SharedData.bottomY) {
                            graphics.setColor(0);
                            graphics.drawString(Integer.toString(pos + 1) + ".", 0, SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing), 20);
                            graphics.setColor(16777215);
                            graphics.fillRect(SharedData.leftMargin, SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing), getWidth(),
                                    textFont.getHeight());
                            pos++;
                            row++;
                            penY = SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing);
                            if (pos > lastLine + 1) {
                                break;
                            }
                        }
                    }
                    // Repaints the text and highlights the new top row. For that reason the
                    // scrolling path returns before the highlight redraw at the end of this
                    // method.
                    drawListFromTop(graphics);
                }
            }
            SharedData.cursorY = SharedData.topY;
            // cursorLine is decremented before lineColumns[cursorLine] is read, so both lookups
            // use the new line. Java evaluates the left operand first.
            SharedData.cursorIndex = lineStartIndex(--SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
            int newCursorX;
            caretX = newCursorX = SharedData.lineStartX[SharedData.cursorLine];
            int back = SharedData.cursorIndex;
            if (SharedData.textBuffer[back] != '\r') {
                while (SharedData.textBuffer[back] != '\t') {
                    caretX += font.charWidth(SharedData.textBuffer[back]);
                    back--;
                    if (SharedData.textBuffer[back] == '\r') {
                        newCursorX = caretX;
                        SharedData.cursorX = newCursorX;
                        return;
                    }
                }
                newCursorX = caretX;
            }
            SharedData.cursorX = newCursorX;
            return;
        }
        SharedData.cursorLine--;
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        int back = SharedData.cursorIndex = lineStartIndex(SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
        if (SharedData.textBuffer[back] != '\r') {
            while (SharedData.textBuffer[back] != '\t') {
                caretX += font.charWidth(SharedData.textBuffer[back]);
                back--;
                if (SharedData.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        SharedData.cursorX = caretX;
        // redraw the new current line highlighted
        row = SharedData.cursorIndex;
        while (SharedData.textBuffer[row] != '\t' & SharedData.textBuffer[row] != '\r') {
            row--;
        }
        row++;
        pos = SharedData.lineStartX[SharedData.cursorLine];
        graphics.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        graphics.setColor(SharedData.currentLineColor);
        graphics.fillRect(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        while (SharedData.textBuffer[row] != '\f' & SharedData.textBuffer[row] != '\r') {
            graphics.drawChar(SharedData.textBuffer[row], pos, SharedData.cursorY, 20);
            pos += font.charWidth(SharedData.textBuffer[row]);
            row++;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Redraws the first line on the highlight colour, starting at index 1 after the '\t'. The
     * cursor goes back to index 0, before the first character, and its x to the line's start.
     */
    private void drawFirstLine(Graphics graphics) {
        graphics.setColor(SharedData.currentLineColor);
        graphics.fillRect(SharedData.leftMargin, SharedData.cursorY, getWidth(), textFont.getHeight());
        graphics.setColor(0);
        penX = SharedData.lineStartX[SharedData.cursorLine];
        drawIndex = 1;
        graphics.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), textFont.getHeight());
        int index;
        if (SharedData.textBuffer[index = drawIndex] != '\f') {
            while (SharedData.textBuffer[index] != '\r') {
                graphics.drawChar(SharedData.textBuffer[index], penX, SharedData.cursorY, 20);
                penX += textFont.charWidth(SharedData.textBuffer[drawIndex]);
                drawIndex = index = drawIndex + 1;
                if (SharedData.textBuffer[index] == '\f') {
                    break;
                }
            }
        }
        SharedData.cursorX = SharedData.lineStartX[SharedData.cursorLine];
        SharedData.cursorIndex = 0;
    }

    /**
     * Shows or erases the caret, a vertical line one pixel left of cursorX and inset one pixel at
     * top and bottom. Erasing redraws it in currentLineColor, so this assumes the caret's line has
     * the highlight background. Nothing is drawn while caretHidden is set.
     */
    private void toggleCaret(Graphics graphics) {
        if (caretHidden) {
            return;
        }
        if (caretShown) {
            graphics.setColor(SharedData.currentLineColor);
            graphics.drawLine(SharedData.cursorX - 1, SharedData.cursorY + 1, SharedData.cursorX - 1, SharedData.cursorY + textFont.getHeight() - 2);
            caretShown = !caretShown;
            return;
        }
        graphics.setColor(0);
        graphics.drawLine(SharedData.cursorX - 1, SharedData.cursorY + 1, SharedData.cursorX - 1, SharedData.cursorY + textFont.getHeight() - 2);
        caretShown = !caretShown;
    }

    private static void drawMessage(Graphics graphics) {
        // The message for currentN is drawn one text row above messageY.
        TextPainter.drawText(graphics, "", SharedData.messages[currentN], SharedData.messageY - textFont.getHeight());
    }

    /**
     * Sets lineNumber to the 0-based number of the line whose boundary topIndex sits on or just
     * after. If no boundary matches, the scan stops at '\f'.
     */
    private void findTopLineNumber() {
        scanning = true;
        lineNumber = -1;
        int index = 0;
        while (scanning) {
            while (true) {
                if (SharedData.textBuffer[index] != '\t') {
                    while (SharedData.textBuffer[index] != '\r' && SharedData.textBuffer[index] != '\f') {
                        index++;
                        if (SharedData.textBuffer[index] == '\t') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[index] == '\t' || SharedData.textBuffer[index] == '\r') {
                    break;
                }
                scanning = false;
                if (!scanning) {
                    return;
                }
            }
            index++;
            lineNumber++;
            if (topIndex == index || topIndex == index - 1) {
                scanning = false;
            }
        }
    }

    /**
     * The top row gets the highlight, and its line number is cursorLine - 1. Callers must
     * therefore call this before cursorLine is decremented.
     */
    private void drawListFromTop(Graphics graphics) {
        lineNumber = SharedData.cursorLine - 1;
        graphics.setColor(SharedData.currentLineColor);
        graphics.fillRect(SharedData.leftMargin, SharedData.topY, getWidth(), textFont.getHeight());
        scanning = true;
        graphics.setFont(textFont);
        graphics.setColor(0);
        pos = topIndex;
        int skipFirstRow;
        if (SharedData.textBuffer[pos] == '\r') {
            skipFirstRow = 1;
        } else {
            skipFirstRow = 0;
        }
        row = 0;
        penX = SharedData.lineStartX[lineNumber];
        while (scanning) {
            while (true) {
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\f') {
                        if (penX >= SharedData.leftMargin) {
                            graphics.drawChar(SharedData.textBuffer[pos], penX, SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing), 20);
                        }
                        penX += textFont.charWidth(SharedData.textBuffer[pos]);
                        pos++;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\f') {
                    break;
                }
                scanning = false;
                if (!scanning) {
                    return;
                }
            }
            pos++;
            if (skipFirstRow == 0) {
                row++;
            }
            if (SharedData.topY + row * (textFont.getHeight() + SharedData.lineSpacing) > SharedData.bottomY) {
                scanning = false;
            }
            lineNumber++;
            penX = SharedData.lineStartX[lineNumber];
            skipFirstRow = 0;
        }
    }
}
