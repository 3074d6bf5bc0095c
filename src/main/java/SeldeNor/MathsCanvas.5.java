package SeldeNor;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MathsCanvas extends Canvas implements Runnable {
    private TextInputMIDlet midlet;
    private Timer timer;
    private boolean started = false;
    private int arrowInset;
    private boolean dirty5 = false;
    private boolean ready = false;
    private boolean busy3 = false;
    private boolean answered = false;
    private int lineCount2;
    private boolean dirty6 = false;
    private boolean answerCorrect = false;
    /**
     * Static, so all instances share one 500-character buffer, terminator included.
     */
    private static char[] charBuffer = new char[500];
    private String title = SharedData.titleTexts[MathsCanvas2.selectedIndex];
    private int charIndex;
    private int bufferLen;
    private int drawX;
    private int cellY;
    private static Font font;
    private static boolean assetsReady;
    private static boolean isFinished;
    static double lastValue;
    private int leftBound;
    private int caretOffset;
    private int gridBottom;
    private int captionY;
    private int digitIndex;
    private int cursorColumn;
    private int cursorRow;
    private String currentText;
    private int leftMargin = 2;
    private int startY;
    private double[] plotValues = new double[10];
    private boolean autoAdvance = false;
    private int cellX;
    private String formula;
    private String line2;
    private String inputText = "";
    private double resultValue;
    private static boolean answerShown;
    private boolean isDragging = false;
    private double currentValue;
    private boolean pendingUpdate = false;
    private int savedY;
    private int[] valueSlots = new int[10];
    private boolean dirtyMatrix = false;
    private boolean needsRedraw = false;

    private void drawEvaluation(Graphics graphics) {
        if (answered) {
            MathsCanvas2.textLength = AxisDrawer.buildText().length();
            // buildText is called twice; the copy assumes both calls return the same text and that
            // inputBuffer holds its length plus one for the '\f' terminator.
            AxisDrawer.buildText().getChars(0, MathsCanvas2.textLength, SharedData.inputBuffer, 0);
            SharedData.inputBuffer[MathsCanvas2.textLength] = '\f';
            ScreenNavigator.show(this.midlet, this, 0, SharedData.resultCaptions[MathsCanvas2.selectedIndex]);
        } else if (SharedData.formulaMode) {
            this.needsRedraw = true;
            // drawHeader resets startY to one font height, so the row is saved here and restored
            // after prepareBuffer.
            this.savedY = this.startY;
            drawHeader(graphics);
            prepareBuffer(graphics);
            this.startY = this.savedY;
            this.dirty5 = true;
            CanvasState.refresh(graphics);
        } else {
            this.currentText = "";
            // The input buffer is terminated by '\f'; its first character is skipped
            if (SharedData.inputBuffer[1] != '\f') {
                this.currentText = this.currentText + SharedData.inputBuffer[1];
                int i = 1 + 1;
                while (SharedData.inputBuffer[i] != '\f') {
                    this.currentText = this.currentText + SharedData.inputBuffer[i];
                    i++;
                }
            }
            // Text that is not a number returns before any state changes, so inputPending and
            // typingActive stay set and nothing is redrawn.
            try {
                this.currentValue = Double.parseDouble(this.currentText);
            } catch (NumberFormatException _ex) {
                return;
            }
            this.resultValue = this.currentValue;
            this.cellX = 0;
            SharedData.inputPending = false;
            SharedData.typingActive = false;
            this.autoAdvance = true;
            drawTitle(graphics);
            computeRegressionCurves(graphics);
            this.needsRedraw = true;
            this.ready = true;
            if (answerShown) {
                answerShown = false;
                graphics.setColor(16711680);
                graphics.drawString(this.title, 0, this.startY, 20);
            } else if (verifyEnvironment(graphics)) {
                this.answered = false;
            } else {
                SaveStore.loadExtended();
                SaveStore.closeStore();
                SharedData.storedCode.equals(SharedData.expectedCode);
                CanvasState.refresh(graphics);
                prepareBuffer(graphics);
            }
        }
    }

    private void drawHeader(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        this.startY = font.getHeight();
        if (this.isDragging) {
            TextRenderer.drawCaption(graphics, SharedData.resultCaptions[MathsCanvas2.selectedIndex], "", 0);
        } else {
            TextRenderer.drawCaption(graphics, SharedData.inputCaptions[MathsCanvas2.selectedIndex], "", 0);
        }
        drawFooter(graphics);
    }

    private void drawTitle(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        this.startY = font.getHeight();
        TextRenderer.drawCaption(graphics, SharedData.resultCaptions[MathsCanvas2.selectedIndex], "", 0);
        drawFooter(graphics);
    }

    private static void drawFooter(Graphics graphics) {
        drawFooterBackground(graphics);
        TextRenderer.drawCaption(graphics, "", SharedData.footerCaptions[MathsCanvas2.selectedIndex], SharedData.screenHeight - font.getHeight());
    }

    private void prepareBuffer(Graphics graphics) {
        this.leftMargin = 2;
        // Only the integer parts are compared, so 3.2 and 3.9 count as the same value (both give
        // 3).
        if ((int) lastValue != (int) Double.parseDouble(SharedData.referenceValue)) {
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
                    SharedData.displayChars[i] = SharedData.answerChars[j];
                    j++;
                    i++;
                } while (SharedData.answerChars[j] != '\n');
            }
            // Written even for an empty answer, so drawValues stops at index 0.
            SharedData.displayChars[i] = '\n';
        }
        drawValues(graphics);
        // Copies sourceText into inputBuffer from index 0 without writing a terminator; unless
        // listMode or formulaMode returns below, the saved-input restore then rewrites the start
        // of the buffer.
        if ((int) lastValue != (int) Double.parseDouble(SharedData.referenceValue)) {
            this.charIndex = 0;
            this.bufferLen = 0;
            if (0 < SharedData.sourceText.length()) {
                do {
                    SharedData.inputBuffer[this.bufferLen] = SharedData.sourceText.charAt(this.charIndex);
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
        if (SharedData.savedInput[0] != '\f') {
            i = 0;
            do {
                SharedData.inputBuffer[i] = SharedData.savedInput[i];
                i++;
            } while (SharedData.savedInput[i] != '\f');
        }
        SharedData.inputBuffer[i] = '\f';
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
        if (SharedData.displayChars[0] != '\n') {
            int i = 0;
            do {
                graphics.drawChar(SharedData.displayChars[i], this.drawX, this.startY, 20);
                this.drawX += font.charWidth(SharedData.displayChars[i]);
                i++;
            } while (SharedData.displayChars[i] != '\n');
        }
    }

    private void parseExpression() {
        this.charIndex = 0;
        this.dirtyMatrix = false;
        MathsCanvas2.cursorMoved = false;
        MathsCanvas2.drawPending = false;
        boolean searching = true;
        // Find the ':' that follows an 'x'
        while (searching) {
            // The scan has no upper bound: the buffer must hold a ':' directly after an 'x', and
            // must not start with ':', since the check reads index - 1.
            while (SharedData.inputBuffer[this.charIndex] != ':') {
                this.charIndex++;
            }
            if (SharedData.inputBuffer[this.charIndex - 1] == 'x') {
                // True when exactly one character sits between the ':' and the '\r', as in
                // "x:5\r".
                if (SharedData.inputBuffer[this.charIndex + 2] == '\r') {
                    this.dirtyMatrix = true;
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
        if (SharedData.inputBuffer[this.charIndex] != '\r') {
            do {
                charBuffer[this.bufferLen] = SharedData.inputBuffer[this.charIndex];
                this.charIndex++;
                this.bufferLen++;
            } while (SharedData.inputBuffer[this.charIndex] != '\r');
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
        lastValue = Double.parseDouble(SharedData.resultText) + SharedData.valueOffset;
        SharedData.resultText = Double.toString(lastValue);
        this.dirty6 = true;
        isFinished = true;
        MathsCanvas2.fontSize = (int) lastValue;
    }

}
