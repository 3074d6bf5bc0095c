package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;
import unnamed.Registry;

public final class MathsCanvas extends Canvas implements Runnable
{
    private TextInputMIDlet midlet;
    private DeviceKeys editor;

    private Timer timer;
    private Timer repaintTimer;

    private boolean started = false;
    private boolean messageShown = false;
    private boolean inputLocked = false;
    private int stateCounter = 0;
    private boolean savedMenu = false;
    private boolean pauseRepaint = false;
    private boolean cursorOn = false;
    private boolean repaintPending = false;

    private int charIndex;
    private int offsetY;
    private int drawX;
    private int drawY;
    private int originY;
    private static Font font;
    private int viewX;
    private int viewY;
    private int viewHeight;
    private int captionY;
    private int[] cellStates = new int[200];
    private int winWidth;
    private int caretX;
    private String currentText;
    private String keyLabel = "LLL";
    private int cursorX;
    private int cursorY;
    private int columnCount;
    private int barY;
    private int leftMargin = 2;
    private int startY;
    private boolean aborted = false;
    private String currentLabel;
    private boolean dragging = false;
    private int originX;
    private int gridY;
    private boolean drawn = false;
    private boolean gridShown = false;
    private boolean aborted2 = false;
    private int levelCount = 1;
    private int delayTicks;
    private int savedY;
    private boolean cursorVisible = false;
    private int caretPos = 1;
    private int baseRow = 0;
    private int visibleRows2 = 2;
    private int visibleRows = 10;
    private int column;
    private int colIndex2;
    private int bodyOffset;
    private double lastValue;
    private int linesDrawn;
    private boolean errorShown = false;
    private boolean needsRedraw = false;
    private int[] lineStarts = new int[200];
    private boolean busy2 = false;
    private int lineCount;
    private int backgroundColor = 0xf0f000;
    private boolean drawing = false;
    private int cellWidth;
    private static int cellIndex;

    /**
     * The previous header text is kept in keyLabel, and its width is blanked before the new text
     * is drawn. The initial "LLL" gives the first call a width to clear.
     */
    private void drawHeader4(Graphics g)
    {
        g.setFont(font);
        int w = g.getFont().stringWidth(currentLabel);
        int w2 = g.getFont().stringWidth(keyLabel);
        int h = g.getFont().getHeight();

        Registry.getInstance().fillRegion(g, w, 0, w2, h);

        currentText = "";
        // Row and column are shown 1-based, so colIndex2 0 and column 4 display as "1:5".
        currentText += Integer.toString(colIndex2+1);  //get row number
        currentText += ':';
        currentText += Integer.toString(column+1);

        g.setColor(0xffffff);
        int x = g.getFont().stringWidth(currentLabel);
        int y = 0;
        g.drawString(currentText, x, y, 20);
        keyLabel = currentText;
    }

    private void drawModeLabel(Graphics g) 
    {
        g.setClip(0, 0, getWidth(), getHeight());
        // Label priority: aborted2, then dragging, then useRandomValues (empty label), then
        // polynomial order. namedColumns or singleHeader blank the label whatever the mode.
        if(aborted2)
        {
          currentText = "NonLin:";
          currentText += Integer.toString(gridY);
        }
        else if(dragging)
        {
          currentText = "MultiLin:";
          currentText += Integer.toString(bodyOffset);
        }
        else if(SharedData.useRandomValues){
            currentText = "";
        }else
        {
          currentText = "PolyOrd:";
          currentText += Integer.toString(levelCount);
        }
        String s = null;
        if(SharedData.namedColumns || SharedData.singleHeader)
        {
          currentText = "";
          s = "";
        }
        else
          s = currentText;
        HintDrawer.drawLabels(g, currentLabel, s, 0);
    }

    /**
     * List text uses the same layout as cells: it starts at index 1, '\r' ends a line and '\f'
     * ends the text. lineCount is 1 plus the number of '\r' found.
     */
    private void layoutLines(Graphics graphics)
    {
        lineCount = 1;
        if(SharedData.listText[1] != '\f'){
          int i = 1;
          do
          {
            if(SharedData.listText[i] == '\r'){
              lineCount++;
            } 
            i++;
          }while(SharedData.listText[i] != '\f');
        }

        backgroundColor = 0xf0f000;
        // Lines stop two font heights above the bottom of the canvas.
        SharedData.listBottom = getHeight() - 2 * font.getHeight();
        drawY = startY;
        SharedData.listPos = 1;


        if(!SharedData.hideNumbers)
        {
          graphics.setColor(0);
          graphics.drawString(new StringBuffer().append(Integer.toString(1)).append(". ").toString(), 0, startY, 20);
          graphics.setColor(backgroundColor);
          graphics.fillRect(leftMargin, startY, getWidth(), font.getHeight());
        }
        graphics.setColor(0);
        drawX = leftMargin;
        if(SharedData.listText[SharedData.listPos] != '\r')
        {
          while(SharedData.listText[SharedData.listPos] != '\f')
          {
            graphics.drawChar(SharedData.listText[SharedData.listPos], drawX, drawY, 20);
            drawX += font.charWidth(SharedData.listText[SharedData.listPos]);
            SharedData.listPos++;
            if(SharedData.listText[SharedData.listPos] == '\r')
              break;
          }
        }
        int lineY;
        int k;
        if(SharedData.listText[SharedData.listPos] == '\r')
        {
            SharedData.listPos++;
            drawY = lineY = startY + (font.getHeight() + SharedData.lineSpacing);
            linesDrawn++;
            k = 1;
        }
        else
        {
            lineY = drawY;
            k = 0;
        }
        if(SharedData.listText[SharedData.listPos] != '\f')
        {
            while(lineY < SharedData.listBottom)
            {
                if(!SharedData.hideNumbers)
                {
                    graphics.setColor(0);
                    graphics.drawString(new StringBuffer().append(Integer.toString(k + 1)).append(". ").toString(), 0, startY + k * (font.getHeight() + SharedData.lineSpacing), 20);
                }
                graphics.setColor(0xffffff);
                graphics.fillRect(leftMargin, startY + k * (font.getHeight() + SharedData.lineSpacing), getWidth(), font.getHeight());
                graphics.setColor(0);
                drawX = leftMargin;
                if(SharedData.listText[SharedData.listPos] != '\r')
                {
                    while(SharedData.listText[SharedData.listPos] != '\f')
                    {
                        graphics.drawChar(SharedData.listText[SharedData.listPos], drawX, drawY, 20);
                        drawX += font.charWidth(SharedData.listText[SharedData.listPos]);
                        SharedData.listPos++;
                        if(SharedData.listText[SharedData.listPos] == '\r')
                            break;
                    }
                }
                if(SharedData.listText[SharedData.listPos] == '\r')
                    SharedData.listPos++;
                k++;
                // Line k sits at startY + k*(fontHeight + lineSpacing); with startY 20, height 14
                // and spacing 2, line 3 is at 20 + 3*16 = 68.
                drawY = lineY = startY + k * (font.getHeight() + SharedData.lineSpacing);
                linesDrawn++;
                if(SharedData.listText[SharedData.listPos] == '\f')
                    break;
            }
        }
        cursorX = leftMargin;
        cursorY = startY;
        SharedData.listPos = 0;
        caretX = leftMargin;
        SharedData.listPos = 0;
        drawing = true;
        int x1 = leftMargin;
        int[] lineX = lineStarts;
        int[] states = cellStates;
        int i1 = 0;
        do
        {
            lineX[i1] = x1;
            states[i1] = 0;
            i1++;
        } while(i1 < 199);
        winWidth = 0;
    }

    private void startQuestion(Graphics graphics)
    {
        aborted2 = true;
        bodyOffset = 5;
        dragging = false;
        int i;
        // winWidth 0, 1 or 2 maps to gridY 1, 2 or 3; any other value leaves gridY as it was.
        if((i = winWidth) == 0)
            gridY = 1;
        else
        if(i == 1)
            gridY = 2;
        else
        if(i == 2)
            gridY = 3;
        drawing = false;
        SharedData.selecting = false;
        gridShown = false;
        // Reset before the title is read and the grid drawn, so drawGrid sees the restored origin
        // and cursor.
        resetState();
        currentLabel = SharedData.tableTitles[MathsCanvas2.selectedIndex];
        drawGrid(graphics);
        // White is set only after drawGrid, so cursor erasing uses the grid background from here
        // on.
        backgroundColor = 0xffffff;
    }

    private void resetState()
    {
        baseRow = 0;
        caretPos = 1;
        column = 0;
        colIndex2 = 0;
        cursorX = originX;
        // Margin and top come from delayTicks and savedY, and the cursor is put back at that
        // top-left cell.
        leftMargin = delayTicks ;
        int i = savedY ;
        startY= i;
        cursorY= i;
        SharedData.editMode = false;
    }

    private int countRows(int i)
    {
        i = 0;
        do
        {
            if(Double.isNaN(cellValue(i, 0)))
                break;
            i++;
        } while(i < 20);
        return i;
    }

    private int countColumns(int i)
    {
        columnCount = 0;
        i = 0;
        do
        {
            if(Double.isNaN(cellValue(0, i)))
                break;
            // A column whose first cell is filled but which has a gap in the first barY rows makes
            // the whole count 0, so a ragged table fails the later size check.
            for(int l = 0; l < barY; l++)
                if(Double.isNaN(cellValue(l, i)))
                    return 0;

            columnCount++;
            i++;
        } while(i < 20);
        return columnCount;
    }

    private boolean validateTable(Graphics graphics)
    {
        saveStrings();
        columnCount = 0;
        barY = 0;
        buildValueStrings();
        int i = 0;
        // Rows are counted first because countColumns reads barY to check every row of each
        // column.
        barY = i = countRows(i);
        int j = 0 ;
        columnCount = j = countColumns(j);
        // The table must be square with at least 2 columns; for example 3 rows and 3 columns pass,
        // while 3 rows and 2 columns, or a single cell, show the size error.
        if(j != i || j <= 1)
        {
            needsRedraw = true;
            errorShown = true;
            // restoreStrings runs on every exit after saveStrings, so the cell texts are back as
            // they were whether or not validation passes.
            restoreStrings();
            messageShown = true;
            currentText = new StringBuffer().append("\t").append(SharedData.sizeErrorTitle[MathsCanvas2.selectedIndex]).append('\r').append(SharedData.sizeErrorText[MathsCanvas2.selectedIndex]).append('\r').append(SharedData.errorFooter[MathsCanvas2.selectedIndex]).append('\f').toString();
            loadText(currentText, 0xff0000);
            return false;
        }else
        {
            columnCount = 0;
            barY = 0;
            // The coefficient strings are rebuilt and counted again; their column count must equal
            // the value table's width, or the mismatch message is shown.
            buildCoefficientStrings();
            barY = countRows(barY);
            columnCount = countColumns(columnCount);
            if(columnCount != j)
            {
                needsRedraw = true;
                errorShown = true;
                restoreStrings();
                messageShown = true;
                currentText = new StringBuffer().append("\t").append(SharedData.mismatchTitle[MathsCanvas2.selectedIndex]).append('\r').append(SharedData.mismatchText[MathsCanvas2.selectedIndex]).append('\r').append(SharedData.errorFooter[MathsCanvas2.selectedIndex]).append('\f').toString();
                loadText(currentText, 0xff0000);
                return false;
            }
            restoreStrings();
            return true;
        }
    }

    private boolean checkTable(Graphics graphics)
    {
        saveStrings();
        columnCount = 0;
        barY = 0;
        buildValueStrings();
        int i = 0;
        // Same size check as validateTable, but without the second pass over coefficient strings.
        barY = i = countRows(0);
        columnCount = countColumns(0);
        if(columnCount != i || columnCount <= 1)
        {
            needsRedraw = true;
            errorShown = true;
            restoreStrings();
            messageShown = true;
            currentText = new StringBuffer().append("\t").append(SharedData.sizeErrorTitle[MathsCanvas2.selectedIndex]).append('\r').append(SharedData.sizeErrorText[MathsCanvas2.selectedIndex]).append('\r').append(SharedData.errorFooter[MathsCanvas2.selectedIndex]).append('\f').toString();
            loadText(currentText, 0xff0000);
            return false;
        } else
        {
            restoreStrings();
            return true;
        }
    }
    /**
     * Cell text is stored from index 1 up to a '\f' terminator, with index 0 skipped; index = y *
     * bodyOffset + x + 1, so with bodyOffset 5 the cell x=2, y=3 is entry 3*5+2+1 = 18. An empty
     * cell yields NaN, and the text must hold a '\f' or charAt runs past the end.
     */
    private double cellValue(int x, int y){
        cellIndex = y * bodyOffset + x + 1;
        currentText = "";
        // A '\f' at index 1 means an empty cell, so the do-while, which reads before it tests, is
        // skipped.
        if(SharedData.cellText[cellIndex].charAt(1) != '\f')
        {
          int i = 1;
          do
          {
            // This overwrites the shared currentText field and the static cellIndex, so a caller
            // cannot hold on to either across this call.
            currentText = new StringBuffer().append(currentText).append(SharedData.cellText[cellIndex].charAt(i)).toString();
            i++;
          } while(SharedData.cellText[cellIndex].charAt(i) != '\f');
        }

        if(currentText.equals(""))
          return lastValue = Double.NaN;
        else
          return lastValue = Double.parseDouble(currentText);
    }

    /**
     * Reads column 0 of row xf; x is not used.
     */
    private double readRowHeader(int x, int xf) /*read the first number from current row*/{
        cellIndex = xf * bodyOffset + 1;   
        currentText = "";
        if(SharedData.cellText[cellIndex].charAt(1) != '\f') {
          int i = 1;
          do
          {
            currentText = new StringBuffer().append(currentText).append(SharedData.cellText[cellIndex].charAt(i)).toString();
            i++;
          } while(SharedData.cellText[cellIndex].charAt(i) != '\f');
        }

        if(currentText.equals(""))
          return lastValue = Double.NaN;
        else
          return lastValue = Double.parseDouble(currentText);
    }

    private void drawAxisLabels(Graphics graphics)
    {
        int firstColumn = column;
        int y = startY - font.getHeight() ;
        captionY = y;
        graphics.setClip(0, y, getWidth(), font.getHeight());
        graphics.setColor(0xffffff);
        graphics.fillRect(0, captionY + 1, getWidth(), font.getHeight());
        graphics.setColor(0);
        int labelColumn = firstColumn;
        int slot;

        if(column == 0) {
            labelColumn++;
            int left = originX;
            int right = left + cellWidth;
            if(dragging) {
                graphics.drawString("y", left + (right - left) / 2, captionY, 20);
            } else
            if(SharedData.namedColumns) {
                graphics.drawString(new StringBuffer().append(SharedData.columnPrefix[MathsCanvas2.selectedIndex]).append("1").toString(), left + (right - left) / 2, captionY, 20);
            } else
            if(!SharedData.singleHeader) {
                graphics.drawString("x", left + (right - left) / 2, captionY, 20);
            }
            slot = 1;
        } else{
            slot = 0;
        }
        graphics.setColor(0);
        if(SharedData.singleHeader) {
            graphics.drawString(SharedData.headerText[MathsCanvas2.selectedIndex], (SharedData.screenWidth - font.stringWidth(SharedData.headerText[MathsCanvas2.selectedIndex])) / 2, captionY, 20);
        }

        for(int col = labelColumn; col < bodyOffset; col++) {
            // When hideExtraColumns is set and aborted is false, no label is drawn in this loop,
            // leaving only the first-column label.
            if(!aborted & SharedData.hideExtraColumns)
                break;
            int left = slot * cellWidth + originX;
            int right = left + cellWidth;
            if(dragging) {
                graphics.drawString(new StringBuffer().append("x").append(Integer.toString(col)).toString(), left + (right - left) / 2, captionY, 20);
            } else
            if(SharedData.namedColumns) {
                graphics.drawString(new StringBuffer().append(SharedData.columnPrefix[MathsCanvas2.selectedIndex]).append(Integer.toString(col + 1)).toString(), left + (right - left) / 2, captionY, 20);
            } else
            if(!SharedData.singleHeader) {
                graphics.drawString(new StringBuffer().append("y").append(Integer.toString(col)).toString(), left + (right - left) / 2, captionY, 20);
            }
            slot++;
        }

        graphics.setColor(0xff0000);
        // position of the current row within its page
        int offset = colIndex2 + 1;
        // Subtracts a page of visibleRows until the value is no longer positive; it is 0 exactly
        // when the 1-based row ends a page.
        if(offset > 0){
            do
                offset -= visibleRows;
            while(offset > 0);
        }
        // captionY becomes the top of the bottom visible row: with 10 rows of height 14 that is
        // startY + 126.
        captionY = startY;
        for(int m = 1; m < visibleRows; m++)
            captionY += font.getHeight();

        if(offset != 0)
            Math.abs(offset);
        // The rows are drawn from firstRow upwards, so firstRow is the bottom row of the page
        // shown.
        int firstRow = colIndex2 + Math.abs(caretPos - visibleRows);

        // cells are drawn from the bottom row upwards
        for(int c = 0; c < visibleRows2; c++) {
            int row = firstRow;
            int cellY = captionY;
            drawY = captionY;
            for(int k = 0; k < visibleRows; k++) {
                int left = c * cellWidth + originX;
                int right = left + cellWidth;
                cellIndex = row * bodyOffset + firstColumn + 1;
                // The clip starts one pixel inside the cell so the grid line on its left is not
                // painted over, and it keeps long text inside its cell.
                graphics.setClip(left + 1, cellY, right - left - 1, font.getHeight());
                drawX = SharedData.cellOffsetX[cellIndex] + c * cellWidth + originX;
                graphics.setColor(0);
                if(SharedData.cellText[cellIndex].charAt(1) != '\f') {
                    int j2 = 1;
                    do {
                        graphics.drawChar(SharedData.cellText[cellIndex].charAt(j2), drawX, drawY + 1, 20);
                        drawX += font.charWidth(SharedData.cellText[cellIndex].charAt(j2));
                        j2++;
                    } while(SharedData.cellText[cellIndex].charAt(j2) != '\f');
                }
                drawY -= font.getHeight();
                row--;
                cellY = drawY;
            }
            firstColumn++;
        }
    }

    // Draws the visible cells from the cursor row upwards.
    private void drawRowsUp(Graphics graphics) {
        // Cells are taken from column - baseRow, so the first slot shows the column at the left
        // edge of the scrolled view.
        int col = column - baseRow;
        for (int slot = 0; slot < visibleRows2; slot++) {
            int row = colIndex2;
            int cellTopY = cursorY;
            drawY = cursorY;
            // Row indices fall as y rises, so the cursor row is at the bottom and the rows above
            // it are drawn from there.
            for (int i = 0; i < visibleRows; i++) {
                int left = slot * cellWidth + originX;
                int right = left + cellWidth;
                cellIndex = row * bodyOffset + col + 1;

                graphics.setClip(left + 1, cellTopY, right - left - 1, font.getHeight());
                drawX = SharedData.cellOffsetX[cellIndex] + slot * cellWidth + originX;
                graphics.setColor(0);
                if (SharedData.cellText[cellIndex].charAt(1) != '\f') {
                    int index = 1;
                    do {
                        graphics.drawChar(SharedData.cellText[cellIndex].charAt(index), drawX, drawY + 1, 20);
                        drawX = drawX + font.charWidth(SharedData.cellText[cellIndex].charAt(index));
                        index++;
                    }while (SharedData.cellText[cellIndex].charAt(index) != '\f');
                }

                drawY = drawY - font.getHeight();
                row--;
                cellTopY = drawY;
            }
            col++;
        }

        // The clip is restored to the full canvas because each cell narrowed it.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    // Draws the visible cells from the top row downwards.
    private void drawRowsDown(Graphics graphics){
        int relCol = column - baseRow;

        for (int slot = 0; slot < visibleRows2; slot++){
            int row = colIndex2;
            int cellTopY = startY;
            drawY = startY;
            // Unlike drawRowsUp, this starts at colIndex2 on the top line and goes down, one font
            // height per row.
            for (int i = 0; i < visibleRows; i++) {
                int left = slot * cellWidth + originX;
                int right = left + cellWidth;
                cellIndex = row * bodyOffset + relCol + 1;
                graphics.setClip(left + 1, cellTopY, right - left - 1, font.getHeight());
                drawX = SharedData.cellOffsetX[cellIndex] + slot * cellWidth + originX;

                graphics.setColor(0);
                if (SharedData.cellText[cellIndex].charAt(1) != '\f') {
                    int index = 1;
                    do {
                        graphics.drawChar(SharedData.cellText[cellIndex].charAt(index), drawX, drawY + 1, 20);
                        drawX = drawX + font.charWidth(SharedData.cellText[cellIndex].charAt(index));
                        index++;
                    } while (SharedData.cellText[cellIndex].charAt(index) != '\f');
                }

                drawY = drawY + font.getHeight();
                row++;
                cellTopY = drawY;
            }
            relCol++;
        }
        
        graphics.setClip(0, 0, getWidth(), getHeight());

    }


    private void drawSelectedCell(Graphics graphics ){

        graphics.setColor(0xc7bcfb);
        // The input line is cleared only to the right of the prompt label, so the prompt stays on
        // screen.
        graphics.fillRect(font.stringWidth(SharedData.promptLabel[MathsCanvas2.selectedIndex]), SharedData.inputLineY - font.getHeight(), getWidth(), font.getHeight());

        cellIndex = colIndex2 * bodyOffset + column + 1;
        currentText = "";
        charIndex = 1;

        if (SharedData.cellText[cellIndex].charAt(1) != '\f')
        {
            do
            {
                currentText += SharedData.cellText[cellIndex].charAt(charIndex);
                charIndex++;
            } while (SharedData.cellText[cellIndex].charAt(charIndex) != '\f');
        }
        graphics.setColor(0xff);   //the color of Values Entered
        graphics.drawString(currentText, font.stringWidth(SharedData.promptLabel[MathsCanvas2.selectedIndex]), SharedData.inputLineY - font.getHeight(), 20);
    }

    /**
     * Reads the cell at the current cellIndex field, so the caller must set cellIndex first. An
     * empty cell counts as numeric.
     */
    private boolean isCellNumeric(){
        currentText = "";

        if(SharedData.cellText[cellIndex].charAt(1) != '\f'){
            int i2 = 1;
            do {
                currentText += SharedData.cellText[cellIndex].charAt(i2);
                i2++;
            }while(SharedData.cellText[cellIndex].charAt(i2) != '\f');
        }

        if(currentText.equals("")){
            return true;
        }
        double value;
        try{
            value = Double.parseDouble(currentText);
        }
        catch(NumberFormatException numberformatexception)
        {
            return false;
        }
        // parseDouble accepts the text "NaN", so this rejects a cell that literally holds it;
        // empty text has already returned true.
        if(Double.isNaN(value) && currentText.length() != 0)
            return false;
        return true;
    }

    private void drawCursor(Graphics graphics) {
        
        if (inputLocked) {
            return;
        }
        if (errorShown) {
            return;
        }
        if (busy2) {
            return;
        }
        if (needsRedraw) {
            return;
        }
        // In view-only mode the cursor blinks only when it is visible or editing is on.
        if (SharedData.viewOnly && !cursorVisible && !SharedData.editMode) {
            return;
        }
        if (drawn) {
            return;
        }
        if (SharedData.overlayShown) {
            return;
        }
        if (cursorOn) {
            // Erasing draws the same line in the background colour, so backgroundColor must match
            // what lies under the cursor or a trace is left.
            graphics.setColor(backgroundColor);      //clean cursor
            // The bar sits one pixel left of cursorX and is inset one pixel at top and bottom of
            // the line.
            graphics.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, (cursorY + font.getHeight()) - 2);  
            cursorOn = !cursorOn;
        } else {
            graphics.setColor(0);
            graphics.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, (cursorY + font.getHeight()) - 2);
            cursorOn = !cursorOn;
        }
    }
}
