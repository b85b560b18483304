// Stand-in for netlib.specfun.Besy1 (the Java port of Netlib's SPECFUN, which no registry serves):
// the Bessel function Y1, handed on to Colt.
package netlib.specfun;

public class Besy1 {

    public static double besy1(double x) {
        return cern.jet.math.Bessel.y1(x);
    }
}
