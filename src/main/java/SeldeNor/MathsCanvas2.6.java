package SeldeNor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that draws the input forms, the variable list and evaluated text. Most of its state is
 * static, so every instance shares it.
 */
public final class MathsCanvas2 extends BaseCanvas implements Runnable {
    private Display display;
    private GraphPlotter editor;
    static boolean paused;
    static boolean busy = false;
    public static boolean debugMode = false;
    static boolean hasError = false;
    static boolean autoScroll = false;
    static boolean calcRunning = false;
    static Font font;
    public static int selectedIndex = 0;
    static boolean fullRedraw = false;
    static boolean evaluated = false;
    static boolean inputDone = false;
    static boolean drawn = false;
    public static int cursorPos2;
    static boolean answerChecked = false;
    private boolean altMode = false;
    public static boolean finished = false;
    public static boolean errorFlag = false;
    public static int columnCount3;
    static boolean skipRedraw;
    private boolean bufferReady;
    public static char decimalSymbol;
    public static String formulaText;
    public static int[] textBuffer;
    public static String altMarker;
    public static double columnY;
    public static char[] bufferChars;
    public static char[] inputChars;
    static int textLength;
    public static boolean equationMode;
    public static char spaceChar;
    public static char separatorChar;
    private char[] leftMargin;
    private char[] scriptBuffer;
    private boolean cursorOn;
    static int bottomY;

    private void drawFunctionForm(Graphics g) {
        if (this.cursorOn) {
            toggleCursor(g);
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
        SharedData.valueX = font.stringWidth("maxX= ");
        g.setColor(0);
        g.drawString(SharedData.cellText[0][count], 3, SharedData.topY, Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY, getWidth(), font.getHeight());

        g.setColor(0);
        g.drawString(SharedData.cellText[1][count], 3, SharedData.topY + font.getHeight() + SharedData.gap,
                Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY + font.getHeight() + SharedData.gap, getWidth(), font.getHeight());
        pos = 2;

        if (SharedData.extended) {
            g.setColor(0);
            g.drawString(SharedData.cellText[2][count], 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueX, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap, getWidth(),
                    font.getHeight());

            g.setColor(0);
            g.drawString(SharedData.cellText[3][count], 3, SharedData.topY + 3 * font.getHeight() + 3 * SharedData.gap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueX, SharedData.topY + 3 * font.getHeight() + 3 * SharedData.gap, getWidth(),
                    font.getHeight());

            g.setColor(0);
            g.drawString(SharedData.cellText[4][count], 3, SharedData.topY + 4 * font.getHeight() + 4 * SharedData.gap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueX, SharedData.topY + 4 * font.getHeight() + 4 * SharedData.gap, getWidth(),
                    font.getHeight());
            pos = 4;

        } else {
            g.setColor(0);
            g.drawString("f(x)=", 3, SharedData.topY + pos * font.getHeight() + pos * SharedData.gap,
                    Graphics.LEFT | Graphics.TOP);
            g.setColor(SharedData.fieldColor);
            g.fillRect(SharedData.valueX, SharedData.topY + pos * font.getHeight() + pos * SharedData.gap, getWidth(),
                    font.getHeight());
        }
        // formBottom is the lower edge of the last field. With font height 14, gap 2 and pos 2 it
        // is 2*14+2*2+14 = 46.
        SharedData.contentBottom = SharedData.formBottom = SharedData.topY + pos * font.getHeight() + pos * SharedData.gap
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
        if (SharedData.extended) {
            SharedData.textBuffer[3] = 13;
            SharedData.textBuffer[4] = 13;
            count = 4;
        }
        // count becomes the field count (3 or 5), which is also the index of the end marker.
        count++;
        SharedData.textBuffer[count] = 12;
        SharedData.cursorX = SharedData.valueX;
        SharedData.cursorY = SharedData.topY;
        SharedData.cursorCol = 0;
        pos = 0;
        // Every field starts empty at valueX with rowState 0.
        if (pos < count) {
            do {
                SharedData.cellX[pos] = SharedData.valueX;
                rowState[pos] = 0;
                pos++;
            } while (pos < count);
        }

        SharedData.cursorLine = 0;
        this.clipWidth = g.getClipWidth();

        SharedData.availHeight = bottomY - SharedData.formBottom;
        // These are integer divisions: a 240-pixel clip gives labelColWidth 48, and an availHeight
        // of 150 gives rowHeight 25.
        SharedData.labelColWidth = clipWidth / 5;
        SharedData.rowHeight = SharedData.availHeight / 6;
        this.scale = 1;
        SharedData.startRow = 1;
        SharedData.maxChars = 8;
        SharedData.minCols = 5;
        SharedData.scrollPos = 0;
        SharedData.limitY = bottomY;

        drawGridLines(g);
        drawFieldLabels(g);

        SharedData.limitY = bottomY;
        SharedData.redraw = true;
        SharedData.plotY = bottomY + 5;
        SharedData.lastY = bottomY;
        GraphPainter.paint(g, SharedData.layouts[selectedIndex]);
    }

    private void drawRootForm(Graphics g) {
        if (this.cursorOn) {
            toggleCursor(g);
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
        SharedData.valueX = 3 + font.stringWidth("f(x)=");
        g.setColor(0);
        g.drawString("x1  =", 3, SharedData.topY, 0 | 20);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY, this.getWidth(), font.getHeight());
        g.setColor(0);
        g.drawString("x2  =", 3, SharedData.topY + font.getHeight() + SharedData.gap, 0 | 20);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY + font.getHeight() + SharedData.gap, this.getWidth(),
                font.getHeight());
        g.setColor(0);
        g.drawString("f(x)=", 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap, 0 | 20);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap, this.getWidth(),
                font.getHeight());
        SharedData.formBottom = SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap + font.getHeight();
        bottomY = this.getHeight() - font.getHeight();
        // Three fields give the empty buffer "\t\r\r\f".
        SharedData.textBuffer[0] = 9;
        SharedData.textBuffer[1] = 13;
        SharedData.textBuffer[2] = 13;
        SharedData.textBuffer[3] = 12;
        SharedData.cursorX = SharedData.valueX;
        SharedData.cursorY = SharedData.topY;
        SharedData.cursorCol = 0;
        SharedData.contentBottom = SharedData.formBottom;
        pos = 0;
        if (pos < 3) {
            do {
                SharedData.cellX[pos] = SharedData.valueX;
                this.rowState[pos] = 0;
                ++pos;
            } while (pos < 3);
        }

        SharedData.cursorLine = 0;
        this.clipWidth = g.getClipWidth();
        SharedData.availHeight = bottomY - SharedData.formBottom;
        SharedData.labelColWidth = this.clipWidth / 5;
        SharedData.rowHeight = SharedData.availHeight / 6;
        this.scale = 1;
        SharedData.startRow = 1;
        SharedData.maxChars = 8;
        SharedData.minCols = 5;
        SharedData.scrollPos = 0;

        this.drawGridLines(g);
        this.drawFieldLabels(g);
        SharedData.limitY = bottomY;

        SharedData.limitY = bottomY;
        SharedData.redraw = true;
        SharedData.plotY = bottomY + 5;
        SharedData.lastY = bottomY;
        GraphPainter.paint(g, SharedData.layouts[selectedIndex]);
    }

    private void drawIntervalForm(Graphics g) {
        if (this.cursorOn) {
            this.toggleCursor(g);
        }

        // clear screen
        g.setColor(0x7D9BE3);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        SharedData.topY = 0;

        g.setFont(font);

        g.setColor(0);
        SharedData.valueX = 3 + font.stringWidth("f(x)=");
        g.setColor(0);
        g.drawString("x1  =", 3, SharedData.topY, Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY, getWidth(), font.getHeight());

        g.setColor(0);
        g.drawString("x2  =", 3, SharedData.topY + font.getHeight() + SharedData.gap, Graphics.LEFT | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY + font.getHeight() + SharedData.gap, getWidth(), font.getHeight());

        g.setColor(0);
        g.drawString("f(x)=", 3, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap, Graphics.LEFT
                | Graphics.TOP);
        g.setColor(SharedData.fieldColor);
        g.fillRect(SharedData.valueX, SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap, getWidth(),
                font.getHeight());

        // This is the same value formBottom gets below: the lower edge of the third field.
        SharedData.contentBottom = SharedData.topY + 3 * font.getHeight() + 2 * SharedData.gap;

        SharedData.textBuffer[0] = 9;
        SharedData.textBuffer[1] = 13;
        SharedData.textBuffer[2] = 13;
        SharedData.textBuffer[3] = 12;
        SharedData.cursorX = SharedData.valueX;
        SharedData.cursorY = SharedData.topY;
        SharedData.cursorCol = 0;

        pos = 0;
        if (pos < 3) {
            do {
                SharedData.cellX[pos] = SharedData.valueX;
                rowState[pos] = 0;
                pos++;
            } while (pos < 3);
        }

        SharedData.cursorLine = 0;

        SharedData.formBottom = SharedData.topY + 2 * font.getHeight() + 2 * SharedData.gap + font.getHeight();
        bottomY = this.getHeight() - font.getHeight();

        this.clipWidth = g.getClipWidth();

        SharedData.labelColWidth = this.clipWidth / 5;

        this.scale = 1;

        SharedData.startRow = 1;

        SharedData.maxChars = 8;
        SharedData.minCols = 5;
        SharedData.scrollPos = 0;

        this.drawGridLines(g);
        this.drawFieldLabels(g);
        SharedData.limitY = bottomY;
        SharedData.redraw = true;

        SharedData.plotY = bottomY + 5;
        SharedData.lastY = bottomY;

        GraphPainter.paint(g, SharedData.layouts[selectedIndex]);
    }

    private void drawVariableList(Graphics g) {
        // Draws "aN= " rows from firstLine up to columnCount3, stopping at that index or at
        // contentBottom, whichever comes first. Nothing is drawn when firstLine exceeds
        // columnCount3.
        this.findLineEnd();
        pos = this.firstLine;
        count = 0;
        yPos = SharedData.topY + count * (font.getHeight() + SharedData.gap);
        if (pos <= columnCount3) {
            while (yPos < SharedData.contentBottom) {
                g.setColor(0);
                g.drawString(
                        "a" + Integer.toString(pos) + "= ",
                        0,
                        SharedData.topY + count * (font.getHeight() + SharedData.gap),
                        Graphics.LEFT | Graphics.TOP);

                g.setColor(SharedData.fieldColor);
                g.fillRect(
                        SharedData.valueX,
                        SharedData.topY + count * (font.getHeight() + SharedData.gap),
                        getWidth(),
                        font.getHeight());

                ++pos;
                ++count;
                yPos = SharedData.topY + count * (font.getHeight() + SharedData.gap);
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
        // The flags are reset before repaint() so the paint it schedules sees them.
        this.display.setCurrent(this);
        this.visible = true;
        busy = false;
        this.pending = false;
        this.needsLayout = true;
        this.inEditor = false;
        SharedData.redraw = true;
        this.repaint();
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
        if (parsing) {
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
        SharedData.valueX = 2;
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
                if (firstPass && parsing) {
                    firstPass = false;
                    return;
                }
            }

            else if (xMode) {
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
                } else if (parsing) {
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
        // When both flags are set, only the layout title is drawn.
        if (hasXTerm && xMode) {
            g.drawString(SharedData.titles[selectedIndex], 2, SharedData.topY, Graphics.LEFT | Graphics.TOP);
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
}
