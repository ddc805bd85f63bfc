package com.drarafen.android.audio;

import java.util.Arrays;

/**
 * Forward discrete Fourier transform of n real samples, done in place by direct summation, so n
 * need not be a power of two.
 */
public class RealDoubleFFT {

    private final int n;
    private final double[] cos;
    private final double[] sin;
    private final double[] input;

    public RealDoubleFFT(int n) {
        this.n = n;
        cos = new double[n];
        sin = new double[n];
        input = new double[n];
        for (int i = 0; i < n; i++) {
            cos[i] = Math.cos(2 * Math.PI * i / n);
            sin[i] = Math.sin(2 * Math.PI * i / n);
        }
    }

    /**
     * Output: x[2k] and x[2k + 1] become the real and imaginary parts (unscaled) of bin k. Samples
     * missing from a shorter x count as 0, and values past n are left alone.
     */
    public void ft(double[] x) {
        int count = Math.min(n, x.length);
        System.arraycopy(x, 0, input, 0, count);
        Arrays.fill(input, count, n, 0.0);

        for (int k = 0; k * 2 < count; k++) {
            double re = 0.0;
            double im = 0.0;
            // (j * k) mod n, stepped without overflow.
            int index = 0;
            for (int j = 0; j < n; j++) {
                re += input[j] * cos[index];
                im -= input[j] * sin[index];
                index += k;
                if (index >= n) {
                    index -= n;
                }
            }
            x[2 * k] = re;
            if (2 * k + 1 < count) {
                x[2 * k + 1] = im;
            }
        }
    }
}
