/*
 * Lets the user type f(x) on a MathsScreen editor and shows its first, second or third derivative
 * in a dialog. Key and pointer callbacks only store codes and set flags on the shared model, then
 * call repaint. Each paint call handles one flagged event. When the model reports abortRequested,
 * drawResult reads MenuList.selected and runs evaluate once per derivative order, passing each
 * result on as the next input. Two timers exist: a 500 ms refresh task started in the constructor,
 * and a 100 ms repeat task started for each held repeating key. Menu item 3 cancels both before
 * returning to the host canvas.
 */
package unnamed;

import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class DerivativeCanvas extends Canvas{
    /**
     * Set by the constructor so that the first paint with no event flag pending loads the default
     * line, key labels and menu texts. paint clears it, so that setup runs once.
     */
    private boolean firstPaint;
    private SeldeNor.MathsCanvas2 host;
    private TextInputMIDlet midlet;
    private Expression function;
    /**
     * The text that evaluate parses. drawResult replaces it before every call, with either the
     * screen line or the previous result.
     */
    private InputField input;
    /**
     * Holds the latest derivative text. evaluate creates a new one each call, so the second and
     * third derivatives read it back as the next input.
     */
    private InputField result;
    
    /**
     * Runs BoardRepaintTask at a fixed rate from construction until menu item 3 cancels it.
     */
    private Timer refreshTimer;
    /**
     * Every key press cancels the old repeat timer before creating a new one, so at most one
     * AnimationTask is scheduled at a time.
     */
    private Timer keyRepeatTimer;
    MathsScreen model;
    private DeviceKeys keys;
        
    public DerivativeCanvas(SeldeNor.MathsCanvas2 parent, TextInputMIDlet parentApp){
        host=parent; midlet=parentApp;
        
        // The model exists before the canvas is made current, as paint reads it.
        setFullScreenMode(true);
        model=new MathsScreen();
        Display.getDisplay(midlet).setCurrent(this);
        
        this.keys=SeldeNor.MathsCanvas2.keyCodes;
        
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(
                new BoardRepaintTask(this), 
                500L, 
                500L);
        
        // The first paint with no event flag pending runs the one-time setup branch in paint.
        firstPaint=true;
        repaint();
    }

    /**
     * host, midlet and model stay null, so paint and showScreen need the two-argument constructor.
     */
    public DerivativeCanvas(){
    }
/*** Calculate derivative and show result ***/
    private void evaluate(){
        Expression result_formula;
        // A fresh field for each call. On an EvalException no text is set in it; model.busy is set
        // instead.
        result=new InputField(50);
        if(MathsScreen.matchesAnyWord(
                model.readLine(1), 
                ""+SeldeNor.SharedData.operators.charAt(0), 
                ""+SeldeNor.SharedData.operators.charAt(1), 
                ""+SeldeNor.SharedData.operators.charAt(2))
            ){
            SeldeNor.ResultFormatter.update();
            if(!SeldeNor.SharedData.currentCode.equals(SeldeNor.SharedData.expectedCode))
                SeldeNor.SharedData.modeChanged=true;
        }
        // Both parsing and differentiation throw EvalException. simplify is applied to the
        // derivative, not to the parsed input.
        try{
            // parse input
            function=ExpressionParser.parse( input.getText());
            // obtain derivative 
            result_formula=function.differentiate().simplify();
            if(SeldeNor.SharedData.forceUpdate) SeldeNor.SharedData.modeChanged=true;
            // store result
            result.setText( result_formula.toString());
            if(MathsScreen.matchesAnyWord(
                    model.readLine(1), 
                    ""+SeldeNor.SharedData.operators.charAt(0), 
                    ""+SeldeNor.SharedData.operators.charAt(1), 
                    ""+SeldeNor.SharedData.operators.charAt(2))
                )
                TextLineEditor.validateKeys();
        }catch(EvalException e){
            // busy is the only failure signal evaluate gives back. drawResult checks it right
            // after each call and clears it. The message is indexed by MathsCanvas2.selectedIndex,
            // which is the same language column used for MenuList.items.
            model.busy=true;
            showDialog(
                    SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex]+e.getMessage(),
                    SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);            
        }
    }
    
/*** Show the result of a differential ***/
    private void drawResult( Graphics g){
        // Runs only after an event handler leaves abortRequested set. Clearing that flag here
        // means each menu choice is acted on once.
        MenuList.dirty=false;
        model.abortRequested=false;
        // Rows 0, 1 and 2 differentiate once, twice and three times. Row 3 stops both timers and
        // shows the host canvas.
        switch(MenuList.selected){
            case 3:
                if(refreshTimer!=null)
                    refreshTimer.cancel();
                if(keyRepeatTimer!=null)
                    keyRepeatTimer.cancel();
                host.show();
                return;
            case 0:
                // The line at scrollOffset holds the function text. When it is empty, the dialog
                // shows only the error prefix and title.
                if(model.readLine(model.scrollOffset).equals("")){
                    showDialog(
                        SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex], 
                        SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                    return;
                }
                input=new InputField(model.readLine(model.scrollOffset), 60);
                evaluate();
                // If busy were left set, the next successful run would also stop at this check.
                if(model.busy) {
                    model.busy=false;
                    return;
                }
                        if(MathsScreen.matchesAnyWord(model.readLine(1), 
                            ""+SeldeNor.SharedData.operators.charAt(0), 
                            ""+SeldeNor.SharedData.operators.charAt(1), 
                            ""+SeldeNor.SharedData.operators.charAt(2)))
                    model.checkDisplayWidth(g);
                showDialog(
                    "y' = "+result.getText(),
                    SeldeNor.SharedData.derivativeTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                break;
                
            case 1:
                if(model.readLine(model.scrollOffset).equals("")){
                    showDialog(
                        SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex], 
                        SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                    return;
                }
                input=new InputField(model.readLine(model.scrollOffset), 60);
                evaluate();
                if(model.busy) {
                    model.busy=false;
                    return;
                }
                // The printed, simplified first derivative is parsed again and differentiated,
                // giving y''.
                input=new InputField(result.getText(), 60);
                evaluate();
                if(model.busy) {
                    model.busy=false;
                    return;
                }
                if(MathsScreen.matchesAnyWord(model.readLine(1), 
                            ""+SeldeNor.SharedData.operators.charAt(0), 
                            ""+SeldeNor.SharedData.operators.charAt(1), 
                            ""+SeldeNor.SharedData.operators.charAt(2)))
                    model.checkDisplayWidth(g);
                showDialog(
                    "y'' = "+result.getText(),
                    SeldeNor.SharedData.derivativeTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                break;
                
            case 2:
                if(model.readLine(model.scrollOffset).equals("")){
                    showDialog(
                        SeldeNor.SharedData.errorPrefixes[SeldeNor.MathsCanvas2.selectedIndex], 
                        SeldeNor.SharedData.errorTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                    return;
                }
                input=new InputField(model.readLine(model.scrollOffset), 60);
                evaluate();
                if(model.busy) {
                    model.busy=false;
                    return;
                }
                input=new InputField(result.getText(), 60);
                evaluate();
                if(model.busy) {
                    model.busy=false;
                    return;
                }
                // Same chain once more: the text of y'' is parsed and differentiated to give y'''.
                input=new InputField(result.getText(), 60);
                evaluate();
                if(model.busy) {
                    model.busy=false;
                    return;
                }
                showDialog(
                    "y''' = "+result.getText(),  
                    SeldeNor.SharedData.derivativeTitles[SeldeNor.MathsCanvas2.selectedIndex]);
                break;
        }
    }
    
/*** show overlaid dialog to user ***/    
    private void showDialog(String content, String title){
       SeldeNor.TextCanvas messageCanvas;
       int n;
       // The content gets a tab prefix. It is then copied into the shared SharedData.textBuffer and
       // ended with '\f' at index n. The buffer must hold at least length+1 chars.
       content="\t"+content;
       // Example: "y' = 2" becomes "\ty' = 2", whose length is 7, so chars 0..6 are copied and
       // '\f' goes at index 7.
       n=content.length();
       content.getChars(0, n, SeldeNor.SharedData.textBuffer, 0);
       SeldeNor.SharedData.textBuffer[n] = '\f';
       messageCanvas=new SeldeNor.TextCanvas(midlet, this, Colors.titleColor, title);
       messageCanvas.refresh();
    }

    /**
     * SharedData are tested in a fixed order and each branch returns, so one paint handles one event.
     * The first-paint setup runs only when no other flag is set.
     */
    public final void paint(Graphics g){
        // needsRedraw is set by showScreen. It is cleared before redrawing, and the whole buffer
        // is cleared first.
        if(model.needsRedraw){
            model.clearBuffer();
            model.needsRedraw=false;
            model.redrawAll(g);
            return;
        }        
        // keyReleased and pointerReleased clear repaintPending, which ends this branch. While it
        // stays set, each paint handles the key again and draws the cursor unless
        // MathsScreen.initialized is set.
        if(model.repaintPending){
            model.handleKeyPress(g);
            if(!MathsScreen.initialized)
                model.drawCursor(g);
            return;            
        }
        // pointerReleased sets scrolling. The keypad is redrawn only if rendering is also set.
        if(model.scrolling){
            model.scrolling=false;
            if(model.rendering){
                model.rendering=false;
                model.drawKeypad(g);
            }                
            return;
        }

        // pointerDown is set by keyPressed, so a key press reaches handleKeyPress here and may
        // then trigger drawResult.
        if(model.pointerDown){
            model.pointerDown=false;
            model.handleKeyPress(g);
            if(model.abortRequested){
                drawResult(g);
            }
            return;
        }

        // keyPressed is set by pointerPressed, which has already stored pointerX and pointerY for
        // handlePointerReleased.
        if(model.keyPressed){
            model.keyPressed=false;
            model.handlePointerReleased(g);
            if(model.abortRequested){
                drawResult(g);
            }
            return;            
        }
        
        if(firstPaint){
            firstPaint=false;
            model.scrollOffset=1;
            model.packLines(model.scrollOffset, new String[]{"sqrt(x)"});
            model.setItems(new String[]{"f(x)="});
            model.flags=SeldeNor.SharedData.functionKeyFlags;
            model.entries=SeldeNor.SharedData.functionKeyLabels;            
            model.pageIndex=0;
            SeldeNor.SharedData.starChar='.';
            SeldeNor.SharedData.hashChar='-';
            model.setup(g, 5, 8);          
            // Four options in six language columns (English, French, German, Italian, Spanish,
            // Portuguese). MathsCanvas2.selectedIndex picks the column, so it must be 0..5.
            MenuList.items=new String[4][6]; //Strings[option][language]
            MenuList.items[0][0]="First derivative";
            MenuList.items[1][0]="Second derivative";
            MenuList.items[2][0]="Third derivative";
            MenuList.items[3][0]="Back to menu";
            
            MenuList.items[0][1]="Derivée première";
            MenuList.items[1][1]="Derivée seconde";
            MenuList.items[2][1]="Derivée troisième";
            MenuList.items[3][1]="Menu principal";
            
            MenuList.items[0][2]="Erste ableitung";
            MenuList.items[1][2]="Zweite ableitung";
            MenuList.items[2][2]="Drittel ableitung";
            MenuList.items[3][2]="Zurück zum menü";
            
            MenuList.items[0][3]="Derivata prima";
            MenuList.items[1][3]="Derivata seconda";
            MenuList.items[2][3]="Derivata terza";
            MenuList.items[3][3]="Di nuovo al menu";
            
            MenuList.items[0][4]="Primera derivada";
            MenuList.items[1][4]="Segunda derivada";
            MenuList.items[2][4]="Tercera derivada";
            MenuList.items[3][4]="Atrás a menú";
            
            MenuList.items[0][5]="Primeira derivada";
            MenuList.items[1][5]="Segunda derivada";
            MenuList.items[2][5]="Terceira derivada";
            MenuList.items[3][5]="Atrás a cardápio";
            return;
        }
        // With no flag set and setup done, paint only draws the cursor.
        model.drawCursor(g);            
    }
    
    /**
     * Brings this canvas back to the front and forces a full redraw. It needs midlet and model
     * from the two-argument constructor.
     */
    public final void showScreen(){
        Display.getDisplay(midlet).setCurrent(this);
        model.needsRedraw=true;
        repaint();
    }
    

/*** some keys repeat their action while held down ***/    
    protected final synchronized void keyPressed(int keyCode) {
	// idleTicks is reset to 0 on a press and set to 20 on a release.
	model.idleTicks=0;
        if(keyRepeatTimer!=null)
            keyRepeatTimer.cancel();
	model.keyCode = keyCode;

        // Only the four arrow keys repeat while held, through AnimationTask every 100 ms.
        if(
            keyCode == keys.okKeyCode ||
            keyCode == keys.softLeftKeyCode || 
            keyCode == keys.softRightKeyCode || 
            keyCode == keys.backKeyCode)
        {
            // Only these four codes repeat: AnimationTask runs after 100 ms and then every 100 ms,
            // until a release, pointer event or next press cancels it.
            keyRepeatTimer=new Timer();
            keyRepeatTimer.scheduleAtFixedRate(
                    new AnimationTask(this), 
                    100L, 
                    100L);        
	}else{
           // Key code 13 is remapped to fire (menuKeyCode) only when enterAsSelect is set, and only for keys
           // that do not repeat.
           if(keyCode==13 && SeldeNor.SharedData.enterAsSelect)
               model.keyCode=keys.menuKeyCode;
        }
	// The press itself is handled in paint, through the pointerDown flag.
	model.pointerDown = true;
	repaint();
    }

    protected final synchronized void keyReleased(int keyCode) {
	model.keyCode = keyCode;
	model.idleTicks = 20;
        if(keyRepeatTimer!=null)
            keyRepeatTimer.cancel();
	// Clearing repaintPending stops the repeated key handling in paint.
	model.repaintPending = false;
    }    
    /**
     * Drag events are ignored.
     */
    protected final synchronized void pointerDragged(int param, int param1) {
    }
    protected final synchronized void pointerPressed(int xx, int yy) {
	model.pointerX = xx;
	model.pointerY = yy;
	model.idleTicks = 0;
        if(keyRepeatTimer!=null)
            keyRepeatTimer.cancel();
	model.keyPressed = true;
	repaint();
    }
    protected final synchronized void pointerReleased(int xx, int yy) {
	// Sets the flag for the keypad-redraw branch of paint and ends any key repeat.
	model.scrolling = true;
	model.repaintPending = false;
	model.idleTicks = 20;
        if(keyRepeatTimer!=null)
            keyRepeatTimer.cancel();
	model.pointerX = xx;
	model.pointerY = yy;
	repaint();
    }
}
