// Stand-in for netlib.util.intW (the Java port of Netlib's Fortran libraries, which no registry serves):
// an int passed by reference.
package netlib.util;

public class intW {
    public int val;

    public intW(int val) {
        this.val = val;
    }
}
