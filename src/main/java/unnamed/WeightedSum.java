package unnamed;

final class WeightedSum
{
    Expression a;
    Expression b;
    Expression c;
    Expression productA;
    Expression productB;
    Expression productC;

    public WeightedSum(final Expression a, final Expression b, final Expression c, final Expression productA, final Expression productB, final Expression productC) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.productA = productA;
        this.productB = productB;
        this.productC = productC;      
    }

    public WeightedSum(final Expression a, final Expression b, final Expression c) {
        // The three-argument form divides each of a, b and c by a fresh Constant().
        this(a,b,c,new Constant(), new Constant(), new Constant());
    }

    public final Expression compute() throws EvalException{

        // Computes (a/productA) * ((b/productB) * (c/productC)). The result is a new expression
        // built from the six fields, which are only read.
        Expression answer = ExpressionParser.times(ExpressionParser.divide(a,productA),
                                         ExpressionParser.times(ExpressionParser.divide(b,productB),
                                                      ExpressionParser.divide(c,productC)
                                          )
                                    );

        return answer;
    }
}
