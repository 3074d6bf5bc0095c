package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * Renderer — draws the keypad cursor, border lines, & locates the text caret.
 */
public final class Renderer {
    /**
     * Cells form a grid 11 wide: keyIndex % 11 is the column and keyIndex / 11 is the row,
     * so index 32 is column 10, row 2. Fills are inset one pixel from the grid lines, hence +1 and
     * -1. This method sets no fill color, so fills use whatever color is set on entry.
     */
    static void drawCursor(Graphics gx) {
        gx.setFont(SharedData.keypadFont);

        // fill the cell at the previous cursor index
        gx.fillRect(
                SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                SharedData.keyWidth - 1,
                SharedData.keyHeight - 1);

        // row 4 holds wider buttons spanning several columns
        if (SharedData.row == 4) {
            if (SharedData.col == 0 || SharedData.col == 1) {
                // Columns 0 and 1 of row 4 are one key two cells wide, so both map to index 44.
                SharedData.keyIndex = SharedData.row * 11;
                gx.fillRect(
                        SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                        SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                        2 * SharedData.keyWidth - 1,
                        SharedData.keyHeight - 1);
                if (SharedData.cursorOn) {
                    gx.setColor(0);
                    SharedData.cursorOn = false;
                } else {
                    gx.setColor(0xFFFFFF);
                }
                // Adding one full keyWidth centers the label across the two-cell key. With
                // originX 0 and keyWidth 10, the center is x 11, the midpoint of the 20-pixel
                // span plus the inset.
                gx.drawString(SharedData.buttonLabel,
                        SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + SharedData.keyWidth + 1,
                        SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1 + 1,
                        Graphics.TOP | Graphics.HCENTER);
            } else if (SharedData.col == 2 || SharedData.col == 3) {
                // Columns 2 and 3 map to index 46, the second two-cell key.
                SharedData.keyIndex = SharedData.row * 11 + 2;
                gx.fillRect(
                        SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                        SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                        2 * SharedData.keyWidth - 1,
                        SharedData.keyHeight - 1);
                if (SharedData.cursorOn) {
                    gx.setColor(0);
                    SharedData.cursorOn = false;
                } else {
                    gx.setColor(0xFFFFFF);
                }
                gx.drawString(SharedData.buttonLabel,
                        SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + SharedData.keyWidth + 1,
                        SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1 + 1,
                        Graphics.TOP | Graphics.HCENTER);
            } else if (SharedData.col == 4 | SharedData.col == 5
                    || SharedData.col == 6 || SharedData.col == 7) {
                // Columns 4 to 7 form one key four cells wide at index 48. No label is drawn for
                // it.
                SharedData.keyIndex = SharedData.row * 11 + 4;
                gx.fillRect(
                        SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                        SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                        4 * SharedData.keyWidth - 1,
                        SharedData.keyHeight - 1);
            } else {
                // Columns 8 to 10 of row 4 are single cells.
                SharedData.keyIndex = SharedData.row * 11 + SharedData.col;
                gx.fillRect(
                        SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                        SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                        SharedData.keyWidth - 1,
                        SharedData.keyHeight - 1);
                // cursorOn gives a black label once and is then cleared, so the next draw of this
                // cell uses white.
                if (SharedData.cursorOn) {
                    gx.setColor(0);
                    SharedData.cursorOn = false;
                } else {
                    gx.setColor(0xFFFFFF);
                }
                gx.drawString(SharedData.buttonLabel,
                        SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + SharedData.keyWidth / 2 + 1,
                        SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1 + 1,
                        Graphics.TOP | Graphics.HCENTER);
            }
            // Row 4 never reaches the shared-key or standard branches below.
            return;
        }

        // keys that share the cells at index 32 and 42
        if ((SharedData.col == 10 && SharedData.row == 2)
                || (SharedData.col == 9 && SharedData.row == 3)
                || (SharedData.col == 10 && SharedData.row == 3)) {
            // Cell 32 and the two-cell run at 42 (columns 9 and 10 of row 3) are filled together
            // as one key. No label is drawn, and keyIndex is left at 42 for the next call's
            // first fill.
            SharedData.keyIndex = 32;
            gx.fillRect(
                    SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                    SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                    SharedData.keyWidth - 1,
                    SharedData.keyHeight - 1);
            SharedData.keyIndex = 42;
            gx.fillRect(
                    SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                    SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                    2 * SharedData.keyWidth - 1,
                    SharedData.keyHeight - 1);
            return;
        }

        // standard cell
        gx.fillRect(
                SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + 1,
                SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1,
                SharedData.keyWidth - 1,
                SharedData.keyHeight - 1);
        // Here keyIndex is used as set on entry and is not rebuilt from row and col. The first
        // fill at the top of the method therefore repaints this same cell.
        if (SharedData.cursorOn) {
            gx.setColor(0x00);
            if (SharedData.keyIndex == 10 || SharedData.keyIndex == 19
                    || SharedData.keyIndex == 29 || SharedData.keyIndex == 31
                    || SharedData.keyIndex == 41) {
                // blue label for these key cells
                gx.setColor(0xFF);
            }
            SharedData.cursorOn = false;
        } else {
            gx.setColor(0xFFFFFF);
        }
        // keyWidth / 2 centers the label in one cell. The y offset puts its top two pixels below
        // the grid line.
        gx.drawString(SharedData.buttonLabel,
                SharedData.originX + SharedData.keyIndex % 11 * SharedData.keyWidth + SharedData.keyWidth / 2 + 1,
                SharedData.originY + SharedData.keyIndex / 11 * SharedData.keyHeight + 1 + 1,
                Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the top and left lines of the current key cell.
     */
    static void drawCellBorder(Graphics gx) {
        // Only the top and left edges are drawn, one pixel inside the cell. Spans end at keyWidth
        // - 1 and keyHeight - 1.
        gx.setColor(0xFFFFFF);
        // left assumes a single-cell key at col. The row 4 spans and the shared key compute their
        // own base.
        int left = SharedData.originX + SharedData.col * SharedData.keyWidth;

        if (SharedData.row == 4) {
            // Spans mirror drawCursor: columns 0-1, 2-3 and 4-7 each outline the start of their
            // key.
            if (SharedData.col == 0 || SharedData.col == 1) {
                int base = SharedData.originX;
                gx.drawLine(base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        base + 2 * SharedData.keyWidth - 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1);
                gx.drawLine(base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + SharedData.keyHeight - 1);
            } else if (SharedData.col == 2 || SharedData.col == 3) {
                int base = SharedData.originX + 2 * SharedData.keyWidth;
                gx.drawLine(base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        base + 2 * SharedData.keyWidth - 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1);
                gx.drawLine(base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + SharedData.keyHeight - 1);
            } else if (SharedData.col == 4 | SharedData.col == 5
                    || SharedData.col == 6 || SharedData.col == 7) {
                int base = SharedData.originX + 4 * SharedData.keyWidth;
                gx.drawLine(base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        base + 4 * SharedData.keyWidth - 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1);
                gx.drawLine(base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        base + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + SharedData.keyHeight - 1);
            } else {
                gx.drawLine(left + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        left + SharedData.keyWidth - 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1);
                gx.drawLine(left + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                        left + 1,
                        SharedData.originY + SharedData.keyHeight * SharedData.row + SharedData.keyHeight - 1);
            }
            return;
        }

        // keys sharing the cells at column 10 row 2 and column 9 row 3
        if ((SharedData.col == 10 && SharedData.row == 3)
                || (SharedData.col == 9 && SharedData.row == 3)
                || (SharedData.col == 10 && SharedData.row == 2)) {
            // (keyHeight << 1) is row 2, matching cell 32. off outlines column 9 of row 3, where
            // the two-cell run at 42 begins. Both pieces are drawn whichever of the three keys is
            // selected.
            int base = SharedData.originX + 10 * SharedData.keyWidth;
            int off  = SharedData.originX + 9 * SharedData.keyWidth;
            gx.drawLine(base + 1,
                    SharedData.originY + (SharedData.keyHeight << 1) + 1,
                    base + SharedData.keyWidth - 1,
                    SharedData.originY + (SharedData.keyHeight << 1) + 1);
            gx.drawLine(base + 1,
                    SharedData.originY + (SharedData.keyHeight << 1) + 1,
                    base + 1,
                    SharedData.originY + (SharedData.keyHeight << 1) + SharedData.keyHeight - 1);
            gx.drawLine(off + 1,
                    SharedData.originY + SharedData.keyHeight * 3 + 1,
                    off + SharedData.keyWidth - 1,
                    SharedData.originY + SharedData.keyHeight * 3 + 1);
            gx.drawLine(off + 1,
                    SharedData.originY + SharedData.keyHeight * 3 + 1,
                    off + 1,
                    SharedData.originY + SharedData.keyHeight * 3 + SharedData.keyHeight - 1);
            return;
        }

        // top line only for some row-4 keys (row 4 is already handled above)
        if ((SharedData.col == 1 && SharedData.row == 4) || (SharedData.col == 3 && SharedData.row == 4)
                || (SharedData.col >= 4 && SharedData.col < 8 && SharedData.row == 4)) {
            gx.drawLine(left + 1,
                    SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                    left + SharedData.keyWidth,
                    SharedData.originY + SharedData.keyHeight * SharedData.row + 1);
            return;
        }

        // standard cell
        gx.drawLine(left + 1,
                SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                left + SharedData.keyWidth - 1,
                SharedData.originY + SharedData.keyHeight * SharedData.row + 1);
        gx.drawLine(left + 1,
                SharedData.originY + SharedData.keyHeight * SharedData.row + 1,
                left + 1,
                SharedData.originY + SharedData.keyHeight * SharedData.row + SharedData.keyHeight - 1);
    }

    /** Counts lines in the text buffer up to keyIndex (lines end with \r, the text with \f). */
    static void countLines() {
        // Scanning starts at index 1, so index 0 is never examined. The count is 1 plus each '\r'
        // found, stopping at the first '\f' or after checking cursorIndex, which is inclusive. Two
        // '\r' from index 1 to cursorIndex give 3. If cursorIndex is below 1, only a '\f' ends the scan.
        EditorCanvas.lineCount = 1;
        for (int i = 1;; i++) {
            if (SharedData.textBuffer[i] == '\r' || SharedData.textBuffer[i] == '\f') {
                if (SharedData.textBuffer[i] != '\r') break;
                EditorCanvas.lineCount++;
            }
            if (i == SharedData.cursorIndex) {
                break;
            }
        }
    }

    /** Locates the caret within the visible text lines. */
    static void drawText(Graphics gx, int bufIdx, int scrollY) {
        // lineIdx stays frozen while hasError is set, and caretX then comes from lastDrawX instead
        // of positions[].
        int lineIdx = SharedData.lineIndex;
        gx.setFont(MathsCanvas2.font);
        gx.setColor(0);

        // scroll back to the line that is above the top of the visible area
        while (scrollY >= SharedData.topY && SharedData.textBuffer[bufIdx] != '\t') {
            // skip back to previous line delimiter
            while (SharedData.textBuffer[bufIdx] != '\r' && SharedData.textBuffer[bufIdx] != '\t') {
                bufIdx--;
            }
            // Each line scanned back moves scrollY up by one pitch, font height plus lineGap.
            // An empty line between two '\r' still costs one pitch, because the inner scan does
            // not move.
            scrollY -= MathsCanvas2.font.getHeight() + SharedData.lineGap;
            if (SharedData.textBuffer[bufIdx] != '\t') {
                // '\t' marks the start of text and is never stepped over. The scan ends either on
                // '\t' or one before a '\r', and the +2 below skips that char and the '\r'.
                bufIdx--;
            }
        }

        // skip past the delimiter to reach first displayable char
        int charPos = (SharedData.textBuffer[bufIdx] == '\t') ? bufIdx + 1 : bufIdx + 1 + 1;

        // Counts one line per pitch between topY and cursorRowY. With cursorRowY 50,
        // topY 20 and pitch 15, lineIdx drops by 2.
        if (!MathsCanvas2.hasError) {
            // step the line index back from the saved caret line to the top line
            for (int target = SharedData.cursorRowY; target > SharedData.topY; target -= MathsCanvas2.font.getHeight() + SharedData.lineGap) {
                lineIdx--;
            }
        }

        // walk each visible line and locate the caret on the cursor line
        int xPos = SharedData.topY;
        // xPos advances by one pitch per line. A targetRowY not on that step from topY is
        // never matched, and nothing is updated.
        while (xPos <= SharedData.bottomLimit && SharedData.textBuffer[charPos] != '\f') {

            int caretX = 0;
            if (MathsCanvas2.hasError) {
                caretX = SharedData.lastDrawX;
            } else {
                caretX = SharedData.positions[lineIdx];
            }

            // Every path through this branch returns. The lookahead checks stop the scan before
            // charPos can reach a delimiter.
            if (xPos == SharedData.targetRowY) {
                // empty cursor line: caret at the left margin
                if (SharedData.textBuffer[charPos] == '\r') {
                    if (!MathsCanvas2.hasError) {
                        SharedData.lineIndex = lineIdx;
                    }
                    SharedData.cursorX = SharedData.leftMargin;
                    // charPos - 1 is the delimiter ending the previous line, or '\t', so the caret
                    // sits just after it.
                    SharedData.cursorIndex = charPos - 1;
                    SharedData.cursorRowY = SharedData.targetRowY;
                    return;
                }

                // advance the caret across the line
                for (; SharedData.textBuffer[charPos] != '\r' && SharedData.textBuffer[charPos] != '\f'; charPos++) {
                    caretX += MathsCanvas2.font.charWidth(SharedData.textBuffer[charPos]);

                    // When the next char ends the line, the caret goes after the current one.
                    if (SharedData.textBuffer[charPos + 1] == '\r' || SharedData.textBuffer[charPos + 1] == '\f') {
                        markSelection(charPos, caretX, lineIdx);
                        return;
                    }

                    // next char would reach past the maximum width
                    if (caretX + MathsCanvas2.font.charWidth(SharedData.textBuffer[charPos + 1]) / 2 >= SharedData.rightLimit) {
                        // When half the current char past leftMargin already exceeds rightLimit, the
                        // caret moves back before that char.
                        if (SharedData.leftMargin + MathsCanvas2.font.charWidth(SharedData.textBuffer[charPos]) / 2 > SharedData.rightLimit) {
                            caretX -= MathsCanvas2.font.charWidth(SharedData.textBuffer[charPos]);
                            charPos--;
                        }
                        markSelection(charPos, caretX, lineIdx);
                        return;
                    }
                }
            }

            // skip to end of line
            while (SharedData.textBuffer[charPos] != '\r' && SharedData.textBuffer[charPos] != '\f') {
                charPos++;
            }
            // Passing '\r' moves to the next line. At '\f' the outer loop ends.
            if (SharedData.textBuffer[charPos] != '\f') {
                charPos++;
                xPos += MathsCanvas2.font.getHeight() + SharedData.lineGap;
                if (!MathsCanvas2.hasError) {
                    lineIdx++;
                }
                // Text ending in '\r' leaves an empty last line that the outer loop never visits,
                // because it stops at '\f'. When that line is the cursor line, the caret is placed
                // at its margin here.
                if (SharedData.textBuffer[charPos] == '\f' && xPos == SharedData.targetRowY) {
                    if (!MathsCanvas2.hasError) {
                        SharedData.lineIndex = lineIdx;
                    }
                    SharedData.cursorX = SharedData.leftMargin;
                    SharedData.cursorIndex = charPos - 1;
                    SharedData.cursorRowY = SharedData.targetRowY;
                    return;
                }
            }
        }
    }

    /** Stores the caret position unless it falls on a position that is skipped in solver mode. */
    private static void markSelection(int charPos, int caretX, int lineIdx) {
        // && binds tighter than ||, so solver mode rejects three cases: a char after 'x' unless it
        // is '\t', an 'x' itself, or the first of two spaceChar in a row. A rejected position
        // leaves lineIndex, cursorX, cursorIndex and cursorRowY unchanged. charPos must be at least
        // 1.
        if (SharedData.solverMode && (SharedData.textBuffer[charPos] != '\t' && SharedData.textBuffer[charPos - 1] == 'x'
                || SharedData.textBuffer[charPos] == 'x'
                || SharedData.textBuffer[charPos] == MathsCanvas2.spaceChar && SharedData.textBuffer[charPos + 1] == MathsCanvas2.spaceChar)) {
            return;
        }
        if (!MathsCanvas2.hasError) {
            SharedData.lineIndex = lineIdx;
        }
        SharedData.cursorX = caretX;
        SharedData.cursorIndex = charPos;
        SharedData.cursorRowY = SharedData.targetRowY;
    }
}
