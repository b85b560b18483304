package de.zenvarix.isbs.util.math.quadrature;

import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;

import netlib.quadpack.Dqage;
import netlib.quadpack.Dqk;
import netlib.quadpack.QuadratureResult;

/**
 * Eine Instanz darf nicht nebenläufig verwendet werden.
 * Für Single-Thread-Anwendungen mehrfach verwendbar.
 *
 */
public class SimpleQuadrature {
    /** voreingestellter key der Integrationsregel. Die Regel selbst
     * (siehe dqk) wird intern gespeichert.
     */
    public static final int DEFAULT_INT_KEY = 2;

    /**
     * The rule object for the current key, replaced by setIntegrationRule.
     */
    private Dqk dqk = null;

    // Konstruktor für diese Klasse
    public SimpleQuadrature() {
        setIntegrationRule(DEFAULT_INT_KEY);
    }

    /**
     * This is final because the constructor calls it, so no override can run on a partly built
     * object.
     */
    public final void setIntegrationRule (int key) {
        dqk = Dqage.getIntegrationRule(key);
    }

    /**
     * Integriert fun mit der eingestellten Regel über [a, b].
     *
     * @param fun der Integrand
     * @param a untere Integrationsgrenze
     * @param b obere Integrationsgrenze
     */
    public QuadratureResult integrate (UnivariateDoubleFunction fun, double a, double b) throws FunctionValue.FunctionEvaluationException {
        QuadratureResult QR=new QuadratureResult();
        // A single application of the rule over [a,b], with no subdivision. Each call returns a
        // new result object.
        dqk.dqk (fun, a, b, QR);
        return QR;
    }

}
