/*
 * Holds a line of text that can be replaced and read under the object's lock. describeBounds
 * reports the text with an editable marker, and paint draws nothing.
 */
package unnamed;

import SeldeNor.SharedData;
import javax.microedition.lcdui.Graphics;

public class TextEntry extends CanvasBase
{
  private String text;
  private boolean editable = true;

  TextEntry(String text)
  {
    this.text = (text == null ? "" : text);
  }

  public synchronized void setText(String text) {
    // When answersFixed is set, the argument is ignored and the stored answer for the selected
    // index is used. Otherwise null becomes an empty string.
    if (SharedData.answersFixed) {
      this.text = SharedData.fixedAnswers[SeldeNor.MathsCanvas2.selectedIndex];
      return;
    }
    this.text = (text == null ? "" : text);
  }

  public final synchronized String getText() {
    return this.text;
  }

  protected String describeBounds()
  {
    String str = new StringBuffer().append(super.describeBounds()).append(",text=").append(getText()).toString();
    if (this.editable) {
      str = new StringBuffer().append(str).append(",editable").toString();
    }
    return str;
  }

  public void paint(Graphics g)
  {
  }
}
