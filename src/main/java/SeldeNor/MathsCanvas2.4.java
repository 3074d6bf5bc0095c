package SeldeNor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Editor canvas. Text buffers start with '\t' at index 0, separate lines with '\r' and end with
 * '\f'. Scratch copies in inputChars and workText end with '\n' instead. scanPos, writePos and
 * cursorPos2 are shared fields, so any method that uses them overwrites a caller's position.
 */
public final class MathsCanvas2 extends BaseCanvas implements Runnable {
    static boolean paused;
    static boolean busy = false;
    static boolean busy2 = false;
    static Font font;
    public static int selectedIndex = 0;
    public static int cursorPos2;
    static boolean answerChecked = false;
    public static int levelChoice;
    public static int lineIndex;
    public static int columnCount3;
    public static boolean dirty;
    static boolean drawing;
    private boolean bufferReady;
    public static char decimalSymbol;
    public static boolean busy3;
    public static int[] textBuffer;
    public static String altMarker;
    public static double caretX;
    public static char[] clipboard;
    public static char[] buttonLabel;
    public static int bufferCapacity;
    public static char[] expressionBuffer;
    public static char[] inputChars;
    static int textLength;
    public static boolean equationMode;
    public static char spaceChar;
    public static char separatorChar;
    /**
     * Must end with '\f'; buildSource copies it up to that marker.
     */
    private char[] leftMargin;

    private char[] bottomLimit;

    /**
     * Built by rebuildEquation as '\t', then a?=...; for each line, then '\f'; buildSource copies
     * it up to the '\f'.
     */
    private char[] bodyBuffer;

    private boolean cursorOn;

    private int editAreaBottom;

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
                bodyBuffer[i1] = SharedData.digitChars[i2];
                cursorPos2 = ++i1;
            }
            bodyBuffer[i1] = '=';
            cursorPos2 = ++i1;
            while (SharedData.editText[i3] != '\r' && SharedData.editText[i3] != '\f') {
                bodyBuffer[i1] = SharedData.editText[i3];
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
        while (SharedData.editText[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.editText[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        scanPos = 0;
        while (bodyBuffer[scanPos] != '\f') {
            SharedData.editText[scanPos] = bodyBuffer[scanPos];
            scanPos++;
        }
        SharedData.editText[scanPos] = '\f';
        bufferReady = true;
        equationMode = false;
        redrawEditor(graphics);
    }

    /**
     * Keeps a copy of editText in savedText before painting. The message is drawn in red with
     * anchor 20 (TOP|LEFT).
     */
    private void drawTitle(Graphics graphics) {
        scanPos = 0;
        while (SharedData.editText[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.editText[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        busy = true;
        drawEditorScreen(graphics);
        graphics.setColor(0xff0000);
        graphics.drawString(SharedData.messages[selectedIndex], 2, SharedData.contentTop, 20);
    }

    /**
     * Builds "\tn=" plus the level digit and '\r', then leftMargin, bodyBuffer, bottomLimit and
     * the footer, ending with '\n'. Each part stops at its first end marker, so the footer text
     * must not contain '\n'.
     */
    private void buildSource(Graphics graphics) {
        SharedData.workText[0] = '\t';
        SharedData.workText[1] = 'n';
        SharedData.workText[2] = '=';
        SharedData.workText[3] = SharedData.digitChars[levelChoice];
        SharedData.workText[4] = '\r';
        scanPos = 5;
        for (cursorPos2 = 0; leftMargin[cursorPos2] != '\f'; cursorPos2++) {
            SharedData.workText[scanPos] = leftMargin[cursorPos2];
            scanPos++;
        }

        for (cursorPos2 = 0; bodyBuffer[cursorPos2] != '\f'; cursorPos2++) {
            SharedData.workText[scanPos] = bodyBuffer[cursorPos2];
            scanPos++;
        }

        for (cursorPos2 = 0; bottomLimit[cursorPos2] != '\f'; cursorPos2++) {
            SharedData.workText[scanPos] = bottomLimit[cursorPos2];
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
        while (SharedData.editText[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.editText[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        scanPos = 0;
        while (SharedData.workText[scanPos] != '\n') {
            SharedData.editText[scanPos] = SharedData.workText[scanPos];
            scanPos++;
        }

        equationMode = false;
        redrawEditor(graphics);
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
        if (SharedData.editText[i1] != '\r') {
            do {
                SharedData.workText[writePos] = SharedData.editText[i1];
                writePos++;
                i1++;
            } while (SharedData.editText[i1] != '\r');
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
        if (SharedData.editText[i1] != '\r') {
            do {
                SharedData.workText[writePos] = SharedData.editText[i1];
                writePos++;
                i1++;
                cursorPos2++;
            } while (SharedData.editText[i1] != '\r');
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
        if (SharedData.editText[i1] != '\f') {
            do {
                SharedData.workText[writePos] = SharedData.editText[i1];
                char c1;
                // Either symbol in the f(x) line only ever switches its overlay flag on; nothing
                // here clears it.
                if ((c1 = SharedData.editText[i1]) == SharedData.flagSymbol.charAt(0)) {
                    Overlay.bottomVisible = true;
                }
                if (c1 == SharedData.secondFlagSymbol.charAt(0)) {
                    Overlay.isDebug = true;
                }
                writePos++;
                i1++;
                cursorPos2++;
            } while (SharedData.editText[i1] != '\f');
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
        while (SharedData.editText[scanPos] != '\f') {
            SharedData.savedText[scanPos] = SharedData.editText[scanPos];
            scanPos++;
        }
        SharedData.savedText[scanPos] = '\f';
        scanPos = 0;
        while (SharedData.workText[scanPos] != '\n') {
            SharedData.editText[scanPos] = SharedData.workText[scanPos];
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
        if (SharedData.editText[i1 = 1] != '\r') {
            do {
                i1++;
            } while (SharedData.editText[i1] != '\r');
        }
        // The do-while steps off the first '\r' before searching, so an empty second line is
        // handled.
        do {
            i1++;
        } while (SharedData.editText[i1] != '\r');
        boolean flag1 = false;
        boolean flag2 = false;
        int i4 = ++i1;
        String s1 = "";
        // collect the lower-case words of the f(x) line and compare them with the given names
        while (SharedData.editText[i4] != '\f') {
            // A word is a run of characters from 'a' up to but not including 'z'.
            if (SharedData.editText[i4] >= 'a') {
                while (SharedData.editText[i4] < 'z') {
                    s1 = new StringBuffer().append(s1).append(SharedData.editText[i4]).toString();
                    i4++;
                    if (SharedData.editText[i4] < 'a') {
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
            if (SharedData.inputMode || SharedData.solveMode || SharedData.graphMode || SharedData.sequenceMode
                    || SharedData.matrixMode || SharedData.textMode)
                KeypadPainter.paint(graphics, SharedData.keypadOffsets[selectedIndex]);
            else
                Overlay.drawTitle2(graphics);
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
                    - 5 * SharedData.keyFont.getHeight()
                    - font.getHeight()
                    - (SharedData.keyPadding << 2)
                    - font.getHeight();
    }

    /**
     * Clears the top half of the screen and draws one labelled field per row for rows
     * 0..columnCount3. Then editText is reset to that many empty lines.
     */
    private void paintTable(Graphics graphics) {
        if (cursorOn)
            eraseCursor(graphics);
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, getWidth(), getHeight() / 2);
        graphics.setFont(font);
        drawHeader(graphics);
        // Each call moves contentTop down by one row from its current value.
        SharedData.contentTop += font.getHeight() + SharedData.lineGap;
        SharedData.valueLeft = font.stringWidth("a1= ");
        updateLayout();
        editAreaBottom = SharedData.editBottom;
        SharedData.footerTop = getHeight() - font.getHeight();
        // Row pitch is font height plus lineGap. Example: top 20, font 14, gap 2 puts row 3 at 68.
        // Rows that would reach editBottom are not drawn but still get a line in editText.
        for (scanPos = 0, rowY = SharedData.contentTop + scanPos * (font.getHeight() + SharedData.lineGap); scanPos <= columnCount3 &&
                rowY < SharedData.editBottom; rowY = SharedData.contentTop + scanPos * (font.getHeight() + SharedData.lineGap)) {
            graphics.setColor(0);
            graphics.drawString(new StringBuffer().append("a").append(Integer.toString(scanPos)).append("= ").toString(), 0, SharedData.contentTop + scanPos * (font.getHeight() + SharedData.lineGap), 20);
            graphics.setColor(SharedData.fieldColor);
            graphics.fillRect(SharedData.valueLeft, SharedData.contentTop + scanPos * (font.getHeight() + SharedData.lineGap), getWidth(), font.getHeight());
            scanPos++;
        }

        // one empty line per row, then the end marker
        SharedData.editText[scanPos = 0] = '\t';
        // Example: columnCount3 = 2 gives "\t\r\r\f", which is three empty lines.
        for (scanPos++; scanPos <= columnCount3; scanPos++)
            SharedData.editText[scanPos] = '\r';

        SharedData.editText[scanPos] = '\f';
        SharedData.cursorX = SharedData.valueLeft;
        SharedData.cursorY = SharedData.contentTop;
        SharedData.cursorIndex = 0;
        SharedData.lineStartX = SharedData.valueLeft;
        SharedData.sequenceMode = true;
        for (scanPos = 0; scanPos < columnCount3 + 1; scanPos++) {
            SharedData.lineScrollX[scanPos] = SharedData.valueLeft;
            rowMarks[scanPos] = 0;
        }

        SharedData.currentLine = 0;
        if (levelChoice > 2) {
            Storage.loadExtended();
            Storage.closeStore();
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
            eraseCursor(graphics);
        if (handleCommandKey(graphics))
            return;
        if (handleEditKey(graphics))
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
        while (SharedData.editText[scanPos] != '\f') {
            SharedData.workText[cursorPos2] = SharedData.editText[scanPos];
            cursorPos2++;
            scanPos++;
        }
        SharedData.workText[cursorPos2] = SharedData.editText[scanPos];
        scanPos = 0;
        while (SharedData.workText[scanPos] != '\f') {
            SharedData.editText[writePos] = SharedData.workText[scanPos];
            writePos++;
            scanPos++;
        }
        SharedData.editText[writePos] = SharedData.workText[scanPos];
        SharedData.cursorIndex = i1;
        // Past the right edge, the line scrolls left by one scrollStep and its field is cleared.
        if (SharedData.cursorX > getWidth()) {
            SharedData.lineScrollX[SharedData.currentLine] = SharedData.lineScrollX[SharedData.currentLine] - scrollStep;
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
        for (i2 = SharedData.cursorIndex; SharedData.editText[i2] != '\r' && SharedData.editText[i2] != '\t'; i2--);
        cursorPos2 = i2 + 1;
        graphics.setColor(0);
        graphics.setClip(SharedData.valueLeft, SharedData.cursorY, getWidth(), font.getHeight());
        drawX = SharedData.lineScrollX[SharedData.currentLine];
        i2 = cursorPos2;
        while (SharedData.editText[i2] != '\r' && SharedData.editText[i2] != '\f') {
            graphics.drawChar(SharedData.editText[i2], drawX, SharedData.cursorY, 20);
            drawX += font.charWidth(SharedData.editText[cursorPos2]);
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
                SharedData.workText[i3] = SharedData.editText[i2];
                i2++;
                i3++;
            } while (i2 <= lineEnd);
        }
        // drop the rest of the line
        int i1 = i2;
        while (SharedData.editText[i1] != '\r' && SharedData.editText[i1] != '\f') {
            i1++;
        }
        if (SharedData.editText[i1] != '\f') {
            do {
                SharedData.workText[i3] = SharedData.editText[i1];
                i1++;
                i3++;
            } while (SharedData.editText[i1] != '\f');
        }
        SharedData.workText[i3] = '\f';
        int i4 = 0;
        while (SharedData.workText[i4] != '\f') {
            SharedData.editText[i4] = SharedData.workText[i4];
            i4++;
        }
        SharedData.editText[i4] = '\f';
    }

    /**
     * Picks a colour for the character at i1, in this priority order. Grey if decimalSymbol comes
     * earlier in the segment. Blue if the segment follows ':' plus optional spaces plus '='. Red
     * if altMarker comes earlier in the line. 0x842B if it comes later. Black otherwise.
     * Overwrites the shared scanPos.
     */
    static void pickLineColor(Graphics graphics, int i1) {
        scanPos = i1;
        if (SharedData.editText[scanPos] != decimalSymbol) {
            while (SharedData.editText[scanPos] != '\r' &&
                    SharedData.editText[scanPos] != '\t' &&
                    SharedData.editText[scanPos] != separatorChar &&
                    SharedData.editText[scanPos] != ':') {
                scanPos--;
                if (SharedData.editText[scanPos] == decimalSymbol)
                    break;
            }
        }
        // This test comes first, so the grey colour wins over all the others.
        if (SharedData.editText[scanPos] == decimalSymbol) {
            graphics.setColor(0x666666);
            return;
        }
        if (SharedData.editText[scanPos] == ':') {
            scanPos++;
            if (SharedData.editText[scanPos] == spaceChar) {
                do
                    scanPos++;
                while (SharedData.editText[scanPos] == spaceChar);
            }
            if (SharedData.editText[scanPos] == '=') {
                graphics.setColor(255);
                return;
            }
        }
        scanPos = i1;
        if (SharedData.editText[scanPos] != altMarker.charAt(0)) {
            while (SharedData.editText[scanPos] != '\r' && SharedData.editText[scanPos] != '\t') {
                scanPos--;
                if (SharedData.editText[scanPos] == altMarker.charAt(0))
                    break;
            }
        }
        if (SharedData.editText[scanPos] == altMarker.charAt(0)) {
            graphics.setColor(0xff0000);
            return;
        }
        scanPos = i1;
        if (SharedData.editText[scanPos] != altMarker.charAt(0)) {
            while (SharedData.editText[scanPos] != '\r' && SharedData.editText[scanPos] != '\f') {
                scanPos++;
                if (SharedData.editText[scanPos] == altMarker.charAt(0))
                    break;
            }
        }
        if (SharedData.editText[scanPos] == altMarker.charAt(0))
            graphics.setColor(0x842B);
        else
            graphics.setColor(0);
    }

}
