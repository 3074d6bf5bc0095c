package unnamed;

import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text editor that draws straight onto a Graphics. The text lives in buffer. The slot
 * before the first character holds '\t', which every backward scan stops on. The text starts at
 * index 1, '\r' separates lines and '\f' ends the text. cursorIndex names the character just left
 * of the caret. So 0 puts the caret before the first character, a '\r' at cursorIndex puts it at
 * the start of the following line, and new characters are written at cursorIndex + 1. lineStartX
 * is the x where every line starts drawing: leftX when unscrolled, and charWidthUnit less for each
 * step scrolled left, with wrapOffset counting those steps.
 */
public final class TextEditor extends MathsScreen {
    public Timer keyTimer;
    private int savedScroll;
    private int savedY;
    private int savedX;
    private int savedLeft;
    private int savedTop;
    private int savedRight;
    private int savedBottom;
    private static int savedIndex;
    public boolean touchHandled = false;
    private static int lineStart = 1;
    private static int wrapOffset;
    private static int scrollLine;
    private int pressMode;
    private int charsPerLine;
    private static int bottomY;
    private int lineStartIndex;
    private char lastKey2;
    private int digitIndex;
    private int navX;
    private int lastKeyCode;
    private int prevKeyCode;
    private int saveCursorX;
    private int saveCursorY;
    private int tmpY;
    private int breakX;
    private int pendingIndex;
    private int nextLineIndex;
    private int tapIndex = 0;
    private char spaceChar = ' ';
    private boolean atLineBreak = false;
    private boolean skipDraw = false;
    private boolean wrapPending = false;
    private int walkIndex;
    private int scanIndex2;
    private int bufIndex;
    private int writeIndex;
    private int lineX;
    private int lineY;
    private int scanIndex;
    private int backIndex;
    private int insertIndex;
    private int savedPenX;
    private int savedInsertIndex;
    private int gridX = 0;
    private int savedBarTop;
    private int savedBarY;
    private int savedListY;
    private int savedListBottom;

    /**
     * Repaints the whole text area from buffer index startIndex, normally lineStart, until '\f'.
     * Nothing stops at bottomY, so rows past the area are only cut off by the clip.
     */
    private void drawFractionKey(Graphics g, int startIndex) {
        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        g.setFont(smallFont);
        this.lineY = this.topEdge;
        this.lineX = this.lineStartX;
        g.setColor(Config.background);
        g.fillRect(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        for (int displayIdx = startIndex; buffer[displayIdx] != '\f'; displayIdx++) {
            if (buffer[displayIdx] == '\r') {
                this.lineY += smallFont.getHeight();
                this.lineX = this.lineStartX;
                continue;
            }
            g.setColor(Config.foreground);
            // Anchor 20 is TOP | LEFT: (lineX, lineY) is the top-left corner of the character.
            g.drawChar(buffer[displayIdx], this.lineX, this.lineY, 20);
            this.lineX += smallFont.charWidth(buffer[displayIdx]);
        }
        // Every drawing method restores the full-screen clip on exit, because callers draw outside
        // the text area afterwards.
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * While the keypad is visible, highlights the selected key. Otherwise paints statusTitle in
     * title colours at lineX on the bar, one pixel below its top.
     */
    final void renderSelection(Graphics g) {
        if (this.visible) {
            g.setColor(3355596);
            drawKeyLabel(g, this.highlightIndex, 0, this.gridY, this.cellH, this.cellW);
            this.keypadDrawn = true;
            return;
        }
        g.setFont(largeFont);
        g.setColor(Config.titleBackground);
        g.fillRect(this.lineX, this.barY + 1, largeFont.stringWidth(statusTitle), largeFont.getHeight() - 2);
        g.setColor(Config.background);
        g.drawString(statusTitle, this.lineX, this.barY + 1, 20);
        g.setFont(smallFont);
    }

    /**
     * Compact mode has only a one-row soft-key strip at the bottom. Otherwise the keypad is drawn
     * at barY.
     */
    private void paintStatusBar(Graphics g) {
        if (SeldeNor.SharedData.compactMode) {
            g.setColor(Config.background);
            g.fillRect(0, Layout.height - smallFont.getHeight(), Layout.width, smallFont.getHeight());
            SeldeNor.StatusBar.draw(g,
                    SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex], "",
                    Layout.height - smallFont.getHeight());
        } else {
            setKeypadTop(g, this.barY);
        }
    }

    /**
     * Repeats one scroll step in the direction stored in pressMode by the last arrow tap. The text
     * and the matching scroll bar are redrawn only when the step actually moved.
     */
    public final void renderDirty(Graphics g) {
        if (this.pressMode == this.keyCodes.down) {
            if (scrollForward2(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.Helper.drawVerticalScroll(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
            }
        } else if (this.pressMode == this.keyCodes.up) {
            if (scrollBackVisual(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.Helper.drawVerticalScroll(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
            }
        } else if (this.pressMode == this.keyCodes.right) {
            if (scrollRight(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
            }
        } else if (this.pressMode == this.keyCodes.left) {
            if (scrollLeft2(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
            }
        }
    }

    /**
     * Computes layout and scroll limits from the text, then paints the whole screen with the view
     * at the top of the text and the caret before the first character.
     */
    public final void layoutKeypad(Graphics g, int listWidth, int listHeight) {
        this.rows = listHeight;
        this.keyGap = 5;
        this.rowGap = 2;

        if (SeldeNor.SharedData.compactMode) {
            this.barY = Layout.height - smallFont.getHeight();
            this.bottomEdge = Layout.height - smallFont.getHeight() - TextInputMIDlet.ArrowR.getHeight();
        } else {
            // The keypad takes rows text rows plus a gap of rowGap per row, and one more row for
            // the soft keys. With a font height of 16, 3 rows and rowGap 2: barY = height - 48 -
            // 16 - 6 = height - 70.
            this.barY = Layout.height - this.rows * smallFont.getHeight() - smallFont.getHeight()
                    - this.rowGap * this.rows;
            this.bottomEdge = this.barY - TextInputMIDlet.ArrowR.getHeight();
        }

        // Fill background and reset layout
        g.setClip(0, 0, Layout.width, Layout.height);
        g.setColor(Config.background);
        g.fillRect(0, 0, Layout.width, Layout.height);
        g.setFont(smallFont);
        this.cursorIndex = 0;
        this.lineNumber = 1;
        this.rightX = this.getWidth() - TextInputMIDlet.ArrowD.getWidth();
        this.columnIndex = 0;
        this.leftX = smallFont.charWidth('L');
        this.lineStartX = this.leftX;
        this.cursorX = this.leftX;
        this.cursorY = this.topEdge;
        scrollLine = 0;
        wrapOffset = 0;
        this.lineCount = 0;

        // Rounded down, so a partial row at the bottom is not counted.
        this.visibleLines = (this.bottomEdge - this.topEdge) / smallFont.getHeight();
        this.charsPerLine = (this.getWidth() - this.leftX - TextInputMIDlet.ArrowD.getWidth()) / charWidthUnit;
        // y of the last full row. With 10 rows of 16 px from topEdge 20, bottomY = 164.
        bottomY = (this.visibleLines - 1) * smallFont.getHeight() + this.topEdge;

        // Count total lines in buffer
        int totalLines = 0;
        // lineCount counts '\r' characters, so it is one less than the number of lines and 0 for
        // single-line text.
        this.walkIndex = 1;
        while (buffer[this.walkIndex] != '\f') {
            if (buffer[this.walkIndex] == '\r') {
                totalLines++;
            }
            this.walkIndex++;
        }
        this.lineCount = totalLines;
        // Example: 12 breaks and 10 visible rows give maxScroll 4. Short text would give a
        // negative value, so it is held at 0.
        this.maxScroll = this.lineCount - this.visibleLines + 2;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        // Find the longest line in characters
        int longestLine = 1;
        this.walkIndex = 1;
        this.scanIndex2 = 1;
        while (buffer[this.walkIndex] != '\f') {
            if (buffer[this.walkIndex] == '\r') {
                if (this.scanIndex2 > longestLine) {
                    longestLine = this.scanIndex2;
                }
                this.scanIndex2 = 1;
            }
            this.walkIndex++;
            this.scanIndex2++;
        }

        // Calculate wrap offsets for each line
        int wrapIdx = 1;
        int wrapX;
        int penX = wrapX = this.leftX;
        int lineStartIdx = 1;
        int wrapCount = 0;
        int lineNum = 1;

        // Fills lineWraps with one entry per 1-based line number: how many charWidthUnit steps the
        // line start must move left so the whole line ends before the arrow column. On overflow
        // the start moves one step left and measuring restarts at the line start. With leftX 6, a
        // 150 px line, a limit of 126 and a step of 6, the overflow is 30, which gives 5 steps.
        while (buffer[wrapIdx] != '\f') {
            if ((penX += BaseCanvas.smallFont.charWidth(SeldeNor.SharedData.editChars[wrapIdx]))
                    > Layout.width - TextInputMIDlet.ArrowU.getWidth()) {
                wrapX -= charWidthUnit;
                wrapCount++;
                penX = wrapX;
                wrapIdx = lineStartIdx;
                continue;
            }
            wrapIdx++;
            if (buffer[wrapIdx] == '\r') {
                lineWraps[lineNum] = wrapCount;
                lineNum++;
                wrapIdx++;
                lineStartIdx = wrapIdx;
                penX = wrapX = this.leftX;
                wrapCount = 0;
            }
        }
        // The last line has no '\r' after it, so its count is stored here.
        lineWraps[lineNum] = wrapCount;

        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);

        // Draw scroll arrows
        SeldeNor.Helper.scrollX = Layout.width - TextInputMIDlet.ArrowD.getWidth();
        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                - TextInputMIDlet.ArrowD.getHeight();
        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, this.topEdge, TextInputMIDlet.ArrowU);
        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, SeldeNor.Helper.scrollY,
                TextInputMIDlet.ArrowD);

        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);

        // Helper.scrollX and scrollY are shared and end up holding the position of the last arrow
        // drawn.
        SeldeNor.Helper.scrollX = 0;
        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
        SeldeNor.Helper.drawImage(g, 0, SeldeNor.Helper.scrollY, TextInputMIDlet.ArrowL);
        SeldeNor.Helper.drawImage(g, Layout.width - TextInputMIDlet.ArrowR.getWidth(),
                SeldeNor.Helper.scrollY, TextInputMIDlet.ArrowR);

        // Draw lines from the beginning
        lineStart = 1;
        // lineStart was reset to 1 just above, so the view shows the text from its first line.
        this.drawFractionKey(g, 1);

        this.needsRedraw = false;
        this.cursorIndex = 0;

        paintStatusBar(g);
        SeldeNor.StatusBar.draw(g,
                SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex], "",
                Layout.height - smallFont.getHeight());
        g.setFont(smallFont);
        // Scroll bars and arrows are painted again after the status bar, so anything the bar
        // painted over them is restored.
        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
        SeldeNor.Helper.scrollX = Layout.width - TextInputMIDlet.ArrowD.getWidth();
        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                - TextInputMIDlet.ArrowD.getHeight();
        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, this.topEdge, TextInputMIDlet.ArrowU);
        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, SeldeNor.Helper.scrollY,
                TextInputMIDlet.ArrowD);
        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
        SeldeNor.Helper.scrollX = 0;
        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
        SeldeNor.Helper.drawImage(g, 0, SeldeNor.Helper.scrollY, TextInputMIDlet.ArrowL);
        SeldeNor.Helper.drawImage(g, Layout.width - TextInputMIDlet.ArrowR.getWidth(),
                SeldeNor.Helper.scrollY, TextInputMIDlet.ArrowR);
    }

    /**
     * Left empty: every repaint is done by the handlers with the Graphics they are given.
     */
    public final void paint(Graphics g) {
    }

    /**
     * Redraws the text area so that the row at lineY shows the line containing scanIndex. Callers
     * set both first, normally to cursorIndex and cursorY. The first loop walks back one '\r' per
     * row until the row would be above topEdge or the '\t' is reached. The second loop draws
     * forward from topEdge to bottomY and updates cursorX as it passes cursorIndex.
     */
    private void drawLines(Graphics g) {
        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        clearEditArea(g);
        g.setFont(smallFont);

        // Scan backwards to find the first visible line
        while (this.lineY >= this.topEdge && buffer[this.scanIndex] != '\t') {
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
            this.lineY -= smallFont.getHeight();
            if (buffer[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
        }
        // After the backward scan, scanIndex is either on the '\t', so the first line starts one
        // further on, or one before a '\r', so the line after that break starts two further on.
        if (buffer[this.scanIndex] == '\t') {
            this.scanIndex++;
        } else {
            this.scanIndex++;
            this.scanIndex++;
        }

        // Draw lines forward
        this.lineY = this.topEdge;
        while (this.lineY <= bottomY && buffer[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                g.setColor(0);
                g.drawChar(buffer[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                // cursorX becomes the right edge of the character at cursorIndex, which is where
                // the caret is drawn.
                if (this.scanIndex == this.cursorIndex) {
                    this.cursorX = this.lineX;
                }
                this.scanIndex++;
            }
            if (buffer[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }

        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Leaves the symbol grid without inserting: restores the saved layout, drops any pending
     * multi-tap letter and repaints.
     */
    private void resetAndRedraw(Graphics g) {
        restoreState();
        this.pendingState = 0;
        this.replacing = false;
        this.needsRedraw = false;
        drawGrid(g);
    }

    public final void handleKeyPress(Graphics g) {
        // Positive codes are characters and negative codes are navigation and soft keys, compared
        // against keyCodes.
        if (this.keyCode > 0) {
            char ch = (char) this.keyCode;
            // In editMode a key is mapped and committed at once (replacing) instead of going
            // through multi-tap.
            if (SeldeNor.SharedData.editMode) {
                this.keyCode = this.keyCodes.mapKey(this.keyCode);
                ch = (char) this.keyCode;

                if (this.keyCode == this.keyCodes.star || this.keyCode == this.keyCodes.pound) {
                    if (this.keyCode == this.keyCodes.star) {
                        ch = SeldeNor.SharedData.starChar;
                    } else {
                        ch = SeldeNor.SharedData.poundChar;
                    }
                    appendChar(g, ch);
                    return;
                }
                this.replacing = true;
                this.pendingChar = ch;
                if (caretVisible) {
                    toggleCursor(g);
                }
                paintLine(g);

            } else {
                this.lastKeyCode = this.keyCode;
                if (ch >= '0' && ch <= '9') {
                    appendDigit(g, ch);

                } else if (this.keyCode == this.keyCodes.star || this.keyCode == this.keyCodes.pound) {
                    if (this.keyCode == this.keyCodes.star) {
                        ch = SeldeNor.SharedData.starChar;
                    } else {
                        ch = SeldeNor.SharedData.poundChar;
                    }
                    appendChar(g, ch);
                }
            }

        } else if (this.keyCode < 0) {
            if (this.keyCode == this.keyCodes.left) {
                if (Navigation.open) {
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    // The grid is 5 columns by 6 rows, and Left stays within the row. From cell 5,
                    // 5 / 5 = 1 and 4 / 5 = 0, so nothing moves. At cell 0, (0 - 1) / 5 is also 0
                    // because Java division truncates, so the > 0 check is what stops it.
                    if (this.targetIndex / 5 == (this.targetIndex - 1) / 5 && this.targetIndex > 0) {
                        this.highlightIndex = this.targetIndex - 1;
                        moveGridSelection(g);
                    }
                    return;
                }
                moveBack(g);

            } else if (this.keyCode == this.keyCodes.right) {
                if (Navigation.open) {
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    // Right stops at column 4. From cell 4, 4 / 5 = 0 but 5 / 5 = 1.
                    if (this.targetIndex / 5 == (this.targetIndex + 1) / 5) {
                        this.highlightIndex = this.targetIndex + 1;
                        moveGridSelection(g);
                    }
                    return;
                }
                moveForward(g);

            } else if (this.keyCode == this.keyCodes.up) {
                if (Navigation.open) {
                    Navigation.moveUp(g);
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    if (this.targetIndex - 5 >= 0) {
                        this.highlightIndex = this.targetIndex - 5;
                        moveGridSelection(g);
                    }
                    return;
                }

                // Move the cursor to the previous line
                g.setFont(smallFont);
                if (caretVisible) {
                    toggleCursor(g);
                }
                // Caret position saved so the move can be undone if the previous line ends left of
                // the scrolled view.
                this.savedPenX = this.cursorX;
                this.savedInsertIndex = this.cursorIndex;
                int index;
                for (index = this.cursorIndex; buffer[index] != '\t' && buffer[index] != '\r'; index--) {
                }
                this.cursorIndex = index;
                // Reached the '\t': there is no previous line, so the caret goes to the very start
                // and the view scrolls back to leftX if needed.
                if (buffer[this.cursorIndex] == '\t') {
                    this.cursorX = this.leftX;
                    if (this.lineStartX != this.leftX) {
                        this.lineStartX = this.leftX;
                        this.scanIndex = this.cursorIndex;
                        this.lineY = this.cursorY;
                        drawLines(g);
                    }
                    return;
                }
                // Steps off the '\r' onto the last character of the previous line, then finds
                // where that line starts.
                this.cursorIndex--;
                int start;
                for (start = this.cursorIndex; buffer[start] != '\t' && buffer[start] != '\r'; start--) {
                }
                start++;
                this.lineStartIndex = start;
                this.navX = this.lineStartX;
                this.cursorY -= smallFont.getHeight();
                this.lineNumber--;
                // The caret went above the first visible row, so the view scrolls by one line and
                // the caret stays on the top row.
                if (this.cursorY < this.topEdge) {
                    clearEditArea(g);
                    onPageEnd(g);
                    this.cursorY = this.topEdge;
                }
                this.cursorIndex = start;
                // Walks along the line until at least the old caret x, so the caret lands on the
                // first character boundary at or right of it. With leftX 4, 6 px characters and an
                // old x of 25, the boundaries are 10, 16, 22 and 28, so it lands on 28.
                while (this.navX < this.cursorX && buffer[this.cursorIndex] != '\r') {
                    this.navX += smallFont.charWidth(buffer[this.cursorIndex]);
                    this.cursorIndex++;
                }
                this.cursorX = this.navX;
                // The loop went one character past the caret, so cursorIndex is moved back to the
                // character left of it.
                if (this.navX >= this.leftX) {
                    this.cursorX = this.navX;
                    this.cursorIndex--;
                    return;
                }
                // The line is too short to reach leftX under the current horizontal scroll, so the
                // row change and caret are undone.
                this.cursorY += smallFont.getHeight();
                this.cursorX = this.savedPenX;
                this.cursorIndex = this.savedInsertIndex;

            } else if (this.keyCode == this.keyCodes.down) {
                if (Navigation.open) {
                    Navigation.moveDown(g);
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    // 30 cells in all, so Down from the last row (25 to 29) does nothing.
                    if (this.targetIndex + 5 < 30) {
                        this.highlightIndex = this.targetIndex + 5;
                        moveGridSelection(g);
                    }
                    return;
                }

                // Move the cursor to the next line
                g.setFont(smallFont);
                if (caretVisible) {
                    toggleCursor(g);
                }
                int tempIndex = this.cursorIndex;
                this.savedPenX = this.cursorX;
                this.savedInsertIndex = tempIndex;
                // With the caret at the start of a line, cursorIndex is on the break before it.
                // Stepping past it makes the search below find this line's own end. atLineBreak
                // remembers the step so it can be undone on the last line.
                if (buffer[tempIndex] == '\r') {
                    this.cursorIndex++;
                    this.atLineBreak = true;
                }
                int end;
                for (end = this.cursorIndex; buffer[end] != '\f' && buffer[end] != '\r'; end++) {
                }
                // No further break, so this is the last line and the caret does not move.
                if (buffer[end] == '\f') {
                    if (this.atLineBreak) {
                        this.cursorIndex--;
                    }
                    return;
                }
                this.atLineBreak = false;
                this.cursorIndex = end;
                this.cursorIndex++;
                this.lineStartIndex = this.cursorIndex;
                int newLineStart = this.lineStartIndex;
                this.navX = this.lineStartX;
                this.cursorY += smallFont.getHeight();
                this.lineNumber++;
                // The caret went below bottomY, so the view scrolls up one line and the caret
                // stays on the bottom row.
                if (this.cursorY > bottomY) {
                    clearEditArea(g);
                    onPageStart(g);
                    this.cursorY -= smallFont.getHeight();
                }
                this.cursorIndex = newLineStart;
                // Same x matching as for Up, also stopping at the end of the text.
                while (buffer[this.cursorIndex] != '\r' && this.navX < this.cursorX
                        && buffer[this.cursorIndex] != '\f') {
                    this.navX += smallFont.charWidth(buffer[this.cursorIndex]);
                    this.cursorIndex++;
                }
                this.cursorX = this.navX;
                if (this.navX >= this.leftX) {
                    this.cursorX = this.navX;
                    this.cursorIndex--;
                    return;
                }
                this.cursorY -= smallFont.getHeight();
                this.cursorX = this.savedPenX;
                this.cursorIndex = this.savedInsertIndex;

            } else if (this.keyCode == this.keyCodes.fire) {
                if (this.entryTarget) {
                    closeGrid(g);
                    this.entryTarget = false;
                    return;
                }
                if (!this.paused) {
                    // With the menu open, Fire only requests an abort and inserts nothing.
                    if (Navigation.open) {
                        this.abortRequested = true;
                        return;
                    }
                    // A pending multi-tap letter is committed first, so the line break goes after
                    // it.
                    if (this.pendingState == 1) {
                        if (this.keyTimer != null) {
                            this.keyTimer.cancel();
                        }
                        this.replacing = true;
                        if (SeldeNor.SharedData.compactMode) {
                            commitCharacter(g);
                        } else {
                            paintLine(g);
                        }
                        this.pendingChar = '\r';
                        if (caretVisible) {
                            toggleCursor(g);
                        }
                        if (SeldeNor.SharedData.compactMode) {
                            commitCharacter(g);
                        } else {
                            paintLine(g);
                        }
                        this.replacing = false;
                    } else {
                        this.pendingChar = '\r';
                        if (caretVisible) {
                            toggleCursor(g);
                        }
                        if (SeldeNor.SharedData.compactMode) {
                            commitCharacter(g);
                        } else {
                            paintLine(g);
                        }
                        this.replacing = false;
                    }
                }

            } else if (this.keyCode == this.keyCodes.clear) {
                if (Navigation.open) {
                    return;
                }
                deleteChar(g);

            } else if (this.keyCode == this.keyCodes.back) {
                // Back undoes the innermost state first: pause, then menu, then grid. Otherwise it
                // acts as Clear by rerunning this handler with keyCode rewritten.
                if (this.paused) {
                    this.paused = false;
                    this.pendingState = 0;
                    this.replacing = false;
                    this.needsRedraw = false;
                    drawGrid(g);
                } else if (Navigation.open) {
                    Navigation.open = false;
                    this.pendingState = 0;
                    this.replacing = false;
                    this.needsRedraw = false;
                    drawGrid(g);
                } else if (this.entryTarget) {
                    resetAndRedraw(g);
                    this.entryTarget = false;
                } else {
                    this.keyCode = this.keyCodes.clear;
                    handleKeyPress(g);
                }

            } else if (this.keyCode == this.keyCodes.menu) {
                // Open the navigation menu
                if (this.paused) {
                    return;
                }
                if (Navigation.open) {
                    return;
                }
                this.needsRedraw = true;
                g.setFont(smallFont);
                Navigation.open = true;
                Navigation.itemCount = Navigation.items.length;
                Navigation.reset();
                Navigation.selected = 0;
                Navigation.draw(g);
                Navigation.itemY = Navigation.startY;
                Navigation.selected = 0;
                Navigation.scroll = 0;
                Navigation.firstVisible = 0;
                Navigation.drawSelection(g, Config.menuHighlight, Config.background);
            }
        }
    }

    public final void insertSymbol(Graphics g, String symbol) {
        String inputToInsert = "";
        // With the grid open the whole symbol of the selected cell is inserted and symbol is
        // ignored. Otherwise only symbol's first character is inserted, so symbol must not be
        // empty.
        if (this.entryTarget) {
            inputToInsert = new String(SeldeNor.SharedData.symbols[this.targetIndex]);
        } else {
            inputToInsert += symbol.charAt(0);
        }

        // insertChars has 10 slots and one is needed for the '\n' terminator, so a symbol longer
        // than 9 characters throws here.
        char[] insertChars = new char[10];
        int insertLen = inputToInsert.length();
        inputToInsert.getChars(0, insertLen, insertChars, 0);
        insertChars[insertLen] = '\n';

        this.bufIndex = 0;
        this.walkIndex = 0;
        this.savedX = this.cursorX;
        savedIndex = this.cursorIndex;
        int newIndex = this.cursorIndex;
        this.needsRedraw = true;

        // Hides the caret before the text moves. The clip starts at leftX - 1 because the caret
        // line is drawn one pixel left of cursorX, which for a caret at line start is outside the
        // usual clip.
        if (caretVisible) {
            if (caretVisible) {
                g.setColor(this.cursorColor);
                g.setClip(this.leftX - 1, this.topEdge, this.rightX - this.leftX + 1, this.bottomEdge - this.topEdge);
                g.drawLine(this.cursorX - 1, this.cursorY, this.cursorX - 1,
                        this.cursorY + smallFont.getHeight() - 1);
                caretVisible = !caretVisible;
                g.setClip(0, 0, Layout.width, Layout.height);
            }
        }

        // Copies the symbol into lineBuffer up to the '\n' terminator written above. newIndex
        // advances once per character, so the caret ends after the last one.
        while (insertChars[this.walkIndex] != '\n') {
            lineBuffer[this.bufIndex] = insertChars[this.walkIndex];
            newIndex++;
            this.cursorX += smallFont.charWidth(insertChars[this.walkIndex]);
            this.bufIndex++;
            this.walkIndex++;
        }

        // The tail after the caret is appended behind the symbol, and the whole run is copied back
        // from cursorIndex + 1. Staging it in lineBuffer keeps the right shift from overwriting
        // unread characters.
        this.walkIndex = this.cursorIndex;
        this.walkIndex++;
        this.scanIndex2 = this.walkIndex;

        while (buffer[this.walkIndex] != '\f') {
            lineBuffer[this.bufIndex] = buffer[this.walkIndex];
            this.bufIndex++;
            this.walkIndex++;
        }

        lineBuffer[this.bufIndex] = buffer[this.walkIndex];
        this.walkIndex = 0;

        while (lineBuffer[this.walkIndex] != '\f') {
            buffer[this.scanIndex2] = lineBuffer[this.walkIndex];
            this.scanIndex2++;
            this.walkIndex++;
        }

        buffer[this.scanIndex2] = lineBuffer[this.walkIndex];
        this.cursorIndex = newIndex;
        this.needsRedraw = false;

        // Past the arrow column the view shifts left by a single charWidthUnit and the whole area
        // is redrawn. Otherwise only the current line is repainted from the old caret x.
        if (this.cursorX > Layout.width - TextInputMIDlet.ArrowD.getWidth()) {
            this.lineStartX -= charWidthUnit;
            wrapOffset++;
            this.scanIndex = this.cursorIndex;
            this.lineY = this.cursorY;
            drawLines(g);
            return;
        }

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        g.setColor(Config.background);
        g.fillRect(this.savedX, this.cursorY, Layout.width - TextInputMIDlet.ArrowD.getWidth() - this.savedX,
                smallFont.getHeight());
        this.bufIndex = savedIndex;
        this.bufIndex++;
        this.lineX = this.savedX;

        while (buffer[this.bufIndex] != '\r' && buffer[this.bufIndex] != '\f') {
            g.setColor(Config.foreground);
            g.drawChar(buffer[this.bufIndex], this.lineX, this.cursorY, 20);
            this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
            this.bufIndex++;
        }

        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Full repaint anchored on the caret row: header band, text via drawLines, scroll bars, arrows
     * and status bar. Also forces the navigation menu closed.
     */
    public final void drawGrid(Graphics g) {
        Navigation.open = false;
        g.setColor(Config.background);
        g.fillRect(0, 0, Layout.width, Layout.height);

        g.setColor(Config.headerColor);
        g.setColor(13884671);
        g.fillRect(0, 0, Layout.width, this.topEdge);
        g.setFont(smallFont);
        this.scanIndex = this.cursorIndex;
        this.lineY = this.cursorY;
        drawLines(g);
        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
        SeldeNor.Helper.scrollX = Layout.width - TextInputMIDlet.ArrowD.getWidth();
        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                - TextInputMIDlet.ArrowD.getHeight();
        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, this.topEdge, TextInputMIDlet.ArrowU);
        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, SeldeNor.Helper.scrollY,
                TextInputMIDlet.ArrowD);
        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
        SeldeNor.Helper.scrollX = 0;
        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
        SeldeNor.Helper.drawImage(g, 0, SeldeNor.Helper.scrollY, TextInputMIDlet.ArrowL);
        SeldeNor.Helper.drawImage(g, Layout.width - TextInputMIDlet.ArrowR.getWidth(),
                SeldeNor.Helper.scrollY, TextInputMIDlet.ArrowR);
        paintStatusBar(g);
        SeldeNor.StatusBar.draw(g,
                SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex], "",
                Layout.height - smallFont.getHeight());
        g.setFont(smallFont);
        this.needsRedraw = false;
    }

    /**
     * Exact inverse of the saves in showCharGrid. A field added there must be restored here too.
     */
    private void restoreState() {
        this.cursorY = this.savedY;
        this.cursorX = this.savedX;
        this.leftX = this.savedLeft;
        this.topEdge = this.savedTop;
        this.rightX = this.savedRight;
        this.bottomEdge = this.savedBottom;
        this.cursorIndex = savedIndex;
        this.lineStartX = this.savedScroll;
        this.barTop = this.savedBarTop;
        this.barY = this.savedBarY;
        this.gridY = this.savedListY;
        this.lineBottomY = this.savedListBottom;
    }

    /**
     * Counts from index 0, so the result is the text length plus one for the leading marker.
     */
    private int loadKeyLabel() {
        int len;
        for (len = 0; buffer[len] != '\f'; len++) {
        }
        return len;
    }

    /**
     * Inserts pendingChar after the caret by building lineBuffer as the character followed by the
     * tail and '\f', then lets renderText write it back and draw it.
     */
    public final void paintLine(Graphics g) {
        int charCount;
        // The buffer is treated as full at 3999 and the character is dropped without notice.
        // lineBuffer holds 4000 cells, which sets that bound.
        if ((charCount = loadKeyLabel()) >= 3999) {
            return;
        }
        this.pendingState = 0;
        this.replacing = true;
        this.saveCursorX = this.cursorX;
        this.saveCursorY = this.cursorY;

        clearScratch();
        this.walkIndex = this.cursorIndex;
        this.walkIndex++;
        this.insertIndex = this.walkIndex;
        lineBuffer[0] = this.pendingChar;
        this.bufIndex = 1;

        while (this.buffer[this.walkIndex] != '\f') {
            lineBuffer[this.bufIndex] = this.buffer[this.walkIndex];
            this.bufIndex++;
            this.walkIndex++;
        }

        lineBuffer[this.bufIndex] = this.buffer[this.walkIndex];
        renderText(g);
        // prevKeyCode is what commitCharacter compares against to tell a repeated tap on the same
        // key.
        this.prevKeyCode = this.lastKeyCode;
    }

    /**
     * Fills all 4000 cells, so lineBuffer must hold at least that many.
     */
    private void clearScratch() {
        this.bufIndex = 0;
        while (this.bufIndex < 4000) {
            lineBuffer[this.bufIndex] = '0';
            this.bufIndex++;
        }
    }

    /**
     * Writes lineBuffer back into buffer from insertIndex, then draws the result. A line break
     * goes to handleNewLine. A character that would cross the arrow column scrolls the view one
     * step left. Anything else is drawn in place.
     */
    final void renderText(Graphics g) {
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex;
        lineBuffer[0] = this.pendingChar;
        this.bufIndex = 0;

        // A line break is written first and counted. Copying then starts at slot 1 so the break is
        // not written twice, and insertedIndex is set here because the loop below sets it only for
        // slot 0.
        if (lineBuffer[0] == '\r') {
            this.lineCount++;
            wrapOffset = 0;
            insertLineBreak();
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            this.cursorIndex++;
            this.lineX = 0;
            this.bufIndex = 1;
            buffer[this.writeIndex] = '\r';
            this.writeIndex++;
            this.insertedIndex = this.insertIndex;
        }

        while (lineBuffer[this.bufIndex] != '\f') {
            if (lineBuffer[this.bufIndex] == '\r') {
                buffer[this.writeIndex] = '\r';
                this.lineX = 0;
            } else {
                buffer[this.writeIndex] = lineBuffer[this.bufIndex];
            }

            if (this.bufIndex == 0) {
                this.insertedIndex = this.writeIndex;
            }

            this.writeIndex++;
            this.bufIndex++;
        }

        // Puts back the terminator, which the copy loop stops before.
        buffer[this.writeIndex] = '\f';
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        this.bufIndex = this.insertedIndex;
        this.scanIndex = this.bufIndex;
        this.scanIndex2 = this.cursorY;
        g.setFont(smallFont);

        if (this.buffer[this.bufIndex] == '\r') {
            this.walkIndex = this.bufIndex - 1;
            handleNewLine(g);
            return;
        }

        // tmpY holds an x here: where the new character would end.
        this.tmpY = this.cursorX + smallFont.charWidth(this.buffer[this.bufIndex]);
        if (this.tmpY > this.getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
            this.skipDraw = true;
            this.lineStartX -= charWidthUnit;
            wrapOffset++;
            clearEditArea(g);
            redrawFromNext(g);
            updateLineCounts();
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        drawCursorChar(g);
        updateLineCounts();
        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
    }

    /**
     * Moves the caret to the start of the next row after a break has been inserted at bufIndex,
     * then repaints one of three ways: scroll the view up a line, redraw everything when the view
     * was scrolled sideways, or redraw only from the break down.
     */
    private void handleNewLine(Graphics g) {
        this.lineNumber++;
        this.breakX = this.cursorX;
        this.cursorX = this.leftX;
        this.cursorY += smallFont.getHeight();
        this.replacing = false;
        this.pendingState = 0;
        this.tapIndex = 0;

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        // The new line fell below the last row: the view scrolls up one line and the new line is
        // drawn on the bottom row, then the rows above are drawn walking backwards.
        if (this.cursorY > bottomY) {
            // The new line is below the view: scroll everything up by one line
            this.lineStartX = this.leftX;
            this.cursorX = this.leftX;
            this.cursorY -= smallFont.getHeight();
            this.lineX = this.cursorX;
            this.lineY = this.cursorY;
            clearEditArea(g);
            this.scanIndex = this.bufIndex;
            this.nextLineIndex = this.bufIndex + 1;
            int start = this.nextLineIndex;

            this.lineY = this.cursorY;
            this.lineX = this.lineStartX;
            this.scanIndex = start;
            g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
            this.bufIndex = this.scanIndex;

            while (buffer[this.bufIndex] != '\f' && buffer[this.bufIndex] != '\r') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
                this.bufIndex++;
            }
            this.lineY -= smallFont.getHeight();
            // From the new line's first index, two back is the last character of the line above,
            // which skips the break just inserted.
            this.scanIndex -= 2;

            // Each pass finds the start of the line ending at scanIndex, draws it one row higher
            // and leaves scanIndex just before that line's break.
            while (this.lineY >= this.topEdge) {
                this.lineX = this.lineStartX;
                this.backIndex = this.scanIndex;
                while (buffer[this.backIndex] != '\t' && buffer[this.backIndex] != '\r') {
                    this.backIndex--;
                }
                this.scanIndex = this.backIndex - 1;
                this.backIndex++;
                this.bufIndex = this.backIndex;
                while (buffer[this.bufIndex] != '\f' && buffer[this.bufIndex] != '\r') {
                    g.setColor(Config.foreground);
                    g.drawChar(buffer[this.bufIndex], this.lineX, this.lineY, 20);
                    this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
                    this.bufIndex++;
                }
                this.lineY -= smallFont.getHeight();
                this.backIndex = this.scanIndex;
            }

            g.setClip(0, 0, Layout.width, Layout.height);
            if (this.maxScroll == 0) {
                this.maxScroll = 1;
            }
            this.maxScroll = this.lineCount - this.visibleLines + 2;
            // The top of the view moved down one line, so lineStart and scrollLine advance
            // together.
            scrollLine++;
            nextLine();
            g.setClip(0, 0, Layout.width, Layout.height);
            SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    this.maxScroll, scrollLine);
            return;
        }

        this.tmpY = this.lineY;
        this.scanIndex = this.bufIndex;
        this.scanIndex--;

        // With the view scrolled sideways, every row must be redrawn from leftX, so the same
        // backward scan as drawLines finds the top line.
        if (this.lineStartX != this.leftX) {
            // The view was scrolled horizontally: redraw everything from the left edge
            this.lineStartX = this.leftX;
            clearEditArea(g);
            this.scanIndex = this.bufIndex;
            this.lineY = this.cursorY;

            while (this.lineY >= this.topEdge && buffer[this.scanIndex] != '\t') {
                while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\t') {
                    this.scanIndex--;
                }
                this.lineY -= smallFont.getHeight();
                if (buffer[this.scanIndex] != '\t') {
                    this.scanIndex--;
                }
            }

            if (buffer[this.scanIndex] == '\t') {
                this.scanIndex++;
            } else {
                this.scanIndex++;
                this.scanIndex++;
            }
            this.lineY = this.topEdge;

            while (this.lineY <= bottomY && buffer[this.scanIndex] != '\f') {
                this.lineX = this.leftX;
                while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                    g.setColor(Config.foreground);
                    g.drawChar(buffer[this.scanIndex], this.lineX, this.lineY, 20);
                    this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                    this.scanIndex++;
                }
                if (buffer[this.scanIndex] != '\f') {
                    this.scanIndex++;
                    this.lineY += smallFont.getHeight();
                }
            }

            g.setClip(0, 0, Layout.width, Layout.height);
            this.maxScroll = this.lineCount - this.visibleLines + 2;
            SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    this.maxScroll, scrollLine);
            return;
        }

        // Clear from the break point down and redraw the rest of the text
        this.lineStartX = this.leftX;
        // Clears the old row from the caret x and every row below, then redraws from the break.
        // The break itself moves drawing to the next row at leftX, so breakX is only a starting
        // value.
        g.setColor(Config.background);
        g.fillRect(this.saveCursorX, this.tmpY,
                this.getWidth() - TextInputMIDlet.ArrowD.getWidth() - this.saveCursorX, smallFont.getHeight());
        this.lineX = this.leftX;
        this.tmpY += smallFont.getHeight();

        while (this.tmpY <= bottomY) {
            g.fillRect(this.lineX, this.tmpY, this.getWidth() - TextInputMIDlet.ArrowD.getWidth() - this.lineX,
                    smallFont.getHeight());
            this.tmpY += smallFont.getHeight();
        }

        this.lineX = this.breakX;
        while (buffer[this.bufIndex] != '\f') {
            if (buffer[this.bufIndex] == '\r') {
                this.lineX = this.leftX;
                this.lineY += smallFont.getHeight();
            } else {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
            }
            // Drawing stops once a row falls below bottomY.
            if (this.lineY > bottomY) {
                g.setClip(0, 0, Layout.width, Layout.height);
                this.maxScroll = this.lineCount - this.visibleLines + 2;
                SeldeNor.Helper.drawVerticalScroll(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                return;
            }
            this.bufIndex++;
        }

        g.setClip(0, 0, Layout.width, Layout.height);
        this.maxScroll = this.lineCount - this.visibleLines + 2;
        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
    }

    /**
     * Moves the caret one character left, or to the end of the previous line when it steps over a
     * break. A pending multi-tap letter is committed first, so the caret moves relative to final
     * text.
     */
    public final void moveBack(Graphics g) {
        if (this.pendingState == 1) {
            dispatchKeyLabel(g);
        }
        // Already before the first character.
        if (buffer[this.cursorIndex] == '\t') {
            return;
        }
        g.setFont(smallFont);
        if (caretVisible) {
            toggleCursor(g);
        }
        this.cursorIndex--;

        // The character stepped over was a break, so the caret goes to the end of the previous
        // line. That line may need a horizontal scroll to show its end, measured with the same
        // restart-on-overflow walk as the wrap counts.
        if (buffer[this.cursorIndex + 1] == '\r') {
            // On the top row the view first scrolls up one line through onPageEnd, with
            // lineStartIndex set to the previous line's start.
            if (this.cursorY == this.topEdge) {
                int start;
                for (start = this.cursorIndex; buffer[start] != '\t' && buffer[start] != '\r'; start--) {
                }
                start++;
                this.scanIndex = start;
                this.lineStartX = this.leftX;
                this.lineX = this.lineStartX;
                while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                    this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                    if (this.lineX > this.getWidth()) {
                        this.lineStartX -= charWidthUnit;
                        wrapOffset++;
                        this.lineX = this.lineStartX;
                        this.scanIndex = start;
                        continue;
                    }
                    this.scanIndex++;
                }

                this.lineStartIndex = start;
                this.cursorX = this.lineX;
                clearEditArea(g);
                onPageEnd(g);
                this.cursorY = this.topEdge;
            } else {
                this.scanIndex = this.cursorIndex;
                while (buffer[this.scanIndex] != '\t' && buffer[this.scanIndex] != '\r') {
                    this.scanIndex--;
                }
                this.scanIndex++;
                this.walkIndex = this.scanIndex;
                this.lineStartX = this.leftX;
                this.lineX = this.lineStartX;

                while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                    this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                    if (this.lineX > this.getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
                        this.lineStartX -= charWidthUnit;
                        wrapOffset++;
                        this.lineX = this.lineStartX;
                        this.scanIndex = this.walkIndex;
                        continue;
                    }
                    this.scanIndex++;
                }

                // The previous line needs scrolling, so the whole view is redrawn. Otherwise the
                // caret x is only recomputed.
                if (this.lineStartX != this.leftX) {
                    this.scanIndex--;
                    this.cursorIndex = this.scanIndex;
                    this.cursorX = this.lineX;
                    this.cursorY -= smallFont.getHeight();
                    this.lineY = this.cursorY;
                    drawLines(g);
                } else {
                    recalcCursorX();
                }
            }

            this.lineNumber--;
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        scrollBack(g);
    }

    /**
     * Steps the caret x back by one character. If the view is scrolled and the caret would reach
     * leftX or further left, the view scrolls right one step instead and the caret x comes from
     * the redraw.
     */
    final void scrollBack(Graphics g) {
        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        if (this.lineStartX != this.leftX) {
            this.lineX = this.cursorX - smallFont.charWidth(buffer[this.cursorIndex]);
            if (this.lineX <= this.leftX) {
                this.scanIndex = this.cursorIndex;
                this.lineY = this.cursorY;
                this.lineStartX += charWidthUnit;
                wrapOffset--;
                clearEditArea(g);

                while (this.lineY >= this.topEdge && buffer[this.scanIndex] != '\t') {
                    while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\t') {
                        this.scanIndex--;
                    }
                    this.lineY -= smallFont.getHeight();
                    if (buffer[this.scanIndex] != '\t') {
                        this.scanIndex--;
                    }
                }

                if (buffer[this.scanIndex] == '\t') {
                    this.scanIndex++;
                } else {
                    this.scanIndex++;
                    this.scanIndex++;
                }
                this.lineY = this.topEdge;

                while (this.lineY <= bottomY && buffer[this.scanIndex] != '\f') {
                    this.lineX = this.lineStartX;
                    while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                        g.setColor(Config.foreground);
                        g.drawChar(buffer[this.scanIndex], this.lineX, this.lineY, 20);
                        this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                        if (this.scanIndex == this.cursorIndex) {
                            this.cursorX = this.lineX;
                        }
                        this.scanIndex++;
                    }
                    if (buffer[this.scanIndex] != '\f') {
                        this.scanIndex++;
                        this.lineY += smallFont.getHeight();
                    }
                }

                g.setClip(0, 0, Layout.width, Layout.height);
                SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
                return;
            }
        }

        this.cursorX -= smallFont.charWidth(buffer[this.cursorIndex + 1]);
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Starts at x 0 so the left margin is cleared too. It stops before the arrow column and above
     * the horizontal bar, so the scroll bars survive.
     */
    private void clearEditArea(Graphics g) {
        g.setColor(Config.background);
        g.fillRect(0, this.topEdge, Layout.width - TextInputMIDlet.ArrowD.getWidth(), this.bottomEdge - this.topEdge);
    }

    /**
     * Caret x is the width of the line from its start up to and including cursorIndex. An empty
     * line gives leftX. Also moves the caret up one row, as every caller has just stepped back
     * over a break.
     */
    private void recalcCursorX() {
        this.walkIndex = this.cursorIndex;
        this.cursorX = this.leftX;

        while (buffer[this.walkIndex] != '\t' && buffer[this.walkIndex] != '\r') {
            this.cursorX += smallFont.charWidth(buffer[this.walkIndex]);
            this.walkIndex--;
        }
        this.cursorY -= smallFont.getHeight();
    }

    /**
     * Scrolls the view down one line: redraws from lineStartIndex, which callers set to the line
     * that becomes the top row, then moves lineStart and scrollLine back by one.
     */
    final void onPageEnd(Graphics g) {
        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        // Scroll up one line
        this.lineY = this.topEdge;
        this.lineX = this.lineStartX;
        this.bufIndex = this.lineStartIndex;

        while (buffer[this.bufIndex] != '\f' && this.lineY <= bottomY) {
            while (buffer[this.bufIndex] != '\f' && buffer[this.bufIndex] != '\r') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
                this.bufIndex++;
            }

            if (buffer[this.bufIndex] == '\f') {
                g.setClip(0, 0, Layout.width, Layout.height);
                return;
            }

            this.lineX = this.lineStartX;
            this.bufIndex++;
            this.lineY += smallFont.getHeight();
        }

        g.setClip(0, 0, Layout.width, Layout.height);
        scrollLine--;
        previousLine();
        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
    }

    /**
     * Commits the pending multi-tap letter, if any, and clears the multi-tap state.
     */
    public final void dispatchKeyLabel(Graphics g) {
        if (this.pendingState == 1) {
            g.setFont(smallFont);
            this.replacing = true;
            if (SeldeNor.SharedData.compactMode) {
                commitCharacter(g);
            } else {
                paintLine(g);
            }
            this.pendingState = 0;
            this.tapIndex = 0;
            this.replacing = false;
        }
    }

    /**
     * Moves the caret one character right. Stepping over a break moves it to the start of the next
     * line, and the view is always horizontally unscrolled there.
     */
    public final void moveForward(Graphics g) {
        if (this.pendingState == 1) {
            dispatchKeyLabel(g);
        }

        // The caret is already after the last character.
        if (buffer[this.cursorIndex + 1] == '\f') {
            return;
        }

        g.setFont(smallFont);

        if (caretVisible) {
            toggleCursor(g);
        }
        this.cursorIndex++;

        if (buffer[this.cursorIndex] == '\r') {
            // Hit end of line
            this.cursorY += smallFont.getHeight();

            // The new line is below the last row, so the view scrolls up one line and the caret
            // stays on the bottom row.
            if (this.cursorY > bottomY) {
                // Beyond bottom edge - scroll
                this.lineStartIndex = this.cursorIndex;
                this.lineStartIndex++;
                this.lineStartX = this.leftX;
                this.navX = this.lineStartX;
                clearEditArea(g);
                onPageStart(g);
                if (buffer[this.cursorIndex] != '\f') {
                    this.cursorX = this.lineStartX;
                    if (buffer[this.cursorIndex] != '\r') {
                        this.cursorX += smallFont.charWidth(buffer[this.lineStartIndex]);
                    }
                    this.cursorY -= smallFont.getHeight();
                }
            } else if (this.lineStartX != this.leftX) {
                // Scrolled right - need to scroll back and redraw
                this.lineStartX = this.leftX;
                this.cursorX = this.lineStartX;
                this.scanIndex = this.cursorIndex;
                this.lineY = this.cursorY;
                drawLines(g);
            } else if (buffer[this.cursorIndex] != '\f') {
                this.cursorX = this.lineStartX;
                if (buffer[this.cursorIndex] != '\r') {
                    this.cursorX += smallFont.charWidth(buffer[this.walkIndex]);
                }
            }

            this.lineNumber++;
            // Every path above leaves lineStartX at leftX, so the step count is reset to match.
            wrapOffset = 0;
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }

        // Not at end of line
        this.lineX = this.cursorX + smallFont.charWidth(buffer[this.cursorIndex]);
        // The next character would end past rightX, so the view scrolls left one step and the
        // caret x comes from the redraw.
        if (this.lineX > this.rightX) {
            // Scroll the view one step to the right
            this.lineStartX -= charWidthUnit;
            wrapOffset++;
            scrollForward(g);
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        this.cursorX += smallFont.charWidth(buffer[this.cursorIndex]);
    }

    /**
     * Repaints the view at the current horizontal scroll, anchored on the caret row, the same way
     * as drawLines.
     */
    final void scrollForward(Graphics g) {
        this.scanIndex = this.cursorIndex;
        this.lineY = this.cursorY;
        clearEditArea(g);
        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        while (this.lineY >= this.topEdge && buffer[this.scanIndex] != '\t') {
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
            this.lineY -= smallFont.getHeight();
            if (buffer[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
        }

        if (buffer[this.scanIndex] == '\t') {
            this.scanIndex++;
        } else {
            this.scanIndex++;
            this.scanIndex++;
        }
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && buffer[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                if (this.scanIndex == this.cursorIndex) {
                    this.cursorX = this.lineX;
                }
                this.scanIndex++;
            }
            if (buffer[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Deletes the character at cursorIndex, the one left of the caret. Deleting a break joins the
     * caret's line onto the previous one.
     */
    public final void deleteChar(Graphics g) {
        if (this.pendingState == 1) {
            dispatchKeyLabel(g);
        }
        if (buffer[this.cursorIndex] == '\t') {
            return;
        }
        g.setFont(smallFont);

        if (caretVisible) {
            toggleCursor(g);
        }
        clearScratch();

        // Deleting a break means one fewer line. If the view had been scrolled down, it moves up
        // one line so the joined line keeps its screen row. Otherwise the caret moves up a row.
        if (buffer[this.cursorIndex] == '\r') {
            this.lineNumber--;
            this.lineCount--;
            // scrollLine is decremented before the test and incremented back below when the view
            // was at the top.
            if (--scrollLine >= 0) {
                previousLine();
                this.maxScroll = this.lineCount - this.visibleLines + 2;
                SeldeNor.Helper.drawVerticalScroll(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                reflowAtCursor(g);
                removeLine();
                SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
                return;
            }
            // cursorX is the end of the previous line at the current scroll. lineX is the same end
            // measured unscrolled, to decide whether a horizontal scroll is needed.
            this.cursorY -= smallFont.getHeight();
            scrollLine++;
            this.scanIndex2 = this.cursorIndex - 1;
            this.cursorX = this.lineStartX;
            this.lineX = this.leftX;
            while (buffer[this.scanIndex2] != '\t' && buffer[this.scanIndex2] != '\r') {
                this.cursorX += smallFont.charWidth(buffer[this.scanIndex2]);
                this.lineX += smallFont.charWidth(buffer[this.scanIndex2]);
                this.scanIndex2--;
            }
            if (this.lineX > this.rightX) {
                reflowAtCursor(g);
                this.maxScroll = this.lineCount - this.visibleLines + 2;
                SeldeNor.Helper.drawVerticalScroll(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                removeLine();
                SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
                return;
            }
            removeCharAt(g);
            this.maxScroll = this.lineCount - this.visibleLines + 2;
            SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    this.maxScroll, scrollLine);
            removeLine();
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        g.setClip(0, 0, Layout.width, Layout.height);
        updateLineCounts();
        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
        // The deleted character starts left of leftX, so the view scrolls right one step while
        // deleting.
        this.lineX = this.cursorX - smallFont.charWidth(buffer[this.cursorIndex]);
        if (this.lineX < this.leftX) {
            scrollLeft(g);
            return;
        }
        removeCharAt(g);
    }

    /**
     * Deletes the character at cursorIndex, scrolls the view right one step and redraws. The tail
     * is staged in lineBuffer, then copied back one place to the left.
     */
    final void scrollLeft(Graphics g) {
        this.cursorIndex--;
        this.insertIndex = this.cursorIndex + 1;
        this.saveCursorX = this.cursorX;
        this.saveCursorY = this.cursorY;
        this.scanIndex2 = this.insertIndex + 1;
        this.bufIndex = 0;
        this.lineX = this.saveCursorX;

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        while (buffer[this.scanIndex2] != '\f') {
            lineBuffer[this.bufIndex] = buffer[this.scanIndex2];
            this.bufIndex++;
            this.scanIndex2++;
        }

        lineBuffer[this.bufIndex] = buffer[this.scanIndex2];
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex - 1;
        this.bufIndex = 0;

        while (lineBuffer[this.bufIndex] != '\f') {
            this.writeIndex++;
            buffer[this.writeIndex] = lineBuffer[this.bufIndex];
            this.bufIndex++;
        }

        this.writeIndex++;
        buffer[this.writeIndex] = '\f';
        this.scanIndex = this.cursorIndex;
        this.lineY = this.cursorY;
        // Moves in step with wrapOffset.
        this.lineStartX += charWidthUnit;
        wrapOffset--;
        clearEditArea(g);

        while (this.lineY >= this.topEdge && buffer[this.scanIndex] != '\t') {
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
            this.lineY -= smallFont.getHeight();
            if (buffer[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
        }

        if (buffer[this.scanIndex] == '\t') {
            this.scanIndex++;
        } else {
            this.scanIndex++;
            this.scanIndex++;
        }
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && buffer[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                if (this.scanIndex == this.cursorIndex) {
                    this.cursorX = this.lineX;
                }
                this.scanIndex++;
            }
            if (buffer[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Deletes the character at cursorIndex and repaints only from the caret onwards.
     */
    final void removeCharAt(Graphics g) {
        if (buffer[this.cursorIndex] != '\r') {
            this.cursorX -= smallFont.charWidth(buffer[this.cursorIndex]);
        }

        this.cursorIndex--;
        this.insertIndex = this.cursorIndex + 1;
        this.saveCursorX = this.cursorX;
        this.saveCursorY = this.cursorY;
        // The old tail is erased character by character before the shift, while its widths can
        // still be measured.
        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        this.bufIndex = this.insertIndex;

        // Erase the old text after the cursor
        while (buffer[this.bufIndex] != '\f' && this.lineY <= bottomY) {
            while (buffer[this.bufIndex] != '\f' && buffer[this.bufIndex] != '\r') {
                g.setColor(Config.background);
                g.fillRect(this.lineX, this.lineY, smallFont.charWidth(buffer[this.bufIndex]),
                        smallFont.getHeight());
                this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
                this.bufIndex++;
            }
            if (buffer[this.bufIndex] == '\f') {
                break;
            }
            this.lineX = this.lineStartX;
            this.bufIndex++;
            this.lineY += smallFont.getHeight();
        }

        g.setClip(0, 0, Layout.width, Layout.height);
        // The tail from one past the deleted character is staged in lineBuffer and copied back
        // starting at the deleted slot.
        this.scanIndex2 = this.insertIndex + 1;
        this.bufIndex = 0;
        this.lineX = this.saveCursorX;

        while (buffer[this.scanIndex2] != '\f') {
            lineBuffer[this.bufIndex] = buffer[this.scanIndex2];
            this.bufIndex++;
            this.scanIndex2++;
        }

        lineBuffer[this.bufIndex] = buffer[this.scanIndex2];
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex - 1;
        this.bufIndex = 0;

        while (lineBuffer[this.bufIndex] != '\f') {
            this.writeIndex++;
            buffer[this.writeIndex] = lineBuffer[this.bufIndex];
            this.bufIndex++;
        }

        this.writeIndex++;
        buffer[this.writeIndex] = '\f';
        drawFrom(g, this.insertIndex);
    }

    /**
     * Draws from startIndex at the saved caret position to bottomY. Later rows start at
     * lineStartX.
     */
    final void drawFrom(Graphics g, int startIndex) {
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        this.bufIndex = startIndex;

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        while (buffer[this.bufIndex] != '\f' && this.lineY <= bottomY) {
            while (buffer[this.bufIndex] != '\f' && buffer[this.bufIndex] != '\r') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
                this.bufIndex++;
            }

            if (buffer[this.bufIndex] == '\f') {
                g.setClip(0, 0, Layout.width, Layout.height);
                return;
            }

            this.lineX = this.lineStartX;
            this.bufIndex++;
            this.lineY += smallFont.getHeight();
        }

        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Deletes the character at cursorIndex, then works out the horizontal scroll that keeps the
     * new caret visible and redraws the whole view from lineStart.
     */
    private void reflowAtCursor(Graphics g) {
        this.cursorX = this.lineStartX;
        this.cursorIndex--;
        this.insertIndex = this.cursorIndex + 1;
        this.saveCursorX = this.cursorX;
        this.saveCursorY = this.cursorY;
        this.scanIndex2 = this.insertIndex + 1;
        this.bufIndex = 0;
        this.lineX = this.saveCursorX;

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        while (buffer[this.scanIndex2] != '\f') {
            lineBuffer[this.bufIndex] = buffer[this.scanIndex2];
            this.bufIndex++;
            this.scanIndex2++;
        }

        lineBuffer[this.bufIndex] = buffer[this.scanIndex2];
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex - 1;
        this.bufIndex = 0;

        while (lineBuffer[this.bufIndex] != '\f') {
            this.writeIndex++;
            buffer[this.writeIndex] = lineBuffer[this.bufIndex];
            this.bufIndex++;
        }

        this.writeIndex++;
        buffer[this.writeIndex] = '\f';
        this.scanIndex = this.cursorIndex;

        while (buffer[this.scanIndex] != '\t' && buffer[this.scanIndex] != '\r') {
            this.scanIndex--;
        }

        this.scanIndex++;
        this.walkIndex = this.scanIndex;
        this.lineStartX = this.leftX;
        this.lineX = this.lineStartX;
        wrapOffset = 0;

        // Find the horizontal scroll needed to show the cursor
        while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
            // Restarts the walk one step further left each time the pen passes rightX, and stops
            // once the caret character is measured.
            this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
            if (this.lineX > this.rightX) {
                this.lineStartX -= charWidthUnit;
                wrapOffset++;
                this.lineX = this.lineStartX;
                this.scanIndex = this.walkIndex;
                continue;
            }
            if (this.scanIndex == this.cursorIndex) {
                break;
            }
            this.scanIndex++;
        }

        clearEditArea(g);
        this.scanIndex = lineStart;
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && buffer[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                if (this.scanIndex == this.cursorIndex) {
                    this.cursorX = this.lineX;
                }
                this.scanIndex++;
            }
            if (buffer[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        // A caret on a break is at the start of its line.
        if (buffer[this.cursorIndex] == '\r') {
            this.cursorX = this.leftX;
        }
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Redraws the view from lineStart after a scroll caused by an insert. cursorIndex first moves
     * onto the new character, so cursorX ends after it.
     */
    private void redrawFromNext(Graphics g) {
        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        this.cursorIndex++;
        this.scanIndex = lineStart;
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && buffer[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (buffer[this.scanIndex] != '\r' && buffer[this.scanIndex] != '\f') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.scanIndex]);
                if (this.scanIndex == this.cursorIndex) {
                    this.cursorX = this.lineX;
                }
                this.scanIndex++;
            }
            if (buffer[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        if (buffer[this.cursorIndex] == '\r') {
            this.cursorX = this.leftX;
        }
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    private void drawCursorChar(Graphics g) {
        // Clears from the caret to the arrow column before redrawing, because the rest of the line
        // moves right by the new character's width.
        g.setColor(Config.background);
        g.fillRect(this.cursorX, this.cursorY,
                this.getWidth() - TextInputMIDlet.ArrowD.getWidth() - this.cursorX, smallFont.getHeight());

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        if (caretVisible) {
            toggleCursor(g);
        }
        // replacing means the character is final: it is drawn normally and the caret moves past
        // it. Otherwise it is a pending multi-tap letter and the caret stays in front of it.
        if (this.replacing) {
            g.setColor(Config.foreground);
            g.drawChar(buffer[this.bufIndex], this.cursorX, this.cursorY, 20);

            this.replacing = false;
            this.pendingState = 0;
            this.tapIndex = 0;
            this.cursorIndex++;
            this.cursorX += smallFont.charWidth(buffer[this.bufIndex]);
        } else if (this.skipDraw) {
            this.skipDraw = false;
        } else {
            // Show the pending multi-tap character highlighted
            g.setColor(Config.foreground);
            g.fillRect(this.cursorX, this.cursorY, smallFont.charWidth(buffer[this.bufIndex]), smallFont.getHeight());
            g.setColor(Config.background);
            g.drawChar(buffer[this.bufIndex], this.cursorX, this.cursorY, 20);
            g.setColor(Config.foreground);
        }

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);
        // lineX must already equal the caret x here. Callers set it from saveCursorX.
        this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
        this.bufIndex++;

        while (buffer[this.bufIndex] != '\r' && buffer[this.bufIndex] != '\f') {
            g.setColor(Config.foreground);
            g.drawChar(buffer[this.bufIndex], this.lineX, this.cursorY, 20);
            this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
            this.bufIndex++;
        }

        g.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Scrolls the view up one line. The caller has moved cursorY one row past bottomY, so lineY
     * starts one row up, and the line at lineStartIndex is drawn on the bottom row. The character
     * just before lineStartIndex must be a break.
     */
    final void onPageStart(Graphics g) {
        // Scroll down one line: draw the new bottom line, then the lines above it
        this.scanIndex = this.lineStartIndex;
        this.lineY = this.cursorY - smallFont.getHeight();
        this.lineX = this.lineStartX;

        g.setClip(this.leftX, this.topEdge, this.rightX - this.leftX, this.bottomEdge - this.topEdge);

        this.bufIndex = this.scanIndex;
        while (buffer[this.bufIndex] != '\f' && buffer[this.bufIndex] != '\r') {
            g.setColor(Config.foreground);
            g.drawChar(buffer[this.bufIndex], this.lineX, bottomY, 20);
            this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
            this.bufIndex++;
        }

        this.lineY -= smallFont.getHeight();
        // From the bottom line's start, two back is the last character of the line above.
        this.scanIndex -= 2;

        while (this.lineY >= this.topEdge) {
            this.lineX = this.lineStartX;
            this.backIndex = this.scanIndex;
            while (buffer[this.backIndex] != '\t' && buffer[this.backIndex] != '\r') {
                this.backIndex--;
            }
            this.scanIndex = this.backIndex - 1;
            this.backIndex++;
            this.bufIndex = this.backIndex;
            while (buffer[this.bufIndex] != '\f' && buffer[this.bufIndex] != '\r') {
                g.setColor(Config.foreground);
                g.drawChar(buffer[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(buffer[this.bufIndex]);
                this.bufIndex++;
            }
            this.lineY -= smallFont.getHeight();
            this.backIndex = this.scanIndex;
        }

        g.setClip(0, 0, Layout.width, Layout.height);
        scrollLine++;
        nextLine();
        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
    }

    /**
     * Compact mode has only the bottom soft-key row. Otherwise the keypad runs from barY to one
     * row below lineBottomY.
     */
    final boolean isPointerInKeypad() {
        if (SeldeNor.SharedData.compactMode && this.pointerY > Layout.height - smallFont.getHeight()) {
            return true;
        }
        if (this.pointerY >= this.barY && this.pointerY <= this.lineBottomY + smallFont.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Moves lineStart to the first index of the next line. Returns false and leaves it alone when
     * lineStart is on the last line.
     */
    private boolean nextLine() {
        this.walkIndex = lineStart;
        while (buffer[this.walkIndex] != '\f' && buffer[this.walkIndex] != '\r') {
            this.walkIndex++;
        }
        if (buffer[this.walkIndex] == '\f') {
            return false;
        }
        this.walkIndex++;
        lineStart = this.walkIndex;
        return true;
    }

    /**
     * One step of the down arrow. It refuses when nothing can scroll, when scrollLine is already
     * maxScroll - 1 (with maxScroll 4, scrollLine stops at 3), or on the last line.
     */
    private boolean scrollForward2(Graphics g) {
        this.walkIndex = lineStart;
        if (this.maxScroll == 0) {
            return false;
        }
        if (scrollLine == this.maxScroll - 1) {
            return false;
        }
        while (buffer[this.walkIndex] != '\f' && buffer[this.walkIndex] != '\r') {
            this.walkIndex++;
        }
        if (buffer[this.walkIndex] == '\f') {
            return false;
        }
        this.walkIndex++;
        lineStart = this.walkIndex;
        scrollLine++;
        // The caret is erased before the text moves, then its row follows its line up.
        if (caretVisible) {
            toggleCursor(g);
        }
        this.cursorY -= smallFont.getHeight();
        return true;
    }

    /**
     * Moves lineStart to the first index of the previous line. Returns false on the first line. An
     * empty line starts at its own break.
     */
    private boolean previousLine() {
        this.walkIndex = lineStart;
        this.walkIndex--;
        if (buffer[this.walkIndex] == '\t') {
            return false;
        }
        // Runs at least once to get past the break that ends the previous line.
        do {
            this.walkIndex--;
        } while (buffer[this.walkIndex] != '\t' && buffer[this.walkIndex] != '\r');

        this.walkIndex++;
        lineStart = this.walkIndex;
        return true;
    }

    /**
     * One step of the up arrow. It mirrors scrollForward2 and moves the caret row down with its
     * line.
     */
    private boolean scrollBackVisual(Graphics g) {
        this.walkIndex = lineStart;
        this.walkIndex--;
        if (buffer[this.walkIndex] == '\t') {
            return false;
        }
        do {
            this.walkIndex--;
        } while (buffer[this.walkIndex] != '\t' && buffer[this.walkIndex] != '\r');

        this.walkIndex++;
        lineStart = this.walkIndex;
        scrollLine--;
        if (caretVisible) {
            toggleCursor(g);
        }
        this.cursorY += smallFont.getHeight();
        return true;
    }

    /**
     * Shows more of the line's left part: the text moves right by one step. It is held at leftX
     * and returns false there without changing anything.
     */
    private boolean scrollRight(Graphics g) {
        this.lineStartX += charWidthUnit;
        if (this.lineStartX > this.leftX) {
            this.lineStartX = this.leftX;
            return false;
        }
        wrapOffset--;
        if (caretVisible) {
            toggleCursor(g);
        }
        this.cursorX += charWidthUnit;
        return true;
    }

    /**
     * Shows more of the right part. The smallest start is leftX - maxLineOffset() * charWidthUnit.
     * With leftX 6, an offset of 3 and a step of 6, that is -12.
     */
    private boolean scrollLeft2(Graphics g) {
        this.lineStartX -= charWidthUnit;
        if (this.lineStartX < this.leftX - maxLineOffset() * charWidthUnit) {
            this.lineStartX += charWidthUnit;
            return false;
        }
        wrapOffset++;
        if (caretVisible) {
            toggleCursor(g);
        }
        this.cursorX -= charWidthUnit;
        return true;
    }

    /**
     * While the menu is open, every tap is consumed. A tap on the back label at bottom right
     * closes the menu, and a tap on an item requests an abort.
     */
    public final boolean handleMenuPointer(Graphics g) {
        if (Navigation.open) {
            boolean inBottomBar = this.pointerY >= Layout.height - smallFont.getHeight();
            boolean inRightSide = this.pointerX >= Layout.width
                    - smallFont.stringWidth(SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex]);
            if (inBottomBar & inRightSide) {
                Navigation.open = false;
                this.pendingState = 0;
                this.replacing = false;
                this.needsRedraw = false;
                drawGrid(g);
                return true;
            }

            if (!Navigation.hitTest(this.pointerY)) {
                return true;
            }
            this.abortRequested = true;
            return true;
        }
        return false;
    }

    /**
     * A tap is checked in order: pause, scroll arrows, menu, symbol grid or keypad, then the text
     * area.
     */
    public final void handlePointerReleased(Graphics g) {
        if (this.paused) {
            boolean inBottomBar = this.pointerY >= Layout.height - smallFont.getHeight();
            boolean inRightSide = this.pointerX >= Layout.width
                    - smallFont.stringWidth(SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex]);
            if (inBottomBar & inRightSide) {
                this.paused = false;
                this.pendingState = 0;
                this.replacing = false;
                this.needsRedraw = false;
                drawGrid(g);
            }
            return;
        }

        g.setFont(smallFont);
        boolean handled;

        // Check scroll arrows
        arrows: {
            // Right column: up arrow at the top, down arrow just above the horizontal bar.
            if (this.pointerX >= this.getWidth() - TextInputMIDlet.ArrowU.getWidth()) {
                if (this.pointerY >= this.topEdge
                        && this.pointerY <= this.topEdge + TextInputMIDlet.ArrowU.getHeight()) {
                    if (scrollBackVisual(g)) {
                        this.pressMode = this.keyCodes.up;
                        this.keyCode = this.keyCodes.up;
                        SeldeNor.Helper.scrollX = Layout.width - TextInputMIDlet.ArrowU.getWidth();
                        SeldeNor.Helper.scrollY = this.topEdge;
                        SeldeNor.Helper.activeArrow = TextInputMIDlet.ArrowU;
                        drawFractionKey(g, lineStart);
                        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge,
                                this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, SeldeNor.Helper.scrollY,
                                TextInputMIDlet.ArrowU_Active);
                        handled = true;
                        break arrows;
                    }
                    handled = false;
                    break arrows;
                }
                // walkIndex is borrowed here as a y coordinate.
                this.walkIndex = this.barY - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
                if (this.pointerY >= this.walkIndex
                        && this.pointerY <= this.walkIndex + TextInputMIDlet.ArrowD.getHeight()) {
                    if (scrollForward2(g)) {
                        this.pressMode = this.keyCodes.down;
                        this.keyCode = this.keyCodes.down;
                        drawFractionKey(g, lineStart);
                        SeldeNor.Helper.scrollX = Layout.width - TextInputMIDlet.ArrowD.getWidth();
                        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                                - TextInputMIDlet.ArrowD.getHeight();
                        SeldeNor.Helper.activeArrow = TextInputMIDlet.ArrowD;
                        SeldeNor.Helper.drawVerticalScroll(g, this.topEdge,
                                this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                        SeldeNor.Helper.drawImage(g, SeldeNor.Helper.scrollX, SeldeNor.Helper.scrollY,
                                TextInputMIDlet.ArrowD_Active);
                        handled = true;
                        break arrows;
                    }
                    handled = false;
                    break arrows;
                }
            }

            // A tap in the right column that misses both vertical arrows falls through to here, so
            // the right arrow in the bottom corner is still reached.
            this.walkIndex = this.barY - TextInputMIDlet.ArrowR.getHeight();
            if (this.pointerY >= this.walkIndex && this.pointerY <= this.barY) {
                // The left arrow moves the text right, so it calls scrollRight, and pressMode
                // records that for renderDirty.
                if (this.pointerX <= TextInputMIDlet.ArrowR.getWidth()) {
                    if (scrollRight(g)) {
                        this.pressMode = this.keyCodes.right;
                        this.keyCode = this.keyCodes.left;
                        drawFractionKey(g, lineStart);
                        SeldeNor.Helper.scrollX = 0;
                        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowL.getHeight();
                        SeldeNor.Helper.activeArrow = TextInputMIDlet.ArrowL;
                        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                                maxLineOffset(), wrapOffset);
                        SeldeNor.Helper.drawImage(g, 0, SeldeNor.Helper.scrollY,
                                TextInputMIDlet.ArrowL_Active);
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else if (this.pointerX >= this.getWidth() - TextInputMIDlet.ArrowR.getWidth()) {
                    if (scrollLeft2(g)) {
                        this.pressMode = this.keyCodes.left;
                        this.keyCode = this.keyCodes.right;
                        drawFractionKey(g, lineStart);
                        SeldeNor.Helper.scrollX = Layout.width - TextInputMIDlet.ArrowR.getWidth();
                        SeldeNor.Helper.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
                        SeldeNor.Helper.activeArrow = TextInputMIDlet.ArrowR;
                        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                                maxLineOffset(), wrapOffset);
                        SeldeNor.Helper.drawImage(g, Layout.width - TextInputMIDlet.ArrowR.getWidth(),
                                SeldeNor.Helper.scrollY, TextInputMIDlet.ArrowR_Active);
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        }

        if (handled) {
            this.touchHandled = true;
            return;
        }

        if (handleMenuPointer(g)) {
            return;
        }

        if (this.visible) {
            if (this.entryTarget) {
                // With the grid open, a tap above the soft-key row picks the cell and inserts its
                // symbol. A tap on the back label leaves without inserting.
                if (this.pointerY < Layout.height - smallFont.getHeight()) {
                    selectCellAt(g, 0, 0, this.cellH, this.cellW);
                    this.targetIndex = this.highlightIndex;
                    closeGrid(g);
                    this.entryTarget = false;
                    return;
                }
                if (this.pointerX > Layout.width
                        - smallFont.stringWidth(SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex])) {
                    resetAndRedraw(g);
                    this.entryTarget = false;
                    return;
                }
                return;
            }

            if (isPointerInKeypad()) {
                if (!SeldeNor.SharedData.compactMode && this.pointerY >= this.barY
                        && this.pointerY <= this.lineBottomY && this.pointerX > this.gridLeft
                        && this.pointerX < Layout.width - this.gridLeft) {
                    selectCellAt(g, 0, this.gridY, this.cellH, this.cellW);
                    return;
                }
                if (this.pointerX <= smallFont
                        .stringWidth(SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex])) {
                    this.keyCode = this.keyCodes.menu;
                    handleKeyPress(g);
                }
                return;
            }
        }

        if (caretVisible) {
            toggleCursor(g);
        }

        // Check if pointer is in editing area
        if (this.pointerY >= this.topEdge && this.pointerY <= this.bottomEdge && this.pointerX >= 0
                && this.pointerX <= Layout.width - TextInputMIDlet.ArrowU.getWidth()) {

            // Find which line was tapped
            int tappedY = this.topEdge;
            // Finds the text row under the pointer. Rows are one font height apart from topEdge to
            // bottomY.
            boolean lineFound = false;
            for (; tappedY <= bottomY; tappedY += smallFont.getHeight()) {
                if (this.pointerY >= tappedY && this.pointerY < tappedY + smallFont.getHeight()) {
                    lineFound = true;
                    break;
                }
            }

            if (lineFound) {
                // Find which character was tapped within that line
                int index = lineStart;
                // Walks the visible lines from lineStart one row at a time until reaching the
                // tapped row. The inner loop skips to the line's end.
                int rowY = this.topEdge;
                for (; rowY <= bottomY && buffer[index] != '\f'; index++, rowY += smallFont.getHeight()) {
                    for (; buffer[index] != '\r' && buffer[index] != '\f'; index++) {
                    }

                    if (rowY == tappedY) {
                        this.cursorY = tappedY;
                        // pos is walked back to the '\r' or '\t' before the tapped line.
                        int pos = index - 1;
                        int startX = this.leftX;
                        int wraps = 0;
                        boolean hit = false;
                        for (; buffer[pos] != '\r' && buffer[pos] != '\t'; pos--) {
                        }
                        boolean keepView;

                        // A tap on the left half of the first character of an unscrolled line puts
                        // the caret before it. With leftX 6 and a first character 8 px wide, that
                        // means x below 10.
                        if (!((this.pointerX < this.leftX + smallFont.charWidth(buffer[pos + 1]) / 2)
                                & (this.lineStartX == this.leftX))) {
                            pos++;
                            int charIndex = pos;
                            int charX = this.lineStartX;
                            while (true) {
                                if (buffer[charIndex] == '\r' || buffer[charIndex] == '\f') {
                                    // No character was hit and the line end is visible, so the
                                    // caret goes to the end. If the whole line lies left of the
                                    // view, the scroll is recomputed to show its end.
                                    if (charX >= this.leftX && !hit) {
                                        this.cursorX = charX;
                                        this.cursorIndex = charIndex - 1;
                                        recountLines();
                                        keepView = true;
                                        break;
                                    }
                                    if (hit) {
                                        recountLines();
                                        keepView = true;
                                        break;
                                    }
                                    // The line end is left of the view: recompute the horizontal scroll
                                    int wrapIndex = pos;
                                    int wrapX = startX;
                                    while (buffer[wrapIndex] != '\r' && buffer[wrapIndex] != '\f') {
                                        if ((wrapX += smallFont.charWidth(buffer[wrapIndex]))
                                                > Layout.width - TextInputMIDlet.ArrowU.getWidth()) {
                                            startX -= charWidthUnit;
                                            wraps++;
                                            wrapX = startX;
                                            wrapIndex = pos;
                                            continue;
                                        }
                                        wrapIndex++;
                                    }
                                    this.lineStartX = startX;
                                    wrapOffset = wraps;
                                    this.cursorX = wrapX;
                                    this.cursorIndex = wrapIndex - 1;
                                    keepView = false;
                                    break;
                                }
                                // A tap at or left of leftX puts the caret before the first
                                // character that is fully visible.
                                if (this.pointerX <= this.leftX && charX >= this.leftX) {
                                    this.cursorX = charX;
                                    this.cursorIndex = charIndex - 1;
                                    recountLines();
                                    keepView = true;
                                    break;
                                }
                                // A tap inside a visible character puts the caret after it. The
                                // walk continues to the line end before deciding.
                                if (this.pointerX > charX
                                        && ((this.pointerX <= charX + smallFont.charWidth(buffer[charIndex]))
                                                & (charX >= this.leftX))) {
                                    this.cursorX = charX + smallFont.charWidth(buffer[charIndex]);
                                    this.cursorIndex = charIndex;
                                    hit = true;
                                }
                                charX += smallFont.charWidth(buffer[charIndex]);
                                charIndex++;
                            }
                        } else {
                            // Tapped before the first character of the line
                            this.cursorX = this.leftX;
                            this.cursorIndex = pos;
                            recountLines();
                            keepView = true;
                        }

                        if (!keepView) {
                            reflowAtCursor(g);
                            recountLines();
                            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                                    maxLineOffset(), wrapOffset);
                            return;
                        }
                        return;
                    }

                    if (buffer[index] == '\f') {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Multi-tap letter entry: each digit key cycles through its string in keyLetters. The first
     * tap places a letter as pending, the same key again replaces it with the next one, and a
     * different key commits it and starts a new one.
     */
    final void appendDigit(Graphics g, char key) {
        if (this.pendingState == 0) {
            this.tapIndex = 0;
            this.digitIndex = this.keyCode - '0';
            this.pendingChar = SeldeNor.SharedData.keyLetters[this.digitIndex].charAt(this.tapIndex);

            if (caretVisible) {
                toggleCursor(g);
            }
            this.replacing = false;

            if (SeldeNor.SharedData.compactMode) {
                commitCharacter(g);
            } else {
                paintLine(g);
            }

            this.pendingState = 1;
            this.lastKey2 = key;
        } else if (key == this.lastKey2 && this.pendingState == 1) {
            // Same key pressed again: cycle to the next letter
            this.tapIndex++;
            // Wraps to the first letter after the last. With 4 letters the taps cycle 0, 1, 2, 3,
            // 0.
            if (this.tapIndex >= SeldeNor.SharedData.keyLetters[this.digitIndex].length()) {
                this.tapIndex = 0;
            }

            this.digitIndex = this.keyCode - '0';
            this.pendingChar = SeldeNor.SharedData.keyLetters[this.digitIndex].charAt(this.tapIndex);
            this.replacing = false;

            if (SeldeNor.SharedData.compactMode) {
                commitCharacter(g);
            } else {
                paintLine(g);
            }
        } else {
            // Another key: commit the pending letter and start a new one
            this.replacing = true;
            // The pending letter is committed before the new key's first letter is placed.
            if (SeldeNor.SharedData.compactMode) {
                commitCharacter(g);
            } else {
                paintLine(g);
            }

            this.tapIndex = 0;
            this.digitIndex = this.keyCode - '0';
            this.pendingChar = SeldeNor.SharedData.keyLetters[this.digitIndex].charAt(this.tapIndex);

            if (caretVisible) {
                toggleCursor(g);
            }
            this.replacing = false;

            if (SeldeNor.SharedData.compactMode) {
                commitCharacter(g);
            } else {
                paintLine(g);
            }

            this.pendingState = 1;
            this.lastKey2 = key;
        }
    }

    /**
     * Inserts a character that is never cycled. Any pending letter is committed first, so ch goes
     * after it.
     */
    final void appendChar(Graphics g, char ch) {
        this.tapIndex = 0;
        if (this.pendingState == 1) {
            if (this.keyTimer != null) {
                this.keyTimer.cancel();
            }
            this.replacing = true;

            commitCharacter(g);
            this.pendingChar = ch;

            if (caretVisible) {
                toggleCursor(g);
            }
            commitCharacter(g);
            this.replacing = false;
        } else {
            this.pendingChar = ch;
            if (caretVisible) {
                toggleCursor(g);
            }
            commitCharacter(g);
            this.replacing = false;
        }
    }

    /**
     * Places pendingChar at the caret, either as a final character or as a pending multi-tap
     * letter. Does nothing while the menu is open or once the buffer is full.
     */
    private void commitCharacter(Graphics g) {
        if (Navigation.open) {
            return;
        }

        int charCount;
        if ((charCount = loadKeyLabel()) >= 3999) {
            return;
        }

        // These characters are never cycled by repeated taps. They are committed at once, which
        // also cancels any pending multi-tap state for this call. In editMode every character is
        // handled this way.
        if (this.pendingChar == SeldeNor.SharedData.starChar || this.pendingChar == SeldeNor.SharedData.poundChar
                || this.pendingChar == decimalSymbol.charAt(0) || this.pendingChar == this.spaceChar
                || this.pendingChar == '\r' || SeldeNor.SharedData.editMode) {
            this.pendingState = 0;
            this.replacing = true;
            this.saveCursorX = this.cursorX;
            this.saveCursorY = this.cursorY;
            clearScratch();
        } else if (this.pendingState == 0) {
            this.pendingIndex = this.cursorIndex;
            this.saveCursorX = this.cursorX;
            this.saveCursorY = this.cursorY;
            clearScratch();
            this.replacing = false;
        }

        // A pending letter is not yet counted in cursorIndex or cursorX. Putting the caret back
        // where the letter was first typed makes the write below land on that letter.
        if (this.pendingState == 1) {
            this.cursorIndex = this.pendingIndex;
            this.cursorX = this.saveCursorX;
            this.cursorY = this.saveCursorY;
        }

        // Finishing a pending letter: it is rewritten as it stands, drawn in normal colours and
        // the caret moves past it.
        if (this.pendingState == 1 && this.replacing) {
            drawCommitted(g);
            this.pendingState = 0;
            this.replacing = false;
            return;
        }

        // Second tap on the same key while a letter is pending. lineBuffer still holds what the
        // first tap built: the letter in slot 0, then the old tail and '\f'. drawCommitted puts
        // the new letter in slot 0 and writes the same run back at insertIndex, so the pending
        // letter is replaced rather than a second one inserted.
        if (this.pendingState == 1 && this.lastKeyCode == this.prevKeyCode) {
            drawCommitted(g);
            return;
        }

        // Builds lineBuffer as the new character, then everything after the caret, then the '\f'.
        // Going through this copy avoids overwriting tail characters that have not been read yet
        // when the text shifts right by one.
        this.walkIndex = this.cursorIndex;
        this.walkIndex++;
        this.insertIndex = this.walkIndex;
        lineBuffer[0] = this.pendingChar;
        this.bufIndex = 1;

        while (this.buffer[this.walkIndex] != '\f') {
            lineBuffer[this.bufIndex] = this.buffer[this.walkIndex];
            this.bufIndex++;
            this.walkIndex++;
        }
        lineBuffer[this.bufIndex] = this.buffer[this.walkIndex];
        drawCommitted(g);
        this.prevKeyCode = this.lastKeyCode;
    }

    /**
     * Same as renderText, except a character crossing the arrow column scrolls the view only when
     * it is final. A pending letter only triggers the full redraw.
     */
    private void drawCommitted(Graphics g) {
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex;
        lineBuffer[0] = this.pendingChar;
        this.bufIndex = 0;

        if (lineBuffer[0] == '\r') {
            this.lineCount++;
            wrapOffset = 0;
            insertLineBreak();
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            this.cursorIndex++;
            this.lineX = 0;
            this.bufIndex = 1;
            buffer[this.writeIndex] = '\r';
            this.writeIndex++;
            this.insertedIndex = this.insertIndex;
        }

        while (lineBuffer[this.bufIndex] != '\f') {
            if (lineBuffer[this.bufIndex] == '\r') {
                buffer[this.writeIndex] = '\r';
                this.lineX = 0;
            } else {
                buffer[this.writeIndex] = lineBuffer[this.bufIndex];
            }
            if (this.bufIndex == 0) {
                this.insertedIndex = this.writeIndex;
            }
            this.writeIndex++;
            this.bufIndex++;
        }
        buffer[this.writeIndex] = '\f';

        g.setFont(smallFont);
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        this.bufIndex = this.insertedIndex;
        this.scanIndex = this.bufIndex;
        this.scanIndex2 = this.cursorY;

        if (buffer[this.bufIndex] == '\r') {
            this.walkIndex = this.bufIndex - 1;
            handleNewLine(g);
            return;
        }

        this.tmpY = this.cursorX + smallFont.charWidth(buffer[this.bufIndex]);
        if (this.tmpY > getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
            this.skipDraw = true;
            if (this.replacing) {
                this.lineStartX -= charWidthUnit;
                wrapOffset++;
            }
            clearEditArea(g);
            redrawFromNext(g);
            updateLineCounts();
            SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        drawCursorChar(g);
        updateLineCounts();
        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
    }

    /**
     * Recomputes lineWraps for the caret's line, stored at lineNumber, with the same
     * restart-on-overflow measurement as layoutKeypad.
     */
    private void updateLineCounts() {
        int[] wrapCount = this.lineWraps;
        int targetLine = this.lineNumber;
        int startIdx;
        for (startIdx = this.cursorIndex; buffer[startIdx] != '\r' && buffer[startIdx] != '\t'; startIdx--) {
        }
        startIdx++;
        int idx = startIdx;
        int wrapX;
        int penX = wrapX = this.leftX;
        int wraps = 0;
        while (buffer[idx] != '\r' && buffer[idx] != '\f') {
            if ((penX += smallFont.charWidth(buffer[idx])) > Layout.width - TextInputMIDlet.ArrowU.getWidth()) {
                wrapX -= charWidthUnit;
                wraps++;
                penX = wrapX;
                idx = startIdx;
                continue;
            }
            idx++;
        }
        wrapCount[targetLine] = wraps;
    }

    /**
     * lineNumber is 1 plus the number of breaks from index 1 up to and including cursorIndex. For
     * "ab\rcd", where c is at index 4, both cursorIndex 3 and 4 give line 2.
     */
    private void recountLines() {
        int idx = 1;
        this.lineNumber = 1;
        while (true) {
            if (buffer[idx] != '\r' && buffer[idx] != '\f') {
                if (idx == this.cursorIndex) {
                    return;
                }
                idx++;
                continue;
            }
            if (buffer[idx] != '\r') {
                return;
            }
            this.lineNumber++;
            if (idx == this.cursorIndex) {
                return;
            }
            idx++;
        }
    }

    /**
     * Returns the text with '\r' turned into '\n', without the markers.
     */
    public final String getText() {
        String result = "";
        for (int i = 1; buffer[i] != '\f'; i++) {
            if (buffer[i] == '\r') {
                result += '\n';
            } else {
                result += buffer[i];
            }
        }
        return result;
    }

    /**
     * Saves the editor layout for restoreState, then turns the whole screen into a 5 x 6 symbol
     * grid above the soft-key row.
     */
    public final void showCharGrid(Graphics g) {
        this.entryTarget = true;
        this.savedY = this.cursorY;
        this.savedX = this.cursorX;
        this.savedLeft = this.leftX;
        this.savedTop = this.topEdge;
        this.savedRight = this.rightX;
        this.savedBottom = this.bottomEdge;
        savedIndex = this.cursorIndex;
        this.savedScroll = this.lineStartX;
        this.savedBarTop = this.barTop;
        this.savedBarY = this.barY;
        this.savedListY = this.gridY;
        this.savedListBottom = this.lineBottomY;

        g.setColor(Config.background);
        g.fillRect(0, 0, Layout.width, Layout.height);

        this.leftX = 1;
        this.cursorX = this.leftX;
        this.topEdge = 0;
        this.cursorY = this.topEdge;
        this.barTop = 0;
        this.barY = 0;

        g.setFont(SeldeNor.SharedData.gridFont);

        this.gridY = 0;
        this.lineBottomY = Layout.height - smallFont.getHeight();

        g.setColor(Config.background);
        g.fillRect(0, Layout.height - smallFont.getHeight(), Layout.width, smallFont.getHeight());
        SeldeNor.StatusBar.draw(g, "",
                SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex],
                Layout.height - smallFont.getHeight());
        g.setClip(0, 0, Layout.width, Layout.height);

        this.cellW = 0;
        this.cellH = 0;
        this.gridX = 0;
        this.cursorListY = 0;
        this.targetIndex = 0;
        this.highlightIndex = 0;

        g.setFont(SeldeNor.SharedData.gridFont);
        this.cellW = g.getFont().stringWidth("TEMP") + 5;
        this.cursorListY = this.lineBottomY - this.gridY;
        // Six rows share the height down to lineBottomY, and five columns share the clip width.
        // Both are rounded down.
        this.cellH = this.cursorListY / 6;

        this.gridX = g.getClipWidth();
        this.cellW = this.gridX / 5;
        this.gridLeft = 0;

        this.highlightIndex = this.targetIndex;

        // Draw the 5 x 6 symbol grid
        g.setFont(SeldeNor.SharedData.gridFont);
        g.setColor(13884671);
        for (int i = 0; i <= 5; i++) {
            g.drawLine(this.gridLeft + i * this.cellW, this.gridY, this.gridLeft + i * this.cellW,
                    this.gridY + 6 * this.cellH);
        }
        for (int i = 0; i <= 6; i++) {
            g.drawLine(this.gridLeft, this.gridY + this.cellH * i, this.gridLeft + 5 * this.cellW,
                    this.gridY + i * this.cellH);
        }
        g.setColor(33835);
        for (int i = 0; i < 30; i++) {
            if (i == this.targetIndex) {
                g.setColor(13660160);
                g.fillRect(this.gridLeft + i % 2 * this.cellW + 1, this.gridY + i / 2 * this.cellH + 1,
                        this.cellW - 1, this.cellH - 1);
            }
            g.setColor(0, 0, 0);
            String label;
            // A label is cut at its last '(' only when that is not the first character. So "sin("
            // shows "sin" and "(" stays "(".
            if ((label = new String(SeldeNor.SharedData.symbols[i])).lastIndexOf('(') > 0) {
                label = label.substring(0, label.lastIndexOf('('));
            }
            // Anchor 17 is TOP | HCENTER, so each label is centred in its cell, 3 px below the
            // cell top.
            g.drawString(label, this.gridLeft + i % 5 * this.cellW + this.cellW / 2 + 1,
                    this.gridY + i / 5 * this.cellH + 1 + 2, 17);
        }
        this.needsRedraw = true;
    }

    private void closeGrid(Graphics g) {
        restoreState();
        g.setFont(smallFont);
        // Must run while entryTarget is still true, so insertSymbol takes the symbol of
        // targetIndex rather than the first character of statusTitle.
        insertSymbol(g, statusTitle);
        this.pendingState = 0;
        this.replacing = false;
        this.needsRedraw = false;
        this.entryTarget = false;

        int start;
        for (start = this.cursorIndex; buffer[start] != '\r' && buffer[start] != '\t'; start--) {
        }
        start++;
        int idx = start;
        this.lineStartX = this.leftX;
        int penX = this.lineStartX;
        boolean searching = true;
        wrapOffset = 0;
        // Recompute the horizontal scroll so the cursor stays visible
        while (buffer[idx] != '\r' && buffer[idx] != '\f' && searching) {
            // Finds the horizontal scroll that keeps the caret visible. Each time the pen passes
            // the arrow column, the start moves one charWidthUnit left and the measuring restarts.
            // searching is set again on a restart, so the caret has to be reached once more under
            // the new offset.
            penX += smallFont.charWidth(buffer[idx]);
            if (idx == this.cursorIndex) {
                searching = false;
            }
            // Same limit as the wrap counts: the arrow column.
            if (penX > Layout.width - TextInputMIDlet.ArrowU.getWidth()) {
                this.lineStartX -= charWidthUnit;
                wrapOffset++;
                searching = true;
                penX = this.lineStartX;
                idx = start;
                continue;
            }
            idx++;
        }

        drawGrid(g);
        updateLineCounts();
        SeldeNor.Helper.drawHorizontalScroll(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
    }

    /**
     * highlightIndex is the cell being moved to and targetIndex the cell being left. targetIndex
     * takes the new value only at the end, after both cells are repainted.
     */
    private void moveGridSelection(Graphics g) {
        if (this.highlightIndex != this.targetIndex) {
            g.setFont(SeldeNor.SharedData.gridFont);
            g.setColor(13660160);
            // A cell's column is index % 5 and its row is index / 5. For example, cell 12 is
            // column 2, row 2.
            g.fillRect(this.gridLeft + this.highlightIndex % 5 * this.cellW + 1,
                    this.gridY + this.highlightIndex / 5 * this.cellH + 1, this.cellW - 1, this.cellH - 1);
            g.setColor(Config.background);
            g.fillRect(this.gridLeft + this.targetIndex % 5 * this.cellW + 1,
                    this.gridY + this.targetIndex / 5 * this.cellH + 1, this.cellW - 1, this.cellH - 1);
            g.setColor(Config.background);
            String prevLabel;
            if ((prevLabel = new String(SeldeNor.SharedData.symbols[this.highlightIndex])).lastIndexOf('(') > 0) {
                prevLabel = prevLabel.substring(0, prevLabel.lastIndexOf('('));
            }
            g.drawString(prevLabel, this.gridLeft + this.highlightIndex % 5 * this.cellW + this.cellW / 2 + 1,
                    this.gridY + this.highlightIndex / 5 * this.cellH + 1 + 2, 17);
            g.setColor(0, 0, 0);
            String currLabel;
            if ((currLabel = new String(SeldeNor.SharedData.symbols[this.targetIndex])).lastIndexOf('(') > 0) {
                currLabel = currLabel.substring(0, currLabel.lastIndexOf('('));
            }
            g.drawString(currLabel, this.gridLeft + this.targetIndex % 5 * this.cellW + this.cellW / 2 + 1,
                    this.gridY + this.targetIndex / 5 * this.cellH + 1 + 2, 17);
            this.targetIndex = this.highlightIndex;
        }
    }
}
