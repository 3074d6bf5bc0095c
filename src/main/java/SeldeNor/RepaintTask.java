package SeldeNor;

import java.util.TimerTask;

/**
 * The 100 ms key-repeat tick of the main canvas, the text viewer and the file browser.
 */
final class RepaintTask extends TimerTask {
    private MathsCanvas2 mainCanvas;
    private TextCanvas textCanvas;
    private FileBrowser fileBrowser;

    RepaintTask(MathsCanvas2 canvas) {
        this.mainCanvas = canvas;
    }

    RepaintTask(TextCanvas canvas) {
        this.textCanvas = canvas;
    }

    RepaintTask(FileBrowser browser) {
        this.fileBrowser = browser;
    }

    public final void run() {
        if (textCanvas != null) {
            textCanvas.onTick();
        } else if (fileBrowser != null) {
            fileBrowser.tick();
        } else {
            mainCanvas.incrementIdle();
        }
    }
}
