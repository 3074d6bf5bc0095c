/*
 * Draws formula text using a small markup. '_' lowers and '^' raises the text after it by a
 * quarter of the font height, '~' returns to the baseline, a newline starts a new line, and '@'
 * plus one character draws a line-art symbol. The constructor turns plain expression text into
 * this markup with encodeMarkup, and paint renders it from the top-left. drawText walks the string
 * and batches plain characters into segments. drawWrapped prints each segment with word wrapping
 * and returns the pen position for the next one.
 */
package unnamed;

import SeldeNor.SharedData;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MarkupTextCanvas extends Canvas {
	private int scrollOffset;
	private int scrollLimit;
	private int paddingX;
	private int paddingY;
	/**
	 * When false, drawWrapped ignores the right edge and never wraps.
	 */
	private boolean centered;
	/**
	 * Vertical shift for one script level, reset to a quarter of the font height on each drawText
	 * call.
	 */
	private int scriptOffset;
	private String text;
	private Graphics graphics;
	private int fillColor;
	private int accentColor;
	private int lineColor;
	private int highlightColor;

	public final void paint(Graphics graphics) {
		graphics.setColor(Colors.textColor);
		graphics.setFont(BaseCanvas.smallFont);
		drawText(0, 0, text, 0, graphics);
	}

	public MarkupTextCanvas() {
		this("");
	}

	public MarkupTextCanvas(String source) {
		this.scrollOffset = 0;
		this.paddingX = 0;
		this.paddingY = 0;
		this.centered = true;
		new Colors();
		this.fillColor = Colors.rgb(223, 223, 223);
		this.accentColor = Colors.rgb_black;
		this.lineColor = Colors.lineColor;
		this.highlightColor = Colors.highlightColor;
		// The text is stored already encoded, so every paint reads the markup form.
		this.text = encodeMarkup(source);
		this.scrollLimit = 0;
	}

	// Turns a plain expression into markup: '_' starts a subscript, '^' a superscript, '~' returns to the baseline.
	private static String encodeMarkup(String source) {
		// Characters are copied unchanged until an uppercase letter or 'e' switches on expression
		// mode, and a space switches it off again. For example "H2O" becomes "H_2~O": the 2 opens
		// a subscript and the O closes it with '~'.
		String result = "";
		boolean afterDecimal = false;
		boolean inSubscript = false;
		boolean inSuperscript = false;
		boolean inExpression = false;
		boolean afterParen = false;
		// '0' means no sign is held. A held sign is written after the digits that follow it.
		char pendingSign = '0';

		for(int pos = 0; pos < source.length(); ++pos) {
			char ch = source.charAt(pos);
			if (inExpression) {
				if (ch != '+' && ch != '-') {
					if (Character.isDigit(ch)) {
						if (!inSuperscript && !inSubscript && !afterDecimal) {
							// A digit right after '(' stays on the baseline. Setting ch to '('
							// keeps afterParen true, so the rest of a number inside parentheses is
							// not subscripted either.
							if (afterParen) {
								result = result.concat(String.valueOf(ch));
								ch = '(';
							} else {
								inSubscript = true;
								result = result.concat("_").concat(String.valueOf(ch));
							}
						} else {
							result = result.concat(String.valueOf(ch));
							// The held sign is emitted once the digit run ends, at the end of the
							// input or before a non-digit, so "E-12" becomes "E^12-".
							if (pendingSign != '0') {
								if (pos + 1 >= source.length()) {
									result = result.concat(String.valueOf(pendingSign));
									pendingSign = '0';
								} else if (!Character.isDigit(source.charAt(pos + 1))) {
									result = result.concat(String.valueOf(pendingSign));
									pendingSign = '0';
								}
							}
						}
					} else if (ch == '.') {
						// A decimal point becomes a raised dot, and the digits after it stay
						// plain: "C1.5" becomes "C_1^.~5".
						afterDecimal = true;
						result = result.concat("^.~");
						inSuperscript = false;
						inSubscript = false;
					} else {
						// Any other character closes an open script with '~' before it is copied.
						if (inSuperscript || inSubscript) {
							result = result.concat(String.valueOf('~'));
						}

						result = result.concat(String.valueOf(ch));
						afterDecimal = false;
						inSuperscript = false;
						inSubscript = false;
						if (ch == ' ') {
							inExpression = false;
						}
					}
				} else {
					// A sign raises the text. When a digit follows, only '^' is written now and
					// the sign waits in pendingSign.
					inSubscript = false;
					inSuperscript = true;
					if (pos + 1 == source.length()) {
						result = result.concat("^").concat(String.valueOf(ch));
					} else if (Character.isDigit(source.charAt(pos + 1))) {
						pendingSign = ch;
						result = result.concat("^");
					} else {
						result = result.concat("^").concat(String.valueOf(ch));
					}
				}
			} else {
				result = result.concat(String.valueOf(ch));
				if (Character.isUpperCase(ch) || ch == 'e') {
					inExpression = true;
				}
			}

			afterParen = ch == '(';
		}

		return result;
	}

	/**
	 * Keeps only plain characters, dropping '~', '^', '_', '@' and newlines, so widths match what
	 * is actually printed.
	 */
	private String visibleChars(String str) {
		String result = new String("");
		for (int i = 0; i < str.length(); i++) {
			if (classifyChar(str.charAt(i)) == 3)
				result += str.charAt(i);
		}
		return result;
	}

	/**
	 * align 0 draws from x, 1 ends the text at x, 2 centres it on x, and any other value acts like
	 * 0. baseline tracks the unshifted line and shift is added only when drawing, so returning to
	 * the baseline needs no extra bookkeeping.
	 */
	public final void drawText(int x, int y, String str, int align, Graphics g) {
		graphics = g;
		new IntPoint(x, y);
		Object marker = null;
		String segment = "";
		if (str == null) {
			str = " ";
		}

		Font font = BaseCanvas.smallFont;
		int fontHeight = font.getHeight();
		int lineHeight = font.getHeight();
		int baseline = y + lineHeight;
		int maxX;
		// A wrap width of zero means no limit, taken as 10000 pixels.
		if ((maxX = SharedData.wrapWidth) == 0) {
			maxX = 10000;
		}

		int startX = x;
		if (align == 0) {
			startX = x;
		} else if (align == 1) {
			startX = x - measureText(str, graphics.getFont());
		} else if (align == 2) {
			startX = x - measureText(str, graphics.getFont()) / 2;
		}

		int curX = startX;
		scriptOffset = fontHeight / 4;
		int shift = 0;
		// mode holds the class of the last control character. A mode of 10 means the current
		// character selects an '@' symbol.
		int mode = 3;

		for (int pos = 0; pos < str.length(); ++pos) {
			if (mode == 10) {
				// the character after '@' selects a symbol drawn with lines
				switch (str.charAt(pos)) {
					// Right arrow: a horizontal shaft as wide as "->" plus 2, with two head
					// strokes of width/2 − 2 at the tip.
					case '>': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.stringWidth("->") + 2;
						int height = font.getHeight() - 4;
						++left;
						--lineY;
						int head = width / 2 - 2;
						int midY = lineY - height / 2;
						int tipX = left + width;
						g.drawLine(left, midY, tipX, midY);
						int backX = tipX - head;
						g.drawLine(tipX, midY, backX, midY - head);
						g.drawLine(left + width, midY, backX, midY + head);
						curX = left + 1 + width;
						break;
					}
					// Up arrow: a vertical shaft one line high, centred in a cell as wide as "W",
					// with the head at the top.
					case 'A': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.stringWidth("W");
						int height = font.getHeight();
						++left;
						--lineY;
						int head = height / 2 - 2;
						int midX = left + width / 2;
						int topY = lineY - height;
						g.drawLine(midX, topY, midX, lineY);
						int headX = midX - head;
						int headY = topY + head;
						g.drawLine(midX, topY, headX, headY);
						g.drawLine(midX, topY, midX + head, headY);
						curX = left + 1 + width;
						break;
					}
					// B and b draw nothing and leave the pen where it is.
					case 'B':
					case 'b':
						break;
					// Outline triangle with its apex at mid-width.
					case 'D': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.charWidth('D') - 1;
						int height = font.getHeight() - 4;
						--lineY;
						g.drawLine(left, lineY, left + width / 2, lineY - height);
						g.drawLine(left + width / 2, lineY - height, left + width, lineY);
						g.drawLine(left + width, lineY, left, lineY);
						curX = left + 1 + width;
						break;
					}
					// Rectangle one digit wide with a horizontal line through its middle.
					case 'Q': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.charWidth('0');
						int height = font.getHeight() - 2;
						++left;
						g.drawRect(left, lineY - height, width - 2, height);
						g.drawLine(left, lineY - (height + 1) / 2, left + width - 2, lineY - (height + 1) / 2);
						curX = left + 1 + width;
						break;
					}
					// Tab to the next multiple of 90. From curX = 100 it goes to 180, and from
					// exactly 90 it still moves a full stop to 180.
					case 'T':
						curX = curX + 90 - curX % 90;
						break;
					// Square X whose width and height are both the font height minus 4.
					case 'X': {
						int lineY = baseline + shift;
						int left = curX;
						int height;
						int width = height = font.getHeight() - 4;
						++left;
						--lineY;
						g.drawLine(left, lineY, left + width, lineY - height);
						g.drawLine(left, lineY - height, left + width, lineY);
						curX = left + 1 + width;
						break;
					}
					// Check mark. The width is rounded up to a multiple of 3 so its thirds are
					// whole pixels, so a width of 7 becomes 9.
					case 'c': {
						int lineY = baseline + shift;
						int left = curX;
						int width;
						if ((width = font.charWidth('W')) % 3 == 1) {
							width += 2;
						} else if (width % 3 == 2) {
							++width;
						}
						++left;
						--lineY;
						g.drawLine(left, lineY - width / 3, left + width / 3, lineY);
						g.drawLine(left + width / 3, lineY, left + width + 1, lineY - width * 2 / 3 - 1);
						curX = left + 1 + width;
						break;
					}
					// Fraction: the next two characters are the numerator and denominator, drawn
					// on either side of a slanted bar. The string must contain both characters, or
					// charAt throws.
					case 'f': {
						++pos;
						char numerator = str.charAt(pos);
						++pos;
						char denominator = str.charAt(pos);
						int lineY = baseline + shift;
						int left = curX;
						int width = font.charWidth('Q');
						int height = font.getHeight() - 4;
						++left;
						--lineY;
						g.drawLine(left + 3, lineY - height / 2 + 3, left + width - 1, lineY - height / 2 - 3);
						Font previousFont = g.getFont();
						previousFont.getSize();
						g.setFont(BaseCanvas.smallFont);
						g.drawString("".concat(String.valueOf(numerator)), left, lineY - scriptOffset + 1,
								Graphics.TOP | Graphics.LEFT);
						g.drawString("".concat(String.valueOf(denominator)), left + width / 2 + 2,
								lineY + 2 * scriptOffset - 2, Graphics.TOP | Graphics.LEFT);
						g.setFont(previousFont);
						curX = left + 1 + width;
						break;
					}
					// Fixed 17-point outline, 8 pixels wide and 4 high, drawn 3 pixels above the
					// baseline. The offsets are turned into screen points in place as each segment
					// is drawn.
					case 'i': {
						int lineY = baseline + shift;
						int left = curX;
						int[] xs = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 7, 6, 5, 4, 3, 2, 1, 0, 0};
						int[] ys = new int[]{2, 3, 3, 2, 1, 0, 0, 1, 2, 3, 3, 2, 1, 0, 0, 1, 2};
						lineY -= 3;
						xs[0] = left + xs[0];
						ys[0] = lineY - ys[0];

						for (int k = 1; k < 17; ++k) {
							xs[k] = left + xs[k];
							ys[k] = lineY - ys[k];
							g.drawLine(xs[k - 1], ys[k - 1], xs[k], ys[k]);
						}

						curX = left + 10;
						break;
					}
					case 'l': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.charWidth('L');
						int height = font.getHeight() - 4;
						++left;
						--lineY;
						g.drawLine(left, lineY - height, left + width, lineY);
						g.drawLine(left + width / 2, lineY - height / 2, left, lineY);
						curX = left + 1 + width;
						break;
					}
					// Horizontal stroke at mid-height, as wide as an underscore.
					case 'm': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.stringWidth("_");
						int height = font.getHeight() - 4;
						--lineY;
						g.drawLine(left, lineY - (height + 1) / 2, left + width, lineY - (height + 1) / 2);
						curX = left + 1 + width;
						break;
					}
					// Rectangle with a diagonal from its lower left to its upper right.
					case 'p': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.charWidth('0');
						int height = font.getHeight() - 2;
						++left;
						g.drawRect(left + 1, lineY - height + 2, width - 2, height - 4);
						g.drawLine(left + 1, lineY - 1, left + width - 1, lineY - height + 1);
						curX = left + 1 + width;
						break;
					}
					// Solid triangle built from stacked lines. The next character (u, d, r or l)
					// gives the direction it points, and any other character only advances the pen
					// by one cell.
					case 's': {
						++pos;
						char direction = str.charAt(pos);
						int lineY = baseline + shift;
						int left = curX;
						int width = font.charWidth('D') - 1;
						int height = font.getHeight() - 4;
						int nextX;
						// The width is made even. Rows shrink by 2 while stepping up and right one
						// pixel, so the widest row is at the bottom and the shape points up.
						if (direction == 'u') {
							if (width / 2 << 1 != width) {
								++width;
							}

							int row = 0;

							for (int length = width + 1; length >= 0; length -= 2) {
								g.drawLine(left + row, lineY - width / 4 - row, left + row + length - 1,
										lineY - width / 4 - row);
								++row;
							}

							nextX = left + width + 1;
						} else if (direction == 'd') {
							if (width / 2 << 1 != width) {
								++width;
							}

							int row = 0;

							for (int length = 0; length <= width; length += 2) {
								g.drawLine(left + width / 2 - row, lineY - width / 4 - row, left + width / 2 + row,
										lineY - width / 4 - row);
								++row;
							}

							nextX = left + width + 1;
						} else if (direction == 'r') {
							if (height / 2 << 1 == height) {
								++height;
							}

							int row = 0;

							for (int length = height; length >= 0; length -= 2) {
								g.drawLine(left + row, lineY - length - row, left + row, lineY - row - 1);
								++row;
							}

							nextX = left + row + 1;
						} else if (direction == 'l') {
							if (height / 2 << 1 == height) {
								++height;
							}

							int row = 0;

							for (int length = 0; length < height; length += 2) {
								g.drawLine(left + row, lineY - height / 2 - row - 1, left + row,
										lineY - height / 2 + row - 1);
								++row;
							}

							nextX = left + row + 1;
						} else {
							nextX = left + 1 + width;
						}

						curX = nextX;
						break;
					}
					// Tab to the next multiple of 30.
					case 't':
						curX = curX + 30 - curX % 30;
						break;
					// Line along the baseline, as wide as an underscore.
					case 'u': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.stringWidth("_");
						font.getHeight();
						--lineY;
						g.drawLine(left, lineY, left + width, lineY);
						curX = left + 1 + width;
						break;
					}
					// Down arrow, the mirror of the 'A' case, with the head at the bottom.
					case 'v': {
						int lineY = baseline + shift;
						int left = curX;
						int width = font.stringWidth("W");
						int height = font.getHeight();
						++left;
						--lineY;
						int head = height / 2 - 2;
						int midX = left + width / 2;
						int topY = lineY - height;
						int bottomX = left + width / 2;
						int bottomY = lineY;
						g.drawLine(midX, topY, bottomX, bottomY);
						int headX = midX - head;
						int headY = bottomY - head;
						g.drawLine(bottomX, bottomY, headX, headY);
						g.drawLine(bottomX, bottomY, midX + head, headY);
						curX = left + 1 + width;
						break;
					}
					// Small X centred in a square of half the font height minus 2. For a 16-pixel
					// font, half is 6 and each arm reaches 5 pixels from the centre.
					case 'x': {
						int lineY = baseline + shift;
						int left = curX;
						int half;
						int arm = (half = (font.getHeight() - 4) / 2) - 1;
						int centerX = left + 2 + half;
						int centerY = lineY - half;
						g.drawLine(centerX - arm, centerY - arm, centerX + arm, centerY + arm);
						g.drawLine(centerX - arm, centerY + arm, centerX + arm, centerY - arm);
						curX = centerX + 3 + arm;
						break;
					}
					// Unrecognised symbol characters are printed as text through drawWrapped.
					default: {
						segment = segment.concat(String.valueOf(str.charAt(pos)));
						IntPoint end;
						baseline = (end = drawWrapped(segment, curX, maxX, baseline + shift, lineHeight, g)).y - shift;
						curX = end.x;
						break;
					}
				}

				// The symbol uses only its selecting character (plus the extra ones that f and s
				// read), and plain parsing then resumes.
				mode = 3;
			} else if ((mode = classifyChar(str.charAt(pos))) != 3) {
				IntPoint end;
				baseline = (end = drawWrapped(segment, curX, maxX, baseline + shift, lineHeight, g)).y - shift;
				curX = end.x;
				// A newline restarts at x = 0 one line lower and keeps the current script shift.
				if (classifyChar(str.charAt(pos)) == 2) {
					curX = 0;
					baseline += lineHeight;
					segment = "";
				} else {
					segment = "";
					// '@' keeps the current shift. '^' gives −scriptOffset (up, since y grows
					// downward), '_' gives +scriptOffset and '~' gives zero.
					if (mode != 10) {
						shift = mode * scriptOffset;
					}

					if (shift == 0) {
						g.setFont(BaseCanvas.smallFont);
					}
				}
			} else {
				segment = segment.concat(String.valueOf(str.charAt(pos)));
			}
		}

		// Draws whatever plain text remains, then leaves the graphics on the small font.
		drawWrapped(segment, curX, maxX, baseline + shift, lineHeight, g);
		g.setFont(BaseCanvas.smallFont);
	}

	/**
	 * Returns the small-font width of the plain characters. Script text between '_' or '^' and the
	 * next '~' is subtracted and then added back, so it does not change the result, and the font
	 * argument does not affect it.
	 */
	private int measureText(String str, Font font) {
		Font textFont = BaseCanvas.smallFont;
		int width = textFont.stringWidth(visibleChars(str));
		int pos = 0;
		String scriptText = "";
		int end;
		for (; str.indexOf('_', pos) > 0; pos = end + 1) {
			int start = str.indexOf('_', pos);
			if ((end = str.indexOf('~', start)) < 0)
				end = str.length();
			scriptText += str.substring(start + 1, end);
		}
		for (; str.indexOf('^', pos) > 0; pos = end + 1) {
			int start = str.indexOf('^', pos);
			if ((end = str.indexOf('~', start)) < 0)
				end = str.length();
			scriptText += str.substring(start + 1, end);
		}
		width -= textFont.stringWidth(scriptText);
		font.getSize();
		return width + textFont.stringWidth(scriptText);
	}

	/**
	 * Draws str with its baseline at startY, breaking at spaces so each piece fits before endX.
	 * Each continuation starts at x = 0, dy lower, and the returned point is where the next text
	 * should begin. If startX is already past endX, the text starts on a fresh line.
	 */
	private IntPoint drawWrapped(String str, int startX, int endX, int startY, int dy, Graphics g) {
		IntPoint result = new IntPoint(startX, startY);
		if (endX - startX < 0) {
			startX = 0;
			startY += dy;
		}
		Font font = BaseCanvas.smallFont;
		if (!centered)
			endX = 9999;
		while (str.length() > 0) {
			int maxWidth = endX - startX;
			String leftover = str;
			Font textFont = BaseCanvas.smallFont;
			int pos = str.length();
			// Searches backwards for the last space whose prefix fits, and breaks at the first
			// space if none does. A string with no spaces is drawn whole even when too wide. With
			// room for "ab cd" but not "ab cd ef", "ab cd" is drawn and "ef" moves to the next
			// line.
			if (textFont.stringWidth(leftover) > maxWidth) {
				leftover = str;
				pos = str.length();
				while (textFont.stringWidth(leftover) > maxWidth && pos > -1) {
					pos = str.lastIndexOf(' ', pos - 1);
					if (pos > 0)
						leftover = str.substring(0, pos);
				}
				if (pos < 0) {
					pos = str.indexOf(' ');
					if (pos < 0)
						pos = str.length();
				}
			}
			String line = str.substring(0, pos);
			if (pos < str.length()) {
				// The space at the break is dropped.
				str = str.substring(pos + 1, str.length());
			} else {
				str = "";
			}
			g.drawString(line, startX, startY, Graphics.BASELINE | Graphics.LEFT);
			if (str.length() > 0) {
				startY += dy;
				startX = 0;
				continue;
			}
			// Only the last piece advances the pen, by the width of its plain characters.
			startX += font.stringWidth(visibleChars(line));
		}
		result.x = startX;
		result.y = startY;
		return result;
	}

	/**
	 * The values for '^', '~' and '_' (−1, 0, 1) are used directly as script levels and multiplied
	 * by scriptOffset. 2 marks a newline, 10 marks '@' and 3 marks plain text.
	 */
	private static int classifyChar(char ch) {
		if (ch == '~')
			return 0;
		if (ch == '^')
			return -1;
		if (ch == '_')
			return 1;
		if (ch == '@')
			return 10;
		if (ch == '\n')
			return 2;
		return 3;
	}


}
