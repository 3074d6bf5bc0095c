package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/** 
 * A utility class that parses strings and turns them into expressions.
 */
final public class ExpressionParser
{
   /** The token for adding two expressions. */
   private static Integer plus = new Integer(0);
   /** The token for subtracting two expressions. */
   private static Integer minus = new Integer(1);
   /** The token for multiplying two expressions. */
   private static Integer times = new Integer(2);
   /** The token for dividing two expression. */
   private static Integer divide = new Integer(3);
   /** The token used to indicate the power of one expression to the 
    *  power of another.
   */
   private static Integer power = new Integer(4);

   /** The token for an operator that forms the tangent function 
       applied to an expression. */
   private static Integer tan = new Integer(12);
   /** The token for an operator that forms the sine function 
       applied to an expression. */
   private static Integer sin = new Integer(13);
   /** The token for an operator that forms the cosine function 
       applied to an expression. */
   private static Integer cos = new Integer(14);
   /** The token for an operator that forms the secant function
       applied to an expression. */
   private static Integer sec = new Integer(15);
   /** The token for an operator that forms the cosecant function
       applied to an expression. */
   private static Integer csc = new Integer(16);
   /** The token for an operator that forms the cotangent function
       applied to an expression. */
   private static Integer cot = new Integer(17);
   /** The token for an operator that forms the square root function
       applied to an expression. */
   private static Integer sqrt = new Integer(18);
   /** The token for an operator that forms the natural logarithm function
       applied to an expression. */
   private static Integer ln = new Integer(19);
   /** The token for an operator that forms the inverse tangent function
       applied to an expression. */
   private static Integer atan = new Integer(20);
   /** The token for an operator that forms the inverse sine function
      applied to an expression. */
   private static Integer asin = new Integer(21);
   /** The token for an operator that forms the inverse cosine function
      applied to an expression. */
   private static Integer acos = new Integer(22);
   /** The token for an operator that forms the absolute value function
      applied to an expression. */
   private static Integer abs = new Integer(23);
   /** The token for an operator that forms the sign function
      applied to an expression. */
   private static Integer sgn = new Integer(24);
   /** The token for an operator that forms the delta function
      applied to an expression. */
   private static Integer delta = new Integer(25);
   /** The token for an operator that forms the floor function
      applied to an expression. */
   private static Integer floor = new Integer(26);
   /** The token for an operator that forms the ceiling function
      applied to an expression. */
   private static Integer ceil = new Integer(27);

   // Substitute parantheses for all kinds of braces
   private static String normalizeBrackets(String text) 
      throws EvalException
   {
      // Brackets of every kind share one depth counter, so mixed pairs such as "(]" are accepted
      // and both become parentheses. Later stages see only '(' and ')'.
      int parenDepth = 0;
      int len = text.length();
      char[] ret = null;
      ret = text.toCharArray();
      for (int i = 0; i < len; i++) {
         switch (ret[i]) {
         case '(' : parenDepth += 1;
            break;
         case '[' : case '{' : parenDepth += 1; ret[i] = '('; 
            break;
         case ')' : parenDepth -= 1;
            break;
         case ']' : case '}' : parenDepth -= 1; ret[i] = ')';
            break;
         }
         // Checked inside the loop so that ")(" is rejected even though its final depth is zero.
         if (parenDepth < 0) {
            throw new EvalException("Too many right parantheses");
         }
      }
      if (parenDepth != 0) {
         throw new EvalException("Too many left parantheses");
      }
      return new String(ret);
   }

   /**
    * Drops only the space character; tabs and other whitespace between tokens are kept.
    */
   private static String stripSpaces(String text) {
      int len = text.length();
      int index = 0;
      char[] ret = null;
      ret = new char[len];
      char[] chars = text.toCharArray();
      for (int i = 0; i < len; i++) {
         if (chars[i] != ' ') {
            ret[index] = chars[i];
            index++;
         }
      }
      // ret has len slots but only index of them are filled, and the rest hold '\0'. trim() strips
      // them, since it removes trailing characters at or below ' '.
      return new String(ret).trim();

   }

   /**
    * Parse a string into an expression.  The string may
    * be written in a limited subset of mathematical formulas
    * and notations.  The expression may contain the following
    * elements:
    * <ul>
    * <li> decimal numbers
    *  <li> the symbol "x" for the independant variable.
    *  <li> binary operations <code>+</code>, <code>-</code>,
    *       <code>*</code>, <code>/</code> and <code>^</code>.
    *  <li> unary operations such as <code>atan</code>, <code>tan</code>, etc.
    *  <li> parantheses for overriding precedence of operations.
    * </ul>
    * Binary operators are performed
    * from left to right with the following precedence:
    * <ol>
    *  <li> power (<code>^</code>)
    *  <li> multiplication (*) and division (/)
    *  <li> addition (+) and subtraction (-)
    * </ol>
    * In some expressions, where you think the left operand to an operator
    * is apparent, it may turn out not to be, requiring you to put
    * parantheses around it.  The common example is 
    * <code>5^-1</code>, where the <code>-1</code> is interpreted
    * as a binary operator instead of as part of the right operand.
    * The solution to the problem is to write this as
    * <code>5^(-1)</code>.
    */
   public static Expression parse(String text) 
      throws EvalException
   {
      Vector subexprs = new Vector();

      // parse parens recursively, e.g. 
      //   "2^3* (4 + 5) + - 7" 
      // becomes:
      //   ("2^3*", <parsed "4+5">, "+-7")

      if (text.equals(""))
         throw new EvalException("Empty string");

      // Brackets are balanced first, so the paren scan below always finds a matching ')'.
      text = normalizeBrackets(text);
      text = stripSpaces(text);
      if (text.equals(""))
         throw new EvalException("Empty string");
      // Lower-casing makes names case-insensitive, e.g. "SIN(X)" parses like "sin(x)".
      String lowerText = text.toLowerCase();

      int len = lowerText.length();
      int i = 0;
      int leftparen;
      int rightparen;

      // Each top-level group is parsed recursively and becomes one Expression, while the text
      // between groups stays a String. "()" reaches the recursive call as "" and fails with "Empty
      // string".
      while ((leftparen = lowerText.indexOf("(", i)) != -1) {
         if (leftparen != i)
            subexprs.addElement(lowerText.substring(i, leftparen));
         int parenDepth = 1;
         rightparen = leftparen;
         for (int j = leftparen + 1; j < len; j++) {
            char ch = lowerText.charAt(j);
            if (ch == '(')
               parenDepth += 1;
            if (ch == ')')
               parenDepth -= 1;
            if (parenDepth == 0) {
               rightparen = j;
               break;
            }
         }
         i = rightparen + 1;
         subexprs.addElement(parse(
                                lowerText.substring(leftparen + 1, rightparen)));
      }

      if (i < lowerText.length()) {
         subexprs.addElement(lowerText.substring(i, len));
      }

      Enumeration e = subexprs.elements();

      // fnDecl holds Expressions and Integer operator codes. Codes 0 to 4 are binary operators and
      // 12 to 27 are unary ones; the stages below rely on the split at 10.
      Vector fnDecl = new Vector();
      while (e.hasMoreElements()) {
         Object obj = e.nextElement();
         if (obj instanceof Expression) {
            fnDecl.addElement(obj);
         }
         else if (obj instanceof String) {
            String str = (String) obj;
            while (!str.equals("")) {
               char ch = str.charAt(0);
               // A number may start with '.', so ".5" is read as 0.5.
               if ((ch >= '0' && ch <= '9') || (ch == '.')) {
                  // get a scalar as leading characters
                  int nibbleIndex = 1;
                  char mirror;
                  boolean saw_e = false;
                  // The run takes digits, '.', 'e', and a sign only right after an 'e', so
                  // "2e-3*x" yields "2e-3". An 'e' right after digits is always taken as part of
                  // the number, so "2e" or "2exp(x)" reaches parseDouble and is rejected; "2*e" is
                  // needed instead.
                  while (nibbleIndex != str.length() &&
                         (((mirror = str.charAt(nibbleIndex)) >= '0' 
                           && mirror <= '9') || mirror == '.' 
                          || mirror == 'e' 
                          || (saw_e && mirror == '+')
                          || (saw_e && mirror == '-'))) {
                             if (saw_e) saw_e = false;
                             if (mirror == 'e') { saw_e = true; }
                             nibbleIndex++;
                          }
                  String scalarStr;
                  // nibbleIndex is raised here and lowered by one below. If the run reached the
                  // end, it exceeds the length and the whole string is the number. For "2e-3*x",
                  // nibbleIndex goes 4 to 5, scalarStr is "2e-3" and str continues at "*x".
                  nibbleIndex += 1;
                  if (nibbleIndex > str.length())
                     scalarStr = str;
                  else
                     scalarStr = str.substring(0, nibbleIndex - 1);
                  Double scalarVal;
                  // A run such as "1.2.3" is consumed whole and then rejected here.
                  try {
                     scalarVal = new Double(Double.parseDouble(scalarStr));
                  } catch (NumberFormatException nfe) {
                     throw new EvalException("Expected a scalar: "
                                                 + scalarStr);
                  }
                  Expression scalar = new ConstantFunction(scalarVal.doubleValue());
                  fnDecl.addElement(scalar);
                  str = str.substring(nibbleIndex - 1);
                  continue;
               }
               else if (ch == '"') {
                  // The search starts at index 1, so q stays 0 only when no closing quote follows.
                  // The text between the quotes must parse as a double.
                  int q = 0;
                  for (int rightquote = 1; rightquote < str.length();
                       rightquote++) {
                     if (str.charAt(rightquote) == '"') {
                        q = rightquote; break;
                     }
                  }
                  if (q == 0) {
                     throw new EvalException("Quotes not balanced");
                  }
                  Double scalarVal;
                  try {
                     scalarVal = 
                        new Double(Double.parseDouble(str.substring(1, q)));
                  } catch (NumberFormatException nfe) {
                     throw new EvalException
                        ("Number not contained in quotes");
                  }
                  Expression scalar = new ConstantFunction(scalarVal.doubleValue());
                  fnDecl.addElement(scalar);
                  str = str.substring(q + 1);
                  continue;
               }
               else if (str.startsWith("x")) {
                  fnDecl.addElement(new IdentityExpr());
                  str = str.substring(1); 
                  continue;
               }
               else if (str.startsWith("+")) {
                  fnDecl.addElement(plus);
                  str = str.substring(1); 
                  continue;
               }
               else if (str.startsWith("-")) {
                  fnDecl.addElement(minus);
                  str = str.substring(1); 
                  continue;
               }
               else if (str.startsWith("*")) {
                  fnDecl.addElement(times);
                  str = str.substring(1); 
                  continue;
               }
               else if (str.startsWith("/")) {
                  fnDecl.addElement(divide);
                  str = str.substring(1); 
                  continue;
               }
               else if (str.startsWith("^")) {
                  fnDecl.addElement(power);
                  str = str.substring(1); 
                  continue;
               }
               else if (str.startsWith("pi")) {
                  fnDecl.addElement(new PiConstant()); 
                  str = str.substring(2);
                  continue;
               }
               else if (str.startsWith("exp")) {
                  // "exp" becomes the constant e followed by a power token, so "exp(x)" turns into
                  // e ^ x.
                  fnDecl.addElement(new ConstantE()); 
                  fnDecl.addElement(power);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("e")) {
                  fnDecl.addElement(new ConstantE());
                  str = str.substring(1);
                  continue;
               }
               else if (str.startsWith("tan")) {
                  fnDecl.addElement(tan);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("sin")) {
                  fnDecl.addElement(sin);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("cos")) {
                  fnDecl.addElement(cos);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("sec")) {
                  fnDecl.addElement(sec);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("csc")) {
                  fnDecl.addElement(csc);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("cot")) {
                  fnDecl.addElement(cot);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("sqrt")) {
                  fnDecl.addElement(sqrt);
                  str = str.substring(4);
                  continue;
               }
               else if (str.startsWith("ln")) {
                  fnDecl.addElement(ln);
                  str = str.substring(2);
                  continue;
               }
               else if (str.startsWith("atan")) {
                  fnDecl.addElement(atan);
                  str = str.substring(4);
                  continue;
               }
               else if (str.startsWith("arctan")) {
                  fnDecl.addElement(atan);
                  str = str.substring(6);
                  continue;
               }
               else if (str.startsWith("asin")) {
                  fnDecl.addElement(asin);
                  str = str.substring(4);
                  continue;
               }
               else if (str.startsWith("arcsin")) {
                  fnDecl.addElement(asin);
                  str = str.substring(6);
                  continue;
               }
               else if (str.startsWith("acos")) {
                  fnDecl.addElement(acos);
                  str = str.substring(4);
                  continue;
               }
               else if (str.startsWith("arccos")) {
                  fnDecl.addElement(acos);
                  str = str.substring(6);
                  continue;
               }
               else if (str.startsWith("abs")) {
                  fnDecl.addElement(abs);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("sgn")) {
                  fnDecl.addElement(sgn);
                  str = str.substring(3);
                  continue;
               }
               else if (str.startsWith("delta")) {
                  fnDecl.addElement(delta);
                  str = str.substring(5);
                  continue;
               }
               else if (str.startsWith("floor")) {
                  fnDecl.addElement(floor);
                  str = str.substring(5);
                  continue;
               }
               else if (str.startsWith("ceil")) {
                  fnDecl.addElement(ceil);
                  str = str.substring(4);
                  continue;
               }
               else throw new EvalException("Unknown expression: " + str);
            }
         }
         else
            throw new EvalException("Expected string: " + obj);
      }

      // Unary operators are applied before any binary one, so they bind tighter than '^': "sin
      // x^2" means (sin x)^2.
      boolean composed = true;
      // do every kind of unary operation
      while (composed) {
         composed = false;
         // After each replacement the scan restarts from the front. An operator applies only once
         // its right neighbour is already an Expression, so "sin cos x" first folds cos x, then
         // sin of that.
         for (int j = 0; j < fnDecl.size() - 1; j++) {
            Object left = fnDecl.elementAt(j);
            Object right = fnDecl.elementAt(j + 1);
            // all operations with code 10 or above are
            // unary operations
            if (left instanceof Integer &&
                ((Integer) left).intValue() >= 10 &&
                (right instanceof Expression)) {
               int code = ((Integer) left).intValue();
               Expression subExpr = (Expression) right;
               switch (code) {

               case 12 : fnDecl.setElementAt(new Tangent(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 13 : fnDecl.setElementAt(new SinFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 14 : fnDecl.setElementAt(new CosFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 15 : fnDecl.setElementAt(new SecantFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 16 : fnDecl.setElementAt(new CosecantFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 17 : fnDecl.setElementAt(new CotFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 18 : fnDecl.setElementAt(new SqrtFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 19 : fnDecl.setElementAt(new LnExpression(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 20 : fnDecl.setElementAt(new ArctanExpression(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 21 : fnDecl.setElementAt(new ArcSinFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 22 : fnDecl.setElementAt(new ArcCosine(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 23 : fnDecl.setElementAt(new AbsFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 24 : fnDecl.setElementAt(new SignFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 25 : fnDecl.setElementAt(new DeltaFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 26 : fnDecl.setElementAt(new FloorFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;
               case 27 : fnDecl.setElementAt(new CeilFunction(subExpr), j);
                  fnDecl.removeElementAt(j + 1); break;

               default : throw new EvalException("Unknown operator code: " + code);
               }
               composed = true;
               break;
            } 
         }
      }

      // A unary code still here had no Expression after it, e.g. "sin" at the end or "sin+x".
      // Binary codes below 10 pass through.
      e = fnDecl.elements();
      while (e.hasMoreElements()) {
         Object obj = e.nextElement();
         if (obj instanceof Expression) {
            continue;
         }
         else {
            if (!(obj instanceof Integer) ||
                ((Integer) obj).intValue() < 10)
               continue;
            else
               throw new EvalException("Could not properly compose functions.");
         }
      }

      // '^' is combined before the leading-minus check, so "-x^2" means -(x^2).
      if ((fnDecl = combineOperators(power.intValue(), power.intValue(), fnDecl)).elementAt(0) 
          instanceof Integer) {
         // Only a minus may open a group, and only before an Expression; "+x" or "*x" is rejected.
         // A minus elsewhere is not a sign: "2*-x" fails in combineOperators, while "2*(-x)" works
         // because the inner group has its own leading minus.
         if (fnDecl.size() > 1 && (fnDecl.elementAt(1) instanceof Expression) 
             && ((Integer) (fnDecl.elementAt(0))).intValue() == 
             minus.intValue()) {
            fnDecl.setElementAt(
                                times(new MinusOneFunction(), 
                                      (Expression) fnDecl.elementAt(1)), 0);
            fnDecl.removeElementAt(1);
         }
         else
            throw new EvalException("Minus sign not followed by function");
      }

      // '*' and '/' are combined before '+' and '-'. Exactly one Expression must then remain, so a
      // trailing or doubled operator ends up here.
      if ((fnDecl = combineOperators(plus.intValue(), minus.intValue(),  
                                     combineOperators(times.intValue(), divide.intValue(), fnDecl))).
          size() == 1 && (fnDecl.elementAt(0) instanceof Expression)) {
         return (Expression) (fnDecl.elementAt(0));
      }
      else
         throw new EvalException("Could not combine binary operators.");
   }   

   /**
    * Reduces every operator whose code lies in [loOperator, hiOperator], relying on plus/minus
    * being 0 and 1, times/divide 2 and 3, and power 4. After each reduction the scan restarts at j
    * = 1, so the leftmost match goes first and equal operators associate left. For example,
    * "8/2*2" is (8/2)*2 = 8 and "2^3^2" is (2^3)^2 = 64.
    */
   private static Vector
      combineOperators(int loOperator, int hiOperator, Vector fnDecl) 
      throws EvalException 
   { 
      boolean composed = true;
      while (composed) {
         composed = false;
         // j stays within 1 to size - 2, so both neighbours exist. An operator at either end is
         // never reduced here and is caught by the caller's size check.
         for (int j = 1; j < fnDecl.size() - 1; j++) {
            Object elem = fnDecl.elementAt(j);
            if ((elem instanceof Integer) &&
                ((Integer) elem).intValue() >= loOperator &&
                ((Integer) elem).intValue() <= hiOperator) {
               Object left = fnDecl.elementAt(j - 1);
               Object right = fnDecl.elementAt(j + 1);
               // An operator in range next to another operator, e.g. "2*+3", is an error, not a
               // sign.
               if ((left instanceof Expression) &&
                   (right instanceof Expression)) {
                  switch (((Integer) elem).intValue()) {
                     // plus
                  case 0 :
                     fnDecl.setElementAt(add((Expression) left, 
                                             (Expression) right), j - 1);
                     fnDecl = removePair(j, fnDecl); 
                     composed = true;
                     break;
               
                     // subtract
                  case 1 :
                     fnDecl.setElementAt(subtract((Expression) left, 
                                                  (Expression) right), 
                                         j - 1);
                     fnDecl = removePair(j, fnDecl); 
                     composed = true;
                     break;
		       
                     // multiply
                  case 2 :
                     fnDecl.setElementAt(times((Expression) left, 
                                               (Expression) right), 
                                         j - 1);
                     fnDecl = removePair(j, fnDecl); 
                     composed = true;
                     break;

                     // divide
                  case 3 :
                     fnDecl.setElementAt(divide((Expression) left, 
                                                (Expression) right), 
                                         j - 1); 
                     fnDecl = removePair(j, fnDecl); 
                     composed = true;
                     break;

                     // power
                  case 4 : 
                     fnDecl.setElementAt(power((Expression) left, 
                                               (Expression) right), 
                                         j - 1);
                     fnDecl = removePair(j, fnDecl); 
                     composed = true;
                     break;
                  } 
                  // Leaves the for loop because indices have shifted; the while loop restarts the
                  // scan.
                  break;
               } 
               else
                  throw new EvalException("Missing binary operator? +, -, /, *, ^");
            }
         }
      } 
      return fnDecl;
   }

   /**
    * Removes the operator at j and its right operand, leaving the combined result at j - 1. j + 1
    * must go first: removing j first would shift the operand down and delete the wrong element.
    */
   private static Vector removePair(int j, Vector fnDecl) {
      fnDecl.removeElementAt(j + 1); 
      fnDecl.removeElementAt(j); 
      return fnDecl;
   }

   /* internal routines for basic operations */
   static Expression power(Expression left, Expression right) {
      // we don't need ( y ^ 0 ) or ( y ^ 1 )
      // if we already know what the function evaluates to,
      // then make it a ConstantFunction

      if (right.constant) {
         // Only when right.constant is set is its value at 0.0 used for shortcuts. Exponent 0
         // gives constant 1, exponent 1 returns left unchanged, and a ConstantFunction base is
         // folded into one constant.
         if (right.evaluate(0.0) == 0.0) {
            return new ConstantFunction(1.0);
         }
         else if (right.evaluate(0.0) == 1.0) {
            return left;
         }
         if (left instanceof ConstantFunction) {
            return new ConstantFunction(MathUtil.pow(left.evaluate(0.0), 
                                              right.evaluate(0.0)));
         }
      }
     
      // (x ^ y) ^ z collapses to x ^ (y * z)
      if (left instanceof PowerFunction) {
         // Keeps one PowerFunction level, e.g. (x^2)^3 becomes x^(2*3).
         return power(
            ((BinaryExpression) left).left, 
            times(((BinaryExpression) left).right, right));
      }
      else 
         return new PowerFunction(left, right);
   }

   /**
    * When right.constant holds, a value of 1 returns left, and a value of 0 fails at parse time
    * with "Division by zero". Two ConstantFunctions fold into one.
    */
   static Expression divide(Expression left, Expression right) 
      throws EvalException 
   {

      // we don't need x / ConstantFunction(1) 
      //    (ConstantFunction(1) the multiplicative identity)
      // or x / ConstantFunction(0) 
      // if we already know what the function evaluates to, then make it a 
      // ConstantFunction
      if (right.constant) {
         if (right.evaluate(0.0) == 1.0) {
            return left;
         }
         else if (right.evaluate(0.0) == 0.0) {
            throw new EvalException("Division by zero");
         }
         if (right instanceof ConstantFunction &&
             left instanceof ConstantFunction) {
            return new ConstantFunction(left.evaluate(0.0) 
                                        / right.evaluate(0.0));
         }
      }
      // A left side with constant set and value 0 gives constant 0 without building a quotient.
      if (left.constant && left.evaluate(0.0) == 0.0) {
         return new ConstantFunction(0.0);
      }
      if (left.constant) {
         // Any other such left side becomes left * right^-1, built through times and power rather
         // than QuotientExpression.
         return times(left, power(right, new ConstantFunction(-1.0)));
      }
      return new QuotientExpression(left, right);
   }

   /**
    * A factor of 1 is dropped and a factor of 0 yields constant 0. Each is tested only on a side
    * whose constant is set, right side first, and two ConstantFunctions fold only under
    * right.constant.
    */
   static Expression times(Expression left, Expression right) {
      // if we know the result of evaluating a constant, construct
      // a ConstantFunction

      if (right.constant) {
         if (right.evaluate(0.0) == 1.0) {
            return left;
         }
         else if (right.evaluate(0.0) == 0.0) {
            return new ConstantFunction(0.0);
         }
         else if (right instanceof ConstantFunction &&
                  left instanceof ConstantFunction) {
            return new ConstantFunction(right.evaluate(0.0)
                                        * left.evaluate(0.0));
         }
      }
      if (left.constant) {
         if (left.evaluate(0.0) == 1.0) {
            return right;
         }
         else if (left.evaluate(0.0) == 0.0) {
            return new ConstantFunction(0.0);
         }
      }
      return new ProductExpr(left, right);
   }

   /**
    * Subtracting 0 returns left, and two ConstantFunctions fold into one, both only when
    * right.constant holds.
    */
   static Expression subtract(Expression left, Expression right) {
      if (right.constant) {
         if (right.evaluate(0.0) == 0.0) {
            return left;
         }
         if (right instanceof ConstantFunction && 
             left instanceof ConstantFunction) {
            return new ConstantFunction(left.evaluate(0.0) 
                                        - right.evaluate(0.0));
         }
      }
      // 0 - y becomes -1 * y as a ProductExpr, the form add and subtract recognise by its negative
      // constant left factor.
      if (left.constant && left.evaluate(0.0) == 0.0) {
         return new ProductExpr(new ConstantFunction(-1.0), right);
      }

      // x - (y + z) goes to (x - y) - z
      if (right instanceof SumExpression) {
         Expression l = ((BinaryExpression) right).left;
         Expression m = ((BinaryExpression) right).right;
         return subtract(new DifferenceExpression(left, l), m); 
      }
      // x - (y - z) goes to (x - y) + z
      else if (right instanceof DifferenceExpression) {
         Expression l = ((BinaryExpression) right).left;
         Expression m = ((BinaryExpression) right).right;
         return add(new DifferenceExpression(left, l), m);
      }

      // x - (-c) * y goes to x + c * y
      else if (right instanceof ProductExpr) {
         Expression p = ((BinaryExpression) right).left;
         Expression q = ((BinaryExpression) right).right;
         // Only a negative ConstantFunction coefficient is flipped, e.g. x - (-3)*y becomes x +
         // 3*y. The new coefficient is positive, so add does not hand it straight back.
         if (p instanceof ConstantFunction && p.evaluate(0.0) < 0.0) {
            return add(left, times(new ConstantFunction(-p.evaluate(0.0)), q));
         }
         else
            return new DifferenceExpression(left, right);
      }
      else
         return new DifferenceExpression(left, right);
   }

   /**
    * Adding 0 on either side returns the other operand. Two ConstantFunctions fold only when
    * right.constant holds.
    */
   static Expression add(Expression left, Expression right) {
      if (right.constant) {
         if (right.evaluate(0.0) == 0.0)
            return left;
         if (right instanceof ConstantFunction &&
             left instanceof ConstantFunction) {
            return new ConstantFunction(left.evaluate(0.0)
                                        + right.evaluate(0.0));
         }
      }
      if (left.constant) {
         if (left.evaluate(0.0) == 0.0)
            return right;
      }

      // x + (-c) * y goes to x - c * y
      if (right instanceof ProductExpr) {
         Expression p = ((BinaryExpression) right).left;
         Expression q = ((BinaryExpression) right).right;
         // Mirror of subtract: x + (-3)*y becomes x - 3*y. The flipped coefficient is positive, so
         // the two methods cannot keep calling each other.
         if (p instanceof ConstantFunction && p.evaluate(0.0) < 0.0) {
            return subtract(left, times(new ConstantFunction(-p.evaluate(0.0)), q));
         }
         else
            return new SumExpression(left, right);
      }
      else
         return new SumExpression(left, right);
   }
 
}
