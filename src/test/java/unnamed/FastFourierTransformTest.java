/*
 * fft transforms the real and imaginary arrays in place and leaves a static error code for
 * getErrorCode; fourierSum rebuilds the signal at a point from the coefficients.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class FastFourierTransformTest {
  @Test
  public void coefficientsOfKnownSignal() {
    // f(t) = 1 + 2 cos(t) + 3 sin(2t) sampled at t = 2 pi k / 8
    int n = 8;
    double[] re = new double[n], im = new double[n];
    for (int k = 0; k < n; k++) {
      double t = 2 * Math.PI * k / n;
      // The imaginary parts stay zero, so the input is a real signal.
      re[k] = 1 + 2 * Math.cos(t) + 3 * Math.sin(2 * t);
    }
    FastFourierTransform.fft(re, im);
    assertEquals(0, FastFourierTransform.getErrorCode());
    assertEquals(2.0, re[0], 1e-12); // a0, the series uses a0/2
    // re[k] holds the cosine amplitude and im[k] the sine amplitude, so the cos(t) term gives
    // re[1] = 2 and the 3 sin(2t) term gives im[2] = 3.
    assertEquals(2.0, re[1], 1e-12);
    assertEquals(0.0, im[1], 1e-12);
    assertEquals(0.0, re[2], 1e-12);
    assertEquals(3.0, im[2], 1e-12);
    // Three terms over a period of 2 pi rebuild the signal exactly at t = 0.5.
    assertEquals(1 + 2 * Math.cos(0.5) + 3 * Math.sin(1.0),
        FastFourierTransform.fourierSum(re, im, 0.5, 3, 2 * Math.PI), 1e-12);
  }

  @Test
  public void errorCodeIsClearedByTheNextTransform() {
    // A length of 6 gives code 2, and unequal array lengths give code 1.
    FastFourierTransform.fft(new double[6], new double[6]);
    assertEquals(2, FastFourierTransform.getErrorCode());
    FastFourierTransform.fft(new double[4], new double[2]);
    assertEquals(1, FastFourierTransform.getErrorCode());
    FastFourierTransform.fft(new double[4], new double[4]);
    assertEquals(0, FastFourierTransform.getErrorCode());
  }
}
