package unnamed;

/**
 * UnaryFunction is a simple operator such as sin, cos, tan which
 * takes a single operand and returns a <code>NumberValue</code>.
 * UnaryFunction extends <code>Operator</code>.
 */
public final class UnaryFunction extends Operator{
    /**
     * The two arrays are parallel: arities[i] belongs to functionNames[i]. "-" has arity 3 and
     * every other name 6. A name added without an arity at the same index makes getPrecedence throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String [] functionNames = { "-", "copyright","sin","cos","tan","asin","acos","atan","exp","ln","log","abs","sqr","sqrt","fact","round","degrees","radians" };
    private static int[] arities = {3, 6, 6, 6, 6, 6, 6, 6, 6, 6,6,6,6,6,6,6,6,6};    
    
    /** Creates a new UnaryFunction
     * @param s the symbol for the operator
     */
    public UnaryFunction( String s )  throws TokenException {
          // Names match regardless of case, and the caller's spelling is kept as the symbol.
          if ( indexOfFunction( s ) >= 0) {
            symbol = s;
          } else {
        throw new TokenException( "invalid operator: "+s );
      }
    }
    public NumberValue evaluate( double d ){
    // Only "-" is compared with equals; every other name ignores case.
    if( symbol.equals( "-" ))
        return new NumberValue( -d );

    if( symbol.equalsIgnoreCase( "sin" ))
        return new NumberValue( Math.sin( d ));

    if( symbol.equalsIgnoreCase( "cos" ))
        return new NumberValue( Math.cos( d ));
        
    if( symbol.equalsIgnoreCase( "tan" ))
        return new NumberValue( Math.tan( d ));

    if( symbol.equalsIgnoreCase( "asin" ))
        return new NumberValue( MathUtil.asin( d ));

    if( symbol.equalsIgnoreCase( "acos" ))
        return new NumberValue( MathUtil.acos( d ));

    if( symbol.equalsIgnoreCase( "atan" ))
        return new NumberValue( MathUtil.atan( d ));
    
    if( symbol.equalsIgnoreCase( "exp" ))
        return new NumberValue( MathUtil.exp( d ));

    if( symbol.equalsIgnoreCase( "ln" ))
        return new NumberValue( MathUtil.ln( d ));

    // Base-10 logarithm via ln(d)/ln(10), so log 1000 gives 3.
    if( symbol.equalsIgnoreCase( "log" ))
        return new NumberValue( (double)(MathUtil.ln( d ) / MathUtil.ln( 10.0 )));

    if( symbol.equalsIgnoreCase( "abs" ))
        return new NumberValue( Math.abs( d ));

    if( symbol.equalsIgnoreCase( "sqr" ))
        return new NumberValue( d*d );

    if( symbol.equalsIgnoreCase( "sqrt" ))
        return new NumberValue( Math.sqrt( d ));
    
    // The product runs over integers up to d, so fact 4.7 gives 24 and fact 0 gives 1. Any d below
    // 0 gives 0.
    if( symbol.equalsIgnoreCase( "fact" ))
        return new NumberValue(factorial( d ));

    if( symbol.equalsIgnoreCase( "round" ))
        return new NumberValue(MathUtil.roundToLong( d ));
        
    if( symbol.equalsIgnoreCase( "degrees" ))
        return new NumberValue(d * (180/Math.PI));     
        
    if( symbol.equalsIgnoreCase( "radians" ))
        return new NumberValue(d * Math.PI / 180.0);
                
    // Prints a notice to standard output and evaluates to 0.
    if( symbol.equalsIgnoreCase( "copyright" )){
        System.out.println( "\nParser (c) Alex Example. All Rights Reserved" );
        System.out.println();
        System.out.println( "Free ONLY for noncommercial, educational purposes. For all other uses" );
        System.out.println( "you MUST obtain a license. Contact [licensing@mail.example] for details.\n" );
        return new NumberValue(0.0);
    }
    
    // Every name in functionNames has a branch above, so an instance built by the constructor does
    // not reach this line.
    return  null;
    }

    /**
     * symbol was validated in the constructor, so the case-insensitive lookup finds a valid index.
     */
    public int getPrecedence(){
        return arities[indexOfFunction(symbol)];
    }

    

    public String toString(){
        return "Unitary: "+super.toString();
    }
  /** returns true if the given String is a supported function.
     * @param operator the symbol for the operator to check
     * @return true if the symbol represents a supported function
     */
    public static boolean isFunction( String operator ){
    if( indexOfFunction( operator ) >= 0)
      return true;
    else
      return false;
    }
  /**
   * Returns the factorial for a given number.
   * @param d the input number
   * @return the factorial of the input number, 0 if it is less than 0
   */
    private static double factorial( double d){
        if( d >= 0 ){
            double temp = 1;
            for( int i = 1; i <= d; i++ ){
                temp *= i;
            }
            return temp;
        }
        return 0;
    }

       /**
     * this method returns the index of the given function in the "functionNames"
     * arrays or -1 if it does not exist.
     * @param f The function name
     * @return <code>int</code> the index in the arrays
     */
    private static int indexOfFunction( String f ){
    for( int i=0; i < functionNames.length; i++ )
      if( functionNames[ i ].equalsIgnoreCase( f ))
        return i;
    return -1;
  }
}
