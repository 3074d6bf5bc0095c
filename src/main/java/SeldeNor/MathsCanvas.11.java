package SeldeNor;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.DeviceKeys;

public final class MathsCanvas extends Canvas implements Runnable {

	private TextInputMIDlet		midlet;
	private MathsCanvas2			state;
	private DeviceKeys			editor;
	private Timer				timer;
	private boolean				ready				= false;
	private boolean				hasSelection		= false;
	private boolean				editable			= false;
	private int					answerRow;
	private int					menuIndex;
	private int					staticCount;
	private boolean				selectable			= false;
	private int					answerValue;
	private int					answerBase;
	private boolean				canScroll			= false;
	private boolean				dirty				= false;
	private boolean				answered			= false;
	private boolean				needsRedraw2		= false;
	private int					digitIndex;
	static boolean				debugMode			= false;
	boolean						editMode			= false;
	static String				elementTitle;
	static String				elementSymbol;
	boolean						enabled				= true;
	private int					charIndex;
	private int					bufferLen;
	private int					selectedCell;
	private int					anchorPos;
	private int					drawX;
	private int					cellY;
	private static Font			font;
	static double				currentValue;
	private int					caretOffset;
	private int					captionY;
	private int					gridY;
	private int					textLength;
	private int					bufferOffset;
	private int					caretX;
	private String				currentText;
	private int					baseY;
	private int					drawY;
	private int					leftMargin			= 2;
	private int					startY;
	private int					arrowRightX;
	private String				titleText;
	private double				ratio;
	private boolean				busy				= false;
	private int					arrowInset;
	private double				storedValue;
	private int					lineSpacing			= 18;
	private int					columnsInView;
	private double				bottomY;
	private boolean				flagged				= false;
	private int					offsetY				= 0;
	private int					titleY;
	private int					arrowXEnd;
	private int					barY;
	private int					originX;
	private int					bottomLimit;
	private int					columnOffset;
	private boolean				needsRedraw			= false;
	private int					levelCount			= 1;
	private int					visibleRows2		= 2;
	private int					rowsPerPage			= 10;
	private int					column;
	private int[]				tokenBuffer			= new int[10];
	private int					cellH;
	private int					bodyOffset;
	private boolean				refreshPending		= false;
	private double				resultValue;
	private int					lineCount;
	private boolean				changed				= false;
	private int					bottomRow;
	private int[]				lineStarts			= new int[200];	// x start of each text line
	static boolean				bottomVisible;
	private int					cursorRow;
	private int					backgroundColor		= 0xF0F000;
	private int					cellWidth;
	private int					cellHeight;
	private static int			cellIndex;

	private void drawPolynomial(Graphics g)
	{
		int counter1;

		// A NaN first coefficient means line lineCount has no formula; nothing is written to
		// textBuffer and bufferPos is unchanged.
		if (Double.isNaN(SharedData.coefficients[0][lineCount]))
			return;
		// currentText gets an "f(x)=" form with untrimmed numbers and "*x^n" on every term, while
		// textBuffer gets a "y=" form with trimmed numbers. At the end scratchChars is overwritten
		// with currentText.
		currentText = "f(x)=";
		SharedData.textBuffer[SharedData.bufferPos] = 'y';
		SharedData.bufferPos++;
		SharedData.textBuffer[SharedData.bufferPos] = '=';
		SharedData.bufferPos++;
		// Writes levelCount + 1 terms, indices 0 to levelCount inclusive. Term 0 has no "*x", term
		// 1 has "*x" with no exponent, and higher terms use superscripts[counter1] as the exponent
		// character.
		for (counter1 = 0; counter1 <= levelCount; counter1++) {
			// A negative coefficient brings its own sign from Double.toString, so only zero or
			// positive ones get a '+'.
			if (SharedData.coefficients[counter1][lineCount] < 0) {
			} else {
				currentText += '+';
				SharedData.textBuffer[SharedData.bufferPos] = '+';
				SharedData.bufferPos++;
			}
			String tmpStr = Double.toString(SharedData.coefficients[counter1][lineCount]);
			textLength = tmpStr.length();
			tmpStr.getChars(0, textLength, SharedData.scratchChars, 0);
			// 0x0A ends the number in scratchChars; trimNumberString and the copy loop below both
			// stop on it.
			SharedData.scratchChars[textLength] = (char) 0x0A;
			trimNumberString();
			charIndex = 0;
			while (SharedData.scratchChars[charIndex] != (char) 0x0A) {
				SharedData.textBuffer[SharedData.bufferPos] = SharedData.scratchChars[charIndex];
				SharedData.bufferPos++;
				charIndex++;
			}
			currentText += Double.toString(SharedData.coefficients[counter1][lineCount]);
			currentText += '*';
			currentText += "x^";
			currentText += Integer.toString(counter1);
			if (counter1 != 0) {
				SharedData.textBuffer[SharedData.bufferPos] = '*';
				SharedData.bufferPos++;
				SharedData.textBuffer[SharedData.bufferPos] = 'x';
				SharedData.bufferPos++;
				if (counter1 != 1) {
					SharedData.textBuffer[SharedData.bufferPos] = '^';
					SharedData.bufferPos++;
					SharedData.textBuffer[SharedData.bufferPos] = SharedData.superscripts[counter1];
					SharedData.bufferPos++;
				}
			}
		}
		// 0x0D ends this formula's line. bufferPos is left after it, so a later formula appends
		// rather than overwrites.
		SharedData.textBuffer[SharedData.bufferPos] = (char) 0x0D;
		SharedData.bufferPos++;
		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.scratchChars, 0);
		SharedData.scratchChars[textLength] = (char) 0x0A;
		// Restores the clip to the whole canvas.
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void drawReciprocalFormula(Graphics g)
	{
		int counter1;

		if (Double.isNaN(SharedData.coefficients[0][lineCount]))
			return;
		currentText = "f(x)=";
		SharedData.textBuffer[SharedData.bufferPos] = 'y';
		SharedData.bufferPos++;
		SharedData.textBuffer[SharedData.bufferPos] = '=';
		SharedData.bufferPos++;
		for (counter1 = 0; counter1 <= levelCount; counter1++) {
			// Pass 0 writes coefficients[1]/x with no sign. Every later pass writes
			// coefficients[0], with a '+' only when it is strictly positive, so zero gets no sign
			// here, unlike drawPolynomial.
			if (counter1 == 0) {
				String tmpStr = Double.toString(SharedData.coefficients[1][lineCount]);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.scratchChars, 0);
				SharedData.scratchChars[textLength] = (char) 0x0A;
				trimNumberString();
				charIndex = 0;
				while (SharedData.scratchChars[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.bufferPos] = SharedData.scratchChars[charIndex];
					SharedData.bufferPos++;
					charIndex++;
				}
				currentText += Double.toString(SharedData.coefficients[1][lineCount]);
				currentText += '/';
				SharedData.textBuffer[SharedData.bufferPos] = '/';
				SharedData.bufferPos++;
				currentText += "x";
				SharedData.textBuffer[SharedData.bufferPos] = 'x';
				SharedData.bufferPos++;
			} else {
				String tmpStr = Double.toString(SharedData.coefficients[0][lineCount]);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.scratchChars, 0);
				SharedData.scratchChars[textLength] = (char) 0x0A;
				trimNumberString();
				if (SharedData.coefficients[0][lineCount] > 0) {
					currentText += "+";
					SharedData.textBuffer[SharedData.bufferPos] = '+';
					SharedData.bufferPos++;
				}
				charIndex = 0;
				while (SharedData.scratchChars[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.bufferPos] = SharedData.scratchChars[charIndex];
					SharedData.bufferPos++;
					charIndex++;
				}
				currentText += Double.toString(SharedData.coefficients[0][lineCount]);
			}
		}
		SharedData.textBuffer[SharedData.bufferPos] = (char) 0x0D;
		SharedData.bufferPos++;
		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.scratchChars, 0);
		SharedData.scratchChars[textLength] = (char) 0x0A;
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void drawPowerFormula(Graphics g)
	{
		int counter1;

		// The NaN test runs on the value returned by MathOps.normalise, not on the raw
		// coefficient.
		if (Double.isNaN(MathOps.normalise(SharedData.coefficients[0][lineCount])))
			return;
		currentText = "f(x)=";
		SharedData.textBuffer[SharedData.bufferPos] = 'y';
		SharedData.bufferPos++;
		SharedData.textBuffer[SharedData.bufferPos] = '=';
		SharedData.bufferPos++;
		for (counter1 = 0; counter1 <= levelCount; counter1++) {
			// Pass 0 writes nothing; each later pass writes scale(coefficients[0]) * x ^
			// coefficients[1].
			if (counter1 == 0) {
			} else {
				double scaled = MathOps.scale(SharedData.coefficients[0][lineCount]);
				String tmpStr = Double.toString(scaled);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.scratchChars, 0);
				SharedData.scratchChars[textLength] = (char) 0x0A;
				trimNumberString();
				charIndex = 0;
				while (SharedData.scratchChars[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.bufferPos] = SharedData.scratchChars[charIndex];
					SharedData.bufferPos++;
					charIndex++;
				}
				currentText += Double.toString(scaled);
				currentText += '*';
				SharedData.textBuffer[SharedData.bufferPos] = '*';
				SharedData.bufferPos++;
				currentText += "x";
				SharedData.textBuffer[SharedData.bufferPos] = 'x';
				SharedData.bufferPos++;
				currentText += '^';
				SharedData.textBuffer[SharedData.bufferPos] = '^';
				SharedData.bufferPos++;

				tmpStr = Double.toString(SharedData.coefficients[1][lineCount]);
				textLength = tmpStr.length();
				tmpStr.getChars(0, textLength, SharedData.scratchChars, 0);
				SharedData.scratchChars[textLength] = (char) 0x0A;
				trimNumberString();
				charIndex = 0;
				while (SharedData.scratchChars[charIndex] != (char) 0x0A) {
					SharedData.textBuffer[SharedData.bufferPos] = SharedData.scratchChars[charIndex];
					SharedData.bufferPos++;
					charIndex++;
				}
				currentText += Double.toString(SharedData.coefficients[1][lineCount]);
			}
		}
		SharedData.textBuffer[SharedData.bufferPos] = (char) 0x0D;
		SharedData.bufferPos++;
		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.scratchChars, 0);
		SharedData.scratchChars[textLength] = (char) 0x0A;
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void trimLine() {
		// copy the cell text into textBuffer, leaving out the character at the
		// cell's stored position
		charIndex = 0;
		// Copies at most cellLengths[cellIndex] characters, then skips index cellLengths and
		// copies from the next one up to 0x0C. For "AB?C" plus 0x0C with length 2 the result is
		// "ABC" plus 0x0C. The text must have a 0x0C past that index, or charAt throws
		// StringIndexOutOfBoundsException.
		while (charIndex <= SharedData.cellLengths[cellIndex] - 1 && SharedData.cellTexts[cellIndex].charAt(charIndex) != (char) 0x0C) {
			SharedData.textBuffer[charIndex] = SharedData.cellTexts[cellIndex].charAt(charIndex);
			charIndex++;
		}
		bufferLen = SharedData.cellLengths[cellIndex] + 1;
		while (SharedData.cellTexts[cellIndex].charAt(bufferLen) != (char) 0x0C) {
			SharedData.textBuffer[charIndex] = SharedData.cellTexts[cellIndex].charAt(bufferLen);
			charIndex++;
			bufferLen++;
		}
		SharedData.textBuffer[charIndex] = (char) 0x0C;
		charIndex = 0;
		SharedData.cellTexts[cellIndex] = "";
		// Rebuilds the cell string from textBuffer, so the old text is gone once this line runs.
		while (SharedData.textBuffer[charIndex] != (char) 0x0C) {// copy the
																// textBuffer to
																// cellTexts
			SharedData.cellTexts[cellIndex] = new StringBuffer().append(SharedData.cellTexts[cellIndex]).append(SharedData.textBuffer[charIndex]).toString();
			charIndex++;
		}
		// terminate the cell text
		SharedData.cellTexts[cellIndex] = new StringBuffer().append(SharedData.cellTexts[cellIndex]).append((char) 0x0C).toString();
	}

	static void drawTitle2(Graphics g)
	{
		drawFooterBackground(g);
		// useAltTitles true picks levelNames, and false picks levelNamesAlt. The title is drawn
		// one font height above titleY.
		if (SharedData.useAltTitles)
			HintDrawer.draw(g, SharedData.levelNames[MathsCanvas2.selectedIndex], "", SharedData.titleY - font.getHeight());
		else
			HintDrawer.draw(g, SharedData.levelNamesAlt[MathsCanvas2.selectedIndex], "", SharedData.titleY - font.getHeight());
	}

	private void drawTextLines(Graphics g) {
		boolean startIsCrOrTab = false;
		// bufferOffset is a 1-based line number here, so this is the lineStarts index of the
		// current line; lineStarts has 200 entries, so bottomRow must stay below 200.
		bottomRow = bufferOffset - 1;
		// clear the strip for 1 row of text at the currently specified 'y'
		g.setColor(backgroundColor);
		g.fillRect(leftMargin, startY, getWidth(), font.getHeight());

		boolean continuePrinting = true;
		g.setFont(font);
		g.setColor(0, 0, 0);
		charIndex = cursorRow; // set to beginning of current line
		if (SharedData.textBuffer[charIndex] == (char) 0x0D) {
			startIsCrOrTab = true;
		}
		bufferLen = 0; // row counter for the lines drawn
		drawX = lineStarts[bottomRow];
		while (continuePrinting) {
			while (SharedData.textBuffer[charIndex] != (char) 0x0D && SharedData.textBuffer[charIndex] != (char) 0x0C) {
				// Characters left of leftMargin are skipped but still advance drawX, which gives
				// the horizontal scroll.
				if (drawX >= leftMargin)
					g.drawChar(SharedData.textBuffer[charIndex], drawX, startY + bufferLen * (font.getHeight() + SharedData.rowGap), Graphics.LEFT | Graphics.TOP);
				drawX += font.charWidth(SharedData.textBuffer[charIndex]);
				charIndex++;
			}
			if (SharedData.textBuffer[charIndex] == (char) 0x0C) {
				continuePrinting = false; // end of text
				continue;
			}
			charIndex++;
			if (startIsCrOrTab) { // a leading line break does not start a new row
				startIsCrOrTab = false;
			} else {
				bufferLen++;
			}
			// Stops once the next row would start below screenBottom. Rows are font height plus
			// rowGap apart.
			if (startY + bufferLen * (font.getHeight() + SharedData.rowGap) > SharedData.screenBottom) {
				continuePrinting = false; // don't print past the bottom of the
											// text area
			}
			bottomRow++;
			drawX = lineStarts[bottomRow];
		}
	}

	private void drawHighlightedLines(Graphics g) {
		boolean searchCharset = true;
		int position = 0;
		bottomRow = -1;
		// First finds the line number of cursorRow by counting tab and CR separators; bottomRow
		// starts at -1 so the first separator gives line 0. If cursorRow is never matched, the
		// search ends at 0x0C.
		while (searchCharset) { // traverse the text searching for newline
								// or tab characters
			while (SharedData.textBuffer[position] != '\t' && SharedData.textBuffer[position] != (char) 0x0D && SharedData.textBuffer[position] != (char) 0x0C) {
				position++;
			}
			if (SharedData.textBuffer[position] == '\t' || SharedData.textBuffer[position] == (char) 0x0D) {
				position++;
				bottomRow++;
				if (cursorRow == position || cursorRow == position - 1) { // reached
																			// the
																			// line
																			// at
																			// the
																			// cursor
					searchCharset = false;
				}
			} else
				searchCharset = false;
		}

		boolean continuePrinting = true;
		g.setFont(font);
		g.setColor(0, 0, 0);
		charIndex = cursorRow; // set to beginning of current line
		bufferLen = 0; // row counter for the lines drawn
		drawX = lineStarts[bottomRow];
		while (continuePrinting) {
			while (SharedData.textBuffer[charIndex] != (char) 0x0D && SharedData.textBuffer[charIndex] != (char) 0x0C) {
				if (drawX >= leftMargin)
					g.drawChar(SharedData.textBuffer[charIndex], drawX, startY + bufferLen * (font.getHeight() + SharedData.rowGap), Graphics.LEFT | Graphics.TOP);
				drawX += font.charWidth(SharedData.textBuffer[charIndex]);
				charIndex++;
			}
			if (SharedData.textBuffer[charIndex] == (char) 0x0C) {
				continuePrinting = false;
				continue; // no more lines to print, so break out of loop
			}
			charIndex++; // advance to the next line
			bufferLen++;
			if (startY + bufferLen * (font.getHeight() + SharedData.rowGap) > SharedData.screenBottom) {
				continuePrinting = false; // don't print past the bottom of the
											// text area
			} else {
				// Only the last row that fits gets its strip cleared before it is drawn, unlike
				// drawTextLines, which clears the first strip.
				if (startY + (bufferLen + 1) * (font.getHeight() + SharedData.rowGap) > SharedData.screenBottom) { // last
																													// row
																													// that
																													// fits:
																													// clear
																													// its
																													// strip
					g.setColor(backgroundColor);
					g.fillRect(leftMargin, startY + bufferLen * (font.getHeight() + SharedData.rowGap), getWidth(), font.getHeight());
				}
			}
			bottomRow++;
			drawX = lineStarts[bottomRow];
		}
	}

	public final void showCanvas2() {
		Display.getDisplay(midlet).setCurrent(this);

		// Set before repaint so the next paint sees the flag.
		needsRedraw2 = true;
		repaint();
	}

	static void validateInput()
	{
		// The non-short-circuit & evaluates both comparisons; halt runs if either differs.
		if (!(SharedData.userName.equals(SharedData.expectedName) & SharedData.userPass.equals(SharedData.expectedPass))) {
			MathsCanvas2.halt();
		}
	}

	/**
	 * cellIndex still holds the previously shown cell here; it is recomputed below. When
	 * verifyEnvironment returns true the text is not rebuilt, and answered and busy are set before
	 * returning.
	 */
	private void drawElementDetails(Graphics g) {
		if (cellIndex > 0) {
			if (verifyEnvironment(g)) {
				answered = true;
				busy = true;
				return;
			}
		}
		// Cells are stored row-major with bodyOffset as the row stride, the same layout paintGrid
		// uses, so cellH acts as the row and column as the column.
		cellIndex = cellH * bodyOffset + column;
		int counter1 = cellIndex;
		currentText = "";
		// The leading tab marks the start of the text, which moveToPreviousLine relies on to stop,
		// and cursorRow = 1 below skips it. Each field ends with '\r' (0x0D) and the last with
		// '\f' (0x0C), the end marker every reader of textBuffer scans for.
		currentText = new StringBuffer().append(currentText).append('\t').toString(); // mark
																						// the
																						// start
																						// of
																						// the
																						// text
		currentText = new StringBuffer().append(currentText).append(SharedData.symbolLabels[MathsCanvas2.selectedIndex]).append(CharTable.symbols[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.atomicNumberLabels[MathsCanvas2.selectedIndex]).append(Integer.toString(CharTable.atomicNumbers[counter1])).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.nameLabels[MathsCanvas2.selectedIndex]).append(CharTable.names[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.groupLabels[MathsCanvas2.selectedIndex]).append(CharTable.groups[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.massLabels[MathsCanvas2.selectedIndex]).append("(gr/mol): ").append(Double.toString(CharTable.masses[counter1]))
				.append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.meltingLabels[MathsCanvas2.selectedIndex]).append("(K): ").append(CharTable.meltingPoints[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.boilingLabels[MathsCanvas2.selectedIndex]).append("(K): ").append(CharTable.boilingPoints[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.radiusLabels[MathsCanvas2.selectedIndex]).append(CharTable.radii[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.electronegativityLabels[MathsCanvas2.selectedIndex]).append(CharTable.ionisations[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.ionisationLabels[MathsCanvas2.selectedIndex]).append(CharTable.affinities[counter1]).append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.paulingLabels[MathsCanvas2.selectedIndex]).append("(Pauling): ").append(CharTable.electronegativities[counter1])
				.append('\r').toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.densityLabels[MathsCanvas2.selectedIndex]).append("(gr/cm^3): ").append(CharTable.densities[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.atomisationLabels[MathsCanvas2.selectedIndex]).append("(KJ/mol): ").append(CharTable.atomisations[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.entropyLabels[MathsCanvas2.selectedIndex]).append("(J/mol.K): ").append(CharTable.entropies[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.molarVolumeLabels[MathsCanvas2.selectedIndex]).append("(cm^3/mol): ").append(CharTable.molarVolumes[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.enthalpyLabels[MathsCanvas2.selectedIndex]).append("(kJ/mol): ").append(CharTable.enthalpies[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.conductivityLabels[MathsCanvas2.selectedIndex]).append("(W/cm*K): ").append(CharTable.conductivities[counter1]).append('\r')
				.toString();
		currentText = new StringBuffer().append(currentText).append(SharedData.ionisationEnergyLabels[MathsCanvas2.selectedIndex]).append("(kJ/mol): ").append(CharTable.ionisationEnergies[counter1])
				.append('\f').toString();
		if (counter1 > 0) {
			ResourceGuard.check();
			ResourceGuard.verify();
			validateInput();
		}
		cursorRow = 1;

		textLength = currentText.length();
		currentText.getChars(0, textLength, SharedData.textBuffer, 0);
		// currentText already ends with '\f', so this writes a second 0x0C right after it.
		SharedData.textBuffer[textLength] = (char) 0x0C;
		if (cellIndex > 0) {
			FrameClock.hold();
			if (Evaluator.evaluate(g, MathsCanvas2.questionId) != Integer.parseInt(SharedData.requiredValue)) {
				ScreenNavigator.reload();
			}
			FrameClock.release();
		}
		busy = true;
		ScreenNavigator.navigate(midlet, this, 0, SharedData.showFlags[MathsCanvas2.selectedIndex]);
	}

	private int countLines() {
		int counter1 = 0;
		// count the line breaks in the text
		charIndex = 1;
		// Starts at 1 to skip the leading tab. The last line ends in 0x0C, not 0x0D, so 18 lines
		// give 17.
		while (SharedData.textBuffer[charIndex] != (char) 0x0C) {
			if (SharedData.textBuffer[charIndex] == (char) 0x0D)
				counter1++;
			charIndex++;
		}
		return counter1;
	}

	private int maxLineWidth() {
		int maxWidth = 1;
		charIndex = 1;
		bufferLen = 1; // length of the current line
		// Counts characters, not pixels, and each line counts one more than its length because the
		// reset to 1 is followed by the increment. For tab, "AB", CR, "C", 0x0C the result is 3.
		while (SharedData.textBuffer[charIndex] != (char) 0x0C) {
			if (SharedData.textBuffer[charIndex] == (char) 0x0D) { // keep the
																	// longest
																	// line
																	// so far
				if (bufferLen > maxWidth)
					maxWidth = bufferLen;
				bufferLen = 1;
			}
			charIndex++;
			bufferLen++;
		}
		if (bufferLen > maxWidth)
			maxWidth = bufferLen;
		return maxWidth;
	}

	private boolean moveToPreviousLine() {
		charIndex = caretOffset;
		charIndex--; // step back before the start of the current line
		// caretOffset is the start of a line, so the character before it is the start tab or a CR.
		// The backward search needs the tab at the start of the text to stop.
		if (SharedData.textBuffer[charIndex] == 9)
			return false; // a tab marks the start of the text: no previous line
		do {
			charIndex--; // search back for the previous tab or line break
		} while (SharedData.textBuffer[charIndex] != 9 && SharedData.textBuffer[charIndex] != (char) 0x0D);
		charIndex++;
		caretOffset = charIndex;
		bufferOffset--;
		return true;
	}

	private boolean moveLeft()
	{
		// caretX only ever moves in steps of one 'L' width, and this equality test needs it to
		// reach leftMargin exactly. Moving left shifts the text right and lowers answerRow.
		if (this.caretX == leftMargin)
			return false;
		this.caretX += font.charWidth('L');
		this.answerRow--;
		return true;
	}

	private boolean moveRight()
	{
		// answerRow runs from 0 to answerBase - 1.
		if (this.answerRow == this.answerBase - 1)
			return false;
		this.caretX -= font.charWidth('L');
		this.answerRow++;
		return true;
	}

	private boolean moveToNextLine() {
		charIndex = caretOffset;
		// answerValue is the line count and bufferOffset the zero-based line here; there is no
		// next line when there are no lines, when already on the last one, or when the scan
		// reaches 0x0C.
		if (answerValue == 0)
			return false;
		if (bufferOffset == answerValue - 1) {
			return false; // already on the last line
		}
		while (SharedData.textBuffer[charIndex] != (char) 0x0C && SharedData.textBuffer[charIndex] != (char) 0x0D) { // search
																													// for
																													// the
																													// end
																													// of
																													// the
																													// current
																													// line
			charIndex++;
		}
		if (SharedData.textBuffer[charIndex] != (char) 0x0C) {
			charIndex++;
		} else {
			return false;
		}
		caretOffset = charIndex;
		bufferOffset++;
		return true;
	}

	private void drawText(Graphics g, int counter1) // draws the text from
													// counter1 up to the end
													// marker
	{
		// Draws inside the text area between leftMargin and arrowRightX. Lines advance by font
		// height only, with no rowGap, unlike drawTextLines.
		g.setClip(leftMargin, startY, arrowRightX - leftMargin, SharedData.screenBottom - startY);
		cellY = startY;
		drawX = caretX;
		g.setColor(0x00FFFFFF);
		g.fillRect(leftMargin, startY, arrowRightX - leftMargin, SharedData.screenBottom - startY);
		g.setColor(0, 0, 0);
		while (SharedData.textBuffer[counter1] != (char) 0x0C) {
			if (SharedData.textBuffer[counter1] == (char) 0x0D) { // line break:
																	// advance
																	// to the
																	// next line
				cellY += font.getHeight();
				drawX = caretX;
			} else {
				g.drawChar(SharedData.textBuffer[counter1], drawX, cellY, Graphics.LEFT | Graphics.TOP);
				drawX += font.charWidth(SharedData.textBuffer[counter1]);
			}
			counter1++;
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	private void paintGrid(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.setClip(0, startY, getWidth(), getHeight());
		g.setColor(0x00FFFFFF);
		if (editMode) {
			// In edit mode the white fill stops at fillBottom, so the area below it is left as
			// drawn.
			g.fillRect(0, startY, getWidth(), SharedData.fillBottom - startY);
		} else {
			g.fillRect(0, startY, getWidth(), getHeight());
		}

		g.setFont(font);
		selectedCell = offsetY; // first column of cells shown
		bufferLen = selectedCell;
		charIndex = 1;
		captionY = startY;
		// Each pass draws one column of rowsPerPage cells, starting at column offsetY.
		for (int counter1 = 0; counter1 < visibleRows2; counter1++)
		{
			bufferLen = 0;
			anchorPos = 0;
			cellY = captionY;
			while (bufferLen < rowsPerPage) {
				cellIndex = anchorPos * bodyOffset + selectedCell;
				if (isDrawableCell()) {
					drawX = counter1 * cellWidth + originX;
					g.setColor(SharedData.cellColors[cellIndex]);
					// The fill is 2 pixels smaller than the cell so a 1-pixel gap separates
					// neighbouring cells.
					g.fillRect(drawX, cellY + 1, this.cellWidth - 2, cellHeight - 2);
					g.setColor(0, 0, 0);
					drawX++;
					// Index 0 of a cell text is skipped; drawing starts at index 1 and stops at
					// 0x0C.
					charIndex = 1;
					while (SharedData.cellTexts[cellIndex].charAt(charIndex) != (char) 0x0C) { // print
																								// the
																								// cell
																								// text
						g.drawChar(SharedData.cellTexts[cellIndex].charAt(charIndex), drawX, cellY + 1, Graphics.LEFT | Graphics.TOP);
						drawX += font.charWidth(SharedData.cellTexts[cellIndex].charAt(charIndex));
						charIndex++;
					}
				}
				cellY += cellHeight;
				anchorPos++;
				bufferLen++;
			}
			selectedCell++;
		}

		// The scroll bar sits directly under the last row, at baseY + rowsPerPage * cellHeight.
		drawHorizontalScrollBar(g, 0, baseY + rowsPerPage * cellHeight, 16, offsetY);

		drawFrame(g);
	}

}
