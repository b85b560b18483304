/*
 * Writes tab-separated tables of the integrand functions for every pair of load and output point
 * in each scene read. The constructor prints the header once; plot(SceneReader) then walks scenes,
 * loads and output points, and each pair is sampled over x. A fine range up to 1 prints the layer
 * coefficients, the six functions and six numerical top-layer parts. A coarser range beyond that
 * prints the coefficients and only the six functions, so those rows have fewer fields than the
 * header.
 */
package de.zenvarix.isbs.lea.solver.test;

import de.zenvarix.isbs.lea.characteristicfunctions.NormalCoefficientsFunction_impl;
import de.zenvarix.isbs.lea.characteristicfunctions.NormalLayerCoefficients;
import de.zenvarix.isbs.lea.characteristicfunctions.NormalLayerContributionFunctions;
import de.zenvarix.isbs.lea.scene.CircularUniformLoadOnStructure;
import de.zenvarix.isbs.lea.scene.Layer;
import de.zenvarix.isbs.lea.scene.OutputPoint;
import de.zenvarix.isbs.lea.scene.Scene;
import de.zenvarix.isbs.lea.scene.SceneReader;
import de.zenvarix.isbs.util.math.BesselJZeros;
import de.zenvarix.isbs.util.math.functions.DefaultDoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.DoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;

import java.io.PrintWriter;
import java.util.HashMap;

/**
 * Stuff for testing: print tab-separated tables of the integrands for each load and output point.
 */
public class SceneIntegrandsPlotter {

    private final PrintWriter out;

    private static final char SEP = '\t';

    /**
     * The header has 20 columns, which match the fine-range rows: load, output point, layer, four
     * coefficients, x, six functions and six numerical parts.
     */
    public SceneIntegrandsPlotter(PrintWriter out) {
        this.out = out;
        out.print("LOAD");
        out.print(SEP);
        out.print("OUTPOINT");
        out.print(SEP);
        out.print("LAYER");
        out.print(SEP);
        out.print("A");
        out.print(SEP);
        out.print("B");
        out.print(SEP);
        out.print("C");
        out.print(SEP);
        out.print("D");
        out.print(SEP);

        out.print("x");
        out.print(SEP);
        out.print("Srr");
        out.print(SEP);
        out.print("Stt");
        out.print(SEP);
        out.print("Szz");
        out.print(SEP);
        out.print("Szr");
        out.print(SEP);
        out.print("u");
        out.print(SEP);
        out.print("w");
        out.print(SEP);

        out.print("SrrNum");
        out.print(SEP);
        out.print("SttNum");
        out.print(SEP);
        out.print("SzzNum");
        out.print(SEP);
        out.print("SzrNum");
        out.print(SEP);
        out.print("uNum");
        out.print(SEP);
        out.print("wNum");

        out.println();
    }

    private void plot(CircularUniformLoadOnStructure load, OutputPoint outputPoint) {
        NormalLayerContributionFunctions normContribFun = new NormalLayerContributionFunctions(load, outputPoint);

        // Sampling ends at the smaller of the functions' maximum abscissa and the last entry of
        // BesselJZeros.J1_ZEROS.
        double[] interv = BesselJZeros.J1_ZEROS;
        double maxX = normContribFun.getMaxAbscissa();
        maxX = Math.min(maxX, interv[interv.length - 1]);

        UnivariateDoubleFunction Srr = normContribFun.getSrr();
        UnivariateDoubleFunction Stt = normContribFun.getStt();
        UnivariateDoubleFunction Szz = normContribFun.getSzz();
        UnivariateDoubleFunction Szr = normContribFun.getSzr();
        UnivariateDoubleFunction u = normContribFun.get_u();
        UnivariateDoubleFunction w = normContribFun.get_w();

        UnivariateDoubleFunction srrNum, sttNum, szzNum, szrNum, uNum, wNum;

        // Numerical parts are taken only for an output point whose layer starts at z = 0; for any
        // other layer all six of those columns print NaN.
        if (outputPoint.associatedLayer.topZ == 0.) {
            srrNum = normContribFun.getSrr_TopLayerNumericalPart();
            sttNum = normContribFun.getStt_TopLayerNumericalPart();
            szzNum = normContribFun.getSzz_TopLayerNumericalPart();
            szrNum = normContribFun.getSzr_TopLayerNumericalPart();
            uNum = normContribFun.get_u_TopLayerNumericalPart();
            wNum = normContribFun.get_w_TopLayerNumericalPart();
        }
        else {
            // One anonymous function serves all six variables and returns the same NaN value
            // object for every x.
            srrNum = sttNum = szzNum = szrNum = uNum = wNum = new UnivariateDoubleFunction() {
                final DefaultDoubleFunctionValue val = new DefaultDoubleFunctionValue(Double.NaN);
                @Override
                public DoubleFunctionValue getFunctionValue(double x) throws FunctionValue.FunctionEvaluationException {
                    return val;
                }
            };
        }

        double x;

        // In the fine pass x starts at 0.001 and steps by 0.001 while below 1; the repeated
        // additions carry rounding, so the sampled values can drift slightly from exact multiples
        // of 0.001.
        double step = .001;
        double xA=.001, xB=1;
        for (x = xA; x < xB; x += step) {
            this.out.print(load.getName());
            this.out.print(SEP);
            this.out.print(outputPoint.outputPointDefinition.name);
            this.out.print(SEP);
            this.out.print(outputPoint.associatedLayer.getName());
            this.out.print(SEP);

            try {
                // Coefficients are evaluated for all layers at x, and the output point's layer is
                // picked from the resulting map; its a0 to a3 fill columns A to D.
                NormalCoefficientsFunction_impl co = load.getNormalCoefficientsFunction();

                HashMap<Layer, NormalLayerCoefficients> h =
                        co.getFunctionValue( x ).call();

                NormalLayerCoefficients coeff = h.get(outputPoint.associatedLayer);

                this.out.print(coeff.a0);
                this.out.print(SEP);
                this.out.print(coeff.a1);
                this.out.print(SEP);
                this.out.print(coeff.a2);
                this.out.print(SEP);
                this.out.print(coeff.a3);
                this.out.print(SEP);

                plot(x, Srr, Stt, Szz, Szr, u, w, srrNum, sttNum, szzNum, szrNum, uNum, wNum);
            } catch (FunctionValue.FunctionEvaluationException ex) {
                System.err.println(ex);
            }

            this.out.println();
        }

        // In the coarse pass x continues from the first value at or above 1 in steps of 0.05; if
        // maxX is not above that value, no coarse rows are written.
        step = .05;
        for (; x < maxX; x += step) {
            this.out.print(load.getName());
            this.out.print(SEP);
            this.out.print(outputPoint.outputPointDefinition.name);
            this.out.print(SEP);
            this.out.print(outputPoint.associatedLayer.getName());
            this.out.print(SEP);
            try {
                NormalCoefficientsFunction_impl co = load.getNormalCoefficientsFunction();

                HashMap<Layer, NormalLayerCoefficients> h =
                        co.getFunctionValue( x ).call();

                NormalLayerCoefficients coeff = h.get(outputPoint.associatedLayer);

                this.out.print(coeff.a0);
                this.out.print(SEP);
                this.out.print(coeff.a1);
                this.out.print(SEP);
                this.out.print(coeff.a2);
                this.out.print(SEP);
                this.out.print(coeff.a3);
                this.out.print(SEP);

                plot(x, Srr, Stt, Szz, Szr, u, w);
            } catch (FunctionValue.FunctionEvaluationException ex) {
                System.err.println(ex);
            }

            this.out.println();
        }
    }

    /**
     * Prints x followed by each function's value at x, each preceded by a tab; an evaluation error
     * stops the row midway and propagates to the caller.
     */
    private void plot(double x, UnivariateDoubleFunction...funs) throws FunctionValue.FunctionEvaluationException {
        out.print(x);
        for (UnivariateDoubleFunction f: funs) {
            Double y = f.getFunctionValue(x).call();
            out.print(SEP);
            out.print(y);
        }
    }

    private void plot(Scene scene) {
        for (CircularUniformLoadOnStructure load: scene.getLoads()) {
            for (OutputPoint outputPoint: scene.getOutputPoints()) {
                plot(load, outputPoint);
            }
        }
    }

    /**
     * A scene reader error is printed to standard error and ends the loop; tables already written
     * stay in out.
     */
    public void plot(SceneReader sceneReader) {
        try {
            Scene scene;
            while (null != (scene = sceneReader.next())) {
                plot(scene);
            }
        } catch (SceneReader.SceneReaderException ex) {
            System.err.println(ex);
        }
    }

}
