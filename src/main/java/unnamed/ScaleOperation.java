/*
 * Multiplies its input by the parameter h, which is held in coefficientsB[0], and then hands over
 * to a CopyOperation as the next stage. reset parses h from a screen line, and prepare caches it
 * for evaluate.
 */
package unnamed;

final class ScaleOperation extends BaseFunction
{
  private double scale;
  private final OdeSolverCanvas state;

  ScaleOperation(OdeSolverCanvas state) {
    super(state);
    this.state = state;

  }

  /**
   * prepare must run before evaluate; otherwise scale is still 0.0 and every product is 0.
   */
  final void prepare() {
    final Parameter param = state.coefficientsB[0];
    scale = param.value;
  }

  final double evaluate(double x, double[] values) {
    if(SeldeNor.SharedData.inverse) return x;
    else return scale * x;
  }

  final BaseFunction next() {
    return new CopyOperation(state);
  }

  final String getName() {
    return "hx";
  }

  final void reset() {
    final Parameter tempPara = state.coefficientsB[0];

        tempPara.setState("h", Double.parseDouble((state.screen.readLine(state.equation.getParameterNames().length+1))),0);



  }

  final String[] getVariableNames() {
    return new String[]{"h"};

  }
}
