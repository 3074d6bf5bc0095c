/*
 * Represents the product of two sub-expressions. It evaluates the product, prints it,
 * differentiates it with the product rule and expands it as a Taylor polynomial. simplify and
 * toCoefficients use ExpressionParser and MapMerger to rebuild the product in weighted-sum form.
 */
package unnamed;

import java.util.Hashtable;

final class ProductExpr extends BinaryOperation {
	ProductExpr(Expression u, Expression v) { super(u,v); }

	public final String toString() {
		// Each operand is bracketed only when needed, so "x+1" times "y" prints as "(x+1)*y".
		return parenthesizeSum(left.toString()) + "*" + parenthesizeSum(right.toString());
	}

// return expression s, bracketed if it contains plus or minus at top level (not inside brackets)
	public static String parenthesizeSum(String s) {

		int len = s.length();
		int depth = 0;
		for (int i=0; i<len; i++) {
			char ch;
			// depth counts open brackets, so a sign only counts at depth 0. "x*(y-1)" is returned
			// as it is, while "x-1" and "-x" are wrapped.
			if ((ch = s.charAt(i)) == '(') depth++;
			if (ch == ')') depth--;
			if ((depth == 0) && (ch == '+' || ch == '-')) return "(" + s + ")";
		}
		return s;
	}

	public final double evaluate(double a) {
		return left.evaluate(a) * right.evaluate(a);
	}

	public final Expression simplify() throws EvalException {
		// Both factors are simplified before they are multiplied, and the product is normalised by
		// passing it through coefficient form.
		return ExpressionParser.times( left.simplify() , right.simplify()).toCoefficients().toExpression();
	}

	public final Expression differentiate() throws EvalException {
		// Product rule: (uv)' = u'v + uv'.
		return ExpressionParser.add(ExpressionParser.times(left.differentiate(), right), ExpressionParser.times(left, right.differentiate()));
	}

	public final Polynomial taylorTerm(double a, int order) throws EvalException {
		if (SeldeNor.SharedData.altFormulas) return null;
		// Multiplies the Taylor polynomials of both factors, taken at the same point and order.
		return left.taylorTerm(a, order).multiply(right.taylorTerm(a, order));
	}

	// outer term is product, so the coefficients of both factors are merged into weights.
	public final WeightedSum toCoefficients() {
		WeightedSum l = left.toCoefficients();
		WeightedSum r = right.toCoefficients();
		// The variable tables of both factors' second terms and their weights are merged.
		// mergeSplit then returns two tables, which are summed into the new second term and its
		// weight.
		Hashtable s1 = MapMerger.mergeTables(l.second.getVariables(), r.second.getVariables());
		Hashtable s2 = MapMerger.mergeTables(l.secondWeight.getVariables(), r.secondWeight.getVariables());
		Hashtable[] splitValues = MapMerger.mergeSplit(s1, s2);
		Expression b = MapMerger.sumValues(splitValues[0]);
		Expression bw = MapMerger.sumValues(splitValues[1]);
		s1 = MapMerger.mergeTables(l.third.getVariables(), r.third.getVariables());
		s2 = MapMerger.mergeTables(l.thirdWeight.getVariables(), r.thirdWeight.getVariables());
		splitValues = MapMerger.mergeSplit(s1, s2);
		Expression c = MapMerger.sumValues(splitValues[0]);
		Expression cw = MapMerger.sumValues(splitValues[1]);
		// The first terms and the first weights are multiplied directly.
		return new WeightedSum(
								   ExpressionParser.times(l.first, r.first),
								   b,
								   c,
								   ExpressionParser.times(l.firstWeight, r.firstWeight),
								   bw,
								   cw
							 );
	}

	public final Hashtable getVariables() {
		// The union of both factors' variable tables.
		return MapMerger.mergeTables(left.getVariables(), right.getVariables());
	}	
}
