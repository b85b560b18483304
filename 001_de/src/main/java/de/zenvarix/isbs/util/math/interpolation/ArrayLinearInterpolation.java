/*
 * Fills runs of NaN inside a double array in place by linear interpolation between the values on
 * either side. fill_gaps scans the array with two states, remembers where a run starts, and calls
 * interpolate when it meets the next real value. A NaN at either end, or a run longer than
 * maxConsecutiveGaps, raises InterpolationException.
 */
package de.zenvarix.isbs.util.math.interpolation;

public class ArrayLinearInterpolation {

    private ArrayLinearInterpolation() {
    }

    public static void fill_gaps(double[] a, int maxConsecutiveGaps) throws InterpolationException {

        final int LL = a.length - 1;

        // Both ends must hold values so that every run has a neighbour on each side. An empty
        // array fails on a[0] with ArrayIndexOutOfBoundsException.
        if (Double.isNaN(a[0]) || Double.isNaN(a[LL])) {
            throw new InterpolationException("first or last data point is missing");
        }
        else {
            int i = 0;
            int state = 0;
            int begin = 0;
            int counter = 0;
            while (i < LL) {

                ++i;

                switch (state) {
                    case 0: //no missing value
                        //if the current sample is missing
                        if (Double.isNaN(a[i])) {
                            state = 1;
                            counter = 1;
                            begin = i - 1;
                            // With maxConsecutiveGaps 0, any single NaN throws here. Runs that
                            // were closed earlier stay filled when an exception is thrown.
                            if (counter > maxConsecutiveGaps) {
                                throw new InterpolationException("maxConsecutiveGaps exceeded: " + counter + " consecutive missing values.");
                            }
                        }
                        break;
                    case 1: //detected missing value
                        if (Double.isNaN(a[i])) {
                            if (++counter > maxConsecutiveGaps) {
                                throw new InterpolationException("maxConsecutiveGaps exceeded: " + counter + " consecutive missing values.");
                            }
                        }
                        else {
                            state = 0;
                            interpolate(a, begin, i);
                        }
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Example: [1, NaN, NaN, 7] with begin 0 and end 3 gives m 2 and writes 3 and 5.
     */
    private static void interpolate(double[] a, int begin, int end) {
        double beginValue = a[begin];

        final double m = (a[end] - beginValue) / (end - begin);

        for (int i = begin + 1; i < end; i++) {

            a[i] = beginValue + (i - begin) * m;
        }
    }
}
