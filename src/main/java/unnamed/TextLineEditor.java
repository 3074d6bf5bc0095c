/*
 * Edits text in one buffer, outputChars, where cursor indexes the character just left of the
 * caret, selectionEnd is the caret's pixel x and codes[offset] is the pixel x where the current
 * line starts. Edits copy the tail after the caret into the scratch array inputChars and back, one
 * slot right to insert or left to delete, then repaint only the line strip between lineIndex and
 * columnIndex at y maxPages. drawCursor blinks the caret by flipping initialized, and callers
 * erase it before changing anything; the static BaseCanvas.dirty flag blocks caret drawing and
 * motion while renderText repaints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Text buffer markers: '\t' opens the text, '\r' ends a line, '\f' ends the text.
public class TextLineEditor extends BaseCanvas {
	/**
	 * Puts the caret after the opening '\t'. A '\r' follows each line only when count is not 1:
	 * lines "ab","c" give \t a b \r c \r \f, while a single "ab" gives \t a b \f.
	 */
	public final void packLines(int count, String[] lines) {
		cursor = 0;
		outputChars[0] = '\t';
		int pos = 1;
		for (int line = 1; line <= count; line++) {
			for (int ch = 0; ch < lines[line - 1].length(); pos++) {
				outputChars[pos] = lines[line - 1].charAt(ch);
				ch++;
			}
			if (count != 1) {
				outputChars[pos] = '\r';
				pos++;
			}
		}
		outputChars[pos] = '\f';
	}

	/**
	 * A new array is made, so later changes to the items array itself do not reach labels.
	 */
	public final void setItems(String[] items) {
		labels = new String[items.length];
		for (int index = 0; index < items.length; index++)
			labels[index] = items[index];
	}

	/**
	 * Inserts separator after the caret: inputChars becomes separator followed by everything from
	 * cursor+1 through the '\f', which renderText writes back from cursor+1. hasFocus is forced
	 * on, so the new character is drawn normally and the caret steps past it.
	 */
	public void paintLine(Graphics graphics) {
		graphics.setFont(smallFont);
		hasFocus = true;
		clearBuffer();
		inputChars[0] = separator;
		int index = 1;
		int pos = cursor + 1;
		for (; outputChars[pos] != '\f'; pos++) {
			inputChars[index] = outputChars[pos];
			index++;
		}
		inputChars[index] = outputChars[pos];
		renderText(graphics);
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}

	void renderText(Graphics graphics) {
		int x = selectionEnd;
		int dst = cursor + 1;
		int src = 0;
		inputChars[0] = separator;
		// Inserting a '\r' starts a new line: the break goes at cursor+1, the caret moves past it
		// with x restarting at 0, and spacing points just after the break.
		if (inputChars[0] == '\r') {
			cursor++;
			x = 0;
			src = 1;
			outputChars[dst] = '\r';
			dst++;
			spacing = cursor + 1;
		}
		for (; inputChars[src] != '\f'; src++) {
			if (inputChars[src] == '\r')
				outputChars[dst] = '\r';
			else
				outputChars[dst] = inputChars[src];
			if (src == 0)
				spacing = dst;
			dst++;
		}

		outputChars[dst] = '\f';
		int startX = x;
		Graphics pen = graphics;
		TextLineEditor editor = this;
		if (editor.initialized)
			editor.drawCursor(pen);
		// Stays set while the line repaints, so drawCursor, moveBack and moveForward do nothing
		// until one of the two exits clears it.
		BaseCanvas.dirty = true;
		int charIndex = editor.spacing;
		pen.setClip(editor.lineIndex, editor.maxPages, editor.columnIndex - editor.lineIndex, smallFont.getHeight());
		// If the new character would pass the right edge, the line origin moves left by one
		// charWidthUnit and the whole line is redrawn from its start, found by scanning back to a
		// '\r' or '\t'; reaching spacing advances the caret past the new character.
		if (editor.selectionEnd + smallFont.charWidth(editor.outputChars[charIndex]) > editor.columnIndex) {
			editor.codes[editor.offset] -= charWidthUnit;
			pen.setColor(editor.modeCount);
			pen.fillRect(editor.lineIndex, editor.maxPages, editor.columnIndex - editor.lineIndex, smallFont.getHeight());
			int from = charIndex;
			pen.setFont(smallFont);
			int start;
			for (start = from; editor.outputChars[start] != '\r' && editor.outputChars[start] != '\t'; start--);
			start++;
			int px = editor.codes[editor.offset];
			editor.selectionEnd = px;
			pen.setClip(editor.lineIndex, editor.maxPages, editor.columnIndex - editor.lineIndex, smallFont.getHeight());
			pen.setColor(editor.defaultMode);
			for (; editor.outputChars[start] != '\f' && editor.outputChars[start] != '\r'; start++) {
				pen.drawChar(editor.outputChars[start], px, editor.maxPages, 20);
				if (start == editor.spacing) {
					editor.hasFocus = true;
					editor.cursor++;
					editor.selectionEnd = px + smallFont.charWidth(editor.outputChars[start]);
				}
				px += smallFont.charWidth(editor.outputChars[start]);
			}

			BaseCanvas.dirty = false;
			return;
		}
		int from = startX;
		int cur = charIndex;
		int charPos = cur;
		pen.setFont(smallFont);
		pen.setColor(editor.modeCount);
		pen.fillRect(editor.selectionEnd, editor.maxPages, editor.columnIndex - editor.selectionEnd, smallFont.getHeight());
		// Otherwise only the strip from the caret to the right edge is cleared; with focus the new
		// character is drawn and the caret steps past it, without focus it shows in
		// Colors.foreground on Colors.background and the caret stays.
		if (editor.hasFocus) {
			pen.setColor(editor.defaultMode);
			pen.drawChar(editor.outputChars[charPos], editor.selectionEnd, editor.maxPages, 20);
			editor.cursor++;
			editor.selectionEnd += smallFont.charWidth(editor.outputChars[charPos]);
		} else {
			pen.setColor(Colors.background);
			pen.fillRect(editor.selectionEnd, editor.maxPages, smallFont.charWidth(editor.outputChars[charPos]), smallFont.getHeight());
			pen.setColor(Colors.foreground);
			pen.drawChar(editor.outputChars[charPos], editor.selectionEnd, editor.maxPages, 20);
		}
		pen.setColor(editor.defaultMode);
		int px = from + smallFont.charWidth(editor.outputChars[cur]);
		cur++;
		for (; editor.outputChars[cur] != '\r' && editor.outputChars[cur] != '\f'; cur++) {
			pen.drawChar(editor.outputChars[cur], px, editor.maxPages, 20);
			px += smallFont.charWidth(editor.outputChars[cur]);
		}

		BaseCanvas.dirty = false;
	}

	/**
	 * inputChars must hold at least 4000 chars; the copy loops stop at '\f', not on this '0'
	 * filler.
	 */
	private void clearBuffer() {
		for (int index = 0; index < 4000; index++)
			inputChars[index] = '0';

	}

	/**
	 * Draws a one-pixel caret column at selectionEnd-1 in modeCount, the line fill color, when
	 * initialized is set, otherwise in Colors.background, then flips initialized, so one call
	 * paints over a shown caret and the next shows it again.
	 */
	public final void drawCursor(Graphics graphics) {
		if (BaseCanvas.dirty)
			return;
		if (initialized)
			graphics.setColor(modeCount);
		else
			graphics.setColor(Colors.background);
		graphics.drawLine(selectionEnd - 1, maxPages, selectionEnd - 1, (maxPages + smallFont.getHeight()) - 1);
		initialized = !initialized;
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}

	/**
	 * Removes the character left of the caret, refusing at the opening '\t' and at a '\r', so line
	 * breaks cannot be deleted here.
	 */
	public void deleteChar(Graphics graphics) {
		graphics.setFont(smallFont);
		if (outputChars[cursor] == '\t')
			return;
		if (outputChars[cursor] == '\r')
			return;
		if (initialized)
			drawCursor(graphics);
		clearBuffer();
		if (selectionEnd - smallFont.charWidth(outputChars[cursor]) < lineIndex) {
			scrollLeft(graphics);
			return;
		}
		removeCharAt(graphics);
	}

	void scrollLeft(Graphics graphics) {
		TextLineEditor editor = this;
		Graphics pen = graphics;
		editor.cursor--;
		// cursor was already decremented, so copying from cursor+2 back to cursor+1 drops the
		// character at the old cursor index.
		int src = editor.cursor + 1 + 1;
		int dst = 0;
		for (; editor.outputChars[src] != '\f'; src++) {
			editor.inputChars[dst] = editor.outputChars[src];
			dst++;
		}

		editor.inputChars[dst] = editor.outputChars[src];
		int tail = editor.cursor + 1 - 1;
		for (int k = 0; editor.inputChars[k] != '\f'; k++) {
			tail++;
			editor.outputChars[tail] = editor.inputChars[k];
		}

		tail++;
		editor.outputChars[tail] = '\f';
		// The line origin moves right by one charWidthUnit and the line is redrawn; if the caret
		// now sits after a '\r' or '\t', nothing matches cursor and selectionEnd stays at the
		// origin.
		editor.codes[editor.offset] += charWidthUnit;
		pen.setColor(editor.modeCount);
		pen.setClip(editor.lineIndex, editor.maxPages, editor.columnIndex - editor.lineIndex, smallFont.getHeight() + 1);
		pen.fillRect(editor.lineIndex, editor.maxPages, editor.columnIndex - editor.lineIndex, smallFont.getHeight());
		int x = editor.codes[editor.offset];
		editor.selectionEnd = x;
		int start;
		int idx;
		for (idx = start = editor.cursor; editor.outputChars[idx] != '\r' && editor.outputChars[idx] != '\t'; idx--);
		idx++;
		pen.setColor(editor.defaultMode);
		for (; editor.outputChars[idx] != '\f' && editor.outputChars[idx] != '\r'; idx++) {
			pen.drawChar(editor.outputChars[idx], x, editor.maxPages, 20);
			if (idx == editor.cursor) {
				editor.selectionEnd = x;
				editor.selectionEnd += smallFont.charWidth(editor.outputChars[idx]);
			}
			x += smallFont.charWidth(editor.outputChars[idx]);
		}

		pen.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}

	/**
	 * Sets SharedData.solved when any of keyA to keyD differs from the first character of
	 * choices[1]; nothing here clears it.
	 */
	public static void validateKeys() {
		SeldeNor.SetupHelper.reset();
		if (!SeldeNor.SharedData.keyA.equals("" + SeldeNor.SharedData.choices[1].charAt(0)) || !SeldeNor.SharedData.keyB.equals("" + SeldeNor.SharedData.choices[1].charAt(0)) || !SeldeNor.SharedData.keyC.equals("" + SeldeNor.SharedData.choices[1].charAt(0)) || !SeldeNor.SharedData.keyD.equals("" + SeldeNor.SharedData.choices[1].charAt(0)))
			SeldeNor.SharedData.solved = true;
	}

	/**
	 * Example: with \t a b c \f and cursor 2 after 'b', the caret x drops by the width of 'b',
	 * cursor becomes 1 and "c\f" is copied back from index 2, leaving \t a c \f.
	 */
	void removeCharAt(Graphics graphics) {
		if (outputChars[cursor] != '\r')
			selectionEnd -= smallFont.charWidth(outputChars[cursor]);
		cursor--;
		int x = selectionEnd;
		Graphics pen = graphics;
		TextLineEditor editor = this;
		pen.setColor(editor.modeCount);
		pen.fillRect(x, editor.maxPages, editor.columnIndex - x, smallFont.getHeight());
		int src = cursor + 1 + 1;
		int dst = 0;
		for (; outputChars[src] != '\f'; src++) {
			inputChars[dst] = outputChars[src];
			dst++;
		}

		inputChars[dst] = outputChars[src];
		int tail = cursor + 1 - 1;
		for (int k = 0; inputChars[k] != '\f'; k++) {
			tail++;
			outputChars[tail] = inputChars[k];
		}

		tail++;
		outputChars[tail] = '\f';
		drawFrom(graphics, cursor + 1);
	}

	/**
	 * Draws to the end of the line from the caret x without moving the caret; the clip is one
	 * pixel taller than the font.
	 */
	void drawFrom(Graphics graphics, int from) {
		graphics.setColor(defaultMode);
		graphics.setClip(lineIndex, maxPages, columnIndex - lineIndex, smallFont.getHeight() + 1);
		int x = selectionEnd;
		for (int idx = from; outputChars[idx] != '\f' && outputChars[idx] != '\r'; idx++) {
			graphics.drawChar(outputChars[idx], x, maxPages, 20);
			x += smallFont.charWidth(outputChars[idx]);
		}

		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}

	public void moveBack(Graphics graphics) {
		if (BaseCanvas.dirty)
			return;
		if (outputChars[cursor] == '\t')
			return;
		if (initialized)
			drawCursor(graphics);
		cursor--;
		// At the start of a line the character just passed is a '\r', so the caret index is
		// restored and never crosses the break.
		if (outputChars[cursor + 1] == '\r') {
			cursor++;
			return;
		}
		scrollBack(graphics);
	}

	void scrollBack(Graphics graphics) {
		TextLineEditor editor = this;
		Graphics pen = graphics;
		pen.setFont(smallFont);
		if (editor.initialized)
			editor.drawCursor(pen);
		// Dropping left of lineIndex scrolls the line right by one charWidthUnit and redraws it;
		// otherwise only the caret is redrawn.
		editor.selectionEnd -= smallFont.charWidth(editor.outputChars[editor.cursor + 1]);
		if (editor.selectionEnd < editor.lineIndex) {
			pen.setColor(editor.modeCount);
			pen.setClip(editor.lineIndex, editor.maxPages, editor.columnIndex - editor.lineIndex, smallFont.getHeight() + 1);
			pen.fillRect(editor.lineIndex, editor.maxPages, editor.columnIndex - editor.lineIndex, smallFont.getHeight());
			editor.codes[editor.offset] += charWidthUnit;
			int x = editor.codes[editor.offset];
			editor.selectionEnd = x;
			int start;
			int idx;
			for (idx = start = editor.cursor; editor.outputChars[idx] != '\r' && editor.outputChars[idx] != '\t'; idx--);
			idx++;
			pen.setColor(editor.defaultMode);
			for (; editor.outputChars[idx] != '\f' && editor.outputChars[idx] != '\r'; idx++) {
				pen.drawChar(editor.outputChars[idx], x, editor.maxPages, 20);
				if (idx == editor.cursor) {
					editor.selectionEnd = x;
					editor.selectionEnd += smallFont.charWidth(editor.outputChars[idx]);
				}
				x += smallFont.charWidth(editor.outputChars[idx]);
			}

			pen.setClip(0, 0, ScreenSize.width, ScreenSize.height);
		} else {
			editor.drawCursor(pen);
		}
	}

	public void moveForward(Graphics graphics) {
		if (BaseCanvas.dirty)
			return;
		// Forward motion stops before the '\f' and, below, before a '\r', so the caret stays on
		// its line.
		if (outputChars[cursor + 1] == '\f')
			return;
		if (initialized)
			drawCursor(graphics);
		cursor++;
		if (outputChars[cursor] == '\r') {
			cursor--;
			return;
		}
		int x;
		if ((x = selectionEnd + smallFont.charWidth(outputChars[cursor])) > columnIndex)
			scrollForward(graphics);
		else
			selectionEnd += smallFont.charWidth(outputChars[cursor]);
		drawCursor(graphics);
	}

	void scrollForward(Graphics graphics) {
		graphics.setFont(smallFont);
		graphics.setColor(modeCount);
		graphics.setClip(lineIndex, maxPages, columnIndex - lineIndex, smallFont.getHeight() + 1);
		graphics.fillRect(lineIndex, maxPages, columnIndex - lineIndex, smallFont.getHeight());
		codes[offset] -= charWidthUnit;
		int x = codes[offset];
		graphics.setColor(defaultMode);
		int start;
		int idx;
		for (idx = start = cursor; outputChars[idx] != '\r' && outputChars[idx] != '\t'; idx--);
		// Incrementing first makes drawing start one past the '\r' or '\t' found by the backward
		// scan.
		do {
			idx++;
			if (outputChars[idx] == '\f' || outputChars[idx] == '\r')
				break;
			graphics.drawChar(outputChars[idx], x, maxPages, 20);
			if (idx == cursor) {
				selectionEnd = x;
				selectionEnd += smallFont.charWidth(outputChars[idx]);
			}
			x += smallFont.charWidth(outputChars[idx]);
		} while (true);
		graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
	}
}
