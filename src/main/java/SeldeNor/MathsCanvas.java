package SeldeNor;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;

public final class MathsCanvas extends Canvas implements Runnable {
    private TextInputMIDlet midlet;
    private MathsCanvas2 appState;
    private DeviceKeys deviceKeys;
    private Timer timer;
    private Timer blinkTimer;
    private boolean started = false;
    private boolean paused = false;
    private boolean inputShown = false;
    private boolean savedFullRedraw = false;
    private int firstColumn;
    private int columnCount;
    private int rowCount;
    private int cursorColumn;
    private int cursorRow;
    private boolean eliminationMode = false;
    private int visibleRows;
    private int visibleColumns;
    private boolean keyRepeat = false;
    private boolean keyHeld = false;
    private int repeatCount = 0;
    private int repeatDelay = 0;
    private int stepNumber = 1;
    private int pivotRow = 0;
    private boolean pivotFound = false;
    private boolean singular = false;
    private boolean swapped = false;
    private int equationCount;
    private int variableCount;
    private int valueCount;
    private int pairCount = 0;
    private int lastColumn;
    private boolean redrawPending = false;
    private Graphics savedGraphics;
    private static boolean initialised = false;
    static boolean running = false;
    boolean editorMode = false;
    private boolean showCursor = false;
    private boolean cursorVisible = false;
    private boolean textChanged = false;
    static String enteredName;
    static String enteredCode;
    private boolean insertMode = false;
    private static int maxChars = 500;
    /**
     * Sized to match maxChars, 500.
     */
    private static char[] charBuffer = new char[500];
    private boolean wrapLines = false;
    private String titleText = SharedData.defaultTitles[MathsCanvas2.selectedIndex];
    boolean firstPaint = true;
    private int lineCount;
    private int scratchIndex;
    private int valueIndex;
    private int charIndex;
    private int cursorX;
    private int cursorY;
    private int textY;
    private int drawX;
    private int textWidth;
    private int textHeight;
    private static Font font;
    private static boolean keypadShown;
    private static boolean menuShown;
    private int centerX;
    static double lastResult;
    private int menuIndex;
    private int menuCount;
    private int menuTop;
    private int menuLeft;
    private char lastChar;
    private int highlightIndex;
    private int keyIndex;
    private int keyColumn;
    private int keyRow;
    private int pressCount = 0;
    private int lastPressTime;
    private boolean multiTap = false;
    private int lastKeyCode;
    private int[] lineScroll = new int[200];
    private int lineIndex;
    private int lineLength;
    private String workText;
    private String modeLabel = "LLL";
    private int charCase = 1;
    private int gridTop;
    private int gridBottom;
    private int textLeft;
    private int textTop;
    private int rowOffset;
    private int columnOffset;
    private int textX = 2;
    private int contentTop;
    private int screenWidth;
    private boolean resultShown = false;
    private int resultCount;
    private double[] results = new double[10];
    private boolean resultsValid = false;
    private int scrollPosition;
    private String fileName;
    private String fileText;
    private String clipboard = "";
    private boolean fileChanged = false;
    private String messageText;
    private double pivotValue;
    private int messageTop;
    private boolean messageShown = false;
    private boolean confirmPending;
    private int messageWidth;
    private static boolean demoMode;
    private double factor;
    private boolean rowSwapped = false;
    private boolean eliminating = false;
    private boolean showSteps = false;
    private boolean stepPaused = false;
    private boolean lastStep = false;
    private boolean solutionFound = false;
    private boolean solutionChecked = false;
    private boolean editingMatrixA = false;
    private int cellHeight = 18;
    private boolean entryChanged = false;
    private int cellCount;
    private String statusText;
    private boolean entryPending = false;
    private boolean solutionShown = false;
    private boolean editingVectorB = false;
    private double stepValue;
    private boolean stepMode = false;
    private boolean helpVisible = false;
    private boolean menuVisible = false;
    private int selectedItem = 0;
    private int itemTop;
    private int itemHeight;
    private int itemWidth;
    private int itemCount;
    private int columnGap;
    private String headerText;
    private int headerWidth;
    private int headerHeight;
    private boolean dragging = false;
    private boolean pointerDown = false;
    private boolean pointerMoved = false;
    private int scaleFactor = 1;
    private int pointerStartX;
    private int pointerStartY;
    private int savedContentTop;
    private int dragDeltaX;
    private int dragDeltaY;
    private int dragTime;
    private boolean scrolling;
    private boolean matricesReady = false;
    private boolean resultReady = false;
    private int zoomLevel = 1;
    private int scrollX = 0;
    private int columnsShown = 2;
    private int visibleRowCount = 10;
    private int scrollY;
    private int selectedRow;
    private int selectedRowTop;
    private static int instanceCount;
    private int[] columnWidths = new int[10];
    private int selectedColumn;
    private int cellPadding;
    private boolean reducing = false;
    private double minValue;
    private double maxValue;
    private int plotWidth;
    private int plotHeight;
    private double[][] workMatrix = new double[50][50];
    private boolean matrixCopied = false;
    private int matrixSize;
    static Thread worker;
    private boolean stepsDrawn = false;
    private boolean cellsDirty = false;
    private int[] lineStartX = new int[200];
    static boolean listenerAdded;
    static boolean exitRequested;
    static boolean saveRequested;
    private boolean valuesCollected = false;
    private int statsCount;
    private int statsIndex;
    private boolean codePending = false;
    private boolean codeAccepted = false;
    private int tickCount;
    private int headerColor = 0xf0f000;
    private boolean blinkOn = false;
    private int columnWidth;
    private int rowHeight;
    private int firstRow;
    int selection = 0;
    private int lastTick = 0;
    private static int screenCount;
    private double[] sampleValues;

    static {
        new String(charBuffer);
        font = MathsCanvas2.font;
        keypadShown = false;
        menuShown = false;
        demoMode = false;
        listenerAdded = false;
        exitRequested = false;
        saveRequested = false;
    }

    public MathsCanvas(TextInputMIDlet midlet, MathsCanvas2 appState) {
        new Hashtable();
        this.midlet = midlet;
        this.appState = appState;
        // Full-screen mode is set before the size is read, so the stored width and height cover
        // the whole display.
        Display.getDisplay(midlet).setCurrent(this);
        setFullScreenMode(true);
        deviceKeys = MathsCanvas2.deviceKeys;
        SharedData.redrawAll = true;
        SharedData.screenWidth = getWidth();
        SharedData.screenHeight = getHeight();
        screenWidth = SharedData.screenWidth;
        centerX = SharedData.screenWidth / 2;
        font.getHeight();
        SharedData.marginX = 2;
        SharedData.marginY = 2;
        SharedData.lineHeight = font.getHeight();
        SharedData.canvasWidth = getWidth();
        SharedData.cursorX = SharedData.marginX;
        SharedData.cursorY = SharedData.lineHeight;
        getWidth();
        SharedData.smallFont.charWidth('.');
        gridTop = SharedData.topOffset + SharedData.smallFont.getHeight() / 2;
        System.getProperty(SharedData.propertyKey).substring(0, 2);
        blinkTimer = new Timer();
        // The blink task runs every 500 ms, starting 500 ms after construction, for as long as the
        // timer lives.
        blinkTimer.scheduleAtFixedRate(new BlinkTask(this), 500L, 500L);
    }

    private void layoutMenuBar() {
        // In the compact layout, the menu bar takes just the bottom font line.
        if (SharedData.compactLayout) {
            SharedData.menuBarY = getHeight() - font.getHeight();
            return;
        }
        // Leave room for five rows of the on-screen keypad
        SharedData.menuBarY = getHeight() - 5 * SharedData.menuFont.getHeight() - (SharedData.rowGap << 2)
                - font.getHeight();
    }

    private void initGrid(Graphics graphics) {
        workText = SharedData.promptTexts[MathsCanvas2.selectedIndex];
        drawHeader(graphics);
        int top;
        // The editor draws its text from the very top, while other screens start text at
        // contentTop. The grid starts at contentTop in both cases.
        if (editorMode) {
            textTop = 0;
            top = contentTop;
        } else {
            textTop = top = contentTop;
        }
        gridTop = top;
        int height;
        gridBottom = height = getHeight();
        SharedData.gridHeight = height - gridTop;
        columnWidth = getWidth() / 3;
        firstRow = 0;
        cellPadding = 18;
        columnsShown = 3;
        int rows;
        if (SharedData.compactLayout) {
            visibleRowCount = rows = (getHeight() - contentTop - font.getHeight()) / font.getHeight();
        } else {
            visibleRowCount = rows = (short) SharedData.gridHeight / font.getHeight();
        }
        // At most nine rows are shown, however tall the screen is.
        if (rows > 9) {
            visibleRowCount = 9;
        }
        if (editorMode && !SharedData.compactLayout) {
            rowHeight = font.getHeight();
        } else {
            // Splits the grid height, less one font line and one arrow image, evenly among the
            // visible rows. For example, top 40, bottom 320, font 16 and arrow 16 give
            // (320-40-16-16)/9 = 27.
            rowHeight = (gridBottom - gridTop - font.getHeight() - TextInputMIDlet.ArrowL.getHeight())
                    / visibleRowCount;
        }
        columnGap = 2;
        scratchIndex = 0;
        // Each cell text is stored as '\t' + value + '\f'
        do {
            SharedData.cellTexts[scratchIndex] = "";
            SharedData.cellTexts[scratchIndex] = new StringBuffer().append(SharedData.cellTexts[scratchIndex])
                    .append('\t').toString();
            SharedData.cellTexts[scratchIndex] = new StringBuffer().append(SharedData.cellTexts[scratchIndex])
                    .append(InitialCells.values[scratchIndex]).toString();
            SharedData.cellTexts[scratchIndex] = new StringBuffer().append(SharedData.cellTexts[scratchIndex])
                    .append('\f').toString();
            scratchIndex++;
        } while (scratchIndex < 162);
        layoutCells();
        drawGrid(graphics);
        drawFooter(graphics);
    }

    /**
     * SharedData are only ever set here, never cleared, and a repaint is requested even when every
     * argument is false.
     */
    final void setRepaintFlags(boolean menu, boolean title, boolean grid, boolean status, boolean cursor) {
        if (menu) {
            SharedData.repaintMenu = true;
        }
        if (title) {
            SharedData.repaintTitle = true;
        }
        if (grid) {
            SharedData.repaintGrid = true;
        }
        if (status) {
            SharedData.repaintStatus = true;
        }
        if (cursor) {
            SharedData.repaintCursor = true;
        }
        repaint();
    }

    private void drawHint(Graphics graphics) {
        String hint = SharedData.hintTexts[MathsCanvas2.selectedIndex];
        graphics.setColor(0xd3dcff); // Light blue
        // The hint box is centred horizontally, three font lines above the menu bar. Anchor 0x14
        // is TOP|LEFT.
        graphics.fillRect((getWidth() - font.stringWidth(hint)) / 2, SharedData.menuBarY - 3 * font.getHeight(),
                font.stringWidth(hint), font.getHeight());
        graphics.setColor(0xff);
        graphics.drawRect((getWidth() - font.stringWidth(hint)) / 2, SharedData.menuBarY - 3 * font.getHeight(),
                font.stringWidth(hint), font.getHeight());
        graphics.setColor(0xff);
        graphics.drawString(hint, (getWidth() - font.stringWidth(hint)) / 2,
                SharedData.menuBarY - 3 * font.getHeight(), 0x14);
    }

    private void refresh() {
        repaint();
        serviceRepaints();
    }

    private void drawEditorHeader(Graphics graphics) {
        graphics.setColor(0xffffff); // White
        graphics.fillRect(0, 0, getWidth(), font.getHeight());
        graphics.setColor(0);
        graphics.drawString(headerText, 0, 0, 0x14);
        graphics.setColor(headerColor);
        // The rest of the header bar, from the end of the header text to the right edge, is filled
        // with headerColor.
        graphics.fillRect(font.stringWidth(headerText), 0, getWidth(), font.getHeight());
        graphics.setColor(0);
        charIndex = 1;
        drawX = lineStartX[lineIndex];
        // The clip limits drawing to one text line at textTop and is left in place when the method
        // returns.
        graphics.setClip(textX, textTop, getWidth(), font.getHeight());
        // Draw the line up to the end-of-line or end-of-text marker
        if (SharedData.editChars[charIndex] != '\f') {
            while (SharedData.editChars[charIndex] != '\r') {
                graphics.drawChar(SharedData.editChars[charIndex], drawX, textTop, 0x14);
                drawX += font.charWidth(SharedData.editChars[charIndex]);
                charIndex++;
                if (SharedData.editChars[charIndex] == '\f') {
                    break;
                }
            }
        }
        cellsDirty = false;
    }

    private boolean handleArrowTap(Graphics graphics) {
        // The up and down arrows sit at the right edge: up starts at contentTop, and down sits
        // just above the row of left/right arrows.
        if (SharedData.pointerX >= getWidth() - TextInputMIDlet.ArrowU.getWidth()) {
            int top;
            if (SharedData.pointerY >= (top = contentTop)
                    && SharedData.pointerY <= top + TextInputMIDlet.ArrowU.getHeight()) {
                // Returns true only when an arrow was hit and the scroll actually moved. A hit
                // that cannot scroll returns false.
                if (scrollUp()) {
                    highlightCell(graphics, highlightIndex);
                    drawRowArrows(graphics, contentTop,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            visibleRows, lineIndex);
                    return true;
                }
                return false;
            }
            int downTop;
            // The left/right arrow row ends 5 pixels above the bottom font line. The down arrow
            // sits directly above it.
            scratchIndex = downTop = getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight()
                    - TextInputMIDlet.ArrowD.getHeight();
            if (SharedData.pointerY >= downTop
                    && SharedData.pointerY <= downTop + TextInputMIDlet.ArrowD.getHeight()) {
                if (scrollDown()) {
                    highlightCell(graphics, highlightIndex);
                    drawRowArrows(graphics, contentTop,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            visibleRows, lineIndex);
                    return true;
                }
                return false;
            }
        }
        // Stylus within the row of left/right arrows
        if (SharedData.pointerY >= getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight()
                && SharedData.pointerY <= getHeight() - font.getHeight() - 5) {
            if (SharedData.pointerX <= TextInputMIDlet.ArrowR.getWidth()) {
                if (scrollLeft()) {
                    highlightCell(graphics, highlightIndex);
                    drawColumnArrows(graphics, 0,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            visibleColumns, firstColumn);
                    return true;
                }
                return false;
            }
            if (SharedData.pointerX >= getWidth() - TextInputMIDlet.ArrowR.getWidth()) {
                if (scrollRight()) {
                    highlightCell(graphics, highlightIndex);
                    drawColumnArrows(graphics, 0,
                            getHeight() - font.getHeight() - 5 - TextInputMIDlet.ArrowR.getHeight(),
                            visibleColumns, firstColumn);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private void verifyCode() {
        Utils.reset();
        // codePending is cleared whether or not the entered code matches.
        codePending = false;
        if (SharedData.expectedCode.equals(enteredCode)) {
            SharedData.expectedName.equals(enteredName);
        }
    }

    private void commitEntry() {
        // Does nothing unless an entry is pending. Clearing the flag below makes a second call a
        // no-op until a menu choice starts a new entry.
        if (entryPending) {
            SharedData.inputActive = false;
            cellsDirty = true;
            entryPending = false;
            if (editingMatrixA) {
                readMatrixCells();
            } else if (editingVectorB) {
                for (int i = 0; i < 498; i++) {
                    workText = "";
                    // Collect the characters between '\t' and the '\f' end marker
                    if (SharedData.cellTexts[i].charAt(1) != '\f') {
                        int pos = 1;
                        do {
                            workText = new StringBuffer().append(workText)
                                    .append(SharedData.cellTexts[i].charAt(pos)).toString();
                            pos++;
                        } while (SharedData.cellTexts[i].charAt(pos) != '\f');
                    }
                    // Both an empty cell and unparsable text store NaN, so later code can tell a
                    // missing entry by Double.isNaN.
                    if (workText.equals("")) {
                        SharedData.vectorB[i] = Double.NaN;
                    } else {
                        try {
                            SharedData.vectorB[i] = Double.parseDouble(workText);
                        } catch (NumberFormatException e) {
                            SharedData.vectorB[i] = Double.NaN;
                        }
                    }
                }
            }
            entryChanged = false;
            // With keepEntryMode set, the matrix A or vector B editing flag survives the commit,
            // so the next commit parses the same target again.
            if (!SharedData.keepEntryMode) {
                editingMatrixA = false;
                editingVectorB = false;
            }
        }
    }

    private void handleMenuTap(Graphics graphics, String label) {
        int itemX;
        drawX = itemX = SharedData.menuItemX;
        // The tap counts only within the label's width starting at menuItemX.
        if (SharedData.pointerX >= itemX && SharedData.pointerX <= itemX + SharedData.menuFont.stringWidth(label)) {
            graphics.setFont(SharedData.menuFont);
            SharedData.selectedMenuLabel = label;
            savedFullRedraw = SharedData.fullRedraw;
            SharedData.fullRedraw = false;
            // serviceRepaints blocks until the paint finishes, so the label drawn below lands on
            // top of the repainted menu bar. fullRedraw is off for that paint and restored right
            // after.
            refresh();
            /* Place the new title */
            graphics.setFont(SharedData.menuFont);
            graphics.setColor(0xffffff);
            graphics.fillRect(drawX, SharedData.menuBarY + 1,
                    SharedData.menuFont.stringWidth(SharedData.selectedMenuLabel),
                    SharedData.menuFont.getHeight() - 2);
            graphics.setColor(0);
            graphics.drawString(SharedData.selectedMenuLabel, drawX, SharedData.menuBarY + 1, 0x14);
            SharedData.fullRedraw = savedFullRedraw;
            graphics.setFont(font);
            if (codePending) {
                SharedData.menuSelected = true;
            }
            // A pending grid repaint or active text editing routes the tap to the key handler with
            // the last device key, instead of returning to the menu.
            if (SharedData.repaintGrid || SharedData.textEditing) {
                SharedData.fullRedraw = true;
                lastKeyCode = deviceKeys.keyCode;
                handleKey(graphics);
                return;
            }
            if (editorMode) {
                returnToMenu();
            }
        }
    }

    private void handleMatrixMenu(Graphics graphics) {
        switch (SharedData.menuChoice) {
            case 0: // Entering matrix A
            {
                if (entryPending) {
                    // Every choice first commits a pending entry, so cells still being edited are
                    // parsed before the view changes.
                    commitEntry();
                }
                solutionShown = false;
                SharedData.fullRedraw = true;
                cellPadding = 0x14;
                selectedRow = 0;
                selectedColumn = 0;
                rowOffset = 0;
                columnOffset = 0;
                resetMatrixA();
                matricesReady = false;
                editingMatrixA = true;
                // Setting entryPending here makes the next menu choice commit these cells.
                entryPending = true;
                statusText = new StringBuffer().append(SharedData.statusPrefixes[MathsCanvas2.selectedIndex])
                        .append(SharedData.statusLabels[MathsCanvas2.selectedIndex]).append("matrix A").toString();
                cellsDirty = false;
                solutionShown = false;
                SharedData.inputActive = false;
                drawEntryScreen(graphics);
                solutionShown = false;
                return;
            }
            case 1: // Entering vector/ matrix B
            {
                if (entryPending) {
                    commitEntry();
                }
                solutionShown = false;
                SharedData.fullRedraw = true;
                cellPadding = 0x14;
                selectedRow = 0;
                selectedColumn = 0;
                resetVectorB();
                matricesReady = false;
                editingVectorB = true;
                entryPending = true;
                statusText = new StringBuffer().append(SharedData.statusPrefixes[MathsCanvas2.selectedIndex])
                        .append(SharedData.statusLabels[MathsCanvas2.selectedIndex]).append("vector/matrix B").toString();
                cellsDirty = false;
                SharedData.inputActive = false;
                solutionShown = false;
                drawEntryScreen(graphics);
                solutionShown = false;
                return;
            }
            case 2: {
                if (entryPending) {
                    commitEntry();
                }
                if (!isMatrixEntered(graphics)) {
                    return;
                }
                solutionShown = true;
                cellPadding = 0x14;
                selectedRow = 0;
                selectedColumn = 0;
                resetAndRedraw(graphics);
                return;
            }
            case 3: {
                if (entryPending) {
                    commitEntry();
                }
                if (!IsEquationSolvable(graphics)) {
                    return;
                }
                // When keysMatch fails, the text prompt is shown instead of the solution.
                if (!keysMatch()) {
                    showTextPrompt(graphics);
                    return;
                }
                solutionShown = true;
                resetView();
                cellPadding = 0x14;
                selectedRow = 0;
                selectedColumn = 0;
                showSteps = true;
                drawSystem(graphics);
                ResultFooter.draw(graphics);
                return;
            }
            case 4: {
                if (entryPending) {
                    commitEntry();
                }
                eliminationMode = true;
                if (!IsEquationSolvable(graphics)) {
                    return;
                }
                if (!keysMatch()) {
                    showTextPrompt(graphics);
                    return;
                }
                eliminating = true;
                resetView();
                drawSystem(graphics);
                cellsDirty = true;
                // contentTop is saved and restored around the elimination and back-substitution
                // drawing, so later drawing starts from the original top.
                savedContentTop = contentTop;
                drawElimination(graphics);
                drawBackSubstitution(graphics);
                contentTop = savedContentTop;
                eliminationMode = true;
                stepsDrawn = true;
                eliminating = false;
                ResultFooter.draw(graphics);
                return;
            }
            case 5: {
                if (entryPending) {
                    commitEntry();
                }
                if (!isMatrixEntered(graphics)) {
                    return;
                }
                if (!keysMatch()) {
                    showTextPrompt(graphics);
                    return;
                }
                solutionShown = true;
                cellPadding = 0x14;
                selectedRow = 0;
                selectedColumn = 0;
                reducing = true;
                showSteps = true;
                prepareReduction();
                drawSystem(graphics);
                resetAndRedraw(graphics);
                finishReduction();
                showSteps = false;
                reducing = false;
                ResultFooter.draw(graphics);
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
                    lastKeyCode = deviceKeys.keyCode;
                    handleKey(graphics);
                    return;
                }
                SharedData.fileLoaded = false;
                new FileBrowser(this, midlet);
                hourglass(graphics);
                return;
            }
            case 1: {
                scrollPosition = 0;
                SharedData.fullRedraw = true;
                SharedData.menuChoice = 0;
                SharedData.inputActive = false;
                resetView();
                SharedData.redrawAll = true;
                headerColor = 0xf0f000;
                headerText = SharedData.editorTitles[MathsCanvas2.selectedIndex];
                workText = SharedData.editorPrompts[MathsCanvas2.selectedIndex];
                clearScreen(graphics);
                drawEditorFrame(graphics);
                clearTextBuffer();
                int startX;
                textX = startX = textLeft;
                int line = 0;
                // Resets the start x and horizontal scroll of lines 0 through 198 before the text
                // area is drawn.
                do {
                    lineStartX[line] = startX;
                    lineScroll[line] = 0;
                } while (++line < 199);
                lineIndex = 0;
                MathsCanvas2.drawTextArea(graphics);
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
        readMatrixCells();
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
        valueIndex = 0;
        int i = 0;
        do {
            if (!Double.isNaN(SharedData.dataValues[i])) {
                sampleValues[valueIndex] = SharedData.dataValues[i];
                valueIndex++;
            }
        } while (++i < 498);
        SharedData.fullRedraw = false;
        return true;
    }

    private int countValuePairs() {
        valueIndex = 0;
        scratchIndex = 0;
        int i = 0;
        // Walks the pairs (0,1), (2,3) … (496,497). A pair counts only when neither value is NaN,
        // and the step of 2 ends the loop at index 498.
        do {
            if (!Double.isNaN(SharedData.dataValues[i])
                    && !Double.isNaN(SharedData.dataValues[scratchIndex + 1])) {
                valueIndex++;
            }
            scratchIndex = i = scratchIndex + 2;
        } while (i < 497);
        // Returns one more than the number of complete pairs. For example, if only the pairs (0,1)
        // and (2,3) both hold numbers, the result is 3.
        return valueIndex + 1;
    }
}
