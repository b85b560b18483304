// Stand-in for netlib.slatec.Drj (the Java port of SLATEC's DRJ, which no registry serves):
// SLATEC's argument checks, the value handed on to Hipparchus.
package netlib.slatec;

import netlib.util.D1mach;
import netlib.util.intW;
import org.hipparchus.special.elliptic.carlson.CarlsonEllipticIntegral;

public class Drj {
    public static final double LOLIM = Math.cbrt(5.0 * D1mach.d1mach(1));
    public static final double UPLIM = 0.3 * Math.cbrt(D1mach.d1mach(2) / 5.0);

    /** Carlson's incomplete elliptic integral of the third kind RJ(x,y,z,p). */
    public static double drj(double x, double y, double z, double p, intW ier) throws Xermsg.SlatecException {
        ier.val = 0;
        if (Math.min(x, Math.min(y, z)) < 0.0)
            Xermsg.xermsg("DRJ", "MIN(X,Y,Z).LT.0", 1, ier);
        if (Math.min(Math.min(x + y, x + z), Math.min(y + z, p)) < LOLIM)
            Xermsg.xermsg("DRJ", "MIN(X+Y,X+Z,Y+Z,P).LT.LOLIM", 2, ier);
        if (Math.max(Math.max(x, y), Math.max(z, p)) > UPLIM)
            Xermsg.xermsg("DRJ", "MAX(X,Y,Z,P).GT.UPLIM", 3, ier);
        return CarlsonEllipticIntegral.rJ(x, y, z, p);
    }
}
