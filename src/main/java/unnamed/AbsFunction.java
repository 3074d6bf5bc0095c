package unnamed;

/*** a function holding abs( expr ) ***/
final class AbsFunction extends WrappedFunction{
    AbsFunction(Expression inner){ super(inner); }
/*** return a string representation ***/
    public final String toString(){ return "abs("+inner.toString()+")"; }
/*** evaluate this expression for a given value ***/
    public final double evaluate(double x){ return Math.abs(inner.evaluate(x)); }
/*** abs of the inner expression's simplify() ***/
    public final Expression simplify()throws EvalException {
	// Wraps the simplified inner expression in abs; the chain rule is in differentiate below.
	return new AbsFunction(inner.simplify());
    }
/*** chain rule: inner' * sign(inner) ***/
    public final Expression differentiate()throws EvalException {
	return ExpressionParser.times(inner.differentiate(), new SignFunction(inner));        
    }

    public final Expression newInstance(){
        return new AbsFunction(new IdentityExpr());
    }
}
