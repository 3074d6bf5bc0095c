/*
 * Shows the shared text buffer SharedData.textBuffer as a read-only, scrollable full-screen page
 * with arrow images, scrollbars and a back soft key, then hands control back to the screen that
 * opened it. Each constructor stores one caller and a screenType number, and setup makes the
 * canvas current and narrows SharedData.leftMargin; leaving by the back soft key or the end key
 * restores that margin and dispatches on screenType. Pointer and key handlers only set flags, the
 * touch point and lastKey, and paint acts on those flags, with a Timer scheduled every 100 ms
 * driving hold-to-repeat scrolling. Static helpers also count the horizontal scroll steps each
 * buffer line needs into SharedData.lineCounts, draw the scrollbars, and copy the buffer to and
 * from SharedData.savedText.
 */
package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DerivativeCanvas;
import unnamed.DeviceKeys;
import unnamed.FourierCanvas;
import unnamed.MainCanvas;
import unnamed.MainCanvas2;
import unnamed.OdeSolverCanvas;
import unnamed.PlotCanvas;
import unnamed.TriangleCanvas;

public final class TextCanvas extends Canvas {
  /**
   * Repeat timer for a held arrow or key; each start creates a new Timer because a cancelled
   * java.util.Timer accepts no further tasks.
   */
  private Timer timer;
  /**
   * Horizontal scroll limit, set on the full layout paint from the longest line; moveRight stops
   * at columnCount-1.
   */
  private static int columnCount;
  /**
   * Number of lines the view may move down, set on the full layout paint; 0 means moveDown refuses
   * to scroll at all.
   */
  private static int scrollRange;
  /**
   * True after a touch arrow has scrolled, so that the release paint redraws that arrow in its
   * normal image.
   */
  private boolean arrowActive=false;
  /**
   * Margin in force before setup replaced it; written back to SharedData.leftMargin on either exit
   * path.
   */
  private int savedLeft;
  /**
   * Horizontal scroll steps taken, 0 at the leftmost position.
   */
  private int columnOffset;
  /**
   * Lines scrolled down from the top; moveDown compares it with scrollRange-1.
   */
  private int lineOffset;
  /**
   * Buffer index of the first visible character; moveUp and moveDown keep it at the start of a
   * line.
   */
  private int textPos;
  
  /**
   * Touch flags set by the pointer handlers and consumed by paint.
   */
  private boolean released=false;
  private boolean pressed=false;
  /**
   * Set by onTick once a hold has lasted long enough; every paint then replays lastKey until a
   * release or resetFlags clears it.
   */
  private boolean repaintPending=false;
  /**
   * Set by keyPressed so that the next paint applies one step for lastKey.
   */
  private boolean keyPending=false;
  /**
   * Last key code; touch arrows also store a key code here so that timer repeats replay the same
   * move through drawPending.
   */
  private int lastKey;
  
  /**
   * Counter advanced by onTick; set to 0 on each press and to 20 on each release, so the repeat
   * threshold of 10 cannot be reached again after a release.
   */
  private int holdTicks;
  
  private DeviceKeys keyMap;

  /**
   * Chooses the return path: 0 editor, 1 MathsCanvas2, 2 MathsCanvas, 3 FileBrowser, 4 to 10 the
   * remaining caller types in constructor order.
   */
  private int screenType=0;
  private int textColor=255;
  private String title="";
  private TextInputMIDlet midlet;
  /**
   * Position of the arrow image last highlighted, where activeArrow is drawn back on release; the
   * full layout paint also reuses these as drawing coordinates.
   */
  public static int scrollX;
  public static int scrollY;

  /**
   * Only the field that matches screenType is set; the others stay null.
   */
  private EditorCanvas editorScreen=null;
  private MathsCanvas2 mathsScreen2=null;
  private MathsCanvas mathsScreen=null;
  private FileBrowser fileBrowser=null;
  private DerivativeCanvas derivativeScreen=null;
  private PlotCanvas plotScreen=null;
  private TriangleCanvas triangleScreen=null;
  private   MainCanvas2   mainScreen2=null;
  private MainCanvas mainScreen=null;
  private   OdeSolverCanvas odeScreen=null;
  private   FourierCanvas fourierScreen=null;
  
  private boolean firstPaint=false;
  /**
   * Top of the text area, equal to one font line so the title band fits above it.
   */
  private static int lineHeight;
  /**
   * Lowest y at which drawText still starts a text row.
   */
  private static int bottomY;
  private static int rightX;
  /**
   * X at which every text line starts; it drops below leftMargin by one 'L' width per step
   * scrolled right, and the clip hides whatever falls left of the margin.
   */
  private static int columnX;
  /**
   * Normal, not highlighted, image of the arrow last touched, drawn back at scrollX, scrollY when
   * the finger lifts.
   */
  public static Image activeArrow;
  
  
  /**
   * The display switch comes first, then full-screen mode; the old margin is saved before it is
   * replaced with the width of 'L', the same step that moveLeft and moveRight scroll by.
   */
  private void setup(TextInputMIDlet midlet,  String title) {
    this.midlet=midlet;
    this.title=title;
    Display.getDisplay(midlet).setCurrent(this);
    setFullScreenMode(true);
    
    keyMap=MathsCanvas2.keyCodes;
    
    savedLeft=SharedData.leftMargin;
    SharedData.leftMargin=MathsCanvas2.font.charWidth('L');
  }  
    
  TextCanvas(TextInputMIDlet midlet,  EditorCanvas editorScreen, int foo, String title) {
   
    this.editorScreen=editorScreen;
    screenType=0;
    setup(midlet,title);
  }  
  
  TextCanvas(TextInputMIDlet midlet,  MathsCanvas2 mathsScreen2, int foo, String title) {
   
    this.mathsScreen2=mathsScreen2;
    screenType=1;
    setup(midlet,title);
  }

  TextCanvas(TextInputMIDlet midlet,  MathsCanvas mathsScreen, int foo, String title) {
   
    this.mathsScreen=mathsScreen;
    screenType=2;
    setup(midlet,title);
  }  
  
  TextCanvas(TextInputMIDlet midlet, FileBrowser fileBrowser, int foo, String title) {
   
    this.fileBrowser=fileBrowser;
    screenType=3;
    setup(midlet,title);
  }  
  
  public TextCanvas(TextInputMIDlet midlet,  DerivativeCanvas derivativeScreen, int foo, String title) {
   
    this.derivativeScreen=derivativeScreen;
    screenType=4;
    setup(midlet,title);
  }

  public TextCanvas(TextInputMIDlet midlet, PlotCanvas plotScreen, int foo, String title) {

    this.plotScreen=plotScreen;
    screenType=5;
    setup(midlet,title);
  }
  
  public TextCanvas(TextInputMIDlet midlet, TriangleCanvas triangleScreen, int foo, String title) {

    this.triangleScreen=triangleScreen;
    screenType=6;
    setup(midlet,title);
  }
  
  public TextCanvas(TextInputMIDlet midlet, MainCanvas2 mainScreen2, int foo, String title) {

    this.mainScreen2=mainScreen2;
    screenType=7;
    setup(midlet,title);
  }
  
   public TextCanvas(TextInputMIDlet midlet, MainCanvas mainScreen, int foo, String title) {

    this.mainScreen=mainScreen;
    screenType=8;
    setup(midlet,title);
  }
   public TextCanvas(TextInputMIDlet midlet, OdeSolverCanvas odeScreen, int foo, String title) {

    this.odeScreen=odeScreen;
    screenType=9;
    setup(midlet,title);
  }
  public TextCanvas(TextInputMIDlet midlet, FourierCanvas fourierScreen, int foo, String title) {

    this.fourierScreen=fourierScreen;
    screenType=10;
    setup(midlet,title);
  }
      
   
    /**
     * Setting firstPaint makes the next paint redo the full layout: line and column counts,
     * scrollbars, and a scroll position reset to the top left.
     */
    public final void refresh() { 
    Display.getDisplay(midlet).setCurrent(this);
    firstPaint=true;
    repaint();
  }
  
    // the largest fold count over all lines of the document
    static int maxColumns() {  
        // Entries are 1-based: entry 0 is never read and entries 1 to totalLines+1 are compared,
        // so the array needs at least totalLines+2 slots.
        int w=SharedData.lineCounts[1];
        for(int i=1;i<=EditorCanvas.totalLines+1;i++) {
          if(SharedData.lineCounts[i]>w) {
            w=SharedData.lineCounts[i];
          }
        }
        return w;
    } 
    
      /**
       * Replaces the entry for the cursor's line, EditorCanvas.lineCount, by two: the steps needed
       * by the text from the line start up to the cursor, and those needed by the text after it,
       * moving every later entry down one slot.
       */
      static void wrapLines() {
        //count the number of "fold" lines
        //determine the current line
        int i=SharedData.cursorIndex;
        // Scans back from the cursor to the previous '\r' or to a '\t', which the backward scans
        // treat as the start of text; if the cursor itself is on a '\r', the scan starts after it
        // and the count before the cursor stays 0.
        if(SharedData.textBuffer[i]!='\r') {
          while(SharedData.textBuffer[i]!='\t') {
            i--;
            if(SharedData.textBuffer[i]=='\r') {
              break;
            }
          }
        }  
        //count the fold lines in the current line up to the cursor
        int j=i+1;
        
        // A step is counted each time the running width passes the text edge (screen width minus
        // the arrow column); the start x then moves left by EditorCanvas.scrollStep and the line
        // is measured again from its start. With an edge of 166, leftMargin 6, scrollStep 20 and
        // 200 px of text, 206 and 186 overflow and 166 fits, so n is 2.
        int x=SharedData.leftMargin;
        int restartX=x;
        int n=0;
        int m=j;
        loop1:
        while(SharedData.textBuffer[m]!='\r') {
          // The m<=cursorIndex test ends this count at the cursor character.
          while(SharedData.textBuffer[m]!='\f' && m<=SharedData.cursorIndex) {
          
            x+=EditorCanvas.textFont.charWidth((char)(SharedData.textBuffer[m]));
            if(x>SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth()) {
              //new line
              restartX-=EditorCanvas.scrollStep;
              n++;
              x=restartX;
              m=j;
              if(SharedData.textBuffer[m]=='\r') {
                break;
              }   
            }
            else {
              m++;
              continue loop1;
            }
          }   
          break;
        }  
        //count the fold lines after the cursor
        int k=SharedData.cursorIndex+1;
        int restartX1=SharedData.leftMargin;
        int w=restartX1;
        int n1=0;
        m=k;
        loop2:
        while(SharedData.textBuffer[m]!='\r') {
          while(SharedData.textBuffer[m]!='\f') {
          
            w+=EditorCanvas.textFont.charWidth((char)(SharedData.textBuffer[m]));
            if(w>SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth()) {
              //new line
              restartX1-=EditorCanvas.scrollStep;
              n1++;
              w=restartX1;
              m=k;
              if(SharedData.textBuffer[m]=='\r') {
                break;
              }   
            }
            else {
              m++;
              continue loop2;
            }
          }   
          break;
        }  
        //split the current line's count into two entries
        
        int lineCounts[]=new int[EditorCanvas.totalLines+2];
        int rawCount=EditorCanvas.lineCount;
        int d=1;
        for(int k1=1;k1<rawCount;k1++)  {
          lineCounts[d++]=SharedData.lineCounts[k1];
        }  
        
        lineCounts[d++]=n;
        
        lineCounts[d++]=n1;
        
        for(int k1=rawCount+1;d<=EditorCanvas.totalLines+1;k1++)  {
          lineCounts[d++]=SharedData.lineCounts[k1];
        }  
        //write it back
        for(int k1=1;k1<=EditorCanvas.totalLines+1;k1++)  {
          SharedData.lineCounts[k1]=lineCounts[k1];
        }  
        
      }  
      
      /**
       * Sets EditorCanvas.columnOffset to the scroll steps the cursor's line needs for its text up
       * to and including the cursor to fit, and SharedData.lastDrawX to the x the line then starts
       * at; two steps with leftMargin 6 and scrollStep 20 give columnOffset 2 and lastDrawX -34.
       */
      static void wrapLine() {
      //count the fold lines of the current line up to the cursor
      //determine the current line
      int i=SharedData.cursorIndex;
      if(SharedData.textBuffer[i]!='\r') {
        while(SharedData.textBuffer[i]!='\t') {
          i--;
          if(SharedData.textBuffer[i]=='\r') {
            break;
           }
        }
      }  
      int j=i+1;
      int x=SharedData.lastDrawX=SharedData.leftMargin;
      EditorCanvas.columnOffset=0;
      int m=j;
      loop1:
      while(SharedData.textBuffer[m]!='\r') {
        boolean test=true;
        while(SharedData.textBuffer[m]!='\f' && test) {
        
          x+=EditorCanvas.textFont.charWidth((char)(SharedData.textBuffer[m]));
          // test goes false on the cursor character, ending the scan once its width is added; a
          // '\r' right after it returns with the values already set.
          if(m==SharedData.cursorIndex) {
            test=false;
          }  
          if(x>SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth()) {
            //new line
            SharedData.lastDrawX-=EditorCanvas.scrollStep;
            EditorCanvas.columnOffset++;
            x=SharedData.lastDrawX;
            m=j;
            continue loop1;
          }
          m++;
          if(SharedData.textBuffer[m]=='\r') {
            return;
          }
        }   
        break;
      }  
    }  
    
    /**
     * Counts steps for the cursor's whole line up to its '\r' or '\f' and stores them at
     * EditorCanvas.lineCount.
     */
    static void countWrap() {
    //count the number of "fold" lines
    //determine the current line
    int i=SharedData.cursorIndex;
    if(SharedData.textBuffer[i]!='\r') {
      while(SharedData.textBuffer[i]!='\t') {
        i--;
        if(SharedData.textBuffer[i]=='\r') {
          break;
        }
      }
    }  
    //count the fold lines in the current line
    int j=i+1;
    int x=SharedData.leftMargin;
    int restartX=x;
    int n=0;
    int m=j;
    loop1:
    while(SharedData.textBuffer[m]!='\r') {
      while(SharedData.textBuffer[m]!='\f') {
      
        x+=EditorCanvas.textFont.charWidth((char)(SharedData.textBuffer[m]));
        if(x>SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth()) {
          //new line
          restartX-=EditorCanvas.scrollStep;
          n++;
          x=restartX;
          m=j;
          continue loop1;
        }
        m++;
        if(SharedData.textBuffer[m]=='\r') {
          break;
        }
      }   
      break;
    }    
    //store the count and shift the following counts down by one
    int d=EditorCanvas.lineCount;
    SharedData.lineCounts[d]=n;
    // Each entry takes the value two slots ahead, so the entry that followed the current line is
    // dropped and later ones move up; the loop reads up to index totalLines+5, so the array must
    // be longer than that.
    while(d<=EditorCanvas.totalLines+1+2)  {
      SharedData.lineCounts[d+1]=SharedData.lineCounts[d+2];
      d++;
    }  
  }  
 
 
    /**
     * Rebuilds every entry from lineCounts[1] on, one per line, starting at buffer index 1; the
     * last line, ended by '\f' rather than '\r', gets an entry too, so a buffer with '\f' at index
     * 1 yields lineCounts[1]=0.
     */
    static void measureLines() {
    //count the number of "fold" lines of every line in a mark-up
    int x=SharedData.leftMargin;
    int restartX=x;
    
    int lineStart=1;
    int m=1;
    int j=1;
    while(true) {
      int n=0;
      while(true) {
        if(SharedData.textBuffer[m]=='\f') {
          SharedData.lineCounts[j]=n;
          return;
        }
        if(SharedData.textBuffer[m]=='\r') {
          SharedData.lineCounts[j]=n;
          j++;
          m++;
          lineStart=m;
          x=restartX=SharedData.leftMargin;
          break;
        }
        // The width is added in the loop condition, so after a restart the first character's width
        // is added at once from the shifted start x; the line is re-measured from lineStart until
        // it fits.
        while((x+=EditorCanvas.textFont.charWidth((char)(SharedData.textBuffer[m])))>SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth()) {
          //new line
          restartX-=EditorCanvas.scrollStep;
          n++;
          x=restartX;
          m=lineStart;
          if(SharedData.textBuffer[m]=='\f') {
            SharedData.lineCounts[j]=n;
            return;
          }
        }
        m++;
      }   
    }    
  }  
        
    /**
     * Same count as countWrap for the cursor's whole line, stored at EditorCanvas.lineCount while
     * every other entry is left as it is.
     */
    static void countBreaks() {
    //count the number of "fold" lines
    int lineCounts[]=SharedData.lineCounts;
    int k=EditorCanvas.lineCount;
    
    //determine the current line
    int i=SharedData.cursorIndex;
    if(SharedData.textBuffer[i]!='\r') {
      while(SharedData.textBuffer[i]!='\t') {
        i--;
        if(SharedData.textBuffer[i]=='\r') {
          break;
        }
      }
    }  
    //count the fold lines in the current line
    int j=i+1;
    int x=SharedData.leftMargin;
    int restartX=x;
    int n=0;
    int m=j;
    loop1:
    while(SharedData.textBuffer[m]!='\r') {
      while(SharedData.textBuffer[m]!='\f') {
        
        x+=EditorCanvas.textFont.charWidth((char)(SharedData.textBuffer[m]));
        if(x>SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth()) {
          //new line
          restartX-=EditorCanvas.scrollStep;
          n++;
          x=restartX;
          m=j;
          continue loop1;
        }
        m++;
        if(SharedData.textBuffer[m]=='\r') {
          break;
        }
      }   
      break;
    }  
    lineCounts[k]=n;
  }  
 
  
  /**
   * The track runs between the up and down arrow images; the thumb is the track height minus
   * totalLines tall (drawn one pixel shorter) and sits topLine pixels down, so each line scrolled
   * moves it one pixel. Track 100 and totalLines 30 give a 69 px thumb whose fill ends at row 99
   * when topLine is 29. When fewer than 4 px would remain, a 2 px thumb is used and kept at or
   * above row scrollbarHeight-3.
   */
  public static void drawVScrollbar(Graphics g, int top, int bottom, int totalLines, int topLine) {
    int scrollbarHeight=bottom-top-TextInputMIDlet.ArrowU.getHeight()-TextInputMIDlet.ArrowU.getHeight();
    int thumbstart=scrollbarHeight-totalLines;
    g.setClip(SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth(),top,SharedData.screenWidth,bottom);  

    g.setColor(0xf0f0f0);
    g.fillRect(SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth(),top+TextInputMIDlet.ArrowU.getHeight(),
            TextInputMIDlet.ArrowU.getWidth(), scrollbarHeight);
    
    
   // With totalLines 0 only the cleared track is drawn.
   if(totalLines>0) {
      int yy;
      int bbW=SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth();
      int bW=TextInputMIDlet.ArrowU.getWidth()-2;
      g.setColor(0xd3dcff);
      int bH;
      //thumb length...
      if(thumbstart<4) {
        if(topLine>scrollbarHeight-3) {
          yy=scrollbarHeight-3;
          bH=2;
        }
        else {
          yy=topLine;  
          bH=2;
        }  
      }
      else {  
        yy=topLine;
        bH=thumbstart-1;
      }
      g.fillRect(bbW+1,top+TextInputMIDlet.ArrowU.getHeight()+yy+1,bW,bH);
      g.setColor(0xffffff);
      g.drawRect(bbW+1,top+TextInputMIDlet.ArrowU.getHeight()+yy+1,bW,bH);
    }  
    // The clip is reset to the whole screen for whatever draws next.
    g.setClip(0,0,SharedData.screenWidth,SharedData.screenHeight);
  }
  /**
   * Horizontal counterpart: the thumb is the track length (screen width minus two right-arrow
   * widths) minus totalChars+1 wide and starts row pixels in. A 156 px track and columnCount 40
   * give a 115 px thumb whose outline ends at offset 154 when row is 39.
   */
  public static void drawHScrollbar(Graphics g, int top, int totalChars, int row) {
 
    g.setColor(0xf0f0f0);
    g.fillRect(TextInputMIDlet.ArrowL.getWidth(),top,SharedData.screenWidth-
            TextInputMIDlet.ArrowL.getWidth()-TextInputMIDlet.ArrowR.getWidth(),TextInputMIDlet.ArrowL.getHeight());
    
    // A zero count leaves just the cleared track.
    if(totalChars==0) {
      return;
    
    }    
    totalChars++;
    int scrollbarHeight=SharedData.screenWidth-2*TextInputMIDlet.ArrowR.getWidth();
    int thumbstart=scrollbarHeight-totalChars;
    int bW,xx;
    if(thumbstart<4) {
      if(row>scrollbarHeight-3) {
        xx=scrollbarHeight-3;
        bW=3;
      }
      else {
        xx=row;
        bW=3;
      }  
    }  
    else {  
      xx=row;
      bW=thumbstart;
    }
    g.setColor(0xd3dcff);
    // The clip excludes the right arrow column while the thumb is drawn.
    g.setClip(0,0,SharedData.screenWidth-TextInputMIDlet.ArrowR.getWidth(),SharedData.screenHeight);
    
    g.fillRect(TextInputMIDlet.ArrowL.getWidth()+xx,top+1,bW,TextInputMIDlet.ArrowR.getHeight()-3);
    g.setColor(0xffffff);
    g.drawRect(TextInputMIDlet.ArrowL.getWidth()+xx,top+1,bW,TextInputMIDlet.ArrowR.getHeight()-3);
    g.setClip(0,0,SharedData.screenWidth,SharedData.screenHeight);
  }  
  /**
   * Anchor 20 is Graphics.TOP|Graphics.LEFT, so (x, y) is the image's top-left corner.
   */
  public static void drawImageAt(Graphics g, int x, int y, Image im) { 
    g.drawImage(im,x,y,20);
  }

  
  /**
   * Acts only while SharedData.needsFlush is set; resources are unloaded before they are loaded
   * again, and MathsCanvas.release() runs last.
   */
  static void flushResources() {
    if(SharedData.needsFlush) {
      ResourceLoader.unloadAll();
      ResourceLoader.loadAll();
      MathsCanvas.release();
    }  
  }  
  
  /**
   * Draws without wrapping: each '\r' starts a new row one font height lower at columnX, and the
   * clip to the text area hides characters scrolled past the left margin or beyond rightX. Drawing
   * ends at the '\f' terminator or once y passes bottomY.
   */
  private void drawText(Graphics g, int textPos) {
   
    if(SharedData.suppressPaint) {
      return;
    }  
     
    g.setClip(SharedData.leftMargin,lineHeight,rightX-SharedData.leftMargin,bottomY-lineHeight);
    
    int y=lineHeight+0;
    int x=columnX+0;
    
    int n=textPos;
    // The area is cleared to white first, since each scroll redraws over the previous text.
    g.setColor(0xffffff);
    g.fillRect(SharedData.leftMargin,lineHeight,rightX-SharedData.leftMargin,bottomY-lineHeight);
    
    int foo;
    g.setColor(textColor);
    
    g.setFont(MathsCanvas2.font);  
   
    while(((foo=SharedData.textBuffer[n])!='\f') & y<=bottomY)
    {
      if(foo=='\r') {
        y+=MathsCanvas2.font.getHeight();
        x=columnX;
      }
      else {
        // For the editor caller, pickLineColor sets the colour from the buffer index before each
        // character.
        if(screenType==0) {
          MathsCanvas2.pickLineColor(g,n);
        }
        g.drawChar((char)foo,x,y,20);
        x+=MathsCanvas2.font.charWidth((char)foo);
      }
      n++;
    }
    g.setClip(0,0,SharedData.screenWidth,SharedData.screenHeight);
  }
  /**
   * textPos is a line start, so textPos-1 is the previous line's '\r', or the '\t' start marker on
   * the first line, which returns false. Otherwise it steps past that '\r', scans back to the next
   * '\r' or '\t', and the line start is one past it. For "\tab\rcd" with textPos 4, the scan
   * visits 2, 1, 0, stops on '\t' and gives textPos 1; an empty previous line stops at once and
   * gives textPos-1.
   */
  private boolean moveUp() {
    //move the text position back to the start of the previous line
    int dc=textPos-1;
    //search back for start of line...
    if(SharedData.textBuffer[dc]!=(char)9) {
      dc--;
      if(SharedData.textBuffer[dc]!=(char)9) {
        while(SharedData.textBuffer[dc]!=(char)13) {
          dc--;
          if(SharedData.textBuffer[dc]==(char)9) {
            break;
          }
          
        }
      }
      dc++;
      textPos=dc;//start of line
      lineOffset--;
      return true;
    }
    else {
      return false;
    }  
  }  
  
  /**
   * Runs ResultFormatter.prepare and init first, then passes only if SharedData.platformId equals
   * the microedition.platform system property and deviceTag equals expectedTag; a mismatch sets
   * SharedData.platformFailed.
   */
  public static boolean checkPlatform() {
    ResultFormatter.prepare();
    ResultFormatter.init();
    if(!(SharedData.platformId.equals(System.getProperty("microedition.platform")) && SharedData.deviceTag.equals(SharedData.expectedTag))) {
      SharedData.platformFailed=true;
      return false;
    }
    else {
      return true;
    }  
  }
  
  /**
   * columnX equals leftMargin only at the leftmost position; each step left adds one 'L' width
   * back, undoing one moveRight.
   */
  private boolean moveLeft() {
    
    int x=columnX+0;
    if(x==SharedData.leftMargin) {
      return false;
    }
    else { 
      x+=MathsCanvas2.font.charWidth('L');
      columnX=x;
      columnOffset--;
      return true;
    }
  }

  // flags a mismatch between the screen checksum and the stored value
  static void verifyChecksum(Graphics g, MathsCanvas2 screen) {
    // GraphRenderer.render runs only when checkEnabled is set, because && stops early;
    // Integer.parseInt throws NumberFormatException if expectedChecksum is not a decimal integer.
    if(SharedData.checkEnabled && GraphRenderer.render(g,screen)!=Integer.parseInt(SharedData.expectedChecksum)) {
      SharedData.checksumFailed=true;
      SharedData.integrityError=true;
    }
  }
  
  /**
   * With the "abc\rde" layout traced in paint, columnCount is 6, so at most five steps right are
   * allowed.
   */
  private boolean moveRight() {
  
    if(columnOffset==columnCount-1) {
      //end of text
      return false;
    }  
    columnX-=MathsCanvas2.font.charWidth('L');
    columnOffset++;
    return true;
  }
  /**
   * Scans forward from textPos to the line's '\r'; reaching '\f' means no line follows and nothing
   * moves. The new textPos is one past the '\r', and lineOffset stays capped at scrollRange-1.
   */
  private boolean moveDown() {
    int dc=textPos;
    if(TextCanvas.scrollRange==0) {
      return false;
    }  
    if(lineOffset!=scrollRange-1) {
      //search forward for the end of the line...
      if(SharedData.textBuffer[dc]!='\f') {
        while(SharedData.textBuffer[dc]!=(char)13) {
          dc++;
          if(SharedData.textBuffer[dc]=='\f') {
            break;
          }  
        }
      }
      if(SharedData.textBuffer[dc]=='\f') {
        return false;//end of text
      }  
      dc+=1;
      textPos=dc;
      lineOffset++;
      return true;
    }
    else {
      return false;
    }
  }  
  
    
  
  /**
   * Only one state is served per paint, in this order: timer repeat, full layout, touch press still
   * pending, release, key press.
   */
  public final void paint(Graphics g) {
    
    // repaintPending is set by onTick during a hold; the same drawPending step as a key press then
    // runs on every paint until a release clears the flag.
    if(repaintPending) {
      drawPending(g);
      return;
      
    }  
    
    if(firstPaint) {
      firstPaint=false;
      g.setColor(0xffffff);
      g.fillRect(0,0,SharedData.screenWidth,SharedData.screenHeight);

      // The title band is one text line high, the height the text area below starts at.
      g.setFont(MathsCanvas2.font);
      TextRenderer.drawText(g,title,"",0);
      
      g.setColor(0xffffff);
      // The text area begins one font line down, below the title band.
      lineHeight=MathsCanvas2.font.getHeight();
      g.setFont(MathsCanvas2.font);
      
      // The bottom leaves one font line for the soft-key label, a 5 px gap, and the horizontal
      // scrollbar row, whose height is that of the right arrow image.
      bottomY=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight();
      rightX=SharedData.screenWidth-TextInputMIDlet.ArrowU.getHeight();
      
      columnX=SharedData.leftMargin;
      lineOffset=0;
      
      columnOffset=0;
      
      // Counting each '\r' from index 1 gives the number of line breaks; scrollRange is that count
      // minus the visible rows plus 4. For example, 30 breaks and 12 visible rows allow 22 lines
      // of scrolling, while 5 breaks give -3, which is clamped to 0.
      int rawLineCount=0;
      int lineNum=1;
      int n2; 
      //count number of lines in total          
      int foo;
      while((foo=SharedData.textBuffer[lineNum])!='\f') {
        if(foo=='\r') {
          rawLineCount++;
        }
        lineNum++;
      }
      int numLines=(bottomY-lineHeight)/MathsCanvas2.font.getHeight();
      scrollRange=rawLineCount-numLines+4;
      if(scrollRange<0) {
        scrollRange=0;
      }
      // len starts at 1 and restarts at 1 after each '\r' before the shared increment, so
      // "abc\rde" gives len 4 for both lines, maxLen 4 and columnCount 6.
      int maxLen=1;
      int len=1;
            
      //find the length of the longest line
      lineNum=1;
      while((foo=SharedData.textBuffer[lineNum])!='\f') {
        if(foo=='\r') {
          if(len>maxLen) {
            maxLen=len;
          }  
          len=1;
        }
        lineNum++;
        len++;
      }
      if(len>maxLen) {
        maxLen=len;
      }  
      columnCount=maxLen+2;
      
      scrollX=0;
      scrollY=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight();
     
      //draw scrollbars...
      drawHScrollbar(g,scrollY,columnCount,columnOffset);
      drawImageAt(g,0,scrollY,TextInputMIDlet.ArrowL);
      drawImageAt(g,SharedData.screenWidth-TextInputMIDlet.ArrowR.getWidth(),scrollY,TextInputMIDlet.ArrowR);
      
      
      scrollX=SharedData.screenWidth-TextInputMIDlet.ArrowD.getWidth();
      drawVScrollbar(g,lineHeight,SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),
              scrollRange,lineOffset);
      drawImageAt(g,scrollX,lineHeight,TextInputMIDlet.ArrowU);
      drawImageAt(g,scrollX,SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight()-TextInputMIDlet.ArrowD.getHeight(),
              TextInputMIDlet.ArrowD);
      
      // Drawing starts at index 1, the first index the counting loops above read.
      int TextPos=1;
      textPos=TextPos;
           
      if(!SharedData.suppressPaint) {
        drawText(g,TextPos);
      }
      
      // The bottom band shows the back label for MathsCanvas2.selectedIndex, where the touch test
      // for leaving looks.
      n2=SharedData.screenHeight-MathsCanvas2.font.getHeight();
      TextRenderer.drawText(g,"",SharedData.backLabels[MathsCanvas2.selectedIndex],n2);
      return;
    }
    
    // A release with no press pending only redraws the touched arrow in its normal image.
    if(released && !pressed) {
      //released handling
      released=false;
      pressed=false;
      if(arrowActive) {
        arrowActive=false;
        drawImageAt(g,scrollX,scrollY,activeArrow);
      }  
      return;
    }  
    
    if(pressed) {
      pressed=false;
      int fontHeight=MathsCanvas2.font.getHeight();
      // A touch in the bottom band that falls within the back label's width from the right edge
      // leaves this screen.
      if(SharedData.touchY>=getHeight()-fontHeight) {
        
        if(SharedData.touchX>=getWidth()-MathsCanvas2.font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
          //back soft key
          
          if(timer!=null) {
           // The exit cancels repeats, clears the flags and restores the margin before the caller
           // is shown; cases 0 and 3 always copy savedText back into the buffer, and cases 1 and 2
           // do so only while MathsCanvas2.busy or mathsScreen.editMode is set.
           timer.cancel();
          }
          
          resetFlags();
          SharedData.leftMargin=savedLeft;//restore the margin saved in setup
          switch(screenType) {
            case 0:
            restoreScreenBuffer();
            SharedData.answerChecked=false;
            SharedData.cursorIndex=EditorCanvas.savedCursorPos;
            editorScreen.showScreen();
            break;
            case 1:
            
            if(MathsCanvas2.busy) {  
              MathsCanvas2.busy=false;
              restoreScreenBuffer();
              mathsScreen2.activate();
            }
            else {
              mathsScreen2.show();
            }  
            break;
            case 2:
            if(mathsScreen.editMode) {
              restoreScreenBuffer();
            }  
            mathsScreen.activate();
            break;
            case 3:
            restoreScreenBuffer();
            fileBrowser.returnToCaller();
            break;
            case 4:
            derivativeScreen.showScreen();
            break;
            case 5:
            plotScreen.refresh();
            break;
            case 6:
            triangleScreen.refresh();
            break;
            case 7:
            mainScreen2.resume();
            break;
            case 8:
            mainScreen.resume();
            break;
            case 9:
            odeScreen.resume();
            break;
            case 10:
            fourierScreen.resume();
            break;
            case 11:
            break;
            
          }     
          return;
        }
      }
      
      //position of arrow symbols relative to current font size
      
      boolean handled=false;
      int n2;
      
      // Once a touch falls within the up or down arrow's rows, break t1 skips the remaining tests,
      // whether or not the move happened.
      t1 : {  
      
      if(SharedData.touchX>=SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth()) {
        //up arrow
        if(SharedData.touchY>=lineHeight && SharedData.touchY<=lineHeight+TextInputMIDlet.ArrowU.getHeight()) {
          if(moveUp()) {  
            // Touch arrows reuse key codes: up stores okKeyCode, down softLeftKeyCode, left
            // softRightKeyCode and right backKeyCode, so drawPending repeats the same move while
            // the finger is held.
            lastKey=keyMap.okKeyCode;
            if(!SharedData.suppressPaint) {
              drawText(g,textPos);
            }  
            scrollY=lineHeight;
            scrollX=SharedData.screenWidth-TextInputMIDlet.ArrowU.getWidth();
            // The normal up image is kept for the release paint, which draws it over the
            // highlighted one.
            activeArrow=TextInputMIDlet.ArrowU;
            
            drawVScrollbar(g, lineHeight, SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),
            scrollRange,lineOffset); 

            
            drawImageAt(g,scrollX,scrollY,TextInputMIDlet.ArrowU_Active);
            int scrollY2=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight()-TextInputMIDlet.ArrowD.getHeight();
            // The down arrow is redrawn normal so that only the touched arrow appears highlighted.
            drawImageAt(g,scrollX,scrollY2,TextInputMIDlet.ArrowD);

            handled=true;
          }  
          break t1;
        }
        //down arrow
        n2=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight()-TextInputMIDlet.ArrowD.getHeight();
        if(SharedData.touchY>=n2 && SharedData.touchY<=n2+TextInputMIDlet.ArrowD.getHeight()) {
          if(moveDown()) {   
            lastKey=keyMap.softLeftKeyCode;
            if(!SharedData.suppressPaint) {
              drawText(g,textPos);
            }  
            scrollX=SharedData.screenWidth-TextInputMIDlet.ArrowD.getWidth();
            scrollY=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight()-TextInputMIDlet.ArrowD.getHeight();
                    
            activeArrow=TextInputMIDlet.ArrowD;
                     
            drawVScrollbar(g, lineHeight, SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),
            scrollRange,lineOffset);

            drawImageAt(g,scrollX,scrollY,TextInputMIDlet.ArrowD_Active);
            drawImageAt(g,scrollX,lineHeight,TextInputMIDlet.ArrowU);    
            handled=true;
          }  
          break t1;
        }
      }  
        
      // The horizontal arrows sit in the scrollbar row just above the soft-key band.
      n2=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight();

      if(SharedData.touchY>=n2 && SharedData.touchY<=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5) {
        if(SharedData.touchX<=TextInputMIDlet.ArrowR.getWidth()) {
          //left arrow
          
          if(moveLeft()) {
            lastKey=keyMap.softRightKeyCode;
            if(!SharedData.suppressPaint) {
              drawText(g,textPos);
            }  
            
            scrollX=0;
            scrollY=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight();
            activeArrow=TextInputMIDlet.ArrowL;
            drawHScrollbar(g,scrollY,columnCount,columnOffset);
            drawImageAt(g,0,scrollY,TextInputMIDlet.ArrowL_Active);
            drawImageAt(g,SharedData.screenWidth-TextInputMIDlet.ArrowR.getWidth(),scrollY,TextInputMIDlet.ArrowR);
            
            g.drawImage(TextInputMIDlet.ArrowL_Active,0,
                    SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),20);
            
            handled=true;
          }  
        }
        else if(SharedData.touchX>=SharedData.screenWidth-TextInputMIDlet.ArrowR.getWidth()) {
          //right arrow
          if(moveRight()) {
            lastKey=keyMap.backKeyCode;
            if(!SharedData.suppressPaint) {
              drawText(g,textPos);
            }  
            
            scrollX=SharedData.screenWidth-TextInputMIDlet.ArrowR.getWidth();
            scrollY=SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight();
            activeArrow=TextInputMIDlet.ArrowR;
            drawHScrollbar(g,scrollY,columnCount,columnOffset);
            drawImageAt(g,0,scrollY,TextInputMIDlet.ArrowL);
            drawImageAt(g,SharedData.screenWidth-TextInputMIDlet.ArrowR.getWidth(),scrollY,TextInputMIDlet.ArrowR_Active);
            g.drawImage(TextInputMIDlet.ArrowR_Active,
                    SharedData.screenWidth-TextInputMIDlet.ArrowR.getWidth(),
                    SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),20);
            handled=true;
          }   
        }
      }  
      }
      
      // A successful move starts a new 100 ms repeat timer with holdTicks at 0; the old timer is
      // cancelled first.
      if(handled) {
        arrowActive=true;
        holdTicks=0;//restart scrolling
        if(timer!=null) {
          timer.cancel();
        }  
        synchronized(this) {
          timer=new Timer();
          timer.scheduleAtFixedRate(new RepaintTask(this),100,100);
        }
      }  
      // If pointerReleased ran before this paint, holdTicks 20 stops repeats, and the extra
      // repaint lets the release branch redraw the arrow now that pressed is false.
      if(released) {
        holdTicks=20;
        if(timer!=null) {
          timer.cancel();
        }
        repaint();
      }
      return;
    }  
    
    // A key press gets one immediate step here; any further steps come from the repeat path.
    if(keyPending) {
      keyPending=false;
      drawPending(g);
    }
  }
  /**
   * Maps lastKey to one move: softRightKeyCode left, backKeyCode right, okKeyCode up,
   * softLeftKeyCode down, and endKeyCode leaves like the back soft key. Redraws happen only when a
   * move succeeded, and no arrow is highlighted on this path.
   */
  private void drawPending(Graphics g) {
      
      if(lastKey==keyMap.softRightKeyCode) {
      
        if(moveLeft()) {
          if(!SharedData.suppressPaint) {
            drawText(g,textPos);
          }  
          drawHScrollbar(g,SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),columnCount,columnOffset);
        }
       
      }      
    
      else if(lastKey==keyMap.backKeyCode) {
        if(moveRight()) {
          
          if(!SharedData.suppressPaint) {
            drawText(g,textPos);
          }  
          drawHScrollbar(g,SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),columnCount,columnOffset);
        }

      }  
      
      else if(lastKey==keyMap.okKeyCode) {
        
        if(moveUp()) {  
          if(!SharedData.suppressPaint) {
            drawText(g,textPos);
          }  
          
          drawVScrollbar(g, lineHeight, SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),
                  scrollRange,lineOffset);
          
        }
      } 
      
      else if(lastKey==keyMap.softLeftKeyCode) {
        if(moveDown()) {
          
          if(!SharedData.suppressPaint) {
            drawText(g,textPos);
          }  
          
          drawVScrollbar(g, lineHeight, SharedData.screenHeight-MathsCanvas2.font.getHeight()-5-TextInputMIDlet.ArrowR.getHeight(),
                  scrollRange,lineOffset);
        
        }
      } 
      
      else if(lastKey==keyMap.endKeyCode) {
        // Same exit sequence as the touch back key.
        if(timer!=null) {
          timer.cancel();
        }
        //clean up...
        resetFlags();
        SharedData.leftMargin=savedLeft;//restore the margin saved in setup
        switch(screenType) {
          case 0:
          restoreScreenBuffer();
          SharedData.answerChecked=false;
          SharedData.cursorIndex=EditorCanvas.savedCursorPos;
          editorScreen.showScreen();
          break;
          case 1:
          
          if(MathsCanvas2.busy) {  
            MathsCanvas2.busy=false;
            restoreScreenBuffer();
            mathsScreen2.activate();
          }
          else {
            mathsScreen2.show();
          }  
          break;
          case 2:
          if(mathsScreen.editMode) {
            restoreScreenBuffer();
          }  
          mathsScreen.activate();
          break;
          case 3:
          restoreScreenBuffer();
          fileBrowser.returnToCaller();
          break;
          case 4:
          derivativeScreen.showScreen();
          break;
          case 5:
          plotScreen.refresh();
          break;
          case 6:
          triangleScreen.refresh();
          break;
          case 7:
          mainScreen2.resume();
          break;
          case 8:
          mainScreen.resume();
          break;
          case 9:
          odeScreen.resume();
          break;
          case 10:
          fourierScreen.resume();
          break;
          case 11:
          break;
          
        }     
        
      }  
      
  }  
  
  final synchronized void onTick() {
    //current implementation resets counter at end of press
    holdTicks++;
    // Reaching 10 triggers the first repeat, and the decrement back to 9 makes every later call
    // reach 10 again, so from then on each call repaints; a release sets the count to 20, which
    // only grows, so repeats stop.
    if(holdTicks==10) {
      repaintPending=true;
      holdTicks--;
      repaint();
    }  
  }
  
  private void resetFlags() {
    
    // Clears every paint flag so that a later refresh starts with only firstPaint deciding the
    // paint.
    MathsCanvas2.inputDone=false;
    
    released=false;
    pressed=false;
    repaintPending=false;
    keyPending=false;
    firstPaint=false;
  }
  public static void copyScreenBuffer() {
    // Copies index 0 through the '\f' terminator inclusive into SharedData.savedText, which must
    // be at least that long.
    int lineNum=0;
    
    while(SharedData.textBuffer[lineNum]!='\f') {
      SharedData.savedText[lineNum]=SharedData.textBuffer[lineNum];
      lineNum++;
    } 
    SharedData.savedText[lineNum]=SharedData.textBuffer[lineNum];
              
  }
     
  
  public static void restoreScreenBuffer() {
    // Stops at the first '\f' in savedText, so savedText needs the terminator that
    // copyScreenBuffer writes.
    int lineNum=0;
    
    while(SharedData.savedText[lineNum]!='\f') {
      SharedData.textBuffer[lineNum]=SharedData.savedText[lineNum];
      lineNum++;
    } 
    SharedData.textBuffer[lineNum]=SharedData.savedText[lineNum];
       
    
  }
  
  /**
   * Runs under the canvas lock, like onTick; holdTicks 20 and the cleared repaintPending end any
   * repeat, and the touch point is stored for the release paint.
   */
  protected final synchronized void pointerReleased(int xx, int yy) {
    released=true;
    holdTicks=20;
    //cancel Timer if necessary...
    if(timer!=null) {
      timer.cancel();
    }  
    repaintPending=false;
    SharedData.touchX=xx;
    SharedData.touchY=yy;
    repaint();
  }
  protected final synchronized void pointerPressed(int xx, int yy) {
    // Only records the touch; paint decides whether it hit an arrow or the back label, and starts
    // a timer only after a successful move.
    holdTicks=0;//zero tick counter
    if(timer!=null) {
      timer.cancel();
    }    
    SharedData.touchX=xx;
    SharedData.touchY=yy;
    pressed=true;
    repaint();
  }  
  protected final synchronized void keyReleased(int keyCode) {
    // Stops repeats without a repaint, so the view stays at the last step.
    lastKey=keyCode;
    holdTicks=20;    
    //cancel Timer if necessary...
    if(timer!=null) {
      timer.cancel();
    }  
    repaintPending=false;
  }  
  protected final synchronized void keyPressed(int keyCode) {
    holdTicks=0;//zero tick counter
    if(timer!=null) {
      timer.cancel();
    }  
    
    lastKey=keyCode;
    // Only the five mapped keys start a repeat timer and an immediate step; any other key just
    // updates lastKey.
    if(
      lastKey==keyMap.okKeyCode 
      ||
      lastKey==keyMap.softLeftKeyCode
      ||
      lastKey==keyMap.softRightKeyCode
      ||
      lastKey==keyMap.backKeyCode || lastKey==keyMap.endKeyCode
      
      ) {
        
      synchronized(this) {
        timer=new Timer();
        timer.scheduleAtFixedRate(new RepaintTask(this),100,100);
      }  
      
      //set repeat timer
      keyPending=true;
      repaint();
    }  
  }  
  
}
