package SeldeNor;

import java.util.Timer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.ConverterScreen;
import unnamed.DerivativeCanvas;
import unnamed.FourierCanvas;
import unnamed.MainCanvas2;
import unnamed.OdeSolverCanvas;
import unnamed.PlotCanvas;
import unnamed.TriangleCanvas;

/**
 * Main canvas: paints the screen for whichever SharedData mode is set and starts the screen
 * chosen from the main menu. As a Runnable it drives a repaint loop.
 */
public final class AppState extends BaseCanvas implements Runnable {

   private Timer timer;
   static Thread animationThread;
   static boolean paused = false;
   static boolean arrowUpPending = false;
   static boolean drawPending = false;
   static boolean busy = false;
   static boolean busy2 = false;
   static boolean hasError = false;
   static Font font;
   public static int selectedIndex = 0;
   static boolean drawn = false;
   public static int cursorPos2;
   private boolean actionPending = false;
   static int fontSize = 12;
   private boolean altMode = false;
   public static boolean hasDerivative = false;
   public static boolean finished = false;
   public static boolean errorFlag = false;
   public static int columnCount3;
   private boolean firstFrame = true;
   static boolean redrawNeeded;
   public static int lineCount2;
   public static int[] textBuffer;
   private boolean cellFound;
   public static double caretX;
   public static double columnY;
   private boolean numeric;
   public static double computedValue;
   private static TextInputMIDlet midlet;
   public static char[] inputChars;
   static int lineSpacing;
   public static char spaceChar;
   private char[] leftMargin;
   private char[] bottomLimit;
   static int bottomY;

   /**
    * Sets textY below the header (header font height plus 6 pixels, so 16 gives 22) and resets
    * originY to 0. The body font is put back so later width measurements use it.
    */
   private void initLayout(Graphics graphics) {
      graphics.setFont(SharedData.headerFont);
      this.textY = graphics.getFont().getHeight() + 2 + 4;
      SharedData.originY = 0;
      graphics.setFont(font);
   }

   /**
    * Draws the equation header "a0x^n+...+a(n-1)x+an=0"; with columnCount3 = 3 it reads
    * "a0x^3+a1x^2+a2x+a3=0". cursorPos2 counts the exponent down and is left at 0. If columnCount3
    * is 0 or less, only "a<n>=0" is drawn.
    */
   private void drawPolynomial(Graphics graphics) {
      cursorPos2 = columnCount3;
      this.textX = 0;
      this.textY = SharedData.originY;
      graphics.setColor(0);
      int remaining;
      if((remaining = cursorPos2) > 0) {
         do {
            this.index = columnCount3 - remaining;
            String coefficient = (new StringBuffer()).append("a").append(Integer.toString(this.index)).toString();
            graphics.drawString(coefficient, this.textX, this.textY, 20);
            this.textX += font.stringWidth(coefficient);
            String power;
            // The linear term is written without an exponent.
            if(cursorPos2 == 1) {
               power = "x+";
            } else {
               power = (new StringBuffer()).append("x^").append(Integer.toString(cursorPos2)).append('+').toString();
            }

            graphics.drawString(power, this.textX, this.textY, 20);
            this.textX += font.stringWidth(power);
            remaining = --cursorPos2;
         } while(remaining > 0);
      }

      String constant = (new StringBuffer()).append("a").append(Integer.toString(columnCount3)).toString();
      graphics.drawString(constant, this.textX, this.textY, 20);
      this.textX += font.stringWidth(constant);
      graphics.drawString("=0", this.textX, this.textY, 20);
   }

   // Lines in the text buffer end with 13, the whole text ends with 12.
   private void drawTextLines(Graphics graphics) {
      // Sets lineIndex so that lineStartX gives the x offset of the first drawn line.
      this.computeLineOffsets();
      this.cellFound = true;
      graphics.setFont(font);
      graphics.setColor(0);
      this.index = this.startIndex;
      this.row = 0;
      this.textX = SharedData.lineStartX[this.lineIndex];

      while(this.cellFound) {
         while(true) {
            if(SharedData.textChars[this.index] != 13) {
               while(SharedData.textChars[this.index] != 12) {
                  // Characters left of the input field are measured but not drawn, so a line
                  // shifted left by lineStartX stays clipped to the field.
                  if(this.textX >= SharedData.inputLeft) {
                     graphics.drawChar(SharedData.textChars[this.index], this.textX, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 20);
                  }

                  this.textX += font.charWidth(SharedData.textChars[this.index]);
                  ++this.index;
                  if(SharedData.textChars[this.index] == 13) {
                     break;
                  }
               }
            }

            // Here the character is 13 (next line) or 12 (end of text). Drawing stops once the
            // next row's top falls below inputBottom.
            if(SharedData.textChars[this.index] != 12) {
               ++this.index;
               ++this.row;
               if(SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap) > SharedData.inputBottom) {
                  this.cellFound = false;
               }

               ++this.lineIndex;
               this.textX = SharedData.lineStartX[this.lineIndex];
               break;
            }

            this.cellFound = false;
            if(!this.cellFound) {
               return;
            }
         }
      }

   }

   private void drawHighlightedLines(Graphics graphics) {
      this.computeLineOffsets();
      this.cellFound = true;
      graphics.setFont(font);
      graphics.setColor(0);
      this.index = this.startIndex;
      this.row = 0;
      this.textX = SharedData.lineStartX[this.lineIndex];

      while(this.cellFound) {
         while(true) {
            if(SharedData.textChars[this.index] != 13) {
               while(SharedData.textChars[this.index] != 12) {
                  if(this.textX >= SharedData.inputLeft) {
                     graphics.drawChar(SharedData.textChars[this.index], this.textX, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 20);
                  }

                  this.textX += font.charWidth(SharedData.textChars[this.index]);
                  ++this.index;
                  if(SharedData.textChars[this.index] == 13) {
                     break;
                  }
               }
            }

            if(SharedData.textChars[this.index] != 12) {
               ++this.index;
               ++this.row;
               if(SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap) > SharedData.inputBottom) {
                  this.cellFound = false;
               } else if(SharedData.originY + (this.row + 1) * (font.getHeight() + SharedData.lineGap) > SharedData.inputBottom) {
                  // the last visible row gets the input field background
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), this.getWidth(), font.getHeight());
               }

               ++this.lineIndex;
               this.textX = SharedData.lineStartX[this.lineIndex];
               break;
            }

            this.cellFound = false;
            if(!this.cellFound) {
               return;
            }
         }
      }

   }

   // Counts the lines before the one that holds startIndex.
   private void computeLineOffsets() {
      this.cellFound = true;
      this.lineIndex = -1;
      int scan = 0;

      while(this.cellFound) {
         while(true) {
            // Both tab (9) and 13 count as separators here, while the draw loops only break rows
            // at 13.
            if(SharedData.textChars[scan] != 9) {
               while(SharedData.textChars[scan] != 13 && SharedData.textChars[scan] != 12) {
                  ++scan;
                  if(SharedData.textChars[scan] == 9) {
                     break;
                  }
               }
            }

            if(SharedData.textChars[scan] != 9 && SharedData.textChars[scan] != 13) {
               this.cellFound = false;
               break;
            }

            ++scan;
            ++this.lineIndex;
            // The search ends when startIndex sits on a separator or right after it. If none
            // matches, the scan stops at 12 with lineIndex one less than the number of separators
            // passed.
            if(this.startIndex != scan && this.startIndex != scan - 1) {
               break;
            }

            this.cellFound = false;
            if(!this.cellFound) {
               return;
            }
         }
      }

   }

   /**
    * Paints the whole screen on a white background, then the layout for polynomialMode,
    * highlightMode or graphMode, checked in that order; with none of them set only the frame is
    * drawn.
    */
   private void paintContent(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      if(SharedData.polynomialMode) {
         this.initLayout(graphics);
         graphics.setFont(SharedData.headerFont);
         graphics.setColor(16777215);
         graphics.setFont(font);
         this.drawPolynomial(graphics);
         SharedData.originY += font.getHeight() + SharedData.lineGap;
         // Input fields start after the label width, measured on "a1= ".
         SharedData.inputLeft = font.stringWidth("a1= ");
         Graphics rowGraphics = graphics;
         AppState canvas = this;
         this.index = 0;
         if(this.index <= columnCount3) {
            // One label and field per coefficient a0 to a<columnCount3>, stopping at the first row
            // that would reach inputBottom.
            while(SharedData.originY + this.index * (font.getHeight() + SharedData.lineGap) < SharedData.inputBottom) {
               rowGraphics.setColor(0);
               rowGraphics.drawString((new StringBuffer()).append("a").append(Integer.toString(this.index)).append("= ").toString(), 0, SharedData.originY + this.index * (font.getHeight() + SharedData.lineGap), 20);
               rowGraphics.setColor(SharedData.fieldColor);
               rowGraphics.fillRect(SharedData.inputLeft, SharedData.originY + this.index * (font.getHeight() + SharedData.lineGap), canvas.getWidth(), font.getHeight());
               ++this.index;
               if(this.index > columnCount3) {
                  break;
               }
            }
         }

         this.index = 0;
         // Copies the source text into the working buffer. An empty source (12 first) gives an
         // empty text.
         if(SharedData.sourceChars[this.index] != 12) {
            do {
               SharedData.textChars[this.index] = SharedData.sourceChars[this.index];
               ++this.index;
            } while(SharedData.sourceChars[this.index] != 12);
         }

         // Written even for empty text, since every scan in this class stops only at 12.
         SharedData.textChars[this.index] = '\f';
         this.drawTextLines(graphics);
         // The keypad top sits five header rows, four keypad row offsets and one body line above
         // the bottom. Height 320, header 16, offset 3 and body 12 give 320 - 80 - 12 - 12 = 216.
         SharedData.keypadTop = this.getHeight() - 5 * SharedData.headerFont.getHeight() - (SharedData.keypadRowOffset << 2) - font.getHeight();
         this.paintFrame(graphics);
      } else if(SharedData.highlightMode) {
         this.initLayout(graphics);
         graphics.setFont(SharedData.headerFont);
         graphics.setColor(16777215);
         graphics.setFont(font);
         SharedData.inputLeft = 10;
         this.index = 0;
         if(SharedData.sourceChars[this.index] != 12) {
            do {
               SharedData.textChars[this.index] = SharedData.sourceChars[this.index];
               ++this.index;
            } while(SharedData.sourceChars[this.index] != 12);
         }

         SharedData.textChars[this.index] = '\f';
         this.drawSelectedLine(graphics);
      } else if(SharedData.graphMode) {
         graphics.setColor(8231907);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         // Without interval or range input, graph mode shows only the frame unless rootMode is
         // set.
         if(!intervalMode && !rangeMode) {
            if(!rootMode) {
               SharedData.keypadTop = this.getHeight() - 5 * SharedData.headerFont.getHeight() - font.getHeight();
               this.paintFrame(graphics);
            } else {
               this.initLayout(graphics);
               graphics.setFont(SharedData.headerFont);
               graphics.setColor(16777215);
               graphics.setFont(font);
               SharedData.inputLeft = font.stringWidth("f(x)=") + 3;
               graphics.setColor(0);
               this.headerY = SharedData.originY;
               graphics.drawString("f(x)=0", 3, this.headerY, 20);
               this.headerX = 3 + font.stringWidth("f(x)=0, ");
               graphics.drawString("x1<x<x2", this.headerX, this.headerY, 20);
               graphics.setColor(255);
               graphics.drawString("x=?", this.headerX + font.stringWidth("x1<x<x2, "), this.headerY, 20);
               SharedData.originY += font.getHeight();
               graphics.setColor(0);
               graphics.drawString("x1  =", 3, SharedData.originY, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("x2  =", 3, SharedData.originY + font.getHeight() + SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY + font.getHeight() + SharedData.lineGap, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("f(x)=", 3, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
               this.layoutScreen(graphics);
               this.index = 0;
               if(SharedData.sourceChars[this.index] != 12) {
                  do {
                     SharedData.textChars[this.index] = SharedData.sourceChars[this.index];
                     ++this.index;
                  } while(SharedData.sourceChars[this.index] != 12);
               }

               SharedData.textChars[this.index] = '\f';
               this.drawTextLines(graphics);
               GraphPainter.paint(graphics, SharedData.graphEntries[selectedIndex]);
            }
         } else {
            // In fullRangeMode the rows start at the top with no header.
            if(SharedData.fullRangeMode) {
               SharedData.originY = 0;
            } else {
               this.initLayout(graphics);
            }

            graphics.setFont(SharedData.headerFont);
            graphics.setColor(16777215);
            graphics.setFont(font);
            if(rangeMode) {
               SharedData.inputLeft = font.stringWidth("maxX= ");
               this.index = 0;
               // altMode picks the second label in each rangeLabels row.
               if(this.altMode) {
                  this.index = 1;
               }

               graphics.setColor(0);
               graphics.drawString(SharedData.rangeLabels[0][this.index], 3, SharedData.originY, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString(SharedData.rangeLabels[1][this.index], 3, SharedData.originY + font.getHeight() + SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY + font.getHeight() + SharedData.lineGap, this.getWidth(), font.getHeight());
               // fullRangeMode shows labels 0 to 4; otherwise labels 0, 1 and 5 are shown.
               if(SharedData.fullRangeMode) {
                  graphics.setColor(0);
                  graphics.drawString(SharedData.rangeLabels[2][this.index], 3, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
                  graphics.setColor(0);
                  graphics.drawString(SharedData.rangeLabels[3][this.index], 3, SharedData.originY + 3 * font.getHeight() + 3 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.originY + 3 * font.getHeight() + 3 * SharedData.lineGap, this.getWidth(), font.getHeight());
                  graphics.setColor(0);
                  graphics.drawString(SharedData.rangeLabels[4][this.index], 3, SharedData.originY + 4 * font.getHeight() + 4 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.originY + 4 * font.getHeight() + 4 * SharedData.lineGap, this.getWidth(), font.getHeight());
               } else {
                  graphics.setColor(0);
                  graphics.drawString(SharedData.rangeLabels[5][this.index], 3, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
               }
            } else {
               SharedData.inputLeft = font.stringWidth("f(x)=") + 3;
               graphics.setColor(0);
               graphics.drawString("x1  =", 3, SharedData.originY, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("x2  =", 3, SharedData.originY + font.getHeight() + SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY + font.getHeight() + SharedData.lineGap, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("f(x)=", 3, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.originY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
            }

            this.layoutScreen(graphics);
            // In fullRangeMode textChars is drawn as it stands, without copying from sourceChars.
            if(!SharedData.fullRangeMode) {
               this.index = 0;
               if(SharedData.sourceChars[this.index] != 12) {
                  do {
                     SharedData.textChars[this.index] = SharedData.sourceChars[this.index];
                     ++this.index;
                  } while(SharedData.sourceChars[this.index] != 12);
               }

               SharedData.textChars[this.index] = '\f';
            }

            this.drawTextLines(graphics);
            GraphPainter.paint(graphics, SharedData.graphEntries[selectedIndex]);
         }
      } else {
         SharedData.keypadTop = this.getHeight() - 5 * SharedData.headerFont.getHeight() - font.getHeight();
         this.paintFrame(graphics);
      }

   }

   /**
    * Draws the lines from startIndex onward with a highlight behind editable characters, then the
    * frame. startIndex must be at least 1, since each character's predecessor is read; the
    * lookahead one character on stays inside the text because 12 always follows it.
    */
   private void drawSelectedLine(Graphics graphics) {
      this.cellFound = true;
      this.index = this.startIndex;
      int lineCounter = -1;
      int scan = 0;
      int line;

      // find the line that holds startIndex
      scanLines:
      while(true) {
         boolean scanning;
         if(!(scanning = this.cellFound)) {
            line = lineCounter;
            break;
         }

         while(true) {
            if(SharedData.textChars[scan] != 9) {
               while(SharedData.textChars[scan] != 13 && SharedData.textChars[scan] != 12) {
                  ++scan;
                  if(SharedData.textChars[scan] == 9) {
                     break;
                  }
               }
            }

            if(SharedData.textChars[scan] != 9 && SharedData.textChars[scan] != 13) {
               this.cellFound = false;
               continue scanLines;
            }

            ++scan;
            ++lineCounter;
            int start;
            // The line is found when startIndex is the position just after a separator. If none
            // matches, line ends one less than the number of separators passed.
            if(scan == (start = this.startIndex)) {
               scan = start;
               this.cellFound = false;
               continue scanLines;
            }

            if(!scanning) {
               line = lineCounter;
               break;
            }
         }

         break;
      }

      this.cellFound = true;
      this.textX = SharedData.lineStartX[line];
      this.row = 0;
      graphics.setColor(15790080);
      // The left margin of every drawn row gets a highlight box two spaces wide.
      graphics.fillRect(0, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());

      drawLines:
      while(this.cellFound) {
         while(true) {
            if(SharedData.textChars[this.index] != 13) {
               while(SharedData.textChars[this.index] != 12) {
                  // Characters other than 'x', '=' and spaceChar, and not right after 'x', get
                  // their own box. Otherwise a box is drawn before a following 'x', or after '='
                  // when the line ends there.
                  if(SharedData.textChars[this.index] != 120 && SharedData.textChars[this.index] != 61 && SharedData.textChars[this.index] != spaceChar && SharedData.textChars[this.index - 1] != 120) {
                     graphics.setColor(15790080);
                     graphics.fillRect(this.textX, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), font.charWidth(SharedData.textChars[this.index]), font.getHeight());
                  } else if(SharedData.textChars[this.index + 1] == 120) {
                     graphics.setColor(15790080);
                     graphics.fillRect(this.textX - font.charWidth(' '), SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
                  } else if(SharedData.textChars[this.index + 1] == 13 || SharedData.textChars[this.index + 1] == 12) {
                     graphics.setColor(15790080);
                     graphics.fillRect(this.textX + font.charWidth('='), SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
                  }

                  graphics.setColor(0);
                  graphics.drawChar(SharedData.textChars[this.index], this.textX, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 20);
                  this.textX += font.charWidth(SharedData.textChars[this.index]);
                  ++this.index;
                  if(SharedData.textChars[this.index] == 13) {
                     break;
                  }
               }
            }

            graphics.setColor(15790080);
            graphics.fillRect(0, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
            if(SharedData.textChars[this.index] == 12) {
               this.cellFound = false;
               continue drawLines;
            }

            ++this.index;
            ++this.row;
            ++line;
            // Rows stop four body lines above the canvas bottom, not at inputBottom.
            if(SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap) > this.getHeight() - 4 * font.getHeight()) {
               this.cellFound = false;
               if(this.cellFound) {
                  continue;
               }

               break;
            }

            this.textX = SharedData.lineStartX[line];
            graphics.setColor(15790080);
            graphics.fillRect(0, SharedData.originY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
            continue drawLines;
         }

         break;
      }

      SharedData.keypadTop = this.getHeight() - 5 * SharedData.headerFont.getHeight() - (SharedData.keypadRowOffset << 2) - font.getHeight();
      this.paintFrame(graphics);
   }

   /**
    * Sizes the keypad as five keys across the clip width and six rows over the plot height, so a
    * width of 240 gives 48-pixel keys. Focus and scroll go back to the first key. keypadReady is
    * set and busy cleared only after the cursor and header are drawn.
    */
   private void layoutScreen(Graphics graphics) {
      this.clipWidth = graphics.getClipWidth();
      SharedData.plotHeight = bottomY - SharedData.plotTop;
      SharedData.keyWidth = this.clipWidth / 5;
      SharedData.keyHeight = SharedData.plotHeight / 6;
      this.selectedColumn = 1;
      SharedData.keyFocus = 1;
      SharedData.gridRows = 8;
      SharedData.gridColumns = 5;
      SharedData.keyScroll = 0;
      this.drawCursor2(graphics);
      this.drawHeader2(graphics);
      SharedData.keypadReady = true;
      busy = false;
   }

   /**
    * Repaints without pause until stopRequested or hasDerivative is set. If hasDerivative is
    * already true, no repaint happens. animationThread is cleared on exit in both cases.
    */
   public final void run() {
      if(!hasDerivative) {
         while(!this.stopRequested) {
            this.repaint();
            if(hasDerivative) {
               break;
            }
         }
      }

      animationThread = null;
   }

   private void drawMenuScreen(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      Graphics menuGraphics = graphics;
      AppState canvas = this;
      // Unlike initLayout, originY starts below the header here rather than at 0.
      canvas.textY = menuGraphics.getFont().getHeight() + 2 + 4;
      SharedData.originY = canvas.textY;
      TextRenderer.drawText(menuGraphics, SharedData.menuTexts[selectedIndex], "", 0);
      this.drawHint(graphics);
   }

   /**
    * Fills done/total of the bar inside a 1-pixel outline. The percentage is truncated first: done
    * 1, total 3 and barWidth 238 give 33 * 200 / 100 = 66 pixels. total must not be 0.
    */
   static void drawProgressBar(Graphics graphics, int done, int total, int y) {
      graphics.setColor(16777215);
      graphics.fillRect(16, y - 3, SharedData.barWidth, 25);
      graphics.setColor(255);
      graphics.drawRect(18, y - 1, SharedData.barWidth - 38, 20);
      graphics.setColor(13884671);
      graphics.fillRect(19, y, done * 100 / total * (SharedData.barWidth - 38) / 100, 19);
   }

   private void launchSelection() {
      SharedData.fieldColor = 15790080;
      // the main screen shows two entries per row
      this.index = (KeyLayout.selectedRow << 1) + this.selectedColumn;
      busy2 = false;
      // Positions past the last main screen image do nothing.
      if(this.index >= TextInputMIDlet.MainScreenImages.length) {
         return;
      }

      drawn = true;
      this.repaint();
      this.firstFrame = false;
      KeyLayout.selectedItem = this.index;
      this.resetFlags();
      MathsCanvas mathsCanvas;
      switch(this.index) {
         case 0:
            this.actionPending = true;
            entry0Active = true;
            break;
         case 1:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, false, true, false);
            break;
         case 2:
            this.actionPending = true;
            SharedData.lineGap = 2;
            // Several entries start at 1; drawSelectedLine reads the character before startIndex.
            this.startIndex = 1;
            entry2Active = true;
            break;
         case 3:
            this.actionPending = true;
            SharedData.lineGap = 2;
            this.startIndex = 1;
            entry3Active = true;
            break;
         case 4:
            this.actionPending = true;
            entry4Active = true;
            break;
         case 5:
            (mathsCanvas = new MathsCanvas(midlet, this)).editMode = true;
            mathsCanvas.activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, false, true, false);
            break;
         case 6:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, false, false, true);
            break;
         case 7:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, true, false, false);
            break;
         case 8:
            SharedData.lineGap = 2;
            this.actionPending = true;
            this.startIndex = 1;
            this.numeric = true;
            break;
         case 9:
            this.actionPending = true;
            SharedData.lineGap = 2;
            this.startIndex = 1;
            this.numeric = true;
            SharedData.fullRangeMode = true;
            break;
         case 10:
            DialogLauncher.open(midlet, this);
            break;
         case 11:
            this.actionPending = true;
            entry11Active = true;
            break;
         case 12:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(true, false, false, false, false);
            break;
         case 13:
            // The editor starts with one separator and the terminator, with the cursor at the
            // start.
            SharedData.textChars[0] = '\t';
            SharedData.textChars[1] = '\f';
            SharedData.editorCursor = 0;
            hasError = true;
            new EditorCanvas(this, midlet);
            break;
         case 14:
            this.actionPending = true;
            SharedData.lineGap = 2;
            this.startIndex = 1;
            this.numeric = true;
            SharedData.fullRangeMode = true;
            this.altMode = true;
            break;
         case 15:
            new ConverterScreen(this, midlet);
            break;
         case 16:
            new DerivativeCanvas(this, midlet);
            break;
         case 17:
            new PlotCanvas(this, midlet);
            break;
         case 18:
            new TriangleCanvas(this, midlet);
            break;
         case 19:
            new MainCanvas2(this, midlet);
            break;
         case 20:
            new OdeSolverCanvas(this, midlet);
            break;
         case 21:
            new FourierCanvas(this, midlet);
      }

      this.repaint();
   }

   // Reads the number that starts at position 2 and ends with a newline.
   private static void parseInputValue() {
      index = 2;
      numberText = "";
      // A newline (10) must follow the digits. With none, the scan runs off the array; with no
      // digits, parseDouble throws NumberFormatException.
      if(inputChars[index] != 10) {
         do {
            numberText = (new StringBuffer()).append(numberText).append(inputChars[index]).toString();
            ++index;
         } while(inputChars[index] != 10);
      }

      // The raw text is overwritten once the offset is added: "3.5" with valueOffset 1 gives
      // "4.5".
      SharedData.resultText = numberText;
      SharedData.resultText = Double.toString(computedValue = Double.parseDouble(numberText) + SharedData.valueOffset);
      ModeSwitch.update();
      // fontSize takes the value truncated toward zero, so 12.9 becomes 12.
      fontSize = (int)computedValue;
   }

}
