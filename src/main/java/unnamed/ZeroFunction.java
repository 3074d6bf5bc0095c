/*
 * A ConstantFunction whose value is fixed at 0.0.
 */
package unnamed;

final class ZeroFunction extends ConstantFunction
{
  ZeroFunction()
  {
    super(0.0);
  }
}
