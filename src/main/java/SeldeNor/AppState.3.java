package SeldeNor;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import unnamed.DeviceKeys;
import unnamed.ScreenSize;

/**
 * Main canvas. Each paint call runs at most one screen step, picked by the first request flag that
 * is set. Most steps clear their own flag, so the next repaint moves on to the next step.
 */
public final class AppState extends BaseCanvas implements Runnable {
    static Thread animationThread;
    private QuestionLayout editor;
    public static DeviceKeys keyCodes;
    private boolean fullRepaint = false;
    static boolean pendingReset;
    static boolean arrowUpPending = false;
    static boolean arrowDownPending = false;
    static boolean drawPending = false;
    static boolean busy = false;
    static boolean busy2 = false;
    public static boolean debugMode = false;
    static boolean hasError = false;
    static boolean autoScroll = false;
    static boolean calcRunning = false;
    static Font font;
    private int lastValue;
    /**
     * Language index from 0 to 5. It is set from the device locale on the first frame, and every
     * per-language text array (titles, labels, prompts, menus) is indexed by it, so each of those
     * arrays needs six entries.
     */
    public static int selectedIndex = 0;
    private boolean autoScroll2 = true;
    private boolean redrawNeeded = false;
    static boolean fullRedraw = false;
    private int columnCount2 = 3;
    static boolean inputDone = false;
    static boolean drawn = false;
    private boolean keyPending = false;
    private boolean isDragging = false;
    private boolean detailView = false;
    private boolean actionPending = false;
    private int graphWidth;
    private boolean animating = false;
    private double stepSize;
    static boolean answerChecked2 = false;
    static boolean gameOver = false;
    public static String displayText;
    public static int graphMode;
    public static boolean hasDerivative = false;
    public static boolean finished = false;
    public static boolean errorFlag = false;
    private boolean initialized = false;
    public static int lineIndex;
    public static int columnCount3;
    private boolean firstFrame = true;
    /**
     * Holds the y value of each plot sample. After sampling ends it is shrunk so it holds only the
     * non-NaN values, in step with xCache.
     */
    private double[] graphValues;
    private double[] xCache;
    static boolean loadDone;
    public static boolean dirty;
    static boolean drawing;
    public static boolean busy3;
    public static int lineCount2;
    public static int[] textBuffer;
    static int lineWidth;
    static int colWidth;
    private double panOffsetX;
    public static double caretX;
    private double minValue;
    private int currentIndex;
    boolean ready;
    private boolean numeric;
    public static double computedValue;
    public static int cursorPos;
    public static char[] altBuffer;
    public static char[] buttonLabel;
    private static TextInputMIDlet midlet;
    static boolean drawGrid;
    public static char[] expressionBuffer;
    public static char[] charBuffer;
    public static char[] bufferChars;
    public static String numberText;
    static int textLength;
    static int lineSpacing;
    private int bracketCount;
    private int cursorY;
    public static boolean hasResult;
    private int idleTicks;
    private int charIndex;
    private int dragOffset;
    private int pendingKey;
    public static char decimalSep;
    public static char spaceChar;
    private char[] textChars;
    private char[] lineChars;
    static char[] opBuffer;
    static char[] expressionBuf;
    private boolean cursorOn;
    private int headerTop;
    static int bottomY;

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
            drawSymbol(graphics, SharedData.symbolChars[selectedIndex]);
            refreshPanel(gfx);
            drawn = false;
            return;
        }

        // In detail view an arrow request scrolls and ends the paint. Key handling and the cursor
        // run only when no arrow is pending.
        if (detailView) {
            if (arrowUpPending) {
                scrollUp(graphics);
                return;
            }
            if (arrowDownPending) {
                scrollDown(graphics);
                return;
            }

            handleKey(graphics);

            if (!cursorOn) {
                toggleCursor(graphics);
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
                    if (SharedData.gridMode || SharedData.inputMode) {
                        // The combined "R/D" unit is resolved to a single unit here, based on the
                        // current radianMode.
                        if(SharedData.angleUnit.equals("R/D")){
                            if(SharedData.radianMode){
                                SharedData.angleUnit = SharedData.primaryUnit;
                            }else{
                                SharedData.angleUnit = SharedData.secondaryUnit;
                            }
                        }

                        Highlight.drawBox(graphics,0, SharedData.contentTop, SharedData.cellHeight,SharedData.cellWidth);
                        Highlight.drawFrame( graphics,0, SharedData.contentTop, SharedData.cellHeight,SharedData.cellWidth);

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
            AppState app = this;

            Graphics gfx2 = gfx;
            AppState app2 = this;

            // Entry screen layout in font-height rows below headerBottom: first label at +1, code
            // box at +2, second label at +4, input box at +5. With font height 12 and headerBottom
            // 20, the input box starts at y = 80.
            gfx2.setColor(0xFFFFFF); // white background
            gfx2.fillRect(0, 0, app2.getWidth(), app2.getHeight());
            SharedData.marginX = 2;
            gfx2.setColor(0xD3DCFF);
            gfx2.fillRect(0, 0, app2.getWidth(), SharedData.headerBottom - 2);
            gfx2.setFont(font);
            gfx2.setColor(0);
            gfx2.drawString(SharedData.titleTexts[selectedIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
            app2.redrawNeeded = false;
            SharedData.entryShown = true;
            gfx2.setColor(0);
            gfx2.drawString(SharedData.firstLabelTexts[selectedIndex], SharedData.marginX, SharedData.headerBottom + font.getHeight(), Graphics.TOP | Graphics.LEFT);
            gfx2.setColor(0xD3DCFF);
            gfx2.drawRect(SharedData.marginX, SharedData.headerBottom + (2 * font.getHeight()) - 1, app2.getWidth(), font.getHeight() + 1);
            gfx2.setColor(0);
            gfx2.drawString(SharedData.userCode, SharedData.marginX + 1, SharedData.headerBottom + (2 * font.getHeight()) - 1, Graphics.TOP | Graphics.LEFT);
            gfx2.drawString(SharedData.secondLabelTexts[selectedIndex], SharedData.marginX, SharedData.headerBottom + (4 * font.getHeight()), Graphics.TOP | Graphics.LEFT);
            gfx2.setColor(0xD3DCFF);
            gfx2.drawRect(SharedData.marginX, SharedData.headerBottom + (5 * font.getHeight()) - 1, app2.getWidth(), font.getHeight() + 1);
            // Keypad top is the height minus five keypad rows, four gaps (<< 2 is ×4) and one text
            // row. For example, 320 - 5×14 - 4×3 - 12 = 226.
            SharedData.keypadTop = app2.getHeight() - (5 * SharedData.keypadFont.getHeight()) - (SharedData.keypadGap << 2) - font.getHeight();
            paintFrame(gfx2);

            gfx.setColor(SharedData.highlightColor);
            SharedData.inputX = SharedData.marginX + 2;
            SharedData.inputY = SharedData.headerBottom + (5 * font.getHeight());
            gfx.fillRect(SharedData.marginX + 1, SharedData.inputY, app.getWidth(), font.getHeight());
            SharedData.inputLength = 0;

            // Empty input. Slot 0 holds 9 and slot 1 holds 12, the value the line scan in the
            // result step stops at.
            SharedData.inputChars[0] = 9;
            SharedData.inputChars[1] = 12;

            // Reset per-character positions and flags
            int index = 0;
            // Clears indices 0 to 198, so charPositions and cursorFlags must hold at least 199
            // entries.
            do {
                SharedData.charPositions[index] = SharedData.marginX;
                app.cursorFlags[index] = 0;
            } while (++index < 199);

            SharedData.inputCursor = 0;
            app.firstFrame = false;
            return;
        }
        if (entryPending) {
            entryPending = false;
            SharedData.entrySymbol = "" + SharedData.symbolRows[1].charAt(0);
            showEntryScreen(graphics);
            return;
        }

        if (hasResult) {
            if (plotMode) {
                Graphics gfx = graphics;
                AppState app = this;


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
                app.editor = new QuestionLayout(app);
                app.editor.layout();

                // 3) draw it
                app.renderExpression(gfx);
                // store the computed value for this sample
                if (currentIndex < graphWidth) {
                    graphValues[currentIndex] = computedValue;
                }
               if (!showGraph) drawProgressBar(gfx, currentIndex, graphWidth, SharedData.bottomEdge / 2);

                currentIndex++;

                // Ending the sampling hands off to the plotReady step on a later paint.
                if (currentIndex > graphWidth) {
                    // done with all x‐samples
                    hasDerivative = true;
                    hasResult     = false;
                    plotReady     = true;

                }

                // Cancel ends sampling and sends the next paint to the clear step instead of the
                // plot.
                if (cancelRequested) {
                    hasResult = false;
                    clearRequested = true;
                }
            }else{
                if (hasDerivative || cancelRequested) {
                    hasResult = false;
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
                    int pos = graphMode;
                    if (SharedData.inputChars[pos] != 12) {
                        while (SharedData.inputChars[pos] != 13) {
                            ++graphMode;
                            pos = graphMode;
                            if (SharedData.inputChars[pos] == 12) {
                                break;
                            }
                        }
                    }

                    if (SharedData.inputChars[pos] == 13) {
                        graphMode = pos + 1;
                        editor.drawNext(graphics, font);
                    } else {
                        hasDerivative = true;
                        hasResult = false;
                        game1 = true;
                    }
                }
                // A cancel always wins here, even if the branch above set game1, and it drops the
                // animation thread.
                if (cancelRequested) {
                    hasResult = false;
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
            hasResult = false;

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
            hasResult = false;
            ready = false;
            clearRequested = false;
            cancelRequested = false;
            mainScreen = false;
            drawTitle(graphics);
            return;
        }

        if (keyPending) {
            keyPending = false;
            handlePendingKey(graphics);
            return;
        }

        if (game1) {
            animationThread = null;
            hasResult = false;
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
                AppState app = this;
                if (Utils.selectionReady()) {
                    app.launchSelection();
                    proceed = true;
                }

                if (proceed) {
                    answerChecked2 = false;
                    return;
                }
            }

            Graphics gfx = graphics;
            AppState app = this;

            AppState app2 = this;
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
                AppState app3 = app2;
                app2.lastValue = counter;
                ModeSwitch.toggle();
                fullRedraw = true;
                SaveStore.saveExtended();
                app3.animating = true;
                ResultFormatter.update();
                app2.paintLine(gfx2, activeFont());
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
            SharedData.inputMode = true;
            drawLayout(graphics);
            actionPending = false;
            return;
        }

        if (promptRequested) {
            promptRequested = false;
            SharedData.promptActive = true;
            AppState app = this;
            SharedData.marginX = 0;
            graphics.setGrayScale(255);
            graphics.fillRect(0, 0, app.getWidth(), app.getHeight());
            graphics.setFont(SharedData.keypadFont);
            SharedData.headerBottom = 0;
            graphics.setFont(font);
            graphics.setColor(0);
            graphics.drawString(SharedData.promptTexts[selectedIndex], SharedData.marginX, SharedData.headerBottom,
                    Graphics.TOP | Graphics.LEFT);
            graphics.setColor(SharedData.highlightColor);
            SharedData.inputY = SharedData.headerBottom;
            // The input field starts right after the prompt text, and the margin moves with it.
            SharedData.marginX = SharedData.inputX = SharedData.marginX + font.stringWidth(SharedData.promptTexts[selectedIndex]);
            graphics.fillRect(SharedData.inputX, SharedData.inputY, app.getWidth(), font.getHeight());
            SharedData.promptActive = true;
            SharedData.inputChars[0] = 9;
            SharedData.inputChars[1] = 12;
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
            SharedData.inputMode = true;
            headerShown = true;
            typingActive = false;
            drawHeaderRow(graphics);
            actionPending = false;
            return;
        }

        if (statusRequested) {
            SharedData.radianMode = true;
            statusRequested = false;
            SharedData.inputMode = true;
            showGraph = true;
            typingActive = false;
            drawStatusRow(graphics);
            actionPending = false;
            return;
        }

        if (labelRequested) {
            codeText = SharedData.codeTexts[selectedIndex];
            titleText = SharedData.labelTexts[selectedIndex];
            AppState app = this;
            SharedData.marginX = 0;
            graphics.setGrayScale(255);
            graphics.fillRect(0, 0, app.getWidth(), app.getHeight());

            SharedData.headerBottom = 0;
            graphics.setFont(font);
            graphics.setColor(0);
            graphics.drawString(app.titleText, SharedData.marginX, SharedData.headerBottom, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(SharedData.highlightColor);
            SharedData.inputY = SharedData.headerBottom;
            SharedData.inputX = SharedData.marginX + font.stringWidth(app.titleText);
            graphics.fillRect(SharedData.inputX, SharedData.inputY, app.getWidth(), font.getHeight());
            SharedData.labelActive = true;
            SharedData.inputChars[0] = 9;
            SharedData.inputChars[1] = 12;
            SharedData.inputLength = 0;
            app.headerTop = font.getHeight();
            SharedData.contentTop = app.headerTop + (2 * font.getHeight());
            SharedData.keypadTop = app.getHeight() - (5 * SharedData.keypadFont.getHeight())
                    - (SharedData.keypadGap << 2) - font.getHeight();
            paintFrame(graphics);
            labelRequested = false;
            SharedData.labelActive = true;
            actionPending = false;
            return;
        }

        // One-time setup. autoScroll2 guards the locale and data loading, and initialized guards
        // the menu build.
        if (firstFrame) {
            mainScreen = true;
            if (!initialized) {
                if (autoScroll2) {
                    // Needs the property to be non-null and at least two characters long, or an
                    // exception is thrown. For example, "de-DE" gives "de".
                    String part = System.getProperty(SharedData.localeProperty).substring(0, 2);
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
                    PagePainter.firstVisible = 0;
                    autoScroll2 = false;

                    Asin.init();
                    SaveStore.load();
                    SaveStore.restore();

                    Integer.toString(selectedIndex);
                    AppState app = this;

                    // expressionBuf must hold the whole user code.
                    SharedData.userCode.getChars(0, SharedData.userCode.length(), expressionBuf, 0);

                    // codeText becomes the parsed code ×80 as text. opBuffer then gets '\t', the
                    // prefix and that text, closed by 13 and 12, so it needs textLength + 2 slots.
                    codeText = Integer.toString(Cos.parseCode(codeText = TextParser.normalize(SharedData.userCode)) * 80);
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
                    codeText = TextParser.normalize(SharedData.userCode);
                    SharedData.baseValue = (SharedData.baseValue += (double) (Cos.parseCode(codeText) * 45));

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
                    if (SharedData.yesNoSetting.equals("yes") || SharedData.yesNoSetting.equals("no")) {
                        if (SharedData.yesNoSetting.equals("yes")) {
                            SharedData.settingNo = false;
                            SharedData.settingYes = true;
                        } else {
                            SharedData.settingNo = true;
                            SharedData.settingYes = false;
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

                AppState app = this;
                graphics.setClip(0, 0, app.getWidth(), app.getHeight());
                SharedData.footerY = SharedData.bottomEdge - font.getHeight();
                Graphics gfx = graphics;
                AppState app2 = app;

                // The header is one text row plus 2 px.
                int i1 = gfx.getFont().getHeight() + 2;
                HintDrawer.draw(gfx, "MobileMaths V4", "", 0);
                SharedData.headerBottom = i1;
                SharedData.contentTop = i1;
                bottomY = app2.getHeight() - font.getHeight();

                FrameClock.start();
                AxisDrawer.draw(gfx, app2.getHeight() - SharedData.headerBottom, 0, SharedData.headerBottom);

                HintDrawer.draw(graphics, SharedData.footerLeftTexts[selectedIndex], SharedData.footerRightTexts[selectedIndex],
                        SharedData.bottomEdge - font.getHeight());
                ViewBuilder.build(graphics, app);
                graphics.setClip(0, 0, app.getWidth(), app.getHeight());

                SharedData.cellWidth = 0;
                SharedData.cellHeight = 0;
                app.clipWidth = 0;
                SharedData.gridHeight = 0;
                SharedData.pageOffset = savedOffset;

                Graphics gfx2 = graphics;
                AppState app3 = app;

                gfx2.setFont(SharedData.keypadFont);
                app3.clipWidth = gfx2.getClipWidth();
                SharedData.gridHeight = bottomY - SharedData.contentTop;
                // Integer division by columnCount2 (3). With width 240, arrow width 16 and
                // gridHeight 250, cellHeight is 83, cellWidth is 112 and highlightX is 0.
                SharedData.cellHeight = SharedData.gridHeight / app3.columnCount2;
                SharedData.cellWidth = (app3.clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2;
                SharedData.highlightX = (app3.clipWidth - TextInputMIDlet.ArrowD.getWidth()) / 2 - ((SharedData.cellWidth << 1) / 2);
                SharedData.pageOffset = savedOffset;

                gfx2.setFont(font);
                SharedData.codeValue = Cos.parseCode(TextParser.normalize(SharedData.userCode));
                PagePainter.init();
                PagePainter.drawBackground(graphics);
                PagePainter.drawItems(graphics, SharedData.headerBottom, app.getHeight() - font.getHeight() - 5, PagePainter.itemCount,
                        PagePainter.selectedItem);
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
            SharedData.gridMode = true;
            SharedData.radianMode = true;
            Graphics gfx = graphics;
            AppState app = this;
            gfx.setColor(0x7D9BE3);
            gfx.fillRect(0, 0, app.getWidth(), app.getHeight());
            SharedData.gridOffset = 0;
            SharedData.inputCursor = 0;
            SharedData.marginX = 1;
            SharedData.inputX = SharedData.marginX;
            SharedData.charPositions[SharedData.inputCursor] = SharedData.marginX;
            SharedData.inputLength = 0;

            SharedData.inputChars[0] = 9;
            SharedData.inputChars[1] = 12;
            SharedData.headerBottom = 0;
            SharedData.inputY = SharedData.headerBottom;

            // headerTop is 3 px above headerBottom, so the highlight band starts above the top
            // edge. With font height 12, lineIndex is 14, contentTop is 28 and the band is 31 px
            // tall.
            app.headerTop = SharedData.headerBottom - 3;
            gfx.setFont(font);

            lineIndex = SharedData.headerBottom + gfx.getFont().getHeight() + 2;
            SharedData.contentTop = lineIndex + gfx.getFont().getHeight() + 2;

            gfx.setColor(SharedData.highlightColor);
            gfx.fillRect(0, app.headerTop, app.getWidth(), SharedData.contentTop - app.headerTop);
            bottomY = app.getHeight() - font.getHeight();
            SharedData.footerY = font.getHeight();
            SharedData.keypadTop = bottomY;

            SharedData.gridEnabled = true;
            SharedData.highlightY = bottomY + 5;
            SharedData.gridBottom = bottomY;
            scrollMode = false;
            Graphics gfx2 = graphics;
            AppState app2 = this;
            gfx2.setClip(0, 0, app2.getWidth(), app2.getHeight());

            SharedData.cellWidth = 0;
            SharedData.cellHeight = 0;
            app2.clipWidth = 0;
            SharedData.gridHeight = 0;
            savedOffset = 1;
            SharedData.pageOffset = savedOffset;
            SharedData.gridRows = 10;
            SharedData.gridColumns = 5;
            SharedData.highlightX = 0;

            app2.clipWidth = gfx2.getClipWidth();
            SharedData.cellWidth = app2.clipWidth / SharedData.gridColumns;
            app2.drawSlider(gfx2);
            app2.drawMarks(gfx2);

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
            toggleCursor(graphics);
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

}
