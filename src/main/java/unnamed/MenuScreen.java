/*
 * Lets the user pick values from option lists. In mode 1 there is one list, and its choice sets
 * the TriangleCanvas unit mode. In mode 2 there are two lists, and their choices become the
 * OdeSolverCanvas equation and solution indices. Input handlers only record the key or pointer
 * position, raise a flag and repaint, so state changes happen on the paint path.
 * ListCanvas.forceRedraw splits the behaviour: while it is set, keys and taps move through and
 * pick from listItems; while it is clear, they page the item list or show an item's options
 * through showItems.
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

// Menu screen built on ListCanvas: shows option pickers and handles key and pointer input.
public final class MenuScreen extends ListCanvas
{
	/**
	 * 1 when built for a TriangleCanvas, 2 when built for an OdeSolverCanvas; paint, handleKey and
	 * commitSelection switch on it, and only the matching one of parentScreen or dataModel is set.
	 */
	private int mode;
	/**
	 * Options of the first picker, set from outside before the first paint; in mode 2 it is
	 * indexed by dataModel.equationIndex, so it needs an entry for that index.
	 */
	public static String[] menuItems;
	/**
	 * Options of the second picker, used only in mode 2 and indexed by dataModel.solutionIndex.
	 */
	public static String[] secondaryItems;
	public static String headerText;
	/**
	 * Picker choices held before the menu opened; commitSelection asks the OdeSolverCanvas for a
	 * forced redraw only when a current choice differs from these.
	 */
	public static int originalValueA, originalValueB;
	/**
	 * Static and rebuilt on every full repaint; every key comparison in this class, including the
	 * one in keyPressed, reads it.
	 */
	private static DeviceKeys keyCodes;
	private NumberPicker firstPicker;
	private NumberPicker secondPicker;
	/**
	 * Indexed by MathsCanvas2.selectedIndex like the SharedData label arrays, so it needs one entry per
	 * language that index can take.
	 */
	private static String[] backLabels = {
		"Back",
		"Retour",
		"Zur\u00fcck",
		"Indietro",
		"Atr\u00e1s",
		"Para tr\u00e1s"
	};
	private int selectedCell;
	private boolean cellSelected;
	private boolean tapPending;
	private int pressedKey;
	private boolean pointerDownPending;
	/**
	 * Static, so it starts true for the first instance and activate sets it again for each new
	 * one; paint clears it after the full rebuild.
	 */
	private static boolean needsRedraw = true;
	private boolean keyPending;
	private Timer repeatTimer;
	private Timer timeoutTimer;
	private TriangleCanvas parentScreen;
	private OdeSolverCanvas dataModel;

	/**
	 * Takes over the whole display and flags a full rebuild, so the next paint lays out the
	 * pickers from the current static options.
	 */
	private void activate(TextInputMIDlet mid) {
		setFullScreenMode(true);
		Display.getDisplay(mid).setCurrent(this);
		needsRedraw = true;
	}
	public MenuScreen(TriangleCanvas screen, TextInputMIDlet mid) {
		cellSelected = false;
		tapPending = false;
		pointerDownPending = false;
		keyPending = false;
		repeatTimer = null;
		timeoutTimer = null;
		this.activate(mid);
		parentScreen = screen;
		mode = 1;
	}
	public MenuScreen(OdeSolverCanvas odeScreen, TextInputMIDlet mid) {
		cellSelected = false;
		tapPending = false;
		pointerDownPending = false;
		keyPending = false;
		repeatTimer = null;
		timeoutTimer = null;
		this.activate(mid);
		dataModel = odeScreen;
		mode = 2;
	}
	/**
	 * Each paint serves at most one thing, in this order: full rebuild, then tapPending (held back
	 * while a press is still pending), then keyPending, then pointerDownPending.
	 */
	public final void paint(Graphics g) {
		// The full rebuild reloads the arrow images and recreates the items and pickers. It lays
		// them out, then draws the back label at the bottom and headerText at the top, each one
		// font height tall.
		if (needsRedraw) {
			g.setFont(BaseCanvas.smallFont);
			MenuScreen.keyCodes = new DeviceKeys();
			g.setColor(Colors.background);
			g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
			try {
				ListCanvas.arrowUp = Image.createImage("/Images/up_inactive.png");
				Image.createImage("/Images/up_active.png");
				ListCanvas.arrowDown = Image.createImage("/Images/down_inactive.png");
				Image.createImage("/Images/down_active.png");
			}
			catch (Exception e) {}
			// The right margin and the arrow band height come from the up-arrow image, and each
			// option row is one small-font line tall; handleTouch uses all three to hit-test taps.
			this.rightMargin = ListCanvas.arrowUp.getWidth();
			this.spacer = ListCanvas.arrowUp.getHeight();
			this.rowHeight = BaseCanvas.smallFont.getHeight();
			g.setColor(0, 0, 0);
			this.items = new Vector();
			selectedIndex = 0;
			switch (mode) {
			case 1:
				this.firstPicker = new NumberPicker();
				this.firstPicker.setBadgeText("");
				this.firstPicker.setText(menuItems[0]);
				this.firstPicker.setSelected(false);
				this.firstPicker.setAlignment(0);
				this.firstPicker.setOptions(menuItems);
				this.addItem(this.firstPicker);
				break;
			case 2:
				// Mode 2 starts with forceRedraw clear, so keys first page through the two
				// pickers; mode 1 instead shows the first picker's options right after layout.
				ListCanvas.forceRedraw = false;
				this.firstPicker = new NumberPicker();
				this.firstPicker.setBadgeText(SharedData.firstLabels[MathsCanvas2.selectedIndex]);
				this.firstPicker.setText(menuItems[this.dataModel.equationIndex]);
				this.firstPicker.setSelected(false);
				// Alignment holds the chosen option index; it starts at the model's current index,
				// and commitSelection copies it back.
				this.firstPicker.setAlignment(this.dataModel.equationIndex);
				this.firstPicker.setOptions(menuItems);
				this.addItem(this.firstPicker);
				this.secondPicker = new NumberPicker();
				this.secondPicker.setBadgeText(SharedData.secondLabels[MathsCanvas2.selectedIndex]);
				this.secondPicker.setText(MenuScreen.secondaryItems[this.dataModel.solutionIndex]);
				this.secondPicker.setSelected(false);
				this.secondPicker.setAlignment(this.dataModel.solutionIndex);
				this.secondPicker.setOptions(MenuScreen.secondaryItems);
				this.addItem(this.secondPicker);
				break;
			}
			BaseCanvas.instanceCount = 0;
			this.layoutItems(Registry.getInstance(), ScreenSize.width, ScreenSize.height);
			this.paintItems(g);
			this.leftX = 0;
			Registry.getInstance().drawLabels(g, MenuScreen.backLabels[MathsCanvas2.selectedIndex], false, "", false, 0, ScreenSize.height - BaseCanvas.smallFont.getHeight(), ScreenSize.width, BaseCanvas.smallFont.getHeight());
			Registry.getInstance().drawLabels(g, MenuScreen.headerText, false, "", false, 0, 0, ScreenSize.width, BaseCanvas.smallFont.getHeight());
			MenuScreen.needsRedraw = false;
			if (this.mode == 1) {
				final ListItem item = this.getItem(ListCanvas.selectedIndex);
				if (item != null) {
					this.showItems(g, item);
				}
			}
			this.selectedRow = 0;
			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		}
		else if (this.tapPending && !this.pointerDownPending) {
			this.tapPending = false;
			if (this.cellSelected) {
				this.cellSelected = false;
				g.setColor(0x7D9BE3);
				((MathsScreen)null).drawKeyAt(g, this.selectedCell);
				((MathsScreen)null).drawCurrentKey(g);
				g.setFont(BaseCanvas.smallFont);
			}
		}
		else if (this.keyPending) {
			this.keyPending = false;
			boolean consumed = false;
			// With forceRedraw clear, the ok key code pages up (skipped when the first item is
			// selected) and the soft-left key code pages down. Menu or return shows the selected
			// item's options. Any other key, and every key while forceRedraw is set, goes to
			// handleKey.
			if (!ListCanvas.forceRedraw) {
				final int pressedKey = this.pressedKey;
				consumed = true;
				if (pressedKey == MenuScreen.keyCodes.okKeyCode || pressedKey == MenuScreen.keyCodes.softLeftKeyCode) {
					if (pressedKey == MenuScreen.keyCodes.okKeyCode) {
						if (ListCanvas.selectedIndex != 0) {
							this.pageScroll(false);
							this.paintItems(g);
						}
					}
					else {
						if (pressedKey == MenuScreen.keyCodes.softLeftKeyCode) {
							this.pageScroll(true);
						}
						this.paintItems(g);
					}
				}
				else if (pressedKey == MenuScreen.keyCodes.menuKeyCode || pressedKey == 13 /*return*/) {
					final ListItem item2 = this.getItem(ListCanvas.selectedIndex);
					if (item2 != null) {
						this.showItems(g, item2);
					}
				}
				else {
					consumed = false;
				}
			}
			if (!consumed) {
				this.handleKey(g);
			}
		}
		else if (this.pointerDownPending) {
			this.pointerDownPending = false;
			// A release recorded alongside this press stays pending and is served by the repaint
			// requested here.
			if (this.tapPending) {
				this.repaint();
			}
			// The bottom strip is one font height tall; a tap on it within the width of the back
			// label commits the choices.
			if (PointerState.pointerY >= ScreenSize.height - BaseCanvas.smallFont.getHeight()) {
				if (PointerState.pointerX <= BaseCanvas.smallFont.stringWidth(MenuScreen.backLabels[MathsCanvas2.selectedIndex])) {
					this.commitSelection();
				}
			}
			else if (!ListCanvas.forceRedraw && PointerState.pointerY <= ScreenSize.height - BaseCanvas.smallFont.getHeight() - BaseCanvas.instanceCount) {
				boolean consumed = false;
				if (this.needsScrollbar()) {
					// A 6-pixel strip at the right edge acts as the scrollbar when the items
					// overflow.
					final int startX = this.getWidth() - 6;
					if (PointerState.pointerX >= startX) {
						// Example: trackStart 200, last item top 400 and scrollY 100 give
						// availableScroll 200, thumbHeight max(100, 12) = 100, thumbWidth 50 and
						// thumbY 50 + round(0.5 * 100) = 100. A tap above y 100 pages up; any
						// other tap pages down.
						final int trackStart = ScreenSize.height - BaseCanvas.instanceCount - 2 * BaseCanvas.smallFont.getHeight();
						final int drawHeight = this.itemTops[this.itemTops.length - 1];
						final int availableScroll = drawHeight - trackStart;
						final int thumbHeight = Math.max((int)MathUtil.roundToLong(trackStart * (trackStart / (double)drawHeight)), 12);
						final int thumbWidth = thumbHeight / 2;
						final int thumbY = thumbWidth + (int)MathUtil.roundToLong(this.scrollY / (double)availableScroll * (trackStart - thumbWidth * 2));
						if (PointerState.pointerY < thumbY) {
							this.pageScroll(false);
						}
						else {
							this.pageScroll(true);
						}
						this.paintItems(g);
						consumed = true;
					}
				}
				if (!consumed) {
					// Any other tap in the list area selects the row under the pointer and shows
					// its options.
					final int tappedRow = this.rowAt(PointerState.pointerX, PointerState.pointerY);
					final ListItem item3 = this.getItem(tappedRow);
					if (item3 != null) {
						ListCanvas.selectedIndex = tappedRow;
						this.showItems(g, item3);
					}
				}
			}
			else {
				this.handleTouch(g);
			}
		}
		else {
			// MenuScreen has no text line (the template's editor call was on null), so no caret blinks.
		}
	}
	/**
	 * Runs on the paint path with the last recorded key; soft-right, back, delete and end have no
	 * effect here.
	 */
	private void handleKey(Graphics g) {
		final int pressedKey = this.pressedKey;
		if (pressedKey == MenuScreen.keyCodes.softRightKeyCode) {
			// No text line to move in: left and right do nothing here.
		}
		else if (pressedKey == MenuScreen.keyCodes.backKeyCode) {
			// As for left.
		}
		else if (pressedKey == MenuScreen.keyCodes.deleteKeyCode || pressedKey == MenuScreen.keyCodes.endKeyCode) {}
		else if (pressedKey == MenuScreen.keyCodes.menuKeyCode || pressedKey == 13 /*return*/) {
			// The menu key picks a row only while forceRedraw is set. It writes
			// listItems[selectedRow] into the selected item as its text and alignment, marks the
			// item selected so commitSelection will copy it, and clears forceRedraw.
			if (!ListCanvas.forceRedraw) {
				return;
			}
			final ListItem item = this.getItem(ListCanvas.selectedIndex);
			item.setText(this.listItems.elementAt(this.selectedRow).toString());
			item.setAlignment(this.selectedRow);
			item.setSelected(true);
			ListCanvas.forceRedraw = false;
			switch (this.mode) {
			case 1:
				// Mode 1 applies the pick to the triangle screen at once; mode 2 only redraws and
				// waits for commitSelection.
				this.parentScreen.unitMode = this.selectedRow;
				this.parentScreen.applyAngleUnit();
				break;
			case 2:
				this.paintItems(g);
				break;
			}
		}
		else {
			if (pressedKey == MenuScreen.keyCodes.softLeftKeyCode) {
				if (!ListCanvas.forceRedraw) {
					return;
				}
				// Moves one row down within itemCount and scrolls the window once the row leaves
				// it. Example: with visibleCount 4, firstVisible 0 and selectedRow 3, the row
				// becomes 4, and 4 - 0 >= 4 makes firstVisible 1.
				if (this.selectedRow + 1 <= this.itemCount - 1) {
					++this.selectedRow;
					if (this.selectedRow - this.firstVisible >= this.visibleCount) {
						++this.firstVisible;
					}
					this.paintDropList(g);
				}
				return;
			}
			if (pressedKey == MenuScreen.keyCodes.okKeyCode) {
				if (!ListCanvas.forceRedraw) {
					return;
				}
				if (this.selectedRow - 1 >= 0) {
					// When the top visible row is selected, the window scrolls up before the row
					// moves, so the row stays in view.
					if (this.selectedRow == this.firstVisible) {
						--this.firstVisible;
					}
					--this.selectedRow;
					this.paintDropList(g);
				}
				return;
			}
			if (pressedKey == MenuScreen.keyCodes.endKeyCode) {
				return;
			}
		}
	}
	private void handleTouch(Graphics g) {
		// With forceRedraw set, a tap between the selected item's top and the bottom strip either
		// moves one row on a right-margin arrow band or picks the tapped row. Any other tap ends
		// with forceRedraw cleared and the items redrawn.
		if (ListCanvas.forceRedraw) {
			int maxX = ScreenSize.width;
			final int menuX = maxX - this.rightMargin;
			final int arrowTop = this.clampY(this.itemTops[ListCanvas.selectedIndex] - this.scrollY);
			// From here on, maxX holds the bottom limit of the list area: the screen height less
			// one font line.
			maxX = ScreenSize.height - BaseCanvas.smallFont.getHeight();
			if (PointerState.pointerY > arrowTop && PointerState.pointerY < maxX) {
				if (PointerState.pointerX > menuX && PointerState.pointerX < ScreenSize.width && this.isScrollable()) {
					if (PointerState.pointerY > arrowTop && PointerState.pointerY < arrowTop + this.spacer) {
						if (this.moveUp()) {
							this.paintDropList(g);
						}
						// Returns even when moveUp reports no move, so a tap on an arrow band
						// never reaches the clearing of forceRedraw below.
						return;
					}
					if (PointerState.pointerY > maxX - this.spacer && PointerState.pointerY < maxX) {
						if (this.moveDown()) {
							this.paintDropList(g);
						}
						return;
					}
				}
				else if (PointerState.pointerX > this.leftX && PointerState.pointerX < menuX) {
					// Rows are laid out from the selected item's top, one rowHeight each, starting
					// at firstVisible. A hit becomes a simulated menu key, so handleKey commits
					// that row.
					int rowTop = this.itemTops[ListCanvas.selectedIndex] - this.scrollY;
					int rowIndex = this.firstVisible;
					if (rowIndex < this.itemCount) {
						while (rowTop < maxX) {
							if (PointerState.pointerY >= rowTop && PointerState.pointerY < rowTop + this.rowHeight) {
								this.selectedRow = rowIndex;
								this.pressedKey = MenuScreen.keyCodes.menuKeyCode;
								this.handleKey(g);
								return;
							}
							rowTop += this.rowHeight;
							++rowIndex;
							if (rowIndex >= this.itemCount) {
								break;
							}
						}
					}
				}
			}
			ListCanvas.forceRedraw = false;
			this.paintItems(g);
		}
		else if (!SharedData.inputLocked && PointerState.pointerY > 0 && PointerState.pointerY < -2 && PointerState.pointerX > 0 && PointerState.pointerX < this.getWidth()) {
			int rowIdx = 0;
			int colIdx = 0;
			boolean scanRows = true;
			for (int row = 1; scanRows & row <= 15; ++row) {
				if (PointerState.pointerY < 0) {
					rowIdx = row;
					boolean scanCols = true;
					for (colIdx = 1; scanCols & colIdx <= 15; ++colIdx) {
						if (PointerState.pointerX <= 0) {
							scanCols = false;
						}
					}
					colIdx = colIdx - 1;
					scanRows = false;
				}
			}
			// Five cells per row: row 2, column 3 gives (2 - 1) * 5 + 3 - 1 = 7.
			this.selectedCell = (rowIdx - 1) * 5 + colIdx - 1;
			((MathsScreen)null).label = new String(SharedData.keyChars[this.selectedCell]);
			this.cellSelected = true;
			((MathsScreen)null).redrawKey(g, this.selectedCell);
			g.setFont(BaseCanvas.smallFont);
			char ch = ((MathsScreen)null).label.charAt(0);
			if (ch < 48 || ch > 57) {
				if (ch == 45) {
					ch = '-';
				}
				else if (ch != 46 /*period*/) {
					final int selectedCell = this.selectedCell;
					// Cells 2, 7, 6, 8, 4 and 9 replay the ok, soft-left, soft-right, back, delete
					// and menu key codes through keyPressed; other non-digit cells only return.
					if ((selectedCell >= 0 && selectedCell <= 3) || (selectedCell >= 5 && selectedCell <= 8) || (selectedCell >= 10 && selectedCell <= 19)) {
						if (selectedCell == 2) {
							this.keyPressed(MenuScreen.keyCodes.okKeyCode);
						}
						else if (selectedCell == 7) {
							this.keyPressed(MenuScreen.keyCodes.softLeftKeyCode);
						}
						else if (selectedCell == 6) {
							this.keyPressed(MenuScreen.keyCodes.softRightKeyCode);
						}
						else if (selectedCell == 8) {
							this.keyPressed(MenuScreen.keyCodes.backKeyCode);
						}
					}
					else if (selectedCell == 4) {
						this.keyPressed(MenuScreen.keyCodes.deleteKeyCode);
					}
					else if (selectedCell == 9) {
						this.keyPressed(MenuScreen.keyCodes.menuKeyCode);
					}
					return;
				}
			}
			((TextLineEditor)null).separator = ch;
		}
	}
	/**
	 * Pointer handlers only record coordinates and set a flag; paint does the work, and a pending
	 * press is served before tapPending.
	 */
	protected final synchronized void pointerReleased(final int n, final int n2) {
		this.tapPending = true;
		PointerState.pointerX = n;
		PointerState.pointerY = n2;
		this.repaint();
	}
	protected final synchronized void pointerPressed(final int n, final int n2) {
		PointerState.pointerX = n;
		PointerState.pointerY = n2;
		this.pointerDownPending = true;
		this.repaint();
	}
	/**
	 * Copies the item's options into listItems, which handleKey and handleTouch index by
	 * selectedRow, then hands drawing to openList.
	 */
	private void showItems(final Graphics graphics, final ListItem listItem) {
		this.listItems = new Vector();
		for (int i = 0; i < listItem.getOptions().length; ++i) {
			this.listItems.addElement(listItem.getOptions()[i]);
		}
		this.openList(graphics);
	}
	private synchronized void rebuildLayout() {}
	protected final synchronized void keyReleased(final int n) {
		this.rebuildLayout();
	}
	/**
	 * Reached from a tap on the back label or from the call key. In mode 2, a picker's alignment
	 * goes into the model only when handleKey marked it selected. A forced redraw is requested
	 * unless both alignments still equal originalValueA and originalValueB; for example, originals
	 * 0 and 1 with pickers at 2 and 1 give requestRedraw(true).
	 */
	private void commitSelection() {
		ListCanvas.forceRedraw = false;
		switch (this.mode) {
		case 1:
			// unitMode was already set by handleKey when the row was picked; this only applies it.
			this.parentScreen.applyAngleUnit();
			break;
		case 2: {
			if (this.firstPicker.isSelected()) {
				this.dataModel.equationIndex = (short)this.firstPicker.getAlignment();
			}
			if (this.secondPicker.isSelected()) {
				this.dataModel.solutionIndex = (short)this.secondPicker.getAlignment();
			}
			boolean forceRedraw = true;
			if (MenuScreen.originalValueA == this.firstPicker.getAlignment() && MenuScreen.originalValueB == this.secondPicker.getAlignment()) {
				forceRedraw = false;
			}
			this.dataModel.requestRedraw(forceRedraw);
			break;
		}
		}
	}
	/**
	 * The call key commits at once, outside paint; every other key is stored and served by the
	 * next paint.
	 */
	protected final synchronized void keyPressed(final int n) {
		this.pressedKey = n;
		if (n == MenuScreen.keyCodes.callKeyCode) {
			this.commitSelection();
		}
		else {
			this.keyPending = true;
			this.repaint();
		}
	}
	/**
	 * Leaves pressedKey as it is, so a repeat replays the last key that keyPressed recorded.
	 */
	protected final void keyRepeated(int keyCode) {
		this.keyPending = true;
		this.repaint();
	}
}
