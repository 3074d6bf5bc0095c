package SeldeNor;

import java.util.Hashtable;
import java.util.Timer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.DeviceKeys;

public final class AppState extends BaseCanvas implements Runnable
{

    private Timer timer;

    static Thread animationThread;

    public static DeviceKeys keyCodes;

    private boolean fullRepaint = false;
    static boolean paused;
    static boolean arrowUpPending = false;
    static boolean arrowDownPending = false;
    static boolean drawPending = false;
    static boolean busy = false;
    static boolean autoScroll = false;
    static boolean calcRunning = false;
    static Font font;
    public static int selectedIndex = 0;
    private boolean redrawNeeded = false;

    static boolean evaluated = false;
    static boolean inputDone = false;
    static boolean drawn = false;
    private int cellIndex;

    static int drawState = 0;

    static int scrollEnabled = 1;
    private boolean keyPending = false;
    private boolean isDragging = false;
    private boolean detailView = false;
    private boolean actionPending = false;

    private int graphWidth;

    private double stepSize;
    static boolean answerChecked = false;

    static boolean darkTheme = false;
    static boolean gameOver = false;
    private static boolean calcRunning2 = false;
    public static String displayText;
    public static boolean hasDerivative = false;
    public static boolean finished = false;
    public static boolean errorFlag = false;
    public static int lineIndex;
    public static int columnCount3;
    private boolean firstFrame = true;

    private boolean[] enabledFlags;

    private double[] graphValues;
    static boolean needsLayout;
    public static boolean dirty;
    static boolean drawing;
    public static char decimalSymbol;
    public static boolean busy3;
    public static int[] textBuffer;
    static int lineWidth;
    static int colWidth;
    private double panOffsetX;
    private boolean cellFound;
    private double minValue;
    private double lastTouchX;
    private int currentIndex;
    public static int maxHistory;
    boolean ready;
    private boolean isNegative;
    public static double computedValue;
    public static int cursorPos;

    private static TextInputMIDlet midlet;

    static boolean drawGrid;
    public static String expressionString;
    public static char[] charBuffer;
    public static String currentLabel;
    public static char[] bufferChars;
    public static String errorMessage;
    public static char[] inputChars;
    public static String numberText;

    private int[] colorPair;

    static int textLength;
    static int lineSpacing;
    public static boolean hasResult;
    private int idleTicks;
    private int pendingKey;
    private char[] leftMargin;
    private char[] bottomLimit;
    private boolean cursorOn;
    static int bottomY;
    private Hashtable settings;

    private void scrollDown(Graphics graphics) {
        // Scrolling stops when fewer than three lines remain below topLine. After the step,
        // scrollEnabled records whether another step is possible.
        if (PagePainter.topLine + 3 > PagePainter.lineCount) {
            return;
        }
        PagePainter.topLine++;
        PagePainter.clearPage(graphics);
        PagePainter.drawPage(graphics, SharedData.textTop, this.getHeight() - AppState.font.getHeight() - 5, PagePainter.pageLines, PagePainter.topLine);
        // Moves the selected cell back by two, matching one line of the two-column grid used while
        // firstFrame is set.
        cellPosition -= 2;
        if (PagePainter.topLine + 3 > PagePainter.lineCount) {
            AppState.scrollEnabled = 0;
        } else {
            AppState.scrollEnabled = 1;
        }
        AppState.drawState = 1;
        Painter.paintScrollArrows(graphics);
    }

    private void handleTouch(Graphics graphics) {
        // While an option list is open, only the branch after this block handles touches.
        if (!AppState.autoScroll && !AppState.calcRunning) {
            // A touch on the back label at the left of the soft-key bar returns from the result,
            // keypad, help, text and info screens.
            if (SharedData.touchY >= this.getHeight() - AppState.font.getHeight() && SharedData.touchX <= AppState.font.stringWidth(SharedData.backLabels[AppState.selectedIndex])
                    && (SharedData.resultScreen || SharedData.extendedKeypad || SharedData.helpScreen || SharedData.textScreen || SharedData.infoScreen)) {
                SharedData.backPressed = true;
                this.restart();
                return;
            }
            // Touches inside the editor area are handled here and never reach the grid below.
            if (SharedData.editorVisible && SharedData.touchY >= SharedData.editorTop && SharedData.touchY <= SharedData.inputBoxBottom + AppState.font.getHeight()) {
                if (SharedData.touchY >= SharedData.inputBoxTop && SharedData.touchY <= SharedData.inputBoxBottom && SharedData.touchX > SharedData.inputMargin && SharedData.touchX < this.getWidth() - SharedData.inputMargin) {
                    this.highlightArea(graphics, SharedData.inputMargin, SharedData.inputBoxTop, SharedData.inputBoxWidth, SharedData.inputBoxHeight);
                    return;
                }
                String s = SharedData.backLabels[AppState.selectedIndex];
                drawX = SharedData.inputMargin;
                if (SharedData.touchX >= this.drawX && SharedData.touchX <= this.drawX + SharedData.smallFont.stringWidth(s)) {
                    graphics.setFont(SharedData.smallFont);
                    graphics.setFont(AppState.font);
                    // Touching the label under the input box acts as a press of the call key.
                    this.pendingKey = AppState.keyCodes.callKeyCode;
                    this.handleKey(graphics);
                }
                return;
            }
            // While busy, only the soft-key bar responds.
            boolean flag = AppState.busy;
            if (flag && SharedData.touchY < this.getHeight() - AppState.font.getHeight()) {
                return;
            }
            if (SharedData.infoScreen || SharedData.textScreen) {
                return;
            }
            if (flag && SharedData.touchY >= this.getHeight() - AppState.font.getHeight()) {
                this.handleClose();
                return;
            }
            int columns;
            if (this.firstFrame) {
                columns = 2;
            } else {
                if (SharedData.editMode) {
                    columns = 5;
                } else {
                    boolean inText;
                    if (SharedData.touchY > SharedData.textTop && SharedData.touchY < SharedData.textBottom) {
                        if (SharedData.touchX >= SharedData.textLeft) {
                            int width;
                            AppState.lineWidth = width = AppState.computeLineWidth(SharedData.cursorLine);
                            this.lineWidths[SharedData.currentLine] = width;
                            if (this.cursorOn) {
                                this.toggleCursor(graphics);
                            }
                            if (SharedData.touchY >= SharedData.textTop && SharedData.touchY < SharedData.editorTop) {
                                // step the target row from the cursor row towards the touched row
                                SharedData.targetRowY = SharedData.cursorRowY;
                                // Steps one row pitch (font height + rowGap) at a time until the
                                // target row is at or above the touch. For example, with
                                // cursorRowY 100, a pitch of 20 and touchY 55, the rows tried are
                                // 80, 60 and 40, so targetRowY ends at 40.
                                if (SharedData.touchY < SharedData.cursorRowY) {
                                    if (SharedData.targetRowY > SharedData.touchY) {
                                        do {
                                            SharedData.targetRowY -= AppState.font.getHeight() + SharedData.rowGap;
                                        } while (SharedData.targetRowY > SharedData.touchY);
                                    }
                                    if (SharedData.touchY < SharedData.targetRowY) {
                                        SharedData.targetRowY += AppState.font.getHeight() + SharedData.rowGap;
                                    }
                                    Renderer.drawText(graphics, SharedData.cursorLine, SharedData.cursorRowY);
                                } else if (SharedData.touchY > SharedData.cursorRowY) {
                                    // Steps down past the touch, then the check below steps back
                                    // once so targetRowY is the row containing the touch. For
                                    // example, with cursorRowY 100, a pitch of 20 and touchY 145,
                                    // it goes 120, 140, 160 and then back to 140.
                                    if (SharedData.targetRowY < SharedData.touchY) {
                                        do {
                                            SharedData.targetRowY += AppState.font.getHeight() + SharedData.rowGap;
                                        } while (SharedData.targetRowY < SharedData.touchY);
                                    }
                                    if (SharedData.touchY < SharedData.targetRowY) {
                                        SharedData.targetRowY -= AppState.font.getHeight() + SharedData.rowGap;
                                    }
                                    Renderer.drawText(graphics, SharedData.cursorLine, SharedData.cursorRowY);
                                } else if (SharedData.touchY == SharedData.cursorRowY) {
                                    Renderer.drawText(graphics, SharedData.cursorLine, SharedData.cursorRowY);
                                }
                            }
                        }
                        inText = true;
                    } else {
                        inText = false;
                    }
                    if (inText) {
                        return;
                    }
                    if (SharedData.extendedKeypad && SharedData.touchY < SharedData.gridTop) {
                        return;
                    }
                    if (SharedData.extendedKeypad || SharedData.symbolKeypad || SharedData.functionKeypad) {
                        AppState.drawPending = true;
                        if (SharedData.touchY >= SharedData.gridTop) {
                            this.highlightArea(graphics, 0, SharedData.gridTop, SharedData.cellHeight, SharedData.cellWidth);
                        }
                        return;
                    }
                    columns = 5;
                }
            }
            if (!SharedData.editMode && !SharedData.infoScreen && !SharedData.textScreen && !SharedData.resultScreen && !SharedData.helpScreen) {
                if (SharedData.menuVisible) {
                    // The menu has 5 items only when both the stored code and the stored key match
                    // the registered values. Otherwise it has 4 items.
                    if (SharedData.storedCode.equals(GraphPlotter.registeredCode()) && SharedData.storedKey.equals(GraphPlotter.registeredKey())) {
                        SharedData.menuItemCount = 5;
                        SharedData.menuVariant = 3;
                        SharedData.menuLayout[SharedData.menuItemCount] = 3;
                    } else {
                        SharedData.menuItemCount = 4;
                        SharedData.menuVariant = 4;
                        SharedData.menuLayout[SharedData.menuItemCount] = 4;
                    }
                    // Menu rows are stacked upward from the soft-key bar, one row pitch each. The
                    // row checks run from the bottom row up and each uses >=, so a lower row's
                    // test wins first. For example, with height 320, font 20 and rowGap 10:
                    // 270-300 opens the option list, 240-270 opens help, and 210-240 opens the
                    // auto-scroll option list.
                    if (SharedData.touchY >= this.getHeight() - AppState.font.getHeight() - 4 * (AppState.font.getHeight() + SharedData.rowGap)
                            && SharedData.touchY <= this.getHeight() - AppState.font.getHeight()) {
                        if (SharedData.touchY >= this.getHeight() - AppState.font.getHeight() - AppState.font.getHeight() - SharedData.rowGap) {
                            AppState.calcRunning = true;
                            this.showOptionList(graphics);
                            return;
                        }
                        if (SharedData.touchY >= this.getHeight() - AppState.font.getHeight() - 2 * (AppState.font.getHeight() + SharedData.rowGap)) {
                            AppState.inputDone = true;
                            menuHighlighted = false;
                            SharedData.menuVisible = false;
                            this.firstFrame = false;
                            ScreenNavigator.open(AppState.midlet, this, 0, SharedData.helpTitles[AppState.selectedIndex]);
                            return;
                        }
                        if (SharedData.touchY >= this.getHeight() - AppState.font.getHeight() - 3 * (AppState.font.getHeight() + SharedData.rowGap)) {
                            AppState.autoScroll = true;
                            this.showOptionList(graphics);
                            return;
                        }
                        // Only the 4-item menu has this top row. It closes the menu and defers the
                        // redraw to paint through redrawNeeded.
                        if (SharedData.menuItemCount == 4 && SharedData.touchY >= this.getHeight() - AppState.font.getHeight() - 4 * (AppState.font.getHeight() + SharedData.rowGap)
                                && SharedData.touchY <= this.getHeight() - AppState.font.getHeight() - 2 * (AppState.font.getHeight() + SharedData.rowGap)) {
                            this.redrawNeeded = true;
                            SharedData.menuVisible = false;
                            super.repaint();
                            return;
                        }
                    }
                    if (SharedData.touchX >= this.getWidth() - AppState.font.stringWidth(SharedData.backLabels[AppState.selectedIndex]) && SharedData.touchY >= this.getHeight() - AppState.font.getHeight()) {
                        this.restart();
                        return;
                    }
                    return;
                }
                // Touches on or above the grid top are ignored outside the menu.
                if (SharedData.touchY <= SharedData.gridTop) {
                    return;
                }
                // A touch below bottomY lands on the soft-key bar. In the first frame the right
                // label goes back or exits and the left label opens the menu.
                if (SharedData.touchY > AppState.bottomY) {
                    if (this.firstFrame) {
                        if (SharedData.touchX >= this.getWidth() - AppState.font.stringWidth(SharedData.backLabels[AppState.selectedIndex])) {
                            if (SharedData.menuVisible || AppState.inputDone) {
                                this.restart();
                                return;
                            }
                            AppState.midlet.exitApp();
                        }
                        if (SharedData.touchX > AppState.font.stringWidth(SharedData.menuLabels[AppState.selectedIndex])) {
                            return;
                        }
                        if (AppState.inputDone) {
                            return;
                        }
                        SharedData.menuVisible = true;
                        SharedData.rowGap = 10;
                        SharedData.menuScroll = 0;
                        MenuPainter.drawBackground(graphics, 1);
                        SharedData.menuTop = SharedData.menuStartY;
                        SharedData.menuScroll = 0;
                        SharedData.menuOffset = 0;
                        SharedData.menuSelection = 0;
                        MenuPainter.drawMenu(graphics, 33835, 16777215);
                    } else {
                        this.handleClose();
                    }
                    return;
                }
                if (AppState.inputDone) {
                    return;
                }
                if (this.firstFrame) {
                    if (SharedData.touchY >= SharedData.gridTop) {
                        // The up arrow sits at the top right of the grid. The matching image is
                        // drawn active and arrowUpPending is set for the arrow timer.
                        if (SharedData.touchY <= SharedData.gridTop + TextInputMIDlet.ArrowU.getHeight()) {
                            if (SharedData.touchX >= SharedData.arrowX - TextInputMIDlet.ArrowU.getWidth()) {
                                this.scrollUp(graphics);
                                drawX = SharedData.arrowX - TextInputMIDlet.ArrowU.getWidth();
                                drawY = SharedData.gridTop;
                                graphics.drawImage(TextInputMIDlet.ArrowU_Active, drawX, drawY, 20);
                                AppState.arrowUpPending = true;
                                this.startArrowTimer();
                                return;
                            }
                        }
                    }
                    if (SharedData.touchY >= AppState.bottomY - TextInputMIDlet.ArrowD.getHeight()) {
                        if (SharedData.touchY <= AppState.bottomY) {
                            if (SharedData.touchX >= SharedData.arrowX - TextInputMIDlet.ArrowD.getWidth()) {
                                this.scrollDown(graphics);
                                drawX = SharedData.arrowX - TextInputMIDlet.ArrowD.getWidth();
                                drawY = this.getHeight() - AppState.font.getHeight() - 5 - TextInputMIDlet.ArrowD.getHeight();
                                graphics.drawImage(TextInputMIDlet.ArrowD_Active, drawX, drawY, 20);
                                AppState.arrowDownPending = true;
                                this.startArrowTimer();
                                return;
                            }
                        }
                    }
                    // A touch in the arrow column between the two arrows does nothing.
                    if (SharedData.touchY <= AppState.bottomY && SharedData.touchX >= SharedData.arrowX - TextInputMIDlet.ArrowD.getWidth()) {
                        return;
                    }
                    // find the touched grid cell (row and column, both 1-based)
                    this.cellFound = true;
                    scanIndex = 1;
                    int row = 0;
                    int column = 0;
                    // Checks rows 1 to 15 and stops at the first row whose bottom edge is at or
                    // below the touch. If the touch lies below row 15, cellFound stays true and
                    // row stays 0.
                    while (this.cellFound & scanIndex <= 15) {
                        if (SharedData.touchY <= SharedData.gridTop + SharedData.cellHeight * scanIndex) {
                            row = scanIndex;
                            columnIndex = 1;
                            boolean searching = true;
                            // Finds the first column whose right edge is at or beyond touchX.
                            // columnIndex has already been incremented past the match, so the
                            // column is columnIndex - 1. For example, with cellWidth 40 and touchX
                            // 90, the column is 3.
                            while (searching & columnIndex <= 15) {
                                if (SharedData.touchX <= SharedData.cellWidth * columnIndex) {
                                    searching = false;
                                }
                                columnIndex++;
                            }
                            column = columnIndex - 1;
                            this.cellFound = false;
                        }
                        scanIndex++;
                    }
                    // Flattens the 1-based row and column into a 0-based cell index. For example,
                    // with 5 columns, row 2 and column 3 give (2-1)*5 + 3 - 1 = 7. The layout uses
                    // 2 columns while firstFrame is set and 5 otherwise.
                    this.cellIndex = (row - 1) * columns + column - 1;
                    SharedData.selectedCol = column;
                    SharedData.selectedRow = row;
                    SharedData.selectedCol--;
                    SharedData.selectedRow--;
                    cellPosition = this.cellIndex;
                    // In the first frame a cell touch is handled as a press of the menu key.
                    if (this.firstFrame) {
                        SharedData.touchActivated = true;
                        this.pendingKey = AppState.keyCodes.menuKeyCode;
                        this.handleKey(graphics);
                        return;
                    }
                    // Availability is looked up in the table that matches the current keypad. Only
                    // an available cell is drawn into the input.
                    if (SharedData.extendedKeypad) {
                        this.lookupCellExtended(cellPosition);
                    } else {
                        this.lookupCell(cellPosition);
                    }
                    if (this.cellFound) {
                        if (SharedData.extendedKeypad) {
                            this.redrawInputLine(graphics);
                        } else {
                            this.paintLine(graphics);
                        }
                    }
                    super.repaint();
                }
            }
            return;
        }
        if (SharedData.touchY >= this.getHeight() - AppState.font.getHeight() && SharedData.touchX >= this.getWidth() - AppState.font.stringWidth(SharedData.backLabels[AppState.selectedIndex])) {
            AppState.autoScroll = false;
            AppState.calcRunning = false;
            this.restart();
            return;
        }
        // The option list covers six row pitches below textTop. Touches outside that band are
        // ignored.
        if (SharedData.touchY < SharedData.textTop || SharedData.touchY > SharedData.textTop + 6 * (AppState.font.getHeight() + SharedData.rowGap)) {
            return;
        }
        if (SharedData.touchX >= SharedData.textLeft) {
            this.cellFound = true;
            if (AppState.autoScroll) {
                AppState.selectedIndex = 0;
            } else {
                SharedData.menuSelection = 0;
            }
            // Counts the rows whose top edge is at or above the touch, starting from 0. For
            // example, with textTop 40, font 20, rowGap 10 and touchY 75, the selection becomes 1.
            drawY = SharedData.textTop + AppState.font.getHeight() + SharedData.rowGap;
            while (this.cellFound) {
                if (SharedData.touchY >= drawY) {
                    if (AppState.autoScroll) {
                        AppState.selectedIndex++;
                    } else {
                        SharedData.menuSelection++;
                    }
                    drawY += AppState.font.getHeight() + SharedData.rowGap;
                } else {
                    this.cellFound = false;
                }
            }
            // In the auto-scroll list the chosen selectedIndex is saved. In the other list, entry
            // 0 makes Enter select and any other entry turns on altInput.
            if (AppState.autoScroll) {
                Integer.toString(AppState.selectedIndex);
                SaveStore.save();
            } else if (SharedData.menuSelection == 0) {
                SharedData.altInput = false;
                SharedData.enterSelects = true;
            } else {
                SharedData.altInput = true;
                SharedData.enterSelects = false;
            }
            AppState.autoScroll = false;
            AppState.calcRunning = false;
            this.restart();
        }
    }

    private void lookupCell(int index) {
        SharedData.loadCellState();
        // When neither the stored code nor the stored key matches, availability comes from
        // cellAvailable. When the count equals the limit, every cell is available. In all other
        // cases handleLockedCell runs.
        if (!SharedData.storedCode.equals(SharedData.expectedCode) && !SharedData.storedKey.equals(SharedData.expectedKey)) {
            this.cellFound = SharedData.cellAvailable[index];
        } else if ((int) Double.parseDouble(SharedData.countText) == Integer.parseInt(SharedData.limitText)) {
            this.cellFound = true;
        } else {
            this.handleLockedCell();
        }
    }

    private void lookupCellExtended(int index) {
        SharedData.loadCellState();
        if (!SharedData.storedCode.equals(SharedData.expectedCode) && !SharedData.storedCode.equals(SharedData.expectedCode) && !SharedData.storedKey.equals(SharedData.expectedKey)
                && (int) Double.parseDouble(SharedData.countText) != Integer.parseInt(SharedData.limitText)) {
            this.cellFound = SharedData.extendedCellAvailable[index];
        } else if ((int) Double.parseDouble(SharedData.countText) == Integer.parseInt(SharedData.limitText)) {
            this.cellFound = this.enabledFlags[index];
        } else {
            this.handleLockedCell();
        }
    }

    private void handleClose() {
        // This only acts on a touch of the right back label while busy.
        if (SharedData.touchX >= this.getWidth() - AppState.font.stringWidth(SharedData.backLabels[AppState.selectedIndex]) && AppState.busy) {
            this.activate();
        }
    }

    /**
     * col and row are 1-based and are stored 0-based. The highlight is drawn only while the editor
     * is visible.
     */
    private void drawScrollbar(Graphics graphics, int col, int row) {
        SharedData.selectedCol = col;
        SharedData.selectedRow = row;
        SharedData.selectedCol--;
        SharedData.selectedRow--;
        AppState.drawGrid = true;
        SharedData.highlightShown = false;
        if (SharedData.editorVisible) {
            graphics.setColor(3355596);
            // While a keypad draw is pending, the keypad grid is highlighted. Otherwise the input
            // box is highlighted.
            if (AppState.drawPending) {
                if (SharedData.extendedKeypad || SharedData.symbolKeypad || SharedData.functionKeypad) {
                    Highlight.draw(graphics, 0, SharedData.gridTop, SharedData.cellHeight, SharedData.cellWidth);
                }
            } else {
                Highlight.draw(graphics, SharedData.highlightX, SharedData.inputBoxTop, SharedData.inputBoxWidth, SharedData.inputBoxHeight);
            }
            SharedData.highlightShown = true;
        }
    }

    public final boolean validateEntry() {
        SharedData.loadValidationState();
        // This always returns true. A mismatch only sets the lock and notice flags.
        if (!SharedData.storedCode.equals(SharedData.expectedCode) || !SharedData.storedKey.equals(SharedData.expectedKey)
                || (int) Double.parseDouble(SharedData.countText) != Integer.parseInt(SharedData.limitText)) {
            GraphPlotter.locked = true;
            GraphPlotter.showLockNotice = true;
            SharedData.validationFailed = true;
        }
        return true;
    }

    public final void parseAndPlot(Graphics graphics) {
        try {
            int tabIndex;
            // expressionString must contain a tab. Without one, charAt throws an index exception,
            // which neither ParseException handler catches.
            for (tabIndex = 0; AppState.expressionString.charAt(tabIndex) != '\t'; tabIndex++) {}
            ExpressionParser parser;
            Expression expression = (parser = new ExpressionParser(this, AppState.expressionString, tabIndex, 0)).parse(AppState.midlet);
            try {
                AppState.computedValue = expression.evaluate(this.settings);
                if (expression instanceof Assignment2) {
                    this.isNegative = false;
                    Assignment2 range = (Assignment2) expression;
                    this.minValue = range.lowerBound.evaluate(this.settings);
                    this.lastTouchX = range.upperBound.evaluate(this.settings);
                    // The bounds are ordered so that minValue <= lastTouchX, which keeps stepSize
                    // zero or positive.
                    if (this.minValue > this.lastTouchX) {
                        double swap = this.minValue;
                        this.minValue = this.lastTouchX;
                        this.lastTouchX = swap;
                    }
                    String s = "";
                    int length = 0;
                    scanIndex = 0;
                    // copy the function text from its 'f' up to the terminator
                    while (SharedData.expressionChars[scanIndex] != 'f') {
                        scanIndex++;
                    }
                    while (SharedData.expressionChars[scanIndex] != '\f' && SharedData.expressionChars[scanIndex] != ';') {
                        SharedData.functionChars[length] = SharedData.expressionChars[scanIndex];
                        s = new StringBuffer().append(s).append(SharedData.expressionChars[scanIndex]).toString();
                        length++;
                        scanIndex++;
                    }
                    SharedData.functionChars[length] = '\n';
                    AppState.maxHistory = 0;
                    this.currentIndex = 0;
                    graphics.setFont(SharedData.smallFont);
                    // The graph takes one sample per pixel column, leaving room for a "0.00" axis
                    // label. For example, width 240 with a 24 px label gives 214 samples, and a
                    // range from -5 to 5 then gives a step of about 0.0467.
                    this.graphWidth = this.getWidth() - AppState.font.stringWidth("0.00") - 2;
                    this.stepSize = (this.lastTouchX - this.minValue) / this.graphWidth;
                    this.graphValues = new double[this.graphWidth];
                    graphics.setFont(AppState.font);
                    // A stop request left over from an earlier plot is cleared before the plotting
                    // thread starts.
                    stopRequested = false;
                    (AppState.animationThread = new Thread(this)).start();
                    return;
                }
                // A NaN result leaves the output text unchanged.
                if (Double.isNaN(AppState.computedValue)) {
                    return;
                }
                // When the parser's checkValue is a number, the plain result is shown. When it is
                // NaN, the result becomes NaN and a quote plus the special label is shown instead.
                this.panOffsetX = parser.checkValue;
                if (!Double.isNaN(this.panOffsetX)) {
                    AppState.textLength = (AppState.numberText = Double.toString(AppState.computedValue)).length();
                    AppState.numberText.getChars(0, AppState.textLength, AppState.inputChars, 0);
                    // inputChars must have room for textLength + 1 characters, because of the '\n'
                    // terminator.
                    AppState.inputChars[AppState.textLength] = '\n';
                    return;
                }
                AppState.computedValue = this.panOffsetX;
                AppState.textLength = (AppState.numberText = new StringBuffer().append("'").append(SharedData.specialResultLabels[AppState.selectedIndex]).toString()).length();
                AppState.numberText.getChars(0, AppState.textLength, AppState.inputChars, 0);
                AppState.inputChars[AppState.textLength] = '\n';
                return;
            } catch (ParseException ex) {
                AppState.errorMessage = ex.getMessage();
                AppState.showError();
                return;
            }
        } catch (ParseException ex) {
            AppState.errorMessage = ex.getMessage();
            AppState.showError();
            return;
        }
    }

    final void incrementIdle() {
        this.idleTicks++;
        // At the tenth idle tick the detail view is shown. The counter then drops back to 9, so
        // every later tick repaints again until a press resets it to 0.
        if (this.idleTicks == 10) {
            this.detailView = true;
            this.idleTicks--;
            super.repaint();
        }
    }

    protected final synchronized void pointerPressed(int touchX, int touchY) {
        // Presses are ignored entirely while an action is pending.
        if (this.actionPending) {
            return;
        }
        SharedData.touchX = touchX;
        SharedData.touchY = touchY;
        // While a result is shown, only a touch in the back label area requests stop and exit. Any
        // other touch is ignored.
        if (AppState.hasResult) {
            if (SharedData.touchX >= this.getWidth() - AppState.font.stringWidth(SharedData.backLabels[AppState.selectedIndex])) {
                stopRequested = true;
                exitRequested = true;
            }
            return;
        }
        this.idleTicks = 0;
        // A press cancels any key-repeat timer before scheduling a repaint through keyPending.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.keyPending = true;
        super.repaint();
    }

    protected final synchronized void pointerReleased(int touchX, int touchY) {
        this.isDragging = true;
        this.detailView = false;
        // A release sets idleTicks to 20, past 10, so the detail view cannot return from idling
        // until the next press resets the counter.
        this.idleTicks = 20;
        if (this.timer != null) {
            this.timer.cancel();
        }
        SharedData.touchX = touchX;
        SharedData.touchY = touchY;
        super.repaint();
    }

    protected final synchronized void keyReleased(int keyCode) {
        this.pendingKey = keyCode;
        this.idleTicks = 20;
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.detailView = false;
    }

    protected final synchronized void keyPressed(int keyCode) {
        this.idleTicks = 0;
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.pendingKey = keyCode;
        // Keys are handled here only when the canvas is not busy, no dialog is open and ready is
        // false. Otherwise the end key is the only key acted on.
        if (!AppState.busy && !dialogOpen && !this.ready) {
            if (AppState.hasResult) {
                if (this.pendingKey == AppState.keyCodes.endKeyCode) {
                    stopRequested = true;
                    exitRequested = true;
                    return;
                }
                return;
            }
            if (this.pendingKey != AppState.keyCodes.okKeyCode && this.pendingKey != AppState.keyCodes.softLeftKeyCode && this.pendingKey != AppState.keyCodes.softRightKeyCode
                    && this.pendingKey != AppState.keyCodes.backKeyCode) {
                // Key code 13 is turned into the menu key while enterSelects is set.
                if (this.pendingKey == 13 && SharedData.enterSelects) {
                    this.pendingKey = AppState.keyCodes.menuKeyCode;
                }
                this.fullRepaint = true;
                super.repaint();
                return;
            }
            // these keys repeat while held down
            synchronized (this) {
                this.timer = new Timer();
                this.timer.scheduleAtFixedRate(new RepaintTask(this), 100L, 100L);
            }
            this.fullRepaint = true;
            super.repaint();
            return;
        }
        if (this.pendingKey == AppState.keyCodes.endKeyCode) {
            this.activate();
            return;
        }
    }
}
