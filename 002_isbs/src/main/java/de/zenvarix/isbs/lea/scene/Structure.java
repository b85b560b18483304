/*
 * Builds the layer stack from a structure definition and maps output-point and load definitions
 * onto it. The constructor stacks the layers in list order, each one starting at the summed
 * heights of the layers before it. The z lookup relies on that order to choose the layer that
 * holds a point.
 */
package de.zenvarix.isbs.lea.scene;

import java.util.ArrayList;
import java.util.List;

public class Structure {

    public final String structureId;
    private final Layer[] layers;

    /**
     * Creates a new Structure.
     *
     * @param structDef
     */
    Structure(StructureDefinition structDef) {
        structureId = structDef.structureId;
        ArrayList<LayerDefinition> layerArrayList = structDef.getLayerArrayList();
        int numberOfLayers = layerArrayList.size();
        layers = new Layer[numberOfLayers]; // not sorted

        LayerDefinition[] layerDefs = layerArrayList.toArray(new LayerDefinition[numberOfLayers]);

        // Running depth: with heights 0.1 and 0.2, the layers get start values 0.0 and 0.1, and
        // topZ ends at 0.3.
        double topZ = 0.0;
        for (int i = 0; i < numberOfLayers; i++) {
            // Each layer receives its definition, its start depth and this structure.
            layers[i] = new Layer(layerDefs[i], topZ, this);
            topZ += layers[i].getHeight();
        }
    }

    public Layer[] getLayers() {
        return layers;
    }

    /**
     * Bestimmt den Layer anhand der z-Koordinate. Ist z.B. der Ausgabepunkt
     * genau auf der Erdoberfläche, so bekommt man den Layer, der über der
     * Erdoberfläche ist.
     *
     * @param z z-coordinate
     * @return
     */
    private Layer getLayerByZCoordinate(double z) {
        if (layers.length == 0) {
            throw new IllegalArgumentException("structure is empty, no layers defined");
        }
        // Negative depths are rejected, and z == 0 is answered before the search with the first
        // layer.
        if (z < 0) {
            throw new IllegalArgumentException("illegal coordinate: z=" + z + ", z must be >= 0");
        } else if (z == 0) {
            return layers[0];
        }
        final int last = layers.length - 1;
        // Depths beyond the last layer's start go to the last layer, which keeps the search inside
        // the array.
        if (z > layers[last].topZ) {
            return layers[last];
        }
        // binary search:
        int i = 0, j = last;
        while (i < j) {
            final int m = (i + j) >> 1;
            if (layers[m].bottomZ < z) {
                i = m + 1;
            } else {
                j = m;
            }
        }
        return layers[i];
    }

    public OutputPoint createOutputPoint(OutputPointDefinition outPointDef) {
        Layer theLayer = getLayerByZCoordinate(outPointDef.z);
        return new OutputPoint(outPointDef, theLayer);
    }

    /**
     * Keeps input order, and an empty list gives an empty result; a negative z or a structure
     * without layers aborts the whole list with IllegalArgumentException.
     */
    ArrayList<OutputPoint> createOutputPoints(List<OutputPointDefinition> outPointDefs) {
        ArrayList<OutputPoint> result = new ArrayList<>();
        for (OutputPointDefinition pointDefinition : outPointDefs) {
            OutputPoint point = createOutputPoint(pointDefinition);
            result.add(point);
        }
        return result;
    }

    public CircularUniformLoadOnStructure createLoadOnStructure(LoadDefinition loadDefinition) {
        return new CircularUniformLoadOnStructure(loadDefinition, this);
    }

    ArrayList<CircularUniformLoadOnStructure> createLoadsOnStructure(List<LoadDefinition> loadDefinitions) {

        ArrayList<CircularUniformLoadOnStructure> result = new ArrayList<>();

        for (LoadDefinition loadDefinition : loadDefinitions) {
            CircularUniformLoadOnStructure L = createLoadOnStructure(loadDefinition);
            result.add(L);
        }
        return result;
    }
}
