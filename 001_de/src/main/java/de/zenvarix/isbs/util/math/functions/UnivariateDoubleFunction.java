/*
 * Narrows UnivariateFunction so that evaluating at x yields a DoubleFunctionValue or throws
 * FunctionEvaluationException.
 */
package de.zenvarix.isbs.util.math.functions;

public interface UnivariateDoubleFunction extends UnivariateFunction<DoubleFunctionValue> {

    @Override
    public DoubleFunctionValue getFunctionValue(double x) throws FunctionValue.FunctionEvaluationException;
}
