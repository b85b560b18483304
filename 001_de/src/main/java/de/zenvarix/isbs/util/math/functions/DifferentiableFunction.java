/*
 * Pairs a double-valued function with the function that yields its derivative.
 */
package de.zenvarix.isbs.util.math.functions;

public interface DifferentiableFunction {

    public UnivariateDoubleFunction getFunction();
    public UnivariateDoubleFunction getDerivative();
}
