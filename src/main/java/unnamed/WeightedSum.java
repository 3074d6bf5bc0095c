package unnamed;

final class WeightedSum
{
    Expression first;
    Expression second;
    Expression third;
    Expression firstWeight;
    Expression secondWeight;
    Expression thirdWeight;

    public WeightedSum(final Expression first, final Expression second, final Expression third, final Expression firstWeight, final Expression secondWeight, final Expression thirdWeight) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.firstWeight = firstWeight;
        this.secondWeight = secondWeight;
        this.thirdWeight = thirdWeight;      
    }

    public WeightedSum(final Expression first, final Expression second, final Expression third) {
        // The three-argument form divides each of first, second and third by a fresh Constant().
        this(first,second,third,new Constant(), new Constant(), new Constant());
    }

    public final Expression toExpression() throws EvalException{

        // Computes (first/firstWeight) * ((second/secondWeight) * (third/thirdWeight)). The result is a new expression
        // built from the six fields, which are only read.
        Expression answer = ExpressionParser.times(ExpressionParser.divide(first,firstWeight),
                                         ExpressionParser.times(ExpressionParser.divide(second,secondWeight),
                                                      ExpressionParser.divide(third,thirdWeight)
                                          )
                                    );

        return answer;
    }
}
