package unnamed;

/**
 * Subclasses override the defaults below as needed.
 */
abstract class SeriesBase
{
  private final OdeSolverCanvas outer;


  /**
   * @param outer
   */
  SeriesBase(OdeSolverCanvas outer)
  {
    this.outer = outer;
  }


  abstract int getOrder();


  abstract String getSymbol();


  abstract String[] getParameterNames();


  /**
   * Returns a new SeriesBase.
   * @return
   */
  abstract SeriesBase next();


  /**
   * Does nothing by default.
   */
  void refresh()
  {
  }


  /**
   * Does nothing by default.
   */
  void prepare()
  {
  }


  /**
   * Does nothing by default.
   */
  void initialize()
  {
  }


  double evaluate(double x)
  { 
    return 0.0;
  }


  double evaluate(double d1, double[] d2, double d3)
  {
    return 0.0;
  }


  double getCoefficient()
  {
    return 1;
  }


  String getFormula()
  {
    return "";
  }


  double getRange()
  {
    return 100;
  }


  /**
   * Returns the lower bound: zero for an Euler-type equation,
   * otherwise half the range below zero.
   *
   * @return
   */
  final double getOffset()
  {
    // The range is [0, range] for Euler equations. Otherwise it is centred, e.g. a range of 100
    // gives an offset of -50.
    return
      outer.equation.isSingular()? 
      0 : 
      -getRange() / 2;
  }


  boolean isSymmetric()
  {
    return true;
  }


  boolean isSingular()
  {
    return false;
  }


  String drawAnalytical()
  {
    return "";
  }
}
