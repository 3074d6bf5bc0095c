package unnamed;

import SeldeNor.MathsCanvas2;
import SeldeNor.SharedData;
import SeldeNor.TextRenderer;

import javax.microedition.lcdui.Graphics;

/**
 * Shows frequencies as vertical bars, with height indicating the magnitude
 * at that frequency.
 */
public final class SpectrumPainter
{

    private double[] magnitudes;
    private double minMagnitude, maxMagnitude;
    public int height;

    /**
     * paint - Compute magnitudes from transform data and draw them as bars.
     * The first entry (index 0) of each array is skipped.
     *
     * @param g  - Graphics to draw on.
     * @param re - Double array with the real parts.
     * @param im - Double array with the imaginary parts.
     * @param n  - Number of bars to draw; none when not positive.
     */
    public final void paint(final Graphics g, final double[] re,
                            final double[] im, int n)
    {
        if (n > 0)
        {
            // Bar i uses transform entry i+1, so re and im need at least n+1 entries.
            magnitudes = new double[n];
            // compute magnitudes and find size
            magnitudes[0] = Math.sqrt(re[1] * re[1] + im[1] * im[1]);
            minMagnitude = magnitudes[0];
            maxMagnitude = magnitudes[0];

            for (int i = 1; i < n; i++)
            {
                magnitudes[i] = Math.sqrt(re[i + 1] * re[i + 1] + im[i + 1] * im[i + 1]);

                if (magnitudes[i] > maxMagnitude)
                {
                    maxMagnitude = magnitudes[i];
                }

                if (magnitudes[i] < minMagnitude)
                {
                    minMagnitude = magnitudes[i];
                }
            }

            // Adds 10% headroom above the tallest bar and puts the floor at zero, so heights are
            // proportional to magnitude. With max 5 and height 100, a bar of 5 is about 91 pixels.
            maxMagnitude += 0.1 * Math.abs(maxMagnitude);
            minMagnitude = 0.0;
        }
        else
        {
            magnitudes = null;
        }

        if (magnitudes != null)
        {
            // Integer division can leave unused pixels on the right. Each bar is drawn 3 pixels
            // narrower than its slot to leave a gap.
            int barWidth = ScreenSize.width / magnitudes.length;

            for (int i = 0; i < magnitudes.length; i++)
            {
                int barHeight = MathUtil.round((magnitudes[i] - minMagnitude) /
                        (maxMagnitude - minMagnitude) * height);

                int barX = i * barWidth;
                int barY = height - barHeight;

                g.setColor(Colors.barColor);
                g.fillRect(barX, barY, (barWidth - 3), barHeight);
            }
        }
        else
        {
            // With no data the plot area is cleared instead.
            g.setColor(Colors.backgroundColor);
            g.fillRect(0, 0, ScreenSize.width, height);
        }

        // The heading is drawn in both cases.
        TextRenderer.drawText(g, "",
                SharedData.backLabels[MathsCanvas2.selectedIndex], height);
    }
}
