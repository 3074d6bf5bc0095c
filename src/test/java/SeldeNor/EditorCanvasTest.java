/*
 * Checks the editor's static delete and line-move operations directly on the shared text buffer,
 * without the phone, by loading marked text with a caret and reading the text back.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The editor's typing rules on the shared text buffer; the caret is after textBuffer[cursorIndex]. */
public class EditorCanvasTest
{
    private static void load(String text, int caret)
    {
        // The '\t' start mark goes at index 0 and the '\f' end mark after the text, so caret 0
        // sits just after the start mark.
        String p = "\t" + text + "\f";
        p.getChars(0, p.length(), SharedData.textBuffer, 0);
        SharedData.cursorIndex = caret;
    }

    private static String text()
    {
        int n = 1;
        while (SharedData.textBuffer[n] != '\f') n++;
        return new String(SharedData.textBuffer, 1, n - 1);
    }

    @Test
    public void deleteJoinsLinesButKeepsTheStartMark()
    {
        // The buffer is \t a b \r c d \f and caret 3 follows the line break, so delete removes it
        // and the caret moves back to 2, after b.
        load("ab\rcd", 3);
        EditorCanvas.delete();
        assertEquals("abcd", text());
        assertEquals(2, SharedData.cursorIndex);
        SharedData.cursorIndex = 0;
        EditorCanvas.delete();
        assertEquals("abcd", text());
    }

    @Test
    public void lineMovesKeepTheColumnWhereTheLineIsLongEnough()
    {
        // Caret 3 is column 3 on abc. The line d is only one character long, so the caret is held
        // at its end, 5.
        load("abc\rd\rxyz", 3);
        EditorCanvas.moveLine(1);
        assertEquals(5, SharedData.cursorIndex); // end of "d"
        SharedData.cursorIndex = 7;              // after "x" of "xyz"
        EditorCanvas.moveLine(-1);
        assertEquals(5, SharedData.cursorIndex);
        EditorCanvas.moveLine(-1);
        assertEquals(1, SharedData.cursorIndex); // after "a"
        EditorCanvas.moveLine(-1);
        assertEquals(1, SharedData.cursorIndex); // first line: stays
    }
}
