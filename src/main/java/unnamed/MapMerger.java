/*
 * Combines two tables mapping String keys to Expression values, reading each value as base and
 * exponent: a PowerFunction gives its left and right, and any other expression is its own base
 * with a fresh Constant as exponent. Keys in both tables get the first table's base with exponents
 * joined through ExpressionParser, and keys in only one table carry over. mergeTables and
 * mergeSplit remove shared keys from the second table passed in, so callers see that table changed
 * afterwards.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class MapMerger {

	// Keys found in both tables get their exponents combined; matched keys are removed from the second table.
	public static Hashtable mergeTables(Hashtable first, Hashtable second) {
		Hashtable result = new Hashtable();
		Enumeration keys = first.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Expression firstExpr = (Expression) first.get(key);
			if (second.containsKey(key)) {
				Expression secondExpr = (Expression) second.get(key);
				Expression base;
				Expression exponent;
				if (firstExpr instanceof PowerFunction) {
					base = ((PowerFunction) firstExpr).left;
					exponent = ((PowerFunction) firstExpr).right;
				} else {
					base = firstExpr;
					exponent = new Constant();
				}
				Expression secondExp;
				if (secondExpr instanceof PowerFunction)
					secondExp = ((PowerFunction) secondExpr).right;
				else
					secondExp = new Constant();
				// Only the second value's exponent is used; its base is discarded, so differing
				// bases under one key are never compared.
				result.put(key, ExpressionParser.power(base, ExpressionParser.add(exponent, secondExp)));
				second.remove(key);
				continue;
			}
			result.put(key, first.get(key));
		}
		Enumeration restKeys = second.keys();
		while (restKeys.hasMoreElements()) {
			String key = (String) restKeys.nextElement();
			result.put(key, second.get(key));
		}
		return result;
	}

	public static Hashtable mergeTablesWithDefaults(Hashtable first, Hashtable second) {
		new Hashtable();
		// mergeSplit yields the per-key exponent differences plus the second table stripped of
		// shared keys; each leftover is then added with its exponent multiplied by a new
		// MinusOneFunction.
		Hashtable[] halves = mergeSplit(first, second);
		Enumeration keys = halves[1].keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Expression expression = (Expression) halves[1].get(key);
			Expression exponent;
			Expression base;
			if (expression instanceof PowerFunction) {
				base = ((PowerFunction) expression).left;
				exponent = ((PowerFunction) expression).right;
			} else {
				base = expression;
				exponent = new Constant();
			}
			halves[0].put(key, ExpressionParser.power(base, ExpressionParser.times(new MinusOneFunction(), exponent)));
		}
		return halves[0];
	}

	public static Hashtable[] mergeSplit(Hashtable first, Hashtable second) {
		Hashtable result = new Hashtable();
		Enumeration keys = first.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Expression expression = (Expression) first.get(key);
			if (second.containsKey(key)) {
				Expression secondExpr = (Expression) second.get(key);
				Expression base;
				Expression exponent;
				if (expression instanceof PowerFunction) {
					base = ((PowerFunction) expression).left;
					exponent = ((PowerFunction) expression).right;
				} else {
					base = expression;
					exponent = new Constant();
				}
				Expression secondExp;
				if (secondExpr instanceof PowerFunction)
					secondExp = ((PowerFunction) secondExpr).right;
				else
					secondExp = new Constant();
				result.put(key, ExpressionParser.power(base, ExpressionParser.subtract(exponent, secondExp)));
				second.remove(key);
				continue;
			}
			result.put(key, expression);
		}
		// The second element is the caller's own table object, now holding only keys absent from
		// the first.
		return new Hashtable[] { result, second };
	}

	public static Expression sumValues(Hashtable map) {
		new Hashtable();
		Expression sum = new Constant();
		String key;
		// Values are combined with ExpressionParser.times in Hashtable enumeration order; an empty
		// map returns the fresh Constant.
		for (Enumeration keys = map.keys(); keys.hasMoreElements(); sum = ExpressionParser.times(sum, (Expression) map.get(key))) {
			key = (String) keys.nextElement();
		}
		return sum;
	}
}
