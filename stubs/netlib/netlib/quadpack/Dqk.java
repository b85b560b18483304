// Stand-in for netlib.quadpack.Dqk (the Java port of QUADPACK's Gauss-Kronrod rules DQK15 ... DQK61,
// which no registry serves). The nodes and weights are computed here: the n Gauss-Legendre nodes,
// the n+1 Kronrod nodes as the zeros of the Stieltjes polynomial E(n+1) (orthogonal to all polynomials
// of degree <= n under the weight P(n)), and the weights that integrate P(0) ... P(2n) exactly.
// The error estimate is QUADPACK's.
package netlib.quadpack;

import Jama.Matrix;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;
import java.util.Arrays;
import netlib.util.D1mach;

public class Dqk {

    private final double[] x;  // 2n+1 nodes in [-1,1], ascending
    private final double[] wk; // Kronrod weights
    private final double[] wg; // Gauss weights, 0 at the Kronrod-only nodes

    /** The rule with n Gauss and 2n+1 Kronrod points. */
    Dqk(int n) {
        double[] g = gaussNodes(n);
        // coefficients c of E(n+1) = P(n+1) + sum c[j] P(j)
        double[] t = gaussNodes(2 * n + 2), tw = gaussWeights(t);
        Matrix A = new Matrix(n + 1, n + 1), B = new Matrix(n + 1, 1);
        for (int m = 0; m < t.length; m++) {
            double[] p = legendre(t[m], n + 1);
            for (int k = 0; k <= n; k++) {
                double f = tw[m] * p[n] * p[k];
                B.set(k, 0, B.get(k, 0) - f * p[n + 1]);
                for (int j = 0; j <= n; j++)
                    A.set(k, j, A.get(k, j) + f * p[j]);
            }
        }
        double[] c = Arrays.copyOf(A.solve(B).getColumnPackedCopy(), n + 2);
        c[n + 1] = 1.0;
        x = new double[2 * n + 1];
        for (int i = 0; i <= n; i++) {
            double lo = i == 0 ? -1.0 : g[i - 1], hi = i == n ? 1.0 : g[i];
            double flo = stieltjes(lo, c);
            for (int it = 0; it < 200 && lo < hi; it++) {
                double mid = 0.5 * (lo + hi), fm = stieltjes(mid, c);
                if (mid == lo || mid == hi) break;
                if ((fm < 0) == (flo < 0)) { lo = mid; flo = fm; } else hi = mid;
            }
            x[2 * i] = 0.5 * (lo + hi);
            if (i < n) x[2 * i + 1] = g[i];
        }
        Matrix V = new Matrix(2 * n + 1, 2 * n + 1), e0 = new Matrix(2 * n + 1, 1);
        for (int i = 0; i < x.length; i++) {
            double[] p = legendre(x[i], 2 * n);
            for (int k = 0; k <= 2 * n; k++) V.set(k, i, p[k]);
        }
        e0.set(0, 0, 2.0);
        wk = V.solve(e0).getColumnPackedCopy();
        wg = new double[x.length];
        double[] gw = gaussWeights(g);
        for (int i = 0; i < n; i++) wg[2 * i + 1] = gw[i];
    }

    /** P(0)(x) ... P(m)(x) */
    private static double[] legendre(double x, int m) {
        double[] p = new double[m + 2];
        p[0] = 1.0;
        p[1] = x;
        for (int k = 1; k < m; k++) p[k + 1] = ((2 * k + 1) * x * p[k] - k * p[k - 1]) / (k + 1);
        return p;
    }

    private static double stieltjes(double x, double[] c) {
        double[] p = legendre(x, c.length - 1);
        double s = 0;
        for (int j = 0; j < c.length; j++) s += c[j] * p[j];
        return s;
    }

    private static double[] gaussNodes(int n) {
        double[] g = new double[n];
        for (int i = 0; i < n; i++) {
            double z = -Math.cos(Math.PI * (i + 0.75) / (n + 0.5));
            for (int it = 0; it < 100; it++) {
                double[] p = legendre(z, n);
                double dz = p[n] * (1 - z * z) / (n * (p[n - 1] - z * p[n]));
                z -= dz;
                if (Math.abs(dz) < 1e-16) break;
            }
            g[i] = z;
        }
        return g;
    }

    private static double[] gaussWeights(double[] g) {
        int n = g.length;
        double[] w = new double[n];
        for (int i = 0; i < n; i++) {
            double[] p = legendre(g[i], n);
            double d = n * (p[n - 1] - g[i] * p[n]) / (1 - g[i] * g[i]);
            w[i] = 2.0 / ((1 - g[i] * g[i]) * d * d);
        }
        return w;
    }

    /** @return result, abserr, resabs (integral of |f|), resasc (integral of |f - mean|) on [a,b] */
    double[] apply(UnivariateDoubleFunction f, double a, double b) throws FunctionValue.FunctionEvaluationException {
        final double epmach = D1mach.d1mach(4), uflow = D1mach.d1mach(1);
        double centr = 0.5 * (a + b), hlgth = 0.5 * (b - a), dhlgth = Math.abs(hlgth);
        double[] fv = new double[x.length];
        double resk = 0, resg = 0, resabs = 0, resasc = 0;
        for (int i = 0; i < x.length; i++) {
            fv[i] = f.getFunctionValue(centr + hlgth * x[i]).call();
            resk += wk[i] * fv[i];
            resg += wg[i] * fv[i];
            resabs += wk[i] * Math.abs(fv[i]);
        }
        double reskh = resk * 0.5;
        for (int i = 0; i < x.length; i++) resasc += wk[i] * Math.abs(fv[i] - reskh);
        resabs *= dhlgth;
        resasc *= dhlgth;
        double abserr = Math.abs((resk - resg) * hlgth);
        if (resasc != 0 && abserr != 0) abserr = resasc * Math.min(1, Math.pow(200 * abserr / resasc, 1.5));
        if (resabs > uflow / (50 * epmach)) abserr = Math.max(epmach * 50 * resabs, abserr);
        return new double[] {resk * hlgth, abserr, resabs, resasc};
    }

    /** Applies the rule to f on [a,b]; writes the result and its error estimate to qr. */
    public void dqk(UnivariateDoubleFunction f, double a, double b, QuadratureResult qr) throws FunctionValue.FunctionEvaluationException {
        double[] r = apply(f, a, b);
        qr.result.val = r[0];
        qr.abserr.val = r[1];
    }
}
