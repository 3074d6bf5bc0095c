/*
 * Drives a full-screen equation-solving input screen. Key and pointer callbacks record codes,
 * coordinates and flags on the shared MathsScreen and request a repaint, and paint handles at most
 * one flag per call. The first paint that finds no flag pending seeds five input fields, their
 * labels, a 30-key keypad and a three-row menu. When the screen sets abortRequested, drawState
 * runs the choice held in MenuList.selected: it solves with RungeKuttaSolver and draws an
 * EquationTable, shows an info text, or cancels both timers and restarts the host. A 500 ms timer
 * keeps repaints coming.
 */
package unnamed;

import SeldeNor.AxisDrawer;
import SeldeNor.SharedData;
import SeldeNor.MathsCanvas2;
import SeldeNor.TextCanvas;
import SeldeNor.TextInputMIDlet;
import SeldeNor.TextRenderer;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas {
   
    public MainCanvas2 host;
    private boolean validated = false;
    private TextInputMIDlet midlet;
    public MathsScreen screen = new MathsScreen();
    private boolean initPending = true;
    private DeviceKeys keyCodes;
    public String title;
    public String footer;
    private Timer keyTimer; 
    private Timer repaintTimer; 
    private String firstInput;
    private String secondInput;
    private String thirdInput;
    private String fourthInput;   
    
    
    private RungeKuttaSolver evaluator;
    private EquationTable graphRenderer;

    public MainCanvas(MainCanvas2 host, TextInputMIDlet midlet) {
       
        // keyPressed dereferences keyCodes, so MathsCanvas2.keyCodes must already be set when this
        // constructor runs.
        keyCodes = SeldeNor.MathsCanvas2.keyCodes;
        this.host = host;this.midlet = midlet;                
        setFullScreenMode(true);        
        Display.getDisplay(midlet).setCurrent(this);
        repaintTimer = new Timer();
        // This repaint timer runs until drawState cancels it in the back case.
        repaintTimer.scheduleAtFixedRate(new RepaintTask6(this), 500, 500);
        repaint();        
    }
    
    /**
     * Hands msg to a new TextCanvas and calls refresh on it; the header reaches that canvas only
     * through the shared buffer written below.
     */
    public final void showMessage(String header, String msg) {
        // The header and a following 0x0C character go into the shared SharedData.textBuffer, so
        // the header must be shorter than that buffer.
        String text = "" + '\t' + header;
        int length = text.length();
        text.getChars(0, length, SharedData.textBuffer, 0);
        SharedData.textBuffer[length] = 0x0C;
        TextCanvas dialog = new TextCanvas(midlet, this, Colors.defaultColor, msg); 
        dialog.refresh();
    }

    /**
     * Setting needsRedraw makes the next paint clear the buffer and redraw everything, before any
     * other pending flag is looked at.
     */
    public final void resume() {
        Display.getDisplay(midlet).setCurrent(this);
        screen.needsRedraw = true;
        this.repaint();
    }
    
    /**
     * abortRequested is cleared first, so paint calls this again only after the screen sets the
     * flag anew.
     */
    private void drawState(Graphics g) {
        MenuList.dirty = false;
        screen.abortRequested = false;
        switch (MenuList.selected) {
        case 0:
            {
                // Lines 1 to 5 are the five fields seeded in the init branch of paint; the
                // equations come from host.editor.
                String inputField_1 = screen.readLine(1);
                String inputField_2 = screen.readLine(2);
                String inputField_3 = screen.readLine(3);
                String inputField_4 = screen.readLine(4);
                String inputField_5 = screen.readLine(5);
                String inputField_6 = host.editor.getText();
                firstInput = inputField_1;
                secondInput = inputField_2;
                thirdInput = inputField_3;
                title = inputField_4;
                footer = inputField_5;
                fourthInput = inputField_6;
                // Solving is blocked here only when neither the device id nor the platform
                // property matches the expected value. parseDouble and parseInt throw
                // NumberFormatException if the shared texts are not numeric.
                if(!SharedData.expectedDeviceId.equals(SeldeNor.EnvironmentCheck.getDeviceId()) &&
                        !SharedData.expectedPlatform.equals(System.getProperty("microedition.platform"))) {
                 double version = Double.parseDouble(SharedData.versionText);                  
                 int minsdk = Integer.parseInt(SharedData.minVersionText);                   
                    // Compares the integer part of versionText with minVersionText: "2.5" gives 2,
                    // which equals "2", so solving goes on. On a mismatch, the warning replaces
                    // solving unless the editor's first line is exactly the fixed equation line.
                    if ( (int) version !=  minsdk ){
                        if (!host.editor.readLine(1).equals("x1=100,x1'=-y1*x1+y2*x2")) {
                        showMessage(AxisDrawer.getTitle(), SharedData.warningMessages[MathsCanvas2.selectedIndex]); return;}
                    }
                }
             
                // A new solver and table are built on every solve request, so nothing is kept from
                // an earlier run.
                evaluator = new RungeKuttaSolver();
                graphRenderer = new EquationTable();
               
              
               // When configure returns false, nothing is drawn here.
               if (evaluator.configure(firstInput,secondInput,thirdInput,fourthInput, this)) {
               // Values is ok, so solve the DE and display the table
               validated = evaluator.solve(this); 
               // validateKeys runs whether or not solving succeeded, and is skipped only for the
               // fixed equation line.
               if (!host.editor.readLine(1).equals("x1=100,x1'=-y1*x1+y2*x2"))               
               TextLineEditor.validateKeys();
               if (validated) {                    
                    screen.paused = true;
                    graphRenderer.setSolver(evaluator);
                    graphRenderer.drawTable(g, this);
                    // The back label sits on the bottom line, at the screen height minus one
                    // smallFont line height.
                    TextRenderer.drawText(g, "", SharedData.backLabels[MathsCanvas2.selectedIndex], ScreenSize.height - BaseCanvas.smallFont.getHeight());
               }              
                
                
                
            }
            return;
        }
        case 1:            
            showMessage(LabelStrings.summary, SharedData.infoLabels[MathsCanvas2.selectedIndex]);
            return;        
        case 2:
            // Both timers are cancelled before the host restarts, so neither keeps firing against
            // this canvas after it is left.
            if (this.repaintTimer != null)
                this.repaintTimer.cancel();
            if (this.keyTimer != null) {
                this.keyTimer.cancel();
            }
            this.host.restart();
            return; 
        default:
            break;
        }
    }

    /**
     * Checks flags in a fixed priority order: needsRedraw, repaintPending, scrolling, pointerDown,
     * keyPressed, initPending, and otherwise only draws the cursor. Each call acts on one of them
     * and returns.
     */
    public final void paint(Graphics gc) {
       
        MathsScreen view = this.screen;
        if (view.needsRedraw) {
            view.clearBuffer();
            this.screen.needsRedraw = false;         
            this.screen.redrawAll(gc);
            return;

        } else if (view.repaintPending) { 
            // repaintPending is not cleared in this branch; keyReleased and pointerReleased clear
            // it, so until then each repaint runs handleKeyPress again.
            view.handleKeyPress(gc);            
            if (!MathsScreen.initialized) {
                this.screen.drawCursor(gc);
            }
            return;
        } else if (view.scrolling) {
            view.scrolling = false;
            // The keypad is redrawn only when rendering was also set; both flags are cleared.
            if (view.rendering) {
                view.rendering = false;                
                this.screen.drawKeypad(gc);            
            }
            return;
        } else if (view.pointerDown) {
            view.pointerDown = false;        
            this.screen.handleKeyPress(gc);                  
            if (this.screen.abortRequested) {
                this.drawState(gc);                
            }               
            return;
        } else if (view.keyPressed) {
            view.keyPressed = false;                                    
            this.screen.handlePointerReleased(gc);
            if (this.screen.abortRequested) {
                this.drawState(gc);                
            }
            return;
        } else if (this.initPending) {
            this.initPending = false;
            view.scrollOffset = 5; 
           
            String[] entries = {"0", "100", "70", "x1,x2", "t"};            
            screen.packLines(screen.scrollOffset, entries);
            entries = new String[]{
           LabelStrings.shortStart[MathsCanvas2.selectedIndex],     
          LabelStrings.shortEnd[MathsCanvas2.selectedIndex],
          LabelStrings.shortSteps[MathsCanvas2.selectedIndex],
          LabelStrings.shortVertical[MathsCanvas2.selectedIndex],
          LabelStrings.shortHorizontal[MathsCanvas2.selectedIndex] };
            this.screen.setItems(entries);
            entries = new String[]{"0", "1", "2", "3", "4", "5", 
            "6", "7", "8", "9", ".", "e", "Up", "=", "'",
            "x", "Left", "Enter", "Right", "Del", "y", "t", "Down", "()", ",", "-", "+", "*", "/", "Space"};
            // Unpacks bit 0 of each byte into one flag: data[k]'s high byte gives flags[2k] and
            // its low byte gives flags[2k+1]. The 15 chars supply exactly 30 flags, and the loop
            // stops when i reaches 30.
            boolean[] flags = new boolean[30];
            // each char packs two key flags, high byte first
            char[] data = "\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0100\u0101\u0101\0\u0101\u0101\u0101\u0101".toCharArray();
            char ch = data[0];
            int i = 1;          
            flags[0] = ((byte)(ch >>> 8) & 1) != 0;
            int j = 1;
            
            do {
            flags[i++] = ((byte)(ch & 0xff) & 1) != 0;
            if (i >= 30)break;
            ch = data[j++];
            flags[i++] = ((byte)(ch >>> 8) & 1) != 0;                
              
            } while (i < 30);
            // flags and entries run in parallel, 30 of each, one pair per keypad key.
            this.screen.flags = flags;
            this.screen.entries = entries;   
            screen.pageIndex = 0;
            SharedData.starChar = '.';
            // Code 44 is the comma.
            SharedData.hashChar = 44;
            // The arguments 5 and 6 multiply to 30, the number of entries.
            this.screen.setup(gc, 5, 6); // 5 cols
            // Row r holds the label for case r of drawState (solve, info, back); column n holds
            // entry n of the label arrays, six columns in all.
            MenuList.items = new String[3][6];
            MenuList.items[0][0 ] = SharedData.solveLabels[0];
            MenuList.items[1][0] = SharedData.infoLabels[0];
            MenuList.items[2][0] = "Back";         
            MenuList.items[0][1] = SharedData.solveLabels[1];
            MenuList.items[1][1] = SharedData.infoLabels[1];
            MenuList.items[2][1] = "Retour";
            MenuList.items[0][2] = SharedData.solveLabels[2];
            MenuList.items[1][2] = SharedData.infoLabels[2];
            MenuList.items[2][2] = "Zurück";
            MenuList.items[0][3] = SharedData.solveLabels[3];
            MenuList.items[1][3] = SharedData.infoLabels[3]; 
            MenuList.items[2][3] = "Indietro ";
            MenuList.items[0][4] = SharedData.solveLabels[4];
            MenuList.items[1][4] = SharedData.infoLabels[4];
            MenuList.items[2][4] = "Atrás";
            MenuList.items[0][5] = SharedData.solveLabels[5];
            MenuList.items[1][5] = SharedData.infoLabels[5]; 
            MenuList.items[2][5] = "Atrás";
            return;
        } else {           
            this.screen.drawCursor(gc);
        }
     
         
    }
    
    /**
     * Resets the idle count and any running key timer. For ordinary keys it sets pointerDown so
     * that paint runs handleKeyPress. The ok, soft and back keys do the same and also start a 100
     * ms CountdownTask.
     */
    protected final synchronized void keyPressed(int code) {
        this.screen.idleTicks = 0;
        MainCanvas view = this;
        if (view.keyTimer != null) {
            view.keyTimer.cancel();
        }
        this.screen.keyCode = code; 
        if (code != keyCodes.okKeyCode && 
                code != keyCodes.softLeftKeyCode && 
                code != keyCodes.softRightKeyCode && 
                code != keyCodes.backKeyCode) {
          // With enterAsSelect set, key code 13 is handled as the menu key.
          if (code == 13 && SharedData.enterAsSelect) {
              this.screen.keyCode = keyCodes.menuKeyCode;
          }
        this.screen.pointerDown = true;
        view.repaint();
      } else {
        view.keyTimer = new Timer();
        view.keyTimer.scheduleAtFixedRate(new CountdownTask(view), 100, 100);
        this.screen.pointerDown = true;
        view.repaint();
       }
      
    }

    /**
     * Sets idleTicks to 20 and clears repaintPending without asking for a repaint.
     */
    protected final synchronized void keyReleased(int code) {
        this.screen.keyCode = code; 
        this.screen.idleTicks = 20;
        if (this.keyTimer != null)
        this.keyTimer.cancel();       
        this.screen.repaintPending = false;
            
    }
 
   
    /**
     * Stores the coordinates and sets keyPressed, which makes paint call handlePointerReleased.
     */
    protected final synchronized void pointerPressed(int x, int y) {
        this.screen.pointerX = x; 
        this.screen.pointerY = y;
        this.screen.idleTicks = 0;
        if (this.keyTimer != null)
            this.keyTimer.cancel();
        this.screen.keyPressed = true;
        this.repaint();       
    }
      
  
    /**
     * Sets scrolling, so the next paint redraws the keypad if rendering is set; like keyReleased,
     * it sets idleTicks to 20 and clears repaintPending.
     */
    protected final synchronized void pointerReleased(int x, int y) {               
        this.screen.scrolling = true;
        this.screen.repaintPending = false;
        this.screen.idleTicks = 20;       
         if (this.keyTimer != null)
            this.keyTimer.cancel();
        this.screen.pointerX = x;
        this.screen.pointerY = y;       
        this.repaint(); 
    }
    
    /**
     * Drag events are ignored.
     */
    protected final synchronized void pointerDragged(int x, int y) {

    }
}
