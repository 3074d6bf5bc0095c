package SeldeNor;

import javax.microedition.lcdui.Graphics;

import unnamed.BaseCanvas;
import unnamed.Colors;
import unnamed.ScreenSize;

/**
 * Clears the converter's list area (below the title, above the keypad) before other units load.
 */
public final class ConverterPainter {

    public static void paint(Graphics g) {
        g.setColor(Colors.background);
        g.fillRect(0, BaseCanvas.smallFont.getHeight(), ScreenSize.width, ScreenSize.height - BaseCanvas.instanceCount - 2 * BaseCanvas.smallFont.getHeight());
    }
}
