/*
 * Fits a natural cubic spline: the constructor sorts copies of the points by x and solves once for
 * the second derivative at each point, and evaluate uses these to give the curve's y at any x.
 */
package SeldeNor;

/**
 * Natural cubic spline through the points (xs[i], ys[i]); the points need not be sorted, but their
 * x values must differ.
 */
final class Interpolator {
    private final double[] xs;
    private final double[] ys;
    private final double[] slopes2;

    Interpolator(double[] x, double[] y) {
        int n = x.length;
        xs = new double[n];
        ys = new double[n];
        // sorted copy (insertion sort)
        for (int i = 0; i < n; i++) {
            int j = i;
            while (j > 0 && xs[j - 1] > x[i]) {
                xs[j] = xs[j - 1];
                ys[j] = ys[j - 1];
                j--;
            }
            xs[j] = x[i];
            ys[j] = y[i];
        }
        // second derivatives, tridiagonal system with zero ends
        slopes2 = new double[n];
        double[] u = new double[n];
        // Forward sweep of the tridiagonal solve; slopes2[0] and u[0] keep their default 0, which
        // is the natural end condition, and slopes2[i] holds the elimination factor until the back
        // pass.
        for (int i = 1; i < n - 1; i++) {
            double sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
            double p = sig * slopes2[i - 1] + 2.0;
            slopes2[i] = (sig - 1.0) / p;
            u[i] = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
            u[i] = (6.0 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
        }
        slopes2[n - 1] = 0.0;
        for (int k = n - 2; k >= 0; k--) {
            slopes2[k] = slopes2[k] * slopes2[k + 1] + u[k];
        }
    }

    double evaluate(double x) {
        int lo = 0;
        int hi = xs.length - 1;
        // Binary search for the interval around x; an x outside the points falls in the first or
        // last interval, so the cubic is extrapolated from it.
        while (hi - lo > 1) {
            int mid = (hi + lo) / 2;
            if (xs[mid] > x) {
                hi = mid;
            } else {
                lo = mid;
            }
        }
        // For xs[lo]=1, xs[hi]=3 and x=2: h=2 and a=b=0.5, so the result is the mean of the two y
        // values minus 0.25·(slopes2[lo]+slopes2[hi]).
        double h = xs[hi] - xs[lo];
        double a = (xs[hi] - x) / h;
        double b = (x - xs[lo]) / h;
        return a * ys[lo] + b * ys[hi]
                + ((a * a * a - a) * slopes2[lo] + (b * b * b - b) * slopes2[hi]) * h * h / 6.0;
    }
}
