/*
 * Implements a full-screen unit converter canvas whose rows show an input value, a from unit, the
 * converted value, a to unit and a unit type, with labels in the language picked by
 * MathsCanvas2.selectedIndex. All setup waits for the first paint, which builds the rows, seeds
 * the input with 1 and converts it with the first curve in UnitList.units. Key and pointer
 * handlers then set flags (pointerPending, repaintRequested) or lastKeyCode and call repaint, and
 * paint picks its branch from those flags. The typed value lives in editor.outputChars between a
 * tab and a form feed, and readInputValue parses it and converts it with the Curve matching the
 * from and to rows. While forceRedraw is set, keys and taps move through and commit the drop-down
 * list drawn by paintDropList.
 */
package unnamed;

import SeldeNor.SharedData;
import SeldeNor.MathsCanvas2;
import SeldeNor.TextInputMIDlet;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen unit converter with five rows: input value, from unit, converted value, to unit and
 * unit type. Labels are picked by MathsCanvas2.selectedIndex.
 */
public final class ConverterScreen extends ListCanvas {
  
  /**
   * Every label array is indexed by MathsCanvas2.selectedIndex, so each must hold an entry for
   * every language choice; these hold six.
   */
  private String[] inputLabels   = new String[] {"Input value:","Valeur d'entrée:","Eingang Wert:","Valore dell'input:","Valor de la entrada:","Valor de entrada:"};
  private String[] fromUnitLabels   = new String[] {"From unit:","De l'unité:","Von der Einheit:","Da unita","De unidad:","De unidade:"};
  private String[] toUnitLabels   = new String[] {"To unit:","Vers l'unité:","Zur Einheit:","Verso unita:","Hacia unidad:","Em direção a unidade:"};
  private String[] unitTypeLabels   = new String[] {"Unit type:","Type d'unité:","Einheitstyp:","Tipo d'unita:","Tipo de unidad:","Tipo de unidade:"};
  /**
   * The title array holds seven entries, one more than the other label arrays.
   */
  private static String[] titles   = new String[] {"Unit Conversion","Conversion d'unités","Umrechner","Conversione Dell'Unità","Conversión de Unidad","Conversão de Unidade","Nome"};

  private static String[] commandLabels   =  new String[] {"Back","Retour","Zurück","Indietro","Atrás","Para trás"};
  
  /**
   * Set by keyPressed and keyRepeated so that the next paint runs handleKeyInput with lastKeyCode.
   */
  private  boolean repaintRequested = false;
  
  
  /**
   * pointerPending is set on pointer release; keyPending marks that a keypad cell was touched and
   * that the next paint must redraw it.
   */
  private boolean keyPending = false ,pointerPending =  false;
 

  private boolean unused = false;
  
  /**
   * Short codes parallel to the rows of unitNames; both hold 18 entries, and the loop in paint
   * relies on that.
   */
  static final String unitTypeNames[]  = new String[] {"Temp","Time","Acce","Area","Angl","Dist","Pres","Dens","Ener","Flow","Forc","Mass","Powe","Comp","Conc","Velo","Torq","Volu"};
  
  /**
   * One row per unit type in unitTypeNames order, one column per language.
   */
  private static String unitNames[][] = new String[][] {
      {"Temperature","Température","Temperatur","Temperatura","Temperatura","Temperatura",},
      {"Time","Temps","Zeit","Tempo","Tiempo","Tempo"},
      {"Accelaration","Accélération","Beschleunigung","Accelerazione","Aceleraciòn","Aceleração"},
      {"Area","Aire","Flächeninhalt","Area","Àrea","Àrea"},
      {"Angle","Angle","Winkel","Angolo","Àngulo","Ângulo"},
      {"Distance","Distance","Entfernung","Distanza","Distancia","Distância"},
      {"Pressure","Pression","Druck","Pressione","Presiòn","Pressão"},
      {"Density","Densité","Dichte","Densità","Densidad","Densidade"},
      {"Energy","Energie","Energie","Energia","Energia","Energia"},
      {"Flow","débit","Volumenstrom","Portata","Caudal","Caudal"},
      {"Force","Force","Kraft","Forza","Fuerza","Força"},
      {"Mass","Masse","Masse","Massa","Masa","Massa"},
      {"Power","Puissance","Power(Begriffsklärung)","Potenza","Potencia","Poder"},
      {"Computer","Ordinateur","Computer","Computer","Computadora","Computador"},
      {"Concentration","Concentration","Konzentration","Concentraziòne","Concentracion","Concentração"},
      {"Velocity","Vitèsse","Geschwindigkeit","Velocita","Velocidad","Velocidade"},
      {"Torque","Moment de force","Drehmoment","Momento torcente","Momento de fuerza","Torque"},
      {"Volume","Volume","Volumen","Volume","Volumen","Volume"}
  };
  
   
  /**
   * Code of the unit type currently chosen; it is set to the first code on the first paint and
   * changed when a type is committed from the list.
   */
  static String currentUnit = "";

  /**
   * The five rows are added in this order: inputLabel (0), fromUnitLabel (1), unitTypeValueLabel
   * (2, the result), toUnitLabel (3), unitTypeChoice (4); the rest of the class reads them by
   * those indices.
   */
  private NumberPicker unitTypeValueLabel,inputLabel,fromUnitLabel,toUnitLabel,unitTypeChoice;

  /**
   * Cell index of the touched keypad key, worked out in pointerPressed and read by paint to redraw
   * that key.
   */
  private int selectedCharIndex;
  
  /**
   * Written by keyPressed and, for list taps, by pointerPressed; handleKeyInput acts on it.
   */
  private int lastKeyCode;

  /**
   * Static, so the constructor resets it to make each new screen run the full setup on its first
   * paint.
   */
  private static boolean firstPaint = true; 

  /**
   * Graphics captured on the first paint and reused by the key and pointer handlers, which draw
   * outside paint.
   */
  private static Graphics screenGraphics;
  
  private MathsScreen display;
  
  private TextLineEditor editor;
  
  private Timer refreshTimer = null;

  private Timer repaintTimer = null;
    
  private  MathsCanvas2 owner;
  
  private static DeviceKeys keys;
  
  /**
   * Makes this canvas current at once; fields that need a Graphics or the font are built later, on
   * the first paint.
   */
  public ConverterScreen(MathsCanvas2 owner,TextInputMIDlet midlet)  {
    this.owner = owner;
    setFullScreenMode(true); 
    Display.getDisplay(midlet).setCurrent(this);
    firstPaint = true;
  }

  public final void paint(Graphics g) {
    int i;
    if (firstPaint) {  
      g.setFont(BaseCanvas.smallFont);      
      screenGraphics = g;
      keys = new DeviceKeys();
      g.setColor(Colors.background);
      g.fillRect(0,0,ScreenSize.width,ScreenSize.height);
      try {
       arrowUp =  Image.createImage("/Images/up_inactive.png");
       Image.createImage("/Images/up_active.png");
       arrowDown  =  Image.createImage("/Images/down_inactive.png");
       Image.createImage("/Images/down_active.png");        
      } catch (Exception err) {/* Images didnt load, never mind */}        
      // The arrow image size sets the width of the list's arrow column and the height of its up
      // and down hit zones used in pointerPressed.
      rightMargin = arrowUp.getWidth();
      spacer = arrowUp.getHeight();
      rowHeight = BaseCanvas.smallFont.getHeight();   
      BaseCanvas.dirty = false;
      display = new MathsScreen();
      display.rows = 4;
      display.entries = SharedData.defaultKeyLabels;
      display.flags = SharedData.defaultKeyFlags;
      editor = new TextLineEditor();
      editor.modeCount = Colors.background;
      // initial text: tab start marker, default value 1, form feed end marker
      char[] text = new char[] {'\t', '1', '\f'};
      editor.cursor = 0;
      // readInputValue scans from index 1 up to the form feed, so this initial text reads back as
      // "1".
      for (i = 0; i < text.length; i++) editor.outputChars[i] = text[i];
      String[] lines = new String[] {""};
      editor.setItems(lines);
      g.setColor(0,0,0);
      items = new Vector();
      selectedIndex = 0;
      inputLabel = new NumberPicker();
      inputLabel.setBadgeText(inputLabels[MathsCanvas2.selectedIndex]);    
      inputLabel.setText("");
      inputLabel.setOptions(null);
      addItem(inputLabel);
      
      fromUnitLabel = new NumberPicker();
      fromUnitLabel.setBadgeText(fromUnitLabels[MathsCanvas2.selectedIndex]);
      fromUnitLabel.setText("");
      fromUnitLabel.setOptions(null);
      addItem(fromUnitLabel);
      
      unitTypeValueLabel = new NumberPicker();
      unitTypeValueLabel.setBadgeText(SharedData.valueLabels[MathsCanvas2.selectedIndex] + ":");
      unitTypeValueLabel.setText("");
      unitTypeValueLabel.setOptions(null);
      addItem(unitTypeValueLabel);           
      
      toUnitLabel = new NumberPicker();
      toUnitLabel.setBadgeText(toUnitLabels[MathsCanvas2.selectedIndex]);
      toUnitLabel.setText("");
      toUnitLabel.setOptions(null);      
      addItem(toUnitLabel);      
     
      // Builds the type list in the current language, one name per unit type.
      String typeNames[] = new String[unitTypeNames.length];
      for (i = 0; i < unitTypeNames.length; i++)  {
        typeNames[i] = unitNames[i][MathsCanvas2.selectedIndex];      
      }           
      unitTypeChoice = new NumberPicker();
      unitTypeChoice.setBadgeText(unitTypeLabels[MathsCanvas2.selectedIndex]);      
      unitTypeChoice.setText(unitNames[0][MathsCanvas2.selectedIndex]);
      unitTypeChoice.setOptions(typeNames);
      addItem(unitTypeChoice);
      
      currentUnit = unitTypeNames[0];         
      
      final Painter p = new Painter();
      p.paintView(g);      
      ((NumberPicker) items.elementAt(0)).setText("1");      
      ((NumberPicker) items.elementAt(1)).setText(((Curve) UnitList.units.elementAt(0)).getUnitA());
      ((NumberPicker) items.elementAt(3)).setText(((Curve) UnitList.units.elementAt(0)).getUnitB());
      // Converts the seeded "1" from unit A to unit B of the first curve and shows it in the
      // result row.
      Double result =  ((Curve) UnitList.units.elementAt(0)).evaluate(((NumberPicker) items.elementAt(0)).getText(), ((NumberPicker) items.elementAt(1)).getText(),((NumberPicker) items.elementAt(3)).getText());
      ((NumberPicker) items.elementAt(2)).setText(result.toString());
      
      // instanceCount is the height reserved for the on-screen keypad: 0 when it is hidden,
      // otherwise five font lines plus 4 pixels per keypad row, e.g. font 12 and 4 rows give 60 +
      // 16 = 76.
      if (SharedData.keypadHidden) BaseCanvas.instanceCount = 0;
      else BaseCanvas.instanceCount = 5 * BaseCanvas.smallFont.getHeight() + (display.rows << 2);
      layoutItems(Registry.getInstance(), ScreenSize.width, ScreenSize.height);
      paintItems(g);
      // The editor's lineIndex and columnIndex act as the left and right x of the value strip, and
      // maxPages as the screen y of the input row; drawSelectedValue and refreshResult rely on
      // these.
      editor.lineIndex = padding + 2;
      editor.columnIndex = getInnerWidth();
      editor.selectionEnd = editor.lineIndex;        
      editor.maxPages = itemTops[items.indexOf(inputLabel)] - scrollY + NumberPicker.margin;
      editor.codes[editor.offset] = editor.lineIndex;
      leftX = padding + 2;     
      if (!SharedData.keypadHidden) {
        // Places the keypad above the bottom label; with height 320, font 12 and 4 rows its top is
        // 320 - 60 - 16 - 12 = 232.
        display.placeGrid(screenGraphics,ScreenSize.height - (5 * BaseCanvas.smallFont.getHeight()) - (display.rows << 2) -  BaseCanvas.smallFont.getHeight()); 
      }        
      // The back label occupies the bottom line, which pointerPressed tests to leave the screen;
      // the title occupies the top line.
      Registry.getInstance().drawLabels(g, commandLabels[MathsCanvas2.selectedIndex], false, "",false, 0, ScreenSize.height - BaseCanvas.smallFont.getHeight(), ScreenSize.width ,BaseCanvas.smallFont.getHeight() );
      Registry.getInstance().drawLabels(g, titles[MathsCanvas2.selectedIndex], false, "",false, 0, 0, ScreenSize.width,BaseCanvas.smallFont.getHeight() );      
      firstPaint = false;            
      repaintTimer = new Timer();
      // Fires UpdateTask every 500 ms after a 500 ms delay; exitScreen cancels it.
      repaintTimer.scheduleAtFixedRate(new UpdateTask(this,this),500,500);
      g.setClip(0,0,ScreenSize.width, ScreenSize.height);
    } else if (pointerPending) {
      pointerPending = false;
      if (keyPending == true) {
        keyPending = false;
        g.setColor(0x7D9BE3);
        display.drawKeyAt(g,  selectedCharIndex);
        display.drawCurrentKey(g);
        g.setFont(BaseCanvas.smallFont);       
      }
    } else if (repaintRequested) {        
       repaintRequested = false;
       handleKeyInput(g);         
    } else {
      // With no flag set, as after rebuildLayout, only the editor cursor is redrawn.
      editor.drawCursor(g);
    }
  }

  
  final void rebuildLayout() {
    repaint();
  }
  
  /**
   * Finds the first curve whose two units are the given names in either order, e.g. ("m","km")
   * matches a curve with A "km" and B "m". When none match it returns 0, so the caller converts
   * with the first curve. If both names are equal, any curve holding that unit matches, which is
   * why readInputValue skips the lookup in that case.
   */
  private static int findUnitPairIndex(String first, String second) {
    String fromUnit, toUnit;
    for (int i = 0; i < UnitList.units.size(); i++) {
      fromUnit = ((Curve) UnitList.units.elementAt(i)).getUnitA();
      toUnit = ((Curve) UnitList.units.elementAt(i)).getUnitB();
      if ((first.equals(fromUnit) || first.equals(toUnit)) && (second.equals(fromUnit) || second.equals(toUnit))) return i;
    }      
    return 0;
  }
  
  /**
   * Returns false and leaves every row unchanged when the text is not numeric; otherwise it writes
   * the text to row 0 and the conversion to row 2. For {'\t','1','2','\f'} the text is "12".
   */
  private boolean readInputValue() {
   String val = "";
   // the entered text runs from after the start marker up to the form feed end marker
   for (int i = 1; editor.outputChars[i] != '\f'; i++) {
      val += editor.outputChars[i];
   }    
   if (isNumeric(val)) {
    ((NumberPicker) items.elementAt(0)).setText(val);
    Double result = new Double(Double.parseDouble(val));
    // When the from and to rows hold the same unit, no curve is used and the parsed value is shown
    // as is, e.g. "2.5" shows "2.5".
    if (!((NumberPicker) items.elementAt(1)).getText().equals(((NumberPicker) items.elementAt(3)).getText())) result = ((Curve) UnitList.units.elementAt(findUnitPairIndex(((NumberPicker) items.elementAt(1)).getText(), ((NumberPicker) items.elementAt(3)).getText()))).evaluate(((NumberPicker) items.elementAt(0)).getText(), ((NumberPicker) items.elementAt(1)).getText(),((NumberPicker) items.elementAt(3)).getText());
    ((NumberPicker) items.elementAt(2)).setText(result.toString());
    return true;
   } else return false;              
  }
  
  /**
   * Redraws only the result row: the clip keeps the clear and the text inside the strip between
   * the editor's left and right x. The row's screen top is its layout top minus the scroll offset
   * plus the picker margin.
   */
  private void drawSelectedValue(Graphics g) {
    if (!readInputValue()) return;
    final int valueIndex = items.indexOf(unitTypeValueLabel);    
    final int valueTop = itemTops[valueIndex] - scrollY + NumberPicker.margin;
    // clear value row
    g.setClip(editor.lineIndex,valueTop ,editor.columnIndex - editor.lineIndex,BaseCanvas.smallFont.getHeight() );
    g.setColor(Colors.background);
    g.fillRect(editor.lineIndex,valueTop ,editor.columnIndex - editor.lineIndex,BaseCanvas.smallFont.getHeight() );
    // draw new value
    g.setColor(Colors.textColor);
    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
    g.drawString(((NumberPicker) items.elementAt(valueIndex)).getText(), padding + 2, valueTop , 20);    
    g.setClip(0,0,ScreenSize.width, ScreenSize.height);
  }
  
  /**
   * Closes any open list by clearing forceRedraw, then repaints every row. The cleared band starts
   * below the title and stops above the back label and keypad, e.g. 320 - 76 - 24 = 220 pixels
   * tall. The editor is moved back to the input row's current screen position because scrolling
   * shifts it.
   */
  private void refreshResult(Graphics g) {
    forceRedraw = false;
    if (!readInputValue()) return;
    g.setColor(Colors.background);
    g.fillRect(0,BaseCanvas.smallFont.getHeight(),ScreenSize.width,ScreenSize.height - BaseCanvas.instanceCount - (BaseCanvas.smallFont.getHeight() << 1));
    editor.maxPages = itemTops[items.indexOf(inputLabel)] - scrollY + NumberPicker.margin;
    editor.selectionEnd = editor.lineIndex;
    editor.cursor = 0;
    paintItems(screenGraphics);
    if (!SharedData.keypadHidden) {
      display.placeGrid(screenGraphics,ScreenSize.height - (5 * BaseCanvas.smallFont.getHeight()) - (display.rows << 2) -  BaseCanvas.smallFont.getHeight()); 
    }                  
  }
    
  private void handleKeyInput(Graphics g) {

    char key;
    
    if (lastKeyCode > 0 ) {
      // Letter codes 97 to 121 are remapped through DeviceKeys only on the three named platforms;
      // non-positive codes skip the character branches entirely.
      if ((lastKeyCode >= 97) && (lastKeyCode <= 121)) {
      if ((keys.platform.equals("motorola")) || (keys.platform.equals("nokia")) || (keys.platform.equals("samsung"))) lastKeyCode = keys.mapKeyCode(lastKeyCode);
      }

      key = (char) lastKeyCode; 

      if ((key >= '0') && (key <= '9')) {

        // Digits reach the editor only while the input row is selected; on other rows they are
        // ignored.
        if (selectedIndex == 0) {
         editor.separator = key;
         editor.paintLine(g);
         drawSelectedValue(g);
        }
        return;

      } else if ((lastKeyCode == keys.hashKeyCode) || (lastKeyCode == keys.starKeyCode)) {

        if (selectedIndex == 0) { 
         // The hash key enters '-' and the star key enters '.'.
         editor.separator = ((lastKeyCode == keys.hashKeyCode)  ? '-' : '.');
         editor.paintLine(g);
         drawSelectedValue(g);
        }
        return;
        
      }
    }

    if (lastKeyCode == keys.softRightKeyCode) {

       editor.moveBack(g);

    } else if (lastKeyCode == keys.backKeyCode) {

       editor.moveForward(g);

    } else if ((lastKeyCode == keys.deleteKeyCode) || (lastKeyCode == keys.endKeyCode)) {

       editor.deleteChar(g);
       drawSelectedValue(g);
  
    } else if ((lastKeyCode == keys.menuKeyCode) || (lastKeyCode == 13)) {

       if (forceRedraw) {
       final ListItem current = getItem(selectedIndex);
       current.setText(listItems.elementAt(selectedRow).toString());
       if (current.equals(unitTypeChoice)) {
         // Choosing a type other than the first reloads the units. When SharedData reports
         // differing units, the picker shows the first entry and the pair labels are left as they
         // are.
         if (!(currentUnit = unitTypeNames[selectedRow]).equals(unitTypeNames[0])) {
          SharedData.reloadUnits();
          if ((!SharedData.fromUnit.equals(SharedData.toUnit)) || (!SharedData.fromUnitSaved.equals(SharedData.toUnitSaved))) {
           current.setText(listItems.elementAt(0).toString());
           forceRedraw = false;
           refreshResult(g);
           return;
          }
         }
         final Painter p = new Painter();
         p.paintView(g);   
         fromUnitLabel.setText(((Curve) UnitList.units.elementAt(0)).getUnitA());
         toUnitLabel.setText(((Curve) UnitList.units.elementAt(0)).getUnitB());
       }
       forceRedraw = false;
       refreshResult(g);
      }
  
    } else if (lastKeyCode == keys.endKeyCode) {

    } else if (lastKeyCode == keys.softLeftKeyCode) {

      // Moves the highlight down one entry and stops at the last entry. When it passes the visible
      // window, the window shifts by one: with visibleCount 3 and firstVisible 0, moving from row
      // 2 to row 3 sets firstVisible to 1.
      if (forceRedraw) {
       if (selectedRow + 1 > itemCount - 1) return;                
       selectedRow++;       
       if ((selectedRow - firstVisible) >= visibleCount ) {
        firstVisible++; 
       }
       paintDropList(g);
      }

    } else if (lastKeyCode == keys.okKeyCode) {

     // Moves the highlight up one entry and stops at the first; at the window's top entry the
     // window shifts up first.
     if (forceRedraw) {
      if (selectedRow - 1 < 0) return;                
      if (selectedRow  == firstVisible) firstVisible--;
      selectedRow--;      
      paintDropList(g);
     }

    }
  }

  /**
   * Only records the position and sets the flag; the keypad redraw happens in paint.
   */
  protected final synchronized void pointerReleased(int x, int y) {
    pointerPending = true;
    PointerState.pointerX = x;
    PointerState.pointerY = y;
    repaint();
  }

  /**
   * Checks run in order: a tap on the back label leaves the screen; with no list open, a tap in
   * the content area scrolls or selects a row; with a list open, a tap scrolls or picks an entry;
   * otherwise the tap is tested against the keypad.
   */
  protected final void pointerPressed(int x, int y) {
    PointerState.pointerY = y;
    PointerState.pointerX = x;
    if ((PointerState.pointerY >= ScreenSize.height - BaseCanvas.smallFont.getHeight()) && (PointerState.pointerX <= BaseCanvas.smallFont.stringWidth(commandLabels[MathsCanvas2.selectedIndex]))) {
      exitScreen();
      return;
    }
    if ((!forceRedraw) && (y <= ScreenSize.height - BaseCanvas.smallFont.getHeight() - BaseCanvas.instanceCount)) {
      // Leaving the input row is refused while its text is not numeric.
      if ((selectedIndex == 0) && (!readInputValue())) return;
      if (needsScrollbar()) {
        int width = getWidth();
        // The rightmost 6 pixels act as the scroll bar.
        if (x >= width - 6) {
          // touch on the scroll bar: scroll up when above the thumb centre, down otherwise
          int trackHeight = ScreenSize.height - BaseCanvas.instanceCount - 2 * BaseCanvas.smallFont.getHeight();
          int contentHeight = itemTops[itemTops.length - 1];
          int scrollRange = contentHeight - trackHeight;
          // Example: track 220 and content 440 give a thumb of round(220 * 0.5) = 110 (at least
          // 12), so halfThumb is 55 and scrollRange is 220; at scrollY 110 the thumb centre is 55
          // + round(0.5 * 110) = 110, and taps above y 110 page up.
          int thumbHeight = Math.max((int) MathUtil.round(trackHeight * ((double) trackHeight / contentHeight)), 12);
          int halfThumb = thumbHeight / 2;
          if (y < halfThumb + (int) MathUtil.round((double) scrollY / scrollRange * (trackHeight - halfThumb * 2))) pageScroll(false);
          else pageScroll(true);
          editor.maxPages = itemTops[items.indexOf(inputLabel)] - scrollY + NumberPicker.margin;
          editor.selectionEnd = editor.lineIndex;
          editor.cursor = 0;
          // dirty is false only while the input row is selected, the same rule keyPressed and the
          // row-tap path apply.
          if (selectedIndex == 0) BaseCanvas.dirty = false;
          else BaseCanvas.dirty = true;
          paintItems(screenGraphics);
          if (!SharedData.keypadHidden) {
            display.placeGrid(screenGraphics,ScreenSize.height - (5 * BaseCanvas.smallFont.getHeight()) - (display.rows << 2) -  BaseCanvas.smallFont.getHeight()); 
          }
          return;
        }
      }
      // A row tap selects that row and opens its list, or for the value rows refreshes the screen.
      int index = rowAt(x, y);
      ListItem current;
      if ((current = getItem(index)) != null) {
        selectedIndex = index;
        if (index == 0) BaseCanvas.dirty = false;
        else BaseCanvas.dirty = true;
        showUnitList(current);
      }
      return;
    }
    Graphics g = screenGraphics;
    if (forceRedraw) {
      int listRight = ScreenSize.width;
      int arrowLeft = ScreenSize.width - rightMargin;
      // The list's top is clamped to the screen; the arrow column, rightMargin wide, has an up
      // zone and a down zone each spacer tall.
      int listTop = clampY(itemTops[selectedIndex] - scrollY);
      int listBottom = ScreenSize.height - BaseCanvas.smallFont.getHeight();
      if ((PointerState.pointerY > listTop) && (PointerState.pointerY < listBottom)) {
        if ((PointerState.pointerX > arrowLeft) && (PointerState.pointerX < listRight) && isScrollable()) {
          if ((PointerState.pointerY > listTop) && (PointerState.pointerY < listTop + spacer)) {
            if (moveUp()) paintDropList(g);
            return;
          }
          if ((PointerState.pointerY > listBottom - spacer) && (PointerState.pointerY < listBottom)) {
            if (moveDown()) paintDropList(g);
            return;
          }
        } else if ((PointerState.pointerX > leftX) && (PointerState.pointerX < arrowLeft)) {
          int rowTop = itemTops[selectedIndex] - scrollY;
          // Walks the visible entries at rowHeight steps from the row's top; a hit reuses the
          // menu-key commit path by setting lastKeyCode before calling handleKeyInput.
          for (int row = firstVisible; (row < itemCount) && (rowTop < listBottom); rowTop += rowHeight, row++) {
            if ((PointerState.pointerY >= rowTop) && (PointerState.pointerY < rowTop + rowHeight)) {
              selectedRow = row;
              lastKeyCode = keys.menuKeyCode;
              handleKeyInput(g);
              return;
            }
          }
        }
      }
      // A tap anywhere else closes the list.
      refreshResult(g);
      return;
    }
    if ((!SharedData.keypadHidden) && (PointerState.pointerY > display.gridTop) && (PointerState.pointerY < display.gridBottom) && (PointerState.pointerX > 0) && (PointerState.pointerX < getWidth())) {
      // locate the touched key on the on-screen keypad grid
      int column = 0;
      int row = 0;
      boolean searchingRow = true;
      // Row r is the first row whose bottom, gridTop + r * cellHeight, lies below the tap; the
      // column is found the same way; both searches stop at 15.
      for (int r = 1; searchingRow && (r <= 15); r++) {
        if (PointerState.pointerY < display.gridTop + r * display.cellHeight) {
          row = r;
          int c = 1;
          boolean searchingColumn = true;
          for (; searchingColumn && (c <= 15); c++) {
            if (PointerState.pointerX <= display.gridLeft + c * display.cellWidth) searchingColumn = false;
          }
          column = c - 1;
          searchingRow = false;
        }
      }
      // Assumes five keys per row: a tap in row 2, column 3 gives 5 + 3 - 1 = 7, which acts as the
      // soft left key.
      selectedCharIndex = (row - 1) * 5 + column - 1;
      display.label = new String(display.entries[selectedCharIndex]);
      keyPending = true;
      display.redrawKey(g, selectedCharIndex);
      g.setFont(BaseCanvas.smallFont);
      char keyChar;
      // Digit, '-' and '.' keys go to the editor as typed characters. Other keys map by index: 2
      // acts as ok, 6 as soft right, 7 as soft left, 8 as back, 4 as delete and 9 as menu; the
      // other indices in the listed ranges do nothing.
      if ((((keyChar = display.label.charAt(0)) >= '0') && (keyChar <= '9')) || (keyChar == '-') || (keyChar == '.')) {
        editor.separator = keyChar;
        editor.paintLine(g);
        drawSelectedValue(g);
      } else if (((selectedCharIndex >= 0) && (selectedCharIndex <= 3)) || ((selectedCharIndex >= 5) && (selectedCharIndex <= 8)) || ((selectedCharIndex >= 10) && (selectedCharIndex <= 19))) {
        if (selectedCharIndex == 2) keyPressed(keys.okKeyCode);
        else if (selectedCharIndex == 7) keyPressed(keys.softLeftKeyCode);
        else if (selectedCharIndex == 6) keyPressed(keys.softRightKeyCode);
        else if (selectedCharIndex == 8) keyPressed(keys.backKeyCode);
      } else if (selectedCharIndex == 4) {
        keyPressed(keys.deleteKeyCode);
      } else if (selectedCharIndex == 9) {
        keyPressed(keys.menuKeyCode);
      }
    }
  }
  
  /**
   * For the type row, the list holds the translated type names. For the from and to rows it holds
   * each curve's unit A, skipping a name only when it repeats the one just added (A, A, B gives A,
   * B), so curves sharing a unit A must sit next to each other in UnitList.units.
   */
  private   void showUnitList(ListItem current) {
    listItems = new Vector();
    if (current.equals(unitTypeChoice))  {
     String choices[] = ((NumberPicker) items.elementAt(selectedIndex)).getOptions();
     for (int i = 0; i < choices.length; i++) { 
      listItems.addElement(choices[i]);
     }
     openList(screenGraphics);
    } else if ((current.equals(fromUnitLabel)) || (current.equals(toUnitLabel))) {
     String fromUnit = "";
      for (int i = 0; i < UnitList.units.size(); i++) {
       if (!(fromUnit.equals(((Curve) UnitList.units.elementAt(i)).getUnitA()))) {
        fromUnit = ((Curve) UnitList.units.elementAt(i)).getUnitA();
        listItems.addElement(fromUnit);
       }
      }
      openList(screenGraphics);  
    } else if ((current.equals(inputLabel)) || (current.equals(unitTypeValueLabel))) {
     refreshResult(screenGraphics);
    }
  }
  
  protected final synchronized void keyReleased(int keyCode)  {
    pollInput();
  }
  
  private synchronized void pollInput() {}
  
  private void exitScreen() {
    // Stops the periodic updates and frees the caret a picker row froze before handing the display back.
    if (repaintTimer != null) repaintTimer.cancel();
    BaseCanvas.dirty = false;
    owner.show();    
  }
  
  /**
   * The call key leaves the screen. With no list open, ok pages up (ignored on the input row),
   * soft left pages down after checking the input, and menu or code 13 opens the selected row's
   * list. Every other key, and every key while a list is open, is deferred to paint.
   */
  protected final synchronized void keyPressed(int keyCode) {
   lastKeyCode = keyCode;
   if (keyCode == keys.callKeyCode) {
    exitScreen();     
   } else {   
    if (!forceRedraw) {      
     if ((keyCode == keys.softLeftKeyCode) || (keyCode == keys.okKeyCode)) {
       if (keyCode == keys.okKeyCode) { 
        if (selectedIndex == 0) return; 
        pageScroll(false);
       } else if (keyCode == keys.softLeftKeyCode) {
        if ((selectedIndex == 0) && (!readInputValue())) return;
        pageScroll(true);
       } 
       editor.maxPages = itemTops[items.indexOf(inputLabel)] - scrollY + NumberPicker.margin;
       editor.selectionEnd = editor.lineIndex;
       editor.cursor = 0;
       if (selectedIndex == 0) BaseCanvas.dirty = false;
       else BaseCanvas.dirty = true;
       paintItems(screenGraphics);
       if (!SharedData.keypadHidden) {
         display.placeGrid(screenGraphics,ScreenSize.height - (5 * BaseCanvas.smallFont.getHeight()) - (display.rows << 2) -  BaseCanvas.smallFont.getHeight()); 
       }        
       return;       
     } else if ((keyCode == keys.menuKeyCode) || (keyCode == 13)) {
        final ListItem current = getItem(selectedIndex);
        if (current != null) showUnitList(current);
       return;
     }
   }
    repaintRequested  = true;  
    repaint();  
   }  
  }
  
  /**
   * lastKeyCode is not updated here, so a repeat replays the action of the key last passed to
   * keyPressed.
   */
  protected final void keyRepeated(int keyCode) {   
     repaintRequested  = true; 
     repaint();  
  }

}
