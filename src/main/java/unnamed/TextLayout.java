/*
 * Wraps a text into lines that fit a given pixel width, using the context's font. measure reports
 * the widest line and the total height. It splits the text again only after setText or when the
 * width changes, and getTotalHeight returns the height from the last measure call.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextLayout {

	private String text;
	private String[] lines;
	private int lastWidth;
	private int height;
	private int maxWidth;

	public final String getText() {
		return text;
	}

	public synchronized final int getOffset() {
		return 0;
	}

	public synchronized final void setText(String text) {
		this.text = text;
		// Dropping the cached lines makes the next measure split the new text.
		lines = null;
	}

	protected final int[] measure(PaintContext context, int width) {
		maxWidth = 0;
		height = 0;
		if (text != null) {
			Font font = context.getFont();
			// The cached lines are reused only when the width is the same as on the last split.
			if (lines == null || lastWidth != width) {
				String[] splitTextToLines = null;
				String s=text;
				int w=width;
				Font f=font;
				if (s != null) {
					Vector splittedTextLines = new Vector();
					int start = 0; // first character of the current line
					int end = 0; // position after the last possible break
					int last = 0; // last non-space character
					// One 'O' width is kept free as a margin.
					int mw = w - f.charWidth('O');
					char[] ch = s.toCharArray();
					for (int i = 0; i < ch.length; ++i) { // counts characters within the string
						final boolean isHypen =  (ch[i] == '-') || (ch[i] == '/');
						final boolean isSpace =  (ch[i] == ' ');
						final boolean isCR =  (ch[i] == '\n');
						final boolean isCPR =  (ch[i] == '\r');
						final boolean isBreak = isCR || isCPR;
						// Width of the characters from the line start up to, but not including, i.
						final int ww = f.charsWidth(ch, start, i - start);
						if (isBreak || ww > mw) {
							// time to split, use previous
							final int split = isBreak ? i : (end > start ? end : i - 1);
							splittedTextLines.addElement( s.substring(start, split).trim());
							if (isBreak) {
								start = split + 1;
								// '\n' adds a null entry, which counts as a half-height gap, while
								// '\r' only ends the line.
								if (isCR) splittedTextLines.addElement(null);
							} else {
								start = split;
							}
						}
						if (isHypen) end = i + 1; // split after hypen.
						// A break point falls just after a hyphen or slash, or after the last
						// non-space character before a space.
						if (isSpace) end = last + 1; // split at space.
						else last = i; // move last forward
					}
					// The remaining text becomes the last line.
					splittedTextLines.addElement(s.substring(start).trim());

					// Transform the vector to an array
					splitTextToLines = new String[splittedTextLines.size()];
					Enumeration elements = splittedTextLines.elements();
					int i = 0;
					while(elements.hasMoreElements())
						splitTextToLines[i++] = (String)elements.nextElement();
				}
				lines = splitTextToLines;
				lastWidth = width;
			}
			final int lineHeight = font.getHeight();
			// Example: with a 12-pixel font, the entries "a", null and "b" give 12 + 6 + 12 = 30.
			final int spaceHeight = lineHeight / 2;
			for (int i = 0; i < lines.length; ++i) {
				if (lines[i] == null) {
					height += spaceHeight;
					continue;
				}
				int lineWidth = font.stringWidth(lines[i]);
				if (lineWidth > maxWidth) maxWidth = lineWidth;
				height += lineHeight;
			}
		}
		int[] ret = {maxWidth, height};
		return ret;
	}
	
	public final int getTotalHeight(){
		return height;
	}

}
