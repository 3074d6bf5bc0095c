package SeldeNor;

import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import unnamed.MathUtil;

/**
 * The plot of sampled values ys over xs (Graph, Runge-Kutta): axes, their end values and names,
 * and the curve. Any key or touch goes back to the main canvas.
 */
final class ResultCanvas extends Canvas
{
    private double[] xs;
    private double[] ys;
    private String xLabel;
    private String yLabel;

    ResultCanvas(TextInputMIDlet midlet, double[] xs, double[] ys)
    {
        this.xs = xs;
        this.ys = ys;
        setFullScreenMode(true);
    }

    /** The first label names the x axis, the next one the y axis. */
    final void setLabel(String label)
    {
        if (xLabel == null)
        {
            xLabel = label;
        }
        else
        {
            yLabel = label;
        }
    }

    final void setUnit(String unit)
    {
        xLabel = xLabel + " (" + unit + ")";
    }

    /**
     * Runge-Kutta (menu 14): y' = f of functionText (in t, or x, and y) from t = parsedValues[0]
     * to [1] with y = [2] at the start, in [3] steps of the classical fourth-order rule, shown as
     * the curve; it ends early where f has no value.
     */
    static void showRungeKutta(TextInputMIDlet midlet)
    {
        double[] p = MathsCanvas2.parsedValues;
        int n = Math.max(1, (int) p[3]);
        double h = (p[1] - p[0]) / n;
        double[] ts = new double[n + 1];
        double[] ys = new double[n + 1];
        ts[0] = p[0];
        ys[0] = p[2];
        int count = 1;
        try
        {
            for (; count <= n; count++)
            {
                double t = ts[count - 1];
                double y = ys[count - 1];
                double k1 = slope(t, y);
                double k2 = slope(t + h / 2, y + h / 2 * k1);
                double k3 = slope(t + h / 2, y + h / 2 * k2);
                double k4 = slope(t + h, y + h * k3);
                ts[count] = t + h;
                ys[count] = y + h * (k1 + 2 * k2 + 2 * k3 + k4) / 6;
                if (ys[count] != ys[count])
                {
                    break;
                }
            }
        }
        catch (ParseException e)
        {
        }
        double[] t = new double[count];
        double[] y = new double[count];
        System.arraycopy(ts, 0, t, 0, count);
        System.arraycopy(ys, 0, y, 0, count);
        ResultCanvas c = new ResultCanvas(midlet, t, y);
        c.setLabel("time");
        c.setUnit("s");
        c.setLabel("y");
        Display.getDisplay(midlet).setCurrent(c);
    }

    private static double slope(double t, double y)
    {
        Hashtable vars = new Hashtable();
        vars.put("t", new Double(t));
        vars.put("x", new Double(t));
        vars.put("y", new Double(y));
        String f = MathsCanvas2.functionText;
        f = f.substring(f.indexOf('=') + 1);
        return new ExpressionParser(null, f, f.length(), 0).evaluate(vars);
    }

    protected final void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        int fh = MathsCanvas2.font.getHeight();
        g.setFont(MathsCanvas2.font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        int n = xs.length;
        if (n == 0)
        {
            return;
        }
        double minY = ys[0];
        double maxY = ys[0];
        for (int i = 1; i < n; i++)
        {
            minY = Math.min(minY, ys[i]);
            maxY = Math.max(maxY, ys[i]);
        }
        if (maxY == minY)
        {
            maxY = minY + 1.0;
        }
        // The plot area leaves a column for the y values and a row above and below for the texts.
        int left = MathsCanvas2.font.stringWidth("0.00") + 2;
        int top = fh;
        int height = h - 3 * fh;
        double minX = xs[0];
        double spanX = xs[n - 1] - minX == 0.0 ? 1.0 : xs[n - 1] - minX;
        int[] px = new int[n];
        int[] py = new int[n];
        for (int i = 0; i < n; i++)
        {
            px[i] = left + (int) ((xs[i] - minX) / spanX * (w - left - 1));
            py[i] = top + height - (int) ((ys[i] - minY) / (maxY - minY) * height);
        }
        // Each axis stands at 0 when 0 is inside the range, else at the edge of the plot.
        int axisY = minY <= 0.0 && maxY >= 0.0 ? top + height - (int) (-minY / (maxY - minY) * height) : top + height;
        int axisX = minX <= 0.0 && xs[n - 1] >= 0.0 ? left + (int) (-minX / spanX * (w - left - 1)) : left;
        g.setColor(0x808080);
        g.drawLine(left, axisY, w - 1, axisY);
        g.drawLine(axisX, top, axisX, top + height);
        g.setColor(0);
        g.drawString(MathUtil.format(maxY, 2), 0, top, Graphics.TOP | Graphics.LEFT);
        g.drawString(MathUtil.format(minY, 2), 0, top + height - fh, Graphics.TOP | Graphics.LEFT);
        g.drawString(MathUtil.format(minX, 2), left, top + height + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(MathUtil.format(xs[n - 1], 2), w - 1, top + height + 1, Graphics.TOP | Graphics.RIGHT);
        if (yLabel != null)
        {
            g.drawString(yLabel, left + 2, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (xLabel != null)
        {
            g.drawString(xLabel, w - 1, h - fh, Graphics.TOP | Graphics.RIGHT);
        }
        ViewBuilder.drawPolyline(g, px, py, 0x0000FF);
    }

    protected final void keyPressed(int key)
    {
        MathsCanvas2.instance.show();
    }

    protected final void pointerPressed(int x, int y)
    {
        MathsCanvas2.instance.show();
    }
}
