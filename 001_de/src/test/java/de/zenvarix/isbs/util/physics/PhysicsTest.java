/*
 * Tests for the physics helpers, one independent test per area: temperature conversion and
 * saturation vapour pressure, interpolation of monthly bottom temperatures, timestamps of a
 * Period, a Young's modulus regression and a stress polynomial, and a RestrainedMaxwellModel
 * checked against its closed-form solution. The tests share no state. The nested ArrayStub lets
 * StressOfTemperaturePolynomial.create take a java.sql.Array without a database.
 */
package de.zenvarix.isbs.util.physics;

import static org.junit.jupiter.api.Assertions.*;

import de.zenvarix.isbs.exceptions.ApplicationException;
import de.zenvarix.isbs.util.math.functions.DefaultDoubleFunctionValue;
import de.zenvarix.isbs.util.math.functions.FunctionsUtil;
import de.zenvarix.isbs.util.physics.geo.bottomtemperature.MonthlyMeanBottomTemperature;
import de.zenvarix.isbs.util.physics.materials.StressOfTemperaturePolynomial;
import de.zenvarix.isbs.util.physics.materials.YoungsModulusRegression;
import de.zenvarix.isbs.util.physics.rheology.ConstantThermalExpansion;
import de.zenvarix.isbs.util.physics.rheology.RestrainedMaxwellModel;
import de.zenvarix.isbs.util.physics.rheology.RheoModel;
import de.zenvarix.isbs.util.physics.timeseries.Period;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/** Physics. */
class PhysicsTest {

	@Test
	void vapourPressureAndUnits() {
		assertEquals(273.15, UnitConversions.celsiusToKelvin(0), 1e-12);
		assertEquals(-273.15, UnitConversions.kelvinToCelsius(0), 1e-12);
		// The vapour pressure formulas take kelvin, so 273.15 K here means 0 degC.
		assertEquals(6.1121, SaturationVaporPressureFormulas.water_buck1996(273.15), 1e-12);
		assertEquals(23.4, SaturationVaporPressureFormulas.water_buck1996(293.15), 0.1, "about 23.4 hPa at 20 degC");
		// At 263.15 K, i.e. -10 degC, saturation over ice must lie below saturation over
		// supercooled water.
		assertTrue(SaturationVaporPressureFormulas.ice_buck1996(263.15) < SaturationVaporPressureFormulas.water_buck1996(263.15));
	}

	@Test
	void monthlyBottomTemperatureInterpolatesBetweenMidMonths() {
		// Depth 50 is followed by twelve monthly means equal to the month index (January 0 to
		// December 11), so each interpolated result can be read as a month position.
		MonthlyMeanBottomTemperature t = new MonthlyMeanBottomTemperature(50, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		assertEquals(50, t.getDepth());
		assertEquals(0.0, t.getByYearFraction(0.5 / 12), 1e-12, "mid January");
		// 0.5 lies halfway between mid June (5.5/12) and mid July (6.5/12), so the result is the
		// mean of 5 and 6.
		assertEquals(5.5, t.getByYearFraction(0.5), 1e-12, "between mid June and mid July");
		assertEquals(5.5, t.getByYearFraction(1.5), 1e-12, "wraps around the year");
		// 0.0 lies halfway between mid December of the year before (-0.5/12) and mid January
		// (0.5/12), which gives (11 + 0) / 2 = 5.5.
		assertEquals(5.5, t.getByYearFraction(0.0), 1e-12, "1 January: between December and January");
	}

	@Test
	void periodTimestamps() {
		Timestamp begin = new Timestamp(new GregorianCalendar(2023, Calendar.MARCH, 1, 0, 0, 0).getTimeInMillis());
		Period p = new Period(begin, 1.5);
		// The expected offset reads 1.5 as hours per step: 1.5 * 3,600,000 ms = 5,400,000 ms, so
		// step 3 lies 16,200,000 ms after begin.
		assertEquals(begin.getTime() + 3 * 5400000L, p.getTimestamp(3).getTime());
		// 1 March 2023 is 59 days into a 365-day year, and 59/365 is about 0.162, inside the
		// bounds.
		assertTrue(p.getFractionalAmountOfYear(0) > 0.16 && p.getFractionalAmountOfYear(0) < 0.17);
	}

	@Test
	void youngsModulusRegressionAndStressPolynomial() throws Exception {
		// Only the trend is checked, not fitted values: E must fall over -10, 20 and 40 degC, and
		// NaN must come out as NaN.
		YoungsModulusRegression e = YoungsModulusRegression.create(100, 1, 30000, 0.5, 0.001, 20, 20000);
		assertTrue(e.getValue(-10) > e.getValue(20) && e.getValue(20) > e.getValue(40), "E falls with the temperature");
		assertTrue(Double.isNaN(e.getValue(Double.NaN)));
		StressOfTemperaturePolynomial p = StressOfTemperaturePolynomial.create(new ArrayStub(new Double[] {1.0, 2.0, 3.0}));
		// The expected 2 = 1 - 2 + 3 is 1 + 2T + 3T^2 at T = -1, so the coefficients are read in
		// ascending powers.
		assertEquals(1 - 2 + 3, p.getValue(-1), 1e-12);
		// The result must be exactly 0.0 here, because no tolerance is given.
		assertEquals(0.0, p.getValue(5), "no stress from 5 degC on");
		assertNull(StressOfTemperaturePolynomial.create(null));
	}

	@Test
	void restrainedMaxwellModelMatchesTheClosedForm() throws Exception {
		// constant E and lambda, cooling by 1 K/h: sigma(t) = alpha * lambda * (1 - exp(-E t / lambda))
		double E = 1000, lambda = 500, alpha = 1e-5;
		// E is constant over temperature, so the closed form in the comment above applies.
		RestrainedMaxwellModel m = RestrainedMaxwellModel.create(T -> E, new ConstantThermalExpansion(alpha));
		// Without a temperature function, stress must throw.
		assertThrows(RheoModel.StressCalculationException.class, () -> m.stress(0, 1, 0), "no temperature yet");
		// The temperature runs through (0, 20) and (1, 19), which is cooling by 1 K per time unit.
		m.setTemperatureFunction(FunctionsUtil.createLinearFunction(0, 20, 1, 19));
		m.setViscosity(T -> new DefaultDoubleFunctionValue(lambda));
		// The stress runs from time 0 to 1, starting at zero. E/lambda = 2, so the expected value
		// is 1e-5 * 500 * (1 - e^-2), about 0.004323.
		double s1 = m.stress(0, 1, 0);
		assertEquals(alpha * lambda * (1 - Math.exp(-E / lambda)), s1, 1e-4 * s1, "within the model's EPSREL");
		// The slope is the same, so stepping from 1 to 2 with start stress s1 must reach the
		// closed form at t = 2: 0.005 * (1 - e^-4), about 0.004908.
		m.setTemperatureFunction(FunctionsUtil.createLinearFunction(0, 20, 2, 18));
		assertEquals(alpha * lambda * (1 - Math.exp(-2 * E / lambda)), m.stress(1, 2, s1), 1e-4 * s1, "continued from s1");
		assertThrows(ApplicationException.KnownApplicationException.class, () -> RestrainedMaxwellModel.read(new StringReader("y0=1")));
	}

	/** a java.sql.Array holding Double values, as a database driver hands it in */
	private static final class ArrayStub implements java.sql.Array {
		/**
		 * Only the unindexed getArray variants and the type getters answer. Every other access
		 * throws, so the test fails if create reads the array another way.
		 */
		private final Double[] values;
		ArrayStub(Double[] values) { this.values = values; }
		@Override public Object getArray() { return values; }
		@Override public String getBaseTypeName() { return "float8"; }
		@Override public int getBaseType() { return java.sql.Types.DOUBLE; }
		@Override public Object getArray(java.util.Map<String, Class<?>> map) { return values; }
		@Override public Object getArray(long index, int count) { throw new UnsupportedOperationException(); }
		@Override public Object getArray(long index, int count, java.util.Map<String, Class<?>> map) { throw new UnsupportedOperationException(); }
		@Override public java.sql.ResultSet getResultSet() { throw new UnsupportedOperationException(); }
		@Override public java.sql.ResultSet getResultSet(java.util.Map<String, Class<?>> map) { throw new UnsupportedOperationException(); }
		@Override public java.sql.ResultSet getResultSet(long index, int count) { throw new UnsupportedOperationException(); }
		@Override public java.sql.ResultSet getResultSet(long index, int count, java.util.Map<String, Class<?>> map) { throw new UnsupportedOperationException(); }
		@Override public void free() { }
	}
}
