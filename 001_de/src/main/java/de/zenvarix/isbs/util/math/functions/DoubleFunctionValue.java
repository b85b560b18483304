/*
 * Fixes FunctionValue's result type to Double for scalar function results.
 */
package de.zenvarix.isbs.util.math.functions;

public abstract class DoubleFunctionValue extends FunctionValue<Double> {
}
