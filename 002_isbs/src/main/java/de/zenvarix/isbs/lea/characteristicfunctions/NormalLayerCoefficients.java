/*
 * Immutable holder for the four solved coefficients a0 to a3 of one layer, kept together with the
 * layer they belong to.
 */
package de.zenvarix.isbs.lea.characteristicfunctions;

import de.zenvarix.isbs.lea.scene.Layer;

public final class NormalLayerCoefficients
{

    public final Layer theLayer;
    public final double a0;
    public final double a1;
    public final double a2;
    public final double a3;

    public NormalLayerCoefficients(Layer theLayer, double a0, double a1, double a2,
        double a3)
    {
        super();
        this.theLayer = theLayer;
        this.a0 = a0;
        this.a1 = a1;
        this.a2 = a2;
        this.a3 = a3;
    }

}
