package SeldeNor;

/**
 * The on-screen pad's Fire (the calculator's pad, else the form's): the label of the focused key (SharedData.chosenKey) becomes the
 * pressed label that MathsCanvas2.redrawInputLine applies. False when the focus is on no key.
 */
final class KeyEvaluator {
    static boolean evaluate() {
        char[][] labels = SharedData.keypadMode ? SharedData.calcKeyLabels : SharedData.keyLabels;
        if (SharedData.chosenKey >= labels.length) {
            return false;
        }
        SharedData.keyLabel = SharedData.pressedLabel = new String(labels[SharedData.chosenKey]);
        SharedData.pendingInput = SharedData.keyLabel;
        return true;
    }
}
