package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text buffers end with '\f'; '\r' ends a line and '\t' starts a field.
public final class MathsCanvas 
        extends    Canvas       
        implements Runnable 
{
    private TextInputMIDlet  midlet;
    private     Timer       timer;   
    private     boolean     started = false;
    private boolean answered  = false;
    private boolean cursorHidden = false;
    private int valueCount;
    private int questionIndex;
    boolean editMode = false;

    // Depending on the current element being tested
    static String elementTitle;
    static String elementSymbol;
    private boolean answerCorrect = false;
    private boolean active = false;
    private int writeIndex;
    private int scanIndex;
    private int readIndex;
    private int charIndex;
    private int savedCursor;
    private int insertPos;
    private int drawX;
    private int drawY;
    private int charRight;
    private static Font font;
    private int scrollStep;
    static double storedValue;
    private int startX;
    private int startY;
    private char ch;
    private int caretOffset;
    private int counter;
    private int typingPosition = 0;
    private int mode;
    private int stateCode;
    private int bufferIndex;
    private int pageIndex;
    private String text;
    private int lineCount = 1;
    private int caretX;
    private int caretY;
    private int barY;
    private int xShift = 2;
    private int lineHeight;
    private boolean advanceCaret = false;
    private boolean autoAdvance = false;
    private boolean touchActive = false;
    private boolean repaintPending = false;
    private boolean menuShown = false;
    private double answerValue;
    private boolean painted3 = false;
    private int answerIndex;
    private String cursorText;
    private boolean keypadShown = false;
    private boolean cursorMoved = false;
    private boolean scrolled = false;
    private boolean painted = false;
    private int cellLeft;
    private int currentCell;
    private int cellRight;
    private int[] columnStarts = new int[ 10 ];
    private int selectGraphCell;    
    private boolean needsRedraw = false;    
    // horizontal scroll offset of each line
    private int[] lineOffsets = new int[ 200 ];
    private boolean graphDrawn = false;
    private int backgroundColor = 0xf0f000;
    private boolean selectionShown = false;
    private static int cellIndex;

    static void release()
    {
        Resources.releaseAll();        
    }
    
    /**
     * Picks the experiment in the order graph, table, register, then the number-entry default. It
     * keeps questionCount equal to questionCounts at experimentIndex, then opens the menu with its
     * page, row and column at zero.
     */
    private void initDisplay( Graphics graphics )
    {                                   
        if ( SharedData.graphExperiment )
        {                           
            prepareGraph();
            if ( SharedData.alternateGraph )
            {                
                SharedData.experimentIndex = 8;
                SharedData.questionCount = 4;
                SharedData.questionCounts[ SharedData.experimentIndex ] = 4;
            }
            else
            {                
                SharedData.experimentIndex = 1;   // expt index
                SharedData.questionCount = 7;   // questions for expt in table 
                SharedData.questionCounts[ SharedData.experimentIndex ] = 7;
            }
        }
        else if ( SharedData.tableExperiment )
        {            
            SharedData.experimentIndex = 2;  // expt index
            SharedData.questionCount = 3;  // questions for expt in table 
            SharedData.questionCounts[ SharedData.experimentIndex ] = 3;
        }
        else if ( SharedData.registerExperiment )
        {
            SharedData.experimentIndex = 3;  // expt index
            SharedData.questionCount = 9;  // questions for expt in table 
            SharedData.questionCounts[ SharedData.experimentIndex ] = 9;
        }
        else 
        {
            /* Limit number entry expt */
            SharedData.experimentIndex = 0;  // expt index
            SharedData.questionCount = 7;  // questions for expt in table 
            SharedData.questionCounts[ SharedData.experimentIndex ] = 7;
        }  

        active = false;
        SharedData.menuActive = true;
        SharedData.menuItemCount = 10;
        MenuPainter.reset();
        SharedData.menuPage = 0; 
        MenuPainter.drawMenu( graphics, 2 );
        SharedData.menuTop = SharedData.defaultMenuTop;
        SharedData.menuPage = 0;   
        SharedData.menuRow = 0;
        SharedData.menuColumn = 0;
        MenuPainter.drawBorder( graphics, 0x842b, 0xffffff );
    }

    /**
     * Rebuilds entryValues from the 498 entryTexts. Empty or unparseable text gives NaN and is not
     * counted. Each text must hold a '\f' at index 1 or later, or charAt throws.
     */
    private void parseValues()
    {       
        valueCount = 0;
        
        for ( int i = 0 ; i < 498 ; i++ )
        {
            text = "";

            // Index 0 holds a marker, and the value text runs from index 1 up to the '\f'.
            if ( SharedData.entryTexts[ i ].charAt(1) != '\f' )
            {
                int pos = 1;
                do 
                {
                    text = text + SharedData.entryTexts[ i ].charAt( pos );
                    pos++;
                }
                while ( SharedData.entryTexts[ i ].charAt( pos ) != '\f' );
            }

            if ( text.equals("") )
            {
                SharedData.entryValues[ i ] = Double.NaN;
            }
            else 
            {
                valueCount++;
                try
                {  
                    SharedData.entryValues[ i ] = Double.parseDouble( text );            
                }
                catch ( NumberFormatException e )
                {
                    valueCount--;
                    SharedData.entryValues[ i ] = Double.NaN;
                }
            }
        }
    }
    
    private void drawGraph( Graphics graphics, int questionType )
    {      
        parseValues();

        int count = valueCount;
        // At least two values are needed to plot. With fewer, the flag is set and only the grid is
        // drawn.
        if ( count < 2 )
        {                 
            SharedData.tooFewValues = true;
            drawGrid( graphics );
            return;
        }

        // Non-NaN values are copied in entry order into an array sized by valueCount.
        double x[] = new double[ count ];            
        
        graphDrawn = true;
        readIndex = 0;
        int i = 0;
        do 
        {
            if ( ! Double.isNaN( SharedData.entryValues[ i ] ) )
            {
                x[ readIndex ] = SharedData.entryValues[ i ];
                readIndex++;
            }
        }
        while ( ++i < 498 );
        
        SharedData.tooFewValues = false; 
        Simulation.plot( graphics, 1, x );        
    }  
    
    private void drawEditor( Graphics graphics )
    {                           
        SharedData.editorActive = true;
        painted3 = false;        
        cursorMoved = false;        
        SharedData.dataEntry = false;
        selectionShown = false;
        text = SharedData.questionTexts[ MathsCanvas2.selectedIndex ];

        drawEditorScreen( graphics );            
        // Saved state is restored only outside edit mode. In edit mode the buffer is drawn as it
        // stands.
        if ( ! editMode )
        {    
            restoreState();
        }
        paintGrid( graphics );

        if ( editMode ) 
        {
            // The clip is reset to the whole screen so the header row paints in full after earlier
            // row clips.
            graphics.setClip( 0, 0, SharedData.screenWidth, SharedData.screenHeight );        
            
            graphics.setColor( 0xffffff );
            graphics.fillRect( 0, 0, getWidth(), font.getHeight() );
            graphics.setColor( 0x000000 );
            graphics.drawString( cursorText, 0, 0, Graphics.TOP | Graphics.LEFT );             
            
            graphics.setColor( backgroundColor );
            // Fills the rest of the header row after cursorText with the background colour.
            graphics.fillRect( font.stringWidth( cursorText ), 0, getWidth(), font.getHeight() );                                           
            graphics.setColor( 0x000000 );

            charIndex = 1; // skip the marker at the start of the buffer
            // Draws the first line of textBuffer, up to '\r' or '\f', shifted by this line's
            // scroll offset and clipped to the caret row.
            drawX = lineOffsets[ bufferIndex ];
            graphics.setClip( xShift, caretY, getWidth(), font.getHeight() );
              
            if ( SharedData.textBuffer[ charIndex ] != '\f')
            {
               while ( SharedData.textBuffer[ charIndex ] != '\r')
               {
                  graphics.drawChar( SharedData.textBuffer[ charIndex ], drawX, caretY, Graphics.TOP | Graphics.LEFT );             
                  drawX += font.charWidth( SharedData.textBuffer[ charIndex ] );
                  charIndex++;
                  if ( SharedData.textBuffer[ charIndex ] == '\f' )
                  {
                     break;
                  }  
               }             
            }
            
            needsRedraw = false;
        }
        
        drawFooter( graphics );
        touchActive = false;
    }

    private void drawBackspace( Graphics graphics )
    {
        // A separator under the cursor is never deleted, so backspace at a field start or a line
        // end does nothing.
        if ( SharedData.textBuffer[ SharedData.cursor ] == '\t')
        {
            return;
        }

        if ( SharedData.textBuffer[ SharedData.cursor ] == '\r')
        {
            return;
        }

        if ( answerCorrect )
        {
            clearAnswerMark( graphics );
        }

        clearBuffer();
        // Left edge of the character to be deleted. It decides between redrawing the scrolled row
        // and shifting only the tail.
        drawX = caretX - font.charWidth( SharedData.textBuffer[ SharedData.cursor ]);

        if ( drawX < xShift )
        {                            
            // The deleted character starts left of the visible area, so the row is scrolled right
            // by scrollStep and redrawn whole instead of shifting only the tail.
            SharedData.cursor--;
            insertPos = SharedData.cursor + 1;
            startX = caretX;
            startY = caretY;
            // Removes the character at the old cursor. The tail from the next index through its
            // '\f' is copied to scratch and written back one place earlier. For [m,a,b,c,\f] with
            // cursor 2, the result is [m,a,c,\f] and the cursor is 1.
            readIndex = insertPos + 1;
            charIndex = 0;
            drawX = startX;

            // copy the text after the deleted character
            if ( SharedData.textBuffer[ readIndex ] != '\f')
            {
               do 
               {
                  SharedData.scratchBuffer[ charIndex ] = SharedData.textBuffer[ readIndex ];
                  charIndex++;
                  readIndex++;
               }
               while ( SharedData.textBuffer[ readIndex ] != '\f');
            }
            
            SharedData.scratchBuffer[ charIndex ] = SharedData.textBuffer[ readIndex ];
                        
            drawX = startX;
            writeIndex = insertPos - 1;        
            charIndex = 0;

            if ( SharedData.scratchBuffer[ 0 ] != '\f')
            {
               do 
               {
                  writeIndex++;
                  SharedData.textBuffer[ writeIndex ] = SharedData.scratchBuffer[ charIndex ];
                  charIndex++;
               }
               while ( SharedData.scratchBuffer[ charIndex ] != '\f');
            }
            writeIndex++;
            SharedData.textBuffer[ writeIndex ] = '\f';

            savedCursor = SharedData.cursor;       
            drawY = startY;       
                        
            lineOffsets[ bufferIndex ] += scrollStep;                            
            graphics.setColor( backgroundColor ); 
            graphics.fillRect( xShift, caretY, getWidth(), font.getHeight() );
            drawX = lineOffsets[ bufferIndex ];

            // find the start of the line or field
            charIndex = SharedData.cursor;
            if ( SharedData.textBuffer[ charIndex ] != '\r' )
            {
               while ( SharedData.textBuffer[ charIndex ] != '\t' )
               {                              
                  charIndex--;
                  if ( SharedData.textBuffer[ charIndex ] == '\r')
                  {
                     break;
                  }
              }                             
            }

            // charIndex stops on the '\t' or '\r' before the field, so one step forward gives the
            // field's first character. The backward walk needs such a separator somewhere before
            // the cursor, or the index runs below zero.
            charIndex++;            
            graphics.setClip( xShift, caretY, getWidth(), font.getHeight() );
            
            if ( SharedData.textBuffer[ charIndex ] != '\f')
            {
               while ( SharedData.textBuffer[ charIndex ] != '\r' )
               {
                  graphics.setColor( 0x000000 ); 
                  graphics.drawChar( SharedData.textBuffer[ charIndex ], drawX, caretY, Graphics.TOP | Graphics.LEFT );             
                  if ( charIndex == SharedData.cursor )
                  {
                    // The caret goes just after the character now under the cursor, measured from
                    // the scrolled drawX.
                    caretX = drawX; // before drawing
                    caretX += font.charWidth( SharedData.textBuffer[ charIndex ] ); // after drawing                    
                  }
                  
                  drawX += font.charWidth( SharedData.textBuffer[ charIndex ] );           
                  charIndex++;
                  
                  if ( SharedData.textBuffer[ charIndex ] == '\f')
                  {
                      break;
                  }                  
               } 
            }
            return;
        }
        else 
        {
            // Always true here, because a '\r' under the cursor returned earlier. The caret moves
            // back by the width of the deleted character.
            if ( SharedData.textBuffer[ SharedData.cursor ] != '\r' )
            {
                caretX -= font.charWidth( SharedData.textBuffer[ SharedData.cursor ] );
            }   
            
            SharedData.cursor--;
            insertPos = SharedData.cursor + 1;
            startX = caretX;
            startY = caretY;                                                       
            drawX = startX;
            charIndex = insertPos;
            graphics.setColor( backgroundColor ); 
            // Clears from the new caret to the right edge so the shortened tail can be drawn over
            // it.
            graphics.fillRect( drawX, caretY, getWidth(), font.getHeight() );                
                                         
            int pos = insertPos;
            readIndex = pos + 1;
            charIndex = 0;
            drawX = startX;

            if ( SharedData.textBuffer[ readIndex ] != '\f' )
            {
               do 
               {              
                  SharedData.scratchBuffer[ charIndex ] = SharedData.textBuffer[ readIndex ];
                  charIndex++;
                  readIndex++;
               }
               while ( SharedData.textBuffer[ readIndex ] != '\f' );
            }
            SharedData.scratchBuffer[ charIndex ] = SharedData.textBuffer[ readIndex ];
            /* insert into buffer from string buffer */
            
            drawX = startX;
            // writeIndex starts one before pos because it is incremented before each write.
            writeIndex = pos - 1;        

            charIndex = 0;          
            if ( SharedData.scratchBuffer[ 0 ] != '\f' )
            {
               do 
               {                
                  writeIndex++;
                  SharedData.textBuffer[ writeIndex ] = SharedData.scratchBuffer[ charIndex ];
                  charIndex++;
               }
               while ( SharedData.scratchBuffer[ charIndex ] != '\f' );
            }
                        
            writeIndex++;
            SharedData.textBuffer[ writeIndex ] = '\f';            
                                   
            graphics.setColor( 0, 0, 0 );
            drawY = startY;
            drawX = startX;
            charIndex = pos;
            drawX = caretX;
            drawY = caretY;
            if ( SharedData.textBuffer[ charIndex ] != '\f')
            {        
               while ( SharedData.textBuffer[ charIndex ] != '\r')
               {                            
                  graphics.setColor( 0x000000 ); 
                  graphics.drawChar( SharedData.textBuffer[ charIndex ], drawX, drawY, Graphics.TOP | Graphics.LEFT );                 
                  drawX += font.charWidth( SharedData.textBuffer[ charIndex ] ); // after drawing
                  charIndex++;
                  if ( SharedData.textBuffer[ charIndex ] == '\f')
                  {
                      break;
                  }                  
               }
            }            
        }           
    } 
    
    /**
     * onReset runs on every call, before the comparison. The result is true only when both the
     * entered symbol and the entered title equal the element's.
     */
    private boolean keysMatch()
    {
       onReset();
       if ( ( SharedData.enteredSymbol.equals( elementSymbol ) ) 
         && ( SharedData.enteredTitle.equals( elementTitle  ) ) 
         ) 
       {
         return true;
       }
       
       return false;
    }
    
    /**
     * Edit mode wins over every experiment, then the graph experiment. In question mode, data
     * entry shows the graph and anything else shows the current screen. Outside question mode only
     * the register experiment draws anything.
     */
    private void drawCurrent( Graphics graphics ) 
    {  
        if ( editMode )
        {        
             drawGraph( graphics, SharedData.editQuestionTypes[ MathsCanvas2.selectedIndex ] );
             return;
        }
        
        if ( SharedData.graphExperiment )
        {            
            drawCurrentScreen( graphics );  
            return;
        }
              
        if ( SharedData.questionMode )
        {        
            if ( SharedData.registerExperiment )
            {
               /* Register Question */
               drawCurrentScreen( graphics );                        
            }
            else if ( SharedData.tableExperiment )
            {                                
               if ( SharedData.dataEntry )
               {
                  drawGraph( graphics, SharedData.questionTypes[ MathsCanvas2.selectedIndex ] );
               }
               else
               {
                  drawCurrentScreen( graphics );
               }
            }
            else if ( SharedData.dataEntry )
            {                
                drawGraph( graphics, SharedData.questionTypes[ MathsCanvas2.selectedIndex ] );                
            }
            else 
            {
                drawCurrentScreen( graphics );
            }
        }
        else if ( SharedData.registerExperiment )
        {
            /* Register Question */
            drawCurrentScreen( graphics ); 
        }
    }   
                
    private void drawHeader2( Graphics graphics )
    {
        // Text starts at the left edge, and the whole screen is cleared to white before the hint
        // is drawn.
        xShift = 0; 
        graphics.setColor( 0xffffff );
        graphics.fillRect( 0, 0, SharedData.screenWidth, SharedData.screenHeight );
        HintDrawer.drawText( graphics, text, "", 0 );
        lineHeight = font.getHeight();
    }
  
    /**
     * Fills all 4000 scratch slots, so scratchBuffer must be at least that long. Each copy still
     * writes its own '\f' and does not rely on this fill.
     */
    private void clearBuffer()
    {
        charIndex = 0;
        do 
        {
            SharedData.scratchBuffer[ charIndex ] = '0';
            charIndex++;
        }
        while ( charIndex < 4000 );
    }


    private void drawCursor2( Graphics graphics )
    {

        // Nothing is inserted or drawn while answered, while a redraw is pending or while a touch
        // is active.
        if ( answered )        
        {
            return;
        }

        if ( needsRedraw )
        {
            return;
        }

        if ( touchActive )
        {
            return;
        }

        if ( SharedData.questionMode )
        {
            // While the table experiment auto-advances, keys are not drawn unless editing with the
            // cursor shown.
            if ( SharedData.tableExperiment 
              && autoAdvance 
              && ( ( cursorHidden == true) || ( ! editMode ) )
               ) 
            {            
                // when flashing do not draw cursor            
                return;
            }

            if ( painted || keypadShown || menuShown )
            {
                return;
            }

            // draw cursor just below select entry box
            if ( SharedData.dataEntry == false )
            {            
                // Once the highlight box has been drawn, later calls only redraw the cell text.
                if ( SharedData.cellHighlighted )
                {
                     drawCellText( graphics, selectGraphCell, currentCell );
                     return;
                }

                graphics.setColor( 0xd3dcff );
                graphics.drawRect( cellLeft, caretY, cellRight - cellLeft, font.getHeight() );            
            
                caretX = SharedData.cellOffsets[ cellIndex ] + cellLeft;
                SharedData.cellHighlighted = true;
                drawCellText( graphics, selectGraphCell, currentCell );
                return;                
            }
        }
        
        // In plain data entry outside the editor, table and question modes, a key is inserted only
        // while the buffer is empty. Any text already there ends the call.
        if ( SharedData.dataEntry == true && SharedData.questionMode == false  && SharedData.tableExperiment == false && SharedData.editorActive == false  ) 
        {
            scanIndex = 1;    
            int length = 0;
            
            if ( SharedData.textBuffer[ scanIndex ] != '\f' )
            {
                do 
                {   
                    length++;
                    scanIndex++;
                }
                while ( SharedData.textBuffer[ scanIndex ] != '\f' );
            }

            if ( length > 0 )
            {
                return;
            }
        }
        
        stateCode = 101010;
        advanceCaret = true;
        
        startX = caretX;
        startY = caretY; 
        
        clearBuffer();
        scanIndex = SharedData.cursor;
        scanIndex++;
        insertPos = scanIndex;
        // Scratch holds the typed key, then the old tail and its '\f'. Writing it back from
        // insertPos shifts the tail one place right. For [m,a,\f] with cursor 1 and ch 'b', the
        // buffer becomes [m,a,b,\f] and insertedIndex is 2.
        SharedData.scratchBuffer[ 0 ] = ch;

        // stuff after the cursor goes after the key pressed
        charIndex = 1;
        if ( SharedData.textBuffer[ scanIndex ] != '\f')
        {
           do 
           {
               SharedData.scratchBuffer[ charIndex ] = SharedData.textBuffer[ scanIndex ];
               charIndex++;
               scanIndex++;
           }
           while ( SharedData.textBuffer[ scanIndex ] != '\f');
        }

        SharedData.scratchBuffer[ charIndex ] = SharedData.textBuffer[ scanIndex ];               

        // insert into buffer 
        drawX = startX;
        writeIndex = insertPos;
        SharedData.scratchBuffer[ 0 ] = ch; // insert keypressed into buffer 
        charIndex = 0;        
        // A typed '\r' is written directly and scratch[0] is skipped, so the loop below copies
        // only the tail. insertedIndex still names the new '\r'.
        if ( SharedData.scratchBuffer[ charIndex ] == '\r')
        {
            SharedData.cursor++;
            drawX = 0;            
            charIndex = 1;
            SharedData.textBuffer[ writeIndex ] = '\r';
            writeIndex++;
            SharedData.insertedIndex = insertPos;
        }

        if ( SharedData.scratchBuffer[ charIndex ] != '\f')
        {
           do 
           {
              if ( SharedData.scratchBuffer[ charIndex ] == '\r')
              {
                 SharedData.textBuffer[ writeIndex ] = '\r';
                 drawX = 0;            
              }
              else
              {
                 SharedData.textBuffer[ writeIndex ] = SharedData.scratchBuffer[ charIndex ];
              }
              if ( charIndex == 0 )
              {
                 // insertedIndex always ends as the old cursor plus one, whichever branch wrote
                 // the key.
                 SharedData.insertedIndex = writeIndex;
              }
              writeIndex++;
              charIndex++;
           }
           while ( SharedData.scratchBuffer[ charIndex ] != '\f');                                         
        }                    
                                
        SharedData.textBuffer[ writeIndex ] = '\f'; // add terminator                   
                          
        graphics.setFont( font );
                
        drawY = startY;
        drawX = startX;
        charIndex = SharedData.insertedIndex;
        savedCursor = charIndex;
        readIndex = caretY;
        // Right edge of the new character. Past the screen width the row scrolls left by
        // scrollStep and is redrawn from the start of its field.
        charRight = caretX + font.charWidth( SharedData.textBuffer[ charIndex ] );
        
        if ( charRight > getWidth() )
        {
            lineOffsets[ bufferIndex ] -= scrollStep;                                  
            
            graphics.setColor( backgroundColor ); 
            graphics.fillRect( xShift, caretY, getWidth(), font.getHeight() );

            // find the start of the line or field
            if ( SharedData.textBuffer[ charIndex ] != '\r')
            {
               while ( SharedData.textBuffer[ charIndex ] != '\t' )
               {
                  charIndex--;
                  if ( SharedData.textBuffer[ charIndex ] == '\r')
                  {
                     break;
                  }                                                                                   
               }
            }
            
            charIndex++;            
            drawX = lineOffsets[ bufferIndex ];
            caretX = drawX; 
            graphics.setClip( xShift, caretY, getWidth(), font.getHeight() );
            
            if ( SharedData.textBuffer[ charIndex ] != '\f' )
            {
               while ( SharedData.textBuffer[ charIndex ] != '\r' )
               {
                  graphics.setColor( 0 ); 
                  graphics.drawChar( SharedData.textBuffer[ charIndex ], drawX, caretY, Graphics.TOP | Graphics.LEFT );             
                  if ( charIndex == SharedData.insertedIndex )
                  {
                     // caret drawn as next character                          
                     advanceCaret = true;                                                                                      
                     caretOffset = 0;  
                     // The cursor advances only when the redraw reaches the inserted character,
                     // and the caret lands just after it.
                     SharedData.cursor++;
                     caretX = drawX + font.charWidth( SharedData.textBuffer[ charIndex ] );
                     startY = caretY;
                     startX = caretX;
                  }
                  
                  drawX += font.charWidth( SharedData.textBuffer[ charIndex ] );           
                  charIndex++;
                  
                  if ( SharedData.textBuffer[ charIndex ] == '\f')
                  {
                      break;
                  }                  
               }
            }
        }
        else 
        {            
            graphics.setColor( backgroundColor ); 
            graphics.fillRect( caretX, caretY, getWidth(), font.getHeight() );
            if ( advanceCaret ) 
            {
               graphics.setColor( 0x000000 ); 
               graphics.drawChar( SharedData.textBuffer[ charIndex ], caretX, caretY, Graphics.TOP | Graphics.LEFT );             
               caretOffset = 0;     
               SharedData.cursor++;  
               caretX += font.charWidth( SharedData.textBuffer[ charIndex ] );                                
            }
            else 
            {
               // draw character in reverse video
               graphics.setGrayScale( 0 );
               graphics.fillRect( caretX, caretY, font.charWidth( SharedData.textBuffer[ charIndex ] ), font.getHeight() );
               graphics.setColor( 0x00ffffff );
               graphics.drawChar( SharedData.textBuffer[ charIndex ], caretX, caretY, Graphics.TOP | Graphics.LEFT );             
               graphics.setColor( 0x00000000 );                
            }
                                                                                                                                                                       
            graphics.setColor( 0x000000 ); 
            // drawX started at caretX, so this is the new character's right edge. For caretX 40
            // and a 6-pixel character, the tail is drawn from 46.
            drawX += font.charWidth( SharedData.textBuffer[ charIndex ] ); // after drawing                
            
            charIndex++;
            // A '\r' right after the new character means nothing else on this row needs drawing.
            if ( SharedData.textBuffer[ charIndex ] != '\r')
            {
               while ( SharedData.textBuffer[ charIndex ] != '\f' )
               {
                  graphics.setColor( 0x000000 ); 
                  graphics.drawChar( SharedData.textBuffer[ charIndex ], drawX, caretY, Graphics.TOP | Graphics.LEFT );             
                  drawX += font.charWidth( SharedData.textBuffer[ charIndex ] );           
                  charIndex++;
                  if ( SharedData.textBuffer[ charIndex ] == '\r')
                  {
                      break;
                  }
               }
            }            
        }    
    }
}
