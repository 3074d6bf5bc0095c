package unnamed;

import java.util.Hashtable;

public abstract class Expression {
	public boolean constant = false;

	public abstract double evaluate(double a);
	public abstract String toString();
	// False when the function jumped between its last two evaluations (sgn, ceil, floor, delta).
	public abstract boolean isContinuous();
	public abstract Expression differentiate() throws EvalException;
	public abstract Polynomial taylorTerm(double a, int order) throws EvalException;
	public abstract Expression simplify() throws EvalException;
	public abstract WeightedSum toCoefficients();

	// Convenience function to return coefficients as a Hashtable.
	public Hashtable getCoefficientTable() throws EvalException {
		// Each part is divided by its weight. The table holds one entry, keyed by the text of the
		// third part.
		Hashtable result = new Hashtable();
		WeightedSum  s = toCoefficients();
		WeightedSum w = new WeightedSum(
		    ExpressionParser.divide(s.first,  s.firstWeight),
		    ExpressionParser.divide(s.second, s.secondWeight),
		    ExpressionParser.divide(s.third,  s.thirdWeight)
		);
		result.put( w.third.toString(), w );
		return result;
	}

	public Hashtable getVariables() {
		Hashtable result = new Hashtable();
		// By default an expression is its own only variable, keyed by its text, so equal text
		// gives one entry.
		result.put( toString(), this );
		return result;
	}

}
