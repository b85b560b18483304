/*
 * Ties a structure to its loads and output points and evaluates results by superposition. For each
 * output point, the solver's results for every load are summed into one result. That result goes
 * to the writer before the next point starts. Once all points are done, the cache statistics of
 * each load's coefficient function are added up and returned.
 */
package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.lea.scene.output.OutputPointResults;
import de.zenvarix.isbs.lea.scene.output.OutputPointValueWriter;
import de.zenvarix.isbs.lea.solver.Solver;
import de.zenvarix.isbs.util.math.functions.AbstractCachedFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Scene {

    private final Structure structure;
    private final ArrayList<CircularUniformLoadOnStructure> loads;
    private final ArrayList<OutputPoint> outputPoints;

    /**
     * Returns the internal list itself, so changes made through it affect solve.
     */
    public List<CircularUniformLoadOnStructure> getLoads() {
        return loads;
    }
    
    public List<OutputPoint> getOutputPoints() {
        return outputPoints;
    }

    public Structure getStructure() {
        return structure;
    }
    
    public Scene(StructureDefinition structureDef, List<LoadDefinition> loadsDef, List<OutputPointDefinition> outputPointsDef) {
        this(structureDef.toStructure(), loadsDef, outputPointsDef);
    }

    public Scene(Structure structure, List<LoadDefinition> loadsDef, List<OutputPointDefinition> outputPointsDef) {
        // Each null argument throws NullPointerException before anything is built. Loads and
        // output points are then created by the structure itself.
        Objects.requireNonNull(structure);
        Objects.requireNonNull(loadsDef);
        Objects.requireNonNull(outputPointsDef);
        this.structure = structure;
        this.loads = structure.createLoadsOnStructure(loadsDef);
        this.outputPoints = structure.createOutputPoints(outputPointsDef);
    }

    public AbstractCachedFunction.CacheStatistics solve(OutputPointValueWriter outputWriter, Solver solver) {
        OutputPointResults res;

        // simply summing all contributions:
        for (OutputPoint point : outputPoints) {
            // solve the problem for a single point
            res = OutputPointResults.createEmptyResults(point);
            for (CircularUniformLoadOnStructure load : loads) {
                // solve for a single load
                res.plusEquals(solver.solve(load, point));
            }
            outputWriter.write(res);
        }

        // With no loads, this newly created object is returned as is.
        AbstractCachedFunction.CacheStatistics st = new AbstractCachedFunction.CacheStatistics();
        for (CircularUniformLoadOnStructure load : loads) {
            st = st.add(load.getNormalCoefficientsFunction().getCacheStatistics());
        }

        return st;
    }

}
