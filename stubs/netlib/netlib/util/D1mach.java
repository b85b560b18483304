// Stand-in for netlib.util.D1mach (the Java port of Netlib's D1MACH, which no registry serves):
// the machine constants of IEEE double precision.
package netlib.util;

public class D1mach {

    /**
     * @param i 1: smallest positive normal number, 2: largest number, 3: smallest relative spacing,
     *          4: largest relative spacing (machine epsilon), 5: log10(2)
     */
    public static double d1mach(int i) {
        switch (i) {
            case 1: return Double.MIN_NORMAL;
            case 2: return Double.MAX_VALUE;
            case 3: return Math.ulp(1.0) / 2;
            case 4: return Math.ulp(1.0);
            case 5: return Math.log10(2.0);
            default: throw new IllegalArgumentException("d1mach: i out of bounds: " + i);
        }
    }
}
