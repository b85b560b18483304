/*
 * Prints, for each load of each scene, the banded system matrix of the layered structure at one
 * fixed abscissa as a dense table. run pulls scenes until the reader returns null. print fills a
 * band matrix row by row from the layers' stiffness matrices, copies it into a Jama matrix and
 * writes it after a header naming the structure and the abscissa.
 */
package de.zenvarix.isbs.lea.solver.test;

import Jama.Matrix;

import de.zenvarix.isbs.lea.scene.CircularUniformLoadOnStructure;
import de.zenvarix.isbs.lea.scene.Layer;
import de.zenvarix.isbs.lea.scene.LayerBoundaryType;
import de.zenvarix.isbs.lea.scene.Scene;
import de.zenvarix.isbs.lea.scene.SceneReader;
import de.zenvarix.isbs.lea.solver.MatrixTools;
import de.zenvarix.isbs.util.math.functions.FunctionValue;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;

import no.uib.cipr.matrix.BandLU;
import no.uib.cipr.matrix.BandMatrix;
import no.uib.cipr.matrix.MatrixEntry;

/**
 * Stuff for testing: print the system matrix of each structure.
 */
public class MatrixPrinter {

    private final PrintWriter out;
    /**
     * Passed as m for every load; a null constructor argument fails when it is unboxed.
     */
    private final double intpos;

    public MatrixPrinter(PrintWriter out, Double intpos) {
        this.out = out;
        this.intpos = intpos;
        out.println();
    }

    /**
     * Four unknowns per layer give neq = 4 * layers rows and columns, so 12 x 12 for three layers;
     * rows 0 and 1 come from the top layer's stiffness at z = 0, and the last two rows hold the
     * bottom condition.
     */
    private void print(CircularUniformLoadOnStructure load, Scene scene, double m) throws FunctionValue.FunctionEvaluationException {
        Layer[] theLayers = scene.getStructure().getLayers();

        BandLU bandLU = new BandLU(theLayers.length*4, 5, 5);

        double loadRadius = load.getRadius();
        double mRad = m / loadRadius;

        int neq = theLayers.length * 4;
        BandMatrix M = bandLU.getLU();
        // Zeroes the band storage so that entries not written below print as zero.
        Arrays.fill( M.getData(), 0. );

        double[][] stiffnessMatrix = theLayers[0].computeStiffnessMatrix(0, m, loadRadius);

        MatrixTools.set_subrow_in_matrix(stiffnessMatrix[0], M, 0, 0);
        MatrixTools.set_subrow_in_matrix(stiffnessMatrix[1], M, 1, 0);

        int eq_upper = 0; // row index
        // eq_upper is the first column of the upper layer's unknowns and eq = eq_upper + 2 is the
        // interface's first row; with two layers the loop runs once with eq_upper = 0 and eq = 2,
        // and the lower layer's block starts at column 4.
        for (int layerIndex = 1; layerIndex < theLayers.length; ++layerIndex) {
            Layer upperLayer = theLayers[layerIndex-1];

            int eq = eq_upper+2;

            upperLayer.pushStiffnessMatrixIntoBandMatrix(upperLayer.bottomZ, m, loadRadius, M, eq, eq_upper);

            theLayers[layerIndex].pushNegativeStiffnessMatrixIntoBandMatrix(upperLayer.bottomZ, m, loadRadius, M, eq, eq+2);

            // bedingungen für slips interface.
            if (upperLayer.getLowerBoundary() == LayerBoundaryType.slip) {
                // For a slip interface, row eq+2 changes over the upper layer's four columns to
                // spring times the entry plus m/radius times the entry of row eq+1, and the next
                // four columns are only scaled by spring.
                double spring = upperLayer.getFriction();

                for (int i = eq_upper; i < eq+2; ++i) // i: column index
                {
                    M.set(eq+2,i,spring*M.get(eq+2,i)+M.get(eq+1,i)*mRad);
                    M.set(eq+2,i+4,spring*M.get(eq+2,i+4));
                }
            }

            // four unknowns per layer
            eq_upper = eq+2;
        }

        Layer bottomLayer = theLayers[theLayers.length-1];
        // An infinite bottom layer sets ones at (neq-2, neq-4) and (neq-1, neq-3), which is (6, 4)
        // and (7, 5) for eight unknowns.
        if (bottomLayer.isInfinite()) {
            M.set(neq-2,neq-4,1);
            M.set(neq-1,neq-3,1);
        }
        else {
            //    // Koeffizientenmatrix in letzter Schicht

            stiffnessMatrix = bottomLayer.computeStiffnessMatrix(bottomLayer.bottomZ, m, loadRadius);

            if (bottomLayer.getLowerBoundary()== LayerBoundaryType.stick) {
                MatrixTools.set_subrow_in_matrix( stiffnessMatrix[2], M, neq-2, neq-4);
                MatrixTools.set_subrow_in_matrix( stiffnessMatrix[3], M, neq-1, neq-4);
            }
            else{
                // For a bottom boundary that is not stick, over the last four columns row neq-2
                // becomes friction times stiffness row 2 plus m/radius times row 1, and row neq-1
                // copies row 3.
                for (int i = neq-4; i < neq; ++i) // i column index
                {
                    M.set(neq-2,i,bottomLayer.getFriction()*stiffnessMatrix[2][i-(neq-4)]+m/loadRadius*stiffnessMatrix[1][i-(neq-4)]);
                    M.set(neq-1,i,stiffnessMatrix[3][i-(neq-4)]);
                }
            }
        }

        Iterator<MatrixEntry> iterator = M.iterator();
        Matrix mat = new Matrix(M.numRows(), M.numColumns());
        while (iterator.hasNext()) {
            MatrixEntry entry = iterator.next();
            mat.set(entry.row(), entry.column(), entry.get());
        }

        out.println("# Structure " + scene.getStructure().structureId + " - m=" + m);
        mat.print(out, 24, 16);
        out.println();

    }

    private void print(Scene scene) throws FunctionValue.FunctionEvaluationException {
        for (CircularUniformLoadOnStructure load: scene.getLoads()) {
            print(load, scene, intpos);
        }
    }

    /**
     * The first reader or evaluation error is printed to standard error and ends the loop.
     */
    public void run(SceneReader sceneReader) {
        try {
            Scene scene;
            while (null != (scene = sceneReader.next())) {
                print(scene);
            }
        } catch (SceneReader.SceneReaderException ex) {
            System.err.println(ex);
        } catch (FunctionValue.FunctionEvaluationException ex) {
            System.err.println(ex);
        }
    }

}
