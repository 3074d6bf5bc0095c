package SeldeNor;

/**
 * A polynomial terms[0] + terms[1] x + ... + terms[n] x^n with complex coefficients, and its n
 * roots by Laguerre's method with deflation.
 */
final class Sec
{
    Complex[] terms;

    Sec(int degree)
    {
        terms = Complex.createArray(degree + 1);
    }

    /**
     * The roots, each found from start on the polynomial left by dividing out the roots before it;
     * with polish, each is then refined on the whole polynomial.
     */
    final Complex[] roots(boolean polish, Complex start)
    {
        int n = terms.length - 1;
        Complex[] a = new Complex[n + 1];
        for (int i = 0; i <= n; i++)
        {
            a[i] = terms[i].duplicate();
        }
        Complex[] roots = new Complex[n];
        for (int m = n; m >= 1; m--)
        {
            Complex x = laguerre(a, m, start.duplicate());
            // A root whose imaginary part is rounding noise is taken as real.
            if (Math.abs(x.getImag()) <= 2e-15 * Math.abs(x.getReal()))
            {
                x.setImag(0.0);
            }
            roots[m - 1] = x;
            // Divides a[0..m] by (z - x): the quotient's coefficients are left in a[0..m-1].
            Complex b = a[m];
            for (int j = m - 1; j >= 0; j--)
            {
                Complex c = a[j];
                a[j] = b;
                b = x.multiply(b).add(c);
            }
        }
        if (polish)
        {
            for (int j = 0; j < n; j++)
            {
                roots[j] = laguerre(terms, n, roots[j]);
            }
        }
        return roots;
    }

    /** One root of a[0..m] from x. */
    private static Complex laguerre(Complex[] a, int m, Complex x)
    {
        for (int iter = 1; iter <= 80; iter++)
        {
            // p, p' and p''/2 at x by Horner, with a bound of the rounding error of p.
            Complex b = a[m];
            Complex d = Complex.zero();
            Complex f = Complex.zero();
            double err = Complex.modulus(b);
            double abx = Complex.modulus(x);
            for (int j = m - 1; j >= 0; j--)
            {
                f = x.multiply(f).add(d);
                d = x.multiply(d).add(b);
                b = x.multiply(b).add(a[j]);
                err = Complex.modulus(b) + abx * err;
            }
            if (Complex.modulus(b) <= err * 1e-15)
            {
                return x;
            }
            Complex g = d.divide(b);
            Complex g2 = g.multiply(g);
            Complex h = g2.subtract(f.scale(2.0).divide(b));
            Complex sq = Complex.sqrt(h.scale(m).subtract(g2).scale(m - 1));
            Complex gp = g.add(sq);
            Complex gm = g.subtract(sq);
            if (Complex.modulus(gp) < Complex.modulus(gm))
            {
                gp = gm;
            }
            Complex dx = Complex.modulus(gp) > 0.0 ? new Complex(m, 0.0).divide(gp)
                    : new Complex(Math.cos(iter), Math.sin(iter)).scale(1.0 + abx);
            Complex next = x.subtract(dx);
            if (next.getReal() == x.getReal() && next.getImag() == x.getImag())
            {
                return x;
            }
            // Every tenth step goes only part of the way, which breaks a cycle between points.
            x = iter % 10 != 0 ? next : x.subtract(dx.scale(0.5));
        }
        return x;
    }
}
