/*
 * Models thermal strain with a constant linear coefficient alpha: epsilon is exp(alpha·ΔT) − 1
 * between two temperatures, and dot_epsilon is its time derivative along a differentiable
 * temperature function of time.
 */
package de.zenvarix.isbs.util.physics.rheology;

import de.zenvarix.isbs.util.math.functions.DifferentiableFunction;
import de.zenvarix.isbs.util.math.functions.FunctionValue;

/**
 *  <h2>Konstanter Temperaturausdehnungskoeffizient</h2>
 *
 *  Modelliert die Temperaturdehnung / -verkürzung mit einem konstanten
 *  Koeffizient.
 *
 */
public class ConstantThermalExpansion implements ThermalExpansion {

    /**
     * Linearer Ausdehungskoeffizient
     *
     */
    public final double alpha;

    public ConstantThermalExpansion(double alpha) {
        this.alpha = alpha;
    }

    @Override
    public double epsilon(double T0_degC, double T_degC) {
        // expm1 keeps precision for small alpha·ΔT; for example, alpha = 1e-5 and ΔT = 20 give
        // about 2.0002e-4.
        return Math.expm1(alpha*(T_degC-T0_degC));
    }

    @Override
    public double dot_epsilon(double t0, double t, DifferentiableFunction T) throws FunctionValue.FunctionEvaluationException {
        double delta_T = T.getFunction().getFunctionValue(t).call().doubleValue()-T.getFunction().getFunctionValue(t0).call().doubleValue();
        double dotT = T.getDerivative().getFunctionValue(t).call().doubleValue();
        // Chain rule applied to exp(alpha·(T(t) − T(t0))) − 1 with respect to t.
        return alpha*dotT*Math.exp(alpha*delta_T);
    }

}
