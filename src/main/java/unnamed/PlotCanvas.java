/*
 * Runs a full-screen Taylor polynomial screen. Three input lines hold a degree, a basepoint and a
 * function. The first menu entry parses the function, shows its simplified derivative and builds
 * the polynomial, reporting through a TextCanvas. Key and pointer callbacks only set flags on the
 * shared MathsScreen and call repaint; paint then acts on one flag per call. Prompts and menu
 * entries are picked by MathsCanvas2.selectedIndex.
 */
package unnamed;

import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class PlotCanvas extends Canvas
{

  private Expression expression;
  private InputField functionInput,
                  termsInput,
                  basepointInput,
                  output;
  MathsScreen screen;
  private DeviceKeys keys;
  private boolean firstPaint;
  private SeldeNor.MathsCanvas2 parent;
  private TextInputMIDlet midlet;
  /**
   * keyTimer is recreated for each press of an action key and cancelled by the next press, release
   * or pointer press. repaintTimer lives from construction until the back-to-menu entry runs.
   */
  private Timer keyTimer, repaintTimer;


  public PlotCanvas(SeldeNor.MathsCanvas2 parent, TextInputMIDlet midlet)
  {
    this.parent = parent;
    this.midlet = midlet;
    setFullScreenMode(true);
    // screen exists before the canvas is made current, as paint reads it.
    screen = new MathsScreen();
    Display.getDisplay(midlet).setCurrent(this);
    keys = SeldeNor.MathsCanvas2.keyCodes;
    repaintTimer = new Timer();
    // RepaintTask2 runs every 500 ms after a first 500 ms delay until repaintTimer is cancelled.
    repaintTimer.scheduleAtFixedRate(new RepaintTask2(this), 500, 500);
    firstPaint = true;
  }


  /**
   * screen, midlet, keys and the timers stay unset.
   */
  public PlotCanvas()
  {
  }


  private void drawTaskState(Graphics g)
  {
    MathsScreen s;
    MathsScreen p;
    String str;
    String functionLine;
    String op1;
    String op2;
    Expression expr1;
    Polynomial poly;
    Expression taylorExpr;
    String outName;
    // Both flags are cleared before the switch, so a selected value other than 0 or 1 does nothing
    // more.
    MenuList.dirty = false;
    screen.abortRequested = false;
    switch (MenuList.selected)
    {
      case 0:
        functionInput = new InputField(screen.readLine(3), 60);
        termsInput = new InputField(screen.readLine(1), 3);
        basepointInput = new InputField(screen.readLine(2), 5);
        output = new InputField(50);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height - BaseCanvas.smallFont.getHeight());
        functionLine = screen.readLine(3);
        // The first three characters of SharedData.operators are compared, as one-character
        // strings, with the function line. On a match the formatter is reset, and invalid is set
        // unless mode equals defaultMode, which makes the derivative step show only the error
        // prefix instead of the y' line.
        op1 = "" + SeldeNor.SharedData.operators.charAt(0);
        op2 = "" + SeldeNor.SharedData.operators.charAt(1);
        String op3 = "" + SeldeNor.SharedData.operators.charAt(2);
        boolean matched = MathsScreen.matchesAnyWord(functionLine, op1, op2, op3);

        if (matched)
        {
          SeldeNor.ResultFormatter.reset();
          if (SeldeNor.SharedData.mode.equals(SeldeNor.SharedData.defaultMode) == false)
            SeldeNor.SharedData.invalid = true;
        }
        // Each break taylor skips the rest of this block but still reaches the display-width check
        // after it.
        taylor:
        {
          try
          {
            expression = ExpressionParser.parse(functionInput.getText());
          }
          catch (EvalException err)
          {
            outName = SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex] + err.getMessage();
            showMessage(outName, SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
            break taylor;
          }


          // A failure here is reported but does not leave the block, so the Taylor steps still
          // run; a parse failure above does leave it.
          try
          {
            expr1 = expression.differentiate().simplify();
            if (SeldeNor.SharedData.invalid)
              showMessage(SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex], SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
            else
              output.setText("y' = " + expr1.toString());
          }
          catch (EvalException err)
          {
            outName = SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex] + err.getMessage();
            showMessage(outName, SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
          }

          // An empty degree is reported like a wrong one; otherwise build the Taylor polynomial.
          if (termsInput.getText().equals(""))
          {
            showMessage("Error in number of terms given.", SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
          }
          else
            if (basepointInput.getText().equals(""))
              showMessage("Please specify a basepoint", SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
            else
            {
              try
              {
                // The basepoint is parsed as a full expression into expr1, replacing the
                // derivative.
                expr1 = ExpressionParser.parse(basepointInput.getText());
              }
              catch (EvalException err)
              {
                showMessage(SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex], SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                break taylor;
              }

              // A basepoint is accepted only when its parsed expression has constant set. Any other
              // basepoint is reported as not constant.
              if (expr1.constant == false)
                showMessage("Basepoint should be a constant", SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
              else
              {
                double basepoint = expr1.evaluate(0.0);
                // Number of terms to use
                int numTerms;
                try
                {
                  // For example "3" gives 3 terms, while "3.5" or "x" throws and is reported as a
                  // bad number of terms.
                  numTerms = Integer.parseInt(termsInput.getText());
                }
                catch (NumberFormatException err)
                {
                  showMessage("Error in number of terms given.", SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                  break taylor;
                }
                // A negative count such as "-2" parses but leaves the block with no message.
                if (numTerms < 0)
                  break taylor;
                g.setColor(0x000000);
                try
                {
                  p = screen;
                  // When the polynomial is not finite only a message is shown, and output keeps
                  // the derivative text; basepoint 1 gives "Function not analytic at 1.0".
                  poly = expression.taylorTerm(basepoint, numTerms);
                  if (poly.isFinite())
                  {
                    taylorExpr = poly.toExpression(basepoint);
                    if (MathsScreen.matchesAnyWord(p.readLine(3), "" + SeldeNor.SharedData.operators.charAt(0), "" + SeldeNor.SharedData.operators.charAt(1), "" + SeldeNor.SharedData.operators.charAt(2)))
                      TextLineEditor.validateKeys();
                    str = "p(x) = " + taylorExpr.toString();
                    showMessage(str, SeldeNor.SharedData.resultTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                    output.setText(taylorExpr.toString());
                  }
                  else 
                  {
                    str = "Function not analytic at " + basepoint;
                    showMessage(str, SeldeNor.SharedData.resultTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                  }
                }
                catch (EvalException err)
                {
                  showMessage(err.getMessage(), SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                }
              }
            }
        }
        s = screen;
        if (MathsScreen.matchesAnyWord(s.readLine(3), "" + SeldeNor.SharedData.operators.charAt(0), "" + SeldeNor.SharedData.operators.charAt(1), "" + SeldeNor.SharedData.operators.charAt(2)))
          s.checkDisplayWidth(g);
        break;
      // Both timers are cancelled before returning to the parent, so their tasks are not scheduled
      // again.
      case 1:
        if (repaintTimer != null)
          repaintTimer.cancel();
        if (keyTimer != null)
          keyTimer.cancel();
        parent.show();
    }
  }


  /**
   * The text is copied into the shared SharedData.textBuffer with a leading tab and a 0x0C marker
   * right after it. The buffer must hold at least length + 2 characters.
   */
  private void showMessage(String message, String title)
  {
    message = "\t" + message;
    // For "Hi" the text becomes a tab plus Hi, length 3, filling indices 0 to 2, and the marker
    // goes to index 3.
    message.getChars(0, (message = message).length(), SeldeNor.SharedData.textBuffer, 0);
    char[] buff = SeldeNor.SharedData.textBuffer;
    int buffLen = message.length();
    buff[buffLen] = 0x0C;
    // A new TextCanvas is built on each call, so a single Taylor run that reports twice builds
    // two.
    SeldeNor.TextCanvas canvas = new SeldeNor.TextCanvas(midlet, this, Colors.maxWidth, title);
    canvas.refresh();
  }


  public final void paint(Graphics g)
  {
    MathsScreen s;

    // Only one branch runs per call, in this order: full redraw, pending repeat, scrolling, key
    // press, pointer press, first setup, and otherwise just the cursor. Each flag is cleared
    // inside its own branch.
    if ((s = screen).needsRedraw)
    {
      s.clearBuffer();
      s.needsRedraw = false;
      s.redrawAll(g);
    }
    else
      if (s.repaintPending)
      {
        s.handleKeyPress(g);
        // The caret is drawn only while MathsScreen.initialized is false.
        if (!MathsScreen.initialized)
          screen.drawCursor(g);
      }
      else
    // Draw the keypad outlines.
    if (s.scrolling)
    {
      (s = screen).scrolling = false;
      // The keypad is drawn only when rendering is also set; scrolling alone only clears itself.
      if (s.rendering)
      {
        s.rendering = false;
        screen.drawKeypad(g);
      }
    }
    else
    // Key press
    if (s.pointerDown)
    {
      (s = screen).pointerDown = false;
      // Key presses arrive through the pointerDown flag set by keyPressed; drawTaskState runs only
      // if handleKeyPress set abortRequested.
      screen.handleKeyPress(g);
      if (screen.abortRequested)
        drawTaskState(g);
    }
    else
    // Touch down
    if (s.keyPressed)
    {
      (s = screen).keyPressed = false;
      // Pointer presses arrive through the keyPressed flag set by pointerPressed.
      screen.handlePointerReleased(g);
      if (screen.abortRequested)
        drawTaskState(g);
    }
    else
    // Set up the display the first time it is drawn.
    if (firstPaint)
    {
      firstPaint = false;
      screen.scrollOffset = 3;
      String[] options = { "3", "1", "sqrt(x)" };
      String[] L1 = { "Degree", "Degré", "Grad", "Grado", "Grado", "Grado" };
      String[] L2 = { "Near x", "Près x", "Nahe x", "Vicino x", "Cerca x", "Quase x" };
      MathsScreen psc;
      (psc = screen).packLines(psc.scrollOffset, options);

      // With language index 0 the prompts read "Degree=", "Near x=" and "f(x)="; the index must be
      // 0 to 5 to fit L1 and L2.
      String[] prompts = { L1[SeldeNor.MathsCanvas2.selectedIndex] + "=", L2[SeldeNor.MathsCanvas2.selectedIndex] + "=", "f(x)=" };
      screen.setItems(prompts);
      screen.flags = SeldeNor.SharedData.functionKeyFlags;
      screen.entries = SeldeNor.SharedData.functionKeyLabels;
      screen.pageIndex = 0;
      // These are static shared settings, so they stay in effect after this screen is left.
      SeldeNor.SharedData.starChar = '.';
      SeldeNor.SharedData.hashChar = '-';
      screen.setup(g, 5, 8);
      // The first index is the menu entry, matching cases 0 and 1 in drawTaskState; the second is
      // the language index.
      MenuList.items = new String[2][6];
      MenuList.items[0][0] = "Taylor polynomial";
      MenuList.items[1][0] = "Back to menu";
      MenuList.items[0][1] = "Polynôme de Taylor";
      MenuList.items[1][1] = "Menu principal";
      MenuList.items[0][2] = "Taylorpolynom";
      MenuList.items[1][2] = "Zurück zum menü";
      MenuList.items[0][3] = "Polynomio di Taylor";
      MenuList.items[1][3] = "Di nuovo al menu";
      MenuList.items[0][4] = "Polynomio de Taylor";
      MenuList.items[1][4] = "Atrás a menú";
      MenuList.items[0][5] = "Polynômio de Taylor";
      MenuList.items[1][5] = "Atrás a cardápio";
    }
    else
      screen.drawCursor(g);
  }


  public final void refresh()
  {
    // Making the canvas current and setting needsRedraw sends the next paint to its full-redraw
    // branch.
    Display.getDisplay(midlet).setCurrent(this);
    screen.needsRedraw = true;
    repaint();
  }


  protected final synchronized void keyPressed(int keyCode)
  {
    screen.idleTicks = 0;
    if (keyTimer != null)
      keyTimer.cancel();
    // keyCode is stored first so that key 13 can be remapped to the menu key when enterAsSelect is
    // set. OK, soft and back keys instead start a 100 ms RepaintTask timer.
    screen.keyCode = keyCode;
    // Check for repeated action keys.
    if (keyCode == keys.okKeyCode || keyCode == keys.softLeftKeyCode ||
        keyCode == keys.softRightKeyCode || keyCode == keys.backKeyCode)
    {
      (keyTimer = new Timer()).scheduleAtFixedRate(new RepaintTask(this), 100, 100);
    }
    else
      if (keyCode == 13 && SeldeNor.SharedData.enterAsSelect)
        screen.keyCode = keys.menuKeyCode;
    screen.pointerDown = true;
    repaint();
  }


  /**
   * A release sets idleTicks to 20, stops the repeat timer and clears repaintPending without
   * asking for a repaint.
   */
  protected final synchronized void keyReleased(int keyCode)
  {
    screen.keyCode = keyCode;
    screen.idleTicks = 20;
    if (keyTimer != null)
      keyTimer.cancel();
    screen.repaintPending = false;
  }


  protected final synchronized void pointerPressed(int x, int y)
  {
    screen.pointerX = x;
    screen.pointerY = y;
    screen.idleTicks = 0;
    if (keyTimer != null)
      keyTimer.cancel();
    screen.keyPressed = true;
    repaint();
  }


  protected final synchronized void pointerReleased(int x, int y)
  {
    // Setting scrolling lets the next paint draw the keypad if rendering is also set.
    screen.scrolling = true;
    screen.repaintPending = false;
    screen.idleTicks = 20;
    if (keyTimer != null)
      keyTimer.cancel();
    screen.pointerX = x;
    screen.pointerY = y;
    repaint();
  }


  protected final synchronized void pointerDragged(int x, int y)
  {
    // Currently unused.
  }
}
