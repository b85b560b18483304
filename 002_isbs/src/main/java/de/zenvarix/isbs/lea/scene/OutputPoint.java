/*
 * Pairs an output point definition with a layer; infoString gives 'name: (x, y, z), Layer:
 * layerName'.
 */
package de.zenvarix.isbs.lea.scene;

public class OutputPoint {
    public final Layer associatedLayer;
    public final OutputPointDefinition outputPointDefinition;

    /**
     * Package-private, so only code in this package can create instances.
     */
    OutputPoint(OutputPointDefinition outputPointDef, Layer layer) {
        this.outputPointDefinition = outputPointDef;
        this.associatedLayer = layer;
    }
    
    public String infoString() {
        String info = outputPointDefinition.name + ": (" 
                + this.outputPointDefinition.x + ", "
                + this.outputPointDefinition.y + ", "
                + this.outputPointDefinition.z 
                + "), Layer: " + this.associatedLayer.layerDefinition.name;
                
        return info;
    }

}
