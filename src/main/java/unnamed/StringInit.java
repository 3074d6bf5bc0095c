/*
 * Holds no fields; its constructor ignores the FourierCanvas argument.
 */
package unnamed;

public final class StringInit {
    public StringInit(FourierCanvas canvas) {
        new String("");
    }
}
