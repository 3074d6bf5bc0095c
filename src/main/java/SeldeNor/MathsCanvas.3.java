package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;

/**
 * Full-screen canvas for the data table. Cell text lives in SharedData.cellStrings at index row *
 * bodyOffset + column + 1. Each cell string has a leading character, then the text from index 1,
 * ending at '\f'.
 */
public final class MathsCanvas extends Canvas implements Runnable {
   private TextInputMIDlet midlet;
   private MathsCanvas2 state;
   private DeviceKeys editor;
   private Timer repaintTimer;
   private Timer timer;
   private boolean started = false;
   private int arrowInset;
   private boolean dirty5 = false;
   private boolean ready = false;
   private boolean busy3 = false;
   private boolean answered = false;
   private int lineCount2;
   private boolean dirty6 = false;
   private boolean hasError2 = false;
   private boolean answerCorrect = false;
   private boolean active = false;
   private String title = SharedData.titleStrings[MathsCanvas2.selectedIndex];
   private int charIndex;
   private int drawX;
   private int cellY;
   private static Font font;
   private static boolean assetsReady;
   private static boolean isFinished;
   private int caretWidth;
   private int colIndex;
   private int caretOffset;
   private int gridBottom;
   private int captionY;
   private int digitIndex;
   private int caretToken;
   private String currentText;
   private int gridTop;
   private int footerY;
   private int cursorX;
   private int cursorY;
   private int columnCount;
   private int barY;
   private int startY;
   /**
    * Interpolated results are packed from index 0 in the order curves qualify, so an index here is
    * not a curve number.
    */
   private double[] plotValues = new double[10];
   private boolean autoAdvance = false;
   private int cellX;
   private String formula;
   private String line2;
   private String inputText = "";
   private double resultValue;
   private int bottomLimit;
   private static boolean answerShown;
   private double ratio;
   private boolean isDragging = false;
   private boolean inSolve = false;
   private boolean multiplying = false;
   private boolean aborted = false;
   private boolean hasCursor = false;
   private String currentLabel;
   private boolean answerPending2 = false;
   private boolean hasSelection = false;
   private double currentValue;
   private int menuIndex;
   private int tabCount;
   private int cellPadding;
   private int originX;
   private int columnsInView;
   private int fromIndex;
   private int savedCursorY;
   private boolean animating = false;
   private int caretPos = 1;
   private int baseRow = 0;
   private int visibleRows2 = 2;
   private int rowsPerPage = 10;
   private int cellLeft;
   private int column;
   private int cellRight;
   private static int globalTick;
   /**
    * Slots 1 to 4 count the samples read per curve by loadTableData. Slot 0 is cleared but never
    * counted.
    */
   private int[] tokenBuffer = new int[10];
   private int colIndex2;
   private int bodyOffset;
   private boolean editable = false;
   private double bottomY;
   private double pivotValue;
   private int leftCol;
   private int lineCount;
   private double[][] matrix = new double[50][50];
   private int bottomRow;
   private boolean needsRedraw = false;
   private int cursorRow;
   private int cursorCol;
   private int backgroundColor = 15790080;
   private int cellWidth;
   private int cellHeight;
   private int cellRowHeight;
   int activeRow = 0;
   private static int cellIndex;

   private void render(Graphics graphics) {
      this.hasSelection = true;
      this.drawLayout(graphics);
      graphics.setFont(font);
      this.drawGrid(graphics);
   }

   private void drawGrid(Graphics graphics) {
      // Grid area is repainted white first, so stale outlines and text from a scrolled or moved
      // selection don't remain.
      graphics.setClip(0, this.startY, this.getWidth(), this.getHeight());
      graphics.setColor(16777215);
      graphics.fillRect(0, this.startY, this.getWidth(), SharedData.screenBottom - this.startY);
      graphics.setColor(13884671);

      // vertical grid lines
      if(0 <= this.visibleRows2) {
         int col = 0;
         // While not aborted with drawGridLines set, only the lines at columns 0 and 1 are drawn.
         // Otherwise the loop draws every line up to visibleRows2.
         while(!(!this.aborted & SharedData.drawGridLines & col > 1)) {
            int x = this.cellRowHeight + col * this.cellWidth;
            graphics.drawLine(x, this.gridTop, x, this.gridTop + this.rowsPerPage * this.cellHeight);
            if(++col > this.visibleRows2) {
               break;
            }
         }
      }

      // horizontal grid lines
      if(0 < this.rowsPerPage + 1) {
         int row = 0;
         do {
            int y = this.gridTop + row * this.cellHeight;
            // Row lines span one cell width in the drawGridLines mode and two cell widths
            // otherwise.
            if(!this.aborted & SharedData.drawGridLines) {
               graphics.drawLine(this.cellRowHeight, y, this.cellRowHeight + this.cellWidth, y);
            } else {
               graphics.drawLine(this.cellRowHeight, y, this.cellRowHeight + 2 * this.cellWidth, y);
            }
         } while(++row < this.rowsPerPage + 1);
      }

      // drawAxisLabels runs with column shifted back by the visible column offset, so labels start
      // at the leftmost visible column. It is restored right after.
      int savedColumn = this.column;
      int shift = this.baseRow;
      if(shift != 0) {
         this.column -= shift;
      }

      this.drawAxisLabels(graphics);
      this.column = savedColumn;
      graphics.setClip(0, this.startY, this.getWidth(), this.getHeight());
      this.cellLeft = this.baseRow * this.cellWidth + this.originX;
      this.cellRight = this.cellLeft + this.cellWidth;
      // The black outline marks the selected cell only when not editing. While editing, the
      // outline is left in grid colour.
      if(!SharedData.cellEditing) {
         graphics.setColor(0);
         graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
         this.drawSelectedCell(graphics);
      }

      MathsCanvas2.paintFrame(graphics);
      this.columnsInView = font.getHeight();
      this.drawHeader4(graphics);
      this.drawModeLabel(graphics);
      this.ready = false;
      this.drawSelectedCell(graphics);
   }

   private void drawHeader3(Graphics graphics) {
      graphics.setGrayScale(255);
      graphics.fillRect(0, this.startY, this.getWidth(), this.bottomLimit);
      TextRenderer.draw(graphics, this.currentLabel, "", 0);
      // The grid starts one title line below the top. The footer keeps six small-font lines at the
      // bottom.
      this.startY = this.gridTop = font.getHeight();
      this.footerY = this.getHeight() - 6 * SharedData.smallFont.getHeight();
   }

   private static void drawFooterBackground(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, SharedData.viewBottom - font.getHeight(), SharedData.viewWidth, font.getHeight());
   }

   private void toggleCell(Graphics graphics) {
      // Entering and leaving edit mode on the selected cell. Leaving is refused while the cell
      // text is not numeric, so edit mode stays on.
      this.cellLeft = this.baseRow * this.cellWidth + this.originX;
      this.cellRight = this.cellLeft + this.cellWidth;
      cellIndex = this.colIndex2 * this.bodyOffset + this.column + 1;
      if(SharedData.cellEditing) {
         if(!this.isCellNumeric()) {
            return;
         }

         if(this.answerCorrect) {
            this.drawCursor(graphics);
         }

         graphics.setColor(0);
         graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
         this.drawSelectedCell(graphics);
         SharedData.cellEditing = false;
      } else {
         graphics.setColor(13884671);
         graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
         // The caret returns to the offset stored for this cell, relative to the cell's left edge.
         this.cursorX = SharedData.caretOffsets[cellIndex] + this.cellLeft;
         SharedData.cellEditing = true;
      }
   }

   private void computeLayout() {
      SharedData.bodyHeight = this.footerY - this.gridTop;
      this.cellHeight = font.getHeight();
      // Integer division, for example (240 - 40) / 2 = 100 pixels per column. visibleRows2 must
      // not be zero.
      this.cellWidth = (SharedData.viewWidth - this.originX) / this.visibleRows2;
      cellIndex = this.activeRow;
   }

   private void drawColumns(Graphics graphics) {
      graphics.setFont(font);
      graphics.setColor(13884671);

      if(0 <= this.visibleRows2) {
         int col = 0;
         while(!(!this.aborted & SharedData.drawGridLines & col > 0)) {
            // In highlight mode the second column line starts one row lower, leaving the header
            // row open.
            if(SharedData.highlightFirst && col == 1) {
               int x = this.cellRowHeight + this.cellWidth;
               graphics.drawLine(x, this.gridTop + this.cellHeight, x, this.gridTop + (this.rowsPerPage + 1) * this.cellHeight);
            } else {
               int x = this.cellRowHeight + col * this.cellWidth;
               graphics.drawLine(x, this.gridTop, x, this.gridTop + (this.rowsPerPage + 1) * this.cellHeight);
            }

            if(++col > this.visibleRows2) {
               break;
            }
         }
      }

      // Rows 0 to rowsPerPage + 1 inclusive get a line: the header row plus rowsPerPage data rows.
      if(0 <= this.rowsPerPage + 1) {
         int row = 0;
         while(!(!this.aborted & SharedData.drawGridLines & row > 0)) {
            int y = this.gridTop + row * this.cellHeight;
            graphics.drawLine(this.cellRowHeight, y, this.cellRowHeight + 2 * this.cellWidth, y);
            if(++row > this.rowsPerPage + 1) {
               return;
            }
         }
      }
   }

   /**
    * Returns false only when the touch lies outside the grid, so the caller can handle it
    * elsewhere. A set dirty5 swallows the touch.
    */
   private boolean handleTouch2(Graphics graphics) {
      if(this.dirty5) {
         return true;
      } else if(SharedData.touchY >= this.gridTop && SharedData.touchY <= this.gridTop + this.cellHeight * this.rowsPerPage && SharedData.touchX >= this.cellRowHeight && SharedData.touchX <= this.cellRowHeight + this.cellWidth * this.visibleRows2) {
         // The previous selection is saved so the old cell can be redrawn and checked once the new
         // one is known.
         this.fromIndex = this.cursorX;
         this.savedCursorY = this.cursorY;
         this.tabCount = this.colIndex2;
         this.menuIndex = this.column;
         this.cellPadding = this.baseRow;

         // locate the touched column
         int left = this.cellRowHeight;
         int right = this.cellRowHeight + this.cellWidth;
         int touchedColumn = 0;
         // Ends because the bounds check above puts touchX inside the grid. A touch exactly on a
         // line counts for the left column.
         while(SharedData.touchX < left || SharedData.touchX > right) {
            left = right;
            right += this.cellWidth;
            ++touchedColumn;
         }

         // column and colIndex2 are logical positions, while baseRow and caretPos are visible
         // ones. Shifting by the visible difference keeps any scroll offset.
         int previousColumn = this.cellPadding;
         if(previousColumn > touchedColumn) {
            this.column -= previousColumn - touchedColumn;
         } else {
            this.column += touchedColumn - previousColumn;
         }

         this.baseRow = touchedColumn;

         // locate the touched row
         int top = this.gridTop;
         int bottom = this.gridTop + this.cellHeight;
         this.cursorY = this.gridTop;
         globalTick = 0;
         // Visible rows are counted from 1, while globalTick counts the same rows from 0. cursorY
         // ends at the top of the touched row.
         int touchedRow = 1;
         while(SharedData.touchY < top || SharedData.touchY > bottom) {
            top = bottom;
            bottom += this.cellHeight;
            this.cursorY += font.getHeight();
            ++touchedRow;
            ++globalTick;
         }

         int previousRow = this.caretPos;
         if(previousRow > touchedRow) {
            this.colIndex2 -= previousRow - touchedRow;
         } else {
            this.colIndex2 += touchedRow - previousRow;
         }

         this.caretPos = touchedRow;
         // A different cell was touched. The old cell is checked and unmarked, and the new one is
         // outlined.
         if(this.tabCount != this.colIndex2 || this.menuIndex != this.column) {
            if(SharedData.cellEditing) {
               if(this.answerCorrect) {
                  graphics.setColor(this.backgroundColor);
                  // Erases the old caret line one pixel left of the saved caret position.
                  graphics.drawLine(this.fromIndex - 1, this.savedCursorY + 1, this.fromIndex - 1, this.savedCursorY + font.getHeight() - 2);
               }

               this.cellLeft = this.cellPadding * this.cellWidth + this.originX;
               this.cellRight = this.cellLeft + this.cellWidth;
               int previousIndex = this.tabCount * this.bodyOffset + this.menuIndex + 1;
               this.charIndex = 1;
               this.drawX = SharedData.cellOffsets[previousIndex] + this.cellLeft;
               this.currentText = "";
               // Copies the cell text between the leading character and the '\f' terminator.
               // "\t\f" gives an empty string.
               if(SharedData.cellStrings[previousIndex].charAt(1) != '\f') {
                  do {
                     this.currentText += SharedData.cellStrings[previousIndex].charAt(this.charIndex);
                     ++this.charIndex;
                  } while(SharedData.cellStrings[previousIndex].charAt(this.charIndex) != '\f');
               }

               // a cell left with a non-numeric entry is cleared
               try {
                  // An empty cell throws here too, so it is reset to the empty form "\t\f" with
                  // offsets 2 and caret index 0.
                  Double.parseDouble(this.currentText);
               } catch (NumberFormatException e) {
                  SharedData.cellStrings[previousIndex] = "";
                  SharedData.cellStrings[previousIndex] += '\t';
                  SharedData.cellStrings[previousIndex] += '\f';
                  SharedData.cellOffsets[previousIndex] = 2;
                  SharedData.caretOffsets[previousIndex] = 2;
                  SharedData.caretIndices[previousIndex] = 0;
                  graphics.setColor(16777215);
                  graphics.fillRect(this.cellLeft, this.savedCursorY, this.cellRight - this.cellLeft, font.getHeight());
                  graphics.setColor(13884671);
                  graphics.drawRect(this.cellLeft, this.savedCursorY, this.cellRight - this.cellLeft, font.getHeight());
               }

               SharedData.cellEditing = false;
            } else {
               this.cellLeft = this.cellPadding * this.cellWidth + this.originX;
               this.cellRight = this.cellLeft + this.cellWidth;
               graphics.setColor(13884671);
               graphics.drawRect(this.cellLeft, this.savedCursorY, this.cellRight - this.cellLeft, font.getHeight());
            }

            this.cellLeft = this.baseRow * this.cellWidth + this.originX;
            this.cellRight = this.cellLeft + this.cellWidth;
            graphics.setColor(0);
            graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
            this.drawSelectedCell(graphics);
            this.drawModeLabel(graphics);
            return true;
         } else {
            // Same cell touched again. While editing it moves the caret, otherwise the touch acts
            // like the editor's current key.
            if(SharedData.cellEditing) {
               // place the caret at the touched character
               this.cellLeft = this.baseRow * this.cellWidth + this.originX;
               this.cellRight = this.cellLeft + this.cellWidth;
               cellIndex = this.colIndex2 * this.bodyOffset + this.column + 1;
               this.charIndex = 1;
               this.drawX = SharedData.cellOffsets[cellIndex] + this.cellLeft;
               if(SharedData.cellStrings[cellIndex].charAt(1) != '\f') {
                  do {
                     // drawX is the right edge of character charIndex. The caret goes there when
                     // the touch lies left of the next character's midpoint or when that character
                     // ends the text.
                     this.drawX += font.charWidth(SharedData.cellStrings[cellIndex].charAt(this.charIndex));
                     if(SharedData.cellStrings[cellIndex].charAt(this.charIndex + 1) == '\f') {
                        if(this.answerCorrect) {
                           this.drawCursor(graphics);
                        }

                        this.cursorX = this.drawX;
                        SharedData.caretOffsets[cellIndex] = this.drawX - this.cellLeft;
                        SharedData.caretIndices[cellIndex] = this.charIndex;
                        return true;
                     }

                     if(SharedData.touchX <= this.drawX + font.charWidth(SharedData.cellStrings[cellIndex].charAt(this.charIndex + 1)) / 2) {
                        if(this.answerCorrect) {
                           this.drawCursor(graphics);
                        }

                        this.cursorX = this.drawX;
                        SharedData.caretOffsets[cellIndex] = this.drawX - this.cellLeft;
                        SharedData.caretIndices[cellIndex] = this.charIndex;
                        return true;
                     }

                     ++this.charIndex;
                  } while(SharedData.cellStrings[cellIndex].charAt(this.charIndex) != '\f');

                  return true;
               }

               return true;
            } else {
               this.caretToken = this.editor.keyCode;
               this.handleKey(graphics);
               this.drawCursor(graphics);
               this.needsRedraw = false;
               return true;
            }
         }
      } else {
         return false;
      }
   }

   private void runSolution(Graphics graphics) {
      this.restoreStrings();
      this.animating = false;
      this.aborted = false;
      this.answerPending2 = false;
      this.needsRedraw = false;
      SharedData.answerFlag = false;
      this.hasSelection = false;
      this.clearValues();
      this.hasCursor = true;
      this.needsRedraw = false;
      // Results are copied with a row stride of 20 cells.
      this.bodyOffset = 20;
      this.barY = this.columnCount = 0;
      this.buildValueStrings();
      this.barY = this.countRows(0);
      this.columnCount = this.countColumns(0);
      if(!assetsReady) {
         MathsCanvas2.debugMode = true;
         MathsCanvas2.evaluated = true;
      }

      boolean failed;
      // Only a square table of at least 2 by 2 is solved. Anything else is marked failed and shows
      // the default strings.
      if(this.columnCount != this.barY || this.columnCount <= 1) {
         SharedData.pending = false;
         failed = true;
      } else {
         // The matrix is reallocated to the counted size before buildValueStrings runs a second
         // time.
         this.matrix = new double[this.columnCount][this.barY];
         this.buildValueStrings();
         new LinearSolver(this.columnCount, this.barY);
         LinearSolver solver = new LinearSolver(this.matrix);
         failed = false;
         // inSolve inverts (label "1/A") and isDragging takes the determinant. Otherwise solve()
         // is used directly.
         if(this.inSolve) {
            this.currentLabel = new StringBuffer().append(SharedData.prefixes[MathsCanvas2.selectedIndex]).append(SharedData.suffixes[MathsCanvas2.selectedIndex]).append("1/A").toString();
            solver = LinearSolver.invert(solver);
         } else if(this.isDragging) {
            this.ratio = LinearSolver.determinant(solver);
         }

         if(this.inSolve || !this.isDragging) {
            double[][] values = this.matrix = solver.solve();
            int rows = this.columnCount;
            int cols = this.barY;
            int stride = this.bodyOffset;
            // copy the result into the table, unused cells become NaN
            for(int row = 0; row < 20; ++row) {
               for(int col = 0; col < stride; ++col) {
                  cellIndex = row * stride + col + 1;
                  SharedData.sampleValues[cellIndex] = Double.NaN;
                  if(row < rows && col < cols) {
                     SharedData.sampleValues[cellIndex] = values[row][col];
                  }
               }
            }
         }
      }

      ResultCanvas.reset();
      DialogLauncher.launch();
      // Determinant mode stops here. It shows either the default strings or, for example,
      // "det=-2.0".
      if(this.isDragging) {
         if(failed) {
            this.resetView();
            this.isDragging = false;
            answerShown = true;
            this.formula = SharedData.formulaStrings[MathsCanvas2.selectedIndex];
            this.line2 = SharedData.line2Strings[MathsCanvas2.selectedIndex];
            this.inputText = SharedData.inputStrings[MathsCanvas2.selectedIndex];
            this.needsRedraw = true;
            this.autoAdvance = true;
            this.drawTitle(graphics);
            this.drawValues(graphics);
            answerShown = false;
            return;
         }

         if(!isFinished) {
            MathsCanvas2.debugMode = true;
            MathsCanvas2.evaluated = true;
         }

         answerShown = false;
         this.formula = new StringBuffer().append("det=").append(Double.toString(this.ratio)).toString();
         this.line2 = "";
         this.inputText = "";
         this.resetView();
         return;
      }

      SaveStore.loadExtended();
      SaveStore.closeStore();
      // editable is a one-shot flag. resetAndRedraw clears it and then keeps the "B/A" label
      // instead of writing "A*B".
      if(this.editable) {
         this.currentLabel = new StringBuffer().append(SharedData.prefixes[MathsCanvas2.selectedIndex]).append(SharedData.suffixes[MathsCanvas2.selectedIndex]).append("B/A").toString();
         this.loadDerivedValues();
      } else {
         this.buildDerivedStrings();
         SharedData.expectedKey.equals(SharedData.expectedText);
         if(!failed) {
            this.render(graphics);
         }

         SharedData.answerFlag = false;
         if(failed) {
            this.resetView();
            answerShown = true;
            this.formula = SharedData.formulaStrings[MathsCanvas2.selectedIndex];
            this.line2 = SharedData.line2Strings[MathsCanvas2.selectedIndex];
            this.inputText = SharedData.inputStrings[MathsCanvas2.selectedIndex];
            this.needsRedraw = true;
            this.autoAdvance = true;
            this.drawTitle(graphics);
            this.drawValues(graphics);
            answerShown = false;
            SharedData.pending = false;
         }

         this.inSolve = false;
         this.multiplying = false;
      }
   }

   private void resetAndRedraw(Graphics graphics) {
      this.animating = false;
      this.aborted = false;
      this.answerPending2 = false;
      if(this.editable) {
         this.editable = false;
      } else {
         this.currentLabel = new StringBuffer().append(SharedData.prefixes[MathsCanvas2.selectedIndex]).append(SharedData.suffixes[MathsCanvas2.selectedIndex]).append("A*B").toString();
      }

      this.needsRedraw = false;
      SharedData.answerFlag = false;
      this.hasSelection = false;
      this.clearValues();
      this.hasCursor = true;
      this.needsRedraw = false;
      this.multiplyMatrices();
      this.buildDerivedStrings();
      this.render(graphics);
      SharedData.answerFlag = false;
   }

   private void loadTableData() {
      int[] counts = this.tokenBuffer;
      int index = 0;

      // Clears counts 0 to 5 before rows are read.
      do {
         counts[index] = 0;
      } while(++index < 6);

      this.leftCol = 0;

      // Reads table rows 0 to 99. A row whose first cell is empty is skipped whole.
      do {
         this.lineCount = 0;
         cellIndex = this.leftCol * this.bodyOffset + 1;
         this.currentText = "";
         if(SharedData.cellStrings[cellIndex].charAt(1) != '\f') {
            int pos = 1;
            do {
               this.currentText += SharedData.cellStrings[cellIndex].charAt(pos);
               ++pos;
            } while(SharedData.cellStrings[cellIndex].charAt(pos) != '\f');
         }

         // the first cell of a row holds x, the next ones hold the y values of each curve
         if(!this.currentText.equals("")) {
            this.bottomY = Double.parseDouble(this.currentText);
            ++this.lineCount;
            while(this.lineCount < 5) {
               cellIndex = this.leftCol * this.bodyOffset + this.lineCount + 1;
               this.currentText = "";
               if(SharedData.cellStrings[cellIndex].charAt(1) != '\f') {
                  int pos = 1;
                  do {
                     this.currentText += SharedData.cellStrings[cellIndex].charAt(pos);
                     ++pos;
                  } while(SharedData.cellStrings[cellIndex].charAt(pos) != '\f');
               }

               if(!this.currentText.equals("")) {
                  this.pivotValue = Double.parseDouble(this.currentText);
                  int[] sampleCounts = this.tokenBuffer;
                  int curve = this.lineCount;
                  int sample = sampleCounts[curve];
                  // Index 1 holds x and index 0 holds y, stored per curve at the curve's next free
                  // sample.
                  SharedData.samples[sample][1][curve] = this.bottomY;
                  SharedData.samples[sample][0][curve] = this.pivotValue;
                  sampleCounts[curve]++;
               }

               ++this.lineCount;
            }
         }

         ++this.leftCol;
      } while(this.leftCol < 100);
   }

   /**
    * Returns true when none of curves 1 to 4 has minSamples points. The result is also left in the
    * static answerShown.
    */
   private boolean hasEnoughSamples(int minSamples) {
      this.lineCount = 1;
      answerShown = true;
      int[] counts = this.tokenBuffer;

      do {
         if(counts[this.lineCount] >= minSamples) {
            answerShown = false;
         }

         ++this.lineCount;
      } while(this.lineCount < 5);

      return answerShown;
   }

   private void computeRegressionCurves(Graphics graphics) {
      this.cellX = 0;
      this.loadTableData();
      // Nothing is computed unless at least one curve has three or more samples.
      if(this.hasEnoughSamples(3)) {
         return;
      }

      this.lineCount = 1;
      int[] counts = this.tokenBuffer;
      int curve = 1;

      do {
         int count = counts[curve];
         double[] xs = new double[count];
         double[] ys = new double[count];
         // An empty curve keeps the range 0 to 0 but still fails count > 2 below.
         double min = 0.0D;
         double max = 0.0D;
         if(count > 0) {
            xs[0] = SharedData.samples[0][1][curve];
            ys[0] = SharedData.samples[0][0][curve];
            min = xs[0];
            max = xs[0];

            for(int sample = 1; sample < count; ++sample) {
               xs[sample] = SharedData.samples[sample][1][curve];
               ys[sample] = SharedData.samples[sample][0][curve];
               if(min > xs[sample]) {
                  min = xs[sample];
               }

               if(max < xs[sample]) {
                  max = xs[sample];
               }
            }
         }

         // only interpolate curves with enough points whose range covers the value
         if(count > 2 && this.resultValue >= min && this.resultValue <= max) {
            Interpolator interpolator = new Interpolator(xs, ys);
            this.plotValues[this.cellX] = interpolator.evaluate(this.resultValue);
            ++this.cellX;
            counts = this.tokenBuffer;
         }

         ++this.lineCount;
         curve = this.lineCount;
      } while(curve < 5);
   }
}
