package unnamed;

/*** an expression wrapping another expression ***/
abstract class WrappedFunction extends Expression {
    /* wrapped expression */
    Expression inner;
    /* constructor */
    WrappedFunction(Expression inner){
        this.inner=inner;
        // A constant inner expression marks the wrapper as constant too.
        if(inner.constant)
            this.constant=true;
    }
/*** check if this function is continuous ***/
    public boolean isContinuous(){ return inner.isContinuous(); }
/*** get function coefficients ***/
    public final WeightedSum toCoefficients(){
        // A constant function fills the middle slot; otherwise it fills the third.
        if(this.constant) 
            return new WeightedSum(new Constant(), this, new Constant());

        return new WeightedSum(new Constant(), new Constant(), this);
    }
/*** same function applied to the identity expression ***/
    abstract public Expression newInstance();

/*** Taylor series of this function around x ***/
    public final Polynomial taylorTerm(double x, int order)throws EvalException{
        Polynomial result;        

        // Returns null when skipTaylor is set, so callers must handle a missing series.
        if(SeldeNor.SharedData.skipTaylor)
            return null;
        // Special case for constant
        if( this.constant){
            result=new Polynomial(order);
            result.coefficients[0]=this.evaluate(x);
            return result;
        }

        // Base case for canonical f(x)
        if(inner instanceof IdentityExpr){
            result=new Polynomial(order);
            result.coefficients[0]=this.evaluate(x);

            if(order==0)
                return result;

            // Derivative
            Polynomial derivative=this.differentiate().taylorTerm(x, order-1);
            // Integrate 
            Polynomial integral=new Polynomial(derivative.degree+1);
            for(int i=0; i<=derivative.degree; i++)
                integral.coefficients[i+1]=derivative.coefficients[i]/(i+1.0);

            // Add integral + C 
            result=result.add(integral);
            return result;
        }

        // General case for non-canonical f(x)
        Polynomial innerSeries=inner.taylorTerm(x, order);
        // Other cases expand f around y0 = inner(x) and compose with the inner series. A
        // non-finite y0 throws.
        Expression canonical=this.newInstance();

        double y0=inner.evaluate(x);
        if(Double.isInfinite(y0) || Double.isNaN(y0))
            throw new EvalException("Function is not analytic at "+x);

        // Taylor series for canonical f(x)
        result=canonical.taylorTerm(y0, order);
        // Compose the two
        return result.compose(innerSeries);
    }
}
