/*
 * Wraps an already known Vector as a VectorFunctionValue; computeResult returns the stored
 * reference itself, not a copy.
 */
package de.zenvarix.isbs.util.math.functions;

import de.zenvarix.isbs.util.math.Vector;

public class DefaultVectorFunctionValue extends VectorFunctionValue {

    private final Vector data;

    public DefaultVectorFunctionValue(Vector value) {
        this.data = value;
    }

    @Override
    protected Vector computeResult() {
        return this.data;
    }
}
