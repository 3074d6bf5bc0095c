package SeldeNor;

import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The interpreter of the program's script language. A program is a char buffer ending with '\f';
 * its statements are split by '\r' (line end) and ';':
 * "name=expr" and "a[i,j]=expr" assign, "f(x)=expr" defines a function, "repeat" ... "until cond"
 * runs the statements between again while cond is 0, "name:=" writes the value of name after ":="
 * in the buffer (nothing when it has no value or is not a number), and an expression alone is
 * evaluated.
 * Expressions: ExpressionParser.
 */
public final class GraphPlotter
{
    /** Compared as is by the integral form, which then runs its second script. */
    static final String NOT_A_NUMBER = "not a number";
    static final String[] syntaxErrors = {"syntax error", "erreur de syntaxe", "Syntaxfehler", "errore di sintassi", "error de sintaxis", "erro de sintaxe"};
    static final String[] undefinedNames = {"not defined", "non défini", "nicht definiert", "non definito", "no definido", "não definido"};
    static boolean locked = false;
    static boolean showLockNotice = false;
    /** The calculator's last value, read back as "ans". */
    static double ans = 0.0;
    private MathsCanvas2 canvas;
    private Hashtable vars = new Hashtable();
    /** Start of the statement being run: the error report names what stands there. */
    private int statementStart;

    GraphPlotter(MathsCanvas2 canvas)
    {
        this.canvas = canvas;
        vars.put("ans", new Double(ans));
    }

    /**
     * No stored code equals these: a code is typed, and none of these chars can be typed.
     */
    static String registeredCode()
    {
        return "\f";
    }

    static String registeredKey()
    {
        return "\f";
    }

    static String defaultName()
    {
        return "\f";
    }

    static String defaultCode()
    {
        return "\f";
    }

    /** A key of the calculator pad starts a new input: the last error no longer stands. */
    static void prepare()
    {
        MathsCanvas2.equationMode = false;
    }

    /**
     * Runs the program in SharedData.textBuffer from index start. At its end hasDerivative is set
     * and computedValue holds the last value; an error is reported instead (equationMode).
     */
    final void layout(Graphics g, Font font, int start)
    {
        MathsCanvas2.finished = false;
        MathsCanvas2.errorFlag = false;
        try
        {
            MathsCanvas2.computedValue = run(SharedData.textBuffer, start);
            MathsCanvas2.hasDerivative = true;
        }
        catch (ParseException e)
        {
            MathsCanvas2.errorFlag = true;
            MathsCanvas2.currentLabel = e.getMessage();
            if (e.getMessage().equals(NOT_A_NUMBER))
            {
                MathsCanvas2.prepareBuffer();
            }
            else
            {
                TextLoader.readLine(g, statementStart);
            }
        }
    }

    /** Runs the program from the current read position unless it has already ended. */
    final void drawNext(Graphics g, Font font)
    {
        if (!MathsCanvas2.hasDerivative)
        {
            layout(g, font, MathsCanvas2.currentField);
        }
    }

    /**
     * One sample of the plot: the function of SharedData.functionChars ("f(x)=..." up to '\n') at
     * the x written in expressionBuf (up to '\r'). computedValue is NaN where it has no value.
     */
    final void layout()
    {
        MathsCanvas2.errorFlag = false;
        try
        {
            String f = text(SharedData.functionChars, '\n');
            vars.put("x", new Double(Double.parseDouble(text(MathsCanvas2.expressionBuf, '\r'))));
            MathsCanvas2.computedValue = expression(f.substring(f.indexOf('=') + 1));
        }
        catch (RuntimeException e)
        {
            MathsCanvas2.computedValue = Double.NaN;
            // no value at this x leaves a gap; any other error (a syntax error, an unknown name) is an error of f
            MathsCanvas2.errorFlag = !NOT_A_NUMBER.equals(e.getMessage());
        }
        MathsCanvas2.inputLine = Double.toString(MathsCanvas2.computedValue) + "\n";
    }

    /**
     * The calculator: the value of the input, drawn on the row below the input line ("ans" next
     * time), or the message in red.
     */
    final void start(Graphics g, Font font)
    {
        int y = SharedData.inputLineY + font.getHeight() + 1;
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(0, y, canvas.getWidth(), font.getHeight());
        String s;
        try
        {
            MathsCanvas2.computedValue = ans = run(SharedData.textBuffer, 1);
            s = "= " + Double.toString(ans);
            g.setColor(0);
        }
        catch (ParseException e)
        {
            s = e.getMessage();
            g.setColor(0xFF0000);
        }
        g.drawString(s, SharedData.textStartX, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Runs the program, then draws its f from x0 to x1 across the screen below topY. */
    final void drawGraph(Graphics g, Font font)
    {
        layout(g, font, 1);
        if (MathsCanvas2.equationMode)
        {
            return;
        }
        int w = canvas.getWidth();
        int h = canvas.getHeight() - SharedData.topY;
        double[] ys = new double[w];
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        try
        {
            double x0 = expression("x0");
            for (int i = 0; i < w; i++)
            {
                ys[i] = expression("f(" + Double.toString(x0 + (expression("x1") - x0) * i / w) + ")");
                min = Math.min(min, ys[i]);
                max = Math.max(max, ys[i]);
            }
        }
        catch (ParseException e)
        {
            MathsCanvas2.errorFlag = true;
            return;
        }
        int[] xs = new int[w];
        int[] py = new int[w];
        for (int i = 0; i < w; i++)
        {
            xs[i] = i;
            py[i] = SharedData.topY + h - 1 - (int) ((ys[i] - min) / (max - min + 1e-300) * (h - 1));
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, SharedData.topY, w, h);
        ViewBuilder.drawPolyline(g, xs, py, 0x0000FF);
    }

    /** Runs the program, then puts "x:f(x)" at x0 and four more steps up to x1 in inputChars. */
    final void drawTable(Graphics g, Font font)
    {
        layout(g, font, 1);
        if (MathsCanvas2.equationMode)
        {
            return;
        }
        StringBuffer b = new StringBuffer();
        try
        {
            double x0 = expression("x0");
            for (int i = 0; i <= 4; i++)
            {
                double x = x0 + (expression("x1") - x0) * i / 4;
                b.append(x).append(':').append(expression("f(" + Double.toString(x) + ")")).append("  ");
            }
        }
        catch (ParseException e)
        {
            MathsCanvas2.errorFlag = true;
            return;
        }
        String s = b.append('\n').toString();
        s.getChars(0, s.length(), MathsCanvas2.inputChars, 0);
    }

    private double expression(String s)
    {
        return new ExpressionParser(canvas, s, s.length(), 0).evaluate(vars);
    }

    /** The chars of buf up to the first stop char. */
    private static String text(char[] buf, char stop)
    {
        int n = 0;
        while (buf[n] != stop)
        {
            n++;
        }
        return new String(buf, 0, n);
    }

    /**
     * Runs the statements of buf from start to its '\f' and gives the last value.
     */
    final double run(char[] buf, int start)
    {
        double value = 0.0;
        int[] loops = new int[20];
        int depth = 0;
        int p = start;
        while (buf[p] != '\f')
        {
            int e = p;
            while (buf[e] != '\r' && buf[e] != ';' && buf[e] != '\f')
            {
                e++;
            }
            statementStart = p;
            String s = new String(buf, p, e - p).trim();
            int output = s.indexOf(":=");
            if (s.equals("repeat"))
            {
                loops[depth++] = e;
            }
            else if (s.startsWith("until ") && depth > 0)
            {
                if (expression(s.substring(6)) == 0.0)
                {
                    e = loops[depth - 1];
                }
                else
                {
                    depth--;
                }
            }
            else if (output > 0)
            {
                // The value replaces whatever stood after ":=" up to the statement's end; a name
                // without a value writes nothing.
                try
                {
                    value = expression(s.substring(0, output));
                }
                catch (ParseException x)
                {
                    value = Double.NaN;
                }
                int k = p;
                while (buf[k] != ':' || buf[k + 1] != '=')
                {
                    k++;
                }
                String v = value != value ? "" : Double.toString(value);
                int delta = v.length() - (e - k - 2);
                int last = e;
                while (buf[last] != '\f')
                {
                    last++;
                }
                System.arraycopy(buf, e, buf, e + delta, last - e + 1);
                v.getChars(0, v.length(), buf, k + 2);
                e += delta;
            }
            else if (s.length() > 0)
            {
                value = statement(s);
            }
            p = buf[e] == '\f' ? e : e + 1;
        }
        if (depth > 0)
        {
            throw new ParseException(syntaxErrors[MathsCanvas2.selectedIndex]);
        }
        return value;
    }

    /** An assignment, a function definition or an expression alone; gives its value. */
    private double statement(String s)
    {
        int eq = s.indexOf('=');
        if (eq < 0)
        {
            return expression(s);
        }
        String left = s.substring(0, eq).trim();
        String right = s.substring(eq + 1);
        int open = left.indexOf('(');
        if (open > 0 && left.endsWith(")"))
        {
            vars.put(left.substring(0, open).trim() + "(", new String[] {left.substring(open + 1, left.length() - 1).trim(), right});
            return 0.0;
        }
        String name = new ExpressionParser(canvas, left, left.length(), 0).name(vars);
        double v = expression(right);
        vars.put(name, new Double(v));
        return v;
    }
}
