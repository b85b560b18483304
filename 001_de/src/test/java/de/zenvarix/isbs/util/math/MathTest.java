/*
 * Checks numerical routines against closed forms, known values or one another: Bessel functions
 * and the zeros of J1, integrals of Bessel products with an exponential weight, Carlson elliptic
 * integrals, adaptive and fixed Gauss-Kronrod quadrature, small helpers with vectors and a
 * tridiagonal solver, and a function cache. integrate serves as the shared reference: an adaptive
 * quadrature with tight tolerances that has to report ier 0.
 */
package de.zenvarix.isbs.util.math;

import static org.junit.jupiter.api.Assertions.*;

import de.zenvarix.isbs.util.math.functions.AbstractCachedFunction;
import de.zenvarix.isbs.util.math.functions.DefaultDoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.DoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.FunctionValue;
import de.zenvarix.isbs.util.math.functions.UnivariateDoubleFunction;
import de.zenvarix.isbs.util.math.matrix.tridiag.TridiagonalMatrix;
import de.zenvarix.isbs.util.math.quadrature.AdaptiveQuadrature;
import de.zenvarix.isbs.util.math.quadrature.AdaptiveQuadratureResult;
import de.zenvarix.isbs.util.math.quadrature.SimpleQuadrature;

import netlib.slatec.Xermsg;

import org.junit.jupiter.api.Test;

/** Maths (through the stand-ins of netlib that the classes call). */
class MathTest {

	/**
	 * Wraps a plain double function into the value object that the quadrature classes evaluate.
	 */
	private static UnivariateDoubleFunction f(java.util.function.DoubleUnaryOperator op) {
		return x -> new DefaultDoubleFunctionValue(op.applyAsDouble(x));
	}

	private static double integrate(UnivariateDoubleFunction fun, double a, double b) throws Exception {
		AdaptiveQuadrature q = new AdaptiveQuadrature();
		// A large evaluation budget and tolerances near double precision make the result usable as
		// a reference; ier 0 confirms the requested accuracy was reported as reached.
		q.setMaxEval(200000);
		q.setEpsabs(1e-13);
		q.setEpsrel(1e-12);
		AdaptiveQuadratureResult r = q.integrate(fun, a, b);
		assertEquals(0, r.ier.val);
		return r.result.val;
	}

	@Test
	void besselFunctionsAndTheZerosOfJ1() {
		// Colt, to which the SPECFUN stand-in hands on, is accurate to about 1e-8
		assertEquals(0.76519768655796655, Bessel.J0(1), 1e-8);
		assertEquals(0.44005058574493352, Bessel.J1(1), 1e-8);
		assertEquals(0.08825696421567696, Bessel.Y0(1), 1e-8);
		assertEquals(-0.78121282130028872, Bessel.Y1(1), 1e-8);
		double[] z = BesselJZeros.J1_ZEROS;
		assertEquals(0.0, z[0]);
		assertEquals(3.8317059702075123, z[1], 1e-7);
		assertEquals(32.189679910974404, z[10], 1e-7);
		// Each zero lies between 3 and 3.9 above the previous one, J1 vanishes there within 1e-12,
		// and J1 changes sign between half a unit below and above it; the first gap, from z[0] = 0
		// to 3.83, is included.
		for (int k = 1; k < z.length; k++) {
			assertTrue(z[k] - z[k - 1] > 3.0 && z[k] - z[k - 1] < 3.9, "one zero per interval of about pi, k=" + k);
			assertEquals(0.0, Bessel.J1(z[k]), 1e-12, "k=" + k);
			assertTrue(Bessel.J1(z[k] - 0.5) * Bessel.J1(z[k] + 0.5) < 0, "a sign change, k=" + k);
		}
	}

	@Test
	void besselIntegralsAgainstClosedFormsAndQuadrature() throws Exception {
		// b = 0: Laplace transforms of J1(x) and J1(x)/x
		assertEquals(1 - 1 / Math.sqrt(2), BesselIntegral.I_1_0_0(1, 0, 1), 1e-13);
		assertEquals(Math.sqrt(2) - 1, BesselIntegral.I_1_0_m1(1, 0, 1), 1e-13);
		double a = 1.0, b = 0.5, s = 1.0;
		// Integrating to 60 instead of infinity is enough because e^-60 is below 1e-26.
		assertEquals(integrate(f(x -> Bessel.J1(a * x) * Bessel.J0(b * x) * Math.exp(-s * x)), 0, 60),
				BesselIntegral.I_1_0_0(a, b, s), 1e-10);
		assertEquals(integrate(f(x -> 2 * Bessel.J1(2 * x) * Bessel.J1(b * x) * x * Math.exp(-s * x)), 0, 60),
				BesselIntegral.I_1_1_1(2, b, s), 1e-8, "with the factor a");
		// J1(ax)J1(bx)/x behaves like abx/4 near 0, so the integrand tends to 0 there and is set
		// to 0 to avoid 0/0.
		assertEquals(integrate(f(x -> x == 0 ? 0 : Bessel.J1(a * x) * Bessel.J1(b * x) / x * Math.exp(-s * x)), 0, 60),
				BesselIntegral.I_1_1_m1(a, b, s), 1e-10);
		assertTrue(Double.isNaN(BesselIntegral.I_1_1_0(-1, b, s)), "negative parameters give NaN");
	}

	@Test
	void ellipticIntegralsKnownValuesAndArgumentErrors() throws Exception {
		// Known values with one argument zero; RC(0, 1/4) = pi follows from RC(0, y) = pi/(2 sqrt
		// y).
		assertEquals(1.3110287771461, EllipticIntegral.RF(1, 2, 0), 1e-12);
		assertEquals(Math.PI, EllipticIntegral.RC(0, 0.25), 1e-13);
		assertEquals(1.7972103521034, EllipticIntegral.RD(0, 2, 1), 1e-12);
		assertEquals(0.14297579667157, EllipticIntegral.RJ(2, 3, 4, 5), 1e-13);
		assertEquals(Math.PI / 2, EllipticIntegral.RF(1), 1e-14, "K(0) = pi/2");
		// A negative argument, z = 0 for RD and y = 0 for RC are invalid and raise
		// SlatecException.
		assertThrows(Xermsg.SlatecException.class, () -> EllipticIntegral.RF(-1, 1, 1));
		assertThrows(Xermsg.SlatecException.class, () -> EllipticIntegral.RD(1, 1, 0));
		assertThrows(Xermsg.SlatecException.class, () -> EllipticIntegral.RC(1, 0));
	}

	@Test
	void adaptiveQuadratureReachesKnownIntegralsAndReportsIer() throws Exception {
		assertEquals(2.0, integrate(f(Math::sin), 0, Math.PI), 1e-13);

		AdaptiveQuadrature q = new AdaptiveQuadrature();
		q.setMaxEval(100); // 3 subintervals: too few for the singularity
		AdaptiveQuadratureResult r = q.integrate(f(x -> 1 / Math.sqrt(x)), 0, 1);
		assertEquals(1, r.ier.val, "limit of subdivisions reached");
		// Five rule applications: one over [0, 1] and two per bisection, and two bisections give
		// the three subintervals; 5 × 21 = 105 points.
		assertEquals(21 * 5, r.numEval.val);

		// With a larger budget and key 1, the singular integral reaches its exact value, the
		// integral of x^-1/2 from 0 to 1 being 2.
		q.setMaxEval(100000);
		q.setKey(1);
		r = q.integrate(f(x -> 1 / Math.sqrt(x)), 0, 1);
		assertEquals(0, r.ier.val);
		assertEquals(2.0, r.result.val, 1e-6);

		UnivariateDoubleFunction failing = x -> { throw new FunctionValue.FunctionEvaluationException("kaputt"); };
		// An exception from the integrand propagates unchanged out of integrate.
		assertThrows(FunctionValue.FunctionEvaluationException.class, () -> q.integrate(failing, 0, 1));
		assertEquals(0, q.integrate(f(Math::sin), 0, 1).ier.val, "usable again after an exception");

		q.setEpsabs(0);
		// epsabs 0 together with epsrel 1e-30 asks for more than double precision, which is
		// refused with ier 6.
		q.setEpsrel(1e-30);
		assertEquals(6, q.integrate(f(Math::sin), 0, 1).ier.val, "invalid tolerances");
	}

	@Test
	void gaussKronrodRulesAreExactUpToDegree3nPlus1() throws Exception {
		SimpleQuadrature q = new SimpleQuadrature();
		q.setIntegrationRule(1); // 15 points, n = 7: degree 22
		// The 7-point Gauss rule inside the 15-point rule gives exactness up to degree 3·7+1 = 22,
		// so x^22 over [0, 2] yields 2^23/23 up to rounding.
		assertEquals(Math.pow(2, 23) / 23, q.integrate(f(x -> Math.pow(x, 22)), 0, 2).result.val, 1e-9);
		q.setIntegrationRule(6); // 61 points, n = 30: degree 91
		// The integral of x^90 over [-1, 1] is 2/91; degree 90 is within 3·30+1 = 91.
		assertEquals(2.0 / 91, q.integrate(f(x -> Math.pow(x, 90)), -1, 1).result.val, 1e-14);
		q.setIntegrationRule(3); // 31 points
		assertEquals(1 - Math.cos(1), q.integrate(f(Math::sin), 0, 1).result.val, 1e-15);
	}

	@Test
	void mathToolsVectorAndTridiagonalMatrix() {
		// x² − 3x + 2 has the roots 1 and 2, returned here in ascending order.
		assertArrayEquals(new double[] {1, 2}, MathTools.quadroots(1, -3, 2), 1e-15);
		assertArrayEquals(new double[] {0, 0}, MathTools.quadroots(2, 0, 0), 0, "double root 0");
		// The arithmetic-geometric mean of 1 and √2 is about 1.19814.
		assertEquals(1.1981402347355922, MathTools.agm(1, Math.sqrt(2)), 1e-15);
		assertEquals(5, MathTools.maxInt(3, 5, -1));
		assertThrows(ArithmeticException.class, () -> MathTools.checkFinite(new double[] {1, Double.NaN}));

		Vector v = new Vector(new double[] {1, 2, 3});
		assertEquals(14, v.dot(v));
		assertArrayEquals(new double[] {2, 4, 6}, v.plus(v).getArray());
		// A rotation by 90° about z maps (x, y) to (−y, x), so (1, 2, 3) becomes (−2, 1, 3).
		assertArrayEquals(new double[] {-2, 1, 3}, MathTools.rotate3DVector_ZAxis(v, Math.PI / 2).getArray(), 1e-15);

		// A diagonally dominant 4×4 matrix with 4 on the diagonal, 1 below and −1 above;
		// multiplying the solution back has to return d.
		TridiagonalMatrix m = new TridiagonalMatrix(4);
		for (int i = 0; i < 4; i++) {
			m.setDiag(i, 4);
			if (i > 0) m.setSubDiag(i, 1);
			if (i < 3) m.setSuperDiag(i, -1);
		}
		double[] d = {1, 2, 3, 4};
		assertArrayEquals(d, m.times(m.solve(d)), 1e-14);
	}

	@Test
	void cachedFunctionEvaluatesEachPointOnce() throws Exception {
		int[] created = {0};
		AbstractCachedFunction<DoubleFunctionValue> sq = new AbstractCachedFunction<DoubleFunctionValue>() {
			@Override
			protected DoubleFunctionValue createFunctionValue(double t) {
				created[0]++;
				return new DefaultDoubleFunctionValue(t * t);
			}
		};
		// The second call for 2 is served from the cache, so createFunctionValue runs only for 2
		// and 3.
		assertEquals(4.0, sq.getFunctionValue(2).call());
		assertEquals(4.0, sq.getFunctionValue(2).call());
		assertEquals(9.0, sq.getFunctionValue(3).call());
		assertEquals(2, created[0]);
		// Adding the statistics to themselves doubles them: 3 calls, 1 hit and 2 misses become 6,
		// 2 and 4.
		AbstractCachedFunction.CacheStatistics st = sq.getCacheStatistics().add(sq.getCacheStatistics());
		assertEquals(6, st.calls);
		assertEquals(2, st.hits);
		assertEquals(4, st.misses);
	}
}
