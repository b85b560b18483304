// Stand-in for netlib.slatec.Drd (the Java port of SLATEC's DRD, which no registry serves):
// SLATEC's argument checks, the value handed on to Hipparchus.
package netlib.slatec;

import netlib.util.D1mach;
import netlib.util.intW;
import org.hipparchus.special.elliptic.carlson.CarlsonEllipticIntegral;

public class Drd {
    public static final double LOLIM = 2.0 / Math.pow(D1mach.d1mach(2), 2.0 / 3.0);
    public static final double UPLIM = Math.pow(0.1 * Math.pow(D1mach.d1mach(3) / 3.0, 1.0 / 6.0) / D1mach.d1mach(1), 2.0 / 3.0);

    /** Carlson's incomplete elliptic integral of the second kind RD(x,y,z). */
    public static double drd(double x, double y, double z, intW ier) throws Xermsg.SlatecException {
        ier.val = 0;
        if (Math.min(x, y) < 0.0)
            Xermsg.xermsg("DRD", "MIN(X,Y).LT.0", 1, ier);
        if (Math.min(x + y, z) < LOLIM)
            Xermsg.xermsg("DRD", "MIN(X+Y,Z).LT.LOLIM", 2, ier);
        if (Math.max(x, Math.max(y, z)) > UPLIM)
            Xermsg.xermsg("DRD", "MAX(X,Y,Z).GT.UPLIM", 3, ier);
        return CarlsonEllipticIntegral.rD(x, y, z);
    }
}
