package SeldeNor;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Editor canvas over EditorState.textBuffer. In that buffer index 0 holds '\t' before the first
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
        cursorColumn = column = columnOf(EditorState.cursorIndex);
        caretX = EditorState.lineStartX[EditorState.cursorLine];
        this.lineColumns[EditorState.cursorLine] = column;
        if (caretShown) {
            toggleCaret(graphics);
        }
        int start = EditorState.cursorIndex;
        savedCursorIndex = start;
        // A cursor index on a '\r' means the caret sits at column 0 of the line after it, so step
        // past it; otherwise the scan below would stop at once and find the end of the wrong line.
        // atLineBreak records the step so it can be undone.
        if (EditorState.textBuffer[start] == '\r') {
            EditorState.cursorIndex++;
            atLineBreak = true;
        }
        // scan forward to the end of the line or of the text
        int end = EditorState.cursorIndex;
        if (EditorState.textBuffer[end] != '\f') {
            while (EditorState.textBuffer[end] != '\r') {
                end++;
                if (EditorState.textBuffer[end] == '\f') {
                    break;
                }
            }
        }
        // The current line is the last one, so there is no line to move to. Undo the step past
        // '\r' and return with line, position and screen unchanged.
        if (EditorState.textBuffer[end] == '\f') {
            if (atLineBreak) {
                EditorState.cursorIndex--;
            }
            return;
        }
        atLineBreak = false;
        EditorState.cursorIndex = end;
        EditorState.cursorIndex = end + 1;
        nextLineStart = EditorState.cursorIndex;
        EditorState.cursorY += font.getHeight() + EditorState.lineSpacing;
        EditorState.cursorLine++;
        caretX = EditorState.lineStartX[EditorState.cursorLine];
        // The line moved to gets the column remembered for it in lineColumns, not the column just
        // left. A column stored on an earlier visit is restored.
        EditorState.cursorIndex = lineStartIndex(EditorState.cursorLine) + this.lineColumns[EditorState.cursorLine];
        // the cursor left the bottom of the screen: scroll down one line
        if (EditorState.cursorY > EditorState.bottomY) {
            if (EditorState.tableMode) {
                // Advance topIndex past the next '\r' so the second visible line becomes the top.
                // If '\f' comes first there is nothing below, and the screen is neither cleared
                // nor redrawn.
                pos = topIndex;
                if (EditorState.textBuffer[pos] != '\r') {
                    while (EditorState.textBuffer[pos] != '\f') {
                        pos++;
                        if (EditorState.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (EditorState.textBuffer[pos] != '\f') {
                    graphics.setColor(16777215);
                    // Only the area from topY down to one text row above the screen bottom is
                    // cleared. The last row is left untouched.
                    graphics.fillRect(0, EditorState.topY, getWidth(), getHeight() - textFont.getHeight() - EditorState.topY);
                    pos++;
                    topIndex = pos;
                    drawTable(graphics);
                }
            } else if (EditorState.listMode) {
                pos = topIndex;
                if (EditorState.textBuffer[pos] != '\r') {
                    while (EditorState.textBuffer[pos] != '\f') {
                        pos++;
                        if (EditorState.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (EditorState.textBuffer[pos] != '\f') {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, EditorState.topY, getWidth(), getHeight() - textFont.getHeight() - EditorState.topY);
                    pos++;
                    topIndex = pos;
                    drawLineNumbers(graphics);
                    drawListLines(graphics);
                    // The keypad takes 5 keypad-font rows and 4 gaps above the last text row. For
                    // example, a 320-pixel screen with a 20-pixel keypad font, a gap of 3 and a
                    // 16-pixel text font gives 320-100-12-16 = 192.
                    EditorState.keypadTop = getHeight() - 5 * EditorState.keypadFont.getHeight() - (EditorState.keypadGap << 2) - textFont.getHeight();
                    drawKeypad(graphics);
                }
            } else {
                lineStart = nextLineStart;
                penY = EditorState.cursorY - textFont.getHeight();
                penX = EditorState.textStartX;
                int index;
                drawIndex = index = lineStart;
                if (EditorState.textBuffer[index] != '\f') {
                    while (EditorState.textBuffer[index] != '\r') {
                        pickLineColour(graphics);
                        // The new bottom line is drawn at bottomY, not at penY. penY is only used
                        // for the lines redrawn above it.
                        graphics.drawChar(EditorState.textBuffer[drawIndex], penX, EditorState.bottomY, 20);
                        penX += textFont.charWidth(EditorState.textBuffer[drawIndex]);
                        drawIndex = index = drawIndex + 1;
                        if (EditorState.textBuffer[index] == '\f') {
                            break;
                        }
                    }
                }
                penY -= textFont.getHeight();
                // nextLineStart - 2 skips the '\r' before the new line and lands on the last
                // character of the line above. That is where the upward scan for its start begins.
                lineStart -= 2;
                // redraw the earlier lines upwards until the top is reached
                if (penY >= EditorState.topY) {
                    do {
                        penX = EditorState.textStartX;
                        scanIndex = lineStart;
                        if (EditorState.textBuffer[scanIndex] != '\t') {
                            while (EditorState.textBuffer[scanIndex] != '\r') {
                                scanIndex--;
                                if (EditorState.textBuffer[scanIndex] == '\t') {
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
                        if (EditorState.textBuffer[lineIndex] != '\f') {
                            while (EditorState.textBuffer[lineIndex] != '\r') {
                                pickLineColour(graphics);
                                graphics.drawChar(EditorState.textBuffer[drawIndex], penX, penY, 20);
                                penX += textFont.charWidth(EditorState.textBuffer[drawIndex]);
                                drawIndex = lineIndex = drawIndex + 1;
                                if (EditorState.textBuffer[lineIndex] == '\f') {
                                    break;
                                }
                            }
                        }
                        penY -= textFont.getHeight();
                        scanIndex = lineStart;
                    } while (penY >= EditorState.topY);
                }
            }
            // After a scroll the content moved up instead of the cursor, so the row advance made
            // above is undone.
            EditorState.cursorY -= font.getHeight() + EditorState.lineSpacing;
        }
        // add up the widths of the characters before the cursor on its line
        int back = EditorState.cursorIndex;
        if (EditorState.textBuffer[back] != '\r') {
            while (EditorState.textBuffer[back] != '\t') {
                caretX += font.charWidth(EditorState.textBuffer[back]);
                back--;
                if (EditorState.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        EditorState.cursorX = caretX;
    }

    /**
     * Never returns: it sets the halted flag and then blocks the calling thread forever.
     */
    static void halt() {
        EditorState.halted = true;
        while (true) {}
    }

    private void drawTableFirstRow(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, EditorState.topY, getWidth(), textFont.getHeight());
        graphics.setColor(15790080);
        // The first two space widths of the row are always highlighted.
        graphics.fillRect(0, EditorState.topY, 2 * textFont.charWidth(' '), textFont.getHeight());
        pos = 1;
        row = 0;
        penX = EditorState.lineStartX[row];
        if (EditorState.textBuffer[pos] != '\r') {
            while (EditorState.textBuffer[pos] != '\f') {
                // A character that is not 'x', '=' or operatorChar, and does not follow an 'x',
                // gets a highlight box of its own width. A character followed by 'x' gets a
                // two-space box centred on its left edge. The last character of the row gets a
                // two-space box placed one '=' width to its right.
                if (EditorState.textBuffer[pos] != 'x' && EditorState.textBuffer[pos] != '=' && EditorState.textBuffer[pos] != operatorChar && EditorState.textBuffer[pos - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX, EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing), textFont.charWidth(EditorState.textBuffer[pos]),
                            textFont.getHeight());
                } else if (EditorState.textBuffer[pos + 1] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX - textFont.charWidth(' '), EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing),
                            2 * textFont.charWidth(' '), textFont.getHeight());
                } else if (EditorState.textBuffer[pos + 1] == '\r' || EditorState.textBuffer[pos + 1] == '\f') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX + textFont.charWidth('='), EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing),
                            2 * textFont.charWidth(' '), textFont.getHeight());
                }
                graphics.setColor(0);
                graphics.drawChar(EditorState.textBuffer[pos], penX, EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing), 20);
                penX += textFont.charWidth(EditorState.textBuffer[pos]);
                pos++;
                // Only the first row is drawn; it stops at the first '\r' or at '\f'.
                if (EditorState.textBuffer[pos] == '\r') {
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
        cursorColumn = column = columnOf(EditorState.cursorIndex);
        caretX = EditorState.lineStartX[EditorState.cursorLine];
        this.lineColumns[EditorState.cursorLine] = column;
        if (caretShown) {
            toggleCaret(graphics);
        }
        savedCursorIndex = EditorState.cursorIndex;
        // scan back to the start of the current line
        int start = EditorState.cursorIndex;
        if (EditorState.textBuffer[start] != '\t') {
            while (EditorState.textBuffer[start] != '\r') {
                start--;
                if (EditorState.textBuffer[start] == '\t') {
                    break;
                }
            }
        }
        EditorState.cursorIndex = start;
        // Reaching '\t' means the cursor is on the first line, so there is no line above. The
        // caret goes to the left margin, and the first line is redrawn only if it was scrolled
        // sideways.
        if (EditorState.textBuffer[EditorState.cursorIndex] == '\t') {
            EditorState.cursorX = EditorState.leftMargin;
            if (EditorState.lineStartX[EditorState.cursorLine] != EditorState.leftMargin) {
                EditorState.lineStartX[EditorState.cursorLine] = EditorState.leftMargin;
                lineStart = EditorState.cursorIndex;
                penY = EditorState.cursorY;
                if (EditorState.tableMode) {
                    drawTableFirstRow(graphics);
                    return;
                }
                drawFirstLine(graphics);
            }
            return;
        }
        // the cursor left the top of the screen: scroll up one line
        if ((EditorState.cursorY -= font.getHeight() + EditorState.lineSpacing) < EditorState.topY) {
            if (EditorState.tableMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, EditorState.topY, getWidth(), getHeight() - textFont.getHeight() - EditorState.topY);
                pos = topIndex;
                if (EditorState.textBuffer[pos] != '\r') {
                    while (EditorState.textBuffer[pos] != '\t') {
                        pos--;
                        if (EditorState.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                // Only when a line exists above the top line: step before its '\r', scan back to
                // the line's start, then move forward one to its first character.
                if (EditorState.textBuffer[pos] != '\t') {
                    pos--;
                    if (EditorState.textBuffer[pos] != '\r') {
                        while (EditorState.textBuffer[pos] != '\t') {
                            pos--;
                            if (EditorState.textBuffer[pos] == '\r') {
                                break;
                            }
                        }
                    }
                    pos++;
                    topIndex = pos;
                    drawTable(graphics);
                }
            } else if (EditorState.listMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, EditorState.topY, getWidth(), getHeight() - textFont.getHeight() - EditorState.topY);
                // Scrolling starts from the cursor, which is on the top row here, rather than from
                // topIndex.
                pos = EditorState.cursorIndex;
                if (EditorState.textBuffer[pos] != '\r') {
                    while (EditorState.textBuffer[pos] != '\t') {
                        pos--;
                        if (EditorState.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                // If the line above is empty, pos stays on the '\r' before it and topIndex points
                // at a separator. The drawing loop below handles that with skipFirstRow.
                if (EditorState.textBuffer[pos] != '\t') {
                    pos--;
                    if (EditorState.textBuffer[pos] != '\r') {
                        if (EditorState.textBuffer[pos] != '\r') {
                            while (EditorState.textBuffer[pos] != '\t') {
                                pos--;
                                if (EditorState.textBuffer[pos] == '\r') {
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
                            if (EditorState.textBuffer[scanPos] != '\t') {
                                while (EditorState.textBuffer[scanPos] != '\r' && EditorState.textBuffer[scanPos] != '\f') {
                                    scanPos++;
                                    if (EditorState.textBuffer[scanPos] == '\t') {
                                        break;
                                    }
                                }
                            }
                            if (EditorState.textBuffer[scanPos] != '\t' && EditorState.textBuffer[scanPos] != '\r') {
                                scanning = false;
                                if (scanning) {
                                    continue;
                                }
                                break;
                            }
                            scanPos++;
                            lineNumber++;
                            if (EditorState.cursorIndex != scanPos && EditorState.cursorIndex != scanPos - 1) {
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
                    if (EditorState.textBuffer[pos] == '\r') {
                        skipFirstRow = 1;
                    } else {
                        skipFirstRow = 0;
                    }
                    row = 0;
                    penX = EditorState.lineStartX[lineNumber];
                    draw: while (scanning) {
                        while (true) {
                            if (EditorState.textBuffer[pos] != '\r') {
                                while (EditorState.textBuffer[pos] != '\f') {
                                    // Characters left of leftMargin belong to a line scrolled
                                    // sideways (its lineStartX is below the margin) and are
                                    // skipped while still advancing penX.
                                    if (penX >= EditorState.leftMargin) {
                                        graphics.drawChar(EditorState.textBuffer[pos], penX, EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing),
                                                20);
                                    }
                                    penX += textFont.charWidth(EditorState.textBuffer[pos]);
                                    pos++;
                                    if (EditorState.textBuffer[pos] == '\r') {
                                        break;
                                    }
                                }
                            }
                            if (EditorState.textBuffer[pos] == '\f') {
                                scanning = false;
                                continue draw;
                            }
                            pos++;
                            if (skipFirstRow == 0) {
                                row++;
                            }
                            // Stop once the next row would start below bottomY, or at '\f'.
                            if (EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing) > EditorState.bottomY) {
                                scanning = false;
                            }
                            lineNumber++;
                            penX = EditorState.lineStartX[lineNumber];
                            if (!scanning) {
                                break;
                            }
                            skipFirstRow = 0;
                        }
                        break;
                    }
                    EditorState.keypadTop = getHeight() - 5 * EditorState.keypadFont.getHeight() - (EditorState.keypadGap << 2) - textFont.getHeight();
                    drawKeypad(graphics);
                }
            } else {
                penY = EditorState.topY;
                penX = EditorState.textStartX;
                int index;
                // nextLineStart holds the value last stored by moveCursorDown. Rows go down from
                // topY by the font height only, without lineSpacing.
                drawIndex = index = nextLineStart;
                if (EditorState.textBuffer[index] != '\f') {
                    while (penY <= EditorState.bottomY) {
                        if (EditorState.textBuffer[index] != '\f') {
                            while (EditorState.textBuffer[index] != '\r') {
                                pickLineColour(graphics);
                                graphics.drawChar(EditorState.textBuffer[drawIndex], penX, penY, 20);
                                penX += textFont.charWidth(EditorState.textBuffer[drawIndex]);
                                drawIndex = index = drawIndex + 1;
                                if (EditorState.textBuffer[index] == '\f') {
                                    break;
                                }
                            }
                        }
                        if (EditorState.textBuffer[index] == '\f') {
                            break;
                        }
                        penX = EditorState.textStartX;
                        drawIndex++;
                        penY += textFont.getHeight();
                        if (EditorState.textBuffer[index = drawIndex] == '\f') {
                            break;
                        }
                    }
                }
            }
            // After a scroll the cursor stays pinned to the top row.
            EditorState.cursorY = EditorState.topY;
        }
        EditorState.cursorLine--;
        caretX = EditorState.lineStartX[EditorState.cursorLine];
        int back = EditorState.cursorIndex = lineStartIndex(EditorState.cursorLine) + this.lineColumns[EditorState.cursorLine];
        if (EditorState.textBuffer[back] != '\r') {
            while (EditorState.textBuffer[back] != '\t') {
                caretX += font.charWidth(EditorState.textBuffer[back]);
                back--;
                if (EditorState.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        EditorState.cursorX = caretX;
    }

    /**
     * Same as moveCursorUp, but it also moves the current-line highlight. In list mode the line
     * numbers are redrawn when the screen scrolls.
     */
    private void moveSelectionUp(Graphics graphics, Font font) {
        int column;
        cursorColumn = column = columnOf(EditorState.cursorIndex);
        caretX = EditorState.lineStartX[EditorState.cursorLine];
        this.lineColumns[EditorState.cursorLine] = column;
        if (caretShown) {
            toggleCaret(graphics);
        }
        savedCursorIndex = EditorState.cursorIndex;
        // scan back to the start of the current line
        int start = EditorState.cursorIndex;
        if (EditorState.textBuffer[start] != '\t') {
            while (EditorState.textBuffer[start] != '\r') {
                start--;
                if (EditorState.textBuffer[start] == '\t') {
                    break;
                }
            }
        }
        EditorState.cursorIndex = start;
        if (EditorState.textBuffer[EditorState.cursorIndex] == '\t') {
            EditorState.cursorX = EditorState.leftMargin;
            if (EditorState.lineStartX[EditorState.cursorLine] != EditorState.leftMargin) {
                EditorState.lineStartX[EditorState.cursorLine] = EditorState.leftMargin;
                lineStart = EditorState.cursorIndex;
                penY = EditorState.cursorY;
                if (EditorState.tableMode) {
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
        graphics.fillRect(EditorState.leftMargin - 1, EditorState.cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        // cursorIndex was moved to the line start above, so restore it before scanning back for
        // the plain redraw.
        EditorState.cursorIndex = savedCursorIndex;
        while (EditorState.textBuffer[EditorState.cursorIndex] != '\t' & EditorState.textBuffer[EditorState.cursorIndex] != '\r') {
            EditorState.cursorIndex--;
        }
        EditorState.cursorIndex++;
        pos = EditorState.lineStartX[EditorState.cursorLine];
        // This clip stays in force until it is reset below, on both the scrolling and the normal
        // path.
        graphics.setClip(EditorState.leftMargin, EditorState.cursorY, getWidth(), font.getHeight());
        while (EditorState.textBuffer[EditorState.cursorIndex] != '\f' & EditorState.textBuffer[EditorState.cursorIndex] != '\r') {
            graphics.drawChar(EditorState.textBuffer[EditorState.cursorIndex], pos, EditorState.cursorY, 20);
            pos += font.charWidth(EditorState.textBuffer[EditorState.cursorIndex]);
            EditorState.cursorIndex++;
        }
        if ((EditorState.cursorY -= font.getHeight() + EditorState.lineSpacing) < EditorState.topY) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            EditorState.cursorIndex = savedCursorIndex;
            if (EditorState.listMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, EditorState.topY, getWidth(), getHeight() - textFont.getHeight() - EditorState.topY);
                pos = EditorState.cursorIndex;
                if (EditorState.textBuffer[pos] != '\r') {
                    while (EditorState.textBuffer[pos] != '\t') {
                        pos--;
                        if (EditorState.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (EditorState.textBuffer[pos] != '\t') {
                    pos--;
                    if (EditorState.textBuffer[pos] != '\r') {
                        while (EditorState.textBuffer[pos] != '\t') {
                            pos--;
                            if (EditorState.textBuffer[pos] == '\r') {
                                break;
                            }
                        }
                    }
                    pos++;
                    topIndex = pos;
                    // number the visible rows and clear their text area
                    pos = EditorState.cursorLine - 1;
                    row = 0;
                    penY = EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing);
                    if (pos <= lastLine + 1) {
                        while (penY < EditorState.bottomY) {
                            graphics.setColor(0);
                            graphics.drawString(Integer.toString(pos + 1) + ".", 0, EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing), 20);
                            graphics.setColor(16777215);
                            graphics.fillRect(EditorState.leftMargin, EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing), getWidth(),
                                    textFont.getHeight());
                            pos++;
                            row++;
                            penY = EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing);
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
            EditorState.cursorY = EditorState.topY;
            // cursorLine is decremented before lineColumns[cursorLine] is read, so both lookups
            // use the new line. Java evaluates the left operand first.
            EditorState.cursorIndex = lineStartIndex(--EditorState.cursorLine) + this.lineColumns[EditorState.cursorLine];
            int newCursorX;
            caretX = newCursorX = EditorState.lineStartX[EditorState.cursorLine];
            int back = EditorState.cursorIndex;
            if (EditorState.textBuffer[back] != '\r') {
                while (EditorState.textBuffer[back] != '\t') {
                    caretX += font.charWidth(EditorState.textBuffer[back]);
                    back--;
                    if (EditorState.textBuffer[back] == '\r') {
                        newCursorX = caretX;
                        EditorState.cursorX = newCursorX;
                        return;
                    }
                }
                newCursorX = caretX;
            }
            EditorState.cursorX = newCursorX;
            return;
        }
        EditorState.cursorLine--;
        caretX = EditorState.lineStartX[EditorState.cursorLine];
        int back = EditorState.cursorIndex = lineStartIndex(EditorState.cursorLine) + this.lineColumns[EditorState.cursorLine];
        if (EditorState.textBuffer[back] != '\r') {
            while (EditorState.textBuffer[back] != '\t') {
                caretX += font.charWidth(EditorState.textBuffer[back]);
                back--;
                if (EditorState.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        EditorState.cursorX = caretX;
        // redraw the new current line highlighted
        row = EditorState.cursorIndex;
        while (EditorState.textBuffer[row] != '\t' & EditorState.textBuffer[row] != '\r') {
            row--;
        }
        row++;
        pos = EditorState.lineStartX[EditorState.cursorLine];
        graphics.setClip(EditorState.leftMargin, EditorState.cursorY, getWidth(), font.getHeight());
        graphics.setColor(EditorState.currentLineColor);
        graphics.fillRect(EditorState.leftMargin, EditorState.cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        while (EditorState.textBuffer[row] != '\f' & EditorState.textBuffer[row] != '\r') {
            graphics.drawChar(EditorState.textBuffer[row], pos, EditorState.cursorY, 20);
            pos += font.charWidth(EditorState.textBuffer[row]);
            row++;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Redraws the first line on the highlight colour, starting at index 1 after the '\t'. The
     * cursor goes back to index 0, before the first character, and its x to the line's start.
     */
    private void drawFirstLine(Graphics graphics) {
        graphics.setColor(EditorState.currentLineColor);
        graphics.fillRect(EditorState.leftMargin, EditorState.cursorY, getWidth(), textFont.getHeight());
        graphics.setColor(0);
        penX = EditorState.lineStartX[EditorState.cursorLine];
        drawIndex = 1;
        graphics.setClip(EditorState.leftMargin, EditorState.cursorY, getWidth(), textFont.getHeight());
        int index;
        if (EditorState.textBuffer[index = drawIndex] != '\f') {
            while (EditorState.textBuffer[index] != '\r') {
                graphics.drawChar(EditorState.textBuffer[index], penX, EditorState.cursorY, 20);
                penX += textFont.charWidth(EditorState.textBuffer[drawIndex]);
                drawIndex = index = drawIndex + 1;
                if (EditorState.textBuffer[index] == '\f') {
                    break;
                }
            }
        }
        EditorState.cursorX = EditorState.lineStartX[EditorState.cursorLine];
        EditorState.cursorIndex = 0;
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
            graphics.setColor(EditorState.currentLineColor);
            graphics.drawLine(EditorState.cursorX - 1, EditorState.cursorY + 1, EditorState.cursorX - 1, EditorState.cursorY + textFont.getHeight() - 2);
            caretShown = !caretShown;
            return;
        }
        graphics.setColor(0);
        graphics.drawLine(EditorState.cursorX - 1, EditorState.cursorY + 1, EditorState.cursorX - 1, EditorState.cursorY + textFont.getHeight() - 2);
        caretShown = !caretShown;
    }

    private static void drawMessage(Graphics graphics) {
        // The message for currentN is drawn one text row above messageY.
        TextPainter.drawText(graphics, "", EditorState.messages[currentN], EditorState.messageY - textFont.getHeight());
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
                if (EditorState.textBuffer[index] != '\t') {
                    while (EditorState.textBuffer[index] != '\r' && EditorState.textBuffer[index] != '\f') {
                        index++;
                        if (EditorState.textBuffer[index] == '\t') {
                            break;
                        }
                    }
                }
                if (EditorState.textBuffer[index] == '\t' || EditorState.textBuffer[index] == '\r') {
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
        lineNumber = EditorState.cursorLine - 1;
        graphics.setColor(EditorState.currentLineColor);
        graphics.fillRect(EditorState.leftMargin, EditorState.topY, getWidth(), textFont.getHeight());
        scanning = true;
        graphics.setFont(textFont);
        graphics.setColor(0);
        pos = topIndex;
        int skipFirstRow;
        if (EditorState.textBuffer[pos] == '\r') {
            skipFirstRow = 1;
        } else {
            skipFirstRow = 0;
        }
        row = 0;
        penX = EditorState.lineStartX[lineNumber];
        while (scanning) {
            while (true) {
                if (EditorState.textBuffer[pos] != '\r') {
                    while (EditorState.textBuffer[pos] != '\f') {
                        if (penX >= EditorState.leftMargin) {
                            graphics.drawChar(EditorState.textBuffer[pos], penX, EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing), 20);
                        }
                        penX += textFont.charWidth(EditorState.textBuffer[pos]);
                        pos++;
                        if (EditorState.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (EditorState.textBuffer[pos] != '\f') {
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
            if (EditorState.topY + row * (textFont.getHeight() + EditorState.lineSpacing) > EditorState.bottomY) {
                scanning = false;
            }
            lineNumber++;
            penX = EditorState.lineStartX[lineNumber];
            skipFirstRow = 0;
        }
    }
}
