package SeldeNor;

/**
 * The calculator pad's Fire: the label of the focused key (SharedData.chosenKey) becomes the
 * pressed label that MathsCanvas2.redrawInputLine applies. False when the focus is on no key.
 */
final class KeyEvaluator {
    static boolean evaluate() {
        if (SharedData.chosenKey >= SharedData.calcKeyLabels.length) {
            return false;
        }
        SharedData.keyLabel = SharedData.pressedLabel = new String(SharedData.calcKeyLabels[SharedData.chosenKey]);
        SharedData.pendingInput = SharedData.keyLabel;
        return true;
    }
}
