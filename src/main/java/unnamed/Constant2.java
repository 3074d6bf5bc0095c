package unnamed;

abstract class Constant2 extends Expression {

    double value;

    Constant2() {
	// Every constant starts with the constant flag set, which lets a BinaryExpression of two
	// constants inherit the flag.
	super.constant = true;
    }

    public final Expression simplify() {
	return this;
    }

    public final boolean isContinuous() {
	return true;
    }

    public final double evaluate(double val) {
	return value;
    }

    public final Polynomial taylorTerm(double val, int size) {
	// Only the constant coefficient is set, because a constant has the same value at every point.
	Polynomial Polynomial = new Polynomial(size);
	Polynomial.coefficients[0] = value;
	return Polynomial;
    }

    public final Expression differentiate() {
	return new ZeroFunction();
    }

    public final WeightedSum toCoefficients() {
	return new WeightedSum(new Constant(), this, new Constant());
    }
}
