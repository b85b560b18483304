package de.zenvarix.isbs.util.math.quadrature;

import netlib.util.doubleW;
import netlib.util.intW;

/**
 * Mutable holders that Dqage fills in; ier receives its error indicator.
 */
public class AdaptiveQuadratureResult {
    public final doubleW result=new doubleW(0);
    public final doubleW abserr=new doubleW(0);
    /** the number of integrand evaluations actually used */
    public final intW numEval=new intW(0);
    public final intW ier=new intW(0);
}
