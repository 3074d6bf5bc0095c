package unnamed;

// In-place radix-2 transform; the size of the data set must be a power of 2.
// Input data is in the "real" and "imag" parameters, which must have
// the same length.

public final class FastFourierTransform {

    /**
     * Indexes the errors array. The field is static, so it is shared by every caller of fft; each
     * transform starts by clearing it.
     */
    private static int errorCode=0;
    private static final String[] errors = {"No error","array dimensions do not match","array dimensions must be a multiple of 2","imaginary part of constant not zero"};

    public static void fft(double[] real, double[] imag) 
    {
        errorCode = 0;
        // On a length mismatch or a bad length, the method returns without touching either array.
        if (real.length != imag.length)
        {
            errorCode = 1;
            System.err.println("array dimensions must match");  
            return;
        }

        if (!isPowerOfTwo(real.length))
        {
            errorCode = 2;
            System.err.println("array dimensions must be multiple of 2");
            return;
        }

        if (SeldeNor.SharedData.swapped) real = imag;
        

        final int numDataPts = real.length;
        final double[] imagTemp = imag;
        final double[] realTemp = real;
        int exponent = numDataPts;


        // Every value is multiplied by this factor once, during the bit-reversal swaps. It is 2/N
        // normally (N=8 gives 0.25) and 0.5 while inverse is set.
        final double normFactor = SeldeNor.SharedData.inverse ? 0.5 : 2D / (double) exponent;

        
        // bit reversal, scaling the values as they are swapped
        int i2 = 0;
        // i2 is the bit-reversed index of i. Swapping only when i2 >= i moves each pair once and
        // scales every element exactly once. For N=8 the swaps are 1<->4 and 3<->6.
        for (int i=0; i< numDataPts; i++)
        {
            if (i2 >= i)
            {
                final double tr = realTemp[i2] * normFactor;
                final double ti = imagTemp[i2] * normFactor;
                realTemp[i2] = realTemp[i] * normFactor;
                imagTemp[i2] = imagTemp[i] * normFactor;
                realTemp[i] = tr;
                imagTemp[i] = ti;
            }

            int k = numDataPts / 2;


            // Adds one to i2 in reversed bit order: leading set bits are cleared like a carry,
            // then the next bit is set.
            while (k >= 1 && i2 >= k)
            {
                i2 = i2 - k;
                k = k / 2;
            }
            i2 = i2+k;
        }
        // Danielson-Lanczos routine  
        int mn =1;
        int step = 2;
        // With exponent at 0 the butterfly passes are skipped, leaving only the scaled,
        // bit-reversed data.
        if (SeldeNor.SharedData.inverse) exponent = 0;
        // Each pass merges blocks of length mn into blocks of 2*mn, using twiddle angles m*pi/mn.
        // For N=8 the passes run with mn = 1, 2 and 4.
        while (mn < exponent)
        {
            final double theta = 1.0*Math.PI/mn;

            // outer loop executes mn times
            for (int m=0; m< mn; m++)
            {
                final double y = (double)m * theta;
                final double wr = Math.cos(y);
                final double wi = Math.sin(y);
                for (int i = m; i<exponent; i+=step)
                {
                    final int j = i + mn;
                    final double tr = (wr * (double)realTemp[j] - wi * (double)imagTemp[j]);
                    final double ti = (wr * (double)imagTemp[j] + wi * (double)realTemp[j]);
                    realTemp[j] = (double)realTemp[i] - tr;
                    imagTemp[j] = (double)imagTemp[i] - ti;
                    realTemp[i] += tr;
                    imagTemp[i] += ti;
                }
            }

            mn = step;
            step = mn*2;

            if (SeldeNor.SharedData.swapped) step = 2;
        }

        // Only a positive imaginary part above 0.0001 in element 0 sets code 3. The transformed
        // values stay in the arrays either way.
        if (imag.length > 0 && imag[0] > 0.0001)
        {
            errorCode = 3;
            System.err.println("imaginary part of constant not zero");  
        }
    }   

  /**
   * 
   * @param a cos-term coefficients
   * @param b sin-term coefficients
   * @param x the point at which the sum is evaluated
   * @param harmonics the number of terms after the constant one
   * @param period the period of the series
   * @return the value of the Fourier series at x
   */

    public static double fourierSum(double[] a, double[] b, double x, int harmonics, double period)
    {
        // a and b need at least harmonics+1 entries, and b[0] is never read. With harmonics = 0
        // the result is a[0]/2.
        double result = a[0] / 2D; // y(t) = (a0/2) + sum_1_N[ (an cos(2PI*n*t/T)) + (bn sin(2PI*n*t/T))]
        for(int n=1; n<=harmonics; n++) result += a[n] * Math.cos(2 * Math.PI*n/period*x) + b[n] * Math.sin(2 * Math.PI*n/period*x);
        return result;
    }


    public static int getErrorCode(){
        return errorCode;
    }

    /**
     * True when the binary form is a single '1' followed only by '0's: 8 gives "1000" and passes,
     * 6 gives "110" and fails. The input 0 gives "0" and also passes.
     */
    public static boolean isPowerOfTwo(final int numIn)
    {
        final String strTemp = (String)toBinaryString(numIn);

        for (int i=1; i<strTemp.length(); i++)
        if (strTemp.charAt(i)!='0')
        return false;
        return true;
    }

    private static String toBinaryString(final int origIn)
    {
        final String strResult;
        if (origIn == 0){
            strResult = "0";
            return strResult; 
        }
        else if (origIn == 1){
            strResult = "1";
            return strResult;
        }
        else
        {
            strResult = (String)toBinaryString(origIn/2)
                    +(origIn % 2);
        }
        return strResult;
    }

}
