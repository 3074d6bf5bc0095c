package SeldeNor;
import java.util.Hashtable;
import java.util.Timer;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import unnamed.DeviceKeys;
import unnamed.MathUtil;
import unnamed.MenuList;
import unnamed.Registry;

public final class MathsCanvas extends Canvas implements Runnable {
    private TextInputMIDlet midlet;
    private MathsCanvas2 state;
    private DeviceKeys editor;
    private Timer timer;
    private Timer blinkTimer;
    private boolean started = false;
    private boolean paused = false;
    private boolean inputShown = false;
    private boolean savedFullRedraw = false;
    private int arrowInset;
    private int arrowSpacing;
    private int rowCount;
    private int cursorColumn;
    private int secondArrowX;
    private boolean dirty5 = false;
    private int answerValue;
    private int visibleColumns;
    private boolean ready = false;
    private boolean busy3 = false;
    private int repeatCount = 0;
    private int repeatDelay = 0;
    private int stepNumber = 1;
    private int pivotRow = 0;
    private boolean answered = false;
    private boolean cursorHidden = false;
    private boolean showMain = false;
    private int columnsInView;
    private boolean swapped = false;
    private int lineCount2;
    private int variableCount;
    private int valueCount;
    private int pairCount = 0;
    private int lastColumn;
    private boolean dirty6 = false;
    private Graphics savedGraphics;
    private static boolean initialised = false;
    static boolean debugMode = false;
    boolean editMode = false;
    private boolean showCursor = false;
    private boolean answerCorrect = false;
    private boolean active = false;
    private String title = SharedData.titleStrings[MathsCanvas2.selectedIndex];
    static String elementTitle;
    static String elementSymbol;
    private boolean insertMode = false;
    private static int maxChars = 500;
    private static char[] charBuffer = new char[500];
    private String title2 = SharedData.titleTexts[MathsCanvas2.selectedIndex];
    private boolean wrapLines = false;
    private String currentStatus = SharedData.statusTexts[MathsCanvas2.selectedIndex];
    private String titleText = SharedData.defaultTitles[MathsCanvas2.selectedIndex];
    boolean enabled = true;
    private int charIndex;
    private int bufferLen;
    private int cellIndex2;
    private int anchorPos;
    private int drawX;
    private int cellY;
    private int textY;
    private int lineY;
    private int drawY;
    private int textHeight;
    private static Font font;
    private static boolean assetsReady;
    private static boolean isFinished;
    private int centerX;
    static double currentRadian;
    private int menuIndex;
    private int caretOffset;
    private int gridBottom;
    private int captionY;
    private char currentChar;
    private int digitIndex;
    private int textLength;
    private int keyColumn;
    private int keyRow;
    private int anchorIndex = 0;
    private int lastPressTime;
    private boolean multiTap = false;
    private int keyCode;
    private int[] cellStates = new int[200];
    private int bufferOffset;
    private int caretX;
    private String currentText;
    private String modeLabel = "LLL";
    private int charCase = 1;
    private int gridTop;
    private int footerY;
    private int cursorX;
    private int cursorY;
    private int columnCount;
    private int barY;
    private int leftMargin = 2;
    private int startY;
    private int screenWidth;
    private boolean resultShown = false;
    private int resultCount;
    private double[] plotValues = new double[10];
    private boolean autoAdvance = false;
    private int cellX;
    private String formula;
    private String line2;
    private String inputText = "";
    private boolean fileChanged = false;
    private String messageText;
    private double lastResult;
    private int bottomLimit;
    private boolean busy = false;
    private boolean confirmPending;
    private int messageWidth;
    private static boolean answerShown;
    private double previousResult;
    private boolean confirmed = false;
    private boolean eliminating = false;
    private boolean inSolve = false;
    private boolean stepPaused = false;
    private boolean lastStep = false;
    private boolean solutionFound = false;
    private boolean multiplying = false;
    private boolean aborted = false;
    private int lineSpacing = 18;
    private boolean hasCursor = false;
    private int cellCount;
    private String currentLabel;
    private boolean answerPending2 = false;
    private boolean hasSelection = false;
    private boolean editingVectorB = false;
    private double currentValue;
    private boolean stepMode = false;
    private boolean helpVisible = false;
    private boolean menuVisible = false;
    private int offsetY = 0;
    private int itemTop;
    private int tabCount;
    private int cellPadding;
    private int originX;
    private int gridY;
    private String cursorLabel;
    private int scrollOffset;
    private int headerHeight;
    private boolean drawn = false;
    private boolean pointerDown = false;
    private boolean aborted2 = false;
    private int levelCount = 1;
    private int pointerStartX;
    private int savedY;
    private int fromIndex;
    private int dragDeltaX;
    private int savedCursorY;
    private int dragTime;
    private boolean scrolling;
    private boolean animating = false;
    private boolean cursorVisible = false;
    private int caretPos = 1;
    private int baseRow = 0;
    private int visibleRows2 = 2;
    private int rowsPerPage = 10;
    private int cellLeft;
    private int dataColumn;
    private int cellRight;
    private static int instanceCount;
    private int[] tokenBuffer = new int[10];
    private int colIndex2;
    private int bodyOffset;
    private boolean editable = false;
    private double minValue;
    private double pivotValue;
    private int plotWidth;
    private int lineCount;
    private double[][] workMatrix = new double[50][50];
    private boolean matrixCopied = false;
    private int bottomRow;
    static Thread worker;
    private boolean stepsDrawn = false;
    private boolean needsRedraw = false;
    private int[] lineStarts = new int[200];
    static boolean listenerAdded;
    static boolean exitRequested;
    static boolean saveRequested;
    private boolean valuesCollected = false;
    private int cursorRow;
    private int lastVisibleLine;
    private boolean codePending = false;
    private boolean codeAccepted = false;
    private int tickCount;
    private int backgroundColor = 0xF0F000;
    private boolean blinkOn = false;
    private int cellWidth;
    private int cellHeight;
    private int firstRow;
    int activeRow = 0;
    private int lastTick = 0;
    private static int cellIndex;
    private double[] sampleValues;
    private String[] savedCells = new String[498];
    private int savedLevel;
    private int columnIndex;
    private int savedCellIndex;
    private boolean answered2 = false;
    private int lastCell;
    private int savedCellY;
    private int cellIndex3;
    private int startIndex;


    static {
        new String(charBuffer);
        clearAllValues();
        font = MathsCanvas2.font;
        assetsReady = false;
        isFinished = false;
        answerShown = false;
        listenerAdded = false;
        exitRequested = false;
        saveRequested = false;
    }

    public MathsCanvas(TextInputMIDlet midlet, MathsCanvas2 state) {
        new Hashtable();
        this.midlet = midlet;
        this.state = state;
        // Full-screen mode is set before the size is read, so the stored width and height cover
        // the whole display.
        Display.getDisplay(midlet).setCurrent(this);
        setFullScreenMode(true);
        editor = MathsCanvas2.keyCodes;
        SharedData.redrawAll = true;
        SharedData.screenWidth = getWidth();
        SharedData.screenHeight = getHeight();
        screenWidth = SharedData.screenWidth;
        centerX = SharedData.screenWidth / 2;
        font.getHeight();
        SharedData.leftMargin = 2;
        SharedData.topMargin = 2;
        SharedData.lineHeight = font.getHeight();
        SharedData.rightLimit = getWidth();
        SharedData.cursorX = SharedData.leftMargin;
        SharedData.cursorY = SharedData.lineHeight;
        getWidth();
        SharedData.smallFont.charWidth('.');
        gridTop = SharedData.topOffset + SharedData.smallFont.getHeight() / 2;
        System.getProperty(SharedData.localeProperty).substring(0, 2);
        blinkTimer = new Timer();
        // The blink task runs every 500 ms, starting 500 ms after construction, for as long as the
        // timer lives.
        blinkTimer.scheduleAtFixedRate(new BlinkTask(this), 500L, 500L);
    }

    private void layoutMenuBar() {
        // In the compact layout, the menu bar takes just the bottom font line.
        if (SharedData.keypadHidden) {
            SharedData.keypadTop = getHeight() - font.getHeight();
            return;
        }
        // Leave room for five rows of the on-screen keypad
        SharedData.keypadTop = getHeight() - 5 * SharedData.keypadFont.getHeight() - (SharedData.keypadGap << 2)
                - font.getHeight();
    }

    private void initGrid(Graphics graphics) {
        currentText = SharedData.promptTexts[MathsCanvas2.selectedIndex];
        drawHeader(graphics);
        int top;
        // The editor draws its text from the very top, while other screens start text at
        // contentTop. The grid starts at contentTop in both cases.
        if (editMode) {
            cursorY = 0;
            top = startY;
        } else {
            cursorY = top = startY;
        }
        gridTop = top;
        int height;
        footerY = height = getHeight();
        SharedData.gridHeight = height - gridTop;
        cellWidth = getWidth() / 3;
        firstRow = 0;
        bodyOffset = 18;
        visibleRows2 = 3;
        int rows;
        if (SharedData.keypadHidden) {
            rowsPerPage = rows = (getHeight() - startY - font.getHeight()) / font.getHeight();
        } else {
            rowsPerPage = rows = (short) SharedData.gridHeight / font.getHeight();
        }
        // At most nine rows are shown, however tall the screen is.
        if (rows > 9) {
            rowsPerPage = 9;
        }
        if (editMode && !SharedData.keypadHidden) {
            cellHeight = font.getHeight();
        } else {
            // Splits the grid height, less one font line and one arrow image, evenly among the
            // visible rows. For example, top 40, bottom 320, font 16 and arrow 16 give
            // (320-40-16-16)/9 = 27.
            cellHeight = (footerY - gridTop - font.getHeight() - TextInputMIDlet.ArrowL.getHeight())
                    / rowsPerPage;
        }
        gridY = 2;
        bufferLen = 0;
        // Each cell text is stored as '\t' + value + '\f'
        do {
            SharedData.cellTexts[bufferLen] = "";
            SharedData.cellTexts[bufferLen] = new StringBuffer().append(SharedData.cellTexts[bufferLen])
                    .append('\t').toString();
            SharedData.cellTexts[bufferLen] = new StringBuffer().append(SharedData.cellTexts[bufferLen])
                    .append(InitialCells.values[bufferLen]).toString();
            SharedData.cellTexts[bufferLen] = new StringBuffer().append(SharedData.cellTexts[bufferLen])
                    .append('\f').toString();
            bufferLen++;
        } while (bufferLen < 162);
        layoutCells();
        paintGrid(graphics);
        drawFooter(graphics);
    }

    /**
     * Sets the mode flags of the tool to open (cleared again by clearFlags when the tool is left); a
     * repaint is requested even when every argument is false.
     */
    final void setRedrawFlags(boolean menu, boolean title, boolean grid, boolean status, boolean cursor) {
        if (menu) {
            SharedData.fittingMode = true;
        }
        if (title) {
            SharedData.matrixMode = true;
        }
        if (grid) {
            SharedData.equationMode = true;
        }
        if (status) {
            SharedData.selectionFlag = true;
        }
        if (cursor) {
            SharedData.statisticsMode = true;
        }
        repaint();
    }

    private void drawHint(Graphics graphics) {
        String hint = SharedData.hintTexts[MathsCanvas2.selectedIndex];
        graphics.setColor(0xd3dcff); // Light blue
        // The hint box is centred horizontally, three font lines above the menu bar. Anchor 0x14
        // is TOP|LEFT.
        graphics.fillRect((getWidth() - font.stringWidth(hint)) / 2, SharedData.keypadTop - 3 * font.getHeight(),
                font.stringWidth(hint), font.getHeight());
        graphics.setColor(0xff);
        graphics.drawRect((getWidth() - font.stringWidth(hint)) / 2, SharedData.keypadTop - 3 * font.getHeight(),
                font.stringWidth(hint), font.getHeight());
        graphics.setColor(0xff);
        graphics.drawString(hint, (getWidth() - font.stringWidth(hint)) / 2,
                SharedData.keypadTop - 3 * font.getHeight(), 0x14);
    }

    private void refresh() {
        repaint();
        serviceRepaints();
    }

    private void drawEditorHeader(Graphics graphics) {
        graphics.setColor(0xffffff); // White
        graphics.fillRect(0, 0, getWidth(), font.getHeight());
        graphics.setColor(0);
        graphics.drawString(cursorLabel, 0, 0, 0x14);
        graphics.setColor(backgroundColor);
        // The rest of the header bar, from the end of the header text to the right edge, is filled
        // with headerColor.
        graphics.fillRect(font.stringWidth(cursorLabel), 0, getWidth(), font.getHeight());
        graphics.setColor(0);
        anchorPos = 1;
        lineY = lineStarts[bufferOffset];
        // The clip limits drawing to one text line at textTop and is left in place when the method
        // returns.
        graphics.setClip(leftMargin, cursorY, getWidth(), font.getHeight());
        // Draw the line up to the end-of-line or end-of-text marker
        if (SharedData.textBuffer[anchorPos] != '\f') {
            while (SharedData.textBuffer[anchorPos] != '\r') {
                graphics.drawChar(SharedData.textBuffer[anchorPos], lineY, cursorY, 0x14);
                lineY += font.charWidth(SharedData.textBuffer[anchorPos]);
                anchorPos++;
                if (SharedData.textBuffer[anchorPos] == '\f') {
                    break;
                }
            }
        }
        needsRedraw = false;
    }

    private boolean handleArrowTap(Graphics graphics) {
        // The up and down arrows sit at the right edge: up starts at contentTop, and down sits
        // just above the row of left/right arrows.
        if (SharedData.touchX >= getWidth() - TextInputMIDlet.ArrowU.getWidth()) {
            int top;
            if (SharedData.touchY >= (top = startY)
                    && SharedData.touchY <= top + TextInputMIDlet.ArrowU.getHeight()) {
                // Returns true only when an arrow was hit and the scroll actually moved. A hit
                // that cannot scroll returns false.
                if (scrollUp()) {
                    drawGraph(graphics, digitIndex);
                    drawVerticalScrollBar(graphics, startY,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            answerValue, bufferOffset);
                    return true;
                }
                return false;
            }
            int downTop;
            // The left/right arrow row ends 5 pixels above the bottom font line. The down arrow
            // sits directly above it.
            bufferLen = downTop = getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight()
                    - TextInputMIDlet.ArrowD.getHeight();
            if (SharedData.touchY >= downTop
                    && SharedData.touchY <= downTop + TextInputMIDlet.ArrowD.getHeight()) {
                if (scrollDown()) {
                    drawGraph(graphics, digitIndex);
                    drawVerticalScrollBar(graphics, startY,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            answerValue, bufferOffset);
                    return true;
                }
                return false;
            }
        }
        // Stylus within the row of left/right arrows
        if (SharedData.touchY >= getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight()
                && SharedData.touchY <= getHeight() - font.getHeight() - 5) {
            if (SharedData.touchX <= TextInputMIDlet.ArrowR.getWidth()) {
                if (moveLeft()) {
                    drawGraph(graphics, digitIndex);
                    drawHorizontalScrollBar(graphics, 0,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            visibleColumns, arrowInset);
                    return true;
                }
                return false;
            }
            if (SharedData.touchX >= getWidth() - TextInputMIDlet.ArrowR.getWidth()) {
                if (moveRight()) {
                    drawGraph(graphics, digitIndex);
                    drawHorizontalScrollBar(graphics, 0,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            visibleColumns, arrowInset);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private void verifyCode() {
        Utils.selectionReady();
        // codePending is cleared whether or not the entered code matches.
        codePending = false;
        if (SharedData.expectedCode.equals(elementSymbol)) {
            SharedData.expectedName.equals(elementTitle);
        }
    }

    private void commitEntry() {
        // Does nothing unless an entry is pending. Clearing the flag below makes a second call a
        // no-op until a menu choice starts a new entry.
        if (answerPending2) {
            SharedData.inputActive = false;
            needsRedraw = true;
            answerPending2 = false;
            if (aborted) {
                parseValues();
            } else if (editingVectorB) {
                for (int i = 0; i < 498; i++) {
                    currentText = "";
                    // Collect the characters between '\t' and the '\f' end marker
                    if (SharedData.cellTexts[i].charAt(1) != '\f') {
                        int pos = 1;
                        do {
                            currentText = new StringBuffer().append(currentText)
                                    .append(SharedData.cellTexts[i].charAt(pos)).toString();
                            pos++;
                        } while (SharedData.cellTexts[i].charAt(pos) != '\f');
                    }
                    // Both an empty cell and unparsable text store NaN, so later code can tell a
                    // missing entry by Double.isNaN.
                    if (currentText.equals("")) {
                        SharedData.vectorB[i] = Double.NaN;
                    } else {
                        try {
                            SharedData.vectorB[i] = Double.parseDouble(currentText);
                        } catch (NumberFormatException e) {
                            SharedData.vectorB[i] = Double.NaN;
                        }
                    }
                }
            }
            hasCursor = false;
            // With keepEntryMode set, the matrix A or vector B editing flag survives the commit,
            // so the next commit parses the same target again.
            if (!SharedData.keepEntryMode) {
                aborted = false;
                editingVectorB = false;
            }
        }
    }

    private void handleMenuTap(Graphics graphics, String label) {
        int itemX;
        lineY = itemX = SharedData.menuItemX;
        // The tap counts only within the label's width starting at menuItemX.
        if (SharedData.touchX >= itemX && SharedData.touchX <= itemX + SharedData.keypadFont.stringWidth(label)) {
            graphics.setFont(SharedData.keypadFont);
            SharedData.selectedMenuLabel = label;
            savedFullRedraw = SharedData.fullRedraw;
            SharedData.fullRedraw = false;
            // serviceRepaints blocks until the paint finishes, so the label drawn below lands on
            // top of the repainted menu bar. fullRedraw is off for that paint and restored right
            // after.
            refresh();
            /* Place the new title */
            graphics.setFont(SharedData.keypadFont);
            graphics.setColor(0xffffff);
            graphics.fillRect(lineY, SharedData.keypadTop + 1,
                    SharedData.keypadFont.stringWidth(SharedData.selectedMenuLabel),
                    SharedData.keypadFont.getHeight() - 2);
            graphics.setColor(0);
            graphics.drawString(SharedData.selectedMenuLabel, lineY, SharedData.keypadTop + 1, 0x14);
            SharedData.fullRedraw = savedFullRedraw;
            graphics.setFont(font);
            if (codePending) {
                SharedData.menuSelected = true;
            }
            // A pending grid repaint or active text editing routes the tap to the key handler with
            // the last device key, instead of returning to the menu.
            if (SharedData.equationMode || SharedData.textEditing) {
                SharedData.fullRedraw = true;
                keyCode = editor.menuKeyCode;
                handleKey(graphics);
                return;
            }
            if (editMode) {
                returnToMenu();
            }
        }
    }

    private void handleMatrixMenu(Graphics graphics) {
        switch (SharedData.menuChoice) {
            case 0: // Entering matrix A
            {
                if (answerPending2) {
                    // Every choice first commits a pending entry, so cells still being edited are
                    // parsed before the view changes.
                    commitEntry();
                }
                hasSelection = false;
                SharedData.fullRedraw = true;
                bodyOffset = 0x14;
                dataColumn = 0;
                colIndex2 = 0;
                columnCount = 0;
                barY = 0;
                clearCells();
                animating = false;
                aborted = true;
                // Setting entryPending here makes the next menu choice commit these cells.
                answerPending2 = true;
                currentLabel = new StringBuffer().append(SharedData.statusPrefixes[MathsCanvas2.selectedIndex])
                        .append(SharedData.statusLabels[MathsCanvas2.selectedIndex]).append("matrix A").toString();
                needsRedraw = false;
                hasSelection = false;
                SharedData.inputActive = false;
                render(graphics);
                hasSelection = false;
                return;
            }
            case 1: // Entering vector/ matrix B
            {
                if (answerPending2) {
                    commitEntry();
                }
                hasSelection = false;
                SharedData.fullRedraw = true;
                bodyOffset = 0x14;
                dataColumn = 0;
                colIndex2 = 0;
                clearCells();
                animating = false;
                editingVectorB = true;
                answerPending2 = true;
                currentLabel = new StringBuffer().append(SharedData.statusPrefixes[MathsCanvas2.selectedIndex])
                        .append(SharedData.statusLabels[MathsCanvas2.selectedIndex]).append("vector/matrix B").toString();
                needsRedraw = false;
                SharedData.inputActive = false;
                hasSelection = false;
                render(graphics);
                hasSelection = false;
                return;
            }
            case 2: {
                if (answerPending2) {
                    commitEntry();
                }
                if (!validateTable(graphics)) {
                    return;
                }
                hasSelection = true;
                bodyOffset = 0x14;
                dataColumn = 0;
                colIndex2 = 0;
                resetAndRedraw(graphics);
                return;
            }
            case 3: {
                if (answerPending2) {
                    commitEntry();
                }
                if (!checkTable(graphics)) {
                    return;
                }
                // When keysMatch fails, the text prompt is shown instead of the solution.
                if (!keysMatch()) {
                    showTextPrompt(graphics);
                    return;
                }
                hasSelection = true;
                resetState();
                bodyOffset = 0x14;
                dataColumn = 0;
                colIndex2 = 0;
                inSolve = true;
                runSolution(graphics);
                drawFooter(graphics);
                return;
            }
            case 4: {
                if (answerPending2) {
                    commitEntry();
                }
                dirty5 = true;
                if (!checkTable(graphics)) {
                    return;
                }
                if (!keysMatch()) {
                    showTextPrompt(graphics);
                    return;
                }
                eliminating = true;
                resetState();
                runSolution(graphics);
                needsRedraw = true;
                // contentTop is saved and restored around the elimination and back-substitution
                // drawing, so later drawing starts from the original top.
                fromIndex = startY;
                drawElimination(graphics);
                drawBackSubstitution(graphics);
                startY = fromIndex;
                dirty5 = true;
                stepsDrawn = true;
                eliminating = false;
                drawFooter(graphics);
                return;
            }
            case 5: {
                if (answerPending2) {
                    commitEntry();
                }
                if (!validateTable(graphics)) {
                    return;
                }
                if (!keysMatch()) {
                    showTextPrompt(graphics);
                    return;
                }
                hasSelection = true;
                bodyOffset = 0x14;
                dataColumn = 0;
                colIndex2 = 0;
                editable = true;
                inSolve = true;
                prepareReduction();
                runSolution(graphics);
                resetAndRedraw(graphics);
                finishReduction();
                inSolve = false;
                editable = false;
                drawFooter(graphics);
                return;
            }
            case 6:
                SharedData.inputActive = false;
                SharedData.menuChoice = 0;
                returnToMenu();
                return;
            default:
                return;
        }
    }

    private void handleFileMenu(Graphics graphics) {
        switch (SharedData.menuChoice) {
            case 0: {
                // While text is being edited, this choice is passed to the key handler instead of
                // opening the file browser.
                if (SharedData.textEditing) {
                    SharedData.fullRedraw = true;
                    keyCode = editor.menuKeyCode;
                    handleKey(graphics);
                    return;
                }
                SharedData.fileLoaded = false;
                // The browser returns through activate() as a Back, which closes this menu and
                // redraws the table with the loaded cells.
                SharedData.menuShown = true;
                new FileBrowser(this, midlet);
                drawHourglass(graphics);
                return;
            }
            case 1: {
                cellX = 0;
                SharedData.fullRedraw = true;
                SharedData.menuChoice = 0;
                SharedData.inputActive = false;
                // the table's origin, which resetState restores when Back leaves the x line's result
                savedY = startY;
                pointerStartX = leftMargin;
                resetState();
                SharedData.redrawAll = true;
                backgroundColor = 0xf0f000;
                cursorLabel = SharedData.editorTitles[MathsCanvas2.selectedIndex];
                currentText = SharedData.editorPrompts[MathsCanvas2.selectedIndex];
                clearScreen(graphics);
                drawEditorFrame(graphics);
                resetBuffer();
                int startX;
                leftMargin = startX = cursorX;
                int line = 0;
                // Resets the start x and horizontal scroll of lines 0 through 198 before the text
                // area is drawn.
                do {
                    lineStarts[line] = startX;
                    cellStates[line] = 0;
                } while (++line < 199);
                bufferOffset = 0;
                drawEditorHeader(graphics);
                SharedData.textEditing = true;
                return;
            }
            case 2:
                SharedData.inputActive = false;
                SharedData.menuChoice = 0;
                returnToMenu();
                return;
            default:
                return;
        }
    }

    private boolean collectValues(Graphics graphics) {
        parseValues();
        int count;
        // At least two values are required; with fewer, a message is drawn and false is returned
        // without touching sampleValues.
        if ((count = valueCount) < 2) {
            SharedData.fullRedraw = true;
            showTooFewValues(graphics);
            return false;
        }
        // The array is sized from valueCount, and the loop below fills it with every non-NaN entry
        // among the first 498 data values, in order.
        sampleValues = new double[count];
        valuesCollected = true;
        cellIndex2 = 0;
        int i = 0;
        do {
            if (!Double.isNaN(SharedData.dataValues[i])) {
                sampleValues[cellIndex2] = SharedData.dataValues[i];
                cellIndex2++;
            }
        } while (++i < 498);
        SharedData.fullRedraw = false;
        return true;
    }

    private int countValuePairs() {
        cellIndex2 = 0;
        bufferLen = 1;
        int i = 1;
        // Walks the pairs (1,2), (3,4) … (495,496). A pair counts only when neither value is NaN.
        do {
            if (!Double.isNaN(SharedData.dataValues[i])
                    && !Double.isNaN(SharedData.dataValues[bufferLen + 1])) {
                cellIndex2++;
            }
            bufferLen = i = bufferLen + 2;
        } while (i < 497);
        return cellIndex2;
    }

    /**
     * Dispatches on SharedData.selection. Cases 0 to 4 are single-column measures, 5 and 6 are
     * paired (x, y) measures, 7 plots the data, and 8 returns to the menu. Other values do
     * nothing.
     */
    private void processStatistics(Graphics savedGraphics) {
        switch (SharedData.menuChoice) {
            // Unlike cases 1 to 4, this case neither clears awaitingInput nor checks
            // hasInvalidInput, and the input and output are not reset afterwards.
            case 0:
                if (collectValues(savedGraphics)) {
                    // The result line is framed by '\t' at the start and '\f' at the end. The
                    // title comes from row [selection][3] for the current language level.
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[0][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.firstMeasure(sampleValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    // The result is copied into the shared character buffer, which must hold at
                    // least length characters. textLength records how many are valid.
                    currentText.getChars(0, length, SharedData.textBuffer, 0);
                    new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
                }
                return;
            case 1: {
                SharedData.promptMode = false;
                if (hasInvalidInput(savedGraphics)) {
                    return;
                }
                if (collectValues(savedGraphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[1][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.secondMeasure(sampleValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textBuffer, 0);
                    new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
                }
                clearBuffer();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 2: {
                SharedData.promptMode = false;
                if (hasInvalidInput(savedGraphics)) {
                    return;
                }
                if (collectValues(savedGraphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[2][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.thirdMeasure(sampleValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textBuffer, 0);
                    new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
                }
                clearBuffer();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 3: {
                SharedData.promptMode = false;
                if (hasInvalidInput(savedGraphics)) {
                    return;
                }
                if (collectValues(savedGraphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[3][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.fourthMeasure(sampleValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textBuffer, 0);
                    new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
                }
                clearBuffer();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 4: {
                SharedData.promptMode = false;
                if (hasInvalidInput(savedGraphics)) {
                    return;
                }
                if (collectValues(savedGraphics)) {
                    currentText = new StringBuffer().append('\t').append(StatNames.titles[4][3][MathsCanvas2.selectedIndex]).append(" = ")
                            .append(Double.toString(Statistics.fifthMeasure(sampleValues))).append('\f').toString();
                    int length;
                    textLength = length = currentText.length();
                    currentText.getChars(0, length, SharedData.textBuffer, 0);
                    new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
                }
                clearBuffer();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 5: {
                SharedData.promptMode = false;
                if (hasInvalidInput(savedGraphics)) {
                    return;
                }
                parseValues();
                int count;
                lineCount2 = count = countValuePairs();
                // Fewer than two complete pairs sends the user back to the input screen with
                // awaitingInput set, and no measure is computed.
                if (count < 2) {
                    SharedData.promptMode = true;
                    render(savedGraphics);
                    return;
                }
                // Both arrays are sized from countValuePairs(), but the loop below writes one slot for
                // every pair where neither value is NaN. A larger count leaves trailing zeros, and
                // a smaller one overruns the arrays.
                double[] xs = new double[count];
                double[] ys = new double[count];
                valuesCollected = true;
                cellIndex2 = 0;
                bufferLen = 1;
                // keep only the (x, y) pairs where both values are set
                do {
                    if (!Double.isNaN(SharedData.dataValues[bufferLen])
                            && !Double.isNaN(SharedData.dataValues[bufferLen + 1])) {
                        xs[cellIndex2] = SharedData.dataValues[bufferLen];
                        ys[cellIndex2] = SharedData.dataValues[bufferLen + 1];
                        cellIndex2++;
                    }
                    bufferLen += 2;
                } while (bufferLen < 497);
                SharedData.promptMode = false;
                clearBuffer();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                currentText = new StringBuffer().append('\t').append(StatNames.titles[5][3][MathsCanvas2.selectedIndex]).append(" = ")
                        .append(Double.toString(Statistics.firstPairMeasure(xs, ys))).append('\f').toString();
                int length;
                textLength = length = currentText.length();
                currentText.getChars(0, length, SharedData.textBuffer, 0);
                new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
                return;
            }
            case 6: {
                SharedData.promptMode = false;
                if (hasInvalidInput(savedGraphics)) {
                    return;
                }
                parseValues();
                int count;
                lineCount2 = count = countValuePairs();
                if (count < 2) {
                    SharedData.promptMode = true;
                    render(savedGraphics);
                    return;
                }
                double[] xs = new double[count];
                double[] ys = new double[count];
                valuesCollected = true;
                cellIndex2 = 0;
                bufferLen = 1;
                // keep only the (x, y) pairs where both values are set
                do {
                    if (!Double.isNaN(SharedData.dataValues[bufferLen])
                            && !Double.isNaN(SharedData.dataValues[bufferLen + 1])) {
                        xs[cellIndex2] = SharedData.dataValues[bufferLen];
                        ys[cellIndex2] = SharedData.dataValues[bufferLen + 1];
                        cellIndex2++;
                    }
                    bufferLen += 2;
                } while (bufferLen < 497);
                SharedData.promptMode = false;
                // Unlike case 5, the input and output buffers are not reset before the result is
                // shown.
                currentText = new StringBuffer().append('\t').append(StatNames.titles[6][3][MathsCanvas2.selectedIndex]).append(" = ")
                        .append(Double.toString(Statistics.secondPairMeasure(xs, ys))).append('\f').toString();
                int length;
                textLength = length = currentText.length();
                currentText.getChars(0, length, SharedData.textBuffer, 0);
                new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
                return;
            }
            case 7:
                SharedData.promptMode = false;
                if (hasInvalidInput(savedGraphics)) {
                    return;
                }
                // The second argument is passed as 1 for the statistics plot.
                drawGraph(savedGraphics, 1);
                return;
            case 8:
                SharedData.helpVisible = false;
                // Selection goes back to 0 so the menu opens on its first entry.
                SharedData.menuChoice = 0;
                returnToMenu();
                return;
            default:
                return;
        }
    }

    /**
     * Dispatches the curve-fitting screens on SharedData.selection. Case 0 is data entry, 1 the
     * data input screen, 2 and 3 the parameter prompts, 4 the model list, 5 the fitted result, and
     * 6 returns to the menu.
     */
    private void processFitting(Graphics savedGraphics) {
        switch (SharedData.menuChoice) {
            case 0:
                // Once input has been completed, the editor is resumed from its last key instead
                // of building a new form.
                if (MathsCanvas2.inputDone) {
                    SharedData.promptMode = true;
                    keyCode = editor.menuKeyCode;
                    handleKey(savedGraphics);
                    return;
                }
                SharedData.formReady = false;
                clearCells();
                startDataEntry(savedGraphics);
                render(savedGraphics);
                return;
            case 1:
                SharedData.promptMode = true;
                bodyOffset = 5;
                helpVisible = false;
                aborted2 = false;
                baseRow = 0;
                caretPos = 1;
                dataColumn = 0;
                colIndex2 = 0;
                // The cursor goes back to the grid origin and the first row and column. termCount
                // 5 is the default for a new fit.
                cursorX = originX;
                cursorY = startY;
                SharedData.textEditing = false;
                SharedData.helpVisible = false;
                levelCount = 1;
                currentLabel = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                render(savedGraphics);
                return;
            case 2: {
                if (hasInvalidInput(savedGraphics)) {
                    // invalidInput records the rejected entry. The parameter screen is not drawn
                    // in this case.
                    answered = true;
                    return;
                }
                SharedData.promptMode = true;
                matrixCopied = false;
                stepMode = true;
                pointerDown = false;
                aborted2 = false;
                SharedData.menuChoice = 0;
                SharedData.helpVisible = false;
                resetLayout();
                SharedData.textEditing = true;
                backgroundColor = 15790080;
                cursorLabel = "Num. of param.: ";
                currentText = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                drawHeader(savedGraphics);
                drawTitle(savedGraphics);
                drawLabel(savedGraphics);
                if (!showCursor) {
                    bufferLen = 4;
                    do {
                        bufferLen++;
                    } while (bufferLen < 500);
                }
                resetCursor();
                drawFooter(savedGraphics);
                MathsCanvas2.inputDone = true;
                refresh();
                resetBuffer();
                clearBuffer();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 3: {
                if (hasInvalidInput(savedGraphics)) {
                    answered = true;
                    return;
                }
                SharedData.promptMode = true;
                SharedData.menuChoice = 0;
                matrixCopied = false;
                SharedData.helpVisible = false;
                resetLayout();
                SharedData.textEditing = true;
                backgroundColor = 15790080;
                currentText = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                cursorLabel = SharedData.paramCountLabels[MathsCanvas2.selectedIndex];
                drawHeader(savedGraphics);
                drawTitle(savedGraphics);
                drawLabel(savedGraphics);
                refresh();
                resetCursor();
                clearValues();
                drawFooter(savedGraphics);
                MathsCanvas2.inputDone = true;
                resetBuffer();
                clearBuffer();
                SharedData.currentEntry.equals(SharedData.blankEntry);
                return;
            }
            case 4: {
                if (hasInvalidInput(savedGraphics)) {
                    answered = true;
                    return;
                }
                SharedData.promptMode = false;
                currentText = "";
                currentText = new StringBuffer().append(currentText).append('\t').toString();
                // The three model names are separated by '\r', one per line in the list.
                currentText = new StringBuffer().append(currentText).append("y=ax/(1+bx)").toString();
                currentText = new StringBuffer().append(currentText).append('\r').toString();
                currentText = new StringBuffer().append(currentText).append("y=a/x+b").toString();
                currentText = new StringBuffer().append(currentText).append('\r').toString();
                currentText = new StringBuffer().append(currentText).append("y=ax^b").toString();
                int length;
                textLength = length = currentText.length();
                currentText.getChars(0, length, SharedData.textBuffer, 0);
                // The form-feed goes into the slot just after the copied text, so textChars needs
                // room for textLength + 1 characters.
                SharedData.textBuffer[textLength] = '\f';
                currentText = SharedData.enterDataTitles[MathsCanvas2.selectedIndex];
                SharedData.menuChoice = 0;
                SharedData.helpVisible = false;
                // the table's origin, which resetState restores when a model is picked
                savedY = startY;
                pointerStartX = leftMargin;
                resetLayout();
                pointerDown = true;
                SharedData.textEditing = true;
                // The left margin is the width of "1. ", so wrapped list lines line up after the
                // item numbers.
                leftMargin = font.stringWidth("1. ");
                drawStart(savedGraphics);
                // The list starts one text line plus line spacing below the title.
                startY += font.getHeight() + SharedData.lineGap;
                layoutLines(savedGraphics);
                TextRenderer.drawText(savedGraphics, SharedData.fitPrompts[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());
                MathsCanvas2.inputDone = true;
                matrixCopied = false;
                refresh();
                return;
            }
            case 5: {
                SharedData.promptMode = false;
                resetLayout();
                SharedData.helpVisible = false;
                SharedData.menuChoice = 0;
                // The canvas font is restored afterwards, so later measurements use the shared
                // font.
                savedGraphics.setFont(Font.getFont(0, 1, 8));
                savedGraphics.getFont().getHeight();
                savedGraphics.setFont(font);
                if (helpVisible) {
                    SharedData.promptMode = false;
                    // Index of the highest term. With termCount 5, lastTerm is 4.
                    stepNumber = bodyOffset - 1;
                    solveFit();
                    // When answerShown is set after solveFit, the error message is shown instead
                    // of the polynomial. The cursor and layout positions are saved first in both
                    // branches, so the next screen can restore them.
                    if (answerShown) {
                        matrixCopied = true;
                        currentText = SharedData.errorMessages[MathsCanvas2.selectedIndex];
                        savedCursorY = cursorY;
                        fromIndex = cursorX;
                        savedY = startY;
                        pointerStartX = leftMargin;
                        showError(savedGraphics);
                        blinkOn = true;
                        cursorVisible = true;
                        fileChanged = true;
                        return;
                    }
                    // The result starts with '\t'. charCount is the next free index in textChars.
                    SharedData.textBuffer[0] = '\t';
                    SharedData.cursorIndex = 1;
                    appendIntercept(savedGraphics);
                    writeNumber(0);
                    // remaining terms are written as [+]coefficient*x<exponent>
                    for (int i = 1; i < bodyOffset; i++) {
                        // Only a positive coefficient gets an explicit '+'. Zero and negative
                        // values get no sign character here.
                        if (SharedData.values[i] > 0.0) {
                            SharedData.textBuffer[SharedData.cursorIndex] = '+';
                            SharedData.cursorIndex++;
                        }
                        writeNumber(i);
                        SharedData.textBuffer[SharedData.cursorIndex] = '*';
                        SharedData.cursorIndex++;
                        SharedData.textBuffer[SharedData.cursorIndex] = 'x';
                        SharedData.cursorIndex++;
                        SharedData.textBuffer[SharedData.cursorIndex] = SharedData.exponentChars[i];
                        SharedData.cursorIndex++;
                    }
                    SharedData.textBuffer[SharedData.cursorIndex] = '\f';
                    savedCursorY = cursorY;
                    fromIndex = cursorX;
                    savedY = startY;
                    pointerStartX = leftMargin;
                    showResult(savedGraphics);
                    return;
                }
                SharedData.textBuffer[0] = '\t';
                SharedData.cursorIndex = 1;
                paintDisplay(savedGraphics);
                // The terminator overwrites the last character appendModel wrote rather than the
                // slot after it, so charCount is left one past the '\f'.
                SharedData.textBuffer[SharedData.cursorIndex - 1] = '\f';
                // On a failed fit this returns before showing anything, and fitPending keeps its
                // previous value.
                if (confirmed) {
                    return;
                }
                savedCursorY = cursorY;
                fromIndex = cursorX;
                savedY = startY;
                pointerStartX = leftMargin;
                showResult(savedGraphics);
                return;
            }
            case 6:
                SharedData.helpVisible = false;
                SharedData.menuChoice = 0;
                returnToMenu();
                return;
            default:
                return;
        }
    }

    /**
     * Routes the selection to the handler for the active mode. The checks run in the order matrix,
     * equation, statistics, then fitting, and the first mode flag that is set wins.
     */
    private void processSelection(Graphics savedGraphics) {
        savedFullRedraw = SharedData.promptMode;
        SharedData.promptMode = false;
        SharedData.promptMode = savedFullRedraw;
        savedGraphics.setFont(font);
        // refreshOnEntry forces a refresh on every selection while it is set.
        if (codePending) {
            SharedData.refreshNeeded = true;
        }
        dirty5 = false;
        if (SharedData.matrixMode) {
            if (SharedData.linearSystemMode) {
                switch (SharedData.menuChoice) {
                    case 0:
                        if (answerPending2) {
                            // Whatever was entered in the editor being left is stored before
                            // switching to the other one.
                            commitEntry();
                        }
                        hasSelection = false;
                        SharedData.promptMode = true;
                        // The matrix and vector editors and the solution screen all set termCount
                        // to 20 and start the selection at row 0, column 0.
                        bodyOffset = 20;
                        dataColumn = 0;
                        colIndex2 = 0;
                        columnCount = 0;
                        barY = 0;
                        clearCells();
                        animating = false;
                        editingVectorB = false;
                        stepPaused = true;
                        answerPending2 = true;
                        currentLabel = new StringBuffer().append(SharedData.promptStart[MathsCanvas2.selectedIndex]).append(SharedData.promptMiddle[MathsCanvas2.selectedIndex]).append("matrix A")
                                .toString();
                        matrixCopied = false;
                        hasSelection = false;
                        SharedData.helpVisible = false;
                        render(savedGraphics);
                        hasSelection = false;
                        return;
                    case 1:
                        if (answerPending2) {
                            commitEntry();
                        }
                        hasSelection = false;
                        SharedData.promptMode = true;
                        bodyOffset = 20;
                        dataColumn = 0;
                        colIndex2 = 0;
                        clearCells();
                        animating = false;
                        stepPaused = false;
                        editingVectorB = true;
                        answerPending2 = true;
                        if (SharedData.linearSystemMode) {
                            currentLabel = new StringBuffer().append(SharedData.promptStart[MathsCanvas2.selectedIndex]).append(SharedData.promptMiddle[MathsCanvas2.selectedIndex]).append("vector B")
                                    .toString();
                        } else {
                            currentLabel = new StringBuffer().append(SharedData.promptStart[MathsCanvas2.selectedIndex]).append(SharedData.promptMiddle[MathsCanvas2.selectedIndex])
                                    .append("vector/matrix B").toString();
                        }
                        matrixCopied = false;
                        SharedData.helpVisible = false;
                        hasSelection = false;
                        render(savedGraphics);
                        hasSelection = false;
                        return;
                    case 2:
                        if (answerPending2) {
                            commitEntry();
                        }
                        if (validateTable(savedGraphics)) {
                            // Validation comes first, then solvability. A system that fails
                            // isSolvable shows the singular-matrix screen, and solved stays as it
                            // was.
                            if (!isSolvable()) {
                                showSingular(savedGraphics);
                                return;
                            }
                            stepPaused = false;
                            hasSelection = true;
                            bodyOffset = 20;
                            dataColumn = 0;
                            colIndex2 = 0;
                            editable = true;
                            inSolve = true;
                            prepareSolution();
                            // The order matters: prepareSolution, then solve, then showSolution,
                            // then finishSolution. The computing and solving flags are true only
                            // around these four calls.
                            solve(savedGraphics);
                            showSolution(savedGraphics);
                            finishSolution();
                            inSolve = false;
                            editable = false;
                            drawHeader(savedGraphics);
                            return;
                        }
                        break;
                    case 3:
                        SharedData.helpVisible = false;
                        SharedData.menuChoice = 0;
                        returnToMenu();
                        break;
                    default:
                        break;
                }
                return;
            }
            handleMatrixMenu(savedGraphics);
            return;
        }
        if (SharedData.equationMode) {
            handleFileMenu(savedGraphics);
            return;
        }
        if (SharedData.statisticsMode) {
            processStatistics(savedGraphics);
            return;
        }
        if (SharedData.fittingMode) {
            processFitting(savedGraphics);
            return;
        }
    }

    /**
     * The canvas is made current before shown is set and the repaint is requested.
     */
    final void activate() {
        Display.getDisplay(midlet).setCurrent(this);
        inputShown = true;
        repaint();
    }

    /**
     * Clears the screen to white and sets every line start to the cursor x that resetCursor
     * leaves. The input counters are also cleared, so entry restarts from an empty buffer.
     */
    private void resetEntry(Graphics savedGraphics) {
        backgroundColor = 15790080;
        cursorLabel = SharedData.inputLabels[MathsCanvas2.selectedIndex];
        leftMargin = 0;
        startY = 0;
        savedGraphics.setColor(16777215);
        savedGraphics.fillRect(0, 0, SharedData.screenWidth, SharedData.screenHeight);
        drawLabel(savedGraphics);
        resetCursor();
        int x;
        // leftMargin and each line start take the cursor x after the label has been drawn, so text
        // starts to the right of the label.
        leftMargin = x = cursorX;
        int[] lineStarts = this.lineStarts;
        int[] cellStates = this.cellStates;
        int row = 0;
        // Rows 0 to 198 are reset, which is 199 of the 200 slots. Index 199 keeps its old value.
        do {
            lineStarts[row] = x;
            cellStates[row] = 0;
        } while (++row < 199);
        bufferOffset = 0;
        MathsCanvas2.inputDone = false;
    }

    /**
     * Sets up a fresh data grid. fittingMode is set to true even when the call comes from
     * statistics mode.
     */
    private void startDataEntry(Graphics savedGraphics) {
        cursorRow = 1;
        // The first row lies under the title line, where drawHeader3 puts the grid.
        cursorY = font.getHeight();
        needsRedraw = false;
        SharedData.textEditing = false;
        backgroundColor = 16777215;
        SharedData.fittingMode = true;
        animating = false;
        // Statistics data uses two columns (x, y). Fitting starts with five terms.
        if (SharedData.statisticsMode) {
            bodyOffset = 2;
        } else {
            bodyOffset = 5;
        }
        helpVisible = false;
        aborted2 = false;
        levelCount = 1;
        int i = 0;
        // Each of the 498 lines becomes an empty line framed by '\t' and '\f', the same framing
        // used for result text.
        do {
            SharedData.cellTexts[i] = "";
            StringBuffer buffer = new StringBuffer();
            String[] lines = SharedData.cellTexts;
            lines[i] = buffer.append(lines[i]).append('\t').toString();
            StringBuffer buffer2 = new StringBuffer();
            String[] lines2 = SharedData.cellTexts;
            lines2[i] = buffer2.append(lines2[i]).append('\f').toString();
        } while (++i < 498);
        render(savedGraphics);
        drawSelection(savedGraphics);
    }

   private void render(Graphics graphics) {
      this.hasSelection = true;
      this.drawLayout(graphics);
      graphics.setFont(font);
      this.drawGrid(graphics);
      this.drawStatus(graphics);
   }

   private void drawGrid(Graphics graphics) {
      // Grid area is repainted white first, so stale outlines and text from a scrolled or moved
      // selection don't remain.
      graphics.setClip(0, this.startY, this.getWidth(), this.getHeight());
      graphics.setColor(16777215);
      graphics.fillRect(0, this.startY, this.getWidth(), SharedData.screenHeight - this.startY);
      graphics.setColor(13884671);

      // vertical grid lines
      if(0 <= this.visibleRows2) {
         int col = 0;
         // While not aborted with drawGridLines set, only the lines at columns 0 and 1 are drawn.
         // Otherwise the loop draws every line up to visibleRows2.
         while(!(!this.aborted & SharedData.drawGridLines & col > 1)) {
            int x = this.firstRow + col * this.cellWidth;
            graphics.drawLine(x, this.gridTop, x, this.gridTop + this.rowsPerPage * this.cellHeight);
            if(++col > this.visibleRows2) {
               break;
            }
         }
      }

      // horizontal grid lines
      if(0 < this.rowsPerPage + 1) {
         int row = 0;
         do {
            int y = this.gridTop + row * this.cellHeight;
            // Row lines span one cell width in the drawGridLines mode and two cell widths
            // otherwise.
            if(!this.aborted & SharedData.drawGridLines) {
               graphics.drawLine(this.firstRow, y, this.firstRow + this.cellWidth, y);
            } else {
               graphics.drawLine(this.firstRow, y, this.firstRow + 2 * this.cellWidth, y);
            }
         } while(++row < this.rowsPerPage + 1);
      }

      // drawAxisLabels runs with column shifted back by the visible column offset, so labels start
      // at the leftmost visible column. It is restored right after.
      int savedColumn = this.dataColumn;
      int shift = this.baseRow;
      if(shift != 0) {
         this.dataColumn -= shift;
      }

      this.drawAxisLabels(graphics);
      this.dataColumn = savedColumn;
      graphics.setClip(0, this.startY, this.getWidth(), this.getHeight());
      this.cellLeft = this.baseRow * this.cellWidth + this.originX;
      this.cellRight = this.cellLeft + this.cellWidth;
      // The black outline marks the selected cell only when not editing. While editing, the
      // outline is left in grid colour.
      if(!SharedData.cellEditing) {
         graphics.setColor(0);
         graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
         this.drawSelectedCell(graphics);
      }

      MathsCanvas2.paintFrame(graphics);
      this.columnsInView = font.getHeight();
      this.drawHeader4(graphics);
      this.drawModeLabel(graphics);
      this.ready = false;
      this.drawSelectedCell(graphics);
   }

   private void drawHeader3(Graphics graphics) {
      graphics.setGrayScale(255);
      graphics.fillRect(0, this.startY, this.getWidth(), this.bottomLimit);
      TextRenderer.drawText(graphics, this.currentLabel, "", 0);
      // The grid starts one title line below the top. The footer keeps six small-font lines at the
      // bottom.
      this.startY = this.gridTop = font.getHeight();
      this.footerY = this.getHeight() - 6 * SharedData.smallFont.getHeight();
   }

   private static void drawFooterBackground(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, SharedData.screenHeight - font.getHeight(), SharedData.screenWidth, font.getHeight());
   }

   private void toggleCell(Graphics graphics) {
      // Entering and leaving edit mode on the selected cell. Leaving is refused while the cell
      // text is not numeric, so edit mode stays on.
      this.cellLeft = this.baseRow * this.cellWidth + this.originX;
      this.cellRight = this.cellLeft + this.cellWidth;
      cellIndex = this.colIndex2 * this.bodyOffset + this.dataColumn + 1;
      if(SharedData.cellEditing) {
         if(!this.isCellNumeric()) {
            return;
         }

         if(this.answerCorrect) {
            this.drawCursor(graphics);
         }

         graphics.setColor(0);
         graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
         this.drawSelectedCell(graphics);
         SharedData.cellEditing = false;
      } else {
         graphics.setColor(13884671);
         graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
         // The caret returns to the offset stored for this cell, relative to the cell's left edge.
         this.cursorX = SharedData.caretOffsets[cellIndex] + this.cellLeft;
         SharedData.cellEditing = true;
      }
   }

   /** The data table's frame: the title, the cell sizes and the keypad area below. */
   private void drawLayout(Graphics graphics) {
      this.drawHeader3(graphics);
      this.computeLayout();
      this.layoutMenuBar();
   }

   private void computeLayout() {
      SharedData.bodyHeight = this.footerY - this.gridTop;
      this.cellHeight = font.getHeight();
      // A page scroll clears the rows from startY down to the table's last row line.
      SharedData.gridBottom = this.gridTop + this.rowsPerPage * this.cellHeight;
      // Integer division, for example (240 - 40) / 2 = 100 pixels per column. visibleRows2 must
      // not be zero.
      this.cellWidth = (SharedData.screenWidth - this.originX) / this.visibleRows2;
      cellIndex = this.activeRow;
   }

   private void drawColumns(Graphics graphics) {
      graphics.setFont(font);
      graphics.setColor(13884671);

      if(0 <= this.visibleRows2) {
         int col = 0;
         while(!(!this.aborted & SharedData.drawGridLines & col > 0)) {
            // In highlight mode the second column line starts one row lower, leaving the header
            // row open.
            if(SharedData.highlightFirst && col == 1) {
               int x = this.firstRow + this.cellWidth;
               graphics.drawLine(x, this.gridTop + this.cellHeight, x, this.gridTop + (this.rowsPerPage + 1) * this.cellHeight);
            } else {
               int x = this.firstRow + col * this.cellWidth;
               graphics.drawLine(x, this.gridTop, x, this.gridTop + (this.rowsPerPage + 1) * this.cellHeight);
            }

            if(++col > this.visibleRows2) {
               break;
            }
         }
      }

      // Rows 0 to rowsPerPage + 1 inclusive get a line: the header row plus rowsPerPage data rows.
      if(0 <= this.rowsPerPage + 1) {
         int row = 0;
         while(!(!this.aborted & SharedData.drawGridLines & row > 0)) {
            int y = this.gridTop + row * this.cellHeight;
            graphics.drawLine(this.firstRow, y, this.firstRow + 2 * this.cellWidth, y);
            if(++row > this.rowsPerPage + 1) {
               return;
            }
         }
      }
   }

   /**
    * Returns false only when the touch lies outside the grid, so the caller can handle it
    * elsewhere. A set dirty5 swallows the touch.
    */
   private boolean handleTouch2(Graphics graphics) {
      if(this.dirty5) {
         return true;
      } else if(SharedData.touchY >= this.gridTop && SharedData.touchY <= this.gridTop + this.cellHeight * this.rowsPerPage && SharedData.touchX >= this.firstRow && SharedData.touchX <= this.firstRow + this.cellWidth * this.visibleRows2) {
         // The previous selection is saved so the old cell can be redrawn and checked once the new
         // one is known.
         this.fromIndex = this.cursorX;
         this.savedCursorY = this.cursorY;
         this.tabCount = this.colIndex2;
         this.itemTop = this.dataColumn;
         this.cellPadding = this.baseRow;

         // locate the touched column
         int left = this.firstRow;
         int right = this.firstRow + this.cellWidth;
         int touchedColumn = 0;
         // Ends because the bounds check above puts touchX inside the grid. A touch exactly on a
         // line counts for the left column.
         while(SharedData.touchX < left || SharedData.touchX > right) {
            left = right;
            right += this.cellWidth;
            ++touchedColumn;
         }

         // column and colIndex2 are logical positions, while baseRow and caretPos are visible
         // ones. Shifting by the visible difference keeps any scroll offset.
         int previousColumn = this.cellPadding;
         if(previousColumn > touchedColumn) {
            this.dataColumn -= previousColumn - touchedColumn;
         } else {
            this.dataColumn += touchedColumn - previousColumn;
         }

         this.baseRow = touchedColumn;

         // locate the touched row
         int top = this.gridTop;
         int bottom = this.gridTop + this.cellHeight;
         this.cursorY = this.gridTop;
         instanceCount = 0;
         // Visible rows are counted from 1, while globalTick counts the same rows from 0. cursorY
         // ends at the top of the touched row.
         int touchedRow = 1;
         while(SharedData.touchY < top || SharedData.touchY > bottom) {
            top = bottom;
            bottom += this.cellHeight;
            this.cursorY += font.getHeight();
            ++touchedRow;
            ++instanceCount;
         }

         int previousRow = this.caretPos;
         if(previousRow > touchedRow) {
            this.colIndex2 -= previousRow - touchedRow;
         } else {
            this.colIndex2 += touchedRow - previousRow;
         }

         this.caretPos = touchedRow;
         // A different cell was touched. The old cell is checked and unmarked, and the new one is
         // outlined.
         if(this.tabCount != this.colIndex2 || this.itemTop != this.dataColumn) {
            if(SharedData.cellEditing) {
               if(this.answerCorrect) {
                  graphics.setColor(this.backgroundColor);
                  // Erases the old caret line one pixel left of the saved caret position.
                  graphics.drawLine(this.fromIndex - 1, this.savedCursorY + 1, this.fromIndex - 1, this.savedCursorY + font.getHeight() - 2);
               }

               this.cellLeft = this.cellPadding * this.cellWidth + this.originX;
               this.cellRight = this.cellLeft + this.cellWidth;
               int previousIndex = this.tabCount * this.bodyOffset + this.itemTop + 1;
               this.charIndex = 1;
               this.drawX = SharedData.cellOffsets[previousIndex] + this.cellLeft;
               this.currentText = "";
               // Copies the cell text between the leading character and the '\f' terminator.
               // "\t\f" gives an empty string.
               if(SharedData.cellTexts[previousIndex].charAt(1) != '\f') {
                  do {
                     this.currentText += SharedData.cellTexts[previousIndex].charAt(this.charIndex);
                     ++this.charIndex;
                  } while(SharedData.cellTexts[previousIndex].charAt(this.charIndex) != '\f');
               }

               // a cell left with a non-numeric entry is cleared
               try {
                  // An empty cell throws here too, so it is reset to the empty form "\t\f" with
                  // offsets 2 and caret index 0.
                  Double.parseDouble(this.currentText);
               } catch (NumberFormatException e) {
                  SharedData.cellTexts[previousIndex] = "";
                  SharedData.cellTexts[previousIndex] += '\t';
                  SharedData.cellTexts[previousIndex] += '\f';
                  SharedData.cellOffsets[previousIndex] = 2;
                  SharedData.caretOffsets[previousIndex] = 2;
                  SharedData.caretIndices[previousIndex] = 0;
                  graphics.setColor(16777215);
                  graphics.fillRect(this.cellLeft, this.savedCursorY, this.cellRight - this.cellLeft, font.getHeight());
                  graphics.setColor(13884671);
                  graphics.drawRect(this.cellLeft, this.savedCursorY, this.cellRight - this.cellLeft, font.getHeight());
               }

               SharedData.cellEditing = false;
            } else {
               this.cellLeft = this.cellPadding * this.cellWidth + this.originX;
               this.cellRight = this.cellLeft + this.cellWidth;
               graphics.setColor(13884671);
               graphics.drawRect(this.cellLeft, this.savedCursorY, this.cellRight - this.cellLeft, font.getHeight());
            }

            this.cellLeft = this.baseRow * this.cellWidth + this.originX;
            this.cellRight = this.cellLeft + this.cellWidth;
            graphics.setColor(0);
            graphics.drawRect(this.cellLeft, this.cursorY, this.cellRight - this.cellLeft, font.getHeight());
            this.drawSelectedCell(graphics);
            this.drawModeLabel(graphics);
            return true;
         } else {
            // Same cell touched again. While editing it moves the caret, otherwise the touch acts
            // like the editor's current key.
            if(SharedData.cellEditing) {
               // place the caret at the touched character
               this.cellLeft = this.baseRow * this.cellWidth + this.originX;
               this.cellRight = this.cellLeft + this.cellWidth;
               cellIndex = this.colIndex2 * this.bodyOffset + this.dataColumn + 1;
               this.charIndex = 1;
               this.drawX = SharedData.cellOffsets[cellIndex] + this.cellLeft;
               if(SharedData.cellTexts[cellIndex].charAt(1) != '\f') {
                  do {
                     // drawX is the right edge of character charIndex. The caret goes there when
                     // the touch lies left of the next character's midpoint or when that character
                     // ends the text.
                     this.drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(this.charIndex));
                     if(SharedData.cellTexts[cellIndex].charAt(this.charIndex + 1) == '\f') {
                        if(this.answerCorrect) {
                           this.drawCursor(graphics);
                        }

                        this.cursorX = this.drawX;
                        SharedData.caretOffsets[cellIndex] = this.drawX - this.cellLeft;
                        SharedData.caretIndices[cellIndex] = this.charIndex;
                        return true;
                     }

                     if(SharedData.touchX <= this.drawX + font.charWidth(SharedData.cellTexts[cellIndex].charAt(this.charIndex + 1)) / 2) {
                        if(this.answerCorrect) {
                           this.drawCursor(graphics);
                        }

                        this.cursorX = this.drawX;
                        SharedData.caretOffsets[cellIndex] = this.drawX - this.cellLeft;
                        SharedData.caretIndices[cellIndex] = this.charIndex;
                        return true;
                     }

                     ++this.charIndex;
                  } while(SharedData.cellTexts[cellIndex].charAt(this.charIndex) != '\f');

                  return true;
               }

               return true;
            } else {
               this.keyCode = this.editor.menuKeyCode;
               this.handleKey(graphics);
               this.drawCursor(graphics);
               this.needsRedraw = false;
               return true;
            }
         }
      } else {
         return false;
      }
   }

   private void runSolution(Graphics graphics) {
      this.restoreStrings();
      this.animating = false;
      this.aborted = false;
      this.answerPending2 = false;
      this.needsRedraw = false;
      SharedData.answerFlag = false;
      this.hasSelection = false;
      this.clearValues();
      this.hasCursor = true;
      this.needsRedraw = false;
      // Results are copied with a row stride of 20 cells.
      this.bodyOffset = 20;
      this.barY = this.columnCount = 0;
      this.buildValueStrings();
      this.barY = this.countRows(0);
      this.columnCount = this.countColumns(0);
      if(!assetsReady) {
         MathsCanvas2.debugMode = true;
         MathsCanvas2.evaluated = true;
      }

      boolean failed;
      // Only a square table of at least 2 by 2 is solved. Anything else is marked failed and shows
      // the default strings.
      if(this.columnCount != this.barY || this.columnCount <= 1) {
         SharedData.pending = false;
         failed = true;
      } else {
         // The matrix is reallocated to the counted size before buildValueStrings runs a second
         // time.
         this.workMatrix = new double[this.columnCount][this.barY];
         this.buildValueStrings();
         new LinearSolver(this.columnCount, this.barY);
         LinearSolver solver = new LinearSolver(this.workMatrix);
         failed = false;
         // inSolve inverts (label "1/A") and isDragging takes the determinant. Otherwise solve()
         // is used directly.
         if(this.inSolve) {
            this.currentLabel = new StringBuffer().append(SharedData.prefixes[MathsCanvas2.selectedIndex]).append(SharedData.suffixes[MathsCanvas2.selectedIndex]).append("1/A").toString();
            solver = LinearSolver.invert(solver);
         } else if(this.confirmed) {
            this.previousResult = LinearSolver.determinant(solver);
         }

         if(this.inSolve || !this.confirmed) {
            double[][] values = this.workMatrix = solver.solve();
            int rows = this.columnCount;
            int cols = this.barY;
            int stride = this.bodyOffset;
            // copy the result into the table, unused cells become NaN
            for(int row = 0; row < 20; ++row) {
               for(int col = 0; col < stride; ++col) {
                  cellIndex = row * stride + col + 1;
                  SharedData.sampleValues[cellIndex] = Double.NaN;
                  if(row < rows && col < cols) {
                     SharedData.sampleValues[cellIndex] = values[row][col];
                  }
               }
            }
         }
      }

      resetState();
      refresh();
      // Determinant mode stops here. It shows either the default strings or, for example,
      // "det=-2.0".
      if(this.confirmed) {
         if(failed) {
            this.resetState();
            this.confirmed = false;
            answerShown = true;
            this.formula = SharedData.formulaStrings[MathsCanvas2.selectedIndex];
            this.line2 = SharedData.line2Strings[MathsCanvas2.selectedIndex];
            this.inputText = SharedData.inputStrings[MathsCanvas2.selectedIndex];
            this.needsRedraw = true;
            this.autoAdvance = true;
            this.drawTitle(graphics);
            this.drawValues(graphics);
            answerShown = false;
            return;
         }

         if(!isFinished) {
            MathsCanvas2.debugMode = true;
            MathsCanvas2.evaluated = true;
         }

         answerShown = false;
         this.formula = new StringBuffer().append("det=").append(Double.toString(this.previousResult)).toString();
         this.line2 = "";
         this.inputText = "";
         this.resetState();
         return;
      }

      SaveStore.loadExtended();
      SaveStore.closeStore();
      // editable is a one-shot flag. resetAndRedraw clears it and then keeps the "B/A" label
      // instead of writing "A*B".
      if(this.editable) {
         this.currentLabel = new StringBuffer().append(SharedData.prefixes[MathsCanvas2.selectedIndex]).append(SharedData.suffixes[MathsCanvas2.selectedIndex]).append("B/A").toString();
         this.loadDerivedValues();
      } else {
         this.buildDerivedStrings();
         SharedData.expectedKey.equals(SharedData.expectedText);
         if(!failed) {
            this.render(graphics);
         }

         SharedData.answerFlag = false;
         if(failed) {
            this.resetState();
            answerShown = true;
            this.formula = SharedData.formulaStrings[MathsCanvas2.selectedIndex];
            this.line2 = SharedData.line2Strings[MathsCanvas2.selectedIndex];
            this.inputText = SharedData.inputStrings[MathsCanvas2.selectedIndex];
            this.needsRedraw = true;
            this.autoAdvance = true;
            this.drawTitle(graphics);
            this.drawValues(graphics);
            answerShown = false;
            SharedData.pending = false;
         }

         this.inSolve = false;
         this.multiplying = false;
      }
   }

   private void resetAndRedraw(Graphics graphics) {
      this.animating = false;
      this.aborted = false;
      this.answerPending2 = false;
      if(this.editable) {
         this.editable = false;
      } else {
         this.currentLabel = new StringBuffer().append(SharedData.prefixes[MathsCanvas2.selectedIndex]).append(SharedData.suffixes[MathsCanvas2.selectedIndex]).append("A*B").toString();
      }

      this.needsRedraw = false;
      SharedData.answerFlag = false;
      this.hasSelection = false;
      this.clearValues();
      this.hasCursor = true;
      this.needsRedraw = false;
      this.multiplyMatrices();
      this.buildDerivedStrings();
      this.render(graphics);
      SharedData.answerFlag = false;
   }

   private void loadTableData() {
      int[] counts = this.tokenBuffer;
      int index = 0;

      // Clears counts 0 to 5 before rows are read.
      do {
         counts[index] = 0;
      } while(++index < 6);

      this.plotWidth = 0;

      // Reads table rows 0 to 99. A row whose first cell is empty is skipped whole.
      do {
         this.lineCount = 0;
         cellIndex = this.plotWidth * this.bodyOffset + 1;
         this.currentText = "";
         if(SharedData.cellTexts[cellIndex].charAt(1) != '\f') {
            int pos = 1;
            do {
               this.currentText += SharedData.cellTexts[cellIndex].charAt(pos);
               ++pos;
            } while(SharedData.cellTexts[cellIndex].charAt(pos) != '\f');
         }

         // the first cell of a row holds x, the next ones hold the y values of each curve
         if(!this.currentText.equals("")) {
            this.minValue = Double.parseDouble(this.currentText);
            ++this.lineCount;
            while(this.lineCount < 5) {
               cellIndex = this.plotWidth * this.bodyOffset + this.lineCount + 1;
               this.currentText = "";
               if(SharedData.cellTexts[cellIndex].charAt(1) != '\f') {
                  int pos = 1;
                  do {
                     this.currentText += SharedData.cellTexts[cellIndex].charAt(pos);
                     ++pos;
                  } while(SharedData.cellTexts[cellIndex].charAt(pos) != '\f');
               }

               if(!this.currentText.equals("")) {
                  this.pivotValue = Double.parseDouble(this.currentText);
                  int[] sampleCounts = this.tokenBuffer;
                  int curve = this.lineCount;
                  int sample = sampleCounts[curve];
                  // Index 1 holds x and index 0 holds y, stored per curve at the curve's next free
                  // sample.
                  SharedData.samples[sample][1][curve] = this.minValue;
                  SharedData.samples[sample][0][curve] = this.pivotValue;
                  sampleCounts[curve]++;
               }

               ++this.lineCount;
            }
         }

         ++this.plotWidth;
      } while(this.plotWidth < 100);
   }

   /**
    * Returns true when none of curves 1 to 4 has minSamples points. The result is also left in the
    * static answerShown.
    */
   private boolean hasEnoughSamples(int minSamples) {
      this.lineCount = 1;
      answerShown = true;
      int[] counts = this.tokenBuffer;

      do {
         if(counts[this.lineCount] >= minSamples) {
            answerShown = false;
         }

         ++this.lineCount;
      } while(this.lineCount < 5);

      return answerShown;
   }

   private void computeRegressionCurves(Graphics graphics) {
      this.cellX = 0;
      this.loadTableData();
      // Nothing is computed unless at least one curve has three or more samples.
      if(this.hasEnoughSamples(3)) {
         return;
      }

      this.lineCount = 1;
      int[] counts = this.tokenBuffer;
      int curve = 1;

      do {
         int count = counts[curve];
         double[] xs = new double[count];
         double[] ys = new double[count];
         // An empty curve keeps the range 0 to 0 but still fails count > 2 below.
         double min = 0.0D;
         double max = 0.0D;
         if(count > 0) {
            xs[0] = SharedData.samples[0][1][curve];
            ys[0] = SharedData.samples[0][0][curve];
            min = xs[0];
            max = xs[0];

            for(int sample = 1; sample < count; ++sample) {
               xs[sample] = SharedData.samples[sample][1][curve];
               ys[sample] = SharedData.samples[sample][0][curve];
               if(min > xs[sample]) {
                  min = xs[sample];
               }

               if(max < xs[sample]) {
                  max = xs[sample];
               }
            }
         }

         // only interpolate curves with enough points whose range covers the value
         if(count > 2 && this.lastResult >= min && this.lastResult <= max) {
            Interpolator interpolator = new Interpolator(xs, ys);
            this.plotValues[this.cellX] = interpolator.evaluate(this.lastResult);
            ++this.cellX;
            counts = this.tokenBuffer;
         }

         ++this.lineCount;
         curve = this.lineCount;
      } while(curve < 5);
   }

    /**
     * The previous header text is kept in keyLabel, and its width is blanked before the new text
     * is drawn. The initial "LLL" gives the first call a width to clear.
     */
    private void drawHeader4(Graphics g)
    {
        g.setFont(font);
        int w = g.getFont().stringWidth(currentLabel);
        int w2 = g.getFont().stringWidth(modeLabel);
        int h = g.getFont().getHeight();

        Registry.getInstance().drawMarker(g, w, 0, w2, h);

        currentText = "";
        // Row and column are shown 1-based, so colIndex2 0 and column 4 display as "1:5".
        currentText += Integer.toString(colIndex2+1);  //get row number
        currentText += ':';
        currentText += Integer.toString(dataColumn+1);

        g.setColor(0xffffff);
        int x = g.getFont().stringWidth(currentLabel);
        int y = 0;
        g.drawString(currentText, x, y, 20);
        modeLabel = currentText;
    }

    private void drawModeLabel(Graphics g) 
    {
        g.setClip(0, 0, getWidth(), getHeight());
        // Label priority: aborted2, then helpVisible (multi-linear), then useRandomValues (empty label), then
        // polynomial order. namedColumns or singleHeader blank the label whatever the mode.
        if(aborted2)
        {
          currentText = "NonLin:";
          currentText += Integer.toString(gridY);
        }
        else if(helpVisible)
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
        TextRenderer.drawText(g, currentLabel, s, 0);
    }

    /**
     * List text uses the same layout as cells: it starts at index 1, '\r' ends a line and '\f'
     * ends the text. lineCount is 1 plus the number of '\r' found.
     */
    private void layoutLines(Graphics graphics)
    {
        cursorRow = 1;
        if(SharedData.textBuffer[1] != '\f'){
          int i = 1;
          do
          {
            if(SharedData.textBuffer[i] == '\r'){
              cursorRow++;
            } 
            i++;
          }while(SharedData.textBuffer[i] != '\f');
        }

        backgroundColor = 0xf0f000;
        // Lines stop two font heights above the bottom of the canvas.
        SharedData.listBottom = getHeight() - 2 * font.getHeight();
        drawY = startY;
        SharedData.cursorIndex = 1;


        if(!SharedData.hideNumbers)
        {
          graphics.setColor(0);
          graphics.drawString(new StringBuffer().append(Integer.toString(1)).append(". ").toString(), 0, startY, 20);
          graphics.setColor(backgroundColor);
          graphics.fillRect(leftMargin, startY, getWidth(), font.getHeight());
        }
        graphics.setColor(0);
        drawX = leftMargin;
        if(SharedData.textBuffer[SharedData.cursorIndex] != '\r')
        {
          while(SharedData.textBuffer[SharedData.cursorIndex] != '\f')
          {
            graphics.drawChar(SharedData.textBuffer[SharedData.cursorIndex], drawX, drawY, 20);
            drawX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
            SharedData.cursorIndex++;
            if(SharedData.textBuffer[SharedData.cursorIndex] == '\r')
              break;
          }
        }
        int lineY;
        int k;
        if(SharedData.textBuffer[SharedData.cursorIndex] == '\r')
        {
            SharedData.cursorIndex++;
            drawY = lineY = startY + (font.getHeight() + SharedData.lineGap);
            plotWidth++;
            k = 1;
        }
        else
        {
            lineY = drawY;
            k = 0;
        }
        if(SharedData.textBuffer[SharedData.cursorIndex] != '\f')
        {
            while(lineY < SharedData.listBottom)
            {
                if(!SharedData.hideNumbers)
                {
                    graphics.setColor(0);
                    graphics.drawString(new StringBuffer().append(Integer.toString(k + 1)).append(". ").toString(), 0, startY + k * (font.getHeight() + SharedData.lineGap), 20);
                }
                graphics.setColor(0xffffff);
                graphics.fillRect(leftMargin, startY + k * (font.getHeight() + SharedData.lineGap), getWidth(), font.getHeight());
                graphics.setColor(0);
                drawX = leftMargin;
                if(SharedData.textBuffer[SharedData.cursorIndex] != '\r')
                {
                    while(SharedData.textBuffer[SharedData.cursorIndex] != '\f')
                    {
                        graphics.drawChar(SharedData.textBuffer[SharedData.cursorIndex], drawX, drawY, 20);
                        drawX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                        SharedData.cursorIndex++;
                        if(SharedData.textBuffer[SharedData.cursorIndex] == '\r')
                            break;
                    }
                }
                if(SharedData.textBuffer[SharedData.cursorIndex] == '\r')
                    SharedData.cursorIndex++;
                k++;
                // Line k sits at startY + k*(fontHeight + lineSpacing); with startY 20, height 14
                // and spacing 2, line 3 is at 20 + 3*16 = 68.
                drawY = lineY = startY + k * (font.getHeight() + SharedData.lineGap);
                plotWidth++;
                if(SharedData.textBuffer[SharedData.cursorIndex] == '\f')
                    break;
            }
        }
        cursorX = leftMargin;
        cursorY = startY;
        SharedData.cursorIndex = 0;
        caretX = leftMargin;
        SharedData.cursorIndex = 0;
        blinkOn = true;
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
        bufferOffset = 0;
    }

    private void startQuestion(Graphics graphics)
    {
        aborted2 = true;
        bodyOffset = 5;
        helpVisible = false;
        int i;
        // winWidth 0, 1 or 2 maps to gridY 1, 2 or 3; any other value leaves gridY as it was.
        if((i = bufferOffset) == 0)
            gridY = 1;
        else
        if(i == 1)
            gridY = 2;
        else
        if(i == 2)
            gridY = 3;
        blinkOn = false;
        SharedData.textEditing = false;
        pointerDown = false;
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
        dataColumn = 0;
        colIndex2 = 0;
        cursorX = originX;
        // Margin and top come from delayTicks and savedY, and the cursor is put back at that
        // top-left cell.
        leftMargin = pointerStartX ;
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
            matrixCopied = true;
            // restoreStrings runs on every exit after saveStrings, so the cell texts are back as
            // they were whether or not validation passes.
            restoreStrings();
            ready = true;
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
                matrixCopied = true;
                restoreStrings();
                ready = true;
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
            matrixCopied = true;
            restoreStrings();
            ready = true;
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
        if(SharedData.cellTexts[cellIndex].charAt(1) != '\f')
        {
          int i = 1;
          do
          {
            // This overwrites the shared currentText field and the static cellIndex, so a caller
            // cannot hold on to either across this call.
            currentText = new StringBuffer().append(currentText).append(SharedData.cellTexts[cellIndex].charAt(i)).toString();
            i++;
          } while(SharedData.cellTexts[cellIndex].charAt(i) != '\f');
        }

        if(currentText.equals(""))
          return minValue = Double.NaN;
        else
          return minValue = Double.parseDouble(currentText);
    }

    /**
     * Reads column 0 of row xf; x is not used.
     */
    private double readRowHeader(int x, int xf) /*read the first number from current row*/{
        cellIndex = xf * bodyOffset + 1;   
        currentText = "";
        if(SharedData.cellTexts[cellIndex].charAt(1) != '\f') {
          int i = 1;
          do
          {
            currentText = new StringBuffer().append(currentText).append(SharedData.cellTexts[cellIndex].charAt(i)).toString();
            i++;
          } while(SharedData.cellTexts[cellIndex].charAt(i) != '\f');
        }

        if(currentText.equals(""))
          return minValue = Double.NaN;
        else
          return minValue = Double.parseDouble(currentText);
    }

    private void drawAxisLabels(Graphics graphics)
    {
        int firstColumn = dataColumn;
        int y = startY - font.getHeight() ;
        captionY = y;
        graphics.setClip(0, y, getWidth(), font.getHeight());
        graphics.setColor(0xffffff);
        graphics.fillRect(0, captionY + 1, getWidth(), font.getHeight());
        graphics.setColor(0);
        int labelColumn = firstColumn;
        int slot;

        if(dataColumn == 0) {
            labelColumn++;
            int left = originX;
            int right = left + cellWidth;
            if(helpVisible) {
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
            if(helpVisible) {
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
                offset -= rowsPerPage;
            while(offset > 0);
        }
        // captionY becomes the top of the bottom visible row: with 10 rows of height 14 that is
        // startY + 126.
        captionY = startY;
        for(int m = 1; m < rowsPerPage; m++)
            captionY += font.getHeight();

        if(offset != 0)
            Math.abs(offset);
        // The rows are drawn from firstRow upwards, so firstRow is the bottom row of the page
        // shown.
        int firstRow = colIndex2 + Math.abs(caretPos - rowsPerPage);

        // cells are drawn from the bottom row upwards
        for(int c = 0; c < visibleRows2; c++) {
            int row = firstRow;
            int cellY = captionY;
            drawY = captionY;
            for(int k = 0; k < rowsPerPage; k++) {
                int left = c * cellWidth + originX;
                int right = left + cellWidth;
                cellIndex = row * bodyOffset + firstColumn + 1;
                // The clip starts one pixel inside the cell so the grid line on its left is not
                // painted over, and it keeps long text inside its cell.
                graphics.setClip(left + 1, cellY, right - left - 1, font.getHeight());
                drawX = SharedData.cellOffsetX[cellIndex] + c * cellWidth + originX;
                graphics.setColor(0);
                if(SharedData.cellTexts[cellIndex].charAt(1) != '\f') {
                    int j2 = 1;
                    do {
                        graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(j2), drawX, drawY + 1, 20);
                        drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(j2));
                        j2++;
                    } while(SharedData.cellTexts[cellIndex].charAt(j2) != '\f');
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
        int col = dataColumn - baseRow;
        for (int slot = 0; slot < visibleRows2; slot++) {
            int row = colIndex2;
            int cellTopY = cursorY;
            drawY = cursorY;
            // Row indices fall as y rises, so the cursor row is at the bottom and the rows above
            // it are drawn from there.
            for (int i = 0; i < rowsPerPage; i++) {
                int left = slot * cellWidth + originX;
                int right = left + cellWidth;
                cellIndex = row * bodyOffset + col + 1;

                graphics.setClip(left + 1, cellTopY, right - left - 1, font.getHeight());
                drawX = SharedData.cellOffsetX[cellIndex] + slot * cellWidth + originX;
                graphics.setColor(0);
                if (SharedData.cellTexts[cellIndex].charAt(1) != '\f') {
                    int index = 1;
                    do {
                        graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(index), drawX, drawY + 1, 20);
                        drawX = drawX + font.charWidth(SharedData.cellTexts[cellIndex].charAt(index));
                        index++;
                    }while (SharedData.cellTexts[cellIndex].charAt(index) != '\f');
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
        int relCol = dataColumn - baseRow;

        for (int slot = 0; slot < visibleRows2; slot++){
            int row = colIndex2;
            int cellTopY = startY;
            drawY = startY;
            // Unlike drawRowsUp, this starts at colIndex2 on the top line and goes down, one font
            // height per row.
            for (int i = 0; i < rowsPerPage; i++) {
                int left = slot * cellWidth + originX;
                int right = left + cellWidth;
                cellIndex = row * bodyOffset + relCol + 1;
                graphics.setClip(left + 1, cellTopY, right - left - 1, font.getHeight());
                drawX = SharedData.cellOffsetX[cellIndex] + slot * cellWidth + originX;

                graphics.setColor(0);
                if (SharedData.cellTexts[cellIndex].charAt(1) != '\f') {
                    int index = 1;
                    do {
                        graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(index), drawX, drawY + 1, 20);
                        drawX = drawX + font.charWidth(SharedData.cellTexts[cellIndex].charAt(index));
                        index++;
                    } while (SharedData.cellTexts[cellIndex].charAt(index) != '\f');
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

        cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
        currentText = "";
        charIndex = 1;

        if (SharedData.cellTexts[cellIndex].charAt(1) != '\f')
        {
            do
            {
                currentText += SharedData.cellTexts[cellIndex].charAt(charIndex);
                charIndex++;
            } while (SharedData.cellTexts[cellIndex].charAt(charIndex) != '\f');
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

        if(SharedData.cellTexts[cellIndex].charAt(1) != '\f'){
            int i2 = 1;
            do {
                currentText += SharedData.cellTexts[cellIndex].charAt(i2);
                i2++;
            }while(SharedData.cellTexts[cellIndex].charAt(i2) != '\f');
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
        
        if (busy3) {
            return;
        }
        if (matrixCopied) {
            return;
        }
        if (valuesCollected) {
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
        if (swapped) {
            // Erasing draws the same line in the background colour, so backgroundColor must match
            // what lies under the cursor or a trace is left.
            graphics.setColor(backgroundColor);      //clean cursor
            // The bar sits one pixel left of cursorX and is inset one pixel at top and bottom of
            // the line.
            graphics.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, (cursorY + font.getHeight()) - 2);  
            swapped = !swapped;
        } else {
            graphics.setColor(0);
            graphics.drawLine(cursorX - 1, cursorY + 1, cursorX - 1, (cursorY + font.getHeight()) - 2);
            swapped = !swapped;
        }
    }

    private void drawEvaluation(Graphics graphics) {
        if (answered) {
            MathsCanvas2.textLength = ("\t" + AxisDrawer.getMessage()).length();
            // buildText is called twice; the copy assumes both calls return the same text and that
            // inputBuffer holds its length plus one for the '\f' terminator.
            ("\t" + AxisDrawer.getMessage()).getChars(0, MathsCanvas2.textLength, SharedData.textBuffer, 0);
            SharedData.textBuffer[MathsCanvas2.textLength] = '\f';
            new TextCanvas(midlet, this, 0, SharedData.resultCaptions[MathsCanvas2.selectedIndex]).refresh();
        } else if (SharedData.formulaMode) {
            this.needsRedraw = true;
            // drawHeader resets startY to one font height, so the row is saved here and restored
            // after prepareBuffer.
            this.savedY = this.startY;
            drawHeader(graphics);
            prepareBuffer(graphics);
            this.startY = this.savedY;
            this.dirty5 = true;
            refresh();
        } else {
            this.currentText = "";
            // The input buffer is terminated by '\f'; its first character is skipped
            if (SharedData.textBuffer[1] != '\f') {
                this.currentText = this.currentText + SharedData.textBuffer[1];
                int i = 1 + 1;
                while (SharedData.textBuffer[i] != '\f') {
                    this.currentText = this.currentText + SharedData.textBuffer[i];
                    i++;
                }
            }
            // Text that is not a number returns before any state changes, so inputPending and
            // textEditing stay set and nothing is redrawn.
            try {
                this.currentValue = Double.parseDouble(this.currentText);
            } catch (NumberFormatException _ex) {
                return;
            }
            this.lastResult = this.currentValue;
            this.cellX = 0;
            SharedData.inputPending = false;
            SharedData.textEditing = false;
            this.autoAdvance = true;
            drawTitle(graphics);
            computeRegressionCurves(graphics);
            this.needsRedraw = true;
            this.ready = true;
            if (answerShown) {
                answerShown = false;
                graphics.setColor(16711680);
                graphics.drawString(this.title2, 0, this.startY, 20);
            } else if (verifyEnvironment(graphics)) {
                this.answered = false;
            } else {
                SaveStore.loadExtended();
                SaveStore.closeStore();
                SharedData.storedCode.equals(SharedData.expectedCode);
                refresh();
                prepareBuffer(graphics);
            }
        }
    }

    private void drawHeader(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        this.startY = font.getHeight();
        if (this.confirmed) {
            TextRenderer.drawText(graphics, SharedData.resultCaptions[MathsCanvas2.selectedIndex], "", 0);
        } else {
            TextRenderer.drawText(graphics, SharedData.inputCaptions[MathsCanvas2.selectedIndex], "", 0);
        }
        drawFooter(graphics);
    }

    private void drawTitle(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        this.startY = font.getHeight();
        TextRenderer.drawText(graphics, SharedData.resultCaptions[MathsCanvas2.selectedIndex], "", 0);
        drawFooter(graphics);
    }

    private static void drawFooter(Graphics graphics) {
        drawFooterBackground(graphics);
        TextRenderer.drawText(graphics, "", SharedData.footerCaptions[MathsCanvas2.selectedIndex], SharedData.screenHeight - font.getHeight());
    }

    private void prepareBuffer(Graphics graphics) {
        this.leftMargin = 2;
        // Only the integer parts are compared, so 3.2 and 3.9 count as the same value (both give
        // 3).
        if ((int) currentRadian != (int) Double.parseDouble(SharedData.referenceValue)) {
            SharedData.valueChanged = true;
        }
        if (answerShown) {
            // Copy the '\n'-terminated answer into the display buffer
            int i = 0;
            // The do-while copies at least one character, so it runs only when the answer is not
            // empty; an empty answer leaves i at 0.
            if (SharedData.answerChars[0] != '\n') {
                i = 0;
                int j = 0;
                do {
                    SharedData.numberBuffer[i] = SharedData.answerChars[j];
                    j++;
                    i++;
                } while (SharedData.answerChars[j] != '\n');
            }
            // Written even for an empty answer, so drawValues stops at index 0.
            SharedData.numberBuffer[i] = '\n';
        }
        drawValues(graphics);
        // Copies sourceText into inputBuffer from index 0 without writing a terminator; unless
        // listMode or formulaMode returns below, the saved-input restore then rewrites the start
        // of the buffer.
        if ((int) currentRadian != (int) Double.parseDouble(SharedData.referenceValue)) {
            this.charIndex = 0;
            this.bufferLen = 0;
            if (0 < SharedData.sourceText.length()) {
                do {
                    SharedData.textBuffer[this.bufferLen] = SharedData.sourceText.charAt(this.charIndex);
                    this.charIndex++;
                    this.bufferLen++;
                } while (this.charIndex < SharedData.sourceText.length());
            }
        }
        if (SharedData.listMode || SharedData.formulaMode) {
            return;
        }
        // Restore the saved '\f'-terminated input
        int i = 0;
        if (SharedData.savedText[0] != '\f') {
            i = 0;
            do {
                SharedData.textBuffer[i] = SharedData.savedText[i];
                i++;
            } while (SharedData.savedText[i] != '\f');
        }
        SharedData.textBuffer[i] = '\f';
    }

    private void drawValues(Graphics graphics) {
        if (answerShown) {
            // Clearing the flag here limits the red colour (0xFF0000) to a single draw; otherwise
            // blue (255) is used.
            answerShown = false;
            graphics.setColor(16711680);
        } else {
            graphics.setColor(255);
        }
        if (SharedData.listMode) {
            this.cellY = this.startY;
            // cellX is the number of filled plotValues entries, at most 10; rows are labelled from
            // 1, e.g. "y1=2.5".
            if (0 < this.cellX) {
                for (int i = 0; i < this.cellX; i++) {
                    this.currentValue = this.plotValues[i];
                    graphics.drawString(
                            "y"
                                    + Integer.toString(i + 1)
                                    + "="
                                    + Double.toString(this.currentValue),
                            5,
                            this.cellY,
                            20
                    );
                    this.cellY += font.getHeight();
                }
            }
            return;
        }
        if (SharedData.formulaMode) {
            // Formula mode draws three rows starting at cellY, not startY.
            graphics.drawString(this.formula, 5, this.cellY, 20);
            graphics.drawString(
                    this.line2,
                    5,
                    this.cellY + font.getHeight(),
                    20
            );
            graphics.drawString(
                    this.inputText,
                    5,
                    this.cellY + 2 * font.getHeight(),
                    20
            );
            return;
        }
        this.drawX = 2;
        if (SharedData.numberBuffer[0] != '\n') {
            int i = 0;
            do {
                graphics.drawChar(SharedData.numberBuffer[i], this.drawX, this.startY, 20);
                this.drawX += font.charWidth(SharedData.numberBuffer[i]);
                i++;
            } while (SharedData.numberBuffer[i] != '\n');
        }
    }

    private void parseExpression() {
        this.charIndex = 0;
        this.editable = false;
        MathsCanvas2.cursorMoved = false;
        MathsCanvas2.drawPending = false;
        boolean searching = true;
        // Find the ':' that follows an 'x'
        while (searching) {
            // The scan has no upper bound: the buffer must hold a ':' directly after an 'x', and
            // must not start with ':', since the check reads index - 1.
            while (SharedData.textBuffer[this.charIndex] != ':') {
                this.charIndex++;
            }
            if (SharedData.textBuffer[this.charIndex - 1] == 'x') {
                // True when exactly one character sits between the ':' and the '\r', as in
                // "x:5\r".
                if (SharedData.textBuffer[this.charIndex + 2] == '\r') {
                    this.editable = true;
                }
                searching = false;
            } else {
                this.charIndex++;
            }
        }
        // After the leading 'x', everything between ':' and '\r' is copied and ended with '\n';
        // "x: 12\r" gives "x 12\n".
        this.charIndex++;
        this.bufferLen = 0;
        charBuffer[0] = 'x';
        this.bufferLen++;
        if (SharedData.textBuffer[this.charIndex] != '\r') {
            do {
                charBuffer[this.bufferLen] = SharedData.textBuffer[this.charIndex];
                this.charIndex++;
                this.bufferLen++;
            } while (SharedData.textBuffer[this.charIndex] != '\r');
        }
        charBuffer[this.bufferLen] = '\n';
        assetsReady = true;
    }

    private void parseResult() {
        // Index 2 skips the 'x' and the one separator character after ':'; for "x 12\n" this reads
        // "12". If charBuffer[2] is '\n' the text is empty, and the NumberFormatException from
        // parseDouble propagates to the caller.
        this.charIndex = 2;
        this.currentText = "";
        if (charBuffer[2] != '\n') {
            do {
                this.currentText = this.currentText + charBuffer[this.charIndex];
                this.charIndex++;
            } while (charBuffer[this.charIndex] != '\n');
        }
        SharedData.resultText = this.currentText;
        // With "12" and valueOffset 0.5, lastValue is 12.5, resultText becomes "12.5" and fontSize
        // becomes 12, since the cast truncates toward zero.
        currentRadian = Double.parseDouble(SharedData.resultText) + SharedData.valueOffset;
        SharedData.resultText = Double.toString(currentRadian);
        this.dirty6 = true;
        isFinished = true;
        MathsCanvas2.fontSize = (int) currentRadian;
    }

    /**
     * paint serves as the event dispatcher. The flags are checked in a fixed priority order, and
     * each branch clears its own flag and returns, so one repaint does only one job. Reordering
     * the checks changes which pending request is served first.
     */
    public final void paint(Graphics g) {
        g.setFont(font);
        // This is the busy state: the sheet is drawn with an hourglass over it. The flag is
        // cleared so the next repaint draws normally.
        if (MathsCanvas2.menustate) {
            MathsCanvas self = this;
            drawTextLines(g);
            self.drawHourglass(g);
            MathsCanvas2.menustate = false;
            return;
        }
        if (codeAccepted) {
            codeAccepted = false;
            started = false;
            cursorHidden = false;
            // A fire key press in keypad mode, with a locked result, with a shown result, or while
            // the menu is open, leaves the keys as they are. Only the highlight flag is cleared.
            if (keyCode == editor.menuKeyCode && (this.editMode || SharedData.inputLocked && SharedData.resultMode
                    || SharedData.resultMode && autoAdvance || SharedData.menuShown)) {
                wrapLines = false;
                return;
            }
            if (wrapLines) {
                wrapLines = false;
                g.setColor(8231907);
                // The keys and grid lines are redrawn to remove the highlight left by the last key
                // touch.
                KeypadPainter.paint(g, SharedData.keypadTop);
                KeypadPainter.paint(g, SharedData.keypadTop);
                return;
            }
            return;
        }
        if (this.inputShown) {
            this.inputShown = false;
            // A reset request is handled the same way as pressing the right soft key.
            keyCode = editor.endKeyCode;
            ready = false;
            needsRedraw = false;
            handleKey(g);
            return;
        }
        if (multiTap) {
            if (busy) {
                handleTouch2(g);
                return;
            }
            handleKey(g);
            if (!insertMode) {
                drawCursor(g);
            }
            return;
        }
        if (showMain) {
            showMain = false;
            if (SharedData.redrawPending) {
                SharedData.redrawPending = false;
            }
            needsRedraw = false;
            drawMainScreen(g);
            return;
        }
        // Cleared first: a key whose work calls refresh() repaints at once, and must not run twice.
        if (paused) {
            paused = false;
            handleKey(g);
            drawCursor(g);
            return;
        }
        if (started) {
            started = false;
            Graphics graphics = g;
            MathsCanvas self = this;
            if (SharedData.selectionFlag) {
                int top;
                // Taps on the grid are ignored while the editor is open. The grid spans rowCount *
                // cellHeight pixels below gridTop.
                if (SharedData.touchY >= (top = self.gridTop) && !self.busy) {
                    if (SharedData.touchY <= top + self.rowsPerPage * self.cellHeight) {
                        // In compact keypad mode, a tap on the grid only cancels the running
                        // timer.
                        if (SharedData.keypadHidden && self.editMode) {
                            Timer runningTimer;
                            if ((runningTimer = self.timer) != null) {
                                runningTimer.cancel();
                            }
                            return;
                        }
                        self.cursorHidden = true;
                        Graphics target = graphics;
                        MathsCanvas view = self;
                        int column;
                        self.cellIndex2 = column = self.offsetY;
                        view.bufferLen = column;
                        view.charIndex = 1;
                        int firstY;
                        view.textLength = firstY = view.startY;
                        int columns;
                        if (0 < (columns = view.visibleRows2)) {
                            int rows = view.rowsPerPage;
                            int stride = view.bodyOffset;
                            int width = view.cellWidth;
                            int left = view.originX;
                            int height = view.cellHeight;
                            int col = 0;
                            while (true) {
                                view.bufferLen = 0;
                                view.anchorPos = 0;
                                int columnTop = firstY;
                                view.cellY = firstY;
                                if (rows > 0) {
                                    int offsetX;
                                    int leftX = (offsetX = col * width) + left;
                                    int lineY = columnTop;
                                    int row = 0;
                                    while (true) {
                                        // cellIndex is the row-major index of the cell. It uses
                                        // rowStride, not the number of columns shown, and column
                                        // starts at firstColumn, so the index stays correct when
                                        // the sheet is scrolled sideways.
                                        cellIndex = row * stride + column;
                                        int leftEdge = leftX;
                                        view.drawX = leftX;
                                        int cellTop;
                                        // The hit box is width-2 by height-2 and starts one pixel
                                        // below the row line. A tap on a grid line or border
                                        // therefore selects nothing. For example, with width 40
                                        // and gridLeftX 0, column 1 accepts x from 40 to 78.
                                        if (SharedData.touchX >= leftEdge && SharedData.touchX <= leftEdge + width - 2
                                                && SharedData.touchY >= (cellTop = lineY + 1)
                                                && SharedData.touchY <= cellTop + height - 2) {
                                            // If the cell may not be selected, the selection flag
                                            // set before the scan is cleared again.
                                            if (!view.canSelectCell()) {
                                                view.cursorHidden = false;
                                                return;
                                            }
                                            view.baseRow = col;
                                            // The row index stored here is 1-based and the column
                                            // index is 0-based. cellColumn and cellRow hold the
                                            // cell's absolute position in the sheet.
                                            view.caretPos = view.bufferLen + 1;
                                            view.dataColumn = view.cellIndex2;
                                            view.colIndex2 = view.anchorPos;
                                            view.cursorHidden = true;
                                            // A cell tap is sent on as the fire key, so the cursor
                                            // logic treats it like a key press.
                                            view.keyCode = view.editor.menuKeyCode;
                                            view.handleKey(target);
                                            return;
                                        }
                                        view.cellY += height;
                                        view.anchorPos++;
                                        view.bufferLen++;
                                        if (view.bufferLen >= rows) {
                                            break;
                                        }
                                        row = view.anchorPos;
                                        lineY = view.cellY;
                                    }
                                }
                                col++;
                                view.cellIndex2++;
                                if (col >= columns) {
                                    return;
                                }
                                column = view.cellIndex2;
                            }
                        }
                        return;
                    }
                    // The band of one arrow height below the grid holds the side arrows. A tap
                    // within an arrow's width of the left or right edge acts as the left or right
                    // key.
                    if (SharedData.touchY <= top + TextInputMIDlet.ArrowR.getHeight() + self.rowsPerPage * self.cellHeight) {
                        if (SharedData.touchX <= TextInputMIDlet.ArrowR.getWidth()) {
                            if (SharedData.keypadHidden && self.editMode) {
                                self.keyCode = self.editor.softRightKeyCode;
                                self.handleKey(graphics);
                                self.afterMove();
                                return;
                            }
                            self.cursorHidden = true;
                            self.keyCode = self.editor.softRightKeyCode;
                            self.handleKey(graphics);
                            self.afterMove();
                            return;
                        }
                        if (SharedData.touchX >= self.getWidth() - TextInputMIDlet.ArrowR.getWidth()) {
                            if (SharedData.keypadHidden && self.editMode) {
                                self.keyCode = self.editor.backKeyCode;
                                self.handleKey(graphics);
                                self.afterMove();
                                return;
                            }
                            self.cursorHidden = true;
                            self.keyCode = self.editor.backKeyCode;
                            self.handleKey(graphics);
                            self.afterMove();
                            return;
                        }
                        return;
                    }
                }
                boolean active;
                boolean keypad;
                if (SharedData.touchY >= self.getHeight() - font.getHeight()) {
                    if (SharedData.touchX >= self.getWidth()
                            - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
                        // With the editor open, the right soft key closes it and redraws the grid.
                        // In keypad mode, the keypad area is cleared before the grid is drawn and
                        // the keypad is redrawn after it, because the grid drawing would otherwise
                        // cover it.
                        if (active = self.busy) {
                            self.busy = false;
                            self.answered = false;
                            if (self.editMode) {
                                self.clearKeypadArea(graphics);
                            }
                            self.drawMainScreen(graphics);
                            if (self.editMode) {
                                drawCurrentLine2(graphics);
                            }
                            return;
                        }
                        if (!(keypad = self.editMode)) {
                            self.leaveScreen();
                            active = self.busy;
                            keypad = self.editMode;
                        }
                    } else {
                        active = self.busy;
                        keypad = self.editMode;
                    }
                } else {
                    active = self.busy;
                    keypad = self.editMode;
                }
                if (active && !keypad) {
                    if (!self.answered) {
                        if (self.handleTouch2(graphics)) {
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
                    if (SharedData.touchY >= self.getHeight() - font.getHeight()
                            && SharedData.touchX <= font.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex])) {
                        if (!self.answered) {
                            self.leaveScreen();
                            return;
                        }
                        return;
                    }
                    // Taps between the bottom of the grid band and the top of the keypad area are
                    // ignored.
                    if (SharedData.touchY > self.gridTop + TextInputMIDlet.ArrowR.getHeight()
                            + self.rowsPerPage * font.getHeight()) {
                        if (SharedData.touchY < SharedData.keypadAreaTop) {
                            return;
                        }
                        active = self.busy;
                    } else {
                        active = self.busy;
                    }
                }
                if (active) {
                    return;
                }
            }
            if (SharedData.optionsMenu && self.answered) {
                if (SharedData.touchY >= self.getHeight() - font.getHeight() && SharedData.touchX >= self.getWidth()
                        - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
                    self.answered = false;
                    self.needsRedraw = false;
                    self.drawMainScreen(graphics);
                    return;
                }
                return;
            }
            if (SharedData.menuShown) {
                // & on two 0/1 ints requires both conditions, and both sides are always evaluated.
                if (((SharedData.touchY > SharedData.screenHeight - font.getHeight() ? 1 : 0)
                        & (SharedData.touchX > SharedData.screenWidth
                                - font.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex]) ? 1 : 0)) != 0) {
                    self.keyCode = self.editor.endKeyCode;
                    self.handleKey(graphics);
                    return;
                }
                // The menu items are stacked just above the soft key bar. Each item is one font
                // height plus lineSpacing tall. For example, with screenHeight 320, font height
                // 20, 3 items and spacing 2, menuTop is 320-20-3*22 = 234.
                int menuTop = SharedData.screenHeight - font.getHeight()
                        - SharedData.menuItemCount * (font.getHeight() + SharedData.lineGap);
                if (SharedData.touchY >= menuTop && SharedData.touchY <= SharedData.screenHeight - font.getHeight()) {
                    // Menu items open only when AccessCheck grants it. Otherwise the menu stays
                    // up.
                    if (!LinearSolver.isActive()) {
                        return;
                    }
                    self.openMenuItem(graphics);
                    SharedData.menuShown = false;
                }
                return;
            }
            if (self.stepsDrawn) {
                if (((SharedData.touchY > SharedData.screenHeight - font.getHeight() ? 1 : 0)
                        & (SharedData.touchX > SharedData.screenWidth
                                - font.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex]) ? 1 : 0)) != 0) {
                    self.keyCode = self.editor.endKeyCode;
                    self.handleKey(graphics);
                }
                return;
            }
            if (SharedData.touchX <= font.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex])
                    && SharedData.touchY >= SharedData.screenHeight - font.getHeight()) {
                if (!self.valuesCollected) {
                    self.keyCode = self.editor.callKeyCode;
                    self.handleKey(graphics);
                    return;
                }
            } else {
                if (SharedData.touchX >= SharedData.screenWidth
                        - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])
                        && SharedData.touchY >= SharedData.screenHeight - font.getHeight()) {
                    self.keyCode = self.editor.endKeyCode;
                    self.handleKey(graphics);
                    return;
                }
                if (SharedData.keypadVisible) {
                    if ((SharedData.keypadHidden && SharedData.touchY > SharedData.screenHeight - font.getHeight() ? 1
                            : SharedData.touchY >= SharedData.keypadAreaTop
                                    && SharedData.touchY <= SharedData.keypadBottom + font.getHeight() ? 1 : 0) != 0) {
                        if (!SharedData.keypadHidden && SharedData.touchY >= SharedData.keypadTop
                                && SharedData.touchY <= SharedData.keypadBottom && SharedData.touchX > SharedData.keypadLeft
                                && SharedData.touchX < self.getWidth() - SharedData.keypadLeft) {
                            MathsCanvas view = self;
                            self.charIndex = 1;
                            int row = 1;
                            int searching = 1;
                            int column = 0;
                            int hitRow = 0;
                            // find the keypad row, then the column under the pointer
                            while ((searching & (row <= 15 ? 1 : 0)) != 0) {
                                if (SharedData.touchY < SharedData.keypadTop + SharedData.keyHeight * row) {
                                    hitRow = row;
                                    view.bufferLen = 1;
                                    column = 1;
                                    int scanning = 1;
                                    while ((scanning & (column <= 15 ? 1 : 0)) != 0) {
                                        if (SharedData.touchX <= SharedData.keypadLeft + SharedData.keyWidth * column) {
                                            scanning = 0;
                                        }
                                        view.bufferLen = ++column;
                                    }
                                    column--;
                                    searching = 0;
                                }
                                view.charIndex = ++row;
                            }
                            // Keys are numbered row by row, five per row, counting from zero;
                            // hitRow and column are 1-based here. For example, row 2, column 3
                            // gives (2-1)*5 + 3-1 = 7.
                            SharedData.keyIndex = (hitRow - 1) * 5 + column - 1;
                            int hitColumn = column;
                            Graphics target = graphics;
                            MathsCanvas canvas = view;
                            SharedData.keyLabel = SharedData.padChars[SharedData.keyIndex];
                            // Unlike keyIndex, the touch row and column are kept 0-based.
                            SharedData.touchColumn = hitColumn;
                            SharedData.touchRow = hitRow;
                            SharedData.touchColumn--;
                            SharedData.touchRow--;
                            canvas.wrapLines = true;
                            Graphics keyGraphics = target;
                            MathsCanvas painter = canvas;
                            // The keys are redrawn with highlighting turned off. highlightKey is
                            // then turned back on, and keypadHighlighted is set so a later
                            // keypadRefresh paint redraws the keys plain again.
                            if (SharedData.keypadVisible) {
                                SharedData.highlightKey = false;
                                KeypadPainter.paint(keyGraphics, SharedData.keypadTop);
                                SharedData.highlightKey = true;
                            } else {
                                keyGraphics.setFont(SharedData.keypadFont);
                                keyGraphics.setColor(16711680);
                                keyGraphics.fillRect(painter.drawX, SharedData.keypadAreaTop + 1,
                                        SharedData.keypadFont.stringWidth(SharedData.keyLabel),
                                        SharedData.keypadFont.getHeight() - 2);
                                keyGraphics.setColor(16777215);
                                keyGraphics.drawString(SharedData.keyLabel, painter.drawX, SharedData.keypadAreaTop + 1, 20);
                                keyGraphics.setFont(font);
                            }
                            target.setFont(font);
                            // The four arrow keys sit at indices 2 (up), 6 (left), 7 (down) and 8
                            // (right). Index 4 is clear and index 9 is fire. Every other index in
                            // these ranges types the first character of its label.
                            if (SharedData.keyIndex >= 0 && SharedData.keyIndex <= 3
                                    || SharedData.keyIndex >= 5 && SharedData.keyIndex <= 8
                                    || SharedData.keyIndex >= 10 && SharedData.keyIndex <= 19) {
                                // In keypad mode, up and down do nothing here. Left and right move
                                // the text cursor instead of the grid cursor.
                                if (SharedData.keyIndex == 2) {
                                    if (!canvas.editMode) {
                                        canvas.keyCode = canvas.editor.okKeyCode;
                                        canvas.handleKey(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                } else if (SharedData.keyIndex == 7) {
                                    if (!canvas.editMode) {
                                        canvas.keyCode = canvas.editor.softLeftKeyCode;
                                        canvas.handleKey(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                } else {
                                    if (SharedData.keyIndex == 6) {
                                        canvas.keyCode = canvas.editor.softRightKeyCode;
                                        if (canvas.editMode) {
                                            canvas.moveCursorLeft(target);
                                            return;
                                        }
                                        canvas.handleKey(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                    if (SharedData.keyIndex == 8) {
                                        canvas.keyCode = canvas.editor.backKeyCode;
                                        if (canvas.editMode) {
                                            canvas.moveCursorRight(target);
                                            return;
                                        }
                                        canvas.handleKey(target);
                                        canvas.afterMove();
                                        return;
                                    }
                                    if (!SharedData.restrictedInput || canvas.answerPending2) {
                                        canvas.currentChar = SharedData.keyLabel.charAt(0);
                                        if (canvas.insertMode) {
                                            canvas.drawCursor(target);
                                        }
                                        canvas.resultShown = true;
                                        canvas.insertChar(target, canvas.currentChar);
                                        // an opening bracket is closed right away
                                        if (canvas.currentChar == '(') {
                                            canvas.currentChar = ')';
                                            canvas.insertChar(target, canvas.currentChar);
                                        }
                                        canvas.drawCursor(target);
                                        canvas.needsRedraw = false;
                                        return;
                                    }
                                }
                            } else if (SharedData.keyIndex == 4) {
                                if (!SharedData.restrictedInput || canvas.answerPending2) {
                                    canvas.keyCode = canvas.editor.deleteKeyCode;
                                    canvas.handleKey(target);
                                    canvas.afterMove();
                                    return;
                                }
                            } else if (SharedData.keyIndex == 9 && (!SharedData.restrictedInput || canvas.answerPending2)) {
                                canvas.keyCode = canvas.editor.menuKeyCode;
                                canvas.drawCursor(target);
                                canvas.handleKey(target);
                            }
                            return;
                        }
                        // Inside the keypad band but outside the keys, only the left soft label
                        // area reacts. With a locked result shown, the tap goes through the normal
                        // left soft key path.
                        if (((SharedData.touchX > 0 ? 1 : 0)
                                & (SharedData.touchX < font.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex])
                                        ? 1 : 0)) != 0) {
                            if (SharedData.resultMode && SharedData.inputLocked) {
                                self.keyCode = self.editor.callKeyCode;
                                self.handleKey(graphics);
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
                        if (!self.answerPending2 && !self.hasSelection) {
                            return;
                        }
                        // The single & evaluates both operands. The result is the same as with &&.
                        if (SharedData.limitColumns & !self.inSolve
                                && SharedData.touchX >= self.firstRow + self.cellWidth) {
                            return;
                        }
                        if (self.handleTouch2(graphics)) {
                            return;
                        }
                    }
                    if (SharedData.limitColumns & !self.inSolve
                            && SharedData.touchX >= self.firstRow + self.cellWidth) {
                        return;
                    }
                    if (self.handleTouch2(graphics)) {
                        return;
                    }
                } else {
                    // A tap on the right soft label in sheet mode goes back to the script editor
                    // when a script is being edited. In that case the timer is cancelled and the
                    // calculation stopped first. Otherwise the screen is left.
                    if (SharedData.touchY >= self.getHeight() - font.getHeight() && SharedData.touchX >= self.getWidth()
                            - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
                        if (MathsCanvas2.sheetMode && !self.busy3) {
                            if (SharedData.editingScript) {
                                Timer runningTimer;
                                if ((runningTimer = self.timer) != null) {
                                    runningTimer.cancel();
                                }
                                self.stopCalculation();
                                EditorCanvas.returnToEditor();
                                return;
                            }
                            self.leaveScreen();
                            return;
                        }
                        // Outside sheet mode, the screen is cleared and the keypad is made visible
                        // before the tap is handled as the right soft key.
                        graphics.setColor(16777215);
                        graphics.fillRect(0, 0, self.getWidth(), self.getHeight());
                        self.ready = false;
                        SharedData.keypadVisible = true;
                        self.keyCode = self.editor.endKeyCode;
                        self.handleKey(graphics);
                        return;
                    }
                    if (MathsCanvas2.sheetMode) {
                        if (self.handleTouch2(graphics)) {
                            self.afterMove();
                        }
                        return;
                    }
                    if (SharedData.optionsMenu) {
                        if (self.drawn) {
                            // Three option rows start at firstLineY, each one font height plus
                            // lineSpacing tall. The bounds are strict, so a tap exactly on a row
                            // boundary selects nothing.
                            int itemY = self.startY;
                            int item = 0;
                            do {
                                if (SharedData.touchY > itemY
                                        && SharedData.touchY < itemY + font.getHeight() + SharedData.lineGap) {
                                    switch (item) {
                                        case 0:
                                            SharedData.keypadVisible = true;
                                            self.bufferOffset = 0;
                                            self.render(graphics);
                                            return;
                                        case 1:
                                            SharedData.keypadVisible = true;
                                            self.bufferOffset = 1;
                                            self.render(graphics);
                                            return;
                                        case 2:
                                            SharedData.keypadVisible = true;
                                            self.bufferOffset = 2;
                                            self.render(graphics);
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                item++;
                                itemY += font.getHeight() + SharedData.lineGap;
                            } while (item < 3);
                            return;
                        }
                        if (self.animating && !self.fileChanged) {
                            if (SharedData.touchY > self.getHeight() - TextInputMIDlet.ArrowU.getHeight()) {
                                MathsCanvas view = self;
                                int spacingX;
                                // The left/right arrow pair sits right of the centred Done image.
                                // arrowSpacing is half the room between Done and the right soft
                                // label. For example, with width 240, label 40, Done 40 and arrow
                                // 16: spacing (120-40-20)/2 = 30, margin (30-16)/2 = 7. The first
                                // arrow is at (240+40)/2+7 = 147 and the second at 30+7+120+20 =
                                // 177.
                                self.arrowSpacing = spacingX = (self.getWidth() / 2
                                        - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])
                                        - TextInputMIDlet.Done.getWidth() / 2) / 2;
                                view.rowCount = (spacingX - TextInputMIDlet.ArrowR.getWidth()) / 2;
                                int margin;
                                view.cursorColumn = (view.getWidth() + TextInputMIDlet.Done.getWidth()) / 2
                                        + (margin = view.rowCount);
                                int leftArrowX;
                                view.secondArrowX = leftArrowX = view.arrowSpacing + margin + view.getWidth() / 2
                                        + TextInputMIDlet.Done.getWidth() / 2;
                                int rightArrowX;
                                if (SharedData.touchX > (rightArrowX = view.cursorColumn)) {
                                    if (SharedData.touchX < rightArrowX + TextInputMIDlet.ArrowR.getWidth()) {
                                        view.clearArrowArea();
                                        drawImageBackground(graphics, TextInputMIDlet.ArrowR, view.cursorColumn,
                                                view.getHeight() - TextInputMIDlet.ArrowR.getHeight(), 16777215);
                                        view.keyCode = view.editor.backKeyCode;
                                        view.handleKey(graphics);
                                        return;
                                    }
                                    leftArrowX = view.secondArrowX;
                                }
                                if (SharedData.touchX > leftArrowX
                                        && SharedData.touchX < leftArrowX + TextInputMIDlet.ArrowL.getWidth()) {
                                    // arrowX is moved to the hit arrow before clearing, so the
                                    // highlight is drawn over that arrow.
                                    view.cursorColumn = view.arrowSpacing + view.rowCount + view.getWidth() / 2
                                            + TextInputMIDlet.Done.getWidth() / 2;
                                    view.clearArrowArea();
                                    drawImageBackground(graphics, TextInputMIDlet.ArrowL, view.cursorColumn,
                                            view.getHeight() - TextInputMIDlet.ArrowL.getHeight(), 16777215);
                                    view.keyCode = view.editor.softRightKeyCode;
                                    view.handleKey(graphics);
                                    return;
                                }
                                int verticalSpacing;
                                // The up/down pair sits just right of the right soft label width,
                                // on the left half. With the numbers above, the arrows are at 40+7
                                // = 47 and 30+7+40 = 77.
                                view.arrowSpacing = verticalSpacing = (view.getWidth() / 2
                                        - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])
                                        - TextInputMIDlet.Done.getWidth() / 2) / 2;
                                view.rowCount = (verticalSpacing - TextInputMIDlet.ArrowU.getWidth()) / 2;
                                int verticalMargin;
                                view.cursorColumn = font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])
                                        + (verticalMargin = view.rowCount);
                                int downArrowX;
                                view.secondArrowX = downArrowX = view.arrowSpacing + verticalMargin
                                        + font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex]);
                                int upArrowX;
                                if (SharedData.touchX > (upArrowX = view.cursorColumn)) {
                                    if (SharedData.touchX < upArrowX + TextInputMIDlet.ArrowU.getWidth()) {
                                        view.clearArrowArea();
                                        drawImageBackground(graphics, TextInputMIDlet.ArrowU, view.cursorColumn,
                                                view.getHeight() - TextInputMIDlet.ArrowU.getHeight(), 16777215);
                                        view.keyCode = view.editor.okKeyCode;
                                        view.handleKey(graphics);
                                        return;
                                    }
                                    downArrowX = view.secondArrowX;
                                }
                                if (SharedData.touchX > downArrowX
                                        && SharedData.touchX < downArrowX + TextInputMIDlet.ArrowD.getWidth()) {
                                    view.cursorColumn = view.arrowSpacing + view.rowCount
                                            + font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex]);
                                    view.clearArrowArea();
                                    drawImageBackground(graphics, TextInputMIDlet.ArrowD, view.cursorColumn,
                                            view.getHeight() - TextInputMIDlet.ArrowD.getHeight(), 16777215);
                                    view.keyCode = view.editor.softLeftKeyCode;
                                    view.handleKey(graphics);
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
                if (SharedData.touchY > (top = self.gridTop)) {
                    if (SharedData.menuShown) {
                        // While the menu is shown over the grid, it is set to item 5 with two
                        // entries.
                        SharedData.menuIndex = 5;
                        SharedData.menuItemCount = 2;
                        SharedData.menuValues[SharedData.menuIndex] = 2;
                        // The About screen opens on a tap in the last font line above gridEnd,
                        // left of the width of the "Help" label.
                        if (SharedData.touchY >= self.footerY - 2 * font.getHeight()
                                && SharedData.touchY <= self.footerY && SharedData.touchX < font.stringWidth("Help")
                                && SharedData.touchY >= self.footerY - font.getHeight()) {
                            graphics.setGrayScale(255);
                            graphics.fillRect(0, 0, self.getWidth(), self.getHeight());
                            Graphics target = graphics;
                            MathsCanvas view = self;
                            target.setColor(16777215);
                            // The anchor 17 is TOP|HCENTER and the anchor 20, used below, is
                            // TOP|LEFT.
                            target.drawString("About", view.getWidth() / 2, 1, 17);
                            view.cellY = target.getFont().getHeight() + 2;
                            target.setFont(SharedData.keypadFont);
                            target.setColor(255);
                            target.drawString("The famous TouchSheet made", 0, view.cellY, 20);
                            target.drawString("by www.maker.example", 0, view.cellY + font.getHeight(), 20);
                            target.drawString("For any info:", 0, view.cellY + 2 * font.getHeight(), 20);
                            target.drawString("contact@maker.example", 0, view.cellY + 3 * font.getHeight(), 20);
                            target.drawString("This product is copyrighted.", 0, view.cellY + 5 * font.getHeight(),
                                    20);
                            target.drawString("Please visit the site", 0, view.cellY + 6 * font.getHeight(), 20);
                            target.drawString("for update version.", 0, view.cellY + 7 * font.getHeight(), 20);
                            target.drawString("Thank you for using", 0, view.cellY + 9 * font.getHeight(), 20);
                            target.drawString("our products.", 0, view.cellY + 10 * font.getHeight(), 20);
                            target.setColor(16711680);
                            target.drawString("Copyright @ 2008-2014", 0, view.cellY + 12 * font.getHeight(), 20);
                            target.setFont(font);
                            TextRenderer.drawText(graphics, "", SharedData.backLabels[MathsCanvas2.selectedIndex],
                                    SharedData.screenHeight - font.getHeight());
                            // aboutShown blocks grid cell taps until the About screen is closed.
                            self.dirty6 = true;
                            self.needsRedraw = false;
                            return;
                        }
                        if (SharedData.touchX > self.getWidth()
                                - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])
                                && SharedData.touchY > self.footerY) {
                            self.leaveScreen();
                            return;
                        }
                        return;
                    }
                    // This scan works like the keypad scan, except that columns are measured from
                    // x = 0 and a row's lower boundary counts as inside.
                    if (SharedData.touchY <= self.footerY && !self.dirty6) {
                        self.charIndex = 1;
                        int row = 1;
                        int column = 0;
                        int hitRow = 0;
                        int searching = 1;
                        // find the grid row, then the column under the pointer
                        while ((searching & (row <= 15 ? 1 : 0)) != 0) {
                            if (SharedData.touchY <= top + self.cellHeight * row) {
                                hitRow = row;
                                self.bufferLen = 1;
                                column = 1;
                                int scanning = 1;
                                while ((scanning & (column <= 15 ? 1 : 0)) != 0) {
                                    if (SharedData.touchX <= self.cellWidth * column) {
                                        scanning = 0;
                                    }
                                    self.bufferLen = ++column;
                                }
                                column--;
                                searching = 0;
                            }
                            self.charIndex = ++row;
                        }
                        // selectedColumn and the touch indices are 0-based. The tap is then
                        // handled as fire on that cell.
                        self.lastColumn = column - 1;
                        SharedData.touchColumn = column;
                        SharedData.touchRow = hitRow;
                        SharedData.touchColumn--;
                        SharedData.touchRow--;
                        self.activeRow = self.lastColumn;
                        self.drawTextLines(graphics);
                        self.keyCode = self.editor.menuKeyCode;
                        self.handleKey(graphics);
                    }
                }
            }
            return;
        }
        if (MathsCanvas2.loading) {
            drawHourglass(g);
            return;
        }
        if (MathsCanvas2.calculationDone) {
            // The finished calculation thread is released and the loading state is cleared before
            // the result is processed.
            worker = null;
            MathsCanvas2.loading = false;
            MathsCanvas2.calculationDone = false;
            answerCorrect = true;
            finishCalculation();
            // If an exit was requested during the calculation, the screen is left without showing
            // the result.
            if (matrixCopied) {
                leaveScreen();
                return;
            }
            parseExpression();
            Graphics graphics = g;
            MathsCanvas self = this;
            int handled;
            if (assetsReady) {
                // In grid mode, with a cell selected and the keypad closed, the result is applied
                // to that cell through the fire key path. Otherwise the current screen is drawn.
                if (SharedData.selectionFlag && self.cursorHidden && !self.editMode) {
                    MathsCanvas view = self;
                    self.cursorHidden = true;
                    view.keyCode = view.editor.menuKeyCode;
                    view.handleKey(graphics);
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
            codePending = true;
            if (SharedData.autoRecalc) {
                SharedData.needsRecalc = true;
            }
            return;
        }
        if (enabled) {
            // The first paint keeps the Graphics and builds the screen. Later paints skip this
            // block.
            this.savedGraphics = g;
            enabled = false;
            if (MathsCanvas2.sheetMode) {
                if (SharedData.editingScript) {
                    currentText = EditorCanvas.scriptText;
                } else {
                    currentText = SharedData.titles[MathsCanvas2.selectedIndex];
                }
                MathsCanvas self = this;
                drawStart(g);
                // The text area ends above the soft key bar, a 5-pixel gap and the arrow row.
                SharedData.gridBottom = self.getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight();
                self.screenWidth = self.getWidth() - TextInputMIDlet.ArrowU.getHeight();
                SharedData.lineGap = 0;
                self.leftMargin = 2;
                self.caretX = 2;
                self.bufferOffset = 0;
                self.arrowInset = 0;
                if (!MathsCanvas2.sheetMode && cellIndex > 0
                        && (int) currentRadian != (int) Double.parseDouble(SharedData.storedValue)) {
                    SharedData.needsRecalc = true;
                }
                int total;
                // verticalTotal is the number of scroll positions: lines minus visible lines plus
                // one. For example, 30 lines with 200 px of area at font height 20 give 30-10+1 =
                // 21. Fewer lines than fit would go negative, so the value is clamped to 0.
                self.answerValue = total = self.countLines()
                        - (SharedData.gridBottom - self.startY) / font.getHeight() + 1;
                if (total < 0) {
                    self.answerValue = 0;
                }
                // Two pixels are added to the widest line so its last character is not clipped at
                // the scroll limit.
                self.visibleColumns = self.maxLineWidth() + 2;
                self.drawHorizontalScrollBar(g, 0,
                        self.getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                        self.visibleColumns, self.arrowInset);
                self.drawVerticalScrollBar(g, self.startY,
                        self.getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                        self.answerValue, self.bufferOffset);
                self.digitIndex = 1;
                if (SharedData.selectionFlag && cellIndex > 0 && !assetsReady) {
                    MathsCanvas2.showHint = true;
                }
                self.drawText(g, 1);
                self.drawStatus(g);
                if (SharedData.selectionFlag && cellIndex > 0 && !isFinished) {
                    MathsCanvas2.showHint = true;
                }
                // The editor is marked open so later taps go to handleTouch.
                self.busy = true;
                self.needsRedraw = true;
                return;
            }
            SharedData.keypadVisible = true;
            layoutAndPaint(g);
            return;
        }
        // With no pending request, only the input line is redrawn.
        drawCursor(g);
    }

    static void release()
    {
        System.gc();        
    }
    
    /**
     * Picks the experiment in the order graph, table, register, then the number-entry default. It
     * keeps questionCount equal to questionCounts at experimentIndex, then opens the menu with its
     * page, row and column at zero.
     */
    private void initDisplay( Graphics graphics )
    {                                   
        if ( SharedData.matrixMode )
        {                           
            prepareGraph();
            if ( SharedData.linearSystemMode )
            {                
                SharedData.menuId = 8;
                SharedData.menuSize = 4;
                SharedData.menuLengths[ SharedData.menuId ] = 4;
            }
            else
            {                
                SharedData.menuId = 1;   // expt index
                SharedData.menuSize = 7;   // questions for expt in table 
                SharedData.menuLengths[ SharedData.menuId ] = 7;
            }
        }
        else if ( SharedData.equationMode )
        {            
            SharedData.menuId = 2;  // expt index
            SharedData.menuSize = 3;  // questions for expt in table 
            SharedData.menuLengths[ SharedData.menuId ] = 3;
        }
        else if ( SharedData.statisticsMode )
        {
            SharedData.menuId = 3;  // expt index
            SharedData.menuSize = 9;  // questions for expt in table 
            SharedData.menuLengths[ SharedData.menuId ] = 9;
        }
        else 
        {
            /* Limit number entry expt */
            SharedData.menuId = 0;  // expt index
            SharedData.menuSize = 7;  // questions for expt in table 
            SharedData.menuLengths[ SharedData.menuId ] = 7;
        }  

        wrapLines = false;
        SharedData.menuShown = true;
        SharedData.menuItemCount = 10;
        SharedData.menuPage = 0; 
        drawMenu( graphics );
        SharedData.menuTop = SharedData.defaultMenuTop;
        SharedData.menuPage = 0;   
        SharedData.menuRow = 0;
        SharedData.menuColumn = 0;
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
            currentText = "";

            // Index 0 holds a marker, and the value text runs from index 1 up to the '\f'.
            if ( SharedData.cellTexts[ i ].charAt(1) != '\f' )
            {
                int pos = 1;
                do 
                {
                    currentText = currentText + SharedData.cellTexts[ i ].charAt( pos );
                    pos++;
                }
                while ( SharedData.cellTexts[ i ].charAt( pos ) != '\f' );
            }

            if ( currentText.equals("") )
            {
                SharedData.dataValues[ i ] = Double.NaN;
            }
            else 
            {
                valueCount++;
                try
                {  
                    SharedData.dataValues[ i ] = Double.parseDouble( currentText );            
                }
                catch ( NumberFormatException e )
                {
                    valueCount--;
                    SharedData.dataValues[ i ] = Double.NaN;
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
        
        valuesCollected = true;
        cellIndex2 = 0;
        int i = 0;
        do 
        {
            if ( ! Double.isNaN( SharedData.dataValues[ i ] ) )
            {
                x[ cellIndex2 ] = SharedData.dataValues[ i ];
                cellIndex2++;
            }
        }
        while ( ++i < 498 );
        
        SharedData.tooFewValues = false; 
        plotSamples( graphics, 1, x );        
    }
  
    
    private void drawEditor( Graphics graphics )
    {                           
        SharedData.editorActive = true;
        stepMode = false;        
        pointerDown = false;        
        SharedData.textEditing = false;
        blinkOn = false;
        currentText = SharedData.questionTexts[ MathsCanvas2.selectedIndex ];

        drawStart( graphics );            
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
            graphics.drawString( cursorLabel, 0, 0, Graphics.TOP | Graphics.LEFT );             
            
            graphics.setColor( backgroundColor );
            // Fills the rest of the header row after cursorText with the background colour.
            graphics.fillRect( font.stringWidth( cursorLabel ), 0, getWidth(), font.getHeight() );                                           
            graphics.setColor( 0x000000 );

            anchorPos = 1; // skip the marker at the start of the buffer
            // Draws the first line of textBuffer, up to '\r' or '\f', shifted by this line's
            // scroll offset and clipped to the caret row.
            lineY = lineStarts[ bufferOffset ];
            graphics.setClip( leftMargin, cursorY, getWidth(), font.getHeight() );
              
            if ( SharedData.textBuffer[ anchorPos ] != '\f')
            {
               while ( SharedData.textBuffer[ anchorPos ] != '\r')
               {
                  graphics.drawChar( SharedData.textBuffer[ anchorPos ], lineY, cursorY, Graphics.TOP | Graphics.LEFT );             
                  lineY += font.charWidth( SharedData.textBuffer[ anchorPos ] );
                  anchorPos++;
                  if ( SharedData.textBuffer[ anchorPos ] == '\f' )
                  {
                     break;
                  }  
               }             
            }
            
            needsRedraw = false;
        }
        
        drawFooter( graphics );
        fileChanged = false;
    }

    private void drawBackspace( Graphics graphics )
    {
        // A separator under the cursor is never deleted, so backspace at a field start or a line
        // end does nothing.
        if ( SharedData.textBuffer[ SharedData.cursorIndex ] == '\t')
        {
            return;
        }

        if ( SharedData.textBuffer[ SharedData.cursorIndex ] == '\r')
        {
            return;
        }

        if ( insertMode )
        {
            hideCursor( graphics );
        }

        clearBuffer();
        // Left edge of the character to be deleted. It decides between redrawing the scrolled row
        // and shifting only the tail.
        lineY = cursorX - font.charWidth( SharedData.textBuffer[ SharedData.cursorIndex ]);

        if ( lineY < leftMargin )
        {                            
            // The deleted character starts left of the visible area, so the row is scrolled right
            // by scrollStep and redrawn whole instead of shifting only the tail.
            SharedData.cursorIndex--;
            cellY = SharedData.cursorIndex + 1;
            menuIndex = cursorX;
            caretOffset = cursorY;
            // Removes the character at the old cursor. The tail from the next index through its
            // '\f' is copied to scratch and written back one place earlier. For [m,a,b,c,\f] with
            // cursor 2, the result is [m,a,c,\f] and the cursor is 1.
            cellIndex2 = cellY + 1;
            anchorPos = 0;
            lineY = menuIndex;

            // copy the text after the deleted character
            if ( SharedData.textBuffer[ cellIndex2 ] != '\f')
            {
               do 
               {
                  SharedData.clipboard[ anchorPos ] = SharedData.textBuffer[ cellIndex2 ];
                  anchorPos++;
                  cellIndex2++;
               }
               while ( SharedData.textBuffer[ cellIndex2 ] != '\f');
            }
            
            SharedData.clipboard[ anchorPos ] = SharedData.textBuffer[ cellIndex2 ];
                        
            lineY = menuIndex;
            charIndex = cellY - 1;        
            anchorPos = 0;

            if ( SharedData.clipboard[ 0 ] != '\f')
            {
               do 
               {
                  charIndex++;
                  SharedData.textBuffer[ charIndex ] = SharedData.clipboard[ anchorPos ];
                  anchorPos++;
               }
               while ( SharedData.clipboard[ anchorPos ] != '\f');
            }
            charIndex++;
            SharedData.textBuffer[ charIndex ] = '\f';

            drawX = SharedData.cursorIndex;       
            drawY = caretOffset;       
                        
            lineStarts[ bufferOffset ] += centerX;                            
            graphics.setColor( backgroundColor ); 
            graphics.fillRect( leftMargin, cursorY, getWidth(), font.getHeight() );
            lineY = lineStarts[ bufferOffset ];

            // find the start of the line or field
            anchorPos = SharedData.cursorIndex;
            if ( SharedData.textBuffer[ anchorPos ] != '\r' )
            {
               while ( SharedData.textBuffer[ anchorPos ] != '\t' )
               {                              
                  anchorPos--;
                  if ( SharedData.textBuffer[ anchorPos ] == '\r')
                  {
                     break;
                  }
              }                             
            }

            // charIndex stops on the '\t' or '\r' before the field, so one step forward gives the
            // field's first character. The backward walk needs such a separator somewhere before
            // the cursor, or the index runs below zero.
            anchorPos++;            
            graphics.setClip( leftMargin, cursorY, getWidth(), font.getHeight() );
            
            if ( SharedData.textBuffer[ anchorPos ] != '\f')
            {
               while ( SharedData.textBuffer[ anchorPos ] != '\r' )
               {
                  graphics.setColor( 0x000000 ); 
                  graphics.drawChar( SharedData.textBuffer[ anchorPos ], lineY, cursorY, Graphics.TOP | Graphics.LEFT );             
                  if ( anchorPos == SharedData.cursorIndex )
                  {
                    // The caret goes just after the character now under the cursor, measured from
                    // the scrolled drawX.
                    cursorX = lineY; // before drawing
                    cursorX += font.charWidth( SharedData.textBuffer[ anchorPos ] ); // after drawing                    
                  }
                  
                  lineY += font.charWidth( SharedData.textBuffer[ anchorPos ] );           
                  anchorPos++;
                  
                  if ( SharedData.textBuffer[ anchorPos ] == '\f')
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
            if ( SharedData.textBuffer[ SharedData.cursorIndex ] != '\r' )
            {
                cursorX -= font.charWidth( SharedData.textBuffer[ SharedData.cursorIndex ] );
            }   
            
            SharedData.cursorIndex--;
            cellY = SharedData.cursorIndex + 1;
            menuIndex = cursorX;
            caretOffset = cursorY;                                                       
            lineY = menuIndex;
            anchorPos = cellY;
            graphics.setColor( backgroundColor ); 
            // Clears from the new caret to the right edge so the shortened tail can be drawn over
            // it.
            graphics.fillRect( lineY, cursorY, getWidth(), font.getHeight() );                
                                         
            int pos = cellY;
            cellIndex2 = pos + 1;
            anchorPos = 0;
            lineY = menuIndex;

            if ( SharedData.textBuffer[ cellIndex2 ] != '\f' )
            {
               do 
               {              
                  SharedData.clipboard[ anchorPos ] = SharedData.textBuffer[ cellIndex2 ];
                  anchorPos++;
                  cellIndex2++;
               }
               while ( SharedData.textBuffer[ cellIndex2 ] != '\f' );
            }
            SharedData.clipboard[ anchorPos ] = SharedData.textBuffer[ cellIndex2 ];
            /* insert into buffer from string buffer */
            
            lineY = menuIndex;
            // writeIndex starts one before pos because it is incremented before each write.
            charIndex = pos - 1;        

            anchorPos = 0;          
            if ( SharedData.clipboard[ 0 ] != '\f' )
            {
               do 
               {                
                  charIndex++;
                  SharedData.textBuffer[ charIndex ] = SharedData.clipboard[ anchorPos ];
                  anchorPos++;
               }
               while ( SharedData.clipboard[ anchorPos ] != '\f' );
            }
                        
            charIndex++;
            SharedData.textBuffer[ charIndex ] = '\f';            
                                   
            graphics.setColor( 0, 0, 0 );
            drawY = caretOffset;
            lineY = menuIndex;
            anchorPos = pos;
            lineY = cursorX;
            drawY = cursorY;
            if ( SharedData.textBuffer[ anchorPos ] != '\f')
            {        
               while ( SharedData.textBuffer[ anchorPos ] != '\r')
               {                            
                  graphics.setColor( 0x000000 ); 
                  graphics.drawChar( SharedData.textBuffer[ anchorPos ], lineY, drawY, Graphics.TOP | Graphics.LEFT );                 
                  lineY += font.charWidth( SharedData.textBuffer[ anchorPos ] ); // after drawing
                  anchorPos++;
                  if ( SharedData.textBuffer[ anchorPos ] == '\f')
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
        
        if ( SharedData.matrixMode )
        {            
            render( graphics );  
            return;
        }
              
        if ( SharedData.fittingMode )
        {        
            if ( SharedData.statisticsMode )
            {
               /* Register Question */
               render( graphics );                        
            }
            else if ( SharedData.equationMode )
            {                                
               if ( SharedData.textEditing )
               {
                  drawGraph( graphics, SharedData.questionTypes[ MathsCanvas2.selectedIndex ] );
               }
               else
               {
                  render( graphics );
               }
            }
            else if ( SharedData.textEditing )
            {                
                drawGraph( graphics, SharedData.questionTypes[ MathsCanvas2.selectedIndex ] );                
            }
            else 
            {
                render( graphics );
            }
        }
        else if ( SharedData.statisticsMode )
        {
            /* Register Question */
            render( graphics ); 
        }
    }
   
                
    private void drawHeader2( Graphics graphics )
    {
        // Text starts at the left edge, and the whole screen is cleared to white before the hint
        // is drawn.
        leftMargin = 0; 
        graphics.setColor( 0xffffff );
        graphics.fillRect( 0, 0, SharedData.screenWidth, SharedData.screenHeight );
        TextRenderer.drawText( graphics, currentText, "", 0 );
        startY = font.getHeight();
    }
  
    /**
     * Fills all 4000 scratch slots, so scratchBuffer must be at least that long. Each copy still
     * writes its own '\f' and does not rely on this fill.
     */
    private void clearBuffer()
    {
        anchorPos = 0;
        do 
        {
            SharedData.clipboard[ anchorPos ] = '0';
            anchorPos++;
        }
        while ( anchorPos < 4000 );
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

        if ( fileChanged )
        {
            return;
        }

        if ( SharedData.fittingMode )
        {
            // While the table experiment auto-advances, keys are not drawn unless editing with the
            // cursor shown.
            if ( SharedData.equationMode 
              && autoAdvance 
              && ( ( cursorHidden == true) || ( ! editMode ) )
               ) 
            {            
                // when flashing do not draw cursor            
                return;
            }

            if ( animating || drawn || confirmed )
            {
                return;
            }

            // draw cursor just below select entry box
            if ( SharedData.textEditing == false )
            {            
                // Once the highlight box has been drawn, later calls only redraw the cell text.
                if ( SharedData.cellHighlighted )
                {
                     drawCellText( graphics, colIndex2, dataColumn );
                     return;
                }

                graphics.setColor( 0xd3dcff );
                graphics.drawRect( cellLeft, cursorY, cellRight - cellLeft, font.getHeight() );            
            
                cursorX = SharedData.cellOffsets[ cellIndex ] + cellLeft;
                SharedData.cellHighlighted = true;
                drawCellText( graphics, colIndex2, dataColumn );
                return;                
            }
        }
        
        // In plain data entry outside the editor, table and question modes, a key is inserted only
        // while the buffer is empty. Any text already there ends the call.
        if ( SharedData.textEditing == true && SharedData.fittingMode == false  && SharedData.equationMode == false && SharedData.editorActive == false  ) 
        {
            bufferLen = 1;    
            int length = 0;
            
            if ( SharedData.textBuffer[ bufferLen ] != '\f' )
            {
                do 
                {   
                    length++;
                    bufferLen++;
                }
                while ( SharedData.textBuffer[ bufferLen ] != '\f' );
            }

            if ( length > 0 )
            {
                return;
            }
        }
        
        keyCode = 101010;
        resultShown = true;
        
        menuIndex = cursorX;
        caretOffset = cursorY; 
        
        clearBuffer();
        bufferLen = SharedData.cursorIndex;
        bufferLen++;
        cellY = bufferLen;
        // Scratch holds the typed key, then the old tail and its '\f'. Writing it back from
        // insertPos shifts the tail one place right. For [m,a,\f] with cursor 1 and ch 'b', the
        // buffer becomes [m,a,b,\f] and insertedIndex is 2.
        SharedData.clipboard[ 0 ] = currentChar;

        // stuff after the cursor goes after the key pressed
        anchorPos = 1;
        if ( SharedData.textBuffer[ bufferLen ] != '\f')
        {
           do 
           {
               SharedData.clipboard[ anchorPos ] = SharedData.textBuffer[ bufferLen ];
               anchorPos++;
               bufferLen++;
           }
           while ( SharedData.textBuffer[ bufferLen ] != '\f');
        }

        SharedData.clipboard[ anchorPos ] = SharedData.textBuffer[ bufferLen ];               

        // insert into buffer 
        lineY = menuIndex;
        charIndex = cellY;
        SharedData.clipboard[ 0 ] = currentChar; // insert keypressed into buffer 
        anchorPos = 0;        
        // A typed '\r' is written directly and scratch[0] is skipped, so the loop below copies
        // only the tail. insertedIndex still names the new '\r'.
        if ( SharedData.clipboard[ anchorPos ] == '\r')
        {
            SharedData.cursorIndex++;
            lineY = 0;            
            anchorPos = 1;
            SharedData.textBuffer[ charIndex ] = '\r';
            charIndex++;
            SharedData.insertedIndex = cellY;
        }

        if ( SharedData.clipboard[ anchorPos ] != '\f')
        {
           do 
           {
              if ( SharedData.clipboard[ anchorPos ] == '\r')
              {
                 SharedData.textBuffer[ charIndex ] = '\r';
                 lineY = 0;            
              }
              else
              {
                 SharedData.textBuffer[ charIndex ] = SharedData.clipboard[ anchorPos ];
              }
              if ( anchorPos == 0 )
              {
                 // insertedIndex always ends as the old cursor plus one, whichever branch wrote
                 // the key.
                 SharedData.insertedIndex = charIndex;
              }
              charIndex++;
              anchorPos++;
           }
           while ( SharedData.clipboard[ anchorPos ] != '\f');                                         
        }                    
                                
        SharedData.textBuffer[ charIndex ] = '\f'; // add terminator                   
                          
        graphics.setFont( font );
                
        drawY = caretOffset;
        lineY = menuIndex;
        anchorPos = SharedData.insertedIndex;
        drawX = anchorPos;
        cellIndex2 = cursorY;
        // Right edge of the new character. Past the screen width the row scrolls left by
        // scrollStep and is redrawn from the start of its field.
        textHeight = cursorX + font.charWidth( SharedData.textBuffer[ anchorPos ] );
        
        if ( textHeight > getWidth() )
        {
            lineStarts[ bufferOffset ] -= centerX;                                  
            
            graphics.setColor( backgroundColor ); 
            graphics.fillRect( leftMargin, cursorY, getWidth(), font.getHeight() );

            // find the start of the line or field
            if ( SharedData.textBuffer[ anchorPos ] != '\r')
            {
               while ( SharedData.textBuffer[ anchorPos ] != '\t' )
               {
                  anchorPos--;
                  if ( SharedData.textBuffer[ anchorPos ] == '\r')
                  {
                     break;
                  }                                                                                   
               }
            }
            
            anchorPos++;            
            lineY = lineStarts[ bufferOffset ];
            cursorX = lineY; 
            graphics.setClip( leftMargin, cursorY, getWidth(), font.getHeight() );
            
            if ( SharedData.textBuffer[ anchorPos ] != '\f' )
            {
               while ( SharedData.textBuffer[ anchorPos ] != '\r' )
               {
                  graphics.setColor( 0 ); 
                  graphics.drawChar( SharedData.textBuffer[ anchorPos ], lineY, cursorY, Graphics.TOP | Graphics.LEFT );             
                  if ( anchorPos == SharedData.insertedIndex )
                  {
                     // caret drawn as next character                          
                     resultShown = true;                                                                                      
                     digitIndex = 0;  
                     // The cursor advances only when the redraw reaches the inserted character,
                     // and the caret lands just after it.
                     SharedData.cursorIndex++;
                     cursorX = lineY + font.charWidth( SharedData.textBuffer[ anchorPos ] );
                     caretOffset = cursorY;
                     menuIndex = cursorX;
                  }
                  
                  lineY += font.charWidth( SharedData.textBuffer[ anchorPos ] );           
                  anchorPos++;
                  
                  if ( SharedData.textBuffer[ anchorPos ] == '\f')
                  {
                      break;
                  }                  
               }
            }
        }
        else 
        {            
            graphics.setColor( backgroundColor ); 
            graphics.fillRect( cursorX, cursorY, getWidth(), font.getHeight() );
            if ( resultShown ) 
            {
               graphics.setColor( 0x000000 ); 
               graphics.drawChar( SharedData.textBuffer[ anchorPos ], cursorX, cursorY, Graphics.TOP | Graphics.LEFT );             
               digitIndex = 0;     
               SharedData.cursorIndex++;  
               cursorX += font.charWidth( SharedData.textBuffer[ anchorPos ] );                                
            }
            else 
            {
               // draw character in reverse video
               graphics.setGrayScale( 0 );
               graphics.fillRect( cursorX, cursorY, font.charWidth( SharedData.textBuffer[ anchorPos ] ), font.getHeight() );
               graphics.setColor( 0x00ffffff );
               graphics.drawChar( SharedData.textBuffer[ anchorPos ], cursorX, cursorY, Graphics.TOP | Graphics.LEFT );             
               graphics.setColor( 0x00000000 );                
            }
                                                                                                                                                                       
            graphics.setColor( 0x000000 ); 
            // drawX started at caretX, so this is the new character's right edge. For caretX 40
            // and a 6-pixel character, the tail is drawn from 46.
            lineY += font.charWidth( SharedData.textBuffer[ anchorPos ] ); // after drawing                
            
            anchorPos++;
            // A '\r' right after the new character means nothing else on this row needs drawing.
            if ( SharedData.textBuffer[ anchorPos ] != '\r')
            {
               while ( SharedData.textBuffer[ anchorPos ] != '\f' )
               {
                  graphics.setColor( 0x000000 ); 
                  graphics.drawChar( SharedData.textBuffer[ anchorPos ], lineY, cursorY, Graphics.TOP | Graphics.LEFT );             
                  lineY += font.charWidth( SharedData.textBuffer[ anchorPos ] );           
                  anchorPos++;
                  if ( SharedData.textBuffer[ anchorPos ] == '\r')
                  {
                      break;
                  }
               }
            }            
        }    
    }

    // Inserts currentChar into the text of a grid cell and redraws the cell.
    private void drawCellText(Graphics graphics, int row, int col) {
        // Cell bounds come from baseRow, not the row argument, and cellRight is always cellLeft +
        // cellWidth. Example: cellWidth 40, baseRow 2 and originX 5 give 85..125.
        this.cellLeft = this.cellWidth * this.baseRow + this.originX;
        this.cellRight = this.cellWidth + this.baseRow * this.cellWidth + this.originX;
        int pos =    0;

        // bodyOffset acts as the row stride, and the +1 keeps slot 0 unused for non-negative row
        // and col.
        cellIndex = col + this.bodyOffset * row + 1;
        this.charIndex = 0;
      // Each cell string has a lead character at index 0 and ends in '\f'. lengths holds the index
      // of the character left of the caret. This copies indices 0..lengths into SharedData.chars,
      // which serves as the work buffer.
      while (pos <= SharedData.lengths[cellIndex] && SharedData.cellTexts[cellIndex].charAt(pos) != '\f') {
          SharedData.textBuffer[this.charIndex] = SharedData.cellTexts[cellIndex].charAt(this.charIndex);
          pos = ++this.charIndex;
      }
      // The new character goes right after the caret. Example: "x12\f" with lengths 1 and '5'
      // becomes "x152\f", and lengths ends at 2.
      SharedData.textBuffer[this.charIndex] = this.currentChar;
      this.bufferLen = this.charIndex;
      this.charCase++;

      // Copies the rest shifted by one. When the caret was at the end, only the index advances, so
      // the '\f' lands after the new character.
      if (SharedData.cellTexts[cellIndex].charAt(this.bufferLen) != '\f') {
          this.charIndex++;
          if (SharedData.cellTexts[cellIndex].charAt(this.bufferLen) != '\f') {
              do {
                  SharedData.textBuffer[this.charIndex] = SharedData.cellTexts[cellIndex].charAt(this.bufferLen);
                  this.charIndex++;
                  this.bufferLen++;
              } while (SharedData.cellTexts[cellIndex].charAt(this.bufferLen) != '\f');

          }

      } else {
          this.charIndex++;
      }

      SharedData.textBuffer[this.charIndex] = '\f';
      this.charIndex =   0;
      // Rebuilds the string from the buffer. The '\f' is appended separately because the loop
      // stops before it.
      SharedData.cellTexts[cellIndex] = "";
      if (SharedData.textBuffer[this.charIndex] != '\f') {
          do {
              String[] lines = SharedData.cellTexts;
              lines[cellIndex] = new StringBuffer().append(lines[cellIndex]).append(SharedData.textBuffer[this.charIndex]).toString();
              this.charIndex++;

          } while (SharedData.textBuffer[this.charIndex] != '\f');

      }

      String[] lines2 = SharedData.cellTexts;
      lines2[cellIndex] = new StringBuffer().append(lines2[cellIndex]).append('\f').toString();
      char ch = this.currentChar;
      // offsets is the caret's on-screen distance from cellLeft, already including any shift. This
      // tests whether the new glyph would cross the right edge.
      boolean flag = SharedData.offsets[cellIndex] + this.cellLeft + font.charWidth(ch) > this.cellRight;
      if (!flag) {
          this.drawX = SharedData.offsets[cellIndex] + this.cellLeft;
          graphics.setColor(0xFFFFFF);
          // Only the span from the old caret to the cell edge is cleared, since text left of it is
          // unchanged.
          graphics.fillRect(this.drawX, this.cursorY + 1, this.cellRight - this.drawX, font.getHeight() - 1);
          // lengths is not yet incremented, so this index is the inserted character.
          this.charIndex = SharedData.lengths[cellIndex] + 1;
          // Clips to the cell interior so glyphs past the edge are cut. The clip is still set when
          // the method returns.
          graphics.setClip(this.cellLeft + 1, this.cursorY, (this.cellRight - this.cellLeft) - 1, font.getHeight());
          graphics.setColor(0);
          if (SharedData.cellTexts[cellIndex].charAt(this.charIndex) != '\f') {
              do {
                  graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(this.charIndex), this.drawX, this.cursorY + 1, 20);

                  this.drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(this.charIndex));
                  this.charIndex++;

              } while (SharedData.cellTexts[cellIndex].charAt(this.charIndex) != '\f');

          }

          SharedData.offsets[cellIndex] = SharedData.offsets[cellIndex] + font.charWidth(this.currentChar);
          this.cursorX = SharedData.offsets[cellIndex] + this.cellLeft;
      } else {
          // Text no longer fits: shift it left by half a cell and redraw
          SharedData.shifts[cellIndex] = SharedData.shifts[cellIndex] - ((this.cellRight - this.cellLeft) / 2);
          graphics.setColor(0xFFFFFF);
          // The whole cell is cleared because every glyph moves. Index 0 is skipped when
          // redrawing.
          graphics.fillRect(this.cellLeft + 1, this.cursorY + 1, (this.cellRight - this.cellLeft) - 1, font.getHeight() - 1);
          graphics.setClip(this.cellLeft + 1, this.cursorY, (this.cellRight - this.cellLeft) - 1, font.getHeight());
          this.drawX = SharedData.shifts[cellIndex] + this.cellLeft;
          graphics.setColor(0);
          this.charIndex = 1;
          if (SharedData.cellTexts[cellIndex].charAt(this.charIndex) != '\f') {
              do {
                  graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(this.charIndex), this.drawX, this.cursorY + 1, 20);
                  // Matches the inserted character, whose right edge becomes the new caret.
                  if (SharedData.lengths[cellIndex] == this.charIndex - 1) {
                      this.cursorX = this.drawX + font.charWidth(SharedData.cellTexts[cellIndex].charAt(this.charIndex));
                      SharedData.offsets[cellIndex] = this.cursorX - this.cellLeft;
                  }

                  this.drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(this.charIndex));
                  this.charIndex++;

              } while (SharedData.cellTexts[cellIndex].charAt(this.charIndex) != '\f');

          }

      }

      // Done last so both branches above see the pre-insert caret index.
      SharedData.lengths[cellIndex]++;
  }


    /**
     * Fills the image's box first so transparent pixels show fillColor. Anchor 20 is TOP|LEFT.
     */
    private static void drawImageBackground(Graphics graphics, Image image, int x, int y, int fillColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, image.getWidth(), image.getHeight());
        graphics.drawImage(image, x, y, 20);
    }


    /**
     * drawCursor runs only while answerCorrect is set, before any cursor state changes.
     * caretOffset restarts for each new character.
     */
    private void insertChar(Graphics graphics, char ch) {
        this.digitIndex = 0;
        this.currentChar = ch;
        if (this.answerCorrect) {
            drawCursor(graphics);
        }
        drawCursor2(graphics);

        this.resultShown = false;
    }

    // Moves the text cursor one character left, scrolling the line if needed.
    private void moveCursorLeft(Graphics graphics) {
        // SharedData.chars holds the text with '\t' before the first character, '\r' between lines
        // and '\f' after the last. pos indexes the character left of the caret, so '\t' here means
        // the caret is at the very start.
        boolean flag = SharedData.textBuffer[SharedData.cursorIndex] == '\t';
        if (flag) {
            return;
        }
        boolean flag1 = this.answerCorrect;
        if (flag1) {
            drawCursor(graphics);
        }
        // A '\r' at the old position means the caret is already at the line start. The step is
        // undone, so the caret never crosses lines sideways.
        SharedData.cursorIndex--;
        boolean flag2 = SharedData.textBuffer[SharedData.cursorIndex + 1] == '\r';
        if (flag2) {
            SharedData.cursorIndex++;
            return;
        }

        // Subtracts the width of the character just stepped over.
        this.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);

        // Past the left margin, the line shifts right by centerX and is repainted on the highlight
        // colour.
        boolean flag3 = this.cursorX < this.leftMargin;
        if (flag3) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(this.leftMargin, this.cursorY, getWidth(), font.getHeight());
            int[] array3 = this.lineStarts;
            int[] array4 = this.lineStarts;
            int index5 = this.bufferOffset;
            array3[index5] = array4[index5] + this.centerX;
            this.drawX = lineStarts[this.bufferOffset];
            this.cellIndex2 = SharedData.cursorIndex;
            // Walks back to the line's separator, then steps one forward to its first character.
            for (boolean flag4 = SharedData.textBuffer[this.cellIndex2] != '\r'; flag4 && (SharedData.textBuffer[this.cellIndex2] != '\t');) {
                this.cellIndex2--;
                flag4 = SharedData.textBuffer[this.cellIndex2] != '\r';
            }
            this.cellIndex2++;
            // This clip stays on the line after the method returns.
            graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font.getHeight());

            boolean flag5 = SharedData.textBuffer[this.cellIndex2] != '\f' && SharedData.textBuffer[this.cellIndex2] != '\r';
            while (flag5) {
                graphics.setColor(0);
                graphics.drawChar(SharedData.textBuffer[this.cellIndex2], this.drawX, this.cursorY, 20);
                // The caret lands right after the character at pos.
                boolean flag6 = this.cellIndex2 == SharedData.cursorIndex;
                if (flag6) {
                    this.cursorX = this.drawX;
                    this.cursorX += font.charWidth(SharedData.textBuffer[this.cellIndex2]);
                }
                this.drawX += font.charWidth(SharedData.textBuffer[this.cellIndex2]);
                this.cellIndex2++;
                flag5 = SharedData.textBuffer[this.cellIndex2] != '\f' && SharedData.textBuffer[this.cellIndex2] != '\r';
            }
        }
    }

    // Moves the cursor inside the current grid cell one character right.
    private void moveCellCursorRight(Graphics graphics) {
        this.cellRight = this.cellWidth + this.baseRow * this.cellWidth + this.originX;
        this.cellLeft = this.cellWidth * this.baseRow + this.originX;

        // Same cell numbering as drawCellText, using column and colIndex2.
        cellIndex = this.dataColumn + this.colIndex2 * this.bodyOffset + 1;
        this.charIndex = SharedData.lengths[cellIndex];

        // Moves only when a character follows the caret. At the end nothing is redrawn and
        // drawCursor is not called.
        if (SharedData.cellTexts[cellIndex].charAt(this.charIndex + 1) != '\f') {

            SharedData.lengths[cellIndex]++;
            SharedData.offsets[cellIndex] = SharedData.offsets[cellIndex] + font.charWidth(SharedData.cellTexts[cellIndex].charAt(SharedData.lengths[cellIndex]));

            this.drawX = this.cellLeft + SharedData.offsets[cellIndex];
            // drawCursor runs after offsets changes but before cursorX does.
            if (this.answerCorrect) {
                drawCursor(graphics);
            }

            // If the caret would sit on or past the right edge, the text moves left by half a cell
            // (20 px for a 40 px cell) and is fully redrawn.
            if (this.drawX >= this.cellRight) {

                SharedData.shifts[cellIndex] = SharedData.shifts[cellIndex] - ((this.cellRight - this.cellLeft) / 2);
                graphics.setColor(0xFFFFFF);
                graphics.fillRect(this.cellLeft + 1, this.cursorY + 1, (this.cellRight - this.cellLeft) - 1, font.getHeight() - 1);
                graphics.setClip(this.cellLeft + 1, this.cursorY, (this.cellRight - this.cellLeft) - 1, font.getHeight());
                this.drawX = this.cellLeft + SharedData.shifts[cellIndex];
                graphics.setColor(0);
                this.charIndex = 1;
                if (SharedData.cellTexts[cellIndex].charAt(this.charIndex) != '\f') {
                    do {
                        graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(this.charIndex), this.drawX, this.cursorY + 1, 20);

                        // lengths is already incremented here, hence no -1 as in drawCellText.
                        if (SharedData.lengths[cellIndex] == this.charIndex) {
                            this.cursorX = this.drawX + font.charWidth(SharedData.cellTexts[cellIndex].charAt(this.charIndex));
                            SharedData.offsets[cellIndex] = this.cursorX - this.cellLeft;
                        }
                        this.drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(this.charIndex));
                        this.charIndex++;

                    } while (SharedData.cellTexts[cellIndex].charAt(this.charIndex) != '\f');
                }
            } else {
                this.cursorX = this.cellLeft + SharedData.offsets[cellIndex];
            }
        }
    }

    // Moves the text cursor one character right, scrolling the line if needed.
    private void moveCursorRight(Graphics graphics) {
        boolean flag2;
        // A '\f' after pos means the caret is at the end of the text.
        boolean flag = (SharedData.textBuffer[SharedData.cursorIndex + 1] != '\f') ;
        if (!flag) {
            return;
        }

        boolean flag1 = this.answerCorrect;
        if (flag1) {
            drawCursor(graphics);
        }

        SharedData.cursorIndex=(SharedData.cursorIndex+1);

        // Landing on '\r' means the caret was at the line end, so the step is undone.
        flag2 = (SharedData.textBuffer[SharedData.cursorIndex] == '\r');
        if (flag2) {
            SharedData.cursorIndex--;
            return;
        }


        // Right edge of the character about to be passed. Beyond rightMargin the line scrolls left
        // by centerX.
        this.drawX = this.cursorX + font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
        if (this.drawX > this.screenWidth) {
            graphics.setColor(this.backgroundColor);
            graphics.fillRect(this.leftMargin, this.cursorY, getWidth(), font.getHeight());
            int[] array3 = this.lineStarts;
            int[] array4 = this.lineStarts;
            int index5 = this.bufferOffset;
            array3[index5] = array4[index5] - this.centerX;

            this.drawX = this.lineStarts[this.bufferOffset];
            this.cellIndex2 = SharedData.cursorIndex;

            for (boolean flag4 = SharedData.textBuffer[this.cellIndex2] != '\r'; flag4 && (SharedData.textBuffer[this.cellIndex2] != '\t');) {
                this.cellIndex2--;
                flag4 = SharedData.textBuffer[this.cellIndex2] != '\r';

            }

            this.cellIndex2++;
            graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font.getHeight());


            boolean flag5 = SharedData.textBuffer[this.cellIndex2] != '\f' && SharedData.textBuffer[this.cellIndex2] != '\r';
            while (flag5) {
                graphics.setColor(0);

                graphics.drawChar(SharedData.textBuffer[this.cellIndex2], this.drawX, this.cursorY, 20);
                boolean flag6 = this.cellIndex2 == SharedData.cursorIndex;
                if (flag6) {
                    this.cursorX = this.drawX;
                    this.cursorX += font.charWidth(SharedData.textBuffer[this.cellIndex2]);
                }

                this.drawX += font.charWidth(SharedData.textBuffer[this.cellIndex2]);
               this.cellIndex2++;
                flag5 = SharedData.textBuffer[this.cellIndex2] != '\f' && SharedData.textBuffer[this.cellIndex2] != '\r';
            }
        } else {
            // Example: a caret at 40 passing a 6 px glyph ends at 46.
            this.cursorX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
        }



    }

    // Moves the cursor to the previous line, redrawing the left line and scrolling when needed.
    private void moveCursorUp(Graphics graphics, Font font2) {
        // Stores this line's column so moving back onto it restores the caret there.
        this.menuIndex = this.countCharsOnLine(SharedData.cursorIndex);
        this.textLength = this.lineStarts[this.bufferOffset];
        this.cellStates[this.bufferOffset] = this.menuIndex;

        if (this.answerCorrect) {
            drawCursor(graphics);
        }

        // Keeps the caret index, since the scans below move pos.
        this.gridBottom = SharedData.cursorIndex;

        while (SharedData.textBuffer[SharedData.cursorIndex] != '\t' && SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            SharedData.cursorIndex--;
        }

        // On the first line there is nowhere to go. Any horizontal scroll is undone and the caret
        // goes to leftMargin, with pos left on the '\t'.
        if (SharedData.textBuffer[SharedData.cursorIndex] == '\t') {
            this.cursorX = this.leftMargin;
            if (this.lineStarts[this.bufferOffset] != this.cursorX) {
                this.lineStarts[this.bufferOffset] = this.cursorX;
                this.anchorPos = SharedData.cursorIndex;
                this.cellY = this.cursorY;
                drawCurrentLine(graphics);
            }
            return;
        }

        // Redraw the line being left from its start
        graphics.setColor(0xFFFFFF);
        // White replaces the highlight on the line being left, starting one pixel left of
        // leftMargin.
        graphics.fillRect(this.leftMargin - 1, this.cursorY, getWidth(), font2.getHeight());
        graphics.setColor(0);
        SharedData.cursorIndex = this.gridBottom;
        while (SharedData.textBuffer[SharedData.cursorIndex] != '\t' && SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            SharedData.cursorIndex--;
        }
        SharedData.cursorIndex++;
        this.charIndex = this.lineStarts[this.bufferOffset];
        graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font2.getHeight());
        while (SharedData.textBuffer[SharedData.cursorIndex] != '\f' && SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            graphics.drawChar(SharedData.textBuffer[SharedData.cursorIndex], this.charIndex, this.cursorY, 20);
            this.charIndex += font2.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
            SharedData.cursorIndex++;
        }

        // Rows are font height plus lineGap apart.
        this.cursorY -= font2.getHeight() + SharedData.lineGap;
        // Above the text area, the caret stays on the top row, and the view is repainted only if
        // canScroll.
        if (this.cursorY < this.startY) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            SharedData.cursorIndex = this.gridBottom;
            if (this.blinkOn) {
                graphics.setColor(0xFFFFFF);
                // Clears from startY down to one font height above the bottom, leaving that strip
                // untouched.
                graphics.fillRect(0, this.startY, getWidth(), getHeight() - font.getHeight() - this.startY);
                this.charIndex = SharedData.cursorIndex;
                while (SharedData.textBuffer[this.charIndex] != '\r' && SharedData.textBuffer[this.charIndex] != '\t') {
                    this.charIndex--;
                }
                // Always true here, since the line being left starts with '\r'. The scan then
                // finds the previous line's first character.
                if (SharedData.textBuffer[this.charIndex] != '\t') {
                    // Find the start of the previous line
                    this.charIndex--;
                    while (SharedData.textBuffer[this.charIndex] != '\r' && SharedData.textBuffer[this.charIndex] != '\t') {
                        this.charIndex--;
                    }
                    this.charIndex++;
                    this.cursorRow = this.charIndex;
                    if (!this.autoAdvance) {
                        // Draw the line numbers of the visible rows
                        this.charIndex = this.bufferOffset - 1;
                        this.bufferLen = 0;
                        this.cellY = this.startY;
                        if (this.charIndex <= this.lastVisibleLine + 1) {
                            while (this.cellY < SharedData.lastLine) {
                                graphics.setColor(0);
                                graphics.drawString(new StringBuffer().append(Integer.toString(this.charIndex + 1))
                                        .append(".").toString(), 0, this.startY + this.bufferLen * (font.getHeight() + SharedData.lineGap), 20);
                                graphics.setColor(0xFFFFFF);
                                graphics.fillRect(this.leftMargin, this.startY + this.bufferLen * (font.getHeight() + SharedData.lineGap), getWidth(),
                                        font.getHeight());
                                this.charIndex++;
                                this.bufferLen++;
                                this.cellY = this.startY + this.bufferLen * (font.getHeight() + SharedData.lineGap);
                                if (this.charIndex > this.lastVisibleLine + 1) {
                                    break;
                                }
                            }
                        }
                    }
                    drawTextLines(graphics);
                }
            }
            this.cursorY = this.startY;
            this.bufferOffset--;
            // pos lands on the remembered column of the new line. cursorX adds the widths from pos
            // back to the separator, so column 0 leaves it at lineStarts. Example: lineStarts 2
            // with pos on the 'b' of "ab" (5 and 6 px wide) gives 13.
            SharedData.cursorIndex = findLineStart(this.bufferOffset) + this.cellStates[this.bufferOffset];
            this.textLength = this.lineStarts[this.bufferOffset];
            int scan = SharedData.cursorIndex;
            while (SharedData.textBuffer[scan] != '\r' && SharedData.textBuffer[scan] != '\t') {
                this.textLength += font2.charWidth(SharedData.textBuffer[scan]);
                scan--;
            }
            this.cursorX = this.textLength;
            return;
        }

        this.bufferOffset--;
        this.textLength = this.lineStarts[this.bufferOffset];
        SharedData.cursorIndex = findLineStart(this.bufferOffset) + this.cellStates[this.bufferOffset];
        int scan = SharedData.cursorIndex;
        while (SharedData.textBuffer[scan] != '\r' && SharedData.textBuffer[scan] != '\t') {
            this.textLength += font2.charWidth(SharedData.textBuffer[scan]);
            scan--;
        }
        this.cursorX = this.textLength;

        // Redraw the new current line with the highlight background
        this.bufferLen = SharedData.cursorIndex;
        while (SharedData.textBuffer[this.bufferLen] != '\t' && SharedData.textBuffer[this.bufferLen] != '\r') {
            this.bufferLen--;
        }
        this.bufferLen++;
        this.charIndex = this.lineStarts[this.bufferOffset];
        graphics.setClip(this.leftMargin, this.cursorY, getWidth(), font2.getHeight());
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(this.leftMargin, this.cursorY, getWidth(), font2.getHeight());
        graphics.setColor(0);
        while (SharedData.textBuffer[this.bufferLen] != '\f' && SharedData.textBuffer[this.bufferLen] != '\r') {
            graphics.drawChar(SharedData.textBuffer[this.bufferLen], this.charIndex, this.cursorY, 20);
            this.charIndex += font2.charWidth(SharedData.textBuffer[this.bufferLen]);
            this.bufferLen++;
        }
        // The clip is reset to the full canvas only on this path.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }


    /**
     * Like moveCursorUp, but it repaints neither the line left nor the new line. On scrolling it
     * draws from topLinePos at caretX without clearing, with rows one font height apart and no
     * lineGap.
     */
    private void moveUpQuick(Graphics graphics, Font font2) {
        this.menuIndex = this.countCharsOnLine(SharedData.cursorIndex);
        this.textLength = this.lineStarts[this.bufferOffset];
        this.cellStates[this.bufferOffset] = this.menuIndex;

        if (this.answerCorrect) {
            drawCursor(graphics);
        }

        this.gridBottom = SharedData.cursorIndex;

        while (SharedData.textBuffer[SharedData.cursorIndex] != '\t' && SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            SharedData.cursorIndex--;
        }

        if (SharedData.textBuffer[SharedData.cursorIndex] == '\t') {
            this.cursorX = this.leftMargin;
            if (this.lineStarts[this.bufferOffset] != this.cursorX) {
                this.lineStarts[this.bufferOffset] = this.cursorX;
                this.anchorPos = SharedData.cursorIndex;
                this.cellY = this.cursorY;
                drawCurrentLine(graphics);
            }
        } else {
            this.cursorY -= font2.getHeight() + SharedData.lineGap;
            if (this.cursorY < this.startY) {

                this.cellY = this.startY;
                this.drawX = this.caretX;
                this.cellIndex2 = this.resultCount;
                graphics.setColor(0);
                // Nothing is drawn when the text from topLinePos is empty.
                if (SharedData.textBuffer[this.cellIndex2] != '\f') {
                    while (this.cellY <= SharedData.lastLine) {
                        if (SharedData.textBuffer[this.cellIndex2] != '\f') {
                            // Draws one line. An empty line draws nothing, and its '\r' is skipped
                            // below.
                            while (SharedData.textBuffer[this.cellIndex2] != '\r') {
                                graphics.drawChar(SharedData.textBuffer[this.cellIndex2], this.drawX, this.cellY, 20);

                                this.drawX += font.charWidth(SharedData.textBuffer[this.cellIndex2]);
                                this.cellIndex2++;
                                if (SharedData.textBuffer[this.cellIndex2] == '\f') {
                                    break;
                                }
                            }
                        }
                        if (SharedData.textBuffer[this.cellIndex2] == '\f') {
                            break;
                        }
                        this.drawX = this.caretX;
                        this.cellIndex2++;
                        this.cellY += font.getHeight();
                        if (SharedData.textBuffer[this.cellIndex2] == '\f') {
                            break;
                        }
                    }
                }
                this.cursorY = this.startY;
            }

            this.bufferOffset--;

            this.textLength = this.lineStarts[this.bufferOffset];
            SharedData.cursorIndex = findLineStart(this.bufferOffset);
             SharedData.cursorIndex +=   this.cellStates[this.bufferOffset];



            // Unlike moveCursorUp, this walks pos itself back while summing widths, so pos
            // finishes on the line's separator.
            if (SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
                while (SharedData.textBuffer[SharedData.cursorIndex] != '\t') {
                    this.textLength += font2.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                    SharedData.cursorIndex--;
                            if (SharedData.textBuffer[SharedData.cursorIndex] == '\r') {
                                break;
                            }
                }
            }
                this.cursorX = this.textLength;


    }
    }

   /**
    * Moves the cursor down one row and repaints. The old row is redrawn plain, and the new row is
    * redrawn with the lineColor highlight. If no '\r' follows the cursor, it is already on the
    * last line and nothing but the cursor bookkeeping changes.
    */
   private void drawWrappedLine(Graphics g, Font lineFont) {
      // Remember how far into this line the cursor is, so returning to this line (see the lookup
      // after lineNumber++) restores the same column. lineLengths and lineStartXs hold 200 lines,
      // so lineNumber must stay below 200.
      centerX = countCharsOnLine(SharedData.cursorIndex);
      textLength = lineStarts[bufferOffset];
      cellStates[bufferOffset] = centerX;
      if (answerCorrect) {
         drawCursor(g);
      }

      gridBottom = SharedData.cursorIndex;
      boolean stepped = false;
      // When the cursor sits on the '\r' itself, step past it so the forward search does not stop
      // at once on that same break.
      if (SharedData.textBuffer[gridBottom] == '\r') {
         SharedData.cursorIndex++;
         stepped = true;
      }

      int end = SharedData.cursorIndex;
      if (SharedData.textBuffer[end] != '\f') {
         while (SharedData.textBuffer[end] != '\r') {
            end++;
            if (SharedData.textBuffer[end] == '\f') {
               break;
            }
         }
      }

      if (SharedData.textBuffer[end] == '\f') {
         // Last line: undo the step so the cursor stays where it was.
         if (stepped) {
            SharedData.cursorIndex--;
         }
      } else {
         // repaint the finished line without highlight
         g.setColor(16777215);
         // The fill starts one pixel left of textLeft so the left edge of the highlight is covered
         // too.
         g.fillRect(leftMargin - 1, cursorY, getWidth(), lineFont.getHeight());
         g.setColor(0);
         SharedData.cursorIndex = gridBottom;

         // Walk back to the '\t' or '\r' that opens the current line; the increment below lands on
         // its first character.
         while (SharedData.textBuffer[SharedData.cursorIndex] != '\t' & SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            SharedData.cursorIndex--;
         }

         SharedData.cursorIndex++;
         charIndex = lineStarts[bufferOffset];
         // Clip to this row so a long line cannot spill into the rows above or below.
         g.setClip(leftMargin, cursorY, getWidth(), lineFont.getHeight());

         while (SharedData.textBuffer[SharedData.cursorIndex] != '\f' & SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            g.drawChar(SharedData.textBuffer[SharedData.cursorIndex], charIndex, cursorY, 20);
            charIndex += lineFont.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
            SharedData.cursorIndex++;
         }

         SharedData.cursorIndex = end;
         SharedData.cursorIndex++;
         bottomLimit = SharedData.cursorIndex;
         cursorY += lineFont.getHeight() + SharedData.lineGap;
         bufferOffset++;
         textLength = lineStarts[bufferOffset];
         // A line's stored count puts the cursor back at that column. A line never visited still
         // holds 0, so the cursor lands at findLineStart.
         SharedData.cursorIndex = findLineStart(bufferOffset);
         SharedData.cursorIndex = SharedData.cursorIndex + cellStates[bufferOffset];
         // The new row lies below the text area, so the view has to scroll by one line.
         if (cursorY > SharedData.textBottom) {
            g.setClip(0, 0, getWidth(), getHeight());
            if (blinkOn) {
               // move past the line the view is scrolled to
               charIndex = cursorRow;

               // Skip to the end of the top visible line; if that is '\f' there is nothing further
               // to scroll to.
               for (; SharedData.textBuffer[charIndex] != '\r' && SharedData.textBuffer[charIndex] != '\f'; charIndex++) {
               }

               if (SharedData.textBuffer[charIndex] != '\f') {
                  g.setColor(16777215);
                  // Clears everything between the title bar and the bottom soft-key bar, which is
                  // font.getHeight() high.
                  g.fillRect(0, startY, getWidth(), getHeight() - font.getHeight() - startY);
                  charIndex++;
                  cursorRow = charIndex;
                  bottomRow = -1;
                  int target = cursorRow;
                  int pos = 0;

                  // count the entries and lines before the new scroll position
                  while (true) {
                     while (SharedData.textBuffer[pos] != '\t' && SharedData.textBuffer[pos] != '\r'
                        && SharedData.textBuffer[pos] != '\f') {
                        pos++;
                     }

                     if (SharedData.textBuffer[pos] != '\t' && SharedData.textBuffer[pos] != '\r') {
                        break;
                     }

                     pos++;
                     bottomRow++;
                     // pos - 1 also matches when scrollIndex points at the marker itself rather
                     // than just past it.
                     if (target == pos || target == pos - 1) {
                        break;
                     }
                  }

                  if (!busy) {
                     charIndex = bottomRow;
                     bufferLen = 0;
                     lineY = startY;
                     if (charIndex <= tickCount + 1) {
                        while (lineY < SharedData.textBottom) {
                           g.setColor(0);
                           // Numbers are one-based, so line 0 shows "1.". Rows are font height
                           // plus lineSpacing apart.
                           g.drawString(new StringBuffer().append(Integer.toString(charIndex + 1)).append(".").toString(), 0, startY + bufferLen * (font.getHeight() + SharedData.lineGap), 20);
                           g.setColor(16777215);
                           // Only the text part right of textLeft is blanked, which leaves the
                           // number column just drawn.
                           g.fillRect(leftMargin, startY + bufferLen * (font.getHeight() + SharedData.lineGap), getWidth(), font.getHeight());
                           charIndex++;
                           bufferLen++;
                           lineY = startY + bufferLen * (font.getHeight() + SharedData.lineGap);
                           if (charIndex > tickCount + 1) {
                              break;
                           }
                        }
                     }
                  }

                  drawHighlightedLines(g);
               }
            }

            // After scrolling, the cursor stays on the bottom row instead of moving past
            // textBottom.
            cursorY -= lineFont.getHeight() + SharedData.lineGap;
         }

         // Add the widths of the characters from the cursor back to the line's opening marker, so
         // cursorX ends at the cursor's column. If the cursor is on a '\r', the line's stored
         // start x is kept.
         int pos = SharedData.cursorIndex;
         if (SharedData.textBuffer[pos] != '\r') {
            while (SharedData.textBuffer[pos] != '\t') {
               textLength += lineFont.charWidth(SharedData.textBuffer[pos]);
               pos--;
               if (SharedData.textBuffer[pos] == '\r') {
                  break;
               }
            }
         }

         cursorX = textLength;
         bufferLen = SharedData.cursorIndex;

         while (SharedData.textBuffer[bufferLen] != '\t' & SharedData.textBuffer[bufferLen] != '\r') {
            bufferLen--;
         }

         bufferLen++;
         charIndex = lineStarts[bufferOffset];
         // draw the new current line highlighted
         g.setClip(leftMargin, cursorY, getWidth(), lineFont.getHeight());
         // With lineColor set to the background value, as applyDigit does, this highlight no
         // longer shows.
         g.setColor(backgroundColor);
         g.fillRect(leftMargin, cursorY, getWidth(), lineFont.getHeight());
         g.setColor(0);

         while (SharedData.textBuffer[bufferLen] != '\f' & SharedData.textBuffer[bufferLen] != '\r') {
            g.drawChar(SharedData.textBuffer[bufferLen], charIndex, cursorY, 20);
            charIndex += lineFont.charWidth(SharedData.textBuffer[bufferLen]);
            bufferLen++;
         }

         // Restore the full clip so later drawing is not confined to this row.
         g.setClip(0, 0, getWidth(), getHeight());
      }
   }

   /**
    * Same cursor move as drawWrappedLine, but rows are not repainted. Text is drawn only when the
    * view scrolls: the new line goes at textBottom, then earlier lines fill upwards.
    */
   private void measureLine(Graphics g, Font lineFont) {
      centerX = countCharsOnLine(SharedData.cursorIndex);
      textLength = lineStarts[bufferOffset];
      cellStates[bufferOffset] = centerX;
      if (answerCorrect) {
         drawCursor(g);
      }

      gridBottom = SharedData.cursorIndex;
      boolean stepped = false;
      if (SharedData.textBuffer[gridBottom] == '\r') {
         SharedData.cursorIndex++;
         stepped = true;
      }

      int end = SharedData.cursorIndex;
      if (SharedData.textBuffer[end] != '\f') {
         while (SharedData.textBuffer[end] != '\r') {
            end++;
            if (SharedData.textBuffer[end] == '\f') {
               break;
            }
         }
      }

      if (SharedData.textBuffer[end] == '\f') {
         if (stepped) {
            SharedData.cursorIndex--;
         }
      } else {
         SharedData.cursorIndex = end;
         SharedData.cursorIndex++;
         bottomLimit = SharedData.cursorIndex;
         cursorY += lineFont.getHeight() + SharedData.lineGap;
         bufferOffset++;
         textLength = lineStarts[bufferOffset];
         SharedData.cursorIndex = findLineStart(bufferOffset);
         SharedData.cursorIndex = SharedData.cursorIndex + cellStates[bufferOffset];
         if (cursorY > SharedData.textBottom) {
            // draw the new line at the bottom, then the earlier lines upwards
            drawX = bottomLimit;
            lineY = cursorY - font.getHeight();
            textY = caretX;
            g.setColor(0);

            for (anchorPos = drawX; SharedData.textBuffer[anchorPos] != '\f' && SharedData.textBuffer[anchorPos] != '\r'; anchorPos++) {
               // Drawn at textBottom, not at lineY.
               g.drawChar(SharedData.textBuffer[anchorPos], textY, SharedData.textBottom, 20);
               textY += font.charWidth(SharedData.textBuffer[anchorPos]);
            }

            lineY -= font.getHeight();
            // nextLineIndex is just past the '\r'. Minus 2 lands on the last character of the
            // previous line, or on its marker if that line is empty.
            drawX -= 2;

            while (lineY >= startY) {
               textY = caretX;
               cellY = drawX;
               if (SharedData.textBuffer[cellY] != '\t') {
                  while (SharedData.textBuffer[cellY] != '\r') {
                     cellY--;
                     if (SharedData.textBuffer[cellY] == '\t') {
                        break;
                     }
                  }
               }

               // The next pass starts just before this line's marker.
               drawX = cellY - 1;

               for (cellY++, anchorPos = cellY; SharedData.textBuffer[anchorPos] != '\f' && SharedData.textBuffer[anchorPos] != '\r'; anchorPos++) {
                  g.drawChar(SharedData.textBuffer[anchorPos], textY, lineY, 20);
                  textY += font.charWidth(SharedData.textBuffer[anchorPos]);
               }

               // Rows going up step by font height only, without the lineSpacing that cursorY
               // uses.
               lineY -= font.getHeight();
               cellY = drawX;
            }

            cursorY -= lineFont.getHeight() + SharedData.lineGap;
         }

         int pos = SharedData.cursorIndex;
         if (SharedData.textBuffer[pos] != '\r') {
            while (SharedData.textBuffer[pos] != '\t') {
               textLength += lineFont.charWidth(SharedData.textBuffer[pos]);
               pos--;
               if (SharedData.textBuffer[pos] == '\r') {
                  break;
               }
            }
         }

         cursorX = textLength;
      }
   }

   /**
    * Repaints as fast as it can until MathsCanvas2.idle or MathsCanvas2.closing is set. bufferThread is
    * cleared on every exit, including when closing is already set at the start.
    */
   public final void run() {
      if (!MathsCanvas2.closing) {
         while (!MathsCanvas2.idle) {
            repaint();
            if (MathsCanvas2.closing) {
               break;
            }
         }
      }

      worker = null;
   }

   private void applyDigit() {
      // Only the character right after the opening '\t' is read. After resetBuffer this is '\f',
      // so parsing fails and digit and dimension stay unchanged.
      currentText = new StringBuffer().append("").append(SharedData.textBuffer[1]).toString();

      int value;
      try {
         charIndex = value = Integer.parseInt(currentText);
      } catch (NumberFormatException e) {
         return;
      }

      lastVisibleLine = value;
      // 0 and 1 are stored in digit but leave dimension as it is. Values 2 to 9 also end the
      // prompt.
      if (value >= 2 && value <= 9) {
         levelCount = value;
         SharedData.promptActive = false;
         // Same value as the background fill, so the line highlight disappears.
         backgroundColor = 16777215;
      }
   }

   /**
    * Snapshot of layout and edit state. Only the buffer index is kept, not the buffer contents or
    * currentText.
    */
   private void saveState() {
      savedY = leftMargin;
      fromIndex = startY;
      dragDeltaX = cursorX;
      savedCursorY = cursorY;
      dragTime = backgroundColor;
      pointerStartX = SharedData.cursorIndex;
      scrolling = SharedData.answerMode;
      stepPaused = hasCursor;
      lastStep = hasSelection;
      solutionFound = answerPending2;
      confirmPending = needsRedraw;
      itemTop = dataColumn;
      tabCount = colIndex2;
      cellPadding = baseRow;
      savedLevel = caretPos;
      messageText = currentLabel;
   }

   private void drawCursorLabel(Graphics aGraphics) {
      aGraphics.setFont(font);
      aGraphics.setColor(0);
      aGraphics.drawString(cursorLabel, leftMargin, startY, 20);
      aGraphics.setColor(backgroundColor);
      cursorY = startY;
      cursorX = leftMargin + font.stringWidth(cursorLabel);
      // The highlight runs from just after the label to the right edge.
      aGraphics.fillRect(cursorX, cursorY, getWidth(), font.getHeight());
   }

   /**
    * An empty text is "\t\f": one entry with no characters, and the cursor on its opening '\t'.
    */
   private static void resetBuffer() {
      SharedData.promptActive = true;
      SharedData.textBuffer[0] = '\t';
      SharedData.textBuffer[1] = '\f';
      SharedData.cursorIndex = 0;
   }

   private static void drawMenuFrame(Graphics g) {
      TextRenderer.drawText(g, "", SharedData.menuLabels[MathsCanvas2.selectedIndex], SharedData.screenHeight - font.getHeight());
   }

   private void drawMenuOrFrame(Graphics g) {
      // In edit mode the soft-key label moves to the left slot of the bar; otherwise it is shown
      // on the right.
      if (editMode & !busy) {
         TextRenderer.drawText(g, SharedData.menuLabels[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());
      } else {
         drawMenuFrame(g);
      }
   }

   /**
    * initialized and debugMode are static, so clearing them affects every instance. enabled ends
    * false even though it starts true.
    */
   private void clearFlags() {
      SharedData.menuShown = false;
      MathsCanvas2.processing = false;
      paused = false;
      dirty5 = false;
      ready = false;
      SharedData.matrixMode = false;
      SharedData.linearSystemMode = false;
      SharedData.equationMode = false;
      SharedData.statisticsMode = false;
      SharedData.fittingMode = false;
      SharedData.selectionFlag = false;
      answered = false;
      cursorHidden = false;
      initialised = false;
      editMode = false;
      debugMode = false;
      SharedData.headerHidden = false;
      SharedData.hasResult = false;
      showCursor = false;
      answerCorrect = false;
      SharedData.inputLocked = false;
      enabled = false;
      SharedData.solving = false;
      autoAdvance = false;
      fileChanged = false;
      busy = false;
      SharedData.answerReady = false;
      confirmed = false;
      SharedData.replaceMode = false;
      eliminating = false;
      inSolve = false;
      stepPaused = false;
      lastStep = false;
      solutionFound = false;
      multiplying = false;
      aborted = false;
      hasCursor = false;
      answerPending2 = false;
      hasSelection = false;
      editingVectorB = false;
      SharedData.storing = false;
      stepMode = false;
      helpVisible = false;
      menuVisible = false;
      drawn = false;
      pointerDown = false;
      aborted2 = false;
      SharedData.matrixEditing = false;
      animating = false;
      cursorVisible = false;
      editable = false;
      matrixCopied = false;
      stepsDrawn = false;
      needsRedraw = false;
      valuesCollected = false;
      SharedData.promptActive = false;
      blinkOn = false;
      started = false;
      active = false;
      multiTap = false;
      codePending = false;
      FileBrowser.drawHeader(savedGraphics);
   }

   private void stopAndReset() {
      // A cancelled java.util.Timer takes no new tasks, and the field still refers to it
      // afterwards, so a new Timer is needed before scheduling again.
      if (timer != null) {
         timer.cancel();
      }

      clearFlags();
      midlet.canvas.show();
   }

   private void drawStart(Graphics aGraphics) {
      backgroundColor = 15790080;
      // In edit mode the screen is not cleared; only textTop is set below the title bar.
      if (editMode) {
         startY = font.getHeight();
      } else {
         aGraphics.setColor(16777215);
         aGraphics.fillRect(0, 0, getWidth(), getHeight());
         TextRenderer.drawText(aGraphics, currentText, "", 0);
         startY = font.getHeight();
         aGraphics.setFont(font);
      }
   }

   private void drawError(Graphics aGraphics) {
      aGraphics.setColor(16777215);
      aGraphics.fillRect(0, 0, getWidth(), getHeight());
      TextRenderer.drawText(aGraphics, SharedData.errorTitles[MathsCanvas2.selectedIndex], "", 0);
      drawFooter(aGraphics);
      answerShown = false;
      aGraphics.setColor(16711680);
      // lineY is whatever the last layout left there.
      aGraphics.drawString(new StringBuffer().append(currentText).append("!!").toString(), 0, lineY, 20);
   }

   private void drawFooterScreen(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, getWidth(), getHeight());
      drawFooterBackground(g);
      g.setColor(13884671);
      g.fillRect(0, getHeight() - font.getHeight(), getWidth(), font.getHeight());
      TextRenderer.drawText(g, "", SharedData.menuLabels[MathsCanvas2.selectedIndex], SharedData.screenHeight - font.getHeight());
   }

   private void writeNumber(int index) {
      // The '\n' after the digits ends both trimNumberString's work and the copy below.
      // numberChars needs room for the text plus that marker; 2.0 becomes '2', '.', '0', '\n'.
      String text = Double.toString(SharedData.values[index]);
      keyColumn = text.length();
      text.getChars(0, keyColumn, SharedData.numberBuffer, 0);
      SharedData.numberBuffer[keyColumn] = '\n';
      trimNumberString();
      bufferLen = 0;

      // Characters overwrite the buffer from cursorPos on rather than being inserted. cursorPos
      // ends just after the number, and no '\f' is written.
      while (SharedData.numberBuffer[bufferLen] != '\n') {
         SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[bufferLen];
         SharedData.cursorIndex++;
         bufferLen++;
      }
   }

   private void showMenu(Graphics g) {
      if (answerCorrect) {
         drawCursor(g);
      }

      // The flags are set before the navigator is shown.
      needsRedraw = true;
      g.setFont(font);
      busy3 = true;
      new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
   }

    /**
     * Paints the title and then, depending on the mode flags, either a not-enough-samples message
     * or one fitted formula per table column 1 to 4. Every path sets drawn before returning.
     */
    private void paintDisplay(Graphics g) {
        drawTitle(g);
        drawModeLabel(g);

        // Title strip background
        g.setColor(0x00d3dcff);
        g.fillRect(0, 0, getWidth(), g.getFont().getHeight() + 2);

        // Draw the table name
        g.setColor(0x0000000);
        g.drawString(SharedData.titles[MathsCanvas2.selectedIndex], 1, 1, Graphics.TOP | Graphics.HCENTER);

        // The formulas use the canvas font; the title above is drawn in whatever font g already
        // held.
        g.setFont(font);

        loadTableData();

        double dval1;

        // aborted2 selects the curve modes picked by gridY (1, 2 or 3); otherwise an ordinary
        // polynomial of degree levelCount is fitted.
        if (aborted2) {
            // A true result means the message replaces the fit: nothing below runs and confirmed
            // is set.
            if (hasEnoughSamples(3)) {

                currentText = SharedData.threePointMessages[MathsCanvas2.selectedIndex];

                drawAnswer(g);
                confirmed = true;
                drawn = true;
                return;
            }
            // These modes always fit a straight line in the changed values, so the degree is
            // forced to 1.
            this.levelCount = 1;
            // Formula text starts with the '\t' start marker and a '\f' stop byte; drawCurrentLine
            // reads from index 1 until '\f' or '\r'.
            SharedData.textBuffer[0] = '\t';
            SharedData.textBuffer[1] = '\f';
            // Column 0 is never fitted. Columns 1 to 4 are fitted only when they hold more than
            // two samples.
            lineCount = 1;
            if (gridY == 1) {
                while (lineCount < 5) {
                    if (tokenBuffer[lineCount] > 2) {
                        // fit the reciprocal of the first value against powers of the
                        // reciprocal of the second
                        double[][] n_minus_one = new double[levelCount + 1][levelCount
                                + 1];
                        double[] Y = new double[levelCount + 1];
                        double[] X = new double[levelCount + 1];
                        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample in current column
                            double powerX = 1;
                            // A zero in either value gives an infinite reciprocal, so that sample
                            // is skipped while the rest still count.
                            double Xp = 1.0 / SharedData.samples[p][0][lineCount];
                            double Yp = 1.0 / SharedData.samples[p][1][lineCount];
                            if (Double.isNaN(Xp) || Double.isInfinite(Xp) || Double.isNaN(Yp) || Double.isInfinite(Yp)) {
                                // invalid x or y values ... IGNORE
                                continue;
                            }
                            Y[0] += Xp;
                            for (int q = 0; q < levelCount + 1; q++) { // for each row
                                double rowY = 1.0 / SharedData.samples[p][1][lineCount];
                                X[q] = powerX;
                                n_minus_one[0][q] += powerX;
                                powerX *= rowY;
                            } // now we have X[0 ... levelCount]
                            for (int rows_1 = 1; rows_1 < levelCount + 1; rows_1++) { // for each row
                                double Xk2 = 1.0 / SharedData.samples[p][0][lineCount];
                                Y[rows_1] += Xk2 * X[rows_1];
                                for (int q = 0; q < Y.length; q++) {
                                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                                }
                            }
                        }

                        // Fits 1/y = c0 + c1/x. Solving for y gives y = (1/c1)*x/(1+(c0/c1)*x),
                        // and the loop below writes 1/c1 first, then c0/c1. E.g. c0 = 0.5 and c1 =
                        // 2 give y=0.5*x/(1+0.25*x).
                        SharedData.coefficients = solveLinearSystem(n_minus_one,
                                Y);
                        // write the coefficients to the text buffer
                        if (!Double
                                .isNaN(1.0 / SharedData.coefficients[0][lineCount])) {
                            currentText = "f(x)=";
                            SharedData.textBuffer[SharedData.cursorIndex] = 'y';
                            SharedData.cursorIndex += 1;
                            SharedData.textBuffer[SharedData.cursorIndex] = '=';
                            SharedData.cursorIndex += 1;
                            for (int j = 0; j <= levelCount; j++) {
                                if (j == 0) {
                                    dval1 = 1.0 / SharedData.coefficients[1][lineCount];
                                    String a = Double.toString(dval1);
                                    textLength = a.length();
                                    a.getChars(0, textLength, SharedData.numberBuffer, 0);
                                    // '\n' ends the digits for trimNumberString and for the copy
                                    // loop. The trimmed digits must be copied out before
                                    // numberBuffer is reused.
                                    SharedData.numberBuffer[textLength] = '\n';
                                    trimNumberString();
                                    anchorPos = 0;
                                    while (SharedData.numberBuffer[anchorPos] != '\n') {
                                        SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[anchorPos];
                                        SharedData.cursorIndex += 1;
                                        anchorPos++;
                                    }
                                    // currentText keeps the full Double.toString value, while
                                    // textBuffer gets the digits cut to three decimals.
                                    currentText += Double.toString(dval1);
                                    currentText += '*';
                                    SharedData.textBuffer[SharedData.cursorIndex] = '*';
                                    SharedData.cursorIndex += 1;
                                    currentText += "x";
                                    SharedData.textBuffer[SharedData.cursorIndex] = 'x';
                                    SharedData.cursorIndex += 1;
                                    currentText += "/(";
                                    SharedData.textBuffer[SharedData.cursorIndex] = '/';
                                    SharedData.cursorIndex += 1;
                                    SharedData.textBuffer[SharedData.cursorIndex] = '(';
                                    SharedData.cursorIndex += 1;
                                    continue;

                                }
                                dval1 = SharedData.coefficients[0][lineCount]
                                        / SharedData.coefficients[1][lineCount];

                                String a = Double.toString(dval1);
                                textLength = a.length();
                                a.getChars(0, textLength, SharedData.numberBuffer, 0);
                                SharedData.numberBuffer[textLength] = '\n';
                                trimNumberString();
                                currentText += "1";
                                SharedData.textBuffer[SharedData.cursorIndex] = '1';
                                SharedData.cursorIndex += 1;
                                // Negative values bring their own minus sign, so '+' is added only
                                // for positive ones.
                                if (dval1 > 0) {
                                    currentText += "+";
                                    SharedData.textBuffer[SharedData.cursorIndex] = '+';
                                    SharedData.cursorIndex += 1;
                                }
                                anchorPos = 0;
                                while (SharedData.numberBuffer[anchorPos] != '\n') {
                                    SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[anchorPos];
                                    SharedData.cursorIndex += 1;
                                    anchorPos++;
                                }
                                currentText += Double.toString(dval1);
                                currentText += '*';
                                SharedData.textBuffer[SharedData.cursorIndex] = '*';
                                SharedData.cursorIndex += 1;
                                currentText += "x)";
                                SharedData.textBuffer[SharedData.cursorIndex] = 'x';
                                SharedData.cursorIndex += 1;
                                SharedData.textBuffer[SharedData.cursorIndex] = ')';
                                SharedData.cursorIndex += 1;
                            }
                            // '\r' ends this column's formula line; findLineStart and
                            // countCharsOnLine find lines by it.
                            SharedData.textBuffer[SharedData.cursorIndex] = '\r';
                            SharedData.cursorIndex += 1;
                            textLength = currentText.length();
                            // numberBuffer now holds the untrimmed formula, ending in '\n'.
                            currentText.getChars(0, textLength, SharedData.numberBuffer, 0);
                            SharedData.numberBuffer[textLength] = '\n';
                            g.setClip(0, 0, this.getWidth(),
                                    this.getHeight());
                        }
                    }
                    lineCount++;
                }
            }
            if (gridY == 2) { // do reciprocal method
                while (lineCount < 5) {
                    if (tokenBuffer[lineCount] > 2) {
                        fitReciprocalCurve(g, levelCount);
                        drawReciprocalFormula(g);
                    }
                    lineCount++;
                }

            }

            if (gridY == 3) { // fit on transformed values
                while (lineCount < 5) {
                    if (tokenBuffer[lineCount] > 2) {
                        fitTransformedCurve(g, levelCount);
                        drawPowerFormula(g);
                    }
                    lineCount++;
                }

            }
            drawn = true;
            return;
        }

        // Higher degrees use the three-sample message and gate, and a straight line uses the
        // two-sample ones.
        if (levelCount > 1) {
            if (hasEnoughSamples(3)) {

                currentText = SharedData.threePointMessages[MathsCanvas2.selectedIndex];

                drawAnswer(g);
                confirmed = true;
                drawn = true;
                return;
            }
        } else {
            if (hasEnoughSamples(2)) {

                currentText = SharedData.twoPointMessages[MathsCanvas2.selectedIndex];

                drawAnswer(g);
                confirmed = true;
                drawn = true;
                return;
            }
        }
        //else we draw a list of coefficients

        SharedData.textBuffer[0] = '\t';
        SharedData.textBuffer[1] = '\f';
        lineCount = 1;
        while (lineCount < 5) {
            if (levelCount > 1) {
                if (tokenBuffer[lineCount] > 2) {
                    fitPolynomial(g, levelCount);
                    drawPolynomial(g);
                }
            } else {
                // A straight line is fitted from two samples upward.
                if (tokenBuffer[lineCount] > 1) {
                    fitPolynomial(g, levelCount);
                    drawPolynomial(g);
                }
            }
            lineCount++;
        }

        drawn = true;

    }

    /**
     * Backspaces the character at a cell's caret and redraws that cell on the row at cursorY. The
     * cell index is offset by one: row 2, bodyOffset 5 and col 3 give 14. Cell text is framed by
     * '\t' at index 0 and the '\f' stop byte.
     */
    private void deleteCharAt(Graphics g, int row, int col) {
        cellLeft = baseRow * cellWidth + originX;
        cellRight = cellLeft + cellWidth;
        cellIndex = row * bodyOffset + col + 1;

        // The caret resting on the leading '\t' means there is nothing before it to remove.
        if (SharedData.cellTexts[cellIndex].charAt(SharedData.cellCursor[cellIndex]) == '\t') {
            return; // do nothing
        }

        // Check whether the caret would move past the left edge of the cell
        if (cellLeft
                + SharedData.cellCaretX[cellIndex]
                - font.charWidth(SharedData.cellTexts[cellIndex]
                .charAt(SharedData.cellCursor[cellIndex])) < cellLeft) {
            // Scroll the text by half a cell display width and redraw it
            trimLine();
            // Shifting right by half the cell width, e.g. 20 px for a 40 px cell, brings hidden
            // text back into view. The whole cell is then cleared and redrawn from index 1.
            SharedData.cellScroll[cellIndex] += (cellRight - cellLeft) / 2;
            g.setColor(0x00ffffff);
            g.fillRect(cellLeft + 1, cursorY + 1, cellRight - cellLeft - 1,
                    font.getHeight() - 1);
            g.setClip(cellLeft + 1, cursorY, cellRight - cellLeft - 1, font
                    .getHeight());
            drawX = SharedData.cellScroll[cellIndex] + cellLeft;
            g.setColor(0x00000000);
            anchorPos = 1;
            while (SharedData.cellTexts[cellIndex].charAt(anchorPos) != '\f') {

                g.drawChar(SharedData.cellTexts[cellIndex].charAt(anchorPos), drawX,
                        cursorY + 1, Graphics.TOP | Graphics.LEFT);
                // The caret x is recorded as the right edge of the character just before the
                // cursor.
                if (SharedData.cellCursor[cellIndex] == anchorPos + 1) {
                    cursorX = drawX
                            + font.charWidth(SharedData.cellTexts[cellIndex]
                            .charAt(anchorPos));
                    SharedData.cellCaretX[cellIndex] = cursorX - cellLeft;
                }
                drawX += font.charWidth(SharedData.cellTexts[cellIndex]
                        .charAt(anchorPos));
                anchorPos += 1;
            }

        } else {
            // Character is backspaced normally on same screen line
            SharedData.cellCaretX[cellIndex] -= font.charWidth(SharedData.cellTexts[cellIndex]
                    .charAt(SharedData.cellCursor[cellIndex]));
            cursorX = SharedData.cellCaretX[cellIndex] + cellLeft;
            g.setColor(0x00ffffff);
            // Only the part from the new caret to the right edge is cleared and redrawn; the left
            // part stays as painted.
            g.fillRect(cellLeft + SharedData.cellCaretX[cellIndex], cursorY + 1,
                    cellRight - cellLeft - SharedData.cellCaretX[cellIndex],
                    font.getHeight() - 1);

            trimLine();

            anchorPos = SharedData.cellCursor[cellIndex];
            drawX = SharedData.cellCaretX[cellIndex] + cellLeft;
            g.setColor(0x00000000);
            g.setClip(cellLeft + 1, cursorY, cellRight - cellLeft - 1, font
                    .getHeight());
            while (SharedData.cellTexts[cellIndex].charAt(anchorPos) != '\f') {
                g.drawChar(SharedData.cellTexts[cellIndex].charAt(anchorPos), drawX,
                        cursorY + 1, Graphics.TOP | Graphics.LEFT);
                drawX += font.charWidth(SharedData.cellTexts[cellIndex]
                        .charAt(anchorPos));
                anchorPos += 1;
            }
        }
        // Done last, since every width lookup above uses the old cursor position.
        SharedData.cellCursor[cellIndex] -= 1;
    }

    /**
     * Empties a cell to "\t\f". Every loop over a cell's text stops at '\f', so that stop byte
     * must always be present. Cursor 0 sits on the '\t', and scroll and caret start 2 px in from
     * the cell's left edge.
     */
    private void resetCell(Graphics g, int row, int col) {
        cellLeft = baseRow * cellWidth + originX;
        cellRight = cellLeft + cellWidth;
        cellIndex = row * bodyOffset + col + 1;
        SharedData.cellCursor[cellIndex] = 0;
        SharedData.cellScroll[cellIndex] = 2;
        SharedData.cellCaretX[cellIndex] = 2;
        g.setColor(0x00ffffff);
        g.fillRect(cellLeft + 1, cursorY + 1, cellRight - cellLeft - 1, font
                .getHeight() - 1);

        SharedData.cellTexts[cellIndex] = "";
        SharedData.cellTexts[cellIndex] += '\t'; // tab ie ignore
        // Add a stopbyte at end of character stream
        SharedData.cellTexts[cellIndex] += '\f';
    }

    /**
     * Copies each saved field back. The pairing is fixed: e.g. backgroundColor comes from
     * dotPosition and SharedData.textPos from repeatCount.
     */
    private void restoreState() {
        leftMargin = savedY;
        startY = fromIndex;
        cursorX = dragDeltaX;
        cursorY = savedCursorY;
        backgroundColor = dragTime;
        SharedData.cursorIndex = pointerStartX;
        SharedData.sizeKnown = scrolling;
        hasCursor = stepPaused;
        hasSelection = lastStep;
        answerPending2 = solutionFound;
        currentLabel = messageText;
        dataColumn = itemTop;
        colIndex2 = tabCount;
        baseRow = cellPadding;
        caretPos = savedLevel;
        needsRedraw = confirmPending;
    }

    /**
     * On the tenth call answered2 is set and the counter is stepped back to 9. Every later call
     * therefore reaches 10 again and repaints.
     */
    final void incrementCounter() {
        anchorIndex++;
        // after ten ticks flag the answer and repaint
        if (anchorIndex == 10) {
            answered2 = true;
            anchorIndex -= 1;
            this.repaint();
        }
    }

    /**
     * Counts characters from position i back to the nearest '\r' or '\t' marker, i included. E.g.
     * with '\t','a','b','\r','c','d' and i = 5 the result is 2. A marker must exist at or before
     * i.
     */
    private static int countCharsOnLine(int i) {
        int linesSeen = 0;
        int rows = 0;
        // The empty loop leaves linesSeen at i + 1, and the decrement brings it back to i.
        for (linesSeen = 0; linesSeen <= i; linesSeen++);
        linesSeen--;
        int charCount = 0;
        while (SharedData.textBuffer[linesSeen] != '\r'
                && SharedData.textBuffer[linesSeen] != '\t') {
            linesSeen--;
            charCount += 1;
        }

        return charCount;
    }

    /**
     * Clears the row with backgroundColor, then draws textBuffer from index 1, skipping the '\t'
     * marker, up to the first '\f' or '\r', starting at x = lineStarts[bufferOffset].
     */
    private void drawCurrentLine(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(leftMargin, cursorY, this.getWidth(), font.getHeight());
        g.setColor(0x00000000);
        drawX = lineStarts[bufferOffset];
        cellIndex2 = 1;

        // The clip keeps glyphs inside the one-line band and is left in place on return.
        g.setClip(leftMargin, cursorY, this.getWidth(), font.getHeight());
        while (SharedData.textBuffer[cellIndex2] != '\f'
                && SharedData.textBuffer[cellIndex2] != '\r') {
            g.drawChar(SharedData.textBuffer[cellIndex2], drawX, cursorY,
                    Graphics.TOP | Graphics.LEFT);

            drawX += font.charWidth(SharedData.textBuffer[cellIndex2]);
            cellIndex2 += 1;
        }

        cursorX = lineStarts[bufferOffset];

        // paintDisplay rewrites the '\t' and '\f' markers at indices 0 and 1 before each round of
        // formulas.
        SharedData.cursorIndex = 0;
    }

    /**
     * Returns the index of the i-th '\r' in textBuffer, or 0 for i = 0. E.g.
     * '\t','y','\r','z','\r' with i = 2 gives 4. At least i markers must exist, or the scan runs
     * off the buffer.
     */
    private static int findLineStart(int i) {
        int linesSeen = 0, bufferIndex = 0;
        while (linesSeen < i) {
            if (SharedData.textBuffer[bufferIndex] == '\r') {
                linesSeen += 1;
            }
            bufferIndex += 1;
        }
        // The loop ends one past the marker, so this steps back onto it, clamped for i = 0.
        if (--bufferIndex < 0) {
            bufferIndex = 0;
        }
        return bufferIndex;
    }

    /**
     * Cuts the '\n'-terminated number in numberBuffer to at most three decimals without rounding
     * and keeps any exponent. "3.14159" becomes "3.141" and "1.234567E-5" becomes "1.234E-5".
     * "2.5" and numbers without a point stay as they are.
     */
    private void trimNumberString() {
        anchorPos = 0;
        while (SharedData.numberBuffer[anchorPos] != '.'
                & SharedData.numberBuffer[anchorPos] != '\n') {
            anchorPos++; // find point
        }
        if (SharedData.numberBuffer[anchorPos] == '.') {
            anchorPos++;
            // we truncate numbers to 3 dp
            int digitIndex;
            for (bufferLen = anchorPos, digitIndex = 3;
                 SharedData.numberBuffer[bufferLen] != 'E' & SharedData.numberBuffer[bufferLen] != '\n' & digitIndex >= 1;
                 digitIndex--) {
                bufferLen++;
            }
            // digitIndex reaches 0 only when three decimals were passed; shorter fractions are
            // left alone.
            if (digitIndex < 1) {
                // copy the exponent part after the truncated digits
                for (anchorPos = bufferLen;
                     SharedData.numberBuffer[anchorPos] != 'E' & SharedData.numberBuffer[anchorPos] != '\n';
                     anchorPos++) {
                }
                // The exponent is moved left to follow the kept digits.
                if (SharedData.numberBuffer[anchorPos] == 'E') {
                    while (SharedData.numberBuffer[anchorPos] != '\n') {
                        SharedData.numberBuffer[bufferLen] = SharedData.numberBuffer[anchorPos];
                        anchorPos++;
                        bufferLen++;
                    }
                    SharedData.numberBuffer[bufferLen] = '\n';
                } else {
                    SharedData.numberBuffer[bufferLen] = '\n';
                }
            }
        }
    }

    /**
     * Builds and solves the least-squares normal equations for value = c0 + c1*x + ... + cn*x^n.
     * Here value = samples[p][0], x = samples[p][1] of column lineCount, and n = levelCount_.
     * Every sample is used. E.g. points (x=1, 3) and (x=2, 5) at degree 1 give [[2,3],[3,5]]*c =
     * [8,13], so c0 = 1 and c1 = 2.
     */
    private double[][] fitPolynomial(Graphics g, int levelCount_) {
        double powerX = 1;

        double[][] n_minus_one = new double[levelCount_ + 1][levelCount_
                + 1];
        double[] Y = new double[levelCount_ + 1];
        double[] X = new double[levelCount_ + 1];

        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample
            // in current column

            Y[0] += SharedData.samples[p][0][lineCount];
            // x^q is rebuilt from 1 for each sample.
            powerX = 1;
            for (int q = 0; q < levelCount_ + 1; q++) { // for each row
                X[q] = powerX;
                // Row 0 is filled here and rows 1 to n below, so no row is summed twice.
                n_minus_one[0][q] += powerX;
                powerX *= SharedData.samples[p][1][lineCount];
            } // now we have X[0 ... rows]
            for (int rows_1 = 1; rows_1 < levelCount_ + 1; rows_1++) { // for each
                // row
                Y[rows_1] += SharedData.samples[p][0][lineCount] * X[rows_1];
                for (int q = 0; q < Y.length; q++) {
                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                }
            }
        }

        SharedData.coefficients = solveLinearSystem(n_minus_one, Y);
        return SharedData.coefficients;

    }

    /**
     * Returns false when either the signature or the property matches its expected value.
     * Otherwise it sets SharedData.checkPassed to false, loads the message in red and returns
     * true. equals is called on the expected values, so a null property or signature simply does
     * not match.
     */
    private boolean verifyEnvironment(Graphics g) {
        String propertyValue = System.getProperty(SharedData.propertyKey);
        String signature = EnvironmentCheck.getSignature();

        if (SharedData.expectedSignature.equals(signature)
                || SharedData.expectedPropertyValue.equals(propertyValue)) {
            return false;
        }

        SharedData.checkPassed = false;
        answered = true;
        currentText = AxisDrawer.getMessage();
        loadText("\t" + currentText, 0x00ff0000);
        return true;
    }

    // Gaussian elimination without pivoting; the solution is stored in column lineCount
    private double[][] solveLinearSystem(double[][] a, double[] constb) {
        // Works on copies, so the caller's matrix and right-hand side stay unchanged.
        double[][] a1 = new double[a.length][a[0].length];
        double[] constb1;
        int n = (constb1 = new double[constb.length]).length;
        // Only column lineCount, rows 0 to n-1, is filled. The fixed size limits n to 20 and
        // lineCount to 9.
        double[][] x = new double[20][10];
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[i].length; j++) {
                a1[i][j] = a[i][j];
            }
            constb1[i] = constb[i];
        }

        for (int i = 0; i < n - 1; i++) {
            // A zero on the diagonal makes the ratios infinite or NaN, and that spreads into the
            // result.
            double diag = a1[i][i];
            for (int j = i + 1; j < n; j++) {
                double r = a1[j][i] / diag;
                for (int k = i + 1; k < n; k++) {
                    a1[j][k] = a1[j][k] - r * a1[i][k];
                }
                constb1[j] -= r * constb1[i];
            }
        }

        // Worked case: [[2,4],[4,10]]*x = [6,16] reduces to 2*x1 = 4, so x1 = 2 and then x0 = (6 -
        // 4*2)/2 = -1.
        x[n - 1][lineCount] = constb1[n - 1] / a1[n - 1][n - 1]; // solve
        // last
        // x

        for (int i = n - 2; i >= 0; i--) { // do the rest

            double tmp = constb1[i];

            for (int j = i + 1; j < n; j++) {
                tmp -= a1[i][j] * x[j][lineCount];
            }

            x[i][lineCount] = tmp / a1[i][i];

        }
        return x;
    }

    /**
     * Same normal equations as fitPolynomial with x replaced by 1/samples[p][1], fitting value =
     * c0 + c1/x + ... . A sample whose value or reciprocal is NaN or infinite, such as x = 0, is
     * skipped.
     */
    private double[][] fitReciprocalCurve(Graphics g, int levelCount_) {
        double powerX = 1;
        double[][] n_minus_one = new double[levelCount_ + 1][levelCount_
                + 1];
        double[] Y = new double[levelCount_ + 1];
        double[] X = new double[levelCount_ + 1];
        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample
            // in current column
            powerX = 1;
            double Xp = SharedData.samples[p][0][lineCount];
            double Yp = 1.0 / SharedData.samples[p][1][lineCount];

            if (Double.isNaN(Xp) || Double.isInfinite(Xp) || Double.isNaN(Yp)
                    || Double.isInfinite(Yp)) {
                // invalid x or y values ... IGNORE
                continue;
            }

            Y[0] += Xp;
            for (int q = 0; q < levelCount_ + 1; q++) { // for each row
                X[q] = powerX;
                n_minus_one[0][q] += powerX;
                powerX *= 1.0 / SharedData.samples[p][1][lineCount];
            } // now we have X[0 ... rows]
            for (int rows_1 = 1; rows_1 < levelCount_ + 1; rows_1++) { // for each
                // row
                Y[rows_1] += SharedData.samples[p][0][lineCount] * X[rows_1];
                for (int q = 0; q < Y.length; q++) {
                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                }
            }
        }

        SharedData.coefficients = solveLinearSystem(n_minus_one, Y);

        return SharedData.coefficients;
    }

    /**
     * Same normal equations with both values passed through MathUtil.ln. A sample whose
     * transformed value or x is NaN or infinite is skipped.
     */
    private double[][] fitTransformedCurve(Graphics g, int levelCount_) {
        double powerX = 1;
        double[][] n_minus_one = new double[levelCount_ + 1][levelCount_
                + 1];
        double[] Y = new double[levelCount_ + 1];
        double[] X = new double[levelCount_ + 1];

        for (int p = 0; p < tokenBuffer[lineCount]; p++) { // for each sample
            // in current column

            powerX = 1;

            double Xp = MathUtil.ln(SharedData.samples[p][0][lineCount]);
            double Yp = MathUtil.ln(SharedData.samples[p][1][lineCount]);

            if (Double.isNaN(Xp) || Double.isInfinite(Xp) || Double.isNaN(Yp)
                    || Double.isInfinite(Yp)) {
                // invalid x or y values ... IGNORE
                continue;
            }

            Y[0] += Xp;
            for (int q = 0; q < levelCount_ + 1; q++) { // for each row
                X[q] = powerX;
                n_minus_one[0][q] += powerX;
                powerX *= MathUtil.ln(SharedData.samples[p][1][lineCount]);
            } // now we have X[0 ... rows]
            for (int rows_1 = 1; rows_1 < levelCount_ + 1; rows_1++) { // for each
                // row
                Y[rows_1] += MathUtil.ln(SharedData.samples[p][0][lineCount]) * X[rows_1];
                for (int q = 0; q < Y.length; q++) {
                    n_minus_one[rows_1][q] += X[rows_1] * X[q];
                }
            }
        }

        SharedData.coefficients = solveLinearSystem(n_minus_one, Y);
        return SharedData.coefficients;

    }

	private void drawPolynomial(Graphics g)
	{
		int counter1;

		// A NaN first coefficient means line lineCount has no formula; nothing is written to
		// textBuffer and bufferPos is unchanged.
		if (Double.isNaN(SharedData.coefficients[0][lineCount]))
			return;
		// currentText gets an "f(x)=" form with untrimmed numbers and "*x^n" on every term, while
		// textBuffer gets a "y=" form with trimmed numbers. At the end scratchChars is overwritten
		// with currentText.
		currentText = "f(x)=";
		SharedData.textBuffer[SharedData.cursorIndex] = 'y';
		SharedData.cursorIndex++;
		SharedData.textBuffer[SharedData.cursorIndex] = '=';
		SharedData.cursorIndex++;
		// Writes levelCount + 1 terms, indices 0 to levelCount inclusive. Term 0 has no "*x", term
		// 1 has "*x" with no exponent, and higher terms use superscripts[counter1] as the exponent
		// character.
		for (counter1 = 0; counter1 <= levelCount; counter1++) {
			// A negative coefficient brings its own sign from Double.toString, so only zero or
			// positive ones get a '+'.
			if (SharedData.coefficients[counter1][lineCount] < 0) {
			} else {
				currentText += '+';
				SharedData.textBuffer[SharedData.cursorIndex] = '+';
				SharedData.cursorIndex++;
			}
			String tmpStr = Double.toString(SharedData.coefficients[counter1][lineCount]);
			textLength = tmpStr.length();
			tmpStr.getChars(0, textLength, SharedData.numberBuffer, 0);
			// 0x0A ends the number in scratchChars; trimNumberString and the copy loop below both
			// stop on it.
			SharedData.numberBuffer[textLength] = (char) 0x0A;
			trimNumberString();
			charIndex = 0;
			while (SharedData.numberBuffer[charIndex] != (char) 0x0A) {
				SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[charIndex];
				SharedData.cursorIndex++;
				charIndex++;
			}
			currentText += Double.toString(SharedData.coefficients[counter1][lineCount]);
			currentText += '*';
			currentText += "x^";
			currentText += Integer.toString(counter1);
			if (counter1 != 0) {
				SharedData.textBuffer[SharedData.cursorIndex] = '*';
				SharedData.cursorIndex++;
				SharedData.textBuffer[SharedData.cursorIndex] = 'x';
				SharedData.cursorIndex++;
				if (counter1 != 1) {
					SharedData.textBuffer[SharedData.cursorIndex] = '^';
					SharedData.cursorIndex++;
					SharedData.textBuffer[SharedData.cursorIndex] = SharedData.superscripts[counter1];
					SharedData.cursorIndex++;
				}
			}
		}
		// 0x0D ends this formula's line. bufferPos is left after it, so a later formula appends
		// rather than overwrites.
		SharedData.textBuffer[SharedData.cursorIndex] = (char) 0x0D;
		SharedData.cursorIndex++;
		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.numberBuffer, 0);
		SharedData.numberBuffer[textLength] = (char) 0x0A;
		// Restores the clip to the whole canvas.
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void drawReciprocalFormula(Graphics g)
	{
		int counter1;

		if (Double.isNaN(SharedData.coefficients[0][lineCount]))
			return;
		currentText = "f(x)=";
		SharedData.textBuffer[SharedData.cursorIndex] = 'y';
		SharedData.cursorIndex++;
		SharedData.textBuffer[SharedData.cursorIndex] = '=';
		SharedData.cursorIndex++;
		for (counter1 = 0; counter1 <= levelCount; counter1++) {
			// Pass 0 writes coefficients[1]/x with no sign. Every later pass writes
			// coefficients[0], with a '+' only when it is strictly positive, so zero gets no sign
			// here, unlike drawPolynomial.
			if (counter1 == 0) {
				String tmpStr = Double.toString(SharedData.coefficients[1][lineCount]);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.numberBuffer, 0);
				SharedData.numberBuffer[textLength] = (char) 0x0A;
				trimNumberString();
				charIndex = 0;
				while (SharedData.numberBuffer[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[charIndex];
					SharedData.cursorIndex++;
					charIndex++;
				}
				currentText += Double.toString(SharedData.coefficients[1][lineCount]);
				currentText += '/';
				SharedData.textBuffer[SharedData.cursorIndex] = '/';
				SharedData.cursorIndex++;
				currentText += "x";
				SharedData.textBuffer[SharedData.cursorIndex] = 'x';
				SharedData.cursorIndex++;
			} else {
				String tmpStr = Double.toString(SharedData.coefficients[0][lineCount]);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.numberBuffer, 0);
				SharedData.numberBuffer[textLength] = (char) 0x0A;
				trimNumberString();
				if (SharedData.coefficients[0][lineCount] > 0) {
					currentText += "+";
					SharedData.textBuffer[SharedData.cursorIndex] = '+';
					SharedData.cursorIndex++;
				}
				charIndex = 0;
				while (SharedData.numberBuffer[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[charIndex];
					SharedData.cursorIndex++;
					charIndex++;
				}
				currentText += Double.toString(SharedData.coefficients[0][lineCount]);
			}
		}
		SharedData.textBuffer[SharedData.cursorIndex] = (char) 0x0D;
		SharedData.cursorIndex++;
		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.numberBuffer, 0);
		SharedData.numberBuffer[textLength] = (char) 0x0A;
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void drawPowerFormula(Graphics g)
	{
		int counter1;

		// The NaN test runs on the value returned by MathUtil.exp, not on the raw
		// coefficient.
		if (Double.isNaN(MathUtil.exp(SharedData.coefficients[0][lineCount])))
			return;
		currentText = "f(x)=";
		SharedData.textBuffer[SharedData.cursorIndex] = 'y';
		SharedData.cursorIndex++;
		SharedData.textBuffer[SharedData.cursorIndex] = '=';
		SharedData.cursorIndex++;
		for (counter1 = 0; counter1 <= levelCount; counter1++) {
			// Pass 0 writes nothing; each later pass writes scale(coefficients[0]) * x ^
			// coefficients[1].
			if (counter1 == 0) {
			} else {
				double scaled = MathUtil.exp(SharedData.coefficients[0][lineCount]);
				String tmpStr = Double.toString(scaled);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.numberBuffer, 0);
				SharedData.numberBuffer[textLength] = (char) 0x0A;
				trimNumberString();
				charIndex = 0;
				while (SharedData.numberBuffer[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[charIndex];
					SharedData.cursorIndex++;
					charIndex++;
				}
				currentText += Double.toString(scaled);
				currentText += '*';
				SharedData.textBuffer[SharedData.cursorIndex] = '*';
				SharedData.cursorIndex++;
				currentText += "x";
				SharedData.textBuffer[SharedData.cursorIndex] = 'x';
				SharedData.cursorIndex++;
				currentText += '^';
				SharedData.textBuffer[SharedData.cursorIndex] = '^';
				SharedData.cursorIndex++;

				tmpStr = Double.toString(SharedData.coefficients[1][lineCount]);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.numberBuffer, 0);
				SharedData.numberBuffer[textLength] = (char) 0x0A;
				trimNumberString();
				charIndex = 0;
				while (SharedData.numberBuffer[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.cursorIndex] = SharedData.numberBuffer[charIndex];
					SharedData.cursorIndex++;
					charIndex++;
				}
				currentText += Double.toString(SharedData.coefficients[1][lineCount]);
			}
		}
		SharedData.textBuffer[SharedData.cursorIndex] = (char) 0x0D;
		SharedData.cursorIndex++;
		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.numberBuffer, 0);
		SharedData.numberBuffer[textLength] = (char) 0x0A;
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void trimLine() {
		// copy the cell text into textBuffer, leaving out the character at the
		// cell's stored position
		charIndex = 0;
		// Copies at most cellLengths[cellIndex] characters, then skips index cellLengths and
		// copies from the next one up to 0x0C. For "AB?C" plus 0x0C with length 2 the result is
		// "ABC" plus 0x0C. The text must have a 0x0C past that index, or charAt throws
		// StringIndexOutOfBoundsException.
		while (charIndex <= SharedData.cellLengths[cellIndex] - 1 && SharedData.cellTexts[cellIndex].charAt(charIndex) != (char) 0x0C) {
			SharedData.textBuffer[charIndex] = SharedData.cellTexts[cellIndex].charAt(charIndex);
			charIndex++;
		}
		bufferLen = SharedData.cellLengths[cellIndex] + 1;
		while (SharedData.cellTexts[cellIndex].charAt(bufferLen) != (char) 0x0C) {
			SharedData.textBuffer[charIndex] = SharedData.cellTexts[cellIndex].charAt(bufferLen);
			charIndex++;
			bufferLen++;
		}
		SharedData.textBuffer[charIndex] = (char) 0x0C;
		charIndex = 0;
		SharedData.cellTexts[cellIndex] = "";
		// Rebuilds the cell string from textBuffer, so the old text is gone once this line runs.
		while (SharedData.textBuffer[charIndex] != (char) 0x0C) {// copy the
																// textBuffer to
																// cellTexts
			SharedData.cellTexts[cellIndex] = new StringBuffer().append(SharedData.cellTexts[cellIndex]).append(SharedData.textBuffer[charIndex]).toString();
			charIndex++;
		}
		// terminate the cell text
		SharedData.cellTexts[cellIndex] = new StringBuffer().append(SharedData.cellTexts[cellIndex]).append((char) 0x0C).toString();
	}

	static void drawTitle2(Graphics g)
	{
		drawFooterBackground(g);
		// useAltTitles true picks levelNames, and false picks levelNamesAlt. The title is drawn
		// one font height above titleY.
		if (SharedData.useAltTitles)
			TextRenderer.drawText(g, SharedData.levelNames[MathsCanvas2.selectedIndex], "", SharedData.titleY - font.getHeight());
		else
			TextRenderer.drawText(g, SharedData.levelNamesAlt[MathsCanvas2.selectedIndex], "", SharedData.titleY - font.getHeight());
	}

	private void drawTextLines(Graphics g) {
		boolean startIsCrOrTab = false;
		// bufferOffset is a 1-based line number here, so this is the lineStarts index of the
		// current line; lineStarts has 200 entries, so bottomRow must stay below 200.
		bottomRow = bufferOffset - 1;
		// clear the strip for 1 row of text at the currently specified 'y'
		g.setColor(backgroundColor);
		g.fillRect(leftMargin, startY, getWidth(), font.getHeight());

		boolean continuePrinting = true;
		g.setFont(font);
		g.setColor(0, 0, 0);
		charIndex = cursorRow; // set to beginning of current line
		if (SharedData.textBuffer[charIndex] == (char) 0x0D) {
			startIsCrOrTab = true;
		}
		bufferLen = 0; // row counter for the lines drawn
		drawX = lineStarts[bottomRow];
		while (continuePrinting) {
			while (SharedData.textBuffer[charIndex] != (char) 0x0D && SharedData.textBuffer[charIndex] != (char) 0x0C) {
				// Characters left of leftMargin are skipped but still advance drawX, which gives
				// the horizontal scroll.
				if (drawX >= leftMargin)
					g.drawChar(SharedData.textBuffer[charIndex], drawX, startY + bufferLen * (font.getHeight() + SharedData.lineGap), Graphics.LEFT | Graphics.TOP);
				drawX += font.charWidth(SharedData.textBuffer[charIndex]);
				charIndex++;
			}
			if (SharedData.textBuffer[charIndex] == (char) 0x0C) {
				continuePrinting = false; // end of text
				continue;
			}
			charIndex++;
			if (startIsCrOrTab) { // a leading line break does not start a new row
				startIsCrOrTab = false;
			} else {
				bufferLen++;
			}
			// Stops once the next row would start below screenBottom. Rows are font height plus
			// rowGap apart.
			if (startY + bufferLen * (font.getHeight() + SharedData.lineGap) > SharedData.screenHeight) {
				continuePrinting = false; // don't print past the bottom of the
											// text area
			}
			bottomRow++;
			drawX = lineStarts[bottomRow];
		}
	}

	private void drawHighlightedLines(Graphics g) {
		boolean searchCharset = true;
		int position = 0;
		bottomRow = -1;
		// First finds the line number of cursorRow by counting tab and CR separators; bottomRow
		// starts at -1 so the first separator gives line 0. If cursorRow is never matched, the
		// search ends at 0x0C.
		while (searchCharset) { // traverse the text searching for newline
								// or tab characters
			while (SharedData.textBuffer[position] != '\t' && SharedData.textBuffer[position] != (char) 0x0D && SharedData.textBuffer[position] != (char) 0x0C) {
				position++;
			}
			if (SharedData.textBuffer[position] == '\t' || SharedData.textBuffer[position] == (char) 0x0D) {
				position++;
				bottomRow++;
				if (cursorRow == position || cursorRow == position - 1) { // reached
																			// the
																			// line
																			// at
																			// the
																			// cursor
					searchCharset = false;
				}
			} else
				searchCharset = false;
		}

		boolean continuePrinting = true;
		g.setFont(font);
		g.setColor(0, 0, 0);
		charIndex = cursorRow; // set to beginning of current line
		bufferLen = 0; // row counter for the lines drawn
		drawX = lineStarts[bottomRow];
		while (continuePrinting) {
			while (SharedData.textBuffer[charIndex] != (char) 0x0D && SharedData.textBuffer[charIndex] != (char) 0x0C) {
				if (drawX >= leftMargin)
					g.drawChar(SharedData.textBuffer[charIndex], drawX, startY + bufferLen * (font.getHeight() + SharedData.lineGap), Graphics.LEFT | Graphics.TOP);
				drawX += font.charWidth(SharedData.textBuffer[charIndex]);
				charIndex++;
			}
			if (SharedData.textBuffer[charIndex] == (char) 0x0C) {
				continuePrinting = false;
				continue; // no more lines to print, so break out of loop
			}
			charIndex++; // advance to the next line
			bufferLen++;
			if (startY + bufferLen * (font.getHeight() + SharedData.lineGap) > SharedData.screenHeight) {
				continuePrinting = false; // don't print past the bottom of the
											// text area
			} else {
				// Only the last row that fits gets its strip cleared before it is drawn, unlike
				// drawTextLines, which clears the first strip.
				if (startY + (bufferLen + 1) * (font.getHeight() + SharedData.lineGap) > SharedData.screenHeight) { // last
																													// row
																													// that
																													// fits:
																													// clear
																													// its
																													// strip
					g.setColor(backgroundColor);
					g.fillRect(leftMargin, startY + bufferLen * (font.getHeight() + SharedData.lineGap), getWidth(), font.getHeight());
				}
			}
			bottomRow++;
			drawX = lineStarts[bottomRow];
		}
	}

	public final void showCanvas2() {
		Display.getDisplay(midlet).setCurrent(this);

		// Set before repaint so the next paint sees the flag.
		showMain = true;
		repaint();
	}

	static void validateInput()
	{
		// The non-short-circuit & evaluates both comparisons; halt runs if either differs.
		if (!(SharedData.userName.equals(SharedData.expectedName) & SharedData.userPass.equals(SharedData.expectedPass))) {
			MathsCanvas2.halt();
		}
	}

	/**
	 * The environment check runs for every cell but the first, on the cell being opened. When
	 * verifyEnvironment returns true the text is not rebuilt, and answered and busy are set before
	 * returning.
	 */
	private void drawElementDetails(Graphics g) {
		cellIndex = colIndex2 * bodyOffset + dataColumn;
		if (cellIndex > 0) {
			if (verifyEnvironment(g)) {
				answered = true;
				busy = true;
				return;
			}
		}
		// Cells are stored row-major with bodyOffset as the row stride, the same layout paintGrid
		// uses, so cellH acts as the row and column as the column.
		cellIndex = colIndex2 * bodyOffset + dataColumn;
		int counter1 = cellIndex;
		currentText = "";
		// The leading tab marks the start of the text, which moveToPreviousLine relies on to stop,
		// and cursorRow = 1 below skips it. Each field ends with '\r' (0x0D) and the last with
		// '\f' (0x0C), the end marker every reader of textBuffer scans for.
		currentText = new StringBuffer().append(currentText).append('\t').toString(); // mark
																						// the
																						// start
																						// of
																						// the
																						// text
		currentText = new StringBuffer().append(currentText).append(SharedData.symbolLabels[MathsCanvas2.selectedIndex]).append(CharTable.symbols[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.atomicNumberLabels[MathsCanvas2.selectedIndex]).append(Integer.toString(CharTable.atomicNumbers[counter1])).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.nameLabels[MathsCanvas2.selectedIndex]).append(CharTable.names[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.groupLabels[MathsCanvas2.selectedIndex]).append(CharTable.groups[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.massLabels[MathsCanvas2.selectedIndex]).append("(gr/mol): ").append(Double.toString(CharTable.masses[counter1]))
				.append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.meltingLabels[MathsCanvas2.selectedIndex]).append("(K): ").append(CharTable.meltingPoints[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.boilingLabels[MathsCanvas2.selectedIndex]).append("(K): ").append(CharTable.boilingPoints[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.radiusLabels[MathsCanvas2.selectedIndex]).append(CharTable.radii[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.electronegativityLabels[MathsCanvas2.selectedIndex]).append(CharTable.ionisations[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.ionisationLabels[MathsCanvas2.selectedIndex]).append(CharTable.affinities[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.paulingLabels[MathsCanvas2.selectedIndex]).append("(Pauling): ").append(CharTable.electronegativities[counter1])
				.append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.densityLabels[MathsCanvas2.selectedIndex]).append("(gr/cm^3): ").append(CharTable.densities[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.atomisationLabels[MathsCanvas2.selectedIndex]).append("(KJ/mol): ").append(CharTable.atomisations[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.entropyLabels[MathsCanvas2.selectedIndex]).append("(J/mol.K): ").append(CharTable.entropies[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.molarVolumeLabels[MathsCanvas2.selectedIndex]).append("(cm^3/mol): ").append(CharTable.molarVolumes[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.enthalpyLabels[MathsCanvas2.selectedIndex]).append("(kJ/mol): ").append(CharTable.enthalpies[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.conductivityLabels[MathsCanvas2.selectedIndex]).append("(W/cm*K): ").append(CharTable.conductivities[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.ionisationEnergyLabels[MathsCanvas2.selectedIndex]).append("(kJ/mol): ").append(CharTable.ionisationEnergies[counter1])
				.append('\f').toString();
		if (counter1 > 0) {
			ResourceGuard.clearState();
			ResourceGuard.clearResults();
			validateInput();
		}
		cursorRow = 1;

		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.textBuffer, 0);
		// currentText already ends with '\f', so this writes a second 0x0C right after it.
		SharedData.textBuffer[textLength] = (char) 0x0C;
		if (cellIndex > 0) {
			FrameClock.start();
			if (GraphRenderer.render(g, state) != Integer.parseInt(SharedData.requiredValue)) {
				refresh();
			}
			FrameClock.start();
		}
		busy = true;
		new TextCanvas(midlet, this, 0, SharedData.showFlags[MathsCanvas2.selectedIndex]).refresh();
	}

	private int countLines() {
		int counter1 = 0;
		// count the line breaks in the text
		charIndex = 1;
		// Starts at 1 to skip the leading tab. The last line ends in 0x0C, not 0x0D, so 18 lines
		// give 17.
		while (SharedData.textBuffer[charIndex] != (char) 0x0C) {
			if (SharedData.textBuffer[charIndex] == (char) 0x0D)
				counter1++;
			charIndex++;
		}
		return counter1;
	}

	private int maxLineWidth() {
		int maxWidth = 1;
		charIndex = 1;
		bufferLen = 1; // length of the current line
		// Counts characters, not pixels, and each line counts one more than its length because the
		// reset to 1 is followed by the increment. For tab, "AB", CR, "C", 0x0C the result is 3.
		while (SharedData.textBuffer[charIndex] != (char) 0x0C) {
			if (SharedData.textBuffer[charIndex] == (char) 0x0D) { // keep the
																	// longest
																	// line
																	// so far
				if (bufferLen > maxWidth)
					maxWidth = bufferLen;
				bufferLen = 1;
			}
			charIndex++;
			bufferLen++;
		}
		if (bufferLen > maxWidth)
			maxWidth = bufferLen;
		return maxWidth;
	}

	private boolean moveToPreviousLine() {
		charIndex = caretOffset;
		charIndex--; // step back before the start of the current line
		// caretOffset is the start of a line, so the character before it is the start tab or a CR.
		// The backward search needs the tab at the start of the text to stop.
		if (SharedData.textBuffer[charIndex] == 9)
			return false; // a tab marks the start of the text: no previous line
		do {
			charIndex--; // search back for the previous tab or line break
		} while (SharedData.textBuffer[charIndex] != 9 && SharedData.textBuffer[charIndex] != (char) 0x0D);
		charIndex++;
		caretOffset = charIndex;
		bufferOffset--;
		return true;
	}

	private boolean moveLeft()
	{
		// caretX only ever moves in steps of one 'L' width, and this equality test needs it to
		// reach leftMargin exactly. Moving left shifts the text right and lowers arrowInset.
		if (this.caretX == leftMargin)
			return false;
		this.caretX += font.charWidth('L');
		this.arrowInset--;
		return true;
	}

	private boolean moveRight()
	{
		// arrowInset runs from 0 to visibleColumns - 1.
		if (this.arrowInset == this.visibleColumns - 1)
			return false;
		this.caretX -= font.charWidth('L');
		this.arrowInset++;
		return true;
	}

	private boolean moveToNextLine() {
		charIndex = caretOffset;
		// answerValue is the line count and bufferOffset the zero-based line here; there is no
		// next line when there are no lines, when already on the last one, or when the scan
		// reaches 0x0C.
		if (answerValue == 0)
			return false;
		if (bufferOffset == answerValue - 1) {
			return false; // already on the last line
		}
		while (SharedData.textBuffer[charIndex] != (char) 0x0C && SharedData.textBuffer[charIndex] != (char) 0x0D) { // search
																													// for
																													// the
																													// end
																													// of
																													// the
																													// current
																													// line
			charIndex++;
		}
		if (SharedData.textBuffer[charIndex] != (char) 0x0C) {
			charIndex++;
		} else {
			return false;
		}
		caretOffset = charIndex;
		bufferOffset++;
		return true;
	}

	private void drawText(Graphics g, int counter1) // draws the text from
													// counter1 up to the end
													// marker
	{
		// Draws inside the text area between leftMargin and arrowRightX. Lines advance by font
		// height only, with no rowGap, unlike drawTextLines.
		g.setClip(leftMargin, startY, screenWidth - leftMargin, SharedData.screenHeight - startY);
		cellY = startY;
		drawX = caretX;
		g.setColor(0x00FFFFFF);
		g.fillRect(leftMargin, startY, screenWidth - leftMargin, SharedData.screenHeight - startY);
		g.setColor(0, 0, 0);
		while (SharedData.textBuffer[counter1] != (char) 0x0C) {
			if (SharedData.textBuffer[counter1] == (char) 0x0D) { // line break:
																	// advance
																	// to the
																	// next line
				cellY += font.getHeight();
				drawX = caretX;
			} else {
				g.drawChar(SharedData.textBuffer[counter1], drawX, cellY, Graphics.LEFT | Graphics.TOP);
				drawX += font.charWidth(SharedData.textBuffer[counter1]);
			}
			counter1++;
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void paintGrid(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.setClip(0, startY, getWidth(), getHeight());
		g.setColor(0x00FFFFFF);
		if (editMode) {
			// In edit mode the white fill stops at fillBottom, so the area below it is left as
			// drawn.
			g.fillRect(0, startY, getWidth(), SharedData.fillBottom - startY);
		} else {
			g.fillRect(0, startY, getWidth(), getHeight());
		}

		g.setFont(font);
		// Outside the edit line the key moves set dataColumn to the first column before a redraw.
		if (!editMode) offsetY = dataColumn;
		cellIndex2 = offsetY; // first column of cells shown
		bufferLen = cellIndex2;
		charIndex = 1;
		captionY = startY;
		// Each pass draws one column of rowsPerPage cells, starting at column offsetY.
		for (int counter1 = 0; counter1 < visibleRows2; counter1++)
		{
			bufferLen = 0;
			anchorPos = 0;
			cellY = captionY;
			while (bufferLen < rowsPerPage) {
				cellIndex = anchorPos * bodyOffset + cellIndex2;
				if (isDrawableCell()) {
					drawX = counter1 * cellWidth + originX;
					g.setColor(SharedData.cellColors[cellIndex]);
					// The fill is 2 pixels smaller than the cell so a 1-pixel gap separates
					// neighbouring cells.
					g.fillRect(drawX, cellY + 1, this.cellWidth - 2, cellHeight - 2);
					g.setColor(0, 0, 0);
					drawX++;
					// Index 0 of a cell text is skipped; drawing starts at index 1 and stops at
					// 0x0C.
					charIndex = 1;
					while (SharedData.cellTexts[cellIndex].charAt(charIndex) != (char) 0x0C) { // print
																								// the
																								// cell
																								// text
						g.drawChar(SharedData.cellTexts[cellIndex].charAt(charIndex), drawX, cellY + 1, Graphics.LEFT | Graphics.TOP);
						drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(charIndex));
						charIndex++;
					}
				}
				cellY += cellHeight;
				anchorPos++;
				bufferLen++;
			}
			cellIndex2++;
		}

		// The scroll bar sits directly under the last row, at baseY + rowsPerPage * cellHeight.
		drawHorizontalScrollBar(g, 0, gridTop + rowsPerPage * cellHeight, 16, offsetY);

		drawSelection(g);
	}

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
	    cellIndex = colIndex2 * bodyOffset + dataColumn;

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
	        g.setColor(SharedData.cellColors[cellIndex]);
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
	            dataColumn = 0;
	            colIndex2++;
	            paintGrid(g);
	            dataColumn = 3;
	            return;
	        }
	        colIndex2++;
	        drawX = baseRow * cellWidth + originX;
	        g.setColor(SharedData.cellColors[cellIndex]);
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
	    g.setColor(SharedData.cellColors[cellIndex]);
	    g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
	    cursorY += cellHeight;

	    drawX = baseRow * cellWidth + originX;
	    g.setColor(0);
	    g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
	    cellIndex = colIndex2 * bodyOffset + dataColumn;
	}
private void startEdit(Graphics g) {
    if (editMode) {
        // Saves the grid cursor's y and erases its black outline, then restores the text cursor
        // saved in layoutAndPaint.
        savedCursorY = cursorY;
        cursorHidden = false;

        cellIndex = colIndex2 * bodyOffset + dataColumn;
        drawX = baseRow * cellWidth + originX;
        g.setColor(SharedData.cellColors[cellIndex]);
        g.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);

        leftMargin = font.stringWidth(cursorLabel);

        needsRedraw = false;

        cursorX = lineCount2;
        cursorY = variableCount;
    }
}
private void moveCursorBack(Graphics g) {
    // While editing, backward moves are ignored unless cursorHidden is set.
    if (editMode && !cursorHidden) return;

    cellIndex = colIndex2 * bodyOffset + dataColumn;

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
        g.setColor(SharedData.cellColors[cellIndex]);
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

    cellIndex = colIndex2 * bodyOffset + dataColumn;

    drawX = baseRow * cellWidth + originX;
    g.setColor(SharedData.cellColors[cellIndex]);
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
		        SharedData.cellColors[charIndex] = 0xFF0000; //red background
		    }
		// first two columns
		for (i = 0; i <= 6; i++) {
		    base = i * 18;
		    SharedData.cellColors[base]     = 0xFFCCFF; // Rosa
		    SharedData.cellColors[base + 1] = 0xFFCCFF; // Rosa
		}
		

		for (i = 1; i <= 5; i++) {
		    base = i * 18 + 12;
		    SharedData.cellColors[base]     = 0x00F0F0F0; // light grey
		    SharedData.cellColors[base + 1] = 0x00F0F0F0;
		    SharedData.cellColors[base + 2] = 0x00F0F0F0;
		    SharedData.cellColors[base + 3] = 0x00F0F0F0;
		    SharedData.cellColors[base + 4] = 0x00F0F0F0;
		}

		// column 18
		for (i = 0; i <= 5; i++) {
		    SharedData.cellColors[i * 18 + 17] = 0x00FF00; // Verde
		}

		// Rows 3-6, columns 2-11, with no overlap with the grey columns 12-16. Row 3 covers
		// indices 56-65.
		for (i = 3; i <= 6; i++) {
		    base = i * 18 + 2;
		    SharedData.cellColors[base]     = 0x00F0F000; // yellow
		    SharedData.cellColors[base + 1] = 0x00F0F000;
		    SharedData.cellColors[base + 2] = 0x00F0F000;
		    SharedData.cellColors[base + 3] = 0x00F0F000;
		    SharedData.cellColors[base + 4] = 0x00F0F000;
		    SharedData.cellColors[base + 5] = 0x00F0F000;
		    SharedData.cellColors[base + 6] = 0x00F0F000;
		    SharedData.cellColors[base + 7] = 0x00F0F000;
		    SharedData.cellColors[base + 8] = 0x00F0F000;
		    SharedData.cellColors[base + 9] = 0x00F0F000;
		}

		// Lignes 7-8 : 3 - 16
		for (i = 7; i <= 8; i++) {
		    // Rows 7-8, columns 3-16, which covers indices 129-142 and 147-160.
		    base = i * 18 + 3;
		    SharedData.cellColors[base]      = 0x00D3DCFF;
		    SharedData.cellColors[base + 1]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 2]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 3]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 4]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 5]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 6]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 7]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 8]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 9]  = 0x00D3DCFF;
		    SharedData.cellColors[base + 10] = 0x00D3DCFF;
		    SharedData.cellColors[base + 11] = 0x00D3DCFF;
		    SharedData.cellColors[base + 12] = 0x00D3DCFF;
		    SharedData.cellColors[base + 13] = 0x00D3DCFF;
		}
	}


final void requestRepaint() {
	    // ask for repaint from any thread; it will paint later on the UI thread
	    repaint();
	}


private void loadText(String screen, int tick) {

	    FrameClock.start();

	    lastPressTime = screen.length();
	    screen.getChars(0, lastPressTime, SharedData.textBuffer, 0);

	    // Char 12 ('\f') ends the text for the scanning loops, so screenChars needs room for
	    // length + 1.
	    SharedData.textBuffer[lastPressTime] = (char) 12;

	    new TextCanvas(midlet, this, tick, SharedData.screenIds[MathsCanvas2.selectedIndex]).refresh();

	}
private void showTextPrompt(Graphics g) {
    // Build the text for this level and show it.

    needsRedraw = true;
    answerShown = false;
    matrixCopied = true;

    currentText = AxisDrawer.getMessage();
    loadText("\t" + currentText, 0xFF0000);
}

private void drawStartScreen(Graphics g) {
    // Shows the graph when the current symbol and title match, else the current screen.
 
    onReset();
    // equals gives false when elementSymbol or elementTitle is null, so the current screen is
    // drawn instead. currentSymbol and currentTitle themselves must not be null.
    if (SharedData.currentSymbol.equals(MathsCanvas.elementSymbol) && SharedData.currentTitle.equals(MathsCanvas.elementTitle)) {
        SharedData.activeSet = SharedData.defaultSet;
        SharedData.useDefault = true;
        GraphRenderer.render(g, state);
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
	    while (SharedData.cellTexts[cellIndex].charAt(charIndex) != '\f') {
	        firstHalf = firstHalf + SharedData.cellTexts[cellIndex].charAt(charIndex);
	        charIndex++;
	    }

	    // Convert the text to char[] for clipboard
	    lastPressTime = firstHalf.length();
	    firstHalf.getChars(0, lastPressTime, charBuffer, 0);
	    // Char 10 only marks the end for the copy loop below, so cell text must not contain it.
	    charBuffer[lastPressTime] = (char) 10;

	    cellIndex2 = 0;
	    charIndex  = 0;
	    int savedPos = SharedData.cursorIndex; // cursor position, advanced past the inserted text

	    if (insertMode) drawCursor(g);

	    // Copy the text to clipboard
	    for (; charBuffer[charIndex] != (char) 10; charIndex++, cellIndex2++, savedPos++) {
	        SharedData.clipboard[cellIndex2] = charBuffer[charIndex];
	        cursorX += font.charWidth(charBuffer[charIndex]);
	    }

	    // From bufferPos + 1 the loop below appends the rest of the line to clipboard after the
	    // cell text. The paste then writes everything back from that same index, so the cell text
	    // is inserted just after the cursor. Example: screenChars "abcd\f" with bufferPos 1 and
	    // cell text "xy" gives "abxycd\f" and bufferPos 3, on the 'y'.
	    charIndex = SharedData.cursorIndex + 1;
	    bufferLen = charIndex;

	    // Append the rest of the screen text after the cursor
	    while (SharedData.textBuffer[charIndex] != '\f') {
	        SharedData.clipboard[cellIndex2] = SharedData.textBuffer[charIndex];
	        cellIndex2++;
	        charIndex++;
	    }
	    SharedData.clipboard[cellIndex2] = SharedData.textBuffer[charIndex]; // keep terminator

	    // Paste clipboard back into screenChars
	    for (charIndex = 0; SharedData.clipboard[charIndex] != '\f'; charIndex++, bufferLen++) {
	        SharedData.textBuffer[bufferLen] = SharedData.clipboard[charIndex];
	    }
	    SharedData.textBuffer[bufferLen] = SharedData.clipboard[charIndex]; // keep terminator
	    SharedData.cursorIndex = savedPos;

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
	    cellIndex2 = SharedData.cursorIndex;
	    // A char 13 or 9 must come before bufferPos. Otherwise the index drops below zero and the
	    // array access throws.
	    while (SharedData.textBuffer[cellIndex2] != 13 && SharedData.textBuffer[cellIndex2] != 9) {
	        cellIndex2--;
	    }
	    cellIndex2++;

	    g.setColor(0);
	    g.setClip(leftMargin, this.cursorY, getWidth(), font.getHeight());

	    drawX = this.lineStarts[this.bufferOffset];

	    // Draw the line up to its end, noting the cursor x
	    while (SharedData.textBuffer[cellIndex2] != 13 && SharedData.textBuffer[cellIndex2] != 12) {
	        g.drawChar(SharedData.textBuffer[cellIndex2], drawX, this.cursorY, Graphics.LEFT | Graphics.TOP);
	        drawX += font.charWidth(SharedData.textBuffer[cellIndex2]);
	        // cursorX ends at the right edge of the character at bufferPos, so the caret sits
	        // after that character.
	        if (cellIndex2 == SharedData.cursorIndex) {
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

    cellIndex = colIndex2 * bodyOffset + dataColumn;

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
    if (busy||answered) drawCells(g, dataColumn - baseRow);
    else  drawCells(g, dataColumn);

   

    if (!(busy||answered)) {
        offsetY = dataColumn;
    }

    if (offsetY <= 0) offsetY = 0;

   
	// The horizontal bar always has 16 steps, is positioned by offsetY and sits just below the
	// grid.
	drawHorizontalScrollBar(g, 0,
        gridTop + rowsPerPage * cellHeight, 16, offsetY);
 if (editMode) {
    	TextRenderer.drawText(g, SharedData.hints[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());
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
	                g.setColor(SharedData.cellColors[cellIndex]);
	                g.fillRect(drawX, cellY + 1, cellWidth - 2, cellHeight - 2);

	                g.setColor(0);
	                drawX++;
	                charIndex = 1;
	                while (SharedData.cellTexts[cellIndex].charAt(charIndex) != 12) {
	                    g.drawChar(SharedData.cellTexts[cellIndex].charAt(charIndex),
	                               drawX, cellY + 1, Graphics.LEFT | Graphics.TOP);
	                    drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(charIndex));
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
    if (timer != null) {
        // Cancelling the old timer first keeps a single RepeatTask running.
        timer.cancel();
    }
    
	synchronized (this) {
	            // The new task first runs after 100 ms and then every 100 ms.
	            timer = new Timer();
	            // Schedule every 100 ms
	            timer.scheduleAtFixedRate(new RepeatTask(this), 100, 100);
	}
}


private void layoutAndPaint(Graphics g) {
    // Reset the clip to the full screen.

    g.setClip(0, 0, this.getWidth(), this.getHeight());

    SharedData.fontHeight = font.getHeight();  

    gridTop = SharedData.fontHeight; 
    footerY = this.getHeight() - font.getHeight();
    int visibleRows = (short) (this.getHeight() / font.getHeight());
    // Two font rows are held back. Example: a 320-pixel canvas with a 16-pixel font gives 20 rows
    // and a visibleHeight of 288.
    SharedData.visibleHeight = (visibleRows - 2) * font.getHeight();
    bottomLimit = this.getHeight() - 2 * font.getHeight();

    g.setFont(font);

    // The flags are checked in this order and the first one set wins: result or graph, then init,
    // then label, then selection.
    if (SharedData.fittingMode || SharedData.matrixMode) {
        if (SharedData.matrixMode)
            currentLabel = SharedData.labelsA[MathsCanvas2.selectedIndex];
        else
            currentLabel = SharedData.labelsB[MathsCanvas2.selectedIndex];
        startDataEntry(g);
        needsRedraw = false;
        return;
    }

    if (SharedData.equationMode) {
        SharedData.modified = true;
        needsRedraw = true;

        // Clear the working screen.
        for (int i = 0; i < 498; i++) {
            // Each line becomes a tab followed by '\f', which the readers treat as empty text
            // starting at index 1.
            SharedData.cellTexts[i] = "";
            SharedData.cellTexts[i] += '\t';
            SharedData.cellTexts[i] += '\f';
        }
        currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
        clearAllValues();
        SharedData.sequence = 0;

        startDataEntry(g);
        drawSelectedCell(g);
        return;
    }

    if (SharedData.statisticsMode) {
        currentLabel = SharedData.labels[MathsCanvas2.selectedIndex];
        startDataEntry(g);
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
            lineCount2 = cursorX;
            variableCount = cursorY;

            cursorY = font.getHeight();
            savedCursorY = font.getHeight();
            initLayout(g);
            drawEditorHeader(g);

            TextRenderer.drawText(g, SharedData.hints[MathsCanvas2.selectedIndex], "", SharedData.screenHeight - font.getHeight());

            cursorX = lineCount2;
            cursorY = variableCount;
        } else {
        	
           

            // Outside edit mode the grid cursor returns to the top-left cell with caretPos 1.
            colIndex2 = 0;
            dataColumn = 0;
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

	/**
	 * Acts on the stored keyCode and draws straight into the given Graphics. Positive codes are
	 * characters: digits start multi-tap, and '+', '-', '.', '#' and '*' insert a symbol. Negative
	 * codes are matched against the editor's navigation and soft keys. Zero and unmatched codes do
	 * nothing.
	 */
	private void handleKey(Graphics graphics) {
		if (keyCode > 0) {
			textLength = keyCode;
			// these handsets report letters for the number keys
			if (keyCode >= 97 && keyCode <= 121 && (editor.platform.equals("motorola") || editor.platform.equals("nokia") || editor.platform.equals("samsung"))) {
				keyCode = editor.normalizeKeyCode(keyCode);
			}
			char typed;
			if ((typed = (char) keyCode) >= '0' && typed <= '9') {
				keyRow = keyCode - 48;
				digitIndex = 0;
				currentChar = SharedData.digitChars[keyRow].charAt(digitIndex);
				if (answerCorrect) {
					hideCursor(graphics);
				}
				resultShown = true;
				insertChar(graphics, currentChar);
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
				if (!cursorHidden && editMode) {
					symbol = 41;
				}
			} else {
				symbol = 46;
				if (!cursorHidden && editMode) {
					symbol = 40;
				}
			}
			insertChar(graphics, (char) symbol);
			return;
		}
		if (keyCode < 0) {
			if (keyCode == editor.softRightKeyCode) {
				// The view is redrawn only when the scroll reports a move. The bar's y is the
				// height minus the font height, 5 and the arrow image height. For example, 320 -
				// 16 - 5 - 10 = 289.
				if (MathsCanvas2.graphMode) {
					if (moveLeft()) {
						drawGraph(graphics, digitIndex);
						drawHorizontalScrollBar(graphics, 0, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), visibleColumns, arrowInset);
					}
					return;
				}
				if (SharedData.selectionFlag) {
					// colourIndex stays within 0..15. A step past either end is undone and nothing
					// is redrawn.
					if (!SharedData.keypadHidden & editMode & cursorHidden) {
						offsetY--;
						if (offsetY < 0) {
							offsetY++;
							return;
						}
						paintGrid(graphics);
						return;
					}
					if (editMode & !cursorHidden) {
						moveCursorLeft(graphics);
						return;
					}
					// Some fixed palette indices are jump points. Left from 17 returns to column
					// 0, from 30 to 19, and from 48 to 37. For the redraw, dataColumn is set to
					// the view's first column, then set to the selected column afterwards.
					if ((cellIndex = colIndex2 * bodyOffset + dataColumn) == 17) {
						cellIndex = 0;
						dataColumn = 0;
						baseRow = 0;
						paintGrid(graphics);
						drawSelection(graphics);
						return;
					}
					if (cellIndex == 30) {
						cellIndex = 19;
						dataColumn = 0;
						baseRow = 1;
						paintGrid(graphics);
						drawSelection(graphics);
						dataColumn = 1;
						return;
					}
					if (cellIndex == 48) {
						cellIndex = 37;
						dataColumn = 0;
						baseRow = 1;
						paintGrid(graphics);
						drawSelection(graphics);
						dataColumn = 1;
						return;
					}
					// At 129 and 147 a left press only moves anything from screen column 0. In
					// that case it redraws with the selection placed in screen column 3.
					if (cellIndex != 129 && cellIndex != 147) {
						dataColumn--;
						baseRow--;
						if (baseRow < 0) {
							if (dataColumn < 0) {
								dataColumn++;
								baseRow++;
								return;
							}
							baseRow = 0;
							paintGrid(graphics);
							drawSelection(graphics);
							return;
						}
						// cellIndex still holds the cell being left, which was computed before the
						// move. Its outline is redrawn in its own palette colour, and the new cell
						// is outlined in black.
						drawX = (baseRow + 1) * cellWidth + originX;
						graphics.setColor(SharedData.cellColors[cellIndex]);
						graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
						drawX = baseRow * cellWidth + originX;
						graphics.setColor(0);
						graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
						return;
					}
					if (baseRow == 0) {
						dataColumn = 0;
						baseRow = 3;
						paintGrid(graphics);
						drawSelection(graphics);
						dataColumn = 3;
					}
					return;
				}
				if (SharedData.matrixMode) {
					if (autoAdvance) {
						return;
					}
					if (!hasSelection && !answerPending2 && !SharedData.menuShown) {
						return;
					}
				}
				if (SharedData.fittingMode) {
					if (SharedData.equationMode) {
						if (autoAdvance) {
							return;
						}
						if (SharedData.promptMode) {
							moveCursorLeft(graphics);
							return;
						}
					}
					if (!animating && !pointerDown) {
						if (!SharedData.menuShown && !drawn) {
							if (SharedData.cellEditing) {
								// Table cells are indexed from 1: row r, column c gives r *
								// columnCount + c + 1. For example, 5 columns, row 2, column 3
								// gives 14. Palette cells below use the same formula without the +
								// 1.
								cellLeft = baseRow * cellWidth + originX;
								cellRight = cellLeft + cellWidth;
								cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
								charIndex = SharedData.caretIndex[cellIndex];
								// cell text starts with '\t' and ends with '\f'
								if (SharedData.cellTexts[cellIndex].charAt(charIndex) != '\t') {
									SharedData.caretOffset[cellIndex] -= font.charWidth(SharedData.cellTexts[cellIndex].charAt(charIndex));
									drawX = cellLeft + SharedData.caretOffset[cellIndex];
									if (answerCorrect) {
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
										graphics.fillRect(cellLeft + 1, cursorY + 1, cellRight - cellLeft - 1,
												font.getHeight() - 1);
										graphics.setClip(cellLeft + 1, cursorY, cellRight - cellLeft - 1, font.getHeight());
										drawX = SharedData.textOffset[cellIndex] + cellLeft;
										graphics.setColor(0);
										// Drawing starts at index 1 to skip the '\t'. While
										// drawing, caretOffset is rebuilt from the character now
										// left of the caret.
										charIndex = 1;
										while (SharedData.cellTexts[cellIndex].charAt(charIndex) != '\f') {
											graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(charIndex), drawX, cursorY + 1, 20);
											if (SharedData.caretIndex[cellIndex] == charIndex) {
												cursorX = drawX + font.charWidth(SharedData.cellTexts[cellIndex].charAt(charIndex));
												SharedData.caretOffset[cellIndex] = cursorX - cellLeft;
											}
											drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(charIndex));
											charIndex++;
										}
									} else {
										SharedData.caretIndex[cellIndex]--;
										cursorX = SharedData.caretOffset[cellIndex] + cellLeft;
									}
								}
								return;
							}
							dataColumn--;
							baseRow--;
							if (baseRow < 0) {
								if (dataColumn < 0) {
									dataColumn++;
									baseRow++;
									return;
								}
								graphics.setClip(0, startY, getWidth(), getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, startY, getWidth(), SharedData.gridBottom - startY);
								graphics.setColor(13884671);
								for (int i = 0; i <= visibleRows2; i++) {
									graphics.drawLine(firstRow + i * cellWidth, gridTop, firstRow + i * cellWidth, gridTop + rowsPerPage * cellHeight);
								}
								for (int i = 0; i < rowsPerPage + 1; i++) {
									graphics.drawLine(firstRow, gridTop + cellHeight * i, firstRow + 2 * cellWidth, gridTop + i * cellHeight);
								}
								dataColumn++;
								// column headers
								int columnOffset = 0;
								// The first visible column sits one view width left of dataColumn.
								// For example, dataColumn 3 with 2 visible columns gives
								// firstColumn 2.
								int firstColumn = dataColumn - visibleRows2 + 1;
								keyColumn = startY - font.getHeight();
								graphics.setClip(0, keyColumn, getWidth(), font.getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, keyColumn + 1, getWidth(), font.getHeight());
								graphics.setColor(0);
								int slot = 0;
								for (int column = firstColumn; column < bodyOffset; column++) {
									int left = slot * cellWidth + originX;
									int right = left + cellWidth;
									if (helpVisible) {
										if (column == 0) {
											// Header labels: multi-variable tables show "y", "x1",
											// "x2"…; stats tables show the prefix with column + 1;
											// other tables show "x", "y1", "y2"…. For example,
											// column 2 gives "x2", "y2", or the prefix plus "3".
											graphics.drawString("y", (right - left) / 2, keyColumn, 20);
										} else {
											graphics.drawString(new StringBuffer().append("x")
													.append(Integer.toString(column)).toString(), left + (right - left) / 2, keyColumn,
													20);
										}
									} else if (SharedData.matrixMode) {
										graphics.drawString(new StringBuffer().append(SharedData.columnPrefix[MathsCanvas2.selectedIndex])
												.append(Integer.toString(column + 1)).toString(), left + (right - left) / 2, keyColumn,
												20);
									} else if (SharedData.statisticsMode) {
										graphics.drawString(SharedData.matrixHeader[MathsCanvas2.selectedIndex],
												(getWidth() - font.stringWidth(SharedData.matrixHeader[MathsCanvas2.selectedIndex])) / 2, startY, 20);
									} else if (column == 0) {
										graphics.drawString("x", (right - left) / 2, keyColumn, 20);
									} else {
										graphics.drawString(new StringBuffer().append("y").append(Integer.toString(column))
												.toString(), left + (right - left) / 2, keyColumn, 20);
									}
									slot++;
								}
								// cell contents, drawn bottom row first
								int drawnColumns = 0;
								int rowRemainder;
								for (rowRemainder = colIndex2 + 1; rowRemainder > 0; rowRemainder -= rowsPerPage) {}
								int rowCounter = 1;
								// headerY is moved to the top of the last visible row: textTop +
								// (visibleRows - 1) * font height. For example, textTop 30, 10
								// rows and a 16 px font give 174.
								keyColumn = startY;
								for (; rowCounter < rowsPerPage; rowCounter++) {
									keyColumn += font.getHeight();
								}
								if (rowRemainder != 0) {
									Math.abs(rowRemainder);
								}
								// This is the data row shown in the bottom screen row. For
								// example, dataRow 12 on screenRow 3 of 10 gives 19. Rows are then
								// drawn upward, with drawY and rowOfCell stepping back together.
								int lastRow = colIndex2 + Math.abs(caretPos - rowsPerPage);
								while (drawnColumns < visibleRows2) {
									int rowIndex = 0;
									int rowOfCell = lastRow;
									drawY = keyColumn;
									for (; rowIndex < rowsPerPage; rowIndex++) {
										int left = columnOffset * cellWidth + originX;
										int right = left + cellWidth;
										cellIndex = rowOfCell * bodyOffset + firstColumn + 1;
										graphics.setClip(left + 1, drawY, right - left - 1, font.getHeight());
										drawX = SharedData.textOffset[cellIndex] + drawnColumns * cellWidth + originX;
										graphics.setColor(0);
										// Every cell string must end with '\f'. Without it, charAt
										// runs past the end and throws
										// StringIndexOutOfBoundsException.
										for (int charPos = 1; SharedData.cellTexts[cellIndex].charAt(charPos) != '\f'; charPos++) {
											graphics.drawChar(SharedData.cellTexts[cellIndex].charAt(charPos), drawX, drawY + 1, 20);
											drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(charPos));
										}
										drawY -= font.getHeight();
										rowOfCell--;
									}
									drawnColumns++;
									firstColumn++;
									columnOffset++;
								}
								graphics.setClip(0, startY, getWidth(), getHeight());
								// After scrolling left, the selection ends up in the rightmost
								// visible column and cell editing is switched off.
								baseRow = visibleRows2 - 1;
								cellLeft = baseRow * cellWidth + originX;
								cellRight = cellLeft + cellWidth;
								graphics.setColor(0);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
								SharedData.cellEditing = false;
								showCursor(graphics);
								drawStatus(graphics);
								return;
							}
							graphics.setColor(13884671);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
							cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
							cellLeft = baseRow * cellWidth + originX;
							cellRight = cellLeft + cellWidth;
							cursorX = SharedData.caretOffset[cellIndex] + cellLeft;
							graphics.setColor(0);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						return;
					}
					moveCursorLeft(graphics);
					return;
				}
				moveCursorLeft(graphics);
				return;
			}
			if (keyCode == editor.backKeyCode) {
				if (MathsCanvas2.graphMode) {
					if (moveRight()) {
						drawGraph(graphics, digitIndex);
						drawHorizontalScrollBar(graphics, 0, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), visibleColumns, arrowInset);
					}
					return;
				}
				if (SharedData.selectionFlag) {
					if (!SharedData.keypadHidden & editMode & cursorHidden) {
						offsetY++;
						if (offsetY > 15) {
							offsetY--;
							return;
						}
						paintGrid(graphics);
						return;
					}
					if (editMode & !cursorHidden) {
						moveCursorRight(graphics);
						return;
					}
					// These mirror the left-key jump points: 0 goes to 17, 19 to 30, and 37 to 48.
					if ((cellIndex = colIndex2 * bodyOffset + dataColumn) == 0) {
						cellIndex = 17;
						dataColumn = 15;
						baseRow = visibleRows2 - 1;
						paintGrid(graphics);
						drawSelection(graphics);
						dataColumn = 17;
						return;
					}
					if (cellIndex == 19) {
						cellIndex = 30;
						dataColumn = 12;
						baseRow = 0;
						paintGrid(graphics);
						drawSelection(graphics);
						return;
					}
					if (cellIndex == 37) {
						cellIndex = 48;
						dataColumn = 12;
						baseRow = 0;
						paintGrid(graphics);
						drawSelection(graphics);
						return;
					}
					// At 116 on the last screen column, the view shifts so the selection shows one
					// column further left. dataColumn is lowered only for the redraw.
					if (cellIndex == 116) {
						if (baseRow == visibleRows2 - 1) {
							baseRow--;
							dataColumn = dataColumn - visibleRows2 + 2;
							paintGrid(graphics);
							drawSelection(graphics);
							dataColumn = dataColumn + visibleRows2 - 2;
						}
						return;
					}
					if (cellIndex != 142 && cellIndex != 160) {
						dataColumn++;
						baseRow++;
						if (baseRow >= visibleRows2) {
							if (dataColumn >= bodyOffset) {
								dataColumn--;
								baseRow--;
								return;
							}
							// The redraw sees dataColumn as the view's first column. For example,
							// with 2 visible columns, column 5 is lowered to 4 and raised back to
							// 5.
							dataColumn = dataColumn - visibleRows2 + 1;
							baseRow = visibleRows2 - 1;
							paintGrid(graphics);
							drawSelection(graphics);
							dataColumn = dataColumn + visibleRows2 - 1;
							// If the scroll lands on 143 or 161, the selection steps back one
							// column.
							if ((cellIndex = colIndex2 * bodyOffset + dataColumn) == 143 || cellIndex == 161) {
								baseRow--;
								dataColumn--;
							}
							return;
						}
						drawX = (baseRow - 1) * cellWidth + originX;
						graphics.setColor(SharedData.cellColors[cellIndex]);
						graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
						drawX = baseRow * cellWidth + originX;
						graphics.setColor(0);
						graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
						return;
					}
					if (baseRow == visibleRows2 - 1) {
						baseRow--;
						dataColumn = dataColumn - visibleRows2 + 2;
						paintGrid(graphics);
						drawSelection(graphics);
						dataColumn = dataColumn + visibleRows2 - 2;
					}
					return;
				}
				if (SharedData.matrixMode) {
					if (autoAdvance) {
						return;
					}
					if (!hasSelection && !answerPending2 && !SharedData.menuShown) {
						return;
					}
				}
				if (SharedData.fittingMode) {
					if (SharedData.equationMode) {
						if (autoAdvance) {
							return;
						}
						if (SharedData.promptMode) {
							moveCursorRight(graphics);
							return;
						}
					}
					if (!animating && !pointerDown) {
						if (!SharedData.menuShown && !drawn) {
							if (SharedData.cellEditing) {
								moveCellCursorRight(graphics);
								return;
							}
							// A single-column table that is not wide has no second column to move
							// into.
							if (!stepPaused & SharedData.linearSystemMode) {
								return;
							}
							dataColumn++;
							baseRow++;
							if (baseRow >= visibleRows2) {
								if (dataColumn >= bodyOffset) {
									dataColumn--;
									baseRow--;
									return;
								}
								// dataColumn is stepped back before drawColumnsRight. The
								// selection then lands on screen column 0.
								dataColumn--;
								graphics.setClip(0, startY, getWidth(), getHeight());
								graphics.setColor(16777215);
								graphics.fillRect(0, startY, getWidth(), SharedData.gridBottom - startY);
								graphics.setColor(13884671);
								for (int i = 0; i <= visibleRows2; i++) {
									graphics.drawLine(firstRow + i * cellWidth, gridTop, firstRow + i * cellWidth, gridTop + rowsPerPage * cellHeight);
								}
								for (int i = 0; i < rowsPerPage + 1; i++) {
									graphics.drawLine(firstRow, gridTop + cellHeight * i, firstRow + 2 * cellWidth, gridTop + i * cellHeight);
								}
								drawAxisLabels(graphics);
								graphics.setClip(0, startY, getWidth(), getHeight());
								baseRow = 0;
								cellLeft = baseRow * cellWidth + originX;
								cellRight = cellLeft + cellWidth;
								graphics.setColor(0);
								graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
								SharedData.cellEditing = false;
								showCursor(graphics);
								drawStatus(graphics);
								return;
							}
							graphics.setColor(13884671);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
							cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
							cursorX = SharedData.caretOffset[cellIndex];
							cellLeft = baseRow * cellWidth + originX;
							cellRight = cellLeft + cellWidth;
							graphics.setColor(0);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						return;
					}
					moveCursorRight(graphics);
					return;
				}
				moveCursorRight(graphics);
				return;
			}
			if (keyCode == editor.okKeyCode) {
				if (MathsCanvas2.graphMode) {
					if (scrollUp()) {
						drawGraph(graphics, digitIndex);
						drawVerticalScrollBar(graphics, startY, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), answerValue, bufferOffset);
					}
					return;
				}
				if (pointerDown) {
					moveLineUp(graphics);
					return;
				}
				if (SharedData.selectionFlag) {
					moveCursorBack(graphics);
					return;
				}
				if (SharedData.matrixMode) {
					if (autoAdvance) {
						return;
					}
					if (!hasSelection && !answerPending2 && !SharedData.menuShown) {
						return;
					}
				}
				if (SharedData.fittingMode) {
					if (SharedData.equationMode && autoAdvance) {
						return;
					}
					if (pointerDown) {
						moveLineUp(graphics);
						return;
					}
					if (animating) {
						if (fileChanged) {
							return;
						}
						moveLineUp(graphics);
						return;
					}
					if (!SharedData.promptMode && !drawn) {
						if (SharedData.menuShown) {
							MenuList.scrollUp(graphics);
							return;
						}
						cellLeft = baseRow * cellWidth + originX;
						cellRight = cellLeft + cellWidth;
						cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
						// A cell being edited is committed before moving. If commitCell returns
						// false, the selection stays put.
						if (SharedData.cellEditing && !commitCell()) {
							return;
						}
						if (answerCorrect) {
							hideCursor(graphics);
						}
						// screenRow is 1-based, from 1 to visibleRows. Moving up from data row 0
						// is undone. Moving up from screen row 1 redraws the shifted rows, then
						// puts screenRow back to 1.
						caretPos--;
						colIndex2--;
						if (caretPos < 1) {
							if (colIndex2 < 0) {
								colIndex2++;
								caretPos++;
								return;
							}
							graphics.setClip(0, startY, getWidth(), getHeight());
							graphics.setColor(16777215);
							graphics.fillRect(0, startY, getWidth(), SharedData.gridBottom - startY);
							graphics.setColor(13884671);
							for (int i = 0; i <= visibleRows2; i++) {
								boolean beyondSingleColumn = !stepPaused & SharedData.linearSystemMode & i > 1;
								graphics.drawLine(firstRow + i * cellWidth, gridTop, firstRow + i * cellWidth, gridTop + rowsPerPage * cellHeight);
							}
							for (int i = 0; i < rowsPerPage + 1; i++) {
								// A single-column grid that is not wide draws its row lines only
								// one cell wide.
								if (!stepPaused & SharedData.linearSystemMode) {
									graphics.drawLine(firstRow, gridTop + cellHeight * i, firstRow + cellWidth, gridTop + i * cellHeight);
								} else {
									graphics.drawLine(firstRow, gridTop + cellHeight * i, firstRow + 2 * cellWidth, gridTop + i * cellHeight);
								}
							}
							drawRowsDown(graphics);
							graphics.setColor(0);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
							SharedData.cellEditing = false;
							caretPos++;
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						graphics.setColor(13884671);
						graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
						cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
						cursorX = SharedData.caretOffset[cellIndex];
						// caretY is the top of the selected row, so a row step moves it by one
						// font height.
						cursorY -= font.getHeight();
						SharedData.cellEditing = false;
						graphics.setColor(0);
						graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
						showCursor(graphics);
						drawStatus(graphics);
						return;
					}
					return;
				}
				if (SharedData.promptMode) {
					return;
				}
				moveLineUp(graphics);
				return;
			}
			if (keyCode == editor.softLeftKeyCode) {
				if (MathsCanvas2.graphMode) {
					if (scrollDown()) {
						drawGraph(graphics, digitIndex);
						drawVerticalScrollBar(graphics, startY, getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(), answerValue, bufferOffset);
					}
					return;
				}
				if (pointerDown) {
					moveLineDown(graphics);
					return;
				}
				if (SharedData.selectionFlag) {
					// Down in the palette starts colour picking. The caret is saved for restoring
					// when the pick ends, and the stored caret row from the last pick is reused.
					if (!cursorHidden && editMode) {
						if (!SharedData.keypadHidden) {
							return;
						}
						if (answerCorrect) {
							hideCursor(graphics);
						}
						stepsDrawn = true;
						lineCount2 = cursorX;
						variableCount = cursorY;
						cursorY = font.getHeight();
						cursorHidden = true;
						startY = font.getHeight();
						cursorY = dragDeltaX;
						cursorX = leftMargin + font.stringWidth(cursorLabel);
						cellIndex = colIndex2 * bodyOffset + dataColumn;
						drawX = baseRow * cellWidth + originX;
						graphics.setColor(0);
						graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
						return;
					}
					advanceCursor(graphics);
					return;
				}
				if (SharedData.matrixMode) {
					if (autoAdvance) {
						return;
					}
					if (!hasSelection && !answerPending2 && !SharedData.menuShown) {
						return;
					}
					// Stats data cannot move down once dataRow has passed maxRow.
					if (colIndex2 > lineSpacing) {
						return;
					}
				}
				if (SharedData.fittingMode) {
					if (SharedData.equationMode && autoAdvance) {
						return;
					}
					if (pointerDown) {
						moveLineDown(graphics);
						return;
					}
					if (animating) {
						moveLineDown(graphics);
						return;
					}
					if (!SharedData.promptMode && !drawn) {
						if (SharedData.menuShown) {
							MenuList.scrollDown(graphics);
							return;
						}
						cellLeft = baseRow * cellWidth + originX;
						cellRight = cellLeft + cellWidth;
						cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
						if (SharedData.cellEditing && !commitCell()) {
							return;
						}
						if (answerCorrect) {
							hideCursor(graphics);
						}
						// This caps table rows: down stops once dataRow exceeds 95, so 96 is the
						// last row reachable.
						if (colIndex2 > 95) {
							return;
						}
						caretPos++;
						// Past the bottom, dataRow advances before drawRowsUp, and screenRow is
						// kept at visibleRows.
						if (caretPos > rowsPerPage) {
							graphics.setClip(0, startY, getWidth(), getHeight());
							graphics.setColor(16777215);
							graphics.fillRect(0, startY, getWidth(), SharedData.gridBottom - startY);
							graphics.setColor(13884671);
							for (int i = 0; i <= visibleRows2; i++) {
								boolean beyondSingleColumn = !stepPaused & SharedData.linearSystemMode & i > 1;
								graphics.drawLine(firstRow + i * cellWidth, gridTop, firstRow + i * cellWidth, gridTop + rowsPerPage * cellHeight);
							}
							for (int i = 0; i < rowsPerPage + 1; i++) {
								if (!stepPaused & SharedData.linearSystemMode) {
									graphics.drawLine(firstRow, gridTop + cellHeight * i, firstRow + cellWidth, gridTop + i * cellHeight);
								} else {
									graphics.drawLine(firstRow, gridTop + cellHeight * i, firstRow + 2 * cellWidth, gridTop + i * cellHeight);
								}
							}
							colIndex2++;
							drawRowsUp(graphics);
							graphics.setColor(0);
							graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
							SharedData.cellEditing = false;
							caretPos--;
							showCursor(graphics);
							drawStatus(graphics);
							return;
						}
						colIndex2++;
						graphics.setColor(13884671);
						graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
						cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
						cursorX = SharedData.caretOffset[cellIndex];
						cursorY += font.getHeight();
						SharedData.cellEditing = false;
						graphics.setColor(0);
						graphics.drawRect(cellLeft, cursorY, cellRight - cellLeft, font.getHeight());
						showCursor(graphics);
						drawStatus(graphics);
						return;
					}
					return;
				}
				moveLineDown(graphics);
				return;
			}
			if (keyCode == editor.menuKeyCode) {
				if (SharedData.selectionFlag) {
					if (editMode) {
						if (!cursorHidden) {
							busy = true;
							stepsDrawn = true;
							// If confirmSave asks for confirmation, nothing is written yet.
							// Otherwise storage is flushed before the session ends and the result
							// screen is shown.
							if (confirmSave(graphics)) {
								answered = true;
								return;
							}
							saveState();
							finishSession();
							ResultScreen.show(graphics, midlet, this);
							return;
						}
						// This finishes a pick. textLeft and textTop are switched to the prompt
						// line only around applyColour and restored straight after it.
						cellIndex = colIndex2 * bodyOffset + dataColumn;
						drawX = baseRow * cellWidth + originX;
						if (editMode) {
							graphics.setColor(SharedData.cellColors[cellIndex]);
							graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
						} else if (!SharedData.selectionFlag) {
							graphics.setColor(0);
							graphics.drawRect(drawX, cursorY + 1, cellWidth - 2, cellHeight - 3);
							showCursor(graphics);
						}
						cursorHidden = false;
						dragDeltaX = cursorY;
						pointerStartX = leftMargin;
						savedY = startY;
						leftMargin = font.stringWidth(cursorLabel);
						startY = 0;
						stepsDrawn = false;
						cursorX = lineCount2;
						cursorY = variableCount;
						cellIndex = colIndex2 * bodyOffset + dataColumn;
						wrapLine(graphics);
						leftMargin = pointerStartX;
						startY = savedY;
						return;
					}
					cursorHidden = false;
					drawElementDetails(graphics);
					return;
				}
				if (SharedData.matrixMode && !hasSelection && !answerPending2 && !SharedData.menuShown) {
					return;
				}
				if (SharedData.fittingMode) {
					if (SharedData.equationMode && autoAdvance) {
						return;
					}
					if (pointerDown) {
						startQuestion(graphics);
						return;
					}
					// Fire on the typed x line of the interpolation evaluates the curves there.
					if (SharedData.equationMode && SharedData.textEditing) {
						drawEvaluation(graphics);
						return;
					}
					if (!drawn && !animating) {
						if (SharedData.promptMode) {
							if (SharedData.equationMode) {
								render(graphics);
								return;
							}
							// The table is built only if promptMode is off after readVariables.
							// With a single variable the prompt is reopened.
							if (stepMode) {
								readVariables();
								if (!SharedData.promptMode) {
									if (levelCount > 1) {
										clearCells();
										bodyOffset = levelCount;
										helpVisible = true;
										stepMode = false;
										currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
										render(graphics);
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
									bodyOffset = 5;
									helpVisible = false;
									aborted2 = false;
									clearCells();
									currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
									render(graphics);
								}
							}
							return;
						}
						if (SharedData.menuShown) {
							SharedData.menuShown = false;
							chooseMenuItem(graphics);
							return;
						}
						toggleCell(graphics);
						return;
					}
					return;
				}
				return;
			}
			if (keyCode == editor.deleteKeyCode) {
				if (SharedData.equationMode && autoAdvance) {
					return;
				}
				// Clear is ignored while a modal view is up. In a cell being edited it deletes
				// within the cell; otherwise it clears the whole cell.
				if (stepsDrawn) {
					return;
				}
				if (editMode) {
					if (!cursorHidden) {
						drawBackspace(graphics);
					}
					return;
				}
				if (SharedData.fittingMode) {
					if (!animating && !drawn) {
						if (SharedData.promptMode) {
							drawBackspace(graphics);
							return;
						}
						if (SharedData.cellEditing) {
							deleteCharAt(graphics, colIndex2, dataColumn);
							return;
						}
						resetCell(graphics, colIndex2, dataColumn);
						return;
					}
					return;
				}
				return;
			}
			if (keyCode == editor.endKeyCode) {
				if (MathsCanvas2.graphMode) {
					// The repeat timer is cancelled before the graph stops.
					if (SharedData.exitOnBack) {
						if (timer != null) {
							timer.cancel();
						}
						stopGraph();
						stopAndReset();
						return;
					}
					returnToMenu();
					return;
				}
				if (busy3) {
					SharedData.needsRepaint = true;
					stepsDrawn = false;
					busy3 = false;
					MathsCanvas2.graphMode = false;
					SharedData.menuShown = false;
					currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
					render(graphics);
					return;
				}
				if (SharedData.selectionFlag) {
					if (busy || answered) {
						if (editMode) {
							initColors();
							paintGrid(graphics);
						} else {
							currentText = SharedData.paletteTitle[MathsCanvas2.selectedIndex];
							drawHeader(graphics);
						}
						drawBoard(graphics);
						if (!editMode) {
							drawSelection(graphics);
						}
						if (editMode & !SharedData.keypadHidden) {
							drawEditorHeader(graphics);
						}
						busy = false;
						answered = false;
						return;
					}
					if (!busy & !editMode) {
						returnToMenu();
						return;
					}
				}
				// Back first dismisses a pending table confirmation and nothing else.
				if (SharedData.fittingMode && answered) {
					answered = false;
					stepsDrawn = false;
					ready = false;
					render(graphics);
					return;
				}
				if (matrixCopied) {
					matrixCopied = false;
					stepsDrawn = false;
					paused = false;
					answerPending2 = true;
					ready = false;
					hasSelection = false;
					dirty5 = false;
					fileChanged = false;
					render(graphics);
					return;
				}
				// Help and result views are closed further down. Input is reset unless leaving
				// help.
				if (!valuesCollected && !autoAdvance) {
					if (answered) {
						answered = false;
						if (!SharedData.matrixMode) {
							stepsDrawn = false;
							ready = false;
							render(graphics);
							return;
						}
						if (hasCursor) {
							stepsDrawn = false;
							render(graphics);
							return;
						}
						stepsDrawn = false;
						ready = false;
						render(graphics);
					}
					if (SharedData.selectionFlag) {
						if (editMode) {
							if (!cursorHidden) {
								drawBackspace(graphics);
							}
							return;
						}
						return;
					}
					if (SharedData.matrixMode) {
						if (autoAdvance || SharedData.menuShown) {
							SharedData.menuShown = false;
							stepsDrawn = false;
							resetState();
							if (!hasCursor) {
								answerPending2 = true;
							}
							render(graphics);
							autoAdvance = false;
							return;
						}
						if (SharedData.menuShown) {
							if (!hasCursor) {
								render(graphics);
							} else {
								render(graphics);
							}
							SharedData.menuShown = false;
							return;
						}
						if (!hasSelection && !answerPending2) {
							return;
						}
					}
					if (SharedData.fittingMode) {
						if (SharedData.equationMode && autoAdvance) {
							autoAdvance = false;
							stepsDrawn = false;
							currentLabel = SharedData.interpolationTitle[MathsCanvas2.selectedIndex];
							resetState();
							render(graphics);
							return;
						}
						if (pointerDown) {
							return;
						}
						if (SharedData.menuShown) {
							if (SharedData.equationMode) {
								currentLabel = SharedData.interpolationTitle[MathsCanvas2.selectedIndex];
							} else if (SharedData.statisticsMode) {
								currentLabel = SharedData.listTitle[MathsCanvas2.selectedIndex];
							} else {
								currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
							}
							SharedData.menuShown = false;
							render(graphics);
							return;
						}
						if (drawn) {
							confirmed = false;
							drawn = false;
							currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
							render(graphics);
							return;
						}
						// back otherwise acts as the clear key
						keyCode = editor.deleteKeyCode;
						handleKey(graphics);
						return;
					}
					return;
				}
				if (SharedData.equationMode) {
					currentLabel = SharedData.interpolationTitle[MathsCanvas2.selectedIndex];
				} else if (pointerDown) {
					currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
				} else if (valuesCollected) {
					currentLabel = SharedData.listTitle[MathsCanvas2.selectedIndex];
				}
				if (!valuesCollected) {
					resetState();
				}
				autoAdvance = false;
				codeAccepted = false;
				showCursor = false;
				SharedData.needsRepaint = true;
				pointerDown = false;
				SharedData.promptMode = false;
				valuesCollected = false;
				ready = false;
				render(graphics);
				return;
			}
			if (keyCode == editor.callKeyCode) {
				if (SharedData.selectionFlag) {
					if (!answered && !busy) {
						if (editMode) {
							returnToMenu();
						}
						return;
					}
					return;
				}
				if (busy) {
					confirmExit(graphics);
					return;
				}
				if (SharedData.matrixMode && autoAdvance) {
					return;
				}
				if (SharedData.fittingMode) {
					if (SharedData.equationMode && autoAdvance) {
						return;
					}
					if (SharedData.equationMode && SharedData.promptMode) {
						SharedData.promptMode = false;
						stepsDrawn = false;
						ready = false;
						currentLabel = SharedData.interpolationTitle[MathsCanvas2.selectedIndex];
						resetState();
						render(graphics);
						return;
					}
					if (pointerDown) {
						codeAccepted = false;
						SharedData.promptMode = false;
						pointerDown = false;
						resetState();
						currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
						render(graphics);
						return;
					}
					if (animating) {
						return;
					}
					if (drawn) {
						if (confirmed) {
							return;
						}
						// The caret and text origin are saved before closeDetail. A locked edit
						// keeps the detail view open.
						dragDeltaX = cursorY;
						fromIndex = cursorX;
						savedY = startY;
						pointerStartX = leftMargin;
						render(graphics);
						drawn = false;
						return;
					}
					if (!drawn && !SharedData.promptMode) {
						if (answerCorrect) {
							hideCursor(graphics);
						}
						SharedData.menuShown = true;
						// choose which menu to open for the current screen
						if (SharedData.matrixMode) {
							if (SharedData.linearSystemMode) {
								SharedData.menuId = 8;
								SharedData.menuSize = 4;
								SharedData.menuLengths[SharedData.menuId] = 4;
							} else {
								SharedData.menuId = 1;
								SharedData.menuSize = 10;
								SharedData.menuLengths[SharedData.menuId] = 10;
							}
						} else if (SharedData.equationMode) {
							SharedData.menuId = 2;
							SharedData.menuSize = 3;
							SharedData.menuLengths[SharedData.menuId] = 3;
						} else if (SharedData.statisticsMode) {
							SharedData.menuId = 3;
							SharedData.menuSize = 9;
							SharedData.menuLengths[SharedData.menuId] = 9;
						} else {
							SharedData.menuId = 0;
							SharedData.menuSize = 7;
							SharedData.menuLengths[SharedData.menuId] = 7;
						}
						drawMenu(graphics);
						TextRenderer.drawText(graphics, SharedData.leftSoftLabel[MathsCanvas2.selectedIndex], SharedData.rightSoftLabel[MathsCanvas2.selectedIndex], SharedData.screenHeight - font.getHeight());
						return;
					}
					if (SharedData.promptMode) {
						SharedData.promptMode = false;
						resetState();
						currentLabel = SharedData.tableTitle[MathsCanvas2.selectedIndex];
						render(graphics);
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
		anchorIndex = 0;
		if (timer != null) {
			timer.cancel();
		}
		SharedData.touchX = x;
		SharedData.touchY = y;
		started = true;
		repaint();
	}

	protected final synchronized void pointerReleased(int x, int y) {
		if (timer != null) {
			timer.cancel();
		}
		// With custom colours in palette mode, a release only lifts the pen. penReleased stays
		// false, no repaint is requested, and the pointer position keeps the press coordinates.
		if (SharedData.keypadHidden && editMode) {
			started = false;
			multiTap = false;
			anchorIndex = 20;
			return;
		}
		codePending = true;
		anchorIndex = 20;
		multiTap = false;
		cursorHidden = false;
		SharedData.touchX = x;
		SharedData.touchY = y;
		repaint();
	}

	/**
	 * The released code overwrites keyCode, but keyPending is not set and no repaint is asked for.
	 * A release is therefore never dispatched through handleKey here.
	 */
	protected final synchronized void keyReleased(int code) {
		keyCode = code;
		anchorIndex = 20;
		if (timer != null) {
			timer.cancel();
		}
		multiTap = false;
	}

	/**
	 * Pressing a key cancels any running repeat timer before anything else, so an arrow held
	 * earlier cannot keep firing. While an input dialog or help is up, only the back key is passed
	 * on to handleKey; every other key is dropped.
	 */
	protected final synchronized void keyPressed(int code) {
		anchorIndex = 0;
		if (timer != null) {
			timer.cancel();
		}
		keyCode = code;
		if (!matrixCopied && !valuesCollected) {
			if (keyCode != editor.okKeyCode && keyCode != editor.softLeftKeyCode && keyCode != editor.softRightKeyCode && keyCode != editor.backKeyCode) {
				// Code 13 (carriage return) is treated as the fire key. This applies only to
				// non-arrow keys.
				if (code == 13) {
					keyCode = editor.menuKeyCode;
				}
				paused = true;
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
			paused = true;
			repaint();
			return;
		}
		if (keyCode == editor.endKeyCode) {
			if (!matrixCopied && !valuesCollected) {
				repaint();
				return;
			}
			paused = true;
			repaint();
			return;
		}
	}

    private boolean scrollUp() {
        if (bufferOffset > 0) {
            bufferOffset--;
            return true;
        }
        return false;
    }

    private boolean scrollDown() {
        if (bufferOffset < answerValue - 1) {
            bufferOffset++;
            return true;
        }
        return false;
    }

    private void afterMove() {
        repaint();
    }

    private void showCursor(Graphics graphics) {
        swapped = false;
        drawCursor(graphics);
    }

    private void hideCursor(Graphics graphics) {
        swapped = true;
        drawCursor(graphics);
    }

    private void returnToMenu() {
        stopAndReset();
    }

    private void leaveScreen() {
        stopAndReset();
    }

    /** Commits a cell still being edited; true when its text is not a number, which refuses the choice. */
    private boolean hasInvalidInput(Graphics graphics) {
        cellIndex = colIndex2 * bodyOffset + dataColumn + 1;
        return SharedData.cellEditing && !commitCell();
    }

    /** Keeps the texts of the 498 data cells while other values are written into them. */
    private void saveStrings() {
        for (int i = 0; i < 498; i++) {
            savedCells[i] = SharedData.cellTexts[i];
        }
    }

    private void restoreStrings() {
        for (int i = 0; i < 498; i++) {
            SharedData.cellTexts[i] = savedCells[i];
        }
    }

    /** Writes values into the data cells as '\t' + number + '\f'; NaN gives an empty cell. */
    private static void writeCells(double[] values) {
        for (int i = 0; i < 498; i++) {
            SharedData.cellTexts[i] = Double.isNaN(values[i]) ? "\t\f" : "\t" + Double.toString(values[i]) + "\f";
        }
    }

    /** Matrix A (stride 20) into the cells and into workMatrix. */
    private void buildValueStrings() {
        writeCells(SharedData.dataValues);
        for (int row = 0; row < workMatrix.length && row < 20; row++) {
            for (int col = 0; col < workMatrix[row].length && col < 20; col++) {
                workMatrix[row][col] = SharedData.dataValues[row * 20 + col + 1];
            }
        }
    }

    /** Matrix B into the cells. */
    private void buildCoefficientStrings() {
        writeCells(SharedData.vectorB);
    }

    /** The result matrix into the cells. */
    private void buildDerivedStrings() {
        writeCells(SharedData.sampleValues);
    }

    /** The result (the inverse of A) becomes the left factor of the next product, B/A = inv(A)*B. */
    private void loadDerivedValues() {
        for (int i = 0; i < 498; i++) {
            SharedData.dataValues[i] = SharedData.sampleValues[i];
        }
    }

    /** A*B into the result cells (stride 20); cells outside the product are NaN. */
    private void multiplyMatrices() {
        int rows = 0;
        int inner = 0;
        int cols = 0;
        while (rows < 20 && !Double.isNaN(SharedData.dataValues[rows * 20 + 1])) {
            rows++;
        }
        while (inner < 20 && !Double.isNaN(SharedData.dataValues[inner + 1])) {
            inner++;
        }
        while (cols < 20 && !Double.isNaN(SharedData.vectorB[cols + 1])) {
            cols++;
        }
        for (int row = 0; row < 20; row++) {
            for (int col = 0; col < 20; col++) {
                double sum = Double.NaN;
                if (row < rows && col < cols) {
                    sum = 0.0;
                    for (int k = 0; k < inner; k++) {
                        sum += SharedData.dataValues[row * 20 + k + 1] * SharedData.vectorB[k * 20 + col + 1];
                    }
                }
                SharedData.sampleValues[row * 20 + col + 1] = sum;
            }
        }
    }

    /** Empties the result cells; the result table is shown from its first row. */
    private void clearValues() {
        for (int i = 0; i < 498; i++) {
            SharedData.sampleValues[i] = Double.NaN;
        }
        caretPos = 1;
        baseRow = 0;
        cursorY = font.getHeight();
    }

    /** Empties the data cells, the matrices and the results. */
    private static void clearAllValues() {
        for (int i = 0; i < SharedData.cellTexts.length; i++) {
            SharedData.cellTexts[i] = "\t\f";
        }
        for (int i = 0; i < 498; i++) {
            SharedData.dataValues[i] = Double.NaN;
            SharedData.vectorB[i] = Double.NaN;
            SharedData.sampleValues[i] = Double.NaN;
        }
    }

    /** Empties the data cells for a new entry. */
    /** Empties the data cells; the cursor goes back to the first visible row. */
    private void clearCells() {
        for (int i = 0; i < 498; i++) {
            SharedData.cellTexts[i] = "\t\f";
            // the caret of an emptied cell stands at its start again, where typing draws from
            SharedData.lengths[i] = 0;
            SharedData.offsets[i] = 0;
            SharedData.shifts[i] = 0;
        }
        caretPos = 1;
        baseRow = 0;
        colIndex2 = 0;
        dataColumn = 0;
        cursorY = font.getHeight();
        // typing goes to the cells again, not to a prompt line
        SharedData.textEditing = false;
    }

    private boolean isSolvable() {
        int n = 0;
        while (n < 20 && !Double.isNaN(SharedData.dataValues[n * 20 + 1])) {
            n++;
        }
        double[][] a = new double[n][n];
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                a[row][col] = SharedData.dataValues[row * 20 + col + 1];
            }
        }
        return n > 0 && LinearSolver.determinant(new LinearSolver(a)) != 0.0;
    }

    private void prepareSolution() {
        SharedData.solving = true;
    }

    /** x = inv(A) * b, b the first column of B; x goes to the first result column. */
    private void solve(Graphics graphics) {
        int n = 0;
        while (n < 20 && !Double.isNaN(SharedData.dataValues[n * 20 + 1])) {
            n++;
        }
        double[][] a = new double[n][n];
        for (int row = 0; row < n; row++) {
            for (int col = 0; col < n; col++) {
                a[row][col] = SharedData.dataValues[row * 20 + col + 1];
            }
        }
        double[][] inverse = LinearSolver.invert(new LinearSolver(a)).solve();
        clearValues();
        for (int row = 0; row < n; row++) {
            double x = 0.0;
            for (int k = 0; k < n; k++) {
                x += inverse[row][k] * SharedData.vectorB[k * 20 + 1];
            }
            SharedData.sampleValues[row * 20 + 1] = x;
        }
    }

    private void showSolution(Graphics graphics) {
        buildDerivedStrings();
        render(graphics);
    }

    private void finishSolution() {
        SharedData.solving = false;
        hasCursor = true;
    }

    private void prepareReduction() {
        multiplying = true;
    }

    private void finishReduction() {
        multiplying = false;
    }

    private void drawElimination(Graphics graphics) {
        buildDerivedStrings();
        render(graphics);
    }

    private void drawBackSubstitution(Graphics graphics) {
        drawSelection(graphics);
    }

    private void appendIntercept(Graphics graphics) {
        SharedData.textBuffer[SharedData.cursorIndex] = 'y';
        SharedData.cursorIndex++;
        SharedData.textBuffer[SharedData.cursorIndex] = '=';
        SharedData.cursorIndex++;
    }

    /** Shows the text in SharedData.textBuffer in the text viewer. */
    private void showResult(Graphics graphics) {
        new TextCanvas(midlet, this, 0, SharedData.menuTitles[MathsCanvas2.selectedIndex]).refresh();
    }

    private void showError(Graphics graphics) {
        loadText("\t" + currentText, 0xFF0000);
    }

    private void showTooFewValues(Graphics graphics) {
        answered = true;
        currentText = SharedData.twoPointMessages[MathsCanvas2.selectedIndex];
        showError(graphics);
    }

    private void showSingular(Graphics graphics) {
        currentText = SharedData.errorMessages[MathsCanvas2.selectedIndex];
        showError(graphics);
    }

    /**
     * Multi-linear least squares over the table rows whose bodyOffset cells (y, x1 ... xk) all
     * hold numbers: y = c0 + c1*x1 + ... + ck*xk, coefficients in SharedData.values[0..k].
     * answerShown is set when there are too few rows or the normal equations are singular.
     */
    private void solveFit() {
        int n = bodyOffset;
        double[][] normal = new double[n][n];
        double[] right = new double[n];
        double[] terms = new double[n];
        int rows = 0;
        answerShown = false;
        for (int row = 0; row * n + n < 498; row++) {
            double y = cellValue(0, row);
            boolean complete = !Double.isNaN(y);
            terms[0] = 1.0;
            for (int col = 1; col < n && complete; col++) {
                terms[col] = cellValue(col, row);
                complete = !Double.isNaN(terms[col]);
            }
            if (complete) {
                rows++;
                for (int i = 0; i < n; i++) {
                    right[i] += terms[i] * y;
                    for (int j = 0; j < n; j++) {
                        normal[i][j] += terms[i] * terms[j];
                    }
                }
            }
        }
        if (rows < n || LinearSolver.determinant(new LinearSolver(normal)) == 0.0) {
            answerShown = true;
            return;
        }
        double[][] inverse = LinearSolver.invert(new LinearSolver(normal)).solve();
        for (int i = 0; i < n; i++) {
            SharedData.values[i] = 0.0;
            for (int j = 0; j < n; j++) {
                SharedData.values[i] += inverse[i][j] * right[j];
            }
        }
    }

    private void drawAnswer(Graphics g) {
        g.setColor(0xFF0000);
        g.drawString(currentText, 0, startY, Graphics.TOP | Graphics.LEFT);
    }

    private void drawStatus(Graphics g) {
        TextRenderer.drawText(g, SharedData.menuLabels[MathsCanvas2.selectedIndex], SharedData.backLabels[MathsCanvas2.selectedIndex],
                getHeight() - font.getHeight());
    }

    private void drawLabel(Graphics g) {
        g.setColor(0);
        g.drawString(cursorLabel, leftMargin, startY, Graphics.TOP | Graphics.LEFT);
    }

    /** The periodic table: cells, colours and the first view. */
    private void initLayout(Graphics g) {
        initGrid(g);
    }

    private void computeBottomY() {
        SharedData.bottomY = getHeight() - font.getHeight();
    }

    /** Empties the edit line above the periodic table. */
    private void resetBuffers(Graphics g) {
        resetBuffer();
        cursorLabel = SharedData.promptLabel[MathsCanvas2.selectedIndex];
        bufferOffset = 0;
        lineStarts[0] = font.stringWidth(cursorLabel);
    }

    private void layoutCells() {
        originX = (getWidth() - visibleRows2 * cellWidth) / 2;
        startY = gridTop;
        SharedData.fillBottom = gridTop + rowsPerPage * cellHeight;
        initColors();
    }

    private void resetLayout() {
        leftMargin = 2;
        startY = font.getHeight();
    }

    private void resetCursor() {
        cursorX = leftMargin + font.stringWidth(cursorLabel);
        cursorY = startY;
    }

    /** The menu of the current tool (SharedData.menuId), drawn by the shared MenuList. */
    private void drawMenu(Graphics g) {
        MenuList.items = SharedData.toolMenus[SharedData.menuId];
        MenuList.itemCount = MenuList.items.length;
        MenuList.selected = 0;
        MenuList.layout();
        MenuList.drawMenu(g);
        MenuList.drawY = MenuList.scrollTop;
        MenuList.drawItem(g, 33835, 16777215);
    }

    private void chooseMenuItem(Graphics g) {
        SharedData.menuChoice = MenuList.selected;
        processSelection(g);
    }

    private void openMenuItem(Graphics g) {
        if (MenuList.selectAt(SharedData.touchY)) {
            chooseMenuItem(g);
        }
    }

    private void handleLeftSoftKey(Graphics g) {
        keyCode = editor.callKeyCode;
        handleKey(g);
    }

    private void stopCalculation() {
        worker = null;
        MathsCanvas2.loading = false;
    }

    private void stopGraph() {
        MathsCanvas2.graphMode = false;
    }

    private void finishCalculation() {
        needsRedraw = false;
    }

    /** Asks for nothing: the line is computed as it stands, an empty one too. */
    private boolean confirmSave(Graphics g) {
        return false;
    }

    private void confirmExit(Graphics g) {
        stopAndReset();
    }

    /** Up in the list of non-linear models (layoutLines counted its lines in cursorRow). */
    private void moveLineUp(Graphics g) {
        if (bufferOffset > 0) {
            bufferOffset--;
            drawModelList(g);
        }
    }

    private void moveLineDown(Graphics g) {
        if (bufferOffset < cursorRow - 1) {
            bufferOffset++;
            drawModelList(g);
        }
    }

    /** The models one a line from startY, the chosen one (bufferOffset) on the highlight colour. */
    private void drawModelList(Graphics g) {
        int line = 0;
        String text = "";
        for (int i = 1; ; i++) {
            char c = SharedData.textBuffer[i];
            if (c == '\r' || c == '\f') {
                int y = startY + line * (font.getHeight() + SharedData.lineGap);
                g.setColor(line == bufferOffset ? backgroundColor : 0xffffff);
                g.fillRect(leftMargin, y, getWidth(), font.getHeight());
                g.setColor(0);
                g.drawString(text, leftMargin, y, Graphics.TOP | Graphics.LEFT);
                if (c == '\f') {
                    return;
                }
                line++;
                text = "";
            } else {
                text += c;
            }
        }
    }

    /** The number of variables typed on the prompt line (2 to 9), else the prompt stays. */
    private void readVariables() {
        currentText = "";
        for (int i = 1; SharedData.textBuffer[i] != '\f'; i++) {
            currentText = currentText + SharedData.textBuffer[i];
        }
        try {
            levelCount = Integer.parseInt(currentText.trim());
        } catch (NumberFormatException e) {
            levelCount = 1;
        }
        SharedData.promptMode = levelCount < 2 || levelCount > 9;
    }

    private boolean commitCell() {
        if (!isCellNumeric()) {
            return false;
        }
        SharedData.cellEditing = false;
        return true;
    }

    private void drawEditorFrame(Graphics g) {
        drawLabel(g);
        resetCursor();
    }

    private void clearScreen(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    private void drawMainScreen(Graphics g) {
        if (SharedData.selectionFlag) {
            paintGrid(g);
        } else {
            render(g);
        }
    }

    private void clearKeypadArea(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, SharedData.keypadTop, getWidth(), getHeight() - SharedData.keypadTop);
    }

    private void clearArrowArea() {
        repaint();
    }

    private boolean canSelectCell() {
        return isDrawableCell();
    }

    private void prepareGraph() {
        bodyOffset = 20;
    }

    private void onReset() {
        codePending = false;
    }

    private void finishSession() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /** Plots the values in entry order, scaled between their smallest and largest value. */
    private void plotSamples(Graphics g, int style, double[] values) {
        int top = font.getHeight();
        int height = getHeight() - 2 * top;
        double min = values[0];
        double max = values[0];
        for (int i = 1; i < values.length; i++) {
            min = Math.min(min, values[i]);
            max = Math.max(max, values[i]);
        }
        double range = max > min ? max - min : 1.0;
        g.setColor(16777215);
        g.fillRect(0, top, getWidth(), height);
        g.setColor(0);
        g.drawLine(0, top + height - 1, getWidth(), top + height - 1);
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < values.length; i++) {
            int x = i * (getWidth() - 1) / (values.length - 1);
            int y = top + height - 1 - (int) ((values[i] - min) / range * (height - 1));
            if (i > 0 && style == 1) {
                g.drawLine(lastX, lastY, x, y);
            }
            g.fillRect(x - 1, y - 1, 3, 3);
            lastX = x;
            lastY = y;
        }
    }
}
