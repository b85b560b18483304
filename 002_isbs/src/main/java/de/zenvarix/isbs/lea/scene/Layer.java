/*
 * Represents one layer placed at a given depth and turns its material data into a 4x4 coefficient
 * block for a depth z and a parameter m. The block is returned as an array or written into a band
 * matrix, either as is or negated. The Poisson-ratio terms and (nu+1)/E are computed once in the
 * constructor and shared by all three builders. Their entries scale with an exponential from
 * Util.expo, taken relative to the layer's mid-depth.
 */
package de.zenvarix.isbs.lea.scene;

import de.zenvarix.isbs.lea.characteristicfunctions.Util;
import de.zenvarix.isbs.util.math.functions.FunctionValue;

import no.uib.cipr.matrix.BandMatrix;

public final class Layer {
    final Structure parent;
    final LayerDefinition layerDefinition;
    public final double topZ, bottomZ;
    /**
     * Derived once from nu and E. With nu = 0.35 these are 0.7, -0.3 and -0.6, so (4nu-2) is twice
     * (2nu-1).
     */
    private final double nu_times_two, nu_times_two_minus_1, nu_times_4_minus_2, nu_plus_1_over_E;

    Layer(LayerDefinition layerDefinition, double topZ, Structure parent) {
        this.parent = parent;
        this.layerDefinition = layerDefinition;
        this.topZ = topZ;
        this.bottomZ = topZ + layerDefinition.height;
        nu_plus_1_over_E = (layerDefinition.nu + 1)/layerDefinition.E;
        nu_times_two = 2*layerDefinition.nu;
        nu_times_two_minus_1 = nu_times_two - 1;
        nu_times_4_minus_2 = 2*nu_times_two_minus_1;
    }

    public Structure getParent() {
        return parent;
    }

    
    /**
     * Six fields in fixed order: name, E, nu, height or the word infinite, lower boundary name,
     * and spring. Separators appear only between fields, with none at the end.
     */
    public final String toCSVString(String fieldSeperator) {
        StringBuilder buf = new StringBuilder();
        buf.append(layerDefinition.name);
        buf.append(fieldSeperator);
        buf.append(layerDefinition.E);
        buf.append(fieldSeperator);
        buf.append(layerDefinition.nu);
        buf.append(fieldSeperator);
        if (layerDefinition.isInfinite) {
            buf.append("infinite");
            buf.append(fieldSeperator);
        } else {
            buf.append(layerDefinition.height);
            buf.append(fieldSeperator);
        }
        buf.append(layerDefinition.lower);
        buf.append(fieldSeperator);
        buf.append(layerDefinition.spring);
        return buf.toString();
    }
    
    public final String toCSVString(char fieldSeperator) {
        return toCSVString(String.valueOf(fieldSeperator));
    }
    
    public final String toTSVString() { return toCSVString('\t'); }
    
    

    /**
     * Columns 0 and 1 grow with emz, while columns 2 and 3 shrink with it because their entries
     * divide by emz. mz uses the absolute z, but emz measures z from the layer's mid-depth.
     */
    public final double[][] computeStiffnessMatrix(double z, double m, double loadRadius) {
        double[][] stiffnessMatrix = new double[4][4];
        
        double mz = z*m/loadRadius;
        
        // For a finite layer emz is 1 at mid-depth; for an infinite layer (height 0) it is 1 at
        // topZ.
        double emz = Util.expo(m, z, topZ, layerDefinition.height, loadRadius);
        double c1 = (m/loadRadius) * emz;
        double c2 = (m/loadRadius) / emz;
        double c3 = nu_plus_1_over_E * c1;
        double c4 = -nu_plus_1_over_E * c2;

        double[] row = stiffnessMatrix[0];
        row[0] = -c1;
        row[1] = -(mz + nu_times_two_minus_1)*emz;
        row[2] = c2;
        row[3] = -(nu_times_two_minus_1 - mz)/emz;

        row = stiffnessMatrix[1];
        row[0] = c1;
        row[1] = (mz + nu_times_two)*emz;
        row[2] = c2;
        row[3] = (mz - nu_times_two)/emz;

        row = stiffnessMatrix[2];
        row[0] = c3;
        row[1] = nu_plus_1_over_E * (1 + mz)*emz;
        row[2] = c4;
        row[3] = nu_plus_1_over_E * (1 - mz)/emz;

        row = stiffnessMatrix[3];
        row[0] = -c3;
        row[1] =  -nu_plus_1_over_E * (mz + nu_times_4_minus_2)*emz;
        row[2] = c4;
        row[3] = -nu_plus_1_over_E * (mz - nu_times_4_minus_2)/emz;

        return stiffnessMatrix;
    }
    
    /**
     * Sets, rather than adds, the same 16 values as computeStiffnessMatrix straight into the
     * storage returned by getData, with the block's top-left at (destRow, destCol). The whole 4x4
     * block must lie within the kl sub- and ku super-diagonals for the index steps to reach the
     * intended entries.
     */
    public final void pushStiffnessMatrixIntoBandMatrix(double z, double m, double loadRadius, BandMatrix M, int destRow, int destCol) throws FunctionValue.FunctionEvaluationException {
        double mz = z*m/loadRadius;
        
        double emz = Util.expo(m, z, topZ, layerDefinition.height, loadRadius);
        
        double c1 = (m/loadRadius) * emz;
        double c2 = (m/loadRadius) / emz;
        double c3 = nu_plus_1_over_E * c1;
        double c4 = -nu_plus_1_over_E * c2;
        
        final double[] mat = M.getData();
        int ku = M.numSuperDiagonals();
        int kl = M.numSubDiagonals();
        // Band storage is column-major with leading dimension kl+ku+1, so entry (r, c) sits at ku
        // + r - c + c*(kl+ku+1), which reduces to this formula. Example: kl = ku = 3 and destRow =
        // destCol = 4 give 3 + 4 + 4*6 = 31.
        int i = ku + destRow + destCol*(kl + ku);
        
        mat[i++] = -c1;
        mat[i++] = c1;
        mat[i++] = c3;
        mat[i] = -c3;
            // After three increments i points at row destRow+3, and adding kl+ku-3 moves it to row
            // destRow of the next column. In the example, 34 + 3 = 37, which is (4, 5).
            i += (kl + ku - 3);

        mat[i++] = -(mz + nu_times_two_minus_1)*emz;
        mat[i++] = (mz + nu_times_two)*emz;
        mat[i++] = nu_plus_1_over_E * (1 + mz)*emz;
        mat[i] = -nu_plus_1_over_E * (mz + nu_times_4_minus_2)*emz;
            i += (kl + ku - 3);

        mat[i++] = c2;
        mat[i++] = c2;
        mat[i++] = c4;
        mat[i] = c4;
            i += (kl + ku - 3);

        mat[i++] = -(nu_times_two_minus_1 - mz)/emz;
        mat[i++] = (mz - nu_times_two)/emz;
        mat[i++] = nu_plus_1_over_E * (1 - mz)/emz;
        mat[i] = -nu_plus_1_over_E * (mz - nu_times_4_minus_2)/emz;
    }
    
    /**
     * Same layout and index steps as pushStiffnessMatrixIntoBandMatrix, but every entry has the
     * opposite sign.
     */
    public final void pushNegativeStiffnessMatrixIntoBandMatrix(double z, double m, double loadRadius, BandMatrix M, int destRow, int destCol) throws FunctionValue.FunctionEvaluationException {
        double mz = z*m/loadRadius;
        
        double emz = Util.expo(m, z, topZ, layerDefinition.height, loadRadius);
        
        double c1 = (m/loadRadius) * emz;
        double c2 = (m/loadRadius) / emz;
        double c3 = nu_plus_1_over_E * c1;
        double c4 = -nu_plus_1_over_E * c2;
        
        final double[] mat = M.getData();
        int ku = M.numSuperDiagonals();
        int kl = M.numSubDiagonals();
        int i = ku + destRow + destCol*(kl + ku);
        
        mat[i++] = c1;
        mat[i++] = -c1;
        mat[i++] = -c3;
        mat[i] = c3;
            i += (kl + ku - 3);

        mat[i++] = (mz + nu_times_two_minus_1)*emz;
        mat[i++] = -(mz + nu_times_two)*emz;
        mat[i++] = - nu_plus_1_over_E * (1 + mz)*emz;
        mat[i] = nu_plus_1_over_E * (mz + nu_times_4_minus_2)*emz;
            i += (kl + ku - 3);

        mat[i++] = -c2;
        mat[i++] = -c2;
        mat[i++] = -c4;
        mat[i] = -c4;
            i += (kl + ku - 3);

        mat[i++] = (nu_times_two_minus_1 - mz)/emz;
        mat[i++] = -(mz - nu_times_two)/emz;
        mat[i++] = - nu_plus_1_over_E * (1 - mz)/emz;
        mat[i] = nu_plus_1_over_E * (mz - nu_times_4_minus_2)/emz;
    }
    
    public final double getHeight() { return layerDefinition.height; }
    public final LayerBoundaryType getLowerBoundary() { return layerDefinition.lower; }
    public final double getFriction() { return layerDefinition.spring; }
    
    public final double getE() { return layerDefinition.E; }
    public final double getNu() { return layerDefinition.nu; }
    
    public final boolean isInfinite() { return layerDefinition.isInfinite; }
    
    public final String getName() {
        return layerDefinition.name;
    }

}
