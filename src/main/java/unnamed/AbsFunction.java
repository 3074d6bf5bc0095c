package unnamed;

/*** a function holding abs( expr ) ***/
final class AbsFunction extends WrappedFunction{
    AbsFunction(Expression inner){ super(inner); }
/*** return a string representation ***/
    public final String toString(){ return "abs("+inner.toString()+")"; }
/*** evaluate this expression for a given value ***/
    public final double evaluate(double x){ return Math.abs(inner.evaluate(x)); }
/*** abs of the inner expression's derivative() ***/
    public final Expression derivative()throws EvalException {
	// Wraps the inner derivative in abs rather than applying the chain rule used below.
	return new AbsFunction(inner.derivative());
    }
/*** chain rule: inner' * sign(inner) ***/
    public final Expression derivativeTerms()throws EvalException {
	return ExpressionParser.times(inner.derivativeTerms(), new SignFunction(inner));        
    }

    public final Expression newInstance(){
        return new AbsFunction(new IdentityExpr());
    }
}
