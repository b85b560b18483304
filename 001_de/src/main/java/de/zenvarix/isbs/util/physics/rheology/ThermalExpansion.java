package de.zenvarix.isbs.util.physics.rheology;

import de.zenvarix.isbs.util.math.functions.DifferentiableFunction;
import de.zenvarix.isbs.util.math.functions.FunctionValue;

/**
 *  <h2>Temperaturausdehnungskoeffizient</h2>
 *
 *  Modelliert die Temperaturdehnung / -verkürzung.
 *
 */
public interface ThermalExpansion {

    /**
     * Integrale Temperaturdehnung
     *
     * @param T0_degC
     * @param T_degC
     * @return
     * @throws de.zenvarix.isbs.util.math.functions.FunctionValue.FunctionEvaluationException
     */
    double epsilon(double T0_degC, double T_degC) throws FunctionValue.FunctionEvaluationException;

    /**
     * Zeitliche Ableitung der Temperaturdehnung
     *
     * @param t0
     * @param t
     * @param T
     * @return
     * @throws de.zenvarix.isbs.util.math.functions.FunctionValue.FunctionEvaluationException
     */
    double dot_epsilon(double t0, double t, DifferentiableFunction T) throws FunctionValue.FunctionEvaluationException;


}
