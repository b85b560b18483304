// Stand-in for netlib.specfun.Besj0 (the Java port of Netlib's SPECFUN, which no registry serves):
// the Bessel function J0, handed on to Colt.
package netlib.specfun;

public class Besj0 {

    public static double besj0(double x) {
        return cern.jet.math.Bessel.j0(x);
    }
}
