package SeldeNor;

import javax.microedition.lcdui.Image;

/**
 * One row of the file browser: the name and the icon drawn before it.
 */
final class FileItem {
    String label;
    Image icon;

    FileItem(String label, Image icon) {
        this.label = label;
        this.icon = icon;
    }
}
