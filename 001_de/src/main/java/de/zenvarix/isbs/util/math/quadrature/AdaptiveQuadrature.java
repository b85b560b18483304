/*
 * Integrates a univariate function over [a, b] by handing it to the Dqage routine and returning a
 * new AdaptiveQuadratureResult for each call. Tolerances, rule key and evaluation budget are set
 * through the setters before calling integrate. The subinterval work arrays are kept between calls
 * and rebuilt only when the derived limit changes. An inUse flag rejects a nested call while one
 * is running.
 */
package de.zenvarix.isbs.util.math.quadrature;

import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;

import netlib.quadpack.Dqage;
import netlib.util.intW;

/**
 * Eine Instanz darf nicht rekursiv oder nebenläufig verwendet werden.
 * Für Single-Thread-Anwendungen mehrfach verwendbar.
 *
 */
public class AdaptiveQuadrature {
    public static final int DEFAULT_KEY = 2;
    public static final int DEFAULT_MAX_EVAL = 10000;
    public static final double DEFAULT_EPSABS = 1e-7;
    public static final double DEFAULT_EPSREL = 1e-7;

    private int key = DEFAULT_KEY;
    private int maxEval = DEFAULT_MAX_EVAL;
    private double epsabs = DEFAULT_EPSABS;
    private double epsrel = DEFAULT_EPSREL;


    // Arbeitsarrays für Dqage, werden zwischen Aufrufen wiederverwendet
    private double[] alist = null;
    private double[] blist = null;
    private double[] rlist = null;
    private double[] elist = null;
    private int[] iord = null;

    private boolean inUse = false;

    public void setEpsabs (double epsabs){
        this.epsabs = epsabs;
    }

    public void setEpsrel (double epsrel){
        this.epsrel = epsrel;
    }

    public void setKey (int key) {
        this.key = key;
    }

    public void setMaxEval (int maxEval) {
        this.maxEval = maxEval;
    }

    /**
     * Integriert fun adaptiv über [a, b].
     *
     * @param fun der Integrand
     * @param a untere Integrationsgrenze
     * @param b obere Integrationsgrenze
     */
    public AdaptiveQuadratureResult integrate (UnivariateDoubleFunction fun, double a, double b) throws FunctionValue.FunctionEvaluationException {
        // This catches a recursive call made from within fun, which would otherwise share and
        // overwrite the work arrays of the running integration.
        if (inUse)
            throw new RuntimeException("a single instance of AdaptiveQuadrature must not be called recursively or concurrently. Use distinct instances.");
        inUse = true;

        AdaptiveQuadratureResult QR=new AdaptiveQuadratureResult();

        int limit= this.getLimit(maxEval);
        // The arrays are reallocated only when limit changes, for example after setMaxEval or
        // setKey, so repeated calls with the same settings reuse them.
        if ( (alist==null) || (alist.length!=limit) ) {
            alist = null;
            blist = null;
            rlist = null;
            elist = null;
            iord = null;
            alist = new double[limit];
            blist = new double[limit];
            rlist = new double[limit];
            elist = new double[limit];
            iord = new int[limit];
        }
        intW last = new intW(0);

        try {
            Dqage.dqage(
                fun, a, b, epsabs, epsrel, key, limit,
                QR.result, QR.abserr, QR.numEval, QR.ier,
                alist,  0,
                blist,  0,
                rlist,  0,
                elist,  0,
                iord,  0,
                last
            );
        } catch (FunctionValue.FunctionEvaluationException ex) {
            throw ex;
        } finally {
            // The flag is cleared in finally so that the instance stays usable after the integrand
            // throws.
            inUse = false;
        }


        return QR;
    }


    public int getLimit (int maxEval) {
        int kH = Dqage.getEvaluationsPerInterval(key);
        // Integer division rounds down. For example, maxEval 10000 with kH 21 gives 5000/21 = 238,
        // plus one = 239 subintervals.
        return maxEval/2/kH + 1;
    }


}
