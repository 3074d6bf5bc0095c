package SeldeNor;

/** Opens the matrix tool (main menu item 10): MathsCanvas in its matrix mode. */
final class DialogLauncher {
    static void open(TextInputMIDlet midlet, MathsCanvas2 canvas) {
        SharedData.matrixMode = true;
        MathsCanvas mathsCanvas = new MathsCanvas(midlet, canvas);
        mathsCanvas.enabled = true;
        SharedData.keypadReady = false;
    }
}
