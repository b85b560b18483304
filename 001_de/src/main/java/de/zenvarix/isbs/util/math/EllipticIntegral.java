package de.zenvarix.isbs.util.math;

import netlib.slatec.Drc;
import netlib.slatec.Drd;
import netlib.slatec.Drf;
import netlib.slatec.Drj;
import netlib.slatec.Xermsg;
import netlib.util.intW;

/**
 * Wrapper class for the SLATEC functions DRF, DRD, DRJ, and DRC.
 */
public class EllipticIntegral {

    private EllipticIntegral() {}
    
    /**
     * @param P the variable P<sub>p</sub> (&gt; 0)
     * @param Y the variable Y<sub>p</sub> (≥ 0)
     * @return the value of the integral RJ(X=0, Y, Z=1, P) = 3/2 ∫<sub>0</sub><sup>∞</sup> t<sup>-1/2</sup> (t+Y)<sup>-1/2</sup> (t+1)<sup>-1/2</sup> (t+P)<sup>-1</sup> dt
     */
    public static double RJ (final double Y, final double P) throws Xermsg.SlatecException {
        // NaN arguments return NaN before DRJ is reached. Other out-of-range values go to DRJ and
        // can surface as the declared SlatecException.
        if (Double.isNaN(Y) || Double.isNaN(P)) return Double.NaN;
        // The status written into ier is not read afterwards. Callers see only the returned value
        // or a thrown exception.
        intW ier = new intW(0);
        // Fixing X = 0 and Z = 1 gives the reduced form documented above. The full form is the
        // four-argument overload.
        return Drj.drj(0, Y, 1, P, ier);
    }
    
    /**
     * @param Y the variable Y<sub>c</sub> (≥ 0)
     * @return the value of the integral RF(X=0, Y, Z=1) = 1/2 ∫<sub>0</sub><sup>∞</sup> t<sup>-1/2</sup> (t+Y)<sup>-1/2</sup> (t+1)<sup>-1/2</sup> dt
     */
    public static double RF(final double Y) throws Xermsg.SlatecException {
        if (Double.isNaN(Y)) return Double.NaN;
        intW ier = new intW(0);
        return Drf.drf(0, Y, 1, ier);
    }
    
    /**
     * @param Y the variable Y<sub>c</sub> (≥ 0)
     * @return the value of the integral RD(X=0, Y, Z=1) = 3/2 ∫<sub>0</sub><sup>∞</sup> t<sup>-1/2</sup> (t+Y)<sup>-1/2</sup> (t+1)<sup>-3/2</sup> dt
     */
    public static double RD (final double Y) throws Xermsg.SlatecException {
        if (Double.isNaN(Y)) return Double.NaN;
        intW ier = new intW(0);
        return Drd.drd(0, Y, 1, ier);
    }
    
    /**
     * @param X the variable X<sub>c</sub> (≥ 0)
     * @param Y the variable Y<sub>c</sub> (≥ 0)
     * @param Z the variable Z<sub>c</sub> (≥ 0)
     * @param P the variable P<sub>p</sub> (&gt; 0)
     * @return the value of the integral 3/2 ∫<sub>0</sub><sup>∞</sup> (t+X)<sup>-1/2</sup> (t+Y)<sup>-1/2</sup> (t+Z)<sup>-1/2</sup> (t+P)<sup>-1</sup> dt
     */
    public static double RJ (final double X, final double Y, final double Z, final double P) throws Xermsg.SlatecException {
        if (Double.isNaN(X) || Double.isNaN(Y) || Double.isNaN(Z) || Double.isNaN(P)) return Double.NaN;
        intW ier = new intW(0);
        return Drj.drj(X, Y, Z, P, ier);
    }
    
    /**
     * @param X the variable X<sub>c</sub> (≥ 0)
     * @param Y the variable Y<sub>c</sub> (≥ 0)
     * @param Z the variable Z<sub>c</sub> (≥ 0)
     * @return the value of the integral 1/2 ∫<sub>0</sub><sup>∞</sup> (t+X)<sup>-1/2</sup> (t+Y)<sup>-1/2</sup> (t+Z)<sup>-1/2</sup> dt
     */
    public static double RF (final double X, final double Y, final double Z) throws Xermsg.SlatecException {
        if (Double.isNaN(X) || Double.isNaN(Y) || Double.isNaN(Z)) return Double.NaN;
        intW ier = new intW(0);
        return Drf.drf(X, Y, Z, ier);
    }
    
    /**
     * @param X the variable X<sub>c</sub> (≥ 0)
     * @param Y the variable Y<sub>c</sub> (≥ 0)
     * @param Z the variable Z<sub>c</sub> (&gt; 0)
     * @return the value of the integral 3/2 ∫<sub>0</sub><sup>∞</sup> (t+X)<sup>-1/2</sup> (t+Y)<sup>-1/2</sup> (t+Z)<sup>-3/2</sup> dt
     */
    public static double RD (final double X, final double Y, final double Z) throws Xermsg.SlatecException {
        if (Double.isNaN(X) || Double.isNaN(Y) || Double.isNaN(Z)) return Double.NaN;
        intW ier = new intW(0);
        return Drd.drd(X, Y, Z, ier);
    }
    
    /**
     * @param X the variable X<sub>c</sub> (≥ 0)
     * @param Y the variable Y<sub>c</sub> (≠ 0)
     * @return the value of the integral 1/2 ∫<sub>0</sub><sup>∞</sup> (t+X)<sup>-1/2</sup> (t+Y)<sup>-1</sup> dt
     */
    public static double RC (final double X, final double Y) throws Xermsg.SlatecException {
        if (Double.isNaN(X) || Double.isNaN(Y)) return Double.NaN;
        intW ier = new intW(0);
        return Drc.drc(X, Y, ier);
    }
    
    /**
     * Prints K(k) and E(k) for k approaching 0 and 1, to check the wrappers at both ends of the
     * range. The eps used is about the double machine epsilon 2^-52.
     */
    public static void main(final String[] args) throws Xermsg.SlatecException {
        // robustness on the edge:
        final double eps = 2.2204e-16;
        
        // The 1-k^2 column shows the parameter actually handed to K_m and E_m, which may differ
        // from the exact value for the printed k.
        System.out.println("k\t1-k^2\tK(k)\tE(k)");
        System.out.println("------------------------------------------------------------------------------");
        
        System.out.println(" k := 0, eps, 2*eps, 4*eps, 8*eps");
        System.out.println("------------------------------------------------------------------------------");
        pk(0);
        pk(eps);
        pk(2*eps);
        pk(4*eps);
        pk(8*eps);
        System.out.println("------------------------------------------------------------------------------");
        pk(1e-200);
        pk(1e-100);
        pk(1e-50);
        pk(1e-25);
        pk(1e-20);
        pk(1e-19);
        pk(1e-18);
        pk(1e-17);
        pk(1e-16);
        pk(1e-15);
        pk(1e-14);
        pk(1e-13);
        pk(1e-12);
        pk(1e-11);
        pk(1e-10);
        pk(1e-9);
        pk(1e-8);
        pk(9e-7);
        pk(8e-7);
        pk(7e-7);
        pk(6e-7);
        pk(5e-7);
        pk(4e-7);
        pk(3e-7);
        pk(2e-7);
        pk(1e-7);
        pk(1e-6);
        pk(1e-5);
        pk(1e-4);
        pk(1e-3);
        pk(1e-2);
        pk(1e-1);
        pk(1);
        System.out.println("------------------------------------------------------------------------------");
        
        System.out.println(" k := 1-eps, 1-2*eps, 1-4*eps, 1-8*eps, 1-16*eps");
        System.out.println("------------------------------------------------------------------------------");
        pk(1-eps);
        pk(1-2*eps);
        pk(1-4*eps);
        pk(1-8*eps);
        pk(1-16*eps);
        System.out.println("------------------------------------------------------------------------------");

        System.out.println(" k := (1 - 1E-x), x=20..0");
        System.out.println("------------------------------------------------------------------------------");
        // For x = 20..17 the value 1 - 1E-x rounds to exactly 1.0 in double, so these four rows
        // all repeat k = 1.
        pk(1);
        pk(1);
        pk(1);
        pk(1);
        pk(0.9999999999999999); // = 0.9999999999999999
        pk(0.999999999999999); // = 0.999999999999999
        pk(0.99999999999999); // = 0.99999999999999
        pk(0.9999999999999); // = 0.9999999999999
        pk(0.999999999999); // = 0.999999999999
        pk(0.99999999999); // = 0.99999999999
        pk(0.9999999999); // = 0.9999999999
        pk(0.999999999); // = 0.999999999
        pk(0.99999999); // = 0.99999999
        pk(0.9999999); // = 0.9999999
        pk(0.999999); // = 0.999999
        pk(0.99999); // = 0.99999
        pk(0.9999); // = 0.9999
        pk(0.999); // = 0.999
        pk(0.99); // = 0.99
        pk(0.9); // = 0.9
        pk(0);
        System.out.println("------------------------------------------------------------------------------");
        
        System.out.println(" k^2-1 := 1e-200 ... 1e-00");
        System.out.println("------------------------------------------------------------------------------");
        pk2(1e-200);
        pk2(1e-100);
        pk2(1e-50);
        pk2(1e-25);
        pk2(1e-20);
        pk2(1e-19);
        pk2(1e-18);
        pk2(1e-17);
        pk2(1e-16);
        pk2(1e-15);
        pk2(1e-14);
        pk2(1e-13);
        pk2(1e-12);
        pk2(1e-11);
        pk2(1e-10);
        pk2(1e-9);
        pk2(1e-8);
        pk2(9e-7);
        pk2(8e-7);
        pk2(7e-7);
        pk2(6e-7);
        pk2(5e-7);
        pk2(4e-7);
        pk2(3e-7);
        pk2(2e-7);
        pk2(1e-7);
        pk2(1e-6);
        pk2(1e-5);
        pk2(1e-4);
        pk2(1e-3);
        pk2(1e-2);
        pk2(1e-1);
        pk2(1);
    }
    
    private static void p(final double d) {
        System.out.print(d);
    }
    
    private static void pk(final double k) {
        // Forming 1-k^2 as (1-k)(1+k) keeps precision near k = 1. For k in [0.5, 1] the difference
        // 1-k is exact, whereas 1-k*k subtracts an already rounded square from 1.
        final double one_m_k2 = (1-k) * (1+k);
        final double K = K_m(one_m_k2), E = E_m(one_m_k2);
        p(k);
        System.out.print('\t');
        p(one_m_k2);
        System.out.print('\t');
        p(K);
        System.out.print('\t');
        p(E);
        System.out.println();
    }
    
    private static void pk2(final double one_m_k2) {
        // Here k is derived from the parameter, so for one_m_k2 ≤ 1e-17 it prints as 1.0. K and E
        // still receive the unrounded parameter.
        final double k = Math.sqrt(1-one_m_k2);
        final double K = K_m(one_m_k2), E = E_m(one_m_k2);
        p(k);
        System.out.print('\t');
        p(one_m_k2);
        System.out.print('\t');
        p(K);
        System.out.print('\t');
        p(E);
        System.out.println();
    }
    
    /**
     * parameter version of elliptic integral K 
     */
    private static double K_m(final double one_minus_kappa2) {
        intW ier = new intW(0);
        try {
            // K(k) = RF(0, 1-k^2, 1) diverges at k = 1. A zero parameter therefore yields
            // +Infinity instead of calling DRF with two zero arguments.
            return one_minus_kappa2==0 ? Double.POSITIVE_INFINITY : Drf.drf(0,one_minus_kappa2,1, ier);
        } catch (Xermsg.SlatecException ex) {
            return Double.NaN;
        }
    }
	
    /**
     * parameter version of elliptic integral E 
     */
    private static double E_m(final double one_minus_kappa2) {
        intW ier = new intW(0);
        try {
            // E(1) equals 1 exactly. Returning early keeps RF and RD from being called with two
            // zero arguments.
            if (one_minus_kappa2 == 0d) return 1d;
            double kappa2 = 1 - one_minus_kappa2;
            // This is Legendre's relation E = RF(0, 1-k^2, 1) - (k^2/3) RD(0, 1-k^2, 1). At k = 0
            // the second term vanishes and E = RF(0, 1, 1) = π/2.
            return Drf.drf(0, one_minus_kappa2, 1, ier) - (kappa2/3) * Drd.drd(0, one_minus_kappa2, 1, ier);
        } catch (Xermsg.SlatecException ex) {
            return Double.NaN;
        }
    }

}
