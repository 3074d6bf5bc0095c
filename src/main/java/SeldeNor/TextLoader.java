package SeldeNor;

import javax.microedition.lcdui.Graphics;

/**
 * TextLoader — copies a name from the text buffer and assembles
 * it with markers and the current label into one string.
 */
public final class TextLoader {
    /** The name read by readLine, ended by '\n'. */
    static char[] nameBuffer = new char[200];
    static int markerIndex;

    /**
     * Reads characters from the buffer starting at the given offset until
     * a delimiter or '=' is found, copies them to nameBuffer, then assembles
     * the full string.
     */
    public static void readLine(Graphics gx, int bufOffset) {
        // Copying also stops at spaceChar and separatorChar, and an immediate stop yields an empty
        // name. nameBuffer must hold the name plus the '\n' terminator. A '\n' copied from the
        // text ends the name early in assembleText.
        int srcPos = bufOffset;
        int dstPos = 0;
        while (true) {
            // stop at '=', a line end, the text end, or either delimiter char
            if (!(SharedData.textBuffer[srcPos] != '=' && SharedData.textBuffer[srcPos] != '\r' && SharedData.textBuffer[srcPos] != '\f'
                    && SharedData.textBuffer[srcPos] != MathsCanvas2.spaceChar && SharedData.textBuffer[srcPos] != MathsCanvas2.separatorChar)) {
                break;
            }

            nameBuffer[dstPos] = SharedData.textBuffer[srcPos];
            srcPos++;
            dstPos++;
        }

        // mark end of the name
        nameBuffer[dstPos] = '\n';
        assembleText();
    }

    /**
     * Assembles prefix + marker + name + marker + current label + '\n',
     * stores it as a String and sets equationMode.
     */
    public static void assembleText() {
        String prefix = "";
        int srcPos = 0;
        int dstPos = 0;
        for (; srcPos <= prefix.length() - 1; srcPos++) {
            MathsCanvas2.bufferChars[dstPos] = prefix.charAt(srcPos);
            dstPos++;
        }

        // marker before the name
        MathsCanvas2.bufferChars[dstPos] = MathsCanvas2.altMarker.charAt(0);
        // Only the first char of altMarker is used, on both sides of the name.
        dstPos++;
        // copy the name from nameBuffer
        for (int idx = 0; nameBuffer[idx] != '\n'; dstPos++) {
            MathsCanvas2.bufferChars[dstPos] = nameBuffer[idx];
            idx++;
        }

        // marker after the name
        MathsCanvas2.bufferChars[dstPos] = MathsCanvas2.altMarker.charAt(0);
        dstPos++;
        // markerIndex is set to the label length as a side effect.
        markerIndex = MathsCanvas2.currentLabel.length();
        for (int cnt = 0; cnt != markerIndex; dstPos++) {
            MathsCanvas2.bufferChars[dstPos] = MathsCanvas2.currentLabel.charAt(cnt);
            cnt++;
        }

        // newline delimiter
        MathsCanvas2.bufferChars[dstPos] = '\n';
        // The String spans the whole bufferChars array, so chars after the '\n' are whatever
        // earlier calls left there.
        MathsCanvas2.errorMessage = new String(MathsCanvas2.bufferChars);
        MathsCanvas2.equationMode = true;
    }
}
