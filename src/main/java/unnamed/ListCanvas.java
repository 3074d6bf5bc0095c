package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListCanvas extends Canvas {
	public Vector items = new Vector();
	/**
	 * Static, so every list shares one selection; -1 means none.
	 */
	public static int selectedIndex = -1;
	public static int padding = 5;
	private int topPadding = 2 * BaseCanvas.smallFont.getHeight();
	private int spare = 0;

    public int scrollY = 0;

    private int[] itemHeights = null;
    public int[] itemTops = null;

    private boolean dirty;
    public static Vector listItems;
    public int itemCount;
    public int selectedRow = 0;
    public int rightMargin;
    public int spacer;
    public int leftX;
    public int visibleCount = 0;
    public int rowHeight;
    public int firstVisible = 0;
    public static Image arrowUp = null;
    public static Image arrowDown = null;
    public static boolean forceRedraw = false;

	public final void pageScroll(boolean down) {
		int viewHeight;
		int newY, endY;
		int page;

		if (itemTops == null) {
			needsScrollbar();
		}

		if (items.size() == 0)
			return;
		viewHeight = ((ScreenSize.height
						 - BaseCanvas.smallFont.getHeight())
						 - BaseCanvas.instanceCount);
		// endY is the largest scrollY, where the content bottom meets the bottom of the view.
		endY = itemTops[itemTops.length-1]
					 - viewHeight;

		// Bottom of the visible band in content coordinates, with one extra font height of slack.
		int currentBottom = scrollY + viewHeight;
        currentBottom += BaseCanvas.smallFont.getHeight();

		// A page is 90% of the view height, e.g. 180 pixels for a 200-pixel view.
		page  = viewHeight * 9 / 10;
        int oldSelected = ListCanvas.selectedIndex;
        int nowSelected;
		if (down) {
			// Select the next item
			int limit;
			if (ListCanvas.selectedIndex < 0) {
				limit = scrollY;
			} else {
				limit = scrollY + getHeight();
			}
			limit += page;
			// Selection moves one item down, stopping at the last item; itemTops[newInd + 1] is in
			// range because newInd is below items.size().
			int newInd = ListCanvas.selectedIndex + 1;
			if (newInd < items.size()) {
				if (itemTops[newInd + 1] > limit) {
					nowSelected = (newInd - 1 == ListCanvas.selectedIndex) ? newInd : newInd - 1;
				} else {
					nowSelected = newInd;
				}
			} else {
				nowSelected = items.size() - 1;
			}
		} else if (ListCanvas.selectedIndex > 0) {
			// Select the previous item
			int nextTop = scrollY - page;
			// Moving up goes one item back; from the first item, or with nothing selected, it goes
			// to item 0.
			int prevInd = ListCanvas.selectedIndex - 1;
			if (prevInd >= 0) {
				if (itemTops[prevInd] < nextTop) {
					nowSelected = (prevInd + 1 == ListCanvas.selectedIndex) ? prevInd : prevInd + 1;
				} else {
					nowSelected = prevInd;
				}
			} else {
				nowSelected = 0;
			}
		} else {
			nowSelected = 0;
		}
		ListCanvas.selectedIndex = nowSelected;

		// Scroll only as far as needed to bring the new selection into view, never more than one
		// page, then clamp to the range 0 to endY.
		if (needsScrollbar()) {
			if (down) {
				int oldBottom = itemTops[oldSelected + 1];
				if (oldBottom > currentBottom) {
					newY = page;
				} else {
					int nextBottom = itemTops[ListCanvas.selectedIndex + 1];
					if (nextBottom < currentBottom) {
						newY = 0;
					} else {
						newY = nextBottom - oldBottom;
					}
				}
			} else { // scroll up
				int oldTop = (oldSelected < 0) ? scrollY : itemTops[oldSelected];

				if (oldTop < scrollY) {
					newY = page;
				} else if (ListCanvas.selectedIndex == 0) {
					newY = scrollY;
				} else {
					int nextTop = itemTops[ListCanvas.selectedIndex];
					newY = scrollY - nextTop;
					newY = (nextTop >= scrollY)? 0:newY;
				}
			}
			newY = (newY > page)? page: newY;
			newY = (down)? newY : -newY;
			scrollY += newY;
			if (scrollY < 0) {
				scrollY = 0;
				return;
			}
			if (scrollY > endY) {
				scrollY = Math.max(endY, 0);
			}
		}
	}

	/**
	 * Return the inner width of the list canvas, excluding the side padding
	 * and the scroll bar.
	 * @return a number
	 */
	public final int getInnerWidth() {
		// The 6 pixels taken off when a scroll bar is needed match the narrower layout in
		// needsScrollbar.
		int width = super.getWidth() - (2* padding);
		// Take vertical scroll bar width from the width if needed
		if (needsScrollbar())
			width -= 6;
		return width;
	}

	public final void paintItems(Graphics g) {
        // Clip to the band between a header and a footer line, each one font height tall.
        g.setClip(0, (BaseCanvas.smallFont.getHeight()) , ScreenSize.width, ScreenSize.height - BaseCanvas.instanceCount - (2 * BaseCanvas.smallFont.getHeight()));
        g.setColor(Colors.background);
		g.fillRect(0, (BaseCanvas.smallFont.getHeight()), ScreenSize.width, ScreenSize.height - BaseCanvas.instanceCount - (2 * BaseCanvas.smallFont.getHeight()));

		if (dirty) {
			rebuildLayout();
			dirty = false;
		}
		PaintContext pc = Registry.getInstance();
		ListItem		item;
		int 			end = ScreenSize.height - BaseCanvas.smallFont.getHeight() - BaseCanvas.instanceCount;

        if(needsScrollbar()) {
		int w = super.getWidth();
		int  h = itemTops[itemTops.length - 1];
		Registry.getInstance().drawIndicator(g, 0, BaseCanvas.smallFont.getHeight(),
						  w, end, scrollY, h);
        }
		int 	width = getInnerWidth();
		int 			scrollEnd = scrollY + end;

		int 			currY;
		int 			itemPadding = topPadding;

		Enumeration 	enumeration = items.elements();
		// Walks the enumeration in step with itemTops, which relies on the relayout above having
		// counted the same items.
		for (int d = 0; d < itemTops.length-1; d++) {
			// 'd' = absolute index of 'item'
			int itemTop = itemTops[d];
			int itemTail = itemTops[d+1];
			item = (ListItem)enumeration.nextElement();

			// Items wholly below or above the view are marked hidden and skipped.
			if (itemTop >=scrollEnd) {
				item.setVisible(false);
				continue; // Out of screen
			}

			 // Out of screen
			if (itemTail <= scrollY) {
				item.setVisible(false);
				continue;
			} else {
				item.setVisible(true);
			}

			currY = itemTop - scrollY;

			boolean selected = (d == selectedIndex);

		   	// Draw item to screen if it is visible
			if (isVisible(
					itemPadding,
					currY,
					width,
					itemTail - itemTop, g)) {

				item.paint(g, pc, itemPadding, currY, width, itemTail - itemTop, itemTop,
								 selected, Colors.highlight, d);
			}
		}
		// Restore the full-canvas clip for whoever paints next.
		g.setClip(0, 0, super.getWidth(), super.getHeight());

	}

	// Returns false when the given rectangle lies completely outside the clip area
	private static boolean isVisible(int x, int y, int width, int height, Graphics g) {
		// An edge touching the clip edge counts as outside, e.g. a row whose bottom equals the
		// clip's top is not painted.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipRight = g.getClipWidth() + clipX;
		int clipBottom = g.getClipHeight() + clipY;
		int right = width + x;
		int bottom = height + y;
		return !(right >= x && right <= clipX
				|| bottom >= y && bottom <= clipY
				|| clipRight >= clipX && clipRight <= x
				|| clipBottom >= clipY && clipBottom <= y);
	}

	private synchronized void rebuildLayout() {
		int selected = 0, offset = 0;

		if (itemTops != null) {
			selected = selectedIndex;
			if (selectedIndex < 0)
				selected = 0;

			// offset is how far the selected item sits below the top of the view, and scrollY is
			// restored from it after relayout. For example, a top of 300 at scrollY 250 gives
			// offset 50; if the item then moves to 320, scrollY becomes 270.
			offset = itemTops[selected] - scrollY;
		}
		// Invalidate cache
		itemHeights = null;
		itemTops = null;
		scrollY = 0;

		// Recalculate the layout
		needsScrollbar();

		// With the first item selected, or none, the view simply returns to the top.
		if (selected != 0) {
			selectedIndex = selected;
			// Scroll y coordinate so that 'selectedIndex' item is in 'offset' position
			// as it was before
			scrollY = itemTops[selectedIndex] - offset;
		}
	}

	public final void layoutItems(PaintContext pc, int width, int height) {
		itemHeights = new int[items.size()+1];
		// itemTops has one more entry than there are items. Entry d is the top of item d and the
		// last entry is the bottom of the content, so itemTops[d + 1] is always the bottom of item
		// d. An empty list gives a single entry equal to topPadding.
		itemTops = new int[itemHeights.length];

		int 			y = topPadding;
		int[]		requiredHeight;
		Enumeration 			enum1 = items.elements();
		for (int d = 0; enum1.hasMoreElements(); d++) {
			itemTops[d] = y;

			ListItem item = (ListItem)enum1.nextElement();
				requiredHeight = item.measure(pc, width, height);

				// The first measured value is kept per item and the second advances y.
				itemHeights[d] = requiredHeight[0];
				y += requiredHeight[1];
		}

		// Layout never leaves the selection negative.
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		itemTops[itemTops.length-1] = y;
	}

	/**
	 * Get index of absolute row at pixel (x, y).
	 * a row is a unit of painting, for example a ListItem
	 * (x, y) is relative to canvas origin.
	 */
	public final int rowAt(int x, int y) {
		y += scrollY;
		int hit = -1;

		// Tops only grow, so the search stops at the first item whose bottom lies below y. x must
		// fall between padding and padding plus the item's first measured value.
		for (int d=0; d<itemTops.length-1; ++d) {
			final int top = itemTops[d];
			final int bottom = itemTops[d+1];
			final int left = ListCanvas.padding;
			final int right = left + itemHeights[d];
			if ((y >= top) && (y < bottom) && (x >= left) && (x < right))
	{
				hit = d;
			}
			// No need to compare with lower indices
			if (y < bottom)
			{
				break;
			}
		}

		return hit;
	}

	public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0,0,100,100);
	}

	public void hideNotify() {
		Enumeration enum1 = items.elements();
		while (enum1.hasMoreElements()) {
			enum1.nextElement();
		}

		super.hideNotify();
	}

	public final void addItem(ListItem item) {
		dirty = true;
		items.addElement(item);
	}

	public final ListItem getItem(int index) {
		ListItem item = null;

		if ((index>=0) && (index < items.size())) {
			item = (ListItem)items.elementAt(index);
		}

		return item;
	}

	/**
	 * Lays out on demand and reports whether the total content height exceeds the list band, which
	 * is the screen less instanceCount and one font height above and below. dirty is not cleared
	 * here, so every call repeats the layout until paintItems clears it.
	 */
	public final synchronized boolean needsScrollbar() {
		int h = ((ScreenSize.height
						 - BaseCanvas.instanceCount)
						- (2* ( BaseCanvas.smallFont.getHeight())));
		int w = super.getWidth() - (2* padding);
		boolean relayout = false;
		PaintContext pc = Registry.getInstance();

		// If cache doesn't exist / or is invalidated, perform layout
		if (dirty || (itemTops == null)) {
			layoutItems(pc, w, h);
			relayout = true;
		}

		// The first layout assumed no scroll bar, so taller content is laid out again 6 pixels
		// narrower. This happens only right after a fresh layout, so the narrower result is kept.
		if (itemTops[itemTops.length-1] > h) {
			if (relayout) {
				// Take vertical scroll bar width from the width
				w -= 6;
				layoutItems(pc, w, h);
			}
			return true;
		}
		return false;
	}

	protected void keyRepeated(int keyCode) {
		ListItem item = getItem(selectedIndex);

		super.keyRepeated(keyCode);
	}

	protected void keyReleased(int keyCode) {
		ListItem item = getItem(selectedIndex);

		super.keyReleased(keyCode);
	}

	protected void pointerPressed(int x, int y) {
		boolean scrollBarPressed = false;
		// Check if the event was a trackbar press
		if (needsScrollbar()) {
			// Presses within the 6 pixels at the right edge go to the scroll bar; any other press
			// selects the row under it.
			if (x >= getWidth() - 6) {
				scrollBarPressed = true;
				int viewHeight = getHeight();
				int maxScroll = itemTops[itemTops.length-1] - viewHeight;
				// The slider takes the view's share of the content but is at least 12 pixels; e.g.
				// a 200-pixel view over 800 pixels gives 50.
				int sliderHeight = (int)MathUtil.roundToLong(viewHeight *
													 ((double)viewHeight/
													 itemTops[itemTops.length-1]));
				sliderHeight = Math.max(sliderHeight, 12);

				// Calculate current slider middle
				int sliderDiff = viewHeight-((sliderHeight/2)*2);
				// Middle of the slider: with scrollY 300 of maxScroll 600 and sliderDiff 150 it is
				// 75 + 25 = 100. A press above it pages up, below it pages down.
				int sliderPos  = (int)MathUtil.roundToLong((double)scrollY/
										maxScroll*sliderDiff);
				sliderPos += sliderHeight/2;

				// Scroll up or down depending on which side of the slider was pressed
				if (y < sliderPos) {
					pageScroll(false); // Scroll up
				} else {
					pageScroll(true); // Scroll down
				}
			}
		}

		if (!scrollBarPressed) {
			// A press on no row leaves selectedIndex at -1 and activates nothing.
			ListCanvas.selectedIndex = rowAt(x, y);
			ListItem item = getItem(selectedIndex);
			if (item != null) {
				item.activate();
			}
		}

		super.pointerPressed(x, y);
	}

	protected void pointerDragged(int x, int y) {
		ListItem item = getItem(selectedIndex);

		super.pointerDragged(x, y);
	}

	protected void pointerReleased(int x, int y) {
		ListItem item = getItem(selectedIndex);

		super.pointerReleased(x, y);
	}

	/**
       Paint the Drop Down List
	*/
      public final void paintDropList(Graphics g)
      {
		 // An index or null error, such as a missing list or arrow image, ends painting at that
		 // point, and the clip is still reset.
		 try{
         g.setFont(BaseCanvas.smallFont);

         itemCount = listItems.size();
         // The drop list opens at the on-screen top of the selected item, so selectedIndex must be
         // a valid index here.
         int boxY = itemTops[selectedIndex] - scrollY;
         //Make sure the popup (list) isn't too far down the screen
         boxY = clampY(boxY);
         int boxWidth = ScreenSize.width - rightMargin - leftX;
         int boxBottom = boxY;
         //Keep the bottom of the list above the bottom line of the screen
         int maxBottom = ScreenSize.height - BaseCanvas.smallFont.getHeight();
         // The box grows one font height per entry but stops one font height above the screen
         // bottom; e.g. 5 entries from y 100 with a 12-pixel font end at 160.
         for(int k = 0; k < itemCount; k++) {
			 if(boxBottom > maxBottom) {
				 boxBottom = maxBottom;
				 break;
			 }
			  boxBottom += BaseCanvas.smallFont.getHeight();
         }
         if(boxBottom > maxBottom) {
			boxBottom = maxBottom;
        }

         int endY = boxBottom;
         int boxHeight = boxBottom - boxY;
         int boxX = leftX;
         // rowHeight must be above zero; a zero here throws ArithmeticException, which is not
         // caught below.
         visibleCount = (boxHeight/ rowHeight);

         g.setColor(Colors.background);
         //Fill the selection box
         g.fillRect(boxX, boxY, boxWidth, boxHeight-1);

         if(isScrollable())
         {
            //draw the scroll bar
            int insetArea = itemCount - visibleCount;
            int startY = boxY;

		    // The track is the box height less two arrow heights, and the thumb shrinks one pixel
		    // per entry that does not fit, so firstVisible is its offset in pixels. For example, a
		    // 100-pixel track with 30 entries and 8 visible gives a 78-pixel thumb.
		    int scrollSpace = endY - startY -
		    				 (arrowUp.getHeight() << 1);
		    int scrollbarThickness = scrollSpace - insetArea;
		    int sliderPos = firstVisible;

		    if(insetArea > 0)
		    {
				g.setColor(0xF0F0F0);

				g.fillRect(ScreenSize.width - arrowUp.getWidth(), startY,
		    				arrowUp.getWidth(), endY-startY);

				int barX = ScreenSize.width - arrowUp.getWidth();
				g.drawImage(arrowUp, barX, startY, Graphics.TOP | Graphics.LEFT);

				g.drawImage(arrowDown, barX, endY - arrowDown.getHeight(),
		    					Graphics.TOP | Graphics.LEFT);

					// The thumb is never thinner than 3 pixels and is kept inside the track.
					if(scrollbarThickness < 4)
		    		{
						scrollbarThickness = 3;
						if(sliderPos > scrollSpace - 3)
		    				sliderPos = scrollSpace - 3;
					}

		    	g.setColor(0xC0C0C0);

                g.fillRect(barX + 1,
                    startY + arrowUp.getHeight()+sliderPos+1,
                    arrowUp.getWidth() -2, scrollbarThickness); //inset by 1
                g.setColor(Colors.background);
                g.drawRect(barX + 1,
                    startY + arrowUp.getHeight()+sliderPos+1,
                    arrowUp.getWidth() -2, scrollbarThickness); //inset by 1
			}
         }

         //Paint the rectangle display
         g.setColor(0xD3DCFF);
         g.drawRect(boxX, boxY, boxWidth, boxHeight-1);

         g.setClip(boxX, boxY, boxWidth, boxHeight-1);

         // Rows start at firstVisible; each is drawn at boxY, which then moves down one rowHeight.
         for (int i = firstVisible; i < (firstVisible + visibleCount); i++)
         {
            if(i >= itemCount)
		    						break;
            if(selectedRow == i)
            {
               //highlight the selected element
               g.setColor(0xC0C0C0);
               g.fillRect(boxX, boxY, boxWidth, rowHeight);
               g.setColor(-1);

               g.drawString(listItems.elementAt(i).toString(),
                  (boxX), (boxY),
                  Graphics.TOP | Graphics.LEFT);

            }
            else //specify color is black again
            {

               g.setColor(0);
               if(i == 0)
                  g.drawString(listItems.elementAt(i).toString(),
                     (boxX), (boxY),
                     Graphics.TOP | Graphics.LEFT);
               else
                  g.drawString(listItems.elementAt(i).toString(),
                     (boxX) , (boxY),
                     Graphics.TOP | Graphics.LEFT);

            }
            boxY += rowHeight;
	}

	g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		 } catch(ArrayIndexOutOfBoundsException e) {

		 } catch(java.lang.NullPointerException e) {

		 } finally {
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		 }
}

	/**
		Checks if it will paint off the screen offset it.
     */
	public static int clampY(int y) {
      // Drop lists that would start within four font heights of the bottom move up to six font
      // heights from the bottom. With a 320-pixel screen and a 12-pixel font, a y over 272 becomes
      // 248.
      int doubleRow = ScreenSize.height - (BaseCanvas.smallFont.getHeight() << 2);
      boolean top = (y > doubleRow);
      if(top)
      {
         y = doubleRow - (BaseCanvas.smallFont.getHeight() << 1);
      }
      return y;
   }
   /**
        Indicate if the list holds more elements than it
        shows at once
     */
   public final boolean isScrollable() {
      if(itemCount - visibleCount > 0)
         return true;
      return false;
   }
   /**
        Scroll the list up to reveal more items
     */
   public final boolean moveUp() {

      firstVisible--;
      if(firstVisible < 0)
      {
         firstVisible++;
         return  false;
      }
      return  true;
   }
   /**
        Scroll the dropbox list down to reveal more items
     */
   public final boolean moveDown() {
      // firstVisible stays between 0 and itemCount minus visibleCount; both moves undo themselves
      // and return false at the limit.
      firstVisible++;

      if(firstVisible + visibleCount > itemCount)
      {
         firstVisible--;

         return  false;
      }

      return  true;
   }

   public final void openList(Graphics g) {
      selectedRow = 0;
      firstVisible = 0;
      forceRedraw = true;
      paintDropList(g);
   }

/**
   UTIL method to see if a string is a number
*/
public static boolean isNumeric(String s)
   {
      boolean numeric = false;
      try
      {
         // Anything Double.parseDouble accepts counts, including "NaN" and "Infinity"; a null
         // string throws NullPointerException, which is not caught.
         Double.parseDouble(s);
         numeric = true;
      }
      catch(NumberFormatException x) { }

      return numeric;
   }

}
