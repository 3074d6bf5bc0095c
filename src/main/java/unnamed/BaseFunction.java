package unnamed;

/**
 * Subclasses supply evaluation, name and the next forcing function of the list; prepare and
 * reset are no-op hooks.
 */
abstract class BaseFunction {
    abstract double evaluate(double data, double[] params);

    abstract String getName();

    abstract BaseFunction next();

    BaseFunction(OdeSolverCanvas parent) {
    }

    void prepare() {
    }

    void reset() {
    }

    abstract String[] getVariableNames();
}
