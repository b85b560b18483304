// Stand-in for netlib.quadpack.QuadratureResult (part of the Java port of Netlib's QUADPACK,
// which no registry serves): the result of one rule and its error estimate.
package netlib.quadpack;

import netlib.util.doubleW;

public class QuadratureResult {
    public final doubleW result = new doubleW(0);
    public final doubleW abserr = new doubleW(0);
}
