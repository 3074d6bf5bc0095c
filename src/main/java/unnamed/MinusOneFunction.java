package unnamed;

/**
 * MinusOneFunction - The constant -1.
 */
final class MinusOneFunction extends ConstantFunction
{
    MinusOneFunction()
    {
        // Through ConstantFunction it sets the constant flag and has a zero derivative.
        super(-1.0);
    }
}
