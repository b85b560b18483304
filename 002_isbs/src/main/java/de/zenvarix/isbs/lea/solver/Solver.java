/*
 * Computes stresses and displacements at one output point under a circular uniform normal load by
 * integrating six integrands from 0 outward and then turning the results into the load-to-point
 * direction and scaling them by the pressure. solve picks full integrands, or numerical parts plus
 * analytical parts for points in a layer whose top is at zero, and hands each integrand to
 * integrate. integrate sums QUADPACK dqage results over pieces bounded by consecutive entries of
 * interv, stopping on a convergence test, an evaluation budget, the maxX bound or a quadrature
 * error, and reports the outcome as an error code. All dqage calls on one instance reuse the same
 * workspace arrays.
 */
package de.zenvarix.isbs.lea.solver;

import de.zenvarix.isbs.lea.characteristicfunctions.NormalLayerContributionFunctions;
import de.zenvarix.isbs.lea.scene.CircularUniformLoadOnStructure;
import de.zenvarix.isbs.lea.scene.OutputPoint;
import de.zenvarix.isbs.lea.scene.output.OutputPointResults;
import de.zenvarix.isbs.util.math.BesselJZeros;
import de.zenvarix.isbs.util.math.MathTools;
import de.zenvarix.isbs.util.math.Vector;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;

import netlib.quadpack.Dqage;
import netlib.quadpack.Dqk;
import netlib.quadpack.QuadratureResult;
import netlib.util.intW;

public class Solver {

     private final SolverOptions options;



     public Solver(SolverOptions options) {
          this.options = options;

          // Both the first-piece call (limit1) and the later-piece calls (limit2) use these
          // arrays, so they must hold the larger of the two subdivision limits.
          final int limit = Math.max(options.limit1, options.limit2);
          this.alist = new double[limit];
          this.blist = new double[limit];
          this.rlist = new double[limit];
          this.elist = new double[limit];
          this.iord = new int[limit];
     }

     public OutputPointResults solve(CircularUniformLoadOnStructure load, OutputPoint outputPoint) {
          NormalLayerContributionFunctions normContribFun = new NormalLayerContributionFunctions(load, outputPoint);

          // Integration stops at the first piece whose upper end passes this abscissa, even when
          // the sum has not yet converged.
          final double maxX = normContribFun.getMaxAbscissa();

          final IntegrationResult Srr, Stt, Szz, Szr, u, w;
          // The split applies only when the point's layer has topZ exactly 0.0 and the options
          // allow more than pure numerical integration.
          if (outputPoint.associatedLayer.topZ==0.0 && !options.use_numerical_integration_only) {
               // For output points in the top layer the integrand is split into a numerically
               // integrated part and an analytically integrated part.

               Srr = this.integrate(normContribFun.getSrr_TopLayerNumericalPart(), maxX);
               // The analytical part is a closed-form value, so it is added to the sum only and
               // leaves the error estimates and codes of the numerical part unchanged.
               Srr.sum += normContribFun.getIntSrr_TopLayerAnalyticalPart();

               Stt = this.integrate(normContribFun.getStt_TopLayerNumericalPart(), maxX);
               Stt.sum += normContribFun.getIntStt_TopLayerAnalyticalPart();

               Szz = this.integrate(normContribFun.getSzz_TopLayerNumericalPart(), maxX);
               Szz.sum += normContribFun.getIntSzz_TopLayerAnalyticalPart();

               Szr = this.integrate(normContribFun.getSzr_TopLayerNumericalPart(), maxX);
               Szr.sum += normContribFun.getIntSzr_TopLayerAnalyticalPart();

               u = this.integrate(normContribFun.get_u_TopLayerNumericalPart(), maxX);
               u.sum += normContribFun.getInt_u_TopLayerAnalyticalPart();

               w = this.integrate(normContribFun.get_w_TopLayerNumericalPart(), maxX);
               w.sum += normContribFun.getInt_w_TopLayerAnalyticalPart();

          } else {
               // \int_0^\infty [Integrand] dp

               Srr = this.integrate(normContribFun.getSrr(), maxX);
               Stt = this.integrate(normContribFun.getStt(), maxX);
               Szz = this.integrate(normContribFun.getSzz(), maxX);
               Szr = this.integrate(normContribFun.getSzr(), maxX);
               u   = this.integrate(normContribFun.get_u(), maxX);
               w   = this.integrate(normContribFun.get_w(), maxX);

          }


          // Output policy: print out error codes
		int maxErrorCode = MathTools.maxInt(new int[]{Srr.errorCode, Stt.errorCode, Szz.errorCode, Szr.errorCode, u.errorCode, w.errorCode});

          // Each nonzero code is printed with the point and the full IntegrationResult text; codes
          // stay in the returned results either way.
          if (showErrorCodes_) {
               if (Srr.errorCode != 0) {
                    System.err.println("Srr: ERR=" + Srr.errorCode + ", point: " + outputPoint.infoString() + ", Details:\n" + Srr +"\n\n");
               }
               if (Stt.errorCode != 0) {
                    System.err.println("Stt: ERR=" + Stt.errorCode + ", point: " + outputPoint.infoString() + ", Details:\n" + Stt +"\n\n");
               }
               if (Szz.errorCode != 0) {
                    System.err.println("Szz: ERR=" + Szz.errorCode + ", point: " + outputPoint.infoString() + ", Details:\n" + Szz +"\n\n");
               }
               if (Szr.errorCode != 0) {
                    System.err.println("Szr: ERR=" + Szr.errorCode + ", point: " + outputPoint.infoString() + ", Details:\n" + Szr +"\n\n");
               }
               if (u.errorCode != 0) {
                    System.err.println("u: ERR=" + u.errorCode + ", point: " + outputPoint.infoString() + ", Details:\n" + u +"\n\n");
               }
               if (w.errorCode != 0) {
                    System.err.println("w: ERR=" + w.errorCode + ", point: " + outputPoint.infoString() + ", Details:\n" + w +"\n\n");
               }
          }


          // return an overview:
          //
          final double maxRelError = MathTools.max(new double[] {Srr.relError, Stt.relError, Szz.relError, Szr.relError, u.relError, w.relError});
          // Largest breakpoint reached by any of the six integrations, as a measure of how far out
          // the integration had to go.
          final double lastX = MathTools.max(new double[] {interv[Srr.last_index], interv[Stt.last_index], interv[Szz.last_index], interv[Szr.last_index], interv[u.last_index], interv[w.last_index]});


          // Index 3 holds the in-plane shear and indices 3 and 4 start at zero; after the
          // rotation, index 3 becomes cos*sin*(Srr-Stt) and index 4 becomes sin*Szr.
          Vector dStress = new Vector(new double[] { Srr.sum, Stt.sum, Szz.sum, 0, 0, Szr.sum});
          Vector dDisp   = new Vector(new double[] {u.sum, 0, w.sum});

          // Horizontal offset from the load center to the point; when they coincide, atan2(0,0)
          // gives 0, so sin=0, cos=1 and the rotation is the identity.
          double dx = outputPoint.outputPointDefinition.x - load.getX();
          double dy = outputPoint.outputPointDefinition.y - load.getY();

          double angle = Math.atan2(dy,dx);

          double sin = Math.sin(angle);
          double cos = Math.cos(angle);

          dStress = dStress.matrixTimesThis(MatrixTools.rotationMatrix(sin, cos));
          // Integrals are taken for unit pressure, so scaling by the normal pressure is a single
          // multiplication at the end.
          dStress = dStress.times(load.getNormalPressure());

          // u is radial, so it sits in the x slot before the turn about z, and w stays in the z
          // slot.
          dDisp = MathTools.rotate3DVector_ZAxis(dDisp, sin, cos);
          dDisp = dDisp.times(load.getNormalPressure());

          return new OutputPointResults(outputPoint, dDisp, dStress, maxErrorCode, maxRelError, lastX);
     }


     /**
      *
      * @param fun the integrand
      * @param maxX an upper bound. if this bound is reached, the integration will stop even if not yet converged.
      */
     private IntegrationResult integrate(UnivariateDoubleFunction fun, double maxX) {
          // Error codes: 100+ier for the piece from 0, 200+ier for later pieces, 108 or 208 when
          // the evaluation budget is exceeded, 700 when interv runs out, 800 when maxX is passed,
          // 900 when the integrand cannot be evaluated, and the round-off code or 0 on
          // convergence.
          IntegrationResult res = new IntegrationResult(fun);

          // error code output policy:
          // roundOff errors (ier == 2) are not serious. we can signal the user and continue.
          // so 'ier' and 'errorCode' can set at different times with two different meanings.

          int roundOffErrorCode = 0;

          try {
               // as preparation for later assignments in the final integration:
               res.last_index = 0;

               // Probe the first interval between Bessel zeros to detect an integrand that vanishes there.
               QuadratureResult QR = new QuadratureResult();


               // The probe uses a single key2 rule on the piece interv[1]..interv[2], not the
               // adaptive routine.
               Dqk quad = Dqage.getIntegrationRule(options.key2);
               quad.dqk(fun, interv[1], interv[2], QR);
               res.countEval = Dqage.getEvaluationsPerInterval(options.key2);

               // An exact zero with zero error on the probe piece is taken to mean the integrand
               // vanishes, so a zero result is returned as converged with code 0 and no further
               // integration is done.
               if (QR.result.val==0d && QR.abserr.val==0d) {
                    res.sum = 0d;
                    res.absErrorSum = 0d;
                    res.converged = true;
                    res.relError = 0d;
                    res.errorCode = 0;
                    return res;
               }



               // QR is reused as the output holder for every dqage call, so its values are cleared
               // before each call.
               QR.result.val = 0d;
               QR.abserr.val = 0d;

               intW numEval = new intW(0);
               intW ier = new intW(0);
               intW last = new intW(0);

               // The piece from 0 to interv[1] uses key1 and limit1, while later pieces use key2
               // and limit2.
               netlib.quadpack.Dqage.dqage(fun, 0, this.interv[1], this.options.epsabs, this.options.epsrel, this.options.key1, this.options.limit1,
                       QR.result, QR.abserr, numEval, ier,
                       this.alist, 0, this.blist, 0, this.rlist, 0, this.elist, 0, this.iord, 0, last);

               // I_0 will be re-used as "initial value" on the first interval.
               res.sum = QR.result.val;
               res.absErrorSum = QR.abserr.val;
               // When the sum is exactly 0 this gives Infinity or NaN rather than an exception.
               res.relError = res.absErrorSum / Math.abs(res.sum);
               res.countEval += numEval.val;


               // Largest piece magnitude seen so far; relErr1 uses it to widen the error when
               // pieces cancel.
               double I_maxAbs = Math.abs(QR.result.val);

               // Only round-off (ier 2) lets the integration go on; any other ier returns with
               // code 100+ier and only the first piece summed.
               if (ier.val != 0) {
                    res.errorCode = 100 + ier.val;
                    res.converged = false;

                    if (ier.val == 2) {
                         // resume...
                         roundOffErrorCode = 102;
                    } else {
                         // quit:
                         return res;
                    }
               }

               // The budget check here still counts the probe evaluations from countEval.
               if (res.countEval > this.options.maxEval) {
                    // we have not yet done anything importand, so "return" already happens here...
                    res.errorCode = 108;
                    res.converged = false;
                    return res;
               }


               // The probe's evaluations are taken back out of the count, so later budget checks
               // count only dqage calls.
               res.countEval -= Dqage.getEvaluationsPerInterval(options.key2);
               res.last_index = 0;

               // remember last index & x for later, also for exit-conditions


               int convergence_counter = 0;
               res.converged = false;
               // Piece i runs from interv[i-1] to interv[i], starting right after the piece from 0
               // that ends at interv[1].
               for (int i=2; i<this.interv.length; ++i) {
                    QR.result.val = 0;
                    QR.abserr.val = 0;

                    numEval.val = 0;
                    ier.val = 0;
                    last.val = 0;

                    final double xA = interv[i-1];
                    final double xB = interv[i];

                    // last_index is set before the bound check, so after a break at maxX it points
                    // at the first breakpoint past maxX, which gives code 800 at the end.
                    res.last_index = i;

                    if (xB > maxX) {
                         break;
                    }

                    netlib.quadpack.Dqage.dqage(fun, xA, xB, this.options.epsabs, this.options.epsrel, this.options.key2, this.options.limit2,
                            QR.result, QR.abserr, numEval, ier,
                            this.alist, 0, this.blist, 0, this.rlist, 0, this.elist, 0, this.iord, 0, last);
                    res.countEval += numEval.val;

                    res.sum += QR.result.val;
                    res.absErrorSum += QR.abserr.val;

                    if (I_maxAbs < Math.abs(QR.result.val)) {
                         I_maxAbs = Math.abs(QR.result.val);
                    }
                    // Example of the cancellation term: with epsrel 1e-6, a largest piece of 10
                    // and a sum of 0.1, relErr1 = 1e-6*10/0.1 = 1e-4.
                    final double relErr1 = this.options.epsrel * I_maxAbs / Math.abs(res.sum);
                    final double relErr2 = res.absErrorSum / Math.abs(res.sum);


                    res.relError = Math.max(relErr1, relErr2);

                    // A round-off code set here lasts only if the loop later converges; code 700
                    // or 800 at the end replaces it otherwise.
                    if (ier.val != 0) {
                         res.errorCode = 200 + ier.val;
                         if (ier.val == 2) {
                              // overwrite fatal error with weaker one to not exit now.
                              roundOffErrorCode = 202;
                         } else {
                              // quit!
                              return res;
                         }
                    }

                    // Last piece's share of the sum, scaled by xB/(xB-xA) to reflect what the
                    // remaining pieces could still add; example: xA=4, xB=6, piece 0.002, sum 0.5
                    // gives 0.002*3/0.5 = 0.012.
                    double delta = Math.abs(  (QR.result.val*xB/(xB-xA)) / res.sum  );
                    // A sum of exactly 0 counts as a small step, because delta is then infinite or
                    // NaN and the comparison would fail.
                    if (res.sum == 0d || delta <= this.options.eps_convergence) {
                         ++convergence_counter;
                         // convergence_count small steps are needed in a row; any larger step
                         // resets the counter, so a single quiet piece between zeros is not
                         // enough.
                         if (convergence_counter >= this.options.convergence_count) {
                              res.converged = true;
                              // The reported relative error is never below the convergence
                              // threshold after convergence by this test.
                              res.relError = Math.max(res.relError, this.options.eps_convergence);
                              break;
                         }
                    } else {
                         convergence_counter = 0;
                    }


                    // An exceeded budget returns with the partial sum and converged still false.
                    if (res.countEval > this.options.maxEval) {
                         res.errorCode = 208;
                         return res;
                    }

               }
          } catch (FunctionValue.FunctionEvaluationException ex) {
               // if the function could not get evaluated at some point, we have quite a situation on our hands.
               res.sum = Double.NaN;
               res.absErrorSum = Double.NaN;
               res.converged = false;
               res.relError = Double.NaN;
               res.errorCode = 900;
               return res;
          }


          // On convergence the code is 0, or 102/202 if a round-off warning occurred along the
          // way.
          if (res.converged) {
               res.errorCode = roundOffErrorCode;
               return res;
          }

          // not converged: either the upper bound was reached or the intervals ran out
          if (this.interv[res.last_index] > maxX) {
               res.errorCode = 800;
               return res;
          } else {
               res.errorCode = 700; //not converged
               return res;
          }

     }


     /**
      * Inner class so that toString can read interv of the enclosing Solver; codes start at -1 and
      * last_index at -1 until integrate sets them.
      */
     private class IntegrationResult {
          private final UnivariateDoubleFunction fun;

          public IntegrationResult(UnivariateDoubleFunction fun) {
               this.fun = fun;
          }

          double sum = 0;
          int countEval = 0;
          double absErrorSum = 0;
          int last_index = -1;
          boolean converged = false;
          double relError = Double.NaN;
          int errorCode = -1;

          /**
           * Success requires convergence and code 0, so a converged result carrying a round-off
           * code does not count as successful.
           */
          private boolean wasSuccessful() {
               return converged && errorCode==0;
          }

          // number of significant digits implied by relError
          int acc() {
               // An exact zero result with zero error is reported as 14 digits instead of taking
               // the logarithm of a zero or NaN relError.
               if (sum==0.0 && absErrorSum==0.0) {
                    return 14;
               } else {
                    // Example: relError 1e-6 gives 6 and relError 2 gives 0; a NaN relError makes
                    // Math.max return NaN, which the int cast turns into 0.
                    return (int) Math.max(0, -Math.log10(relError));
               }
          }

          @Override
          public String toString() {
               StringBuilder buf = new StringBuilder();

               buf.append(this.fun.getClass().getSimpleName()).append(":")
                   .append("\n  Ermittelter Wert: ").append(this.sum)
                   .append("\n         AbsErrSum: ").append(this.absErrorSum)
                   .append("\n            relErr: ").append(this.relError)
                   .append("\n   G\u00fcltige Stellen: ").append(this.acc())
                   .append("\n      Auswertungen: ").append(this.countEval)
                   .append("\n       last_index = ").append(last_index)
                   .append("\n           last_x = ").append(interv[last_index])
                   .append("\n        Konvergenz? ").append(this.converged)
                   .append("\n       Erfolgreich? ").append(this.wasSuccessful())
                   .append("\n        Error-Code: ").append(this.errorCode);

               return buf.toString();
          }

     }


     private final double[] alist; // lower limits of each interval
     private final double[] blist; // upper limits of each interval
     private final double[] rlist; // estimates for each interval
     private final double[] elist; // error estimates for each interval
     private final int[] iord;  // interval indexes ordered by error estimate

     /**
      * Shared breakpoints for every integration; the first numerical piece starts at 0 and ends at
      * interv[1], so interv[0] is never an integration bound.
      */
     final double[] interv = BesselJZeros.J1_ZEROS;


     /**
      * Compile-time constant that turns on printing of each nonzero integration code to standard
      * error in solve.
      */
     public final static boolean showErrorCodes_ = true;

}
