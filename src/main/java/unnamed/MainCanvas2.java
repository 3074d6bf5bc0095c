/*
 * Full-screen canvas hosting a keypad-driven TextEditor, prefilled with four lines of starting
 * values and derivative equations. The key and pointer callbacks only store codes, positions and
 * flags on the editor, then request a repaint. paint checks those flags in a fixed priority and
 * does the drawing and any action. When the editor sets abortRequested, handleState runs the
 * action chosen in MenuList.selected. Three timers are involved: a 500 ms repaintTimer, a 100 ms
 * auto-repeat keyTimer, and a one-second TimerAction on the editor's own keyTimer.
 */
package unnamed;

import SeldeNor.MathsCanvas2;
import SeldeNor.SharedData;
import SeldeNor.TextCanvas;
import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas2 extends Canvas {
   /**
    * True until the first paint that reaches the setup branch, which fills the keypad, the sample
    * text and the symbol table once.
    */
   private boolean initialized = true;
   /**
    * Set by resume and restart, so that the next paint redraws the whole grid instead of doing a
    * partial update.
    */
   private boolean redrawAll;
   /**
    * Set by requestRepaint; the next paint calls dispatchKeyLabel and cancels the editor's
    * keyTimer.
    */
   private boolean keyTimedOut;
   private DeviceKeys keys;
   /**
    * Auto-repeat timer for held keys and pointer presses. A cancelled Timer cannot schedule again,
    * so each start creates a new one.
    */
   private Timer keyTimer;
   /**
    * Runs RepaintTask3 every 500 ms until handleState cancels it on the way back to the app.
    */
   private Timer repaintTimer;
   private MathsCanvas2 app;
   private SeldeNor.TextInputMIDlet midlet;
   /**
    * Shared between the synchronized input callbacks, which set its flags, and paint, which reads
    * and clears them.
    */
   public TextEditor editor = new TextEditor();

   public MainCanvas2(MathsCanvas2 app, SeldeNor.TextInputMIDlet midlet) {
      this.keys = MathsCanvas2.keyCodes;
      this.app = app;
      this.midlet = midlet;
      this.setFullScreenMode(true);
      Display.getDisplay(midlet).setCurrent(this);
      this.repaintTimer = new Timer();
      // First run comes after 500 ms, then every 500 ms at a fixed rate.
      this.repaintTimer.scheduleAtFixedRate(new RepaintTask3(this), 500L, 500L);
      this.repaint();
   }

   /**
    * Rows are menu title, insert, edit title and back-to-menu; columns are six languages.
    * SharedData.solveLabels and editTitles need at least six entries.
    */
   private static void initMenuStrings() {
      (MenuList.items = new String[4][6])[0][0] = SharedData.solveLabels[0];
      MenuList.items[1][0] = "Insert";
      MenuList.items[2][0] = SharedData.editTitles[0];
      MenuList.items[3][0] = "Back to menu";
      MenuList.items[0][1] = SharedData.solveLabels[1];
      MenuList.items[1][1] = "Ins\u00e9rer";
      MenuList.items[2][1] = SharedData.editTitles[1];
      MenuList.items[3][1] = "Menu principal";
      MenuList.items[0][2] = SharedData.solveLabels[2];
      MenuList.items[1][2] = "einf\u00fcgen";
      MenuList.items[2][2] = SharedData.editTitles[2];
      MenuList.items[3][2] = "Zur\u00fcck zum men\u00fc";
      MenuList.items[0][3] = SharedData.solveLabels[3];
      MenuList.items[1][3] = "inserire";
      MenuList.items[2][3] = SharedData.editTitles[3];
      MenuList.items[3][3] = "Di nuovo al menu";
      MenuList.items[0][4] = SharedData.solveLabels[4];
      MenuList.items[1][4] = "insertar";
      MenuList.items[2][4] = SharedData.editTitles[4];
      MenuList.items[3][4] = "Atr\u00e1s a men\u00fa";
      MenuList.items[0][5] = SharedData.solveLabels[5];
      MenuList.items[1][5] = "inserir";
      MenuList.items[2][5] = SharedData.editTitles[5];
      MenuList.items[3][5] = "Atr\u00e1s a card\u00e1pio";
   }

   /**
    * Shows this canvas again and forces a full redraw; unlike restart, it leaves MenuList.items as
    * they are.
    */
   public final void resume() {
      Display.getDisplay(this.midlet).setCurrent(this);
      this.redrawAll = true;
      this.repaint();
   }

   /**
    * Clears dirty and abortRequested before dispatching so that the chosen action runs only once.
    */
   private void handleState(Graphics graphics) {
      MenuList.dirty = false;
      this.editor.abortRequested = false;
      // 0 opens a MainCanvas, 1 shows the editor's character grid, 2 shows ProblemText.description
      // in a TextCanvas, and 3 returns to the app; other values do nothing.
      switch(MenuList.selected) {
      case 0:
         new MainCanvas(this, this.midlet);
         return;
      case 1:
         this.editor.showCharGrid(graphics);
         return;
      case 2:
         String text = ProblemText.description;
         // The title is the editTitles column picked by MathsCanvas2.selectedIndex, so that index
         // must lie inside the array.
         String title = SharedData.editTitles[MathsCanvas2.selectedIndex];
         String content = text;
         MainCanvas2 canvas = this;
         StringBuffer buffer = (new StringBuffer()).append("");
         String line;
         // Prefixes a tab and copies the text into SharedData.textBuffer. Code 12 is then written
         // right after it, so the buffer must hold length+1 chars: "x1=1" gives length 5, with 12
         // at index 5.
         int length = (line = buffer.append('\t').append(content).toString()).length();
         line.getChars(0, length, SharedData.textBuffer, 0);
         char[] target = SharedData.textBuffer;
         target[length] = 12;
         (new TextCanvas(canvas.midlet, canvas, Colors.textMode, title)).refresh();
         return;
      case 3:
         Timer timer;
         MainCanvas2 owner;
         // Both canvas timers are cancelled before app.show, so neither keeps firing for this
         // canvas once the app is shown.
         if ((timer = (owner = this).repaintTimer) != null) {
            timer.cancel();
         }
         if ((timer = owner.keyTimer) != null) {
            timer.cancel();
         }
         owner.app.show();
         return;
      default:
      }
   }

   /**
    * Same as resume, but rebuilds MenuList.items from SharedData first.
    */
   public final void restart() {
      Display.getDisplay(this.midlet).setCurrent(this);
      this.redrawAll = true;
      initMenuStrings();
      this.repaint();
   }

   /**
    * Flags are checked in this order: redrawAll, keyTimedOut, repaintPending, scrolling,
    * pointerDown, keyPressed, initialized. Only the first that applies is handled, and with none
    * set only the cursor is drawn.
    */
   public final void paint(Graphics graphics) {
      // A full redraw also resets offset, keyTimedOut and MenuList.dirty, so any partial update
      // still pending is dropped.
      if (this.redrawAll) {
         this.redrawAll = false;
         this.editor.offset = 0;
         this.keyTimedOut = false;
         MenuList.dirty = false;
         this.editor.drawGrid(graphics);
      } else {
         if (this.keyTimedOut) {
            this.keyTimedOut = false;
            this.editor.dispatchKeyLabel(graphics);
            this.editor.keyTimer.cancel();
            return;
         }

         // repaintPending is cleared by keyReleased and pointerReleased. While it is set,
         // touchHandled limits the work to renderDirty; otherwise the key is handled again.
         if (this.editor.repaintPending) {
            if (this.editor.touchHandled) {
               this.editor.renderDirty(graphics);
               return;
            }

            this.editor.handleKeyPress(graphics);
            // drawCursor runs only while the static TextEditor.initialized is false.
            if (!TextEditor.initialized) {
               this.editor.drawCursor(graphics);
            }
         } else if (this.editor.scrolling) {
            this.editor.scrolling = false;
            if (this.editor.touchHandled) {
               this.editor.touchHandled = false;
               TextCanvas.drawImageAt(graphics, TextCanvas.scrollX, TextCanvas.scrollY, TextCanvas.activeArrow);
            } else if (this.editor.rendering) {
               this.editor.rendering = false;
               this.editor.rendering = false;
               this.editor.drawKeypad(graphics);
            }
         } else {
            // pointerDown is set by keyPressed for every key. After handleKeyPress, a set
            // abortRequested runs the menu action.
            if (this.editor.pointerDown) {
               this.editor.pointerDown = false;
               this.editor.handleKeyPress(graphics);
               if (this.editor.abortRequested) {
                  this.handleState(graphics);
               }

               return;
            }

            // This flag is set by pointerPressed; handlePointerReleased then resolves the touch at
            // pointerX and pointerY.
            if (this.editor.keyPressed) {
               this.editor.keyPressed = false;
               this.editor.handlePointerReleased(graphics);
               // A handled or rendering touch starts auto-repeat and skips the abortRequested
               // check for this paint.
               if (this.editor.touchHandled || this.editor.rendering) {
                  // start auto-repeat while the pointer is held
                  MainCanvas2 canvas;
                  (canvas = this).editor.idleTicks = 0;
                  if (canvas.keyTimer != null) {
                     canvas.keyTimer.cancel();
                  }

                  // Holds the canvas monitor, the same one the synchronized input callbacks use,
                  // while keyTimer is replaced.
                  synchronized(canvas) {
                     canvas.keyTimer = new Timer();
                     canvas.keyTimer.scheduleAtFixedRate(new KeyRepeatTask(this), 100L, 100L);
                     return;
                  }
               }

               if (this.editor.abortRequested) {
                  this.handleState(graphics);
               }

               return;
            }

            if (this.initialized) {
               this.initialized = false;
               // The 30 labels and 30 flags pair by index; the flag is false for e, x, y, z, t, *
               // and /.
               String[] labels = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "e", "Up", "=", "x", "y", "Left", "Enter", "Right", "Del", "z", "t", "Down", "'", ",", "-", "+", "*", "/", "Space"};
               boolean[] enabled = new boolean[]{true, true, true, true, true, true, true, true, true, true, true, false, true, true, false, false, true, true, true, true, false, false, true, true, true, true, true, false, false, true};
               this.editor.flags = enabled;
               this.editor.entries = labels;
               // Text starts with a tab, each line ends with '\r', and code 12 follows the last
               // line. This is the same layout that handleState writes to textBuffer.
               this.editor.outputChars[0] = '\t';
               int pos = 1;
               StringBuffer buffer = (new StringBuffer()).append("x1=100, x1'=-y1*x1+y2*x2");
               String line = buffer.append('\r').toString();

               int index;
               for(index = 0; index < line.length(); ++index) {
                  this.editor.outputChars[pos] = line.charAt(index);
                  ++pos;
               }

               line = (new StringBuffer()).append("x2=0, x2'=y1*x1-y2*x2").append('\r').toString();

               for(index = 0; index < line.length(); ++pos) {
                  this.editor.outputChars[pos] = line.charAt(index);
                  ++index;
               }

               line = (new StringBuffer()).append("y1=0.2, y1'=0").append('\r').toString();

               for(index = 0; index < line.length(); ++pos) {
                  this.editor.outputChars[pos] = line.charAt(index);
                  ++index;
               }

               line = (new StringBuffer()).append("y2=0.1, y2'=0").append('\r').toString();

               for(index = 0; index < line.length(); ++pos) {
                  this.editor.outputChars[pos] = line.charAt(index);
                  ++index;
               }

               // The four lines take 25, 22, 14 and 14 chars including their '\r', so pos ends at
               // 1 + 75 = 76, and outputChars needs at least 77 slots.
               this.editor.outputChars[pos] = 12;
               this.editor.cursor = 0;
               SharedData.starChar = '.';
               SharedData.hashChar = ',';
               // Thirty symbols, the same count as the keypad labels.
               String[] tokens = new String[]{"+", "-", "*", "/", "^", ".", "()", "(", ")", "sqrt()", "exp()", "ln()", "log()", "sin()", "cos()", "tan()", "sinh()", "cosh()", "tanh()", "asin()", "acos()", "atan()", "'", "fact()", "pi", "=", ",", ";", "{}", "abs()"};
               SharedData.symbols = tokens;
               this.editor.defaultMode = Colors.systemMode;
               // 5 times 6 is 30, the number of labels and flags set above.
               this.editor.layoutKeypad(graphics, 5, 6);
               initMenuStrings();
               return;
            }

            // With no flag set, only the cursor is redrawn.
            this.editor.drawCursor(graphics);
         }

      }
   }

   /**
    * Every key cancels any auto-repeat, stores its code and sets pointerDown so that paint runs
    * handleKeyPress. Soft left, OK, soft right, back and delete also start a 100 ms auto-repeat.
    */
   protected final synchronized void keyPressed(int keyCode) {
      this.editor.idleTicks = 0;
      if (this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.editor.keyCode = keyCode;
      if (keyCode == this.keys.menuKeyCode) {
         this.editor.pointerDown = true;
         this.repaint();
      } else {
         if (keyCode != this.keys.softLeftKeyCode && keyCode != this.keys.okKeyCode && keyCode != this.keys.softRightKeyCode && keyCode != this.keys.backKeyCode && keyCode != this.keys.deleteKeyCode) {
            // Enter (13) counts as the menu key when enterAsSelect is on.
            if (keyCode == 13 && SharedData.enterAsSelect) {
               this.editor.keyCode = this.keys.menuKeyCode;
            } else if (keyCode > 0 && !SharedData.enterAsSelect && (char)keyCode != this.keys.hashKeyCode && (char)keyCode != this.keys.starKeyCode) {
               if (this.editor.keyTimer != null) {
                  this.editor.keyTimer.cancel();
               }

               this.editor.keyTimer = new Timer();
               this.editor.keyTimer.schedule(new TimerAction(this), 1000L);
            }

            this.editor.pointerDown = true;
            this.repaint();
         } else {
            // keyTimer was already cancelled above, so replacing it leaves no earlier repeat task
            // running.
            synchronized(this) {
               this.keyTimer = new Timer();
               this.keyTimer.scheduleAtFixedRate(new KeyRepeatTask(this), 100L, 100L);
            }

            this.editor.pointerDown = true;
            this.repaint();
         }
      }
   }

   protected final synchronized void keyReleased(int keyCode) {
      this.editor.keyCode = keyCode;
      // Release sets idleTicks to 20, while presses reset it to 0.
      this.editor.idleTicks = 20;
      if (this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      // Clearing repaintPending keeps paint out of the handleKeyPress branch once the key is up.
      this.editor.repaintPending = false;
   }

   protected final synchronized void pointerPressed(int x, int y) {
      // The coordinates are kept for handlePointerReleased in the next paint.
      this.editor.pointerX = x;
      this.editor.pointerY = y;
      this.editor.idleTicks = 0;
      if (this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      // Only records the position; paint handles the press through keyPressed.
      this.editor.keyPressed = true;
      this.repaint();
   }

   protected final synchronized void pointerReleased(int x, int y) {
      // scrolling makes the next paint redraw the scroll arrow or the keypad; idleTicks 20 matches
      // keyReleased.
      this.editor.scrolling = true;
      this.editor.repaintPending = false;
      this.editor.idleTicks = 20;
      if (this.keyTimer != null) {
         this.keyTimer.cancel();
      }

      this.editor.pointerX = x;
      this.editor.pointerY = y;
      this.repaint();
   }

   /**
    * Drags are ignored.
    */
   protected final synchronized void pointerDragged(int x, int y) {
   }

   /**
    * Public and synchronized like the input callbacks; the next paint dispatches the key label and
    * stops the editor's one-second timer.
    */
   public final synchronized void requestRepaint() {
      this.keyTimedOut = true;
      this.repaint();
   }
}
