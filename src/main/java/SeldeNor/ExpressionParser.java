/*
 * Parses and evaluates one expression in a single pass, with no tree built: evaluate resets pos to
 * start and descends compare, sum, product, unary, primary, so one object can be evaluated again
 * and again on changed variables, as for plot samples. Errors are thrown as ParseException, with
 * the message in the language picked by MathsCanvas2.selectedIndex. parse turns "plot(a,b,f)" into
 * two parsers over slices of the same text. vars is the caller's table: call changes a parameter
 * in it for the time of a function body and then puts it back.
 */
package SeldeNor;

import java.util.Hashtable;
import unnamed.MathUtil;

/**
 * One expression of the script language, text[start..end), evaluated on the variables: numbers
 * ("2", "0.5", "1.0E-4"), names (pi unless the program gives it a value), name[i,j] (indexed
 * values), name(arg) for sin, cos, tan, asin, acos, atan, sqrt, exp, ln, log, abs or a function
 * the program defined, + - * / ^ (power, right-assoc.), '<' and '>' (1 when true, 0 when false)
 * and parentheses.
 */
public final class ExpressionParser implements Expression
{
    /**
     * The text is shared and only text[start..end) is read; pos is the read position within it.
     */
    private String text;
    private int start;
    private int end;
    private int pos;
    /**
     * Set by evaluate and name, then read by primary and call.
     */
    private Hashtable vars;
    /** Read by parseAndPlot: while it is a number, the plain result is shown. */
    double checkValue;

    /**
     * With empty text, evaluate throws a syntax error, because primary sees 0, which is not a
     * letter.
     */
    ExpressionParser()
    {
        this(null, "", 0, 0);
    }

    /**
     * end is exclusive and start is the first char read.
     */
    ExpressionParser(MathsCanvas2 canvas, String text, int end, int start)
    {
        this.text = text;
        this.end = end;
        this.start = start;
    }

    /**
     * "plot(a,b,f)" gives its range; any other text is itself the expression.
     */
    final Expression parse(TextInputMIDlet midlet)
    {
        if (!text.startsWith("plot(", start))
        {
            return this;
        }
        // depth keeps commas inside nested parentheses from counting, so "plot(0,g(1),x)" splits
        // only at its two top-level commas.
        int depth = 0;
        int first = -1;
        int second = -1;
        for (int i = start + 5; i < end; i++)
        {
            char c = text.charAt(i);
            if (c == '(') depth++;
            if (c == ')') depth--;
            if (c == ',' && depth == 0)
            {
                if (first < 0) first = i;
                else if (second < 0) second = i;
            }
        }
        // With fewer than two top-level commas the text is a syntax error. Only the bounds are
        // kept: for "plot(0,2*pi,sin(x))" the lower bound is "0" and the upper is "2*pi".
        if (second < 0)
        {
            throw new ParseException(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex]);
        }
        Assignment2 range = new Assignment2();
        range.lowerBound = new ExpressionParser(null, text, first, start + 5);
        range.upperBound = new ExpressionParser(null, text, second, first + 1);
        return range;
    }

    /** The user's name or code as the code routines use it: without surrounding blanks. */
    static String simplify(String s)
    {
        return s.trim();
    }

    /** The constant added to the code routines' sums. */
    static int constantTerm()
    {
        return 0;
    }

    public final double evaluate(Hashtable vars)
    {
        this.vars = vars;
        pos = start;
        double v = compare();
        // Text left after a whole expression, as in "2 3", is a syntax error.
        if (peek() != 0)
        {
            throw new ParseException(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex]);
        }
        return v;
    }

    /** The next char that is not a space, 0 at the end. */
    private char peek()
    {
        // Only spaces are skipped; returning 0 at the end stops every operator loop.
        while (pos < end && text.charAt(pos) == ' ')
        {
            pos++;
        }
        return pos < end ? text.charAt(pos) : 0;
    }

    private void expect(char c)
    {
        if (peek() != c)
        {
            throw new ParseException(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex]);
        }
        pos++;
    }

    /**
     * This is the lowest level, and it chains from left to right: 3>2>1 is (3>2)>1, which is 1>1,
     * so 0.
     */
    private double compare()
    {
        double v = sum();
        while (true)
        {
            char c = peek();
            if (c == '>')
            {
                pos++;
                v = v > sum() ? 1.0 : 0.0;
            }
            else if (c == '<')
            {
                pos++;
                v = v < sum() ? 1.0 : 0.0;
            }
            else
            {
                return v;
            }
        }
    }

    /**
     * Left-associative: 8-2-1 is 5.
     */
    private double sum()
    {
        double v = product();
        while (true)
        {
            char c = peek();
            if (c == '+')
            {
                pos++;
                v += product();
            }
            else if (c == '-')
            {
                pos++;
                v -= product();
            }
            else
            {
                return v;
            }
        }
    }

    /**
     * Left-associative: 8/2/2 is 2.
     */
    private double product()
    {
        double v = unary();
        while (true)
        {
            char c = peek();
            if (c == '*')
            {
                pos++;
                v *= unary();
            }
            else if (c == '/')
            {
                pos++;
                v /= unary();
            }
            else
            {
                return v;
            }
        }
    }

    /** A sign binds less than '^': -2^2 is -4, 2^-1 is 0.5. */
    private double unary()
    {
        char c = peek();
        if (c == '-')
        {
            pos++;
            return -unary();
        }
        if (c == '+')
        {
            pos++;
            return unary();
        }
        double v = primary();
        if (peek() == '^')
        {
            pos++;
            // The exponent is read by unary again, so '^' groups to the right: 2^3^2 is 2^9, 512.
            return MathUtil.pow(v, unary());
        }
        return v;
    }

    private double primary()
    {
        char c = peek();
        if (c == '(')
        {
            pos++;
            double v = compare();
            expect(')');
            return v;
        }
        int from = pos;
        // The scan accepts any number of dots, so "1.2.3" reaches parseDouble and fails there.
        if ((c >= '0' && c <= '9') || c == '.')
        {
            while (pos < end && ((text.charAt(pos) >= '0' && text.charAt(pos) <= '9') || text.charAt(pos) == '.'))
            {
                pos++;
            }
            // Double.toString writes small and large values as "1.0E-4".
            if (pos < end && text.charAt(pos) == 'E')
            {
                // An 'E' with no digits after it, or followed by '+', leaves a string such as
                // "1E", which fails to parse and becomes a syntax error.
                pos++;
                if (pos < end && text.charAt(pos) == '-')
                {
                    pos++;
                }
                while (pos < end && text.charAt(pos) >= '0' && text.charAt(pos) <= '9')
                {
                    pos++;
                }
            }
            try
            {
                return Double.parseDouble(text.substring(from, pos));
            }
            catch (NumberFormatException e)
            {
                throw new ParseException(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex]);
            }
        }
        if (!isLetter(c))
        {
            throw new ParseException(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex]);
        }
        // A name is a letter followed by letters or digits, so "x0" is a single name.
        while (pos < end && (isLetter(text.charAt(pos)) || (text.charAt(pos) >= '0' && text.charAt(pos) <= '9')))
        {
            pos++;
        }
        String name = text.substring(from, pos);
        // A name before '(' is always a call, even when a variable has that name.
        if (peek() == '(')
        {
            pos++;
            double a = compare();
            expect(')');
            return call(name, a);
        }
        // An indexed value is stored under its full key, such as "a[2,1]".
        if (peek() == '[')
        {
            name = name + index();
        }
        Object value = vars.get(name);
        // pi applies only when the program has no entry for it.
        if (value == null && name.equals("pi"))
        {
            return Math.PI;
        }
        // A missing name is reported as not defined.
        if (!(value instanceof Double))
        {
            throw new ParseException(GraphPlotter.undefinedNames[MathsCanvas2.selectedIndex]);
        }
        return ((Double) value).doubleValue();
    }

    /** The name a statement assigns: "r", or "a[2,1]" with its index evaluated. */
    final String name(Hashtable vars)
    {
        this.vars = vars;
        pos = start;
        // The scan here is the same as in primary, but anything after the name or index is
        // refused: "r+1" is a syntax error.
        if (!isLetter(peek()))
        {
            throw new ParseException(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex]);
        }
        int from = pos;
        while (pos < end && (isLetter(text.charAt(pos)) || (text.charAt(pos) >= '0' && text.charAt(pos) <= '9')))
        {
            pos++;
        }
        String name = text.substring(from, pos);
        if (peek() == '[')
        {
            name = name + index();
        }
        if (peek() != 0)
        {
            throw new ParseException(GraphPlotter.syntaxErrors[MathsCanvas2.selectedIndex]);
        }
        return name;
    }

    static boolean isLetter(char c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** "[i,j]" with the values of the index expressions as whole numbers: a[1+1,2] is "a[2,2]". */
    final String index()
    {
        StringBuffer b = new StringBuffer();
        // Each pass skips the '[' or ',' at pos, then reads one index expression.
        char c = '[';
        do
        {
            pos++;
            // An index is rounded with floor(v+0.5): 1.5 gives 2 and -1.5 gives -1.
            b.append(c).append((int) Math.floor(compare() + 0.5));
            c = ',';
        } while (peek() == ',');
        expect(']');
        return b.append(']').toString();
    }

    private double call(String name, double a)
    {
        // A program function is stored under name+"(", apart from any variable of the same name,
        // and is looked up before the built-ins, so a program can redefine sin.
        Object f = vars.get(name + "(");
        if (f != null)
        {
            // A function of the program, {parameter, body}: the parameter holds a while the body
            // is evaluated, then gets back its own value.
            String[] def = (String[]) f;
            Object saved = vars.get(def[0]);
            vars.put(def[0], new Double(a));
            // The body is read by a fresh parser over the same table, so it sees the parameter and
            // the other variables, and it can call functions.
            double v = new ExpressionParser(null, def[1], def[1].length(), 0).evaluate(vars);
            // The entry is removed first, so a parameter that had no value before the call has
            // none after it.
            vars.remove(def[0]);
            if (saved != null)
            {
                vars.put(def[0], saved);
            }
            // v != v holds only for NaN; NOT_A_NUMBER lets the plot treat the point as a gap
            // instead of an error.
            if (v != v)
            {
                throw new ParseException(GraphPlotter.NOT_A_NUMBER);
            }
            return v;
        }
        // In degree mode the argument of sin, cos and tan is turned into radians, and the result
        // of asin, acos and atan into degrees: asin(1) gives 90.
        double angle = SharedData.degreeMode ? Math.toRadians(a) : a;
        double toAngle = SharedData.degreeMode ? 180.0 / Math.PI : 1.0;
        if (name.equals("sin")) return Math.sin(angle);
        if (name.equals("cos")) return Math.cos(angle);
        if (name.equals("tan")) return Math.tan(angle);
        if (name.equals("asin")) return MathUtil.asin(a) * toAngle;
        if (name.equals("acos")) return MathUtil.acos(a) * toAngle;
        if (name.equals("atan")) return MathUtil.atan(a) * toAngle;
        if (name.equals("sqrt")) return Math.sqrt(a);
        if (name.equals("exp")) return MathUtil.exp(a);
        if (name.equals("ln")) return MathUtil.ln(a);
        // Base 10 as a ratio of natural logs: log(100) is 2.
        if (name.equals("log")) return MathUtil.ln(a) / MathUtil.ln(10.0);
        if (name.equals("abs")) return Math.abs(a);
        // Any other name is reported as not defined.
        throw new ParseException(GraphPlotter.undefinedNames[MathsCanvas2.selectedIndex]);
    }
}
