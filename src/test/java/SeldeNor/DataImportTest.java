package SeldeNor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * J23: a text file of numbers on the phone (MicroEmulator serves ~/.microemulator/filesystem, one root per
 * folder) loaded from the interpolation menu's "Load file" fills the table, five cells a line; the table
 * comes back with its soft-key bar and its menu opens the browser again.
 */
public class DataImportTest
{
    @Test
    public void numbersOfAFileFillTheTable() throws Exception
    {
        File root = new File(System.getProperty("user.home"), ".microemulator/filesystem/importtest");
        root.mkdirs();
        File data = new File(root, "points.txt");
        FileOutputStream out = new FileOutputStream(data);
        out.write("1 1\r\n2 4\r\n3 9\r\n".getBytes("US-ASCII"));
        out.close();
        // the browser lists the roots in the order the emulator reads the folder
        int index = 0;
        for (File f : root.getParentFile().listFiles()) {
            if (f.equals(root)) break;
            if (f.isDirectory() && !f.isHidden()) index++;
        }
        try {
            Phone.start();
            assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof MathsCanvas2));
            Thread.sleep(2000);
            for (int i = 0; i < 3; i++) Phone.key(Phone.DOWN);
            Phone.key(Phone.RIGHT);
            Phone.key(Phone.FIRE);
            assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
            Thread.sleep(1000);
            Phone.key(Phone.DOWN);
            Phone.key(Phone.UP); // a move draws the soft-key bar
            int[] table = Phone.screen();
            Phone.key(Phone.LEFT_SOFT);
            Phone.key(Phone.FIRE); // Load file
            assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof FileBrowser));
            Thread.sleep(1000);
            for (int i = 0; i < index; i++) Phone.key(Phone.DOWN);
            Phone.key(Phone.FIRE);
            Phone.key(Phone.DOWN); // past ".."
            Phone.key(Phone.FIRE);
            assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof MathsCanvas));
            assertEquals("\t1\f", SharedData.cellTexts[1]);
            assertEquals("\t1\f", SharedData.cellTexts[2]);
            assertEquals("\t2\f", SharedData.cellTexts[6]);
            assertEquals("\t4\f", SharedData.cellTexts[7]);
            assertEquals("\t9\f", SharedData.cellTexts[12]);
            // the table with its soft-key bar; its menu opens the browser again
            Thread.sleep(500);
            assertArrayEquals(Arrays.copyOfRange(table, 240 * 306, 240 * 320), Arrays.copyOfRange(Phone.screen(), 240 * 306, 240 * 320));
            Phone.key(Phone.LEFT_SOFT);
            Phone.key(Phone.FIRE);
            assertTrue(Phone.waitFor(5, () -> Phone.current() instanceof FileBrowser));
        } finally {
            data.delete();
            root.delete();
        }
    }
}
