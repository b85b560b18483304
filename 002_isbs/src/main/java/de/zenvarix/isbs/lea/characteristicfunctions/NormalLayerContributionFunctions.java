/*
 * Computes the integrands in the variable m, and for the top layer also closed-form parts, for the
 * quantities Srr, Stt, Szz, Szr, u and w at one output point under one circular uniform load. The
 * constructor fixes the geometry once: the horizontal distance r from the load centre, the load
 * radius R, the point's z, and the layer's top, height and Poisson ratio. Each integrand
 * evaluation asks the load's coefficient function for the coefficients at m and takes this layer's
 * entry. It then combines them with exponentials of m times a depth divided by R and with the
 * Bessel values J0 and J1 of m and of m·r/R. The top-layer variants split each quantity into an
 * integrand part and a closed-form part built from BesselIntegral, and every one of them requires
 * the layer top to be exactly zero.
 */
package de.zenvarix.isbs.lea.characteristicfunctions;

import static java.lang.Math.exp;
import static java.lang.Math.expm1;
import static java.lang.Math.hypot;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import de.zenvarix.isbs.lea.scene.CircularUniformLoadOnStructure;
import de.zenvarix.isbs.lea.scene.Layer;
import de.zenvarix.isbs.lea.scene.OutputPoint;
import de.zenvarix.isbs.util.math.Bessel;
import de.zenvarix.isbs.util.math.BesselIntegral;
import de.zenvarix.isbs.util.math.functions.DefaultDoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.DoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;

import java.util.HashMap;

/**
 * Holds no mutable state apart from the lazily cached maxAbscissa, so the functions it hands out
 * can be evaluated in any order.
 */
public class NormalLayerContributionFunctions {


	/**
	 * Radial distances below this count as the axis: J1(m·r/R)/r is replaced by its limit m/(2R),
	 * and the analytical parts switch to forms without division by r. For example, m=2 and R=0.5
	 * give the factor 2 for any r under 1e-12.
	 */
	public static final double R_THRESHOLD = 1e-12;

	private final double z;
	/**
	 * Never negative, because it comes from hypot; zero means the point lies on the load axis.
	 */
	private final double	r;
	private final double R;
	/**
	 * Top of the associated layer; the top-layer methods accept only the value 0.
	 */
	private final double topZ;
	private final double h;
	/**
	 * Queried again on every evaluation at m; nothing here caches its coefficients.
	 */
	private final NormalCoefficientsFunction_impl coeffFun;
	private final Layer layer;
	private final double nu;
	/**
	 * Reads the geometry once, so later changes to the load or to the output point are not seen.
	 * The output point must already carry its associated layer.
	 */
	public NormalLayerContributionFunctions(CircularUniformLoadOnStructure load,
			OutputPoint outputPoint) {
		z=outputPoint.outputPointDefinition.z;
		double dx= outputPoint.outputPointDefinition.x - load.getX();
		double dy= outputPoint.outputPointDefinition.y - load.getY();
		// hypot avoids overflow and underflow in dx²+dy²; dx=3 and dy=4 give r=5.
		r = hypot(dx,dy);
		R = load.getRadius();
		layer = outputPoint.associatedLayer;
		topZ=layer.topZ;
		h=layer.getHeight();
		nu=layer.getNu();
		coeffFun = load.getNormalCoefficientsFunction();
	}

	/**
	 * A null value means not yet computed; the first call delegates to coeffFun and later calls
	 * return the stored value.
	 */
	private Double maxAbscissa=null;
	public double getMaxAbscissa() {
		if (maxAbscissa==null)
			maxAbscissa = coeffFun.getMaxAbscissa();
		return maxAbscissa;
	}

	/**
	 * Each call returns a new wrapper, and evaluating it at m runs Srr(m). A
	 * FunctionEvaluationException from the coefficient function passes through to the caller; the
	 * five getters below follow the same pattern.
	 */
	public UnivariateDoubleFunction getSrr() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Srr(m));
			}
		};
	}

	public UnivariateDoubleFunction getStt() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Stt(m));
			}
		};
	}

	public UnivariateDoubleFunction getSzz() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Szz(m));
			}
		};
	}

	public UnivariateDoubleFunction getSzr() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Szr(m));
			}
		};
	}

	public UnivariateDoubleFunction get_u() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						u(m));
			}
		};
	}

	public UnivariateDoubleFunction get_w() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						w(m));
			}
		};
	}


	private double Szz(double m) throws FunctionValue.FunctionEvaluationException {
		// call() yields coefficients for all layers, and get(layer) picks the entry of the point's
		// own layer.
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double C=coeff.a2;
		double D=coeff.a3;
		// The exponent is m/R times the distance from the point up to the middle of the layer.
		// With topZ=0, h=0.2 and z=0.1 it is 0 and EX=1; a smaller z makes it positive.
		double exponent=m*(0.5*h-z + topZ)/R;
		double EX=exp(exponent);
		double J0_mrR = Bessel.J0(m/R*r);
		double J1_m = Bessel.J1(m);
		// The C and D terms grow with EX while the A and B terms are divided by EX; the J1(m)
		// factor is common to all six quantities.
		double Szz=-J1_m
			*J0_mrR/R*((R*D+m*z*D-2.0*R*nu*D+C*m)*EX+(B*R-A*m-B*m*z-2*B*R*nu)/EX);

		return Szz;

	}

	private double Srr(double m) throws FunctionValue.FunctionEvaluationException {
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double C=coeff.a2;
		double D=coeff.a3;
		double exponent=m*(0.5*h-z+topZ)/R;
		double EX=exp(exponent);
		double J0_mrR = Bessel.J0(m/R*r);
		double J1_m = Bessel.J1(m);
		double Srr;
		// The terms containing R/m divide by m, so m must not be zero.
		if (r < R_THRESHOLD) {
			// limit of J1(m*r/R)/r for r -> 0 is m/(2R)
			Srr=J1_m/2.*m/R*((-C+R*D/m-z*D)*EX+(A+B*z+B*R/m)/EX)
				+J1_m
				*J0_mrR
					*((C*m/R-D+m*z*D/R-2.0*nu*D)*EX
					+(-B-A*m/R-B*m*z/R-2.0*B*nu)/EX);
		} else {
			double J1_mrR = Bessel.J1( m/R*r);

			Srr=J1_m
					*J1_mrR/r*((-C+R*D/m-z*D)*EX+(A+B*z+B*R/m)/EX)
					+J1_m
					*J0_mrR
					*((C*m/R-D+m*z*D/R-2.0*nu*D)*EX
					+(-B-A*m/R-B*m*z/R-2.0*B*nu)/EX);
		}
		return Srr;

	}

	private double Stt(double m) throws FunctionValue.FunctionEvaluationException {
		final NormalLayerCoefficients coeff = coeffFun.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double C=coeff.a2;
		double D=coeff.a3;
		double exponent = m * (0.5 * h - z + topZ) / R;
		double EX=exp(exponent);
		final double J1_m = Bessel.J1(m);
		final double J0_mrR = Bessel.J0(m/R*r);
		double Stt;
		// The same small-r replacement as in Srr: J1(m·r/R)/r becomes m/(2R), giving the
		// J1_m/2·m/R factor.
		if (r < R_THRESHOLD) {

			Stt=J1_m/2.*m/R*((C-R*D/m+z*D)*EX+(-B*R/m-A-B*z)/EX)
					+J1_m*J0_mrR
						*(-2*nu*D*EX+-2*B*nu/EX);
		} else {
			final double J1_mrR = Bessel.J1( m/R*r);

			Stt=J1_m
					*J1_mrR/r*((C-R*D/m+z*D)*EX+(-B*R/m-A-B*z)/EX)
						+J1_m*J0_mrR
					*(-2.0*nu*D*EX+-2.0*B*nu/EX);
		}
		return Stt;

	}

	private double Szr(double m) throws FunctionValue.FunctionEvaluationException {
		final NormalLayerCoefficients coeff = coeffFun.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double C=coeff.a2;
		double D=coeff.a3;
		double exponent=m*(0.5*h-z + topZ)/R;
		double EX=exp(exponent);
		double J1_m = Bessel.J1(m);
		// No small-r branch is needed here, because J1(m·r/R) is not divided by r and simply goes
		// to zero on the axis.
		double J1_mrR = Bessel.J1(m/R*r);
		double Szr= -J1_m
			*J1_mrR/R
							* ((m*z*D-2.0*R*nu*D+C*m)*EX+(A*m+B*m*z+2.0*B*R*nu)/EX);
		return Szr;

	}

	private double u(double m) throws FunctionValue.FunctionEvaluationException {
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double C=coeff.a2;
		double D=coeff.a3;
		// The layer's E divides the result, so it must be nonzero.
		double ela = layer.getE();

		double exponent=m*(0.5*h-z + topZ)/R;
		double EX = exp(exponent);
		double J1_m =  Bessel.J1(m);
		double J1_mrR = Bessel.J1(m/R*r);
		// Built step by step as J1(m)·J1(m·r/R)/m·(1+nu)/E times the exponential bracket; m=0
		// would divide by zero.
		double u =J1_m*J1_mrR;
		u /= m;
		u *= 1+nu;
		u /= ela;
		u *= (C*m+m*z*D-R*D)*EX +(-B*R-A*m-B*m*z)/EX;
		return u;
	}

	private double w(double m) throws FunctionValue.FunctionEvaluationException {
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double C=coeff.a2;
		double D=coeff.a3;
		double ela = layer.getE();
		double exponent=m*(0.5*h-z + topZ)/R;
		double EX = exp(exponent);
		double J1_m = Bessel.J1(m);
		double J0_mrR = Bessel.J0(m/R*r);
		// Same scaling as u, but with J0(m·r/R), so this value does not vanish on the axis.
		double w = J1_m*J0_mrR;
		w /= m;
		w *= 1+nu;
		w /= ela;
		w *= (-4.*R*nu*D
			+ C*m+2.0*R*D+m*z*D) * EX+(-2.*B*R +4.0
			*B*R*nu+A*m+B*m*z)/EX;
		return w;
	}



	//******************
	// setup for analytical-numerical quadrature
	// only for top layer

	public UnivariateDoubleFunction getSrr_TopLayerNumericalPart() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Srr_TopLayer_num(m));
			}
		};
	}

	public UnivariateDoubleFunction getStt_TopLayerNumericalPart() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Stt_TopLayer_num(m));
			}
		};
	}

	public UnivariateDoubleFunction getSzz_TopLayerNumericalPart() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Szz_TopLayer_num(m));
			}
		};
	}

	public UnivariateDoubleFunction getSzr_TopLayerNumericalPart() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						Szr_TopLayer_num(m));
			}
		};
	}

	public UnivariateDoubleFunction get_u_TopLayerNumericalPart() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						u_TopLayer_num(m));
			}
		};
	}

	public UnivariateDoubleFunction get_w_TopLayerNumericalPart() {
		return new UnivariateDoubleFunction() {
			@Override
			public DoubleFunctionValue getFunctionValue(double m)
					throws FunctionValue.FunctionEvaluationException {
				return new DefaultDoubleFunctionValue(
						w_TopLayer_num(m));
			}
		};
	}

	private double u_TopLayer_num(double m) throws FunctionValue.FunctionEvaluationException {
		// Checked on every evaluation, so a point below the top layer fails with a
		// RuntimeException on the first integrand call, not when the function is built.
		checkTopLayer();
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double J1_m = Bessel.J1(m);
		double J1_mrR = Bessel.J1(m/R*r);
		double ela = layer.getE();

		// With topZ=0, EX1 carries the half-height decay and EX2 the decay with depth z; only a0
		// and a1 enter the top-layer integrands.
		double EX1=exp(-h/2.*m/R);
		double EX2=exp(-m*z/R);
		return 1/ela * J1_m*J1_mrR *EX1*
			(A*((-1-nu)/EX2 + (2/R*m*z -3 + nu*(1 + 4* nu
				+2/R*m*z)) * EX2)
				+ B *( ( z*(-1-nu) + R/m*(-1-nu) )/EX2
			+(z*(-1 + nu*(3 + 4* nu)) + R/m*(1+nu*(-7+ 8* nu*nu)))*EX2)
			);
	}

	public double getInt_u_TopLayerAnalyticalPart() {
		checkTopLayer();
		// On the axis this part is zero, so the library call is skipped.
		if (r==0.)
			return 0;
		double ela = layer.getE();
		double result = R*(-1 + nu*(1+2*nu)) /ela
					* BesselIntegral.I_1_1_m1(1, r/R, z/R);
		// At z=0 the second term carries a factor of zero, so its BesselIntegral call is skipped.
		if (z==0)
			return result;
		return result + z  * (nu+1) /ela
					* BesselIntegral.I_1_1_0(1, r/R, z/R);
	}

	private double w_TopLayer_num(double m) throws FunctionValue.FunctionEvaluationException {
		checkTopLayer();
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
		double A=coeff.a0;
		double B=coeff.a1;
		double J1_m = Bessel.J1(m);
		double J0_mrR = Bessel.J0(m/R*r);
		double ela = layer.getE();

		double EX1= exp(-h/2*m/R);
		double EX2=exp(-m*z/R);
         return (A*((1+nu)/EX2
		 + (3 + nu*(-1-4* nu ) +2/R*m*z*(nu+1)) * EX2)
		 + B *( ( z*(1 + nu)+ 2*R/m*(-1 + nu*(1+2* nu)))/EX2
		 + (z*(-1+3* nu +4* nu*nu) + 2*R/m*(-1 + nu*(3-4* nu*nu)))*EX2)
		 ) /ela * J1_m*J0_mrR *EX1;
	}

	public double getInt_w_TopLayerAnalyticalPart() {
		checkTopLayer();
		double ela= layer.getE();
		// On the surface at the load centre the part is 2R(1-nu²)/E; R=0.15, nu=0.5 and E=1 give
		// 0.225.
		if (z == 0 && r==0)
			return R/ela * 2* (1-nu*nu);
		double I10m1;
		// At the load edge on the surface a fixed value replaces the library call, as the comment
		// below explains.
		if (z/R == 0 && r/R == 1) {
			I10m1 = 0.6366197723675814;
			// to avoid numerical inaccuracies in BesselIntegral.I_1_0_m1(1, r/R, z/R)
		} else if (z/R == 0 && r == 0) {
            I10m1 = 1.;
        } else {
			I10m1 = BesselIntegral.I_1_0_m1(1, r / R, z / R);
		}
			double result = 2*R*(1-nu*nu)/ela *
				I10m1;
		// As in the u part, the z-weighted term is skipped on the surface.
		if (z==0)
				return result;
			return result + z * (1+nu) /ela *
					BesselIntegral.I_1_0_0(1, r/R, z/R);
	}

	private double Srr_TopLayer_num(double m) throws FunctionValue.FunctionEvaluationException {
		checkTopLayer();
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
        double A=coeff.a0;
        double B=coeff.a1;

        double J1_m = Bessel.J1(m);
        double J0_mrR = Bessel.J0(m/R*r);

        double EX1=exp(-h/2*m/R);
		double EX2=exp(-m*z/R);
		// The same prefactor as in Srr, so the axis case never divides by r.
		double FF; // geometric prefactor
		if (r < R_THRESHOLD) {
			FF = 0.5*m/R;
		} else {
			double J1_mrR = Bessel.J1( m/R*r);
			FF = J1_mrR/r;
		}

		return  FF  *  J1_m *
			(A * (1/EX2 + (3-4* nu-2/R*m*z) * EX2)
				+B *( ( z + R/m)/EX2
			+ (R/m*(-1 + 8*nu*(1- nu)) + z*(1-4* nu))* EX2)
				)
			*EX1
			+ J1_m*J0_mrR  *
                    (A*(m/R)*(-1/EX2 + (-3 + 2/R*m*z)*EX2)
			+B *( (-1 - 2* nu -1./R*m*z )/EX2
			+(1 + m/R*z*(4* nu -1) -6* nu)*EX2 )
                    )*EX1;
	}


	public double getIntSrr_TopLayerAnalyticalPart() {
		checkTopLayer();
		// On the surface at the centre the result is -0.5-nu; nu=0.35 gives -0.85.
		if (r == 0 && z == 0) {
			return 0.5 - nu - 1.;
		}
		double result;
		if (r < R_THRESHOLD) {
			double a = z / R;
			double a2 = a*a;
			// Closed form in a=z/R. At a=0 it is 1, which reproduces the centre value above, and
			// at a=1 it is 1/(2+√2), about 0.293.
			double int_J1m_exp = 1 / ( a2 + a * sqrt(a2 + 1) + 1);
			result = (0.5 - nu - 1.) * int_J1m_exp;
		} else {
			result = R/r * (1 - 2*nu)
					* BesselIntegral.I_1_1_m1(1, r/R, z/R)
					- BesselIntegral.I_1_0_0(1, r/R, z/R);
		}
		if (z==0)
			return result;
		result += z / R
				* BesselIntegral.I_1_0_1(1, r/R, z/R);
		// On the axis, z/r·I_1_1_0 is replaced by z/(2R) times I_1_0_1 evaluated at r/R=0, the
		// matching limit without division by r.
		if (r < R_THRESHOLD) {

				result += - z / 2 / R
								* BesselIntegral.I_1_0_1(
						1,0, z / R);
		} else {
			result += -z / r
							* BesselIntegral.I_1_1_0(1, r / R, z / R);
			}

		return result;

	}

	private double Stt_TopLayer_num(double m) throws FunctionValue.FunctionEvaluationException {
		checkTopLayer();
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
        double A=coeff.a0;
        double B=coeff.a1;

        double J1_m = Bessel.J1(m);
        double J0_mrR = Bessel.J0(m/R*r);

        double EX1=exp(-h/2*m/R);
		double EX2=exp(-m*z/R);
		double FF; // geometric prefactor
		if (r < R_THRESHOLD) {
			FF = 0.5*m/R;
		} else {
			double J1_mrR = Bessel.J1( m/R*r);
			FF = J1_mrR/r;
		}
		return
			(nu*(-2*B/EX2
				+ (-4/R*m*A + B * (2 - 8*nu)) * EX2)
			* J1_m*J0_mrR)* EX1
			+
			FF * J1_m * (
				A * (-1/EX2 + (-3 + 4 * nu + 2/R*m*z)*EX2)
			+ B *( ( -z - R/m)/EX2
			+ (z*(-1 + 4*nu) + R/m * (1 + nu*(-8 + 8*nu)))* EX2)
					)*EX1;
	}

	public double getIntStt_TopLayerAnalyticalPart() {
		checkTopLayer();
		if (r == 0 && z == 0) {
			// This equals -0.5-nu, the same as Srr at the centre, as expected from axial symmetry.
			return  nu - 0.5 - 2*nu;
		}
		// On the surface away from the centre, the z-weighted term is dropped and z/R is passed as
		// 0.
		if (z==0)
			return R/r * (2*nu-1)
					* BesselIntegral.I_1_1_m1(1, r/R, 0)
					- 2*nu
					* BesselIntegral.I_1_0_0(1, r/R, 0);
		double result;
		if (r < R_THRESHOLD) {
			double a = z / R;
			double a2 = a*a;

			// 1/(a²+1)^(3/2) is 1 at a=0, so the axis result there reduces to -0.5+nu-2nu=-0.5-nu,
			// continuous with the centre value.
			double int_J1m_m_exp = 1 / pow(a2+1,3./2);
			double int_J1m_exp = 1 / (a2 + a * sqrt(a2 + 1) + 1);

			result = z/2/R * int_J1m_m_exp + (-0.5+nu) * int_J1m_exp
					- 2*nu * int_J1m_exp;

		} else {
			result = z / r
					* BesselIntegral.I_1_1_0(1, r / R, z / R)
					+ R / r * (-1 + 2 * nu)
					* BesselIntegral.I_1_1_m1(1, r / R, z / R)
					- 2 * nu * BesselIntegral.I_1_0_0(1, r / R, z / R);
		}
		return result;
	}

	private double Szr_TopLayer_num(double m) throws
     FunctionValue.FunctionEvaluationException {
		checkTopLayer();
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
         double A=coeff.a0;
        double B=coeff.a1;

        double J1_m = Bessel.J1(m);
       double J1_mrR = Bessel.J1(m/R*r);

       double EX1 = exp(-h/2*m/R);
        double EX2 = exp(-m*z/R);

		return (A*m/R*(-1/EX2 + (1-2/R*m*z)*EX2)
			+ B*((-2*nu - 1/R*m*z)/EX2
			+ (2*nu + m/R*(z-4*z*nu))*EX2))*J1_m*J1_mrR*EX1;
	}

	public double getIntSzr_TopLayerAnalyticalPart() {
		checkTopLayer();
		// This part vanishes both on the surface and on the axis, so the library call is skipped
		// in either case.
		if (z == 0)
			return 0.;
		if (r == 0)
			return 0.;
		return -z/R * BesselIntegral.I_1_1_1(1,r/R,z/R);
	}



	private double Szz_TopLayer_num(double m) throws
     FunctionValue.FunctionEvaluationException {
		checkTopLayer();
		final NormalLayerCoefficients coeff = coeffFun
				.getFunctionValue(m).call().get(layer);
         double A=coeff.a0;
        double B=coeff.a1;

        double J1_m = Bessel.J1(m);
       double J0_mrR = Bessel.J0(m/R*r);

       double EX1 = exp(-h/2*m/R);
        double EX2 = exp(-m*z/R);
		// better accuracy close to 0 by computation of e^-m_z -1 which comes
		// from cancellation of EX2 in sinh and cosh
		double EX2m1 = expm1(-m*z/R);

		// Since (e-1)²/e+2 equals e+1/e and (e-1)+(e-1)/e equals e-1/e, these groups are EX2+1/EX2
		// and EX2-1/EX2. They are formed from expm1 so that small m·z/R keeps its precision.
		return J1_m*J0_mrR  * EX1
			* ( m*z* ( (-2*A/R*m-4*B*nu)/R*EX2 +
			B/R * (EX2m1/EX2*EX2m1 + 2))
			+ (B*(1-nu*2) - A/R*m) *  (EX2m1 + EX2m1/EX2));

	}

	public double getIntSzz_TopLayerAnalyticalPart() {
		checkTopLayer();
		// On the surface the z-weighted term is zero and is not evaluated.
		if (z == 0)
			return - BesselIntegral.I_1_0_0(1, r/R, 0);

		return -z/R * BesselIntegral.I_1_0_1(1, r/R, z/R)
						- BesselIntegral.I_1_0_0(1, r/R, z/R);

	}

	/**
	 * Requires the layer top to be exactly zero. The unchecked exception passes out of
	 * getFunctionValue without being declared.
	 */
	private void checkTopLayer() {
		if (topZ != 0 )
			throw new RuntimeException("z must be inside top layer");
	}

}
