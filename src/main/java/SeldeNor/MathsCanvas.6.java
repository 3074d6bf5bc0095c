package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;

// Canvas of the sheet, keypad and editor screens; paint routes pointer input
// and draws whichever screen is current.
public final class MathsCanvas extends Canvas implements Runnable {
    private TextInputMIDlet midlet;
    private MathsCanvas2 cursor;
    private DeviceKeys ks;
    private Timer timer;
    private Timer blinkTimer;
    private boolean pointerPressed = false;
    private boolean redrawAll = false;
    private boolean resetRequested = false;
    private int horizontalPos;
    private int arrowSpacing;
    private int arrowMargin;
    private int arrowX;
    private int secondArrowX;
    private int verticalTotal;
    private int horizontalTotal;
    private boolean menuOpen = false;
    private boolean editLocked = false;
    private int tickCount = 0;
    private boolean popupShown = false;
    private boolean showMain = false;
    private boolean cellSelected = false;
    private int originX;
    private int originY = 0;
    private int selectedColumn;
    private boolean aboutShown = false;
    private Graphics screenGraphics;
    boolean keypadMode = false;
    private boolean stopped = false;
    private boolean calculated = false;
    private boolean updating = false;
    static String msgBoardTitle;
    private boolean waitingForInput = false;
    private static int bufferSize = 500;
    private static char[] buffer = new char[500];
    private boolean keypadHighlighted = false;
    private String currentStatus = SharedData.statusTexts[MathsCanvas2.selectedIndex];
    boolean firstPaint = true;
    private int outerCounter;
    private int innerCounter;
    private int cellColumn;
    private int cellRow;
    private int cellX;
    private int cellY;
    private int cellBase;
    private static Font numFont;
    private static boolean currentNormalUsed;
    private static boolean currentShiftUsed;
    static double currentRadian;
    private int marginLeft;
    private int marginTop;
    private int spacing;
    private char typedChar;
    private int cursorRow;
    private int topY;
    private int lastKeyCode;
    private int scrollOffset = 0;
    private int lineCount;
    private boolean editing = false;
    private int pendingKey;
    private int selectedIndex;
    private int decimals;
    private String title;
    private int zoomLevel = 1;
    private int gridTop;
    private int gridEnd;
    private int gridRight;
    private int gridLeft;
    private int precision = 2;
    private int firstLineY;
    private int lineWidth;
    private boolean charTyped = false;
    private boolean resultReady = false;
    private String inputText = "";
    private boolean scrollLocked = false;
    private String expression;
    private double lastResult;
    private boolean editorActive = false;
    private double previousResult;
    private boolean modified = false;
    private boolean saved = false;
    private boolean columnsFixed = false;
    private boolean locked = false;
    private String message;
    private boolean inputAllowed = false;
    private boolean editAllowed = false;
    private int firstColumn = 0;
    private int gridLeftX;
    private String lastInput;
    private boolean optionsShown = false;
    private int visibleRows;
    private int visibleColumns;
    private boolean arrowsShown = false;
    private int selectedRowIndex = 1;
    private int selectedColumnIndex = 0;
    private int columnCount = 2;
    private int rowCount = 10;
    private int selectedCellColumn;
    private int selectedCellRow;
    private int rowStride;
    private double memoryValue;
    private boolean exitPending = false;
    static Thread scr_control;
    private boolean infoShown = false;
    private boolean needsRepaint = false;
    static boolean radianMode;
    static boolean complexMode;
    private boolean leftSoftDisabled = false;
    private boolean calculationFinished = false;
    private boolean keypadRefresh = false;
    private int cellWidth;
    private int cellHeight;
    private int columnLimitX;
    int selectedCell = 0;
    private static int cellIndex;

    /**
     * paint serves as the event dispatcher. The flags are checked in a fixed priority order, and
     * each branch clears its own flag and returns, so one repaint does only one job. Reordering
     * the checks changes which pending request is served first.
     */
    public final void paint(Graphics g) {
        g.setFont(numFont);
        // This is the busy state: the sheet is drawn with an hourglass over it. The flag is
        // cleared so the next repaint draws normally.
        if (MathsCanvas2.menustate) {
            MathsCanvas self = this;
            drawSheet(g);
            self.drawHourglass(g);
            MathsCanvas2.menustate = false;
            return;
        }
        if (keypadRefresh) {
            keypadRefresh = false;
            pointerPressed = false;
            cellSelected = false;
            // A fire key press in keypad mode, with a locked result, with a shown result, or while
            // the menu is open, leaves the keys as they are. Only the highlight flag is cleared.
            if (pendingKey == ks.fire && (this.keypadMode || SharedData.inputLocked && SharedData.resultMode
                    || SharedData.resultMode && resultReady || SharedData.menuShown)) {
                keypadHighlighted = false;
                return;
            }
            if (keypadHighlighted) {
                keypadHighlighted = false;
                g.setColor(8231907);
                // The keys and grid lines are redrawn to remove the highlight left by the last key
                // touch.
                KeypadPainter.drawKeys(g, SharedData.keypadStyle, SharedData.keypadTop, SharedData.keyHeight, SharedData.keyWidth);
                KeypadPainter.drawGridLines(g, SharedData.keypadStyle, SharedData.keypadTop, SharedData.keyHeight,
                        SharedData.keyWidth);
                return;
            }
            return;
        }
        if (this.resetRequested) {
            this.resetRequested = false;
            // A reset request is handled the same way as pressing the right soft key.
            pendingKey = ks.rightSoft;
            menuOpen = false;
            needsRepaint = false;
            drawCursor(g);
            return;
        }
        if (editing) {
            if (editorActive) {
                handleTouch(g);
                return;
            }
            drawCursor(g);
            if (!waitingForInput) {
                drawInputLine(g);
            }
            return;
        }
        if (showMain) {
            showMain = false;
            if (SharedData.redrawPending) {
                SharedData.redrawPending = false;
            }
            needsRepaint = false;
            drawMainScreen(g);
            return;
        }
        if (redrawAll) {
            drawCursor(g);
            redrawAll = false;
            drawInputLine(g);
            return;
        }
        if (pointerPressed) {
            pointerPressed = false;
            Graphics graphics = g;
            MathsCanvas self = this;
            if (SharedData.gridMode) {
                int top;
                // Taps on the grid are ignored while the editor is open. The grid spans rowCount *
                // cellHeight pixels below gridTop.
                if (SharedData.pointerY >= (top = self.gridTop) && !self.editorActive) {
                    if (SharedData.pointerY <= top + self.rowCount * self.cellHeight) {
                        // In compact keypad mode, a tap on the grid only cancels the running
                        // timer.
                        if (SharedData.compactMode && self.keypadMode) {
                            Timer runningTimer;
                            if ((runningTimer = self.timer) != null) {
                                runningTimer.cancel();
                            }
                            return;
                        }
                        self.cellSelected = true;
                        Graphics target = graphics;
                        MathsCanvas view = self;
                        int column;
                        self.cellColumn = column = self.firstColumn;
                        view.innerCounter = column;
                        view.outerCounter = 1;
                        int startY;
                        view.topY = startY = view.firstLineY;
                        int columns;
                        if (0 < (columns = view.columnCount)) {
                            int rows = view.rowCount;
                            int stride = view.rowStride;
                            int width = view.cellWidth;
                            int left = view.gridLeftX;
                            int height = view.cellHeight;
                            int col = 0;
                            while (true) {
                                view.innerCounter = 0;
                                view.cellRow = 0;
                                int columnTop = startY;
                                view.cellY = startY;
                                if (rows > 0) {
                                    int offsetX;
                                    int cellLeft = (offsetX = col * width) + left;
                                    int lineY = columnTop;
                                    int row = 0;
                                    while (true) {
                                        // cellIndex is the row-major index of the cell. It uses
                                        // rowStride, not the number of columns shown, and column
                                        // starts at firstColumn, so the index stays correct when
                                        // the sheet is scrolled sideways.
                                        cellIndex = row * stride + column;
                                        int leftEdge = cellLeft;
                                        view.cellX = cellLeft;
                                        int cellTop;
                                        // The hit box is width-2 by height-2 and starts one pixel
                                        // below the row line. A tap on a grid line or border
                                        // therefore selects nothing. For example, with width 40
                                        // and gridLeftX 0, column 1 accepts x from 40 to 78.
                                        if (SharedData.pointerX >= leftEdge && SharedData.pointerX <= leftEdge + width - 2
                                                && SharedData.pointerY >= (cellTop = lineY + 1)
                                                && SharedData.pointerY <= cellTop + height - 2) {
                                            // If the cell may not be selected, the selection flag
                                            // set before the scan is cleared again.
                                            if (!view.canSelectCell()) {
                                                view.cellSelected = false;
                                                return;
                                            }
                                            view.selectedColumnIndex = col;
                                            // The row index stored here is 1-based and the column
                                            // index is 0-based. cellColumn and cellRow hold the
                                            // cell's absolute position in the sheet.
                                            view.selectedRowIndex = view.innerCounter + 1;
                                            view.selectedCellColumn = view.cellColumn;
                                            view.selectedCellRow = view.cellRow;
                                            view.cellSelected = true;
                                            // A cell tap is sent on as the fire key, so the cursor
                                            // logic treats it like a key press.
                                            view.pendingKey = view.ks.fire;
                                            view.drawCursor(target);
                                            return;
                                        }
                                        view.cellY += height;
                                        view.cellRow++;
                                        view.innerCounter++;
                                        if (view.innerCounter >= rows) {
                                            break;
                                        }
                                        row = view.cellRow;
                                        lineY = view.cellY;
                                    }
                                }
                                col++;
                                view.cellColumn++;
                                if (col >= columns) {
                                    return;
                                }
                                column = view.cellColumn;
                            }
                        }
                        return;
                    }
                    // The band of one arrow height below the grid holds the side arrows. A tap
                    // within an arrow's width of the left or right edge acts as the left or right
                    // key.
                    if (SharedData.pointerY <= top + TextInputMIDlet.ArrowR.getHeight() + self.rowCount * self.cellHeight) {
                        if (SharedData.pointerX <= TextInputMIDlet.ArrowR.getWidth()) {
                            if (SharedData.compactMode && self.keypadMode) {
                                self.pendingKey = self.ks.left;
                                self.drawCursor(graphics);
                                self.afterMove();
                                return;
                            }
                            self.cellSelected = true;
                            self.pendingKey = self.ks.left;
                            self.drawCursor(graphics);
                            self.afterMove();
                            return;
                        }
                        if (SharedData.pointerX >= self.getWidth() - TextInputMIDlet.ArrowR.getWidth()) {
                            if (SharedData.compactMode && self.keypadMode) {
                                self.pendingKey = self.ks.right;
                                self.drawCursor(graphics);
                                self.afterMove();
                                return;
                            }
                            self.cellSelected = true;
                            self.pendingKey = self.ks.right;
                            self.drawCursor(graphics);
                            self.afterMove();
                            return;
                        }
                        return;
                    }
                }
                boolean active;
                boolean keypad;
                if (SharedData.pointerY >= self.getHeight() - numFont.getHeight()) {
                    if (SharedData.pointerX >= self.getWidth()
                            - numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])) {
                        // With the editor open, the right soft key closes it and redraws the grid.
                        // In keypad mode, the keypad area is cleared before the grid is drawn and
                        // the keypad is redrawn after it, because the grid drawing would otherwise
                        // cover it.
                        if (active = self.editorActive) {
                            self.editorActive = false;
                            self.popupShown = false;
                            if (self.keypadMode) {
                                self.clearKeypadArea(graphics);
                            }
                            self.drawGridScreen(graphics);
                            if (self.keypadMode) {
                                MathsCanvas2.redraw(graphics);
                            }
                            return;
                        }
                        if (!(keypad = self.keypadMode)) {
                            self.leaveScreen();
                            active = self.editorActive;
                            keypad = self.keypadMode;
                        }
                    } else {
                        active = self.editorActive;
                        keypad = self.keypadMode;
                    }
                } else {
                    active = self.editorActive;
                    keypad = self.keypadMode;
                }
                if (active && !keypad) {
                    if (!self.popupShown) {
                        if (self.handleTouch(graphics)) {
                            self.afterMove();
                        }
                        return;
                    }
                    return;
                }
                if (!keypad) {
                    return;
                }
                if (keypad) {
                    if (SharedData.pointerY >= self.getHeight() - numFont.getHeight()
                            && SharedData.pointerX <= numFont.stringWidth(SharedData.leftSoftLabels[MathsCanvas2.selectedIndex])) {
                        if (!self.popupShown) {
                            self.leaveScreen();
                            return;
                        }
                        return;
                    }
                    // Taps between the bottom of the grid band and the top of the keypad area are
                    // ignored.
                    if (SharedData.pointerY > self.gridTop + TextInputMIDlet.ArrowR.getHeight()
                            + self.rowCount * numFont.getHeight()) {
                        if (SharedData.pointerY < SharedData.keypadAreaTop) {
                            return;
                        }
                        active = self.editorActive;
                    } else {
                        active = self.editorActive;
                    }
                }
                if (active) {
                    return;
                }
            }
            if (SharedData.optionsMenu && self.popupShown) {
                if (SharedData.pointerY >= self.getHeight() - numFont.getHeight() && SharedData.pointerX >= self.getWidth()
                        - numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])) {
                    self.popupShown = false;
                    self.needsRepaint = false;
                    self.drawMainScreen(graphics);
                    return;
                }
                return;
            }
            if (SharedData.menuShown) {
                // & on two 0/1 ints requires both conditions, and both sides are always evaluated.
                if (((SharedData.pointerY > SharedData.screenHeight - numFont.getHeight() ? 1 : 0)
                        & (SharedData.pointerX > SharedData.screenWidth
                                - numFont.stringWidth(SharedData.leftSoftLabels[MathsCanvas2.selectedIndex]) ? 1 : 0)) != 0) {
                    self.pendingKey = self.ks.rightSoft;
                    self.drawCursor(graphics);
                    return;
                }
                // The menu items are stacked just above the soft key bar. Each item is one font
                // height plus lineSpacing tall. For example, with screenHeight 320, font height
                // 20, 3 items and spacing 2, menuTop is 320-20-3*22 = 234.
                int menuTop = SharedData.screenHeight - numFont.getHeight()
                        - SharedData.menuItemCount * (numFont.getHeight() + SharedData.lineSpacing);
                if (SharedData.pointerY >= menuTop && SharedData.pointerY <= SharedData.screenHeight - numFont.getHeight()) {
                    // Menu items open only when AccessCheck grants it. Otherwise the menu stays
                    // up.
                    if (!AccessCheck.granted()) {
                        return;
                    }
                    self.openMenuItem(graphics);
                    SharedData.menuShown = false;
                }
                return;
            }
            if (self.infoShown) {
                if (((SharedData.pointerY > SharedData.screenHeight - numFont.getHeight() ? 1 : 0)
                        & (SharedData.pointerX > SharedData.screenWidth
                                - numFont.stringWidth(SharedData.leftSoftLabels[MathsCanvas2.selectedIndex]) ? 1 : 0)) != 0) {
                    self.pendingKey = self.ks.rightSoft;
                    self.drawCursor(graphics);
                }
                return;
            }
            if (SharedData.pointerX <= numFont.stringWidth(SharedData.leftSoftLabels[MathsCanvas2.selectedIndex])
                    && SharedData.pointerY >= SharedData.screenHeight - numFont.getHeight()) {
                if (!self.leftSoftDisabled) {
                    self.pendingKey = self.ks.leftSoft;
                    self.drawCursor(graphics);
                    return;
                }
            } else {
                if (SharedData.pointerX >= SharedData.screenWidth
                        - numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])
                        && SharedData.pointerY >= SharedData.screenHeight - numFont.getHeight()) {
                    self.pendingKey = self.ks.rightSoft;
                    self.drawCursor(graphics);
                    return;
                }
                if (SharedData.keypadVisible) {
                    if ((SharedData.compactMode && SharedData.pointerY > SharedData.screenHeight - numFont.getHeight() ? 1
                            : SharedData.pointerY >= SharedData.keypadAreaTop
                                    && SharedData.pointerY <= SharedData.keypadBottom + numFont.getHeight() ? 1 : 0) != 0) {
                        if (!SharedData.compactMode && SharedData.pointerY >= SharedData.keypadTop
                                && SharedData.pointerY <= SharedData.keypadBottom && SharedData.pointerX > SharedData.keypadLeft
                                && SharedData.pointerX < self.getWidth() - SharedData.keypadLeft) {
                            MathsCanvas view = self;
                            self.outerCounter = 1;
                            int row = 1;
                            int searching = 1;
                            int column = 0;
                            int hitRow = 0;
                            // find the keypad row, then the column under the pointer
                            while ((searching & (row <= 15 ? 1 : 0)) != 0) {
                                if (SharedData.pointerY < SharedData.keypadTop + SharedData.keyHeight * row) {
                                    hitRow = row;
                                    view.innerCounter = 1;
                                    column = 1;
                                    int scanning = 1;
                                    while ((scanning & (column <= 15 ? 1 : 0)) != 0) {
                                        if (SharedData.pointerX <= SharedData.keypadLeft + SharedData.keyWidth * column) {
                                            scanning = 0;
                                        }
                                        view.innerCounter = ++column;
                                    }
                                    column--;
                                    searching = 0;
                                }
                                view.outerCounter = ++row;
                            }
                            // Keys are numbered row by row, five per row, counting from zero;
                            // hitRow and column are 1-based here. For example, row 2, column 3
                            // gives (2-1)*5 + 3-1 = 7.
                            SharedData.keyIndex = (hitRow - 1) * 5 + column - 1;
                            int hitColumn = column;
                            Graphics target = graphics;
                            MathsCanvas canvas = view;
                            SharedData.keyLabel = new String(SharedData.keyChars[SharedData.keyIndex]);
                            // Unlike keyIndex, the touch row and column are kept 0-based.
                            SharedData.touchColumn = hitColumn;
                            SharedData.touchRow = hitRow;
                            SharedData.touchColumn--;
                            SharedData.touchRow--;
                            canvas.keypadHighlighted = true;
                            Graphics keyGraphics = target;
                            MathsCanvas painter = canvas;
                            // The keys are redrawn with highlighting turned off. highlightKey is
                            // then turned back on, and keypadHighlighted is set so a later
                            // keypadRefresh paint redraws the keys plain again.
                            if (SharedData.keypadVisible) {
                                SharedData.highlightKey = false;
                                KeypadPainter.drawKeys(keyGraphics, SharedData.keypadStyle, SharedData.keypadTop,
                                        SharedData.keyHeight, SharedData.keyWidth);
                                SharedData.highlightKey = true;
                            } else {
                                keyGraphics.setFont(SharedData.smallFont);
                                keyGraphics.setColor(16711680);
                                keyGraphics.fillRect(painter.cellX, SharedData.keypadAreaTop + 1,
                                        SharedData.smallFont.stringWidth(SharedData.keyLabel),
                                        SharedData.smallFont.getHeight() - 2);
                                keyGraphics.setColor(16777215);
                                keyGraphics.drawString(SharedData.keyLabel, painter.cellX, SharedData.keypadAreaTop + 1, 20);
                                keyGraphics.setFont(numFont);
                            }
                            target.setFont(numFont);
                            // The four arrow keys sit at indices 2 (up), 6 (left), 7 (down) and 8
                            // (right). Index 4 is clear and index 9 is fire. Every other index in
                            // these ranges types the first character of its label.
                            if (SharedData.keyIndex >= 0 && SharedData.keyIndex <= 3
                                    || SharedData.keyIndex >= 5 && SharedData.keyIndex <= 8
                                    || SharedData.keyIndex >= 10 && SharedData.keyIndex <= 19) {
                                // In keypad mode, up and down do nothing here. Left and right move
                                // the text cursor instead of the grid cursor.
                                if (SharedData.keyIndex == 2) {
                                    if (!canvas.keypadMode) {
                                        canvas.pendingKey = canvas.ks.up;
                                        canvas.drawCursor(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                } else if (SharedData.keyIndex == 7) {
                                    if (!canvas.keypadMode) {
                                        canvas.pendingKey = canvas.ks.down;
                                        canvas.drawCursor(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                } else {
                                    if (SharedData.keyIndex == 6) {
                                        canvas.pendingKey = canvas.ks.left;
                                        if (canvas.keypadMode) {
                                            canvas.moveCursorLeft(target);
                                            return;
                                        }
                                        canvas.drawCursor(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                    if (SharedData.keyIndex == 8) {
                                        canvas.pendingKey = canvas.ks.right;
                                        if (canvas.keypadMode) {
                                            canvas.moveCursorRight(target);
                                            return;
                                        }
                                        canvas.drawCursor(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                    if (!SharedData.restrictedInput || canvas.inputAllowed) {
                                        canvas.typedChar = SharedData.keyLabel.charAt(0);
                                        if (canvas.waitingForInput) {
                                            canvas.drawInputLine(target);
                                        }
                                        canvas.charTyped = true;
                                        canvas.insertChar(target);
                                        // an opening bracket is closed right away
                                        if (canvas.typedChar == '(') {
                                            canvas.typedChar = ')';
                                            canvas.insertChar(target);
                                        }
                                        canvas.drawInputLine(target);
                                        canvas.needsRepaint = false;
                                        return;
                                    }
                                }
                            } else if (SharedData.keyIndex == 4) {
                                if (!SharedData.restrictedInput || canvas.inputAllowed) {
                                    canvas.pendingKey = canvas.ks.clear;
                                    canvas.drawCursor(target);
                                    canvas.afterMove();
                                    return;
                                }
                            } else if (SharedData.keyIndex == 9 && (!SharedData.restrictedInput || canvas.inputAllowed)) {
                                canvas.pendingKey = canvas.ks.fire;
                                canvas.drawInputLine(target);
                                canvas.drawCursor(target);
                            }
                            return;
                        }
                        // Inside the keypad band but outside the keys, only the left soft label
                        // area reacts. With a locked result shown, the tap goes through the normal
                        // left soft key path.
                        if (((SharedData.pointerX > 0 ? 1 : 0)
                                & (SharedData.pointerX < numFont.stringWidth(SharedData.leftSoftLabels[MathsCanvas2.selectedIndex])
                                        ? 1 : 0)) != 0) {
                            if (SharedData.resultMode && SharedData.inputLocked) {
                                self.pendingKey = self.ks.leftSoft;
                                self.drawCursor(graphics);
                                return;
                            }
                            self.handleLeftSoftKey(graphics);
                        }
                        return;
                    }
                    if (SharedData.inputLocked) {
                        return;
                    }
                    // With restricted input, grid taps need either input or edit permission. Taps
                    // right of columnLimitX plus one cell width are dropped while limitColumns is
                    // on and the columns are not fixed.
                    if (SharedData.restrictedInput) {
                        if (!self.inputAllowed && !self.editAllowed) {
                            return;
                        }
                        // The single & evaluates both operands. The result is the same as with &&.
                        if (SharedData.limitColumns & !self.columnsFixed
                                && SharedData.pointerX >= self.columnLimitX + self.cellWidth) {
                            return;
                        }
                        if (self.handleGridTouch(graphics)) {
                            return;
                        }
                    }
                    if (SharedData.limitColumns & !self.columnsFixed
                            && SharedData.pointerX >= self.columnLimitX + self.cellWidth) {
                        return;
                    }
                    if (self.handleGridTouch(graphics)) {
                        return;
                    }
                } else {
                    // A tap on the right soft label in sheet mode goes back to the script editor
                    // when a script is being edited. In that case the timer is cancelled and the
                    // calculation stopped first. Otherwise the screen is left.
                    if (SharedData.pointerY >= self.getHeight() - numFont.getHeight() && SharedData.pointerX >= self.getWidth()
                            - numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])) {
                        if (MathsCanvas2.sheetMode && !self.editLocked) {
                            if (SharedData.editingScript) {
                                Timer runningTimer;
                                if ((runningTimer = self.timer) != null) {
                                    runningTimer.cancel();
                                }
                                self.stopCalculation();
                                ((EditorCanvas) null).returnToEditor();
                                return;
                            }
                            self.leaveScreen();
                            return;
                        }
                        // Outside sheet mode, the screen is cleared and the keypad is made visible
                        // before the tap is handled as the right soft key.
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, self.getWidth(), self.getHeight());
                        self.menuOpen = false;
                        SharedData.keypadVisible = true;
                        self.pendingKey = self.ks.rightSoft;
                        self.drawCursor(graphics);
                        return;
                    }
                    if (MathsCanvas2.sheetMode) {
                        if (self.handleTouch(graphics)) {
                            self.afterMove();
                        }
                        return;
                    }
                    if (SharedData.optionsMenu) {
                        if (self.optionsShown) {
                            // Three option rows start at firstLineY, each one font height plus
                            // lineSpacing tall. The bounds are strict, so a tap exactly on a row
                            // boundary selects nothing.
                            int itemY = self.firstLineY;
                            int item = 0;
                            do {
                                if (SharedData.pointerY > itemY
                                        && SharedData.pointerY < itemY + numFont.getHeight() + SharedData.lineSpacing) {
                                    switch (item) {
                                        case 0:
                                            SharedData.keypadVisible = true;
                                            self.selectedIndex = 0;
                                            self.applyOption(graphics);
                                            return;
                                        case 1:
                                            SharedData.keypadVisible = true;
                                            self.selectedIndex = 1;
                                            self.applyOption(graphics);
                                            return;
                                        case 2:
                                            SharedData.keypadVisible = true;
                                            self.selectedIndex = 2;
                                            self.applyOption(graphics);
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                item++;
                                itemY += numFont.getHeight() + SharedData.lineSpacing;
                            } while (item < 3);
                            return;
                        }
                        if (self.arrowsShown && !self.scrollLocked) {
                            if (SharedData.pointerY > self.getHeight() - TextInputMIDlet.ArrowU.getHeight()) {
                                MathsCanvas view = self;
                                int spacingX;
                                // The left/right arrow pair sits right of the centred Done image.
                                // arrowSpacing is half the room between Done and the right soft
                                // label. For example, with width 240, label 40, Done 40 and arrow
                                // 16: spacing (120-40-20)/2 = 30, margin (30-16)/2 = 7. The first
                                // arrow is at (240+40)/2+7 = 147 and the second at 30+7+120+20 =
                                // 177.
                                self.arrowSpacing = spacingX = (self.getWidth() / 2
                                        - numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])
                                        - TextInputMIDlet.Done.getWidth() / 2) / 2;
                                view.arrowMargin = (spacingX - TextInputMIDlet.ArrowR.getWidth()) / 2;
                                int margin;
                                view.arrowX = (view.getWidth() + TextInputMIDlet.Done.getWidth()) / 2
                                        + (margin = view.arrowMargin);
                                int leftArrowX;
                                view.secondArrowX = leftArrowX = view.arrowSpacing + margin + view.getWidth() / 2
                                        + TextInputMIDlet.Done.getWidth() / 2;
                                int rightArrowX;
                                if (SharedData.pointerX > (rightArrowX = view.arrowX)) {
                                    if (SharedData.pointerX < rightArrowX + TextInputMIDlet.ArrowR.getWidth()) {
                                        view.clearArrowArea();
                                        drawHighlighted(graphics, TextInputMIDlet.ArrowR, view.arrowX,
                                                view.getHeight() - TextInputMIDlet.ArrowR.getHeight(), 16777215);
                                        view.pendingKey = view.ks.right;
                                        view.drawCursor(graphics);
                                        return;
                                    }
                                    leftArrowX = view.secondArrowX;
                                }
                                if (SharedData.pointerX > leftArrowX
                                        && SharedData.pointerX < leftArrowX + TextInputMIDlet.ArrowL.getWidth()) {
                                    // arrowX is moved to the hit arrow before clearing, so the
                                    // highlight is drawn over that arrow.
                                    view.arrowX = view.arrowSpacing + view.arrowMargin + view.getWidth() / 2
                                            + TextInputMIDlet.Done.getWidth() / 2;
                                    view.clearArrowArea();
                                    drawHighlighted(graphics, TextInputMIDlet.ArrowL, view.arrowX,
                                            view.getHeight() - TextInputMIDlet.ArrowL.getHeight(), 16777215);
                                    view.pendingKey = view.ks.left;
                                    view.drawCursor(graphics);
                                    return;
                                }
                                int verticalSpacing;
                                // The up/down pair sits just right of the right soft label width,
                                // on the left half. With the numbers above, the arrows are at 40+7
                                // = 47 and 30+7+40 = 77.
                                view.arrowSpacing = verticalSpacing = (view.getWidth() / 2
                                        - numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])
                                        - TextInputMIDlet.Done.getWidth() / 2) / 2;
                                view.arrowMargin = (verticalSpacing - TextInputMIDlet.ArrowU.getWidth()) / 2;
                                int verticalMargin;
                                view.arrowX = numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])
                                        + (verticalMargin = view.arrowMargin);
                                int downArrowX;
                                view.secondArrowX = downArrowX = view.arrowSpacing + verticalMargin
                                        + numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex]);
                                int upArrowX;
                                if (SharedData.pointerX > (upArrowX = view.arrowX)) {
                                    if (SharedData.pointerX < upArrowX + TextInputMIDlet.ArrowU.getWidth()) {
                                        view.clearArrowArea();
                                        drawHighlighted(graphics, TextInputMIDlet.ArrowU, view.arrowX,
                                                view.getHeight() - TextInputMIDlet.ArrowU.getHeight(), 16777215);
                                        view.pendingKey = view.ks.up;
                                        view.drawCursor(graphics);
                                        return;
                                    }
                                    downArrowX = view.secondArrowX;
                                }
                                if (SharedData.pointerX > downArrowX
                                        && SharedData.pointerX < downArrowX + TextInputMIDlet.ArrowD.getWidth()) {
                                    view.arrowX = view.arrowSpacing + view.arrowMargin
                                            + numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex]);
                                    view.clearArrowArea();
                                    drawHighlighted(graphics, TextInputMIDlet.ArrowD, view.arrowX,
                                            view.getHeight() - TextInputMIDlet.ArrowD.getHeight(), 16777215);
                                    view.pendingKey = view.ks.down;
                                    view.drawCursor(graphics);
                                }
                            }
                            return;
                        }
                    }
                }
                if (!SharedData.gridActive) {
                    return;
                }
                int top;
                if (SharedData.pointerY > (top = self.gridTop)) {
                    if (SharedData.menuShown) {
                        // While the menu is shown over the grid, it is set to item 5 with two
                        // entries.
                        SharedData.menuIndex = 5;
                        SharedData.menuItemCount = 2;
                        SharedData.menuValues[SharedData.menuIndex] = 2;
                        // The About screen opens on a tap in the last font line above gridEnd,
                        // left of the width of the "Help" label.
                        if (SharedData.pointerY >= self.gridEnd - 2 * numFont.getHeight()
                                && SharedData.pointerY <= self.gridEnd && SharedData.pointerX < numFont.stringWidth("Help")
                                && SharedData.pointerY >= self.gridEnd - numFont.getHeight()) {
                            graphics.setGrayScale(255);
                            graphics.fillRect(0, 0, self.getWidth(), self.getHeight());
                            Graphics target = graphics;
                            MathsCanvas view = self;
                            target.setColor(16777215);
                            // The anchor 17 is TOP|HCENTER and the anchor 20, used below, is
                            // TOP|LEFT.
                            target.drawString("About", view.getWidth() / 2, 1, 17);
                            view.cellY = target.getFont().getHeight() + 2;
                            target.setFont(SharedData.smallFont);
                            target.setColor(255);
                            target.drawString("The famous TouchSheet made", 0, view.cellY, 20);
                            target.drawString("by www.maker.example", 0, view.cellY + numFont.getHeight(), 20);
                            target.drawString("For any info:", 0, view.cellY + 2 * numFont.getHeight(), 20);
                            target.drawString("contact@maker.example", 0, view.cellY + 3 * numFont.getHeight(), 20);
                            target.drawString("This product is copyrighted.", 0, view.cellY + 5 * numFont.getHeight(),
                                    20);
                            target.drawString("Please visit the site", 0, view.cellY + 6 * numFont.getHeight(), 20);
                            target.drawString("for update version.", 0, view.cellY + 7 * numFont.getHeight(), 20);
                            target.drawString("Thank you for using", 0, view.cellY + 9 * numFont.getHeight(), 20);
                            target.drawString("our products.", 0, view.cellY + 10 * numFont.getHeight(), 20);
                            target.setColor(16711680);
                            target.drawString("Copyright @ 2008-2014", 0, view.cellY + 12 * numFont.getHeight(), 20);
                            target.setFont(numFont);
                            SoftKeyBar.draw(graphics, "", SharedData.rightSoftLabels[MathsCanvas2.selectedIndex],
                                    SharedData.screenHeight - numFont.getHeight());
                            // aboutShown blocks grid cell taps until the About screen is closed.
                            self.aboutShown = true;
                            self.needsRepaint = false;
                            return;
                        }
                        if (SharedData.pointerX > self.getWidth()
                                - numFont.stringWidth(SharedData.rightSoftLabels[MathsCanvas2.selectedIndex])
                                && SharedData.pointerY > self.gridEnd) {
                            self.leaveScreen();
                            return;
                        }
                        return;
                    }
                    // This scan works like the keypad scan, except that columns are measured from
                    // x = 0 and a row's lower boundary counts as inside.
                    if (SharedData.pointerY <= self.gridEnd && !self.aboutShown) {
                        self.outerCounter = 1;
                        int row = 1;
                        int column = 0;
                        int hitRow = 0;
                        int searching = 1;
                        // find the grid row, then the column under the pointer
                        while ((searching & (row <= 15 ? 1 : 0)) != 0) {
                            if (SharedData.pointerY <= top + self.cellHeight * row) {
                                hitRow = row;
                                self.innerCounter = 1;
                                column = 1;
                                int scanning = 1;
                                while ((scanning & (column <= 15 ? 1 : 0)) != 0) {
                                    if (SharedData.pointerX <= self.cellWidth * column) {
                                        scanning = 0;
                                    }
                                    self.innerCounter = ++column;
                                }
                                column--;
                                searching = 0;
                            }
                            self.outerCounter = ++row;
                        }
                        // selectedColumn and the touch indices are 0-based. The tap is then
                        // handled as fire on that cell.
                        self.selectedColumn = column - 1;
                        SharedData.touchColumn = column;
                        SharedData.touchRow = hitRow;
                        SharedData.touchColumn--;
                        SharedData.touchRow--;
                        self.selectedCell = self.selectedColumn;
                        self.drawSheet(graphics);
                        self.pendingKey = self.ks.fire;
                        self.drawCursor(graphics);
                    }
                }
            }
            return;
        }
        if (MathsCanvas2.loading) {
            LoadingScreen.draw(g, cursor);
            return;
        }
        if (MathsCanvas2.calculationDone) {
            // The finished calculation thread is released and the loading state is cleared before
            // the result is processed.
            scr_control = null;
            MathsCanvas2.loading = false;
            MathsCanvas2.calculationDone = false;
            calculated = true;
            finishCalculation();
            // If an exit was requested during the calculation, the screen is left without showing
            // the result.
            if (exitPending) {
                leaveScreen();
                return;
            }
            parseExpression();
            Graphics graphics = g;
            MathsCanvas self = this;
            int handled;
            if (Solver.hasResult()) {
                // In grid mode, with a cell selected and the keypad closed, the result is applied
                // to that cell through the fire key path. Otherwise the current screen is drawn.
                if (SharedData.gridMode && self.cellSelected && !self.keypadMode) {
                    MathsCanvas view = self;
                    self.cellSelected = true;
                    view.pendingKey = view.ks.fire;
                    view.drawCursor(graphics);
                    handled = 1;
                } else {
                    self.drawCurrent(graphics);
                    handled = 1;
                }
            } else {
                handled = 0;
            }
            if (handled != 0) {
                return;
            }
            // With no result, a recalculation is flagged in sheet mode or when auto recalculation
            // is on.
            if (MathsCanvas2.sheetMode) {
                SharedData.needsRecalc = true;
            }
            calculationFinished = true;
            if (SharedData.autoRecalc) {
                SharedData.needsRecalc = true;
            }
            return;
        }
        if (firstPaint) {
            // The first paint keeps the Graphics and builds the screen. Later paints skip this
            // block.
            this.screenGraphics = g;
            firstPaint = false;
            if (MathsCanvas2.sheetMode) {
                if (SharedData.editingScript) {
                    title = EditorCanvas.scriptText;
                } else {
                    title = SharedData.titles[MathsCanvas2.selectedIndex];
                }
                MathsCanvas self = this;
                initScreen(g);
                // The text area ends above the soft key bar, a 5-pixel gap and the arrow row.
                SharedData.gridBottom = self.getHeight() - numFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight();
                self.lineWidth = self.getWidth() - TextInputMIDlet.ArrowU.getHeight();
                SharedData.lineSpacing = 0;
                self.precision = 2;
                self.decimals = 2;
                self.selectedIndex = 0;
                self.horizontalPos = 0;
                if (!MathsCanvas2.sheetMode && cellIndex > 0
                        && (int) currentRadian != (int) Double.parseDouble(SharedData.storedValue)) {
                    SharedData.needsRecalc = true;
                }
                int total;
                // verticalTotal is the number of scroll positions: lines minus visible lines plus
                // one. For example, 30 lines with 200 px of area at font height 20 give 30-10+1 =
                // 21. Fewer lines than fit would go negative, so the value is clamped to 0.
                self.verticalTotal = total = self.countLines()
                        - (SharedData.gridBottom - self.firstLineY) / numFont.getHeight() + 1;
                if (total < 0) {
                    self.verticalTotal = 0;
                }
                // Two pixels are added to the widest line so its last character is not clipped at
                // the scroll limit.
                self.horizontalTotal = self.maxLineWidth() + 2;
                self.drawHorizontalScrollBar(g, 0,
                        self.getHeight() - numFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                        self.horizontalTotal, self.horizontalPos);
                self.drawVerticalScrollBar(g, self.firstLineY,
                        self.getHeight() - numFont.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                        self.verticalTotal, self.selectedIndex);
                self.cursorRow = 1;
                if (SharedData.gridMode && cellIndex > 0 && !currentNormalUsed) {
                    MathsCanvas2.showHint = true;
                }
                self.drawText(g, 1);
                self.renderBar(g);
                if (SharedData.gridMode && cellIndex > 0 && !currentShiftUsed) {
                    Notifier.show();
                }
                // The editor is marked open so later taps go to handleTouch.
                self.editorActive = true;
                self.needsRepaint = true;
                return;
            }
            SharedData.keypadVisible = true;
            initDisplay(g);
            return;
        }
        // With no pending request, only the input line is redrawn.
        drawInputLine(g);
    }
}
