/*
 * Converts paired top and bottom data series to pixel positions in a width-by-height area, then
 * draws them as two polylines over eight vertical grid lines and a label picked by
 * SeldeNor.MathsCanvas2.selectedIndex. Callers set width and height before each plot call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChartPlot {

	public ChartPlot() {
		averaged = true;
	}

	public final void plot(Graphics graphics, double xValues[], double yTopValues[], double yBottomValues[]) {
		this.xValues = xValues;
		this.yTopValues = yTopValues;
		this.yBottomValues = yBottomValues;
		xPixels = new int[this.xValues.length];
		yTopPixels = new int[this.yTopValues.length];
		yBottomPixels = new int[this.yBottomValues.length];
		// xMin and xMax come from the first and last entries, so xValues should ascend;
		// yBottomValues must be at least as long as yTopValues.
		yMin = yMax = this.yTopValues[0];
		xMin = this.xValues[0];
		xMax = this.xValues[this.xValues.length - 1];
		for (int i = 0; i < this.yTopValues.length; i++) {
			if (this.yTopValues[i] > yMax)
				yMax = this.yTopValues[i];
			if (yBottomValues[i] > yMax)
				yMax = yBottomValues[i];
			if (this.yTopValues[i] < yMin)
				yMin = this.yTopValues[i];
			if (yBottomValues[i] < yMin)
				yMin = yBottomValues[i];
		}

		// Leave a 10% margin above and below the data.
		yMin -= 0.10000000000000001D * Math.abs(yMin);
		// Example: a data range of -5 to 20 widens to -5.5 to 22, while a bound at exactly zero
		// gets no margin.
		yMax += 0.10000000000000001D * Math.abs(yMax);
		Graphics pen = graphics;
		ChartPlot self = this;
		if (xValues == null)
			return;
		for (int i = 0; i < self.yTopValues.length; i++) {
			int[] xs = self.xPixels;
			double x = xValues[i];
			ChartPlot self3 = self;
			// Maps xMin to 0 and xMax to width: with width 160 and x from 0 to 10, x=5 gives
			// 160/10*(5-10)+160 = 80.
			xs[i] = MathUtil.round((double) width / (self3.xMax - self3.xMin) * (x - xMax) + (double) width);
			// Averaged mode, set by the constructor, squeezes the top series into the lower half
			// and the bottom series into the upper half; with height 100, a value at yMax gives 50
			// and 0.
			if (self.averaged) {
				self.yTopPixels[i] = (self.scaleY(yTopValues[i]) + self.height) / 2;
				self.yBottomPixels[i] = self.scaleY(yBottomValues[i]) / 2;
			} else {
				self.yTopPixels[i] = self.scaleY(yTopValues[i]);
				self.yBottomPixels[i] = self.scaleY(yBottomValues[i]);
			}
		}

		ChartPlot self3 = self;
		if (self.xPixels == null)
			return;
		for (int i = 0; i < 8; i++) {
			pen.setColor(Colors.grid);
			pen.drawLine((i * width) / 8, 0, (i * width) / 8, height);
		}

		SeldeNor.ViewBuilder.drawPolyline(pen, xPixels, yTopPixels, Colors.topColor);
		SeldeNor.ViewBuilder.drawPolyline(pen, xPixels, yBottomPixels, Colors.bottomColor);
		SeldeNor.TextRenderer.drawText(pen, "", SeldeNor.SharedData.backLabels[SeldeNor.MathsCanvas2.selectedIndex], height);
	}

	/**
	 * Flips the axis so yMin maps to height and yMax to 0, placing larger values higher on screen.
	 */
	private int scaleY(double value) {
		return MathUtil.round((double) height / (yMin - yMax) * (value - yMin) + (double) height);
	}

	private int xPixels[];
	private int yTopPixels[];
	private int yBottomPixels[];
	private double xValues[];
	private double yTopValues[];
	private double yBottomValues[];
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	boolean averaged;
	public int width;
	public int height;
}
