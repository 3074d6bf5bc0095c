/*
 * Rewrites a three-part if call in an expression into arithmetic, and replaces substrings.
 */
package unnamed;

public final class FuzzyIfParser {
  
  public static String fuzzyIfExpression(String expres, int start, int end) throws TokenException {
    String fuzzy = expres.substring(start+2, end+1);   
    fuzzy = fuzzy.substring(1, fuzzy.length()-1);
    TokenEnumerator tok = new TokenEnumerator(fuzzy, ",");
    if (tok.countTokens() == 3) {
      String token[] = new String[3];
      for (int i = 0; i < token.length; i++) token[i] = tok.nextToken(); 
      // Blends the parts as c*a + (1-c)*b; the unmatched parenthesis is closed by the character at
      // end. For "if(c,a,b)" with start 0 and end 8, the result is "((c)*(a) + (1-(c))*(b))".
      String result = "((" + token[0] + ")*(" + token[1] + ")" + " + (1-(" + token[0] + "))*(" + token[2] + ")";
      return expres.substring(0, start) + result + expres.substring(end);
    } else throw new TokenException("Invalid if statement: must contain three parts");
  }

  /**
   * Each pass searches again from the start of the rewritten string.
   */
  public static String replaceAll(String expres, String abc, String replace) {
   int p = expres.indexOf(abc);
   while (p >= 0) {
    expres = expres.substring(0, p) + replace + expres.substring(p+abc.length());
    p = expres.indexOf(abc);
   }
   return expres;
  }
}
