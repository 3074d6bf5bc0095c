package SeldeNor;

/**
 * The measures of the statistics menu (titles in StatNames): five over one list of values, two
 * over x,y pairs. Spread measures use the sample (n - 1) form.
 */
final class Statistics {

    /** Arithmetic mean. */
    static double firstMeasure(double[] v) {
        double sum = 0.0;
        for (int i = 0; i < v.length; i++) {
            sum += v[i];
        }
        return sum / v.length;
    }

    /** Median. */
    static double secondMeasure(double[] v) {
        double[] s = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            int j = i;
            while (j > 0 && s[j - 1] > v[i]) {
                s[j] = s[j - 1];
                j--;
            }
            s[j] = v[i];
        }
        int n = s.length;
        return n % 2 == 1 ? s[n / 2] : (s[n / 2 - 1] + s[n / 2]) / 2.0;
    }

    /** Standard deviation. */
    static double thirdMeasure(double[] v) {
        return Math.sqrt(fourthMeasure(v));
    }

    /** Variance. */
    static double fourthMeasure(double[] v) {
        double mean = firstMeasure(v);
        double sum = 0.0;
        for (int i = 0; i < v.length; i++) {
            sum += (v[i] - mean) * (v[i] - mean);
        }
        return sum / (v.length - 1);
    }

    /** Range: largest minus smallest value. */
    static double fifthMeasure(double[] v) {
        double min = v[0];
        double max = v[0];
        for (int i = 1; i < v.length; i++) {
            min = Math.min(min, v[i]);
            max = Math.max(max, v[i]);
        }
        return max - min;
    }

    /** Covariance of the pairs. */
    static double firstPairMeasure(double[] x, double[] y) {
        double mx = firstMeasure(x);
        double my = firstMeasure(y);
        double sum = 0.0;
        for (int i = 0; i < x.length; i++) {
            sum += (x[i] - mx) * (y[i] - my);
        }
        return sum / (x.length - 1);
    }

    /** Correlation coefficient of the pairs. */
    static double secondPairMeasure(double[] x, double[] y) {
        return firstPairMeasure(x, y) / Math.sqrt(fourthMeasure(x) * fourthMeasure(y));
    }
}
