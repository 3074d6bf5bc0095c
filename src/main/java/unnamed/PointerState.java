package unnamed;

// Last pointer coordinates reported to the canvas.
public final class PointerState {
    /**
     * Only the latest press or release is kept; paint reads these after the handler's repaint.
     */
    public static int pointerY;
    public static int pointerX;
}
