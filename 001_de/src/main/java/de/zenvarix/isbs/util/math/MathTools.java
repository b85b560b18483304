package de.zenvarix.isbs.util.math;

import java.math.BigDecimal;

public class MathTools {

    private MathTools() {}

    /**
     * The algorithm used for finding the roots is more or less numerically stable and avoids cancellations.
     *
     * @return an array {x0, x1}, where x1 &gt;= x0.
     */
    public static double[] quadroots(final double a, final double b, final double c) {

        // With a == b == 0 there is neither a quadratic nor a linear root to return. With a == 0
        // and b != 0 the code below gives q = -b, one infinite root and -c/b. A negative
        // discriminant yields two NaN.
        if (a == 0 && b == 0) {
            return new double[]{Double.NaN, Double.NaN};
        }

        // the sign of b is taken as positive for b == 0, so q vanishes only for b == c == 0 (double root 0)
        double q = (-0.5) * (b + (b < 0 ? -1.0 : 1.0) * Math.sqrt(b * b - 4 * a * c));
        // q carries one root without cancellation. The other root comes from the product of roots
        // x0*x1 = c/a as c/q. For example, with a=1, b=-1e8, c=1 we get q ≈ 1e8, so x01 = 1e8 and
        // x02 = 1e-8, where (-b - sqrt(...))/2a would lose most digits.
        double x01 = q / a;
        // q is zero only for b == c == 0, the double root 0, where c/q would be NaN.
        double x02 = (q == 0) ? x01 : c / q;
        if (x01 < x02)
            return new double[]{x01, x02};
        else
            return new double[]{x02, x01};
    }

    /**
     * @param x value where to evaluate the polynomial
     * @param coeff (c<sub>0</sub>, c<sub>1</sub>, ...) Monomial base coefficients of the polynomial
     * @return p(x) where p(x)=c<sub>0</sub> + c<sub>1</sub> x + c<sub>2</sub> x<sup>2</sup> ...
     */
    public static double evaluate_polynomial(final double x, final double[] coeff) {
        final int N = coeff.length;

        // This is the Horner scheme. coeff needs at least one entry; an empty array throws
        // ArrayIndexOutOfBoundsException.
        double sum = coeff[N - 1];
        for (int i = N - 2; i >= 0; i--) {
            sum = sum * x + coeff[i];
        }
        return sum;
    }

    /**
     * Currently it uses the multiplication with a regular rotation matrix.
     *
     * @param V 3-dim spatial vector
     * @param sinAlpha pre-computed sine of the counter-clockwise rotation angle
     * @param cosAlpha pre-computed cosine of the counter-clockwise rotation angle
     * @return the rotated 3D vector
     */
    public static Vector rotate3DVector_ZAxis(final Vector V, final double sinAlpha, final double cosAlpha) {
        // Rotation about z mixes x and y; the z component is copied unchanged.
        final double[] arr = new double[]{
                +cosAlpha * V.get(0) - sinAlpha * V.get(1),
                +sinAlpha * V.get(0) + cosAlpha * V.get(1),
                V.get(2)};
        return new Vector(arr);
    }

    /**
     * @param V 3-dim spatial vector
     * @param alpha counter-clockwise rotation angle
     * @return the rotated 3D vector
     */
    public static Vector rotate3DVector_ZAxis(final Vector V, final double alpha) {
        return rotate3DVector_ZAxis(V, Math.sin(alpha), Math.cos(alpha));
    }

    /**
     * @return values
     * @throws java.lang.ArithmeticException if any value is infinite or NaN
     */
    public static double[][] checkFinite(double[][] values) {
        for (int i = 0; i < values.length; i++) {
            double[] row = values[i];
            for (int j = 0; j < row.length; j++)
                try {
                    double elem = row[j];
                    checkFinite(elem);
                } catch (ArithmeticException ex) {
                    // Reports the (i, j) position. Only the inner message text is kept, not the
                    // exception as cause.
                    throw new ArithmeticException("@ index (" + i + ", " + j + "): " + ex);
                }
        }
        return values;
    }

    /**
     * @return values
     * @throws java.lang.ArithmeticException if any value is infinite or NaN
     */
    public static double[] checkFinite(double[] values) {
        for (int i = 0; i < values.length; i++) {
            double elem = values[i];
            if (!Double.isFinite(elem)) {
                throw new ArithmeticException("@ index " + i + ": " + elem);
            }
        }
        return values;
    }

    /**
     * @return value
     * @throws java.lang.ArithmeticException if the value is infinite or NaN
     */
    public static double checkFinite(double x) {
        if (Double.isFinite(x)) {
            return x;
        } else {
            throw new ArithmeticException("not a finite value: " + x);
        }
    }

    public static double max(double ... a) {
        // Any NaN makes the result NaN, as in min. An empty argument list throws
        // ArrayIndexOutOfBoundsException.
        double max = a[0];
        if (Double.isNaN(max)) return Double.NaN;
        for (int i = 1; i < a.length; i++) {
            final double b = a[i];
            if (Double.isNaN(b)) return Double.NaN;
            if (b > max) max = b;
        }
        return max;
    }
    
    public static double min(double ... a) {
        double min = a[0];
        if (Double.isNaN(min)) return Double.NaN;
        for (int i = 1; i < a.length; i++) {
            final double b = a[i];
            if (Double.isNaN(b)) return Double.NaN;
            if (b < min) min = b;
        }
        return min;
    }
    
    public static int maxInt(int ... a) {
        int max = a[0];
        for (int i = 1; i < a.length; i++) {
            final int b = a[i];
            if (b > max) max = b;
        }
        return max;
    }
    
    public static int minInt(int ... a) {
        int min = a[0];
        for (int i = 1; i < a.length; i++) {
            final int b = a[i];
            if (b < min) min = b;
        }
        return min;
    }

    /**
     * Calculates the arithmetic geometric mean of positive real numbers.<br>
     * The iteration stops when the mean no longer changes or is no longer finite.
     *
     * @param x a positive real number
     * @param y a positive real number
     * @return AGM(x,y)
     */
    public static double agm(double x, double y) {
        // Halves are added instead of computing (x+y)/2, and sqrt(x)*sqrt(y) replaces sqrt(x*y).
        // This keeps the sum and product from overflowing or underflowing for arguments near
        // Double.MAX_VALUE or Double.MIN_VALUE.
        double H = 0.5 * x + 0.5 * y;
        do {
            x = Math.sqrt(x) * Math.sqrt(y);
            y = H;
            H = 0.5 * x + 0.5 * y;
        } while (H != y && H != x && Double.isFinite(H));
        return H;
    }

    public static void main(String[] args) {
        System.err.println(Double.MAX_VALUE);
        System.err.println(agm(Double.MAX_VALUE, 1));
        System.err.println(agm(Double.MAX_VALUE, Double.MIN_NORMAL));
        System.err.println(agm(1e156, Double.MIN_VALUE));
        System.err.println(agm(1e156, 1));
        System.err.println(agm(1e156, 2));
        System.err.println(agm(1, 1 / Math.sqrt(2)));
        // Compares 1/agm(1, √2), Gauss's constant, and agm(1, √2) with reference digits and with
        // the neighbouring double. This shows whether the result is correctly rounded.
        double d = 1 / agm(1, Math.sqrt(2)); // = 0.834626841674073186281429732799046808993993013490347
        System.err.println(d);
        d = Math.nextUp(d);
        System.err.println("0.8346268416740731862814297327990468089939930134903470024498273701...");
        System.err.println(d);
        System.err.println(new BigDecimal(1 / agm(1, Math.sqrt(2))).toString());
        d = agm(1, Math.sqrt(2)); // = 1.198140234735592207439922492280323878227212663215651558263674952...
        System.err.println(d);
        System.err.println("1.1981402347355922074399224922803238782272126632156515582636749529...");
        d = Math.nextDown(d);
        System.err.println(new BigDecimal(agm(1, Math.sqrt(2))).toString());
        System.err.println(d);
    }
    
}
