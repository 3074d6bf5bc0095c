package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Canvas UI that renders the math grid and handles input. */
public final class MathsCanvas extends Canvas implements Runnable {

    private TextInputMIDlet midlet;
    private Timer timer;
    private boolean busy = false;
    private int state;
    private boolean answerCorrect = false;
    private int charIndex;
    private int bufferLen;
    private int cellIndex2;
    private int anchorPos;
    private int drawX;
    private int cellY;
    private static Font font;
    private int centerX;
    private int cursorColumn;
    private int selection;
    private int colCount;
    private char currentChar;
    private int caretOffset;
    private int captionY;
    /**
     * Remembered caret column for each line, indexed like lineStarts. It is written when the caret
     * leaves a line and read when the caret moves onto one. There is room for 200 lines.
     */
    private int[] cellStates = new int[200];
    private int bufferOffset;
    private int caretX;
    /**
     * Counts insertions made by drawCellText, starting from 1.
     */
    private int editCount = 1;
    private int rowIndex;
    private int scrollIndex;
    private int cursorX;
    private int cursorY;
    /**
     * Left edge of the text in pixels. A caret left of it makes moveCursorLeft scroll the line.
     */
    private int leftMargin = 2;
    private int startY;
    private int rightMargin;
    private boolean dirty = false;
    private int topLinePos;
    private boolean hideLineNumbers = false;
    private int offsetY = 0;
    private int originX;
    private boolean started = false;
    private int baseRow = 0;
    private int cellLeft;
    private int column;
    private int cellRight;
    private int[] tokenBuffer = new int[10];
    private int colIndex2;
    private int bodyOffset;
    /**
     * X of the first character of each line, indexed by bufferOffset. Horizontal scrolling moves
     * it by centerX, and its 200 entries bound the line count.
     */
    private int[] lineStarts = new int[200];
    private int prevLineStart;
    private int lastVisibleLine;
    /**
     * Fill of the line holding the caret. Lines the caret leaves are repainted on white.
     */
    private int backgroundColor = 0xF0F000;
    private boolean canScroll = false;
    private int cellWidth;
    /**
     * Static, so every instance shares the last computed cell number.
     */
    private static int cellIndex;

    // Inserts currentChar into the text of a grid cell and redraws the cell.
    private void drawCellText(Graphics graphics, int row, int col) {
        // Cell bounds come from baseRow, not the row argument, and cellRight is always cellLeft +
        // cellWidth. Example: cellWidth 40, baseRow 2 and originX 5 give 85..125.
        this.cellLeft = this.cellWidth * this.baseRow + this.originX;
        this.cellRight = this.cellWidth + this.baseRow * this.cellWidth + this.originX;
        int pos =    0;

        // bodyOffset acts as the row stride, and the +1 keeps slot 0 unused for non-negative row
        // and col.
        cellIndex = col + this.bodyOffset * row + 1;
        this.charIndex = 0;
      // Each cell string has a lead character at index 0 and ends in '\f'. lengths holds the index
      // of the character left of the caret. This copies indices 0..lengths into SharedData.chars,
      // which serves as the work buffer.
      while (pos <= SharedData.lengths[cellIndex] && SharedData.lines[cellIndex].charAt(pos) != '\f') {
          SharedData.chars[this.charIndex] = SharedData.lines[cellIndex].charAt(this.charIndex);
          pos = ++this.charIndex;
      }
      // The new character goes right after the caret. Example: "x12\f" with lengths 1 and '5'
      // becomes "x152\f", and lengths ends at 2.
      SharedData.chars[this.charIndex] = this.currentChar;
      this.bufferLen = this.charIndex;
      this.editCount++;

      // Copies the rest shifted by one. When the caret was at the end, only the index advances, so
      // the '\f' lands after the new character.
      if (SharedData.lines[cellIndex].charAt(this.bufferLen) != '\f') {
          this.charIndex++;
          if (SharedData.lines[cellIndex].charAt(this.bufferLen) != '\f') {
              do {
                  SharedData.chars[this.charIndex] = SharedData.lines[cellIndex].charAt(this.bufferLen);
                  this.charIndex++;
                  this.bufferLen++;
              } while (SharedData.lines[cellIndex].charAt(this.bufferLen) != '\f');

          }

      } else {
          this.charIndex++;
      }

      SharedData.chars[this.charIndex] = '\f';
      this.charIndex =   0;
      // Rebuilds the string from the buffer. The '\f' is appended separately because the loop
      // stops before it.
      SharedData.lines[cellIndex] = "";
      if (SharedData.chars[this.charIndex] != '\f') {
          do {
              String[] lines = SharedData.lines;
              lines[cellIndex] = new StringBuffer().append(lines[cellIndex]).append(SharedData.chars[this.charIndex]).toString();
              this.charIndex++;

          } while (SharedData.chars[this.charIndex] != '\f');

      }

      String[] lines2 = SharedData.lines;
      lines2[cellIndex] = new StringBuffer().append(lines2[cellIndex]).append('\f').toString();
      char ch = this.currentChar;
      // offsets is the caret's on-screen distance from cellLeft, already including any shift. This
      // tests whether the new glyph would cross the right edge.
      boolean flag = SharedData.offsets[cellIndex] + this.cellLeft + font.charWidth(ch) > this.cellRight;
      if (!flag) {
          this.drawX = SharedData.offsets[cellIndex] + this.cellLeft;
          graphics.setColor(0xFFFFFF);
          // Only the span from the old caret to the cell edge is cleared, since text left of it is
          // unchanged.
          graphics.fillRect(this.drawX, this.cursorY + 1, this.cellRight - this.drawX, font.getHeight() - 1);
          // lengths is not yet incremented, so this index is the inserted character.
          this.charIndex = SharedData.lengths[cellIndex] + 1;
          // Clips to the cell interior so glyphs past the edge are cut. The clip is still set when
          // the method returns.
          graphics.setClip(this.cellLeft + 1, this.cursorY, (this.cellRight - this.cellLeft) - 1, font.getHeight());
          graphics.setColor(0);
          if (SharedData.lines[cellIndex].charAt(this.charIndex) != '\f') {
              do {
                  graphics.drawChar(SharedData.lines[cellIndex].charAt(this.charIndex), this.drawX, this.cursorY + 1, 20);

                  this.drawX += font.charWidth(SharedData.lines[cellIndex].charAt(this.charIndex));
                  this.charIndex++;

              } while (SharedData.lines[cellIndex].charAt(this.charIndex) != '\f');

          }

          SharedData.offsets[cellIndex] = SharedData.offsets[cellIndex] + font.charWidth(this.currentChar);
          this.cursorX = SharedData.offsets[cellIndex] + this.cellLeft;
      } else {
          // Text no longer fits: shift it left by half a cell and redraw
          SharedData.shifts[cellIndex] = SharedData.shifts[cellIndex] - ((this.cellRight - this.cellLeft) / 2);
          graphics.setColor(0xFFFFFF);
          // The whole cell is cleared because every glyph moves. Index 0 is skipped when
          // redrawing.
          graphics.fillRect(this.cellLeft + 1, this.cursorY + 1, (this.cellRight - this.cellLeft) - 1, font.getHeight() - 1);
          graphics.setClip(this.cellLeft + 1, this.cursorY, (this.cellRight - this.cellLeft) - 1, font.getHeight());
          this.drawX = SharedData.shifts[cellIndex] + this.cellLeft;
          graphics.setColor(0);
          this.charIndex = 1;
          if (SharedData.lines[cellIndex].charAt(this.charIndex) != '\f') {
              do {
                  graphics.drawChar(SharedData.lines[cellIndex].charAt(this.charIndex), this.drawX, this.cursorY + 1, 20);
                  // Matches the inserted character, whose right edge becomes the new caret.
                  if (SharedData.lengths[cellIndex] == this.charIndex - 1) {
                      this.cursorX = this.drawX + font.charWidth(SharedData.lines[cellIndex].charAt(this.charIndex));
                      SharedData.offsets[cellIndex] = this.cursorX - this.cellLeft;
                  }

                  this.drawX += font.charWidth(SharedData.lines[cellIndex].charAt(this.charIndex));
                  this.charIndex++;

              } while (SharedData.lines[cellIndex].charAt(this.charIndex) != '\f');

          }

      }

      // Done last so both branches above see the pre-insert caret index.
      SharedData.lengths[cellIndex]++;
  }


    /**
     * Fills the image's box first so transparent pixels show fillColor. Anchor 20 is TOP|LEFT.
     */
    private static void drawImageBackground(Graphics graphics, Image image, int x, int y, int fillColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, image.getWidth(), image.getHeight());
        graphics.drawImage(image, x, y, 20);
    }


    /**
     * drawCursor runs only while answerCorrect is set, before any cursor state changes.
     * caretOffset restarts for each new character.
     */
    private void insertChar(Graphics graphics, char ch) {
        this.caretOffset = 0;
        this.currentChar = ch;
        if (this.answerCorrect) {
            drawCursor(graphics);
        }
        drawCursor2(graphics);

        this.dirty = false;
    }

    // Moves the text cursor one character left, scrolling the line if needed.
    private void moveCursorLeft(Graphics graphics) {
        // SharedData.chars holds the text with '\t' before the first character, '\r' between lines
        // and '\f' after the last. pos indexes the character left of the caret, so '\t' here means
        // the caret is at the very start.
        boolean flag = SharedData.chars[SharedData.pos] == '\t';
        if (flag) {
            return;
        }
        boolean flag1 = this.answerCorrect;
        if (flag1) {
            drawCursor(graphics);
        }
        // A '\r' at the old position means the caret is already at the line start. The step is
        // undone, so the caret never crosses lines sideways.
        SharedData.pos--;
        boolean flag2 = SharedData.chars[SharedData.pos + 1] == '\r';
        if (flag2) {
            SharedData.pos++;
            return;
        }

        // Subtracts the width of the character just stepped over.
        this.cursorX -= font.charWidth(SharedData.chars[SharedData.pos + 1]);

        // Past the left margin, the line shifts right by centerX and is repainted on the highlight
        // colour.
        boolean flag3 = this.cursorX < this.leftMargin;
        if (flag3) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(this.leftMargin, this.cursorY, getWidth(), font.getHeight());
            int[] array3 = this.lineStarts;
            int[] array4 = this.lineStarts;
            int index5 = this.bufferOffset;
            array3[index5] = array4[index5] + this.centerX;
            this.drawX = lineStarts[this.bufferOffset];
            this.cellIndex2 = SharedData.pos;
            // Walks back to the line's separator, then steps one forward to its first character.
            for (boolean flag4 = SharedData.chars[this.cellIndex2] != '\r'; flag4 && (SharedData.chars[this.cellIndex2] != '\t');) {
                this.cellIndex2--;
                flag4 = SharedData.chars[this.cellIndex2] != '\r';
            }
            this.cellIndex2++;
            // This clip stays on the line after the method returns.
            graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font.getHeight());

            boolean flag5 = SharedData.chars[this.cellIndex2] != '\f' && SharedData.chars[this.cellIndex2] != '\r';
            while (flag5) {
                graphics.setColor(0);
                graphics.drawChar(SharedData.chars[this.cellIndex2], this.drawX, this.cursorY, 20);
                // The caret lands right after the character at pos.
                boolean flag6 = this.cellIndex2 == SharedData.pos;
                if (flag6) {
                    this.cursorX = this.drawX;
                    this.cursorX += font.charWidth(SharedData.chars[this.cellIndex2]);
                }
                this.drawX += font.charWidth(SharedData.chars[this.cellIndex2]);
                this.cellIndex2++;
                flag5 = SharedData.chars[this.cellIndex2] != '\f' && SharedData.chars[this.cellIndex2] != '\r';
            }
        }
    }

    // Moves the cursor inside the current grid cell one character right.
    private void moveCellCursorRight(Graphics graphics) {
        this.cellRight = this.cellWidth + this.baseRow * this.cellWidth + this.originX;
        this.cellLeft = this.cellWidth * this.baseRow + this.originX;

        // Same cell numbering as drawCellText, using column and colIndex2.
        cellIndex = this.column + this.colIndex2 * this.bodyOffset + 1;
        this.charIndex = SharedData.lengths[cellIndex];

        // Moves only when a character follows the caret. At the end nothing is redrawn and
        // drawCursor is not called.
        if (SharedData.lines[cellIndex].charAt(this.charIndex + 1) != '\f') {

            SharedData.lengths[cellIndex]++;
            SharedData.offsets[cellIndex] = SharedData.offsets[cellIndex] + font.charWidth(SharedData.lines[cellIndex].charAt(SharedData.lengths[cellIndex]));

            this.drawX = this.cellLeft + SharedData.offsets[cellIndex];
            // drawCursor runs after offsets changes but before cursorX does.
            if (this.answerCorrect) {
                drawCursor(graphics);
            }

            // If the caret would sit on or past the right edge, the text moves left by half a cell
            // (20 px for a 40 px cell) and is fully redrawn.
            if (this.drawX >= this.cellRight) {

                SharedData.shifts[cellIndex] = SharedData.shifts[cellIndex] - ((this.cellRight - this.cellLeft) / 2);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(this.cellLeft + 1, this.cursorY + 1, (this.cellRight - this.cellLeft) - 1, font.getHeight() - 1);
                graphics.setClip(this.cellLeft + 1, this.cursorY, (this.cellRight - this.cellLeft) - 1, font.getHeight());
                this.drawX = this.cellLeft + SharedData.shifts[cellIndex];
                graphics.setColor(0);
                this.charIndex = 1;
                if (SharedData.lines[cellIndex].charAt(this.charIndex) != '\f') {
                    do {
                        graphics.drawChar(SharedData.lines[cellIndex].charAt(this.charIndex), this.drawX, this.cursorY + 1, 20);

                        // lengths is already incremented here, hence no -1 as in drawCellText.
                        if (SharedData.lengths[cellIndex] == this.charIndex) {
                            this.cursorX = this.drawX + font.charWidth(SharedData.lines[cellIndex].charAt(this.charIndex));
                            SharedData.offsets[cellIndex] = this.cursorX - this.cellLeft;
                        }
                        this.drawX += font.charWidth(SharedData.lines[cellIndex].charAt(this.charIndex));
                        this.charIndex++;

                    } while (SharedData.lines[cellIndex].charAt(this.charIndex) != '\f');
                }
            } else {
                this.cursorX = this.cellLeft + SharedData.offsets[cellIndex];
            }
        }
    }

    // Moves the text cursor one character right, scrolling the line if needed.
    private void moveCursorRight(Graphics graphics) {
        boolean flag2;
        // A '\f' after pos means the caret is at the end of the text.
        boolean flag = (SharedData.chars[SharedData.pos + 1] != '\f') ;
        if (!flag) {
            return;
        }

        boolean flag1 = this.answerCorrect;
        if (flag1) {
            drawCursor(graphics);
        }

        SharedData.pos=(SharedData.pos+1);

        // Landing on '\r' means the caret was at the line end, so the step is undone.
        flag2 = (SharedData.chars[SharedData.pos] == '\r');
        if (flag2) {
            SharedData.pos--;
            return;
        }


        // Right edge of the character about to be passed. Beyond rightMargin the line scrolls left
        // by centerX.
        this.drawX = this.cursorX + font.charWidth(SharedData.chars[SharedData.pos]);
        if (this.drawX > this.rightMargin) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(this.leftMargin, this.cursorY, getWidth(), font.getHeight());
            int[] array3 = this.lineStarts;
            int[] array4 = this.lineStarts;
            int index5 = this.bufferOffset;
            array3[index5] = array4[index5] - this.centerX;

            this.drawX = this.lineStarts[this.bufferOffset];
            this.cellIndex2 = SharedData.pos;

            for (boolean flag4 = SharedData.chars[this.cellIndex2] != '\r'; flag4 && (SharedData.chars[this.cellIndex2] != '\t');) {
                this.cellIndex2--;
                flag4 = SharedData.chars[this.cellIndex2] != '\r';

            }

            this.cellIndex2++;
            graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font.getHeight());


            boolean flag5 = SharedData.chars[this.cellIndex2] != '\f' && SharedData.chars[this.cellIndex2] != '\r';
            while (flag5) {
                graphics.setColor(0);

                graphics.drawChar(SharedData.chars[this.cellIndex2], this.drawX, this.cursorY, 20);
                boolean flag6 = this.cellIndex2 == SharedData.pos;
                if (flag6) {
                    this.cursorX = this.drawX;
                    this.cursorX += font.charWidth(SharedData.chars[this.cellIndex2]);
                }

                this.drawX += font.charWidth(SharedData.chars[this.cellIndex2]);
               this.cellIndex2++;
                flag5 = SharedData.chars[this.cellIndex2] != '\f' && SharedData.chars[this.cellIndex2] != '\r';
            }
        } else {
            // Example: a caret at 40 passing a 6 px glyph ends at 46.
            this.cursorX += font.charWidth(SharedData.chars[SharedData.pos]);
        }



    }

    // Moves the cursor to the previous line, redrawing the left line and scrolling when needed.
    private void moveCursorUp(Graphics graphics, Font font2) {
        // Stores this line's column so moving back onto it restores the caret there.
        this.cursorColumn = this.countCharsOnLine(SharedData.pos);
        this.captionY = this.lineStarts[this.bufferOffset];
        this.cellStates[this.bufferOffset] = this.cursorColumn;

        if (this.answerCorrect) {
            drawCursor(graphics);
        }

        // Keeps the caret index, since the scans below move pos.
        this.colCount = SharedData.pos;

        while (SharedData.chars[SharedData.pos] != '\t' && SharedData.chars[SharedData.pos] != '\r') {
            SharedData.pos--;
        }

        // On the first line there is nowhere to go. Any horizontal scroll is undone and the caret
        // goes to leftMargin, with pos left on the '\t'.
        if (SharedData.chars[SharedData.pos] == '\t') {
            this.cursorX = this.leftMargin;
            if (this.lineStarts[this.bufferOffset] != this.cursorX) {
                this.lineStarts[this.bufferOffset] = this.cursorX;
                this.anchorPos = SharedData.pos;
                this.cellY = this.cursorY;
                drawCurrentLine(graphics);
            }
            return;
        }

        // Redraw the line being left from its start
        graphics.setColor(0xFFFFFF);
        // White replaces the highlight on the line being left, starting one pixel left of
        // leftMargin.
        graphics.fillRect(this.leftMargin - 1, this.cursorY, getWidth(), font2.getHeight());
        graphics.setColor(0);
        SharedData.pos = this.colCount;
        while (SharedData.chars[SharedData.pos] != '\t' && SharedData.chars[SharedData.pos] != '\r') {
            SharedData.pos--;
        }
        SharedData.pos++;
        this.charIndex = this.lineStarts[this.bufferOffset];
        graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font2.getHeight());
        while (SharedData.chars[SharedData.pos] != '\f' && SharedData.chars[SharedData.pos] != '\r') {
            graphics.drawChar(SharedData.chars[SharedData.pos], this.charIndex, this.cursorY, 20);
            this.charIndex += font2.charWidth(SharedData.chars[SharedData.pos]);
            SharedData.pos++;
        }

        // Rows are font height plus lineGap apart.
        this.cursorY -= font2.getHeight() + SharedData.lineGap;
        // Above the text area, the caret stays on the top row, and the view is repainted only if
        // canScroll.
        if (this.cursorY < this.startY) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            SharedData.pos = this.colCount;
            if (this.canScroll) {
                graphics.setColor(0xFFFFFF);
                // Clears from startY down to one font height above the bottom, leaving that strip
                // untouched.
                graphics.fillRect(0, this.startY, getWidth(), getHeight() - font.getHeight() - this.startY);
                this.charIndex = SharedData.pos;
                while (SharedData.chars[this.charIndex] != '\r' && SharedData.chars[this.charIndex] != '\t') {
                    this.charIndex--;
                }
                // Always true here, since the line being left starts with '\r'. The scan then
                // finds the previous line's first character.
                if (SharedData.chars[this.charIndex] != '\t') {
                    // Find the start of the previous line
                    this.charIndex--;
                    while (SharedData.chars[this.charIndex] != '\r' && SharedData.chars[this.charIndex] != '\t') {
                        this.charIndex--;
                    }
                    this.charIndex++;
                    this.prevLineStart = this.charIndex;
                    if (!this.hideLineNumbers) {
                        // Draw the line numbers of the visible rows
                        this.charIndex = this.bufferOffset - 1;
                        this.bufferLen = 0;
                        this.cellY = this.startY;
                        if (this.charIndex <= this.lastVisibleLine + 1) {
                            while (this.cellY < SharedData.lastLine) {
                                graphics.setColor(0);
                                graphics.drawString(new StringBuffer().append(Integer.toString(this.charIndex + 1))
                                        .append(".").toString(), 0, this.startY + this.bufferLen * (font.getHeight() + SharedData.lineGap), 20);
                                graphics.setColor(0xFFFFFF);
                                graphics.fillRect(this.leftMargin, this.startY + this.bufferLen * (font.getHeight() + SharedData.lineGap), getWidth(),
                                        font.getHeight());
                                this.charIndex++;
                                this.bufferLen++;
                                this.cellY = this.startY + this.bufferLen * (font.getHeight() + SharedData.lineGap);
                                if (this.charIndex > this.lastVisibleLine + 1) {
                                    break;
                                }
                            }
                        }
                    }
                    redrawText(graphics);
                }
            }
            this.cursorY = this.startY;
            this.bufferOffset--;
            // pos lands on the remembered column of the new line. cursorX adds the widths from pos
            // back to the separator, so column 0 leaves it at lineStarts. Example: lineStarts 2
            // with pos on the 'b' of "ab" (5 and 6 px wide) gives 13.
            SharedData.pos = findLineStart(this.bufferOffset) + this.cellStates[this.bufferOffset];
            this.captionY = this.lineStarts[this.bufferOffset];
            int scan = SharedData.pos;
            while (SharedData.chars[scan] != '\r' && SharedData.chars[scan] != '\t') {
                this.captionY += font2.charWidth(SharedData.chars[scan]);
                scan--;
            }
            this.cursorX = this.captionY;
            return;
        }

        this.bufferOffset--;
        this.captionY = this.lineStarts[this.bufferOffset];
        SharedData.pos = findLineStart(this.bufferOffset) + this.cellStates[this.bufferOffset];
        int scan = SharedData.pos;
        while (SharedData.chars[scan] != '\r' && SharedData.chars[scan] != '\t') {
            this.captionY += font2.charWidth(SharedData.chars[scan]);
            scan--;
        }
        this.cursorX = this.captionY;

        // Redraw the new current line with the highlight background
        this.bufferLen = SharedData.pos;
        while (SharedData.chars[this.bufferLen] != '\t' && SharedData.chars[this.bufferLen] != '\r') {
            this.bufferLen--;
        }
        this.bufferLen++;
        this.charIndex = this.lineStarts[this.bufferOffset];
        graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font2.getHeight());
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(this.leftMargin, this.cursorY, getWidth(), font2.getHeight());
        graphics.setColor(0);
        while (SharedData.chars[this.bufferLen] != '\f' && SharedData.chars[this.bufferLen] != '\r') {
            graphics.drawChar(SharedData.chars[this.bufferLen], this.charIndex, this.cursorY, 20);
            this.charIndex += font2.charWidth(SharedData.chars[this.bufferLen]);
            this.bufferLen++;
        }
        // The clip is reset to the full canvas only on this path.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }


    /**
     * Like moveCursorUp, but it repaints neither the line left nor the new line. On scrolling it
     * draws from topLinePos at caretX without clearing, with rows one font height apart and no
     * lineGap.
     */
    private void moveUpQuick(Graphics graphics, Font font2) {
        this.cursorColumn = this.countCharsOnLine(SharedData.pos);
        this.captionY = this.lineStarts[this.bufferOffset];
        this.cellStates[this.bufferOffset] = this.cursorColumn;

        if (this.answerCorrect) {
            drawCursor(graphics);
        }

        this.colCount = SharedData.pos;

        while (SharedData.chars[SharedData.pos] != '\t' && SharedData.chars[SharedData.pos] != '\r') {
            SharedData.pos--;
        }

        if (SharedData.chars[SharedData.pos] == '\t') {
            this.cursorX = this.leftMargin;
            if (this.lineStarts[this.bufferOffset] != this.cursorX) {
                this.lineStarts[this.bufferOffset] = this.cursorX;
                this.anchorPos = SharedData.pos;
                this.cellY = this.cursorY;
                drawCurrentLine(graphics);
            }
        } else {
            this.cursorY -= font2.getHeight() + SharedData.lineGap;
            if (this.cursorY < this.startY) {

                this.cellY = this.startY;
                this.drawX = this.caretX;
                this.cellIndex2 = this.topLinePos;
                graphics.setColor(0);
                // Nothing is drawn when the text from topLinePos is empty.
                if (SharedData.chars[this.cellIndex2] != '\f') {
                    while (this.cellY <= SharedData.lastLine) {
                        if (SharedData.chars[this.cellIndex2] != '\f') {
                            // Draws one line. An empty line draws nothing, and its '\r' is skipped
                            // below.
                            while (SharedData.chars[this.cellIndex2] != '\r') {
                                graphics.drawChar(SharedData.chars[this.cellIndex2], this.drawX, this.cellY, 20);

                                this.drawX += font.charWidth(SharedData.chars[this.cellIndex2]);
                                this.cellIndex2++;
                                if (SharedData.chars[this.cellIndex2] == '\f') {
                                    break;
                                }
                            }
                        }
                        if (SharedData.chars[this.cellIndex2] == '\f') {
                            break;
                        }
                        this.drawX = this.caretX;
                        this.cellIndex2++;
                        this.cellY += font.getHeight();
                        if (SharedData.chars[this.cellIndex2] == '\f') {
                            break;
                        }
                    }
                }
                this.cursorY = this.startY;
            }

            this.bufferOffset--;

            this.captionY = this.lineStarts[this.bufferOffset];
            SharedData.pos = findLineStart(this.bufferOffset);
             SharedData.pos +=   this.cellStates[this.bufferOffset];



            // Unlike moveCursorUp, this walks pos itself back while summing widths, so pos
            // finishes on the line's separator.
            if (SharedData.chars[SharedData.pos] != '\r') {
                while (SharedData.chars[SharedData.pos] != '\t') {
                    this.captionY += font2.charWidth(SharedData.chars[SharedData.pos]);
                    SharedData.pos--;
                            if (SharedData.chars[SharedData.pos] == '\r') {
                                break;
                            }
                }
            }
                this.cursorX = this.captionY;


    }
    }

}
