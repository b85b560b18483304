/*
 * Binds one load definition to the structure it acts on and builds, once, the normal coefficients
 * function from the structure's layers and the load radius. Every load property is read through to
 * the definition, so the object holds no state beyond the two references and that function.
 */
package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.lea.characteristicfunctions.NormalCoefficientsFunction_impl;

public class CircularUniformLoadOnStructure {
    private final LoadDefinition loadData;
    private final Structure structure;
    private final NormalCoefficientsFunction_impl normalCoefficientsFunction;

    CircularUniformLoadOnStructure(LoadDefinition loadDefinition, Structure associatedStructure) {
        this.loadData = loadDefinition;
        this.structure = associatedStructure;
        // Built eagerly because it needs only the layers and the radius; Scene.solve later sums
        // its cache statistics.
        this.normalCoefficientsFunction = new NormalCoefficientsFunction_impl(structure.getLayers(), loadDefinition.getRadius());
    }

    public String getName() {
        return loadData.getName();
    }

    public double getX() {
        return loadData.getX();
    }

    public double getY() {
        return loadData.getY();
    }

    public double getZ() {
        return loadData.getZ();
    }

    public double getRadius() {
        return loadData.getRadius();
    }

    public double getPressureX() {
        return loadData.getPressureX();
    }

    public double getPressureY() {
        return loadData.getPressureY();
    }

    public double getNormalPressure() {
        return loadData.getNormalPressure();
    }

    public NormalCoefficientsFunction_impl getNormalCoefficientsFunction() {
        return this.normalCoefficientsFunction;
    }
    
    public Structure getStructure() {
        return this.structure;
    }

}
