package unnamed;

import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text editor that draws straight onto a Graphics. The text lives in outputChars. The slot
 * before the first character holds '\t', which every backward scan stops on. The text starts at
 * index 1, '\r' separates lines and '\f' ends the text. cursor names the character just left
 * of the caret. So 0 puts the caret before the first character, a '\r' at cursor puts it at
 * the start of the following line, and new characters are written at cursor + 1. lineStartX
 * is the x where every line starts drawing: lineIndex when unscrolled, and charWidthUnit less for each
 * step scrolled left, with wrapOffset counting those steps.
 */
public final class TextEditor extends MathsScreen {
    /**
     * Cancelled, when not null, before appendChar or the line-break key commits a pending
     * multi-tap letter.
     */
    public Timer keyTimer;
    /**
     * savedScroll to savedBottom, together with savedBarTop to savedListBottom, hold the layout
     * that showCharGrid replaces with the grid's own; restoreState copies them back.
     */
    private int savedScroll;
    private int savedY;
    private int savedX;
    private int savedLeft;
    private int savedTop;
    private int savedRight;
    private int savedBottom;
    /**
     * Caret index saved by showCharGrid and by insertSymbol; being static, it is shared by all
     * instances.
     */
    private static int savedIndex;
    /**
     * Set when a pointer release actually scrolled the view through one of the four arrows.
     */
    public boolean touchHandled = false;
    /**
     * Index of the first character of the top visible row, static and shared. Vertical scrolling
     * moves it one line at a time through nextLine, previousLine, scrollForward2 and
     * scrollBackVisual, and full redraws such as drawFractionKey, reflowAtCursor and
     * redrawFromNext start from it.
     */
    private static int lineStart = 1;
    /**
     * Number of charWidthUnit steps the view is scrolled left; the horizontal scrollbar shows it
     * against maxLineOffset().
     */
    private static int wrapOffset;
    /**
     * Number of lines scrolled off the top, shown on the vertical scrollbar against maxScroll.
     */
    private static int scrollLine;
    /**
     * Key code of the arrow last pressed on screen, which renderDirty reads to repeat the same
     * scroll step.
     */
    private int pressMode;
    private int charsPerLine;
    /**
     * Top y of the last row that fits in the text area; the drawing loops stop once lineY passes
     * it.
     */
    private static int bottomY;
    /**
     * Start index of the line that onPageEnd draws on the top row, or onPageStart on the bottom
     * row.
     */
    private int lineStartIndex;
    /**
     * Character of the digit key whose letter is pending. The next digit is compared with it to
     * decide between cycling the letter and committing it.
     */
    private char lastKey2;
    /**
     * Index into keyLetters of the key whose letter is pending.
     */
    private int digitIndex;
    /**
     * Running x while the up and down keys walk a line to find where the caret lands.
     */
    private int navX;
    /**
     * lastKeyCode holds the latest character key, and prevKeyCode is copied from it after each
     * insert, so equality in commitCharacter means the same key was pressed twice in a row.
     */
    private int lastKeyCode;
    private int prevKeyCode;
    /**
     * Caret x and row y at the moment an insert or delete started; the redraws after the edit
     * begin from here.
     */
    private int saveCursorX;
    private int saveCursorY;
    /**
     * Scratch value: an x in renderText and drawCommitted, a row y in handleNewLine.
     */
    private int tmpY;
    /**
     * Caret x just before a line break was inserted; handleNewLine starts its redraw from it.
     */
    private int breakX;
    /**
     * cursor at the moment the pending multi-tap letter was first placed; later taps return the
     * caret here before rewriting the letter.
     */
    private int pendingIndex;
    private int nextLineIndex;
    /**
     * Position within the current key's letter string; it wraps to 0 past the string's end.
     */
    private int tapIndex = 0;
    /**
     * A separator equal to spaceChar, or to the first character of decimalSymbol, is written as
     * final at once instead of as a pending letter.
     */
    private char spaceChar = ' ';
    /**
     * Set by the down key when it steps off a break, so that step can be undone on the last line.
     */
    private boolean atLineBreak = false;
    /**
     * Set when an insert scrolled and redrew the view. The next drawCursorChar call that is not
     * committing a character clears it instead of drawing a highlighted letter.
     */
    private boolean skipDraw = false;
    private boolean wrapPending = false;
    /**
     * walkIndex to backIndex are shared scratch indices. Many methods reuse them, so a value held
     * here can be overwritten by any call into another method of this class.
     */
    private int walkIndex;
    private int scanIndex2;
    private int bufIndex;
    private int writeIndex;
    /**
     * Pen position while characters are drawn. The anchor 20 used with it is TOP | LEFT, so lineY
     * is the top of the row and lineX its left edge.
     */
    private int lineX;
    private int lineY;
    private int scanIndex;
    private int backIndex;
    /**
     * First slot of outputChars that the staged run in inputChars is written back to.
     */
    private int insertIndex;
    /**
     * Caret x and index saved by the up and down keys, restored when the target line cannot take
     * the caret.
     */
    private int savedPenX;
    private int savedInsertIndex;
    /**
     * Clip width read by showCharGrid and split into five columns.
     */
    private int gridX = 0;
    private int savedBarTop;
    private int savedBarY;
    private int savedListY;
    private int savedListBottom;
    /**
     * Top and bottom y of the text area; text drawing clips to these and to lineIndex..rightX.
     */
    private int topEdge;
    private int bottomEdge;
    private int lineStartX;
    /**
     * Right limit of the text area, set by layoutKeypad to the canvas width less the down arrow's
     * width.
     */
    private int rightX;
    /**
     * Top y of the keypad or status bar; the horizontal scrollbar and the left and right arrows
     * sit one arrow height above it.
     */
    private int barY;
    private int barTop;
    /**
     * Bottom of the on-screen keypad, used by isPointerInKeypad and handlePointerReleased to
     * decide whether a tap hit it.
     */
    private int lineBottomY;
    /**
     * Height of the symbol grid area, split into six rows.
     */
    private int cursorListY;
    /**
     * Largest vertical scroll, lastLine - visibleLines + 2 clamped at 0.
     */
    private int maxScroll;
    private int visibleLines;
    /**
     * Selected cell of the 5 x 6 symbol grid, numbered 0 to 29 row by row.
     */
    private int targetIndex;
    /**
     * True while the symbol grid is open; keys and taps then move or pick grid cells instead of
     * editing the text.
     */
    private boolean entryTarget;
    private int keyGap;
    /**
     * Label drawn by renderSelection, and the string closeGrid passes to insertSymbol.
     */
    private String statusTitle = "";
    private String decimalSymbol = ".";

    /**
     * Repaints the whole text area from outputChars index startIndex, normally lineStart, until '\f'.
     * Nothing stops at bottomY, so rows past the area are only cut off by the clip.
     */
    private void drawFractionKey(Graphics g, int startIndex) {
        // The clip spans lineIndex to rightX, so rows drawn from a negative lineStartX lose the
        // part scrolled off the left edge.
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        g.setFont(smallFont);
        this.lineY = this.topEdge;
        this.lineX = this.lineStartX;
        g.setColor(Colors.background);
        g.fillRect(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        // startIndex must be the first character of a line; a start in mid-line would draw that
        // part at lineStartX as if it began the row.
        for (int displayIdx = startIndex; outputChars[displayIdx] != '\f'; displayIdx++) {
            // A break starts the next row at lineStartX; the break itself is never drawn.
            if (outputChars[displayIdx] == '\r') {
                this.lineY += smallFont.getHeight();
                this.lineX = this.lineStartX;
                continue;
            }
            g.setColor(Colors.foreground);
            g.drawChar(outputChars[displayIdx], this.lineX, this.lineY, 20);
            this.lineX += smallFont.charWidth(outputChars[displayIdx]);
        }
        // The full-screen clip is restored so the scrollbar and arrow drawing that usually follows
        // is not cut off.
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * When visible is set, paints cell cellIndex of the keypad grid through drawKeyLabel and sets
     * drawingCell. Otherwise it draws statusTitle in the background colour on a titleBackground
     * strip at lineX, barY + 1, inset one pixel at the top and bottom, and leaves the small font
     * set again.
     */
    final void renderSelection(Graphics g) {
        if (this.visible) {
            g.setColor(3355596);
            drawKeyLabel(g, this.cellIndex, 0, this.gridTop, this.cellHeight, this.cellWidth);
            this.drawingCell = true;
            return;
        }
        g.setFont(largeFont);
        g.setColor(Colors.titleBackground);
        g.fillRect(this.lineX, this.barY + 1, largeFont.stringWidth(statusTitle), largeFont.getHeight() - 2);
        g.setColor(Colors.background);
        g.drawString(statusTitle, this.lineX, this.barY + 1, 20);
        g.setFont(smallFont);
    }

    /**
     * In compact mode only a one-row bar with the current menu label is painted at the bottom of
     * the screen; otherwise placeGrid draws the keypad starting at barY.
     */
    private void paintStatusBar(Graphics g) {
        if (SeldeNor.SharedData.compactMode) {
            g.setColor(Colors.background);
            g.fillRect(0, ScreenSize.height - smallFont.getHeight(), ScreenSize.width, smallFont.getHeight());
            SeldeNor.TextRenderer.drawText(g,
                    SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex], "",
                    ScreenSize.height - smallFont.getHeight());
        } else {
            placeGrid(g, this.barY);
        }
    }

    /**
     * Repeats the step of the arrow recorded in pressMode: softLeftKeyCode scrolls down, okKeyCode
     * up, backKeyCode shows more of the left part and softRightKeyCode more of the right. The text
     * and the matching scrollbar are redrawn only when the step moved the view, so nothing is
     * repainted at a limit.
     */
    public final void renderDirty(Graphics g) {
        if (this.pressMode == this.keyCodes.softLeftKeyCode) {
            if (scrollForward2(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
            }
        } else if (this.pressMode == this.keyCodes.okKeyCode) {
            if (scrollBackVisual(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
            }
        } else if (this.pressMode == this.keyCodes.backKeyCode) {
            if (scrollRight(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
            }
        } else if (this.pressMode == this.keyCodes.softRightKeyCode) {
            if (scrollLeft2(g)) {
                drawFractionKey(g, lineStart);
                SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
            }
        }
    }

    /**
     * Lays out the editor for a keypad of listHeight rows and paints it from scratch: caret before
     * the first character, no vertical or horizontal scroll, the whole text drawn from index 1,
     * scrollbars, arrows and status bar.
     */
    public final void layoutKeypad(Graphics g, int listWidth, int listHeight) {
        this.rows = listHeight;
        this.keyGap = 5;
        this.rowGap = 2;

        if (SeldeNor.SharedData.compactMode) {
            // Compact mode keeps only a one-row bar at the bottom, so the text area reaches down
            // to one arrow height above that bar.
            this.barY = ScreenSize.height - smallFont.getHeight();
            this.bottomEdge = ScreenSize.height - smallFont.getHeight() - TextInputMIDlet.ArrowR.getHeight();
        } else {
            // Room is kept for every keypad row and its gap, plus one soft-label row. With a 320
            // px screen, 4 rows, a 16 px font and a gap of 2, barY is 320 - 64 - 16 - 8 = 232.
            this.barY = ScreenSize.height - this.rows * smallFont.getHeight() - smallFont.getHeight()
                    - this.rowGap * this.rows;
            this.bottomEdge = this.barY - TextInputMIDlet.ArrowR.getHeight();
        }

        // Fill background and reset layout
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(Colors.background);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
        g.setFont(smallFont);
        this.cursor = 0;
        this.headLine = 1;
        this.rightX = this.getWidth() - TextInputMIDlet.ArrowD.getWidth();
        this.columnIndex = 0;
        // The width of 'L' is the left margin: unscrolled lines and a caret at a line start begin
        // at this x.
        this.lineIndex = smallFont.charWidth('L');
        this.lineStartX = this.lineIndex;
        this.selectionEnd = this.lineIndex;
        this.maxPages = this.topEdge;
        scrollLine = 0;
        wrapOffset = 0;
        this.lastLine = 0;

        // Only whole rows count. With bottomEdge 216, topEdge 24 and a 16 px font, 12 rows fit and
        // bottomY is 24 + 11 * 16 = 200.
        this.visibleLines = (this.bottomEdge - this.topEdge) / smallFont.getHeight();
        this.charsPerLine = (this.getWidth() - this.lineIndex - TextInputMIDlet.ArrowD.getWidth()) / charWidthUnit;
        bottomY = (this.visibleLines - 1) * smallFont.getHeight() + this.topEdge;

        // Count total lines in outputChars
        int totalLines = 0;
        // lastLine counts '\r' characters, so it is one less than the number of lines and 0 for
        // single-line text.
        this.walkIndex = 1;
        while (outputChars[this.walkIndex] != '\f') {
            if (outputChars[this.walkIndex] == '\r') {
                totalLines++;
            }
            this.walkIndex++;
        }
        this.lastLine = totalLines;
        // With 20 breaks (21 lines) and 12 visible rows, maxScroll is 20 - 12 + 2 = 10; a short
        // text gives a negative value, which is clamped to 0.
        this.maxScroll = this.lastLine - this.visibleLines + 2;
        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

        // Find the longest line in characters
        int longestLine = 1;
        this.walkIndex = 1;
        this.scanIndex2 = 1;
        while (outputChars[this.walkIndex] != '\f') {
            if (outputChars[this.walkIndex] == '\r') {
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
        int penX = wrapX = this.lineIndex;
        int lineStartIdx = 1;
        int wrapCount = 0;
        int lineNum = 1;

        // Fills codes with one entry per 1-based line number: how many charWidthUnit steps the
        // line start must move left so the whole line ends before the arrow column. On overflow
        // the start moves one step left and measuring restarts at the line start. With lineIndex 6, a
        // 150 px line, a limit of 126 and a step of 6, the overflow is 30, which gives 5 steps.
        while (outputChars[wrapIdx] != '\f') {
            if ((penX += BaseCanvas.smallFont.charWidth(outputChars[wrapIdx]))
                    > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
                wrapX -= charWidthUnit;
                wrapCount++;
                penX = wrapX;
                wrapIdx = lineStartIdx;
                continue;
            }
            // After a character is measured, a break as the next character finishes the line: its
            // step count goes into codes, the break is skipped and the next line is measured from
            // lineIndex again.
            wrapIdx++;
            if (outputChars[wrapIdx] == '\r') {
                codes[lineNum] = wrapCount;
                lineNum++;
                wrapIdx++;
                lineStartIdx = wrapIdx;
                penX = wrapX = this.lineIndex;
                wrapCount = 0;
            }
        }
        // The last line has no break after it, so its count is stored once '\f' ends the loop.
        // codes needs lastLine + 2 entries, as line numbers start at 1 and slot 0 is not written
        // here.
        codes[lineNum] = wrapCount;

        // The vertical bar and the up and down arrows use the right column; the horizontal bar and
        // the left and right arrows use the strip one arrow height above barY.
        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);

        // Draw scroll arrows
        SeldeNor.TextCanvas.scrollX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                - TextInputMIDlet.ArrowD.getHeight();
        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, this.topEdge, TextInputMIDlet.ArrowU);
        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, SeldeNor.TextCanvas.scrollY,
                TextInputMIDlet.ArrowD);

        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);

        // TextCanvas.scrollX and scrollY are shared and end up holding the position of the last arrow
        // drawn.
        SeldeNor.TextCanvas.scrollX = 0;
        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
        SeldeNor.TextCanvas.drawImageAt(g, 0, SeldeNor.TextCanvas.scrollY, TextInputMIDlet.ArrowL);
        SeldeNor.TextCanvas.drawImageAt(g, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(),
                SeldeNor.TextCanvas.scrollY, TextInputMIDlet.ArrowR);

        // Draw lines from the beginning
        lineStart = 1;
        // lineStart was just reset, so the first line of the text is drawn on the top row.
        this.drawFractionKey(g, 1);

        // The whole screen has just been painted, so no redraw is pending.
        this.needsRedraw = false;
        this.cursor = 0;

        // paintStatusBar draws the menu label only in compact mode; the drawText call after it
        // draws the label in both modes.
        paintStatusBar(g);
        SeldeNor.TextRenderer.drawText(g,
                SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex], "",
                ScreenSize.height - smallFont.getHeight());
        g.setFont(smallFont);
        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
        SeldeNor.TextCanvas.scrollX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                - TextInputMIDlet.ArrowD.getHeight();
        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, this.topEdge, TextInputMIDlet.ArrowU);
        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, SeldeNor.TextCanvas.scrollY,
                TextInputMIDlet.ArrowD);
        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
        SeldeNor.TextCanvas.scrollX = 0;
        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
        SeldeNor.TextCanvas.drawImageAt(g, 0, SeldeNor.TextCanvas.scrollY, TextInputMIDlet.ArrowL);
        SeldeNor.TextCanvas.drawImageAt(g, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(),
                SeldeNor.TextCanvas.scrollY, TextInputMIDlet.ArrowR);
    }

    /**
     * Draws nothing; the screen is painted by the other methods here, each handed a Graphics by
     * its caller.
     */
    public final void paint(Graphics g) {
    }

    /**
     * Redraws the text area so that the row at lineY shows the line containing scanIndex. Callers
     * set both first, normally to cursor and maxPages. The first loop walks back one '\r' per
     * row until the row would be above topEdge or the '\t' is reached. The second loop draws
     * forward from topEdge to bottomY and updates selectionEnd as it passes cursor.
     */
    private void drawLines(Graphics g) {
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        // The whole area is cleared first, as every visible row is drawn again below.
        clearEditArea(g);
        g.setFont(smallFont);

        // Scan backwards to find the first visible line
        while (this.lineY >= this.topEdge && outputChars[this.scanIndex] != '\t') {
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
            // lineY drops one row per pass, the caret's own row included, so the loop ends with
            // lineY one row above topEdge or with scanIndex on the '\t'.
            this.lineY -= smallFont.getHeight();
            if (outputChars[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
        }
        // Ending on the '\t' means the text starts within the view, so drawing begins at index 1.
        // Otherwise scanIndex is on the character before a break, and the top row starts two steps
        // later. For "ab\rcd" with cursor 4 on the top row, the walk ends on 'b' (index 2) and
        // drawing starts at 4. One row lower, it ends on the '\t' and "ab" is drawn above "cd".
        if (outputChars[this.scanIndex] == '\t') {
            this.scanIndex++;
        } else {
            this.scanIndex++;
            this.scanIndex++;
        }

        // Draw lines forward
        this.lineY = this.topEdge;
        // lineStartX may be negative when scrolled; the clip hides whatever falls left of
        // lineIndex.
        while (this.lineY <= bottomY && outputChars[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                g.setColor(0);
                g.drawChar(outputChars[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                // selectionEnd becomes the right edge of the character at cursor, which is where
                // the caret is drawn.
                if (this.scanIndex == this.cursor) {
                    this.selectionEnd = this.lineX;
                }
                this.scanIndex++;
            }
            // At '\f' the loop ends without moving lineY, so lineY is left on the last drawn row.
            if (outputChars[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Leaves the symbol grid without inserting anything: the saved layout comes back and the
     * editor is repainted around the old caret.
     */
    private void resetAndRedraw(Graphics g) {
        restoreState();
        this.pendingMode = 0;
        this.hasFocus = false;
        this.needsRedraw = false;
        drawGrid(g);
    }

    /**
     * Positive key codes are characters: digits go to multi-tap entry, while star and hash insert
     * their configured characters. Negative codes are the navigation and soft keys. While the menu
     * (MenuList.dirty) or the symbol grid (entryTarget) is open, most of them act on that instead
     * of on the text.
     */
    public final void handleKeyPress(Graphics g) {
        if (this.keyCode > 0) {
            char ch = (char) this.keyCode;
            // In editMode a key is mapped and committed at once (hasFocus) instead of going
            // through multi-tap.
            if (SeldeNor.SharedData.editMode) {
                // The code is replaced by mapKeyCode's result, and the character taken from it is
                // inserted as final by paintLine, as hasFocus is set.
                this.keyCode = this.keyCodes.mapKeyCode(this.keyCode);
                ch = (char) this.keyCode;

                if (this.keyCode == this.keyCodes.starKeyCode || this.keyCode == this.keyCodes.hashKeyCode) {
                    if (this.keyCode == this.keyCodes.starKeyCode) {
                        ch = SeldeNor.SharedData.starChar;
                    } else {
                        ch = SeldeNor.SharedData.hashChar;
                    }
                    appendChar(g, ch);
                    return;
                }
                this.hasFocus = true;
                this.separator = ch;
                if (initialized) {
                    drawCursor(g);
                }
                paintLine(g);

            } else {
                // Saved so commitCharacter can tell a repeated key from a new one.
                this.lastKeyCode = this.keyCode;
                if (ch >= '0' && ch <= '9') {
                    appendDigit(g, ch);

                } else if (this.keyCode == this.keyCodes.starKeyCode || this.keyCode == this.keyCodes.hashKeyCode) {
                    if (this.keyCode == this.keyCodes.starKeyCode) {
                        ch = SeldeNor.SharedData.starChar;
                    } else {
                        ch = SeldeNor.SharedData.hashChar;
                    }
                    appendChar(g, ch);
                }
            }

        } else if (this.keyCode < 0) {
            // This key moves the caret one character left, or, in the grid, one cell left within
            // the same row.
            if (this.keyCode == this.keyCodes.softRightKeyCode) {
                if (MenuList.dirty) {
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    // The divisions by 5 keep the move inside one grid row: from cell 5, 5 / 5 = 1
                    // but 4 / 5 = 0, so nothing moves.
                    if (this.targetIndex / 5 == (this.targetIndex - 1) / 5 && this.targetIndex > 0) {
                        this.cellIndex = this.targetIndex - 1;
                        moveGridSelection(g);
                    }
                    return;
                }
                moveBack(g);

            } else if (this.keyCode == this.keyCodes.backKeyCode) {
                // This key moves the caret one character right, or, in the grid, one cell right
                // within the row: cell 4 cannot move to cell 5.
                if (MenuList.dirty) {
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    if (this.targetIndex / 5 == (this.targetIndex + 1) / 5) {
                        this.cellIndex = this.targetIndex + 1;
                        moveGridSelection(g);
                    }
                    return;
                }
                moveForward(g);

            } else if (this.keyCode == this.keyCodes.okKeyCode) {
                // This key scrolls an open menu up, moves the grid selection up a row (cell 7 to
                // cell 2), or moves the caret to the previous line.
                if (MenuList.dirty) {
                    MenuList.scrollUp(g);
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    if (this.targetIndex - 5 >= 0) {
                        this.cellIndex = this.targetIndex - 5;
                        moveGridSelection(g);
                    }
                    return;
                }

                // Move the cursor to the previous line
                g.setFont(smallFont);
                if (initialized) {
                    drawCursor(g);
                }
                // Kept so the move can be undone further down.
                this.savedPenX = this.selectionEnd;
                this.savedInsertIndex = this.cursor;
                int index;
                // Walks back to the break that ends the previous line, or to the '\t' when the
                // caret is already on the first line.
                for (index = this.cursor; outputChars[index] != '\t' && outputChars[index] != '\r'; index--) {
                }
                this.cursor = index;
                // Reached the '\t': there is no previous line, so the caret goes to the very start
                // and the view scrolls back to lineIndex if needed.
                if (outputChars[this.cursor] == '\t') {
                    this.selectionEnd = this.lineIndex;
                    if (this.lineStartX != this.lineIndex) {
                        this.lineStartX = this.lineIndex;
                        this.scanIndex = this.cursor;
                        this.lineY = this.maxPages;
                        drawLines(g);
                    }
                    return;
                }
                // Steps onto the last character of the previous line. For an empty previous line
                // that is the break before it, so start below ends on the line's own closing break
                // and the caret lands at that line's start.
                this.cursor--;
                int start;
                for (start = this.cursor; outputChars[start] != '\t' && outputChars[start] != '\r'; start--) {
                }
                start++;
                this.lineStartIndex = start;
                this.navX = this.lineStartX;
                // The caret moves up one row. Above topEdge, onPageEnd redraws with the previous
                // line on the top row, and the caret stays on topEdge.
                this.maxPages -= smallFont.getHeight();
                this.headLine--;
                if (this.maxPages < this.topEdge) {
                    clearEditArea(g);
                    onPageEnd(g);
                    this.maxPages = this.topEdge;
                }
                this.cursor = start;
                // Walks along the line until at least the old caret x, so the caret lands on the
                // first character boundary at or right of it. With lineIndex 4, 6 px characters and an
                // old x of 25, the boundaries are 10, 16, 22 and 28, so it lands on 28.
                while (this.navX < this.selectionEnd && outputChars[this.cursor] != '\r') {
                    this.navX += smallFont.charWidth(outputChars[this.cursor]);
                    this.cursor++;
                }
                this.selectionEnd = this.navX;
                // The loop went one character past the caret, so cursor is moved back to the
                // character left of it.
                if (this.navX >= this.lineIndex) {
                    this.selectionEnd = this.navX;
                    this.cursor--;
                    return;
                }
                // The line is too short to reach lineIndex under the current horizontal scroll, so the
                // row change and caret are undone.
                this.maxPages += smallFont.getHeight();
                this.headLine++;
                this.selectionEnd = this.savedPenX;
                this.cursor = this.savedInsertIndex;

            } else if (this.keyCode == this.keyCodes.softLeftKeyCode) {
                // This key scrolls an open menu down, moves the grid selection down a row while
                // the result stays below 30 (cell 27 cannot move), or moves the caret to the next
                // line.
                if (MenuList.dirty) {
                    MenuList.scrollDown(g);
                    return;
                }
                if (this.entryTarget) {
                    this.needsRedraw = true;
                    if (this.targetIndex + 5 < 30) {
                        this.cellIndex = this.targetIndex + 5;
                        moveGridSelection(g);
                    }
                    return;
                }

                // Move the cursor to the next line
                g.setFont(smallFont);
                if (initialized) {
                    drawCursor(g);
                }
                int tempIndex = this.cursor;
                this.savedPenX = this.selectionEnd;
                this.savedInsertIndex = tempIndex;
                // With the caret at the start of a line, cursor is on the break before it.
                // Stepping past it makes the search below find this line's own end. atLineBreak
                // remembers the step so it can be undone on the last line.
                if (outputChars[tempIndex] == '\r') {
                    this.cursor++;
                    this.atLineBreak = true;
                }
                int end;
                // Finds the break that ends the caret's line, or '\f' when it is the last line, in
                // which case the caret stays where it is.
                for (end = this.cursor; outputChars[end] != '\f' && outputChars[end] != '\r'; end++) {
                }
                if (outputChars[end] == '\f') {
                    if (this.atLineBreak) {
                        this.cursor--;
                        this.atLineBreak = false;
                    }
                    return;
                }
                this.atLineBreak = false;
                // cursor moves past the break onto the first character of the next line.
                this.cursor = end;
                this.cursor++;
                this.lineStartIndex = this.cursor;
                int newLineStart = this.lineStartIndex;
                this.navX = this.lineStartX;
                // The caret moves down a row. Past bottomY, onPageStart scrolls the view up one
                // line and the caret stays on the last row.
                this.maxPages += smallFont.getHeight();
                this.headLine++;
                if (this.maxPages > bottomY) {
                    clearEditArea(g);
                    onPageStart(g);
                    this.maxPages -= smallFont.getHeight();
                }
                this.cursor = newLineStart;
                // Same walk as for the up key, which also stops at '\f' because the next line may
                // be the last one.
                while (outputChars[this.cursor] != '\r' && this.navX < this.selectionEnd
                        && outputChars[this.cursor] != '\f') {
                    this.navX += smallFont.charWidth(outputChars[this.cursor]);
                    this.cursor++;
                }
                this.selectionEnd = this.navX;
                // As for the up key, cursor-- leaves it on the character left of the caret, or on
                // the break before the line when the walk did not move.
                if (this.navX >= this.lineIndex) {
                    this.selectionEnd = this.navX;
                    this.cursor--;
                    return;
                }
                // The line cannot take the caret, so the row, caret x and index go back to what
                // they were.
                this.maxPages -= smallFont.getHeight();
                this.selectionEnd = this.savedPenX;
                this.cursor = this.savedInsertIndex;

            } else if (this.keyCode == this.keyCodes.menuKeyCode) {
                // The line-break key: closes the grid and inserts the chosen symbol, sets
                // abortRequested while the menu is open, or inserts a break. While paused it does
                // nothing.
                if (this.entryTarget) {
                    closeGrid(g);
                    this.entryTarget = false;
                    return;
                }
                if (!this.paused) {
                    if (MenuList.dirty) {
                        this.abortRequested = true;
                        return;
                    }
                    // A pending letter is committed first, with hasFocus set, and '\r' is then
                    // inserted as a final character. Compact mode inserts through commitCharacter,
                    // the other mode through paintLine.
                    if (this.pendingMode == 1) {
                        if (this.keyTimer != null) {
                            this.keyTimer.cancel();
                        }
                        this.hasFocus = true;
                        commitCharacter(g);
                        this.separator = '\r';
                        if (initialized) {
                            drawCursor(g);
                        }
                        if (SeldeNor.SharedData.compactMode) {
                            commitCharacter(g);
                        } else {
                            paintLine(g);
                        }
                        this.hasFocus = false;
                    } else {
                        this.separator = '\r';
                        if (initialized) {
                            drawCursor(g);
                        }
                        if (SeldeNor.SharedData.compactMode) {
                            commitCharacter(g);
                        } else {
                            paintLine(g);
                        }
                        this.hasFocus = false;
                    }
                }

            } else if (this.keyCode == this.keyCodes.deleteKeyCode) {
                if (MenuList.dirty) {
                    return;
                }
                deleteChar(g);

            } else if (this.keyCode == this.keyCodes.endKeyCode) {
                // This key backs out of the paused state, the menu or the grid, checked in that
                // order, repainting the editor each time.
                if (this.paused) {
                    this.paused = false;
                    this.pendingMode = 0;
                    this.hasFocus = false;
                    this.needsRedraw = false;
                    drawGrid(g);
                } else if (MenuList.dirty) {
                    MenuList.dirty = false;
                    this.pendingMode = 0;
                    this.hasFocus = false;
                    this.needsRedraw = false;
                    drawGrid(g);
                } else if (this.entryTarget) {
                    resetAndRedraw(g);
                    this.entryTarget = false;
                } else {
                    // With nothing to back out of, it acts as delete by re-entering with
                    // deleteKeyCode, which leaves keyCode changed afterwards.
                    this.keyCode = this.keyCodes.deleteKeyCode;
                    handleKeyPress(g);
                }

            } else if (this.keyCode == this.keyCodes.callKeyCode) {
                // Open the navigation menu
                if (this.paused) {
                    return;
                }
                if (MenuList.dirty) {
                    return;
                }
                // The menu opens with item 0 selected and highlighted, and needsRedraw is set
                // while it covers the editor.
                this.needsRedraw = true;
                g.setFont(smallFont);
                MenuList.dirty = true;
                MenuList.itemCount = MenuList.items.length;
                MenuList.layout();
                MenuList.selected = 0;
                MenuList.drawMenu(g);
                MenuList.drawY = MenuList.scrollTop;
                MenuList.selected = 0;
                MenuList.lastIndex = 0;
                MenuList.lastIndex = 0;
                MenuList.drawItem(g, Colors.menuHighlight, Colors.background);
            }
        }
    }

    /**
     * Inserts a short string at the caret: the chosen grid symbol when the grid is open, else only
     * the first character of symbol, which must then be non-empty, as charAt(0) throws on an empty
     * string. The caret ends after the inserted text, and its row is repainted from the old caret
     * x.
     */
    public final void insertSymbol(Graphics g, String symbol) {
        String inputToInsert = "";
        if (this.entryTarget) {
            inputToInsert = new String(SeldeNor.SharedData.symbols[this.targetIndex]);
        } else {
            inputToInsert += symbol.charAt(0);
        }

        // Ten slots hold the string plus its '\n' terminator, so the inserted text can be at most
        // nine characters long.
        char[] insertChars = new char[10];
        int insertLen = inputToInsert.length();
        inputToInsert.getChars(0, insertLen, insertChars, 0);
        insertChars[insertLen] = '\n';

        this.bufIndex = 0;
        this.walkIndex = 0;
        this.savedX = this.selectionEnd;
        savedIndex = this.cursor;
        int newIndex = this.cursor;
        this.needsRedraw = true;

        // Hides the caret before the text moves. The clip starts at lineIndex - 1 because the caret
        // line is drawn one pixel left of selectionEnd, which for a caret at line start is outside the
        // usual clip.
        if (initialized) {
            if (initialized) {
                g.setColor(this.modeCount);
                g.setClip(this.lineIndex - 1, this.topEdge, this.rightX - this.lineIndex + 1, this.bottomEdge - this.topEdge);
                g.drawLine(this.selectionEnd - 1, this.maxPages, this.selectionEnd - 1,
                        this.maxPages + smallFont.getHeight() - 1);
                initialized = !initialized;
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            }
        }

        // Copies the symbol into inputChars up to the '\n' terminator written above. newIndex
        // advances once per character, so the caret ends after the last one.
        while (insertChars[this.walkIndex] != '\n') {
            inputChars[this.bufIndex] = insertChars[this.walkIndex];
            newIndex++;
            this.selectionEnd += smallFont.charWidth(insertChars[this.walkIndex]);
            this.bufIndex++;
            this.walkIndex++;
        }

        // The tail after the caret is appended behind the symbol, and the whole run is copied back
        // from cursor + 1. Staging it in inputChars keeps the right shift from overwriting
        // unread characters.
        this.walkIndex = this.cursor;
        // scanIndex2 marks cursor + 1, the first slot the staged run is written back to.
        this.walkIndex++;
        this.scanIndex2 = this.walkIndex;

        while (outputChars[this.walkIndex] != '\f') {
            inputChars[this.bufIndex] = outputChars[this.walkIndex];
            this.bufIndex++;
            this.walkIndex++;
        }

        // The '\f' is staged too, so the copy back below knows where to stop.
        inputChars[this.bufIndex] = outputChars[this.walkIndex];
        this.walkIndex = 0;

        while (inputChars[this.walkIndex] != '\f') {
            outputChars[this.scanIndex2] = inputChars[this.walkIndex];
            this.scanIndex2++;
            this.walkIndex++;
        }

        outputChars[this.scanIndex2] = inputChars[this.walkIndex];
        this.cursor = newIndex;
        this.needsRedraw = false;

        // Only one step of horizontal scroll is taken when the new caret passes the arrow column,
        // and the whole area is redrawn around it.
        if (this.selectionEnd > ScreenSize.width - TextInputMIDlet.ArrowD.getWidth()) {
            this.lineStartX -= charWidthUnit;
            wrapOffset++;
            this.scanIndex = this.cursor;
            this.lineY = this.maxPages;
            drawLines(g);
            return;
        }

        // Otherwise only the caret row changes: it is cleared from the old caret x to the arrow
        // column and redrawn from the first inserted character to the end of the line.
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        g.setColor(Colors.background);
        g.fillRect(this.savedX, this.maxPages, ScreenSize.width - TextInputMIDlet.ArrowD.getWidth() - this.savedX,
                smallFont.getHeight());
        this.bufIndex = savedIndex;
        this.bufIndex++;
        this.lineX = this.savedX;

        while (outputChars[this.bufIndex] != '\r' && outputChars[this.bufIndex] != '\f') {
            g.setColor(Colors.foreground);
            g.drawChar(outputChars[this.bufIndex], this.lineX, this.maxPages, 20);
            this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
            this.bufIndex++;
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Repaints the whole editor and clears MenuList.dirty: background, a header strip above
     * topEdge, the text placed so the caret row stays at maxPages, both scrollbars, the four
     * arrows and the status bar.
     */
    public final void drawGrid(Graphics g) {
        MenuList.dirty = false;
        g.setColor(Colors.background);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

        g.setColor(Colors.headerColor);
        g.setColor(13884671);
        g.fillRect(0, 0, ScreenSize.width, this.topEdge);
        g.setFont(smallFont);
        // drawLines starts its backward walk from scanIndex and lineY.
        this.scanIndex = this.cursor;
        this.lineY = this.maxPages;
        drawLines(g);
        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
        SeldeNor.TextCanvas.scrollX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                - TextInputMIDlet.ArrowD.getHeight();
        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, this.topEdge, TextInputMIDlet.ArrowU);
        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, SeldeNor.TextCanvas.scrollY,
                TextInputMIDlet.ArrowD);
        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
        SeldeNor.TextCanvas.scrollX = 0;
        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
        SeldeNor.TextCanvas.drawImageAt(g, 0, SeldeNor.TextCanvas.scrollY, TextInputMIDlet.ArrowL);
        SeldeNor.TextCanvas.drawImageAt(g, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(),
                SeldeNor.TextCanvas.scrollY, TextInputMIDlet.ArrowR);
        paintStatusBar(g);
        SeldeNor.TextRenderer.drawText(g,
                SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex], "",
                ScreenSize.height - smallFont.getHeight());
        g.setFont(smallFont);
        this.needsRedraw = false;
    }

    /**
     * Copies back every field that showCharGrid saved, so the text layout and caret are as they
     * were before the grid opened.
     */
    private void restoreState() {
        this.maxPages = this.savedY;
        this.selectionEnd = this.savedX;
        this.lineIndex = this.savedLeft;
        this.topEdge = this.savedTop;
        this.rightX = this.savedRight;
        this.bottomEdge = this.savedBottom;
        this.cursor = savedIndex;
        this.lineStartX = this.savedScroll;
        this.barTop = this.savedBarTop;
        this.barY = this.savedBarY;
        this.gridTop = this.savedListY;
        this.lineBottomY = this.savedListBottom;
    }

    /**
     * Returns the index of '\f', which is one more than the number of characters, as the text
     * starts at index 1: for "ab" it is 3.
     */
    private int loadKeyLabel() {
        int len;
        for (len = 0; outputChars[len] != '\f'; len++) {
        }
        return len;
    }

    /**
     * Inserts separator after the caret by building inputChars as the character followed by the
     * tail and '\f', then lets renderText write it back and draw it.
     */
    public final void paintLine(Graphics g) {
        int charCount;
        // The outputChars is treated as full at 3999 and the character is dropped without notice.
        // inputChars holds 4000 cells, which sets that bound.
        if ((charCount = loadKeyLabel()) >= 3999) {
            return;
        }
        // A character inserted here is final: pendingMode is cleared, and hasFocus makes
        // drawCursorChar draw it plainly and move the caret past it.
        this.pendingMode = 0;
        this.hasFocus = true;
        this.saveCursorX = this.selectionEnd;
        this.saveCursorY = this.maxPages;

        clearScratch();
        this.walkIndex = this.cursor;
        this.walkIndex++;
        this.insertIndex = this.walkIndex;
        // Slot 0 takes the new character, and the tail follows from slot 1 up to and including the
        // '\f'.
        inputChars[0] = this.separator;
        this.bufIndex = 1;

        while (this.outputChars[this.walkIndex] != '\f') {
            inputChars[this.bufIndex] = this.outputChars[this.walkIndex];
            this.bufIndex++;
            this.walkIndex++;
        }

        inputChars[this.bufIndex] = this.outputChars[this.walkIndex];
        renderText(g);
        // prevKeyCode is matched to lastKeyCode, the same bookkeeping commitCharacter does after
        // an insert.
        this.prevKeyCode = this.lastKeyCode;
    }

    /**
     * Fills all 4000 cells, so inputChars must hold at least that many.
     */
    private void clearScratch() {
        this.bufIndex = 0;
        while (this.bufIndex < 4000) {
            // Writing '0' into every cell means no '\f' or '\r' from an earlier edit is left in
            // the buffer.
            inputChars[this.bufIndex] = '0';
            this.bufIndex++;
        }
    }

    /**
     * Writes inputChars back into outputChars from insertIndex, then draws the result. A line break
     * goes to handleNewLine. A character that would cross the arrow column scrolls the view one
     * step left. Anything else is drawn in place.
     */
    final void renderText(Graphics g) {
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex;
        inputChars[0] = this.separator;
        this.bufIndex = 0;

        // A line break is written first and counted. Copying then starts at slot 1 so the break is
        // not written twice, and spacing is set here because the loop below sets it only for
        // slot 0.
        if (inputChars[0] == '\r') {
            // A break adds a line, so lastLine grows, and the new line starts unscrolled, so
            // wrapOffset goes to 0.
            this.lastLine++;
            wrapOffset = 0;
            insertLineBreak();
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            // The caret steps over the break here; the tail is then written from insertIndex + 1.
            this.cursor++;
            this.lineX = 0;
            this.bufIndex = 1;
            outputChars[this.writeIndex] = '\r';
            this.writeIndex++;
            this.spacing = this.insertIndex;
        }

        // Copies the staged run back into outputChars; any break in the tail stays a break.
        while (inputChars[this.bufIndex] != '\f') {
            if (inputChars[this.bufIndex] == '\r') {
                outputChars[this.writeIndex] = '\r';
                this.lineX = 0;
            } else {
                outputChars[this.writeIndex] = inputChars[this.bufIndex];
            }

            // spacing ends as the index of the new character, which is insertIndex in both cases.
            if (this.bufIndex == 0) {
                this.spacing = this.writeIndex;
            }

            this.writeIndex++;
            this.bufIndex++;
        }

        outputChars[this.writeIndex] = '\f';
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        // bufIndex, scanIndex and scanIndex2 are set up for handleNewLine and drawCursorChar,
        // which read them.
        this.bufIndex = this.spacing;
        this.scanIndex = this.bufIndex;
        this.scanIndex2 = this.maxPages;
        g.setFont(smallFont);

        // The new character is a break: handleNewLine moves the caret to the next row and
        // repaints.
        if (this.outputChars[this.bufIndex] == '\r') {
            this.walkIndex = this.bufIndex - 1;
            handleNewLine(g);
            return;
        }

        // tmpY is the right edge the new character would have. Past the arrow column, the view
        // scrolls one step left and is redrawn from lineStart, and redrawFromNext moves the caret
        // past the new character.
        this.tmpY = this.selectionEnd + smallFont.charWidth(this.outputChars[this.bufIndex]);
        if (this.tmpY > this.getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
            this.skipDraw = true;
            this.lineStartX -= charWidthUnit;
            wrapOffset++;
            clearEditArea(g);
            redrawFromNext(g);
            updateLineCounts();
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        // Otherwise only the caret row is repainted, from the caret to the end of the line.
        drawCursorChar(g);
        updateLineCounts();
        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
    }

    /**
     * Moves the caret to the start of the row below after a break was inserted at bufIndex, then
     * repaints in one of three ways. The view scrolls up a line when the new row is past bottomY,
     * is redrawn unscrolled when it was scrolled sideways, or else is cleared and redrawn from the
     * break down.
     */
    private void handleNewLine(Graphics g) {
        this.headLine++;
        this.breakX = this.selectionEnd;
        this.selectionEnd = this.lineIndex;
        // maxPages moves to the next row; the first case below takes it back when that row is off
        // the view.
        this.maxPages += smallFont.getHeight();
        this.hasFocus = false;
        this.pendingMode = 0;
        this.tapIndex = 0;

        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        if (this.maxPages > bottomY) {
            // The new line is below the view: scroll everything up by one line
            this.lineStartX = this.lineIndex;
            this.selectionEnd = this.lineIndex;
            this.maxPages -= smallFont.getHeight();
            this.lineX = this.selectionEnd;
            this.lineY = this.maxPages;
            clearEditArea(g);
            this.scanIndex = this.bufIndex;
            // bufIndex is the break, so the new line starts one index later. It is drawn on the
            // caret row, and the lines above it follow, each one row higher.
            this.nextLineIndex = this.bufIndex + 1;
            int start = this.nextLineIndex;

            this.lineY = this.maxPages;
            this.lineX = this.lineStartX;
            this.scanIndex = start;
            g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
            this.bufIndex = this.scanIndex;

            while (outputChars[this.bufIndex] != '\f' && outputChars[this.bufIndex] != '\r') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
                this.bufIndex++;
            }
            this.lineY -= smallFont.getHeight();
            // Two steps back from the new line's first character pass its break and land on the
            // last character of the line above.
            this.scanIndex -= 2;

            while (this.lineY >= this.topEdge) {
                this.lineX = this.lineStartX;
                // Each pass finds the start of the line holding scanIndex, draws it on row lineY,
                // and leaves scanIndex on the character before that line's break.
                this.backIndex = this.scanIndex;
                while (outputChars[this.backIndex] != '\t' && outputChars[this.backIndex] != '\r') {
                    this.backIndex--;
                }
                this.scanIndex = this.backIndex - 1;
                this.backIndex++;
                this.bufIndex = this.backIndex;
                while (outputChars[this.bufIndex] != '\f' && outputChars[this.bufIndex] != '\r') {
                    g.setColor(Colors.foreground);
                    g.drawChar(outputChars[this.bufIndex], this.lineX, this.lineY, 20);
                    this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
                    this.bufIndex++;
                }
                this.lineY -= smallFont.getHeight();
                this.backIndex = this.scanIndex;
            }

            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            if (this.maxScroll == 0) {
                this.maxScroll = 1;
            }
            // maxScroll is recomputed for the new lastLine, and scrollLine and lineStart move down
            // one line to match the scrolled view.
            this.maxScroll = Math.max(0, this.lastLine - this.visibleLines + 2);
            scrollLine++;
            nextLine();
            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    this.maxScroll, scrollLine);
            return;
        }

        // tmpY keeps the old caret row, where the clearing further down starts.
        this.tmpY = this.lineY;
        this.scanIndex = this.bufIndex;
        this.scanIndex--;

        // With the view scrolled sideways, every row must be redrawn from lineIndex, so the same
        // backward scan as drawLines finds the top line.
        if (this.lineStartX != this.lineIndex) {
            // The view was scrolled horizontally: redraw everything from the left edge
            this.lineStartX = this.lineIndex;
            clearEditArea(g);
            this.scanIndex = this.bufIndex;
            this.lineY = this.maxPages;

            while (this.lineY >= this.topEdge && outputChars[this.scanIndex] != '\t') {
                while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\t') {
                    this.scanIndex--;
                }
                this.lineY -= smallFont.getHeight();
                if (outputChars[this.scanIndex] != '\t') {
                    this.scanIndex--;
                }
            }

            if (outputChars[this.scanIndex] == '\t') {
                this.scanIndex++;
            } else {
                this.scanIndex++;
                this.scanIndex++;
            }
            this.lineY = this.topEdge;

            while (this.lineY <= bottomY && outputChars[this.scanIndex] != '\f') {
                this.lineX = this.lineIndex;
                while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                    g.setColor(Colors.foreground);
                    g.drawChar(outputChars[this.scanIndex], this.lineX, this.lineY, 20);
                    this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                    this.scanIndex++;
                }
                if (outputChars[this.scanIndex] != '\f') {
                    this.scanIndex++;
                    this.lineY += smallFont.getHeight();
                }
            }

            g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            this.maxScroll = Math.max(0, this.lastLine - this.visibleLines + 2);
            SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    this.maxScroll, scrollLine);
            return;
        }

        // Clear from the break point down and redraw the rest of the text
        this.lineStartX = this.lineIndex;
        // Clears the old row from the caret x and every row below, then redraws from the break.
        // The break itself moves drawing to the next row at lineIndex, so breakX is only a starting
        // value.
        g.setColor(Colors.background);
        g.fillRect(this.saveCursorX, this.tmpY,
                this.getWidth() - TextInputMIDlet.ArrowD.getWidth() - this.saveCursorX, smallFont.getHeight());
        this.lineX = this.lineIndex;
        this.tmpY += smallFont.getHeight();

        while (this.tmpY <= bottomY) {
            g.fillRect(this.lineX, this.tmpY, this.getWidth() - TextInputMIDlet.ArrowD.getWidth() - this.lineX,
                    smallFont.getHeight());
            this.tmpY += smallFont.getHeight();
        }

        this.lineX = this.breakX;
        while (outputChars[this.bufIndex] != '\f') {
            if (outputChars[this.bufIndex] == '\r') {
                this.lineX = this.lineIndex;
                this.lineY += smallFont.getHeight();
            } else {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
            }
            // Drawing stops once a row past bottomY would be needed, and the vertical scrollbar is
            // still updated for the new line count.
            if (this.lineY > bottomY) {
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                this.maxScroll = Math.max(0, this.lastLine - this.visibleLines + 2);
                SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                return;
            }
            this.bufIndex++;
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        this.maxScroll = Math.max(0, this.lastLine - this.visibleLines + 2);
        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
    }

    /**
     * Moves the caret one character left. A pending letter is committed first, and nothing happens
     * at the very start of the text. When the character passed is a break, the caret goes to the
     * end of the previous line, with a horizontal scroll chosen so that line's end is visible.
     */
    public final void moveBack(Graphics g) {
        if (this.pendingMode == 1) {
            dispatchKeyLabel(g);
        }
        if (outputChars[this.cursor] == '\t') {
            return;
        }
        g.setFont(smallFont);
        if (initialized) {
            drawCursor(g);
        }
        this.cursor--;

        // cursor was already decremented, so cursor + 1 is the character just passed.
        if (outputChars[this.cursor + 1] == '\r') {
            // On the top row the previous line is off screen. Its full width is measured, with a
            // restart on each overflow, to choose lineStartX, and onPageEnd then draws it on the
            // top row.
            if (this.maxPages == this.topEdge) {
                int start;
                for (start = this.cursor; outputChars[start] != '\t' && outputChars[start] != '\r'; start--) {
                }
                start++;
                this.scanIndex = start;
                this.lineStartX = this.lineIndex;
                this.lineX = this.lineStartX;
                // Each overflow past the arrow column shifts the start one step left and restarts
                // at the line start. With lineIndex 6, a 130 px line, a limit of 126 and a step of
                // 6, the end is at 136, then 130, then 124, so two steps are taken and the caret x
                // is 124.
                while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                    this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                    if (this.lineX > this.getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
                        this.lineStartX -= charWidthUnit;
                        wrapOffset++;
                        this.lineX = this.lineStartX;
                        this.scanIndex = start;
                        continue;
                    }
                    this.scanIndex++;
                }

                this.lineStartIndex = start;
                this.selectionEnd = this.lineX;
                clearEditArea(g);
                onPageEnd(g);
                this.maxPages = this.topEdge;
            } else {
                // Otherwise the previous line is on screen one row up, and the same measurement
                // decides whether the view must scroll to show its end.
                this.scanIndex = this.cursor;
                while (outputChars[this.scanIndex] != '\t' && outputChars[this.scanIndex] != '\r') {
                    this.scanIndex--;
                }
                this.scanIndex++;
                this.walkIndex = this.scanIndex;
                this.lineStartX = this.lineIndex;
                this.lineX = this.lineStartX;

                while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                    this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                    if (this.lineX > this.getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
                        this.lineStartX -= charWidthUnit;
                        wrapOffset++;
                        this.lineX = this.lineStartX;
                        this.scanIndex = this.walkIndex;
                        continue;
                    }
                    this.scanIndex++;
                }

                // A scroll is needed: cursor goes to the character before the line's end, and
                // everything is redrawn around it one row up.
                if (this.lineStartX != this.lineIndex) {
                    this.scanIndex--;
                    this.cursor = this.scanIndex;
                    this.selectionEnd = this.lineX;
                    this.maxPages -= smallFont.getHeight();
                    this.lineY = this.maxPages;
                    drawLines(g);
                } else {
                    // Unscrolled: the caret x is just the line's width, measured by recalcCursorX.
                    recalcCursorX();
                }
            }

            // Either way the caret is now on the line above.
            this.headLine--;
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        // An ordinary character: only the caret x changes, unless the view has to scroll.
        scrollBack(g);
    }

    /**
     * Steps the caret x back by one character. If the view is scrolled and the caret would reach
     * lineIndex or further left, the view scrolls right one step instead and the caret x comes from
     * the redraw.
     */
    final void scrollBack(Graphics g) {
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        if (this.lineStartX != this.lineIndex) {
            // cursor + 1 is the character the caret just stepped over; its width gives the new
            // caret x.
            this.lineX = this.selectionEnd - smallFont.charWidth(outputChars[this.cursor + 1]);
            if (this.lineX <= this.lineIndex) {
                this.scanIndex = this.cursor;
                this.lineY = this.maxPages;
                this.lineStartX += charWidthUnit;
                wrapOffset--;
                clearEditArea(g);

                // Same walk back to the top row and forward redraw as drawLines, with lineStartX
                // one step further right.
                while (this.lineY >= this.topEdge && outputChars[this.scanIndex] != '\t') {
                    while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\t') {
                        this.scanIndex--;
                    }
                    this.lineY -= smallFont.getHeight();
                    if (outputChars[this.scanIndex] != '\t') {
                        this.scanIndex--;
                    }
                }

                if (outputChars[this.scanIndex] == '\t') {
                    this.scanIndex++;
                } else {
                    this.scanIndex++;
                    this.scanIndex++;
                }
                this.lineY = this.topEdge;

                while (this.lineY <= bottomY && outputChars[this.scanIndex] != '\f') {
                    this.lineX = this.lineStartX;
                    while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                        g.setColor(Colors.foreground);
                        g.drawChar(outputChars[this.scanIndex], this.lineX, this.lineY, 20);
                        this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                        if (this.scanIndex == this.cursor) {
                            this.selectionEnd = this.lineX;
                        }
                        this.scanIndex++;
                    }
                    if (outputChars[this.scanIndex] != '\f') {
                        this.scanIndex++;
                        this.lineY += smallFont.getHeight();
                    }
                }

                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
                return;
            }
        }

        // No scroll needed: the caret x drops by the width of the character passed.
        this.selectionEnd -= smallFont.charWidth(outputChars[this.cursor + 1]);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Fills the text area with the background from x 0, margin included, up to the arrow column;
     * callers then redraw the visible rows.
     */
    private void clearEditArea(Graphics g) {
        g.setColor(Colors.background);
        g.fillRect(0, this.topEdge, ScreenSize.width - TextInputMIDlet.ArrowD.getWidth(), this.bottomEdge - this.topEdge);
    }

    /**
     * Caret x is the width of the line from its start up to and including cursor. An empty
     * line gives lineIndex. Also moves the caret up one row, as every caller has just stepped back
     * over a break.
     */
    private void recalcCursorX() {
        this.walkIndex = this.cursor;
        this.selectionEnd = this.lineIndex;

        // Walks left from cursor, adding each width, until the line's opening break or the '\t'.
        while (outputChars[this.walkIndex] != '\t' && outputChars[this.walkIndex] != '\r') {
            this.selectionEnd += smallFont.charWidth(outputChars[this.walkIndex]);
            this.walkIndex--;
        }
        this.maxPages -= smallFont.getHeight();
    }

    /**
     * Draws the line at lineStartIndex on the top row and the following lines below it, starting
     * each at lineStartX, then steps scrollLine and lineStart back one line. The caller clears the
     * area first. When the text ends before the last row, the method returns at that point, before
     * scrollLine and lineStart change.
     */
    final void onPageEnd(Graphics g) {
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        // Scroll up one line
        this.lineY = this.topEdge;
        this.lineX = this.lineStartX;
        this.bufIndex = this.lineStartIndex;

        while (outputChars[this.bufIndex] != '\f' && this.lineY <= bottomY) {
            while (outputChars[this.bufIndex] != '\f' && outputChars[this.bufIndex] != '\r') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
                this.bufIndex++;
            }

            if (outputChars[this.bufIndex] == '\f') {
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                return;
            }

            this.lineX = this.lineStartX;
            this.bufIndex++;
            this.lineY += smallFont.getHeight();
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        scrollLine--;
        previousLine();
        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
    }

    /**
     * Commits the pending multi-tap letter, if there is one, as a final character: commitCharacter
     * with hasFocus set rewrites it in place and moves the caret past it.
     */
    public final void dispatchKeyLabel(Graphics g) {
        if (this.pendingMode == 1) {
            g.setFont(smallFont);
            this.hasFocus = true;
            commitCharacter(g);
            this.pendingMode = 0;
            this.tapIndex = 0;
            this.hasFocus = false;
        }
    }

    /**
     * Moves the caret one character right. A pending letter is committed first, and nothing
     * happens at the end of the text.
     */
    public final void moveForward(Graphics g) {
        if (this.pendingMode == 1) {
            dispatchKeyLabel(g);
        }

        if (outputChars[this.cursor + 1] == '\f') {
            return;
        }

        g.setFont(smallFont);

        if (initialized) {
            drawCursor(g);
        }
        this.cursor++;

        // Passing a break puts the caret at the start of the next line, one row lower; past
        // bottomY the view scrolls up one line instead.
        if (outputChars[this.cursor] == '\r') {
            // Hit end of line
            this.maxPages += smallFont.getHeight();

            if (this.maxPages > bottomY) {
                // Beyond bottom edge - scroll
                this.lineStartIndex = this.cursor;
                // lineStartIndex becomes the first character after the break, which onPageStart
                // draws on the bottom row.
                this.lineStartIndex++;
                this.lineStartX = this.lineIndex;
                this.navX = this.lineStartX;
                clearEditArea(g);
                onPageStart(g);
                // cursor is on the break here, so selectionEnd ends as lineStartX, and the caret
                // row goes back up to the last visible row.
                if (outputChars[this.cursor] != '\f') {
                    this.selectionEnd = this.lineStartX;
                    if (outputChars[this.cursor] != '\r') {
                        this.selectionEnd += smallFont.charWidth(outputChars[this.lineStartIndex]);
                    }
                    this.maxPages -= smallFont.getHeight();
                }
            } else if (this.lineStartX != this.lineIndex) {
                // Scrolled right - need to scroll back and redraw
                this.lineStartX = this.lineIndex;
                // A sideways-scrolled view is reset and fully redrawn, with the caret at the start
                // of the new line.
                this.selectionEnd = this.lineStartX;
                this.scanIndex = this.cursor;
                this.lineY = this.maxPages;
                drawLines(g);
            } else if (outputChars[this.cursor] != '\f') {
                this.selectionEnd = this.lineStartX;
                if (outputChars[this.cursor] != '\r') {
                    this.selectionEnd += smallFont.charWidth(outputChars[this.walkIndex]);
                }
            }

            this.headLine++;
            // Every path above leaves lineStartX at lineIndex, so the step count is reset to match.
            wrapOffset = 0;
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }

        // Not at end of line
        this.lineX = this.selectionEnd + smallFont.charWidth(outputChars[this.cursor]);
        // The caret x after stepping over the character. Past rightX, the view scrolls one step
        // left, and scrollForward redraws it and sets selectionEnd.
        if (this.lineX > this.rightX) {
            // Scroll the view one step to the right
            this.lineStartX -= charWidthUnit;
            wrapOffset++;
            scrollForward(g);
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        this.selectionEnd += smallFont.charWidth(outputChars[this.cursor]);
    }

    /**
     * Redraws the whole text area around the caret, as drawLines does, and sets selectionEnd to
     * the right edge of the character at cursor; moveForward calls it after shifting lineStartX.
     */
    final void scrollForward(Graphics g) {
        this.scanIndex = this.cursor;
        this.lineY = this.maxPages;
        clearEditArea(g);
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        while (this.lineY >= this.topEdge && outputChars[this.scanIndex] != '\t') {
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
            this.lineY -= smallFont.getHeight();
            if (outputChars[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
        }

        if (outputChars[this.scanIndex] == '\t') {
            this.scanIndex++;
        } else {
            this.scanIndex++;
            this.scanIndex++;
        }
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && outputChars[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                if (this.scanIndex == this.cursor) {
                    this.selectionEnd = this.lineX;
                }
                this.scanIndex++;
            }
            if (outputChars[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Deletes the character at cursor, the one left of the caret. Deleting a break joins the
     * caret's line onto the previous one.
     */
    public final void deleteChar(Graphics g) {
        if (this.pendingMode == 1) {
            dispatchKeyLabel(g);
        }
        if (outputChars[this.cursor] == '\t') {
            return;
        }
        g.setFont(smallFont);

        if (initialized) {
            drawCursor(g);
        }
        clearScratch();

        // Deleting a break joins two lines, so headLine and lastLine drop by one before any
        // redraw.
        if (outputChars[this.cursor] == '\r') {
            this.headLine--;
            this.lastLine--;
            // When the view was scrolled down (scrollLine was at least 1), lineStart moves up a
            // line, and reflowAtCursor deletes the break and redraws the whole view from there.
            if (--scrollLine >= 0) {
                previousLine();
                this.maxScroll = Math.max(0, this.lastLine - this.visibleLines + 2);
                SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                reflowAtCursor(g);
                removeLine();
                SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
                return;
            }
            // selectionEnd is the end of the previous line at the current scroll. lineX is the same end
            // measured unscrolled, to decide whether a horizontal scroll is needed.
            this.maxPages -= smallFont.getHeight();
            // scrollLine was 0, so the decrement is undone, and the caret moves up a row to the
            // end of the previous line.
            scrollLine++;
            this.scanIndex2 = this.cursor - 1;
            this.selectionEnd = this.lineStartX;
            this.lineX = this.lineIndex;
            while (outputChars[this.scanIndex2] != '\t' && outputChars[this.scanIndex2] != '\r') {
                this.selectionEnd += smallFont.charWidth(outputChars[this.scanIndex2]);
                this.lineX += smallFont.charWidth(outputChars[this.scanIndex2]);
                this.scanIndex2--;
            }
            // A joined line too wide for the unscrolled view needs the full reflow; otherwise
            // removeCharAt deletes the break and repaints from the caret.
            if (this.lineX > this.rightX) {
                reflowAtCursor(g);
                this.maxScroll = Math.max(0, this.lastLine - this.visibleLines + 2);
                SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge,
                        this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                removeLine();
                SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                        maxLineOffset(), wrapOffset);
                return;
            }
            removeCharAt(g);
            this.maxScroll = Math.max(0, this.lastLine - this.visibleLines + 2);
            SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    this.maxScroll, scrollLine);
            removeLine();
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        updateLineCounts();
        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
        // The deleted character starts left of lineIndex, so the view scrolls right one step while
        // deleting.
        this.lineX = this.selectionEnd - smallFont.charWidth(outputChars[this.cursor]);
        if (this.lineX < this.lineIndex) {
            scrollLeft(g);
            return;
        }
        removeCharAt(g);
    }

    /**
     * Deletes the character at cursor, scrolls the view right one step and redraws. The tail
     * is staged in inputChars, then copied back one place to the left.
     */
    final void scrollLeft(Graphics g) {
        // cursor steps left of the deleted character, and insertIndex is the deleted slot, which
        // the tail now fills.
        this.cursor--;
        this.insertIndex = this.cursor + 1;
        this.saveCursorX = this.selectionEnd;
        this.saveCursorY = this.maxPages;
        this.scanIndex2 = this.insertIndex + 1;
        this.bufIndex = 0;
        this.lineX = this.saveCursorX;

        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        while (outputChars[this.scanIndex2] != '\f') {
            inputChars[this.bufIndex] = outputChars[this.scanIndex2];
            this.bufIndex++;
            this.scanIndex2++;
        }

        inputChars[this.bufIndex] = outputChars[this.scanIndex2];
        this.lineX = this.saveCursorX;
        // writeIndex starts one before the deleted slot, as the copy loop increments before each
        // write.
        this.writeIndex = this.insertIndex - 1;
        this.bufIndex = 0;

        while (inputChars[this.bufIndex] != '\f') {
            this.writeIndex++;
            outputChars[this.writeIndex] = inputChars[this.bufIndex];
            this.bufIndex++;
        }

        this.writeIndex++;
        outputChars[this.writeIndex] = '\f';
        this.scanIndex = this.cursor;
        this.lineY = this.maxPages;
        // The view moves one step right before the redraw, which sets selectionEnd from the
        // character at the new cursor.
        this.lineStartX += charWidthUnit;
        wrapOffset--;
        clearEditArea(g);

        while (this.lineY >= this.topEdge && outputChars[this.scanIndex] != '\t') {
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
            this.lineY -= smallFont.getHeight();
            if (outputChars[this.scanIndex] != '\t') {
                this.scanIndex--;
            }
        }

        if (outputChars[this.scanIndex] == '\t') {
            this.scanIndex++;
        } else {
            this.scanIndex++;
            this.scanIndex++;
        }
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && outputChars[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                if (this.scanIndex == this.cursor) {
                    this.selectionEnd = this.lineX;
                }
                this.scanIndex++;
            }
            if (outputChars[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Deletes the character at cursor and repaints only from the caret onwards.
     */
    final void removeCharAt(Graphics g) {
        // A deleted break has no width on the caret row, so the caret x stays the same.
        if (outputChars[this.cursor] != '\r') {
            this.selectionEnd -= smallFont.charWidth(outputChars[this.cursor]);
        }

        this.cursor--;
        this.insertIndex = this.cursor + 1;
        this.saveCursorX = this.selectionEnd;
        this.saveCursorY = this.maxPages;
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        this.bufIndex = this.insertIndex;

        // Erase the old text after the cursor
        while (outputChars[this.bufIndex] != '\f' && this.lineY <= bottomY) {
            // The old characters are painted over one by one, from the caret to the last visible
            // row, using their own widths. This is why it runs before the text is shifted.
            while (outputChars[this.bufIndex] != '\f' && outputChars[this.bufIndex] != '\r') {
                g.setColor(Colors.background);
                g.fillRect(this.lineX, this.lineY, smallFont.charWidth(outputChars[this.bufIndex]),
                        smallFont.getHeight());
                this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
                this.bufIndex++;
            }
            if (outputChars[this.bufIndex] == '\f') {
                break;
            }
            // Rows after the caret row start at lineStartX.
            this.lineX = this.lineStartX;
            this.bufIndex++;
            this.lineY += smallFont.getHeight();
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // The tail from one past the deleted character is staged in inputChars and copied back
        // starting at the deleted slot.
        this.scanIndex2 = this.insertIndex + 1;
        this.bufIndex = 0;
        this.lineX = this.saveCursorX;

        while (outputChars[this.scanIndex2] != '\f') {
            inputChars[this.bufIndex] = outputChars[this.scanIndex2];
            this.bufIndex++;
            this.scanIndex2++;
        }

        inputChars[this.bufIndex] = outputChars[this.scanIndex2];
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex - 1;
        this.bufIndex = 0;

        while (inputChars[this.bufIndex] != '\f') {
            this.writeIndex++;
            outputChars[this.writeIndex] = inputChars[this.bufIndex];
            this.bufIndex++;
        }

        this.writeIndex++;
        outputChars[this.writeIndex] = '\f';
        // The shifted text is drawn from the deleted slot at the saved caret position.
        drawFrom(g, this.insertIndex);
    }

    /**
     * Draws outputChars from startIndex at the saved caret position, up to the end of the text or
     * the last visible row, with later rows starting at lineStartX. It does not clear, so the
     * caller erases the old text first.
     */
    final void drawFrom(Graphics g, int startIndex) {
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        this.bufIndex = startIndex;

        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        while (outputChars[this.bufIndex] != '\f' && this.lineY <= bottomY) {
            while (outputChars[this.bufIndex] != '\f' && outputChars[this.bufIndex] != '\r') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
                this.bufIndex++;
            }

            if (outputChars[this.bufIndex] == '\f') {
                g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                return;
            }

            this.lineX = this.lineStartX;
            this.bufIndex++;
            this.lineY += smallFont.getHeight();
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Deletes the character at cursor, then works out the horizontal scroll that keeps the
     * new caret visible and redraws the whole view from lineStart.
     */
    private void reflowAtCursor(Graphics g) {
        // selectionEnd starts at lineStartX and is replaced when the redraw passes cursor.
        this.selectionEnd = this.lineStartX;
        this.cursor--;
        this.insertIndex = this.cursor + 1;
        this.saveCursorX = this.selectionEnd;
        this.saveCursorY = this.maxPages;
        this.scanIndex2 = this.insertIndex + 1;
        this.bufIndex = 0;
        this.lineX = this.saveCursorX;

        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        while (outputChars[this.scanIndex2] != '\f') {
            inputChars[this.bufIndex] = outputChars[this.scanIndex2];
            this.bufIndex++;
            this.scanIndex2++;
        }

        inputChars[this.bufIndex] = outputChars[this.scanIndex2];
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex - 1;
        this.bufIndex = 0;

        while (inputChars[this.bufIndex] != '\f') {
            this.writeIndex++;
            outputChars[this.writeIndex] = inputChars[this.bufIndex];
            this.bufIndex++;
        }

        this.writeIndex++;
        outputChars[this.writeIndex] = '\f';
        this.scanIndex = this.cursor;

        // Finds the start of the caret's line, where the scroll measurement begins.
        while (outputChars[this.scanIndex] != '\t' && outputChars[this.scanIndex] != '\r') {
            this.scanIndex--;
        }

        this.scanIndex++;
        this.walkIndex = this.scanIndex;
        this.lineStartX = this.lineIndex;
        this.lineX = this.lineStartX;
        wrapOffset = 0;

        // Find the horizontal scroll needed to show the cursor
        while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
            // With lineIndex 6, rightX 120, a step of 6 and a caret after twenty 6 px characters,
            // x reaches 126, so the start moves to 0 and the re-measure ends at 120. That is one
            // step, and wrapOffset is 1.
            this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
            if (this.lineX > this.rightX) {
                this.lineStartX -= charWidthUnit;
                wrapOffset++;
                this.lineX = this.lineStartX;
                this.scanIndex = this.walkIndex;
                continue;
            }
            if (this.scanIndex == this.cursor) {
                break;
            }
            this.scanIndex++;
        }

        clearEditArea(g);
        // The whole view is redrawn from lineStart with the new lineStartX; the vertical scroll is
        // unchanged.
        this.scanIndex = lineStart;
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && outputChars[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                if (this.scanIndex == this.cursor) {
                    this.selectionEnd = this.lineX;
                }
                this.scanIndex++;
            }
            if (outputChars[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        // With cursor on a break, the caret is at the start of the next line, a position the draw
        // loop never records, so its x is set to lineIndex.
        if (outputChars[this.cursor] == '\r') {
            this.selectionEnd = this.lineIndex;
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Redraws the view from lineStart after a scroll caused by an insert. cursor first moves
     * onto the new character, so selectionEnd ends after it.
     */
    private void redrawFromNext(Graphics g) {
        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        this.cursor++;
        this.scanIndex = lineStart;
        this.lineY = this.topEdge;

        while (this.lineY <= bottomY && outputChars[this.scanIndex] != '\f') {
            this.lineX = this.lineStartX;
            while (outputChars[this.scanIndex] != '\r' && outputChars[this.scanIndex] != '\f') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.scanIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.scanIndex]);
                if (this.scanIndex == this.cursor) {
                    this.selectionEnd = this.lineX;
                }
                this.scanIndex++;
            }
            if (outputChars[this.scanIndex] != '\f') {
                this.scanIndex++;
                this.lineY += smallFont.getHeight();
            }
        }
        // Same rule as in reflowAtCursor: a break at cursor puts the caret at lineIndex.
        if (outputChars[this.cursor] == '\r') {
            this.selectionEnd = this.lineIndex;
        }
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Repaints the caret row from the caret: the new character at bufIndex, drawn either as final
     * or highlighted as pending, then the rest of the line up to its break or '\f'.
     */
    private void drawCursorChar(Graphics g) {
        g.setColor(Colors.background);
        // Clears from the caret x to the arrow column on the caret row, so the old tail is gone
        // before it is redrawn one character later.
        g.fillRect(this.selectionEnd, this.maxPages,
                this.getWidth() - TextInputMIDlet.ArrowD.getWidth() - this.selectionEnd, smallFont.getHeight());

        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        if (initialized) {
            drawCursor(g);
        }
        // hasFocus means the character is final: it is drawn normally and the caret moves past
        // it. Otherwise it is a pending multi-tap letter and the caret stays in front of it.
        if (this.hasFocus) {
            g.setColor(Colors.foreground);
            g.drawChar(outputChars[this.bufIndex], this.selectionEnd, this.maxPages, 20);

            this.hasFocus = false;
            this.pendingMode = 0;
            this.tapIndex = 0;
            this.cursor++;
            this.selectionEnd += smallFont.charWidth(outputChars[this.bufIndex]);
        } else if (this.skipDraw) {
            this.skipDraw = false;
        } else {
            // Show the pending multi-tap character highlighted
            g.setColor(Colors.foreground);
            g.fillRect(this.selectionEnd, this.maxPages, smallFont.charWidth(outputChars[this.bufIndex]), smallFont.getHeight());
            g.setColor(Colors.background);
            g.drawChar(outputChars[this.bufIndex], this.selectionEnd, this.maxPages, 20);
            g.setColor(Colors.foreground);
        }

        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);
        // lineX started at saveCursorX, so adding the new character's width places the tail right
        // after it, whether or not the caret moved.
        this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
        this.bufIndex++;

        while (outputChars[this.bufIndex] != '\r' && outputChars[this.bufIndex] != '\f') {
            g.setColor(Colors.foreground);
            g.drawChar(outputChars[this.bufIndex], this.lineX, this.maxPages, 20);
            this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
            this.bufIndex++;
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Scrolls the view up one line. The caller has moved maxPages one row past bottomY, so lineY
     * starts one row up, and the line at lineStartIndex is drawn on the bottom row. The character
     * just before lineStartIndex must be a break.
     */
    final void onPageStart(Graphics g) {
        // Scroll down one line: draw the new bottom line, then the lines above it
        this.scanIndex = this.lineStartIndex;
        this.lineY = this.maxPages - smallFont.getHeight();
        this.lineX = this.lineStartX;

        g.setClip(this.lineIndex, this.topEdge, this.rightX - this.lineIndex, this.bottomEdge - this.topEdge);

        this.bufIndex = this.scanIndex;
        while (outputChars[this.bufIndex] != '\f' && outputChars[this.bufIndex] != '\r') {
            g.setColor(Colors.foreground);
            // The bottom row is drawn at bottomY, which lineY also equals when the caller moved
            // maxPages exactly one row past it.
            g.drawChar(outputChars[this.bufIndex], this.lineX, bottomY, 20);
            this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
            this.bufIndex++;
        }

        this.lineY -= smallFont.getHeight();
        // Two steps back from the bottom line's first character pass its break to the end of the
        // line above; the loop then draws upward, one line per row, as handleNewLine does.
        this.scanIndex -= 2;

        while (this.lineY >= this.topEdge) {
            this.lineX = this.lineStartX;
            this.backIndex = this.scanIndex;
            while (outputChars[this.backIndex] != '\t' && outputChars[this.backIndex] != '\r') {
                this.backIndex--;
            }
            this.scanIndex = this.backIndex - 1;
            this.backIndex++;
            this.bufIndex = this.backIndex;
            while (outputChars[this.bufIndex] != '\f' && outputChars[this.bufIndex] != '\r') {
                g.setColor(Colors.foreground);
                g.drawChar(outputChars[this.bufIndex], this.lineX, this.lineY, 20);
                this.lineX += smallFont.charWidth(outputChars[this.bufIndex]);
                this.bufIndex++;
            }
            this.lineY -= smallFont.getHeight();
            this.backIndex = this.scanIndex;
        }

        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        // scrollLine and lineStart move down one line to match the scrolled view.
        scrollLine++;
        nextLine();
        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                this.maxScroll, scrollLine);
    }

    /**
     * True for a tap on the compact bottom bar, or anywhere from barY down to one font height
     * below lineBottomY.
     */
    final boolean isPointerInKeypad() {
        if (SeldeNor.SharedData.compactMode && this.pointerY > ScreenSize.height - smallFont.getHeight()) {
            return true;
        }
        if (this.pointerY >= this.barY && this.pointerY <= this.lineBottomY + smallFont.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Moves lineStart to the first character after the next break. It returns false and leaves
     * lineStart alone when the top line is the last one.
     */
    private boolean nextLine() {
        this.walkIndex = lineStart;
        while (outputChars[this.walkIndex] != '\f' && outputChars[this.walkIndex] != '\r') {
            this.walkIndex++;
        }
        if (outputChars[this.walkIndex] == '\f') {
            return false;
        }
        this.walkIndex++;
        lineStart = this.walkIndex;
        return true;
    }

    /**
     * Scrolls the view down one line without moving cursor. It refuses when nothing can scroll,
     * when scrollLine is already maxScroll - 1 (9 for a maxScroll of 10), or when the top line is
     * the last. maxPages moves up a row so it keeps marking the caret's line.
     */
    private boolean scrollForward2(Graphics g) {
        this.walkIndex = lineStart;
        if (this.maxScroll == 0) {
            return false;
        }
        if (scrollLine == this.maxScroll - 1) {
            return false;
        }
        while (outputChars[this.walkIndex] != '\f' && outputChars[this.walkIndex] != '\r') {
            this.walkIndex++;
        }
        if (outputChars[this.walkIndex] == '\f') {
            return false;
        }
        this.walkIndex++;
        lineStart = this.walkIndex;
        scrollLine++;
        if (initialized) {
            drawCursor(g);
        }
        this.maxPages -= smallFont.getHeight();
        return true;
    }

    /**
     * Moves lineStart to the first character of the line above and returns false when it is
     * already on the first line. For "ab\rcd" with lineStart 4, the walk starts on the break at 3
     * and steps back to the '\t' at 0, so lineStart becomes 1.
     */
    private boolean previousLine() {
        this.walkIndex = lineStart;
        this.walkIndex--;
        if (outputChars[this.walkIndex] == '\t') {
            return false;
        }
        do {
            this.walkIndex--;
        } while (outputChars[this.walkIndex] != '\t' && outputChars[this.walkIndex] != '\r');

        this.walkIndex++;
        lineStart = this.walkIndex;
        return true;
    }

    /**
     * Does what previousLine does, plus the bookkeeping of a visible scroll: scrollLine drops by
     * one and maxPages moves down a row, so it still marks the caret's line.
     */
    private boolean scrollBackVisual(Graphics g) {
        this.walkIndex = lineStart;
        this.walkIndex--;
        if (outputChars[this.walkIndex] == '\t') {
            return false;
        }
        do {
            this.walkIndex--;
        } while (outputChars[this.walkIndex] != '\t' && outputChars[this.walkIndex] != '\r');

        this.walkIndex++;
        lineStart = this.walkIndex;
        scrollLine--;
        if (initialized) {
            drawCursor(g);
        }
        this.maxPages += smallFont.getHeight();
        return true;
    }

    /**
     * Shows more of the line's left part: the text moves right by one step. It is held at lineIndex
     * and returns false there without changing anything.
     */
    private boolean scrollRight(Graphics g) {
        this.lineStartX += charWidthUnit;
        if (this.lineStartX > this.lineIndex) {
            this.lineStartX = this.lineIndex;
            return false;
        }
        wrapOffset--;
        if (initialized) {
            drawCursor(g);
        }
        // The caret moves with the text, so its x grows by the same step.
        this.selectionEnd += charWidthUnit;
        return true;
    }

    /**
     * Shows more of the right part. The smallest start is lineIndex - maxLineOffset() * charWidthUnit.
     * With lineIndex 6, an offset of 3 and a step of 6, that is -12.
     */
    private boolean scrollLeft2(Graphics g) {
        this.lineStartX -= charWidthUnit;
        if (this.lineStartX < this.lineIndex - maxLineOffset() * charWidthUnit) {
            this.lineStartX += charWidthUnit;
            return false;
        }
        wrapOffset++;
        if (initialized) {
            drawCursor(g);
        }
        // The caret x drops by the same step, so it stays on its character.
        this.selectionEnd -= charWidthUnit;
        return true;
    }

    /**
     * Handles a tap while the menu is open, and returns true whenever it is, so the tap goes no
     * further. A tap on the bottom row, within the back label's width from the right edge, closes
     * the menu and repaints. Any other tap goes to MenuList.selectAt, and a hit sets
     * abortRequested.
     */
    public final boolean handleMenuPointer(Graphics g) {
        if (MenuList.dirty) {
            boolean inBottomBar = this.pointerY >= ScreenSize.height - smallFont.getHeight();
            boolean inRightSide = this.pointerX >= ScreenSize.width
                    - smallFont.stringWidth(SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex]);
            if (inBottomBar & inRightSide) {
                MenuList.dirty = false;
                this.pendingMode = 0;
                this.hasFocus = false;
                this.needsRedraw = false;
                drawGrid(g);
                return true;
            }

            if (!MenuList.selectAt(this.pointerY)) {
                return true;
            }
            this.abortRequested = true;
            return true;
        }
        return false;
    }

    /**
     * Handles a pointer release, trying in order: the back label while paused, the four scroll
     * arrows, the open menu, the symbol grid or keypad, and finally the text area, where the caret
     * goes to the tapped character.
     */
    public final void handlePointerReleased(Graphics g) {
        if (this.paused) {
            boolean inBottomBar = this.pointerY >= ScreenSize.height - smallFont.getHeight();
            boolean inRightSide = this.pointerX >= ScreenSize.width
                    - smallFont.stringWidth(SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex]);
            if (inBottomBar & inRightSide) {
                this.paused = false;
                this.pendingMode = 0;
                this.hasFocus = false;
                this.needsRedraw = false;
                drawGrid(g);
            }
            return;
        }

        g.setFont(smallFont);
        boolean handled;

        // Check scroll arrows
        arrows: {
            // The right column holds the up arrow at topEdge and the down arrow just above the
            // horizontal scrollbar strip.
            if (this.pointerX >= this.getWidth() - TextInputMIDlet.ArrowU.getWidth()) {
                if (this.pointerY >= this.topEdge
                        && this.pointerY <= this.topEdge + TextInputMIDlet.ArrowU.getHeight()) {
                    if (scrollBackVisual(g)) {
                        // pressMode records the arrow so renderDirty can repeat the same step, and
                        // the arrow is redrawn with its active image.
                        this.pressMode = this.keyCodes.okKeyCode;
                        this.keyCode = this.keyCodes.okKeyCode;
                        SeldeNor.TextCanvas.scrollX = ScreenSize.width - TextInputMIDlet.ArrowU.getWidth();
                        SeldeNor.TextCanvas.scrollY = this.topEdge;
                        SeldeNor.TextCanvas.activeArrow = TextInputMIDlet.ArrowU;
                        drawFractionKey(g, lineStart);
                        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge,
                                this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, SeldeNor.TextCanvas.scrollY,
                                TextInputMIDlet.ArrowU_Active);
                        handled = true;
                        break arrows;
                    }
                    handled = false;
                    break arrows;
                }
                this.walkIndex = this.barY - TextInputMIDlet.ArrowR.getHeight() - TextInputMIDlet.ArrowD.getHeight();
                if (this.pointerY >= this.walkIndex
                        && this.pointerY <= this.walkIndex + TextInputMIDlet.ArrowD.getHeight()) {
                    if (scrollForward2(g)) {
                        this.pressMode = this.keyCodes.softLeftKeyCode;
                        this.keyCode = this.keyCodes.softLeftKeyCode;
                        drawFractionKey(g, lineStart);
                        SeldeNor.TextCanvas.scrollX = ScreenSize.width - TextInputMIDlet.ArrowD.getWidth();
                        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight()
                                - TextInputMIDlet.ArrowD.getHeight();
                        SeldeNor.TextCanvas.activeArrow = TextInputMIDlet.ArrowD;
                        SeldeNor.TextCanvas.drawVScrollbar(g, this.topEdge,
                                this.barY - TextInputMIDlet.ArrowR.getHeight(), this.maxScroll, scrollLine);
                        SeldeNor.TextCanvas.drawImageAt(g, SeldeNor.TextCanvas.scrollX, SeldeNor.TextCanvas.scrollY,
                                TextInputMIDlet.ArrowD_Active);
                        handled = true;
                        break arrows;
                    }
                    handled = false;
                    break arrows;
                }
            }

            // The strip one arrow height above barY holds the left arrow at x 0 and the right
            // arrow at the far right.
            this.walkIndex = this.barY - TextInputMIDlet.ArrowR.getHeight();
            if (this.pointerY >= this.walkIndex && this.pointerY <= this.barY) {
                if (this.pointerX <= TextInputMIDlet.ArrowR.getWidth()) {
                    if (scrollRight(g)) {
                        this.pressMode = this.keyCodes.backKeyCode;
                        this.keyCode = this.keyCodes.softRightKeyCode;
                        drawFractionKey(g, lineStart);
                        SeldeNor.TextCanvas.scrollX = 0;
                        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowL.getHeight();
                        SeldeNor.TextCanvas.activeArrow = TextInputMIDlet.ArrowL;
                        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                                maxLineOffset(), wrapOffset);
                        SeldeNor.TextCanvas.drawImageAt(g, 0, SeldeNor.TextCanvas.scrollY,
                                TextInputMIDlet.ArrowL_Active);
                        handled = true;
                    } else {
                        handled = false;
                    }
                } else if (this.pointerX >= this.getWidth() - TextInputMIDlet.ArrowR.getWidth()) {
                    if (scrollLeft2(g)) {
                        this.pressMode = this.keyCodes.softRightKeyCode;
                        this.keyCode = this.keyCodes.backKeyCode;
                        drawFractionKey(g, lineStart);
                        SeldeNor.TextCanvas.scrollX = ScreenSize.width - TextInputMIDlet.ArrowR.getWidth();
                        SeldeNor.TextCanvas.scrollY = this.barY - TextInputMIDlet.ArrowR.getHeight();
                        SeldeNor.TextCanvas.activeArrow = TextInputMIDlet.ArrowR;
                        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                                maxLineOffset(), wrapOffset);
                        SeldeNor.TextCanvas.drawImageAt(g, ScreenSize.width - TextInputMIDlet.ArrowR.getWidth(),
                                SeldeNor.TextCanvas.scrollY, TextInputMIDlet.ArrowR_Active);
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

        // Only a tap that actually scrolled stops here; a refused scroll falls through to the
        // checks below.
        if (handled) {
            this.touchHandled = true;
            return;
        }

        if (handleMenuPointer(g)) {
            return;
        }

        if (this.visible) {
            // With the grid open, a tap above the bottom row goes to pressKeyAt, whose cellIndex
            // becomes targetIndex and is inserted by closeGrid. A tap on the back label closes the
            // grid without inserting anything.
            if (this.entryTarget) {
                if (this.pointerY < ScreenSize.height - smallFont.getHeight()) {
                    pressKeyAt(g, 0, 0, this.cellHeight, this.cellWidth);
                    this.targetIndex = this.cellIndex;
                    closeGrid(g);
                    this.entryTarget = false;
                    return;
                }
                if (this.pointerX > ScreenSize.width
                        - smallFont.stringWidth(SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex])) {
                    resetAndRedraw(g);
                    this.entryTarget = false;
                    return;
                }
                return;
            }

            // A tap inside the keypad grid goes to pressKeyAt. A tap on the menu label at the left
            // of the bar opens the menu, as the call key would.
            if (isPointerInKeypad()) {
                if (!SeldeNor.SharedData.compactMode && this.pointerY >= this.barY
                        && this.pointerY <= this.lineBottomY && this.pointerX > this.gridLeft
                        && this.pointerX < ScreenSize.width - this.gridLeft) {
                    pressKeyAt(g, 0, this.gridTop, this.cellHeight, this.cellWidth);
                    return;
                }
                if (this.pointerX <= smallFont
                        .stringWidth(SeldeNor.SharedData.menuLabels[SeldeNor.MathsCanvas2.selectedIndex])) {
                    this.keyCode = this.keyCodes.callKeyCode;
                    handleKeyPress(g);
                }
                return;
            }
        }

        // The caret is drawn over before it moves. Only taps between topEdge and bottomEdge, and
        // left of the arrow column, place it.
        if (initialized) {
            drawCursor(g);
        }

        // Check if pointer is in editing area
        if (this.pointerY >= this.topEdge && this.pointerY <= this.bottomEdge && this.pointerX >= 0
                && this.pointerX <= ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {

            // Find which line was tapped
            int tappedY = this.topEdge;
            boolean lineFound = false;
            // Rows are whole font heights counted from topEdge; a tap below the row at bottomY
            // finds none.
            for (; tappedY <= bottomY; tappedY += smallFont.getHeight()) {
                if (this.pointerY >= tappedY && this.pointerY < tappedY + smallFont.getHeight()) {
                    lineFound = true;
                    break;
                }
            }

            if (lineFound) {
                // Find which character was tapped within that line
                int index = lineStart;
                int rowY = this.topEdge;
                // Each pass skips one line, leaving index on its break or '\f' and rowY on its
                // row.
                for (; rowY <= bottomY && outputChars[index] != '\f'; index++, rowY += smallFont.getHeight()) {
                    for (; outputChars[index] != '\r' && outputChars[index] != '\f'; index++) {
                    }

                    if (rowY == tappedY) {
                        // The caret row becomes the tapped row, and pos walks back to the break or
                        // '\t' before the line.
                        this.maxPages = tappedY;
                        int pos = index - 1;
                        int startX = this.lineIndex;
                        int wraps = 0;
                        boolean hit = false;
                        for (; outputChars[pos] != '\r' && outputChars[pos] != '\t'; pos--) {
                        }
                        boolean keepView;

                        // A tap on the left half of the first character of an unscrolled line puts
                        // the caret before it. With lineIndex 6 and a first character 8 px wide, that
                        // means x below 10.
                        if (!((this.pointerX < this.lineIndex + smallFont.charWidth(outputChars[pos + 1]) / 2)
                                & (this.lineStartX == this.lineIndex))) {
                            pos++;
                            int charIndex = pos;
                            int charX = this.lineStartX;
                            // Walks the line from its first character at lineStartX. A visible
                            // character whose span holds the tap puts the caret after it, and the
                            // walk continues to the line end.
                            while (true) {
                                if (outputChars[charIndex] == '\r' || outputChars[charIndex] == '\f') {
                                    // No character was hit but the line's end is visible, as for a
                                    // tap right of the text, so the caret goes to the end of the
                                    // line.
                                    if (charX >= this.lineIndex && !hit) {
                                        this.selectionEnd = charX;
                                        this.cursor = charIndex - 1;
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
                                    while (outputChars[wrapIndex] != '\r' && outputChars[wrapIndex] != '\f') {
                                        if ((wrapX += smallFont.charWidth(outputChars[wrapIndex]))
                                                > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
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
                                    this.selectionEnd = wrapX;
                                    this.cursor = wrapIndex - 1;
                                    keepView = false;
                                    break;
                                }
                                // A tap at or left of lineIndex puts the caret before the first
                                // character that is fully visible.
                                if (this.pointerX <= this.lineIndex && charX >= this.lineIndex) {
                                    this.selectionEnd = charX;
                                    this.cursor = charIndex - 1;
                                    recountLines();
                                    keepView = true;
                                    break;
                                }
                                // The span test is x > charX and x <= charX + width, so a tap
                                // exactly on a boundary counts for the character on its left.
                                if (this.pointerX > charX
                                        && ((this.pointerX <= charX + smallFont.charWidth(outputChars[charIndex]))
                                                & (charX >= this.lineIndex))) {
                                    this.selectionEnd = charX + smallFont.charWidth(outputChars[charIndex]);
                                    this.cursor = charIndex;
                                    hit = true;
                                }
                                charX += smallFont.charWidth(outputChars[charIndex]);
                                charIndex++;
                            }
                        } else {
                            // Tapped before the first character of the line
                            this.selectionEnd = this.lineIndex;
                            this.cursor = pos;
                            recountLines();
                            keepView = true;
                        }

                        if (!keepView) {
                            reflowAtCursor(g);
                            recountLines();
                            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                                    maxLineOffset(), wrapOffset);
                            return;
                        }
                        return;
                    }

                    // The text ended before the tapped row, so nothing changes.
                    if (outputChars[index] == '\f') {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Multi-tap letter entry: each digit key cycles through its string in keyLetters. The first
     * tap places a letter as pending, the same key again replaces it with the next one, and a
     * different key commits it and starts a new one. These steps go through commitCharacter, as
     * paintLine would insert a letter beside the pending one instead of replacing it.
     */
    final void appendDigit(Graphics g, char key) {
        if (this.pendingMode == 0) {
            this.tapIndex = 0;
            // The key's code minus '0' picks the letter string: key '5' uses keyLetters[5].
            this.digitIndex = this.keyCode - '0';
            this.separator = SeldeNor.SharedData.keyLetters[this.digitIndex].charAt(this.tapIndex);

            if (initialized) {
                drawCursor(g);
            }
            // hasFocus false makes commitCharacter place the letter as pending.
            this.hasFocus = false;

            commitCharacter(g);

            this.pendingMode = 1;
            this.lastKey2 = key;
        } else if (key == this.lastKey2 && this.pendingMode == 1) {
            // Same key pressed again: cycle to the next letter
            this.tapIndex++;
            // Wraps around: on a key with four letters, taps one to five pick letters 0, 1, 2, 3
            // and then 0 again.
            if (this.tapIndex >= SeldeNor.SharedData.keyLetters[this.digitIndex].length()) {
                this.tapIndex = 0;
            }

            this.digitIndex = this.keyCode - '0';
            this.separator = SeldeNor.SharedData.keyLetters[this.digitIndex].charAt(this.tapIndex);
            this.hasFocus = false;

            commitCharacter(g);
        } else {
            // Another key: commit the pending letter and start a new one
            this.hasFocus = true;
            // The pending letter of the previous key is committed before this key starts its own.
            commitCharacter(g);

            this.tapIndex = 0;
            this.digitIndex = this.keyCode - '0';
            this.separator = SeldeNor.SharedData.keyLetters[this.digitIndex].charAt(this.tapIndex);

            if (initialized) {
                drawCursor(g);
            }
            this.hasFocus = false;

            commitCharacter(g);

            this.pendingMode = 1;
            this.lastKey2 = key;
        }
    }

    /**
     * Inserts ch as a final character. A pending letter is committed first, with its timer
     * cancelled, and ch goes in after it.
     */
    final void appendChar(Graphics g, char ch) {
        this.tapIndex = 0;
        if (this.pendingMode == 1) {
            if (this.keyTimer != null) {
                this.keyTimer.cancel();
            }
            this.hasFocus = true;

            commitCharacter(g);
            this.separator = ch;

            if (initialized) {
                drawCursor(g);
            }
            commitCharacter(g);
            this.hasFocus = false;
        } else {
            this.separator = ch;
            if (initialized) {
                drawCursor(g);
            }
            commitCharacter(g);
            this.hasFocus = false;
        }
    }

    /**
     * Places separator at the caret, either as a final character or as a pending multi-tap
     * letter. Does nothing while the menu is open or once the outputChars is full.
     */
    private void commitCharacter(Graphics g) {
        if (MenuList.dirty) {
            return;
        }

        int charCount;
        if ((charCount = loadKeyLabel()) >= 3999) {
            return;
        }

        // These characters never go through multi-tap, and in editMode nothing does: they are
        // written as final, with pendingMode cleared and the caret position saved.
        if (this.separator == SeldeNor.SharedData.starChar || this.separator == SeldeNor.SharedData.hashChar
                || this.separator == decimalSymbol.charAt(0) || this.separator == this.spaceChar
                || this.separator == '\r' || SeldeNor.SharedData.editMode) {
            this.pendingMode = 0;
            this.hasFocus = true;
            this.saveCursorX = this.selectionEnd;
            this.saveCursorY = this.maxPages;
            clearScratch();
        } else if (this.pendingMode == 0) {
            this.pendingIndex = this.cursor;
            this.saveCursorX = this.selectionEnd;
            this.saveCursorY = this.maxPages;
            clearScratch();
            this.hasFocus = false;
        }

        // A pending letter is not yet counted in cursor or selectionEnd. Putting the caret back
        // where the letter was first typed makes the write below land on that letter.
        if (this.pendingMode == 1) {
            this.cursor = this.pendingIndex;
            this.selectionEnd = this.saveCursorX;
            this.maxPages = this.saveCursorY;
        }

        // Committing the pending letter: drawCommitted writes separator over the pending slot and,
        // with hasFocus set, moves the caret past it.
        if (this.pendingMode == 1 && this.hasFocus) {
            drawCommitted(g);
            this.pendingMode = 0;
            this.hasFocus = false;
            return;
        }

        // Second tap on the same key while a letter is pending. inputChars still holds what the
        // first tap built: the letter in slot 0, then the old tail and '\f'. drawCommitted puts
        // the new letter in slot 0 and writes the same run back at insertIndex, so the pending
        // letter is replaced rather than a second one inserted.
        if (this.pendingMode == 1 && this.lastKeyCode == this.prevKeyCode) {
            drawCommitted(g);
            return;
        }

        // Builds inputChars as the new character, then everything after the caret, then the '\f'.
        // Going through this copy avoids overwriting tail characters that have not been read yet
        // when the text shifts right by one.
        this.walkIndex = this.cursor;
        this.walkIndex++;
        this.insertIndex = this.walkIndex;
        inputChars[0] = this.separator;
        this.bufIndex = 1;

        while (this.outputChars[this.walkIndex] != '\f') {
            inputChars[this.bufIndex] = this.outputChars[this.walkIndex];
            this.bufIndex++;
            this.walkIndex++;
        }
        inputChars[this.bufIndex] = this.outputChars[this.walkIndex];
        drawCommitted(g);
        this.prevKeyCode = this.lastKeyCode;
    }

    /**
     * Writes inputChars back at insertIndex and repaints, as renderText does. The difference is
     * that a pending letter which overflows the line only redraws the view; only a final character
     * shifts lineStartX.
     */
    private void drawCommitted(Graphics g) {
        this.lineX = this.saveCursorX;
        this.writeIndex = this.insertIndex;
        inputChars[0] = this.separator;
        this.bufIndex = 0;

        if (inputChars[0] == '\r') {
            this.lastLine++;
            wrapOffset = 0;
            insertLineBreak();
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            this.cursor++;
            this.lineX = 0;
            this.bufIndex = 1;
            outputChars[this.writeIndex] = '\r';
            this.writeIndex++;
            this.spacing = this.insertIndex;
        }

        while (inputChars[this.bufIndex] != '\f') {
            if (inputChars[this.bufIndex] == '\r') {
                outputChars[this.writeIndex] = '\r';
                this.lineX = 0;
            } else {
                outputChars[this.writeIndex] = inputChars[this.bufIndex];
            }
            if (this.bufIndex == 0) {
                this.spacing = this.writeIndex;
            }
            this.writeIndex++;
            this.bufIndex++;
        }
        outputChars[this.writeIndex] = '\f';

        g.setFont(smallFont);
        this.lineY = this.saveCursorY;
        this.lineX = this.saveCursorX;
        this.bufIndex = this.spacing;
        this.scanIndex = this.bufIndex;
        this.scanIndex2 = this.maxPages;

        if (outputChars[this.bufIndex] == '\r') {
            this.walkIndex = this.bufIndex - 1;
            handleNewLine(g);
            return;
        }

        this.tmpY = this.selectionEnd + smallFont.charWidth(outputChars[this.bufIndex]);
        if (this.tmpY > getWidth() - TextInputMIDlet.ArrowD.getWidth()) {
            this.skipDraw = true;
            if (this.hasFocus) {
                this.lineStartX -= charWidthUnit;
                wrapOffset++;
            }
            clearEditArea(g);
            redrawFromNext(g);
            updateLineCounts();
            SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                    maxLineOffset(), wrapOffset);
            return;
        }
        drawCursorChar(g);
        updateLineCounts();
        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
    }

    /**
     * Recomputes codes for the caret's line, stored at headLine, with the same
     * restart-on-overflow measurement as layoutKeypad.
     */
    private void updateLineCounts() {
        int[] wrapCount = this.codes;
        int targetLine = this.headLine;
        int startIdx;
        for (startIdx = this.cursor; outputChars[startIdx] != '\r' && outputChars[startIdx] != '\t'; startIdx--) {
        }
        startIdx++;
        int idx = startIdx;
        int wrapX;
        int penX = wrapX = this.lineIndex;
        int wraps = 0;
        while (outputChars[idx] != '\r' && outputChars[idx] != '\f') {
            if ((penX += smallFont.charWidth(outputChars[idx])) > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
                wrapX -= charWidthUnit;
                wraps++;
                penX = wrapX;
                idx = startIdx;
                continue;
            }
            idx++;
        }
        // Only this line's entry changes; the other entries keep what layoutKeypad or earlier
        // edits stored.
        wrapCount[targetLine] = wraps;
    }

    /**
     * headLine is 1 plus the number of breaks from index 1 up to and including cursor. For
     * "ab\rcd", where c is at index 4, both cursor 3 and 4 give line 2.
     */
    private void recountLines() {
        int idx = 1;
        this.headLine = 1;
        while (true) {
            if (outputChars[idx] != '\r' && outputChars[idx] != '\f') {
                if (idx == this.cursor) {
                    return;
                }
                idx++;
                continue;
            }
            // Reached at '\f' when cursor lies beyond the text, leaving headLine at the number of
            // lines.
            if (outputChars[idx] != '\r') {
                return;
            }
            this.headLine++;
            if (idx == this.cursor) {
                return;
            }
            idx++;
        }
    }

    /**
     * Returns the text without its '\t' and '\f' markers, with each '\r' turned into '\n'; an
     * empty text gives "".
     */
    public final String getText() {
        String result = "";
        for (int i = 1; outputChars[i] != '\f'; i++) {
            if (outputChars[i] == '\r') {
                result += '\n';
            } else {
                result += outputChars[i];
            }
        }
        return result;
    }

    /**
     * Opens the symbol grid over the whole screen. The text layout is saved for restoreState, the
     * fields are reused for the grid, and a 5 x 6 grid of symbol labels is drawn with cell 0
     * selected and the back label at the bottom.
     */
    public final void showCharGrid(Graphics g) {
        this.entryTarget = true;
        this.savedY = this.maxPages;
        this.savedX = this.selectionEnd;
        this.savedLeft = this.lineIndex;
        this.savedTop = this.topEdge;
        this.savedRight = this.rightX;
        this.savedBottom = this.bottomEdge;
        savedIndex = this.cursor;
        this.savedScroll = this.lineStartX;
        this.savedBarTop = this.barTop;
        this.savedBarY = this.barY;
        this.savedListY = this.gridTop;
        this.savedListBottom = this.lineBottomY;

        g.setColor(Colors.background);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

        this.lineIndex = 1;
        this.selectionEnd = this.lineIndex;
        this.topEdge = 0;
        this.maxPages = this.topEdge;
        this.barTop = 0;
        this.barY = 0;

        g.setFont(SeldeNor.SharedData.gridFont);

        this.gridTop = 0;
        this.lineBottomY = ScreenSize.height - smallFont.getHeight();

        g.setColor(Colors.background);
        g.fillRect(0, ScreenSize.height - smallFont.getHeight(), ScreenSize.width, smallFont.getHeight());
        SeldeNor.TextRenderer.drawText(g, "",
                SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex],
                ScreenSize.height - smallFont.getHeight());
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        this.cellWidth = 0;
        this.cellHeight = 0;
        this.gridX = 0;
        this.cursorListY = 0;
        this.targetIndex = 0;
        this.cellIndex = 0;

        g.setFont(SeldeNor.SharedData.gridFont);
        this.cellWidth = g.getFont().stringWidth("TEMP") + 5;
        this.cursorListY = this.lineBottomY - this.gridTop;
        // Six rows share the height above the bottom label row: with a 320 px screen and a 16 px
        // font, each is 304 / 6 = 50 px.
        this.cellHeight = this.cursorListY / 6;

        // The clip is the full screen here, so each of the five columns is a fifth of the width:
        // 48 px on a 240 px screen.
        this.gridX = g.getClipWidth();
        this.cellWidth = this.gridX / 5;
        this.gridLeft = 0;

        this.cellIndex = this.targetIndex;

        // Draw the 5 x 6 symbol grid
        g.setFont(SeldeNor.SharedData.gridFont);
        g.setColor(13884671);
        for (int i = 0; i <= 5; i++) {
            g.drawLine(this.gridLeft + i * this.cellWidth, this.gridTop, this.gridLeft + i * this.cellWidth,
                    this.gridTop + 6 * this.cellHeight);
        }
        for (int i = 0; i <= 6; i++) {
            g.drawLine(this.gridLeft, this.gridTop + this.cellHeight * i, this.gridLeft + 5 * this.cellWidth,
                    this.gridTop + i * this.cellHeight);
        }
        g.setColor(33835);
        for (int i = 0; i < 30; i++) {
            // targetIndex was just set to 0, so only the first cell gets the highlight.
            if (i == this.targetIndex) {
                g.setColor(13660160);
                g.fillRect(this.gridLeft + i % 2 * this.cellWidth + 1, this.gridTop + i / 2 * this.cellHeight + 1,
                        this.cellWidth - 1, this.cellHeight - 1);
            }
            g.setColor(0, 0, 0);
            String label;
            // A label shows the symbol up to its last '(' when that comes after the first
            // character: "f(x)" shows "f", while "(x" is shown whole.
            if ((label = new String(SeldeNor.SharedData.symbols[i])).lastIndexOf('(') > 0) {
                label = label.substring(0, label.lastIndexOf('('));
            }
            // Anchor 17 is TOP | HCENTER, so each label is centred in its cell, 3 px below the
            // cell's top.
            g.drawString(label, this.gridLeft + i % 5 * this.cellWidth + this.cellWidth / 2 + 1,
                    this.gridTop + i / 5 * this.cellHeight + 1 + 2, 17);
        }
        this.needsRedraw = true;
    }

    /**
     * Closes the grid and inserts the selected symbol at the saved caret. It then picks the
     * horizontal scroll that keeps the caret visible, repaints the editor and refreshes the caret
     * line's entry in codes.
     */
    private void closeGrid(Graphics g) {
        restoreState();
        g.setFont(smallFont);
        insertSymbol(g, statusTitle);
        this.pendingMode = 0;
        this.hasFocus = false;
        this.needsRedraw = false;
        this.entryTarget = false;

        int start;
        for (start = this.cursor; outputChars[start] != '\r' && outputChars[start] != '\t'; start--) {
        }
        start++;
        int idx = start;
        this.lineStartX = this.lineIndex;
        int penX = this.lineStartX;
        boolean searching = true;
        wrapOffset = 0;
        // Recompute the horizontal scroll so the cursor stays visible
        while (outputChars[idx] != '\r' && outputChars[idx] != '\f' && searching) {
            // Measures from the line start up to cursor. On overflow the start shifts a step left
            // and measuring restarts with searching set again, since reaching cursor before the
            // overflow does not count.
            penX += smallFont.charWidth(outputChars[idx]);
            if (idx == this.cursor) {
                searching = false;
            }
            if (penX > ScreenSize.width - TextInputMIDlet.ArrowU.getWidth()) {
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
        SeldeNor.TextCanvas.drawHScrollbar(g, this.barY - TextInputMIDlet.ArrowR.getHeight(),
                maxLineOffset(), wrapOffset);
    }

    /**
     * cellIndex is the cell being moved to and targetIndex the cell being left. targetIndex
     * takes the new value only at the end, after both cells are repainted.
     */
    private void moveGridSelection(Graphics g) {
        if (this.cellIndex != this.targetIndex) {
            g.setFont(SeldeNor.SharedData.gridFont);
            // The new cell is filled with the highlight colour and its label drawn in the
            // background colour; the old cell is cleared and its label drawn in black.
            g.setColor(13660160);
            g.fillRect(this.gridLeft + this.cellIndex % 5 * this.cellWidth + 1,
                    this.gridTop + this.cellIndex / 5 * this.cellHeight + 1, this.cellWidth - 1, this.cellHeight - 1);
            g.setColor(Colors.background);
            g.fillRect(this.gridLeft + this.targetIndex % 5 * this.cellWidth + 1,
                    this.gridTop + this.targetIndex / 5 * this.cellHeight + 1, this.cellWidth - 1, this.cellHeight - 1);
            g.setColor(Colors.background);
            String prevLabel;
            if ((prevLabel = new String(SeldeNor.SharedData.symbols[this.cellIndex])).lastIndexOf('(') > 0) {
                prevLabel = prevLabel.substring(0, prevLabel.lastIndexOf('('));
            }
            g.drawString(prevLabel, this.gridLeft + this.cellIndex % 5 * this.cellWidth + this.cellWidth / 2 + 1,
                    this.gridTop + this.cellIndex / 5 * this.cellHeight + 1 + 2, 17);
            g.setColor(0, 0, 0);
            String currLabel;
            if ((currLabel = new String(SeldeNor.SharedData.symbols[this.targetIndex])).lastIndexOf('(') > 0) {
                currLabel = currLabel.substring(0, currLabel.lastIndexOf('('));
            }
            g.drawString(currLabel, this.gridLeft + this.targetIndex % 5 * this.cellWidth + this.cellWidth / 2 + 1,
                    this.gridTop + this.targetIndex / 5 * this.cellHeight + 1 + 2, 17);
            this.targetIndex = this.cellIndex;
        }
    }
}
