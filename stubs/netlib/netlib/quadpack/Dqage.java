// Stand-in for netlib.quadpack.Dqage (the Java port of QUADPACK's DQAGE, which no registry serves):
// globally adaptive Gauss-Kronrod quadrature on [a,b], bisecting the interval of the largest error,
// with QUADPACK's arguments, work arrays and ier codes.
package netlib.quadpack;

import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;
import netlib.util.D1mach;
import netlib.util.doubleW;
import netlib.util.intW;

public class Dqage {

    private static final Dqk[] RULES = new Dqk[6];

    private static int keyf(int key) {
        return Math.max(1, Math.min(6, key));
    }

    /** The Gauss-Kronrod rule of key 1..6: 15, 21, 31, 41, 51 or 61 points. */
    public static synchronized Dqk getIntegrationRule(int key) {
        int k = keyf(key);
        if (RULES[k - 1] == null) RULES[k - 1] = new Dqk(k == 1 ? 7 : 5 * k);
        return RULES[k - 1];
    }

    /** Integrand evaluations of one rule application for key 1..6. */
    public static int getEvaluationsPerInterval(int key) {
        int k = keyf(key);
        return k == 1 ? 15 : 10 * k + 1;
    }

    /**
     * ier: 0 normal, 1 limit of subdivisions reached, 2 roundoff error, 3 bad integrand behaviour
     * (interval too small), 6 invalid input. last: number of subintervals used.
     */
    public static void dqage(UnivariateDoubleFunction f, double a, double b, double epsabs, double epsrel, int key, int limit,
            doubleW result, doubleW abserr, intW neval, intW ier,
            double[] alist, int _alist_offset, double[] blist, int _blist_offset, double[] rlist, int _rlist_offset,
            double[] elist, int _elist_offset, int[] iord, int _iord_offset, intW last)
            throws FunctionValue.FunctionEvaluationException {
        final double epmach = D1mach.d1mach(4), uflow = D1mach.d1mach(1);
        final int ao = _alist_offset, bo = _blist_offset, ro = _rlist_offset, eo = _elist_offset, io = _iord_offset;
        ier.val = 0;
        neval.val = 0;
        last.val = 0;
        result.val = 0;
        abserr.val = 0;
        alist[ao] = a;
        blist[bo] = b;
        rlist[ro] = 0;
        elist[eo] = 0;
        iord[io] = 0;
        if (epsabs <= 0 && epsrel < Math.max(50 * epmach, 0.5e-28)) {
            ier.val = 6;
            return;
        }
        Dqk rule = getIntegrationRule(key);
        double[] r = rule.apply(f, a, b);
        result.val = r[0];
        abserr.val = r[1];
        last.val = 1;
        rlist[ro] = r[0];
        elist[eo] = r[1];
        double errbnd = Math.max(epsabs, epsrel * Math.abs(r[0]));
        if (r[1] <= 50 * epmach * r[2] && r[1] > errbnd) ier.val = 2;
        if (limit == 1) ier.val = 1;
        if (!(ier.val != 0 || (r[1] <= errbnd && r[1] != r[3]) || r[1] == 0)) {
            double area = r[0], errsum = r[1];
            int iroff1 = 0, iroff2 = 0;
            for (int l = 1; l < limit; l++) { // l: index of the new interval
                int maxerr = iord[io];
                double errmax = elist[eo + maxerr];
                double a1 = alist[ao + maxerr], b2 = blist[bo + maxerr], b1 = 0.5 * (a1 + b2), a2 = b1;
                double[] r1 = rule.apply(f, a1, b1), r2 = rule.apply(f, a2, b2);
                last.val = l + 1;
                double area12 = r1[0] + r2[0], erro12 = r1[1] + r2[1];
                errsum += erro12 - errmax;
                area += area12 - rlist[ro + maxerr];
                if (r1[3] != r1[1] && r2[3] != r2[1]) {
                    if (Math.abs(rlist[ro + maxerr] - area12) <= 1e-5 * Math.abs(area12) && erro12 >= 0.99 * errmax) iroff1++;
                    if (l >= 10 && erro12 > errmax) iroff2++;
                }
                errbnd = Math.max(epsabs, epsrel * Math.abs(area));
                if (errsum > errbnd) {
                    if (iroff1 >= 6 || iroff2 >= 20) ier.val = 2;
                    if (l + 1 == limit) ier.val = 1;
                    if (Math.max(Math.abs(a1), Math.abs(b2)) <= (1 + 100 * epmach) * (Math.abs(a2) + 1000 * uflow)) ier.val = 3;
                }
                boolean second = r2[1] > r1[1]; // the half with the larger error keeps index maxerr
                alist[ao + maxerr] = second ? a2 : a1;
                blist[bo + maxerr] = second ? b2 : b1;
                rlist[ro + maxerr] = second ? r2[0] : r1[0];
                elist[eo + maxerr] = second ? r2[1] : r1[1];
                alist[ao + l] = second ? a1 : a2;
                blist[bo + l] = second ? b1 : b2;
                rlist[ro + l] = second ? r1[0] : r2[0];
                elist[eo + l] = second ? r1[1] : r2[1];
                // iord: interval indexes by descending error estimate
                System.arraycopy(iord, io + 1, iord, io, l - 1);
                insert(iord, io, elist, eo, l - 1, maxerr);
                insert(iord, io, elist, eo, l, l);
                if (ier.val != 0 || errsum <= errbnd) break;
            }
            area = 0;
            for (int k = 0; k < last.val; k++) area += rlist[ro + k];
            result.val = area;
            abserr.val = errsum;
        }
        neval.val = getEvaluationsPerInterval(key) * (2 * last.val - 1); // one rule, then two per bisection
    }

    /** Inserts interval idx into the m indexes iord[io ..] that are ordered by descending error. */
    private static void insert(int[] iord, int io, double[] elist, int eo, int m, int idx) {
        int k = m;
        for (; k > 0 && elist[eo + iord[io + k - 1]] < elist[eo + idx]; k--) iord[io + k] = iord[io + k - 1];
        iord[io + k] = idx;
    }
}
