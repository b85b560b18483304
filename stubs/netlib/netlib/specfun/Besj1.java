// Stand-in for netlib.specfun.Besj1 (the Java port of Netlib's SPECFUN, which no registry serves):
// the Bessel function J1, handed on to Colt.
package netlib.specfun;

public class Besj1 {

    public static double besj1(double x) {
        return cern.jet.math.Bessel.j1(x);
    }
}
