package SeldeNor;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AppState extends BaseCanvas implements Runnable {
    static boolean running;
    static Font font;
    static boolean repaintRequested;
    private boolean firstPass;
    public static boolean dirty;
    static boolean editMode;
    public static boolean resultShown;
    public static int[] textBuffer;
    public static String altMarker;
    private int lineEnd;
    public static char[] clipboard;
    public static String expression;
    public static char spaceChar;
    private char[] inputChars;
    private char[] outputChars;
    public static char[] symbolChars;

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
}
