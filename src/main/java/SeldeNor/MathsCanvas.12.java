package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MathsCanvas extends Canvas implements Runnable {
private TextInputMIDlet midlet;
private MathsCanvas2 state;
 private Timer repaintTimer, timer;
 private boolean started = false;
 private boolean paused = false;
 private int delayTicks;
 private boolean loadPending = false;
 private int answerValue;
 private boolean errorShown = false;
 private int lineCount = 0;
 private boolean answered = false;
 private boolean cursorHidden = false;
 private int savedX;
 private int savedY2;
 private int inputSlot;
 boolean editMode = false;
 static String elementTitle;
static String elementSymbol;
 private boolean answerCorrect = false;
private static char[] charBuffer = new char[500];
private int charIndex;
private int bufferLen;
private int cellIndex2;
private int anchorPos;
 private int drawX;
 private int cellY;
 private static Font font;
private int centerX;
 private int insetY;
 private int arrowInset;
 private int captionY;
 private int anchorIndex = 0;
 private int textLength;
 private int busyCount;
private int bufferOffset;
 private String currentText;
 private int topY;
 private int footerY;
 private int cursorX, cursorY;
 private int footerHeight;
 private int leftMargin = 2;
 private int startY;
 private int visibleRows;
 private String inputText = "";
 private boolean busy = false;
 private int bottomLimit;
 private static boolean answerShown;
 private boolean refreshPending = false;
 private String currentLabel;
private int offsetY = 0;
private int offsetX;
private int visibleCols;
 private int originX;
 private String cursorLabel;
 private int scrollOffset;
private int scrollTarget;
private int columnOffset;
private int addressOffset;
private int savedCursorY;
 private int cellPadding;
 private int caretPos = 1, baseRow = 0; 
 private int visibleRows2 = 2, rowsPerPage = 10,
 column, colIndex2, bodyOffset;
 private double pivotValue;
 private boolean pendingLayout = false;
 private boolean needsRedraw = false;
private int[] lineStarts = new int[200];
 private int backgroundColor = 0xF0F000;
 private int cellWidth, cellHeight;
private static int cellIndex;

// Draws the horizontal scroll bar with its arrows and slider.
private void drawHorizontalScrollBar(Graphics g, int x, int y, int cols, int cur) {
	    g.setColor(0x00F0F0F0); // Area color
	    g.fillRect(0, y, getWidth(), TextInputMIDlet.ArrowR.getHeight()); // Background

	    // Each of the cols steps gets an equal share of the track between the arrows, and half the
	    // leftover pixels becomes bufferLen. Example: width 176, arrows 12 wide, cols 16 gives 152
	    // / 16 = 9 per step, remainder 8, bufferLen 4. cols must be positive.
	    charIndex = (getWidth() - (TextInputMIDlet.ArrowR.getWidth() << 1)) / cols;
	    bufferLen = getWidth() - 2 * TextInputMIDlet.ArrowR.getWidth() - charIndex * cols;  // Remainder
	    bufferLen /= 2;                                             // Left start margin

	    g.setColor(0x00D3DCFF); // Arrow background
	    g.fillRect(0, y, TextInputMIDlet.ArrowR.getWidth(), TextInputMIDlet.ArrowR.getHeight());                 // Left background
	    g.fillRect(getWidth() - TextInputMIDlet.ArrowR.getWidth(), y, TextInputMIDlet.ArrowR.getWidth(), TextInputMIDlet.ArrowR.getHeight()); // Right background

	    g.drawImage(TextInputMIDlet.ArrowL, 0, y, Graphics.LEFT | Graphics.TOP);                 // Left arrow
	    g.drawImage(TextInputMIDlet.ArrowR, getWidth() - TextInputMIDlet.ArrowR.getWidth(), y, Graphics.LEFT | Graphics.TOP); // Right arrow

	    // Slider region
	    int spaceLeft = getWidth() - 2 * TextInputMIDlet.ArrowR.getWidth() - (charIndex * cols + 2 * bufferLen);

	    // spaceLeft is 0 or 1, the odd leftover pixel. The slider is one step plus the whole
	    // remainder wide, so with equally wide arrows and cur = cols - 1 it reaches the right
	    // arrow.
	    g.fillRect(TextInputMIDlet.ArrowL.getWidth() + charIndex * cur + 1, y + 1,
	               spaceLeft + charIndex + 2 * bufferLen - 2,
	               TextInputMIDlet.ArrowR.getHeight() - 3);

	    g.setColor(0x00FFFFFF); // White border
	    g.drawRect(TextInputMIDlet.ArrowL.getWidth() + charIndex * cur + 1, y + 1,
	               spaceLeft + charIndex + 2 * bufferLen - 2,
	               TextInputMIDlet.ArrowR.getHeight() - 3);
	}
	

// Draws the vertical scroll bar with its arrows and slider.
private void drawVerticalScrollBar(Graphics g, int y1, int y2, int steps, int pos) {
    g.setColor(0x00F0F0F0); // light gray area
    g.fillRect(SharedData.screenWidth - TextInputMIDlet.ArrowU.getWidth(), y1,
               TextInputMIDlet.ArrowU.getWidth(), y2 - y1); // background stripe

    // Arrows and slider are drawn only while answerValue is non-zero; otherwise only the
    // background stripe shows. steps must be positive.
    if (answerValue != 0) {
        // Compute usable vertical range inside the stripe
        charIndex = (y2 - y1 - (TextInputMIDlet.ArrowU.getHeight() << 1)) / steps;
        bufferLen = (y2 - y1) - 2 * TextInputMIDlet.ArrowU.getHeight() - charIndex * steps;
        bufferLen /= 2; // center vertically

        drawX = SharedData.screenWidth - TextInputMIDlet.ArrowU.getWidth();
        cellY = y1;

        g.setColor(0x00D3DCFF); // button background color
        g.fillRect(drawX, y1, TextInputMIDlet.ArrowU.getWidth(), TextInputMIDlet.ArrowU.getHeight()); // top background
        g.fillRect(drawX, y2 - TextInputMIDlet.ArrowU.getHeight(), TextInputMIDlet.ArrowU.getWidth(), TextInputMIDlet.ArrowU.getHeight()); // bottom background

        g.drawImage(TextInputMIDlet.ArrowU, drawX, y1, Graphics.LEFT | Graphics.TOP); // up arrow at top
        g.drawImage(TextInputMIDlet.ArrowD, drawX, y2 - TextInputMIDlet.ArrowD.getHeight(), Graphics.LEFT | Graphics.TOP); // down arrow at bottom

        // Calculate slider position inside the scroll track
        anchorPos = (y2 - y1) - (TextInputMIDlet.ArrowU.getHeight() << 1) - (charIndex * steps + 2 * bufferLen);
        // The slider is placed from startY, moving charIndex pixels per pos.
        g.fillRect(drawX + 1, startY + TextInputMIDlet.ArrowU.getHeight() + charIndex * pos + 1,
                   TextInputMIDlet.ArrowU.getWidth() - 2, anchorPos + charIndex + 2 * bufferLen - 2);

        g.setColor(0x00FFFFFF); // white slider outline
        g.drawRect(drawX + 1, startY + TextInputMIDlet.ArrowU.getHeight() + charIndex * pos + 1,
                   TextInputMIDlet.ArrowU.getWidth() - 2, anchorPos + charIndex + 2 * bufferLen - 2);
    }
}

private void advanceCursor(Graphics g) {
	    // Compute current cell index
	    cellIndex = colIndex2 * bodyOffset + column;

	    // The cell index is row * bodyOffset + column. Cells 107 and 108-110 never move, 99-106
	    // jump two rows, and 111-116 move one row with paging.
	    if (cellIndex == 107) {
	        return;
	    } else if (cellIndex >= 99 && cellIndex <= 106) {
	        // These cells advance the cursor by two rows
	        drawX = baseRow * cellWidth + originX;

	        caretPos += 2;
	        colIndex2 += 2;
	        // The old outline is redrawn in the cell's own color to erase the black cursor, and
	        // the black outline is then drawn at the new cursorY.
	        g.setColor(SharedData.colors[cellIndex]);
	        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);

	        cursorY += 2 * cellHeight;

	        drawX = baseRow * cellWidth + originX;
	        g.setColor(0);
	        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
	        return;
	    } else if (cellIndex >= 108 && cellIndex <= 110) {
	        // No movement from these cells
	        return;
	    } else if (cellIndex >= 111 && cellIndex <= 116) {
	        caretPos++;
	        if (caretPos > rowsPerPage) {
	            // End of page: repaint the grid and move to column 3
	        	cellIndex=148;
	            column = 0;
	            colIndex2++;
	            paintGrid(g);
	            column = 3;
	            return;
	        }
	        colIndex2++;
	        drawX = baseRow * cellWidth + originX;
	        g.setColor(SharedData.colors[cellIndex]);
	        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
	        cursorY += cellHeight;

	        drawX = baseRow * cellWidth + originX;
	        g.setColor(0);
	        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
	        return;
	    }

	    // Normal advance within same column
	    if (colIndex2 >= 8) {
	        // Ordinary cells cannot move below row 8.
	        return;
	    }
	    caretPos++;
	    if (caretPos > rowsPerPage) {
	        colIndex2++;
	        paintGrid(g);
	        // At the page end the grid is repainted for the new row, and caretPos returns to
	        // rowsPerPage so the cursor stays on the bottom row.
	        caretPos--;
	        return;
	    }
	    colIndex2++;
	    drawX = baseRow * cellWidth + originX;
	    g.setColor(SharedData.colors[cellIndex]);
	    g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
	    cursorY += cellHeight;

	    drawX = baseRow * cellWidth + originX;
	    g.setColor(0);
	    g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
	    cellIndex = colIndex2 * bodyOffset + column;
	}
private void startEdit(Graphics g) {
    if (editMode) {
        // Saves the grid cursor's y and erases its black outline, then restores the text cursor
        // saved in layoutAndPaint.
        savedCursorY = cursorY;
        cursorHidden = false;

        cellIndex = colIndex2 * bodyOffset + column;
        drawX = baseRow * cellWidth + originX;
        g.setColor(SharedData.colors[cellIndex]);
        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);

        leftMargin = font.stringWidth(cursorLabel);

        needsRedraw = false;

        cursorX = savedX;
        cursorY = savedY2;
    }
}
private void moveCursorBack(Graphics g) {
    // While editing, backward moves are ignored unless cursorHidden is set.
    if (editMode && !cursorHidden) return;

    cellIndex = colIndex2 * bodyOffset + column;

    // Special jumps
    if (cellIndex == 19) {
        // Cells 19, 30-34 and 56-65 hand over to text editing instead of moving up.
        startEdit(g);
        return;
    } else if (cellIndex >= 30 && cellIndex <= 34) {
        startEdit(g);
        return;
    } else if (cellIndex >= 56 && cellIndex <= 65) {
        startEdit(g);
        return;
    } else if (cellIndex >= 129 && cellIndex <= 142) {
        // Step back by 1 or 2 depending on group
        drawX = baseRow * cellWidth + originX;
        g.setColor(SharedData.colors[cellIndex]);
        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);

        // Cells 129-134 step back one row and 135-142 step back two. caretPos, colIndex2 and
        // cursorY all move by the same count.
        if (cellIndex >= 129 && cellIndex <= 134) {
            colIndex2--;
            caretPos--;
            cursorY -= cellHeight;
        } else {
            cellIndex = 108;
            colIndex2 -= 2;
            caretPos -= 2;
            cursorY -= 2 * cellHeight;
        }

        drawX = baseRow * cellWidth + originX;
        g.setColor(0);
        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
        return;
    }

    // Default backward move
    caretPos--;
    colIndex2--;

    // Past the top visible row: at row 0 the move is undone and editing starts; otherwise the grid
    // is repainted and caretPos goes back to 1.
    if (caretPos < 1) {
        if (colIndex2 < 0) {
            colIndex2++;
            caretPos++;
            startEdit(g);
            return;
        }
        paintGrid(g);
        caretPos++;
        return;
    }

    cellIndex = colIndex2 * bodyOffset + column;

    drawX = baseRow * cellWidth + originX;
    g.setColor(SharedData.colors[cellIndex]);
    g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
    cursorY -= cellHeight;

    drawX = baseRow * cellWidth + originX;
    g.setColor(0);
    g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
}
/**
 * Reads the cellIndex field, so callers set it first. Cell 0 is drawable because the excluded
 * ranges start above 0.
 */
private boolean isDrawableCell() {
    int code;
    return !((code = cellIndex) > 0  && code <  17
           || code > 19  && code <  30
           || code > 37  && code <  48
           || code > 116 && code <= 125
           || code >= 144 && code <= 146
           || code >= 126 && code <= 128
           || code == 161
           || code == 143);
}
private void initColors() {
	
		int i;
		
		int base = 0;
		
		 // All 162 entries start red, and the loops below overwrite groups with index = row * 18 +
		 // column. colors must hold at least 162 entries.
		 for (charIndex = 0; charIndex < 162; charIndex++) {
		        SharedData.colors[charIndex] = 0xFF0000; //red background
		    }
		// first two columns
		for (i = 0; i <= 6; i++) {
		    base = i * 18;
		    SharedData.colors[base]     = 0xFFCCFF; // Rosa
		    SharedData.colors[base + 1] = 0xFFCCFF; // Rosa
		}
		

		for (i = 1; i <= 5; i++) {
		    base = i * 18 + 12;
		    SharedData.colors[base]     = 0x00F0F0F0; // light grey
		    SharedData.colors[base + 1] = 0x00F0F0F0;
		    SharedData.colors[base + 2] = 0x00F0F0F0;
		    SharedData.colors[base + 3] = 0x00F0F0F0;
		    SharedData.colors[base + 4] = 0x00F0F0F0;
		}

		// column 18
		for (i = 0; i <= 5; i++) {
		    SharedData.colors[i * 18 + 17] = 0x00FF00; // Verde
		}

		// Rows 3-6, columns 2-11, with no overlap with the grey columns 12-16. Row 3 covers
		// indices 56-65.
		for (i = 3; i <= 6; i++) {
		    base = i * 18 + 2;
		    SharedData.colors[base]     = 0x00F0F000; // yellow
		    SharedData.colors[base + 1] = 0x00F0F000;
		    SharedData.colors[base + 2] = 0x00F0F000;
		    SharedData.colors[base + 3] = 0x00F0F000;
		    SharedData.colors[base + 4] = 0x00F0F000;
		    SharedData.colors[base + 5] = 0x00F0F000;
		    SharedData.colors[base + 6] = 0x00F0F000;
		    SharedData.colors[base + 7] = 0x00F0F000;
		    SharedData.colors[base + 8] = 0x00F0F000;
		    SharedData.colors[base + 9] = 0x00F0F000;
		}

		// Lignes 7-8 : 3 - 16
		for (i = 7; i <= 8; i++) {
		    // Rows 7-8, columns 3-16, which covers indices 129-142 and 147-160.
		    base = i * 18 + 3;
		    SharedData.colors[base]      = 0x00D3DCFF;
		    SharedData.colors[base + 1]  = 0x00D3DCFF;
		    SharedData.colors[base + 2]  = 0x00D3DCFF;
		    SharedData.colors[base + 3]  = 0x00D3DCFF;
		    SharedData.colors[base + 4]  = 0x00D3DCFF;
		    SharedData.colors[base + 5]  = 0x00D3DCFF;
		    SharedData.colors[base + 6]  = 0x00D3DCFF;
		    SharedData.colors[base + 7]  = 0x00D3DCFF;
		    SharedData.colors[base + 8]  = 0x00D3DCFF;
		    SharedData.colors[base + 9]  = 0x00D3DCFF;
		    SharedData.colors[base + 10] = 0x00D3DCFF;
		    SharedData.colors[base + 11] = 0x00D3DCFF;
		    SharedData.colors[base + 12] = 0x00D3DCFF;
		    SharedData.colors[base + 13] = 0x00D3DCFF;
		}
	}


final void requestRepaint() {
	    // ask for repaint from any thread; it will paint later on the UI thread
	    repaint();
	}


private void loadText(String screen, int tick) {

	    FrameClock.reset();

	    textLength = screen.length();
	    screen.getChars(0, textLength, SharedData.screenChars, 0);

	    // Char 12 ('\f') ends the text for the scanning loops, so screenChars needs room for
	    // length + 1.
	    SharedData.screenChars[textLength] = (char) 12;

	    ScreenNavigator.show(midlet, this, tick, SharedData.screenIds[MathsCanvas2.selectedIndex]);

	}
private void showTextPrompt(Graphics g) {
    // Build the text for this level and show it.

    needsRedraw = true;
    answerShown = false;
    pendingLayout = true;

    currentText = AxisDrawer.build();
    loadText(currentText, 0xFF0000);
}

private void drawStartScreen(Graphics g) {
    // Shows the graph when the current symbol and title match, else the current screen.
 
    onReset();
    // equals gives false when elementSymbol or elementTitle is null, so the current screen is
    // drawn instead. currentSymbol and currentTitle themselves must not be null.
    if (SharedData.currentSymbol.equals(MathsCanvas.elementSymbol) && SharedData.currentTitle.equals(MathsCanvas.elementTitle)) {
        SharedData.activeSet = SharedData.defaultSet;
        SharedData.useDefault = true;
        GraphRenderer.render(g, state, this);
    } else {
        SharedData.useDefault = false;
        drawCurrent(g);
    }
}

private void wrapLine(Graphics g) {

	    String firstHalf = "";
	    // Index 0 of each lines entry is the leading tab set when lines are cleared. The text
	    // starts at index 1 and must end with '\f', or charAt runs past the end and throws.
	    charIndex = 1;

	    // Collect the cell's text up to form feed
	    while (SharedData.lines[cellIndex].charAt(charIndex) != '\f') {
	        firstHalf = firstHalf + SharedData.lines[cellIndex].charAt(charIndex);
	        charIndex++;
	    }

	    // Convert the text to char[] for clipboard
	    textLength = firstHalf.length();
	    firstHalf.getChars(0, textLength, charBuffer, 0);
	    // Char 10 only marks the end for the copy loop below, so cell text must not contain it.
	    charBuffer[textLength] = (char) 10;

	    cellIndex2 = 0;
	    charIndex  = 0;
	    int savedPos = SharedData.bufferPos; // cursor position, advanced past the inserted text

	    if (answerCorrect) drawCursor(g);

	    // Copy the text to clipboard
	    for (; charBuffer[charIndex] != (char) 10; charIndex++, cellIndex2++, savedPos++) {
	        SharedData.clipboard[cellIndex2] = charBuffer[charIndex];
	        cursorX += font.charWidth(charBuffer[charIndex]);
	    }

	    // From bufferPos + 1 the loop below appends the rest of the line to clipboard after the
	    // cell text. The paste then writes everything back from that same index, so the cell text
	    // is inserted just after the cursor. Example: screenChars "abcd\f" with bufferPos 1 and
	    // cell text "xy" gives "abxycd\f" and bufferPos 3, on the 'y'.
	    charIndex = SharedData.bufferPos + 1;
	    bufferLen = charIndex;

	    // Append the rest of the screen text after the cursor
	    while (SharedData.screenChars[charIndex] != '\f') {
	        SharedData.clipboard[cellIndex2] = SharedData.screenChars[charIndex];
	        cellIndex2++;
	        charIndex++;
	    }
	    SharedData.clipboard[cellIndex2] = SharedData.screenChars[charIndex]; // keep terminator

	    // Paste clipboard back into screenChars
	    for (charIndex = 0; SharedData.clipboard[charIndex] != '\f'; charIndex++, bufferLen++) {
	        SharedData.screenChars[bufferLen] = SharedData.clipboard[charIndex];
	    }
	    SharedData.screenChars[bufferLen] = SharedData.clipboard[charIndex]; // keep terminator
	    SharedData.bufferPos = savedPos;

	    // If the line is too wide, shift the start of the current line left
	    if (cursorX > getWidth()) {
	        lineStarts[bufferOffset] -= centerX;
	        g.setColor(backgroundColor);
	        g.fillRect(leftMargin, cursorY, getWidth(), font.getHeight());
	    }

	    drawCurrentLine2(g);
	}
private void drawCurrentLine2(Graphics g) {
	    // First clear the line from x = leftMargin, y = cursorY
	    g.setColor(this.backgroundColor);
	    g.fillRect(leftMargin, this.cursorY, getWidth(), font.getHeight());

	    // Walk back from current position to the nearest line start (carriage return or tab)
	    cellIndex2 = SharedData.bufferPos;
	    // A char 13 or 9 must come before bufferPos. Otherwise the index drops below zero and the
	    // array access throws.
	    while (SharedData.screenChars[cellIndex2] != 13 && SharedData.screenChars[cellIndex2] != 9) {
	        cellIndex2--;
	    }
	    cellIndex2++;

	    g.setColor(0);
	    g.setClip(leftMargin, this.cursorY, getWidth(), font.getHeight());

	    drawX = this.lineStarts[this.bufferOffset];

	    // Draw the line up to its end, noting the cursor x
	    while (SharedData.screenChars[cellIndex2] != 13 && SharedData.screenChars[cellIndex2] != 12) {
	        g.drawChar(SharedData.screenChars[cellIndex2], drawX, this.cursorY, Graphics.LEFT | Graphics.TOP);
	        drawX += font.charWidth(SharedData.screenChars[cellIndex2]);
	        // cursorX ends at the right edge of the character at bufferPos, so the caret sits
	        // after that character.
	        if (cellIndex2 == SharedData.bufferPos) {
	            cursorX = drawX;
	        }
	        cellIndex2++;
	    }
	    // Restores the full-canvas clip that the line drawing narrowed.
	    g.setClip(0, 0, getWidth(), getHeight());
	}
/**
 * Any exception while drawing the hourglass is swallowed so painting continues.
 */
private void drawHourglass(Graphics g) {
    try {
        // Center the image horizontally above the answer area
        g.drawImage(TextInputMIDlet.hourglass,
                (getWidth() - TextInputMIDlet.hourglass.getWidth()) / 2,
                SharedData.bottomY - 3*font.getHeight(),
                Graphics.LEFT | Graphics.TOP);
    } catch (Exception e) {
       
    }
}


private void drawSelection(Graphics g) {
    // Outline the currently selected cell on the grid.

    cellIndex = colIndex2 * bodyOffset + column;

    drawX = baseRow * cellWidth + originX;
    g.setColor(0);
    g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
}
private void drawBoard(Graphics g) {
    // Draw the maths grid, the horizontal scroll bar, and the hint or status line.

    g.setClip(0, startY, SharedData.screenWidth, SharedData.screenHeight);
    g.setColor(0x00FFFFFF);
    g.fillRect(0, startY, SharedData.screenWidth, SharedData.screenHeight);

    g.setColor(0x00D3DCFF);
    // While busy or answered, drawing starts baseRow columns earlier and offsetY keeps its
    // previous value.
    if (busy||answered) drawCells(g, column - baseRow);
    else  drawCells(g, column);

   

    if (!(busy||answered)) {
        offsetY = column;
    }

    if (offsetY <= 0) offsetY = 0;

   
	// The horizontal bar always has 16 steps, is positioned by offsetY and sits just below the
	// grid.
	drawHorizontalScrollBar(g, 0,
        topY + rowsPerPage * cellHeight, 16, offsetY);
 if (editMode) {
    	HintDrawer.draw(g, SharedData.hints[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());
}else	drawStatus(g);

}
private void drawCells(Graphics g, int col) {
	    g.setFont(font);
	    int row = 0;
	    bufferLen = col;

	    g.setColor(0xFF0000); // red background

	    // start from bottom visible row
	    captionY = startY;
	    // captionY ends on the bottom row at startY + (rowsPerPage - 1) * cellHeight. Example: 20
	    // + 9 * 20 = 200 for 10 rows of 20 pixels.
	    for (charIndex = 1; charIndex < rowsPerPage; charIndex++)
	        captionY += cellHeight; // bottom row Y position

	    // The bottom row shows startRow and the rows above count down from it. When caretPos
	    // equals rowsPerPage, row colIndex2 is at the bottom.
	    int startRow = colIndex2 + Math.abs(caretPos - rowsPerPage); 

	    // row counts grid columns across (x = row * cellWidth + originX), visibleRows2 of them,
	    // and col advances by one for each.
	    while (row < visibleRows2) {
	        bufferLen = 0;
	        anchorPos = startRow;
	        cellY = captionY;

	        while (bufferLen < rowsPerPage) {
	            cellIndex = anchorPos * bodyOffset + col;
				// Outside edit mode the grid cursor's y is taken from the row being drawn.
				if(!editMode&&anchorPos==colIndex2)cursorY=cellY;
	            
	           

	            if (isDrawableCell()) {
	                drawX = row * cellWidth + originX;
	                g.setColor(SharedData.colors[cellIndex]);
	                g.fillRect(drawX, cellY + 1, cellWidth - 2, cellHeight - 2);

	                g.setColor(0);
	                drawX++;
	                charIndex = 1;
	                while (SharedData.lines[cellIndex].charAt(charIndex) != 12) {
	                    g.drawChar(SharedData.lines[cellIndex].charAt(charIndex),
	                               drawX, cellY + 1, Graphics.LEFT | Graphics.TOP);
	                    drawX += font.charWidth(SharedData.lines[cellIndex].charAt(charIndex));
	                    charIndex++;
	                }
	            }

	            cellY -= cellHeight;
	            anchorPos--;
	            bufferLen++;
	        }

	        row++;
	        col++;
	    }
	}
private void startTimer() {
    anchorIndex = 0;

    // Cancel the previous timer if it exists
    if (repaintTimer != null) {
        // Cancelling the old timer first keeps a single RepeatTask running.
        repaintTimer.cancel();
    }
    
	synchronized (this) {
	            // The new task first runs after 100 ms and then every 100 ms.
	            repaintTimer = new Timer();
	            // Schedule every 100 ms
	            repaintTimer.scheduleAtFixedRate(new RepeatTask(this), 100, 100);
	}
}


private void layoutAndPaint(Graphics g) {
    // Reset the clip to the full screen.

    g.setClip(0, 0, this.getWidth(), this.getHeight());

    SharedData.fontHeight = font.getHeight();  

    topY = SharedData.fontHeight; 
    footerY = this.getHeight() - font.getHeight();
    visibleRows = (short) (this.getHeight() / font.getHeight());
    // Two font rows are held back. Example: a 320-pixel canvas with a 16-pixel font gives 20 rows
    // and a visibleHeight of 288.
    SharedData.visibleHeight = (visibleRows - 2) * font.getHeight();
    bottomLimit = this.getHeight() - 2 * font.getHeight();

    g.setFont(font);

    // The flags are checked in this order and the first one set wins: result or graph, then init,
    // then label, then selection.
    if (SharedData.resultFlag || SharedData.graphFlag) {
        if (SharedData.graphFlag)
            currentLabel = SharedData.labelsA[MathsCanvas2.selectedIndex];
        else
            currentLabel = SharedData.labelsB[MathsCanvas2.selectedIndex];
        initScreen(g);
        needsRedraw = false;
        return;
    }

    if (SharedData.initFlag) {
        SharedData.modified = true;
        needsRedraw = true;

        // Clear the working screen.
        for (int i = 0; i < 498; i++) {
            // Each line becomes a tab followed by '\f', which the readers treat as empty text
            // starting at index 1.
            SharedData.lines[i] = "";
            SharedData.lines[i] += '\t';
            SharedData.lines[i] += '\f';
        }
        initLayout2(g);
        clearAllValues();
        SharedData.sequence = 0;

        processModeA(g);
        drawSelectedCell(g);
        return;
    }

    if (SharedData.labelFlag) {
        currentLabel = SharedData.labels[MathsCanvas2.selectedIndex];
        initScreen(g);
        needsRedraw = false;
        return;
    }

    if (SharedData.selectionFlag) {
        offsetY = 0;
        needsRedraw = true;

        if (editMode) {
        	
        	computeBottomY();
            SharedData.modified = true;
            cursorHidden = false;
            resetBuffers(g);

            needsRedraw = false;

            // Save the current cursor position.
            savedX = cursorX;
            savedY2 = cursorY;

            cursorY = font.getHeight();
            savedCursorY = font.getHeight();
            initLayout(g);
            MathsCanvas2.draw(g);

            HintDrawer.draw(g, SharedData.hints[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());

            cursorX = savedX;
            cursorY = savedY2;
        } else {
        	
           

            // Outside edit mode the grid cursor returns to the top-left cell with caretPos 1.
            colIndex2 = 0;
            column = 0;
            baseRow = 0;
            caretPos = 1;
            
            savedCursorY=cellHeight;
         

            initLayout(g);
            drawX = baseRow * cellWidth + originX;
            g.setColor(0);
            g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
        }
    }
}
}
