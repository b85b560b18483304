/*
 * Holds an already known double as a DoubleFunctionValue, and computeResult just returns it.
 */
package de.zenvarix.isbs.util.math.functions;

public final class DefaultDoubleFunctionValue extends DoubleFunctionValue {

    private final double data;

    public DefaultDoubleFunctionValue(double value) {
        this.data = value;
    }

    @Override
    protected final Double computeResult() {
        return this.data;
    }
}
