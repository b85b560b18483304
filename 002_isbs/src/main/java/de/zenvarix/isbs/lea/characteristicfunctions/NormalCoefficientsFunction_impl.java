/*
 * Computes, for each abscissa x, four coefficients per layer by assembling a banded linear system
 * of four equations per layer and solving it with a band LU factorization. createFunctionValue
 * wraps each x in a Coefficients_FunctionValue, whose computeResult runs the static assembly and
 * solve and returns a map from each layer to its NormalLayerCoefficients. All value objects share
 * the single BandLU built in the constructor, so its storage is overwritten by every evaluation
 * and evaluations must not overlap.
 */
package de.zenvarix.isbs.lea.characteristicfunctions;

import de.zenvarix.isbs.lea.scene.Layer;
import de.zenvarix.isbs.lea.scene.LayerBoundaryType;
import de.zenvarix.isbs.lea.solver.MatrixTools;
import de.zenvarix.isbs.util.math.MathTools;
import de.zenvarix.isbs.util.math.Vector;
import de.zenvarix.isbs.util.math.functions.AbstractCachedFunction;
import de.zenvarix.isbs.util.math.functions.DefaultVectorFunctionValue;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateVectorFunction;
import de.zenvarix.isbs.util.math.functions.VectorFunctionValue;

import java.util.Arrays;
import java.util.HashMap;

import no.uib.cipr.matrix.BandLU;
import no.uib.cipr.matrix.BandMatrix;
import no.uib.cipr.matrix.DenseMatrix;
import no.uib.cipr.matrix.DenseVector;

public class NormalCoefficientsFunction_impl extends
    AbstractCachedFunction<NormalCoefficientsFunction_impl.Coefficients_FunctionValue>
{

    private final Layer[] layers;
    private final double loadRadius;
    /**
     * Holds both the assembly matrix and its factors. It is sized at four rows per layer, with 5
     * sub- and 5 superdiagonals, which covers the two 4-column blocks of neighbouring layers.
     */
    private final BandLU bandLU;

    public static class Coefficients_FunctionValue extends
        FunctionValue<HashMap<Layer, NormalLayerCoefficients>>
    {

        private final double x;
        private final Layer[] layers;
        private final double loadRadius;
        private final BandLU bandLU;

        public Coefficients_FunctionValue(double x, Layer[] theLayers,
            double loadRadius, BandLU bandLU)
        {
            super();
            this.x = x;
            this.layers = theLayers;
            this.loadRadius = loadRadius;
            this.bandLU = bandLU;
        }

        @Override
        protected final HashMap<Layer, NormalLayerCoefficients> computeResult()
            throws FunctionValue.FunctionEvaluationException
        {
            return computeLayerCoefficients(x, layers, loadRadius, bandLU);
        }

    }

    public NormalCoefficientsFunction_impl(Layer[] layers,
        double loadRadius)
    {
        super();
        this.layers = layers;
        this.loadRadius = loadRadius;
        bandLU = new BandLU(layers.length * 4, 5, 5);
    }

    public double getMaxAbscissa()
    {
        return Util.getMaxAbscissa(layers, loadRadius);
    }

    @Override
    protected Coefficients_FunctionValue createFunctionValue(double x)
    {
        return new Coefficients_FunctionValue(x, layers, loadRadius, bandLU);
    }

    /** Berechnet die Koeffizienten a0 bis a3 fuer alle Schichten. */
    private static HashMap<Layer, NormalLayerCoefficients> computeLayerCoefficients(
        final double x, Layer[] theLayers, final double loadRadius,
        BandLU bandLU) throws FunctionValue.FunctionEvaluationException
    {
        // Scales the abscissa by the load radius, e.g. x = 2 and loadRadius = 0.5 give mRad = 4.
        // It only weights rows at slip boundaries.
        final double mRad = x / loadRadius;
        final int neq = theLayers.length * 4;

        BandMatrix M = bandLU.getLU();
        // The storage still holds the previous evaluation's factors, so it must be cleared before
        // assembly or stale values would enter the new system.
        Arrays.fill(M.getData(), 0);

        double[][] stiffnessMatrix = theLayers[0].computeStiffnessMatrix(0, x,
            loadRadius);
        // Oberste Randbedingung:
        MatrixTools.set_subrow_in_matrix(stiffnessMatrix[0], M, 0, 0);
        MatrixTools.set_subrow_in_matrix(stiffnessMatrix[1], M, 1, 0);

        // Rows 0 and 1 hold the top boundary. Each interface adds four rows, with the upper layer
        // in columns eq-2 to eq+1 and the lower layer in eq+2 to eq+5. With three layers, the
        // interfaces fill rows 2-5 and 6-9, leaving rows 10 and 11 for the bottom.
        int eq = 2;
        for (int index = 1; index < theLayers.length; index++)
        {
            final Layer upperLayer = theLayers[index - 1];
            upperLayer.pushStiffnessMatrixIntoBandMatrix(upperLayer.bottomZ, x, loadRadius, M, eq, eq - 2);
            int k2 = eq+2;

            theLayers[index].pushNegativeStiffnessMatrixIntoBandMatrix(upperLayer.bottomZ, x, loadRadius, M, eq, k2);
            // At a slip interface, the block's third row (k2) is rebuilt in the upper layer's
            // columns as mRad times the row above plus the friction value times itself. Its
            // lower-layer columns are scaled by the friction value.
            if (upperLayer.getLowerBoundary() == LayerBoundaryType.slip)
            {
                final double spring = upperLayer.getFriction();

                for (int i = eq - 2; i < k2; i++)
                {
                    M.set(k2, i, M.get(eq + 1, i) * mRad + spring
                        * M.get(k2, i));
                    M.set(k2, i + 4, M.get(k2, i + 4) * spring);
                }
            }
            eq += 4;
        }

        final Layer bottomLayer = theLayers[theLayers.length - 1];
        // An infinite bottom layer gets the equations a0 = 0 and a1 = 0 for its own coefficients,
        // because these rows have a zero right-hand side.
        if (bottomLayer.isInfinite())
        {
            M.set(neq - 2, neq - 4, 1);
            M.set(neq - 1, neq - 3, 1);
        }
        else
        {
            stiffnessMatrix = bottomLayer.computeStiffnessMatrix(
                bottomLayer.bottomZ, x, loadRadius);
            // A stick base uses stiffness rows 2 and 3 directly. Otherwise the first row mixes
            // rows 1 and 2 as at a slip interface, and the second row is row 3.
            if (bottomLayer.getLowerBoundary() == LayerBoundaryType.stick)
            {
                MatrixTools.set_subrow_in_matrix(stiffnessMatrix[2], M, neq - 2,
                    neq - 4);
                MatrixTools.set_subrow_in_matrix(stiffnessMatrix[3], M, neq - 1,
                    neq - 4);
            }
            else
            {
                int k1 = neq - 4;
                for (int i = 0; i < 4; i++)
                {
                    int eqi = k1 + i;
                    M.set(neq - 2, eqi, mRad * stiffnessMatrix[1][i]
                        + bottomLayer.getFriction() * stiffnessMatrix[2][i]);
                    M.set(neq - 1, eqi, stiffnessMatrix[3][i]);
                }
            }
        }

        // The only load is a unit value in the first top-boundary equation; every other entry is
        // zero.
        double[] rhs = new double[neq];
        rhs[0] = 1;
        DenseVector b = new DenseVector(rhs, false);

        // Factors the assembled matrix in place, then solves for the single right-hand-side
        // column.
        bandLU.factor(M, true);
        DenseMatrix sol =
            bandLU.solve(new DenseMatrix(b, false));

        rhs = sol.getData();
        // Non-finite solutions are reported as an evaluation failure instead of being returned.
        try
        {
            MathTools.checkFinite(rhs);
        } catch (ArithmeticException ex)
        {
            throw new FunctionValue.FunctionEvaluationException(ex);
        }

        HashMap<Layer, NormalLayerCoefficients> coeffMap =
            new HashMap<Layer, NormalLayerCoefficients>(theLayers.length);
        // The solution is ordered by layer, so layer j owns entries 4j to 4j+3 as a0 to a3.
        int i = 0;
        for (int j = 0; j < theLayers.length; j++)
        {
            coeffMap.put(theLayers[j], new NormalLayerCoefficients(
                theLayers[j], rhs[i], rhs[i + 1], rhs[i + 2], rhs[i + 3]));
            i += 4;
        }
        return coeffMap;
    }

    /**
     * Liefert die Koeffizienten einer Schicht als Vektor (a0 bis a3).
     */
    public static class TEST_NormCoeffVec implements UnivariateVectorFunction
    {

        private final NormalCoefficientsFunction_impl f;
        private final Layer layer;

        public TEST_NormCoeffVec(NormalCoefficientsFunction_impl f,
            Layer layer)
        {
            super();
            this.f = f;
            this.layer = layer;
        }

        @Override
        public VectorFunctionValue getFunctionValue(double x)
            throws FunctionValue.FunctionEvaluationException
        {
            // The layer must be one of those given to f; otherwise the lookup yields null and
            // reading a0 fails.
            Coefficients_FunctionValue val = f.getFunctionValue(x);
            NormalLayerCoefficients coeff = val.call().get(layer);
            Vector v =
                new Vector(new double[] { coeff.a0, coeff.a1, coeff.a2,
                    coeff.a3 });
            return new DefaultVectorFunctionValue(v);
        }

        public int getSize()
        {
            return 4;
        }

    }
}
