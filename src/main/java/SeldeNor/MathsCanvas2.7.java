package SeldeNor;

import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.DeviceKeys;

/**
 * Canvas for the maths screens. It draws key pads and menus, maps touches to key cells, and starts
 * animationThread on itself once a question is laid out. Text buffers use '\t' at the start, '\r'
 * between lines and '\f' at the end.
 */
public final class MathsCanvas2 extends BaseCanvas implements Runnable {

    private Display display;
    private Timer timer;
    static Thread animationThread;
    private QuestionLayout editor;
    public static DeviceKeys keyCodes;
    static boolean paused;
    static boolean arrowUpPending = false;
    static boolean drawPending = false;
    static boolean autoScroll = false;
    static boolean calcRunning = false;
    static Font font;
    public static int selectedIndex = 0;
    static boolean fullRedraw = false;
    static boolean inputDone = false;
    static boolean drawn = false;
    static int drawState = 0;
    static int scrollEnabled = 1;
    static boolean answerChecked = false;
    static boolean darkTheme = false;
    static boolean gameOver = false;
    private static boolean calcRunning2 = false;
    public static int graphMode;
    public static boolean hasDerivative = false;
    public static boolean finished = false;
    public static boolean errorFlag = false;
    private boolean firstFrame = true;
    static boolean layoutDirty;
    public static boolean dirty;
    public static short precision;
    /**
     * This int array is separate from SharedData.textBuffer, the char buffer the text helpers
     * scan.
     */
    public static int[] textBuffer;
    static int colWidth;
    public static String altMarker;
    private boolean cellFound;
    private int lineEnd;
    boolean ready;
    public static char[] buttonLabel;
    public static int bufferCapacity;
    public static char[] expressionBuffer;
    public static String expressionString;
    public static String currentLabel;
    public static char[] bufferChars;
    public static String errorMessage;
    private static int lastKey;
    public static int activeGraph;
    public static int sampleStep;
    static int textLength;
    public static boolean equationMode;
    public static boolean hasResult;
    private int idleTicks;
    private int dragOffset;
    private int pendingKey;
    public static char spaceChar;
    public static char[] exprBuffer;
    public static char[] ticksBuffer;
    public static char[] evalBuffer;
    public static char[] parseBuffer;
    public static char[] historyBuffer;
    private boolean cursorOn;
    static int bottomY;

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
    private static void copyMessageToBuffer() {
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
        exprBuffer = new char[4000];
        exprBuffer[0] = '\t';
        exprBuffer[1] = '\f';

        evalBuffer = new char[4000];
        evalBuffer[0] = '\t';
        evalBuffer[1] = '\f';

        parseBuffer = new char[4000];
        parseBuffer[0] = '\t';
        parseBuffer[1] = '\f';

        historyBuffer = new char[4000];
        historyBuffer[0] = '\t';
        historyBuffer[1] = '\f';

        ticksBuffer = new char[4000];
        ticksBuffer[0] = '\t';
        ticksBuffer[1] = '\f';
        loadFailed = false;
        hasDerivative = false;
        setupDone = false;
        hasResult = true;
        equationMode = false;
        precision = 0;
        textBuffer = new int[20];
        activeGraph = 1;
        sampleStep = 1;
        editor = new QuestionLayout(this);
        editor.build(graphics, font, activeGraph);

        // When build leaves equationMode set, the canvas only repaints with loadFailed, and no
        // animation thread is started.
        if (equationMode) {
            loadFailed = true;
            hasResult = false;
            repaint();
            return;
        }

        graphMode = colWidth = activeGraph;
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
        HintDrawer.drawHint(graphics, "", SharedData.hints[selectedIndex], SharedData.screenHeight - font.getHeight());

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
        drawPlot(graphics);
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
                drawTitle(graphics);
                // contentTop is advanced, not set, so it must hold the title position when this
                // runs.
                SharedData.contentTop += font.getHeight() + SharedData.lineGap;
                drawText(graphics);
                menuBuilt = true;
                return;
            }

        firstFrame = false;

        if (calcRunning)
            label = MenuPainter.texts[3][4][selectedIndex];
        else
            label = MenuPainter.texts[0][5][selectedIndex];

        drawTitle(graphics);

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

        graphics.setFont(SharedData.keyFont);
        graphics.setColor(0);

        int i = 0;

        // Six vertical lines bound five columns, and padRows+1 horizontal lines bound the rows.
        do {
            graphics.drawLine(SharedData.padLeft + i * SharedData.cellWidth, SharedData.padTop, SharedData.padLeft + i * SharedData.cellWidth, SharedData.padTop + SharedData.padRows * SharedData.cellHeight);
            i++;
        } while (i <= 5);

        j = 0;

        if (j <= SharedData.padRows) {
            do {
                graphics.drawLine(SharedData.padLeft, SharedData.padTop + j * SharedData.cellHeight, SharedData.padLeft + 5 * SharedData.cellWidth, SharedData.padTop + j * SharedData.cellHeight);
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
                checkKey(k);
                String text = (SharedData.shifted ? new String(SharedData.shiftedLabels[k]) : new String(SharedData.keyLabels[k]));

                if (cellFound)
                    if (text.equals("R/D")) {
                        drawAngleKey(graphics, k);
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
                graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.cellWidth + SharedData.cellWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.cellHeight + 1 + 2, 17);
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
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.cellHeight * j + 1, xPos + SharedData.cellWidth - 1, SharedData.padTop + SharedData.cellHeight * j + 1);
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.cellHeight * j + 1, xPos + 1, SharedData.padTop + SharedData.cellHeight * j + SharedData.cellHeight - 1);
                        xPos += SharedData.cellWidth;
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
        graphics.setFont(SharedData.keyFont);
        SharedData.padHeight = bottomY - SharedData.padTop;
        // Integer division spreads the pad over padRows: bottomY 300, padTop 100 and padRows 8
        // give cellHeight 25. A padRows of 0 throws ArithmeticException.
        SharedData.cellHeight = SharedData.padHeight / SharedData.padRows;
        SharedData.keyIndex = scrollOffset;
        graphics.setFont(font);
    }

    private void drawKeyPadAlt(Graphics graphics) {
        graphics.setFont(SharedData.keyFont);
        graphics.setColor(0);

        int i = 0;

        do {
            // This pad has a fixed grid of five columns by ten rows, whatever padRows holds.
            graphics.drawLine(SharedData.padLeft + i * SharedData.cellWidth, SharedData.padTop, SharedData.padLeft + i * SharedData.cellWidth, SharedData.padTop + 10 * SharedData.cellHeight);
            i++;
        } while (i <= 5);

        int j = 0;

        do {
            graphics.drawLine(SharedData.padLeft, SharedData.padTop + j * SharedData.cellHeight, SharedData.padLeft + 5 * SharedData.cellWidth, SharedData.padTop + j * SharedData.cellHeight);
            j++;
        } while (j <= 10);

        graphics.setColor(16711680);

        int k = 0;

        if (0 < SharedData.calcKeyLabels.length) {
            do {
                graphics.setColor(16711680);
                checkCalcKey(k);

                if (cellFound)
                    graphics.setColor(0, 0, 0);

                String text = new String(SharedData.calcKeyLabels[k]);
                int n;
                int m;

                // "R/D" is drawn as "D" then "/R" in two colours, centred as the one string "D/R".
                // This overwrites label.
                if (text.equals("R/D")) {
                    graphics.setColor(255);
                    label = "D";
                    n = k % 5;
                    m = k / 5;
                    graphics.drawString(label, SharedData.padLeft + n * SharedData.cellWidth + (SharedData.cellWidth - font.stringWidth("D/R")) / 2 + 1, SharedData.padTop + m * SharedData.cellHeight + 1 + 1, 20);
                    graphics.setColor(0);
                    label = "/R";
                    graphics.drawString(label, font.stringWidth("D") + SharedData.padLeft + n * SharedData.cellWidth + (SharedData.cellWidth - font.stringWidth("D/R")) / 2 + 1, SharedData.padTop + m * SharedData.cellHeight + 1 + 1, 20);
                    text = "";
                } else if (text.equals("ans")) {
                    graphics.setColor(33835);
                    graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.cellWidth + SharedData.cellWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.cellHeight + 1 + 1, 17);
                    text = "";
                } else if (text.equals("Up") | text.equals("Down") | text.equals("Left") | text.equals("Right") | text.equals("Enter") | text.equals("Del")) {
                    graphics.setColor(6710886);
                    graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.cellWidth + SharedData.cellWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.cellHeight + 1 + 1, 17);
                    text = "";
                }

                if (text.lastIndexOf(40) > 0)
                    text = text.substring(0, text.lastIndexOf(40));

                graphics.drawString(text, SharedData.padLeft + k % 5 * SharedData.cellWidth + SharedData.cellWidth / 2 + 1, SharedData.padTop + k / 5 * SharedData.cellHeight + 1 + 2, 17);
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
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.cellHeight * i1 + 1, xPos + SharedData.cellWidth - 1, SharedData.padTop + SharedData.cellHeight * i1 + 1);
                        graphics.drawLine(xPos + 1, SharedData.padTop + SharedData.cellHeight * i1 + 1, xPos + 1, SharedData.padTop + SharedData.cellHeight * i1 + SharedData.cellHeight - 1);
                        xPos += SharedData.cellWidth;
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
            s.highlightKey(g, hitColumn, hitRow);
            g.setFont(font);

            if (SharedData.plotting)
                s.handlePlotTouch(g);
            else
                s.handleDrawTouch(g);

            return;
        }

        s.highlightKey(g, hitColumn, hitRow);
        g.setFont(font);

        // Of the cells outside 0-3, 5-8 and 10-19, only 4 and 9 do anything: they send delete and
        // menu.
        if (((SharedData.keyIndex < 0) || (SharedData.keyIndex > 3)) && ((SharedData.keyIndex < 5) || (SharedData.keyIndex > 8)) && ((SharedData.keyIndex < 10) || (SharedData.keyIndex > 19))) {
            if (SharedData.keyIndex == 4) {
                s.pendingKey = keyCodes.deleteKeyCode;
                s.sendKey(g);
                s.startTimer();
            } else if (SharedData.keyIndex == 9) {
                s.pendingKey = keyCodes.menuKeyCode;
                s.toggleCursor(g);
                s.sendKey(g);
            }

            return;
        }

        if (SharedData.keyIndex == 2) {
            s.pendingKey = keyCodes.okKeyCode;
            s.sendKey(g);
            s.startTimer();
            return;
        }

        if (SharedData.keyIndex == 7) {
            s.pendingKey = keyCodes.softLeftKeyCode;
            s.sendKey(g);
            s.startTimer();
            return;
        }

        if (SharedData.keyIndex == 6) {
            s.pendingKey = keyCodes.softRightKeyCode;
            s.sendKey(g);
            s.startTimer();
            return;
        }

        if (SharedData.keyIndex == 8) {
            s.pendingKey = keyCodes.backKeyCode;
            s.sendKey(g);
            s.startTimer();
            return;
        }

        // The remaining cells in 0-19 insert a character instead of sending a key code.
        s.currentChar = SharedData.keyChars.charAt(0);

        if (s.cursorOn)
            s.toggleCursor(g);

        s.dragOffset = 0;
        s.updateInput(g);
        s.toggleCursor(g);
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
        if (PagePainter.page - 1 < 0)
            return;

        PagePainter.page--;
        PagePainter.clear(graphics);
        PagePainter.drawPage(graphics, SharedData.contentTop, getHeight() - font.getHeight() - 5, PagePainter.content, PagePainter.page);
        scrollOffset += 2;
        drawState = PagePainter.page - 1 < 0 ? 0 : 1;
        scrollEnabled = 1;
        Painter.redraw(graphics);
    }
}
