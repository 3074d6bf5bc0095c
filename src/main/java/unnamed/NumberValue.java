/*
 * Leaf node of an expression tree that holds one double. It is built from a number or parsed from
 * text, and isParsable offers the same parse as a check.
 */
package unnamed;

  /**
   * Node holding a numeric value.
   */
public final class NumberValue extends Node
{
 private double value;
 
 /**
  * value of NumberValue
  */
 {
  // This initializer runs before either constructor body, so value is 0 until the constructor
  // assigns it.
  this.value = 0; 
 }
  
 //------------------------------------------------
 // CONSTRUCT w/double
 //------------------------------------------------
 public NumberValue(double value) 
 {
  this.value = value;
 }
 
 //------------------------------------------------
 // CONSTRUCT w/str value
 //------------------------------------------------
 public NumberValue(String value) throws TokenException 
 {
  try 
  {
   // Double.valueOf accepts forms such as ' 2.5 ', '1e3' and 'NaN'; a format failure becomes a
   // TokenException that names the text.
   this.value = Double.valueOf(value).doubleValue();
  }
  catch (NumberFormatException nfe) 
  {
   throw new TokenException ("Invalid numeric format: " + value);
  }
 }

 /**
  * Attempts the same parse as the string constructor and reports whether it raised
  * NumberFormatException, discarding the parsed value.
  */
 public static boolean isParsable(String input)
 {
  boolean parsable = true;
  
  try 
  {
   Double.valueOf(input).doubleValue();
  }
  catch (NumberFormatException nfe) 
  {
   parsable = false;
  }

  return parsable;
 }
 
 //------------------------------------------------
 // getValue()
 //------------------------------------------------
 public final double getValue()
 {
  return this.value;
 }

 //------------------------------------------------
 // toString()
 //------------------------------------------------
 public final String toString() { return String.valueOf(this.value); }

 //------------------------------------------------
 // isValue()
 //------------------------------------------------
 public final boolean isValue() { return true; }
}
