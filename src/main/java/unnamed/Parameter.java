/*
 * Canvas showing one named numeric parameter as "name = sign value". Bits in flags constrain the
 * value: 0x0001 keeps it non-negative, 0x0004 keeps it non-zero, and 0x0002 or 0x0010 cut it to an
 * integer. setFlags enforces the sign and zero rules on the current value, and setValue enforces
 * the integer rules on a new one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Parameter extends Canvas {
  double value  = 1.0D;
  private int labelWidth;
  private String label = "";
  private int signWidth;
  private int flags;

  Parameter(final OdeSolverCanvas odeSolverCanvas) {
  }

  /**
   * Because this clears flags, setState has to set the flags again after the label.
   */
  final void setLabel(final String name) {
    this.label = new StringBuffer().append(name).append(" = ").toString();
    this.flags = 0;
    this.repaint();
  }

  final void setState(final String name, final double v, final int f) {
    // The order matters. The label resets the flags, the flags shape how the new value is stored,
    // and they are then applied again to the stored value.
    setLabel(name);
    setFlags(f);
    setValue(v);
    setFlags(f);
  }

  final void setValue(final double v) {
    this.value = v;

    int integerFlag = 0x0002;
    
    if ((this.flags & integerFlag) != 0 || this.isRounded()) {
      // The (int) cast truncates toward zero, e.g. -2.7 becomes -2 and 3.9 becomes 3. Values
      // beyond the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
      this.value = (int) this.value;

      if (isRounded()) {
        if (this.value < 0.0D) {
          this.value -= 0.5D;
        } else {
          this.value += 0.5D;
        }
      }
    }
    
    repaint();
  }

  private boolean isRounded() {
    int roundedFlag = 0x0010;
    return (this.flags & roundedFlag) != 0;
  }

  final void setFlags(final int f) {
    final int NON_NEGATIVE = 0x0001;
    final int NON_ZERO    = 0x0004;
    
    this.flags = f;

    // Applied to the value already stored, so the new flags take effect at once; with NON_ZERO
    // set, a value of 0 becomes 1.
    if ((this.flags & NON_NEGATIVE) != 0 && this.value < 0.0D) {
      this.value = -this.value;
    }

    if ((this.flags & NON_ZERO) != 0 && this.value == 0.0D) {
      this.value = 1.0D;
    }

    this.repaint();
  }

  public final void paint(final Graphics g) {
    final int rightEdge = 100;
    final int baselineY = 15;
    
    g.setColor(Colors.background);
    g.fillRect(0, 0, rightEdge, rightEdge);
    
    this.labelWidth = BaseCanvas.smallFont.stringWidth(this.label);
    this.signWidth  = BaseCanvas.smallFont.stringWidth("+ ");
    g.drawString(this.label, 0, baselineY, Graphics.TOP | Graphics.LEFT);
    
    g.setColor(Colors.foreground);
    final String signText;
    // Sign and magnitude are drawn separately, and zero shows only "0" with no magnitude text.
    if (this.value > 0.0D) {
      signText = "+";
    } else if (this.value == 0.0D) {
      signText = "0";
    } else {
      signText = "-";
    }
    g.drawString(signText, this.labelWidth, baselineY, Graphics.TOP | Graphics.LEFT);

    if (this.value != 0.0D) {
      g.setColor(Colors.foreground);

      final double absVal = Math.abs(this.value);
      final String rawString = Double.toString(absVal);
      String valueText;

      // Scientific strings whose 'E' comes after index 5 are cut to five mantissa characters plus
      // the exponent, e.g. "1.2345678E10" becomes "1.234E10". Other strings are drawn in full.
      if (rawString.indexOf('E') > 5) {
        final String str = Double.toString(absVal);
        final int ePos = str.indexOf('E');
        valueText = new StringBuffer().append(str.substring(0, 5)).append(str.substring(ePos)).toString();
      } else {
        valueText = rawString;
      }

      g.drawString(valueText, this.labelWidth + this.signWidth, baselineY,
          Graphics.TOP | Graphics.LEFT);
    }
  }
}
