package SeldeNor;

import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The main menu's layout (build), and the Graph3D plot: the surface z = f(x, y) of
 * MathsCanvas2.functionText over x from parsedValues[0] to [1] and y from [2] to [3], as a grid
 * of lines seen from the side. Any key or touch goes back to the main canvas.
 */
public final class ViewBuilder extends Canvas
{
    private static final int N = 16;
    private TextInputMIDlet midlet;

    /** Lays out the main menu view: the grid starts under the title bar, the scroll arrows at the right edge. */
    static void build(Graphics g, MathsCanvas2 canvas) {
        SharedData.gridTop = SharedData.topY = SharedData.contentTop;
        SharedData.arrowX = canvas.getWidth();
    }

    ViewBuilder(TextInputMIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    final void show()
    {
        Display.getDisplay(midlet).setCurrent(this);
    }

    /** Lines from point to point in the given colour. */
    public static void drawPolyline(Graphics g, int[] xs, int[] ys, int colour)
    {
        g.setColor(colour);
        for (int i = 1; i < xs.length; i++)
        {
            g.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i]);
        }
    }

    protected final void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        double[] p = MathsCanvas2.parsedValues;
        String f = MathsCanvas2.functionText;
        Hashtable vars = new Hashtable();
        double[][] z = new double[N + 1][N + 1];
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i <= N; i++)
        {
            for (int j = 0; j <= N; j++)
            {
                vars.put("x", new Double(p[0] + (p[1] - p[0]) * i / N));
                vars.put("y", new Double(p[2] + (p[3] - p[2]) * j / N));
                try
                {
                    z[i][j] = new ExpressionParser(null, f, f.length(), 0).evaluate(vars);
                }
                catch (ParseException e)
                {
                    z[i][j] = Double.NaN;
                }
                if (z[i][j] == z[i][j])
                {
                    min = Math.min(min, z[i][j]);
                    max = Math.max(max, z[i][j]);
                }
            }
        }
        // x runs to the lower right, y to the upper right, z upwards over a third of the height;
        // a point without a value is drawn at the lowest level.
        int[][] sx = new int[N + 1][N + 1];
        int[][] sy = new int[N + 1][N + 1];
        for (int i = 0; i <= N; i++)
        {
            for (int j = 0; j <= N; j++)
            {
                double t = z[i][j] != z[i][j] || max == min ? 0.0 : (z[i][j] - min) / (max - min);
                sx[i][j] = (i + j) * (w - 1) / (2 * N);
                sy[i][j] = h / 2 + (i - j) * h / (6 * N) - (int) (t * h / 3);
            }
        }
        int[] lx = new int[N + 1];
        int[] ly = new int[N + 1];
        for (int i = 0; i <= N; i++)
        {
            for (int j = 0; j <= N; j++)
            {
                lx[j] = sx[i][j];
                ly[j] = sy[i][j];
            }
            drawPolyline(g, lx, ly, 0x0000FF);
            for (int j = 0; j <= N; j++)
            {
                lx[j] = sx[j][i];
                ly[j] = sy[j][i];
            }
            drawPolyline(g, lx, ly, 0xFF0000);
        }
        g.setColor(0);
        g.setFont(MathsCanvas2.font);
        g.drawString("f(x,y)=" + f, 0, 0, Graphics.TOP | Graphics.LEFT);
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
