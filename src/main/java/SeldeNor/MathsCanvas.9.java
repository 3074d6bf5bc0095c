package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text buffer markers: '\t' starts an entry, '\r' breaks a line, '\f' ends the text.
public final class MathsCanvas extends Canvas implements Runnable {
   private TextInputMIDlet midlet;
   private Timer timer;
   private boolean selecting = false;
   private boolean savedMode = false;
   private int screenMode;
   private boolean redrawPending = false;
   private boolean ready = false;
   private boolean menuActive = false;
   private boolean answered = false;
   private boolean cursorHidden = false;
   private int selection;
   private Graphics graphics;
   private static boolean initialized = false;
   static boolean debugMode = false;
   boolean editMode = false;
   private boolean errorState = false;
   private boolean showCursor = false;
   private boolean active = false;
   boolean enabled = true;
   private int drawPos;
   private int scanIndex;
   private int charIndex;
   private int lineIndex;
   private int lineStartIndex;
   private int lineX;
   private int lineY;
   private static Font font;
   private int lineCharCount;
   private int startCol;
   private int startRow;
   private int savedPos;
   private int endCol;
   private int endRow;
   private int lineStartX;
   private int numberLength;
   private boolean answerShown = false;
   private int[] lineLengths = new int[200];
   private int lineNumber;
   private int indentX;
   private String currentText;
   private int cursorX;
   private int cursorY;
   private int areaWidth;
   private int areaHeight;
   private int textLeft = 2;
   private int textTop;
   private int areaBottom;
   private boolean autoAdvance = false;
   private boolean confirmPending = false;
   private String savedEntryLabel;
   private int nextLineIndex;
   private boolean busy = false;
   private boolean savedMenuShown;
   private static boolean alertPending;
   private boolean confirmed = false;
   private boolean dragging = false;
   private boolean inSolve = false;
   private boolean savedHasCursor = false;
   private boolean savedHasSelection = false;
   private boolean savedAnswerPending = false;
   private boolean multiplying = false;
   private boolean aborted = false;
   private boolean hasCursor = false;
   private String entryLabel;
   private boolean answerPending = false;
   private boolean hasSelection = false;
   private boolean loadingB = false;
   private boolean hasError = false;
   private boolean changed = false;
   private boolean scrolling = false;
   private int savedMarkStart;
   private int savedMarkEnd;
   private int savedDepth;
   private int savedLevel;
   private String cursorLabel;
   private boolean drawn = false;
   private boolean canScroll = false;
   private boolean cancelled = false;
   private int dimension = 1;
   private int savedBufferPos;
   private int savedTextLeft;
   private int savedTextTop;
   private int savedCursorX;
   private int savedCursorY;
   private int savedLineColor;
   private boolean savedAnswerMode;
   private boolean animating = false;
   private boolean cursorVisible = false;
   private int level = 1;
   private int depth = 0;
   private int markStart;
   private int[] stack = new int[10];
   private int markEnd;
   private boolean editable = false;
   private boolean matrixDirty = false;
   private int currentLine;
   static Thread bufferThread;
   private boolean errorShown = false;
   private boolean menuShown = false;
   private int[] lineStartXs = new int[200];
   private boolean drawing = false;
   private int scrollIndex;
   private int digit;
   private boolean finished = false;
   private int lastLine;
   private int lineColor = 15790080;
   private boolean showLineNumbers = false;

   /**
    * Moves the cursor down one row and repaints. The old row is redrawn plain, and the new row is
    * redrawn with the lineColor highlight. If no '\r' follows the cursor, it is already on the
    * last line and nothing but the cursor bookkeeping changes.
    */
   private void drawWrappedLine(Graphics g, Font lineFont) {
      // Remember how far into this line the cursor is, so returning to this line (see the lookup
      // after lineNumber++) restores the same column. lineLengths and lineStartXs hold 200 lines,
      // so lineNumber must stay below 200.
      lineCharCount = countCharsOnLine(SharedData.cursorPos);
      lineStartX = lineStartXs[lineNumber];
      lineLengths[lineNumber] = lineCharCount;
      if (showCursor) {
         drawCursor(g);
      }

      savedPos = SharedData.cursorPos;
      boolean stepped = false;
      // When the cursor sits on the '\r' itself, step past it so the forward search does not stop
      // at once on that same break.
      if (SharedData.textBuffer[savedPos] == '\r') {
         SharedData.cursorPos++;
         stepped = true;
      }

      int end = SharedData.cursorPos;
      if (SharedData.textBuffer[end] != '\f') {
         while (SharedData.textBuffer[end] != '\r') {
            end++;
            if (SharedData.textBuffer[end] == '\f') {
               break;
            }
         }
      }

      if (SharedData.textBuffer[end] == '\f') {
         // Last line: undo the step so the cursor stays where it was.
         if (stepped) {
            SharedData.cursorPos--;
         }
      } else {
         // repaint the finished line without highlight
         g.setColor(16777215);
         // The fill starts one pixel left of textLeft so the left edge of the highlight is covered
         // too.
         g.fillRect(textLeft - 1, cursorY, getWidth(), lineFont.getHeight());
         g.setColor(0);
         SharedData.cursorPos = savedPos;

         // Walk back to the '\t' or '\r' that opens the current line; the increment below lands on
         // its first character.
         while (SharedData.textBuffer[SharedData.cursorPos] != '\t' & SharedData.textBuffer[SharedData.cursorPos] != '\r') {
            SharedData.cursorPos--;
         }

         SharedData.cursorPos++;
         drawPos = lineStartXs[lineNumber];
         // Clip to this row so a long line cannot spill into the rows above or below.
         g.setClip(textLeft, cursorY, getWidth(), lineFont.getHeight());

         while (SharedData.textBuffer[SharedData.cursorPos] != '\f' & SharedData.textBuffer[SharedData.cursorPos] != '\r') {
            g.drawChar(SharedData.textBuffer[SharedData.cursorPos], drawPos, cursorY, 20);
            drawPos += lineFont.charWidth(SharedData.textBuffer[SharedData.cursorPos]);
            SharedData.cursorPos++;
         }

         SharedData.cursorPos = end;
         SharedData.cursorPos++;
         nextLineIndex = SharedData.cursorPos;
         cursorY += lineFont.getHeight() + SharedData.lineSpacing;
         lineNumber++;
         lineStartX = lineStartXs[lineNumber];
         // A line's stored count puts the cursor back at that column. A line never visited still
         // holds 0, so the cursor lands at findLineStart.
         SharedData.cursorPos = findLineStart(lineNumber);
         SharedData.cursorPos = SharedData.cursorPos + lineLengths[lineNumber];
         // The new row lies below the text area, so the view has to scroll by one line.
         if (cursorY > SharedData.textBottom) {
            g.setClip(0, 0, getWidth(), getHeight());
            if (showLineNumbers) {
               // move past the line the view is scrolled to
               drawPos = scrollIndex;

               // Skip to the end of the top visible line; if that is '\f' there is nothing further
               // to scroll to.
               for (; SharedData.textBuffer[drawPos] != '\r' && SharedData.textBuffer[drawPos] != '\f'; drawPos++) {
               }

               if (SharedData.textBuffer[drawPos] != '\f') {
                  g.setColor(16777215);
                  // Clears everything between the title bar and the bottom soft-key bar, which is
                  // font.getHeight() high.
                  g.fillRect(0, textTop, getWidth(), getHeight() - font.getHeight() - textTop);
                  drawPos++;
                  scrollIndex = drawPos;
                  currentLine = -1;
                  int target = scrollIndex;
                  int pos = 0;

                  // count the entries and lines before the new scroll position
                  while (true) {
                     while (SharedData.textBuffer[pos] != '\t' && SharedData.textBuffer[pos] != '\r'
                        && SharedData.textBuffer[pos] != '\f') {
                        pos++;
                     }

                     if (SharedData.textBuffer[pos] != '\t' && SharedData.textBuffer[pos] != '\r') {
                        break;
                     }

                     pos++;
                     currentLine++;
                     // pos - 1 also matches when scrollIndex points at the marker itself rather
                     // than just past it.
                     if (target == pos || target == pos - 1) {
                        break;
                     }
                  }

                  if (!busy) {
                     drawPos = currentLine;
                     scanIndex = 0;
                     lineY = textTop;
                     if (drawPos <= lastLine + 1) {
                        while (lineY < SharedData.textBottom) {
                           g.setColor(0);
                           // Numbers are one-based, so line 0 shows "1.". Rows are font height
                           // plus lineSpacing apart.
                           g.drawString(new StringBuffer().append(Integer.toString(drawPos + 1)).append(".").toString(), 0, textTop + scanIndex * (font.getHeight() + SharedData.lineSpacing), 20);
                           g.setColor(16777215);
                           // Only the text part right of textLeft is blanked, which leaves the
                           // number column just drawn.
                           g.fillRect(textLeft, textTop + scanIndex * (font.getHeight() + SharedData.lineSpacing), getWidth(), font.getHeight());
                           drawPos++;
                           scanIndex++;
                           lineY = textTop + scanIndex * (font.getHeight() + SharedData.lineSpacing);
                           if (drawPos > lastLine + 1) {
                              break;
                           }
                        }
                     }
                  }

                  drawHighlightedLines(g);
               }
            }

            // After scrolling, the cursor stays on the bottom row instead of moving past
            // textBottom.
            cursorY -= lineFont.getHeight() + SharedData.lineSpacing;
         }

         // Add the widths of the characters from the cursor back to the line's opening marker, so
         // cursorX ends at the cursor's column. If the cursor is on a '\r', the line's stored
         // start x is kept.
         int pos = SharedData.cursorPos;
         if (SharedData.textBuffer[pos] != '\r') {
            while (SharedData.textBuffer[pos] != '\t') {
               lineStartX += lineFont.charWidth(SharedData.textBuffer[pos]);
               pos--;
               if (SharedData.textBuffer[pos] == '\r') {
                  break;
               }
            }
         }

         cursorX = lineStartX;
         scanIndex = SharedData.cursorPos;

         while (SharedData.textBuffer[scanIndex] != '\t' & SharedData.textBuffer[scanIndex] != '\r') {
            scanIndex--;
         }

         scanIndex++;
         drawPos = lineStartXs[lineNumber];
         // draw the new current line highlighted
         g.setClip(textLeft, cursorY, getWidth(), lineFont.getHeight());
         // With lineColor set to the background value, as applyDigit does, this highlight no
         // longer shows.
         g.setColor(lineColor);
         g.fillRect(textLeft, cursorY, getWidth(), lineFont.getHeight());
         g.setColor(0);

         while (SharedData.textBuffer[scanIndex] != '\f' & SharedData.textBuffer[scanIndex] != '\r') {
            g.drawChar(SharedData.textBuffer[scanIndex], drawPos, cursorY, 20);
            drawPos += lineFont.charWidth(SharedData.textBuffer[scanIndex]);
            scanIndex++;
         }

         // Restore the full clip so later drawing is not confined to this row.
         g.setClip(0, 0, getWidth(), getHeight());
      }
   }

   /**
    * Same cursor move as drawWrappedLine, but rows are not repainted. Text is drawn only when the
    * view scrolls: the new line goes at textBottom, then earlier lines fill upwards.
    */
   private void measureLine(Graphics g, Font lineFont) {
      lineCharCount = countCharsOnLine(SharedData.cursorPos);
      lineStartX = lineStartXs[lineNumber];
      lineLengths[lineNumber] = lineCharCount;
      if (showCursor) {
         drawCursor(g);
      }

      savedPos = SharedData.cursorPos;
      boolean stepped = false;
      if (SharedData.textBuffer[savedPos] == '\r') {
         SharedData.cursorPos++;
         stepped = true;
      }

      int end = SharedData.cursorPos;
      if (SharedData.textBuffer[end] != '\f') {
         while (SharedData.textBuffer[end] != '\r') {
            end++;
            if (SharedData.textBuffer[end] == '\f') {
               break;
            }
         }
      }

      if (SharedData.textBuffer[end] == '\f') {
         if (stepped) {
            SharedData.cursorPos--;
         }
      } else {
         SharedData.cursorPos = end;
         SharedData.cursorPos++;
         nextLineIndex = SharedData.cursorPos;
         cursorY += lineFont.getHeight() + SharedData.lineSpacing;
         lineNumber++;
         lineStartX = lineStartXs[lineNumber];
         SharedData.cursorPos = findLineStart(lineNumber);
         SharedData.cursorPos = SharedData.cursorPos + lineLengths[lineNumber];
         if (cursorY > SharedData.textBottom) {
            // draw the new line at the bottom, then the earlier lines upwards
            lineIndex = nextLineIndex;
            lineY = cursorY - font.getHeight();
            lineX = indentX;
            g.setColor(0);

            for (charIndex = lineIndex; SharedData.textBuffer[charIndex] != '\f' && SharedData.textBuffer[charIndex] != '\r'; charIndex++) {
               // Drawn at textBottom, not at lineY.
               g.drawChar(SharedData.textBuffer[charIndex], lineX, SharedData.textBottom, 20);
               lineX += font.charWidth(SharedData.textBuffer[charIndex]);
            }

            lineY -= font.getHeight();
            // nextLineIndex is just past the '\r'. Minus 2 lands on the last character of the
            // previous line, or on its marker if that line is empty.
            lineIndex -= 2;

            while (lineY >= textTop) {
               lineX = indentX;
               lineStartIndex = lineIndex;
               if (SharedData.textBuffer[lineStartIndex] != '\t') {
                  while (SharedData.textBuffer[lineStartIndex] != '\r') {
                     lineStartIndex--;
                     if (SharedData.textBuffer[lineStartIndex] == '\t') {
                        break;
                     }
                  }
               }

               // The next pass starts just before this line's marker.
               lineIndex = lineStartIndex - 1;

               for (lineStartIndex++, charIndex = lineStartIndex; SharedData.textBuffer[charIndex] != '\f' && SharedData.textBuffer[charIndex] != '\r'; charIndex++) {
                  g.drawChar(SharedData.textBuffer[charIndex], lineX, lineY, 20);
                  lineX += font.charWidth(SharedData.textBuffer[charIndex]);
               }

               // Rows going up step by font height only, without the lineSpacing that cursorY
               // uses.
               lineY -= font.getHeight();
               lineStartIndex = lineIndex;
            }

            cursorY -= lineFont.getHeight() + SharedData.lineSpacing;
         }

         int pos = SharedData.cursorPos;
         if (SharedData.textBuffer[pos] != '\r') {
            while (SharedData.textBuffer[pos] != '\t') {
               lineStartX += lineFont.charWidth(SharedData.textBuffer[pos]);
               pos--;
               if (SharedData.textBuffer[pos] == '\r') {
                  break;
               }
            }
         }

         cursorX = lineStartX;
      }
   }

   /**
    * Repaints as fast as it can until MathsCanvas2.idle or MathsCanvas2.closing is set. bufferThread is
    * cleared on every exit, including when closing is already set at the start.
    */
   public final void run() {
      if (!MathsCanvas2.closing) {
         while (!MathsCanvas2.idle) {
            repaint();
            if (MathsCanvas2.closing) {
               break;
            }
         }
      }

      bufferThread = null;
   }

   private void applyDigit() {
      // Only the character right after the opening '\t' is read. After resetBuffer this is '\f',
      // so parsing fails and digit and dimension stay unchanged.
      currentText = new StringBuffer().append("").append(SharedData.textBuffer[1]).toString();

      int value;
      try {
         drawPos = value = Integer.parseInt(currentText);
      } catch (NumberFormatException e) {
         return;
      }

      digit = value;
      // 0 and 1 are stored in digit but leave dimension as it is. Values 2 to 9 also end the
      // prompt.
      if (value >= 2 && value <= 9) {
         dimension = value;
         SharedData.promptActive = false;
         // Same value as the background fill, so the line highlight disappears.
         lineColor = 16777215;
      }
   }

   /**
    * Snapshot of layout and edit state. Only the buffer index is kept, not the buffer contents or
    * currentText.
    */
   private void saveState() {
      savedTextLeft = textLeft;
      savedTextTop = textTop;
      savedCursorX = cursorX;
      savedCursorY = cursorY;
      savedLineColor = lineColor;
      savedBufferPos = SharedData.cursorPos;
      savedAnswerMode = SharedData.answerMode;
      savedHasCursor = hasCursor;
      savedHasSelection = hasSelection;
      savedAnswerPending = answerPending;
      savedMenuShown = menuShown;
      savedMarkStart = markStart;
      savedMarkEnd = markEnd;
      savedDepth = depth;
      savedLevel = level;
      savedEntryLabel = entryLabel;
   }

   private void drawCursorLabel(Graphics aGraphics) {
      aGraphics.setFont(font);
      aGraphics.setColor(0);
      aGraphics.drawString(cursorLabel, textLeft, textTop, 20);
      aGraphics.setColor(lineColor);
      cursorY = textTop;
      cursorX = textLeft + font.stringWidth(cursorLabel);
      // The highlight runs from just after the label to the right edge.
      aGraphics.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
   }

   /**
    * An empty text is "\t\f": one entry with no characters, and the cursor on its opening '\t'.
    */
   private static void resetBuffer() {
      SharedData.promptActive = true;
      SharedData.textBuffer[0] = '\t';
      SharedData.textBuffer[1] = '\f';
      SharedData.cursorPos = 0;
   }

   private static void drawMenuFrame(Graphics g) {
      TextRenderer.drawBar(g, "", SharedData.softKeyLabels[MathsCanvas2.selectedIndex], SharedData.screenHeight - font.getHeight());
   }

   private void drawMenuOrFrame(Graphics g) {
      // In edit mode the soft-key label moves to the left slot of the bar; otherwise it is shown
      // on the right.
      if (editMode & !busy) {
         TextRenderer.drawBar(g, SharedData.softKeyLabels[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());
      } else {
         drawMenuFrame(g);
      }
   }

   /**
    * initialized and debugMode are static, so clearing them affects every instance. enabled ends
    * false even though it starts true.
    */
   private void clearFlags() {
      SharedData.menuOpen = false;
      MathsCanvas2.processing = false;
      savedMode = false;
      redrawPending = false;
      ready = false;
      SharedData.matrixMode = false;
      answered = false;
      cursorHidden = false;
      initialized = false;
      editMode = false;
      debugMode = false;
      SharedData.headerHidden = false;
      SharedData.hasResult = false;
      errorState = false;
      showCursor = false;
      SharedData.inputLocked = false;
      enabled = false;
      SharedData.solving = false;
      autoAdvance = false;
      confirmPending = false;
      busy = false;
      SharedData.answerReady = false;
      confirmed = false;
      SharedData.replaceMode = false;
      dragging = false;
      inSolve = false;
      savedHasCursor = false;
      savedHasSelection = false;
      savedAnswerPending = false;
      multiplying = false;
      aborted = false;
      hasCursor = false;
      answerPending = false;
      hasSelection = false;
      loadingB = false;
      SharedData.storing = false;
      hasError = false;
      changed = false;
      scrolling = false;
      drawn = false;
      canScroll = false;
      cancelled = false;
      SharedData.matrixEditing = false;
      animating = false;
      cursorVisible = false;
      editable = false;
      matrixDirty = false;
      errorShown = false;
      menuShown = false;
      drawing = false;
      SharedData.promptActive = false;
      showLineNumbers = false;
      selecting = false;
      active = false;
      answerShown = false;
      finished = false;
      FileBrowser.drawHeader(graphics);
   }

   private void stopAndReset() {
      // A cancelled java.util.Timer takes no new tasks, and the field still refers to it
      // afterwards, so a new Timer is needed before scheduling again.
      if (timer != null) {
         timer.cancel();
      }

      clearFlags();
      midlet.canvas.restart();
   }

   private void drawStart(Graphics aGraphics) {
      lineColor = 15790080;
      // In edit mode the screen is not cleared; only textTop is set below the title bar.
      if (editMode) {
         textTop = font.getHeight();
      } else {
         aGraphics.setColor(16777215);
         aGraphics.fillRect(0, 0, getWidth(), getHeight());
         TextRenderer.drawBar(aGraphics, currentText, "", 0);
         textTop = font.getHeight();
         aGraphics.setFont(font);
      }
   }

   private void drawError(Graphics aGraphics) {
      aGraphics.setColor(16777215);
      aGraphics.fillRect(0, 0, getWidth(), getHeight());
      TextRenderer.drawBar(aGraphics, SharedData.errorTitles[MathsCanvas2.selectedIndex], "", 0);
      drawFooter(aGraphics);
      alertPending = false;
      aGraphics.setColor(16711680);
      // lineY is whatever the last layout left there.
      aGraphics.drawString(new StringBuffer().append(currentText).append("!!").toString(), 0, lineY, 20);
   }

   private void drawFooterScreen(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, getWidth(), getHeight());
      drawFooterBackground(g);
      g.setColor(13884671);
      g.fillRect(0, getHeight() - font.getHeight(), getWidth(), font.getHeight());
      TextRenderer.drawBar(g, "", SharedData.softKeyLabels[MathsCanvas2.selectedIndex], SharedData.screenHeight - font.getHeight());
   }

   private void writeNumber(int index) {
      // The '\n' after the digits ends both trimNumberString's work and the copy below.
      // numberChars needs room for the text plus that marker; 2.0 becomes '2', '.', '0', '\n'.
      String text = Double.toString(SharedData.values[index]);
      numberLength = text.length();
      text.getChars(0, numberLength, SharedData.numberChars, 0);
      SharedData.numberChars[numberLength] = '\n';
      trimNumberString();
      scanIndex = 0;

      // Characters overwrite the buffer from cursorPos on rather than being inserted. cursorPos
      // ends just after the number, and no '\f' is written.
      while (SharedData.numberChars[scanIndex] != '\n') {
         SharedData.textBuffer[SharedData.cursorPos] = SharedData.numberChars[scanIndex];
         SharedData.cursorPos++;
         scanIndex++;
      }
   }

   private void showMenu(Graphics g) {
      if (showCursor) {
         drawCursor(g);
      }

      // The flags are set before the navigator is shown.
      menuShown = true;
      g.setFont(font);
      menuActive = true;
      ScreenNavigator.show(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]);
   }
}
