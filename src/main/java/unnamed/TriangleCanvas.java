/*
 * Runs an interactive triangle solver on a full-screen canvas. Key and pointer callbacks only set
 * flags on a MathsScreen and call repaint. paint then handles one flag per call: it draws,
 * processes input or starts an action. The first paint with no flag set lays out six input lines,
 * three angles and three sides, plus a fifteen-key keypad and a localized four-item menu. When
 * input handling sets view.abortRequested, solveTriangle acts on MenuList.selected. Results and
 * errors go through showMessage into the shared text buffer and a TextCanvas.
 */
package unnamed;

import SeldeNor.SharedData;
import SeldeNor.AxisDrawer;
import SeldeNor.InputCheck;
import SeldeNor.MathsCanvas2;
import SeldeNor.TextCanvas;
import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// Interactive triangle-solver canvas (keypad layout, solve / message navigation).
public final class TriangleCanvas extends Canvas
{
    /**
     * Radians per unit of the chosen angle measure. Angle inputs are multiplied by it and results
     * divided by it, so 90 in degrees becomes 90 × π/180 ≈ 1.5708.
     */
    private double angleFactor;
    private String angleUnit;
    /**
     * Rounding precision for formatNumber. Values above 4 switch to the full Double text.
     */
    private int decimalPlaces;
    private Triangle solver;
    /**
     * Read only by applyAngleUnit: 0 is degrees, 1 gradians, 2 radians. Any other value keeps the
     * current unit.
     */
    public int unitMode;
    /**
     * Runs RepaintTask4 every 500 ms from construction until mode 3 cancels it.
     */
    private Timer repaintTimer;
    /**
     * Created only for the soft, back and OK keys. It is cancelled by every key or pointer event
     * before being replaced.
     */
    private Timer keyTimer;
    private boolean firstPaint;
    MathsScreen view;
    private MathsCanvas2 app;
    private TextInputMIDlet midlet;
    private DeviceKeys keys;

    /**
     * Starts in degrees, with the same factor and symbol as case 0 of applyAngleUnit. The canvas
     * becomes the current displayable before the repaint timer first fires, 500 ms later.
     */
    public TriangleCanvas(MathsCanvas2 app, TextInputMIDlet midlet)
    {
        this.angleFactor = 0.017453292519943295;
        this.angleUnit = "\u00b0";
        this.decimalPlaces = 2;
        this.unitMode = 0;
        this.firstPaint = true;
        this.view = new MathsScreen();
        this.keys = MathsCanvas2.keyCodes;
        this.app = app;
        this.midlet = midlet;
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        this.repaintTimer = new Timer();
        this.repaintTimer.scheduleAtFixedRate(new RepaintTask4(this), 500L, 500L);
    }

    /**
     * Scales by MathUtil.pow(10, places), passes the absolute value through MathUtil.roundToLong
     * and divides back. With 2 places the scale is 100. NaN and infinities become the text
     * "error".
     */
    private String formatNumber(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
        {
            return "error";
        }
        int places = this.decimalPlaces;
        // Above four places no rounding is done and Double.toString gives the text as is.
        if (places > 4)
        {
            return new Double(value).toString();
        }
        double scale = MathUtil.pow(10.0, (double) places);
        double rounded = MathUtil.roundToLong(Math.abs(value) * scale) / scale;
        return new Double(rounded).toString();
    }

    /**
     * The message text goes into the shared SharedData.textBuffer with a leading tab and a form
     * feed placed right after it. The buffer must therefore hold at least text.length() + 2 chars.
     */
    private void showMessage(String text, String title)
    {
        // Copy the text into the shared buffer, framed by a tab and a form feed
        String line = "" + '\t' + text;
        int len = line.length();
        line.getChars(0, len, SharedData.textBuffer, 0);
        SharedData.textBuffer[len] = '\f';
        TextCanvas dialog = new TextCanvas(this.midlet, this,
                         Colors.title, title);
        dialog.refresh();
    }

    /**
     * Used when returning to this canvas. needsRedraw makes the next paint clear the buffer and
     * redraw everything before any input flag is looked at.
     */
    public final void refresh()
    {
        Display.getDisplay(this.midlet).setCurrent(this);
        this.view.needsRedraw = true;
        this.repaint();
    }

    /**
     * Reached from paint once key or pointer handling has set view.abortRequested. Both that flag
     * and MenuList.dirty are cleared first, so the next paint does not run the action again. Mode
     * 0 solves, 1 opens the unit menu, 2 shows help and 3 leaves the screen.
     */
    private void solveTriangle(Graphics g)
    {
        MenuList.dirty = false;
        this.view.abortRequested = false;

        switch (MenuList.selected)
        {
            case 0:  // solve from inputs — three angles and/or sides
                int count = 0;
                double[] inputCaB = new double[7];
                try
                {
                    double tmp = Double.valueOf(this.view.readLine(1)).doubleValue();
                    inputCaB[1] = this.angleFactor * tmp;
                    ++count;
                }
                catch (NumberFormatException e) { }

                try
                {
                    inputCaB[2] = this.angleFactor
                             * Double.valueOf(this.view.readLine(2)).doubleValue();
                    ++count;
                }
                catch (NumberFormatException e) { }

                try
                {
                    inputCaB[3] = this.angleFactor
                             * Double.valueOf(this.view.readLine(3)).doubleValue();
                    ++count;
                }
                catch (NumberFormatException e) { }

                try
                {
                    inputCaB[4] = Double.valueOf(this.view.readLine(4)).doubleValue();
                    ++count;
                }
                catch (NumberFormatException e) { }

                try
                {
                    inputCaB[5] = Double.valueOf(this.view.readLine(5)).doubleValue();
                    ++count;
                }
                catch (NumberFormatException e) { }

                try
                {
                    inputCaB[6] = Double.valueOf(this.view.readLine(6)).doubleValue();
                    ++count;
                }
                catch (NumberFormatException e) { }

                // Exactly three values are needed. More or fewer show an error under the localized
                // error title, and nothing is solved.
                if (count > 3)
                {
                    this.showMessage("Only three input fields needed",
                            SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                    return;
                }

                if (count < 3)
                {
                    this.showMessage("Three input fields needed",
                            SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                    return;
                }

                // If InputCheck reports true for either pair (4,1) or (5,2), the text from
                // AxisDrawer.getMessage() is shown instead of solving.
                if (InputCheck.isKnown(4, this.view, 1)
                        || InputCheck.isKnown(5, this.view, 2))
                {
                    this.showMessage(AxisDrawer.getMessage(),
                            SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                    return;
                }

                // The solver is given angles in radians and the three sides. Failure is read
                // afterwards from the static Triangle.status, which holds the outcome of the
                // latest solve.
                this.solver = new Triangle(inputCaB[1], inputCaB[2], inputCaB[3],
                                             inputCaB[4], inputCaB[5], inputCaB[6]);
                this.solver.solve();

                if (Triangle.status.equals("impossible!")
                        || this.solver == null)
                {
                    this.showMessage(TriangleStrings.impossibleLabels[MathsCanvas2.selectedIndex],
                            SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                    return;
                }

                Triangle.refreshOnTouch(this.view);

                // Written as a negated >= so that a NaN area is rejected along with negative ones,
                // since every comparison with NaN is false.
                if (!(this.solver.area() >= 0.0))
                {
                    this.showMessage(TriangleStrings.impossibleLabels[MathsCanvas2.selectedIndex],
                            SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                    return;
                }

                // Angles are turned back into the chosen unit by dividing by angleFactor: 0.5236 /
                // (π/180) ≈ 30, shown with the unit symbol. Sides go through formatNumber. The
                // area is appended raw, so it shows full Double precision. '\r' ends each line and
                // an extra '\r' separates the groups.
                String report = TriangleStrings.angleLabels[MathsCanvas2.selectedIndex] + " CAB: "
                                  + formatNumber(this.solver.angleA / this.angleFactor) + " " + this.angleUnit + '\r'
                                  + TriangleStrings.angleLabels[MathsCanvas2.selectedIndex] + " CBA: "
                                  + formatNumber(this.solver.angleB / this.angleFactor) + " " + this.angleUnit + '\r'
                                  + TriangleStrings.angleLabels[MathsCanvas2.selectedIndex] + " ACB: "
                                  + formatNumber(this.solver.angleC / this.angleFactor) + " " + this.angleUnit
                                  + '\r' + '\r'
                                  + TriangleStrings.sideLabels[MathsCanvas2.selectedIndex] + " BC: "
                                  + formatNumber(this.solver.sideD) + '\r'
                                  + TriangleStrings.sideLabels[MathsCanvas2.selectedIndex] + " AC: "
                                  + formatNumber(this.solver.sideE) + '\r'
                                  + TriangleStrings.sideLabels[MathsCanvas2.selectedIndex] + " AB: "
                                  + formatNumber(this.solver.sideF) + '\r' + '\r'
                                  + TriangleStrings.areaLabels[MathsCanvas2.selectedIndex] + ": "
                                  + this.solver.area();

                // The same InputCheck test is repeated here. view.checkDisplayWidth(g) is called
                // before the report if the test is true or if it throws NumberFormatException.
                try
                {
                    boolean autoMissing = InputCheck.isKnown(4,
                                                             this.view, 1) || InputCheck.isKnown(5,
                                                                                               this.view, 2);
                    if (autoMissing)
                    {
                        this.view.checkDisplayWidth(g);
                    }
                }
                catch (NumberFormatException ee)
                {
                    this.view.checkDisplayWidth(g);
                }
                this.showMessage(report,
                        SharedData.resultTitles[MathsCanvas2.selectedIndex]);
                return;

            // The shared MenuScreen statics are filled with the unit names and the localized
            // header. A MenuScreen is then created with this canvas and the midlet.
            case 1:
                MenuScreen.menuItems = TriangleStrings.degreeUnits;
                MenuScreen.headerText = TriangleStrings.modeLabels[MathsCanvas2.selectedIndex];
                new MenuScreen(this, this.midlet);
                return;

            // The help text uses the same helpTitles entry as the menu's third item, so the dialog
            // title matches the item chosen.
            case 2:
                this.showMessage(TriangleStrings.hints[MathsCanvas2.selectedIndex],
                        SharedData.helpTitles[MathsCanvas2.selectedIndex]);
                return;

            // Both timers are cancelled so that neither keeps running against this canvas after
            // control passes to app.show().
            case 3:
                if (this.repaintTimer != null)
                {
                    this.repaintTimer.cancel();
                }
                if (this.keyTimer != null)
                {
                    this.keyTimer.cancel();
                }
                this.view.shouldRepaint = false;
                this.app.show();
                return;

            default:
        }
    }

    /**
     * Only later conversions change: solveTriangle rereads the typed lines and applies the new
     * factor at solve time. An unknown mode still redisplays and forces a full redraw.
     */
    public final void applyAngleUnit()
    {
        switch (this.unitMode)
        {
            case 0:
                // Degrees — π/180 ≈ 0.01745329251994329577
                this.angleFactor = 0.017453292519943295;
                this.angleUnit = "\u00b0";
                break;
            case 1:
                // Gradians — π/200 ≈ 0.01570796326794896619
                this.angleFactor = 0.015707963267948967;
                this.angleUnit = "gr";
                break;
            case 2:
                // Radians
                this.angleFactor = 1.0;
                this.angleUnit = "rad";
                break;
            default:
        }
        Display.getDisplay(this.midlet).setCurrent(this);
        this.view.needsRedraw = true;
        this.repaint();
    }

    /**
     * Handles one branch per call, in priority order: needsRedraw, repaintPending, scrolling,
     * pointerDown, keyPressed, firstPaint, then the cursor. Each flag is cleared before its
     * handling runs. keyPressed() sets view.pointerDown and pointerPressed() sets view.keyPressed,
     * so keys reach handleKeyPress and pointer taps reach handlePointerReleased.
     */
    public final void paint(Graphics g)
    {
        if (this.view.needsRedraw)
        {
            this.view.clearBuffer();
            this.view.needsRedraw = false;
            this.view.redrawAll(g);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so the image is placed at the
            // top-left corner.
            g.drawImage(TextInputMIDlet.Triangle, 0, 0, 20);
            return;
        }

        // handleKeyPress runs every time. The cursor is drawn only while MathsScreen.initialized
        // is false.
        if (this.view.repaintPending)
        {
            this.view.handleKeyPress(g);
            if (!MathsScreen.initialized)
            {
                this.view.drawCursor(g);
                return;
            }
            return;
        }

        // Set by pointerReleased. The keypad is redrawn only if view.rendering is set as well.
        if (this.view.scrolling)
        {
            this.view.scrolling = false;
            if (this.view.rendering)
            {
                this.view.rendering = false;
                this.view.drawKeypad(g);
            }
            return;
        }

        // After the key is handled, a requested repaint redraws the image. Otherwise a pending
        // action runs solveTriangle with the same Graphics.
        if (this.view.pointerDown)
        {
            this.view.pointerDown = false;
            this.view.handleKeyPress(g);
            if (this.view.shouldRepaint)
            {
                g.drawImage(TextInputMIDlet.Triangle, 0, 0, 20);
                this.view.shouldRepaint = false;
                return;
            }
            if (this.view.abortRequested)
            {
                this.solveTriangle(g);
                return;
            }
            return;
        }

        if (this.view.keyPressed)
        {
            this.view.keyPressed = false;
            this.view.handlePointerReleased(g);
            if (this.view.shouldRepaint)
            {
                g.drawImage(TextInputMIDlet.Triangle, 0, 0, 20);
                this.view.shouldRepaint = false;
                return;
            }
            if (this.view.abortRequested)
            {
                this.solveTriangle(g);
                return;
            }
            return;
        }

        // One-time layout, done on the first paint that finds no other flag set.
        if (this.firstPaint)
        {
            this.firstPaint = false;
            this.view.scrollOffset = 6;

            // Six entries, one for each field label, handed to packLines together with
            // scrollOffset.
            String[] counts = new String[] {
                "",
                "",
                "",
                "10",
                "8",
                "7"
            };
            MathsScreen screen = this.view;

            screen.packLines(screen.scrollOffset, counts);

            String[] fieldLabels = new String[] {
                TriangleStrings.angleLabels[MathsCanvas2.selectedIndex] + " CAB: ",
                TriangleStrings.angleLabels[MathsCanvas2.selectedIndex] + " CBA: ",
                TriangleStrings.angleLabels[MathsCanvas2.selectedIndex] + " ACB: ",
                TriangleStrings.sideLabels[MathsCanvas2.selectedIndex] + " BC: ",
                TriangleStrings.sideLabels[MathsCanvas2.selectedIndex] + " AC: ",
                TriangleStrings.sideLabels[MathsCanvas2.selectedIndex] + " AB:"
            };
            this.view.setItems(fieldLabels);

            // keyDigits and keyEnabled each have fifteen entries and line up by index, so every
            // key, including Left, Right and Del, starts enabled.
            String[] keyDigits = new String[] {
                "0",
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                ".",
                "Left",
                "Right",
                "Del",
                ","
            };

            boolean[] keyEnabled = new boolean[] {
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true,
                true
            };
            this.view.flags = keyEnabled;

            this.view.entries = keyDigits;

            this.view.lineHeight = TextInputMIDlet.Triangle.getHeight();

            // These are shared statics, so any other screen that reads them sees these characters
            // from now on.
            SharedData.starChar = '.';
            SharedData.hashChar = '-';

            this.view.setup(g, 5, 3);

            g.drawImage(TextInputMIDlet.Triangle, 0, 0, 20);

            // Indexed as [item][language]: 4 navigation items by 6 languages, picked by
            // MathsCanvas2.selectedIndex. The item order matches the solveTriangle modes 0 to 3.
            MenuList.items = new String[4][6];
            MenuList.items[0][0] = "Calculate";
            MenuList.items[1][0] = "Deg/Rad/Grad";
            MenuList.items[2][0] = SharedData.helpTitles[0];
            MenuList.items[3][0] = "Back to menu";

            MenuList.items[0][1] = "Calculer";
            MenuList.items[1][1] = "Deg/Rad/Grad";
            MenuList.items[2][1] = SharedData.helpTitles[1];
            MenuList.items[3][1] = "Menu principal";

            MenuList.items[0][2] = "Rechnen";
            MenuList.items[1][2] = "Deg/Rad/Grad";
            MenuList.items[2][2] = SharedData.helpTitles[2];
            MenuList.items[3][2] = "Zur\u00fcck zum men\u00fc";

            MenuList.items[0][3] = "Calcoli";
            MenuList.items[1][3] = "Deg/Rad/Grad";
            MenuList.items[2][3] = SharedData.helpTitles[3];
            MenuList.items[3][3] = "Di nuovo al menu";

            MenuList.items[0][4] = "Calcular";
            MenuList.items[1][4] = "Deg/Rad/Grad";
            MenuList.items[2][4] = SharedData.helpTitles[4];
            MenuList.items[3][4] = "Atr\u00e1s a men\u00fa";

            MenuList.items[0][5] = "Calcular";
            MenuList.items[1][5] = "Deg/Rad/Grad";
            MenuList.items[2][5] = SharedData.helpTitles[5];
            MenuList.items[3][5] = "Atr\u00e1s a card\u00e1pio";
            return;
        }

        // Reached when no flag is pending: only the cursor is redrawn.
        this.view.drawCursor(g);
    }

    /**
     * Synchronized together with the other event methods, so their flag updates do not interleave.
     * Any running key timer is cancelled first. The soft, back and OK keys start a new 100 ms
     * IdleTask. Every key, on both paths, then sets view.pointerDown and requests a repaint.
     */
    protected final synchronized void keyPressed(int keyCode)
    {
        this.view.idleTicks = 0;
        if (this.keyTimer != null)
        {
            this.keyTimer.cancel();
        }
        this.view.keyCode = keyCode;

        if (keyCode == this.keys.softRightKeyCode
                || keyCode == this.keys.backKeyCode
                || keyCode == this.keys.okKeyCode
                || keyCode == this.keys.softLeftKeyCode)
        {
            this.keyTimer = new Timer();
            this.keyTimer.scheduleAtFixedRate(new IdleTask(this), 100L, 100L);
        }
        else
        {
            // Key code 13 is treated as fire (menuKeyCode) when SharedData.enterAsSelect is set.
            if (keyCode == 13 && SharedData.enterAsSelect)
            {
                this.view.keyCode = this.keys.menuKeyCode;
            }
            this.view.pointerDown = true;
            this.repaint();
            return;
        }

        this.view.pointerDown = true;
        this.repaint();
    }

    /**
     * No repaint is requested. The key timer is stopped, idleTicks is set to 20 (a press sets it
     * to 0), and any pending repaintPending handling is dropped.
     */
    protected final synchronized void keyReleased(int keyCode)
    {
        this.view.keyCode = keyCode;
        this.view.idleTicks = 20;
        if (this.keyTimer != null)
        {
            this.keyTimer.cancel();
        }
        this.view.repaintPending = false;
    }

    /**
     * The position is stored before view.keyPressed is set, so handlePointerReleased in paint has
     * the coordinates.
     */
    protected final synchronized void pointerPressed(int x, int y)
    {
        this.view.pointerX = x;
        this.view.pointerY = y;
        this.view.idleTicks = 0;
        if (this.keyTimer != null)
        {
            this.keyTimer.cancel();
        }
        this.view.keyPressed = true;
        this.repaint();
    }

    /**
     * Sets scrolling so that the next paint may redraw the keypad, and stores the release
     * position.
     */
    protected final synchronized void pointerReleased(int x, int y)
    {
        this.view.scrolling = true;
        this.view.repaintPending = false;
        this.view.idleTicks = 20;
        if (this.keyTimer != null)
        {
            this.keyTimer.cancel();
        }
        this.view.pointerX = x;
        this.view.pointerY = y;
        this.repaint();
    }

    /**
     * Drags are ignored.
     */
    protected final synchronized void pointerDragged(int x, int y)
    {
    }
}
