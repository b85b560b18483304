/*
 * Narrows UnivariateFunction to Vector-valued results and adds getSize, an integer that each
 * implementation supplies.
 */
package de.zenvarix.isbs.util.math.functions;

public interface UnivariateVectorFunction extends UnivariateFunction<VectorFunctionValue> {

    @Override
    public VectorFunctionValue getFunctionValue(double x) throws FunctionValue.FunctionEvaluationException;

    public int getSize();
}
