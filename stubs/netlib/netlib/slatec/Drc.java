// Stand-in for netlib.slatec.Drc (the Java port of SLATEC's DRC, which no registry serves):
// SLATEC's argument checks, the value handed on to Hipparchus.
package netlib.slatec;

import netlib.util.D1mach;
import netlib.util.intW;
import org.hipparchus.special.elliptic.carlson.CarlsonEllipticIntegral;

public class Drc {
    public static final double LOLIM = 5.0 * D1mach.d1mach(1);
    public static final double UPLIM = D1mach.d1mach(2) / 5.0;

    /** Carlson's degenerate elliptic integral RC(x,y). */
    public static double drc(double x, double y, intW ier) throws Xermsg.SlatecException {
        ier.val = 0;
        if (x < 0.0 || y <= 0.0)
            Xermsg.xermsg("DRC", "X.LT.0 .OR. Y.LE.0", 1, ier);
        if (x + y < LOLIM)
            Xermsg.xermsg("DRC", "X+Y.LT.LOLIM", 2, ier);
        if (Math.max(x, y) > UPLIM)
            Xermsg.xermsg("DRC", "MAX(X,Y).GT.UPLIM", 3, ier);
        return CarlsonEllipticIntegral.rC(x, y);
    }
}
