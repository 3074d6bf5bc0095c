/*
 * Drives a Fourier-series screen. The user edits sample size, harmonic count, period and a
 * function on a MathsScreen form, and a chosen menu action samples the function over one period,
 * runs an FFT, then plots the reconstructed waveform, draws the spectrum or lists the coefficients
 * as text. Key and pointer callbacks only set flags on the shared screen and call repaint; paint
 * checks those flags in a fixed order, handles one per call and reaches renderResult when the
 * screen raises abortRequested. Settings are static, so they outlive each instance, and the three
 * computing actions re-read and re-validate the form every time.
 */
package unnamed;

import SeldeNor.AxisDrawer;
import SeldeNor.SharedData;
import SeldeNor.InputCheck;
import SeldeNor.MathsCanvas2;
import SeldeNor.TextCanvas;
import SeldeNor.TextInputMIDlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class FourierCanvas extends Canvas {

	/**
	 * Holds the period of the sampled interval, not necessarily 2π: applyInputs overwrites it with
	 * the period typed on the form, and computeSamples, fourierSum and the frequency labels all
	 * use it as that period.
	 */
	private static double twoPi = 2.0 * Math.PI;
	/**
	 * Static, like the other settings here, so values accepted by applyInputs carry over to later
	 * instances; it must stay a power of two for the FFT.
	 */
	private static int sampleSize = 512;
	private static int harmonicCount = 15;
	/**
	 * Default expression compiled in the constructor; applyInputs replaces it only after the new
	 * text passes checkInput.
	 */
	private static String functionText = "if (x < 2, 2, if (x < 4, -2, -1*(x-4)^2 + 2))";

    private MathsCanvas2 host;
	private TextInputMIDlet midlet;

	/**
	 * Parallel arrays, each sampleSize long and reallocated by computeSamples: sample times,
	 * function values, reconstructed waveform, and the real and imaginary FFT buffers that are
	 * afterwards read as the cosine and sine coefficients.
	 */
	private double[] times;
	private double[] values;
	private double[] amplitudes;
	private double[] cosCoeffs;
	private double[] sinCoeffs;

	private SpectrumPainter spectrumPlot;
	private StringInit controller;
	private ChartPlot waveformPlot;
	private FunctionEvaluator functionEvaluator;
	private MathsScreen screen = new MathsScreen();
	/**
	 * Set until the first paint with no pending flag, which builds the form and the menu.
	 */
	private boolean firstPaint = true;
	private DeviceKeys keys;
	/**
	 * repaintTimer lives as long as the canvas; keyTimer exists only while an OK, soft or back key
	 * is held and is cancelled by any new press, release or pointer press.
	 */
	private Timer repaintTimer;
	private Timer keyTimer;

	public FourierCanvas(MathsCanvas2 parent, TextInputMIDlet parentMidlet) {
		keys = MathsCanvas2.keyCodes;
		host = parent;
		midlet = parentMidlet;
		setFullScreenMode(true);
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(this);
		
		repaintTimer = new Timer();
		// Fires every 500 ms after a 500 ms delay, handing the task this canvas.
		repaintTimer.scheduleAtFixedRate(new UpdateTask2(this), 500, 500);

		spectrumPlot = new SpectrumPainter();
		controller = new StringInit(this);
		waveformPlot = new ChartPlot();
		functionEvaluator = new FunctionEvaluator();
		// Binds x before the default expression is compiled; computeSamples later rebinds it for
		// each sample time.
		functionEvaluator.setVariable("x", 0.0D);
        functionEvaluator.checkInput();

        functionEvaluator.setExpression(functionText);
        functionEvaluator.checkInput();
        waveformPlot.width = ScreenSize.width;
		// Both plots get the screen height minus one small-font line; for example a 320-pixel
		// screen with a 14-pixel font gives 306.
		spectrumPlot.height = waveformPlot.height = ScreenSize.height - BaseCanvas.smallFont.getHeight();
		this.repaint();
	}

	/**
	 * Reads the four form lines (sample size, harmonics, period, function) and validates them in
	 * that order. Only when all pass does it commit them to the static fields, sample the function
	 * and run the FFT. Any failure shows an error canvas and returns false, leaving the static
	 * settings unchanged.
	 */
	private boolean applyInputs(Graphics g) {
		int newSize, newHarmonics;
		double newPeriod;
		String newFunction;

		try {
			newSize = Integer.valueOf(screen.readLine(1)).intValue();
			newHarmonics = Integer.valueOf(screen.readLine(2)).intValue();
			newPeriod = Double.valueOf(screen.readLine(3)).doubleValue();
			newFunction = screen.readLine(4).trim();

			// For example 128 passes and 100 fails.
			if (!FastFourierTransform.isPowerOfTwo(newSize)) {
				showMessage(new StringBuffer("Sample size must be a power of 2 - ").append(newSize).append(" is not!").toString(), 
						SharedData.errorTitles[MathsCanvas2.selectedIndex]);
				return false;
			} else if (newHarmonics * 2 > newSize) {
				showMessage(new StringBuffer("Number of coefficients (").append(newHarmonics)
                		.append(") must be less than half the sample size (").append(newSize / 2)
                		.append(")").toString(), SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                return false;
            } else {
                functionEvaluator.setExpression(newFunction);
                functionEvaluator.checkInput();
                if (functionEvaluator.hasError()) {
                	showMessage(new StringBuffer("Function invalid (").append(functionEvaluator.getErrorMessage())
                    		.append(")").toString(), SharedData.errorTitles[MathsCanvas2.selectedIndex]);
                    return false;
                } else {
                    sampleSize = newSize;
                    harmonicCount = newHarmonics;
                    twoPi = newPeriod;
                    functionText = newFunction;

					if (Double.parseDouble(screen.readLine(2)) != Double.parseDouble(SharedData.defaultValues[3]) || Double.parseDouble(screen.readLine(3)) != Double.parseDouble(SharedData.defaultValues[4])) {
						TextLineEditor.validateKeys();
					}

                    // Sampling and transforming here means every caller sees coefficients that
                    // match the settings just committed; the screen is then cleared for the plot
                    // or text.
                    waveformPlot.averaged = false;
                    computeSamples();
                    FastFourierTransform.fft(cosCoeffs, sinCoeffs);
                    g.setColor(Colors.background);
                    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                    screen.paused = true;
                }
            }
        } catch (NumberFormatException e) {
        	showMessage("INPUT ERROR", SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            return false;
        }

		if (InputCheck.isKnown(2, screen, 3) || InputCheck.isKnown(3, screen, 4)) {
			screen.checkDisplayWidth(g);
		}
		
		return true;
	}

	/**
	 * Samples one period at sampleSize evenly spaced times, starting at 0 and excluding the period
	 * itself; for example 4 samples over period 8 give times 0, 2, 4, 6. Values go into the real
	 * buffer and the imaginary buffer is zeroed, so the FFT sees a real signal.
	 */
	private void computeSamples() {
		times = new double[sampleSize];
		values = new double[sampleSize];
		cosCoeffs = new double[sampleSize];
		sinCoeffs = new double[sampleSize];
		amplitudes = new double[sampleSize];

		for (int i = 0; i < sampleSize; i++) {
			times[i] = (double) i / sampleSize * twoPi;
			functionEvaluator.setVariable("x", times[i]);
			values[i] = functionEvaluator.evaluate();
			cosCoeffs[i] = values[i];
			sinCoeffs[i] = 0.0D;
		}
	}

	private void showMessage(String msg, String title) {
		// The message is prefixed with a tab before copying; SharedData.textBuffer must have room
		// for the text plus the terminator.
		int msgLen = (msg = new StringBuffer().append("").append('\t').append(msg).toString()).length();
        msg.getChars(0, msgLen, SharedData.textBuffer, 0);
        // '\f' marks the end of the text in the shared buffer
        SharedData.textBuffer[msgLen] = '\f';
        new TextCanvas(midlet, this, Colors.message, title).refresh();
	}

	/**
	 * Called when returning to this canvas; needsRedraw makes the next paint clear the buffer and
	 * redraw the whole form.
	 */
	public final void resume() {
		javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(this);
		screen.needsRedraw = true;
		repaint();
	}

	private void renderResult(Graphics g) {
		int line;
		MenuList.dirty = false;
		screen.abortRequested = false;
		
		switch (MenuList.selected) {
		case 0:
			if (InputCheck.isKnown(2, screen, 3) || InputCheck.isKnown(3, screen, 4)) {
                showMessage(AxisDrawer.getMessage(), SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            } else {
                if (!applyInputs(g)) {
                    return;
                }

                // Rebuilds each sample from the first harmonicCount harmonics; if the FFT reports
                // a nonzero error code, nothing is plotted and the switch just breaks.
                line = harmonicCount;
                if (FastFourierTransform.getErrorCode() == 0) {
                    if (sampleSize > 0) {
                    	int i = 0;
                        do {
                            amplitudes[i] = FastFourierTransform.fourierSum(cosCoeffs, sinCoeffs, times[i], line, twoPi);
                        } while (++i < sampleSize);
                    }

                    // The chart receives the original samples and the reconstruction together.
                    waveformPlot.plot(g, times, values, amplitudes);
                    return;
                }
            }
			break;

		case 1:
			if (InputCheck.isKnown(2, screen, 3) || InputCheck.isKnown(3, screen, 4)) {
                showMessage(AxisDrawer.getMessage(), SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            } else {
                if (!applyInputs(g)) {
                    return;
                }

                spectrumPlot.paint(g, cosCoeffs, sinCoeffs, harmonicCount);
                return;
            }
			break;

		case 2:
			if (InputCheck.isKnown(2, screen, 3) || InputCheck.isKnown(3, screen, 4)) {
				showMessage(AxisDrawer.getMessage(), SharedData.errorTitles[MathsCanvas2.selectedIndex]);
            } else {
                String result = new String("");

                if (!applyInputs(g)) {
                    return;
                }
                
                // Header line; the listing uses '\r' as its line separator.
                result = new StringBuffer().append(result).append(HarmonicsStrings.titles[MathsCanvas2.selectedIndex])
                		.append(" ").append(SharedData.typeNames[MathsCanvas2.selectedIndex]).append(" ")
                		.append(SharedData.waveNames[MathsCanvas2.selectedIndex]).append(" ").append("(")
                		.append(functionText).append(")").append('\r').toString();
                
                line = harmonicCount;
                if (line < harmonicCount) {
                    result = new StringBuffer().append(result).append("WARNING: Harmonics ")
                    		.append(harmonicCount + 1).append(" to ").append(harmonicCount)
                    		.append(" are filtered out!").append('\r').toString();
                    line = harmonicCount;
                }
                
                // Lists harmonicCount + 1 lines, the constant term included, because the loop runs
                // while i <= harmonicCount.
                if (line >= 0) {
                    int i = 0;
                    do {
                    	// Angular frequency of harmonic i for the entered period, 2πi / period;
                    	// period 2π gives i itself, and period 7.01 with i = 1 gives about 0.896.
                    	double h = (6.2831853071795862D * i) / twoPi;
                        double a = cosCoeffs[i];
                        double b = sinCoeffs[i];
                        String harmonicLine = "";
                        String harmonicFreq = Double.toString(MathUtil.round(h, 2));
                        
                        if (i == 0) {
                            harmonicLine = new StringBuffer().append(harmonicLine)
                            		.append(new StringBuffer(" const:c = ").append(Double.toString(a)).toString())
                            		.toString();
                        } else {
                            // Pads the label so indices up to three digits line up: two spaces
                            // before one digit, one space before two, none before three.
                            if (i == 1) {
                                harmonicLine = new StringBuffer().append(harmonicLine).append("  1 harm.:  ").toString();
                            } else if (i == 2) {
                                harmonicLine = new StringBuffer().append(harmonicLine).append("  2 harm.:  ").toString();
                            } else if (i == 3) {
                                harmonicLine = new StringBuffer().append(harmonicLine).append("  3 harm.:  ").toString();
                            } else if (i < 10) {
                                harmonicLine = new StringBuffer().append(harmonicLine)
                                		.append(new StringBuffer("  ").append(i).append(" harm.:  ").toString()).toString();
                            } else if (i < 100) {
                                harmonicLine = new StringBuffer().append(harmonicLine)
                                		.append(new StringBuffer(" ").append(i).append(" harm.:  ").toString()).toString();
                            } else {
                                harmonicLine = new StringBuffer().append(harmonicLine)
                                		.append(new StringBuffer(String.valueOf(i)).append(" harm.:  ").toString()).toString();
                            }

                            harmonicLine = new StringBuffer().append(harmonicLine)
                            		.append(new StringBuffer(String.valueOf(Double.toString(MathUtil.round(a, 3))))
                            				.append(" cos(").append(harmonicFreq).append(" t) ").toString()).toString();
                            // Only a positive b needs an explicit plus, because a negative value
                            // carries its own minus sign from Double.toString.
                            if (b > 0.0D) {
                                harmonicLine = new StringBuffer().append(harmonicLine).append("+ ").toString();
                            }

                            harmonicLine = new StringBuffer().append(harmonicLine)
                            		.append(new StringBuffer(String.valueOf(Double.toString(MathUtil.round(b, 3))))
                            				.append(" sin(").append(harmonicFreq).append(" t)").toString()).toString();
                        }

                        result = new StringBuffer().append(result).append(harmonicLine).append('\r').toString();
                    } while (++i <= harmonicCount);
                }

                screen.paused = false;
                showMessage(result, SharedData.resultTitles[MathsCanvas2.selectedIndex]);
                return;
            }
			break;
		case 3:
			showMessage(HarmonicsStrings.descriptions[MathsCanvas2.selectedIndex], SharedData.menuKeys[MathsCanvas2.selectedIndex]);
			break;

		case 4:
			// Both timers are cancelled before leaving, so their tasks stop calling into this
			// canvas.
			if (repaintTimer != null) {
				repaintTimer.cancel();
			}
			if (keyTimer != null) {
				keyTimer.cancel();
			}
			screen.shouldRepaint = false;
			host.show();
			break;
		}
	}

	/**
	 * Handles exactly one pending event per call, checked in this priority: full redraw, idle
	 * repeat (repaintPending), pointer release (scrolling), key press (pointerDown), pointer press
	 * (keyPressed). With none pending, it either builds the form once or redraws the cursor.
	 */
	public final void paint(Graphics g) {
		if (screen.needsRedraw) {
			screen.clearBuffer();
			screen.needsRedraw = false;
			screen.redrawAll(g);
		} else if (screen.repaintPending) {
			screen.handleKeyPress(g);
			if (!MathsScreen.initialized) {
				screen.drawCursor(g);
			}
		} else if (screen.scrolling) {
			screen.scrolling = false;
			if (screen.rendering) {
				screen.rendering = false;
				screen.drawKeypad(g);
			}
		} else if (screen.pointerDown) {
			screen.pointerDown = false;
			screen.handleKeyPress(g);
			// shouldRepaint means the screen handled the input itself; otherwise abortRequested
			// triggers renderResult, which clears that flag.
			if (screen.shouldRepaint) {
				screen.shouldRepaint = false;
			} else if (screen.abortRequested) {
				renderResult(g);
			}
		} else if (screen.keyPressed) {
			screen.keyPressed = false;
			screen.handlePointerReleased(g);
			if (screen.shouldRepaint) {
				screen.shouldRepaint = false;
			} else if (screen.abortRequested) {
				renderResult(g);
			}
		} else {
			
			if (firstPaint) {
				firstPaint = false;
				screen.scrollOffset = 4;
				String[] labels = {"128", "11", "7.01", "x"};
				screen.packLines(screen.scrollOffset, labels);
				String[] items = {SharedData.sampleLabels[MathsCanvas2.selectedIndex], SharedData.harmonicLabels[MathsCanvas2.selectedIndex], new StringBuffer().append(SharedData.timeLabels[MathsCanvas2.selectedIndex]).append("(s)").toString(), SharedData.waveNames[MathsCanvas2.selectedIndex]};
				screen.setItems(items);
				screen.flags = SharedData.functionKeyFlags;
				screen.entries = SharedData.functionKeyLabels;
				screen.pageIndex = 0;
                SharedData.starChar = '.';
                SharedData.hashChar = '-';
				screen.setup(g, 5, 8);

				// Five actions by six columns, indexed like the other selectedIndex-keyed arrays
				// here; row 4 holds the back-to-menu caption for each column.
				MenuList.items = new String[5][6];
                MenuList.items[0][0] = SharedData.firstRow[0];
                MenuList.items[1][0] = SharedData.secondRow[0];
                MenuList.items[2][0] = SharedData.thirdRow[0];
                MenuList.items[3][0] = SharedData.menuKeys[0];
                MenuList.items[4][0] = "Back to menu";
                MenuList.items[0][1] = SharedData.firstRow[1];
                MenuList.items[1][1] = SharedData.secondRow[1];
                MenuList.items[2][1] = SharedData.thirdRow[1];
                MenuList.items[3][1] = SharedData.menuKeys[1];
                MenuList.items[4][1] = "Menu principal";
                MenuList.items[0][2] = SharedData.firstRow[2];
                MenuList.items[1][2] = SharedData.secondRow[2];
                MenuList.items[2][2] = SharedData.thirdRow[2];
                MenuList.items[3][2] = SharedData.menuKeys[2];
                MenuList.items[4][2] = "Zur\u00fcck zum men\u00fc";
                MenuList.items[0][3] = SharedData.firstRow[3];
                MenuList.items[1][3] = SharedData.secondRow[3];
                MenuList.items[2][3] = SharedData.thirdRow[3];
                MenuList.items[3][3] = SharedData.menuKeys[3];
                MenuList.items[4][3] = "Di nuovo al menu";
                MenuList.items[0][4] = SharedData.firstRow[4];
                MenuList.items[1][4] = SharedData.secondRow[4];
                MenuList.items[2][4] = SharedData.thirdRow[4];
                MenuList.items[3][4] = SharedData.menuKeys[4];
                MenuList.items[4][4] = "Atr\u00e1s a men\u00fa";
                MenuList.items[0][5] = SharedData.firstRow[5];
                MenuList.items[1][5] = SharedData.secondRow[5];
                MenuList.items[2][5] = SharedData.thirdRow[5];
                MenuList.items[3][5] = SharedData.menuKeys[5];
                MenuList.items[4][5] = "Atr\u00e1s a card\u00e1pio";
            } else {
                screen.drawCursor(g);
            }
		}
	}

	/**
	 * Every press resets the idle counter and stops any held-key timer; OK, soft and back keys
	 * start a new 100 ms timer. Both paths set pointerDown, which paint handles through
	 * handleKeyPress.
	 */
	protected final synchronized void keyPressed(int keyCode) {
		screen.idleTicks = 0;
		if (keyTimer != null) {
			keyTimer.cancel();
		}

		screen.keyCode = keyCode;
		if (keyCode == keys.okKeyCode || keyCode == keys.softLeftKeyCode || keyCode == keys.softRightKeyCode || keyCode == keys.backKeyCode) {
			synchronized (this) {
				keyTimer = new Timer();
				keyTimer.scheduleAtFixedRate(new SimulationTask(this), 100, 100);
			}
			screen.pointerDown = true;
			repaint();
		} else {
			// With enterAsSelect on, key code 13 (carriage return) is treated as the menu key.
			if (keyCode == 13 && SharedData.enterAsSelect) {
                screen.keyCode = keys.menuKeyCode;
            }

            screen.pointerDown = true;
            repaint();
		}
	}

	/**
	 * Setting idleTicks to 20 puts the counter past 10, so onIdleTick's increments never hit 10
	 * again until the next press resets it.
	 */
	protected final synchronized void keyReleased(int keyCode) {
		screen.keyCode = keyCode;
		screen.idleTicks = 20;
		if (keyTimer != null) {
			keyTimer.cancel();
		}
		screen.repaintPending = false;
	}

	/**
	 * Pointer presses set the screen's keyPressed flag, which paint routes to
	 * handlePointerReleased.
	 */
	protected final synchronized void pointerPressed(int x, int y) {
		screen.pointerX = x;
		screen.pointerY = y;
		screen.idleTicks = 0;
		if (keyTimer != null) {
			keyTimer.cancel();
		}
		screen.keyPressed = true;
		repaint();
	}

	/**
	 * Releases reach paint through the scrolling flag, which redraws the keypad if rendering is
	 * set.
	 */
	protected final synchronized void pointerReleased(int x, int y) {
		screen.scrolling = true;
		screen.repaintPending = false;
		screen.idleTicks = 20;
		if (keyTimer != null) {
			keyTimer.cancel();
		}
		screen.pointerX = x;
		screen.pointerY = y;
		repaint();
	}

	protected final synchronized void pointerDragged(int x, int y) {
	}

	/**
	 * After a press idleTicks starts at 0, so the tenth call sets repaintPending and repaints. The
	 * decrement back to 9 makes each later call hit 10 again, so repaints repeat once per tick
	 * until a release sets the counter to 20.
	 */
	final synchronized void onIdleTick() {
		screen.idleTicks++;
		if (screen.idleTicks == 10) {
			screen.repaintPending = true;
			screen.idleTicks--;
			repaint();
		}

	}

	final void refresh() {
	    repaint();
	}

}
