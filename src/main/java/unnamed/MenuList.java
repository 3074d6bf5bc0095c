/*
 * Draws a vertical menu of localized items and maps tap heights and up/down steps to the selected
 * row, keeping all state in static fields shared across the app. items is indexed
 * [item][language], with the language given by MathsCanvas2.selectedIndex. layout must run once
 * itemCount and the font are known, because it sets scrollTop and may shrink gap. Every row is
 * font height plus gap tall, and drawY is the top of the highlighted row that scrollUp and
 * scrollDown move.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuList {
    public static String items[][]=null; //Strings[item][language]
    public static int itemCount; //rows in menu
    public static int scrollTop=0;  //top of scroll area below title
    /**
     * Not final: layout lowers it, to no less than 0, when the rows do not fit.
     */
    private static int gap=10;  //padding between menu items
    public static int selected;  //current menu item
    public static int top;
    public static int drawY;
    public static int lastIndex; //first item shown after scrolling the list
    public static boolean dirty=false;

    public static void drawMenu(Graphics g){
        SeldeNor.TextRenderer.drawText(g,
        SeldeNor.SharedData.headerTexts[SeldeNor.MathsCanvas2.selectedIndex], SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex],
        ScreenSize.height-BaseCanvas.smallFont.getHeight());
        drawItems(g, 0, scrollTop);
    }

/*** Select from menu items ***/    
    public static boolean selectAt(int y){
        // Taps at or above scrollTop, or inside the bottom strip one font height tall, select
        // nothing.
        if((y<=scrollTop) | (y>=ScreenSize.height-BaseCanvas.smallFont.getHeight()))
            return false;
        int y_step=scrollTop;
        int i=0;
        // Rows are font height plus gap tall; a shared edge belongs to the lower row. With
        // scrollTop 100, height 12 and gap 10, y=130 falls in row 1 (122..143).
        while(y_step<ScreenSize.height-BaseCanvas.smallFont.getHeight()){
            if((y>=y_step) & (y<y_step+BaseCanvas.smallFont.getHeight()+gap))
                break;
            y_step+=BaseCanvas.smallFont.getHeight()+gap;
            i++;
        }
        // The row is counted from scrollTop, so selected is the on-screen row and ignores
        // lastIndex.
        MenuList.selected=i;
        return true;
    }
    
/*** Determine item height for scrolling menu ***/    
    public static void layout(){
        // Rows stack upward from the bottom strip. Example: height 320, font height 20, gap 10 and
        // 4 items give 320-20-4*30 = 180.
        scrollTop=ScreenSize.height-BaseCanvas.smallFont.getHeight()-itemCount*(BaseCanvas.smallFont.getHeight()+gap);
        if(scrollTop<0){
            // When that is negative, the gap is recomputed to share the space. With height 100,
            // font 20 and 4 items, gap is 80/4-20 = 0 and scrollTop is 0. With height 60, gap is
            // clamped to 0 and scrollTop stays at -40.
            gap=(ScreenSize.height-BaseCanvas.smallFont.getHeight())/itemCount
                    -BaseCanvas.smallFont.getHeight();
            if(gap<0) gap=0;
            scrollTop=ScreenSize.height-BaseCanvas.smallFont.getHeight()
                    -itemCount*(BaseCanvas.smallFont.getHeight()+gap);
        }
    }
    
/*** render an item to the screen ***/    
    public static void drawItem(Graphics g, int bgCol, int fgCol){
        // Draws items[selected] at drawY as fill, then text, then border, so callers set selected
        // and drawY first.
        g.setColor(bgCol);
        g.fillRect(
                0, 
                drawY, 
                ScreenSize.width-2, 
                BaseCanvas.smallFont.getHeight()+gap);
        g.setFont(BaseCanvas.smallFont);
        g.setColor(fgCol);
        g.drawString(
                SeldeNor.KeyLayout.fitText(
                        items[selected][SeldeNor.MathsCanvas2.selectedIndex], 
                        ScreenSize.width, 
                        BaseCanvas.smallFont),
                1,
                drawY+gap/2,
                Graphics.LEFT|Graphics.TOP);
            g.setColor(Colors.borderColor);
            g.drawRect(
                0, 
                drawY, 
                ScreenSize.width-2, 
                BaseCanvas.smallFont.getHeight()+gap);
   }

/*** redraw display of a menu ***/    
    private static void drawItems(Graphics g, int selection, int top){
        int i,j,y;
        g.setFont(BaseCanvas.smallFont);
        // Draws itemCount rows starting at item index selection, so items must hold rows
        // selection..selection+itemCount-1. top is the parameter, not the static field.
        SeldeNor.AxisDrawer.draw(g, 
                itemCount*(BaseCanvas.smallFont.getHeight()+gap)+1,
                0, top-1);
        // The same colour value is the unhighlighted row background in scrollUp and scrollDown.
        g.setColor(13884671);
        g.drawRect(0, top-1, ScreenSize.width, itemCount*(BaseCanvas.smallFont.getHeight()+gap)+1);
        y=top;
        for(i=selection, j=1; j<=itemCount; i++, j++){
            g.setColor(Colors.textColor);
            g.drawString(
                SeldeNor.KeyLayout.fitText(items[i][SeldeNor.MathsCanvas2.selectedIndex], 
                    ScreenSize.width, BaseCanvas.smallFont),
                1,
                y+gap/2,
                Graphics.LEFT|Graphics.TOP);
            g.setColor(Colors.borderColor);
            g.drawRect(0, y, ScreenSize.width-2, BaseCanvas.smallFont.getHeight()+gap);
            y+=BaseCanvas.smallFont.getHeight()+gap;
        }
    }
    
/*** scroll up the item menu ***/    
    public static void scrollUp(Graphics g){
        // drawY moves up one row to test whether the highlight would leave the list top. If so, it
        // is restored and the whole list is redrawn from the new selection.
        drawY-=BaseCanvas.smallFont.getHeight()+gap;
        if(drawY<scrollTop){
            drawY+=BaseCanvas.smallFont.getHeight()+gap;
            if(selected<=0) return; //no scrolling
            selected--;
            lastIndex=selected;
            drawItems(g, lastIndex, scrollTop);
            return;
        }
        // Otherwise drawY is restored, so the old row is repainted unhighlighted before the
        // highlight moves up one row.
        drawY+=BaseCanvas.smallFont.getHeight()+gap;
        if(selected==0) return;
        drawItem(g, 13884671, Colors.textColor);
        selected--;
        drawY-=BaseCanvas.smallFont.getHeight()+gap;
        drawItem(g, Colors.highlightColor, Colors.borderColor);        
    }
    
/*** scroll down the item menu ***/    
    public static void scrollDown(Graphics g){
        drawY+=BaseCanvas.smallFont.getHeight()+gap;
        // Example: scrollTop 180, rows 30 tall and 4 items put the limit at 300. Moving drawY from
        // 270 to 300 takes the full-redraw path.
        if(drawY>=scrollTop+itemCount*(BaseCanvas.smallFont.getHeight()+gap)){
            drawY-=BaseCanvas.smallFont.getHeight()+gap;
            if(selected+1>=itemCount) return;
            selected++;
            // lastIndex becomes the first drawn item, so that selected ends up as the last visible
            // row.
            lastIndex=selected-itemCount+1;
            drawItems(g, lastIndex, scrollTop);
            return;
        }
        drawY-=BaseCanvas.smallFont.getHeight()+gap;
        drawItem(g, 13884671, Colors.textColor);
        selected++;
        drawY+=BaseCanvas.smallFont.getHeight()+gap;
        drawItem(g, Colors.highlightColor, Colors.borderColor);
    }
}
