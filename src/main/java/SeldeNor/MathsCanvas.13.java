package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;

public final class MathsCanvas extends Canvas implements Runnable {
	private TextInputMIDlet midlet;
	private MathsCanvas2 state;
	private DeviceKeys editor;
	private Timer timer;
	private Timer repaintTimer;
	private boolean penDown = false;
	private boolean keyPending = false;
	private boolean idle = false;
	private int horizontalBarPos;
	private int keyCount;
	private int frameCount;
	private boolean inputActive = false;
	private int verticalBarLength;
	private int horizontalBarLength;
	private boolean messageShown = false;
	private boolean helpShown = false;
	private int clickCount = 0;
	private boolean confirmPending = false;
	private boolean colourPicking = false;
	private int savedCaretX;
	private int savedCaretY;
	private int questionCount;
	static boolean initialised = false;
	boolean paletteMode = false;
	private boolean overlayShown = false;
	private boolean cursorShown = false;
	private boolean wrapped = false;
	private int charIndex;
	private int topRow;
	private int drawX;
	private int drawY;
	private int baseX;
	private static Font font;
	private int marginLeft;
	private int marginTop;
	private int marginRight;
	private int marginBottom;
	private int spacing;
	private char currentChar;
	private int tapIndex;
	private int lastKeyCode;
	private int headerY;
	private int digitKey;
	private int repeatDelay = 0;
	private int maxChars;
	private boolean repeating = false;
	private int keyCode;
	private int verticalBarPos;
	private String titleText;
	private int scale = 1;
	private int gridTop;
	private int tableBottom;
	private int caretX;
	private int caretY;
	private int textLeft = 2;
	private int textTop;
	private boolean multiTapActive = false;
	private boolean resultShown = false;
	private String statusText;
	private boolean fixedInput = false;
	private double lastResult;
	private boolean saveRequested = false;
	private double previousResult;
	private boolean lockedEdit = false;
	private boolean editStarted = false;
	private boolean answered = false;
	private boolean wideGrid = false;
	/**
	 * Stats down moves stop once dataRow passes this value.
	 */
	private int maxRow = 18;
	private boolean fromList = false;
	private String title;
	private boolean dataEntered = false;
	private boolean dataReady = false;
	private double tempValue;
	private boolean variablePrompt = false;
	private boolean multiVariable = false;
	private int colourIndex = 0;
	private int lineStart;
	private int lineEnd;
	private int gridLeft;
	private String promptText;
	private int scrollOffset;
	private boolean detailView = false;
	private boolean equationEditor = false;
	private boolean hasConstant = false;
	private int variableCount = 1;
	private int storedTextLeft;
	private int storedTextTop;
	private int storedCaretX;
	private int storedCaretY;
	private boolean formulaEdit = false;
	/**
	 * screenRow is the 1-based row of the selection within the view.
	 */
	private int screenRow = 1;
	private int screenColumn = 0;
	private int visibleColumns = 2;
	private int visibleRows = 10;
	private int cellLeft;
	private int dataColumn;
	private int cellRight;
	private int dataRow;
	private int columnCount;
	private double storedValue;
	private boolean inputDialog = false;
	private boolean modal = false;
	static boolean firstRun;
	private boolean helpMode = false;
	private boolean penReleased = false;
	private boolean graphShown = false;
	private int cellWidth;
	private int cellHeight;
	private int gridX;
	/**
	 * This is static, so it is shared by every canvas. handleKey reuses it as scratch for the cell
	 * being worked on and overwrites it on most key paths.
	 */
	private static int cellIndex;

	/**
	 * Acts on the stored keyCode and draws straight into the given Graphics. Positive codes are
	 * characters: digits start multi-tap, and '+', '-', '.', '#' and '*' insert a symbol. Negative
	 * codes are matched against the editor's navigation and soft keys. Zero and unmatched codes do
	 * nothing.
	 */
	private void handleKey(Graphics graphics) {
		if (keyCode > 0) {
			lastKeyCode = keyCode;
			// these handsets report letters for the number keys
			if (keyCode >= 97 && keyCode <= 121 && (editor.vendor.equals("motorola") || editor.vendor.equals("nokia") || editor.vendor.equals("samsung"))) {
				keyCode = editor.translateKey(keyCode);
			}
			char typed;
			if ((typed = (char) keyCode) >= '0' && typed <= '9') {
				digitKey = keyCode - 48;
				tapIndex = 0;
				currentChar = SharedData.keyChars[digitKey].charAt(tapIndex);
				if (cursorShown) {
					hideCursor(graphics);
				}
				multiTapActive = true;
				showPendingChar(graphics);
				return;
			}
			if (keyCode != 35 && keyCode != 42) {
				if (keyCode == 43 || keyCode == 45 || keyCode == 46) {
					insertChar(graphics, (char) keyCode);
				}
				return;
			}
			// '#' types '-' and '*' types '.', or brackets in the palette
			int symbol;
			if (keyCode == 35) {
				symbol = 45;
				if (!colourPicking && paletteMode) {
					symbol = 41;
				}
			} else {
				symbol = 46;
				if (!colourPicking && paletteMode) {
					symbol = 40;
				}
			}
			insertChar(graphics, (char) symbol);
			return;
		}
		if (keyCode < 0) {
			if (keyCode == editor.leftKey) {
				// The view is redrawn only when the scroll reports a move. The bar's y is the
				// height minus the font height, 5 and the arrow image height. For example, 320 -
				// 16 - 5 - 10 = 289.
				if (MathsCanvas2.graphMode) {
					if (scrollLeft()) {
						drawGraph(graphics, tapIndex);
						drawHorizontalBar(graphics, 0, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), horizontalBarLength, horizontalBarPos);
					}
					return;
				}
				if (SharedData.paletteScreen) {
					// colourIndex stays within 0..15. A step past either end is undone and nothing
					// is redrawn.
					if (!SharedData.customColours & paletteMode & colourPicking) {
						colourIndex--;
						if (colourIndex < 0) {
							colourIndex++;
							return;
						}
						drawColourChoice(graphics);
						return;
					}
					if (paletteMode & !colourPicking) {
						cursorLeft(graphics);
						return;
					}
					// Some fixed palette indices are jump points. Left from 17 returns to column
					// 0, from 30 to 19, and from 48 to 37. For the redraw, dataColumn is set to
					// the view's first column, then set to the selected column afterwards.
					if ((cellIndex = dataRow * columnCount + dataColumn) == 17) {
						cellIndex = 0;
						dataColumn = 0;
						screenColumn = 0;
						redrawScreen(graphics);
						redrawCells(graphics);
						return;
					}
					if (cellIndex == 30) {
						cellIndex = 19;
						dataColumn = 0;
						screenColumn = 1;
						redrawScreen(graphics);
						redrawCells(graphics);
						dataColumn = 1;
						return;
					}
					if (cellIndex == 48) {
						cellIndex = 37;
						dataColumn = 0;
						screenColumn = 1;
						redrawScreen(graphics);
						redrawCells(graphics);
						dataColumn = 1;
						return;
					}
					// At 129 and 147 a left press only moves anything from screen column 0. In
					// that case it redraws with the selection placed in screen column 3.
					if (cellIndex != 129 && cellIndex != 147) {
						dataColumn--;
						screenColumn--;
						if (screenColumn < 0) {
							if (dataColumn < 0) {
								dataColumn++;
								screenColumn++;
								return;
							}
							screenColumn = 0;
							redrawScreen(graphics);
							redrawCells(graphics);
							return;
						}
						// cellIndex still holds the cell being left, which was computed before the
						// move. Its outline is redrawn in its own palette colour, and the new cell
						// is outlined in black.
						drawX = (screenColumn + 1) * cellWidth + gridLeft;
						graphics.setColor(SharedData.cellColours[cellIndex]);
						graphics.drawRect(drawX, caretY + 1, cellWidth - 2, cellHeight - 3);
						drawX = screenColumn * cellWidth + gridLeft;
						graphics.setColor(0);
						graphics.drawRect(drawX, caretY + 1, cellWidth - 2, cellHeight - 3);
						return;
					}
					if (screenColumn == 0) {
						dataColumn = 0;
						screenColumn = 3;
						redrawScreen(graphics);
						redrawCells(graphics);
						dataColumn = 3;
					}
					return;
				}
				if (SharedData.statsMode) {
					if (resultShown) {
						return;
					}
					if (!dataReady && !dataEntered && !SharedData.menuOpen) {
						return;
					}
				}
				if (SharedData.tableScreen) {
					if (SharedData.regressionMode) {
						if (resultShown) {
							return;
						}
						if (SharedData.promptMode) {
							cursorLeft(graphics);
							return;
						}
					}
					if (!formulaEdit && !equationEditor) {
						if (!SharedData.menuOpen && !detailView) {
							if (SharedData.cellEditing) {
								// Table cells are indexed from 1: row r, column c gives r *
								// columnCount + c + 1. For example, 5 columns, row 2, column 3
								// gives 14. Palette cells below use the same formula without the +
								// 1.
								cellLeft = screenColumn * cellWidth + gridLeft;
								cellRight = cellLeft + cellWidth;
								cellIndex = dataRow * columnCount + dataColumn + 1;
								charIndex = SharedData.caretIndex[cellIndex];
								// cell text starts with '\t' and ends with '\f'
								if (SharedData.cellText[cellIndex].charAt(charIndex) != '\t') {
									SharedData.caretOffset[cellIndex] -= font.charWidth(SharedData.cellText[cellIndex].charAt(charIndex));
									drawX = cellLeft + SharedData.caretOffset[cellIndex];
									if (cursorShown) {
										hideCursor(graphics);
									}
									if (drawX <= cellLeft) {
										// caret left the cell: shift the text right by half a cell and redraw it
										SharedData.caretIndex[cellIndex]--;
										// Scrolling shifts the text right by half a cell width.
										// For example, a cell 40 px wide moves the text 20 px.
										// Drawing is then clipped to the cell interior.
										SharedData.textOffset[cellIndex] += (cellRight - cellLeft) / 2;
										graphics.setColor(16777215);
										graphics.fillRect(cellLeft + 1, caretY + 1, cellRight - cellLeft - 1,
												font.getHeight() - 1);
										graphics.setClip(cellLeft + 1, caretY, cellRight - cellLeft - 1, font.getHeight());
										drawX = SharedData.textOffset[cellIndex] + cellLeft;
										graphics.setColor(0);
										// Drawing starts at index 1 to skip the '\t'. While
										// drawing, caretOffset is rebuilt from the character now
										// left of the caret.
										charIndex = 1;
										while (SharedData.cellText[cellIndex].charAt(charIndex) != '\f') {
											graphics.drawChar(SharedData.cellText[cellIndex].charAt(charIndex), drawX, caretY + 1, 20);
											if (SharedData.caretIndex[cellIndex] == charIndex) {
												caretX = drawX + font.charWidth(SharedData.cellText[cellIndex].charAt(charIndex));
												SharedData.caretOffset[cellIndex] = caretX - cellLeft;
											}
											drawX += font.charWidth(SharedData.cellText[cellIndex].charAt(charIndex));
											charIndex++;
										}
									} else {
										SharedData.caretIndex[cellIndex]--;
										caretX = SharedData.caretOffset[cellIndex] + cellLeft;
									}
								}
								return;
							}
							dataColumn--;
							screenColumn--;
							if (screenColumn < 0) {
								if (dataColumn < 0) {
									dataColumn++;
									screenColumn++;
									return;
								}
								graphics.setClip(0, textTop, getWidth(), getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, textTop, getWidth(), SharedData.gridBottom - textTop);
								graphics.setColor(13884671);
								for (int i = 0; i <= visibleColumns; i++) {
									graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth, gridTop + visibleRows * cellHeight);
								}
								for (int i = 0; i < visibleRows + 1; i++) {
									graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth, gridTop + i * cellHeight);
								}
								dataColumn++;
								// column headers
								int columnOffset = 0;
								// The first visible column sits one view width left of dataColumn.
								// For example, dataColumn 3 with 2 visible columns gives
								// firstColumn 2.
								int firstColumn = dataColumn - visibleColumns + 1;
								headerY = textTop - font.getHeight();
								graphics.setClip(0, headerY, getWidth(), font.getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, headerY + 1, getWidth(), font.getHeight());
								graphics.setColor(0);
								int slot = 0;
								for (int column = firstColumn; column < columnCount; column++) {
									int left = slot * cellWidth + gridLeft;
									int right = left + cellWidth;
									if (multiVariable) {
										if (column == 0) {
											// Header labels: multi-variable tables show "y", "x1",
											// "x2"…; stats tables show the prefix with column + 1;
											// other tables show "x", "y1", "y2"…. For example,
											// column 2 gives "x2", "y2", or the prefix plus "3".
											graphics.drawString("y", (right - left) / 2, headerY, 20);
										} else {
											graphics.drawString(new StringBuffer().append("x")
													.append(Integer.toString(column)).toString(), left + (right - left) / 2, headerY,
													20);
										}
									} else if (SharedData.statsMode) {
										graphics.drawString(new StringBuffer().append(SharedData.columnPrefix[MathsCanvas2.selectedIndex])
												.append(Integer.toString(column + 1)).toString(), left + (right - left) / 2, headerY,
												20);
									} else if (SharedData.matrixMode) {
										graphics.drawString(SharedData.matrixHeader[MathsCanvas2.selectedIndex],
												(getWidth() - font.stringWidth(SharedData.matrixHeader[MathsCanvas2.selectedIndex])) / 2, textTop, 20);
									} else if (column == 0) {
										graphics.drawString("x", (right - left) / 2, headerY, 20);
									} else {
										graphics.drawString(new StringBuffer().append("y").append(Integer.toString(column))
												.toString(), left + (right - left) / 2, headerY, 20);
									}
									slot++;
								}
								// cell contents, drawn bottom row first
								int drawnColumns = 0;
								int rowRemainder;
								for (rowRemainder = dataRow + 1; rowRemainder > 0; rowRemainder -= visibleRows) {}
								int rowCounter = 1;
								// headerY is moved to the top of the last visible row: textTop +
								// (visibleRows - 1) * font height. For example, textTop 30, 10
								// rows and a 16 px font give 174.
								headerY = textTop;
								for (; rowCounter < visibleRows; rowCounter++) {
									headerY += font.getHeight();
								}
								if (rowRemainder != 0) {
									Math.abs(rowRemainder);
								}
								// This is the data row shown in the bottom screen row. For
								// example, dataRow 12 on screenRow 3 of 10 gives 19. Rows are then
								// drawn upward, with drawY and rowOfCell stepping back together.
								int lastRow = dataRow + Math.abs(screenRow - visibleRows);
								while (drawnColumns < visibleColumns) {
									int rowIndex = 0;
									int rowOfCell = lastRow;
									drawY = headerY;
									for (; rowIndex < visibleRows; rowIndex++) {
										int left = columnOffset * cellWidth + gridLeft;
										int right = left + cellWidth;
										cellIndex = rowOfCell * columnCount + firstColumn + 1;
										graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
										drawX = SharedData.textOffset[cellIndex] + drawnColumns * cellWidth + gridLeft;
										graphics.setColor(0);
										// Every cell string must end with '\f'. Without it, charAt
										// runs past the end and throws
										// StringIndexOutOfBoundsException.
										for (int charPos = 1; SharedData.cellText[cellIndex].charAt(charPos) != '\f'; charPos++) {
											graphics.drawChar(SharedData.cellText[cellIndex].charAt(charPos), drawX, drawY + 1, 20);
											drawX += font.charWidth(SharedData.cellText[cellIndex].charAt(charPos));
										}
										drawY -= font.getHeight();
										rowOfCell--;
									}
									drawnColumns++;
									firstColumn++;
									columnOffset++;
								}
								graphics.setClip(0, textTop, getWidth(), getHeight());
								// After scrolling left, the selection ends up in the rightmost
								// visible column and cell editing is switched off.
								screenColumn = visibleColumns - 1;
								cellLeft = screenColumn * cellWidth + gridLeft;
								cellRight = cellLeft + cellWidth;
								graphics.setColor(0);
								graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
								SharedData.cellEditing = false;
								showCursor(graphics);
								drawStatus(graphics);
								return;
							}
							graphics.setColor(13884671);
							graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
							cellIndex = dataRow * columnCount + dataColumn + 1;
							cellLeft = screenColumn * cellWidth + gridLeft;
							cellRight = cellLeft + cellWidth;
							caretX = SharedData.caretOffset[cellIndex] + cellLeft;
							graphics.setColor(0);
							graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						return;
					}
					cursorLeft(graphics);
					return;
				}
				cursorLeft(graphics);
				return;
			}
			if (keyCode == editor.rightKey) {
				if (MathsCanvas2.graphMode) {
					if (scrollRight()) {
						drawGraph(graphics, tapIndex);
						drawHorizontalBar(graphics, 0, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), horizontalBarLength, horizontalBarPos);
					}
					return;
				}
				if (SharedData.paletteScreen) {
					if (!SharedData.customColours & paletteMode & colourPicking) {
						colourIndex++;
						if (colourIndex > 15) {
							colourIndex--;
							return;
						}
						drawColourChoice(graphics);
						return;
					}
					if (paletteMode & !colourPicking) {
						cursorRight(graphics);
						return;
					}
					// These mirror the left-key jump points: 0 goes to 17, 19 to 30, and 37 to 48.
					if ((cellIndex = dataRow * columnCount + dataColumn) == 0) {
						cellIndex = 17;
						dataColumn = 15;
						screenColumn = visibleColumns - 1;
						redrawScreen(graphics);
						redrawCells(graphics);
						dataColumn = 17;
						return;
					}
					if (cellIndex == 19) {
						cellIndex = 30;
						dataColumn = 12;
						screenColumn = 0;
						redrawScreen(graphics);
						redrawCells(graphics);
						return;
					}
					if (cellIndex == 37) {
						cellIndex = 48;
						dataColumn = 12;
						screenColumn = 0;
						redrawScreen(graphics);
						redrawCells(graphics);
						return;
					}
					// At 116 on the last screen column, the view shifts so the selection shows one
					// column further left. dataColumn is lowered only for the redraw.
					if (cellIndex == 116) {
						if (screenColumn == visibleColumns - 1) {
							screenColumn--;
							dataColumn = dataColumn - visibleColumns + 2;
							redrawScreen(graphics);
							redrawCells(graphics);
							dataColumn = dataColumn + visibleColumns - 2;
						}
						return;
					}
					if (cellIndex != 142 && cellIndex != 160) {
						dataColumn++;
						screenColumn++;
						if (screenColumn >= visibleColumns) {
							if (dataColumn >= columnCount) {
								dataColumn--;
								screenColumn--;
								return;
							}
							// The redraw sees dataColumn as the view's first column. For example,
							// with 2 visible columns, column 5 is lowered to 4 and raised back to
							// 5.
							dataColumn = dataColumn - visibleColumns + 1;
							screenColumn = visibleColumns - 1;
							redrawScreen(graphics);
							redrawCells(graphics);
							dataColumn = dataColumn + visibleColumns - 1;
							// If the scroll lands on 143 or 161, the selection steps back one
							// column.
							if ((cellIndex = dataRow * columnCount + dataColumn) == 143 || cellIndex == 161) {
								screenColumn--;
								dataColumn--;
							}
							return;
						}
						drawX = (screenColumn - 1) * cellWidth + gridLeft;
						graphics.setColor(SharedData.cellColours[cellIndex]);
						graphics.drawRect(drawX, caretY + 1, cellWidth - 2, cellHeight - 3);
						drawX = screenColumn * cellWidth + gridLeft;
						graphics.setColor(0);
						graphics.drawRect(drawX, caretY + 1, cellWidth - 2, cellHeight - 3);
						return;
					}
					if (screenColumn == visibleColumns - 1) {
						screenColumn--;
						dataColumn = dataColumn - visibleColumns + 2;
						redrawScreen(graphics);
						redrawCells(graphics);
						dataColumn = dataColumn + visibleColumns - 2;
					}
					return;
				}
				if (SharedData.statsMode) {
					if (resultShown) {
						return;
					}
					if (!dataReady && !dataEntered && !SharedData.menuOpen) {
						return;
					}
				}
				if (SharedData.tableScreen) {
					if (SharedData.regressionMode) {
						if (resultShown) {
							return;
						}
						if (SharedData.promptMode) {
							cursorRight(graphics);
							return;
						}
					}
					if (!formulaEdit && !equationEditor) {
						if (!SharedData.menuOpen && !detailView) {
							if (SharedData.cellEditing) {
								moveCaretRight(graphics);
								return;
							}
							// A single-column table that is not wide has no second column to move
							// into.
							if (!wideGrid & SharedData.singleColumn) {
								return;
							}
							dataColumn++;
							screenColumn++;
							if (screenColumn >= visibleColumns) {
								if (dataColumn >= columnCount) {
									dataColumn--;
									screenColumn--;
									return;
								}
								// dataColumn is stepped back before drawColumnsRight. The
								// selection then lands on screen column 0.
								dataColumn--;
								graphics.setClip(0, textTop, getWidth(), getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, textTop, getWidth(), SharedData.gridBottom - textTop);
								graphics.setColor(13884671);
								for (int i = 0; i <= visibleColumns; i++) {
									graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth, gridTop + visibleRows * cellHeight);
								}
								for (int i = 0; i < visibleRows + 1; i++) {
									graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth, gridTop + i * cellHeight);
								}
								drawColumnsRight(graphics);
								graphics.setClip(0, textTop, getWidth(), getHeight());
								screenColumn = 0;
								cellLeft = screenColumn * cellWidth + gridLeft;
								cellRight = cellLeft + cellWidth;
								graphics.setColor(0);
								graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
								SharedData.cellEditing = false;
								showCursor(graphics);
								drawStatus(graphics);
								return;
							}
							graphics.setColor(13884671);
							graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
							cellIndex = dataRow * columnCount + dataColumn + 1;
							caretX = SharedData.caretOffset[cellIndex];
							cellLeft = screenColumn * cellWidth + gridLeft;
							cellRight = cellLeft + cellWidth;
							graphics.setColor(0);
							graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						return;
					}
					cursorRight(graphics);
					return;
				}
				cursorRight(graphics);
				return;
			}
			if (keyCode == editor.upKey) {
				if (MathsCanvas2.graphMode) {
					if (scrollUp()) {
						drawGraph(graphics, tapIndex);
						drawVerticalBar(graphics, textTop, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), verticalBarLength, verticalBarPos);
					}
					return;
				}
				if (equationEditor) {
					equationUp(graphics, font);
					return;
				}
				if (SharedData.paletteScreen) {
					paletteUp(graphics);
					return;
				}
				if (SharedData.statsMode) {
					if (resultShown) {
						return;
					}
					if (!dataReady && !dataEntered && !SharedData.menuOpen) {
						return;
					}
				}
				if (SharedData.tableScreen) {
					if (SharedData.regressionMode && resultShown) {
						return;
					}
					if (equationEditor) {
						equationUp(graphics, font);
						return;
					}
					if (formulaEdit) {
						if (fixedInput) {
							return;
						}
						formulaUp(graphics, font);
						return;
					}
					if (!SharedData.promptMode && !detailView) {
						if (SharedData.menuOpen) {
							MenuList.moveUp(graphics);
							return;
						}
						cellLeft = screenColumn * cellWidth + gridLeft;
						cellRight = cellLeft + cellWidth;
						cellIndex = dataRow * columnCount + dataColumn + 1;
						// A cell being edited is committed before moving. If commitCell returns
						// false, the selection stays put.
						if (SharedData.cellEditing && !commitCell()) {
							return;
						}
						if (cursorShown) {
							hideCursor(graphics);
						}
						// screenRow is 1-based, from 1 to visibleRows. Moving up from data row 0
						// is undone. Moving up from screen row 1 redraws the shifted rows, then
						// puts screenRow back to 1.
						screenRow--;
						dataRow--;
						if (screenRow < 1) {
							if (dataRow < 0) {
								dataRow++;
								screenRow++;
								return;
							}
							graphics.setClip(0, textTop, getWidth(), getHeight());
							graphics.setColor(16777215);
							graphics.fillRect(0, textTop, getWidth(), SharedData.gridBottom - textTop);
							graphics.setColor(13884671);
							for (int i = 0; i <= visibleColumns; i++) {
								boolean beyondSingleColumn = !wideGrid & SharedData.singleColumn & i > 1;
								graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth, gridTop + visibleRows * cellHeight);
							}
							for (int i = 0; i < visibleRows + 1; i++) {
								// A single-column grid that is not wide draws its row lines only
								// one cell wide.
								if (!wideGrid & SharedData.singleColumn) {
									graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + cellWidth, gridTop + i * cellHeight);
								} else {
									graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth, gridTop + i * cellHeight);
								}
							}
							drawRowsUp(graphics);
							graphics.setColor(0);
							graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
							SharedData.cellEditing = false;
							screenRow++;
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						graphics.setColor(13884671);
						graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
						cellIndex = dataRow * columnCount + dataColumn + 1;
						caretX = SharedData.caretOffset[cellIndex];
						// caretY is the top of the selected row, so a row step moves it by one
						// font height.
						caretY -= font.getHeight();
						SharedData.cellEditing = false;
						graphics.setColor(0);
						graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
						showCursor(graphics);
						drawStatus(graphics);
						return;
					}
					return;
				}
				if (SharedData.promptMode) {
					return;
				}
				formulaUp(graphics, font);
				return;
			}
			if (keyCode == editor.downKey) {
				if (MathsCanvas2.graphMode) {
					if (scrollDown()) {
						drawGraph(graphics, tapIndex);
						drawVerticalBar(graphics, textTop, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), verticalBarLength, verticalBarPos);
					}
					return;
				}
				if (equationEditor) {
					equationDown(graphics, font);
					return;
				}
				if (SharedData.paletteScreen) {
					// Down in the palette starts colour picking. The caret is saved for restoring
					// when the pick ends, and the stored caret row from the last pick is reused.
					if (!colourPicking && paletteMode) {
						if (!SharedData.customColours) {
							return;
						}
						if (cursorShown) {
							hideCursor(graphics);
						}
						modal = true;
						savedCaretX = caretX;
						savedCaretY = caretY;
						caretY = font.getHeight();
						colourPicking = true;
						textTop = font.getHeight();
						caretY = storedCaretY;
						caretX = textLeft + font.stringWidth(promptText);
						cellIndex = dataRow * columnCount + dataColumn;
						drawX = screenColumn * cellWidth + gridLeft;
						graphics.setColor(0);
						graphics.drawRect(drawX, caretY + 1, cellWidth - 2, cellHeight - 3);
						return;
					}
					paletteDown(graphics);
					return;
				}
				if (SharedData.statsMode) {
					if (resultShown) {
						return;
					}
					if (!dataReady && !dataEntered && !SharedData.menuOpen) {
						return;
					}
					// Stats data cannot move down once dataRow has passed maxRow.
					if (dataRow > maxRow) {
						return;
					}
				}
				if (SharedData.tableScreen) {
					if (SharedData.regressionMode && resultShown) {
						return;
					}
					if (equationEditor) {
						equationDown(graphics, font);
						return;
					}
					if (formulaEdit) {
						formulaDown(graphics, font);
						return;
					}
					if (!SharedData.promptMode && !detailView) {
						if (SharedData.menuOpen) {
							MenuList.moveDown(graphics);
							return;
						}
						cellLeft = screenColumn * cellWidth + gridLeft;
						cellRight = cellLeft + cellWidth;
						cellIndex = dataRow * columnCount + dataColumn + 1;
						if (SharedData.cellEditing && !commitCell()) {
							return;
						}
						if (cursorShown) {
							hideCursor(graphics);
						}
						// This caps table rows: down stops once dataRow exceeds 95, so 96 is the
						// last row reachable.
						if (dataRow > 95) {
							return;
						}
						screenRow++;
						// Past the bottom, dataRow advances before drawRowsDown, and screenRow is
						// kept at visibleRows.
						if (screenRow > visibleRows) {
							graphics.setClip(0, textTop, getWidth(), getHeight());
							graphics.setColor(16777215);
							graphics.fillRect(0, textTop, getWidth(), SharedData.gridBottom - textTop);
							graphics.setColor(13884671);
							for (int i = 0; i <= visibleColumns; i++) {
								boolean beyondSingleColumn = !wideGrid & SharedData.singleColumn & i > 1;
								graphics.drawLine(gridX + i * cellWidth, gridTop, gridX + i * cellWidth, gridTop + visibleRows * cellHeight);
							}
							for (int i = 0; i < visibleRows + 1; i++) {
								if (!wideGrid & SharedData.singleColumn) {
									graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + cellWidth, gridTop + i * cellHeight);
								} else {
									graphics.drawLine(gridX, gridTop + cellHeight * i, gridX + 2 * cellWidth, gridTop + i * cellHeight);
								}
							}
							dataRow++;
							drawRowsDown(graphics);
							graphics.setColor(0);
							graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
							SharedData.cellEditing = false;
							screenRow--;
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						dataRow++;
						graphics.setColor(13884671);
						graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
						cellIndex = dataRow * columnCount + dataColumn + 1;
						caretX = SharedData.caretOffset[cellIndex];
						caretY += font.getHeight();
						SharedData.cellEditing = false;
						graphics.setColor(0);
						graphics.drawRect(cellLeft, caretY, cellRight - cellLeft, font.getHeight());
						showCursor(graphics);
						drawStatus(graphics);
						return;
					}
					return;
				}
				formulaDown(graphics, font);
				return;
			}
			if (keyCode == editor.fireKey) {
				if (SharedData.paletteScreen) {
					if (paletteMode) {
						if (!colourPicking) {
							saveRequested = true;
							modal = true;
							// If confirmSave asks for confirmation, nothing is written yet.
							// Otherwise storage is flushed before the session ends and the result
							// screen is shown.
							if (confirmSave(graphics)) {
								confirmPending = true;
								return;
							}
							Storage.flush();
							finishSession();
							ResultScreen.show(graphics, midlet, this);
							return;
						}
						// This finishes a pick. textLeft and textTop are switched to the prompt
						// line only around applyColour and restored straight after it.
						cellIndex = dataRow * columnCount + dataColumn;
						drawX = screenColumn * cellWidth + gridLeft;
						if (paletteMode) {
							graphics.setColor(SharedData.cellColours[cellIndex]);
							graphics.drawRect(drawX, caretY + 1, cellWidth - 2, cellHeight - 3);
						} else if (!SharedData.paletteScreen) {
							graphics.setColor(0);
							graphics.drawRect(drawX, caretY + 1, cellWidth - 2, cellHeight - 3);
							showCursor(graphics);
						}
						colourPicking = false;
						storedCaretY = caretY;
						storedTextLeft = textLeft;
						storedTextTop = textTop;
						textLeft = font.stringWidth(promptText);
						textTop = 0;
						modal = false;
						caretX = savedCaretX;
						caretY = savedCaretY;
						cellIndex = dataRow * columnCount + dataColumn;
						applyColour(graphics);
						textLeft = storedTextLeft;
						textTop = storedTextTop;
						return;
					}
					colourPicking = false;
					selectColour(graphics);
					return;
				}
				if (SharedData.statsMode && !dataReady && !dataEntered && !SharedData.menuOpen) {
					return;
				}
				if (SharedData.tableScreen) {
					if (SharedData.regressionMode && resultShown) {
						return;
					}
					if (equationEditor) {
						solveEquation(graphics);
						return;
					}
					if (!detailView && !formulaEdit) {
						if (SharedData.promptMode) {
							if (SharedData.regressionMode) {
								confirmRegression(graphics);
								return;
							}
							// The table is built only if promptMode is off after readVariables.
							// With a single variable the prompt is reopened.
							if (variablePrompt) {
								readVariables();
								if (!SharedData.promptMode) {
									if (variableCount > 1) {
										initTable();
										columnCount = variableCount;
										multiVariable = true;
										variablePrompt = false;
										title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
										redraw(graphics);
										return;
									}
									SharedData.promptMode = true;
									return;
								}
							} else {
								readVariables();
								if (!SharedData.promptMode) {
									// A table without a variable prompt always gets five columns
									// and no constant term.
									columnCount = 5;
									multiVariable = false;
									hasConstant = false;
									initTable();
									title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
									redraw(graphics);
								}
							}
							return;
						}
						if (SharedData.menuOpen) {
							SharedData.menuOpen = false;
							chooseMenuItem(graphics);
							return;
						}
						editCell(graphics);
						return;
					}
					return;
				}
				return;
			}
			if (keyCode == editor.clearKey) {
				if (SharedData.regressionMode && resultShown) {
					return;
				}
				// Clear is ignored while a modal view is up. In a cell being edited it deletes
				// within the cell; otherwise it clears the whole cell.
				if (modal) {
					return;
				}
				if (paletteMode) {
					if (!colourPicking) {
						clearEntry(graphics);
					}
					return;
				}
				if (SharedData.tableScreen) {
					if (!formulaEdit && !detailView) {
						if (SharedData.promptMode) {
							clearEntry(graphics);
							return;
						}
						if (SharedData.cellEditing) {
							deleteInCell(graphics, dataRow, dataColumn);
							return;
						}
						clearCell(graphics, dataRow, dataColumn);
						return;
					}
					return;
				}
				return;
			}
			if (keyCode == editor.backKey) {
				if (MathsCanvas2.graphMode) {
					// The repeat timer is cancelled before the graph stops.
					if (SharedData.exitOnBack) {
						if (timer != null) {
							timer.cancel();
						}
						stopGraph();
						((ExitHandler) null).exit();
						return;
					}
					goBack();
					return;
				}
				if (helpShown) {
					SharedData.needsRepaint = true;
					modal = false;
					helpShown = false;
					MathsCanvas2.graphMode = false;
					SharedData.menuOpen = false;
					title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
					redraw(graphics);
					return;
				}
				if (SharedData.paletteScreen) {
					if (saveRequested || confirmPending) {
						if (paletteMode) {
							ColourTable.reset();
							drawPalette(graphics);
						} else {
							titleText = SharedData.paletteTitle[MathsCanvas2.selectedIndex];
							drawTitle(graphics);
						}
						redrawScreen(graphics);
						if (!paletteMode) {
							redrawCells(graphics);
						}
						if (paletteMode & !SharedData.customColours) {
							MathsCanvas2.drawSample(graphics);
						}
						saveRequested = false;
						confirmPending = false;
						return;
					}
					if (!saveRequested & !paletteMode) {
						goBack();
						return;
					}
				}
				// Back first dismisses a pending table confirmation and nothing else.
				if (SharedData.tableScreen && confirmPending) {
					confirmPending = false;
					modal = false;
					messageShown = false;
					redraw(graphics);
					return;
				}
				if (inputDialog) {
					inputDialog = false;
					modal = false;
					keyPending = false;
					dataEntered = true;
					messageShown = false;
					dataReady = false;
					inputActive = false;
					redraw(graphics);
					return;
				}
				// Help and result views are closed further down. Input is reset unless leaving
				// help.
				if (!helpMode && !resultShown) {
					if (confirmPending) {
						confirmPending = false;
						if (!SharedData.statsMode) {
							modal = false;
							messageShown = false;
							redraw(graphics);
							return;
						}
						if (fromList) {
							modal = false;
							redraw(graphics);
							return;
						}
						modal = false;
						messageShown = false;
						showDataEntry(graphics);
					}
					if (SharedData.paletteScreen) {
						if (paletteMode) {
							if (!colourPicking) {
								clearEntry(graphics);
							}
							return;
						}
						return;
					}
					if (SharedData.statsMode) {
						if (resultShown || SharedData.menuOpen) {
							SharedData.menuOpen = false;
							modal = false;
							resetInput();
							if (!fromList) {
								dataEntered = true;
							}
							redraw(graphics);
							resultShown = false;
							return;
						}
						if (SharedData.menuOpen) {
							if (!fromList) {
								showDataEntry(graphics);
							} else {
								redraw(graphics);
							}
							SharedData.menuOpen = false;
							return;
						}
						if (!dataReady && !dataEntered) {
							return;
						}
					}
					if (SharedData.tableScreen) {
						if (SharedData.regressionMode && resultShown) {
							resultShown = false;
							modal = false;
							title = SharedData.regressionTitle[MathsCanvas2.selectedIndex];
							resetInput();
							redraw(graphics);
							return;
						}
						if (equationEditor) {
							return;
						}
						if (SharedData.menuOpen) {
							if (SharedData.regressionMode) {
								title = SharedData.regressionTitle[MathsCanvas2.selectedIndex];
							} else if (SharedData.matrixMode) {
								title = SharedData.listTitle[MathsCanvas2.selectedIndex];
							} else {
								title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
							}
							SharedData.menuOpen = false;
							redraw(graphics);
							return;
						}
						if (detailView) {
							lockedEdit = false;
							detailView = false;
							title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
							redraw(graphics);
							return;
						}
						// back otherwise acts as the clear key
						keyCode = editor.clearKey;
						handleKey(graphics);
						return;
					}
					return;
				}
				if (SharedData.regressionMode) {
					title = SharedData.regressionTitle[MathsCanvas2.selectedIndex];
				} else if (equationEditor) {
					title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
				} else if (helpMode) {
					title = SharedData.listTitle[MathsCanvas2.selectedIndex];
				}
				if (!helpMode) {
					resetInput();
				}
				resultShown = false;
				graphShown = false;
				overlayShown = false;
				SharedData.needsRepaint = true;
				equationEditor = false;
				SharedData.promptMode = false;
				helpMode = false;
				messageShown = false;
				redraw(graphics);
				return;
			}
			if (keyCode == editor.menuKey) {
				if (SharedData.paletteScreen) {
					if (!confirmPending && !saveRequested) {
						if (paletteMode) {
							goBack();
						}
						return;
					}
					return;
				}
				if (saveRequested) {
					confirmExit(graphics);
					return;
				}
				if (SharedData.statsMode && resultShown) {
					return;
				}
				if (SharedData.tableScreen) {
					if (SharedData.regressionMode && resultShown) {
						return;
					}
					if (SharedData.regressionMode && SharedData.promptMode) {
						SharedData.promptMode = false;
						modal = false;
						messageShown = false;
						title = SharedData.regressionTitle[MathsCanvas2.selectedIndex];
						resetInput();
						redraw(graphics);
						return;
					}
					if (equationEditor) {
						graphShown = false;
						SharedData.promptMode = false;
						equationEditor = false;
						resetInput();
						title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
						redraw(graphics);
						return;
					}
					if (formulaEdit) {
						return;
					}
					if (detailView) {
						if (lockedEdit) {
							return;
						}
						// The caret and text origin are saved before closeDetail. A locked edit
						// keeps the detail view open.
						storedCaretY = caretY;
						storedCaretX = caretX;
						storedTextTop = textTop;
						storedTextLeft = textLeft;
						closeDetail(graphics);
						detailView = false;
						return;
					}
					if (!detailView && !SharedData.promptMode) {
						if (cursorShown) {
							hideCursor(graphics);
						}
						SharedData.menuOpen = true;
						// choose which menu to open for the current screen
						if (SharedData.statsMode) {
							if (SharedData.singleColumn) {
								SharedData.menuId = 8;
								SharedData.menuSize = 4;
								SharedData.menuLengths[SharedData.menuId] = 4;
							} else {
								SharedData.menuId = 1;
								SharedData.menuSize = 10;
								SharedData.menuLengths[SharedData.menuId] = 10;
							}
						} else if (SharedData.regressionMode) {
							SharedData.menuId = 2;
							SharedData.menuSize = 3;
							SharedData.menuLengths[SharedData.menuId] = 3;
						} else if (SharedData.matrixMode) {
							SharedData.menuId = 3;
							SharedData.menuSize = 9;
							SharedData.menuLengths[SharedData.menuId] = 9;
						} else {
							SharedData.menuId = 0;
							SharedData.menuSize = 7;
							SharedData.menuLengths[SharedData.menuId] = 7;
						}
						drawMenu(graphics);
						SoftKeyBar.draw(graphics, SharedData.leftSoftLabel[MathsCanvas2.selectedIndex], SharedData.rightSoftLabel[MathsCanvas2.selectedIndex], SharedData.screenBottom - font.getHeight());
						return;
					}
					if (SharedData.promptMode) {
						SharedData.promptMode = false;
						resetInput();
						title = SharedData.tableTitle[MathsCanvas2.selectedIndex];
						redraw(graphics);
					}
					return;
				}
			}
		}
	}

	/**
	 * Touch input only records the position and requests a repaint; handleKey does not run from
	 * here. A press cancels key repeat and resets repeatDelay to 0, and a release sets it to 20.
	 */
	protected final synchronized void pointerPressed(int x, int y) {
		repeatDelay = 0;
		if (timer != null) {
			timer.cancel();
		}
		SharedData.pointerX = x;
		SharedData.pointerY = y;
		penDown = true;
		repaint();
	}

	protected final synchronized void pointerReleased(int x, int y) {
		if (timer != null) {
			timer.cancel();
		}
		// With custom colours in palette mode, a release only lifts the pen. penReleased stays
		// false, no repaint is requested, and the pointer position keeps the press coordinates.
		if (SharedData.customColours && paletteMode) {
			penDown = false;
			repeating = false;
			repeatDelay = 20;
			return;
		}
		penReleased = true;
		repeatDelay = 20;
		repeating = false;
		colourPicking = false;
		SharedData.pointerX = x;
		SharedData.pointerY = y;
		repaint();
	}

	/**
	 * The released code overwrites keyCode, but keyPending is not set and no repaint is asked for.
	 * A release is therefore never dispatched through handleKey here.
	 */
	protected final synchronized void keyReleased(int code) {
		keyCode = code;
		repeatDelay = 20;
		if (timer != null) {
			timer.cancel();
		}
		repeating = false;
	}

	/**
	 * Pressing a key cancels any running repeat timer before anything else, so an arrow held
	 * earlier cannot keep firing. While an input dialog or help is up, only the back key is passed
	 * on to handleKey; every other key is dropped.
	 */
	protected final synchronized void keyPressed(int code) {
		repeatDelay = 0;
		if (timer != null) {
			timer.cancel();
		}
		keyCode = code;
		if (!inputDialog && !helpMode) {
			if (keyCode != editor.upKey && keyCode != editor.downKey && keyCode != editor.leftKey && keyCode != editor.rightKey) {
				// Code 13 (carriage return) is treated as the fire key. This applies only to
				// non-arrow keys.
				if (code == 13) {
					keyCode = editor.fireKey;
				}
				keyPending = true;
				repaint();
				return;
			}
			// arrow keys repeat while held
			synchronized (this) {
				// Arrow keys start a Timer that runs KeyRepeatTask every 100 ms after a 100 ms
				// delay. keyReleased or the next press cancels it.
				timer = new Timer();
				timer.scheduleAtFixedRate(new KeyRepeatTask(this), 100L, 100L);
			}
			keyPending = true;
			repaint();
			return;
		}
		if (keyCode == editor.backKey) {
			if (!inputDialog && !helpMode) {
				repaint();
				return;
			}
			keyPending = true;
			repaint();
			return;
		}
	}
}
