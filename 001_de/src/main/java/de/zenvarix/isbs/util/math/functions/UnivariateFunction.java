/*
 * Evaluates a one-variable function at x and returns a FunctionValue subtype, or throws
 * FunctionEvaluationException.
 */
package de.zenvarix.isbs.util.math.functions;

public interface UnivariateFunction<T extends FunctionValue> {

    T getFunctionValue(double x) throws FunctionValue.FunctionEvaluationException;
}
