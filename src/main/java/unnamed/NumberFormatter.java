/*
 * Rounds a number to four significant digits and returns it as text, keeping four significant
 * digits even when they end in zeros. The magnitude is scaled by powers of ten into the range
 * around 1000 to 10000, rounded to a whole number and scaled back. It is then printed through a
 * float string, cut or padded to four significant digits, and the exponent and sign are put back.
 */
package unnamed;

public final class NumberFormatter {

  public static String format(double amount, int digits, int decimals) {
    boolean isNegative = amount < 0;
    if (isNegative) amount = -amount;
    boolean preserveSign = true;
    int precision = 4;
    double rounded = amount;
    if (rounded != 0.0) {
        int sign = +1;
        if (rounded < 0.0) { sign = -1; rounded = -rounded; }
        if (preserveSign && precision > 0) {                
            double megaValue = MathUtil.pow(10.0, (double) precision-1);                 
            // Values above 10000 are divided by ten until they are at most 10000, rounded, and
            // multiplied back. Example: 123456 becomes 1234.56 after two steps, rounds to 1235,
            // and is restored to 123500.
            if (rounded > (megaValue * 10.0)) {                      
                
                double mult = megaValue * 10.0;    
                long dw = 0; int period = 0; 
                while (rounded > mult && !Double.isInfinite(rounded)) {rounded = 0.1 * rounded; ++period;}                              
                if (rounded < 9223372036854775807.0) {                      
                        dw = MathUtil.roundToLong(rounded);                    
                        rounded = dw;
                        int i = 0;                                             
                        while (i < period) {
                            rounded *= 10.0;
                            ++i;
                        }
                }        
                else {                    
                  int i = 0;
                  while (i < period) { rounded *= 10.0; ++i; }
                }        
            }
            else {          // else of not exceeding megaValue          
                int period = 0; 
                // Smaller values are multiplied up to at least 1000, rounded, and divided back.
                // Example: 0.012345 takes five steps to 1234.5, rounds to 1235 (or 1234, depending
                // on roundToLong), and returns to about 0.01235.
                while (rounded < megaValue) { rounded *= 10.0; ++period; }                
                if (rounded < 9223372036854775807.0) 
                        rounded = (double)(MathUtil.roundToLong(rounded));                 
                int i = 0; 
                while (i < period) { rounded = 0.1 * rounded; ++i; } 
            }        
      }
      else if (precision > 0) {                 
            int period = 0;  long dw = 0;
            while (period < precision) {rounded /= 10.0;  ++period; }
            if (rounded < 9223372036854775807.0) {                    
                    dw = MathUtil.roundToLong(rounded);                    
                    period = 0;                                 
                    while (period < precision) { dw *= (long)10; ++period; }
                    rounded = dw;  
            }        
            else { int period2 = 0;  while (period2 < precision) { rounded *= 10.0; ++period2; }  }
      }
      else if (precision < 0) { 
            int period = 0;                 
            while (period < -precision) { rounded *= 10.0; ++period;}
            if (rounded < 9223372036854775807.0)
                    rounded = (double)(MathUtil.roundToLong(rounded));
            period = 0;                
            while (period < -precision) {rounded /= 10.0; ++period; }
      }
      else if (precision == 0 && rounded < 9223372036854775807.0) 
            rounded = (double)(MathUtil.roundToLong(rounded));
        
    rounded = sign * rounded;        
    
  }
  // Zero returns early, so the digit loop below always meets a nonzero digit.
  if (rounded == 0.0) return "0";
  
  String roundedAmount = "" + (float) rounded; String decimalValue=""; String formattedValue;
  // A float string uses E notation for very large or small magnitudes. The exponent part is split
  // off here and appended unchanged at the end.
  int pos=roundedAmount.indexOf("E");
  String exp="";
  if (pos > 0) {
        exp=roundedAmount.substring(pos);
        roundedAmount=roundedAmount.substring(0,pos);
  }                
  // Appending a dot when none is present guarantees that dot is a valid index for the loop below.
  if ((pos = roundedAmount.indexOf('.')) < 0) roundedAmount+=".";
  int dot = roundedAmount.indexOf('.');   
  int length = roundedAmount.length();  
  boolean spotted = false;
  int significant = 0;
  
  int j=0;
  // Leading zeros are copied but not counted. After the fourth significant digit, digits left of
  // the dot become '0' and everything from the dot on is dropped. Example: "123500.0" gives
  // "123500".
  while (j < length) {
        char c=roundedAmount.charAt(j);
       
      
        if (significant < 4) {
            if (Character.isDigit(c)) {
                if (c != '0') spotted = true;                
                if (spotted && Character.isDigit(c)) ++significant;
            } 
            formattedValue = String.valueOf(c);
            decimalValue += formattedValue;
        }
        else if (j < dot) { formattedValue = String.valueOf('0');  decimalValue += formattedValue;}                
        j++;
  }
  // Short results are padded with zeros. Example: 0.5 prints as "0.5" and becomes "0.500".
  while (significant < 4) {
      ++significant; formattedValue = String.valueOf('0'); decimalValue += formattedValue;
  }  
  // A trailing dot marks a final zero as significant. Example: 1230 prints as "1230.0", is cut to
  // "1230", and becomes "1230.".
  if (decimalValue.indexOf(".") < 0 && decimalValue.length() == 4 && decimalValue.charAt(decimalValue.length()-1) == '0')
      decimalValue+=".";
  
  String prefix = "";
  if (isNegative) prefix = "-";     
 
  return prefix+decimalValue+exp;
  }

}
