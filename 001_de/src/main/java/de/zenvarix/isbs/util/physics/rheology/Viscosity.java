/*
 * Viscosity lambda as a function of temperature; RestrainedMaxwellModel divides E by it and
 * returns zero stress when it is non-positive at either interval end.
 */
package de.zenvarix.isbs.util.physics.rheology;

import de.zenvarix.isbs.util.math.functions.DoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;

/**
 *  <h2>Viskosität des rheologischen Modells</h2>
 *
 *
 */
public interface Viscosity extends UnivariateDoubleFunction{

    @Override
    DoubleFunctionValue getFunctionValue(double T_degC) throws FunctionValue.FunctionEvaluationException;

}
