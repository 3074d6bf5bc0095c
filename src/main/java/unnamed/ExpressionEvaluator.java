/*
 * Converts an infix arithmetic expression into a postfix string of blank-separated tokens, and
 * separately evaluates such a string against a table of variable values. The expression may use
 * parentheses, the operators ^, *, /, + and -, named variables and a fixed set of one-argument
 * functions. toPostfix peels parenthesised groups from the innermost outward and splits each with
 * tokenize. It folds the operators by precedence into numbered entries of a table, then expands
 * the numbered references back into one string. evaluate walks the postfix tokens with a stack of
 * Double values, using the same upper-case function names that toPostfix writes. toPostfix reports
 * problems as strings beginning with "? ", and evaluate reports an unknown name by appending it to
 * the caller's buffer and returning NaN.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ExpressionEvaluator
{
  
  /**
   * Holds the last postfix string built by toPostfix; the error returns leave it unchanged.
   */
  private String result = "";

  /**
   * Each level replaces one (...) group in expr by a [level] marker and stores that group's
   * postfix under key level in table. Operator results inside a group go under negative keys p,
   * which keep falling across all groups so they never clash with levels. Example: 2+3*4 gives
   * table[-1]="3 4 *", table[-2]="2 [-1] +" and table[0] equal to table[-2]; expansion then yields
   * 2 3 4 * + with extra blanks.
   */
  public final String toPostfix(String e)
  {
    char ch;
    boolean special;
    int level, begin, end, p;
    String expr, term, entry;
    Vector list;
    Hashtable table = new Hashtable(); // will hold subexpressions as postfix

    // Wrapping the input in parentheses makes it the last group processed, so after the loop expr
    // is just its marker [i-1].
    expr = "(" + e + ")";

    int i = countChar(expr, '(');

    int j = countChar(expr, ')');

    // One group is peeled per '(' so the loop below runs i times, and each ')' needs a partner for
    // that to work.
    if(i != j)
    {
      return "? unbalanced parentheses";
    } // check for unbalanced parentheses

    level = 0;

    p = 0;

    while(level < i) // will extract each subexpression, from inside out
    {
      // The first ')' closes an innermost group, and the last '(' before it opens that group.
      end = expr.indexOf(')');

      begin = expr.lastIndexOf('(', end);

      term = expr.substring(begin + 1, end); // subexpression at this level

      if(term.trim().length() == 0)
      {
        return "? empty parentheses";
      } // nothing inside

      // The group becomes [level] so later groups see it as a single operand token; a call such as
      // sin(x) thus becomes sin[level].
      expr = expr.substring(0, begin).concat("[") + String.valueOf(level) + "]" + expr.substring(end + 1);

      list = tokenize(term);

      if(list == null)
      {
        return "? confusing operator (*,/,^,+,-) sequence; try using parentheses ";
      } // something wrong

      // A letter-led token containing '[' is a function applied to a group. It is rewritten from
      // sin[3] to [3]SIN so that expansion puts the argument's postfix before the upper-cased
      // name. Letter-led tokens without '[' are left alone as variable names.
      for(int k = 0; k < list.size(); k++) // check for functions
      {
        term = (String)list.elementAt(k);

        ch = term.charAt(0);

        if(((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')))
        {
          if(term.indexOf('[') >= 0)
          {
            begin = term.indexOf('[');

            end = term.indexOf(']');

            entry = term.substring(0, begin).toUpperCase();

            // Only these eleven names are accepted; each empty branch just lets the name through.
            if(entry.equals("ABS"))
              ;
            else if(entry.equals("SQR"))
              ;
            else if(entry.equals("EXP"))
              ;
            else if(entry.equals("LN"))
              ;
            else if(entry.equals("LOG10"))
              ;
            else if(entry.equals("SQRT"))
              ;
            else if(entry.equals("SIN"))
              ;
            else if(entry.equals("COS"))
              ;
            else if(entry.equals("TAN"))
              ;
            else if(entry.equals("ATN"))
              ;
            else if(entry.equals("INT"))
              ;
            else
            {
              return "? invalid function";
            }

            term = term.substring(begin).concat(entry);

            list.setElementAt(term, k);
          } // if
        } // if
      } // for

      // special records whether any operator was folded; without one the group is a single
      // operand.
      special = false;

      // Each operator is folded with its two neighbours into a postfix entry under a new key p.
      // The left operand is replaced by [p], and the operator and right operand are removed. k =
      // -1 restarts the scan on the shortened list, so 2^3^2 groups as (2^3)^2.
      for(int k = 0; k < list.size(); k++)
      {
        entry = (String)list.elementAt(k);

        if(entry.equals("^"))
        {
          special = true;

          if(k == 0 || k == list.size() - 1)
          {
            return "? ^ can't be at start or end of expression";
          }

          String operand1 = (String)list.elementAt(k - 1);
          String operand2 = (String)list.elementAt(k + 1);

          p--;

          table.put(new Integer(p), operand1.concat(" ") + operand2.concat(" ") + "^"); // operand1 operand2 ^

          list.setElementAt("[" + String.valueOf(p) + "]", k - 1);

          list.removeElementAt(k);

          list.removeElementAt(k);

          k = -1; // reset loop
        } // if
      } // for

      // This pass runs after ^ and before + and -, which gives the usual precedence; 8/4/2 becomes
      // 8 4 / 2 / because each rescan takes the leftmost operator.
      for(int k = 0; k < list.size(); k++)
      {
        entry = (String)list.elementAt(k);

        if(entry.equals("*") || entry.equals("/"))
        {
          special = true;

          if(k == 0 || k == list.size() - 1)
          {
            return "? " + entry + " can't be at start or end of expression";
          }

          String operand1 = (String)list.elementAt(k - 1);
          String operand2 = (String)list.elementAt(k + 1);

          p--;

          table.put(new Integer(p), operand1.concat(" ") + operand2.concat(" ") + entry); // operand1 operand2 ( * or / )

          list.setElementAt("[" + String.valueOf(p) + "]", k - 1);

          list.removeElementAt(k);

          list.removeElementAt(k);

          k = -1; // reset loop
        } // if
      } // for

      for(int k = 0; k < list.size(); k++)
      {
        entry = (String)list.elementAt(k);

        if(entry.equals("+") || entry.equals("-"))
        {
          special = true;

          // A trailing operator, as in 2+, reaches here as the last token; a leading + or - was
          // already absorbed as a sign by tokenize.
          if(k == 0 || k == list.size() - 1)
          {
            return "? " + entry + " can't be at start or end of expression";
          }

          String operand1 = (String)list.elementAt(k - 1);
          String operand2 = (String)list.elementAt(k + 1);

          p--;

          table.put(new Integer(p), operand1.concat(" ") + operand2.concat(" ") + entry); // operand1 operand2 ( + or - )

          list.setElementAt("[" + String.valueOf(p) + "]", k - 1);

          list.removeElementAt(k);

          list.removeElementAt(k);

          k = -1; // reset loop
        } // if
      } // for

      // With no operator, the group's only token (a number, variable or [n] reference) is stored
      // as is. Otherwise the last folded entry, table[p], holds the whole group.
      if(!special)
      {
        entry = (String)list.elementAt(0); // should be a number

        table.put(new Integer(level), entry);
      } // if

      else
      {
        entry = (String)table.get(new Integer(p));

        table.put(new Integer(level), entry);
      } // else

      level++;
    } // while

// Each pass replaces the first [n] marker with table[n], padded by blanks. The inserted text can
// hold further markers, so passes repeat until none are left; negative keys parse normally.
expand:
    while(true)
    {
      begin = expr.indexOf('[');

      if(begin < 0)
      {
        break expand;
      } // if

      else
      {
        end = expr.indexOf(']');

        term = expr.substring(begin + 1, end); // get subexpression number

        p = Integer.parseInt(term); // convert to int

        entry = (String)table.get(new Integer(p)); // get subexpression

        expr = expr.substring(0, begin).concat(" ").concat(entry).concat(" ") + expr.substring(end + 1); // remove reference to subexpression
      } // else

    } // while

    result = expr; // final postfix

    return result;
  }

  /**
   * Splits a parenthesis-free group into operand and operator tokens after dropping blanks, so
   * -2*x becomes -1, *, 2, *, x. Returns null when the text starts with *, / or ^, or when two
   * operators meet after the leading signs; for example, 2*-x is rejected.
   */
  private static Vector tokenize(String s)
  {
    boolean sign = false, number = false;
    char ch, ch1, ch2;
    String eliminate = "", t1;
    Vector vector = new Vector();

    for(int k = 0; k < s.length(); k++) // remove blanks
    {
      if(s.charAt(k) != ' ')
      {
        eliminate = eliminate.concat(String.valueOf(s.charAt(k)));
      } // if
    } // for

    t1 = eliminate;

    ch1 = t1.charAt(0);

    if(ch1 == '*' || ch1 == '/' || ch1 == '^')
    {
      return null; // has to start with a number (or function, term, etc.)
    }
    if(ch1 == '+' || ch1 == '-')
    {
      sign = true; // starts with a sign
    }

    boolean negative = false;

    int signs = 0;

    // A run of leading signs collapses to one, and an odd count of '-' makes the group negative.
    // Example: --+-3 has three minuses, so t1 becomes -1*3.
    while(sign) // eliminate redundant signs
    {
      if(ch1 == '-')
      {
        negative = !negative;
      }

      signs++;

      ch1 = t1.charAt(signs);

      sign = (ch1 == '+' || ch1 == '-'); // succession of signs
    } // while

    if(signs > 0) // pull out the overall sign of the subexpression
    {
      if(negative)
      {
        t1 = "-1*" + t1.substring(signs); // subexpression is negative

        ch1 = '-';
      }
      else
      {
        t1 = t1.substring(signs);
      }
    } // if

    String temp = "".concat(String.valueOf(ch1));

    // number tracks whether the current token has held a digit since its start or its last ']'.
    // ch2 is the upper-cased previous character. Together they keep the sign in 1.5E-3 inside the
    // number.
    number = Character.isDigit(t1.charAt(0));

    boolean prev = false;

    ch2 = Character.toUpperCase(t1.charAt(0));

    for(int k = 1; k < t1.length(); k++)
    {
      ch = t1.charAt(k);

      boolean special = false;

      // prev means temp holds an operator just closed off. The next character must start an
      // operand, so a second operator returns null.
      if(prev)
      {
        vector.addElement(temp);

        if(ch != '*' && ch != '/' && ch != '^' && ch != '+' && ch != '-')
        {
          temp = "".concat(String.valueOf(ch));

          number = false;

          prev = false;
        } // if
        else
        {
          return null;
        }
      }
      else if(!(ch == '^' || ch == '*' || ch == '/'))
      {
        // A + or - right after E in a token holding a digit is an exponent sign and is appended;
        // any other + or - ends the current token and becomes an operator token.
        if(!(ch == '+' || ch == '-') || (number && ch2 == 'E'))
        {
          special = true;
        }
        else
        {
          vector.addElement(temp);

          temp = "".concat(String.valueOf(ch));

          number = false;

          prev = true;
        } // else

        if(special)
        {
          temp = temp.concat(String.valueOf(t1.charAt(k)));

          if(Character.isDigit(t1.charAt(k)))
          {
            number = true;
          }

          // ']' ends a group reference, so an E after it cannot pull a sign into the token.
          if(t1.charAt(k) == ']')
          {
            number = false; // true if collect a number; reset after ]
          }
        } // if
      }
      else
      {
        vector.addElement(temp);
        temp = "".concat(String.valueOf(ch));

        number = false;

        prev = true;
      }

      ch2 = Character.toUpperCase(ch);
    } // for

    // Pushes the final token; if the text ended with an operator, that operator is the last
    // element.
    vector.addElement(temp);

    return vector;
  }

  /**
   * Counts occurrences of c in s by repeated indexOf, each search starting just past the previous
   * hit.
   */
  private static int countChar(String s, char c)
  {
    int k = 0, index = 0;

    index = s.indexOf(c, index); // find first occurrence

    while(index >= 0) // found
    {
      k++;

      index = s.indexOf(c, index + 1);
    }

    return k;
  }

  /**
   * Reads postfix tokens from TokenEnumerator and keeps operands on a Vector used as a stack.
   * Binary operators use the second-to-top value as left operand and the top as right, so 7 2 -
   * gives 5; functions replace the top value. Function names match only in upper case, and any
   * other token is parsed as a number or looked up in var.
   */
  public static double evaluate(String text, Hashtable var, StringBuffer buf)
  {
    double one, two, result = 0;
    TokenEnumerator e;
    Double r, bracket;
    Vector stack = new Vector();
    String token = "";
    boolean error;
    int size, top;

    e = new TokenEnumerator(text);

    while(e.hasMoreTokens()) // parsing loop
    {
      token = e.nextToken();

      size = stack.size();

      top = size - 1;

      if(token.equals("+"))
      {
        one = ((Double)stack.elementAt(top - 1)).doubleValue();

        two = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(one + two);

        stack.removeElementAt(top);

        stack.setElementAt(r, top - 1);
      } // if
      else if(token.equals("/"))
      {
        one = ((Double)stack.elementAt(top - 1)).doubleValue();

        two = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(one / two);

        stack.removeElementAt(top);

        stack.setElementAt(r, top - 1);
      } // if
      else if(token.equals("-"))
      {
        one = ((Double)stack.elementAt(top - 1)).doubleValue();

        two = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(one - two);

        stack.removeElementAt(top);

        stack.setElementAt(r, top - 1);
      } // if
      else if(token.equals("*"))
      {
        one = ((Double)stack.elementAt(top - 1)).doubleValue();

        two = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(one * two);

        stack.removeElementAt(top);

        stack.setElementAt(r, top - 1);
      } // if
      else if(token.equals("^"))
      {
        one = ((Double)stack.elementAt(top - 1)).doubleValue();

        two = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(MathUtil.pow(one, two));

        stack.removeElementAt(top);

        stack.setElementAt(r, top - 1);
      } // if
      else if(token.equals("ABS"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(Math.abs(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("SQR"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(one * one);

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("SQRT"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(Math.sqrt(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("LN"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(MathUtil.ln(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("LOG10"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        // Base-10 logarithm computed as ln(x)/ln(10).
        r = new Double(MathUtil.ln(one) / MathUtil.ln(10));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("EXP"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(MathUtil.exp(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("SIN"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(Math.sin(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("COS"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(Math.cos(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("TAN"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(Math.tan(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("ATN"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(MathUtil.atan(one));

        stack.setElementAt(r, top);
      } // if
      else if(token.equals("INT"))
      {
        one = ((Double)stack.elementAt(top)).doubleValue();

        r = new Double(MathUtil.integerPart(one));

        stack.setElementAt(r, top);
      } // if
      else
      {
        error = false;

        r = null;
        try
        {
          // parseDouble also accepts signed and exponent forms such as -1 or 1.5E-3, which
          // tokenize keeps as single tokens.
          r = new Double(Double.parseDouble(token));
        }
        catch(NumberFormatException ex) // if not a number
        {
          error = true;
        }

        if(!error) // is a number; add to stack
        {
          stack.addElement(r);
        } // if
        else
        {
          bracket = (Double)var.get(token); // translate name to its value

          // An unknown name stops evaluation at once: the name goes into buf for the caller and
          // NaN is the result.
          if(bracket == null) // not defined
          {
            buf.append(token);

            return Double.NaN;
          } // if
          stack.addElement(bracket);
        } // else
      } // else

    } // while

    // Only element 0 is read; once a complete postfix string is consumed, the operators have
    // folded the stack to that one value.
    result = ((Double)stack.elementAt(0)).doubleValue(); // final value

    return result;
  }

} // ExpressionEvaluator
