package unnamed;

/**
 * Thrown when an expression cannot be parsed, differentiated or expanded.
 */
public class EvalException extends Exception {
   public EvalException(String message) {
      super(message);
   }
}
