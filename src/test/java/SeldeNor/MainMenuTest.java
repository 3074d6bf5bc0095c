package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import unnamed.FourierCanvas;

/** J0: the main menu, 22 tools two a row; index = row * 2 + column, also past the scroll. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
    @Test
    public void a_showsTheToolNamesAndOpensTheOneMovedTo() throws Exception
    {
        Phone.start();
        assertTrue(Phone.showing(MathsCanvas2.class));
        assertTrue(Phone.waitFor(10, () -> PagePainter.itemLabels[21] != null));
        for (int i = 0; i < 22; i++) assertTrue(PagePainter.itemLabels[i].length() > 0);
        assertEquals("Calculator", PagePainter.itemLabels[0]);
        assertEquals(0x00842B, Phone.screen()[5 * 240 + 200]); // title bar
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        assertEquals(3, KeyLayout.selectedItem); // Function: its form in the main canvas
        assertEquals(0xF0F000, Phone.screen()[25 * 240 + 120]); // an input field, not the menu
        Phone.key(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(3, () -> Phone.screen()[5 * 240 + 200] == 0x00842B));
    }

    @Test
    public void b_scrollsToTheLastRowAndOpensItsTool() throws Exception
    {
        Phone.start();
        assertTrue(Phone.showing(MathsCanvas2.class));
        Thread.sleep(2000);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.LEFT);
        for (int i = 0; i < 11; i++) Phone.key(Phone.DOWN); // the 11th finds no row below
        assertEquals(20, PagePainter.selectedItem);
        assertEquals(8, PagePainter.topLine);
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertTrue(Phone.showing(FourierCanvas.class));
    }
}
