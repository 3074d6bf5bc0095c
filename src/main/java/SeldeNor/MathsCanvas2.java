package SeldeNor;

import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.BaseCanvas;
import unnamed.ConverterScreen;
import unnamed.DerivativeCanvas;
import unnamed.DeviceKeys;
import unnamed.FourierCanvas;
import unnamed.GraphView;
import unnamed.MainCanvas2;
import unnamed.OdeSolverCanvas;
import unnamed.PlotCanvas;
import unnamed.ScreenSize;
import unnamed.TriangleCanvas;

// Canvas for maths utilities
/**
 * Canvas for the maths screens. Text in SharedData.textBuffer has '\t' at index 0, '\r' between
 * lines and '\f' at the end; the scanning loops here start at index 1 and stop at those markers.
 */
/**
 * Editor canvas. Text buffers start with '\t' at index 0, separate lines with '\r' and end with
 * '\f'. Scratch copies in inputChars and workText end with '\n' instead. scanPos, writePos and
 * cursorPos2 are shared fields, so any method that uses them overwrites a caller's position.
 */
/**
 * Editor canvas over SharedData.textBuffer. In that buffer index 0 holds '\t' before the first
 * line, '\r' separates lines and '\f' ends the text, and every scan below depends on these
 * markers. A cursor index points at the character just left of the caret. Drawing has three modes:
 * tableMode, listMode, and plain text when neither is set.
 */
/**
 * Canvas that draws the input forms, the variable list and evaluated text. Most of its state is
 * static, so every instance shares it.
 */
/**
 * Canvas for the maths screens. It draws key pads and menus, maps touches to key cells, and starts
 * animationThread on itself once a question is laid out. Text buffers use '\t' at the start, '\r'
 * between lines and '\f' at the end.
 */
/**
 * Main canvas: paints the screen for whichever SharedData mode is set and starts the screen
 * chosen from the main menu. As a Runnable it drives a repaint loop.
 */
/**
 * Main canvas. Each paint call runs at most one screen step, picked by the first request flag that
 * is set. Most steps clear their own flag, so the next repaint moves on to the next step.
 */
public final class MathsCanvas2 extends BaseCanvas implements Runnable {
    private Display display;
    private Timer timer;
    static Thread animationThread;
    private GraphPlotter editor;
    public static MathsCanvas2 instance;
    public static DeviceKeys keyCodes;
    private boolean fullRepaint = false;
    static boolean drawPending = false;
    static boolean busy = false;
    static boolean busy2 = false;
    static boolean hasError = false;
    private boolean keyHeld = false;
    static boolean redrawAll = false;
    /**
     * True while the on-screen keypad has focus; the soft keys then move keyIndex instead of
     * editing.
     */
    static boolean calcRunning2 = false;
    public static boolean debugMode = false;
    static boolean menuVisible = false;
    static boolean helpVisible = false;
    static boolean aboutVisible = false;
    static Font font;
    private static int lastKey;
    /**
     * Language index from 0 to 5. It is set from the device locale on the first frame, and every
     * per-language text array (titles, labels, prompts, menus) is indexed by it, so each of those
     * arrays needs six entries.
     */
    public static int selectedIndex = 0;
    private boolean showCursor = true;
    private boolean keyRepeat = false;
    static boolean fullRedraw = false;
    static boolean parsed = false;
    private int columnCount2 = 3;
    static boolean solving = false;
    static boolean solved = false;
    /**
     * Shared write index used as scratch by buildEquations, computeCurve and redrawInputLine. A
     * call to one overwrites what another left.
     */
    public static int cursorPos2;
    private int cellIndex;
    static int drawState = 0;
    static int scrollEnabled = 1;
    private boolean keyPending = false;
    private boolean isDragging = false;
    private boolean animating = false;
    private boolean scrolling = false;
    private int scrollOffset;
    private boolean scrolled = false;
    private double lastValue;
    static boolean inputDone = false;
    static int fontSize = 12;
    static boolean gameOver = false;
    static boolean plotDone = false;
    private static boolean initialised = false;
    public static String displayText;
    private boolean textChanged = false;
    public static double[] coefficients;
    private int entryIndex;
    public static int currentField;
    public static boolean hasDerivative = false;
    public static boolean finished = false;
    public static boolean errorFlag = false;
    public static int valueCount;
    public static int valueIndex;
    private boolean valuesReady = false;
    public static double[] values;
    public static int lineIndex;
    public static int lineCount;
    /**
     * True until a tool screen is opened; while it holds, several keys act on the start screen or
     * its menu.
     */
    private boolean firstFrame = true;
    private boolean[] keyStates;
    private boolean shiftOn;
    private double[] minValues;
    private double[] maxValues;
    static boolean showAxes;
    private boolean gridOn;
    public static boolean zoomed;
    public static boolean drawing;
    private boolean traceOn;
    public static char quoteChar;
    public static boolean busy3;
    public static int zoomStep;
    public static String formulaText;
    public static short stepCount;
    /**
     * This int array is separate from SharedData.textBuffer, the char buffer the text helpers
     * scan.
     */
    public static int[] tokenTypes;
    private boolean tracing;
    static int scratchA;
    static int lineWidth;
    static int plotField;
    public static String altMarker;
    public static boolean forceRedraw;
    public static boolean redrawLabels;
    private double zoomFactor;
    public static int fieldCount;
    public static boolean axesDrawn;
    private boolean panning;
    public static double minValue;
    public static double maxValue;
    private int panX;
    public static int originX;
    private double scaleX;
    private double scaleY;
    private int panY;
    public static int originY;
    static boolean repaintRequested;
    private boolean editing;
    private boolean selecting;
    public static double stepSize;
    public static int pointCount;
    public static boolean answerShown;
    public static boolean stepsShown;
    public static int historyIndex;
    public static int bufferSize;
    public static char[] inputChars;
    public static char[] outputChars;
    public static char[] leftChars;
    public static char[] rightChars;
    public static char[] workChars;
    public static boolean copied;
    private int pasteIndex;
    public static int historyCount;
    static TextInputMIDlet midlet;
    static boolean pasting;
    public static int textSize;
    public static char[] textChars;
    public static boolean textEdited;
    public static String textString;
    public static int textLength;
    public static char[] firstChars;
    public static char[] secondChars;
    public static char[] thirdChars;
    public static String thirdString;
    public static String resultString;
    public static int resultLength;
    public static char[] fourthChars;
    public static String fourthString;
    public static char[] fifthChars;
    public static String fifthString;
    public static char[] sixthChars;
    public static String sixthString;
    private static int instanceCount;
    private int[] colorPair;
    int menuIndex;
    public static int plotStart;
    public static int plotEnd;
    public static int selectedField;
    public static int fieldOffset;
    public static int activeField;
    public static int fieldLimit;
    private int blinkCount;
    static int screenX;
    static int screenY;
    static int screenStep;
    private int scrollY;
    private int scrollMax;
    private int scrollStep;
    public static boolean equationMode;
    public static boolean equationSolved;
    public static boolean plotting;
    int cursorX;
    public static int cursorY;
    private int rowStart;
    private int charIndex;
    private int rowEnd;
    private int keyLimit;
    public static char equalsChar;
    public static char spaceChar;
    public static char separatorChar;
    private char[] ybuf;
    private char[] abuf;
    private char[] bbuf;
    private char[] cbuf;
    static char[] operandBuffer;
    public static char[] termBuffer;
    static char[] opBuffer;
    public static char[] lineBuffer;
    public static char[] numeratorBuffer;
    public static char[] denominatorBuffer;
    public static char[] stepBuffer;
    public static char[] answerBuffer;
    private boolean cursorVisible;
    private boolean cursorOn;
    private int headerTop;
    private int scale;
    static int pageIndex;
    private int pageCount;
    private Hashtable cache;
    // States of the main canvas read and set by MathsCanvas
    static boolean loading, calculationDone, sheetMode, graphMode, menustate, showHint, idle, closing, processing, cursorMoved;
    static int questionId;
    // Start of the form field being read (several tools start at 1) and its end
    static int startIndex, endIndex;
    // Scratch positions and pens shared by the drawing and scanning routines
    static int clipWidth, col, count, counter, drawIndex, drawX, drawY, equationRow, headerX, headerY, index, innerCounter, labelX, labelY, lineBreakPos, lineNumber, outIndex, penX, penY, pos, row, rowIndex, rowY, savedOffset, scanIndex, scanPos, selectedColumn, startLine, textX, textY, topIndex, weightIndex, writeIndex, writePos, xPos, yPos;
    // Request and state flags of the paint steps and forms
    static boolean aboutShown, atEnd, cancelRequested, caretHidden, clearPending, clearRequested, closePending, dialogOpen, dialogShown, editorShown, entryPending, errorShown, exitRequested, game1, graphBusy, graphShown, gridRequested, hasXTerm, headerRequested, helpShown, inEditor, inputActive, intervalMode, labelRequested, mainScreen, mainScreenShown, menuBuilt, menuHighlighted, numberInputActive, pending, plotMode, plotReady, previewShown, promptRequested, questionShown, redrawRequested, refreshPending, rootMode, scrollDownActive, scrollMode, scrollUpActive, settingsShown, skipEvaluation, statusRequested, stopRequested, stopped, textInputActive, textLoaded, typingActive, useSimpson, waitingForInput;
    static String text, label, labelText, codeText, titleText;
    static char pendingChar;
    static double parsedValue;
    static int[] cursorFlags = new int[200], lineColumns = new int[200];
    static boolean paused = false;
    static boolean arrowUpPending = false;
    static boolean autoScroll = false;
    static boolean calcRunning = false;
    static boolean redrawNeeded = false;
    static boolean evaluated = false;
    static boolean drawn = false;
    public static boolean answerChecked;
    static boolean darkTheme = false;
    private boolean altMode = false;
    public static int levelChoice;
    public static int columnCount3;
    public static boolean dirty;
    public static char decimalSymbol;
    public static boolean ready;
    private boolean cellFound;
    public static int caretX;
    public static double columnY;

    boolean ready2;
    public static int lineHeight;
    public static int cursorPos;
    public static char[] clipboard;
    public static char[] buttonLabel;
    private int lineStart;
    public static String expressionString;
    private int currentDigit;
    static int lineSpacing;
    private int bracketCount;
    private int cursorX2;
    public static boolean operatorText;
    private int idleTicks;
    private int dragOffset;
    /**
     * Holds the key being handled; positive for characters, negative for special keys.
     */
    private int pendingKey;
    /**
     * Must end with '\f'; buildSource copies it up to that marker.
     */
    private boolean atLineBreak;
    private int labelOffset;
    static boolean arrowDownPending = false;
    static boolean solverDone = false;
    static boolean editPending = false;
    static boolean graphPending = false;
    static boolean tablePending = false;
    private boolean actionPending = false;
    public static String functionText;
    /**
     * Four slots, because restoreState fills exactly indexes 0 to 3.
     */
    static double[] parsedValues = new double[4];
    private int parsePos;
    private boolean stepMode = false;
    public static int columnCount;
    private boolean caretVisible;
    public static boolean soundEnabled;
    static boolean touchEnabled;
    static boolean bufferReady;
    public static char lastChar;
    public static boolean shiftActive;
    private boolean buildingEquations;
    public static double resultValue;
    boolean overlayShown;
    public static double computedValue;
    public static char[] historyChars;
    public static char[] answerChars;
    public static int bufferCapacity = 4000;
    public static char[] expressionBuffer;
    public static String inputLine;
    public static String errorMessage;
    public static int optionCount;
    public static boolean parseError;
    private char[] weightBuffer = new char[4000];
    private char[] constantBuffer = new char[4000];
    /**
     * Built by rebuildEquation as '\t', then a?=...; for each line, then '\f'; buildSource copies
     * it up to the '\f'.
     */
    private char[] bodyBuffer = new char[4000];
    static char[] expressionBuf = new char[4000];

    static boolean active;
    public static int selectedLine;
    public static int lastLine;
    public static boolean resultShown;
    public static boolean keypadVisible;
    public static int score;
    static int cursorColumn;
    private boolean scanning;
    public static double firstOperand;
    public static double secondOperand;
    private int nextLineStart;
    static int questionIndex;
    public static char operatorChar;
    public static char[] displayChars;
    private int savedCursorIndex;
    static boolean skipRedraw;
    public static char[] bufferChars = new char[4000];
    private char[] scriptBuffer;
    static int bottomY;
    static boolean layoutDirty;
    private int lineEnd;
    public static String currentLabel;
    static boolean running;
    private boolean firstPass;
    static boolean editMode;
    public static char[] symbolChars;
    public static int lineCount2;
    private boolean numeric;
    static boolean pendingReset;
    private boolean autoScroll2 = true;
    private boolean detailView = false;
    private int graphWidth;
    private boolean initialized = false;
    /**
     * Holds the y value of each plot sample. After sampling ends it is shrunk so it holds only the
     * non-NaN values, in step with xCache.
     */
    private double[] graphValues;
    private double[] xCache;
    static boolean loadDone;
    private double panOffsetX;
    private int currentIndex;
    public static char[] altBuffer;
    static boolean drawGrid;
    public static char[] charBuffer;
    public static String numberText;
    public static char decimalSep;
    private char[] lineChars;
    static boolean needsLayout;
    private double lastTouchX;
    public static int maxHistory;
    private boolean isNegative;

    static {
        boolean[] defaults = {true, true, true, true, true, true};
        showAxes = false;
        zoomed = false;
        drawing = false;
        quoteChar = '"';
        busy3 = false;
        tokenTypes = new int[20];
        altMarker = "''";
        String[] labels = {"Function's Name: ", "Min X: ", "Max X: "};
        bufferSize = 500;
        inputChars = new char[500];
        outputChars = new char[bufferSize];
        leftChars = new char[bufferSize];
        new String(leftChars);
        rightChars = new char[bufferSize];
        new String(rightChars);
        workChars = new char[bufferSize];
        copied = false;
        pasting = false;
        textSize = 500;
        textChars = new char[500];
        textEdited = false;
        textString = new String(textChars);
        firstChars = new char[textSize];
        secondChars = new char[textSize];
        thirdChars = new char[textSize];
        thirdString = new String(thirdChars);
        fourthChars = new char[textSize];
        fourthString = new String(fourthChars);
        fifthChars = new char[textSize];
        fifthString = new String(fifthChars);
        sixthChars = new char[textSize];
        sixthString = new String(sixthChars);
        equationMode = false;
        plotting = false;
        equalsChar = '=';
        spaceChar = ' ';
        separatorChar = ';';
        operandBuffer = new char[50];
        termBuffer = new char[4000];
        opBuffer = new char[50];
        lineBuffer = new char[4000];
        numeratorBuffer = new char[4000];
        denominatorBuffer = new char[4000];
        stepBuffer = new char[4000];
        answerBuffer = new char[4000];
        pageIndex = 0;
    }

    public MathsCanvas2(TextInputMIDlet textInputMIDlet) {
        boolean[] defaults = {true, true, true, true, true, true};
        // Unpacks 60 flags, two per char: the low bit of the high byte, then of the low byte
        boolean[] keys = new boolean[60];
        // The 30 chars carry exactly 60 flags, two per char, so the packed length and the flag
        // count must change together.
        char[] packed = new char[30];
        "\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101\u0101"
                .getChars(0, 30, packed, 0);
        char packedChar = packed[0];
        keys[0] = ((byte) (packedChar >>> 8) & 1) != 0;
        int keyIndex = 1;
        int charPos = 1;
        // The high byte of packed[0] was read before the loop, so each pass reads a low byte and
        // then the next char's high byte. The break stops at flag 60, so charPos never goes past
        // 29.
        do {
            keys[keyIndex++] = ((byte) (packedChar & 0xff) & 1) != 0;
            if (keyIndex >= 60) {
                break;
            }
            packedChar = packed[charPos++];
            keys[keyIndex++] = ((byte) (packedChar >>> 8) & 1) != 0;
        } while (keyIndex < 60);
        keyStates = keys;
        shiftOn = false;
        gridOn = false;
        traceOn = false;
        tracing = false;
        panning = false;
        repaintRequested = false;
        editing = false;
        selecting = false;
        this.colorPair = new int[2];
        scrollY = 0;
        rowStart = 0;
        charIndex = 0;
        rowEnd = 0;
        keyLimit = 1014;
        ybuf = new char[4000];
        abuf = new char[4000];
        bbuf = new char[4000];
        cbuf = new char[4000];
        cursorVisible = false;
        cursorOn = false;
        headerTop = 0;
        cache = new Hashtable();
        midlet = textInputMIDlet;
        instance = this;
        display = Display.getDisplay(textInputMIDlet);
        setFullScreenMode(true);
        font = SharedData.defaultFont;
        // '\t' marks the start of a buffer and '\f' its end
        lineBuffer[0] = '\t';
        lineBuffer[1] = '\f';
        termBuffer[0] = '\t';
        termBuffer[1] = '\f';
        numeratorBuffer[0] = '\t';
        numeratorBuffer[1] = '\f';
        denominatorBuffer[0] = '\t';
        denominatorBuffer[1] = '\f';
        stepBuffer[0] = '\t';
        stepBuffer[1] = '\f';
        // 16711680 is 0xFF0000 and 255 is 0x0000FF.
        this.colorPair[0] = 16711680;
        this.colorPair[1] = 255;
        cursorX = 0;
        menuIndex = 0;
        SharedData.textBuffer[0] = '\t';
        SharedData.textBuffer[1] = '\f';
        // The config is loaded after the text buffer is reset to an empty "\t\f" pair and before
        // the layout values below are worked out from the font and screen size.
        ConfigLoader.load();
        SharedData.leftMargin = 2;
        SharedData.topMargin = 2;
        SharedData.lineHeight = font.getHeight();
        SharedData.rightLimit = getWidth();
        SharedData.cursorX = SharedData.leftMargin;
        // The first text row starts one line height down, which leaves room for the header row.
        SharedData.cursorY = SharedData.lineHeight;
        headerTop = SharedData.lineHeight - 2;
        getWidth();
        font.charWidth('.');
        SharedData.baseline = SharedData.headerTop + font.getHeight() / 2;
        // Half the screen width is how far a line jumps when the cursor runs off either edge.
        scrollStep = getWidth() / 2;
        SharedData.screenWidth = getWidth();
        SharedData.screenHeight = getHeight();
        firstFrame = true;
    }

    /**
     * The cursor is hidden before painting only when it is showing. This keeps toggleCursor's
     * on/off state in step with the screen.
     */
    private void typeChar(Graphics graphics, char pendingChar) {
        charIndex = 0;
        this.pendingChar = pendingChar;
        if (cursorOn) {
            toggleCaret(graphics);
        }
        SharedData.pendingInput = String.valueOf(pendingChar);
        paintLine(graphics);
    }

    /**
     * Rebuilds the text buffer as '\t', 'x', the operator, the label digits, the suffix and the
     * terminator. It then clears the working buffers and starts the plot thread. It always returns
     * false.
     */
    private boolean evaluateAndPlot(Graphics graphics) {
        scanIndex = 1;
        // While calcRunning2 is set, bufferText keeps its old value instead of being rebuilt from
        // the text buffer.
        if (!calcRunning2) {
            SharedData.bufferText = "";
            // Copies from index 1 up to, but not including, the '\f' end marker. An empty buffer
            // ("\t\f") gives "".
            if (SharedData.textBuffer[scanIndex] != '\f') {
                do {
                    SharedData.bufferText = new StringBuffer().append(SharedData.bufferText).append(SharedData.textBuffer[scanIndex]).toString();
                    scanIndex++;
                } while (SharedData.textBuffer[scanIndex] != '\f');
            }
        }
        new ExpressionParser();
        parsed = true;
        SharedData.sourceText.getChars(0, SharedData.sourceText.length(), opBuffer, 0);
        SharedData.sourceText.getChars(0, SharedData.sourceText.length(), SharedData.sourceChars, 0);
        labelText = Integer.toString(GlyphWidthTable.textWidth(labelText = Integer.toString(GlyphWidthTable.textWidth(labelText = ExpressionParser.simplify(SharedData.sourceText)) * GraphRenderer.render(graphics, this))) + ExpressionParser.constantTerm());
        SharedData.textBuffer[0] = '\t';
        SharedData.textBuffer[1] = 'x';
        SharedData.textBuffer[2] = SharedData.operatorChar;
        // Index 3 is the first free slot after '\t', 'x' and the operator char.
        writeIndex = 3;
        scanIndex = 0;
        if (scanIndex < labelText.length()) {
            do {
                SharedData.textBuffer[writeIndex] = labelText.charAt(scanIndex);
                scanIndex++;
                writeIndex++;
            } while (scanIndex < labelText.length());
        }
        scanIndex = 0;
        if (scanIndex < SharedData.suffixText.length()) {
            do {
                SharedData.textBuffer[writeIndex] = SharedData.suffixText.charAt(scanIndex);
                scanIndex++;
                writeIndex++;
            } while (scanIndex < SharedData.suffixText.length());
        }
        SharedData.textBuffer[writeIndex] = SharedData.terminatorChar;
        equationMode = false;
        // Each working buffer is replaced with a new 4000-char array holding only the start and
        // end markers. This drops any earlier result.
        termBuffer = new char[4000];
        termBuffer[0] = '\t';
        termBuffer[1] = '\f';
        numeratorBuffer = new char[4000];
        numeratorBuffer[0] = '\t';
        numeratorBuffer[1] = '\f';
        SharedData.operatorString = new StringBuffer().append("").append(SharedData.operatorSymbols[1].charAt(0)).toString();
        denominatorBuffer = new char[4000];
        denominatorBuffer[0] = '\t';
        denominatorBuffer[1] = '\f';
        stepBuffer = new char[4000];
        stepBuffer[0] = '\t';
        stepBuffer[1] = '\f';
        lineBuffer = new char[4000];
        lineBuffer[0] = '\t';
        lineBuffer[1] = '\f';
        if (!calcRunning2) {
            calcRunning = false;
            debugMode = true;
        }
        errorShown = false;
        hasDerivative = false;
        inputActive = false;
        plotting = true;
        equationMode = false;
        stepCount = 0;
        tokenTypes = new int[20];
        selectedField = 1;
        activeField = 1;
        editor = new GraphPlotter(this);
        editor.layout(graphics, font, selectedField);
        // layout can set equationMode. In that case the error is shown and no thread is started.
        if (equationMode) {
            errorShown = true;
            plotting = false;
            repaint();
        } else {
            // The field being plotted is recorded before the thread starts, so run() sees the
            // selected field.
            currentField = plotField = selectedField;
            (animationThread = new Thread(this)).start();
        }
        return false;
    }

    /**
     * Moves the cursor one step left within the current line, keeping cursorDrawX in pixels. If
     * the cursor goes past the left margin, the line scrolls and is redrawn.
     */
    private void moveCursorLeft(Graphics graphics) {
        // Index at '\t' means the cursor is already at the start of the buffer.
        if (SharedData.textBuffer[SharedData.cursorIndex] == '\t') {
            return;
        }
        if (cursorOn) {
            toggleCaret(graphics);
        }
        SharedData.cursorIndex--;
        // '\r' separates lines. If the step would cross it, the cursor is put back and stays on
        // its line.
        if (SharedData.textBuffer[SharedData.cursorIndex + 1] == '\r') {
            SharedData.cursorIndex++;
            return;
        }
        MathsCanvas2 canvas = this;
        // In inverted mode some character runs move as one unit: '=' with the two chars before it,
        // or a space back to and including the previous 'x'.
        if (SharedData.inverted) {
            // Three widths are subtracted and the index drops two more, so the whole three-char
            // group is stepped over at once.
            if (SharedData.textBuffer[SharedData.cursorIndex + 1] == '=') {
                SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
                SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex--;
                SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex--;
            } else if (SharedData.textBuffer[SharedData.cursorIndex + 1] == spaceChar) {
                SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
                // Walks back until the index is on an 'x', taking off each char's width. The 'x'
                // itself is then stepped over too.
                if (SharedData.textBuffer[SharedData.cursorIndex] != 'x') {
                    do {
                        SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                        SharedData.cursorIndex--;
                    } while (SharedData.textBuffer[SharedData.cursorIndex] != 'x');
                }
                SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex--;
            } else {
                SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
            }
        } else {
            SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
        }
        if (SharedData.cursorX < SharedData.leftMargin) {
            // Scroll the line right and redraw it
            if (SharedData.inverted) {
                graphics.setColor(16777215);
                graphics.fillRect(SharedData.leftMargin, SharedData.cursorY, canvas.getWidth(), font.getHeight());
            } else {
                graphics.setColor(SharedData.fieldColor);
                graphics.fillRect(SharedData.leftMargin, SharedData.cursorY, canvas.getWidth(), font.getHeight());
            }
            // The line's start x shifts right by half the screen, bringing text to the left of the
            // margin into view.
            SharedData.positions[SharedData.lineIndex] += canvas.scrollStep;
            canvas.drawX = SharedData.positions[SharedData.lineIndex];
            int start = SharedData.cursorIndex;
            cursorPos2 = start;
            int lineStart = start;
            // Scans back to the '\r' that ends the previous line, or to the buffer's '\t'. Drawing
            // begins one char after it.
            if (SharedData.textBuffer[lineStart] != '\r') {
                while (SharedData.textBuffer[lineStart] != '\t') {
                    cursorPos2 = --lineStart;
                    if (SharedData.textBuffer[lineStart] == '\r') {
                        break;
                    }
                }
            }
            cursorPos2 = lineStart + 1;
            // Clipped to this row, so chars shifted past the edges are not drawn onto other rows.
            graphics.setClip(SharedData.leftMargin, SharedData.cursorY, canvas.getWidth(), font.getHeight());
            int pos;
            // Redraws chars until the line's '\r' or the buffer's '\f'.
            if (SharedData.textBuffer[pos = cursorPos2] != '\f') {
                while (SharedData.textBuffer[pos] != '\r') {
                    if (SharedData.inverted) {
                        // In inverted mode, ordinary chars get a filled background of their own
                        // width. The gaps next to 'x' or '=' get a two-space-wide fill instead.
                        if (SharedData.textBuffer[pos] != 'x' && SharedData.textBuffer[pos] != '=' && SharedData.textBuffer[pos] != spaceChar && SharedData.textBuffer[pos - 1] != 'x') {
                            graphics.setColor(15790080);
                            graphics.fillRect(canvas.drawX, SharedData.cursorY, font.charWidth(SharedData.textBuffer[cursorPos2]), font.getHeight());
                        } else {
                            int next;
                            if (SharedData.textBuffer[next = pos + 1] == 'x') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX - font.charWidth(' '), SharedData.cursorY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            } else if (SharedData.textBuffer[next] == '\r' || SharedData.textBuffer[next] == '\f') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX + font.charWidth('='), SharedData.cursorY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            }
                        }
                    }
                    graphics.setColor(0);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    graphics.drawChar(SharedData.textBuffer[cursorPos2], canvas.drawX, SharedData.cursorY, 20);
                    int widthPos;
                    // When the redraw reaches the cursor's char, cursorDrawX is reset to that
                    // char's right edge in the scrolled line.
                    if ((widthPos = cursorPos2) == SharedData.cursorIndex) {
                        SharedData.cursorX = canvas.drawX + font.charWidth(SharedData.textBuffer[cursorPos2]);
                        widthPos = cursorPos2;
                    }
                    canvas.drawX += font.charWidth(SharedData.textBuffer[widthPos]);
                    cursorPos2 = pos = cursorPos2 + 1;
                    if (SharedData.textBuffer[pos] == '\f') {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Moves the cursor one step right within the current line. If the new right edge passes
     * rightLimit, the line scrolls left by half the screen and is redrawn.
     */
    private void moveCursorRight(Graphics graphics) {
        // The next char being '\f' means the cursor is on the last char of the buffer.
        if (SharedData.textBuffer[SharedData.cursorIndex + 1] == '\f') {
            return;
        }
        if (cursorOn) {
            toggleCaret(graphics);
        }
        SharedData.cursorIndex++;
        // The cursor never moves onto the '\r' between lines.
        if (SharedData.textBuffer[SharedData.cursorIndex] == '\r') {
            SharedData.cursorIndex--;
            return;
        }
        if (SharedData.inverted) {
            // From an 'x' the cursor jumps over the 'x' and the next two chars. It then also jumps
            // over any run of spaces, and drawX gathers all their widths.
            if (SharedData.textBuffer[SharedData.cursorIndex] == 'x') {
                drawX = SharedData.cursorX + font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex++;
                drawX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex++;
                drawX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex++;
                char space;
                if (SharedData.textBuffer[SharedData.cursorIndex] == (space = spaceChar)) {
                    if (SharedData.textBuffer[SharedData.cursorIndex] == space) {
                        do {
                            drawX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                            SharedData.cursorIndex++;
                        } while (SharedData.textBuffer[SharedData.cursorIndex] == spaceChar);
                    }
                    // Steps back one so the index sits on the last char of the jumped group, not
                    // on the char after it.
                    SharedData.cursorIndex--;
                } else {
                    SharedData.cursorIndex--;
                }
            } else {
                drawX = SharedData.cursorX + font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
            }
        } else {
            drawX = SharedData.cursorX + font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
        }
        // drawX is the right edge the cursor would have. Past rightLimit, the line must scroll
        // before the cursor can show.
        if (drawX > SharedData.rightLimit) {
            // Scroll the line left and redraw it
            MathsCanvas2 canvas = this;
            if (SharedData.inverted) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(SharedData.fieldColor);
            }
            graphics.fillRect(SharedData.leftMargin, SharedData.cursorY, canvas.getWidth(), font.getHeight());
            // The line's start x moves left by half the screen. For example, on a 240-pixel screen
            // a line starting at 2 next starts at -118.
            SharedData.positions[SharedData.lineIndex] -= canvas.scrollStep;
            canvas.drawX = SharedData.positions[SharedData.lineIndex];
            int start = SharedData.cursorIndex;
            cursorPos2 = start;
            int lineStart = start;
            if (SharedData.textBuffer[lineStart] != '\r') {
                while (SharedData.textBuffer[lineStart] != '\t') {
                    cursorPos2 = --lineStart;
                    if (SharedData.textBuffer[lineStart] == '\r') {
                        break;
                    }
                }
            }
            cursorPos2 = lineStart + 1;
            graphics.setClip(SharedData.leftMargin, SharedData.cursorY, canvas.getWidth(), font.getHeight());
            int pos;
            if (SharedData.textBuffer[pos = cursorPos2] != '\f') {
                while (SharedData.textBuffer[pos] != '\r') {
                    if (SharedData.inverted) {
                        if (SharedData.textBuffer[pos] != 'x' && SharedData.textBuffer[pos] != '=' && SharedData.textBuffer[pos] != spaceChar && SharedData.textBuffer[pos - 1] != 'x') {
                            graphics.setColor(15790080);
                            graphics.fillRect(canvas.drawX, SharedData.cursorY, font.charWidth(SharedData.textBuffer[cursorPos2]), font.getHeight());
                        } else {
                            int next;
                            if (SharedData.textBuffer[next = pos + 1] == 'x') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX - font.charWidth(' '), SharedData.cursorY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            } else if (SharedData.textBuffer[next] == '\r' || SharedData.textBuffer[next] == '\f') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX + font.charWidth('='), SharedData.cursorY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            }
                        }
                    }
                    graphics.setColor(0);
                    graphics.drawChar(SharedData.textBuffer[cursorPos2], canvas.drawX, SharedData.cursorY, 20);
                    int widthPos;
                    if ((widthPos = cursorPos2) == SharedData.cursorIndex) {
                        SharedData.cursorX = canvas.drawX + font.charWidth(SharedData.textBuffer[cursorPos2]);
                        widthPos = cursorPos2;
                    }
                    canvas.drawX += font.charWidth(SharedData.textBuffer[widthPos]);
                    cursorPos2 = pos = cursorPos2 + 1;
                    if (SharedData.textBuffer[pos] == '\f') {
                        return;
                    }
                }
            }
            return;
        }
        // In inverted mode the step may cover several chars, so the gathered drawX is used as-is.
        // Otherwise one char width is added.
        if (SharedData.inverted) {
            SharedData.cursorX = drawX;
            return;
        }
        SharedData.cursorX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
    }



    // Handles key presses
    private void handleKey(Graphics g) {
        // Positive codes are characters typed on the keypad; negative codes are soft, navigation
        // and function keys, compared against keyCodes. A code of 0 does nothing.
        if (pendingKey > 0) {
            int i = pendingKey;
            // Letter key codes are remapped on these handsets
            if (i >= 97 && i <= 121) {
                // Codes 97 to 121 are 'a' to 'y'; on these platforms the mapped code replaces
                // pendingKey, so the tests below see it.
                if (keyCodes.platform.equals("motorola") || keyCodes.platform.equals("nokia") || keyCodes.platform.equals("samsung")) {
                    i = keyCodes.mapKeyCode(pendingKey);
                    pendingKey = i;
                } else {
                    i = pendingKey;
                }
            }
            char c = (char) i;
            // The digit indexes digitChars, e.g. '5' (53) gives "5"; charIndex restarts at 0.
            if ((c >= '0') && (c <= '9')) {
                currentDigit = pendingKey - 48;
                charIndex = 0;
                pendingChar = SharedData.digitChars[currentDigit].charAt(charIndex);
                if (cursorOn) {
                    toggleCaret(g);
                }
                dragOffset = 0;
                SharedData.pendingInput = String.valueOf(pendingChar);
                paintLine(g);
            } else if ((pendingKey == keyCodes.hashKeyCode) || (pendingKey == keyCodes.starKeyCode)) {
                char c2;
                if (pendingKey == keyCodes.hashKeyCode) {
                    if (SharedData.hashIsPlus) {
                        c2 = '+';
                    } else {
                        c2 = '-';
                    }
                } else {
                    c2 = '.';
                }
                typeChar(g, c2);
            } else if ((pendingKey == '+') || (pendingKey == '-') || (pendingKey == '.')) {
                typeChar(g, c);
            }
        } else {


            if (pendingKey < 0) {



                // On the first frame, with no menu or pending action, the four direction keys
                // scroll the start screen; each resets the clip to the full screen after the
                // painter call.
                if (pendingKey == keyCodes.softLeftKeyCode) {
                    int pos;

                    if (!SharedData.menuShown & firstFrame & !autoScroll & !calcRunning) {
                        Painter.scrollForward(g, 2);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }

                    if (SharedData.listMode) {
                        return;
                    }

                    // Moves the highlight to the next line of SharedData.textBuffer. A line runs from
                    // just after a '\t' or '\r' to the next '\r', and '\f' ends the text; these
                    // scans rely on the marks being present and do no bounds checks.
                    if (editing) {
                        atLineBreak = false;
                        // The value for the line being left is kept in lineHeightTable so the
                        // cursor can be rebuilt from it when that line is entered again.
                        lineWidth = countCharsBack(SharedData.cursorIndex);
                        bracketCount = SharedData.lineX[SharedData.line];
                        lineColumns[SharedData.line] = lineWidth;
                        if (cursorOn) {
                            toggleCaret(g);
                        }
                        labelOffset = SharedData.cursorIndex;
                        // If the cursor sits on the '\r' ending the line, step past it;
                        // atLineBreak lets the step be undone when no line follows.
                        if (SharedData.textBuffer[labelOffset] == '\r') {
                            SharedData.cursorIndex++;
                            atLineBreak = true;
                        }
                        pos = SharedData.cursorIndex;
                        // Scan forward to the first '\r' (another line follows) or '\f' (end of
                        // text).
                        if (SharedData.textBuffer[pos] != '\f') {
                            while (SharedData.textBuffer[pos] != '\r') {
                                pos++;
                                if (SharedData.textBuffer[pos] == '\f') {
                                    break;
                                }
                            }
                        }
                        // Reaching '\f' means there is no line below, so nothing moves and the
                        // cursor is restored.
                        if (SharedData.textBuffer[pos] == '\f') {
                            if (atLineBreak) {
                                SharedData.cursorIndex--;
                            }
                            return;
                        }
                        int end = pos;
                        // Repaint the line being left on white, without the highlight, from its
                        // start mark to its end.
                        g.setColor(16777215);
                        g.fillRect(SharedData.leftMargin - 1, SharedData.cursorY, getWidth(), font.getHeight());
                        g.setColor(0);
                        SharedData.cursorIndex = labelOffset; // Back up to the start of the line
                        while ((SharedData.textBuffer[SharedData.cursorIndex] != '\t') & (SharedData.textBuffer[SharedData.cursorIndex] != '\r')) {
                            SharedData.cursorIndex--;
                        }
                        SharedData.cursorIndex++;
                        xPos = SharedData.lineX[SharedData.line];
                        g.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
                        while ((SharedData.textBuffer[SharedData.cursorIndex] != '\f') & (SharedData.textBuffer[SharedData.cursorIndex] != '\r')) {
                            g.drawChar(SharedData.textBuffer[SharedData.cursorIndex], xPos, SharedData.cursorY, Graphics.LEFT | Graphics.TOP);
                            xPos += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                            SharedData.cursorIndex++;
                        }
                        atLineBreak = false;
                        SharedData.cursorIndex = end;
                        SharedData.cursorIndex++;
                        lineStart = SharedData.cursorIndex;
                        // Step one row down; the row pitch is font height plus lineGap, e.g. 14 +
                        // 2 = 16 pixels.
                        SharedData.cursorY += font.getHeight() + SharedData.lineGap;
                        ++SharedData.line;
                        bracketCount = SharedData.lineX[SharedData.line];
                        // The cursor on the new line is lineStartIndex(line) plus the entry stored
                        // when that line was last left.
                        SharedData.cursorIndex = lineStartIndex(SharedData.line) + lineColumns[SharedData.line];
                        // Past bottomY the full clip is restored; in curve mode the rows scroll,
                        // and in every case lineY is pulled back one row so the highlight stays on
                        // the bottom row.
                        if (SharedData.cursorY > SharedData.bottomLimit) {
                            g.setClip(0, 0, getWidth(), getHeight());
                            if (SharedData.curveMode) {
                                xPos = scanPos;
                                if (SharedData.textBuffer[xPos] != '\r') {
                                    while (SharedData.textBuffer[xPos] != '\f') {
                                        xPos++;
                                        if (SharedData.textBuffer[xPos] == '\r') {
                                            break;
                                        }
                                    }
                                }
                                // Only scroll when another line exists after scanPos; the area
                                // between topY and the bottom row is cleared first.
                                if (SharedData.textBuffer[xPos] != '\f') {
                                    g.setColor(16777215);
                                    g.fillRect(0, SharedData.topY, getWidth(), getHeight() - font.getHeight() - SharedData.topY);
                                    xPos++;
                                    scanPos = xPos;
                                    findTopLineNumber();

                                    // Paint the row numbers of the rows that still fit
                                    xPos = lineNumber;
                                    rowIndex = 0;
                                    rowY = SharedData.topY + rowIndex * (font.getHeight() + SharedData.lineGap);
                                    // Stop after row columnCount + 1 or once the next row would
                                    // start at or below bottomY.
                                    while (xPos <= columnCount3 + 1 && rowY < SharedData.bottomLimit) {
                                        g.setColor(0);
                                        // Row labels are 1-based: index 0 is drawn as "1.".
                                        g.drawString(Integer.toString(xPos + 1) + ".", 0, SharedData.topY + rowIndex * (font.getHeight() + SharedData.lineGap), Graphics.TOP | Graphics.LEFT);
                                        g.setColor(16777215);
                                        g.fillRect(SharedData.leftMargin, SharedData.topY + rowIndex *
                                                (font.getHeight() + SharedData.lineGap), getWidth(), font.getHeight());
                                        xPos++;
                                        rowIndex++;
                                        rowY = SharedData.topY + rowIndex * (font.getHeight() + SharedData.lineGap);
                                    }
                                    drawHighlightedLines(g);
                                }
                            }
                            SharedData.cursorY -= font.getHeight() + SharedData.lineGap;
                        }
                        // Recompute caretX as lineX of the line plus the widths from the cursor
                        // back to the line start, so it ends at the right edge of the character at
                        // the cursor.
                        pos = SharedData.cursorIndex;
                        if (SharedData.textBuffer[pos] != '\r') {
                            while (SharedData.textBuffer[pos] != '\t') {
                                bracketCount += font.charWidth(SharedData.textBuffer[pos]);
                                pos--;
                                if (SharedData.textBuffer[pos] == '\r') {
                                    break;
                                }
                            }
                        }
                        SharedData.cursorX = bracketCount;
                        // Paint the new line highlighted, clipped to its own row, then restore the
                        // full clip.
                        rowIndex = SharedData.cursorIndex;
                        while ((SharedData.textBuffer[rowIndex] != '\t') & (SharedData.textBuffer[rowIndex] != '\r')) {
                            rowIndex--;
                        }
                        rowIndex++;
                        xPos = SharedData.lineX[SharedData.line];
                        g.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
                        g.setColor(SharedData.fieldColor);
                        g.fillRect(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
                        g.setColor(0);
                        while ((SharedData.textBuffer[rowIndex] != '\f') & (SharedData.textBuffer[rowIndex] != '\r')) {
                            g.drawChar(SharedData.textBuffer[rowIndex], xPos, SharedData.cursorY, Graphics.LEFT | Graphics.TOP);
                            xPos += font.charWidth(SharedData.textBuffer[rowIndex]);
                            rowIndex++;
                        }
                        g.setClip(0, 0, getWidth(), getHeight());
                        return;
                    }


                    if (SharedData.menuShown | calcRunning | autoScroll) {
                        MenuPainter.selectNext(g);
                        return;
                    }

                    // When two rows below the current line would reach keypadY, or in keypad mode,
                    // soft left gives the on-screen keypad focus instead of moving to the next
                    // line; without keypadEnabled it does nothing.
                    if (SharedData.keypadMode || SharedData.integrateMode) {
                        if (!calcRunning2) {
                            rowY = SharedData.cursorY + 2 * font.getHeight();
                            if ((rowY > SharedData.padTop) || SharedData.keypadMode) {
                                if (!SharedData.keypadEnabled) {
                                    return;
                                }
                                calcRunning2 = true;
                                if (cursorOn) {
                                    toggleCaret(g);
                                }
                                refreshPending = true;
                                SharedData.keyIndex = 0;
                                // Focus always starts at key 0; 255 paints the focused key and 0
                                // repaints it plain, as in every key move here.
                                Painter.paintKey(g, 0, 255);
                                return;
                            }
                        }
                        if (calcRunning2) {
                            // The keypad is five keys wide, so +5 moves down a row; the move is
                            // refused past keyCount - 1. With 20 keys, index 16 cannot move to 21.
                            if (SharedData.keyIndex + 5 > Painter.keyCount() - 1) {
                                return;
                            }
                            Painter.paintKey(g, SharedData.keyIndex, 0);
                            SharedData.keyIndex += 5;
                            Painter.paintKey(g, SharedData.keyIndex, 255);
                            return;
                        }
                    }
                    moveCursorDown(g, font);
                    return;

                } else if (pendingKey == keyCodes.softRightKeyCode) {

                    if (calcRunning | autoScroll) {
                        return;
                    }
                    if ((SharedData.keypadMode || SharedData.integrateMode) && calcRunning2) {
                        // Left stops at key 0.
                        if (SharedData.keyIndex - 1 < 0) {
                            return;
                        }
                        Painter.paintKey(g, SharedData.keyIndex, 0);
                        --SharedData.keyIndex;
                        Painter.paintKey(g, SharedData.keyIndex, 255);
                        return;
                    }
                    if (!SharedData.menuShown & firstFrame) {
                        Painter.scrollBack(g, 1);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }
                    if (SharedData.listMode) {
                        moveCursorLeft(g);
                        return;
                    }
                    moveCursorLeft(g);
                    return;
                } else if (pendingKey == keyCodes.backKeyCode) {

                    if (calcRunning | autoScroll) {
                        return;
                    }
                    if ((SharedData.keypadMode || SharedData.integrateMode) && calcRunning2) {
                        // Right stops at the last key, keyCount - 1.
                        if (SharedData.keyIndex + 1 > Painter.keyCount() - 1) {
                            return;
                        }
                        Painter.paintKey(g, SharedData.keyIndex, 0);
                        ++SharedData.keyIndex;
                        Painter.paintKey(g, SharedData.keyIndex, 255);
                        return;
                    }
                    if (!SharedData.menuShown & firstFrame) {
                        Painter.scrollForward(g, 1);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }
                    if (!calcRunning && !autoScroll) {
                        if (SharedData.listMode) {
                            moveCursorRight(g);
                            return;
                        }
                        moveCursorRight(g);
                        return;
                    }
                } else if (pendingKey == keyCodes.okKeyCode) {

                    if (!SharedData.menuShown & firstFrame & !autoScroll & !calcRunning) {
                        Painter.scrollBack(g, 2);
                        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
                        return;
                    }
                    if (SharedData.listMode) {
                        return;
                    }
                    if (editing) {
                        moveSelectionUp(g, font);
                        return;
                    }
                    if (SharedData.tableSetup) {
                        return;
                    }
                    if (!SharedData.menuShown & !calcRunning & !autoScroll) {
                        if (calcRunning2 && (SharedData.keypadMode || SharedData.integrateMode)) {
                            // OK in the top row (keys 0 to 4) drops keypad focus; in lower rows it
                            // moves up one row.
                            if ((SharedData.keyIndex >= 0) & (SharedData.keyIndex <= 4)) {
                                Painter.paintKey(g, SharedData.keyIndex, 0);
                                refreshPending = false;
                                calcRunning2 = false;
                                return;
                            }
                            Painter.paintKey(g, SharedData.keyIndex, 0);
                            SharedData.keyIndex -= 5;
                            Painter.paintKey(g, SharedData.keyIndex, 255);
                            return;
                        }
                        moveCursorUp(g, font);
                        return;
                    }
                    MenuPainter.selectPrevious(g);

                } else if (pendingKey == keyCodes.menuKeyCode) {

                    // The screen size is read again on each Menu press so the drawing below uses
                    // current dimensions.
                    SharedData.screenWidth = getWidth();
                    SharedData.screenHeight = getHeight();
                    font.getHeight();
                    // While the keypad has focus, Menu presses the focused key: its index becomes
                    // chosenKey and KeyEvaluator.evaluate runs with drawPending set. On false,
                    // focus is dropped with no redraw.
                    if (calcRunning2) {
                        Painter.paintKey(g, SharedData.keyIndex, 0);
                        SharedData.chosenKey = SharedData.keyIndex;
                        MathsCanvas2.drawPending = true;
                        if (!KeyEvaluator.evaluate()) {
                            MathsCanvas2.drawPending = false;
                            calcRunning2 = false;
                            refreshPending = false;
                            return;
                        }
                        if (cursorOn) {
                            toggleCaret(g);
                        }
                        calcRunning2 = false;
                        refreshPending = false;
                        if (SharedData.keypadMode) {
                            redrawInputLine(g);
                            if (SharedData.keyLabel.equals(SharedData.activeLabel)) {
                                g.setColor(8231907);
                                // Key cells are five per row: column chosenKey % 5, row chosenKey
                                // / 5. Key 7 sits in column 2, row 1, and the fill is inset 2
                                // pixels on each side.
                                g.fillRect(SharedData.padLeft + (SharedData.chosenKey % 5) * SharedData.keyWidth + 2, SharedData.padTop + SharedData.chosenKey / 5 * SharedData.keyHeight + 2, SharedData.keyWidth - 4, SharedData.keyHeight - 4);

                                g.setColor(33835);
                                // Anchor 17 is HCENTER | TOP, so the label is centred on its key.
                                g.drawString(SharedData.keyLabel, SharedData.padLeft + (SharedData.chosenKey % 5) * SharedData.keyWidth + SharedData.keyWidth / 2 + 1, SharedData.padTop + SharedData.chosenKey / 5 * SharedData.keyHeight + 1 + 1, 17);
                            } else if (SharedData.keyLabel.equals("R/D")) {
                                drawKey(g, SharedData.chosenKey);
                            }
                        } else {
                            paintHighlight(g);
                            if (SharedData.keyLabel.equals("R/D")) {
                                drawKey(g, SharedData.chosenKey);
                            }
                        }
                        // Applied: a phone key typed next is not read as this pad key again.
                        SharedData.pressedLabel = "";
                        return;
                    }


                    // In list mode the selected title is drawn in a band just above the middle of
                    // the screen; anchor 20 is TOP | LEFT.
                    if (SharedData.listMode) {
                        g.setColor(16777215);
                        g.fillRect(0, SharedData.screenHeight / 2 - font.getHeight(), SharedData.screenWidth, font.getHeight());
                        g.setColor(255);
                        g.drawRect(0, SharedData.screenHeight / 2 - font.getHeight(), SharedData.screenWidth, font.getHeight());
                        g.drawString("   " + SharedData.titles[MathsCanvas2.selectedIndex], 0, SharedData.screenHeight / 2 - font.getHeight(), 20);
                    }
                    if (SharedData.integrateMode) {
                        MathsCanvas2.busy = true;
                        SharedData.inputActive = false;
                        refreshPending = true;
                        if (plotMode) {
                            cellFound = true;
                            if (SharedData.fullRangeMode) {
                                restoreState(g);
                                if (MathsCanvas2.equationMode) {
                                    MathsCanvas2.busy = true;
                                    drawMenuScreen(g);
                                    readResultLine(g);
                                    drawWrappedText(g);
                                    return;
                                }
                                if (altMode) {
                                    ResultCanvas.showRungeKutta(MathsCanvas2.midlet);
                                    drawPlotResult(g);
                                    return;
                                }
                                new ViewBuilder(MathsCanvas2.midlet).show();
                                drawPlotResult(g);
                                return;
                            }
                            rebuildEquation(g);
                            if (MathsCanvas2.equationMode) {
                                return;
                            }
                            refreshPending = true;
                            g.setGrayScale(255);
                            g.fillRect(0, 0, getWidth(), getHeight());
                            g.setColor(13884671);
                            g.fillRect(0, 0, getWidth(), SharedData.topY - 2);
                            g.setFont(MathsCanvas2.font);
                            TextRenderer.drawText(g, "", SharedData.hints[MathsCanvas2.selectedIndex], SharedData.screenHeight - MathsCanvas2.font.getHeight());
                            g.setColor(255);
                            g.drawString("   " + SharedData.titles[MathsCanvas2.selectedIndex], 0, getHeight() / 2 - MathsCanvas2.font.getHeight(), 20);
                            TextRenderer.drawText(g, "Plot", "", 0);
                            g.setFont(MathsCanvas2.font);
                            drawTitle(g);
                            ready2 = false;
                            return;
                        }
                        // One built-in program is copied into SharedData.savedText. Each string ends
                        // with '\f', and a '\n' is stored just past it at index textLength, so
                        // program needs at least textLength + 1 slots.
                        final EquationText equationText = new EquationText();
                        if (rootMode) {
                            MathsCanvas2.textLength = equationText.text.length();
                            equationText.text.getChars(0, MathsCanvas2.textLength, SharedData.savedText, 0);
                        } else if (hasIdentifier(SharedData.firstTag, SharedData.secondTag, SharedData.thirdTag, SharedData.fourthTag, SharedData.fifthTag)) {
                            // useSimpson records which of the two built-in programs was loaded.
                            useSimpson = false;
                            MathsCanvas2.textLength = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f".length();
                            "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f".getChars(0, MathsCanvas2.textLength, SharedData.savedText, 0);
                        } else {
                            useSimpson = true;
                            MathsCanvas2.textLength = "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f".length();
                            "\rn=15;h=(x1-x0)/n\rr=11*(f(x0-2*h)+f(x1+2*h))\rr=r-82*(f(x0-h)+f(x1+h))\rr=r+1522*(f(x0+h)+f(x1-h))\rr=r+1429*(f(x0+2*h)+f(x1-2*h))\rr=r/1440\rr=r+0.5*(f(x0)+f(x1))\ri=3\rrepeat\rr=r+f(x0+i*h)\ri=i+1\runtil i>(n-3)\rr=r*h\rr:=\r\f".getChars(0, MathsCanvas2.textLength, SharedData.savedText, 0);
                        }
                        SharedData.savedText[MathsCanvas2.textLength] = '\n';
                        buildHeaderLines();
                        // validateEntry runs only when hasIdentifier accepts the first three
                        // tagChars, with the last two arguments empty.
                        if (hasIdentifier("" + SharedData.tagChars.charAt(0), "" + SharedData.tagChars.charAt(1), "" + SharedData.tagChars.charAt(2), "", "")) {
                            validateEntry();
                        }
                        MathsCanvas2.equationMode = false;
                        initCanvas(g);
                        return;

                    }
                    if (SharedData.curveMode) {
                        MathsCanvas2.busy = true;
                        SharedData.inputActive = false;
                        refreshPending = true;
                        computeCurve(g);
                        return;
                    }
                    if (SharedData.solverMode) {
                        MathsCanvas2.busy = true;
                        SharedData.inputActive = false;
                        refreshPending = true;
                        buildEquations();
                        buildSource(g);
                        return;
                    }
                    // Menu choice 0 hides the keypad, any other choice shows it; hideKeypad,
                    // keypadEnabled and keypadHidden are set together so they agree.
                    if (MathsCanvas2.calcRunning) {
                        MathsCanvas2.calcRunning = false;
                        if (SharedData.menuChoice == 0) {
                            SharedData.hideKeypad = "yes";
                            SharedData.keypadEnabled = false;
                            SharedData.keypadHidden = true;
                        } else {
                            SharedData.hideKeypad = "no";
                            SharedData.keypadEnabled = true;
                            SharedData.keypadHidden = false;
                        }
                        ResultFormatter.apply();
                        restart();
                        return;
                    }
                    // The chosen entry becomes selectedIndex and is persisted through SaveStore
                    // before the restart.
                    if (MathsCanvas2.autoScroll) {
                        MathsCanvas2.autoScroll = false;
                        MathsCanvas2.selectedIndex = SharedData.menuChoice;
                        Integer.toString(MathsCanvas2.selectedIndex);
                        SaveStore.save();
                        restart();
                        return;
                    }
                    if (firstFrame) {
                        if (SharedData.menuShown) {
                            SharedData.menuShown = false;
                            // With the default name and code, choices 0 to 2 take the actions that
                            // choices 1 to 3 take in the switch below, and there is no redraw
                            // choice.
                            if (SharedData.regName.equals(GraphPlotter.defaultName()) && SharedData.regCode.equals(GraphPlotter.defaultCode())) {
                                switch (SharedData.menuChoice) {
                                    case 0:
                                        MathsCanvas2.autoScroll = true;
                                        setupMenu(g);
                                        return;
                                    case 1:
                                        inputDone = true;
                                        refreshPending = false;
                                        SharedData.menuShown = false;
                                        firstFrame = false;
                                        // Clearing firstFrame before the tool screen opens sends
                                        // later keys past the start-screen branches.
                                        loadHelp();
                                        new TextCanvas(MathsCanvas2.midlet, this, 0, SharedData.helpTitles[MathsCanvas2.selectedIndex]).refresh();
                                        return;
                                    case 2:
                                        MathsCanvas2.calcRunning = true;
                                        setupMenu(g);
                                        return;
                                    default:
                                        return;
                                }
                            }
                            switch (SharedData.menuChoice) {
                                case 0:
                                    redrawNeeded = true;
                                    SharedData.menuShown = false;
                                    repaint();
                                    return;
                                case 1:
                                    MathsCanvas2.autoScroll = true;
                                    setupMenu(g);
                                    return;
                                case 2:
                                    inputDone = true;
                                    refreshPending = false;
                                    SharedData.menuShown = false;
                                    firstFrame = false;
                                    loadHelp();
                                    new TextCanvas(MathsCanvas2.midlet, this, 0, SharedData.helpTitles[MathsCanvas2.selectedIndex]).refresh();
                                    return;
                                case 3:
                                    MathsCanvas2.calcRunning = true;
                                    setupMenu(g);
                                    return;
                                default:
                                    return;
                            }
                        }
                    }
                    if (SharedData.listMode) {
                        SharedData.inputActive = false;
                        closePending = true;
                        SharedData.listMode = false;
                        repaint();
                        return;
                    }
                    // Both paths keep the offset the same way: a pending restore puts savedOffset
                    // back once and clears the request, otherwise the current offset is saved.
                    if (firstFrame) {
                        SharedData.loadRegistration();
                        if (SharedData.regName.equals(SharedData.validName) && SharedData.regCode.equals(SharedData.validCode)) {
                            SharedData.statusText = SharedData.registeredText;
                            if (SharedData.restoreOffset) {
                                SharedData.restoreOffset = false;
                                SharedData.offset = savedOffset;
                            } else {
                                savedOffset = SharedData.offset;
                            }
                            answerChecked = true;
                            MathsCanvas2.busy2 = true;
                            evaluateAndPlot(g);
                            return;
                        }
                        if (SharedData.restoreOffset) {
                            SharedData.restoreOffset = false;
                            SharedData.offset = savedOffset;
                        } else {
                            savedOffset = SharedData.offset;
                        }
                        launchSelection();
                        return;
                    }
                    // The level is the single character at text[1], e.g. '4' gives 4. A non-digit
                    // or a value outside 2 to 9 leaves the setup screen unchanged.
                    if (SharedData.solverSetup) {
                        scanPos = 1;
                        numberText = "";
                        numberText += SharedData.textBuffer[1];
                        try {
                            xPos = Integer.parseInt(numberText);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        levelChoice = xPos;
                        if (levelChoice < 2 || levelChoice > 9) {
                            return;
                        }
                        SharedData.loadRegistration();
                        // Levels above 2 need the stored name and code to equal the valid pair;
                        // otherwise AxisDrawer draws a notice one row below topY.
                        if ((SharedData.regName.equals(SharedData.validName) && SharedData.regCode.equals(SharedData.validCode)) || levelChoice <= 2) {
                            g.setColor(16777215);
                            g.fillRect(0, 0, getWidth(), getHeight());
                            SharedData.leftMargin = SharedData.cursorX = 10;
                            SharedData.cursorY = SharedData.topY;
                            SharedData.solverSetup = false;
                            SharedData.solverSetup = false;
                            Integer.parseInt(SharedData.limitText);
                            SharedData.solverMode = true;
                            openEditor(g);
                            return;
                        }
                        int noticeY = SharedData.topY + font.getHeight();
                        int noticeHeight = font.getHeight();
                        AxisDrawer.draw(g, noticeY, noticeHeight);
                        return;
                    }
                    if (SharedData.tableSetup) {
                        // Table rows use a gap of 2 pixels, set before the level is read.
                        SharedData.lineGap = 2;
                        scanPos = 1;
                        numberText = "";
                        numberText += SharedData.textBuffer[1];
                        try {
                            xPos = Integer.parseInt(numberText);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        levelChoice = xPos;
                        if (levelChoice < 2 || levelChoice > 9) {
                            return;
                        }
                        SharedData.loadRegistration();
                        if ((SharedData.regName.equals(SharedData.validName) && SharedData.regCode.equals(SharedData.validCode)) || levelChoice <= 2) {
                            SharedData.leftMargin = SharedData.cursorX = 2;
                            MathsCanvas2.columnCount3 = levelChoice;
                            SharedData.tableSetup = false;
                            Integer.parseInt(SharedData.limitText);
                            paintTable(g);
                            return;
                        }
                        int noticeY = SharedData.topY + font.getHeight();
                        int noticeHeight = font.getHeight();
                        AxisDrawer.draw(g, noticeY, noticeHeight);
                        return;
                    }
                    if (SharedData.keypadMode) {
                        // A new GraphPlotter is created on each press in keypad mode.
                        editor = new GraphPlotter(this);
                        editor.start(g, MathsCanvas2.font);
                    }
                    return;
                } else if (pendingKey == keyCodes.deleteKeyCode) {
                    if (stopped) {
                        return;
                    }
                    if (refreshPending) {
                        return;
                    }
                    if (cursorX != 0) {
                        menuIndex = 0;
                        cursorX = 0;
                    }
                    // At the end position a line break under the cursor is not removed.
                    if (atEnd) {
                        if (SharedData.textBuffer[SharedData.cursorIndex] == '\r') {
                            return;
                        }
                    }

                    g.setFont(font);
                    // '\t' and '\r' are line marks and are never deleted; in solver mode spaceChar
                    // and '=' are also kept.
                    if (SharedData.textBuffer[SharedData.cursorIndex] == '\t' || SharedData.textBuffer[SharedData.cursorIndex] == '\r') {

                    } else if (SharedData.solverMode && ((SharedData.textBuffer[SharedData.cursorIndex] == spaceChar) || (SharedData.textBuffer[SharedData.cursorIndex] == '='))) {
                        return;

                    } else {
                        // The cursor is toggled off before the text moves so it is not left drawn
                        // at the old caret spot.
                        if (cursorOn) {
                            toggleCaret(g);
                        }

                        flushEntry();
                        drawX = SharedData.cursorX - font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                        // If the deleted character begins at or left of leftMargin, the line has
                        // to scroll, so the whole visible row is redrawn instead of just the tail.
                        if (drawX < SharedData.leftMargin) {
                            // The deleted character starts the row: shift the rest of the text back and repaint the row
                            lineEnd = --SharedData.cursorIndex + 1;

                            cursorX2 = SharedData.cursorX;
                            cursorY = SharedData.cursorY;
                            rowIndex = lineEnd + 1;
                            cursorPos2 = 0;
                            drawX = cursorX2;
                            // Copy everything after the cursor, up to and including the '\f' end
                            // mark, into SharedData.clipboard; the buffer's earlier contents are
                            // overwritten.
                            if (SharedData.textBuffer[rowIndex] != '\f') {
                                do {
                                    SharedData.clipboard[cursorPos2++] = SharedData.textBuffer[rowIndex];
                                } while (SharedData.textBuffer[++rowIndex] != '\f');
                            }
                            SharedData.clipboard[cursorPos2] = SharedData.textBuffer[rowIndex];
                            drawX = cursorX2;
                            // Write the copy back one slot earlier, starting at the old cursor
                            // index, so the character there is dropped. Example: 'a' at 1, 'b' at
                            // 2, '\f' at 3, cursor 2: 'b' is overwritten by '\f' and the cursor
                            // ends at 1.
                            writePos = lineEnd - 1;
                            cursorPos2 = 0;
                            // When the tail is empty, clipboard[0] is '\f', the loop is skipped
                            // and only the end mark is written at lineEnd.
                            if (SharedData.clipboard[0] != '\f') {
                                do {
                                    SharedData.textBuffer[++writePos] = SharedData.clipboard[cursorPos2++];
                                } while (SharedData.clipboard[cursorPos2] != '\f');
                            }
                            SharedData.textBuffer[++writePos] = '\f';

                            lineBreakPos = SharedData.cursorIndex;
                            rowY = SharedData.cursorY;

                            // Shift the line's start offset by charStep so hidden text slides into
                            // view; the redraw below starts from this new lineX.
                            SharedData.lineX[SharedData.line] += scrollStep;

                            if (SharedData.solverMode) {
                                g.setColor(16777215);
                            } else {
                                g.setColor(SharedData.fieldColor);
                            }
                            g.fillRect(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
                            drawX = SharedData.lineX[SharedData.line];
                            cursorPos2 = SharedData.cursorIndex;
                            if (SharedData.textBuffer[cursorPos2] != '\r') {
                                while (SharedData.textBuffer[cursorPos2] != '\t') {
                                    cursorPos2--;
                                    if (SharedData.textBuffer[cursorPos2] == '\r') {
                                        break;
                                    }
                                }
                            }
                            cursorPos2++;
                            g.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
                            if (SharedData.textBuffer[cursorPos2] != '\f') {
                                while (SharedData.textBuffer[cursorPos2] != '\r') {
                                    if (SharedData.solverMode && (SharedData.textBuffer[cursorPos2] != 'x') && (SharedData.textBuffer[cursorPos2] != '=') && (SharedData.textBuffer[cursorPos2] != spaceChar)
                                            && (SharedData.textBuffer[cursorPos2 - 1] != 'x')) {
                                        g.setColor(15790080);
                                        g.fillRect(drawX, SharedData.cursorY, font.charWidth(SharedData.textBuffer[cursorPos2]), font.getHeight());
                                    }
                                    g.setColor(0);
                                    g.drawChar(SharedData.textBuffer[cursorPos2], drawX, SharedData.cursorY, Graphics.LEFT | Graphics.TOP);
                                    // caretX is rebuilt while drawing: it ends at the right edge
                                    // of the character at the cursor.
                                    if (cursorPos2 == SharedData.cursorIndex) {
                                        SharedData.cursorX = drawX;
                                        SharedData.cursorX += font.charWidth(SharedData.textBuffer[cursorPos2]);
                                    }
                                    drawX += font.charWidth(SharedData.textBuffer[cursorPos2]);
                                    cursorPos2++;
                                    if (SharedData.textBuffer[cursorPos2] == '\f') {
                                        return;
                                    }
                                }
                            }
                            return;
                        }

                        // The caret pulls back by the width of the deleted character; a '\r' adds
                        // no drawn width.
                        if (SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
                            SharedData.cursorX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                        }
                        // The cursor steps back one; lineEnd is the old cursor index, where the
                        // shifted tail will start.
                        lineEnd = --SharedData.cursorIndex + 1;

                        cursorX2 = SharedData.cursorX;
                        cursorY = SharedData.cursorY;
                        drawX = cursorX2;
                        cursorPos2 = lineEnd;
                        if (SharedData.solverMode) {
                            g.setColor(16777215);
                        } else {
                            g.setColor(SharedData.fieldColor);
                        }
                        // Clear from the new caret to the right edge; the shifted tail is redrawn
                        // over it below.
                        g.fillRect(drawX, SharedData.cursorY, getWidth(), font.getHeight());
                        rowIndex = lineEnd + 1;
                        cursorPos2 = 0;
                        drawX = cursorX2;
                        if (SharedData.textBuffer[rowIndex] != '\f') {
                            do {
                                SharedData.clipboard[cursorPos2++] = SharedData.textBuffer[rowIndex];
                            } while (SharedData.textBuffer[++rowIndex] != '\f');
                        }
                        SharedData.clipboard[cursorPos2] = SharedData.textBuffer[rowIndex];

                        drawX = cursorX2;
                        writePos = lineEnd - 1;
                        cursorPos2 = 0;
                        if (SharedData.clipboard[0] != '\f') {
                            do {
                                SharedData.textBuffer[++writePos] = SharedData.clipboard[cursorPos2++];
                            } while (SharedData.clipboard[cursorPos2] != '\f');
                        }
                        SharedData.textBuffer[++writePos] = '\f';

                        int eos = lineEnd;
                        g.setColor(0, 0, 0);
                        rowY = cursorY;
                        drawX = cursorX2;
                        cursorPos2 = eos;
                        drawX = SharedData.cursorX;
                        rowY = SharedData.cursorY;
                        if (SharedData.solverMode) {
                            // In solver mode, when the shifted text starts with a '\r' right after
                            // '=', the empty two-space field after '=' gets the 0xF0F000 fill
                            // again.
                            if ((SharedData.textBuffer[cursorPos2] == '\r') && (SharedData.textBuffer[cursorPos2 - 1] == '=')) {
                                g.setColor(15790080);
                                g.fillRect(drawX, rowY, 2 * font.charWidth(' '), font.getHeight());
                            }
                        }
                        if (SharedData.textBuffer[cursorPos2] != '\f') {
                            while (SharedData.textBuffer[cursorPos2] != '\r') {
                                // Solver mode fills 0xF0F000 behind the two spaces after '=', the
                                // two spaces before an 'x' that follows a space, and behind every
                                // character that is not 'x', '=', spaceChar or directly after an
                                // 'x'.
                                if (SharedData.solverMode) {
                                    if (SharedData.textBuffer[cursorPos2] == '=') {
                                        g.setColor(15790080);
                                        g.fillRect(drawX + font.charWidth(SharedData.textBuffer[cursorPos2]), rowY, 2 * font.charWidth(' '), font.getHeight());
                                    } else if ((SharedData.textBuffer[cursorPos2] == 'x') && (SharedData.textBuffer[cursorPos2 - 1] == ' ')) {
                                        g.setColor(15790080);
                                        g.fillRect(drawX - 2 * font.charWidth(' '), rowY, 2 * font.charWidth(' '), font.getHeight());
                                    }
                                    if ((SharedData.textBuffer[cursorPos2] != 'x') && (SharedData.textBuffer[cursorPos2] != '=') && (SharedData.textBuffer[cursorPos2] != spaceChar)
                                            && (SharedData.textBuffer[cursorPos2 - 1] != 'x')) {
                                        g.setColor(15790080);
                                        g.fillRect(drawX, rowY, font.charWidth(SharedData.textBuffer[cursorPos2]), font.getHeight());
                                    }
                                }
                                g.setColor(0x0);
                                g.drawChar(SharedData.textBuffer[cursorPos2], drawX, rowY, Graphics.LEFT | Graphics.TOP);
                                drawX += font.charWidth(SharedData.textBuffer[cursorPos2]);
                                cursorPos2++;
                                // Drawing stops at the '\r' ending the row or at the '\f' ending
                                // the text.
                                if (SharedData.textBuffer[cursorPos2] == '\f') {
                                    return;
                                }
                            }
                        }
                        return;


                    }
                } else if (pendingKey == keyCodes.endKeyCode) {
                    // Back also leaves the code entry screen.
                    if (calcRunning | autoScroll | SharedData.entryShown) {
                        restart();
                        return;
                    }
                    // In these modes Call acts as delete: pendingKey is rewritten and handleKey
                    // runs again with the same state.
                    if (SharedData.listMode) {
                        pendingKey = keyCodes.deleteKeyCode;
                        handleKey(g);
                        return;
                    }
                    if (SharedData.keypadMode || SharedData.solverMode || SharedData.curveMode || SharedData.integrateMode || stopped) {
                        pendingKey = keyCodes.deleteKeyCode;
                        handleKey(g);
                        return;
                    }
                    // In the first frame with no menu the text box is shown and handling continues
                    // below.
                    if (firstFrame) {
                        if (SharedData.menuShown) {
                            restart();
                            return;
                        } else {
                            midlet.showTextBox();
                        }
                    }
                    // text[1] == '\f' means the text is empty, so there is nothing to delete.
                    if (SharedData.textBuffer[1] == '\f') {
                        return;
                    }
                    if (SharedData.solverSetup || SharedData.tableSetup) {
                        pendingKey = keyCodes.deleteKeyCode;
                        handleKey(g);
                    }
                    return;

                } else if (pendingKey == keyCodes.callKeyCode) {
                    if (calcRunning | autoScroll) {
                        return;
                    }
                    if (SharedData.listMode) {
                        restart();
                        return;
                    }
                    if (stopped) {
                        refreshFrame();
                        repaint();
                        return;
                    }
                    // Any tool or setup screen is left by flagging exitRequested and restarting.
                    if (SharedData.integrateMode || SharedData.curveMode || SharedData.keypadMode || SharedData.solverMode || SharedData.tableSetup || SharedData.solverSetup) {
                        SharedData.exitRequested = true;
                        restart();
                        return;
                    }
                    // In the first frame End opens the main menu from the top, with menuTop,
                    // menuScroll and menuChoice all reset to 0 and a row gap of 10.
                    if (firstFrame) {
                        SharedData.menuShown = true;
                        SharedData.lineGap = 10;
                        SharedData.menuTop = 0;
                        MenuPainter.setup(g, 1);
                        SharedData.menuItems = SharedData.mainMenu;
                        SharedData.menuTop = 0;
                        SharedData.menuScroll = 0;
                        SharedData.menuChoice = 0;
                        MenuPainter.paint(g, 33835, 16777215);
                        return;
                    }
                }
            }
        }
    }

    // Draws the degree/radian key, with the active unit in blue.
    private static void drawKey(Graphics graphics, int i1)
    {
        int j1;
        int k1;
        if (SharedData.degreeMode)
        {
            graphics.setColor(0x7d9be3);
            // Cell i1 of a five-column grid, so i1 = 7 is column 2, row 1. The fill is inset 2 px
            // on each side.
            graphics.fillRect(SharedData.padLeft + (j1 = i1 % 5) * SharedData.keyWidth + 2, SharedData.padTop + (k1 = i1 / 5) * SharedData.keyHeight + 2, SharedData.keyWidth - 4, SharedData.keyHeight - 4);
            graphics.setColor(0xff);
            text = "D";
            // Both halves are placed from the centred width of the whole "D/R", with the second
            // shifted by the first half's width, so they read as one label. Anchor 20 is TOP |
            // LEFT.
            graphics.drawString(text, SharedData.padLeft + j1 * SharedData.keyWidth + (SharedData.keyWidth - font.stringWidth("D/R")) / 2 + 1, SharedData.padTop + k1 * SharedData.keyHeight + 1 + 1, 20);
            graphics.setColor(0);
            text = "/R";
            graphics.drawString(text, SharedData.padLeft + j1 * SharedData.keyWidth + (SharedData.keyWidth - font.stringWidth("D/R")) / 2 + 1 + font.stringWidth("D"), SharedData.padTop + k1 * SharedData.keyHeight + 1 + 1, 20);
        }
        else
        {
            graphics.setColor(0x7d9be3);
            graphics.fillRect(SharedData.padLeft + (j1 = i1 % 5) * SharedData.keyWidth + 2, SharedData.padTop + (k1 = i1 / 5) * SharedData.keyHeight + 2, SharedData.keyWidth - 4, SharedData.keyHeight - 4);
            graphics.setColor(0);
            text = "D/";
            graphics.drawString(text, SharedData.padLeft + j1 * SharedData.keyWidth + (SharedData.keyWidth - font.stringWidth("D/R")) / 2 + 1, SharedData.padTop + k1 * SharedData.keyHeight + 1 + 1, 20);
            graphics.setColor(0xff);
            text = "R";
            graphics.drawString(text, SharedData.padLeft + j1 * SharedData.keyWidth + (SharedData.keyWidth - font.stringWidth("D/R")) / 2 + 1 + font.stringWidth("D/"), SharedData.padTop + k1 * SharedData.keyHeight + 1 + 1, 20);
        }
    }

    // Splits the entered equation system into coefficient ("a[..]" / "w[..]")
    // and right-hand side ("b[..]") assignments, one row per line.
    private void buildEquations()
    {
        // Each text line is one equation row. Taking spaceChar as a blank, the row "2x 3x=5"
        // yields body "\ra[r,1]=2;a[r,2]=3;", weight "\rw[r,1]=0;w[r,2]=0;" and constant
        // "b[r]=5;". Here r and the column stand for indexChars[equationRow] and indexChars[i1].
        buildingEquations = true;
        outIndex = 1;
        cursorPos2 = 0;
        weightIndex = 0;
        valueIndex = 0;
        equationRow = 1;
        while (buildingEquations)
        {
            int i1 = 1;
            scan: while (true)
            {
                // On empty text (textBuffer[1] is '\f'), no equation is emitted, only the
                // terminators.
                if (SharedData.textBuffer[outIndex] != '\r')
                {
                    while (SharedData.textBuffer[outIndex] != '\f')
                    {
                        if (SharedData.textBuffer[outIndex] == 'x')
                        {
                            char c1;
                            // From an 'x', walk to the next spaceChar, where another term follows,
                            // or to '=', where the right-hand side follows.
                            if (SharedData.textBuffer[outIndex] != (c1 = spaceChar))
                            {
                                while (SharedData.textBuffer[outIndex] != '=')
                                {
                                    outIndex++;
                                    if (SharedData.textBuffer[outIndex] == (c1 = spaceChar))
                                    {
                                        break;
                                    }
                                }
                            }
                            if (SharedData.textBuffer[outIndex] == c1)
                            {
                                if (SharedData.textBuffer[outIndex] == c1)
                                {
                                    do
                                    {
                                        outIndex++;
                                    } while (SharedData.textBuffer[outIndex] == spaceChar);
                                }
                                // Next term of the same row, so the column advances. Every weight
                                // entry is the literal 0.
                                i1++;
                                bodyBuffer[cursorPos2] = 'a';
                                weightBuffer[weightIndex] = 'w';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = '[';
                                weightBuffer[weightIndex] = '[';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = SharedData.indexChars[equationRow];
                                weightBuffer[weightIndex] = SharedData.indexChars[equationRow];
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = ',';
                                weightBuffer[weightIndex] = ',';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = SharedData.indexChars[i1];
                                weightBuffer[weightIndex] = SharedData.indexChars[i1];
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = ']';
                                weightBuffer[weightIndex] = ']';
                                cursorPos2++;
                                weightIndex++;
                                bodyBuffer[cursorPos2] = '=';
                                weightBuffer[weightIndex] = '=';
                                cursorPos2++;
                                weightIndex++;
                                weightBuffer[weightIndex] = '0';
                                weightIndex++;
                                if (SharedData.textBuffer[outIndex] != 'x')
                                {
                                    // The copy stops only at 'x', so each coefficient term must
                                    // carry one.
                                    do
                                    {
                                        bodyBuffer[cursorPos2] = SharedData.textBuffer[outIndex];
                                        cursorPos2++;
                                        outIndex++;
                                    } while (SharedData.textBuffer[outIndex] != 'x');
                                }
                                bodyBuffer[cursorPos2] = ';';
                                cursorPos2++;
                                weightBuffer[weightIndex] = ';';
                                weightIndex++;
                                continue scan;
                            }
                            // Reached '='. Skip it, copy the rest of the line as b[r] and restart
                            // the column at 1 for the next row.
                            outIndex++;
                            constantBuffer[valueIndex] = 'b';
                            valueIndex++;
                            constantBuffer[valueIndex] = '[';
                            valueIndex++;
                            constantBuffer[valueIndex] = SharedData.indexChars[equationRow];
                            valueIndex++;
                            constantBuffer[valueIndex] = ']';
                            valueIndex++;
                            constantBuffer[valueIndex] = '=';
                            valueIndex++;
                            if (SharedData.textBuffer[outIndex] != '\r')
                            {
                                while (SharedData.textBuffer[outIndex] != '\f')
                                {
                                    constantBuffer[valueIndex] = SharedData.textBuffer[outIndex];
                                    valueIndex++;
                                    outIndex++;
                                    if (SharedData.textBuffer[outIndex] == '\r')
                                    {
                                        break;
                                    }
                                }
                            }
                            constantBuffer[valueIndex] = ';';
                            valueIndex++;
                            i1 = 1;
                            continue scan;
                        }
                        // A row that starts with a coefficient lands here. Its first term is
                        // prefixed with '\r' in the body and weight buffers only; the constant
                        // buffer gets no row separator, just ';' after each b entry.
                        bodyBuffer[cursorPos2] = '\r';
                        weightBuffer[weightIndex] = '\r';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = 'a';
                        weightBuffer[weightIndex] = 'w';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = '[';
                        weightBuffer[weightIndex] = '[';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = SharedData.indexChars[equationRow];
                        weightBuffer[weightIndex] = SharedData.indexChars[equationRow];
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = ',';
                        weightBuffer[weightIndex] = ',';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = SharedData.indexChars[i1];
                        weightBuffer[weightIndex] = SharedData.indexChars[i1];
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = ']';
                        weightBuffer[weightIndex] = ']';
                        cursorPos2++;
                        weightIndex++;
                        bodyBuffer[cursorPos2] = '=';
                        weightBuffer[weightIndex] = '=';
                        cursorPos2++;
                        weightIndex++;
                        weightBuffer[weightIndex] = '0';
                        weightIndex++;
                        if (SharedData.textBuffer[outIndex] != 'x')
                        {
                            // As above, the coefficient is copied up to its 'x'.
                            do
                            {
                                bodyBuffer[cursorPos2] = SharedData.textBuffer[outIndex];
                                cursorPos2++;
                                outIndex++;
                            } while (SharedData.textBuffer[outIndex] != 'x');
                        }
                        bodyBuffer[cursorPos2] = ';';
                        cursorPos2++;
                        weightBuffer[weightIndex] = ';';
                        weightIndex++;
                        if (SharedData.textBuffer[outIndex] == '\r')
                        {
                            break;
                        }
                    }
                }
                // End of text closes all three buffers with '\r' and '\f'. The indexes are left on
                // the '\f', not past it.
                if (SharedData.textBuffer[outIndex] == '\f')
                {
                    constantBuffer[valueIndex] = '\r';
                    valueIndex++;
                    constantBuffer[valueIndex] = '\f';
                    bodyBuffer[cursorPos2] = '\r';
                    cursorPos2++;
                    bodyBuffer[cursorPos2] = '\f';
                    weightBuffer[weightIndex] = '\r';
                    weightIndex++;
                    weightBuffer[weightIndex] = '\f';
                    buildingEquations = false;
                }
                // End of a row: the row index advances and outIndex steps over the '\r'.
                if (SharedData.textBuffer[outIndex] == '\r')
                {
                    equationRow++;
                    outIndex++;
                    break;
                }
                if (!buildingEquations)
                {
                    return;
                }
            }
        }
    }

    /**
     * Reads columnCount3 + 1 coefficients, one per line from textBuffer index 1, finds the roots
     * and replaces textBuffer with one "xN = ..." line per root. With columnCount3 = 2 and lines
     * "1", "-3" and "2", coefficients[0] = 1 lands in terms[2] and 2 lands in terms[0].
     */
    private void computeCurve(Graphics graphics)
    {
        redrawRequested = false;
        int i1 = columnCount3;
        parseError = false;
        coefficients = new double[i1 + 1];
        expressionBuffer = new char[bufferCapacity];
        cursorPos2 = 0;
        if (i1 >= 0)
        {
            int j1 = 1;
            int k1 = 0;
            while (true)
            {
                outIndex = 0;
                expressionBuffer[outIndex] = '\t';
                bodyBuffer[cursorPos2] = 'a';
                cursorPos2++;
                bodyBuffer[cursorPos2] = '[';
                cursorPos2++;
                bodyBuffer[cursorPos2] = SharedData.indexChars[k1];
                cursorPos2++;
                bodyBuffer[cursorPos2] = ']';
                cursorPos2++;
                bodyBuffer[cursorPos2] = '=';
                cursorPos2++;
                text = "";
                if (SharedData.textBuffer[j1] != '\r')
                {
                    while (SharedData.textBuffer[j1] != '\f')
                    {
                        text = new StringBuffer().append(text).append(expressionBuffer[outIndex] = SharedData.textBuffer[j1]).toString();
                        bodyBuffer[cursorPos2] = SharedData.textBuffer[j1];
                        outIndex++;
                        j1++;
                        cursorPos2++;
                        if (SharedData.textBuffer[j1] == '\r')
                        {
                            break;
                        }
                    }
                }
                bodyBuffer[cursorPos2] = ';';
                cursorPos2++;
                try
                {
                    // An empty or non-numeric line makes parseDouble throw. The loop then stops,
                    // and only the title and hint are drawn.
                    parsedValue = Double.parseDouble(text);
                }
                catch (NumberFormatException e)
                {
                    parseError = true;
                    break;
                }
                coefficients[k1] = parsedValue;
                // Written without advancing, so the next row's 'a' overwrites it and only the last
                // '\f' remains as the terminator.
                bodyBuffer[cursorPos2] = '\f';
                k1++;
                j1++;
                if (k1 > i1)
                {
                    break;
                }
            }
        }
        if (parseError)
        {
            drawTitle(graphics);
            drawHint(graphics);
            solverDone = true;
            return;
        }
        TextCanvas.copyScreenBuffer();
        Sec sec = new Sec(columnCount3);
        // Highest power first
        for (outIndex = 0; outIndex <= columnCount3; outIndex++)
            sec.terms[columnCount3 - outIndex].setComponents(coefficients[outIndex], 0.0D);

        Complex acomplex[] = sec.roots(true, new Complex(0.0D, 0.0D));
        text = "";
        text = new StringBuffer().append(text).append('\t').toString();
        outIndex = 0;
        if (outIndex < acomplex.length)
        {
            // Roots are numbered from x0.
            for (text = new StringBuffer().append(text).append("x").append(Integer.toString(outIndex)).append(" = ").append(acomplex[outIndex].toString()).append('\r').toString(); ++outIndex < acomplex.length;)
                text = new StringBuffer().append(text).append("x").append(Integer.toString(outIndex)).append(" = ").append(acomplex[outIndex].toString()).append('\r').toString();
        }
        // The result keeps the text format ('\t' start, '\r' after each line, '\f' end) with a
        // '\n' after it, so textBuffer must hold textLength + 1 chars.
        text = new StringBuffer().append(text).append('\f').toString();
        textLength = text.length();
        text.getChars(0, textLength, SharedData.textBuffer, 0);
        SharedData.textBuffer[textLength] = '\n';
        solverDone = true;
        new TextCanvas(midlet, this, 0, SharedData.titles[selectedIndex]).refresh();
    }

    /** A prompt's number is typed into the text buffer: it opens empty, with the cursor at the start of its field. */
    private static void clearInputLine()
    {
        SharedData.textBuffer[0] = 9;
        SharedData.textBuffer[1] = 12;
        SharedData.cursorX = SharedData.valueLeft = SharedData.lineScrollX[0] = SharedData.textStartX;
        SharedData.cursorY = SharedData.inputLineY;
        SharedData.cursorIndex = SharedData.cursorLine = 0;
    }

    /**
     * Clears the screen flags like restart, but leaves mainScreenShown false and does not repaint.
     */
    private void resetFlags()
    {
        editPending = false;
        rootMode = plotMode = false;
        helpShown = false;
        SharedData.optionsShown = false;
        parseError = false;
        initialized = false;
        keyHeld = false;
        solverDone = false;
        redrawNeeded = false;
        SharedData.numPadShown = false;
        aboutShown = false;
        SharedData.historyShown = false;
        tablePending = false;
        graphPending = false;
        mainScreenShown = false;
        scrollUpActive = false;
        scrollDownActive = false;
        textInputActive = false;
        stepMode = false;
        PanelState.colorPanelShown = false;
        PanelState.sizePanelShown = false;
        PanelState.stylePanelShown = false;
        waitingForInput = false;
        SharedData.extraKeysShown = false;
        previewShown = false;
        settingsShown = false;
        SharedData.tableShown = false;
        SharedData.yInputActive = false;
        questionShown = false;
        numberInputActive = false;
        SharedData.zoomActive = false;
        SharedData.bracketMode = false;
        SharedData.angleMode = false;
        graphShown = false;
        bufferReady = false;
        caretVisible = false;
        overlayShown = false;
        SharedData.zoomActive = false;
        dialogShown = false;
        editorShown = false;
        clearPending = false;
    }

    /**
     * Returns to the main screen: clears the flags, sets mainScreenShown and repaints. firstFrame
     * ends true.
     */
    void restart()
    {
        helpShown = false;
        SharedData.optionsShown = false;
        parseError = false;
        initialized = false;
        actionPending = false;
        clearPending = false;
        keyHeld = false;
        solverDone = false;
        editPending = false;
        redrawNeeded = false;
        SharedData.numPadShown = false;
        aboutShown = false;
        SharedData.historyShown = false;
        SharedData.listShown = false;
        SharedData.entryShown = false;
        inputDone = false;
        graphPending = false;
        tablePending = false;
        // Resources are reloaded only when an animation was running and computedValue, truncated
        // to int, equals lastValue.
        if (animating && (int) computedValue == lastValue)
        {
            animating = false;
            ResourceLoader.unloadAll();
            ResourceLoader.loadAll();
            ResourceLoader.startAll();
        }
        mainScreenShown = true;
        scrollUpActive = false;
        scrollDownActive = false;
        textInputActive = false;
        stepMode = false;
        waitingForInput = false;
        SharedData.extraKeysShown = false;
        previewShown = false;
        settingsShown = false;
        SharedData.tableShown = false;
        SharedData.yInputActive = false;
        questionShown = false;
        numberInputActive = false;
        SharedData.zoomActive = false;
        SharedData.bracketMode = false;
        SharedData.angleMode = false;
        graphShown = false;
        bufferReady = false;
        caretVisible = false;
        overlayShown = false;
        firstFrame = false;
        arrowUpPending = false;
        arrowDownPending = false;
        SharedData.memoryShown = false;
        answerShown = false;
        dialogShown = false;
        drawPending = false;
        altMode = false;
        calcRunning2 = false;
        // The tool's mode ends with it, or Fire on the menu would still serve that tool.
        SharedData.integrateMode = SharedData.curveMode = SharedData.keypadMode = SharedData.solverMode = false;
        SharedData.tableSetup = SharedData.solverSetup = SharedData.fullRangeMode = false;
        firstFrame = true;
        repaint();
    }

    public final void show()
    {
        // The canvas is made current before restart() repaints it; the tool that ran is over, so
        // keys reach the menu again.
        display.setCurrent(this);
        busy = false;
        restart();
    }

    /**
     * Maps the arrow, Del and Enter labels to device key codes and routes them through handleKey2
     * like a hardware key. Only Enter skips advanceLine.
     */
    private boolean handleNavKey(Graphics graphics) {
        if (SharedData.pressedLabel.equals("Left")) {
            pendingKey = keyCodes.softRightKeyCode;
            handleKey(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Right")) {
            pendingKey = keyCodes.backKeyCode;
            handleKey(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Up")) {
            pendingKey = keyCodes.okKeyCode;
            handleKey(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Down")) {
            pendingKey = keyCodes.softLeftKeyCode;
            handleKey(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Del")) {
            pendingKey = keyCodes.deleteKeyCode;
            handleKey(graphics);
            advanceLine();
            return true;
        }
        if (SharedData.pressedLabel.equals("Enter")) {
            pendingKey = keyCodes.menuKeyCode;
            handleKey(graphics);
            return true;
        }
        return false;
    }

    private boolean handleModeToggle(Graphics graphics) {
        // Flips the degree/radian flag; drawKey reads it to pick which half is blue.
        if (SharedData.pressedLabel.equals("R/D")) {
            graphics.setFont(font);
            SharedData.degreeMode = !SharedData.degreeMode;
            return true;
        }
        return false;
    }

    /**
     * Applies one on-screen key press to the input text. The mode toggle, clear and navigation
     * labels are checked first, because any other label is inserted literally at the cursor; these
     * checks must stay ahead of the insertion.
     */
    private void redrawInputLine(Graphics graphics)
    {
        if (cursorOn)
            toggleCaret(graphics);

        if (handleModeToggle(graphics)) {
            return;
        }

        // Clear leaves the minimal text, the '\t' start marker followed by the '\f' end marker,
        // with the cursor on the start marker.
        if (SharedData.pressedLabel.equals(SharedData.clearLabel))
        {
            graphics.setFont(font);
            graphics.setColor(0xf0f000);
            graphics.fillRect(0, SharedData.inputLineY, getWidth(), (font.getHeight() << 1) + 2);
            SharedData.lineOffsets[SharedData.cursorLine] = SharedData.textStartX;
            SharedData.textBuffer[0] = '\t';
            SharedData.textBuffer[1] = '\f';
            SharedData.cursorIndex = 0;
            SharedData.cursorX = SharedData.textStartX;
            return;
        }

        if (handleNavKey(graphics)) {
            return;
        }

        GraphPlotter.prepare();
        textLength = SharedData.pressedLabel.length();
        SharedData.pressedLabel.getChars(0, textLength, inputChars, 0);
        // The copy loop stops at '\n', so a label must not contain one.
        inputChars[textLength] = '\n';
        cursorPos2 = 0;
        outIndex = 0;

        // cursorIndex is the index of the character just left of the caret; 0 is the '\t' marker.
        int j1 = SharedData.cursorIndex;
        while (inputChars[outIndex] != '\n')
        {
            SharedData.clipboard[cursorPos2] = inputChars[outIndex];
            j1++;
            SharedData.cursorX += font.charWidth(inputChars[outIndex]);
            cursorPos2++;
            outIndex++;
        }

        CaretBlinker.restart();
        // Insertion goes after cursorIndex. With text "\t12\f", cursorIndex 1 and label "sin",
        // scratch becomes "sin2\f". It is written back from index 2, giving "\t1sin2\f", and
        // cursorIndex becomes 4.
        outIndex = SharedData.cursorIndex + 1;
        writePos = outIndex;

        // Append the text after the cursor, then copy everything back into place
        while (SharedData.textBuffer[outIndex] != '\f')
        {
            SharedData.clipboard[cursorPos2] = SharedData.textBuffer[outIndex];
            cursorPos2++;
            outIndex++;
        }
        // The '\f' is copied as well, so the written-back text stays terminated.
        SharedData.clipboard[cursorPos2] = SharedData.textBuffer[outIndex];
        outIndex = 0;

        while (SharedData.clipboard[outIndex] != '\f')
        {
            SharedData.textBuffer[writePos] = SharedData.clipboard[outIndex];
            writePos++;
            outIndex++;
        }

        SharedData.textBuffer[writePos] = SharedData.clipboard[outIndex];
        SharedData.cursorIndex = j1;
        // Past the right edge, this line's draw origin shifts left by scrollStep.
        if (SharedData.cursorX > getWidth())
        {
            SharedData.lineOffsets[SharedData.cursorLine] -= scrollStep;
            graphics.setColor(SharedData.fieldColor);
            graphics.fillRect(SharedData.textStartX, SharedData.inputLineY, getWidth(), font.getHeight());
        }

        graphics.setFont(font);
        graphics.setColor(SharedData.fieldColor);
        graphics.fillRect(SharedData.textStartX, SharedData.inputLineY, getWidth(), font.getHeight());
        int k1 = SharedData.cursorIndex;
        cursorPos2 = k1;
        // Walk back to the start of the current line
        if (SharedData.textBuffer[k1] != '\r')
        {
            while (SharedData.textBuffer[k1] != '\t')
            {
                cursorPos2 = --k1;
                if (SharedData.textBuffer[k1] == '\r')
                    break;
            }
        }

        // Drawing starts at the first character after the line start ('\t' or '\r') and runs to
        // '\r' or '\f'. cursorX is recomputed as the x just right of the character at cursorIndex,
        // so it is left unchanged when the cursor sits on the line start.
        cursorPos2 = k1 + 1;
        graphics.setColor(0);
        // Clipped to the input line so scrolled text stays inside it; the clip is reset to the
        // full screen at the end.
        graphics.setClip(SharedData.textStartX, SharedData.inputLineY, getWidth(), font.getHeight());
        valueIndex = SharedData.lineOffsets[SharedData.cursorLine];
        if (SharedData.textBuffer[cursorPos2] != '\r')
        {
            while (SharedData.textBuffer[cursorPos2] != '\f')
            {
                graphics.drawChar(SharedData.textBuffer[cursorPos2], valueIndex, SharedData.inputLineY, 20);
                valueIndex += font.charWidth(SharedData.textBuffer[cursorPos2]);
                if (cursorPos2 == SharedData.cursorIndex)
                    SharedData.cursorX = valueIndex;
                cursorPos2++;
                if (SharedData.textBuffer[cursorPos2] == '\r')
                    break;
            }
        }
        ModeSwitch.refresh();
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Builds the question from the prefix plus the current value of text, lays it out, then
     * refills text from inputLine. Because text is read before it is refilled, each call shows the
     * text left by the previous call, so the order of calls matters.
     */
    private void showEquation(String s)
    {
        int i1 = SharedData.valueText.length();
        SharedData.valueText.getChars(0, i1, expressionBuf, 0);
        // valueText is stored '\r'-terminated, while functionChars below is '\n'-terminated.
        expressionBuf[i1] = '\r';
        s = new StringBuffer().append("").append(s).toString();
        s = new StringBuffer().append(s).append(text).toString();
        i1 = s.length();
        s.getChars(0, i1, SharedData.functionChars, 0);

        SharedData.functionChars[i1] = '\n';
        editor = new GraphPlotter(this);
        editor.layout();
        text = "";

        // inputLine must hold a '\n'. An empty string, or one with no '\n', makes charAt throw
        // StringIndexOutOfBoundsException.
        if (inputLine.charAt(0) != '\n')
        {
            int j1 = 0;
            do
            {
                text = new StringBuffer().append(text).append(inputLine.charAt(j1)).toString();
                j1++;
            } while (inputLine.charAt(j1) != '\n');
        }
    }

    /**
     * Shows d1 after "f(x)=" and d2 after "f(y)=". The second call sees the text that the first
     * one rebuilt from inputLine.
     */
    public final void showPoint(double d1, double d2)
    {
        String as[] = {
            "f(x)=", "f(y)="
        };

        parseError = false;
        SharedData.valueText = Double.toString(d1);
        showEquation(as[0]);
        SharedData.valueText = Double.toString(d2);
        showEquation(as[1]);
    }

    /**
     * Parses the line starting at i1 into parsedValues[j1]. parsePos is left after the line's
     * '\r', or on the '\f' for the last line, even when parsing fails. An empty line or a
     * non-number returns false.
     */
    private boolean parseNumber(int i1, int j1)
    {
        String s = "";
        if (SharedData.textBuffer[i1] != '\r')
        {
            while (SharedData.textBuffer[i1] != '\f') {
                s = new StringBuffer().append(s).append(SharedData.textBuffer[i1]).toString();
                i1++;
                if (SharedData.textBuffer[i1] == '\r') {
                    break;
                }
            }
        }
        if (SharedData.textBuffer[i1] == '\r') {
            i1++;
        }
        parsePos = i1;
        try
        {
            parsedValues[j1] = Double.parseDouble(s);
            return true;
        }
        catch (NumberFormatException _ex)
        {
            return false;
        }
    }

    /**
     * Reads four numbers, one per line from index 1, into parsedValues[0..3], then takes the fifth
     * line as functionText. For example, "\t-5\r5\r-3\r3\rx*x\f" gives {-5, 5, -3, 3} and "x*x".
     * Any bad number shows the error for currentPosIndex and returns before plotting.
     */
    private void restoreState(Graphics arg0)
    {
        parsePos = 1;
        int j1 = 1;
        int k1 = 0;
        do
        {
            if (!parseNumber(j1, k1))
            {
                errorMessage = SharedData.errorMessages[selectedIndex];
                copyMessageToBuffer();
                parseError = true;
                return;
            }

            // Stops after k1 = 3, matching the four slots of parsedValues.
            if (++k1 > 3) {
                break;
            }

            j1 = parsePos;
        } while (true);
        text = "";
        int l1 = parsePos;
        if (SharedData.textBuffer[l1] != '\r')
        {
            while (SharedData.textBuffer[l1] != '\f')
            {
                text = new StringBuffer().append(text).append(SharedData.textBuffer[l1]).toString();
                l1++;
                if (SharedData.textBuffer[l1] == '\r') {
                    break;
                }
            }
        }
        functionText = text;
        String as[] = {
            "f(x)=", "f(y)="
        };
        parseError = false;
        // Same as showPoint(1.0, 1.0), done before plotting.
        SharedData.valueText = Double.toString(1.0D);
        showEquation(as[0]);
        SharedData.valueText = Double.toString(1.0D);
        showEquation(as[1]);
        // f is parsed at the same point, x = y = t = 1: a fault in it shows its message.
        expressionString = functionText + '\t';
        cache.put("x", new Double(1.0D));
        cache.put("y", new Double(1.0D));
        cache.put("t", new Double(1.0D));
        parseAndPlot(arg0);
    }

    /**
     * Needs at least three lines in editText. The separator after each line is skipped blindly, so
     * a text with fewer '\r' makes the last line read past the '\f'. Example: the third line "x*x"
     * becomes "f(x)=x*x;" followed by '\f'.
     */
    private void rebuildEquation(Graphics graphics) {
        equationMode = false;
        expressionBuffer = new char[bufferCapacity];
        cursorPos2 = 0;
        bodyBuffer[0] = '\t';
        cursorPos2 = 1;
        int i1 = 1;
        int i2 = 0;
        int i3 = 1;
        do {
            // the third line is written as f(x)=..., the others as a0=..., a1=...
            if (i2 == 2) {
                bodyBuffer[i1] = 'f';
                cursorPos2 = ++i1;
                bodyBuffer[i1] = '(';
                cursorPos2 = ++i1;
                bodyBuffer[i1] = 'x';
                cursorPos2 = ++i1;
                bodyBuffer[i1] = ')';
                cursorPos2 = ++i1;
            } else {
                bodyBuffer[i1] = 'a';
                cursorPos2 = ++i1;
                bodyBuffer[i1] = SharedData.digitChars[i2].charAt(0);
                cursorPos2 = ++i1;
            }
            bodyBuffer[i1] = '=';
            cursorPos2 = ++i1;
            while (SharedData.textBuffer[i3] != '\r' && SharedData.textBuffer[i3] != '\f') {
                bodyBuffer[i1] = SharedData.textBuffer[i3];
                i3++;
                cursorPos2 = ++i1;
            }
            bodyBuffer[i1] = ';';
            cursorPos2 = ++i1;
            // the terminator is overwritten by the next line, if any
            bodyBuffer[i1] = '\f';
            i2++;
            i3++;
        } while (i2 < 3);
        // The old text goes to savedText before editText is overwritten with the rebuilt lines.
        scanPos = 0;
        while (SharedData.textBuffer[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.textBuffer[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        scanPos = 0;
        while (bodyBuffer[scanPos] != '\f') {
            SharedData.textBuffer[scanPos] = bodyBuffer[scanPos];
            scanPos++;
        }
        SharedData.textBuffer[scanPos] = '\f';
        bufferReady = true;
        equationMode = false;
        buildPlotExpression(graphics);
    }

    /**
     * Keeps a copy of editText in savedText before painting. The message is drawn in red with
     * anchor 20 (TOP|LEFT).
     */
    private void drawTitle(Graphics graphics) {
        scanPos = 0;
        while (SharedData.textBuffer[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.textBuffer[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        busy = true;
        drawEditorScreen(graphics);
        graphics.setColor(0xff0000);
        graphics.drawString(SharedData.messages[selectedIndex], 2, SharedData.topY, 20);
    }

    /**
     * Builds "\tn=" plus the level digit and '\r', then weightBuffer, bodyBuffer, constantBuffer and
     * the footer, ending with '\n'. Each part stops at its first end marker, so the footer text
     * must not contain '\n'.
     */
    private void buildSource(Graphics graphics) {
        SharedData.workText[0] = '\t';
        SharedData.workText[1] = 'n';
        SharedData.workText[2] = '=';
        SharedData.workText[3] = SharedData.digitChars[levelChoice].charAt(0);
        SharedData.workText[4] = '\r';
        scanPos = 5;
        for (cursorPos2 = 0; weightBuffer[cursorPos2] != '\f'; cursorPos2++) {
            SharedData.workText[scanPos] = weightBuffer[cursorPos2];
            scanPos++;
        }

        for (cursorPos2 = 0; bodyBuffer[cursorPos2] != '\f'; cursorPos2++) {
            SharedData.workText[scanPos] = bodyBuffer[cursorPos2];
            scanPos++;
        }

        for (cursorPos2 = 0; constantBuffer[cursorPos2] != '\f'; cursorPos2++) {
            SharedData.workText[scanPos] = constantBuffer[cursorPos2];
            scanPos++;
        }

        // savedText is used as scratch for the footer here. Only after that is it refilled with
        // the current editText, so the two steps cannot be swapped.
        SourceFooter footer = new SourceFooter();
        textLength = footer.text.length();
        footer.text.getChars(0, textLength, SharedData.savedText, 0);
        SharedData.savedText[textLength] = '\n';
        writePos = 0;
        while (SharedData.savedText[writePos] != '\n') {
            SharedData.workText[scanPos] = SharedData.savedText[writePos];
            writePos++;
            scanPos++;
        }

        SharedData.workText[scanPos] = '\n';
        scanPos = 0;
        while (SharedData.textBuffer[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.textBuffer[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        scanPos = 0;
        while (SharedData.workText[scanPos] != '\n') {
            SharedData.textBuffer[scanPos] = SharedData.workText[scanPos];
            scanPos++;
        }

        equationMode = false;
        initCanvas(graphics);
    }

    /**
     * Rewrites three lines as "\tx0=<line 0>\rx1=<line 1>\rf(x)=<line 2>", then appends savedText
     * up to its first '\n'. savedText must hold one.
     */
    private void buildHeaderLines() {
        String s1 = "\tx0=";
        textLength = s1.length();
        s1.getChars(0, textLength, inputChars, 0);
        inputChars[textLength] = '\n';
        scanPos = 0;
        for (writePos = 0; inputChars[scanPos] != '\n'; writePos++) {
            SharedData.workText[writePos] = inputChars[scanPos];
            scanPos++;
        }

        // An empty first line leaves i1 on its '\r', so the copy loop is skipped.
        int i1 = 1;
        if (SharedData.textBuffer[i1] != '\r') {
            do {
                SharedData.workText[writePos] = SharedData.textBuffer[i1];
                writePos++;
                i1++;
            } while (SharedData.textBuffer[i1] != '\r');
        }
        // cursorPos2 holds the start of the next line; the increments inside the loops are
        // overwritten here.
        cursorPos2 = i1 + 1;
        String s2 = "\rx1=";
        textLength = s2.length();
        s2.getChars(0, textLength, inputChars, 0);
        inputChars[textLength] = '\n';
        scanPos = 0;
        for (; inputChars[scanPos] != '\n'; writePos++) {
            SharedData.workText[writePos] = inputChars[scanPos];
            scanPos++;
        }

        i1 = cursorPos2;
        if (SharedData.textBuffer[i1] != '\r') {
            do {
                SharedData.workText[writePos] = SharedData.textBuffer[i1];
                writePos++;
                i1++;
                cursorPos2++;
            } while (SharedData.textBuffer[i1] != '\r');
        }
        cursorPos2 = i1 + 1;
        String s3 = "\rf(x)=";
        textLength = s3.length();
        s3.getChars(0, textLength, inputChars, 0);
        inputChars[textLength] = '\n';
        scanPos = 0;
        for (; inputChars[scanPos] != '\n'; writePos++) {
            SharedData.workText[writePos] = inputChars[scanPos];
            scanPos++;
        }

        i1 = cursorPos2;
        if (SharedData.textBuffer[i1] != '\f') {
            do {
                SharedData.workText[writePos] = SharedData.textBuffer[i1];
                char c1;
                // Either symbol in the f(x) line only ever switches its overlay flag on; nothing
                // here clears it.
                if ((c1 = SharedData.textBuffer[i1]) == SharedData.flagSymbol.charAt(0)) {
                    Overlay.bottomVisible = true;
                }
                if (c1 == SharedData.secondFlagSymbol.charAt(0)) {
                    Overlay.isDebug = true;
                }
                writePos++;
                i1++;
                cursorPos2++;
            } while (SharedData.textBuffer[i1] != '\f');
        }
        scanPos = 0;
        while (SharedData.savedText[scanPos] != '\n') {
            SharedData.workText[writePos] = SharedData.savedText[scanPos];
            scanPos++;
            writePos++;
        }

        SharedData.workText[writePos] = '\n';
        // The previous text is kept in savedText; the new text is copied without the trailing
        // '\n'.
        scanPos = 0;
        while (SharedData.textBuffer[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.textBuffer[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        scanPos = 0;
        while (SharedData.workText[scanPos] != '\n') {
            SharedData.textBuffer[scanPos] = SharedData.workText[scanPos];
            scanPos++;
        }

    }

    /**
     * Returns true on the first word that equals one of the five names, and false for an empty
     * f(x) line.
     */
    private static boolean hasIdentifier(String str, String str2, String str3, String str4, String str5) {
        // skip the x0= and x1= lines
        int i1;
        if (SharedData.textBuffer[i1 = 1] != '\r') {
            do {
                i1++;
            } while (SharedData.textBuffer[i1] != '\r');
        }
        // The do-while steps off the first '\r' before searching, so an empty second line is
        // handled.
        do {
            i1++;
        } while (SharedData.textBuffer[i1] != '\r');
        boolean flag1 = false;
        boolean flag2 = false;
        int i4 = ++i1;
        String s1 = "";
        // collect the lower-case words of the f(x) line and compare them with the given names
        while (SharedData.textBuffer[i4] != '\f') {
            // A word is a run of characters from 'a' up to but not including 'z'.
            if (SharedData.textBuffer[i4] >= 'a') {
                while (SharedData.textBuffer[i4] < 'z') {
                    s1 = new StringBuffer().append(s1).append(SharedData.textBuffer[i4]).toString();
                    i4++;
                    if (SharedData.textBuffer[i4] < 'a') {
                        break;
                    }
                }
            }
            // Reference comparison works because s1 is only ever reset to the interned literal "".
            // Every word that is built is a new String.
            if (s1 != "") {
                // The inner loop already stands past the word; this undoes the i4++ below.
                i4--;
                if (s1.equals(str) || s1.equals(str2) || s1.equals(str3) || s1.equals(str4) || s1.equals(str5)) {
                    flag1 = true;
                    flag2 = true;
                } else
                    s1 = "";
            }
            i4++;
            if (flag2) {
                break;
            }
        }
        return flag1;
    }

    static void paintFrame(Graphics graphics) {
        // With the keypad hidden, only a one-row strip at the bottom is cleared. The keypad is
        // drawn at an offset chosen by selectedIndex.
        if (SharedData.keypadHidden) {
            graphics.setColor(0xffffff);
            graphics.fillRect(0, SharedData.screenHeight - font.getHeight(), SharedData.screenWidth, font.getHeight());
            if (SharedData.integrateMode || SharedData.solverMode || SharedData.graphMode || SharedData.curveMode
                    || SharedData.matrixMode || SharedData.textMode)
                KeypadPainter.paint(graphics, SharedData.keypadOffsets[selectedIndex]);
            else
                MathsCanvas.drawTitle2(graphics);
        } else {
            KeypadPainter.paint(graphics, SharedData.keypadTop);
        }
    }

    static void updateLayout() {
        // Example: screen height 320, key font 16, font 14, padding 3 gives 320 - 80 - 14 - 12 -
        // 14 = 200. With the keypad hidden it gives 306.
        if (SharedData.keypadHidden)
            SharedData.editBottom = SharedData.screenHeight - font.getHeight();
        else
            SharedData.editBottom = SharedData.screenHeight
                    - 5 * SharedData.keypadFont.getHeight()
                    - font.getHeight()
                    - (SharedData.keyPadding << 2)
                    - font.getHeight();
    }

    /**
     * Clears the top half of the screen and draws one labelled field per row for rows
     * 0..columnCount3. Then editText is reset to that many empty lines.
     */
    /**
     * The linear system's rows "x1 x2 .. xn=" (n = levelChoice), one per equation, drawn in white
     * with yellow cells where the coefficients go (in front of each x and after '='); in inverted
     * mode the cursor steps over the fixed parts, and buildEquations reads the rows on Fire.
     */
    private void openEditor(Graphics graphics) {
        text = "\t";
        for (row = 1; row <= levelChoice; row++) {
            for (col = 1; col <= levelChoice; col++)
                text = text + "x" + SharedData.indexChars[col] + (col < levelChoice ? spaceChar : '=');
            text = text + (row < levelChoice ? '\r' : '\f');
        }
        text.getChars(0, text.length(), SharedData.textBuffer, 0);
        SharedData.inverted = true;
        SharedData.valueLeft = SharedData.textStartX = SharedData.leftMargin;
        SharedData.cursorIndex = SharedData.cursorLine = 0;
        SharedData.bottomLimit = getHeight() - 2 * font.getHeight();
        graphics.setFont(font);
        pos = 1;
        for (row = 0; row < levelChoice; row++) {
            SharedData.lineStartX[row] = SharedData.lineScrollX[row] = SharedData.leftMargin;
            lineColumns[row] = 0;
            rowY = SharedData.topY + row * (font.getHeight() + SharedData.lineGap);
            graphics.setColor(15790080);
            graphics.fillRect(SharedData.leftMargin - 2 * font.charWidth(' '), rowY, 2 * font.charWidth(' '), font.getHeight());
            for (penX = SharedData.leftMargin; SharedData.textBuffer[pos] != '\r' && SharedData.textBuffer[pos] != '\f'; pos++) {
                graphics.setColor(15790080);
                if (SharedData.textBuffer[pos + 1] == 'x')
                    graphics.fillRect(penX - font.charWidth(' '), rowY, 2 * font.charWidth(' '), font.getHeight());
                else if (SharedData.textBuffer[pos] == '=')
                    graphics.fillRect(penX + font.charWidth('='), rowY, 2 * font.charWidth(' '), font.getHeight());
                graphics.setColor(0);
                graphics.drawChar(SharedData.textBuffer[pos], penX, rowY, 20);
                penX += font.charWidth(SharedData.textBuffer[pos]);
            }
            pos++;
        }
    }

    private void paintTable(Graphics graphics) {
        if (cursorOn)
            toggleCaret(graphics);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight() / 2);
        graphics.setFont(font);
        drawHeader(graphics);
        // Each call moves contentTop down by one row from its current value.
        SharedData.topY += font.getHeight() + SharedData.lineGap;
        SharedData.valueLeft = font.stringWidth("a1= ");
        updateLayout();
        SharedData.bottomLimit = SharedData.editBottom;
        SharedData.footerTop = getHeight() - font.getHeight();
        // Row pitch is font height plus lineGap. Example: top 20, font 14, gap 2 puts row 3 at 68.
        // Rows that would reach editBottom are not drawn but still get a line in editText.
        for (scanPos = 0, rowY = SharedData.topY + scanPos * (font.getHeight() + SharedData.lineGap); scanPos <= columnCount3 &&
                rowY < SharedData.editBottom; rowY = SharedData.topY + scanPos * (font.getHeight() + SharedData.lineGap)) {
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append("a").append(Integer.toString(scanPos)).append("= ").toString(), 0, SharedData.topY + scanPos * (font.getHeight() + SharedData.lineGap), 20);
            graphics.setColor(SharedData.fieldColor);
            graphics.fillRect(SharedData.valueLeft, SharedData.topY + scanPos * (font.getHeight() + SharedData.lineGap), getWidth(), font.getHeight());
            scanPos++;
        }

        // one empty line per row, then the end marker
        SharedData.textBuffer[scanPos = 0] = '\t';
        // Example: columnCount3 = 2 gives "\t\r\r\f", which is three empty lines.
        for (scanPos++; scanPos <= columnCount3; scanPos++)
            SharedData.textBuffer[scanPos] = '\r';

        SharedData.textBuffer[scanPos] = '\f';
        SharedData.cursorX = SharedData.valueLeft;
        SharedData.cursorY = SharedData.topY;
        SharedData.cursorIndex = 0;
        SharedData.textStartX = SharedData.valueLeft;
        SharedData.curveMode = true;
        for (scanPos = 0; scanPos < columnCount3 + 1; scanPos++) {
            SharedData.lineScrollX[scanPos] = SharedData.valueLeft;
            lineColumns[scanPos] = 0;
        }

        SharedData.cursorLine = 0;
        if (levelChoice > 2) {
            SaveStore.loadExtended();
            SaveStore.closeStore();
            SharedData.currentKey.equals(SharedData.storedKey);
        }
        SharedData.keypadTop = SharedData.editBottom + font.getHeight();
        paintFrame(graphics);
    }

    /**
     * A key consumed by either handler skips the insertion. Otherwise pendingInput is inserted
     * right after cursorIndex, and it must not contain '\n' or '\f'.
     */
    private void paintLine(Graphics graphics) {
        graphics.setFont(font);
        if (cursorOn)
            toggleCaret(graphics);
        if (handleModeToggle(graphics))
            return;
        if (handleNavKey(graphics))
            return;
        // insert the pending input after the cursor
        String s1 = SharedData.pendingInput;
        textLength = s1.length();
        s1.getChars(0, textLength, inputChars, 0);
        inputChars[textLength] = '\n';
        cursorPos2 = 0;
        scanPos = 0;
        int i1 = SharedData.cursorIndex;
        while (inputChars[scanPos] != '\n') {
            SharedData.workText[cursorPos2] = inputChars[scanPos];
            i1++;
            SharedData.cursorX += font.charWidth(inputChars[scanPos]);
            scanPos++;
            cursorPos2++;
        }
        // Example: "\tab\f", cursor 1, input "xy" gives "\taxyb\f" with the cursor on 'y' (index
        // 3).
        scanPos = SharedData.cursorIndex + 1;
        writePos = scanPos;
        while (SharedData.textBuffer[scanPos] != '\f') {
            SharedData.workText[cursorPos2] = SharedData.textBuffer[scanPos];
            cursorPos2++;
            scanPos++;
        }
        SharedData.workText[cursorPos2] = SharedData.textBuffer[scanPos];
        scanPos = 0;
        while (SharedData.workText[scanPos] != '\f') {
            SharedData.textBuffer[writePos] = SharedData.workText[scanPos];
            writePos++;
            scanPos++;
        }
        SharedData.textBuffer[writePos] = SharedData.workText[scanPos];
        SharedData.cursorIndex = i1;
        // Past the right edge, the line scrolls left by one scrollStep and its field is cleared.
        if (SharedData.cursorX > getWidth()) {
            SharedData.lineScrollX[SharedData.cursorLine] = SharedData.lineScrollX[SharedData.cursorLine] - scrollStep;
            graphics.setColor(SharedData.fieldColor);
            graphics.fillRect(SharedData.valueLeft, SharedData.cursorY, getWidth(), font.getHeight());
        }
        LineMetrics.recalculate();
        CursorScroller.adjust();
        graphics.setFont(font);
        graphics.setColor(SharedData.fieldColor);
        graphics.fillRect(SharedData.valueLeft, SharedData.cursorY, getWidth(), font.getHeight());
        // redraw the current line from its start
        int i2;
        // Walks back to the line's '\r', or to the '\t' at index 0.
        for (i2 = SharedData.cursorIndex; SharedData.textBuffer[i2] != '\r' && SharedData.textBuffer[i2] != '\t'; i2--);
        cursorPos2 = i2 + 1;
        graphics.setColor(0);
        graphics.setClip(SharedData.valueLeft, SharedData.cursorY, getWidth(), font.getHeight());
        drawX = SharedData.lineScrollX[SharedData.cursorLine];
        i2 = cursorPos2;
        while (SharedData.textBuffer[i2] != '\r' && SharedData.textBuffer[i2] != '\f') {
            graphics.drawChar(SharedData.textBuffer[i2], drawX, SharedData.cursorY, 20);
            drawX += font.charWidth(SharedData.textBuffer[cursorPos2]);
            // The cursor is placed just after the character at cursorIndex.
            if (cursorPos2 == SharedData.cursorIndex)
                SharedData.cursorX = drawX;
            i2 = ++cursorPos2;
        }

        // The clip must be restored, or later drawing stays confined to this row.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Keeps editText[0..lineEnd] and drops the rest of that line up to its '\r' or '\f'. Example:
     * "\tabc\rde\f" with lineEnd 1 gives "\ta\rde\f".
     */
    private static void copyLine(int lineEnd) {
        int i2 = 0;
        int i3 = 0;
        if (lineEnd >= 0) {
            do {
                SharedData.workText[i3] = SharedData.textBuffer[i2];
                i2++;
                i3++;
            } while (i2 <= lineEnd);
        }
        // drop the rest of the line
        int i1 = i2;
        while (SharedData.textBuffer[i1] != '\r' && SharedData.textBuffer[i1] != '\f') {
            i1++;
        }
        if (SharedData.textBuffer[i1] != '\f') {
            do {
                SharedData.workText[i3] = SharedData.textBuffer[i1];
                i1++;
                i3++;
            } while (SharedData.textBuffer[i1] != '\f');
        }
        SharedData.workText[i3] = '\f';
        int i4 = 0;
        while (SharedData.workText[i4] != '\f') {
            SharedData.textBuffer[i4] = SharedData.workText[i4];
            i4++;
        }
        SharedData.textBuffer[i4] = '\f';
    }

    /**
     * Picks a colour for the character at i1, in this priority order. Grey if decimalSymbol comes
     * earlier in the segment. Blue if the segment follows ':' plus optional spaces plus '='. Red
     * if altMarker comes earlier in the line. 0x842B if it comes later. Black otherwise.
     * Overwrites the shared scanPos.
     */
    static void pickLineColor(Graphics graphics, int i1) {
        scanPos = i1;
        if (SharedData.textBuffer[scanPos] != decimalSymbol) {
            while (SharedData.textBuffer[scanPos] != '\r' &&
                    SharedData.textBuffer[scanPos] != '\t' &&
                    SharedData.textBuffer[scanPos] != separatorChar &&
                    SharedData.textBuffer[scanPos] != ':') {
                scanPos--;
                if (SharedData.textBuffer[scanPos] == decimalSymbol)
                    break;
            }
        }
        // This test comes first, so the grey colour wins over all the others.
        if (SharedData.textBuffer[scanPos] == decimalSymbol) {
            graphics.setColor(0x666666);
            return;
        }
        if (SharedData.textBuffer[scanPos] == ':') {
            scanPos++;
            if (SharedData.textBuffer[scanPos] == spaceChar) {
                do
                    scanPos++;
                while (SharedData.textBuffer[scanPos] == spaceChar);
            }
            if (SharedData.textBuffer[scanPos] == '=') {
                graphics.setColor(255);
                return;
            }
        }
        scanPos = i1;
        if (SharedData.textBuffer[scanPos] != altMarker.charAt(0)) {
            while (SharedData.textBuffer[scanPos] != '\r' && SharedData.textBuffer[scanPos] != '\t') {
                scanPos--;
                if (SharedData.textBuffer[scanPos] == altMarker.charAt(0))
                    break;
            }
        }
        if (SharedData.textBuffer[scanPos] == altMarker.charAt(0)) {
            graphics.setColor(0xff0000);
            return;
        }
        scanPos = i1;
        if (SharedData.textBuffer[scanPos] != altMarker.charAt(0)) {
            while (SharedData.textBuffer[scanPos] != '\r' && SharedData.textBuffer[scanPos] != '\f') {
                scanPos++;
                if (SharedData.textBuffer[scanPos] == altMarker.charAt(0))
                    break;
            }
        }
        if (SharedData.textBuffer[scanPos] == altMarker.charAt(0))
            graphics.setColor(0x842B);
        else
            graphics.setColor(0);
    }

    /**
     * Moves to the next line while keeping the column remembered for each line. The screen scrolls
     * one line when the cursor would pass bottomY.
     */
    private void moveCursorDown(Graphics graphics, Font font) {
        int column;
        cursorColumn = column = countCharsBack(SharedData.cursorIndex);
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        this.lineColumns[SharedData.cursorLine] = column;
        if (cursorOn) {
            toggleCaret(graphics);
        }
        int start = SharedData.cursorIndex;
        savedCursorIndex = start;
        // A cursor index on a '\r' means the caret sits at column 0 of the line after it, so step
        // past it; otherwise the scan below would stop at once and find the end of the wrong line.
        // atLineBreak records the step so it can be undone.
        if (SharedData.textBuffer[start] == '\r') {
            SharedData.cursorIndex++;
            atLineBreak = true;
        }
        // scan forward to the end of the line or of the text
        int end = SharedData.cursorIndex;
        if (SharedData.textBuffer[end] != '\f') {
            while (SharedData.textBuffer[end] != '\r') {
                end++;
                if (SharedData.textBuffer[end] == '\f') {
                    break;
                }
            }
        }
        // The current line is the last one, so there is no line to move to. Undo the step past
        // '\r' and return with line, position and screen unchanged.
        if (SharedData.textBuffer[end] == '\f') {
            if (atLineBreak) {
                SharedData.cursorIndex--;
            }
            atLineBreak = false;
            return;
        }
        atLineBreak = false;
        SharedData.cursorIndex = end;
        SharedData.cursorIndex = end + 1;
        nextLineStart = SharedData.cursorIndex;
        SharedData.cursorY += font.getHeight() + SharedData.lineGap;
        SharedData.cursorLine++;
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        // The line moved to gets the column remembered for it in lineColumns, not the column just
        // left. A column stored on an earlier visit is restored.
        SharedData.cursorIndex = lineStartIndex(SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
        // the cursor left the bottom of the screen: scroll down one line
        if (SharedData.cursorY > SharedData.bottomLimit) {
            if (SharedData.tableMode) {
                // Advance topIndex past the next '\r' so the second visible line becomes the top.
                // If '\f' comes first there is nothing below, and the screen is neither cleared
                // nor redrawn.
                pos = topIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\f') {
                        pos++;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\f') {
                    graphics.setColor(16777215);
                    // Only the area from topY down to one text row above the screen bottom is
                    // cleared. The last row is left untouched.
                    graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - font.getHeight() - SharedData.topY);
                    pos++;
                    topIndex = pos;
                    drawVariableList(graphics);
                }
            } else if (SharedData.listMode) {
                pos = topIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\f') {
                        pos++;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\f') {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - font.getHeight() - SharedData.topY);
                    pos++;
                    topIndex = pos;
                    drawLineNumbers(graphics);
                    drawListLines(graphics);
                    // The keypad takes 5 keypad-font rows and 4 gaps above the last text row. For
                    // example, a 320-pixel screen with a 20-pixel keypad font, a gap of 3 and a
                    // 16-pixel text font gives 320-100-12-16 = 192.
                    SharedData.keypadTop = getHeight() - 5 * SharedData.keypadFont.getHeight() - (SharedData.keypadGap << 2) - font.getHeight();
                    paintFrame(graphics);
                }
            } else {
                lineStart = nextLineStart;
                penY = SharedData.cursorY - font.getHeight();
                penX = SharedData.textStartX;
                int index;
                cursorPos2 = index = lineStart;
                if (SharedData.textBuffer[index] != '\f') {
                    while (SharedData.textBuffer[index] != '\r') {
                        pickLineColour(graphics);
                        // The new bottom line is drawn at bottomY, not at penY. penY is only used
                        // for the lines redrawn above it.
                        graphics.drawChar(SharedData.textBuffer[cursorPos2], penX, SharedData.bottomLimit, 20);
                        penX += font.charWidth(SharedData.textBuffer[cursorPos2]);
                        cursorPos2 = index = cursorPos2 + 1;
                        if (SharedData.textBuffer[index] == '\f') {
                            break;
                        }
                    }
                }
                penY -= font.getHeight();
                // nextLineStart - 2 skips the '\r' before the new line and lands on the last
                // character of the line above. That is where the upward scan for its start begins.
                lineStart -= 2;
                // redraw the earlier lines upwards until the top is reached
                if (penY >= SharedData.topY) {
                    do {
                        penX = SharedData.textStartX;
                        scanIndex = lineStart;
                        if (SharedData.textBuffer[scanIndex] != '\t') {
                            while (SharedData.textBuffer[scanIndex] != '\r') {
                                scanIndex--;
                                if (SharedData.textBuffer[scanIndex] == '\t') {
                                    break;
                                }
                            }
                        }
                        // Keep the index just before this line's separator, so the next pass scans
                        // back through the line above it.
                        lineStart = scanIndex - 1;
                        scanIndex++;
                        int lineIndex;
                        cursorPos2 = lineIndex = scanIndex;
                        if (SharedData.textBuffer[lineIndex] != '\f') {
                            while (SharedData.textBuffer[lineIndex] != '\r') {
                                pickLineColour(graphics);
                                graphics.drawChar(SharedData.textBuffer[cursorPos2], penX, penY, 20);
                                penX += font.charWidth(SharedData.textBuffer[cursorPos2]);
                                cursorPos2 = lineIndex = cursorPos2 + 1;
                                if (SharedData.textBuffer[lineIndex] == '\f') {
                                    break;
                                }
                            }
                        }
                        penY -= font.getHeight();
                        scanIndex = lineStart;
                    } while (penY >= SharedData.topY);
                }
            }
            // After a scroll the content moved up instead of the cursor, so the row advance made
            // above is undone.
            SharedData.cursorY -= font.getHeight() + SharedData.lineGap;
        }
        // add up the widths of the characters before the cursor on its line
        int back = SharedData.cursorIndex;
        if (SharedData.textBuffer[back] != '\r') {
            while (SharedData.textBuffer[back] != '\t') {
                caretX += font.charWidth(SharedData.textBuffer[back]);
                back--;
                if (SharedData.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        SharedData.cursorX = caretX;
    }

    /**
     * Never returns: it sets the halted flag and then blocks the calling thread forever.
     */
    static void halt() {
        SharedData.halted = true;
        while (true) {}
    }

    private void drawTableFirstRow(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, SharedData.topY, getWidth(), font.getHeight());
        graphics.setColor(15790080);
        // The first two space widths of the row are always highlighted.
        graphics.fillRect(0, SharedData.topY, 2 * font.charWidth(' '), font.getHeight());
        pos = 1;
        row = 0;
        penX = SharedData.lineStartX[row];
        if (SharedData.textBuffer[pos] != '\r') {
            while (SharedData.textBuffer[pos] != '\f') {
                // A character that is not 'x', '=' or operatorChar, and does not follow an 'x',
                // gets a highlight box of its own width. A character followed by 'x' gets a
                // two-space box centred on its left edge. The last character of the row gets a
                // two-space box placed one '=' width to its right.
                if (SharedData.textBuffer[pos] != 'x' && SharedData.textBuffer[pos] != '=' && SharedData.textBuffer[pos] != operatorChar && SharedData.textBuffer[pos - 1] != 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX, SharedData.topY + row * (font.getHeight() + SharedData.lineGap), font.charWidth(SharedData.textBuffer[pos]),
                            font.getHeight());
                } else if (SharedData.textBuffer[pos + 1] == 'x') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX - font.charWidth(' '), SharedData.topY + row * (font.getHeight() + SharedData.lineGap),
                            2 * font.charWidth(' '), font.getHeight());
                } else if (SharedData.textBuffer[pos + 1] == '\r' || SharedData.textBuffer[pos + 1] == '\f') {
                    graphics.setColor(15790080);
                    graphics.fillRect(penX + font.charWidth('='), SharedData.topY + row * (font.getHeight() + SharedData.lineGap),
                            2 * font.charWidth(' '), font.getHeight());
                }
                graphics.setColor(0);
                graphics.drawChar(SharedData.textBuffer[pos], penX, SharedData.topY + row * (font.getHeight() + SharedData.lineGap), 20);
                penX += font.charWidth(SharedData.textBuffer[pos]);
                pos++;
                // Only the first row is drawn; it stops at the first '\r' or at '\f'.
                if (SharedData.textBuffer[pos] == '\r') {
                    return;
                }
            }
        }
    }

    /**
     * Moves to the previous line while keeping per-line columns. The screen scrolls one line when
     * the cursor would pass topY.
     */
    private void moveCursorUp(Graphics graphics, Font font) {
        int column;
        cursorColumn = column = countCharsBack(SharedData.cursorIndex);
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        this.lineColumns[SharedData.cursorLine] = column;
        if (cursorOn) {
            toggleCaret(graphics);
        }
        savedCursorIndex = SharedData.cursorIndex;
        // scan back to the start of the current line
        int start = SharedData.cursorIndex;
        if (SharedData.textBuffer[start] != '\t') {
            while (SharedData.textBuffer[start] != '\r') {
                start--;
                if (SharedData.textBuffer[start] == '\t') {
                    break;
                }
            }
        }
        SharedData.cursorIndex = start;
        // Reaching '\t' means the cursor is on the first line, so there is no line above. The
        // caret goes to the left margin, and the first line is redrawn only if it was scrolled
        // sideways.
        if (SharedData.textBuffer[SharedData.cursorIndex] == '\t') {
            SharedData.cursorX = SharedData.leftMargin;
            if (SharedData.lineStartX[SharedData.cursorLine] != SharedData.leftMargin) {
                SharedData.lineStartX[SharedData.cursorLine] = SharedData.leftMargin;
                lineStart = SharedData.cursorIndex;
                penY = SharedData.cursorY;
                if (SharedData.tableMode) {
                    drawTableFirstRow(graphics);
                    return;
                }
                drawFirstLine(graphics);
            }
            return;
        }
        // the cursor left the top of the screen: scroll up one line
        if ((SharedData.cursorY -= font.getHeight() + SharedData.lineGap) < SharedData.topY) {
            if (SharedData.tableMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - font.getHeight() - SharedData.topY);
                pos = topIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\t') {
                        pos--;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                // Only when a line exists above the top line: step before its '\r', scan back to
                // the line's start, then move forward one to its first character.
                if (SharedData.textBuffer[pos] != '\t') {
                    pos--;
                    if (SharedData.textBuffer[pos] != '\r') {
                        while (SharedData.textBuffer[pos] != '\t') {
                            pos--;
                            if (SharedData.textBuffer[pos] == '\r') {
                                break;
                            }
                        }
                    }
                    pos++;
                    topIndex = pos;
                    drawVariableList(graphics);
                }
            } else if (SharedData.listMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - font.getHeight() - SharedData.topY);
                // Scrolling starts from the cursor, which is on the top row here, rather than from
                // topIndex.
                pos = SharedData.cursorIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\t') {
                        pos--;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                // If the line above is empty, pos stays on the '\r' before it and topIndex points
                // at a separator. The drawing loop below handles that with skipFirstRow.
                if (SharedData.textBuffer[pos] != '\t') {
                    pos--;
                    if (SharedData.textBuffer[pos] != '\r') {
                        if (SharedData.textBuffer[pos] != '\r') {
                            while (SharedData.textBuffer[pos] != '\t') {
                                pos--;
                                if (SharedData.textBuffer[pos] == '\r') {
                                    break;
                                }
                            }
                        }
                        pos++;
                    }
                    topIndex = pos;
                    drawLineNumbers(graphics);
                    // find the number of the line that holds the cursor
                    scanning = true;
                    lineNumber = -1;
                    int scanPos = 0;
                    scan: while (scanning) {
                        while (true) {
                            if (SharedData.textBuffer[scanPos] != '\t') {
                                while (SharedData.textBuffer[scanPos] != '\r' && SharedData.textBuffer[scanPos] != '\f') {
                                    scanPos++;
                                    if (SharedData.textBuffer[scanPos] == '\t') {
                                        break;
                                    }
                                }
                            }
                            if (SharedData.textBuffer[scanPos] != '\t' && SharedData.textBuffer[scanPos] != '\r') {
                                scanning = false;
                                if (scanning) {
                                    continue;
                                }
                                break;
                            }
                            scanPos++;
                            lineNumber++;
                            if (SharedData.cursorIndex != scanPos && SharedData.cursorIndex != scanPos - 1) {
                                continue scan;
                            }
                            scanning = false;
                            continue scan;
                        }
                        break;
                    }
                    // draw the visible lines from the new top line
                    scanning = true;
                    graphics.setFont(font);
                    graphics.setColor(0);
                    pos = topIndex;
                    int skipFirstRow;
                    // When topIndex sits on a '\r', that separator does not add a row, so the next
                    // line still starts on row 0.
                    if (SharedData.textBuffer[pos] == '\r') {
                        skipFirstRow = 1;
                    } else {
                        skipFirstRow = 0;
                    }
                    row = 0;
                    penX = SharedData.lineStartX[lineNumber];
                    draw: while (scanning) {
                        while (true) {
                            if (SharedData.textBuffer[pos] != '\r') {
                                while (SharedData.textBuffer[pos] != '\f') {
                                    // Characters left of leftMargin belong to a line scrolled
                                    // sideways (its lineStartX is below the margin) and are
                                    // skipped while still advancing penX.
                                    if (penX >= SharedData.leftMargin) {
                                        graphics.drawChar(SharedData.textBuffer[pos], penX, SharedData.topY + row * (font.getHeight() + SharedData.lineGap),
                                                20);
                                    }
                                    penX += font.charWidth(SharedData.textBuffer[pos]);
                                    pos++;
                                    if (SharedData.textBuffer[pos] == '\r') {
                                        break;
                                    }
                                }
                            }
                            if (SharedData.textBuffer[pos] == '\f') {
                                scanning = false;
                                continue draw;
                            }
                            pos++;
                            if (skipFirstRow == 0) {
                                row++;
                            }
                            // Stop once the next row would start below bottomY, or at '\f'.
                            if (SharedData.topY + row * (font.getHeight() + SharedData.lineGap) > SharedData.bottomLimit) {
                                scanning = false;
                            }
                            lineNumber++;
                            penX = SharedData.lineStartX[lineNumber];
                            if (!scanning) {
                                break;
                            }
                            skipFirstRow = 0;
                        }
                        break;
                    }
                    SharedData.keypadTop = getHeight() - 5 * SharedData.keypadFont.getHeight() - (SharedData.keypadGap << 2) - font.getHeight();
                    paintFrame(graphics);
                }
            } else {
                penY = SharedData.topY;
                penX = SharedData.textStartX;
                int index;
                // nextLineStart holds the value last stored by moveCursorDown. Rows go down from
                // topY by the font height only, without lineSpacing.
                drawIndex = index = cursorPos2 = nextLineStart;
                if (SharedData.textBuffer[index] != '\f') {
                    while (penY <= SharedData.bottomLimit) {
                        if (SharedData.textBuffer[index] != '\f') {
                            while (SharedData.textBuffer[index] != '\r') {
                                pickLineColour(graphics);
                                graphics.drawChar(SharedData.textBuffer[cursorPos2], penX, penY, 20);
                                penX += font.charWidth(SharedData.textBuffer[cursorPos2]);
                                cursorPos2 = index = cursorPos2 + 1;
                                if (SharedData.textBuffer[index] == '\f') {
                                    break;
                                }
                            }
                        }
                        if (SharedData.textBuffer[index] == '\f') {
                            break;
                        }
                        penX = SharedData.textStartX;
                        cursorPos2++;
                        penY += font.getHeight();
                        if (SharedData.textBuffer[index = cursorPos2] == '\f') {
                            break;
                        }
                    }
                }
            }
            // After a scroll the cursor stays pinned to the top row.
            SharedData.cursorY = SharedData.topY;
        }
        SharedData.cursorLine--;
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        int back = SharedData.cursorIndex = lineStartIndex(SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
        if (SharedData.textBuffer[back] != '\r') {
            while (SharedData.textBuffer[back] != '\t') {
                caretX += font.charWidth(SharedData.textBuffer[back]);
                back--;
                if (SharedData.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        SharedData.cursorX = caretX;
    }

    /**
     * Same as moveCursorUp, but it also moves the current-line highlight. In list mode the line
     * numbers are redrawn when the screen scrolls.
     */
    private void moveSelectionUp(Graphics graphics, Font font) {
        int column;
        cursorColumn = column = countCharsBack(SharedData.cursorIndex);
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        this.lineColumns[SharedData.cursorLine] = column;
        if (cursorOn) {
            toggleCaret(graphics);
        }
        savedCursorIndex = SharedData.cursorIndex;
        // scan back to the start of the current line
        int start = SharedData.cursorIndex;
        if (SharedData.textBuffer[start] != '\t') {
            while (SharedData.textBuffer[start] != '\r') {
                start--;
                if (SharedData.textBuffer[start] == '\t') {
                    break;
                }
            }
        }
        SharedData.cursorIndex = start;
        if (SharedData.textBuffer[SharedData.cursorIndex] == '\t') {
            SharedData.cursorX = SharedData.leftMargin;
            if (SharedData.lineStartX[SharedData.cursorLine] != SharedData.leftMargin) {
                SharedData.lineStartX[SharedData.cursorLine] = SharedData.leftMargin;
                lineStart = SharedData.cursorIndex;
                penY = SharedData.cursorY;
                if (SharedData.tableMode) {
                    drawTableFirstRow(graphics);
                    return;
                }
                drawFirstLine(graphics);
            }
            return;
        }
        // redraw the line being left without the highlight
        graphics.setColor(16777215);
        // Starting one pixel left of the margin also clears the caret, which is drawn at cursorX -
        // 1 and so can fall at leftMargin - 1.
        graphics.fillRect(SharedData.leftMargin - 1, SharedData.cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        // cursorIndex was moved to the line start above, so restore it before scanning back for
        // the plain redraw.
        SharedData.cursorIndex = savedCursorIndex;
        while (SharedData.textBuffer[SharedData.cursorIndex] != '\t' & SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            SharedData.cursorIndex--;
        }
        SharedData.cursorIndex++;
        pos = SharedData.lineStartX[SharedData.cursorLine];
        // This clip stays in force until it is reset below, on both the scrolling and the normal
        // path.
        graphics.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        while (SharedData.textBuffer[SharedData.cursorIndex] != '\f' & SharedData.textBuffer[SharedData.cursorIndex] != '\r') {
            graphics.drawChar(SharedData.textBuffer[SharedData.cursorIndex], pos, SharedData.cursorY, 20);
            pos += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
            SharedData.cursorIndex++;
        }
        if ((SharedData.cursorY -= font.getHeight() + SharedData.lineGap) < SharedData.topY) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            SharedData.cursorIndex = savedCursorIndex;
            if (SharedData.listMode) {
                graphics.setColor(16777215);
                graphics.fillRect(0, SharedData.topY, getWidth(), getHeight() - font.getHeight() - SharedData.topY);
                pos = SharedData.cursorIndex;
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\t') {
                        pos--;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\t') {
                    pos--;
                    if (SharedData.textBuffer[pos] != '\r') {
                        while (SharedData.textBuffer[pos] != '\t') {
                            pos--;
                            if (SharedData.textBuffer[pos] == '\r') {
                                break;
                            }
                        }
                    }
                    pos++;
                    topIndex = pos;
                    // number the visible rows and clear their text area
                    pos = SharedData.cursorLine - 1;
                    row = 0;
                    penY = SharedData.topY + row * (font.getHeight() + SharedData.lineGap);
                    if (pos <= lastLine + 1) {
                        while (penY < SharedData.bottomLimit) {
                            graphics.setColor(0);
                            graphics.drawString(Integer.toString(pos + 1) + ".", 0, SharedData.topY + row * (font.getHeight() + SharedData.lineGap), 20);
                            graphics.setColor(16777215);
                            graphics.fillRect(SharedData.leftMargin, SharedData.topY + row * (font.getHeight() + SharedData.lineGap), getWidth(),
                                    font.getHeight());
                            pos++;
                            row++;
                            penY = SharedData.topY + row * (font.getHeight() + SharedData.lineGap);
                            if (pos > lastLine + 1) {
                                break;
                            }
                        }
                    }
                    // Repaints the text and highlights the new top row. For that reason the
                    // scrolling path returns before the highlight redraw at the end of this
                    // method.
                    drawListFromTop(graphics);
                }
            }
            SharedData.cursorY = SharedData.topY;
            // cursorLine is decremented before lineColumns[cursorLine] is read, so both lookups
            // use the new line. Java evaluates the left operand first.
            SharedData.cursorIndex = lineStartIndex(--SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
            int newCursorX;
            caretX = newCursorX = SharedData.lineStartX[SharedData.cursorLine];
            int back = SharedData.cursorIndex;
            if (SharedData.textBuffer[back] != '\r') {
                while (SharedData.textBuffer[back] != '\t') {
                    caretX += font.charWidth(SharedData.textBuffer[back]);
                    back--;
                    if (SharedData.textBuffer[back] == '\r') {
                        newCursorX = caretX;
                        SharedData.cursorX = newCursorX;
                        return;
                    }
                }
                newCursorX = caretX;
            }
            SharedData.cursorX = newCursorX;
            return;
        }
        SharedData.cursorLine--;
        caretX = SharedData.lineStartX[SharedData.cursorLine];
        int back = SharedData.cursorIndex = lineStartIndex(SharedData.cursorLine) + this.lineColumns[SharedData.cursorLine];
        if (SharedData.textBuffer[back] != '\r') {
            while (SharedData.textBuffer[back] != '\t') {
                caretX += font.charWidth(SharedData.textBuffer[back]);
                back--;
                if (SharedData.textBuffer[back] == '\r') {
                    break;
                }
            }
        }
        SharedData.cursorX = caretX;
        // redraw the new current line highlighted
        row = SharedData.cursorIndex;
        while (SharedData.textBuffer[row] != '\t' & SharedData.textBuffer[row] != '\r') {
            row--;
        }
        row++;
        pos = SharedData.lineStartX[SharedData.cursorLine];
        graphics.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        graphics.setColor(SharedData.fieldColor);
        graphics.fillRect(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        while (SharedData.textBuffer[row] != '\f' & SharedData.textBuffer[row] != '\r') {
            graphics.drawChar(SharedData.textBuffer[row], pos, SharedData.cursorY, 20);
            pos += font.charWidth(SharedData.textBuffer[row]);
            row++;
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Redraws the first line on the highlight colour, starting at index 1 after the '\t'. The
     * cursor goes back to index 0, before the first character, and its x to the line's start.
     */
    private void drawFirstLine(Graphics graphics) {
        graphics.setColor(SharedData.fieldColor);
        graphics.fillRect(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        graphics.setColor(0);
        penX = SharedData.lineStartX[SharedData.cursorLine];
        cursorPos2 = 1;
        graphics.setClip(SharedData.leftMargin, SharedData.cursorY, getWidth(), font.getHeight());
        int index;
        if (SharedData.textBuffer[index = cursorPos2] != '\f') {
            while (SharedData.textBuffer[index] != '\r') {
                graphics.drawChar(SharedData.textBuffer[index], penX, SharedData.cursorY, 20);
                penX += font.charWidth(SharedData.textBuffer[cursorPos2]);
                cursorPos2 = index = cursorPos2 + 1;
                if (SharedData.textBuffer[index] == '\f') {
                    break;
                }
            }
        }
        SharedData.cursorX = SharedData.lineStartX[SharedData.cursorLine];
        SharedData.cursorIndex = 0;
    }

    /**
     * Shows or erases the caret, a vertical line one pixel left of cursorX and inset one pixel at
     * top and bottom. Erasing redraws it in currentLineColor, so this assumes the caret's line has
     * the highlight background. Nothing is drawn while caretHidden is set.
     */
    private void toggleCaret(Graphics graphics) {
        if (caretHidden) {
            return;
        }
        if (cursorOn) {
            graphics.setColor(SharedData.fieldColor);
            graphics.drawLine(SharedData.cursorX - 1, SharedData.cursorY + 1, SharedData.cursorX - 1, SharedData.cursorY + font.getHeight() - 2);
            cursorOn = !cursorOn;
            return;
        }
        graphics.setColor(0);
        graphics.drawLine(SharedData.cursorX - 1, SharedData.cursorY + 1, SharedData.cursorX - 1, SharedData.cursorY + font.getHeight() - 2);
        cursorOn = !cursorOn;
    }

    private static void drawMessage(Graphics graphics) {
        // The message for currentN is drawn one text row above messageY.
        TextRenderer.drawText(graphics, "", SharedData.messages[selectedIndex], SharedData.messageY - font.getHeight());
    }

    /**
     * Sets lineNumber to the 0-based number of the line whose boundary topIndex sits on or just
     * after. If no boundary matches, the scan stops at '\f'.
     */
    private void findTopLineNumber() {
        scanning = true;
        lineNumber = -1;
        int index = 0;
        while (scanning) {
            while (true) {
                if (SharedData.textBuffer[index] != '\t') {
                    while (SharedData.textBuffer[index] != '\r' && SharedData.textBuffer[index] != '\f') {
                        index++;
                        if (SharedData.textBuffer[index] == '\t') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[index] == '\t' || SharedData.textBuffer[index] == '\r') {
                    break;
                }
                scanning = false;
                if (!scanning) {
                    return;
                }
            }
            index++;
            lineNumber++;
            if (topIndex == index || topIndex == index - 1) {
                scanning = false;
            }
        }
    }

    /**
     * The top row gets the highlight, and its line number is cursorLine - 1. Callers must
     * therefore call this before cursorLine is decremented.
     */
    private void drawListFromTop(Graphics graphics) {
        lineNumber = SharedData.cursorLine - 1;
        graphics.setColor(SharedData.fieldColor);
        graphics.fillRect(SharedData.leftMargin, SharedData.topY, getWidth(), font.getHeight());
        scanning = true;
        graphics.setFont(font);
        graphics.setColor(0);
        pos = topIndex;
        int skipFirstRow;
        if (SharedData.textBuffer[pos] == '\r') {
            skipFirstRow = 1;
        } else {
            skipFirstRow = 0;
        }
        row = 0;
        penX = SharedData.lineStartX[lineNumber];
        while (scanning) {
            while (true) {
                if (SharedData.textBuffer[pos] != '\r') {
                    while (SharedData.textBuffer[pos] != '\f') {
                        if (penX >= SharedData.leftMargin) {
                            graphics.drawChar(SharedData.textBuffer[pos], penX, SharedData.topY + row * (font.getHeight() + SharedData.lineGap), 20);
                        }
                        penX += font.charWidth(SharedData.textBuffer[pos]);
                        pos++;
                        if (SharedData.textBuffer[pos] == '\r') {
                            break;
                        }
                    }
                }
                if (SharedData.textBuffer[pos] != '\f') {
                    break;
                }
                scanning = false;
                if (!scanning) {
                    return;
                }
            }
            pos++;
            if (skipFirstRow == 0) {
                row++;
            }
            if (SharedData.topY + row * (font.getHeight() + SharedData.lineGap) > SharedData.bottomLimit) {
                scanning = false;
            }
            lineNumber++;
            penX = SharedData.lineStartX[lineNumber];
            skipFirstRow = 0;
        }
    }

    private void drawFunctionForm(Graphics g) {
        if (this.cursorOn) {
            toggleCaret(g);
        }

        // clear screen
        g.setColor(0x7D9BE3);
        g.fillRect(0, 0, getWidth(), getHeight());
        SharedData.topY = 0;

        g.setFont(font);

        g.setColor(0);
        labelY = SharedData.topY;
        labelX = 3;

        // Selects the column of cellText to show: 0 normally, 1 in altMode.
        count = 0;
        if (altMode)
            count = 1;

        // Every value field starts at the width of "maxX= ".
        SharedData.valueLeft = font.stringWidth("maxX= ");
        g.setColor(0);
        g.drawString(SharedData.cellText[0][count], 3, SharedData.topY, Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY, getWidth(), font.getHeight());

        g.setColor(0);
        g.drawString(SharedData.cellText[1][count], 3, SharedData.topY + font.getHeight() + SharedData.lineGap,
                Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY + font.getHeight() + SharedData.lineGap, getWidth(), font.getHeight());
        pos = 2;

        if (SharedData.fullRangeMode) {
            g.setColor(0);
            g.drawString(SharedData.cellText[2][count], 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueLeft, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, getWidth(),
                    font.getHeight());

            g.setColor(0);
            g.drawString(SharedData.cellText[3][count], 3, SharedData.topY + 3 * font.getHeight() + 3 * SharedData.lineGap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueLeft, SharedData.topY + 3 * font.getHeight() + 3 * SharedData.lineGap, getWidth(),
                    font.getHeight());

            g.setColor(0);
            g.drawString(SharedData.cellText[4][count], 3, SharedData.topY + 4 * font.getHeight() + 4 * SharedData.lineGap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueLeft, SharedData.topY + 4 * font.getHeight() + 4 * SharedData.lineGap, getWidth(),
                    font.getHeight());
            pos = 4;

        } else {
            g.setColor(0);
            g.drawString("f(x)=", 3, SharedData.topY + pos * font.getHeight() + pos * SharedData.lineGap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueLeft, SharedData.topY + pos * font.getHeight() + pos * SharedData.lineGap, getWidth(),
                    font.getHeight());
        }
        // formBottom is the lower edge of the last field. With font height 14, gap 2 and pos 2 it
        // is 2*14+2*2+14 = 46.
        SharedData.contentBottom = SharedData.padTop = SharedData.topY + pos * font.getHeight() + pos * SharedData.lineGap
                + font.getHeight();

        // Leaves one font-height line at the bottom of the screen; labelY is the line above it.
        bottomY = this.getHeight() - font.getHeight();
        labelY = bottomY - font.getHeight();

        count = 0;
        // An empty buffer is the tab start marker, one "\r" per further field and the "\f" end
        // marker. That gives "\t\r\r\f" for three fields and "\t\r\r\r\r\f" for five.
        SharedData.textBuffer[0] = 9;
        SharedData.textBuffer[1] = 13;
        SharedData.textBuffer[2] = 13;
        count = 2;
        if (SharedData.fullRangeMode) {
            SharedData.textBuffer[3] = 13;
            SharedData.textBuffer[4] = 13;
            count = 4;
        }
        // count becomes the field count (3 or 5), which is also the index of the end marker.
        count++;
        SharedData.textBuffer[count] = 12;
        SharedData.cursorX = SharedData.valueLeft;
        SharedData.cursorY = SharedData.topY;
        SharedData.cursorCol = 0;
        pos = 0;
        // Every field starts empty at valueLeft with column 0.
        if (pos < count) {
            do {
                SharedData.lineScrollX[pos] = SharedData.valueLeft;
                lineColumns[pos] = 0;
                pos++;
            } while (pos < count);
        }

        SharedData.cursorLine = SharedData.cursorIndex = 0;
        this.clipWidth = g.getClipWidth();

        SharedData.padHeight = bottomY - SharedData.padTop;
        // These are integer divisions: a 240-pixel clip gives labelColWidth 48, and an availHeight
        // of 150 gives rowHeight 25.
        SharedData.keyWidth = clipWidth / 5;
        SharedData.keyHeight = SharedData.padHeight / 6;
        this.scale = 1;
        SharedData.keyFocus = 1;
        SharedData.padRows = 8;
        SharedData.gridColumns = 5;
        SharedData.keyScroll = 0;
        SharedData.bottomLimit = bottomY;

        drawKeyPad(g);
        drawKeyPad(g);

        SharedData.bottomLimit = bottomY;
        SharedData.redraw = true;
        SharedData.plotY = bottomY + 5;
        SharedData.lastY = bottomY;
        GraphPainter.paint(g, SharedData.layouts[selectedIndex]);
    }

    private void drawRootForm(Graphics g) {
        if (this.cursorOn) {
            toggleCaret(g);
        }
        // 8231907 is 0x7D9BE3, the same background colour as the other forms.
        g.setColor(8231907);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        SharedData.topY = 0;
        g.setFont(font);
        g.setColor(0);
        labelY = SharedData.topY;
        // 0|20 is Graphics.LEFT|Graphics.TOP (4|16).
        g.drawString("f(x)=0", 3, labelY, 0 | 20);
        // The next header text is placed after the width of "f(x)=0, ".
        labelX = 3 + font.stringWidth("f(x)=0, ");
        // The header takes the first row, so the fields start one font height lower.
        SharedData.topY += font.getHeight();

        g.drawString("x1<x<x2", labelX, labelY, 0 | 20);
        g.setColor(255);
        g.drawString("x=?", labelX + font.stringWidth("x1<x<x2, "), labelY, 0 | 20);
        labelX = 3;
        labelY += font.getHeight();
        SharedData.valueLeft = 3 + font.stringWidth("f(x)=");
        g.setColor(0);
        g.drawString("x1  =", 3, SharedData.topY, 0 | 20);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY, this.getWidth(), font.getHeight());
        g.setColor(0);
        g.drawString("x2  =", 3, SharedData.topY + font.getHeight() + SharedData.lineGap, 0 | 20);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY + font.getHeight() + SharedData.lineGap, this.getWidth(),
                font.getHeight());
        g.setColor(0);
        g.drawString("f(x)=", 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, 0 | 20);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(),
                font.getHeight());
        SharedData.padTop = SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap + font.getHeight();
        bottomY = this.getHeight() - font.getHeight();
        // Three fields give the empty buffer "\t\r\r\f".
        SharedData.textBuffer[0] = 9;
        SharedData.textBuffer[1] = 13;
        SharedData.textBuffer[2] = 13;
        SharedData.textBuffer[3] = 12;
        SharedData.cursorX = SharedData.valueLeft;
        SharedData.cursorY = SharedData.topY;
        SharedData.cursorCol = 0;
        SharedData.contentBottom = SharedData.padTop;
        pos = 0;
        if (pos < 3) {
            do {
                SharedData.lineScrollX[pos] = SharedData.valueLeft;
                this.lineColumns[pos] = 0;
                ++pos;
            } while (pos < 3);
        }

        SharedData.cursorLine = SharedData.cursorIndex = 0;
        this.clipWidth = g.getClipWidth();
        SharedData.padHeight = bottomY - SharedData.padTop;
        SharedData.keyWidth = this.clipWidth / 5;
        SharedData.keyHeight = SharedData.padHeight / 6;
        this.scale = 1;
        SharedData.keyFocus = 1;
        SharedData.padRows = 8;
        SharedData.gridColumns = 5;
        SharedData.keyScroll = 0;

        this.drawKeyPad(g);
        this.drawKeyPad(g);
        SharedData.bottomLimit = bottomY;

        SharedData.bottomLimit = bottomY;
        SharedData.redraw = true;
        SharedData.plotY = bottomY + 5;
        SharedData.lastY = bottomY;
        GraphPainter.paint(g, SharedData.layouts[selectedIndex]);
    }

    private void drawIntervalForm(Graphics g) {
        if (this.cursorOn) {
            this.toggleCaret(g);
        }

        // clear screen
        g.setColor(0x7D9BE3);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        SharedData.topY = 0;

        g.setFont(font);

        g.setColor(0);
        SharedData.valueLeft = 3 + font.stringWidth("f(x)=");
        g.setColor(0);
        g.drawString("x1  =", 3, SharedData.topY, Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY, getWidth(), font.getHeight());

        g.setColor(0);
        g.drawString("x2  =", 3, SharedData.topY + font.getHeight() + SharedData.lineGap, Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY + font.getHeight() + SharedData.lineGap, getWidth(), font.getHeight());

        g.setColor(0);
        g.drawString("f(x)=", 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, Graphics.LEFT
                | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueLeft, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, getWidth(),
                font.getHeight());

        // This is the same value formBottom gets below: the lower edge of the third field.
        SharedData.contentBottom = SharedData.topY + 3 * font.getHeight() + 2 * SharedData.lineGap;

        SharedData.textBuffer[0] = 9;
        SharedData.textBuffer[1] = 13;
        SharedData.textBuffer[2] = 13;
        SharedData.textBuffer[3] = 12;
        SharedData.cursorX = SharedData.valueLeft;
        SharedData.cursorY = SharedData.topY;
        SharedData.cursorCol = 0;

        pos = 0;
        if (pos < 3) {
            do {
                SharedData.lineScrollX[pos] = SharedData.valueLeft;
                lineColumns[pos] = 0;
                pos++;
            } while (pos < 3);
        }

        SharedData.cursorLine = SharedData.cursorIndex = 0;

        SharedData.padTop = SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap + font.getHeight();
        bottomY = this.getHeight() - font.getHeight();

        this.clipWidth = g.getClipWidth();
        SharedData.padHeight = bottomY - SharedData.padTop;
        SharedData.keyWidth = this.clipWidth / 5;
        SharedData.keyHeight = SharedData.padHeight / 6;
        this.scale = 1;

        SharedData.keyFocus = 1;

        SharedData.padRows = 8;
        SharedData.gridColumns = 5;
        SharedData.keyScroll = 0;

        this.drawKeyPad(g);
        this.drawKeyPad(g);
        SharedData.bottomLimit = bottomY;
        SharedData.redraw = true;

        SharedData.plotY = bottomY + 5;
        SharedData.lastY = bottomY;

        GraphPainter.paint(g, SharedData.layouts[selectedIndex]);
    }

    private void drawVariableList(Graphics g) {
        // Draws "aN= " rows from firstLine up to columnCount3, stopping at that index or at
        // contentBottom, whichever comes first. Nothing is drawn when firstLine exceeds
        // columnCount3.
        this.findTopLineNumber();
        pos = this.lineNumber;
        count = 0;
        yPos = SharedData.topY + count * (font.getHeight() + SharedData.lineGap);
        if (pos <= columnCount3) {
            while (yPos < SharedData.contentBottom) {
                g.setColor(0);
                g.drawString(
                        "a" + Integer.toString(pos) + "= ",
                        0,
                        SharedData.topY + count * (font.getHeight() + SharedData.lineGap),
                        Graphics.LEFT | Graphics.TOP);

                g.setColor(SharedData.fieldColor);
                g.fillRect(
                        SharedData.valueLeft,
                        SharedData.topY + count * (font.getHeight() + SharedData.lineGap),
                        getWidth(),
                        font.getHeight());

                ++pos;
                ++count;
                yPos = SharedData.topY + count * (font.getHeight() + SharedData.lineGap);
                if (pos > columnCount3) {
                    break;
                }
            }
        }
    }

    // picks the text colour from what surrounds the cursor position
    private static void pickLineColour(Graphics g) {
        // Leaves the chosen colour set on g. It first scans back from cursorPos2 for
        // decimalSymbol, stopping at a line start ("\r" or the leading tab), at separatorChar or
        // at ':'. The tab at index 0 is what keeps the backward scans from going below zero.
        int checkMarker = 1;
        pos = cursorPos2;
        char decimal;
        if (SharedData.textBuffer[pos] != (decimal = decimalSymbol)) {
            do {
                if (SharedData.textBuffer[pos] == '\r' || SharedData.textBuffer[pos] == '\t') {
                    break;
                }

                if (SharedData.textBuffer[pos] == separatorChar) {
                    break;
                }

                if (SharedData.textBuffer[pos] == ':') {
                    break;
                }

                --pos;
            } while (SharedData.textBuffer[pos] != (decimal = decimalSymbol));
        }

        // Red (0xFF0000) when a decimal symbol lies between the line start and the cursor.
        if (SharedData.textBuffer[pos] == decimal) {
            g.setColor(16711680);
        } else {
            // A ':' followed by optional spaces and '=' marks a ":=" line, which is drawn in blue
            // (255).
            if (SharedData.textBuffer[pos] == ':') {
                ++pos;
                if (SharedData.textBuffer[pos] == spaceChar) {
                    do {
                        ++pos;
                    } while (SharedData.textBuffer[pos] == spaceChar);
                }

                if (SharedData.textBuffer[pos] == '=') {
                    g.setColor(255);
                    checkMarker = 0;
                }
            }

            // Otherwise the text is red when altMarker's first character occurs earlier on the
            // line, or later before the next "\r" or "\f". If neither, it is black.
            if (checkMarker != 0) {
                pos = cursorPos2;
                if (SharedData.textBuffer[pos] != altMarker.charAt(0)) {
                    do {
                        if (SharedData.textBuffer[pos] == '\r' || SharedData.textBuffer[pos] == '\t') {
                            break;
                        }

                        --pos;
                    } while (SharedData.textBuffer[pos] != altMarker.charAt(0));
                }

                if (SharedData.textBuffer[pos] == altMarker.charAt(0)) {
                    g.setColor(255, 0, 0);
                } else {
                    pos = cursorPos2;
                    if (SharedData.textBuffer[pos] != altMarker.charAt(0)) {
                        do {
                            // The forward scan stops only at "\r" or the "\f" end marker, so the
                            // buffer must be terminated.
                            if (SharedData.textBuffer[pos] == '\r' || SharedData.textBuffer[pos] == '\f') {
                                break;
                            }

                            ++pos;
                        } while (SharedData.textBuffer[pos] != altMarker.charAt(0));
                    }

                    if (SharedData.textBuffer[pos] == altMarker.charAt(0)) {
                        g.setColor(16711680);
                    } else {
                        g.setColor(0);
                    }
                }
            }
        }
    }

    final void requestRepaint() {
        this.repaint();
    }

    final void activate() {
        // Back from a tool's result: the flags are reset before restart() repaints the main menu.
        this.display.setCurrent(this);
        this.visible = true;
        busy = false;
        this.pending = false;
        this.needsLayout = true;
        this.inEditor = false;
        SharedData.redraw = true;
        restart();
    }

    // removes the text after the given position up to the end of its line or the next separator
    final void selectLine(int position) {

        // Keeps indices 0..position, drops the characters after it up to the next "\r",
        // separatorChar or "\f", and keeps the rest. For example "\tab\rc\f" with position 1 gives
        // "\ta\rc\f". clipboard is overwritten as scratch.
        cursorPos2 = position;
        count = 0;
        pos = cursorPos2;

        pos = 0;
        if (SharedData.textBuffer[pos] != '\f') {

            while (pos <= cursorPos2) {
                SharedData.clipboard[count] = SharedData.textBuffer[pos];
                ++count;
                ++pos;

                // Stops early if the end marker comes before position.
                if (SharedData.textBuffer[pos] == 12) break;
            }

        }

        if (SharedData.textBuffer[pos] != '\f') {
            do {

                if (SharedData.textBuffer[pos] == 13) {
                    break;
                }

                if (SharedData.textBuffer[pos] == separatorChar) {
                    break;
                }

                ++pos;
            } while (SharedData.textBuffer[pos] != '\f');
        }

        if (SharedData.textBuffer[pos] != '\f') {
            do {
                SharedData.clipboard[count] = SharedData.textBuffer[pos];
                ++count;
                ++pos;
            } while (SharedData.textBuffer[pos] != '\f');
        }

        SharedData.clipboard[count] = 12;
        count = 0;
        pos = 0;
        if (SharedData.clipboard[count] != '\f') {
            do {
                SharedData.textBuffer[pos] = SharedData.clipboard[count];
                ++pos;
                ++count;
            } while (SharedData.clipboard[count] != '\f');
        }

        // Writes the end marker back. Whatever lies in textBuffer past it is left unchanged.
        SharedData.textBuffer[pos] = 12;
    }

    // copies the expression defined after "x:" into inputChars, prefixed with 'x'
    static void parseXLine() {
        // Finds the first ':' directly preceded by 'x'. The buffer must contain "x:" or the scan
        // runs off the array, and index 0 must not be ':' because pos2-1 is read.
        hasXTerm = false;
        int pos2 = 0;
        boolean searching = true;

        while (searching) {
            if (SharedData.textBuffer[pos2] != ':') {
                do {
                    ++pos2;
                } while (SharedData.textBuffer[pos2] != ':');
            }

            if (SharedData.textBuffer[pos2 - 1] == 'x') {
                // hasXTerm is set when exactly one character follows the colon on that line, as in
                // "x:=\r".
                if (SharedData.textBuffer[pos2 + 2] == 13) {
                    hasXTerm = true;
                }

                searching = false;
            } else {
                // Steps past this ':' so the search above moves on to the next one instead of
                // stopping here forever.
                ++pos2;
            }
        }

        // Copies from after the ':' up to "\r", "\f" or ';', prefixed with 'x': "x:=5\r" gives
        // "x=5\n".
        ++pos2;
        char[] line = inputChars;
        line[0] = 'x';
        int outPos = 1;
        while (((SharedData.textBuffer[pos2] != '\r') & (SharedData.textBuffer[pos2] != '\f')
                & (SharedData.textBuffer[pos2] != ';'))) {
            line[outPos] = SharedData.textBuffer[pos2];
            ++pos2;
            ++outPos;
        }

        line[outPos] = '\n';
    }

    private void readResultLine(Graphics g) {
        pos = 0;
        count = 0;
        // bufferChars must contain a "\n". The text before it is copied into inputChars, which is
        // then terminated with "\n".
        if (bufferChars[pos] != 10) {
            do {
                inputChars[count] = bufferChars[pos];
                ++pos;
                ++count;
            } while (bufferChars[pos] != 10);
        }

        inputChars[count] = 10;
        if (intervalMode) {
            formulaText = "";
            count = 0;
            if (inputChars[count] != 10) {
                do {
                    formulaText = formulaText + inputChars[count];
                    ++count;
                } while (inputChars[count] != 10);
            }

            // On the first pass a "not a number" result replaces the buffer with the integration
            // script and leaves firstPass set. updateDisplay then returns before restoring
            // textBuffer from savedText.
            if (formulaText.equals("not a number") && firstPass) {
                busy = false;
                this.buildScript();
                equationMode = false;
                drawAnswerLine(g);
                return;
            }

            firstPass = false;
        }
    }

    // builds a numerical integration script from the x0, x1 and f(x) entries
    private void buildScript() {
        // Assembles "\tx0=<line 1>\rx1=<line 2>\rf(x)=<line 3>" from savedText and then appends
        // the script. inputChars only serves as scratch for each "\n"-terminated prefix.
        textLength = "\tx0=".length();
        "\tx0=".getChars(0, textLength, inputChars, 0);
        inputChars[textLength] = '\n';
        pos = 0;
        count = 0;
        if (inputChars[pos] != 10) {
            do {
                SharedData.clipboard[count] = inputChars[pos];
                ++count;
                ++pos;
            } while (inputChars[pos] != 10);
        }

        // savedText[0] is the leading tab, so copying starts at 1. Its first two lines end in "\r"
        // and the third in "\f"; with fewer lines the scans run past the array.
        cursorPos2 = 1;
        if (SharedData.savedText[cursorPos2] != 13) {
            do {
                SharedData.clipboard[count] = SharedData.savedText[cursorPos2];
                ++count;
                ++cursorPos2;
            } while (SharedData.savedText[cursorPos2] != 13);
        }

        ++cursorPos2;
        textLength = "\rx1=".length();
        "\rx1=".getChars(0, textLength, inputChars, 0);
        inputChars[textLength] = '\n';
        pos = 0;
        if (inputChars[pos] != 10) {
            do {
                SharedData.clipboard[count] = inputChars[pos];
                ++count;
                ++pos;
            } while (inputChars[pos] != 10);
        }

        if (SharedData.savedText[cursorPos2] != 13) {
            do {
                SharedData.clipboard[count] = SharedData.savedText[cursorPos2];
                ++count;
                ++cursorPos2;
            } while (SharedData.savedText[cursorPos2] != 13);
        }

        ++cursorPos2;
        textLength = "\rf(x)=".length();
        "\rf(x)=".getChars(0, textLength, inputChars, 0);
        inputChars[textLength] = '\n';
        pos = 0;
        if (inputChars[pos] != 10) {
            do {
                SharedData.clipboard[count] = inputChars[pos];
                ++count;
                ++pos;
            } while (inputChars[pos] != 10);
        }

        if (SharedData.savedText[cursorPos2] != 12) {
            do {
                SharedData.clipboard[count] = SharedData.savedText[cursorPos2];
                ++count;
                ++cursorPos2;
            } while (SharedData.savedText[cursorPos2] != 12);
        }

        ScriptTemplate template;
        (template = new ScriptTemplate()).getClass();
        // The fixed tail is the composite Simpson's 3/8 rule over 12 steps, with weights
        // 1,3,3,2,3,3,2,3,3,2,3,3,1 and factor 3h/8. With h=(x1-x0)/12 that factor is (x1-x0)/32.
        // The tail carries its own "\f" end marker.
        textLength = "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f".length();
        template.getClass();
        this.scriptBuffer = new char[textLength + 1];
        "\rh=(x1-x0)/12\rr=f(x0)+3*f(x0+h)+3*f(x0+2*h)+2*f(x0+3*h)\rr=r+3*f(x0+4*h)+3*f(x0+5*h)+2*f(x0+6*h)+3*f(x0+7*h)\rr=r+3*f(x0+8*h)+2*f(x0+9*h)+3*f(x0+10*h)+3*f(x0+11*h)+f(x0+12*h)\rr=((x1-x0)/32)*r\rr:=\r\f".getChars(0, textLength, this.scriptBuffer, 0);
        this.scriptBuffer[textLength] = '\n';
        pos = 0;
        if (this.scriptBuffer[pos] != '\n') {
            do {
                SharedData.clipboard[count] = this.scriptBuffer[pos];
                ++count;
                ++pos;
            } while (this.scriptBuffer[pos] != '\n');
        }

        // The "\n" only bounds the copy below. textBuffer gets everything before it, so the
        // script's own "\f" ends the buffer, and anything after it in textBuffer is left as it
        // was.
        SharedData.clipboard[count] = '\n';
        pos = 0;
        if (SharedData.clipboard[pos] != '\n') {
            do {
                SharedData.textBuffer[pos] = SharedData.clipboard[pos];
                ++pos;
            } while (SharedData.clipboard[pos] != '\n');
        }

    }

    private void updateDisplay(Graphics g) {
        labelX = 0;
        labelY = 150;
        SharedData.valueLeft = 2;
        g.setFont(font);

        // A pending result is drawn once, then textBuffer is restored from savedText and the
        // normal path below is skipped for this paint.
        if (this.bufferReady) {
            if (equationMode) {
                readResultLine(g);
                drawWrappedText(g);
            }
            pos = 0;
            if (SharedData.savedText[pos] != '\f') {
                do {
                    SharedData.textBuffer[pos] = SharedData.savedText[pos];
                    ++pos;
                } while (SharedData.savedText[pos] != '\f');
            }
            SharedData.textBuffer[pos] = '\f';
            this.bufferReady = false;
            return;
        }
        if (skipRedraw) {
            skipRedraw = false;
        } else {
            if (equationMode) {
                this.readResultLine(g);
                // This is true only after readResultLine has rebuilt the buffer as a script.
                // Returning here keeps that script in textBuffer instead of the savedText copy
                // made below.
                if (firstPass && intervalMode) {
                    firstPass = false;
                    return;
                }
            }

            else if (rootMode) {
                parseXLine();
            }

            else {

                // The plot path returns without restoring textBuffer from savedText. So does the
                // table path when errorFlag is set.
                if (SharedData.showPlot) {
                    editor = new GraphPlotter(this);
                    editor.drawGraph(g, font);

                    return;
                }

                if (SharedData.showTable) {
                    editor = new GraphPlotter(this);
                    editor.drawTable(g, font);
                    if (errorFlag) return;
                } else if (SharedData.solverMode) {
                    // The solution the script wrote after "x[1]:=" .. "x[n]:=", as "x1=.. x2=..".
                    text = new String(SharedData.textBuffer);
                    formulaText = "";
                    for (pos = 1; pos <= levelChoice; pos++) {
                        count = text.indexOf("x[" + pos + "]:=") + 6;
                        formulaText = formulaText + "x" + pos + "=" + text.substring(count, text.indexOf('\r', count)) + "  ";
                    }
                    (formulaText + "\n").getChars(0, formulaText.length() + 1, inputChars, 0);
                } else if (intervalMode) {
                    // Builds "Int" followed by the text after the first ':' up to the line end:
                    // "\ta:5\r\f" gives "Int5\n". The buffer must contain a ':'.
                    pos = 0;
                    if (SharedData.textBuffer[pos] != ':') {
                        do {
                            ++pos;
                        } while (SharedData.textBuffer[pos] != ':');
                    }
                    ++pos;

                    this.count = 0;
                    inputChars[this.count] = 'I';
                    ++this.count;
                    inputChars[this.count] = 'n';
                    ++this.count;
                    inputChars[this.count] = 't';
                    ++this.count;
                    if (SharedData.textBuffer[pos] != '\f') {
                        do {
                            if (SharedData.textBuffer[pos] == '\r') {
                                break;
                            }

                            inputChars[this.count] = SharedData.textBuffer[pos];
                            ++pos;
                            ++this.count;
                        } while (SharedData.textBuffer[pos] != '\f');
                    }
                    inputChars[this.count] = '\n';
                }
            }
            this.drawWrappedText(g);
        }
        pos = 0;
        if (SharedData.savedText[pos] != '\f') {
            do {
                SharedData.textBuffer[pos] = SharedData.savedText[pos];
                ++pos;
            } while (SharedData.savedText[pos] != '\f');
        }
        SharedData.textBuffer[pos] = '\f';
    }

    private void drawWrappedText(Graphics g) {
        // equationMode is cleared here, so a result is drawn in red only once; other text is blue
        // (255).
        if (equationMode) {
            equationMode = false;
            g.setColor(0xFF0000);
        } else {
            g.setColor(255);
        }
        // When both flags are set (no root found), only the no-root message is drawn.
        if (hasXTerm && rootMode) {
            g.drawString(SharedData.noRootMessages[selectedIndex], 2, SharedData.topY, Graphics.LEFT | Graphics.TOP);
            return;
        }

        pos = 0;
        xPos = 1;
        yPos = SharedData.topY;
        // draws inputChars, wrapping at the right edge of the screen
        while (inputChars[pos] != '\n') {
            while (true) {
                g.drawChar(inputChars[pos], xPos, yPos, Graphics.LEFT | Graphics.TOP);
                xPos += font.charWidth(inputChars[pos]);
                ++pos;
                // Wraps after the character that reaches the right edge. Drawing stops at "\n", so
                // an empty line draws nothing.
                if (xPos >= this.getWidth()) {
                    xPos = 1;
                    yPos += font.getHeight();
                    break;
                }
                if (inputChars[pos] == '\n') {
                    return;
                }
            }
        }
    }

    // Counts the characters between the given position and the start of its line.
    static int countCharsBack(int position) {
        int index;

        // The empty loop only leaves k at position+1, so index ends up at position itself.
        if (position >= 0) {
            int k = 0;

            while (++k <= position) {
            }

            index = k;
        } else {
            index = 0;
        }

        index--;
        // Walks back to the nearest '\t' or '\r' and returns the number of steps. For "\tab",
        // position 2 gives 2, and a '\r' at position gives 0.
        int count = 0;

        if (SharedData.textBuffer[index] != '\r') {
            while (SharedData.textBuffer[index] != '\t') {
                index--;
                count++;

                if (SharedData.textBuffer[index] == '\r')
                    break;
            }
        }

        return count;
    }

    /**
     * Counts the '\r' characters from index 0 through position inclusive; a negative position
     * gives 0.
     */
    static int countLinesUpTo(int position) {
        int lines = 0;

        if (position >= 0) {
            int i = 0;

            do {
                if (SharedData.textBuffer[i] == '\r')
                    lines++;

                i++;
            } while (i <= position);
        }

        return lines;
    }

    // Returns the index of the line break that ends the given line, or 0.
    static int lineStartIndex(int line) {
        int index;

        // The loop has no bound, so textBuffer must hold at least line '\r' characters. For
        // "ab\rcd\r", line 1 returns 2 and line 2 returns 5; line 0 or less returns 0.
        if (line > 0) {
            int i = 0;
            int lines = 0;

            for (;;) {
                if (SharedData.textBuffer[i] == '\r')
                    lines++;

                i++;

                if (lines >= line) {
                    index = i;
                    break;
                }
            }
        } else {
            index = 0;
        }

        index--;

        if (index < 0)
            index = 0;

        return index;
    }

    /**
     * Scans from start for the first character of altMarker, stopping at a '\r' or '\f'. On a hit,
     * lineEnd becomes the last index before the marker that is not spaceChar, and true is
     * returned. On a miss, lineEnd keeps its old value.
     */
    final boolean findAltMarker(int start) {
        int i = start;

        if (SharedData.textBuffer[i] != altMarker.charAt(0)) {
            while (SharedData.textBuffer[i] != '\r' && SharedData.textBuffer[i] != '\f') {
                i++;

                if (SharedData.textBuffer[i] == altMarker.charAt(0))
                    break;
            }
        }

        if (SharedData.textBuffer[i] == altMarker.charAt(0)) {
            lineEnd = i;
            i--;
            char space = spaceChar;

            while (SharedData.textBuffer[i] == space)
                i--;

            lineEnd = i;
            return true;
        }

        return false;
    }

    /**
     * Calls copyLine(lineEnd) only when no '\r' or '\f' lies between start and lineEnd inclusive.
     * A start one past lineEnd also calls it, with an empty range.
     */
    final void adjustLineEnd(int start) {
        int end = lineEnd;
        int i = start;

        if (i <= end) {
            while (SharedData.textBuffer[i] != '\r' && SharedData.textBuffer[i] != '\f' && ++i <= end) {
            }
        }

        i--;

        if (i == end)
            copyLine(end);
    }

    /**
     * Copies currentLabel plus '\n' into bufferChars and then writes another char 10, so
     * bufferChars needs room for the label length plus two. initCanvas treats equationMode set
     * after editor.build as a failed load.
     */
    public static void prepareBuffer() {
        errorMessage = new StringBuffer().append(currentLabel).append('\n').toString();
        lastKey = errorMessage.length();
        errorMessage.getChars(0, lastKey, bufferChars, 0);
        bufferChars[lastKey] = 10;
        equationMode = true;
    }

    /**
     * Same copy as prepareBuffer, for an errorMessage that is already set.
     */
    static void copyMessageToBuffer() {
        lastKey = errorMessage.length();
        errorMessage.getChars(0, lastKey, bufferChars, 0);
        bufferChars[lastKey] = 10;
        equationMode = true;
    }

    private static void checkNumbers() {
        if ((int) Double.parseDouble(SharedData.valueText) != Integer.parseInt(SharedData.wholeText))
            row = Integer.parseInt(SharedData.valueText);
    }

    private void initCanvas(Graphics graphics) {
        // A '\f' at index 1, right after the '\t' start, means the shared text is empty, and
        // nothing is set up.
        if (SharedData.textBuffer[1] == '\f')
            return;

        // Each work buffer starts empty in the same form: '\t' at 0 and '\f' at 1, with room for
        // 4000 chars.
        termBuffer = new char[4000];
        termBuffer[0] = '\t';
        termBuffer[1] = '\f';

        numeratorBuffer = new char[4000];
        numeratorBuffer[0] = '\t';
        numeratorBuffer[1] = '\f';

        denominatorBuffer = new char[4000];
        denominatorBuffer[0] = '\t';
        denominatorBuffer[1] = '\f';

        stepBuffer = new char[4000];
        stepBuffer[0] = '\t';
        stepBuffer[1] = '\f';

        lineBuffer = new char[4000];
        lineBuffer[0] = '\t';
        lineBuffer[1] = '\f';
        errorShown = false;
        hasDerivative = false;
        inputActive = false;
        plotting = true;
        equationMode = false;
        stepCount = 0;
        tokenTypes = new int[20];
        selectedField = 1;
        activeField = 1;
        editor = new GraphPlotter(this);
        editor.layout(graphics, font, selectedField);

        // When build leaves equationMode set, no animation thread is started: the repaint goes
        // straight to the result step (game1), which shows the error message in red.
        if (equationMode) {
            errorShown = true;
            plotting = false;
            game1 = true;
            repaint();
            return;
        }

        currentField = plotField = selectedField;
        label = SharedData.titles[selectedIndex];

        Graphics g = graphics;
        MathsCanvas2 s = this;

        g.setColor(16777215);
        g.fillRect(0, SharedData.contentTop, s.getWidth(), s.getHeight());
        g.setColor(15790080);
        g.fillRect(0, s.getHeight() / 3, s.getWidth(), s.getHeight() / 3);
        g.setColor(255);
        g.drawRect(0, s.getHeight() / 3, s.getWidth(), s.getHeight() / 3);
        g.setColor(0);

        // Centres the label in the middle third. Height 300 and font height 20 give 100 +
        // (100-20)/2 = 140.
        s.yPos = s.getHeight() / 3 + (s.getHeight() / 3 - font.getHeight()) / 2;
        s.xPos = (s.getWidth() - font.stringWidth(label)) / 2;

        g.drawString(label, s.xPos, s.yPos, 20);
        TextRenderer.drawText(graphics, "", SharedData.hints[selectedIndex], SharedData.screenHeight - font.getHeight());

        animationThread = new Thread(this);
        animationThread.start();
    }

    final void showCanvas() {
        display.setCurrent(this);
        repaint();
    }

    // Builds "plot(first,second,f)" from the values after the first two '=' signs.
    private void buildPlotExpression(Graphics graphics) {
        ready = true;

        expressionBuffer = new char[bufferCapacity];

        expressionBuffer[0] = 'p';
        expressionBuffer[1] = 'l';
        expressionBuffer[2] = 'o';
        expressionBuffer[3] = 't';
        expressionBuffer[4] = '(';
        int k = 1;

        // Expects two "=value;" pairs after index 0, with no bounds check. "\tx=1;y=2;" gives
        // "plot(1,2,f)" followed by a '\t'.
        while (SharedData.textBuffer[k] != '=')
            k++;

        k++;
        int n = 5;

        while (SharedData.textBuffer[k] != ';') {
            expressionBuffer[n] = SharedData.textBuffer[k];
            k++;
            n++;
        }

        int i1 = k;
        int i3;

        // The do-while steps off the first ';' before looking for the second '='.
        do
            i1++;
        while (SharedData.textBuffer[i1] != '=');

        expressionBuffer[n] = ',';
        n++;

        for (i3 = i1 + 1; SharedData.textBuffer[i3] != ';';) {
            expressionBuffer[n] = SharedData.textBuffer[i3];
            i3++;
            n++;
        }

        expressionBuffer[n] = ',';
        expressionBuffer[n + 1] = 'f';
        expressionBuffer[n + 2] = ')';
        expressionBuffer[n + 3] = 9;
        // The String spans the whole array, so it also holds the '\t' and any unused zero chars
        // after it.
        expressionString = new String(expressionBuffer);
        parseAndPlot(graphics);
    }

    private static void drawHourglass(Graphics graphics) {
        // Any exception while drawing the image is swallowed, so painting goes on without it.
        try {
            graphics.drawImage(TextInputMIDlet.hourglass, (SharedData.screenWidth - TextInputMIDlet.hourglass.getWidth()) / 2, SharedData.screenHeight / 2, 20);
        } catch (Exception e) {
        }
    }

    private void setupMenu(Graphics graphics) {
        // With neither flag set, the label is shown as plain text, copied into the shared buffer
        // and ended by '\f' (12).
        if (!autoScroll)
            if (!calcRunning) {
                textLength = label.length();
                label.getChars(0, textLength, SharedData.textBuffer, 0);
                SharedData.textBuffer[textLength] = 12;
                startLine = 1;
                textLoaded = true;
                SharedData.highlighted = false;
                SharedData.lineGap = 4;
                // The indent leaves room for two-digit numbering such as "99. ".
                SharedData.indent = font.stringWidth("99. ");
                drawListTitle(graphics);
                // contentTop is advanced, not set, so it must hold the title position when this
                // runs.
                SharedData.contentTop += font.getHeight() + SharedData.lineGap;
                drawTextLines(graphics);
                menuBuilt = true;
                return;
            }

        firstFrame = false;

        if (calcRunning)
            label = MenuPainter.texts[3][4][selectedIndex];
        else
            label = MenuPainter.texts[0][5][selectedIndex];

        drawListTitle(graphics);

        SharedData.indent = font.stringWidth(" ");
        SharedData.contentTop += font.getHeight();

        if (autoScroll) {
            SharedData.menuIndex = 7;
            SharedData.itemCount = 6;
            SharedData.itemCounts[SharedData.menuIndex] = 6;
            // Spreads six items below the title, keeping seven font heights clear. Height 320,
            // contentTop 40 and font 20 give (320-40-140)/6 = 23.
            SharedData.lineGap = (getHeight() - SharedData.contentTop - font.getHeight() - 5 * font.getHeight() - font.getHeight()) / 6;
        } else {
            SharedData.menuIndex = 8;
            SharedData.itemCount = 2;
            SharedData.itemCounts[SharedData.menuIndex] = 2;
            SharedData.lineGap = 10;
        }

        SharedData.menuTop = SharedData.contentTop;
        SharedData.menuLeft = SharedData.indent;
        MenuPainter.drawItems(graphics, 4);
        SharedData.itemTop = SharedData.menuTop;
        SharedData.selectedItem = 0;
        SharedData.firstItem = 0;
        MenuPainter.drawBar(graphics, 33835, 16777215);
    }

    private void drawKeyPad(Graphics graphics) {
        int j;
        int k;

        graphics.setFont(SharedData.keypadFont);
        graphics.setColor(0);

        int i = 0;

        // Six vertical lines bound five columns, and padRows+1 horizontal lines bound the rows.
        do {
            graphics.drawLine(SharedData.padLeft + i * SharedData.keyWidth, SharedData.padTop, SharedData.padLeft + i * SharedData.keyWidth, SharedData.padTop + SharedData.padRows * SharedData.keyHeight);
            i++;
        } while (i <= 5);

        j = 0;

        if (j <= SharedData.padRows) {
            do {
                graphics.drawLine(SharedData.padLeft, SharedData.padTop + j * SharedData.keyHeight, SharedData.padLeft + 5 * SharedData.keyWidth, SharedData.padTop + j * SharedData.keyHeight);
                j++;
            } while (j <= SharedData.padRows);
        }

        graphics.setColor(16711680);

        k = 0;

        if (k < SharedData.keyLabels.length) {
            do {
                graphics.setColor(16711680);
                // checkKey sets cellFound. Keys without it stay red; the others are black, or grey
                // for Up, Down, Left, Right, Enter and Del.
                lookupCell(k);
                String text = (SharedData.shifted ? new String(SharedData.shiftedLabels[k]) : new String(SharedData.keyLabels[k]));

                if (cellFound)
                    if (text.equals("R/D")) {
                        drawKey(graphics, k);
                        text = "";
                    } else if (!text.equals("Up") & !text.equals("Down") & !text.equals("Left") & !text.equals("Right") & !text.equals("Enter") & !text.equals("Del"))
                        graphics.setColor(0);
                    else
                        graphics.setColor(6710886);

                // A label is cut at its last '(' unless that is its first character: "sin("
                // becomes "sin", while "(" stays.
                if (text.lastIndexOf(40) > 0)
                    text = text.substring(0, text.lastIndexOf(40));

                // Key k sits at column k%5 and row k/5, so key 7 is at column 2, row 1. Anchor 17
                // is TOP|HCENTER.
                graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.keyWidth + SharedData.keyWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.keyHeight + 1 + 2, 17);
                k++;
            } while (k < SharedData.keyLabels.length);
        }

        graphics.setColor(16777215);

        if (0 < SharedData.padRows) {
            // Draws a white top and left edge inside each cell, covering padColumns+1 cells per
            // row.
            for (j = 0;; j++) {
                xPos = SharedData.padLeft;

                if (0 <= SharedData.padColumns) {
                    int m = 0;

                    do {
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.keyHeight * j + 1, xPos + SharedData.keyWidth - 1, SharedData.padTop + SharedData.keyHeight * j + 1);
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.keyHeight * j + 1, xPos + 1, SharedData.padTop + SharedData.keyHeight * j + SharedData.keyHeight - 1);
                        xPos += SharedData.keyWidth;
                        m++;
                    } while (m <= SharedData.padColumns);
                }

                if (j >= SharedData.padRows - 1)
                    break;
            }
        }

        graphics.setFont(font);
    }

    private void updateScale(Graphics graphics) {
        graphics.setFont(SharedData.keypadFont);
        SharedData.padHeight = bottomY - SharedData.padTop;
        // Integer division spreads the pad over padRows: bottomY 300, padTop 100 and padRows 8
        // give cellHeight 25. A padRows of 0 throws ArithmeticException.
        SharedData.keyHeight = SharedData.padHeight / SharedData.padRows;
        SharedData.keyIndex = scrollOffset;
        graphics.setFont(font);
    }

    private void drawKeyPadAlt(Graphics graphics) {
        graphics.setFont(SharedData.keypadFont);
        graphics.setColor(0);

        int i = 0;

        do {
            // This pad has a fixed grid of five columns by ten rows, whatever padRows holds.
            graphics.drawLine(SharedData.padLeft + i * SharedData.keyWidth, SharedData.padTop, SharedData.padLeft + i * SharedData.keyWidth, SharedData.padTop + 10 * SharedData.keyHeight);
            i++;
        } while (i <= 5);

        int j = 0;

        do {
            graphics.drawLine(SharedData.padLeft, SharedData.padTop + j * SharedData.keyHeight, SharedData.padLeft + 5 * SharedData.keyWidth, SharedData.padTop + j * SharedData.keyHeight);
            j++;
        } while (j <= 10);

        graphics.setColor(16711680);

        int k = 0;

        if (0 < SharedData.calcKeyLabels.length) {
            do {
                graphics.setColor(16711680);
                lookupCellExtended(k);

                if (cellFound)
                    graphics.setColor(0, 0, 0);

                String text = new String(SharedData.calcKeyLabels[k]);

                // "R/D" is drawn by drawKey, the unit degreeMode holds in blue.
                if (text.equals("R/D")) {
                    drawKey(graphics, k);
                    text = "";
                } else if (text.equals("ans")) {
                    graphics.setColor(33835);
                    graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.keyWidth + SharedData.keyWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.keyHeight + 1 + 1, 17);
                    text = "";
                } else if (text.equals("Up") | text.equals("Down") | text.equals("Left") | text.equals("Right") | text.equals("Enter") | text.equals("Del")) {
                    graphics.setColor(6710886);
                    graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.keyWidth + SharedData.keyWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.keyHeight + 1 + 1, 17);
                    text = "";
                }

                if (text.lastIndexOf(40) > 0)
                    text = text.substring(0, text.lastIndexOf(40));

                graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.keyWidth + SharedData.keyWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.keyHeight + 1 + 2, 17);
                k++;
            } while (k < SharedData.calcKeyLabels.length);
        }

        graphics.setColor(16777215);

        if (SharedData.padRows > 0) {
            int i1 = 0;

            do {
                xPos = SharedData.padLeft;

                int i2 = 0;

                // Unlike drawKeyPad, this loop covers exactly padColumns cells per row.
                if (SharedData.padColumns > 0)
                    do {
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.keyHeight * i1 + 1, xPos + SharedData.keyWidth - 1, SharedData.padTop + SharedData.keyHeight * i1 + 1);
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.keyHeight * i1 + 1, xPos + 1, SharedData.padTop + SharedData.keyHeight * i1 + SharedData.keyHeight - 1);
                        xPos += SharedData.keyWidth;
                        i2++;
                    } while (i2 < SharedData.padColumns);

                i1++;
            } while (i1 < SharedData.padRows);
        }

        graphics.setFont(font);
    }

    private static char randomChar(int range, Random random) {
        int index;

        // nextInt(32) already yields 0 to 31, so the loop never repeats. codeChars needs at least
        // 32 entries.
        while ((index = Math.abs(random.nextInt(32))) < 0 || index > 32) {
        }

        return SharedData.codeChars[index];
    }

    static void buildCode() {
        Random random = new Random();

        SharedData.deviceCode = "";

        int i = 0;

        // Builds seven random characters, as i runs 0 to 6.
        do {
            SharedData.deviceCode = new StringBuffer().append(SharedData.deviceCode).append(randomChar(32, random)).toString();
            i++;
        } while (i <= 6);

        // The final code is the platformId digit followed by the seven characters, eight
        // characters in all.
        String str = new StringBuffer().append("").append(Integer.toString(platformId())).toString();

        if (0 < SharedData.deviceCode.length()) {
            int j = 0;

            do {
                str = new StringBuffer().append(str).append(SharedData.deviceCode.charAt(j)).toString();
                j++;
            } while (j < SharedData.deviceCode.length());
        }

        // SetupHelper runs while deviceCode still holds only the random part; the prefixed code
        // replaces it afterwards.
        SetupHelper.init();
        SetupHelper.load();
        SetupHelper.save();
        SharedData.deviceCode = str;
    }

    private void drawMessage(Graphics graphics, String message) {
        graphics.setColor(16777215);
        graphics.fillRect(0, SharedData.contentTop, getWidth(), getHeight());
        graphics.setColor(13884671);
        graphics.fillRect((getWidth() - font.stringWidth(message)) / 2, getHeight() / 2, font.stringWidth(message), font.getHeight());
        graphics.setColor(255);
        graphics.drawRect((getWidth() - font.stringWidth(message)) / 2, getHeight() / 2, font.stringWidth(message), font.getHeight());
        graphics.setColor(255);
        graphics.drawString(message, (getWidth() - font.stringWidth(message)) / 2, getHeight() / 2, 20);
    }

    // Identifies the handset maker from the platform name or vendor classes.
    private static int platformId() {
        // A missing platform property makes indexOf throw, which is caught so the class probes
        // still run. Codes 1 and 2 come from the property, 3 to 6 from class probes, and 7 when
        // nothing matches.
        try {
            String str = System.getProperty("microedition.platform");

            if (str.indexOf("Nokia") != -1)
                return 1;

            if (str.indexOf("SonyEricsson") != -1)
                return 2;
        } catch (Throwable e) {
        }

        try {
            Class.forName("com.samsung.util.Vibration");
            return 3;
        } catch (Throwable e) {
            try {
                Class.forName("com.motorola.multimedia.Vibrator");
                return 4;
            } catch (Throwable e1) {
                try {
                    Class.forName("com.motorola.graphics.j3d.Effect3D");
                    return 4;
                } catch (Throwable e2) {
                    try {
                        Class.forName("com.motorola.multimedia.Lighting");
                        return 4;
                    } catch (Throwable e3) {
                        try {
                            Class.forName("com.motorola.multimedia.FunLight");
                            return 4;
                        } catch (Throwable e4) {
                            try {
                                Class.forName("com.siemens.mp.io.File");
                                return 5;
                            } catch (Throwable e5) {
                                try {
                                    Class.forName("mmpp.media.MediaPlayer");
                                    return 6;
                                } catch (Throwable e6) {
                                    try {
                                        Class.forName("mmpp.phone.Phone");
                                        return 6;
                                    } catch (Throwable e7) {
                                        try {
                                            Class.forName("mmpp.lang.MathFP");
                                            return 6;
                                        } catch (Throwable e8) {
                                            try {
                                                Class.forName("mmpp.media.BackLight");
                                                return 6;
                                            } catch (Throwable e9) {
                                                return 7;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void selectCell(Graphics graphics, int left, int top, int rowHeight, int columnWidth) {
        row = 1;

        int hitColumn = 0;
        boolean searching = true;
        int hitRow = 0;

        // A row matches when touchY lies strictly above its bottom edge, a column when touchX is
        // at or left of its right edge. Only rows and columns 1 to 15 are tried. With no row hit,
        // hitRow and hitColumn stay 0 and keyIndex becomes -6.
        while (searching && row <= 15) {
            if (SharedData.touchY < top + rowHeight * row) {
                hitRow = row;
                col = 1;

                boolean scanning = true;

                while (scanning && col <= 15) {
                    if (SharedData.touchX <= left + columnWidth * col)
                        scanning = false;

                    col += 1;
                }

                // col has already stepped past the matching column, hence the minus one. With no
                // match it ends at 16, giving column 15.
                hitColumn = col - 1;
                searching = false;
            }

            row += 1;
        }

        // keyIndex assumes five keys per row whatever columnWidth is. With top 100, rowHeight 20
        // and touchY 135 the row is 2; with left 0, columnWidth 30 and touchX 70 the column is 3;
        // so keyIndex = 5*1+3-1 = 7.
        SharedData.keyIndex = 5 * (hitRow - 1) + hitColumn - 1;

        Graphics g = graphics;
        MathsCanvas2 s = this;

        // keyIndex is already updated when highlighting is off, but no key is acted on.
        if (!Highlight.isEnabled()) {
            drawPending = false;
            return;
        }

        // While drawPending is set, a touch goes to the plot or draw handler instead of being sent
        // as a key.
        if (drawPending) {
            s.drawScrollbar(g, hitColumn, hitRow);
            g.setFont(font);

            if (SharedData.plotting)
                s.handlePlotTouch(g);
            else
                s.handleDrawTouch(g);

            return;
        }

        s.drawScrollbar(g, hitColumn, hitRow);
        g.setFont(font);

        // Of the cells outside 0-3, 5-8 and 10-19, only 4 and 9 do anything: they send delete and
        // menu.
        if (((SharedData.keyIndex < 0) || (SharedData.keyIndex > 3)) && ((SharedData.keyIndex < 5) || (SharedData.keyIndex > 8)) && ((SharedData.keyIndex < 10) || (SharedData.keyIndex > 19))) {
            if (SharedData.keyIndex == 4) {
                s.pendingKey = keyCodes.deleteKeyCode;
                s.handleKey(g);
                s.startTimer();
            } else if (SharedData.keyIndex == 9) {
                s.pendingKey = keyCodes.menuKeyCode;
                s.toggleCaret(g);
                s.handleKey(g);
            }

            return;
        }

        if (SharedData.keyIndex == 2) {
            s.pendingKey = keyCodes.okKeyCode;
            s.handleKey(g);
            s.startTimer();
            return;
        }

        if (SharedData.keyIndex == 7) {
            s.pendingKey = keyCodes.softLeftKeyCode;
            s.handleKey(g);
            s.startTimer();
            return;
        }

        if (SharedData.keyIndex == 6) {
            s.pendingKey = keyCodes.softRightKeyCode;
            s.handleKey(g);
            s.startTimer();
            return;
        }

        if (SharedData.keyIndex == 8) {
            s.pendingKey = keyCodes.backKeyCode;
            s.handleKey(g);
            s.startTimer();
            return;
        }

        // The remaining cells in 0-19 insert a character instead of sending a key code.
        pendingChar = SharedData.keyChars[SharedData.keyIndex].charAt(0);

        if (s.cursorOn)
            s.toggleCaret(g);

        s.dragOffset = 0;
        SharedData.pendingInput = String.valueOf(pendingChar);
        s.paintLine(g);
        s.toggleCaret(g);
        s.redrawNeeded = false;
    }

    private void startTimer() {
        idleTicks = 0;

        // A cancelled java.util.Timer cannot take new tasks, so a fresh one is made each time.
        // Cancelling the old one keeps a single RepaintTask firing every 100 ms after a 100 ms
        // delay.
        if (timer != null)
            timer.cancel();

        timer = new Timer();
        timer.scheduleAtFixedRate(new RepaintTask(this), 100L, 100L);
    }

    private void stepPage(Graphics graphics) {
        // Page 0 is left unchanged. Each step back adds 2 to scrollOffset, and drawState drops to
        // 0 on reaching the first page.
        if (PagePainter.topLine - 1 < 0)
            return;

        PagePainter.topLine--;
        PagePainter.clearPage(graphics);
        PagePainter.drawPage(graphics, SharedData.contentTop, getHeight() - font.getHeight() - 5, PagePainter.itemLabels, PagePainter.topLine);
        scrollOffset += 2;
        drawState = PagePainter.topLine - 1 < 0 ? 0 : 1;
        scrollEnabled = 1;
        Painter.redraw(graphics);
    }

    final void paintText(Graphics graphics, boolean forceCursor)
    {
        graphics.setFont(font);
        firstPass = true;
        // find the start of the cursor's line
        int curIndex = SharedData.cursorIndex;
        // Backward scans stop at CR (13), which ends the previous line, or at '\t', which marks
        // the start of the buffer.
        if (SharedData.textBuffer[curIndex] != 13) {
            do {
                if (SharedData.textBuffer[curIndex] == '\t')
                    break;
                curIndex--;
            } while (SharedData.textBuffer[curIndex] != 13);
        }
        curIndex++;
        if (SharedData.textBuffer[curIndex] != altMarker.charAt(0)) {
            do {
                // Forward scans also stop at a CR or at the '\f' that ends the text.
                if (SharedData.textBuffer[curIndex] == 13 || SharedData.textBuffer[curIndex] == '\f')
                    break;
                curIndex++;
            } while (SharedData.textBuffer[curIndex] != altMarker.charAt(0));
        }
        // Only a line holding the altMarker character before its CR or the '\f' end marker gets
        // processed. Otherwise the method returns with only the font set.
        if (SharedData.textBuffer[curIndex] == altMarker.charAt(0)) {
            lineEnd = curIndex;
            int trimIndex = lineEnd;
            trimIndex--;
            if (SharedData.textBuffer[trimIndex] == spaceChar) {
                do
                    trimIndex--;
                while (SharedData.textBuffer[trimIndex] == spaceChar);
            }
            // lineEnd becomes the last non-space character before the marker. For "12" plus two
            // spaces and then the marker, it is the index of '2'.
            lineEnd = trimIndex;
            trimIndex = SharedData.cursorIndex;
            if (SharedData.textBuffer[trimIndex] != 13) {
                do {
                    if (SharedData.textBuffer[trimIndex] == '\t')
                        break;
                    trimIndex--;
                } while (SharedData.textBuffer[trimIndex] != 13);
            }
            trimIndex++;
            if (trimIndex <= lineEnd) {
                do {
                    if (SharedData.textBuffer[trimIndex] == 13 || SharedData.textBuffer[trimIndex] == '\f')
                        break;
                    trimIndex++;
                } while (trimIndex <= lineEnd);
            }
            trimIndex--;
            // The two indexes match only when the cursor's line runs on to lineEnd without a
            // break, so the marker is on the cursor's line.
            if (trimIndex == lineEnd) {
                copyLine(lineEnd);
                trimIndex = lineEnd;
                if (SharedData.textBuffer[trimIndex] != 13) {
                    do {
                        if (SharedData.textBuffer[trimIndex] == '\t')
                            break;
                        trimIndex--;
                    } while (SharedData.textBuffer[trimIndex] != 13);
                }
                trimIndex++;
            } else {
                trimIndex = 0;
            }
            // The cursor may not sit past the trimmed end. It is clamped there, and cursorX is
            // rebuilt from textStartX by summing the character widths.
            if (SharedData.cursorIndex > lineEnd) {
                SharedData.cursorIndex = lineEnd;
                SharedData.cursorX = SharedData.textStartX;
                if (trimIndex <= lineEnd) {
                    do {
                        SharedData.cursorX += font.charWidth(SharedData.textBuffer[trimIndex]);
                        trimIndex++;
                    } while (trimIndex <= lineEnd);
                }
            } else if (firstPass) {
                firstPass = false;
            } else {
                // remove the character before the cursor
                SharedData.cursorIndex--;
                int writePtr = 0;
                if (writePtr <= SharedData.cursorIndex) {
                    do {
                        SharedData.clipboard[writePtr] = SharedData.textBuffer[writePtr];
                        writePtr++;
                    } while (writePtr <= SharedData.cursorIndex);
                }
                writePtr++;
                if (SharedData.textBuffer[writePtr] != '\f') {
                    do {
                        SharedData.clipboard[writePtr - 1] = SharedData.textBuffer[writePtr];
                        writePtr++;
                    } while (SharedData.textBuffer[writePtr] != '\f');
                }
                SharedData.clipboard[writePtr - 1] = '\f';
                writePtr = 0;
                if (SharedData.clipboard[writePtr] != '\f') {
                    do {
                        SharedData.textBuffer[writePtr] = SharedData.clipboard[writePtr];
                        writePtr++;
                    } while (SharedData.clipboard[writePtr] != '\f');
                }
                SharedData.textBuffer[writePtr] = '\f';
            }
            int lineIndex = SharedData.cursorIndex;
            if (SharedData.textBuffer[lineIndex] != 13) {
                do {
                    if (SharedData.textBuffer[lineIndex] == '\t')
                        break;
                    lineIndex--;
                } while (SharedData.textBuffer[lineIndex] != 13);
            }
            lineIndex++;
            int offsetX = SharedData.textStartX;
            // shift the line left until the cursor fits on the screen
            boolean moreLoops = true;
            // Each pass re-measures from the line start at the new offset. The loop stops once the
            // character at the cursor ends within getWidth(), leaving drawX just right of the
            // cursor.
            while (moreLoops) {
                int charIndex = lineIndex;
                drawX = offsetX;
                moreLoops = false;
                while (charIndex <= SharedData.cursorIndex) {
                    drawX += font.charWidth(SharedData.textBuffer[charIndex]);
                    if (drawX > getWidth()) {
                        offsetX -= scrollStep;
                        moreLoops = true;
                        break;
                    }
                    charIndex++;
                }
            }
            SharedData.cursorX = drawX;
            // lastDrawX holds the offset of the last full paint. A change means every visible line
            // has moved sideways.
            if (SharedData.lastDrawX != offsetX) {
                // horizontal offset changed: redraw the whole text area
                SharedData.lastDrawX = offsetX;
                drawIndex = SharedData.cursorIndex;
                drawY = SharedData.cursorY;
                graphics.setColor(0xffffff);
                // The cleared width stops short of the ArrowD image, so that column is left
                // untouched.
                graphics.fillRect(0, SharedData.topLimit, SharedData.expressionString - TextInputMIDlet.ArrowD.getWidth(), SharedData.bottomLimit - SharedData.topLimit);
                // walk back to the first visible line
                while (drawY >= SharedData.topLimit && SharedData.textBuffer[drawIndex] != '\t') {
                    if (SharedData.textBuffer[drawIndex] != 13) {
                        do {
                            if (SharedData.textBuffer[drawIndex] == '\t')
                                break;
                            drawIndex--;
                        } while (SharedData.textBuffer[drawIndex] != 13);
                    }
                    drawY -= font.getHeight();
                    if (SharedData.textBuffer[drawIndex] == '\t')
                        break;
                    drawIndex--;
                }
                if (SharedData.textBuffer[drawIndex] == '\t')
                    drawIndex++;
                else {
                    // The walk-back loop leaves drawIndex one before the CR that opens the first
                    // visible line, so adding 2 lands on that line's first character. At the '\t'
                    // start marker a single step is enough.
                    drawIndex += 2;
                }
                drawY = SharedData.topLimit;
                // Painting stops at the '\f' end of text or below bottomLimit.
                while (drawY <= SharedData.bottomLimit && SharedData.textBuffer[drawIndex] != '\f') {
                    drawX = SharedData.lastDrawX;
                    while (SharedData.textBuffer[drawIndex] != 13 && SharedData.textBuffer[drawIndex] != '\f') {
                        pickLineColor(graphics, drawIndex);
                        // Anchor 20 is TOP|LEFT, so drawY is the top edge of the row.
                        graphics.drawChar(SharedData.textBuffer[drawIndex], drawX, drawY, 20);
                        drawX += font.charWidth(SharedData.textBuffer[drawIndex]);
                        drawIndex++;
                    }
                    if (SharedData.textBuffer[drawIndex] == '\f')
                        break;
                    drawIndex++;
                    drawY += font.getHeight();
                }
            } else {
                // same offset: redraw only the cursor's line
                graphics.setColor(0xffffff);
                graphics.fillRect(0, SharedData.cursorY, SharedData.expressionString - TextInputMIDlet.ArrowD.getWidth(), font.getHeight());
                drawX = SharedData.lastDrawX;
                drawIndex = lineIndex;
                while (SharedData.textBuffer[drawIndex] != 13 && SharedData.textBuffer[drawIndex] != '\f') {
                    pickLineColor(graphics, drawIndex);
                    graphics.drawChar(SharedData.textBuffer[drawIndex], drawX, SharedData.cursorY, 20);
                    drawX += font.charWidth(SharedData.textBuffer[drawIndex]);
                    drawIndex++;
                }
            }
            return;
        } else {
            return;
        }
    }

   /**
    * Sets textY below the header (header font height plus 6 pixels, so 16 gives 22) and resets
    * originY to 0. The body font is put back so later width measurements use it.
    */
   private void initLayout(Graphics graphics) {
      graphics.setFont(SharedData.keypadFont);
      this.textY = graphics.getFont().getHeight() + 2 + 4;
      SharedData.topY = 0;
      graphics.setFont(font);
   }

   /**
    * Draws the equation header "a0x^n+...+a(n-1)x+an=0"; with columnCount3 = 3 it reads
    * "a0x^3+a1x^2+a2x+a3=0". cursorPos2 counts the exponent down and is left at 0. If columnCount3
    * is 0 or less, only "a<n>=0" is drawn.
    */
   private void drawPolynomial(Graphics graphics) {
      cursorPos2 = columnCount3;
      this.textX = 0;
      this.textY = SharedData.topY;
      graphics.setColor(0);
      int remaining;
      if((remaining = cursorPos2) > 0) {
         do {
            this.index = columnCount3 - remaining;
            String coefficient = (new StringBuffer()).append("a").append(Integer.toString(this.index)).toString();
            graphics.drawString(coefficient, this.textX, this.textY, 20);
            this.textX += font.stringWidth(coefficient);
            String power;
            // The linear term is written without an exponent.
            if(cursorPos2 == 1) {
               power = "x+";
            } else {
               power = (new StringBuffer()).append("x^").append(Integer.toString(cursorPos2)).append('+').toString();
            }

            graphics.drawString(power, this.textX, this.textY, 20);
            this.textX += font.stringWidth(power);
            remaining = --cursorPos2;
         } while(remaining > 0);
      }

      String constant = (new StringBuffer()).append("a").append(Integer.toString(columnCount3)).toString();
      graphics.drawString(constant, this.textX, this.textY, 20);
      this.textX += font.stringWidth(constant);
      graphics.drawString("=0", this.textX, this.textY, 20);
   }

   // Lines in the text buffer end with 13, the whole text ends with 12.
   private void drawTextLines(Graphics graphics) {
      // Sets lineIndex so that lineStartX gives the x offset of the first drawn line.
      this.computeLineOffsets();
      this.cellFound = true;
      graphics.setFont(font);
      graphics.setColor(0);
      this.index = this.startIndex;
      this.row = 0;
      this.textX = SharedData.lineStartX[this.lineIndex];

      while(this.cellFound) {
         while(true) {
            if(SharedData.textBuffer[this.index] != 13) {
               while(SharedData.textBuffer[this.index] != 12) {
                  // Characters left of the input field are measured but not drawn, so a line
                  // shifted left by lineStartX stays clipped to the field.
                  if(this.textX >= SharedData.inputLeft) {
                     graphics.drawChar(SharedData.textBuffer[this.index], this.textX, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 20);
                  }

                  this.textX += font.charWidth(SharedData.textBuffer[this.index]);
                  ++this.index;
                  if(SharedData.textBuffer[this.index] == 13) {
                     break;
                  }
               }
            }

            // Here the character is 13 (next line) or 12 (end of text). Drawing stops once the
            // next row's top falls below inputBottom.
            if(SharedData.textBuffer[this.index] != 12) {
               ++this.index;
               ++this.row;
               if(SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap) > SharedData.bottomLimit) {
                  this.cellFound = false;
               }

               ++this.lineIndex;
               this.textX = SharedData.lineStartX[this.lineIndex];
               break;
            }

            this.cellFound = false;
            if(!this.cellFound) {
               return;
            }
         }
      }

   }

   private void drawHighlightedLines(Graphics graphics) {
      this.computeLineOffsets();
      this.cellFound = true;
      graphics.setFont(font);
      graphics.setColor(0);
      this.index = this.startIndex;
      this.row = 0;
      this.textX = SharedData.lineStartX[this.lineIndex];

      while(this.cellFound) {
         while(true) {
            if(SharedData.textBuffer[this.index] != 13) {
               while(SharedData.textBuffer[this.index] != 12) {
                  if(this.textX >= SharedData.inputLeft) {
                     graphics.drawChar(SharedData.textBuffer[this.index], this.textX, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 20);
                  }

                  this.textX += font.charWidth(SharedData.textBuffer[this.index]);
                  ++this.index;
                  if(SharedData.textBuffer[this.index] == 13) {
                     break;
                  }
               }
            }

            if(SharedData.textBuffer[this.index] != 12) {
               ++this.index;
               ++this.row;
               if(SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap) > SharedData.bottomLimit) {
                  this.cellFound = false;
               } else if(SharedData.topY + (this.row + 1) * (font.getHeight() + SharedData.lineGap) > SharedData.bottomLimit) {
                  // the last visible row gets the input field background
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), this.getWidth(), font.getHeight());
               }

               ++this.lineIndex;
               this.textX = SharedData.lineStartX[this.lineIndex];
               break;
            }

            this.cellFound = false;
            if(!this.cellFound) {
               return;
            }
         }
      }

   }

   // Counts the lines before the one that holds startIndex.
   private void computeLineOffsets() {
      this.cellFound = true;
      this.lineIndex = -1;
      int scan = 0;

      while(this.cellFound) {
         while(true) {
            // Both tab (9) and 13 count as separators here, while the draw loops only break rows
            // at 13.
            if(SharedData.textBuffer[scan] != 9) {
               while(SharedData.textBuffer[scan] != 13 && SharedData.textBuffer[scan] != 12) {
                  ++scan;
                  if(SharedData.textBuffer[scan] == 9) {
                     break;
                  }
               }
            }

            if(SharedData.textBuffer[scan] != 9 && SharedData.textBuffer[scan] != 13) {
               this.cellFound = false;
               break;
            }

            ++scan;
            ++this.lineIndex;
            // The search ends when startIndex sits on a separator or right after it. If none
            // matches, the scan stops at 12 with lineIndex one less than the number of separators
            // passed.
            if(this.startIndex != scan && this.startIndex != scan - 1) {
               break;
            }

            this.cellFound = false;
            if(!this.cellFound) {
               return;
            }
         }
      }

   }

   /**
    * Paints the whole screen on a white background, then the layout for polynomialMode,
    * highlightMode or graphMode, checked in that order; with none of them set only the frame is
    * drawn.
    */
   private void paintContent(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      if(SharedData.polynomialMode) {
         this.initLayout(graphics);
         graphics.setFont(SharedData.keypadFont);
         graphics.setColor(16777215);
         graphics.setFont(font);
         this.drawPolynomial(graphics);
         SharedData.topY += font.getHeight() + SharedData.lineGap;
         // Input fields start after the label width, measured on "a1= ".
         SharedData.inputLeft = font.stringWidth("a1= ");
         Graphics rowGraphics = graphics;
         MathsCanvas2 canvas = this;
         this.index = 0;
         if(this.index <= columnCount3) {
            // One label and field per coefficient a0 to a<columnCount3>, stopping at the first row
            // that would reach inputBottom.
            while(SharedData.topY + this.index * (font.getHeight() + SharedData.lineGap) < SharedData.bottomLimit) {
               rowGraphics.setColor(0);
               rowGraphics.drawString((new StringBuffer()).append("a").append(Integer.toString(this.index)).append("= ").toString(), 0, SharedData.topY + this.index * (font.getHeight() + SharedData.lineGap), 20);
               rowGraphics.setColor(SharedData.fieldColor);
               rowGraphics.fillRect(SharedData.inputLeft, SharedData.topY + this.index * (font.getHeight() + SharedData.lineGap), canvas.getWidth(), font.getHeight());
               ++this.index;
               if(this.index > columnCount3) {
                  break;
               }
            }
         }

         this.index = 0;
         // Copies the source text into the working buffer. An empty source (12 first) gives an
         // empty text.
         if(SharedData.savedText[this.index] != 12) {
            do {
               SharedData.textBuffer[this.index] = SharedData.savedText[this.index];
               ++this.index;
            } while(SharedData.savedText[this.index] != 12);
         }

         // Written even for empty text, since every scan in this class stops only at 12.
         SharedData.textBuffer[this.index] = '\f';
         this.drawTextLines(graphics);
         // The keypad top sits five header rows, four keypad row offsets and one body line above
         // the bottom. Height 320, header 16, offset 3 and body 12 give 320 - 80 - 12 - 12 = 216.
         SharedData.keypadTop = this.getHeight() - 5 * SharedData.keypadFont.getHeight() - (SharedData.keypadGap << 2) - font.getHeight();
         this.paintFrame(graphics);
      } else if(SharedData.highlightMode) {
         this.initLayout(graphics);
         graphics.setFont(SharedData.keypadFont);
         graphics.setColor(16777215);
         graphics.setFont(font);
         SharedData.inputLeft = 10;
         this.index = 0;
         if(SharedData.savedText[this.index] != 12) {
            do {
               SharedData.textBuffer[this.index] = SharedData.savedText[this.index];
               ++this.index;
            } while(SharedData.savedText[this.index] != 12);
         }

         SharedData.textBuffer[this.index] = '\f';
         this.drawSelectedLine(graphics);
      } else if(SharedData.graphMode) {
         graphics.setColor(8231907);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         // Without interval or range input, graph mode shows only the frame unless rootMode is
         // set.
         if(!intervalMode && !plotMode) {
            if(!rootMode) {
               SharedData.keypadTop = this.getHeight() - 5 * SharedData.keypadFont.getHeight() - font.getHeight();
               this.paintFrame(graphics);
            } else {
               this.initLayout(graphics);
               graphics.setFont(SharedData.keypadFont);
               graphics.setColor(16777215);
               graphics.setFont(font);
               SharedData.inputLeft = font.stringWidth("f(x)=") + 3;
               graphics.setColor(0);
               this.headerY = SharedData.topY;
               graphics.drawString("f(x)=0", 3, this.headerY, 20);
               this.headerX = 3 + font.stringWidth("f(x)=0, ");
               graphics.drawString("x1<x<x2", this.headerX, this.headerY, 20);
               graphics.setColor(255);
               graphics.drawString("x=?", this.headerX + font.stringWidth("x1<x<x2, "), this.headerY, 20);
               SharedData.topY += font.getHeight();
               graphics.setColor(0);
               graphics.drawString("x1  =", 3, SharedData.topY, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("x2  =", 3, SharedData.topY + font.getHeight() + SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY + font.getHeight() + SharedData.lineGap, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("f(x)=", 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
               this.layoutScreen(graphics);
               this.index = 0;
               if(SharedData.savedText[this.index] != 12) {
                  do {
                     SharedData.textBuffer[this.index] = SharedData.savedText[this.index];
                     ++this.index;
                  } while(SharedData.savedText[this.index] != 12);
               }

               SharedData.textBuffer[this.index] = '\f';
               this.drawTextLines(graphics);
               GraphPainter.paint(graphics, SharedData.graphEntries[selectedIndex]);
            }
         } else {
            // In fullRangeMode the rows start at the top with no header.
            if(SharedData.fullRangeMode) {
               SharedData.topY = 0;
            } else {
               this.initLayout(graphics);
            }

            graphics.setFont(SharedData.keypadFont);
            graphics.setColor(16777215);
            graphics.setFont(font);
            if(plotMode) {
               SharedData.inputLeft = font.stringWidth("maxX= ");
               this.index = 0;
               // altMode picks the second label in each cellText row.
               if(this.altMode) {
                  this.index = 1;
               }

               graphics.setColor(0);
               graphics.drawString(SharedData.cellText[0][this.index], 3, SharedData.topY, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString(SharedData.cellText[1][this.index], 3, SharedData.topY + font.getHeight() + SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY + font.getHeight() + SharedData.lineGap, this.getWidth(), font.getHeight());
               // fullRangeMode shows labels 0 to 4; otherwise labels 0, 1 and 5 are shown.
               if(SharedData.fullRangeMode) {
                  graphics.setColor(0);
                  graphics.drawString(SharedData.cellText[2][this.index], 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
                  graphics.setColor(0);
                  graphics.drawString(SharedData.cellText[3][this.index], 3, SharedData.topY + 3 * font.getHeight() + 3 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.topY + 3 * font.getHeight() + 3 * SharedData.lineGap, this.getWidth(), font.getHeight());
                  graphics.setColor(0);
                  graphics.drawString(SharedData.cellText[4][this.index], 3, SharedData.topY + 4 * font.getHeight() + 4 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.topY + 4 * font.getHeight() + 4 * SharedData.lineGap, this.getWidth(), font.getHeight());
               } else {
                  graphics.setColor(0);
                  graphics.drawString(SharedData.cellText[5][this.index], 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
                  graphics.setColor(SharedData.fieldColor);
                  graphics.fillRect(SharedData.inputLeft, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
               }
            } else {
               SharedData.inputLeft = font.stringWidth("f(x)=") + 3;
               graphics.setColor(0);
               graphics.drawString("x1  =", 3, SharedData.topY, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("x2  =", 3, SharedData.topY + font.getHeight() + SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY + font.getHeight() + SharedData.lineGap, this.getWidth(), font.getHeight());
               graphics.setColor(0);
               graphics.drawString("f(x)=", 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, 20);
               graphics.setColor(SharedData.fieldColor);
               graphics.fillRect(SharedData.inputLeft, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.lineGap, this.getWidth(), font.getHeight());
            }

            this.layoutScreen(graphics);
            // In fullRangeMode textChars is drawn as it stands, without copying from sourceChars.
            if(!SharedData.fullRangeMode) {
               this.index = 0;
               if(SharedData.savedText[this.index] != 12) {
                  do {
                     SharedData.textBuffer[this.index] = SharedData.savedText[this.index];
                     ++this.index;
                  } while(SharedData.savedText[this.index] != 12);
               }

               SharedData.textBuffer[this.index] = '\f';
            }

            this.drawTextLines(graphics);
            GraphPainter.paint(graphics, SharedData.graphEntries[selectedIndex]);
         }
      } else {
         SharedData.keypadTop = this.getHeight() - 5 * SharedData.keypadFont.getHeight() - font.getHeight();
         this.paintFrame(graphics);
      }

   }

   /**
    * Draws the lines from startIndex onward with a highlight behind editable characters, then the
    * frame. startIndex must be at least 1, since each character's predecessor is read; the
    * lookahead one character on stays inside the text because 12 always follows it.
    */
   private void drawSelectedLine(Graphics graphics) {
      this.cellFound = true;
      this.index = this.startIndex;
      int lineCounter = -1;
      int scan = 0;
      int line;

      // find the line that holds startIndex
      scanLines:
      while(true) {
         boolean scanning;
         if(!(scanning = this.cellFound)) {
            line = lineCounter;
            break;
         }

         while(true) {
            if(SharedData.textBuffer[scan] != 9) {
               while(SharedData.textBuffer[scan] != 13 && SharedData.textBuffer[scan] != 12) {
                  ++scan;
                  if(SharedData.textBuffer[scan] == 9) {
                     break;
                  }
               }
            }

            if(SharedData.textBuffer[scan] != 9 && SharedData.textBuffer[scan] != 13) {
               this.cellFound = false;
               continue scanLines;
            }

            ++scan;
            ++lineCounter;
            int start;
            // The line is found when startIndex is the position just after a separator. If none
            // matches, line ends one less than the number of separators passed.
            if(scan == (start = this.startIndex)) {
               scan = start;
               this.cellFound = false;
               continue scanLines;
            }

            if(!scanning) {
               line = lineCounter;
               break;
            }
         }

         break;
      }

      this.cellFound = true;
      this.textX = SharedData.lineStartX[line];
      this.row = 0;
      graphics.setColor(15790080);
      // The left margin of every drawn row gets a highlight box two spaces wide.
      graphics.fillRect(0, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());

      drawLines:
      while(this.cellFound) {
         while(true) {
            if(SharedData.textBuffer[this.index] != 13) {
               while(SharedData.textBuffer[this.index] != 12) {
                  // Characters other than 'x', '=' and spaceChar, and not right after 'x', get
                  // their own box. Otherwise a box is drawn before a following 'x', or after '='
                  // when the line ends there.
                  if(SharedData.textBuffer[this.index] != 120 && SharedData.textBuffer[this.index] != 61 && SharedData.textBuffer[this.index] != spaceChar && SharedData.textBuffer[this.index - 1] != 120) {
                     graphics.setColor(15790080);
                     graphics.fillRect(this.textX, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), font.charWidth(SharedData.textBuffer[this.index]), font.getHeight());
                  } else if(SharedData.textBuffer[this.index + 1] == 120) {
                     graphics.setColor(15790080);
                     graphics.fillRect(this.textX - font.charWidth(' '), SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
                  } else if(SharedData.textBuffer[this.index + 1] == 13 || SharedData.textBuffer[this.index + 1] == 12) {
                     graphics.setColor(15790080);
                     graphics.fillRect(this.textX + font.charWidth('='), SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
                  }

                  graphics.setColor(0);
                  graphics.drawChar(SharedData.textBuffer[this.index], this.textX, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 20);
                  this.textX += font.charWidth(SharedData.textBuffer[this.index]);
                  ++this.index;
                  if(SharedData.textBuffer[this.index] == 13) {
                     break;
                  }
               }
            }

            graphics.setColor(15790080);
            graphics.fillRect(0, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
            if(SharedData.textBuffer[this.index] == 12) {
               this.cellFound = false;
               continue drawLines;
            }

            ++this.index;
            ++this.row;
            ++line;
            // Rows stop four body lines above the canvas bottom, not at inputBottom.
            if(SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap) > this.getHeight() - 4 * font.getHeight()) {
               this.cellFound = false;
               if(this.cellFound) {
                  continue;
               }

               break;
            }

            this.textX = SharedData.lineStartX[line];
            graphics.setColor(15790080);
            graphics.fillRect(0, SharedData.topY + this.row * (font.getHeight() + SharedData.lineGap), 2 * font.charWidth(' '), font.getHeight());
            continue drawLines;
         }

         break;
      }

      SharedData.keypadTop = this.getHeight() - 5 * SharedData.keypadFont.getHeight() - (SharedData.keypadGap << 2) - font.getHeight();
      this.paintFrame(graphics);
   }

   /**
    * Sizes the keypad as five keys across the clip width and six rows over the plot height, so a
    * width of 240 gives 48-pixel keys. Focus and scroll go back to the first key. keypadReady is
    * set and busy cleared only after the cursor and header are drawn.
    */
   private void layoutScreen(Graphics graphics) {
      this.clipWidth = graphics.getClipWidth();
      SharedData.padHeight = bottomY - SharedData.padTop;
      SharedData.keyWidth = this.clipWidth / 5;
      SharedData.keyHeight = SharedData.padHeight / 6;
      this.selectedColumn = 1;
      SharedData.keyFocus = 1;
      SharedData.padRows = 8;
      SharedData.gridColumns = 5;
      SharedData.keyScroll = 0;
      this.drawKeyPad(graphics);
      this.drawKeyPad(graphics);
      SharedData.keypadReady = true;
      busy = false;
   }

   /**
    * Repaints without pause until stopRequested or hasDerivative is set. If hasDerivative is
    * already true, no repaint happens. animationThread is cleared on exit in both cases.
    */
   public final void run() {
      if(!hasDerivative) {
         while(!this.stopRequested) {
            this.repaint();
            if(hasDerivative) {
               break;
            }
         }
      }

      animationThread = null;
   }

   private void drawMenuScreen(Graphics graphics) {
      graphics.setColor(16777215);
      graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
      Graphics menuGraphics = graphics;
      MathsCanvas2 canvas = this;
      // Unlike initLayout, originY starts below the header here rather than at 0.
      canvas.textY = menuGraphics.getFont().getHeight() + 2 + 4;
      SharedData.topY = canvas.textY;
      TextRenderer.drawText(menuGraphics, SharedData.menuTexts[selectedIndex], "", 0);
      this.drawHint(graphics);
   }

   /**
    * Fills done/total of the bar inside a 1-pixel outline. The percentage is truncated first: done
    * 1, total 3 and barWidth 238 give 33 * 200 / 100 = 66 pixels. total must not be 0.
    */
   static void drawProgressBar(Graphics graphics, int done, int total, int y) {
      graphics.setColor(16777215);
      graphics.fillRect(16, y - 3, SharedData.barWidth, 25);
      graphics.setColor(255);
      graphics.drawRect(18, y - 1, SharedData.barWidth - 38, 20);
      graphics.setColor(13884671);
      graphics.fillRect(19, y, done * 100 / total * (SharedData.barWidth - 38) / 100, 19);
   }

   private void launchSelection() {
      SharedData.fieldColor = 15790080;
      // the main screen shows two entries per row
      this.index = (KeyLayout.selectedRow << 1) + this.selectedColumn;
      busy2 = false;
      // Positions past the last main screen image do nothing.
      if(this.index >= TextInputMIDlet.MainScreenImages.length) {
         return;
      }

      drawn = true;
      this.repaint();
      this.firstFrame = false;
      KeyLayout.selectedItem = this.index;
      this.resetFlags();
      MathsCanvas mathsCanvas;
      switch(this.index) {
         case 0:
            this.actionPending = true;
            gridRequested = true;
            break;
         case 1:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, false, true, false);
            break;
         case 2:
            this.actionPending = true;
            SharedData.lineGap = 2;
            // Several entries start at 1; drawSelectedLine reads the character before startIndex.
            this.startIndex = 1;
            statusRequested = true;
            break;
         case 3:
            this.actionPending = true;
            SharedData.lineGap = 2;
            this.startIndex = 1;
            headerRequested = true;
            break;
         case 4:
            this.actionPending = true;
            promptRequested = true;
            break;
         case 5:
            (mathsCanvas = new MathsCanvas(midlet, this)).editMode = true;
            mathsCanvas.activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, false, true, false);
            break;
         case 6:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, false, false, true);
            break;
         case 7:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(false, false, true, false, false);
            break;
         case 8:
            SharedData.lineGap = 2;
            this.actionPending = true;
            this.startIndex = 1;
            this.numeric = true;
            break;
         case 9:
            this.actionPending = true;
            SharedData.lineGap = 2;
            this.startIndex = 1;
            this.numeric = true;
            SharedData.fullRangeMode = true;
            break;
         case 10:
            DialogLauncher.open(midlet, this);
            break;
         case 11:
            this.actionPending = true;
            labelRequested = true;
            break;
         case 12:
            (mathsCanvas = new MathsCanvas(midlet, this)).activeRow = this.selectedColumn;
            mathsCanvas.enabled = true;
            SharedData.keypadReady = false;
            mathsCanvas.setRedrawFlags(true, false, false, false, false);
            break;
         case 13:
            // The editor starts with one separator and the terminator, with the cursor at the
            // start.
            SharedData.textBuffer[0] = '\t';
            SharedData.textBuffer[1] = '\f';
            SharedData.cursorIndex = 0;
            hasError = true;
            new EditorCanvas(this, midlet);
            break;
         case 14:
            this.actionPending = true;
            SharedData.lineGap = 2;
            this.startIndex = 1;
            this.numeric = true;
            SharedData.fullRangeMode = true;
            this.altMode = true;
            break;
         case 15:
            new ConverterScreen(this, midlet);
            break;
         case 16:
            new DerivativeCanvas(this, midlet);
            break;
         case 17:
            new PlotCanvas(this, midlet);
            break;
         case 18:
            new TriangleCanvas(this, midlet);
            break;
         case 19:
            new MainCanvas2(this, midlet);
            break;
         case 20:
            new OdeSolverCanvas(this, midlet);
            break;
         case 21:
            new FourierCanvas(this, midlet);
      }

      this.repaint();
   }

   // Reads the number that starts at position 2 and ends with a newline.
   private static void parseInputValue() {
      index = 2;
      numberText = "";
      // A newline (10) must follow the digits. With none, the scan runs off the array; with no
      // digits, parseDouble throws NumberFormatException.
      if(inputChars[index] != 10) {
         do {
            numberText = (new StringBuffer()).append(numberText).append(inputChars[index]).toString();
            ++index;
         } while(inputChars[index] != 10);
      }

      // The raw text is overwritten once the offset is added: "3.5" with valueOffset 1 gives
      // "4.5".
      SharedData.resultText = numberText;
      SharedData.resultText = Double.toString(computedValue = Double.parseDouble(numberText) + SharedData.valueOffset);
      ModeSwitch.update();
      // fontSize takes the value truncated toward zero, so 12.9 becomes 12.
      fontSize = (int)computedValue;
   }

    /**
     * Flag order sets priority. For example, a pending fullRepaint or drawn step always wins over
     * plotting, so reordering these checks changes which screen appears.
     */
    public final void paint(Graphics graphics) {
        graphics.setFont(font);

        if (fullRepaint) {
            fullRepaint = false;
            handleKey(graphics);
            return;
        }

        if (drawn) {
            Graphics gfx = graphics;
            TextRenderer.drawText(graphics, SharedData.symbolChars[selectedIndex], "", 0);
            drawHourglass(gfx);
            drawn = false;
            return;
        }

        // In detail view an arrow request scrolls and ends the paint. Key handling and the cursor
        // run only when no arrow is pending.
        if (detailView) {
            if (arrowUpPending) {
                stepPage(graphics);
                return;
            }
            if (arrowDownPending) {
                scrollDown(graphics);
                return;
            }

            handleKey(graphics);

            if (!cursorOn) {
                toggleCaret(graphics);
            }
            return;
        }

        // A one-shot step: isDragging is cleared first, so only one of the arrow or grid updates
        // below happens per drag.
        if (isDragging) {
            isDragging = false;
            if (arrowUpPending) {
                graphics.drawImage(TextInputMIDlet.ArrowU, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                arrowUpPending = false;
            } else if (arrowDownPending) {
                graphics.drawImage(TextInputMIDlet.ArrowD, drawX, drawY, Graphics.TOP | Graphics.LEFT);
                arrowDownPending = false;
            } else if (pendingKey == keyCodes.menuKeyCode && busy || !SharedData.gridEnabled) {
                drawGrid = false;
                drawPending = false;
            }else if(drawGrid) {

                drawGrid = false;
                graphics.setColor(0x7D9BE3);

                if (drawPending) {
                    drawPending = false;
                    if (SharedData.keypadMode || SharedData.integrateMode) {
                        // The combined "R/D" unit is resolved to a single unit here, based on the
                        // current radianMode.
                        if(SharedData.angleUnit.equals("R/D")){
                            if(SharedData.radianMode){
                                SharedData.angleUnit = SharedData.primaryUnit;
                            }else{
                                SharedData.angleUnit = SharedData.secondaryUnit;
                            }
                        }

                        Highlight.drawBox(graphics,0, SharedData.contentTop, SharedData.keyHeight,SharedData.keyWidth);
                        Highlight.drawFrame( graphics,0, SharedData.contentTop, SharedData.keyHeight,SharedData.keyWidth);

                    }
                } else {
                    Highlight.drawBox(graphics,SharedData.highlightX, SharedData.highlightY, SharedData.highlightWidth,SharedData.highlightHeight);
                    Highlight.drawFrame( graphics,SharedData.highlightX, SharedData.highlightY, SharedData.highlightWidth,SharedData.highlightHeight);

                }
            }
            return;
        }

        if (redrawNeeded) {
            mainScreen = false;
            SharedData.blinkOn = false;

            Graphics gfx = graphics;
            MathsCanvas2 app = this;

            Graphics gfx2 = gfx;
            MathsCanvas2 app2 = this;

            // Entry screen layout in font-height rows below headerBottom: first label at +1, code
            // box at +2, second label at +4, input box at +5. With font height 12 and headerBottom
            // 20, the input box starts at y = 80.
            gfx2.setColor(0xFFFFFF); // white background
            gfx2.fillRect(0, 0, app2.getWidth(), app2.getHeight());
            SharedData.leftMargin = 2;
            gfx2.setColor(0xD3DCFF);
            gfx2.fillRect(0, 0, app2.getWidth(), SharedData.headerBottom - 2);
            gfx2.setFont(font);
            gfx2.setColor(0);
            gfx2.drawString(SharedData.titleTexts[selectedIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
            app2.redrawNeeded = false;
            SharedData.entryShown = true;
            gfx2.setColor(0);
            gfx2.drawString(SharedData.firstLabelTexts[selectedIndex], SharedData.leftMargin, SharedData.headerBottom + font.getHeight(), Graphics.TOP | Graphics.LEFT);
            gfx2.setColor(0xD3DCFF);
            gfx2.drawRect(SharedData.leftMargin, SharedData.headerBottom + (2 * font.getHeight()) - 1, app2.getWidth(), font.getHeight() + 1);
            gfx2.setColor(0);
            gfx2.drawString(SharedData.userCode, SharedData.leftMargin + 1, SharedData.headerBottom + (2 * font.getHeight()) - 1, Graphics.TOP | Graphics.LEFT);
            gfx2.drawString(SharedData.secondLabelTexts[selectedIndex], SharedData.leftMargin, SharedData.headerBottom + (4 * font.getHeight()), Graphics.TOP | Graphics.LEFT);
            gfx2.setColor(0xD3DCFF);
            gfx2.drawRect(SharedData.leftMargin, SharedData.headerBottom + (5 * font.getHeight()) - 1, app2.getWidth(), font.getHeight() + 1);
            // Keypad top is the height minus five keypad rows, four gaps (<< 2 is ×4) and one text
            // row. For example, 320 - 5×14 - 4×3 - 12 = 226.
            SharedData.keypadTop = app2.getHeight() - (5 * SharedData.keypadFont.getHeight()) - (SharedData.keypadGap << 2) - font.getHeight();
            paintFrame(gfx2);

            gfx.setColor(SharedData.fieldColor);
            SharedData.textStartX = SharedData.leftMargin + 2;
            SharedData.inputLineY = SharedData.headerBottom + (5 * font.getHeight());
            gfx.fillRect(SharedData.leftMargin + 1, SharedData.inputLineY, app.getWidth(), font.getHeight());
            SharedData.inputLength = 0;

            // Empty input. Slot 0 holds 9 and slot 1 holds 12, the value the line scan in the
            // result step stops at.
            SharedData.textBuffer[0] = 9;
            SharedData.textBuffer[1] = 12;
            // The typed key is drawn in the input box.
            SharedData.cursorX = SharedData.valueLeft = SharedData.lineScrollX[0] = SharedData.textStartX;
            SharedData.cursorY = SharedData.inputLineY;
            SharedData.cursorLine = 0;

            // Reset per-character positions and flags
            int index = 0;
            // Clears indices 0 to 198, so charPositions and cursorFlags must hold at least 199
            // entries.
            do {
                SharedData.charPositions[index] = SharedData.leftMargin;
                app.cursorFlags[index] = 0;
            } while (++index < 199);

            SharedData.cursorIndex = 0;
            app.firstFrame = false;
            return;
        }
        if (entryPending) {
            entryPending = false;
            SharedData.entrySymbol = "" + SharedData.symbolRows[1].charAt(0);
            showEntryScreen(graphics);
            return;
        }

        if (plotting) {
            if (plotMode) {
                Graphics gfx = graphics;
                MathsCanvas2 app = this;


                // 1) write the current x value into expressionBuf
                numberText = Double.toString(minValue + stepSize * currentIndex);
                // Double.toString can give exponent form, such as 1.0E-4, for small values. The
                // layout below must read that form too.
                textLength = numberText.length();
                // expressionBuf needs room for textLength + 1 chars, because of the terminator
                // written next.
                numberText.getChars(0, textLength, expressionBuf, 0);
                expressionBuf[textLength] = 13;  // Carriage return

                // 2) now reload the layout from expressionBuf
                app.editor = new GraphPlotter(app);
                app.editor.layout();

                // 3) draw it
                app.renderExpression(gfx);
                // store the computed value for this sample
                if (currentIndex < graphWidth) {
                    graphValues[currentIndex] = computedValue;
                }
               if (!intervalMode) drawProgressBar(gfx, currentIndex, graphWidth, SharedData.screenHeight / 2);

                currentIndex++;

                // Ending the sampling hands off to the plotReady step on a later paint.
                if (currentIndex > graphWidth) {
                    // done with all x‐samples
                    hasDerivative = true;
                    plotting     = false;
                    plotReady     = true;

                }

                // Cancel ends sampling and sends the next paint to the clear step instead of the
                // plot.
                if (cancelRequested) {
                    plotting = false;
                    clearRequested = true;
                }
            }else{
                if (hasDerivative || cancelRequested) {
                    plotting = false;
                    if (cancelRequested) {
                        game1 = false;
                        animationThread = null;
                    } else {
                        game1 = true;
                    }
                } else if (finished) {
                    finished = false;
                    editor.drawNext(graphics, font);
                } else {
                    // graphMode serves as a read position in inputChars. The scan stops on 12
                    // (end) or 13 (end of line). At 13 the next line starts just after it and is
                    // drawn; at 12 all lines are done.
                    int pos = currentField;
                    if (SharedData.inputChars[pos] != 12) {
                        while (SharedData.inputChars[pos] != 13) {
                            ++currentField;
                            pos = currentField;
                            if (SharedData.inputChars[pos] == 12) {
                                break;
                            }
                        }
                    }

                    if (SharedData.inputChars[pos] == 13) {
                        currentField = pos + 1;
                        editor.drawNext(graphics, font);
                    } else {
                        hasDerivative = true;
                        plotting = false;
                        game1 = true;
                    }
                }
                // A cancel always wins here, even if the branch above set game1, and it drops the
                // animation thread.
                if (cancelRequested) {
                    plotting = false;
                    animationThread = null;
                    game1 = false;
                }
            }

            return;
        }
        if (plotReady) {
            ready = false;
            plotReady = false;
            graphBusy = true;
            mainScreen = false;
            plotting = false;

            // Keep only the samples that are numbers
            xCache = new double[graphWidth];
            counter = 0;
            int validCount = 0;
              if (counter < graphWidth) {
               do {
                    if (!Double.isNaN(graphValues[counter])) {
                        graphValues[validCount] = graphValues[counter];
                       xCache[validCount] = minValue + stepSize * counter;
                        validCount++;
                    }
                    counter++;
                } while (counter < graphWidth);
            }

            // Compact the arrays so only valid samples remain
            double[] temp = new double[validCount];
            counter = 0;
            if (counter < validCount) {
               do {
                    temp[counter] = graphValues[counter];
                    counter++;
                } while (counter < validCount);
            }
            graphValues = new double[validCount];
            counter = 0;
            if (counter < validCount) {
               do {
                    graphValues[counter] = temp[counter];
                    counter++;
                } while (counter < validCount);
            }
            counter = 0;
            if (counter < validCount) {
               do {
                    temp[counter] = xCache[counter];
                    counter++;
                } while (counter < validCount);
            }
            xCache = new double[validCount];
            counter = 0;
            if (counter < validCount) {
               do {
                    xCache[counter] = temp[counter];
                    counter++;
                } while (counter < validCount);
            }

            // Show the samples on a result canvas
            new GraphView();
            TextInputMIDlet owner = midlet;
            getWidth();

            TextInputMIDlet dlet        = owner;
            double[]        xs         = xCache;
            double[]        ys         = graphValues;

            double[] ds1 = xs;
            TextInputMIDlet dlet1 = dlet;

            // xs and ys are passed with equal lengths and matching indices.
            ResultCanvas t1 = new ResultCanvas(dlet1, ds1, ys);
            //    axis labels:
            t1.setLabel("time");
            t1.setUnit("s");
            t1.setLabel("y");
            // After this the result canvas is shown instead of this one.
            Display.getDisplay(dlet).setCurrent(t1);
            t1.repaint();

            return;
        }

        // Resets every result and cancel flag, then redraws the title screen.
        if (clearRequested) {
            plotting = false;
            ready = false;
            clearRequested = false;
            cancelRequested = false;
            mainScreen = false;
            drawTitle(graphics);
            return;
        }

        if (keyPending) {
            keyPending = false;
            handleTouch(graphics);
            return;
        }

        if (game1) {
            animationThread = null;
            plotting = false;
            game1 = false;
            // Without debugMode or busy2 the result step only shows the menu. No answer check
            // happens.
            if (!debugMode && !busy2) {
                busy = true;
                drawMenuScreen(graphics);
                updateDisplay(graphics);
                return;
            }

            parseXLine();
            SharedData.lastSymbol = "" + SharedData.symbolRows[1].charAt(0);

            if (skipEvaluation) {
                debugMode = false;
                restart();
                return;
            }

            parseInputValue();
            boolean proceed = false;

            if (busy2) {
                MathsCanvas2 app = this;
                if (Utils.selectionReady()) {
                    app.launchSelection();
                    proceed = true;
                }

                if (proceed) {
                    answerChecked = false;
                    return;
                }
            }

            Graphics gfx = graphics;
            MathsCanvas2 app = this;

            MathsCanvas2 app2 = this;
            Graphics gfx2 = gfx;

            try {
                // A target that is null or not an integer falls back to the device default.
                counter = Integer.parseInt(SharedData.targetText);
            } catch (NumberFormatException e) {
                counter = keyCodes.fallbackValue;
            }

            // With busy2 set, counter ends at 500 after 499 release calls, so the match below
            // compares against 500 rather than the target.
            if (busy2) {
                counter = 1;
                if (counter < 500) {
                    do {
                        MathsCanvas.release();
                        ++counter;
                    } while (counter < 500);
                }
            }

            // The cast truncates toward zero, so 4.9 matches 4 and -2.7 matches -2.
            if ((int) computedValue == counter) {
                MathsCanvas2 app3 = app2;
                app2.lastValue = counter;
                ModeSwitch.toggle();
                fullRedraw = true;
                SaveStore.saveExtended();
                app3.animating = true;
                ResultFormatter.update();
                app2.moveCursorDown(gfx2, font);
                SharedData.resultSymbol = "" + SharedData.symbolRows[1].charAt(0);
                if (FrameClock.isDue()) {
                    SetupHelper.run();
                }
                // Blocks this paint call until busyWait finishes.
                app2.busyWait();
            }

            // These clears run whether or not the value matched.
            ResourceGuard.clearResults();
            ResourceGuard.clearInput();
            ResourceGuard.clearState();

            debugMode = false;
            app2.restart();
            if (fullRedraw) {
                if ((int) Double.parseDouble(SharedData.answerText) != Integer.parseInt(SharedData.targetText)) {
                    counter = Integer.parseInt(SharedData.answerText);
                }
            }
            return;
        }

        // While locked, none of the steps below run and the cursor does not blink.
        if (SharedData.locked) return;

        if (numeric) {
            SharedData.radianMode = true;
            numeric = false;
            plotMode = true;
            typingActive = false;
            SharedData.integrateMode = true;
            drawFunctionForm(graphics);
            actionPending = false;
            return;
        }

        if (promptRequested) {
            promptRequested = false;
            SharedData.tableSetup = true;
            MathsCanvas2 app = this;
            SharedData.leftMargin = 0;
            graphics.setGrayScale(255);
            graphics.fillRect(0, 0, app.getWidth(), app.getHeight());
            graphics.setFont(SharedData.keypadFont);
            SharedData.headerBottom = 0;
            graphics.setFont(font);
            graphics.setColor(0);
            graphics.drawString(SharedData.promptTexts[selectedIndex], SharedData.leftMargin, SharedData.headerBottom,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(SharedData.fieldColor);
            SharedData.inputLineY = SharedData.headerBottom;
            // The input field starts right after the prompt text, and the margin moves with it.
            SharedData.leftMargin = SharedData.textStartX = SharedData.leftMargin + font.stringWidth(SharedData.promptTexts[selectedIndex]);
            graphics.fillRect(SharedData.textStartX, SharedData.inputLineY, app.getWidth(), font.getHeight());
            SharedData.tableSetup = true;
            clearInputLine();
            SharedData.inputLength = 0;
            app.headerTop = font.getHeight();
            SharedData.contentTop = app.headerTop + (2 * font.getHeight());
            SharedData.keypadTop = app.getHeight() - (5 * SharedData.keypadFont.getHeight())
                    - (SharedData.keypadGap << 2) - font.getHeight();
            paintFrame(graphics);
            graphics.setFont(font);
            actionPending = false;
            return;
        }

        if (headerRequested) {
            headerRequested = false;
            SharedData.radianMode = true;
            SharedData.integrateMode = true;
            rootMode = true;
            typingActive = false;
            drawRootForm(graphics);
            actionPending = false;
            return;
        }

        if (statusRequested) {
            SharedData.radianMode = true;
            statusRequested = false;
            SharedData.integrateMode = true;
            intervalMode = true;
            typingActive = false;
            drawIntervalForm(graphics);
            actionPending = false;
            return;
        }

        if (labelRequested) {
            codeText = SharedData.codeTexts[selectedIndex];
            titleText = SharedData.labelTexts[selectedIndex];
            MathsCanvas2 app = this;
            SharedData.leftMargin = 0;
            graphics.setGrayScale(255);
            graphics.fillRect(0, 0, app.getWidth(), app.getHeight());

            SharedData.headerBottom = 0;
            graphics.setFont(font);
            graphics.setColor(0);
            graphics.drawString(app.titleText, SharedData.leftMargin, SharedData.headerBottom, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(SharedData.fieldColor);
            SharedData.inputLineY = SharedData.headerBottom;
            SharedData.textStartX = SharedData.leftMargin + font.stringWidth(app.titleText);
            graphics.fillRect(SharedData.textStartX, SharedData.inputLineY, app.getWidth(), font.getHeight());
            SharedData.solverSetup = true;
            clearInputLine();
            SharedData.inputLength = 0;
            app.headerTop = font.getHeight();
            SharedData.contentTop = app.headerTop + (2 * font.getHeight());
            SharedData.keypadTop = app.getHeight() - (5 * SharedData.keypadFont.getHeight())
                    - (SharedData.keypadGap << 2) - font.getHeight();
            paintFrame(graphics);
            labelRequested = false;
            SharedData.solverSetup = true;
            actionPending = false;
            return;
        }

        // One-time setup. autoScroll2 guards the locale and data loading, and initialized guards
        // the menu build.
        if (firstFrame) {
            mainScreen = true;
            if (!initialized) {
                if (autoScroll2) {
                    // A set property must be at least two characters long, or an exception is
                    // thrown. For example, "de-DE" gives "de".
                    String part = System.getProperty(SharedData.localeProperty);
                    // No locale (some emulators): English.
                    part = part == null ? "" : part.substring(0, 2);
                    // A language with no match keeps index 0.
                    selectedIndex = 0;

                    if (part.equalsIgnoreCase(SharedData.languageCode1)) {
                        selectedIndex = 1;
                    } else if (part.equalsIgnoreCase(SharedData.languageCode2)) {
                        selectedIndex = 2;
                    } else if (part.equalsIgnoreCase(SharedData.languageCode3)) {
                        selectedIndex = 3;
                    } else if (part.equalsIgnoreCase(SharedData.languageCode4)) {
                        selectedIndex = 4;
                    } else if (part.equalsIgnoreCase(SharedData.languageCode5)) {
                        selectedIndex = 5;
                    }

                    PagePainter.selectedItem = 0;
                    PagePainter.topLine = 0;
                    autoScroll2 = false;

                    Asin.init();
                    SaveStore.load();
                    SaveStore.restore();

                    Integer.toString(selectedIndex);
                    MathsCanvas2 app = this;

                    // expressionBuf must hold the whole user code.
                    SharedData.userCode.getChars(0, SharedData.userCode.length(), expressionBuf, 0);

                    // codeText becomes the parsed code ×80 as text. opBuffer then gets '\t', the
                    // prefix and that text, closed by 13 and 12, so it needs textLength + 2 slots.
                    codeText = Integer.toString(GlyphWidthTable.textWidth(codeText = ExpressionParser.simplify(SharedData.userCode)) * 80);
                    String prefixed = new StringBuffer().append('\t').append(SharedData.inputPrefix).append(codeText).toString();
                    textLength = prefixed.length();
                    prefixed.getChars(0, textLength, opBuffer, 0);

                    opBuffer[textLength] = 13;
                    opBuffer[textLength + 1] = 12;

                    textLength = SharedData.initialInput.length();
                    SharedData.initialInput.getChars(0, textLength, SharedData.inputChars, 0);
                    // inputChars is closed with 12, the end value the line scan looks for.
                    SharedData.inputChars[textLength] = 12;

                    TextParser parser = new TextParser(app);
                    parser.parse();

                    // numberText is filled by parser.parse(). The base value is that number +
                    // code×45 + 40 + layoutBonus×10. For example, 2.0 + 3×45 + 40 + 1×10 = 187.
                    SharedData.baseValue = Double.parseDouble(numberText);
                    codeText = ExpressionParser.simplify(SharedData.userCode);
                    SharedData.baseValue = (SharedData.baseValue += (double) (GlyphWidthTable.textWidth(codeText) * 45));

                    keyCodes = new DeviceKeys();
                    ScreenSize.width = getWidth();
                    ScreenSize.height = getHeight();

                    SharedData.baseValue += 40;
                    SharedData.baseValue += (layoutBonus() * 10);

                    ResultFormatter.init();
                    ResultFormatter.prepare();

                    // The compare is case-sensitive and needs exactly "yes" or "no". Anything else
                    // shows the load error and returns. autoScroll2 is already false by then, so
                    // the next first-frame paint skips loading and builds the menu.
                    if (SharedData.hideKeypad.equals("yes") || SharedData.hideKeypad.equals("no")) {
                        if (SharedData.hideKeypad.equals("yes")) {
                            SharedData.keypadEnabled = false;
                            SharedData.keypadHidden = true;
                        } else {
                            SharedData.keypadEnabled = true;
                            SharedData.keypadHidden = false;
                        }
                    } else {
                        calcRunning = true;
                        showLoadError(graphics);
                        return;
                    }
                }


                // Fills 22 menu slots: five items from the first group, four from the second,
                // seven from the third, then four fixed entries. Slots 19 and 20 both use
                // pairedItemTexts.
                int p = selectedIndex;
                PagePainter.itemLabels[0] = SharedData.firstMenuGroup[p][0];
                PagePainter.itemLabels[1] = SharedData.firstMenuGroup[p][1];
                PagePainter.itemLabels[2] = SharedData.firstMenuGroup[p][2];
                PagePainter.itemLabels[3] = SharedData.firstMenuGroup[p][3];
                PagePainter.itemLabels[4] = SharedData.firstMenuGroup[p][4];
                PagePainter.itemLabels[5] = SharedData.secondMenuGroup[p][0];
                PagePainter.itemLabels[6] = SharedData.secondMenuGroup[p][1];
                PagePainter.itemLabels[7] = SharedData.secondMenuGroup[p][2];
                PagePainter.itemLabels[8] = SharedData.secondMenuGroup[p][3];
                PagePainter.itemLabels[9] = SharedData.thirdMenuGroup[p][0];
                PagePainter.itemLabels[10] = SharedData.thirdMenuGroup[p][1];
                PagePainter.itemLabels[11] = SharedData.thirdMenuGroup[p][2];
                PagePainter.itemLabels[12] = SharedData.thirdMenuGroup[p][3];
                PagePainter.itemLabels[13] = SharedData.thirdMenuGroup[p][4];
                PagePainter.itemLabels[14] = SharedData.thirdMenuGroup[p][5];
                PagePainter.itemLabels[15] = SharedData.thirdMenuGroup[p][6];
                PagePainter.itemLabels[16] = SharedData.extraItemTexts[p];
                PagePainter.itemLabels[17] = "Taylor";
                PagePainter.itemLabels[18] = SharedData.otherItemTexts[p];
                PagePainter.itemLabels[19] = SharedData.pairedItemTexts[p];
                PagePainter.itemLabels[20] = SharedData.pairedItemTexts[p];
                PagePainter.itemLabels[21] = "Fourier";

                MathsCanvas2 app = this;
                graphics.setClip(0, 0, app.getWidth(), app.getHeight());
                SharedData.footerY = SharedData.screenHeight - font.getHeight();
                Graphics gfx = graphics;
                MathsCanvas2 app2 = app;

                // The header is one text row plus 2 px.
                int i1 = gfx.getFont().getHeight() + 2;
                TextRenderer.drawText(gfx, "MobileMaths V4", "", 0);
                SharedData.headerBottom = i1;
                SharedData.contentTop = i1;
                bottomY = app2.getHeight() - font.getHeight();

                FrameClock.start();
                AxisDrawer.draw(gfx, app2.getHeight() - SharedData.headerBottom, 0, SharedData.headerBottom);

                TextRenderer.drawText(graphics, SharedData.footerLeftTexts[selectedIndex], SharedData.footerRightTexts[selectedIndex],
                        SharedData.screenHeight - font.getHeight());
                ViewBuilder.build(graphics, app);
                graphics.setClip(0, 0, app.getWidth(), app.getHeight());

                SharedData.keyWidth = 0;
                SharedData.keyHeight = 0;
                app.clipWidth = 0;
                SharedData.gridHeight = 0;
                SharedData.pageOffset = savedOffset;

                Graphics gfx2 = graphics;
                MathsCanvas2 app3 = app;

                gfx2.setFont(SharedData.keypadFont);
                app3.clipWidth = gfx2.getClipWidth();
                SharedData.gridHeight = bottomY - SharedData.contentTop;
                // Integer division by columnCount2 (3). With width 240, arrow width 16 and
                // gridHeight 250, cellHeight is 83, cellWidth is 112 and highlightX is 0.
                SharedData.keyHeight = SharedData.gridHeight / app3.columnCount2;
                SharedData.keyWidth = (app3.clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2;
                SharedData.highlightX = (app3.clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2 - ((SharedData.keyWidth << 1) / 2);
                SharedData.pageOffset = savedOffset;

                gfx2.setFont(font);
                SharedData.codeValue = GlyphWidthTable.textWidth(ExpressionParser.simplify(SharedData.userCode));
                PagePainter.init();
                PagePainter.drawBackground(graphics);
                PagePainter.drawPage(graphics, SharedData.headerBottom, app.getHeight() - font.getHeight() - 5, PagePainter.itemLabels,
                        PagePainter.topLine);
                Painter.paint(graphics);
                graphics.setFont(font);
                initialized = true;
            }
            return;
        }

        // Grid screen with 10 rows of 5 columns. cellWidth is the clip width / 5, for example 240
        // / 5 = 48.
        if (gridRequested) {
            gridRequested = false;
            SharedData.keypadMode = true;
            SharedData.radianMode = true;
            Graphics gfx = graphics;
            MathsCanvas2 app = this;
            gfx.setColor(0x7D9BE3);
            gfx.fillRect(0, 0, app.getWidth(), app.getHeight());
            SharedData.gridOffset = 0;
            SharedData.cursorIndex = 0;
            SharedData.leftMargin = 1;
            SharedData.textStartX = SharedData.leftMargin;
            SharedData.charPositions[SharedData.cursorIndex] = SharedData.leftMargin;
            SharedData.inputLength = 0;

            SharedData.textBuffer[0] = 9;
            SharedData.textBuffer[1] = 12;
            SharedData.headerBottom = 0;
            SharedData.inputLineY = SharedData.headerBottom;
            // A phone key types on the input line too (paintLine draws at cursorY from valueLeft).
            SharedData.cursorY = SharedData.inputLineY;
            SharedData.valueLeft = SharedData.textStartX;

            // headerTop is 3 px above headerBottom, so the highlight band starts above the top
            // edge. With font height 12, lineIndex is 14, contentTop is 28 and the band is 31 px
            // tall.
            app.headerTop = SharedData.headerBottom - 3;
            gfx.setFont(font);

            lineIndex = SharedData.headerBottom + gfx.getFont().getHeight() + 2;
            SharedData.contentTop = SharedData.padTop = lineIndex + gfx.getFont().getHeight() + 2;

            gfx.setColor(SharedData.fieldColor);
            gfx.fillRect(0, app.headerTop, app.getWidth(), SharedData.contentTop - app.headerTop);
            bottomY = app.getHeight() - font.getHeight();
            SharedData.footerY = font.getHeight();
            SharedData.keypadTop = bottomY;

            SharedData.gridEnabled = true;
            SharedData.highlightY = bottomY + 5;
            SharedData.gridBottom = bottomY;
            scrollMode = false;
            Graphics gfx2 = graphics;
            MathsCanvas2 app2 = this;
            gfx2.setClip(0, 0, app2.getWidth(), app2.getHeight());

            SharedData.keyWidth = 0;
            SharedData.keyHeight = 0;
            app2.clipWidth = 0;
            SharedData.gridHeight = 0;
            savedOffset = 1;
            SharedData.pageOffset = savedOffset;
            SharedData.padRows = 10;
            SharedData.gridColumns = 5;
            SharedData.highlightX = 0;

            app2.clipWidth = gfx2.getClipWidth();
            SharedData.keyWidth = app2.clipWidth / SharedData.gridColumns;
            app2.updateScale(gfx2);
            app2.drawKeyPadAlt(gfx2);

            Highlight.drawCaption(gfx2, SharedData.gridTitles[selectedIndex]);
            actionPending = false;
            return;
        }

        // Swallows one paint with no drawing.
        if (ready) {
            ready = false;
            return;
        }

        if (!SharedData.entryShown || SharedData.entryShown) {
            // With no request flag set, a paint only toggles the cursor.
            toggleCaret(graphics);
        }
    }

    /**
     * Spins 5000 × 500 = 2,500,000 increments in the shared counter fields, so it overwrites
     * counter and takes as long as the device CPU needs.
     */
    private void busyWait() {
        counter = 0;
        if (counter < 5000) {
            do {
                innerCounter = 0;
                if (innerCounter < 500) {
                    do {
                        ++innerCounter;
                    } while (innerCounter < 500);
                }
                ++counter;
            } while (counter < 5000);
        }
    }

    private void scrollDown(Graphics graphics) {
        // Scrolling stops when fewer than three lines remain below topLine. After the step,
        // scrollEnabled records whether another step is possible.
        if (PagePainter.topLine + 3 > PagePainter.lineCount) {
            return;
        }
        PagePainter.topLine++;
        PagePainter.clearPage(graphics);
        PagePainter.drawPage(graphics, SharedData.topY, this.getHeight() - MathsCanvas2.font.getHeight() - 5, PagePainter.itemLabels, PagePainter.topLine);
        // Moves the selected cell back by two, matching one line of the two-column grid used while
        // firstFrame is set.
        scrollOffset -= 2;
        if (PagePainter.topLine + 3 > PagePainter.lineCount) {
            MathsCanvas2.scrollEnabled = 0;
        } else {
            MathsCanvas2.scrollEnabled = 1;
        }
        MathsCanvas2.drawState = 1;
        Painter.paintScrollArrows(graphics);
    }

    private void handleTouch(Graphics graphics) {
        // While an option list is open, only the branch after this block handles touches.
        if (!MathsCanvas2.autoScroll && !MathsCanvas2.calcRunning) {
            // A touch on the back label at the left of the soft-key bar returns from the result,
            // keypad, help, text and info screens.
            if (SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight() && SharedData.touchX <= MathsCanvas2.font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])
                    && (SharedData.resultScreen || SharedData.extendedKeypad || SharedData.helpScreen || SharedData.textScreen || SharedData.infoScreen)) {
                SharedData.backPressed = true;
                this.restart();
                return;
            }
            // Touches inside the editor area are handled here and never reach the grid below.
            if (SharedData.editorVisible && SharedData.touchY >= SharedData.editorTop && SharedData.touchY <= SharedData.inputBoxBottom + MathsCanvas2.font.getHeight()) {
                if (SharedData.touchY >= SharedData.inputBoxTop && SharedData.touchY <= SharedData.inputBoxBottom && SharedData.touchX > SharedData.inputMargin && SharedData.touchX < this.getWidth() - SharedData.inputMargin) {
                    this.selectCell(graphics, SharedData.inputMargin, SharedData.inputBoxTop, SharedData.inputBoxWidth, SharedData.inputBoxHeight);
                    return;
                }
                String s = SharedData.backLabels[MathsCanvas2.selectedIndex];
                drawX = SharedData.inputMargin;
                if (SharedData.touchX >= this.drawX && SharedData.touchX <= this.drawX + SharedData.smallFont.stringWidth(s)) {
                    graphics.setFont(SharedData.smallFont);
                    graphics.setFont(MathsCanvas2.font);
                    // Touching the label under the input box acts as a press of the call key.
                    this.pendingKey = MathsCanvas2.keyCodes.endKeyCode;
                    this.handleKey(graphics);
                }
                return;
            }
            // While busy, only the soft-key bar responds.
            boolean flag = MathsCanvas2.busy;
            if (flag && SharedData.touchY < this.getHeight() - MathsCanvas2.font.getHeight()) {
                return;
            }
            if (SharedData.infoScreen || SharedData.textScreen) {
                return;
            }
            if (flag && SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight()) {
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
                    if (SharedData.touchY > SharedData.topY && SharedData.touchY < SharedData.textBottom) {
                        if (SharedData.touchX >= SharedData.textLeft) {
                            int width;
                            MathsCanvas2.lineWidth = width = MathsCanvas2.countCharsBack(SharedData.cursorIndex);
                            this.lineColumns[SharedData.currentLine] = width;
                            if (this.cursorOn) {
                                this.toggleCaret(graphics);
                            }
                            if (SharedData.touchY >= SharedData.topY && SharedData.touchY < SharedData.editorTop) {
                                // step the target row from the cursor row towards the touched row
                                SharedData.targetRowY = SharedData.cursorRowY;
                                // Steps one row pitch (font height + rowGap) at a time until the
                                // target row is at or above the touch. For example, with
                                // cursorRowY 100, a pitch of 20 and touchY 55, the rows tried are
                                // 80, 60 and 40, so targetRowY ends at 40.
                                if (SharedData.touchY < SharedData.cursorRowY) {
                                    if (SharedData.targetRowY > SharedData.touchY) {
                                        do {
                                            SharedData.targetRowY -= MathsCanvas2.font.getHeight() + SharedData.lineGap;
                                        } while (SharedData.targetRowY > SharedData.touchY);
                                    }
                                    if (SharedData.touchY < SharedData.targetRowY) {
                                        SharedData.targetRowY += MathsCanvas2.font.getHeight() + SharedData.lineGap;
                                    }
                                    Renderer.drawText(graphics, SharedData.cursorIndex, SharedData.cursorRowY);
                                } else if (SharedData.touchY > SharedData.cursorRowY) {
                                    // Steps down past the touch, then the check below steps back
                                    // once so targetRowY is the row containing the touch. For
                                    // example, with cursorRowY 100, a pitch of 20 and touchY 145,
                                    // it goes 120, 140, 160 and then back to 140.
                                    if (SharedData.targetRowY < SharedData.touchY) {
                                        do {
                                            SharedData.targetRowY += MathsCanvas2.font.getHeight() + SharedData.lineGap;
                                        } while (SharedData.targetRowY < SharedData.touchY);
                                    }
                                    if (SharedData.touchY < SharedData.targetRowY) {
                                        SharedData.targetRowY -= MathsCanvas2.font.getHeight() + SharedData.lineGap;
                                    }
                                    Renderer.drawText(graphics, SharedData.cursorIndex, SharedData.cursorRowY);
                                } else if (SharedData.touchY == SharedData.cursorRowY) {
                                    Renderer.drawText(graphics, SharedData.cursorIndex, SharedData.cursorRowY);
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
                        MathsCanvas2.drawPending = true;
                        if (SharedData.touchY >= SharedData.gridTop) {
                            this.selectCell(graphics, 0, SharedData.gridTop, SharedData.keyHeight, SharedData.keyWidth);
                        }
                        return;
                    }
                    columns = 5;
                }
            }
            if (!SharedData.editMode && !SharedData.infoScreen && !SharedData.textScreen && !SharedData.resultScreen && !SharedData.helpScreen) {
                if (SharedData.menuShown) {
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
                    if (SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight() - 4 * (MathsCanvas2.font.getHeight() + SharedData.lineGap)
                            && SharedData.touchY <= this.getHeight() - MathsCanvas2.font.getHeight()) {
                        if (SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight() - MathsCanvas2.font.getHeight() - SharedData.lineGap) {
                            MathsCanvas2.calcRunning = true;
                            this.setupMenu(graphics);
                            return;
                        }
                        if (SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight() - 2 * (MathsCanvas2.font.getHeight() + SharedData.lineGap)) {
                            MathsCanvas2.inputDone = true;
                            menuHighlighted = false;
                            SharedData.menuShown = false;
                            this.firstFrame = false;
                            loadHelp();
                            new TextCanvas(MathsCanvas2.midlet, this, 0, SharedData.helpTitles[MathsCanvas2.selectedIndex]).refresh();
                            return;
                        }
                        if (SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight() - 3 * (MathsCanvas2.font.getHeight() + SharedData.lineGap)) {
                            MathsCanvas2.autoScroll = true;
                            this.setupMenu(graphics);
                            return;
                        }
                        // Only the 4-item menu has this top row. It closes the menu and defers the
                        // redraw to paint through redrawNeeded.
                        if (SharedData.menuItemCount == 4 && SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight() - 4 * (MathsCanvas2.font.getHeight() + SharedData.lineGap)
                                && SharedData.touchY <= this.getHeight() - MathsCanvas2.font.getHeight() - 2 * (MathsCanvas2.font.getHeight() + SharedData.lineGap)) {
                            this.redrawNeeded = true;
                            SharedData.menuShown = false;
                            super.repaint();
                            return;
                        }
                    }
                    if (SharedData.touchX >= this.getWidth() - MathsCanvas2.font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex]) && SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight()) {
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
                if (SharedData.touchY > MathsCanvas2.bottomY) {
                    if (this.firstFrame) {
                        if (SharedData.touchX >= this.getWidth() - MathsCanvas2.font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
                            if (SharedData.menuShown || MathsCanvas2.inputDone) {
                                this.restart();
                                return;
                            }
                            MathsCanvas2.midlet.exitApp();
                        }
                        if (SharedData.touchX > MathsCanvas2.font.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex])) {
                            return;
                        }
                        if (MathsCanvas2.inputDone) {
                            return;
                        }
                        SharedData.menuShown = true;
                        SharedData.lineGap = 10;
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
                if (MathsCanvas2.inputDone) {
                    return;
                }
                if (this.firstFrame) {
                    if (SharedData.touchY >= SharedData.gridTop) {
                        // The up arrow sits at the top right of the grid. The matching image is
                        // drawn active and arrowUpPending is set for the arrow timer.
                        if (SharedData.touchY <= SharedData.gridTop + TextInputMIDlet.ArrowU.getHeight()) {
                            if (SharedData.touchX >= SharedData.arrowX - TextInputMIDlet.ArrowU.getWidth()) {
                                this.stepPage(graphics);
                                drawX = SharedData.arrowX - TextInputMIDlet.ArrowU.getWidth();
                                drawY = SharedData.gridTop;
                                graphics.drawImage(TextInputMIDlet.ArrowU_Active, drawX, drawY, 20);
                                MathsCanvas2.arrowUpPending = true;
                                this.startTimer();
                                return;
                            }
                        }
                    }
                    if (SharedData.touchY >= MathsCanvas2.bottomY - TextInputMIDlet.ArrowD.getHeight()) {
                        if (SharedData.touchY <= MathsCanvas2.bottomY) {
                            if (SharedData.touchX >= SharedData.arrowX - TextInputMIDlet.ArrowD.getWidth()) {
                                this.scrollDown(graphics);
                                drawX = SharedData.arrowX - TextInputMIDlet.ArrowD.getWidth();
                                drawY = this.getHeight() - MathsCanvas2.font.getHeight() - 5 - TextInputMIDlet.ArrowD.getHeight();
                                graphics.drawImage(TextInputMIDlet.ArrowD_Active, drawX, drawY, 20);
                                MathsCanvas2.arrowDownPending = true;
                                this.startTimer();
                                return;
                            }
                        }
                    }
                    // A touch in the arrow column between the two arrows does nothing.
                    if (SharedData.touchY <= MathsCanvas2.bottomY && SharedData.touchX >= SharedData.arrowX - TextInputMIDlet.ArrowD.getWidth()) {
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
                        if (SharedData.touchY <= SharedData.gridTop + SharedData.keyHeight * scanIndex) {
                            row = scanIndex;
                            columnIndex = 1;
                            boolean searching = true;
                            // Finds the first column whose right edge is at or beyond touchX.
                            // columnIndex has already been incremented past the match, so the
                            // column is columnIndex - 1. For example, with cellWidth 40 and touchX
                            // 90, the column is 3.
                            while (searching & columnIndex <= 15) {
                                if (SharedData.touchX <= SharedData.keyWidth * columnIndex) {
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
                    selectedColumn = column;
                    KeyLayout.selectedRow = row + PagePainter.topLine;
                    selectedColumn--;
                    KeyLayout.selectedRow--;
                    scrollOffset = this.cellIndex;
                    // In the first frame a cell touch is handled as a press of the menu key.
                    if (this.firstFrame) {
                        SharedData.touchActivated = true;
                        this.pendingKey = MathsCanvas2.keyCodes.menuKeyCode;
                        this.handleKey(graphics);
                        return;
                    }
                    // Availability is looked up in the table that matches the current keypad. Only
                    // an available cell is drawn into the input.
                    if (SharedData.extendedKeypad) {
                        this.lookupCellExtended(scrollOffset);
                    } else {
                        this.lookupCell(scrollOffset);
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
        if (SharedData.touchY >= this.getHeight() - MathsCanvas2.font.getHeight() && SharedData.touchX >= this.getWidth() - MathsCanvas2.font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
            MathsCanvas2.autoScroll = false;
            MathsCanvas2.calcRunning = false;
            this.restart();
            return;
        }
        // The option list covers six row pitches below textTop. Touches outside that band are
        // ignored.
        if (SharedData.touchY < SharedData.topY || SharedData.touchY > SharedData.topY + 6 * (MathsCanvas2.font.getHeight() + SharedData.lineGap)) {
            return;
        }
        if (SharedData.touchX >= SharedData.textLeft) {
            this.cellFound = true;
            if (MathsCanvas2.autoScroll) {
                MathsCanvas2.selectedIndex = 0;
            } else {
                SharedData.menuSelection = 0;
            }
            // Counts the rows whose top edge is at or above the touch, starting from 0. For
            // example, with textTop 40, font 20, rowGap 10 and touchY 75, the selection becomes 1.
            drawY = SharedData.topY + MathsCanvas2.font.getHeight() + SharedData.lineGap;
            while (this.cellFound) {
                if (SharedData.touchY >= drawY) {
                    if (MathsCanvas2.autoScroll) {
                        MathsCanvas2.selectedIndex++;
                    } else {
                        SharedData.menuSelection++;
                    }
                    drawY += MathsCanvas2.font.getHeight() + SharedData.lineGap;
                } else {
                    this.cellFound = false;
                }
            }
            // In the auto-scroll list the chosen selectedIndex is saved. In the other list, entry
            // 0 makes Enter select and any other entry turns keypadEnabled on.
            if (MathsCanvas2.autoScroll) {
                Integer.toString(MathsCanvas2.selectedIndex);
                SaveStore.save();
            } else if (SharedData.menuSelection == 0) {
                SharedData.keypadEnabled = false;
                SharedData.keypadHidden = true;
            } else {
                SharedData.keypadEnabled = true;
                SharedData.keypadHidden = false;
            }
            MathsCanvas2.autoScroll = false;
            MathsCanvas2.calcRunning = false;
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
            this.cellFound = this.keyStates[index];
        } else {
            this.handleLockedCell();
        }
    }

    private void handleClose() {
        // This only acts on a touch of the right back label while busy.
        if (SharedData.touchX >= this.getWidth() - MathsCanvas2.font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex]) && MathsCanvas2.busy) {
            this.activate();
        }
    }

    /**
     * col and row are 1-based and are stored 0-based. The highlight is drawn only while the editor
     * is visible.
     */
    private void drawScrollbar(Graphics graphics, int col, int row) {
        selectedColumn = col;
        KeyLayout.selectedRow = row;
        selectedColumn--;
        KeyLayout.selectedRow--;
        MathsCanvas2.drawGrid = true;
        SharedData.highlightShown = false;
        if (SharedData.editorVisible) {
            graphics.setColor(3355596);
            // While a keypad draw is pending, the keypad grid is highlighted. Otherwise the input
            // box is highlighted.
            if (MathsCanvas2.drawPending) {
                if (SharedData.extendedKeypad || SharedData.symbolKeypad || SharedData.functionKeypad) {
                    Highlight.draw(graphics, 0, SharedData.gridTop, SharedData.keyHeight, SharedData.keyWidth);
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
            for (tabIndex = 0; MathsCanvas2.expressionString.charAt(tabIndex) != '\t'; tabIndex++) {}
            ExpressionParser parser;
            Expression expression = (parser = new ExpressionParser(this, MathsCanvas2.expressionString, tabIndex, 0)).parse(MathsCanvas2.midlet);
            try {
                MathsCanvas2.computedValue = expression.evaluate(this.cache);
                if (expression instanceof Assignment2) {
                    this.isNegative = false;
                    Assignment2 range = (Assignment2) expression;
                    this.minValue = range.lowerBound.evaluate(this.cache);
                    this.lastTouchX = range.upperBound.evaluate(this.cache);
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
                    while (SharedData.textBuffer[scanIndex] != 'f') {
                        scanIndex++;
                    }
                    while (SharedData.textBuffer[scanIndex] != '\f' && SharedData.textBuffer[scanIndex] != ';') {
                        SharedData.functionChars[length] = SharedData.textBuffer[scanIndex];
                        s = new StringBuffer().append(s).append(SharedData.textBuffer[scanIndex]).toString();
                        length++;
                        scanIndex++;
                    }
                    SharedData.functionChars[length] = '\n';
                    MathsCanvas2.maxHistory = 0;
                    this.currentIndex = 0;
                    graphics.setFont(SharedData.smallFont);
                    // The graph takes one sample per pixel column, leaving room for a "0.00" axis
                    // label. For example, width 240 with a 24 px label gives 214 samples, and a
                    // range from -5 to 5 then gives a step of about 0.0467.
                    this.graphWidth = this.getWidth() - MathsCanvas2.font.stringWidth("0.00") - 2;
                    this.stepSize = (this.lastTouchX - this.minValue) / this.graphWidth;
                    this.graphValues = new double[this.graphWidth];
                    graphics.setFont(MathsCanvas2.font);
                    // A stop request or end (hasDerivative) left over from an earlier run is
                    // cleared before the plotting thread starts.
                    stopRequested = hasDerivative = false;
                    // The paint loop takes one sample per frame while plotting is set.
                    plotting = true;
                    (MathsCanvas2.animationThread = new Thread(this)).start();
                    return;
                }
                // A NaN result leaves the output text unchanged.
                if (Double.isNaN(MathsCanvas2.computedValue)) {
                    return;
                }
                // When the parser's checkValue is a number, the plain result is shown. When it is
                // NaN, the result becomes NaN and a quote plus the special label is shown instead.
                this.panOffsetX = parser.checkValue;
                if (!Double.isNaN(this.panOffsetX)) {
                    MathsCanvas2.textLength = (MathsCanvas2.numberText = Double.toString(MathsCanvas2.computedValue)).length();
                    MathsCanvas2.numberText.getChars(0, MathsCanvas2.textLength, MathsCanvas2.inputChars, 0);
                    // inputChars must have room for textLength + 1 characters, because of the '\n'
                    // terminator.
                    MathsCanvas2.inputChars[MathsCanvas2.textLength] = '\n';
                    return;
                }
                MathsCanvas2.computedValue = this.panOffsetX;
                MathsCanvas2.textLength = (MathsCanvas2.numberText = new StringBuffer().append("'").append(SharedData.specialResultLabels[MathsCanvas2.selectedIndex]).toString()).length();
                MathsCanvas2.numberText.getChars(0, MathsCanvas2.textLength, MathsCanvas2.inputChars, 0);
                MathsCanvas2.inputChars[MathsCanvas2.textLength] = '\n';
                return;
            } catch (ParseException ex) {
                MathsCanvas2.errorMessage = ex.getMessage();
                MathsCanvas2.copyMessageToBuffer();
                return;
            }
        } catch (ParseException ex) {
            MathsCanvas2.errorMessage = ex.getMessage();
            MathsCanvas2.copyMessageToBuffer();
            return;
        }
    }

    final synchronized void incrementIdle() {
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
        if (MathsCanvas2.plotting) {
            if (SharedData.touchX >= this.getWidth() - MathsCanvas2.font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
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
        if (!MathsCanvas2.busy && !dialogOpen && !this.ready) {
            if (MathsCanvas2.plotting) {
                if (this.pendingKey == MathsCanvas2.keyCodes.callKeyCode) {
                    stopRequested = true;
                    exitRequested = true;
                    return;
                }
                return;
            }
            if (this.pendingKey != MathsCanvas2.keyCodes.okKeyCode && this.pendingKey != MathsCanvas2.keyCodes.softLeftKeyCode && this.pendingKey != MathsCanvas2.keyCodes.softRightKeyCode
                    && this.pendingKey != MathsCanvas2.keyCodes.backKeyCode) {
                // Key code 13 is turned into the menu key while keypadHidden is set.
                if (this.pendingKey == 13 && SharedData.keypadHidden) {
                    this.pendingKey = MathsCanvas2.keyCodes.menuKeyCode;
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
        if (this.pendingKey == MathsCanvas2.keyCodes.endKeyCode) {
            this.activate();
            return;
        }
    }
    /** Makes the canvas current; the timer's next tick paints the first frame (the main menu). */
    final void start() {
        display.setCurrent(this);
        firstFrame = true;
        repaint();
    }

    // The options menu's help text into the text buffer ('\t' start, '\f' end) for the text viewer.
    private static void loadHelp() {
        String s = "\t" + SharedData.menuHelpTexts[selectedIndex] + "\f";
        s.getChars(0, s.length(), SharedData.textBuffer, 0);
    }

    // The soft-key bar of a result or error screen: the back label at the right.
    private void drawHint(Graphics graphics) {
        TextRenderer.drawText(graphics, "", SharedData.backLabels[selectedIndex], getHeight() - font.getHeight());
    }

    // A setting read at start-up was not "yes" or "no": the error title on a white screen.
    private void showLoadError(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setColor(0);
        graphics.drawString(SharedData.errorTitles[selectedIndex], SharedData.leftMargin, SharedData.topMargin, Graphics.TOP | Graphics.LEFT);
        drawHint(graphics);
    }

    // The registration code routine's layout factor; its value is not in the program.
    private int layoutBonus() {
        return 0;
    }

    // Reached only with a stored registration: this build has none, so the cell stays locked.
    private void handleLockedCell() {
        cellFound = false;
    }

    // The key just evaluated stays marked in the keypad.
    // A form's pad key: its label is applied to the focused field (arrows, Del, Enter or text).
    private void paintHighlight(Graphics graphics) {
        Painter.paintKey(graphics, SharedData.chosenKey, 0);
        paintLine(graphics);
    }

    // After an on-screen arrow or Del key the keypad keeps the focus.
    private void advanceLine() {
        calcRunning2 = true;
    }

    // The sample just laid out has its value in computedValue; the curve is drawn at the end. An
    // error of f cancels the plot, whose clear step shows the input error over the form.
    private void renderExpression(Graphics graphics) {
        if (errorFlag) {
            cancelRequested = true;
        }
    }

    // The tool screen shown over this canvas holds the plot; this canvas only stops waiting.
    private void drawPlotResult(Graphics graphics) {
        busy = false;
    }

    // The answer line of a result: the text buffer drawn from the top of the text area.
    private void drawAnswerLine(Graphics graphics) {
        drawTextLines(graphics);
        drawHint(graphics);
    }

    // The edited text is drawn again under the message.
    private void drawEditorScreen(Graphics graphics) {
        paintText(graphics, true);
    }

    // Line numbers and list lines of the list view: the text lines from topIndex.
    private void drawLineNumbers(Graphics graphics) {
        drawTextLines(graphics);
    }

    private void drawListLines(Graphics graphics) {
        paintFrame(graphics);
    }

    // The typed entry is complete: nothing is pending for the delete that follows.
    private void flushEntry() {
        pendingChar = 0;
    }

    private void refreshFrame() {
        stopped = false;
    }

    private void showEntryScreen(Graphics graphics) {
        redrawNeeded = true;
    }

    // A touch while a plot or drawing is shown: the touch is read as Fire.
    private void handlePlotTouch(Graphics graphics) {
        pendingKey = keyCodes.menuKeyCode;
        handleKey(graphics);
    }

    private void handleDrawTouch(Graphics graphics) {
        pendingKey = keyCodes.menuKeyCode;
        handleKey(graphics);
    }
    // The equation header of the coefficient table: "a0x^n+...+an=0" at the top.
    private void drawHeader(Graphics graphics) {
        initLayout(graphics);
        drawPolynomial(graphics);
    }

    // A list screen: white, with label in the title bar; the list starts under it.
    private void drawListTitle(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        TextRenderer.drawText(graphics, label, "", 0);
        SharedData.contentTop = font.getHeight() + SharedData.lineGap;
    }
}
