/*
 * Runs a multi-line text editor with an on-screen keypad grid, drawn beneath a fixed set of
 * labelled text rows and driven by device keys and pointer releases. handleKeyPress is the central
 * dispatcher: it moves the text cursor between characters and lines or, while the editing flag is
 * set, moves a highlight over grid cells, and it opens, scrolls and closes the menu. Pointer
 * releases are routed by position to the menu, the text rows or the grid, and a chosen cell's
 * label either re-enters handleKeyPress with a substituted keyCode or is inserted into outputChars
 * by drawEchoLine. Cursor movement and drawing share cursor, offset, maxPages, selectionEnd, codes
 * and lineOffsets, and setup or placeGrid must run before the grid is drawn or touched. Whether
 * some keys are drawn enabled or insert text depends on comparisons with registration values in
 * SharedData.
 */
package unnamed;

import SeldeNor.CodeEntry;
import SeldeNor.EnvironmentCheck;
import SeldeNor.SharedData;
import SeldeNor.MathsCanvas2;
import SeldeNor.TextRenderer;
import SeldeNor.TextInputMIDlet;

import javax.microedition.lcdui.Graphics;

/**
 * The editor pairs outputChars lines with a keypad grid. The outputChars buffer holds an initial marker at index
 * 0 ('\t', where backward scans stop), '\r' between lines, and '\f' at the end.
 */
public class MathsScreen extends TextLineEditor {

    public boolean pointerDown;

    /**
     * handleKeyPress reads this value, and several paths overwrite it and call handleKeyPress
     * again, so one press can be replayed as another key. Examples are the end key becoming delete
     * and the Up, Down, Left and Right labels.
     */
    public int keyCode;

    /**
     * pointerX and pointerY hold the coordinates of the last pointer event; handlePointerReleased,
     * pressKeyAt, seekLineAt and isPointerInKeypad read them, so they must be set before those
     * calls.
     */
    public int pointerX;

    public int pointerY;

    public boolean scrolling;

    public boolean keyPressed;

    public boolean rendering;
    /**
     * True while Down, Left, Right and Up move the grid highlight (gridIndex) instead of the text
     * cursor. The menu key, a top-row Up, clearBuffer and a tap in the text rows clear it.
     */
    private boolean editing = false;
    private int lineLength;
    public boolean abortRequested = false;
    /**
     * While true, handleKeyPress ignores every key except the end key, and a pointer release does
     * nothing unless it hits the back label in the bottom-right corner.
     */
    public boolean paused = false;
    /**
     * Taken from MathsCanvas2 in the constructor; every non-character key comparison in
     * handleKeyPress goes through these codes and the platform string.
     */
    public DeviceKeys keyCodes;
    public boolean needsRedraw = false;
    public int scrollOffset;
    public boolean busy = false;
    public boolean locked2 = false;
    public boolean shouldRepaint = false;
    /**
     * Text of the key whose action is pending or being drawn; loadKeyLabel fills it and
     * drawKeyLabel prints it, whatever cell index that method is given.
     */
    public String label = "";
    /**
     * Cell index counted left to right and top to bottom in rows of 5, so cell 7 is row 1, column
     * 2.
     */
    public int cellIndex;
    /**
     * Highlighted cell while editing; Down and Right stop at entries.length - 1, Left stops at 0,
     * and Up from cells 0 to 4 leaves the keypad.
     */
    public int gridIndex;
    public int gridTop;
    public int gridBottom;
    public int gridLeft;
    public int cellWidth;
    public int cellHeight;
    /**
     * Used by placeGrid and drawGrid, while the cell-position arithmetic elsewhere divides by a
     * literal 5, so the two agree only while this stays 5.
     */
    public int columns = 5;
    public int rows;
    public int rowGap = 4;
    /**
     * Set by setup and placeGrid once the grid geometry is known; drawPressedCell and the keypad
     * hit test in handlePointerReleased check it.
     */
    public boolean gridReady;
    /**
     * drawKeyLabel consumes this flag (sets it false) and uses it to choose normal colours over
     * the light pressed look; redrawKey and drawPressedCell set it around their calls.
     */
    public boolean drawingCell;
    /**
     * Chooses the label source in loadKeyLabel (entries when true, SharedData.defaultKeyLabels
     * when false) and, in pressKeyAt, whether labels are dispatched or the fixed cell layout
     * applies.
     */
    public boolean labelsFromKeys = true;
    public int defaultCell;
    /**
     * Saved cursor column per line, so moving up or down returns to the column last used on the
     * target line; 200 slots bound the line index offset.
     */
    public int[] lineOffsets = new int[200];
    public int lineGap = 2;
    /**
     * Y coordinate below the last text row; setup computes it and uses it as the grid top, and
     * line scrolling, redrawAll and touch handling use it as the lower limit of the text.
     */
    public int textBottom;
    /**
     * Y of the text row a tap was snapped to in handlePointerReleased; seekLineAt and setCursor
     * read it.
     */
    public int targetY;
    public char[] echoBuf;
    public boolean fromLabel;
    /**
     * appendDigit resets this to 0, and appendChar checks for 1 to paint once before and once
     * after replacing separator.
     */
    public int pendingMode;
    /**
     * headLine is the codes index rewritten by insertLineBreak and removeLine, and lastLine + 1 is
     * the last index they and maxLineOffset cover.
     */
    public int headLine;
    public int lastLine;

    /**
     * modeCount takes the line background colour here, and every fill behind a text row uses it.
     */
    public MathsScreen() {
        this.keyCodes = MathsCanvas2.keyCodes;
        modeCount = Colors.lineBackground;
    }

    /**
     * Shows the current cell at x 0: an "R/D" label is first replaced by SharedData's degree or
     * radian label according to degreeMode, then drawn with its top-left cursor bevel.
     */
    public final void drawKeypad(Graphics graphics) {
        graphics.setColor(8231907);
        if (label.equals("R/D")) {
            if (SharedData.degreeMode) {
                label = SharedData.degreeLabel;
            } else {
                label = SharedData.radianLabel;
            }
        }
        drawKeyLabel(graphics, cellIndex, 0, gridTop, cellHeight, cellWidth);
        drawCursorBox(graphics, 0, gridTop, cellHeight, cellWidth);
        graphics.setFont(smallFont);
    }

    public final String readLine(int line) {
        int pos = 1;
        for (int lineNo = 1; lineNo < line; lineNo++) {
            while (outputChars[pos] != '\r') pos++;
            pos++;
        }
        String result = "";
        while (outputChars[pos] != '\r' && outputChars[pos] != '\f') {
            if (outputChars[pos] != ' ') result += outputChars[pos];
            pos++;
        }
        return result;
    }

    /**
     * The cell position uses 5 columns: cell 7 is x = gridLeft + 2 * cellWidth, y = gridTop +
     * cellHeight. The two inner lines make a highlighted cell's top and left edges two pixels
     * thick, or restore the light bevel when the cell is unhighlighted.
     */
    private void drawCellBorder(Graphics graphics, int cell, int colour) {
        int x = gridLeft + cell % 5 * cellWidth;
        int y = gridTop + cell / 5 * cellHeight;
        graphics.setColor(colour);
        graphics.drawRect(x, y, cellWidth, cellHeight);
        if (colour == Colors.highlight) {
            graphics.drawLine(x + 1, y, x + 1, y + cellHeight);
            graphics.drawLine(x + 1, y + 1, x + cellWidth - 1, y + 1);
        } else {
            graphics.setColor(Colors.light);
            graphics.drawLine(x + 1, y, x + 1, y + cellHeight);
            graphics.drawLine(x + 1, y + 1, x + cellWidth - 1, y + 1);
        }
    }

    /**
     * Leaves keypad navigation and makes the highlighted cell the current one, so the next redraw
     * shows that cell; outside keypad mode it does nothing.
     */
    public final void clearBuffer() {
        if (editing) {
            editing = false;
            cellIndex = gridIndex;
        }
    }

    /**
     * Positive codes are character keys and the rest are compared against the device codes in
     * keyCodes. Digits, '#', '*', '+', '-' and '.' insert text, and the soft, back and ok keys
     * move the cursor or grid highlight. The menu key commits a cell, delete removes text, the end
     * key unpauses or closes the menu, and the call key opens the menu.
     */
    public void handleKeyPress(Graphics graphics) {
        if (keyCode > 0) {
            if (paused) {
                return;
            }

            // some handsets report letter codes for the number keys
            if (keyCode >= 'a' && keyCode <= 'y' &&
                    (keyCodes.platform.equals("motorola") || keyCodes.platform.equals("nokia") || keyCodes.platform.equals("samsung"))) {
                // mapKeyCode turns the letter code into a digit code, so the digit test below also
                // catches those number keys.
                keyCode = keyCodes.mapKeyCode(keyCode);
            }

            char ch = (char) keyCode;
            if (ch >= '0' && ch <= '9') {
                appendDigit(graphics, ch);
                return;
            }

            if (keyCode == keyCodes.hashKeyCode || keyCode == keyCodes.starKeyCode) {
                // '#' and '*' insert configurable characters from SharedData rather than the key's
                // own character.
                appendChar(graphics, keyCode == keyCodes.hashKeyCode ? SharedData.hashChar : SharedData.starChar);
                return;
            }

            if (keyCode == '+' || keyCode == '-' || keyCode == '.') {
                // Any other positive code is ignored.
                appendChar(graphics, (char) keyCode);
            }
            return;
        } else if (keyCode < 0) {
            // This soft key acts as Down: it scrolls an open menu, moves the highlight one keypad
            // row down, moves the cursor to the next line, or enters the keypad from the last row.
            if (keyCode == keyCodes.softLeftKeyCode) {
                if (paused) {
                    return;
                } else if (MenuList.dirty) {
                    MenuList.scrollDown(graphics);
                    return;
                } else {
                    if (editing) {
                        // A move down is refused when the cell five places on does not exist, so
                        // the highlight stays on the bottom row.
                        if (gridIndex + 5 > (entries.length - 1)) return;
                        drawCellBorder(graphics, gridIndex, Colors.foreground);
                        gridIndex += 5;
                        drawCellBorder(graphics, gridIndex, Colors.highlight);
                        return;
                    }
                    // the cursor is on the last outputChars line: move into the keypad
                    if (maxPages + 2 * smallFont.getHeight() > gridTop) {
                        // With gridTop 100 and font height 12, a cursor row at maxPages 80 gives
                        // 80 + 24 > 100, so there is no room for another row. Entering the keypad
                        // then depends on SharedData.gridNavigation, and the highlight starts at
                        // cell 0.
                        if (!SharedData.gridNavigation) return;
                        editing = true;
                        if (initialized) drawCursor(graphics);
                        repaintPending = true;
                        gridIndex = 0;
                        drawCellBorder(graphics, 0, Colors.highlight);
                        return;
                    }
                    // The column is stored before leaving the line, so coming back restores it
                    // through lineOffsets.
                    lineLength = lineOffsetOf(cursor);
                    lineOffsets[offset] = lineLength;
                    if (initialized) drawCursor(graphics);

                    // When the cursor sits on a '\r', the scan starts on the next line. If no
                    // further line exists ('\f'), cursor is restored.
                    boolean flag = false;
                    if (outputChars[cursor] == '\r') {
                        cursor++;
                        flag = true;
                    }
                    int i = cursor;
                    while (outputChars[i] != '\f' && outputChars[i] != '\r')
                        i++;
                    if (outputChars[i] == '\f') {
                        if (flag) cursor--;
                        return;
                    }
                    cursor = i;
                    cursor++;
                    // The cursor row moves down one row pitch (font height plus lineGap) and
                    // offset becomes the new line's index.
                    maxPages += smallFont.getHeight() + lineGap;
                    offset++;
                    // codes holds the x each line is drawn from, as redrawAll uses it. The
                    // widths of the characters back to the separator are added to it.
                    int x = codes[offset];
                    // lineStart returns the '\r' that ends the previous line, so adding the saved
                    // column gives the same column here. Column 0 leaves the cursor on that
                    // separator, which means before the first character.
                    cursor = lineStart(offset);
                    cursor += lineOffsets[offset];
                    // If the new row passes textBottom, maxPages is pulled back one row so the cursor
                    // stays on the last visible row.
                    if (maxPages > textBottom) {
                        // onPageStart is empty in this class, so the pull-back of maxPages below
                        // is the only visible effect here.
                        onPageStart(graphics);
                        maxPages -= smallFont.getHeight() + lineGap;
                    }
                    // The cursor x is the right edge of the character at cursor: widths are summed
                    // from cursor back to, but not including, the separator. For line start 20 and
                    // characters of width 6 and 8 up to the cursor, x is 34.
                    for (i = cursor; outputChars[i] != '\r' && outputChars[i] != '\t'; i--) {
                        x += smallFont.charWidth(outputChars[i]);
                    }
                    selectionEnd = x;
                    return;
                }
            } else if (keyCode == keyCodes.softRightKeyCode) {
                if (paused || MenuList.dirty)
                    return;
                if (editing) {
                    // This soft key acts as Left: in the keypad it steps back one cell, stopping
                    // at cell 0; otherwise the inherited moveBack moves the text cursor.
                    if (gridIndex - 1 < 0) return;
                    drawCellBorder(graphics, gridIndex, Colors.foreground);
                    gridIndex--;
                    drawCellBorder(graphics, gridIndex, Colors.highlight);
                    return;
                } else {
                    moveBack(graphics);
                    return;
                }
            } else if (keyCode == keyCodes.backKeyCode) {
                if (paused || MenuList.dirty)
                    return;
                if (editing) {
                    // The back key acts as Right: one cell forward, bounded by the last entry, or
                    // moveForward in the text.
                    if (gridIndex + 1 > (entries.length - 1))
                        return;
                    drawCellBorder(graphics, gridIndex, Colors.foreground);
                    gridIndex += 1;
                    drawCellBorder(graphics, gridIndex, Colors.highlight);
                    return;
                } else {
                    moveForward(graphics);
                    return;
                }
            } else if (keyCode == keyCodes.okKeyCode) {
                if (paused) return;
                if (MenuList.dirty) {
                    MenuList.scrollUp(graphics);
                    return;
                } else {
                    if (editing) {
                        // top keypad row: leave the keypad
                        if ((gridIndex >= 0) & (gridIndex <= 4)) {
                            // Up from the top keypad row returns control to the text cursor
                            // without changing cellIndex.
                            drawCellBorder(graphics, gridIndex, Colors.foreground);
                            repaintPending = false;
                            editing = false;
                            return;
                        }
                        drawCellBorder(graphics, gridIndex, Colors.foreground);
                        gridIndex -= 5;
                        drawCellBorder(graphics, gridIndex, Colors.highlight);
                        return;
                    }

                    // The ok key acts as Up; the current column is saved first so a later Down
                    // returns to it.
                    lineLength = lineOffsetOf(cursor);
                    lineOffsets[offset] = lineLength;
                    if (initialized) drawCursor(graphics);
                    int i;
                    // The scan stops on the separator that starts this line; a cursor already on a
                    // '\r' stops at once, so Up then goes to the previous line.
                    for (i = cursor; outputChars[i] != '\t' && outputChars[i] != '\r'; i--) ;
                    cursor = i;
                    // On the first line the cursor goes to lineIndex. A horizontally shifted first
                    // line is reset and redrawn from index 1.
                    if (outputChars[cursor] == '\t') {
                        selectionEnd = lineIndex;
                        // On the first line Up goes to the line start. If the line had been
                        // shifted left by drawEchoLine, codes[offset] is reset to lineIndex and
                        // the row is cleared and redrawn from buffer index 1 so the text matches
                        // the new origin.
                        if (codes[offset] != lineIndex) {
                            codes[offset] = lineIndex;
                            graphics.setColor(modeCount);
                            graphics.fillRect(lineIndex, maxPages, ScreenSize.width, smallFont.getHeight());
                            graphics.setColor(Colors.foreground);
                            int drawX = codes[offset];
                            i = 1;
                            graphics.setClip(lineIndex, maxPages, ScreenSize.width, smallFont.getHeight());
                            for (; outputChars[i] != '\f' && outputChars[i] != '\r'; i++) {
                                graphics.drawChar(outputChars[i], drawX, maxPages, 20);
                                drawX += smallFont.charWidth(outputChars[i]);
                            }
                            selectionEnd = codes[offset];
                            cursor = 0;
                        }
                        return;
                    } else {
                        // Not on the first line: the cursor row moves up one pitch, and onPageEnd
                        // runs if it would go above lineHeight, with maxPages clamped to the top
                        // row.
                        maxPages -= smallFont.getHeight() + lineGap;
                        if (maxPages < lineHeight) {
                            onPageEnd(graphics);
                            maxPages = lineHeight;
                        }
                        offset--;
                        int x = codes[offset];
                        // Same column restore as for Down, with x summed back to the separator.
                        cursor = lineStart(offset);
                        cursor += lineOffsets[offset];
                        for (int j = cursor; outputChars[j] != '\r' && outputChars[j] != '\t'; j--) {
                            x += smallFont.charWidth(outputChars[j]);
                        }
                        selectionEnd = x;
                        return;
                    }
                }
            } else if (keyCode == keyCodes.menuKeyCode) {
                if (paused) {
                    return;
                }
                if (MenuList.dirty) {
                    // With the menu open, the menu key only raises abortRequested and leaves
                    // acting on it to whoever reads the flag.
                    abortRequested = true;
                    return;
                } else {
                    // editing is cleared before dispatchKeyLabel, so an arrow label it forwards to
                    // handleKeyPress moves the outputChars cursor rather than the grid highlight.
                    if (editing) {
                        // Committing a highlighted cell: its index becomes cellIndex, labels are
                        // taken from entries, and the label's action runs through
                        // dispatchKeyLabel.
                        drawCellBorder(graphics, gridIndex, Colors.foreground);
                        cellIndex = gridIndex;
                        labelsFromKeys = true;
                        loadKeyLabel();
                        if (initialized) drawCursor(graphics);
                        editing = false;
                        repaintPending = false;
                        dispatchKeyLabel(graphics);
                        // After "R/D" toggles degreeMode, the cell is redrawn so the highlighted
                        // letter matches the new mode.
                        if (label.equals("R/D")) {
                            drawFractionKey(graphics, cellIndex);
                        }
                    }
                    return;
                }
            } else if (keyCode == keyCodes.deleteKeyCode) {
                if (paused) {
                    return;
                }
                // Delete does nothing while the keypad has the highlight, so text can only be
                // deleted from the text cursor.
                if (editing) {
                    return;
                }
                deleteChar(graphics);
                return;
            } else if (keyCode == keyCodes.endKeyCode) {
                if (paused) {
                    clearBuffer();
                    shouldRepaint = true;
                    paused = false;
                    redrawAll(graphics);
                } else if (MenuList.dirty) {
                    clearBuffer();
                    shouldRepaint = true;
                    MenuList.dirty = false;
                    redrawAll(graphics);
                } else {
                    // With nothing to close, the end key is replayed as delete by rewriting
                    // keyCode and recursing.
                    keyCode = keyCodes.deleteKeyCode;
                    handleKeyPress(graphics);
                }
                return;
            } else if (keyCode == keyCodes.callKeyCode) {
                if (paused || MenuList.dirty) return;
                // Opens the menu: MenuList.dirty marks it open for the other handlers, the list is
                // laid out and drawn, and item 0 is selected and drawn in the menu colours.
                repaintPending = true;
                graphics.setFont(smallFont);
                MenuList.dirty = true;
                MenuList.itemCount = MenuList.items.length;
                MenuList.layout();
                MenuList.selected = 0;
                MenuList.drawMenu(graphics);
                MenuList.drawY = MenuList.scrollTop;
                MenuList.selected = 0;
                MenuList.lastIndex = 0;
                MenuList.lastIndex = 0;
                MenuList.drawItem(graphics, Colors.menu, Colors.light);
                return;
            }
        }
    }

    boolean isPointerInKeypad() {
        // The range reaches one font height below gridBottom, covering the bottom label strip that
        // handlePointerReleased checks for the menu label.
        if (this.pointerY >= this.gridTop && this.pointerY <= this.gridBottom + smallFont.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Rows and columns are found by stepping up to 15 cells until the pointer is above the row's
     * bottom edge or left of the column's right edge, both counted from 1. cellIndex then becomes
     * (row - 1) * 5 + column - 1. The cell's action then runs according to labelsFromKeys.
     */
    final void pressKeyAt(Graphics graphics, int left, int top, int h, int w) {
        int column = 0;
        int row = 0;
        boolean searching = true;
        for (int r = 1; searching && r <= 15; r++) {
            if (pointerY < top + h * r) {
                row = r;
                int c = 1;
                boolean scanning = true;
                for (; scanning && c <= 15; c++) {
                    if (pointerX <= left + w * c) {
                        scanning = false;
                    }
                }
                column = c - 1;
                searching = false;
            }
        }
        // With top 100, h 20, pointerY 125, row is 2; with left 0, w 48, pointerX 60, the column
        // loop exits with c = 3, so column is 2 and cellIndex is 5 + 1 = 6.
        cellIndex = (row - 1) * 5 + column - 1;

        // While locked2 is set, a tap only updates cellIndex and performs no key action.
        if (locked2)
            return;

        loadKeyLabel();
        // Labels taken from entries are dispatched by name (arrows, Del, Enter, Space, R/D or
        // text).
        if (labelsFromKeys) {
            pressCell(graphics);
            graphics.setFont(smallFont);
            dispatchKeyLabel(graphics);
            return;
        }
        pressCell(graphics);
        graphics.setFont(smallFont);
        // Fixed layout for the default labels: cells 2, 6, 7 and 8 replay Up, Left, Down and
        // Right. The other cells in these ranges insert the label's first character, cell 4
        // deletes and cell 9 acts as the menu key. Any cell above 19 has no action.
        if ((cellIndex >= 0 && cellIndex <= 3) || (cellIndex >= 5 && cellIndex <= 8) ||
                (cellIndex >= 10 && cellIndex <= 19)) {
            if (cellIndex == 2) {
                this.keyCode = keyCodes.okKeyCode;
                handleKeyPress(graphics);
                idleTicks = 0;
                return;
            }
            if (cellIndex == 7) {
                this.keyCode = keyCodes.softLeftKeyCode;
                handleKeyPress(graphics);
                idleTicks = 0;
                return;
            }
            if (cellIndex == 6) {
                this.keyCode = keyCodes.softRightKeyCode;
                handleKeyPress(graphics);
                idleTicks = 0;
                return;
            }
            if (cellIndex == 8) {
                this.keyCode = keyCodes.backKeyCode;
                handleKeyPress(graphics);
                idleTicks = 0;
                return;
            }
            // The first character of the label becomes the character that paintLine inserts at the
            // cursor.
            separator = label.charAt(0);
            if (initialized) {
                drawCursor(graphics);
            }
            this.hasFocus = true;
            paintLine(graphics);
            drawCursor(graphics);
            repaintPending = false;
        } else if (cellIndex == 4) {
            this.keyCode = keyCodes.deleteKeyCode;
            handleKeyPress(graphics);
            idleTicks = 0;
        } else if (cellIndex == 9) {
            this.keyCode = keyCodes.menuKeyCode;
            drawCursor(graphics);
            handleKeyPress(graphics);
        }
    }

    /**
     * rendering is set, then the cell is drawn in the pressed look.
     */
    private void pressCell(Graphics graphics) {
        rendering = true;
        drawPressedCell(graphics);
    }

    void drawPressedCell(Graphics graphics) {
        // drawingCell is false during the call, so drawKeyLabel uses the light colour as the
        // pressed look, and it is set true afterwards so the next draw uses normal colours. The
        // cell's x origin is 0 or gridLeft according to labelsFromKeys.
        drawingCell = false;
        if (gridReady) {
            graphics.setColor(3355596);
            if (labelsFromKeys) {
                drawKeyLabel(graphics, cellIndex, 0, gridTop, cellHeight, cellWidth);
            } else {
                drawKeyLabel(graphics, cellIndex, gridLeft, gridTop, cellHeight, cellWidth);
            }
            drawingCell = true;
        }
    }

    /**
     * CodeEntry.readCode runs between BaseCanvas.begin and end. A result other than the parsed
     * expected code sets both SharedData warning flags; a non-numeric expectedCode makes
     * Integer.parseInt throw NumberFormatException.
     */
    public final void checkDisplayWidth(Graphics graphics) {
        BaseCanvas.begin();
        int r = CodeEntry.readCode(graphics, SharedData.enteredCode);

        if (r != Integer.parseInt(SharedData.expectedCode)) {
            SharedData.codeMismatch = true;
            SharedData.codeWarning = true;
        }
        BaseCanvas.end();
    }

    /**
     * cellIndex must be a valid index into the chosen label array, and the result is a new String.
     * The return value is true on every path.
     */
    private boolean loadKeyLabel() {
        if (labelsFromKeys)
            label = new String(entries[cellIndex]);
        else
            label = new String(SharedData.defaultKeyLabels[cellIndex]);
        return true;
    }

    /**
     * Returns true when the menu is open, so the caller treats the release as consumed. A tap on
     * the back label in the bottom-right corner closes the menu and redraws. A tap that
     * MenuList.selectAt accepts raises abortRequested.
     */
    public boolean handleMenuPointer(Graphics graphics) {
        if (MenuList.dirty) {
            if (pointerY >= (ScreenSize.height - smallFont.getHeight())
                    & (pointerX >= ScreenSize.width - smallFont.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex]))) {
                shouldRepaint = true;
                MenuList.dirty = false;
                clearBuffer();
                redrawAll(graphics);
                return true;
            }
            if (!MenuList.selectAt(pointerY)) {
                return true;
            }
            abortRequested = true;
            return true;
        }
        return false;
    }

    /**
     * Handles a pointer release at pointerX and pointerY.
     */
    public void handlePointerReleased(Graphics graphics) {
        if (paused) {
            // The back label's hit area is the bottom font-height strip, from the label's width
            // left of the right screen edge to that edge.
            if ((pointerY >= (ScreenSize.height - smallFont.getHeight()))
                    & (pointerX >= ScreenSize.width - smallFont.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex]))) {
                shouldRepaint = true;
                paused = false;
                clearBuffer();
                redrawAll(graphics);
            }
            return;
        }
        if (handleMenuPointer(graphics)) {
            return;
        }
        // The order matters: pause, then menu, then outputChars area, then keypad. Releases below gridTop
        // otherwise fall back to a grid at x 0.
        if (pointerY > lineHeight && pointerY < textBottom) {
            // Taps left of lineIndex land on the row labels and are ignored; a tap on the text
            // leaves keypad mode and redraws the old highlight as a plain border.
            if (pointerX >= lineIndex) {
                if (editing) {
                    editing = false;
                    cellIndex = gridIndex;
                    drawCellBorder(graphics, gridIndex, Colors.foreground);
                }
                // The column is saved before seekLineAt moves the cursor, as in the key handlers.
                lineLength = lineOffsetOf(cursor);
                lineOffsets[offset] = lineLength;
                if (initialized) drawCursor(graphics);
                if (pointerY >= lineHeight && pointerY < textBottom) {
                    // snap the touched height to a outputChars line
                    targetY = maxPages;
                    // targetY steps by row pitch from the cursor row until it passes the pointer,
                    // then steps back once if needed. With pitch 14, maxPages 40 and pointerY 70,
                    // it runs 54, 68, 82 and settles on 68, the row spanning 68 to 81.
                    if (pointerY < maxPages) {
                        while (targetY > pointerY) targetY -= smallFont.getHeight() + lineGap;
                        if (pointerY < targetY) targetY += smallFont.getHeight() + lineGap;
                        seekLineAt(graphics, cursor, maxPages);
                    } else if (pointerY > maxPages) {
                        while (targetY < pointerY) targetY += smallFont.getHeight() + lineGap;
                        if (pointerY < targetY) targetY -= smallFont.getHeight() + lineGap;
                        seekLineAt(graphics, cursor, maxPages);
                    } else if (pointerY == maxPages) {
                        seekLineAt(graphics, cursor, maxPages);
                    }
                }
                repaintPending = false;
            }
            return;
        }

        // Keypad taps inside the grid's horizontal margins press a cell; a tap in the bottom strip
        // over the menu label replays the call key and opens the menu.
        if (gridReady && isPointerInKeypad()) {
            if ((pointerY >= gridTop && pointerY <= gridBottom) && (pointerX > gridLeft && pointerX < ScreenSize.width - gridLeft)) {
                pressKeyAt(graphics, gridLeft, gridTop, cellHeight, cellWidth);
            } else if ((pointerY >= (ScreenSize.height - smallFont.getHeight()))
                    & (pointerX <= smallFont.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex]))) {
                this.keyCode = keyCodes.callKeyCode;
                handleKeyPress(graphics);
            }
            return;
        }
        if (pointerY >= gridTop) {
            pressKeyAt(graphics, 0, gridTop, cellHeight, cellWidth);
        }
    }

    /**
     * Moves the cursor to the character under pointerX on the row at targetY. It first walks back
     * from pos to the buffer position of the top visible row, then scans rows downward from
     * lineHeight. targetY must be on the row grid, and nothing changes when no row matches.
     */
    private void seekLineAt(Graphics graphics, int pos, int y) {
        int line = this.offset;
        graphics.setFont(smallFont);
        graphics.setColor(Colors.foreground);
        // walk back to the first visible line
        while (y >= this.lineHeight && outputChars[pos] != '\t') {
            // Each pass skips back over one line and moves y up one row pitch; the walk ends above
            // the top row or at the '\t' marker.
            for (; outputChars[pos] != '\r' && outputChars[pos] != '\t'; pos--) ;
            y -= smallFont.getHeight() + lineGap;
            if (outputChars[pos] != '\t') {
                pos--;
            }
        }
        // At the '\t' marker the first character is at pos + 1; otherwise pos is before the '\r'
        // that ends the line above the top row, and two steps reach the top row's first character.
        if (outputChars[pos] == '\t') {
            pos++;
        } else {
            pos++;
            pos++;
        }
        int rowY = this.maxPages;
        // The row index of the top visible line is found by counting rows from maxPages up to
        // lineHeight.
        while (rowY > this.lineHeight) {
            rowY -= smallFont.getHeight() + lineGap;
            line--;
        }
        // Rows are drawn from lineHeight, so drawY and line advance together, one row and one
        // codes entry per buffer line.
        int drawY = this.lineHeight;
        while (drawY <= textBottom && outputChars[pos] != '\f') {
            int x = codes[line];
            // The match on targetY is exact, so targetY must lie on the lineHeight + n * (height +
            // lineGap) grid.
            if (drawY == targetY) {
                // On an empty row the cursor goes to the row start, with cursor on the separator
                // before it.
                if (outputChars[pos] == '\r') {
                    this.offset = line;
                    selectionEnd = this.lineIndex;
                    cursor = pos - 1;
                    this.maxPages = targetY;
                    return;
                }
                // x accumulates each character's right edge from the row's origin codes[line]. The
                // cursor lands on the last character of the row, or on the first character whose
                // right edge plus half the next character's width reaches the pointer.
                for (; outputChars[pos] != '\r' && outputChars[pos] != '\f'; pos++) {
                    x += smallFont.charWidth(outputChars[pos]);
                    if (outputChars[pos + 1] == '\r' || outputChars[pos + 1] == '\f') {
                        setCursor(pos, x, line);
                        return;
                    }
                    if (x + smallFont.charWidth(outputChars[pos + 1]) / 2 >= pointerX) {
                        // A tap before the middle of the first character puts the cursor on the
                        // separator, that is, at line start. With lineIndex 20, first width 8 and
                        // pointerX 22, 20 + 4 > 22 and 28 - 8 >= 20, so x becomes 20.
                        if (this.lineIndex + smallFont.charWidth(outputChars[pos]) / 2 > pointerX
                                && x - smallFont.charWidth(outputChars[pos]) >= this.lineIndex) {
                            x -= smallFont.charWidth(outputChars[pos]);
                            pos--;
                        }
                        setCursor(pos, x, line);
                        return;
                    }
                }
            }
            // Skips to the end of this row, then advances to the next row if any.
            for (; outputChars[pos] != '\r' && outputChars[pos] != '\f'; pos++) ;
            if (outputChars[pos] != '\f') {
                pos++;
                drawY += smallFont.getHeight() + lineGap;
                line++;
                // An empty last line has no characters to scan, so reaching it at targetY puts the
                // cursor on its preceding '\r' at x lineIndex.
                if (outputChars[pos] == '\f' && drawY == targetY) {
                    this.offset = line;
                    selectionEnd = this.lineIndex;
                    cursor = pos - 1;
                    this.maxPages = targetY;
                    return;
                }
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names; maxPages takes targetY so the cursor row
     * matches the chosen line.
     */
    private void setCursor(int cursor, int selectionEnd, int offset) {
        this.offset = offset;
        this.selectionEnd = selectionEnd;
        this.cursor = cursor;
        maxPages = targetY;
    }

    /**
     * Lays out the screen for rows keypad rows under one text row per entry in labels, then
     * redraws everything; the int parameter is not read. Cells are a fifth of the screen width,
     * for example 48 on a 240-wide screen.
     */
    public void setup(Graphics graphics, int i, int rows) {
        this.rows = rows;
        columns = 5;
        cellWidth = ScreenSize.width / 5;
        graphics.setFont(smallFont);
        graphics.setFont(smallFont);
        int labelWidth = smallFont.stringWidth(labels[0]);
        for (int i1 = 0; i1 < labels.length; i1++) {
            if (labelWidth < smallFont.stringWidth(labels[i1])) {
                labelWidth = smallFont.stringWidth(labels[i1]);
            }
        }
        // The outputChars starts after the widest line label.
        lineIndex = labelWidth;
        // Example: 3 labels, font 12, gap 2 gives lineHeight + 36 + 4.
        textBottom = lineHeight + labels.length * smallFont.getHeight() + (labels.length - 1) * lineGap;
        // The cursor starts on the first row at the '\t' marker (cursor 0). Each labelled line
        // starts unshifted with a saved column of 0.
        selectionEnd = lineIndex;
        maxPages = lineHeight;
        columnIndex = ScreenSize.width;
        cursor = 0;
        for (int i1 = 0; i1 < labels.length; i1++) {
            codes[i1] = lineIndex;
            lineOffsets[i1] = 0;
        }
        offset = 0;
        // The grid fills the space between the last text row and the bottom label strip, at x 0.
        gridTop = textBottom;
        gridBottom = ScreenSize.height - smallFont.getHeight();
        defaultCell = 1;
        cellIndex = 1;
        gridReady = true;
        gridLeft = 0;
        redrawAll(graphics);
    }

    /**
     * Repaints the whole screen: background, row fills, buffer text, row labels, grid and bottom
     * menu label. cellHeight is recomputed from the grid bounds, and cellIndex returns to
     * defaultCell.
     */
    public final void redrawAll(Graphics graphics) {
        graphics.setFont(smallFont);
        graphics.setColor(8231907);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        graphics.setColor(modeCount);
        for (int i = 0; i < labels.length; i++) {
            graphics.fillRect(lineIndex, lineHeight + i * smallFont.getHeight() + i * lineGap, ScreenSize.width, smallFont.getHeight());
        }
        boolean more = true;
        int pos = 1;
        int line = 0;
        graphics.setColor(Colors.foreground);
        int row = 0;
        // Each line is drawn from its own origin codes[line], so lines shifted by drawEchoLine
        // redraw at their shifted position.
        int x = codes[0];
        graphics.setFont(smallFont);
        while (more) {
            for (; outputChars[pos] != '\r' && outputChars[pos] != '\f'; pos++) {
                // Each row is clipped, so long lines are cut at columnIndex.
                graphics.setClip(lineIndex, lineHeight + row * (smallFont.getHeight() + lineGap), columnIndex - lineIndex, smallFont.getHeight() + 1);
                graphics.drawChar(outputChars[pos], x, lineHeight + row * (smallFont.getHeight() + lineGap), 20);
                x += smallFont.charWidth(outputChars[pos]);
            }
            if (outputChars[pos] == '\f') {
                more = false;
                continue;
            }
            pos++;
            row++;
            // With lineHeight 10, font 12, gap 2 and 3 labels, textBottom is 50; the fourth row
            // would start at 10 + 3 * 14 = 52 > 50, so drawing stops after three rows even if more
            // lines exist.
            if (lineHeight + row * (smallFont.getHeight() + lineGap) > textBottom) {
                more = false;
            }
            line++;
            x = codes[line];
        }
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        graphics.setColor(Colors.foreground);
        for (int i = 0; i < labels.length; i++) {
            graphics.drawString(labels[i], 0, lineHeight + i * smallFont.getHeight() + i * lineGap, 20);
        }
        graphics.setFont(largeFont);
        // The grid area is split evenly: gridTop 100, gridBottom 300 and 4 rows give cellHeight
        // 50, with integer division dropping any remainder.
        cellHeight = (gridBottom - gridTop) / rows;
        cellIndex = defaultCell;
        graphics.setFont(smallFont);
        drawGrid(graphics);
        TextRenderer.drawText(graphics, SharedData.menuLabels[MathsCanvas2.selectedIndex], "", ScreenSize.height - smallFont.getHeight());
        repaintPending = false;
    }

    public final void drawKeyAt(Graphics graphics, int i) {
        drawKeyLabel(graphics, i, gridLeft, gridTop, cellHeight, cellWidth);
    }

    public final void drawCurrentKey(Graphics graphics) {
        drawCursorBox(graphics, gridLeft, gridTop, cellHeight, cellWidth);
    }

    /**
     * Places the grid at top with one font height plus rowGap per row. Leftover width is split
     * into equal side margins: on a 178-wide screen cellWidth is 35 and gridLeft is (178 - 175) /
     * 2 = 1.
     */
    public final void placeGrid(Graphics graphics, int top) {
        gridTop = top;
        gridBottom = gridTop + (rows * smallFont.getHeight()) + (rowGap * rows);
        cellWidth = ScreenSize.width / columns;
        gridLeft = (ScreenSize.width - (cellWidth * columns)) / 2;
        cellHeight = (gridBottom - gridTop) / rows;
        graphics.setColor(8231907);
        graphics.fillRect(gridLeft, gridTop, ScreenSize.width - (gridLeft * 2), gridBottom - gridTop);
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        graphics.setFont(smallFont);
        drawGrid(graphics);
        gridReady = true;
    }

    /**
     * Empty here; drawing goes through redrawAll and the other draw methods, which are given a
     * Graphics directly.
     */
    public void paint(Graphics graphics) {
    }

    /**
     * Draws this.label at cell i in the light pressed colour, then re-arms drawingCell so the next
     * drawKeyLabel call uses normal colours.
     */
    public final void redrawKey(Graphics graphics, int i) {
        drawingCell = false;
        drawKeyAt(graphics, i);
        graphics.setFont(smallFont);
        drawingCell = true;
    }

    /**
     * Clears the cell interior inside its border and draws this.label centred in it. The colour is
     * normal when drawingCell is set and light otherwise. The "Rad" and "Deg" two-colour forms are
     * placed at cellIndex rather than cell.
     */
    public final void drawKeyLabel(Graphics graphics, int cell, int left, int top, int h, int w) {
        graphics.setColor(8231907);
        graphics.setFont(smallFont);
        graphics.fillRect(left + ((cell % 5) * w + 1), top + ((cell / 5) * h + 1), w - 1, h - 1);
        if (drawingCell) {
            drawingCell = false;
            boolean drawn;

            // "Rad" highlights the R of "D/R" and "Deg" highlights the D. Both are offset so the
            // whole "D/R" is centred, and no other text is drawn.
            if (label.equals("Rad")) {
                graphics.setColor(Colors.foreground);
                graphics.drawString("D/", left + ((cellIndex % 5) * w) + ((w - smallFont.stringWidth("D/R")) / 2) + 1, top + ((cellIndex
                        / 5)
                        * h) + 1 + 1, 20);
                graphics.setColor(Colors.highlight);
                graphics.drawString("R", left + ((cellIndex % 5) * w) + ((w - smallFont.stringWidth("D/R")) / 2) + smallFont
                        .stringWidth("D/") + 1, top + ((cellIndex / 5) * h) + 1 + 1, 20);
                drawn = true;
            } else if (label.equals("Deg")) {
                graphics.setColor(Colors.highlight);
                graphics.drawString("D", left + ((cellIndex % 5) * w) + ((w - smallFont.stringWidth("D/R")) / 2) + 1, top + ((cellIndex
                        / 5)
                        * h) + 1 + 1, 20);
                graphics.setColor(Colors.foreground);
                graphics.drawString("/R", left + ((cellIndex % 5) * w) + ((w - smallFont.stringWidth("D/R")) / 2) + smallFont
                        .stringWidth("D") + 1, top + ((cellIndex / 5) * h) + 1 + 1, 20);
                drawn = true;
            } else {
                drawn = false;
            }
            if (drawn) {
                return;
            }

            if (label.equals("Up") | label.equals("Down") | label.equals("Left") | label.equals("Right") | label.equals("Enter") | label
                    .equals("Del") | label.equals("Space"))
                graphics.setColor(Colors.navigation);
            else {
                graphics.setColor(Colors.foreground);
                // Ordinary keys are drawn disabled when neither the registered device id nor the
                // registered platform matches and flags[cell] is false.
                if (!SharedData.registeredDeviceId.equals(EnvironmentCheck.getDeviceId())
                        && !SharedData.registeredPlatform.equals(System.getProperty("microedition.platform"))) {
                    if (!flags[cell])
                        graphics.setColor(Colors.disabled);
                }
            }
        } else {
            graphics.setColor(Colors.light);
        }
        // A suffix from the last '(' is hidden, so "sin(" shows as "sin". A '(' at index 0 is
        // kept, so a label "(" is still shown.
        String label = this.label;
        if (label.lastIndexOf('(') > 0)
            label = label.substring(0, label.lastIndexOf('('));
        // Anchor 17 is Graphics.HCENTER | Graphics.TOP, centring the text on x one pixel inside
        // the cell's top.
        graphics.drawString(label, left + (((cell % 5) * w) + (w / 2)) + 1, top + ((cell / 5) * h) + 1 + 1, 17);
    }

    /**
     * Draws the light top and left inner edges of the cellIndex cell, the same bevel drawGrid
     * gives every cell.
     */
    private void drawCursorBox(Graphics g, int x, int y, int h, int w) {
        g.setColor(Colors.light);
        x += (cellIndex % 5) * w + 1;
        y += (cellIndex / 5) * h + 1;
        g.drawLine(x, y, x + w - 2, y);
        g.drawLine(x, y, x, y + h - 2);
    }

    /**
     * Counts, for the part of the current line up to and including the cursor and for the part
     * after it, how many charWidthUnit left shifts keep the text within the screen width less the
     * arrow image width. It then writes both counts into codes at headLine and headLine + 1,
     * moving later entries down one.
     */
    public final void insertLineBreak() {
        int i = this.cursor;
        while (outputChars[i] != '\r' && outputChars[i] != '\t')
            i--;
        i++;
        int i2 = i;
        int xPos = lineIndex;
        int i3 = lineIndex;
        int i4 = 0;
        // count how often the part before the cursor wraps
        while (outputChars[i2] != '\r' && outputChars[i2] != '\f' && i2 <= cursor) {
            i3 += smallFont.charWidth(outputChars[i2]);
            // On each overflow the start x moves left one unit and the scan restarts from line
            // start. With lineIndex 20, limit 160, unit 10 and text 165 wide, starts 20, 10 and 0
            // overflow and -10 fits, giving 3.
            if (i3 > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
                xPos -= charWidthUnit;
                i4++;
                i3 = xPos;
                i2 = i;
            } else {
                i2++;
            }
        }
        int i5 = i4;
        // The second count starts at the character after the cursor, again from x lineIndex.
        int restart = cursor + 1;
        int i6 = restart;
        int xPos2 = lineIndex;
        int i7 = lineIndex;
        int i8 = 0;
        // and how often the part after it wraps
        while (outputChars[i6] != '\r' && outputChars[i6] != '\f') {
            i7 += smallFont.charWidth(outputChars[i6]);
            if (i7 > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
                xPos2 -= charWidthUnit;
                i8++;
                i7 = xPos2;
                i6 = restart;
            } else {
                i6++;
            }
        }
        int i9 = i8;
        int i10 = 1;
        // tmp needs indices up to lastLine + 1. Entries before headLine are copied unchanged.
        // headLine and the next slot get the wrap counts of the outputChars before and after the cursor,
        // and later entries shift down by one.
        int[] tmp = new int[lastLine + 2];
        int curHead = headLine;
        while (i10 < curHead) {
            tmp[i10] = codes[i10];
            i10++;
        }
        tmp[i10] = i5;
        i10++;
        tmp[i10] = i9;
        i10++;
        curHead++;
        for (; i10 <= lastLine + 1; i10++) {
            tmp[i10] = codes[curHead];
            curHead++;
        }
        for (int i11 = 1; i11 <= lastLine + 1; i11++) {
            codes[i11] = tmp[i11];
        }
    }

    /**
     * Returns the largest entry in codes[1..lastLine + 1]; index 0 is not included.
     */
    final int maxLineOffset() {
        int maxVal = codes[1];
        int i = 1;
        while (i <= lastLine + 1) {
            if (codes[i] > maxVal)
                maxVal = codes[i];
            i++;
        }
        return maxVal;
    }

    /**
     * Counts the shifts needed for the whole current line with the same rule as insertLineBreak,
     * stores the count at headLine, and closes the gap by moving the entries after headLine + 1 up
     * one place.
     */
    final void removeLine() {
        int i = cursor;
        while (outputChars[i] != '\r' && outputChars[i] != '\t')
            i--;
        i++;
        int i2 = i;
        int xPos = lineIndex;
        int i3 = lineIndex;
        int i4 = 0;
        while (outputChars[i2] != '\r' && outputChars[i2] != '\f') {
            i3 += smallFont.charWidth(outputChars[i2]);
            if (i3 > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
                xPos -= charWidthUnit;
                i4++;
                i3 = xPos;
                i2 = i;
            } else {
                i2++;
            }
        }
        int i5 = headLine;
        // headLine receives the count of the joined line; the loop below overwrites headLine + 1
        // with the entry after it, and so on.
        codes[i5] = i4;
        // This shifts entries up by one and reads up to codes[lastLine + 4], so the array
        // must hold at least lastLine + 5 entries.
        while (i5 <= lastLine + 1 + 2) {
            codes[i5 + 1] = codes[i5 + 2];
            i5++;
        }
    }

    /**
     * Draws the grid lines, every entry label in its state colour, and the light top and left
     * bevel inside each cell; the font is smallFont again afterwards.
     */
    private void drawGrid(Graphics graphics) {
        graphics.setFont(largeFont);
        graphics.setColor(Colors.foreground);
        // columns + 1 vertical and rows + 1 horizontal lines enclose a columns by rows grid of
        // cellWidth by cellHeight cells.
        for (int i = 0; i <= this.columns; i++) {
            graphics.drawLine(this.gridLeft + i * cellWidth, gridTop, this.gridLeft + i * cellWidth, gridTop + (this.rows * cellHeight));
        }
        for (int i2 = 0; i2 <= rows; i2++) {
            graphics.drawLine(this.gridLeft, gridTop + (cellHeight * i2), this.gridLeft + (this.columns * cellWidth), gridTop + (i2 * cellHeight));
        }
        graphics.setColor(Colors.disabled);
        // Labels are placed by columns: entry i3 is in column i3 % columns and row i3 / columns,
        // centred with anchor 17.
        for (int i3 = 0; i3 < entries.length; i3++) {
            graphics.setColor(Colors.disabled);
            String str = new String(entries[i3]);
            SharedData.refreshDeviceInfo();
            // The ternary binds last, so this reads as (id differs && platform differs && codes
            // differ) ? flags[i3] : (codes equal). A key whose test is false keeps
            // Colors.disabled. Double.parseDouble and Integer.parseInt throw NumberFormatException
            // on non-numeric outputChars.
            if (!SharedData.registeredDeviceId.equals(SharedData.deviceId) && !SharedData.registeredPlatform.equals(SharedData.platform)
                    && (int) Double.parseDouble(SharedData.enteredCode) != Integer.parseInt(SharedData.expectedCode)
                    ? flags[i3]
                    : (int) Double.parseDouble(SharedData.enteredCode) == Integer.parseInt(SharedData.expectedCode)) {
                if (str.equals("R/D")) {
                    drawFractionKey(graphics, i3);
                    // The R/D key is drawn by drawFractionKey, so its own text is blanked here.
                    str = "";
                } else if (str.equals("Up") | str.equals("Down") | str.equals("Left") | str.equals("Right") | str.equals("Enter") | str
                        .equals("Del") | str.equals("Space")) {
                    graphics.setColor(Colors.navigation);
                } else {
                    graphics.setColor(Colors.foreground);
                }
            }
            // The same '(' suffix trimming as in drawKeyLabel.
            if (str.lastIndexOf('(') > 0) {
                str = str.substring(0, str.lastIndexOf('('));
            }
            graphics.drawString(str, this.gridLeft + ((i3 % this.columns) * cellWidth + (cellWidth / 2)) + 1, gridTop + ((i3
                    / this.columns)
                    * cellHeight) + 1 + 2, 17);
        }
        graphics.setColor(Colors.light);
        int i4 = 0;
        while (i4 < rows) {
            int i5 = this.gridLeft;
            int i6 = 0;
            while (i6 <= this.columns) {
                graphics.drawLine(i5 + 1, gridTop + (cellHeight * i4) + 1, i5 + cellWidth - 1, gridTop + (cellHeight * i4) + 1);
                graphics.drawLine(i5 + 1, gridTop + (cellHeight * i4) + 1, i5 + 1, ((gridTop + (cellHeight * i4)) + cellHeight) - 1);
                i6++;
                i5 += cellWidth;
            }
            i4++;
        }
        graphics.setFont(smallFont);
    }

    /**
     * Clears the cell interior two pixels inside the border and draws "D/R" centred, with D
     * highlighted in degree mode and R otherwise.
     */
    private void drawFractionKey(Graphics graphics, int i) {
        if (SharedData.degreeMode) {
            graphics.setColor(8231907);
            graphics.fillRect(this.gridLeft + ((i % 5) * cellWidth) + 2, this.gridTop + ((i / 5) * cellHeight) + 2, cellWidth - 4,
                    cellHeight - 4);
            graphics.setColor(Colors.highlight);
            graphics.drawString("D", this.gridLeft + ((i % 5) * cellWidth) + ((cellWidth - smallFont.stringWidth("D/R")) / 2) + 1,
                    this.gridTop + ((i / 5) * cellHeight) + 1 + 1, 20);
            graphics.setColor(Colors.foreground);
            graphics.drawString("/R", this.gridLeft + ((i % 5) * cellWidth) + ((cellWidth - smallFont.stringWidth("D/R")) / 2) + smallFont
                    .stringWidth("D") + 1, this.gridTop + ((i / 5) * cellHeight) + 1 + 1, 20);
            return;
        }
        graphics.setColor(8231907);
        graphics.fillRect(this.gridLeft + ((i % 5) * cellWidth) + 2, this.gridTop + ((i / 5) * cellHeight) + 2, cellWidth - 4, cellHeight - 4);
        graphics.setColor(Colors.foreground);
        graphics.drawString("D/", this.gridLeft + ((i % 5) * cellWidth) + ((cellWidth - smallFont.stringWidth("D/R")) / 2) + 1, this.gridTop + ((i / 5) * cellHeight) + 1 + 1, 20);
        graphics.setColor(Colors.highlight);
        graphics.drawString("R", this.gridLeft + ((i % 5) * cellWidth) + ((cellWidth - smallFont.stringWidth("D/R")) / 2) + smallFont
                .stringWidth("D/") + 1, this.gridTop + ((i / 5) * cellHeight) + 1 + 1, 20);
    }

    /**
     * The char parameter is not read: the inserted character comes from SharedData.digitChars at
     * the current keyCode's digit value. keyCode must still hold the digit key when this runs.
     */
    void appendDigit(Graphics graphics, char c) {
        // SharedData.digitChars is indexed 0-9 by the key's digit value.
        separator = SharedData.digitChars[keyCode - '0'].charAt(0);
        // The cursor is drawn before paintLine changes the line, with hasFocus set for that paint.
        if (initialized) {
            drawCursor(graphics);
        }
        this.hasFocus = true;
        pendingMode = 0;
        paintLine(graphics);
    }

    /**
     * Inserts separator through paintLine and then clears hasFocus.
     */
    void appendChar(Graphics graphics, char separator) {
        if (pendingMode == 1) {
            // With pendingMode 1, the line is painted once with the previous separator before the
            // new one is set and painted.
            hasFocus = true;
            paintLine(graphics);
            this.separator = separator;
            if (initialized) {
                drawCursor(graphics);
            }
            paintLine(graphics);
            hasFocus = false;
            return;
        }
        this.separator = separator;
        if (initialized) {
            drawCursor(graphics);
        }
        paintLine(graphics);
        hasFocus = false;
    }

    private int lineStart(int line) {
        int i = 0;
        int count = 0;
        while (count < line) {
            if (outputChars[i] == '\r')
                count++;
            i++;
        }
        i = (i - 1 < 0) ? 0 : i - 1;
        return i;
    }

    /**
     * Hook called when Down scrolls past textBottom; empty in this class.
     */
    void onPageStart(Graphics graphics) {
    }

    /**
     * The first loop leaves p equal to pos. The result is the number of steps back to the
     * separator: 0 when pos is a '\r' or the '\t' marker, 2 when pos is the second character of
     * its line.
     */
    private int lineOffsetOf(int pos) {
        int p = 0;
        while (p <= pos) {
            p++;
        }
        p--;
        int offset = 0;
        while (outputChars[p] != '\r' && outputChars[p] != '\t') {
            p--;
            offset++;
        }
        return offset;
    }

    /**
     * Hook called when Up scrolls above lineHeight; empty in this class.
     */
    void onPageEnd(Graphics graphics) {
    }

    /**
     * Returns true if any maximal run of letters 'a' to 'y' in s equals s1, s2 or s3. For
     * "2sin(x)+cos" with s3 "cos", the runs "sin" and "x" fail and "cos" matches, which ends the
     * scan.
     */
    public static boolean matchesAnyWord(String s, String s1, String s2, String s3) {
        boolean flag = false;
        boolean searching = true;
        String s4 = "";
        int length = s.length();
        for (int i = 0; searching && i < length; i++) {
            // collect a run of lower-case letters
            while (s.charAt(i) >= 'a' && s.charAt(i) < 'z') {
                s4 += s.charAt(i);
                if (++i >= length)
                    break;
            }
            // A finished run that does not match is discarded. i is moved back one so the loop's
            // increment lands on the character that ended the run.
            if (!s4.equals("")) {
                i--;
                if (!s4.equals(s1) && !s4.equals(s2) && !s4.equals(s3)) {
                    s4 = "";
                } else {
                    searching = false;
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Inserts s after the character at cursor and leaves the cursor on the last inserted
     * character, then redraws the current row. The new text and the rest of the buffer through
     * '\f' are built in inputChars and copied back from cursor + 1. s must be shorter than 500 and
     * contain no '\n'.
     */
    public void drawEchoLine(Graphics graphics, String s) {
        graphics.setFont(smallFont);
        // The '\n' written after s ends the copy loop below.
        echoBuf = new char[500];
        int length = s.length();
        s.getChars(0, length, echoBuf, 0);
        echoBuf[length] = '\n';
        int j = 0;
        int k = cursor;
        // k and selectionEnd advance per inserted character, giving the new cursor index and a
        // first estimate of the cursor x.
        for (int i2 = 0; echoBuf[i2] != '\n'; i2++) {
            inputChars[j] = echoBuf[i2];
            k++;
            selectionEnd += smallFont.charWidth(echoBuf[i2]);
            j++;
        }
        // append the rest of the outputChars after the inserted characters
        int src = cursor;
        src++;
        int l = src;
        // The tail after the cursor, up to but not including '\f', follows the inserted text; the
        // '\f' itself is copied on the next line.
        for (; outputChars[src] != '\f'; src++) {
            inputChars[j] = outputChars[src];
            j++;
        }
        inputChars[j] = outputChars[src];
        j = 0;
        // Copying back stops at '\f' and then writes it, so outputChars must have room for the
        // longer text. For "\tab\f" with cursor 2 and s "c", the result is "\tabc\f" with cursor
        // 3.
        while (inputChars[j] != '\f') {
            outputChars[l] = inputChars[j];
            l++;
            j++;
        }
        outputChars[l] = inputChars[j];
        // cursor ends on the last inserted character.
        cursor = k;
        // When the cursor passes the screen edge, the line is shifted left by one charWidthUnit.
        if (selectionEnd > ScreenSize.width) {
            codes[offset] -= charWidthUnit;
            graphics.setColor(modeCount);
            graphics.fillRect(lineIndex, maxPages, ScreenSize.width, smallFont.getHeight());
        }
        graphics.setColor(modeCount);
        graphics.fillRect(lineIndex, maxPages, ScreenSize.width, smallFont.getHeight());
        graphics.setColor(Colors.foreground);
        int j1;
        for (j1 = cursor; outputChars[j1] != '\r' && outputChars[j1] != '\t'; j1--)
            ;
        j1++;
        graphics.setFont(smallFont);
        repaintPending = true;
        graphics.setClip(lineIndex, maxPages, ScreenSize.width, smallFont.getHeight());
        // The row is redrawn from its origin under a clip covering only this row. Right after the
        // cursor character is drawn, selectionEnd becomes its right edge, replacing the estimate
        // made during the copy.
        int drawX = codes[offset];
        while (outputChars[j1] != '\r' && outputChars[j1] != '\f') {
            graphics.drawChar(outputChars[j1], drawX, maxPages, 20);
            drawX += smallFont.charWidth(outputChars[j1]);
            // selectionEnd becomes the right edge of the character at cursor.
            if (j1 == cursor) {
                selectionEnd = drawX;
            }
            j1++;
        }
        repaintPending = false;
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Carries out the action of the current label: R/D toggles the angle mode, and arrow, Del and
     * Enter labels replay the matching key. Space and any other label are inserted through
     * drawEchoLine.
     */
    private void dispatchKeyLabel(Graphics graphics) {
        if (label.equals("R/D")) {
            graphics.setFont(smallFont);
            // The R/D key only toggles the mode; no outputChars is inserted.
            SharedData.degreeMode = (SharedData.degreeMode == false);
            return;
        }
        // The labels map to keys as follows: Left to the soft-right key, Right to back, Up to ok,
        // Down to soft-left, Del to delete and Enter to the menu key, each as handleKeyPress
        // interprets it.
        if (label.equals("Left")) {
            keyCode = keyCodes.softRightKeyCode;
            fromLabel = true;
            handleKeyPress(graphics);
        } else if (label.equals("Right")) {
            keyCode = keyCodes.backKeyCode;
            fromLabel = true;
            handleKeyPress(graphics);
        } else if (label.equals("Up")) {
            keyCode = keyCodes.okKeyCode;
            fromLabel = true;
            handleKeyPress(graphics);
        } else if (label.equals("Down")) {
            fromLabel = true;
            keyCode = keyCodes.softLeftKeyCode;
            handleKeyPress(graphics);
        } else if (label.equals("Del")) {
            fromLabel = true;
            keyCode = keyCodes.deleteKeyCode;
            handleKeyPress(graphics);
            idleTicks = 0;
        } else if (label.equals("Enter")) {
            keyCode = keyCodes.menuKeyCode;
            handleKeyPress(graphics);
        } else if (label.equals("Space")) {
            // Space is inserted directly; setting keyCode to ' ' only leaves that code for later
            // readers.
            keyCode = ' ';
            drawEchoLine(graphics, " ");
        } else {
            // Other labels are inserted only if the cell is enabled, or the device id or the
            // platform matches the registration, or the entered code equals the expected one. The
            // parse calls run only when every earlier test is false, and they throw on non-numeric
            // outputChars.
            if (flags[cellIndex] || SharedData.registeredDeviceId.equals(EnvironmentCheck.getDeviceId())
                    || SharedData.registeredPlatform.equals(System.getProperty("microedition.platform"))
                    || (int) Double.parseDouble(SharedData.enteredCode) == Integer.parseInt(SharedData.expectedCode))
                drawEchoLine(graphics, label);
        }
    }
}
