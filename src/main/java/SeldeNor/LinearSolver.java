/*
 * Holds a square matrix of doubles and derives from it an inverse (Gauss–Jordan on the matrix
 * joined to the identity) or a determinant (forward elimination). Each works on a copy, so the
 * held matrix is left as it was. Both take as pivot the row with the largest absolute value in the
 * column.
 */
package SeldeNor;

/**
 * A square matrix for the matrix screen: inverse and determinant by Gaussian elimination with
 * partial pivoting.
 */
final class LinearSolver {
    private final double[][] matrix;

    LinearSolver(int rows, int columns) {
        matrix = new double[rows][columns];
    }

    /**
     * Keeps the given array itself, so later changes the caller makes to it show through solve().
     */
    LinearSolver(double[][] values) {
        matrix = values;
    }

    /** The matrix this solver holds (for an inverted solver, the inverse). */
    double[][] solve() {
        return matrix;
    }

    static LinearSolver invert(LinearSolver solver) {
        int n = solver.matrix.length;
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                a[i][j] = solver.matrix[i][j];
            }
            a[i][n + i] = 1.0;
        }
        // A singular matrix leaves a zero pivot, and dividing by it fills the result with infinite
        // or NaN entries; no exception is thrown.
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            double p = a[col][col];
            for (int j = 0; j < 2 * n; j++) {
                a[col][j] /= p;
            }
            // Clears the pivot column in every other row, above as well as below, so the left half
            // ends as the identity and the right half as the inverse.
            for (int row = 0; row < n; row++) {
                if (row != col) {
                    double f = a[row][col];
                    for (int j = 0; j < 2 * n; j++) {
                        a[row][j] -= f * a[col][j];
                    }
                }
            }
        }
        LinearSolver inverse = new LinearSolver(n, n);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                inverse.matrix[i][j] = a[i][n + j];
            }
        }
        return inverse;
    }

    static double determinant(LinearSolver solver) {
        int n = solver.matrix.length;
        double[][] a = new double[n][];
        for (int i = 0; i < n; i++) {
            a[i] = new double[n];
            for (int j = 0; j < n; j++) {
                a[i][j] = solver.matrix[i][j];
            }
        }
        double det = 1.0;
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int row = col + 1; row < n; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            // A column with no non-zero entry at or below the diagonal means the matrix is
            // singular.
            if (a[pivot][col] == 0.0) {
                return 0.0;
            }
            // Each row swap flips the sign: [[0,2],[3,4]] swaps (det -1), multiplies by 3 and then
            // by 2, giving -6 = 0·4 - 2·3.
            if (pivot != col) {
                double[] swap = a[col];
                a[col] = a[pivot];
                a[pivot] = swap;
                det = -det;
            }
            det *= a[col][col];
            for (int row = col + 1; row < n; row++) {
                double f = a[row][col] / a[col][col];
                for (int j = col; j < n; j++) {
                    a[row][j] -= f * a[col][j];
                }
            }
        }
        return det;
    }

    /** Registration state of the save path (ScreenRouter, FileBrowser): never active here. */
    public static boolean isActive() {
        return false;
    }
}
