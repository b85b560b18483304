// Stand-in for netlib.specfun.Besy0 (the Java port of Netlib's SPECFUN, which no registry serves):
// the Bessel function Y0, handed on to Colt.
package netlib.specfun;

public class Besy0 {

    public static double besy0(double x) {
        return cern.jet.math.Bessel.y0(x);
    }
}
