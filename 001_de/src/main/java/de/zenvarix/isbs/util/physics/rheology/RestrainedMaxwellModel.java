/*
 * Computes the stress at time tB from the stress at tA when thermal strain is restrained and
 * relaxes through a temperature-dependent modulus E and viscosity lambda. Temperature is a
 * function of time in hours, and its values feed E, lambda and the thermal expansion. stress_ runs
 * two adaptive quadratures over [tA, tB]: the integral of E/lambda, which decays the initial
 * stress, and an integral of thermal strain rate weighted by E² and relaxation, which adds
 * thermally induced stress. Instances come from read or create, which fix E. The temperature
 * function and viscosity must be set before stress is called.
 */
package de.zenvarix.isbs.util.physics.rheology;

import de.zenvarix.isbs.exceptions.ApplicationException;
import de.zenvarix.isbs.util.math.functions.DefaultDoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.DifferentiableFunction;
import de.zenvarix.isbs.util.math.functions.DoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;
import de.zenvarix.isbs.util.math.quadrature.AdaptiveQuadrature;
import de.zenvarix.isbs.util.math.quadrature.AdaptiveQuadratureResult;
import de.zenvarix.isbs.util.physics.materials.YoungsModulus;
import de.zenvarix.isbs.util.physics.materials.YoungsModulusRegression;
import de.zenvarix.isbs.util.physics.materials.YoungsModulus_ParameterException;

import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 *  <h2>Maxwell-Model, modified Restrained Maxwell Model</h2>
 *
 */
public class RestrainedMaxwellModel implements RheoModel {

    /**
     * One integrator, configured once in the constructor, is reused for both integrals in stress_.
     */
    private final AdaptiveQuadrature quad2;

    /**
     * Supplies the thermal strain rate, always measured relative to tA.
     */
    private final ThermalExpansion thermalExpansion;

    /**
     * Stays null until setTemperatureFunction is called, and stress rejects calls while it is
     * null, as it does for lambda and E.
     */
    private DifferentiableFunction temperature_h = null;
    private Viscosity  lambda = null;
    private YoungsModulus  E = null;

    /**
     * Die Funkton E(t)/lambda(t).
     *
     */
    private final UnivariateDoubleFunction E_over_lambda;

    /**
     * Default-Parameter für die Quadratur.
     *
     */
    public  final static double EPSABS = 1.0E-8;

    /**
     * Default-Parameter für die Quadratur.
     *
     */
    public  final static double EPSREL = 1.0E-4;

    /**
     * Default-Parameter für die Quadratur.
     *
     */
    public  final static int INTKEY = 1;

    /**
     * Default-Parameter für die Quadratur.
     *
     */
    public  final static int MAXEVAL = 1000;

    /**
     * Konstruktor. Default-Parameter für die Quadratur: {@link RestrainedMaxwellModel#EPSABS}, {@link RestrainedMaxwellModel#EPSREL},
     * {@link RestrainedMaxwellModel#INTKEY}, {@link RestrainedMaxwellModel#MAXEVAL}.<p>
     *
     * @param alpha linearer Temperaturausdehnungskoeffizient
     */
    RestrainedMaxwellModel(ThermalExpansion alpha){
        // Rejected early because stress_ calls dot_epsilon on this object for every integrand
        // evaluation.
        if (alpha==null) throw new IllegalArgumentException("illegal parameter: ThermalExpansion alpha == null");

        // Tolerances are 1e-8 absolute and 1e-4 relative, with at most 1000 integrand evaluations.
        this.quad2 = new AdaptiveQuadrature();
        this.quad2.setEpsabs(EPSABS);
        this.quad2.setEpsrel(EPSREL);
        this.quad2.setKey(INTKEY);
        this.quad2.setMaxEval(MAXEVAL);

        this.thermalExpansion = alpha;
        // The integrand reads temperature_h, E and lambda on each call, so later setter calls take
        // effect without rebuilding it.
        this.E_over_lambda = // time/(hours) in (tA,tB)
            new UnivariateDoubleFunction(){

                @Override
                public DoubleFunctionValue getFunctionValue(final double time_h) throws FunctionValue.FunctionEvaluationException {
                    return new DefaultDoubleFunctionValue(getE_over_lambda(time_h));
                }
        };
    }

    /**
     * Checks temperature, then E, then lambda, and wraps evaluation and quadrature failures from
     * stress_ as StressCalculationException.
     */
    @Override
    public double stress(double tA, double tB, double stress0) throws StressCalculationException {
        if(temperature_h==null) throw new StressCalculationException("Keine Temperaturfunktion definiert: setTemperature([...])");
        if(E==null) throw new StressCalculationException("Keine E-Modul definiert: setE([...])");
        if(lambda==null) throw new StressCalculationException("Keine Zugviskosit\u00e4t lambda definiert: setViscosity([...])");
        try{
            return stress_(tA,tB,stress0);
        }catch(FunctionValue.FunctionEvaluationException ex){
            throw new StressCalculationException(ex);
        }
    }

    /**
     * The result is (stress0·E(tA)·exp(−∫E/λ) − ∫ε̇·E²·exp(−relaxation)) / E(tB), with both
     * integrals taken over [tA, tB].
     */
    private double stress_(final double tA, final double tB, final double stress0) throws FunctionValue.FunctionEvaluationException {
        double T_tA_degC = temperature_h.getFunction().getFunctionValue(tA).call().doubleValue();
        double E_T_tA = E.getValue(T_tA_degC);

        double T_tB_degC = temperature_h.getFunction().getFunctionValue(tB).call().doubleValue();
        double E_T_tB= E.getValue(T_tB_degC);

        double lambdaA = lambda.getFunctionValue(T_tA_degC).call().doubleValue();
        double lambdaB = lambda.getFunctionValue(T_tB_degC).call().doubleValue();

        // When the viscosity at tA or tB is not positive, the method returns zero stress and
        // stress0 is discarded.
        if(lambdaA<=0||lambdaB<=0) return 0.0;

        // The integrand is ε̇(t)·E(t)²·exp(−R), where R is the relaxation from t to tB. R is
        // approximated by E/λ at the midpoint times the remaining length; for t = 0 and tB = 10,
        // E/λ is taken at 5 and multiplied by 10.
        UnivariateDoubleFunction f1 =
            new UnivariateDoubleFunction() {
                @Override
                public DoubleFunctionValue getFunctionValue(final double time_h) {
                    return new DoubleFunctionValue(){
                        @Override
                        protected Double computeResult() throws FunctionValue.FunctionEvaluationException {
                            double T_t_degC = temperature_h.getFunction().getFunctionValue(time_h).call().doubleValue();
                            double dotEpsilonW = thermalExpansion.dot_epsilon(tA, time_h, temperature_h);

                            double E_T_t = E.getValue(T_t_degC);

                            double x1 = (time_h+tB)/2.0;
                            double IntVal = E_over_lambda.getFunctionValue(x1).call().doubleValue()*(tB-time_h);

                            return dotEpsilonW*E_T_t*E_T_t*Math.exp(-IntVal);
                        }
                    };
                }
    };
        // Any nonzero error code from the first quadrature aborts the calculation.
        AdaptiveQuadratureResult QR1 = quad2.integrate(f1, tA, tB);
        final double IntVal_1 = QR1.result.val;
        if(QR1.ier.val!=0) throw new FunctionValue.FunctionEvaluationException(
            "Fehler beim Quadrieren (QR1): DQAGE-Fehler ier="+QR1.ier.val+"\n"+
            " tA="+tA+", tB="+tB+", intVal_1="+IntVal_1+"\n"+
            " abserr="+QR1.abserr.val+"\n"+
            " lambdaA="+lambdaA+"\n"+
            " lambdaB="+lambdaB);

        AdaptiveQuadratureResult QR2 = quad2.integrate(E_over_lambda, tA, tB);
        final double IntVal_2 = QR2.result.val;
        // Error code 2 is tolerated only when the result is infinite. Every other nonzero code
        // aborts.
        if(QR2.ier.val!=0 && (QR2.ier.val!=2||!Double.isInfinite(IntVal_2))){
             /*
              * IntVal_2 = \int(E/lambda) geht gegen +infty, wenn \ t1-t0 >> lambda/E.
              * Damit ist dann exp(-IntVal_2) = 0. Daher kann dieser Fall ok sein.
              */
            throw new FunctionValue.FunctionEvaluationException(
            "Fehler beim Quadrieren (QR2): DQAGE-Fehler ier="+QR2.ier.val+"\n"+
            " tA="+tA+", tB="+tB+", intVal_2="+IntVal_2+"\n"+
            " lambdaA="+lambdaA+"\n"+
            " lambdaB="+lambdaB);
        }

        // Example: with stress0 = 1, E equal at both ends, IntVal_2 = ln 2 ≈ 0.693 and IntVal_1 =
        // 0, the result is 0.5.
        final double stress = 1.0/E_T_tB*(stress0*E_T_tA*Math.exp(-IntVal_2)-IntVal_1);
        return stress;
    }

    /**
     * Looks up the temperature at time_h, then evaluates E and lambda at that same temperature.
     */
    private double getE_over_lambda(final double time_h) throws FunctionValue.FunctionEvaluationException {
        double T_degC = temperature_h.getFunction().getFunctionValue(time_h).call().doubleValue();
        return E.getValue(T_degC)/lambda.getFunctionValue(T_degC).call().doubleValue() ;
    }

    /**
     * Liest ein Maxwell-Model und gibt das Ergebnis als {@link RestrainedMaxwellModel} zurück.
     *
     * Eine Datei ist im 'Java-Property' Format. Bsp.<p>
     *
     * <pre>
     *  y0=7035.2
     *  alpha=0.00001
     *  T0=40.0
     *  x0=80.0
     *  m=1.00978230986
     *  w=30
     *  z=0.38005094
     *  f=-0.0031168225678
     * </pre>
     *
     * @return
     * @throws ApplicationException.KnownApplicationException
     */
    public static RestrainedMaxwellModel read(final Reader reader) throws ApplicationException.KnownApplicationException {
        // Any failure, including a missing key (Double.parseDouble(null) throws
        // NullPointerException) or a malformed number, is rethrown as KnownApplicationException.
        try{
            return read_(reader);
        }catch(Exception ex){
            throw new ApplicationException.KnownApplicationException("Fehler beim Lesen des Modells",ex);
        }
    }

    private static RestrainedMaxwellModel read_(final Reader reader) throws IOException, YoungsModulus_ParameterException {

        Properties prop = new Properties();
        prop.load(reader);

        // All eight keys are required. Seven of them parameterise the modulus regression, and
        // alpha sets the constant expansion.
        final double y0 = Double.parseDouble(prop.getProperty("y0"));
        final double x0 = Double.parseDouble(prop.getProperty("x0"));
        final double w =  Double.parseDouble(prop.getProperty("w" ));
        final double z =  Double.parseDouble(prop.getProperty("z" ));
        final double f =  Double.parseDouble(prop.getProperty("f" ));
        final double T0 = Double.parseDouble(prop.getProperty("T0"));
        final double m =  Double.parseDouble(prop.getProperty("m" ));

        YoungsModulus E = YoungsModulusRegression.create(y0,x0,w,z,f,T0,m);

        final double alpha = Double.parseDouble(prop.getProperty("alpha"));
        ThermalExpansion TE = new ConstantThermalExpansion(alpha);

        // The model read here has no temperature function or viscosity, so both must be set before
        // stress.
        RestrainedMaxwellModel result = new RestrainedMaxwellModel(TE);
        result.setE(E);

        return result;
    }

    /**
     * Erzeugt ein RestrainedMaxwellModel.
     *
     * @param E
     * @param alpha
     * @return
     */
    public static RestrainedMaxwellModel create(YoungsModulus E, ThermalExpansion alpha) {
        // A null E is accepted here and only reported later, when stress is called.
        RestrainedMaxwellModel result = new RestrainedMaxwellModel(alpha);
        result.setE(E);
        return result;
    }

    /**
     * Time arguments are in hours. The returned values are used as the temperatures passed to E,
     * lambda and the expansion model.
     */
    @Override
    public void setTemperatureFunction(DifferentiableFunction T_hours) {
        this.temperature_h = T_hours;
    }

    public void setViscosity(final Viscosity lambda) {
        this.lambda = lambda;
    }

    /**
     * Private, so E can only be set through read or create.
     */
    private void setE(final YoungsModulus E) {
        this.E = E;
    }

    public DifferentiableFunction getTemperatureFunction() {
        return temperature_h;
    }

    public Viscosity getViscosity(){
        return lambda;
    }

    public YoungsModulus getE(){
        return E;
    }



}
