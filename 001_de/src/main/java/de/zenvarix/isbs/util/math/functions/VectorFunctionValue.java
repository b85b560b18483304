/*
 * Fixes FunctionValue's result type to Vector for vector-valued function results.
 */
package de.zenvarix.isbs.util.math.functions;

import de.zenvarix.isbs.util.math.Vector;

public abstract class VectorFunctionValue extends FunctionValue<Vector> {
}
