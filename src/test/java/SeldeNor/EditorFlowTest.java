package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The program editor (J14): main menu item 13 (row 6, right column), its menu Run / Save / Load. */
public class EditorFlowTest
{
    /** Letters and symbols as a full keyboard types them, a digit d as the taps on its key. */
    private static void type(String s) throws InterruptedException
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            int taps = c >= '0' && c <= '9' ? SharedData.keyLetters[c - '0'].indexOf(c) + 1 : 1;
            for (int t = 0; t < taps; t++)
            {
                Phone.key(c);
            }
        }
    }

    /** Opens the editor's menu, moves down to the item and picks it. */
    private static void menu(int item) throws InterruptedException
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < item; i++)
        {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
    }

    private static void showing(final Class screen) throws InterruptedException
    {
        assertTrue(screen.getName(), Phone.waitFor(10, () -> screen.isInstance(Phone.current())));
    }

    @BeforeClass
    public static void openEditor() throws Exception
    {
        Phone.start();
        showing(MathsCanvas2.class);
        Thread.sleep(2000);
        for (int i = 0; i < 6; i++)
        {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        showing(EditorCanvas.class);
    }

    /** An empty program, as menu item 13 opens the editor. */
    @Before
    public void emptyProgram()
    {
        SharedData.textBuffer[0] = '\t';
        SharedData.textBuffer[1] = '\f';
        SharedData.cursorIndex = 0;
    }

    @Test
    public void typedProgramRunsAndShowsItsOutput() throws Exception
    {
        type("r=2;r=r+r+r;r:=");
        menu(0);
        showing(TextCanvas.class);
        assertEquals("r=2;r=r+r+r;r:=6.0", Phone.text());
        Phone.key(Phone.RIGHT_SOFT);
        showing(EditorCanvas.class);
        assertEquals("r=2;r=r+r+r;r:=", Phone.text());
    }

    @Test
    public void errorIsReportedWithTheStatementsName() throws Exception
    {
        type("r=q+1;r:=");
        menu(0);
        showing(TextCanvas.class);
        assertTrue(Phone.text(), Phone.text().startsWith("'r'"));
        Phone.key(Phone.RIGHT_SOFT);
        showing(EditorCanvas.class);
    }

    @Test
    public void unregisteredSaveShowsTheNoticeAndKeepsTheProgram() throws Exception
    {
        type("a=1");
        menu(1);
        showing(TextCanvas.class);
        Phone.key(Phone.RIGHT_SOFT);
        showing(EditorCanvas.class);
        assertEquals("a=1", Phone.text());
    }
}
