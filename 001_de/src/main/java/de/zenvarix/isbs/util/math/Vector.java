package de.zenvarix.isbs.util.math;

import Jama.Matrix;

import java.util.Arrays;

/**
 * Based on Jama Matrix class
 */
public class Vector {
    
    /* ------------------------
       Class variables
     * ------------------------ */

    /**
     * 1 x n matrix holding the vector elements.
     */
    private final Matrix v;

    /* ------------------------
       Constructors
     * ------------------------ */

    public Vector(final int n) {
        this.v = new Matrix(1, n);
    }

    public Vector(final int n, final double s) {
        this.v = new Matrix(1, n, s);
    }

    public Vector(final double[] V) {
        this.v = new Matrix(new double[][]{V}, 1, V.length);
    }

    private Vector(final Matrix m) {
        this.v = m;
    }

    /**
     * Access the internal one-dimensional array.
     * @return Pointer to the one-dimensional array of vector elements.
     */
    public double[] getArray() {
        // The returned row is the live storage, and plus(double) writes through it.
        return this.v.getArray()[0];
    }

    public Matrix getMatrix() {
        return this.v;
    }

    /**
     * Returns M times this vector taken as a column. The result has M's row count, and this vector
     * must have at least M's column count of entries.
     */
    public Vector matrixTimesThis(final Matrix M) {
        
        final int rows = M.getRowDimension();
        final int cols = M.getColumnDimension();
        
        // this vector: 1 x cols
        // new vector:  1 x rows
        // matrix:    rows x cols
        
        final double[] result = new double[rows];
        double[] me = this.v.getArray()[0], row;
        final double[][] mat = M.getArray();
        
        for (int i = 0; i < rows; i++) {
            row = mat[i];
            // Seeding the sum with the first product requires M to have at least one column.
            double R = row[0] * me[0];
            for (int j = 1; j < cols; j++) {
                R += row[j] * me[j];
            }
            result[i] = R;
        }
        
        return new Vector(result);
    }

    /**
     * Get a single element.
     * @param i    Element index.
     * @return     v(i)
     */
    public double get(int i) {
        return this.v.get(0, i);
    }

    /**
     * Set a single element.
     * @param i    Element index.
     * @param s    v(i)
     */
    public void set(int i, double s) {
        this.v.set(0, i, s);
    }

    /**
     * C = A + B
     * @param B    another vector
     * @return     A + B
     */
    public Vector plus(final Vector B) {
        return new Vector(this.v.plus(B.v));
    }
    
    public Vector plus(final double b) {
        // The copy is edited through its own backing array, so this vector is left unchanged.
        Vector c = this.copy();
        final double[] array = c.getArray();
        for (int i = 0; i < array.length; i++) {
            array[i] += b;
        }
        return c;
    }
    
    /**
     * A = A + B
     * @param B    another vector
     * @return     A + B
     */
    public Vector plusEquals(final Vector B) {
        // Modifies this vector in place and returns it for chaining, unlike plus, which returns a
        // new vector.
        this.v.plusEquals(B.v);
        return this;
    }
    
    /**
     * Element-by-element multiplication in place, A = A.*B
     * @param B    another vector
     * @return     A.*B
     */
    public Vector arrayTimesEquals(final Vector B) {
        this.v.arrayTimesEquals(B.v);
        return this;
    }
    
    /**
     * C = A - B
     * @param B    another vector
     * @return     A - B
     */
    public Vector minus(final Vector B) {
        return new Vector(this.v.minus(B.v));
    }

    /**
     * A = -A
     * @return  -A
     */
    public Vector uminus() {
        return new Vector(this.v.uminus());
    }

    /**
     * Returns the vectors inner-product.<br>
     * This is actually a call to {@code dot(double[], double[])}.
     * @param B the other Vector.
     * @return the dot-product.
     */
    public double dot(final Vector B) {
        return dot(getArray(), B.getArray());
    }

    /**
     * @param a the first array
     * @param b an array of at least the length of a
     * @return the inner product of a and b, summed with Kahan summation
     */
    public static double dot(final double[] a, final double[] b) {
        // This is Kahan summation: c holds the low-order part lost when y was added to sum, and it
        // is subtracted from the next term. a must be non-empty, and entries of b beyond a.length
        // are ignored.
        double sum, t, y, c;
        
        sum = a[0] * b[0]; c = 0;
        for (int i = 1, LL = a.length; i < LL; i++) {
            y = a[i] * b[i] - c; t = sum + y; c = t - sum - y; sum = t;
        }
        
        return sum;
    }

    /**
     * A = s*A
     * @param s    multiplier
     * @return s*A
     */
    public Vector times(final double s) {
        return new Vector(this.v.times(s));
    }

    /**
     * Return sum of absolute values of the elements, if all values are NaN, Double.NaN is returned.<br>
     * Regular addition in a loop would cause a large rounding error, the implementation is a Kahan summation.
     */
    public double sumAbs() {
        boolean allNaN = true;
        final double[] arr = this.getArray();
        double result = 0.0, elem, c = 0.0, y, t;
        // NaN elements are skipped, not propagated. NaN is returned only if every element is NaN,
        // which includes an empty vector.
        for (int i = 0; i < arr.length; i++) {
            elem = Math.abs(arr[i]);
            if (!Double.isNaN(elem)) {
                allNaN = false;
                y = elem - c; t = result + y; c = (t - result) - y; result = t;
            }
        }
        if (allNaN) return Double.NaN;
        return result;
    }
    
    public double squareOfEuclidianLength() {
        return this.dot(this);
    }
    
    public double maxAbs() {
        boolean allNaN = true;
        final double[] arr = this.getArray();
        double result = 0.0, elem;
        // Same NaN rule as sumAbs: an empty or all-NaN vector gives NaN, while infinite elements
        // are kept.
        for (int i = 0; i < arr.length; i++) {
            elem = Math.abs(arr[i]);
            if (!Double.isNaN(elem)) {
                allNaN = false;
                if (elem > result) result = elem;
            }
        }
        if (allNaN) return Double.NaN;
        return result;
    }

    /**
     * @return length of vector
     */
    public int length() {
        // The vector is one row of the matrix, so its length is the column count.
        return this.v.getColumnDimension();
    }

    /**
     * Make a deep copy of a vector
     * @return the deep copy
     */
    public Vector copy() {
        return new Vector(this.v.copy());
    }

    /**
     * Element-by-element right division, C = A./B
     * @param B    another vector
     * @return     A./B
     */
    public Vector arrayRightDivide(final Vector B) {
        return new Vector(this.v.arrayRightDivide(B.v));
    }

    /**
     * @return a Tab Seperated String of the vector
     */
    public String toTSVString() {
        return toCSVString('\t');
    }
    /**
     * @param fieldSeperator e.g. ';' (depending on language settings more common: ',')
     * @return a String separated by fieldSeperator of the vector
     */
    public String toCSVString(final char fieldSeperator) {
        final StringBuilder buf = new StringBuilder();
        final int len = length();
        // The separator goes only between elements, and an empty vector yields an empty string.
        for (int i = 0; i < len-1; i++) {
            buf.append(get(i));
            buf.append(fieldSeperator);
        }
        if (len > 0) buf.append(get(len-1));
        return buf.toString();
    }
    
    @Override
    public String toString() {return toTSVString();}
    
    public static void main(final String[] args) {
        // A million copies of 0.1 probe the rounding of long sums. Both dot and
        // squareOfEuclidianLength should come out close to 10000, and sumAbs close to 100000.
        final double[] arr = new double[1000000];
        Arrays.fill(arr, 0.1);
        
        final Vector v = new Vector(arr);
        
        System.err.println(v.dot(v));
        System.err.println(v.sumAbs());
        System.err.println(v.squareOfEuclidianLength());
    }
    
}
