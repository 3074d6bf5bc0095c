/*
 * Binary operator token: its symbol is checked against the symbols string, and its precedence
 * comes from a table at the same index. apply evaluates the operator on two numbers. Comparison
 * and logic operators return 1.0 for true and 0.0 for false, so their results can feed further
 * arithmetic. Parentheses are accepted as symbols but have no arithmetic case.
 */
package unnamed;

public final class BinaryOperator extends Operator
{
 /**
  * Each character's position here is also its index into precedence, so both must stay in step
  * when a symbol is added.
  */
 public static String symbols = "+-/*%^()<>=@$#&|";
 /**
  * Precedence by symbol index: '^' is 5, '/', '*' and '%' are 2, '(' is 0, ')' is 9, and the rest
  * are 1. For example, '*' sits at index 3 and gets 2.
  */
 private static int [] precedence = new int[] { 1, 1, 2, 2, 2, 5, 0, 9, 1, 1, 1, 1, 1, 1, 1, 1 };
 
 //------------------------------------------------
 // CONSTRUCT
 //------------------------------------------------
 public BinaryOperator(String op) throws TokenException 
 {
  // The text is accepted when indexOf finds it in symbols; otherwise a TokenException names it.
  if (symbols.indexOf(op) >= 0)
   this.symbol = op;
  else
   throw new TokenException ("invalid operator: " + op);
 }

 /**
  * q is the left operand and p the right, as the ordered cases show: for '-' with q = 5 and p = 2
  * the result is 3, and '^' raises q to the power p. '@' means <=, '$' means >= and '#' means !=.
  */
 public final NumberValue apply(double p, double q)
 {
  // '&' is true only when both values are exactly 1.0, while '|' is false only when neither is
  // exactly 1.0, so 2.0 | 0.0 gives 0.0. A symbol with no case, such as a parenthesis, yields
  // null.
  if (this.symbol.equals("+"))
   return new NumberValue(p + q);
  else 
   if (this.symbol.equals("-"))
    return new NumberValue(q - p);
   else 
    if (this.symbol.equals("*"))
     return new NumberValue(p * q);
    else 
     if (this.symbol.equals("/"))
      return new NumberValue(q / p);
     else 
      if (this.symbol.equals("%"))
       return new NumberValue(q % p);
      else 
       if (this.symbol.equals("^"))
        return new NumberValue(MathUtil.pow(q, p));
       else 
        if (this.symbol.equals("<"))
         if (q <  p)
          return  new NumberValue(1.0);
         else
          return  new NumberValue(0.0);
        else 
         if (this.symbol.equals("@"))
          if (q <= p)
           return new NumberValue(1.0);
          else
           return new NumberValue(0.0);
         else 
          if (this.symbol.equals(">"))
           if (q >  p)
            return new NumberValue(1.0);
           else
            return  new NumberValue(0.0);
          else 
           if (this.symbol.equals("$"))
            if (q >=  p)
             return new NumberValue(1.0);
            else
             return  new NumberValue(0.0);
           else 
            if (this.symbol.equals("="))
             if (q ==  p)
              return new NumberValue(1.0);
             else
              return  new NumberValue(0.0);

            else 
             if (this.symbol.equals("#"))
              if (q !=  p)
               return new NumberValue(1.0);
              else
               return  new NumberValue(0.0);
             else 
              if (this.symbol.equals("&"))
               if (q ==  1.0 && p == 1.0)
                return new NumberValue(1.0);
               else
                return  new NumberValue(0.0);
              else 
               if (this.symbol.equals("|"))
                if (q !=  1.0 && p != 1.0)
                 return  new NumberValue(0.0);
                else
                 return new NumberValue(1.0);
               else
                return null; // shouldn't get here
 }

 /**
  * Looks the symbol up in symbols and reads precedence at that index; a symbol accepted by the
  * constructor is always found.
  */
 public final int getPrecedence() 
 {
  return BinaryOperator.precedence[BinaryOperator.symbols.indexOf(this.symbol)];

 }

 /**
  * Applies the same test as the constructor, so a true result means construction will not throw.
  */
 public static boolean isOperator (String op)
 {
  if (BinaryOperator.symbols.indexOf(op) >= 0)
   return true;
  else
   return false;
 }
 
 public final String toString() 
 {
  return "Binary: " + super.toString();
 }
}
