package SeldeNor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;

/**
 * The program editor (main-menu item 13). The program stands in SharedData.textBuffer: '\t', lines
 * ended by '\r', then '\f'; the caret is after textBuffer[cursorIndex]. Digit keys cycle through
 * keyLetters as on the main canvas, the * key through the pad's symbols, fire starts a new line;
 * the on-screen pad below the text types by touch. The left soft key opens the menu (run, save,
 * load), the right one goes back to the main menu. A run shows the program with its ":=" results,
 * or the interpreter's message, in TextCanvas, which returns here with showScreen().
 */
public final class EditorCanvas extends Canvas {
    /** Line of the caret (1 = first), set by Renderer.countLines. */
    static int lineCount;
    /** Number of line breaks in the program. */
    static int totalLines;
    /** Shift steps of the caret's line, set with lastDrawX by TextCanvas.wrapLine. */
    static int columnOffset;
    static int scrollStep;
    static Font textFont;
    static int savedCursorPos;
    static String scriptText;
    private static EditorCanvas instance;

    static final String[] titles = {"Program", "Programme", "Programm", "Programma", "Programa", "Programa"};
    static final String[][] menuItems = {{"Run", "Save", "Load"}, {"Ex\u00e9cuter", "Enregistrer", "Ouvrir"},
        {"Ausf\u00fchren", "Speichern", "Laden"}, {"Esegui", "Salva", "Carica"}, {"Ejecutar", "Guardar", "Cargar"},
        {"Executar", "Gravar", "Abrir"}};
    /** The pad, five keys a row: 15 symbols (also cycled by the * key), space, Del, Enter, left, right. */
    static final String[] padKeys = {"=", ":", ";", "(", ")", "+", "-", "*", "/", "^", "<", ">", ",", ".", "'",
        "_", "Del", "Enter", "<-", "->"};

    private MathsCanvas2 canvas;
    private TextInputMIDlet midlet;
    private DeviceKeys keys;
    private int topLine;
    private boolean menuShown;
    private int menuChoice;
    private boolean runPending;
    private boolean touchPending;
    private int lastKey;
    private int tapIndex;
    private long tapTime;

    EditorCanvas(MathsCanvas2 canvas, TextInputMIDlet midlet) {
        this.canvas = canvas;
        this.midlet = midlet;
        instance = this;
        keys = MathsCanvas2.keyCodes;
        textFont = MathsCanvas2.font;
        scriptText = titles[MathsCanvas2.selectedIndex];
        setFullScreenMode(true);
        scrollStep = getWidth() / 2;
        showScreen();
    }

    /** Back from TextCanvas, FileBrowser or the sheet; a loaded program starts with the caret at its top. */
    final void showScreen() {
        if (SharedData.fileLoaded) {
            SharedData.fileLoaded = false;
            SharedData.cursorIndex = 0;
            topLine = 0;
        }
        Display.getDisplay(midlet).setCurrent(this);
        repaint();
    }

    static void returnToEditor() {
        instance.showScreen();
    }

    /** Index of the '\t' or '\r' that starts the line holding position i. */
    private static int lineMark(int i) {
        while (SharedData.textBuffer[i] != '\t' && SharedData.textBuffer[i] != '\r') {
            i--;
        }
        return i;
    }

    /** Index of the '\r' or '\f' that ends the line after position i. */
    private static int lineEnd(int i) {
        while (SharedData.textBuffer[i] != '\r' && SharedData.textBuffer[i] != '\f') {
            i++;
        }
        return i;
    }

    static void insert(char c) {
        int end = lineEnd(SharedData.cursorIndex + 1);
        while (SharedData.textBuffer[end] != '\f') {
            end = lineEnd(end + 1);
        }
        if (end + 1 < SharedData.textBuffer.length) {
            System.arraycopy(SharedData.textBuffer, SharedData.cursorIndex + 1, SharedData.textBuffer, SharedData.cursorIndex + 2, end - SharedData.cursorIndex);
            SharedData.textBuffer[++SharedData.cursorIndex] = c;
        }
    }

    /** Deletes the char before the caret ('\r' joins two lines); the leading '\t' stays. */
    static void delete() {
        if (SharedData.textBuffer[SharedData.cursorIndex] != '\t') {
            int end = lineEnd(SharedData.cursorIndex + 1);
            while (SharedData.textBuffer[end] != '\f') {
                end = lineEnd(end + 1);
            }
            System.arraycopy(SharedData.textBuffer, SharedData.cursorIndex + 1, SharedData.textBuffer, SharedData.cursorIndex, end - SharedData.cursorIndex);
            SharedData.cursorIndex--;
        }
    }

    /** Up (step -1) or down (+1) one line, keeping the column where the line is long enough. */
    static void moveLine(int step) {
        int mark = lineMark(SharedData.cursorIndex);
        int column = SharedData.cursorIndex - mark;
        if (step < 0 && SharedData.textBuffer[mark] == '\r') {
            int prev = lineMark(mark - 1);
            SharedData.cursorIndex = prev + Math.min(column, mark - 1 - prev);
        } else if (step > 0) {
            int next = lineEnd(SharedData.cursorIndex + 1);
            if (SharedData.textBuffer[next] == '\r') {
                SharedData.cursorIndex = next + Math.min(column, lineEnd(next + 1) - 1 - next);
            }
        }
    }

    /** Multi-tap: the same key again within a second replaces the char just typed by the next one. */
    private void tap(int key, String letters) {
        long now = System.currentTimeMillis();
        if (key == lastKey && now - tapTime < 1000) {
            tapIndex = (tapIndex + 1) % letters.length();
            SharedData.textBuffer[SharedData.cursorIndex] = letters.charAt(tapIndex);
        } else {
            tapIndex = 0;
            insert(letters.charAt(0));
        }
        lastKey = key;
        tapTime = now;
    }

    /** Pad key k: a symbol, space, Del, Enter, left or right. */
    private void padKey(int k) {
        if (k < 15) {
            insert(padKeys[k].charAt(0));
        } else if (k == 15) {
            insert(' ');
        } else if (k == 16) {
            delete();
        } else if (k == 17) {
            insert('\r');
        } else if (k == 18 && SharedData.textBuffer[SharedData.cursorIndex] != '\t') {
            SharedData.cursorIndex--;
        } else if (k == 19 && SharedData.textBuffer[SharedData.cursorIndex + 1] != '\f') {
            SharedData.cursorIndex++;
        }
    }

    private void choose(int item) {
        menuShown = false;
        if (item == 0) {
            runPending = true;
            repaint();
        } else {
            savedCursorPos = SharedData.cursorIndex;
            FileBrowser.saving = item == 1;
            new FileBrowser(this, midlet);
        }
    }

    /**
     * Runs the program through the interpreter. TextCanvas shows the program with the values its
     * ":=" statements wrote, or the interpreter's message, and puts the program back on exit.
     */
    private void runProgram(Graphics g) {
        savedCursorPos = SharedData.cursorIndex;
        TextCanvas.copyScreenBuffer();
        MathsCanvas2.equationMode = false;
        new GraphPlotter(canvas).layout(g, textFont, 1);
        if (MathsCanvas2.equationMode) {
            MathsCanvas2.equationMode = false;
            String s = "\t" + MathsCanvas2.errorMessage.substring(0, MathsCanvas2.errorMessage.indexOf('\n')) + "\f";
            s.getChars(0, s.length(), SharedData.textBuffer, 0);
        }
        new TextCanvas(midlet, this, 0, scriptText).refresh();
    }

    private int keyHeight() {
        return SharedData.keypadFont.getHeight() + 4;
    }

    private int padTop() {
        return getHeight() - textFont.getHeight() - (SharedData.keypadHidden ? 0 : 4 * keyHeight());
    }

    public final void paint(Graphics g) {
        if (runPending) {
            runPending = false;
            runProgram(g);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        int fh = textFont.getHeight();
        int pitch = fh + SharedData.lineGap;
        int padTop = padTop();
        int rows = (padTop - fh) / pitch;
        if (touchPending) {
            // The caret goes to the end of the touched line (Renderer, at the row pitch from topY).
            touchPending = false;
            SharedData.topY = fh;
            SharedData.bottomLimit = padTop - fh;
            SharedData.cursorRowY = fh + (lineCount - 1 - topLine) * pitch;
            SharedData.targetRowY = fh + (SharedData.touchY - fh) / pitch * pitch;
            Renderer.drawText(g, SharedData.cursorIndex, SharedData.cursorRowY);
        }
        // caret line, line count and the scroll that keeps the caret in view
        if (SharedData.cursorIndex == 0) {
            lineCount = 1;
        } else {
            Renderer.countLines();
        }
        totalLines = 0;
        int i = 1;
        while (SharedData.textBuffer[i] != '\f') {
            if (SharedData.textBuffer[i++] == '\r') {
                totalLines++;
            }
        }
        if (lineCount - 1 < topLine) {
            topLine = lineCount - 1;
        } else if (lineCount - 1 >= topLine + rows) {
            topLine = lineCount - rows;
        }
        int mark = lineMark(SharedData.cursorIndex);
        if (mark == SharedData.cursorIndex) {
            SharedData.lastDrawX = SharedData.leftMargin;
            columnOffset = 0;
        } else {
            TextCanvas.wrapLine();
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        g.setFont(textFont);
        TextRenderer.drawText(g, scriptText, "", 0);
        // the visible lines in the syntax colours
        i = 1;
        for (int line = 0; line < topLine; i++) {
            if (SharedData.textBuffer[i] == '\r') {
                line++;
            }
        }
        g.setClip(0, fh, w, padTop - fh);
        for (int y = fh; y < padTop && SharedData.textBuffer[i - 1] != '\f'; y += pitch) {
            int x = SharedData.lastDrawX;
            for (; SharedData.textBuffer[i] != '\r' && SharedData.textBuffer[i] != '\f'; i++) {
                MathsCanvas2.pickLineColor(g, i);
                g.drawChar(SharedData.textBuffer[i], x, y, Graphics.TOP | Graphics.LEFT);
                x += textFont.charWidth(SharedData.textBuffer[i]);
            }
            i++;
        }
        int caretX = SharedData.lastDrawX + textFont.charsWidth(SharedData.textBuffer, mark + 1, SharedData.cursorIndex - mark);
        int caretY = fh + (lineCount - 1 - topLine) * pitch;
        g.setColor(0);
        g.drawLine(caretX, caretY, caretX, caretY + fh - 1);
        g.setClip(0, 0, w, h);
        if (!SharedData.keypadHidden) {
            int keyW = w / 5;
            g.setFont(SharedData.keypadFont);
            for (int k = 0; k < padKeys.length; k++) {
                int x = k % 5 * keyW;
                int y = padTop + k / 5 * keyHeight();
                g.setColor(0xD3DCFF);
                g.fillRect(x + 1, y + 1, keyW - 1, keyHeight() - 1);
                g.setColor(0);
                g.drawRect(x, y, keyW, keyHeight());
                g.drawString(padKeys[k], x + keyW / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
            }
            g.setFont(textFont);
        }
        TextRenderer.drawText(g, SharedData.menuLabels[MathsCanvas2.selectedIndex], SharedData.backLabels[MathsCanvas2.selectedIndex], h - fh);
        if (menuShown) {
            String[] items = menuItems[MathsCanvas2.selectedIndex];
            int y0 = h - fh - 3 * fh;
            int mw = w / 2;
            for (int k = 0; k < 3; k++) {
                g.setColor(k == menuChoice ? 33835 : 0xF0F0F0);
                g.fillRect(0, y0 + k * fh, mw, fh);
                g.setColor(k == menuChoice ? 0xFFFFFF : 0);
                g.drawString(items[k], 2, y0 + k * fh, Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(0);
            g.drawRect(0, y0, mw, 3 * fh);
        }
    }

    protected final void keyPressed(int k) {
        if (menuShown) {
            if (k == keys.okKeyCode && menuChoice > 0) {
                menuChoice--;
            } else if (k == keys.softLeftKeyCode && menuChoice < 2) {
                menuChoice++;
            } else if (k == keys.menuKeyCode) {
                choose(menuChoice);
                return;
            } else if (k == keys.callKeyCode || k == keys.endKeyCode) {
                menuShown = false;
            }
            repaint();
            return;
        }
        if (k >= '0' && k <= '9') {
            tap(k, SharedData.keyLetters[k - '0']);
        } else if (k == keys.starKeyCode) {
            tap(k, "=:;()+-*/^<>,.'");
        } else {
            lastKey = 0;
            if (k == keys.callKeyCode) {
                menuShown = true;
                menuChoice = 0;
            } else if (k == keys.endKeyCode) {
                canvas.show();
                return;
            } else if (k == keys.softRightKeyCode) {
                padKey(18);
            } else if (k == keys.backKeyCode) {
                padKey(19);
            } else if (k == keys.okKeyCode) {
                moveLine(-1);
            } else if (k == keys.softLeftKeyCode) {
                moveLine(1);
            } else if (k == keys.menuKeyCode) {
                padKey(17);
            } else if (k == keys.deleteKeyCode) {
                padKey(16);
            } else if (k == keys.hashKeyCode) {
                insert(SharedData.hashChar);
            } else if (k >= ' ' && k < 127) {
                // a full keyboard types its char
                insert((char) k);
            }
        }
        repaint();
    }

    protected final void keyRepeated(int k) {
        if (k < '0' && k != keys.starKeyCode) {
            keyPressed(k);
        }
    }

    protected final void pointerPressed(int x, int y) {
        int w = getWidth();
        int h = getHeight();
        int fh = textFont.getHeight();
        int padTop = padTop();
        if (y >= h - fh) {
            if (x <= textFont.stringWidth(SharedData.menuLabels[MathsCanvas2.selectedIndex])) {
                keyPressed(menuShown ? keys.endKeyCode : keys.callKeyCode);
            } else if (x >= w - textFont.stringWidth(SharedData.backLabels[MathsCanvas2.selectedIndex])) {
                keyPressed(keys.endKeyCode);
            }
            return;
        }
        if (menuShown) {
            if (x < w / 2 && y >= h - 4 * fh) {
                choose((y - (h - 4 * fh)) / fh);
            }
            return;
        }
        lastKey = 0;
        if (y >= padTop) {
            int k = (y - padTop) / keyHeight() * 5 + Math.min(4, x / (w / 5));
            if (k < padKeys.length) {
                padKey(k);
            }
        } else if (y >= fh) {
            SharedData.touchY = y;
            touchPending = true;
        }
        repaint();
    }
}
