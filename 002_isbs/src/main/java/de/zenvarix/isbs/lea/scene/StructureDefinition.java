package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.exceptions.InvalidArgumentsException;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

public class StructureDefinition {

    /**
     * Shared by the no-arg constructor and by the parser for ids left unnamed, giving "struc0",
     * "struc1", ... in creation order.
     */
    private static int structIdCounter_ = 0;
    public final String structureId; //einmalig
    private final ArrayList<LayerDefinition> layers; // not sorted

    public StructureDefinition() {
        structureId = "struc" + structIdCounter_++;
        layers = new ArrayList<>();
    }

    public StructureDefinition(String structureId) {
        this.structureId = structureId;
        layers = new ArrayList<>();
    }

    /**
     * Creates a new structure based on the current StructureDefinition. The
     * Layer-Structure will only be created, when this Method is called. So if
     * You want to edit the Structure, You should call this method any time.
     * {@link #setLayerDefinition(int, de.zenvarix.isbs.lea.scene.LayerDefinition)}
     * does not reset the Layer-Structure.
     *
     * @return
     */
    public Structure toStructure() {
        return new Structure(this);
    }

    /**
     * Reads a StructureDefinition from Input.
     *
     * @param fin
     * @return A StructureDefinition, or <code>null</code> if there is no more
     * StructureDefinition in this Stream
     * @throws IOException
     * @throws InvalidArgumentsException
     */
    public static StructureDefinition readFromBufferedReader(BufferedReader fin)
            throws IOException, InvalidArgumentsException {
        // Skips blank lines and the separator words until a "struct" line. Any other line before
        // it is an input error. Returns null only at end of input.
        String line;
        do {
            line = fin.readLine();
            if (line == null) {
                return null;
            } else {
                line = line.trim();
                if (line.startsWith("struct")) { //new structure found
                    StringTokenizer tok = new StringTokenizer(line);
                    int countTok = tok.countTokens();
                    String structureId;
                    // "struct myId" yields id "myId" and ignores further tokens. A bare "struct"
                    // gets a generated id.
                    if (countTok > 1) { // structureId is optional
                        tok.nextToken(); // 'struct'
                        structureId = tok.nextToken();
                    } else {
                        structureId = "struc" + (structIdCounter_++);
                    }
                    StructureDefinition structureDef
                            = new StructureDefinition(structureId);
                    HashSet<String> layerNames = new HashSet<>(); // names are always unique
                    boolean hasInfiniteLayer = false;
                    while ((line = fin.readLine()) != null) {
                        line = line.trim();
                        // A blank line ends the structure.
                        if (line.isEmpty()) {
                            return structureDef;
                        } else if (line.startsWith("add")) {
                            // An infinite layer must be the last one. Any "add" after it is
                            // rejected.
                            if (hasInfiniteLayer) {
                                throw new InvalidArgumentsException("Layer input Error: "
                                        + "infinite Layer in the middle of the Structure.\n"
                                        + "Line: '" + line + "'");
                            }

                            // Drops the "add" keyword; the rest of the line is the layer
                            // specification.
                            LayerDefinition layer = LayerDefinition.createLayerFromInputLine(line.substring(3));
                            if (layer.isInfinite) {
                                hasInfiniteLayer = true;
                            }
                            String name = layer.name;
                            // Duplicate layer names within one structure are rejected.
                            if (!layerNames.add(name)) {
                                throw new InvalidArgumentsException("Layer input error: "
                                        + "Layer names must be unique.\n"
                                        + "Line: '" + line + "'");
                            }
                            structureDef.layers.add(layer);
                        } else {
                            throw new InvalidArgumentsException("'add <LAYER>' expected.\n"
                                    + "Line: '" + line + "'");
                        }
                    }
                    // end of file reached
                    if (structureDef.layers.isEmpty()) {
                        throw new InvalidArgumentsException("unexpected end of file");
                    }
                    return structureDef;
                }
            }
        } while (line.isEmpty()
                || line.equals("newStructure")
                || line.equals("new")
                || line.equals("newStruct")
                || line.equals("newstruct"));
        throw new InvalidArgumentsException("'struct' expected.\n"
                + "Line: '" + line + "'");
    }

    // liefert die original ArrayList in der alle Layer gespeichert sind
    ArrayList<LayerDefinition> getLayerArrayList() {
        // Structure copies this list into its layers once at construction, so later edits need a
        // new toStructure().
        return layers;
    }

    public LayerDefinition getLayerDefinition(int index) {
        return layers.get(index);
    }

    public LayerDefinition setLayerDefinition(int i, LayerDefinition element) {
        return layers.set(i, element);
    }

    public void clearLayers() {
        layers.clear();
    }

    public boolean addLayerDefinition(LayerDefinition layerDefinition) {
        return layers.add(layerDefinition);
    }
}
