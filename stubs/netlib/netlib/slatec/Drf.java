// Stand-in for netlib.slatec.Drf (the Java port of SLATEC's DRF, which no registry serves):
// SLATEC's argument checks, the value handed on to Hipparchus.
package netlib.slatec;

import netlib.util.D1mach;
import netlib.util.intW;
import org.hipparchus.special.elliptic.carlson.CarlsonEllipticIntegral;

public class Drf {
    public static final double LOLIM = 5.0 * D1mach.d1mach(1);
    public static final double UPLIM = D1mach.d1mach(2) / 5.0;

    /** Carlson's incomplete elliptic integral of the first kind RF(x,y,z). */
    public static double drf(double x, double y, double z, intW ier) throws Xermsg.SlatecException {
        ier.val = 0;
        if (Math.min(x, Math.min(y, z)) < 0.0)
            Xermsg.xermsg("DRF", "MIN(X,Y,Z).LT.0", 1, ier);
        if (Math.min(x + y, Math.min(x + z, y + z)) < LOLIM)
            Xermsg.xermsg("DRF", "MIN(X+Y,X+Z,Y+Z).LT.LOLIM", 2, ier);
        if (Math.max(x, Math.max(y, z)) > UPLIM)
            Xermsg.xermsg("DRF", "MAX(X,Y,Z).GT.UPLIM", 3, ier);
        return CarlsonEllipticIntegral.rF(x, y, z);
    }
}
