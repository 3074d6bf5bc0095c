package SeldeNor;

import java.util.Hashtable;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.DeviceKeys;

public final class MathsCanvas2 extends BaseCanvas implements Runnable {
    private Display display;
    private Timer timer;
    static Thread animationThread;
    private GraphPlotter editor;
    public static MathsCanvas2 instance;
    public static DeviceKeys keyCodes;
    private boolean fullRepaint = false;
    static boolean drawPending;
    static boolean busy = false;
    static boolean busy2 = false;
    static boolean hasError = false;
    private boolean keyHeld = false;
    static boolean redrawAll = false;
    static boolean calcRunning2 = false;
    public static boolean debugMode = false;
    static boolean menuVisible = false;
    static boolean helpVisible = false;
    static boolean aboutVisible = false;
    static Font font;
    private int lastKey;
    public static int selectedIndex = 0;
    private boolean showCursor = true;
    private boolean keyRepeat = false;
    static boolean fullRedraw = false;
    static boolean parsed = false;
    private int columnCount2 = 3;
    static boolean solving = false;
    static boolean solved = false;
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
    static double[] coefficients = new double[4];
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
    private boolean firstFrame = true;
    private boolean[] keyStates;
    private boolean shiftOn;
    private double[] minValues;
    private double[] maxValues;
    static boolean showAxes;
    private boolean gridOn;
    public static boolean zoomed;
    static boolean drawing;
    private boolean traceOn;
    public static char quoteChar;
    public static boolean busy3;
    public static int zoomStep;
    public static String formulaText;
    public static short stepCount;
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
    boolean repaintRequested;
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
    static int historyCount;
    private static TextInputMIDlet midlet;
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
    static int pageIndex;
    private int pageCount;
    private Hashtable cache;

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
        cache = new Hashtable<>();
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
        SharedData.cursorDrawX = SharedData.leftMargin;
        // The first text row starts one line height down, which leaves room for the header row.
        SharedData.rowY = SharedData.lineHeight;
        headerTop = SharedData.lineHeight - 2;
        getWidth();
        font.charWidth('.');
        SharedData.baseline = SharedData.headerTop + font.getHeight() / 2;
        // Half the screen width is how far a line jumps when the cursor runs off either edge.
        halfWidth = getWidth() / 2;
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
            toggleCursor(graphics);
        }
        paintContent(graphics);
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
        SharedData.operatorString = new StringBuffer().append("").append(SharedData.operators[1].charAt(0)).toString();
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
            toggleCursor(graphics);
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
                SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
                SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex--;
                SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex--;
            } else if (SharedData.textBuffer[SharedData.cursorIndex + 1] == spaceChar) {
                SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
                // Walks back until the index is on an 'x', taking off each char's width. The 'x'
                // itself is then stepped over too.
                if (SharedData.textBuffer[SharedData.cursorIndex] != 'x') {
                    do {
                        SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                        SharedData.cursorIndex--;
                    } while (SharedData.textBuffer[SharedData.cursorIndex] != 'x');
                }
                SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
                SharedData.cursorIndex--;
            } else {
                SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
            }
        } else {
            SharedData.cursorDrawX -= font.charWidth(SharedData.textBuffer[SharedData.cursorIndex + 1]);
        }
        if (SharedData.cursorDrawX < SharedData.leftMargin) {
            // Scroll the line right and redraw it
            if (SharedData.inverted) {
                graphics.setColor(16777215);
                graphics.fillRect(SharedData.leftMargin, SharedData.rowY, canvas.getWidth(), font.getHeight());
            } else {
                graphics.setColor(SharedData.highlightColour);
                graphics.fillRect(SharedData.leftMargin, SharedData.rowY, canvas.getWidth(), font.getHeight());
            }
            // The line's start x shifts right by half the screen, bringing text to the left of the
            // margin into view.
            SharedData.positions[SharedData.lineIndex] += canvas.halfWidth;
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
            graphics.setClip(SharedData.leftMargin, SharedData.rowY, canvas.getWidth(), font.getHeight());
            int pos;
            // Redraws chars until the line's '\r' or the buffer's '\f'.
            if (SharedData.textBuffer[pos = cursorPos2] != '\f') {
                while (SharedData.textBuffer[pos] != '\r') {
                    if (SharedData.inverted) {
                        // In inverted mode, ordinary chars get a filled background of their own
                        // width. The gaps next to 'x' or '=' get a two-space-wide fill instead.
                        if (SharedData.textBuffer[pos] != 'x' && SharedData.textBuffer[pos] != '=' && SharedData.textBuffer[pos] != spaceChar && SharedData.textBuffer[pos - 1] != 'x') {
                            graphics.setColor(15790080);
                            graphics.fillRect(canvas.drawX, SharedData.rowY, font.charWidth(SharedData.textBuffer[cursorPos2]), font.getHeight());
                        } else {
                            int next;
                            if (SharedData.textBuffer[next = pos + 1] == 'x') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX - font.charWidth(' '), SharedData.rowY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            } else if (SharedData.textBuffer[next] == '\r' || SharedData.textBuffer[next] == '\f') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX + font.charWidth('='), SharedData.rowY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            }
                        }
                    }
                    graphics.setColor(0);
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    graphics.drawChar(SharedData.textBuffer[cursorPos2], canvas.drawX, SharedData.rowY, 20);
                    int widthPos;
                    // When the redraw reaches the cursor's char, cursorDrawX is reset to that
                    // char's right edge in the scrolled line.
                    if ((widthPos = cursorPos2) == SharedData.cursorIndex) {
                        SharedData.cursorDrawX = canvas.drawX + font.charWidth(SharedData.textBuffer[cursorPos2]);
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
            toggleCursor(graphics);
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
                drawX = SharedData.cursorDrawX + font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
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
                drawX = SharedData.cursorDrawX + font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
            }
        } else {
            drawX = SharedData.cursorDrawX + font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
        }
        // drawX is the right edge the cursor would have. Past rightLimit, the line must scroll
        // before the cursor can show.
        if (drawX > SharedData.rightLimit) {
            // Scroll the line left and redraw it
            MathsCanvas2 canvas = this;
            if (SharedData.inverted) {
                graphics.setColor(16777215);
            } else {
                graphics.setColor(SharedData.highlightColour);
            }
            graphics.fillRect(SharedData.leftMargin, SharedData.rowY, canvas.getWidth(), font.getHeight());
            // The line's start x moves left by half the screen. For example, on a 240-pixel screen
            // a line starting at 2 next starts at -118.
            SharedData.positions[SharedData.lineIndex] -= canvas.halfWidth;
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
            graphics.setClip(SharedData.leftMargin, SharedData.rowY, canvas.getWidth(), font.getHeight());
            int pos;
            if (SharedData.textBuffer[pos = cursorPos2] != '\f') {
                while (SharedData.textBuffer[pos] != '\r') {
                    if (SharedData.inverted) {
                        if (SharedData.textBuffer[pos] != 'x' && SharedData.textBuffer[pos] != '=' && SharedData.textBuffer[pos] != spaceChar && SharedData.textBuffer[pos - 1] != 'x') {
                            graphics.setColor(15790080);
                            graphics.fillRect(canvas.drawX, SharedData.rowY, font.charWidth(SharedData.textBuffer[cursorPos2]), font.getHeight());
                        } else {
                            int next;
                            if (SharedData.textBuffer[next = pos + 1] == 'x') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX - font.charWidth(' '), SharedData.rowY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            } else if (SharedData.textBuffer[next] == '\r' || SharedData.textBuffer[next] == '\f') {
                                graphics.setColor(15790080);
                                graphics.fillRect(canvas.drawX + font.charWidth('='), SharedData.rowY, 2 * font.charWidth(' '),
                                        font.getHeight());
                            }
                        }
                    }
                    graphics.setColor(0);
                    graphics.drawChar(SharedData.textBuffer[cursorPos2], canvas.drawX, SharedData.rowY, 20);
                    int widthPos;
                    if ((widthPos = cursorPos2) == SharedData.cursorIndex) {
                        SharedData.cursorDrawX = canvas.drawX + font.charWidth(SharedData.textBuffer[cursorPos2]);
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
            SharedData.cursorDrawX = drawX;
            return;
        }
        SharedData.cursorDrawX += font.charWidth(SharedData.textBuffer[SharedData.cursorIndex]);
    }
}
