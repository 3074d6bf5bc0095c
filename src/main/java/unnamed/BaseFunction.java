package unnamed;

/**
 * Subclasses supply evaluation, name and derivative; prepare and reset are no-op hooks.
 */
abstract class BaseFunction {
    abstract double evaluate(double data, double[] params);

    abstract String getName();

    abstract BaseFunction differentiate();

    BaseFunction(OdeSolverCanvas parent) {
    }

    void prepare() {
    }

    void reset() {
    }

    abstract String[] getVariableNames();
}
