package unnamed;

public final class InputField extends TextEntry {
  public InputField() {
    this("", 0);
  }

  public InputField(final int capacity) {
    this("", 50);
  }

  public InputField(final String text, final int capacity) {
    super(text);
  }

  /**
   * Repaints after storing, so the displayed text matches the new value.
   */
  public final void setText(final String text) {
    super.setText(text);
    this.repaint();
  }

  protected final String describeBounds() {
    return super.describeBounds();
  }
}
