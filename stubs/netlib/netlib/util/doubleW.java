// Stand-in for netlib.util.doubleW (the Java port of Netlib's Fortran libraries, which no registry serves):
// a double passed by reference.
package netlib.util;

public class doubleW {
    public double val;

    public doubleW(double val) {
        this.val = val;
    }
}
