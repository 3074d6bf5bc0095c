/*
 * Tests the options menu from the main menu: Register refuses a typed key, and a chosen language
 * and keypad setting come back after a restart. The tests run in name order.
 */
package SeldeNor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J0b: the options menu (left soft key): Register, Language, Help, Keypad. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionsMenuTest
{
    /**
     * Row 0 is Register, 1 Language and 3 Keypad.
     */
    private static void option(int row) throws Exception
    {
        Phone.key(Phone.LEFT_SOFT);
        for (int i = 0; i < row; i++) Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void a_registerRefusesATypedKeyAndStaysOffered() throws Exception
    {
        Phone.start();
        assertTrue(Phone.showing(MathsCanvas2.class));
        Thread.sleep(2000);
        option(0);
        assertTrue(Phone.waitFor(3, () -> SharedData.entryShown));
        Phone.key('2');
        Phone.key('3');
        Phone.key(Phone.FIRE);
        // Both typed digits stay in the box, so the key was not accepted.
        assertEquals(2, Phone.text().length()); // the typed key stays in its box: nothing accepted
        assertEquals("", SharedData.regCode);
        Phone.key(Phone.RIGHT_SOFT);
        // The main menu is back once its green title-bar pixel shows again.
        assertTrue(Phone.waitFor(3, () -> Phone.screen()[5 * 240 + 200] == 0x00842B));
        option(0);
        // Register still heads the menu, so it is still offered.
        assertEquals("Register", SharedData.menuItems[0][0]);
        Phone.key(Phone.RIGHT_SOFT);
    }

    @Test
    public void b_languageAndKeypadChosenStayAfterARestart() throws Exception
    {
        Phone.start();
        assertTrue(Phone.showing(MathsCanvas2.class));
        Thread.sleep(2000);
        option(1);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE); // Français
        assertTrue(Phone.waitFor(3, () -> "Calculatrice".equals(PagePainter.itemLabels[0])));
        option(3);
        Phone.key(Phone.FIRE); // keypad off
        assertEquals("yes", SharedData.hideKeypad);
        // Clearing the in-memory value means that only the restart's reading of the record store
        // can bring "yes" back.
        SharedData.hideKeypad = "no";
        Phone.restart();
        assertTrue(Phone.showing(MathsCanvas2.class));
        // Phone.restart sets the index to 0, so reading 1 shows the French choice was loaded from
        // the record store.
        assertTrue(Phone.waitFor(10, () -> MathsCanvas2.selectedIndex == 1));
        assertEquals("yes", SharedData.hideKeypad);
        assertTrue(Phone.waitFor(3, () -> "Calculatrice".equals(PagePainter.itemLabels[0])));
    }
}
