/*
 * Full-screen picker over the device file system, used both to load a number table or program text
 * into shared buffers and to save one back. Each constructor records its caller (a MathsCanvas in
 * mode 1, an EditorCanvas in mode 2), shows the canvas and starts at the list of roots.
 * listDirectory fills items from FileSystemRegistry or a FileConnection, and drawList paints them.
 * Input handlers only store coordinates or a key code, set a flag and call repaint; paint then
 * handles one pending flag per call and routes actions through handleAction. Opening a file runs
 * loadFile and splitRows, which fill SharedData.textBuffer and SharedData.cellTexts before control
 * returns to the caller; while the static saving flag is set, only names ending in '/' are listed
 * and the call key runs saveFile.
 */
package SeldeNor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BaseCanvas;
import unnamed.DeviceKeys;
import unnamed.RungeKuttaSolver;

public final class FileBrowser extends Canvas {

    /**
     * 0 until a constructor runs, then 1 for a MathsCanvas caller or 2 for an EditorCanvas caller;
     * it picks the return target, the character filter in loadFile and the file format in
     * saveFile.
     */
    private int mode = 0;
    private String currentPath;
    /**
     * FileItem entries for the shown list, rebuilt by each listDirectory call; at a non-root path
     * element 0 is "..".
     */
    private Vector items;
    private Font font = Font.getFont(SharedData.fontFaces[0], SharedData.fontStyles[1], SharedData.fontSizes[1]);
    /**
     * A space that separates values in saved files and in splitRows.
     */
    private char separator = ' ';
    /**
     * Key code that handleAction dispatches on, set by keyPressed or by the touch handling in
     * paint.
     */
    private int pendingAction;
    private MathsCanvas browser;
    private EditorCanvas editor;
    private int selectedIndex = 0;
    private int topIndex = 0;
    private int scrollPixels;
    private int anchorRow = 0;
    /**
     * Whole rows that fit in the list area, recomputed on each drawList call and also used by
     * handleAction and the scroll-arrow hit test.
     */
    private int visibleCount = 0;
    private int scrollLimit = 0;
    /**
     * Static, so it carries over between browsers; while true, the next paint resets to the roots,
     * relists and redraws everything.
     */
    private static boolean needsInit = true;
    /**
     * The larger of the font height and the file icon height, set in loadImages.
     */
    private int rowHeight;
    private Image rootIcon, fileIcon;
    private Image folderIcon;
    private static TextInputMIDlet midlet;
    private boolean accessDenied = false;
    private static String statusMessage;
    /**
     * parsePos, innerPos and currentChar are scratch values that loadFile, saveFile and the touch
     * hit test in paint all overwrite.
     */
    private int parsePos;
    private int innerPos;
    private char currentChar;
    /**
     * selectionPending marks a keypad cell highlighted on pen press so that the next pen release
     * repaints it.
     */
    private boolean selectionPending = false;
    private boolean keyPending = false;
    private boolean pointerDown = false;
    private boolean pointerUp = false;
    private Timer repeatTimer;
    /**
     * Cached items.size() after the last successful listing; drawing and navigation bound indices
     * by it.
     */
    private int entryCount;
    /**
     * Static, holding the most recently constructed browser; it is passed to showMessage as the
     * browser to return to.
     */
    private static FileBrowser instance;
    /**
     * Counts tick calls while a navigation key is held; keyPressed and keyReleased reset it to 0,
     * and pointerReleased sets it to 20.
     */
    private int idleTicks = 0;
    private DeviceKeys keys;
    /**
     * Static and package-visible; the code shown only clears it. While true, files are omitted
     * from listings and the call key writes a file.
     */
    static boolean saving = false;
    /**
     * Height kept free for the on-screen keypad, five keypad-font rows plus four gaps, or 0 when
     * the keypad is hidden; paint sets it before drawList uses it.
     */
    private int bottomOffset;


    public FileBrowser(MathsCanvas browser, TextInputMIDlet midlet) {
        FileBrowser.midlet = midlet;
        this.browser = browser;
        this.setFullScreenMode(true);
        // The browser becomes the current screen as soon as it is built, and loadImages then
        // resets it to the roots.
        Display.getDisplay(midlet).setCurrent(this);
        mode = 1;
        loadImages();
        instance = this;
        // Both constructors share MathsCanvas2's key-code table, so key handling matches that
        // canvas.
        keys = MathsCanvas2.keyCodes;
    }

    public FileBrowser(EditorCanvas fp, TextInputMIDlet midlet) {
        FileBrowser.midlet = midlet;
        this.editor = fp;
        this.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
        mode = 2;
        loadImages();
        instance = this;
        keys = MathsCanvas2.keyCodes;
    }

   private void drawIcon(int x, int y, int z, Graphics g) {
    // Icons are matched by reference against the three images loaded in loadImages; y is the item
    // index and z the row's top edge, and any drawing failure is passed over.
    if (((FileItem) items.elementAt(y)).icon == fileIcon) {
        try {
            g.drawImage(fileIcon, x, z, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    } else if (((FileItem) items.elementAt(y)).icon == folderIcon) {
        try {
            g.drawImage(folderIcon, x, z, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    } else if (((FileItem) items.elementAt(y)).icon == rootIcon) {
        try {
            g.drawImage(rootIcon, x, z, Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {
        }
    }
}

/** Draws visible list rows, icons, scroll bar, and left/right soft-key labels. */
private void drawList(Graphics g) {
    try {

        // Fill background and draw soft-key hint strips
        g.setColor(255, 115, 255);
        // Fills only the list area, above the soft-key line and the keypad space.
        g.fillRect(0, 0, SharedData.screenWidth, SharedData.screenHeight - font.getHeight() - bottomOffset);

        TextRenderer.drawText(g, "", 
                SharedData.backLabels[MathsCanvas2.selectedIndex], 
                SharedData.screenHeight - MathsCanvas2.font.getHeight());
        // When saving, show "Save" on the left soft key once a row below the first is selected
        if (saving && selectedIndex - 1 >= 0) {
             g.setColor(0xffffff);
             g.drawString(SharedData.saveLabels[MathsCanvas2.selectedIndex], 0, 
                     SharedData.screenHeight - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

       
        // The scroll bar sits at the right edge and is as wide as the up-arrow image.
        int scrollBarX = SharedData.screenWidth - TextInputMIDlet.ArrowU.getWidth();
        int listBottomY = SharedData.screenHeight - font.getHeight() - bottomOffset;
        // Text starts 7 pixels right of the icon width, because icons are drawn at x = 1.
        int itemIconX = fileIcon.getWidth() + 7;

        // Integer division, so a partial row is not counted; for example a 200-pixel list area
        // with 18-pixel rows gives 11.
        visibleCount = listBottomY / rowHeight;
        // Number of one-row scroll steps plus one; with 15 entries and 11 visible it is 5, and it
        // is positive as soon as entryCount reaches visibleCount.
        scrollLimit = entryCount - visibleCount + 1;

        // Draw scroll bar track
        int thumbTop = topIndex;
        // The thumb moves one pixel per row scrolled, since its top offset is topIndex itself, and
        // the track between the two arrows is innerHeight tall.
        int innerHeight = listBottomY - (TextInputMIDlet.ArrowU.getHeight() << 1);
        // The thumb shrinks one pixel per extra step; for example, a 170-pixel track and
        // scrollLimit 5 give a 165-pixel thumb.
        int thumbHeight = innerHeight - scrollLimit;
        g.setColor(0xf0f0f0);
        g.fillRect(scrollBarX, 0, TextInputMIDlet.ArrowU.getWidth(), listBottomY);
        if (scrollLimit > 0) {
            g.setColor(0xd3dcff);
            g.fillRect(scrollBarX, 0, TextInputMIDlet.ArrowU.getWidth(), TextInputMIDlet.ArrowU.getHeight());
            g.fillRect(scrollBarX, listBottomY - TextInputMIDlet.ArrowU.getHeight(), TextInputMIDlet.ArrowU.getWidth(),
                    TextInputMIDlet.ArrowU.getHeight());
            g.drawImage(TextInputMIDlet.ArrowU, scrollBarX, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(TextInputMIDlet.ArrowD, scrollBarX, listBottomY - TextInputMIDlet.ArrowD.getHeight(),
                    Graphics.TOP | Graphics.LEFT);
            // Keep a minimal thumb inside the track
            if (thumbHeight < 4) {
                // Below 4 pixels the thumb is fixed at 3 and its top is clamped so it stays inside
                // the track.
                if (thumbTop > innerHeight - 3) {
                    thumbTop = innerHeight - 3;
                }
                thumbHeight = 3;
            }
            g.fillRect(scrollBarX + 1, TextInputMIDlet.ArrowU.getHeight() + thumbTop + 1,
                    TextInputMIDlet.ArrowU.getWidth() - 2, thumbHeight);
            g.setColor(0xffffff);
            g.drawRect(scrollBarX + 1, TextInputMIDlet.ArrowU.getHeight() + thumbTop + 1,
                    TextInputMIDlet.ArrowU.getWidth() - 2, thumbHeight);
        }

        // Clip to list area and render visible file/folder rows
        g.setClip(0, 0, scrollBarX, listBottomY);
        g.setFont(font);

        // The clip set just above keeps long names off the scroll bar. This test holds only when
        // visibleCount is positive, so nothing is drawn when not even one row fits.
        if (topIndex < topIndex + visibleCount) {
            int itemTextX = itemIconX;
            int textWidth = scrollBarX - itemTextX;
            int rowY = 0;

            // Rows are drawn from topIndex down; the break below stops after visibleCount rows, so
            // topIndex 2 with 11 visible draws entries 2 to 12.
            for (int i = topIndex; i < entryCount; i++) {
                // The selected row gets a dark fill with white text; the other rows get black text
                // on the background.
                if (selectedIndex == i) {
                    g.setColor(0x000040);
                    g.fillRect(0, rowY, scrollBarX, rowHeight);
                    drawIcon(1, i, rowY, g);
                    g.setColor(0xffffff);
                    g.drawString(((FileItem) items.elementAt(i)).label, itemTextX, rowY, Graphics.TOP | Graphics.LEFT);
                    g.setFont(font);
                } else {
                    g.setColor(0, 0, 0);
                    if (i == 0) {
                        // When entry 0 is not selected it can only be on screen with topIndex 0,
                        // so it sits at y 0, and its text is clipped to the text column, three
                        // pixels taller than a row.
                        g.setClip(itemTextX, 0, textWidth, rowHeight + 3);
                        int col = itemTextX;
                        g.drawString(((FileItem) items.elementAt(0)).label, col, rowY, Graphics.TOP | Graphics.LEFT);
                        g.setClip(0, 0, scrollBarX, listBottomY);
                    } else {
                        g.drawString(((FileItem) items.elementAt(i)).label, itemTextX, rowY, Graphics.TOP | Graphics.LEFT);
                    }
                    drawIcon(1, i, rowY, g);
                }

                rowY += rowHeight;

                if (i + 1 >= topIndex + visibleCount) {
                    break;
                }
            }
        }

        // Restores a full-screen clip for later drawing. If an index error or a null, such as
        // items before the first listing, cuts drawing short, the rest of the frame is skipped.
        g.setClip(0, 0, SharedData.screenWidth, SharedData.screenHeight);
    } catch (ArrayIndexOutOfBoundsException ex) {
    } catch (NullPointerException ex) {
    }
}

    /**
     * Besides loading icons, this resets currentPath to "/" and the selection, so every
     * initialising paint starts again at the list of roots.
     */
    private void loadImages() {
        currentPath = "/";
        selectedIndex = 0;
        topIndex = 0;
        scrollPixels = 0;

        try {
            rootIcon = Image.createImage("/Images/dirRoot.png");
        } catch (IOException ex) {
            rootIcon = null;
        }
        try {
            folderIcon = Image.createImage("/Images/dir.png");
        } catch (IOException ex) {
            folderIcon = null;
        }
        try {
            fileIcon = Image.createImage("/Images/file.png");
        } catch (IOException ex) {
            fileIcon = null;
        }
        // Rows must fit both the text and the icon, so the taller of the two sets the row height.
        rowHeight = font.getHeight();
        if (fileIcon.getHeight() > rowHeight) {
            rowHeight = fileIcon.getHeight();
        }
    }

    /** Lists the current directory on first paint, then handles pending pointer and key events.
     *  When browsing a folder, the first element in the vector is "..";
     *  when saving, only directories are listed.
     */
    public final void paint(Graphics g) {
        // Pending work is handled in this order, one branch per paint: initialisation, pen
        // release, key action, then pen press.
        if (needsInit) {
            accessDenied = false;
            loadImages();
            g.setColor(0, 0, 0);

            try {
                // A SecurityException from the file API gets its own message; any other failure
                // shows the localized error text.
                listDirectory();
            } catch (java.lang.SecurityException ex) {
                accessDenied = true;
                statusMessage = "Not authorized to access the restricted API";
            } catch (java.lang.Exception ex) {
                accessDenied = true;
                statusMessage = SharedData.errorTexts[MathsCanvas2.selectedIndex];
            }

            if (accessDenied == false) {
                
                // bottomOffset must be set before drawList, which sizes the list area from it.
                if(SharedData.keypadHidden){
                bottomOffset = 0;
                }else{
                bottomOffset =  (SharedData.keypadFont.getHeight() * 5) + (SharedData.keypadGap << 2);    
                }
                drawList(g);
                if(!SharedData.keypadHidden){
                // The bar sits just above the keypad block and the soft-key line.
                Highlight.drawBar(g, SharedData.screenHeight - (SharedData.keypadFont.getHeight() * 5) - (SharedData.keypadGap << 2) - font.getHeight());
                g.setColor(0xd3dcff);
                g.fillRect(0, SharedData.screenHeight - font.getHeight(), SharedData.screenWidth, font.getHeight());
                TextRenderer.drawText(g, "", SharedData.backLabels[MathsCanvas2.selectedIndex], SharedData.screenHeight - MathsCanvas2.font.getHeight());
                }

                // Cleared only after a successful listing; on failure it stays true and the
                // message screen is shown instead.
                needsInit = false;
                if (saving) {
                    // Paint saves the screen buffer when saving begins; saveFile and the end key
                    // in mode 2 restore it later.
                    TextCanvas.copyScreenBuffer();
                    ScreenRouter.route(g, midlet, this);
                }
            } else {
                showMessage(statusMessage, midlet, instance);
            }
        } else if (pointerUp) {
            // A pen release repaints the keypad cell chosen on the press in a lighter colour.
            pointerUp = false;
            if (selectionPending) {
                selectionPending = false;
                g.setColor(0x7d9be3);
                Highlight.fill(g, SharedData.inputMargin, SharedData.inputBoxTop, SharedData.inputBoxWidth, SharedData.inputBoxHeight);
                Highlight.outline(g, SharedData.inputMargin, SharedData.inputBoxTop, SharedData.inputBoxWidth, SharedData.inputBoxHeight);
            }
        } else if (keyPending) {
            // keyPending is set by keyPressed and also by tick while a navigation key is held.
            keyPending = false;
            handleAction(g);
        } else if (pointerDown) {
            pointerDown = false;
            // Keypad hit test: only when the keypad is shown and the pen lands inside the box
            // between its margins.
            if(!SharedData.keypadHidden&&SharedData.touchY > SharedData.inputBoxTop && SharedData.touchY < SharedData.inputBoxBottom - 2 && SharedData.touchX > SharedData.inputMargin && SharedData.touchX < (this.getWidth() - SharedData.inputMargin)) {
            // parsePos and innerPos only mirror the row and column counters here.
            parsePos = 1;
            int row = 1;
            int hitRow = 0;
            int hitCol = 0;
            boolean searchingRow = true;
            // Find the touched row, then the touched column within it
            while (searchingRow && row <= 15) {
                // Row r is matched when touchY lies above inputBoxTop + inputBoxWidth * r; rows
                // and columns are both capped at 15.
                if (SharedData.touchY < (SharedData.inputBoxTop + (SharedData.inputBoxWidth * row))) {
                    hitRow = row;
                    innerPos = 1;
                    hitCol = 1;
                    boolean searchingCol = true;
                    while (searchingCol && hitCol <= 15) {
                        // Columns step by inputBoxHeight from inputMargin; the counter is raised
                        // once more after the match.
                        if (SharedData.touchX <= ((SharedData.inputBoxHeight * hitCol) + SharedData.inputMargin)) {
                            searchingCol = false;
                        }
                        innerPos = ++hitCol;
                    }
                    // Undoes that extra step: with touchX at inputMargin plus 1.5 column pitches,
                    // hitCol leaves the loop as 3 and becomes 2. keyIndex is then row-major over
                    // five columns, so row 3, column 2 gives (3-1)*5 + 2 - 1 = 11.
                    hitCol--;
                    searchingRow = false;
                }
                parsePos = ++row;
            }
            // Calculate cell number
            SharedData.keyIndex = ((hitRow - 1) * 5) + hitCol - 1;
            // The text in the cell
            SharedData.selectedText = new String(SharedData.cellTexts[SharedData.keyIndex]);
            // Row and column are 1-based, translate to 0-based
            SharedData.cursorCol = hitCol;
            // Row and column are stored 1-based here and lowered to 0-based by the next two lines.
            SharedData.cursorRow = hitRow;
            SharedData.cursorCol--;
            SharedData.cursorRow--;
            selectionPending = true;

            SharedData.drawEnabled = false;
            Highlight.fill(g, SharedData.inputMargin, SharedData.inputBoxTop, SharedData.inputBoxWidth, SharedData.inputBoxHeight);
            SharedData.drawEnabled = true;

            g.setFont(font);
            // Cells map to key codes: 2 to ok, 6 to soft-right, 7 to soft-left, 8 to back, 9 to
            // menu. handleAction reacts to ok (move up), soft-left (move down) and menu (open
            // entry).
            if (((SharedData.keyIndex >= 0)
                    && (SharedData.keyIndex <= 3))
                    || ((SharedData.keyIndex >= 5)
                    && (SharedData.keyIndex <= 8))
                    || ((SharedData.keyIndex >= 10)
                    && (SharedData.keyIndex <= 19))) {

                if (SharedData.keyIndex == 2) {
                    pendingAction = keys.okKeyCode;
                    handleAction(g);

                } else if (SharedData.keyIndex == 7) {
                    pendingAction = keys.softLeftKeyCode;
                    handleAction(g);
                } else if (SharedData.keyIndex == 6) {
                    pendingAction = keys.softRightKeyCode;
                    handleAction(g);
                } else if (SharedData.keyIndex == 8) {
                    pendingAction = keys.backKeyCode;
                    handleAction(g);
                }
            } else if (SharedData.keyIndex == 9) {

                pendingAction = keys.menuKeyCode;
                handleAction(g);
            }

        } // Soft-key strip at the bottom of the screen
        else if (SharedData.touchY >= (SharedData.screenHeight - font.getHeight())) {

            // Soft-key line: the right end, as wide as the back label, cancels through the end
            // key; the left end, as wide as the save label, acts as the call key, which only saves
            // while saving is set.
            if (SharedData.touchX >= SharedData.screenWidth - font.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
                pendingAction = keys.endKeyCode;
                handleAction(g);
            } else if (SharedData.touchX <= (font.stringWidth(SharedData.saveLabels[MathsCanvas2.selectedIndex]))) {
                pendingAction = keys.callKeyCode;
                handleAction(g);
            }
        } // Inner area for list item selection
        else if (SharedData.touchY >= 3 && SharedData.touchY < getHeight() - font.getHeight()) {

            if (SharedData.touchX < getWidth() - TextInputMIDlet.ArrowU.getWidth()) {
                // Within File, Folder, ".." list
                int i = topIndex;
                // List rows are hit-tested from y = 3. With topIndex 2, 18-pixel rows and touchY
                // 40, the bands are 3–21, 21–39 and 39–57, so entry 4 is selected and opened at
                // once through the menu action.
                if (i < entryCount) {
                    int y = 3;
                    while (y < getHeight() - rowHeight) {
                        if (SharedData.touchY >= y && SharedData.touchY < y + rowHeight) {
                            selectedIndex = i;
                            pendingAction = keys.menuKeyCode;
                            handleAction(g);
                            break;
                        }
                        y += rowHeight;
                        if (++i >= entryCount) {
                            break;
                        }
                    }
                }
            }// Right side
            else if (SharedData.touchY >= 0 && SharedData.touchY <= TextInputMIDlet.ArrowU.getHeight()) {
                //  Scroll Bar Up
                topIndex--;
                // The up arrow scrolls the view by one row, but not past the first entry; the
                // selection does not move.
                boolean checkKey1 = true;
                if (topIndex < 0) {
                    topIndex++;
                    checkKey1 = false;
                }
                if (checkKey1) {
                    drawList(g);
                }

            } else {
                //  Scroll Bar down arrow
                parsePos = getHeight() - font.getHeight() - TextInputMIDlet.ArrowD.getHeight() - bottomOffset;
                // parsePos holds the down arrow's top edge; a touch inside the arrow scrolls down
                // by one row.
                if (SharedData.touchY >= parsePos && SharedData.touchY <= parsePos + TextInputMIDlet.ArrowD.getHeight()) {
                    // Scroll list down
                    topIndex++;
                    boolean checkKey1 = true;
                    // Scrolling stops once the last entry is on the bottom visible row.
                    if (topIndex + visibleCount > entryCount) {
                        topIndex--;
                        checkKey1 = false;
                    }
                    if (checkKey1) {
                        drawList(g);
                    }
                }
            }
        }
        }
    }

    /** Retrieves the Files and Folders in the path specified */
    private void listDirectory() {
     
        // A fresh vector on every call, so no entries are left over from the previous directory.
        items = new Vector();
        items.ensureCapacity(20);
        FileConnection fc = null;
        Enumeration e;

        try {
            if (currentPath.equals("/")) {
                // Enumerate the list of roots
                e = FileSystemRegistry.listRoots();
            } else {
                fc = (FileConnection) Connector.open("file:///" + currentPath, Connector.READ);
                e = fc.list();
                // ".." goes first so that index 0 always leads to the parent at a non-root path.
                items.addElement(new FileItem("..", rootIcon));
            }
            String name;

            while (e.hasMoreElements()) {
                name = (String) e.nextElement();

                // A trailing '/' marks a directory, following FileConnection.list and listRoots
                // naming.
                if (name.charAt(name.length() - 1) == '/') {
                    items.addElement(new FileItem(name, folderIcon));
                } else if (saving == false) {
                    items.addElement(new FileItem(name, fileIcon));
                }
            }

            // Set only after the whole enumeration succeeds; on an IOException the earlier count
            // remains.
            entryCount = items.size();

            if (fc != null) {
                // The finally block closes it again; closeAll passes over any error from that
                // second close.
                fc.close();
            }
        } catch (IOException ioe) {
            // The message is wrapped in '\t'…'\f' here, so showMessage does not wrap it again. A
            // SecurityException is not caught here and reaches paint instead.
            statusMessage = SharedData.errorTexts[MathsCanvas2.selectedIndex];
            statusMessage = "\t" + statusMessage + "\f";
            showMessage(statusMessage, midlet, instance);
        } finally {
            closeAll(null, null, fc);
        }
    }

    /** Closes whichever of the stream and the connection is open; a failed close is passed over. */
    private static void closeAll(InputStream in, OutputStream out, Connection c) {
        // Each close has its own try, so a failing stream close still lets the connection close.
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ex) {
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException ex) {
        }
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ex) {
        }
    }

    /** Loads and parses the information from a file
     */
    private void loadFile(Graphics g,String fi) {
    
        FileConnection fconn = null;
        InputStream in = null;
        try {
            // The selected name is joined to currentPath, for example "C:/Data/" + "t.txt".
            fconn = (FileConnection) Connector.open("file:///" + currentPath + fi, Connector.READ);
            // A missing file only draws a notice; reading still goes ahead, and any failure there
            // ends in the error message below.
            if (!fconn.exists()) {
                g.setColor(0xffffff);
                g.drawString("File does not exists", 0, 50, Graphics.TOP | Graphics.LEFT);

            }
            in = fconn.openInputStream();
            // At most 4000 bytes are read; anything further in the file is ignored.
            byte[] data = new byte[4000];
            // Reads until the end of the file or 4000 bytes, whichever comes first.
            int len = 0;
            int n;
            while (len < data.length && (n = in.read(data, len, data.length - len)) > 0) {
                len += n;
            }
            in.close();
            fconn.close();
            // An empty file returns without leaving the browser or touching the buffers.
            if (len <= 0) {
                return;
            }
            // Convert to string to manipulate
            String s = new String(data, 0, len);
            // textBuffer[0] holds the '\t' start mark and text is copied from index 1. For example
            // "1 2\r\n3" becomes '\t','1',' ','2','\r','3','\f'.
            SharedData.textBuffer[0] = '\t';
            innerPos = 0;
            parsePos = 1;
            // Keep only the characters the parser understands, dropping '\n'
            while (innerPos < s.length()) {
                if (s.charAt(innerPos) != '\n') {

                    currentChar = s.charAt(innerPos);
                    // '\r' is kept because splitRows treats it as the end of a line. Upper-case
                    // letters other than 'E' are dropped, except in a program (mode 2), which keeps
                    // every character but its own '\t' and '\f' marks.
                    if ((mode == 2 && currentChar != '\t' && currentChar != '\f') || (currentChar >= 'a' && currentChar <= 'z')||(currentChar >= '0' && currentChar <= '9')||currentChar=='='||currentChar=='('||currentChar==')'||currentChar=='{'||currentChar=='}'||currentChar=='['||currentChar==']'||currentChar=='.'||currentChar==','||currentChar==';'||currentChar==':'||currentChar=='"'||currentChar=='+'||currentChar=='-'||currentChar=='*'||currentChar=='/'||currentChar=='^'||currentChar=='>'||currentChar=='<'||currentChar=='!'||currentChar==' '||currentChar=='E'||currentChar=='\r') {
                        SharedData.textBuffer[parsePos] = s.charAt(innerPos);
                        parsePos++;
                    }
                }

                innerPos++;
            }

            // The closing '\f' mark is what stops splitRows.
            SharedData.textBuffer[parsePos] = '\f';
            // calculate rows and insert into SharedData.cellTexts[]
            splitRows();

            // Reinitialize browser and return to it
            if (repeatTimer != null) {
                // The key-repeat timer is stopped so no further ticks reach this browser after it
                // hands back control.
                repeatTimer.cancel();
            }
            // needsInit is set so the next browser paint starts fresh, and fileLoaded tells the
            // caller that new data is waiting.
            needsInit = true;
            SharedData.fileLoaded = true;
            switch (mode) {
                case 1:
                    browser.activate();
                    break;
                case 2:
                    saving = false;
                    editor.showScreen();
                    break;
            }
        } catch (Exception e) {
            closeAll(in, null, fconn);
            statusMessage = "Error: Can not access file";
            statusMessage = "\t" + statusMessage + "\f";
            showMessage(statusMessage, midlet, instance);
        }
    }


/** Advances the auto-repeat timer for held navigation keys. */

    final synchronized void tick() {
        // The tenth call after a key press first sets keyPending; stepping back to 9 makes every
        // later call repeat the action. After a pen release idleTicks starts at 20, so it never
        // reaches 10 again.
        idleTicks++;
        if (idleTicks == 10) {
            
            keyPending = true;
            idleTicks--;
            this.repaint();
        }
    }

   
    /**
     * Writes the chosen data into a file named SharedData.saveName (passed as fi) inside the
     * selected directory, and returns false after showing a message if any step fails.
     */
    private boolean saveFile(Graphics g, String fi) {

        FrameClock.drawItem(g, MathsCanvas2.instance);
    
            // This pairs with the TextCanvas.copyScreenBuffer call that paint makes when saving
            // begins.
            TextCanvas.restoreScreenBuffer();

        String cPath = "";
        FileConnection fconn = null;
        DataOutputStream tempStrm = null;
        try {
            // At the roots currentPath is "/", which must not go into the URL; root names already
            // start the path.
            if (!"/".equals(currentPath)) {
                cPath = currentPath;
            } else {
                cPath = "";
            }
          fconn = (FileConnection) Connector.open("file:///" + cPath + ((FileItem) items.elementAt(selectedIndex)).label + fi, Connector.READ_WRITE);

            // A new file is created; an existing one is emptied before it is written again.
            if (!fconn.exists()) {
                fconn.create(); // create file
            } else {
                fconn.truncate(0);
            }

            String s = "";

            // Write out the rows table
            if (mode != 2) {

                // textBuffer is reset to an empty '\t','\f' text before the table is written.
                SharedData.textBuffer[0] = '\t';
                SharedData.textBuffer[1] = '\f';
                // Column counter within the current line
                int repeatNum = 1;
                // Number of row currently being copied
                int row = 1;
                // After every 5 values start a new line
                do {
                    // Starts a new '\r' line after every five values, the five cells of a table
                    // row that splitRows fills. repeatNum reaches 6 once five values have been
                    // written.
                    if (repeatNum == 6) {
                        s += '\r';
                        // Reset counter
                        repeatNum = 1;
                    }
                    // Transfer row value to s (without its opening/closing characters)
                    s = s + SharedData.cellTexts[row].substring(1, SharedData.cellTexts[row].length() - 1);
                    // Every value, empty or not, is followed by a space; an empty cell "\t\f" adds
                    // nothing but that space.
                    s += separator;
                    repeatNum++;
                    // Cells 1 to 497 are written, 497 values on 99 full lines and a last line of
                    // two, matching the layout splitRows reads back.
                    row++;
                } while (row < 498);
            } else {
                // In mode 2 the saved text is copied from index 0 up to its first '\f', which is
                // then written as the last character. loadFile in mode 2 drops '\t' and '\f', so
                // these marks do not come back as text.
                parsePos = 0;
            s = "";
                // Copy saved buffer
                if (SharedData.savedText[0] != '\f') {
                    do {

                        s += SharedData.savedText[parsePos];
                        parsePos++;
                    } while ((SharedData.savedText[parsePos]) != '\f');

                }
                s += '\f';
               
            }
            // Open output stream and write data
            tempStrm = fconn.openDataOutputStream();
            // The plain bytes of the text, as loadFile reads them back.
            tempStrm.write(s.getBytes());
            // The stream and connection are closed here on success; closeAll only runs on the
            // error path.
            tempStrm.close();
            fconn.close();
          
          
        } catch (Exception e) {
            closeAll(null, tempStrm, fconn);
            // The message names the target file and, when the exception has a non-empty message,
            // adds '\r' and the exception text.
            statusMessage = cPath
                    + ((FileItem) items.elementAt(selectedIndex)).label + fi;
            if (e.getMessage() != null && e.getMessage().length() > 0) {
                statusMessage += "\r" + e;
            }

            statusMessage = "\t" + statusMessage + "\f";


            showMessage(statusMessage, midlet, instance);

            return false;
        }
     
        return true;
    }

    /**
     * Performs pendingAction: menu opens the selected entry, soft-left and ok step the selection
     * down and up, end cancels, and the call key saves while saving is set.
     */
    private void handleAction(Graphics g) {
        if (pendingAction == keys.menuKeyCode) {
            String fi = ((FileItem) items.elementAt(selectedIndex)).label;
            // Directory names end with '/', and ".." leads to the parent.
            if (fi.endsWith("/") || fi.equals("..")) {
                // Reset selection and scroll position
                selectedIndex = 0;
                topIndex = 0;

                if (currentPath.equals("/")) {
                    // A root was selected
                    if (!fi.equals("..")) {
                        // Picking a root makes its name the path, for example "C:/".
                        currentPath = fi;
                        listDirectory();
                    }
                } else {
                    if (fi.equals("..")) {
                        // The search starts before the trailing '/': "C:/Data/Sub/" finds '/' at
                        // index 7 and becomes "C:/Data/", while "C:/" finds none and returns to
                        // the roots.
                        int i = currentPath.lastIndexOf('/', currentPath.length() - 2);

                        if (i != -1) {
                            // Remove ending folder
                            currentPath = currentPath.substring(0, i + 1);
                        } else {
                            // Roots : "/"
                            currentPath = "/";
                        }
                    } else {
                        currentPath += fi;
                    }

                    listDirectory();
                }
                scrollPixels = 0;
                drawList(g);
            } else {
               
                    // A plain file is loaded, and the browser leaves if reading succeeds. While
                    // saving, files are not listed, so this branch cannot be reached then.
                    loadFile(g,fi);
                   
            }
        } else if (pendingAction == keys.softLeftKeyCode) {
            // if at bottom, return
            if ((selectedIndex + 1) > (entryCount - 1)) {
                return;
            }
            // If window view full, scroll forward (don't increase scrollPixels)
            selectedIndex++;
            // The view scrolls once the selection passes the last visible row; with 11 visible and
            // topIndex 0, moving to entry 11 makes topIndex 1.
            if ((selectedIndex - topIndex) >= visibleCount) {
                topIndex++;
            } else {
                scrollPixels += rowHeight;
            }
            drawList(g);

        } else if (pendingAction == keys.okKeyCode) {
            // if at top, return
            if ((selectedIndex - 1) < 0) {
                return;
            }
            // If at first visible row, scroll back (don't decrease scrollPixels)
            if (selectedIndex == topIndex) {
                // At the top visible row the view scrolls back one row instead of the highlight
                // moving up.
                topIndex--;
            } else {
                scrollPixels -= rowHeight;
            }
            selectedIndex--;

            drawList(g);

        } else if (pendingAction == keys.endKeyCode) {
            // Cancel & Return
            if (repeatTimer != null) {
                repeatTimer.cancel();
            }
            // needsInit is set so the next paint of a browser relists from the roots.
            needsInit = true;


            switch (mode) {
                case 1:
                    browser.activate();
                    break;
                case 2:
                    if (saving == true) {
                        saving = false;
                        // When leaving from save mode, the screen buffer saved by paint is
                        // restored first.
                        TextCanvas.restoreScreenBuffer();
                        editor.showScreen();
                    }
                    saving = false;
                    editor.showScreen();
                    break;
            }
        } else if (pendingAction == keys.callKeyCode && saving) {
            // The first entry, ".." at any non-root path, cannot be the save target.
            if ((selectedIndex - 1) < 0) {
                return;
            }
            // Write to file
            saving = false;

            // saving is cleared before the write, so a failed save also ends save mode; only
            // success returns to the caller.
            if (saveFile(g, SharedData.saveName)) {
                // Return to the last screen

                returnToCaller();

            }
        }
    }

    /** Stops any active key-repeat timer and navigates back to the original caller. */
    final void returnToCaller() {
        // Same exit as the end key, used after a successful save.
        if (repeatTimer != null) {
            repeatTimer.cancel();
}
        needsInit = true;

        switch (mode) {
            case 1:
                browser.activate();
                break;
            case 2:
                saving = false;
                editor.showScreen();
                break;
        }
    }

    /** Builds the answer code for the current expression and evaluates it. */
      public static int buildCode(Graphics g, MathsCanvas2 cg) {
            // BaseCanvas.begin here pairs with BaseCanvas.end just before the return. Both copy
            // targets must hold at least sourceText.length() chars.
            new ExpressionParser();
            BaseCanvas.begin();
            SharedData.sourceText.getChars(0,SharedData.sourceText.length(),MathsCanvas2.opBuffer,0);
           SharedData.sourceText.getChars(0,SharedData.sourceText.length(),SharedData.sourceChars,0);
            // Normalize
            String res = ExpressionParser.simplify(SharedData.sourceText);
            // The code string is the decimal value of textWidth of the decimal string of
            // (textWidth(res) times the render result), plus constantTerm().
            RungeKuttaSolver.verifyEnvironment();
            // String to represent the code value
            String ii = Integer.toString(GlyphWidthTable.textWidth(Integer.toString(GlyphWidthTable.textWidth(res) * GraphRenderer.render(g, cg)))
                    + ExpressionParser.constantTerm());
            // textBuffer gets '\t', 'x', the operator character, the code digits, suffixText and
            // then the terminator character.
            SharedData.textBuffer[0] = '\t';
            SharedData.textBuffer[1] = 'x';
            SharedData.textBuffer[2] = SharedData.operatorChar;
            int i0 = 3;
            // Append answer code string
            for (int i1 = 0; i1 < ii.length(); i1++) {
                SharedData.textBuffer[i0] = ii.charAt(i1);
                i0++;
            }
            // Append suffix
            for (int i1 = 0; i1 < SharedData.suffixText.length(); i1++) {
                SharedData.textBuffer[i0] = SharedData.suffixText.charAt(i1);
                i0++;
            }
            SharedData.textBuffer[i0] = SharedData.terminatorChar;
            
            // Initialise temporary buffers for solutions to be evaluated
            cg.bufferReady = false;
            // Both 200-char buffers start as empty marked text, '\t' followed by '\f'.
            MathsCanvas2.termBuffer = new char[200];
            MathsCanvas2.termBuffer[0] = '\t';
            MathsCanvas2.termBuffer[1] = '\f';
            MathsCanvas2.numeratorBuffer = new char[200];
            MathsCanvas2.numeratorBuffer[0] = '\t';
            MathsCanvas2.numeratorBuffer[1] = '\f';
            MathsCanvas2.selectedField = 1;
            MathsCanvas2.activeField = 1;
            GraphPlotter cv1 = new GraphPlotter(cg);
            cv1.layout(g,MathsCanvas2.font,MathsCanvas2.selectedField);
            MathsCanvas2.parseXLine();
            // The local parsePos hides the field; characters from inputChars[2] up to '\n' form
            // the coefficient.
            int parsePos = 2;
            String coef = "";
            if ((MathsCanvas2.inputChars[parsePos]) != '\n') {
                do {
                    // Copy input chars to temporary buffer
                    coef += MathsCanvas2.inputChars[parsePos];
                    parsePos++;
                } while ((MathsCanvas2.inputChars[parsePos]) != '\n');
            }
            // The cast truncates toward zero, so 12.7 becomes 12 and -2.5 becomes -2. If
            // inputChars[2] is '\n', coef is empty and Double.parseDouble throws
            // NumberFormatException out of the method.
            int code = (int) (Double.parseDouble(coef)+SharedData.valueOffset);
                
                BaseCanvas.end();
        return code;
    }
    
    
    
    
    /**
     * Rebuilds SharedData.cellTexts from the '\t'…'\f' text in inputBuffer. Each input line fills five
     * consecutive slots starting at index 1, so lines start at rows 1, 6, 11 and so on. Only slots
     * below 495 are written, and the buffer must contain '\f' or the scan never stops.
     */
    private void splitRows() {
        int parsePos,rowCount;
        String token;
        boolean isColumnEnd;
        int i;
        // Reset rows table
       for (i=0; i < 498; i++) {
            // All 498 slots are reset to the empty marked text "\t\f" before any value is stored.
            SharedData.cellTexts[i] = "";
            SharedData.cellTexts[i] += '\t';
            SharedData.cellTexts[i] += '\f';
        }
        // Reset file parser, initialise row counter
        rowCount = 1;
        parsePos = 1;
        // rowCount is the next slot to fill and i is the 1-based column within the current line.
        i = 1;
        // Parse file until \f is found
        boolean isEndOfFile = true;
        do {
            // Leading separators are skipped so a token starts on a non-space character.
            if (SharedData.textBuffer[parsePos] == separator) {
                do {
                    parsePos++;
                } while (SharedData.textBuffer[parsePos] == separator);
            }
            token = "";
            
            while (((SharedData.textBuffer[parsePos] >= '0' && SharedData.textBuffer[parsePos] <= '9'))
            ||SharedData.textBuffer[parsePos]=='.'
                    ||SharedData.textBuffer[parsePos]==','
            ||SharedData.textBuffer[parsePos]=='e'
            ||SharedData.textBuffer[parsePos]=='E'
            ||SharedData.textBuffer[parsePos]=='+'
            ||SharedData.textBuffer[parsePos]=='-'
            ) {
                // A token is the longest run of digits, '.', ',', 'e', 'E', '+' and '-'; any other
                // character gives an empty token and is stepped over by the parsePos++ at the end
                // of the loop.
                token += SharedData.textBuffer[parsePos];
                parsePos++;
            }
             // isColumnEnd is recorded before the separators after the token are skipped, since
             // that skip moves parsePos off them.
             isColumnEnd=SharedData.textBuffer[parsePos]==separator;
            if (SharedData.textBuffer[parsePos]==separator) {
                do {
                    parsePos++;
                } while (SharedData.textBuffer[parsePos] == separator);

            }
            // If EOL, advance to next row.
            if (SharedData.textBuffer[parsePos] == '\r') {

                // Add parsed content into current row
                if (isNumber(token) && rowCount < 495) {
                    // A number before '\r' is stored even as the fifth value. rowCount then jumps
                    // to the next line start: after "1 2\r", slots 1 and 2 are filled, i is 2, and
                    // rowCount goes from 2 to 2 + 5 - 2 + 1 = 6.
                    SharedData.cellTexts[rowCount] = "";
                    SharedData.cellTexts[rowCount] += '\t';
                    SharedData.cellTexts[rowCount] += token;
                    SharedData.cellTexts[rowCount] += '\f';
                }
               // Advance to the next line, skipping unused columns
                rowCount += 5 - i + 1;

                // Reset column counter
                i = 1;
            } // Column end
            else if (isColumnEnd == true) {
                // Only the first four values of a line are stored here; a fifth value followed by
                // a space is stored through the '\r' branch when the line end comes next, as in
                // saved files. Tokens that fail isNumber are skipped without using a slot.
                if (isNumber(token) && i < 5 && rowCount < 495) {
                    // Increment column count
                    i++;
                    SharedData.cellTexts[rowCount] = "";
                    SharedData.cellTexts[rowCount] += '\t';
                    SharedData.cellTexts[rowCount] += token;
                    SharedData.cellTexts[rowCount] += '\f';
                    rowCount++;
                }
                // Steps back onto the last separator, because the parsePos++ below would otherwise
                // skip the first character of the next token.
                parsePos--;
            }
            // End of buffer
            if (SharedData.textBuffer[parsePos] == '\f') {
                // A token that runs straight into '\f', with no '\r' before it, is not stored; "1
                // 2\f" keeps only 1.
                isEndOfFile = false;
            }
            parsePos++;
        } while (isEndOfFile);
      
    }

    /** Returns whether the token parses as a number
     */
    private static boolean isNumber(String fi) {
        // Double.parseDouble rejects "" and "1,5", so empty and comma tokens are not stored; "1e5"
        // and "+3" pass.
        try {
            Double.parseDouble(fi);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    static void drawHeader(Graphics g) {
        // FrameClock draws its item only while LinearSolver reports itself active.
        if (LinearSolver.isActive()) {
            FrameClock.drawItem(g, MathsCanvas2.instance);
        }
    }

    /** Show a default message
     */
    static void showDefault(TextInputMIDlet midlet, FileBrowser fp) {

        showMessage(AxisDrawer.defaultMessage(), midlet, fp);
    }

    /** Show a default or custom message to user
     */
    private static void showMessage(String messageType, TextInputMIDlet midlet, FileBrowser fp) {
        // Showing any message ends save mode.
        saving = false;
        // Unmarked text is wrapped, so "Oops" becomes "\tOops\f"; text already starting with '\t'
        // is used as it is.
        if (messageType.length() == 0 || messageType.charAt(0) != '\t') {
            messageType = "\t" + messageType + "\f";
        }
        // The viewer puts the saved buffer back when it returns to the browser's caller.
        TextCanvas.copyScreenBuffer();
        // The message overwrites the start of textBuffer, which the TextCanvas built below is
        // given to show.
        messageType.getChars(0, messageType.length(), SharedData.textBuffer, 0);
        new TextCanvas(midlet, fp, 0, SharedData.errorTitles[MathsCanvas2.selectedIndex]).refresh();

    }

    /** Pen selection (final release of pen)
     */
    protected final synchronized void pointerReleased(int x, int y) {
        // idleTicks is set to 20 so ticks that arrive after the release never trigger a repeat.
        pointerUp = true;
        idleTicks = 20;
        SharedData.touchX = x;
        SharedData.touchY = y;
        repaint();

    }

    /** Pen selection
     *
     */
    protected final synchronized void pointerPressed(int x, int y) {

        // Only the position is stored here; paint runs the hit test on the next repaint.
        SharedData.touchX = x;
        SharedData.touchY = y;
        pointerDown = true;
        repaint();


    }

    /** Keyrelease event
     */
    protected final synchronized void keyReleased(int k) {
        // Releasing any key stops auto-repeat.
        idleTicks = 0;

        if (repeatTimer != null) {
            repeatTimer.cancel();
        }
    }

    /** Key event
     */
    protected final synchronized void keyPressed(int k) {
        // Any running repeat timer is cancelled first, so at most one timer drives repeats at a
        // time.
        idleTicks = 0;
        if (repeatTimer != null) {
            repeatTimer.cancel();
        }

        pendingAction = k;
        // Menu, end and call act once per press.
        if (k == keys.menuKeyCode || k == keys.endKeyCode || k == keys.callKeyCode) {
            keyPending = true;
            this.repaint();
            return;
        } // Navigation keys repeat while held
        else if (k == keys.softLeftKeyCode
                || k == keys.okKeyCode
                || k == keys.softRightKeyCode
                || k == keys.backKeyCode) {
            synchronized (this) {
                // Navigation keys start a 100 ms fixed-rate RepaintTask and also act once straight
                // away.
                repeatTimer = new Timer();
                repeatTimer.scheduleAtFixedRate(new RepaintTask(this),
                        100, 100);
            }
            keyPending = true;
            this.repaint();

            return;
        } else if (k == 13) {
            // Enter acts as select
            pendingAction = keys.menuKeyCode;
            // Key code 13, the carriage-return character, is treated as the menu key.
            keyPending = true;
            this.repaint();
        }
    }
}
