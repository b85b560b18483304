package de.zenvarix.isbs.util.math;

import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;

import netlib.slatec.Drd;
import netlib.slatec.Drf;
import netlib.slatec.Drj;
import netlib.slatec.Xermsg;
import netlib.util.D1mach;

/**
 * Integrals over products of Bessel functions multiplied with <br>
 * another function.
 */
public class BesselIntegral {

	/** Disabled default constructor. */
	private BesselIntegral() { }

	private final static boolean DEBUG = false;
	
	/** 
	 * Computes <pre>I(1,0,0) = INT( J1(ax) * J0(bx)     * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * It returns NaN for any exception.
	 *  
	 * @see I_1_0_0_
	 */
	public static double I_1_0_0(double a, double b, double s) {
		// NaN is also returned for negative arguments and for some degenerate cases, so a NaN
		// result does not by itself show that the SLATEC routine failed.
		try {
			return I_1_0_0_(a, b, s);
		}
		catch (Xermsg.SlatecException ex) {
			return Double.NaN;
		}
	}

	/** 
	 * Computes <pre>I(1,0,1) = INT( a*J1(ax) * J0(bx) * x * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * It returns NaN at any exception.
	 *  
	 *  @see I_1_0_1_
	 */
	public static double I_1_0_1(double a, double b, double s) {
		try {
			return I_1_0_1_(a, b, s);
		}
		catch (Xermsg.SlatecException ex) {
			return Double.NaN;
		}
	}

	/** 
	 * Computes <pre>I(1,0,-1) = INT( J1(ax) * J0(bx) / x * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * It returns NaN at any exception.
	 *  
	 * @see I_1_0_m1_
	 */
	public static double I_1_0_m1(double a, double b, double s) {
		try {
			return I_1_0_m1_(a, b, s);
		}
		catch (Xermsg.SlatecException ex) {
			return Double.NaN;
		}
	}

	/**
	 * Computes <pre>I(1,1,0) = INT( J1(ax) * J1(bx) * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * It returns NaN at any exception.
	 * 
	 * @see I_1_1_0_
	 */
	public static double I_1_1_0(double a, double b, double s) {
		try {
			return I_1_1_0_(a, b, s);
		}
		catch (Xermsg.SlatecException ex) {
			return Double.NaN;
		}
	}
	
	/**
	 * Computes <pre>I(1,1,1) = INT( a*J1(ax) * J1(bx) * x *exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * It returns NaN at any exception.
	 * 
	 * @see I_1_1_1_ 
	 */
	public static double I_1_1_1(double a, double b, double s) {
		try {
			return I_1_1_1_(a, b, s);
		}
		catch (Xermsg.SlatecException ex) {
			return Double.NaN;
		}
	}
	
	/**
	 * Computes <pre>I(1,1,-1) = INT( J1(ax) * J1(bx) / x * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * It returns NaN at any exception.
	 * 
	 * @see I_1_1_m1_ 
	 */
	public static double I_1_1_m1(double a, double b, double s) {
		try {
			return I_1_1_m1_(a, b, s);
		}
		catch (Xermsg.SlatecException ex) {
			return Double.NaN;
		}
	}
	
	/**
	 * Computes <pre>I(1,1,-1) = INT( J1(ax) * J1(bx) / x * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * <p>
	 * a,b >= 0<br>
	 * s >= 0<br>
	 */
	private static double I_1_1_m1_(double a, double b, double s) throws Xermsg.SlatecException {

		if (a < 0.0 || b < 0.0 || s < 0.0) {
			// Parameter negative!
			return Double.NaN; 
		}

		double U = (a+b)*(a+b) + s*s;
		double V = (a-b)*(a-b) + s*s;

		double one_minus_k2 = V / U;

		// V/U is 1 - k^2. For a=1, b=0.5, s=0: U=2.25, V=0.25, ratio 1/9. This guard keeps
		// arguments below the RD limit away from the elliptic routine.
		if (one_minus_k2 < Drd.LOLIM) {
			// k -> 1: degenerate integral
			return (a > b) ? b / 2.0 / a : a / 2.0 / b;
		}
		
		double RD0 = EllipticIntegral.RD(one_minus_k2);

		double one_minus_nu = (a-b)*(a-b) / (a+b)/(a+b);
		
		// When a == b, the leading term is 0.5 and the RJ term carries the factor one_minus_nu.
		// Both then reduce to this expression, so RJ is never called near its lower limit.
		if (one_minus_nu < Drj.LOLIM || one_minus_k2 < Drj.LOLIM) {
			 // nu -> 1 or k -> 1
			return 0.5 - 2.0/3.0 * s * RD0 / Math.PI / Math.sqrt(U);
		}
		else {
			double RJ0 = EllipticIntegral.RJ(one_minus_k2, one_minus_nu);

			double BBB = 	2.0/3.0 * s / Math.PI / Math.sqrt(U)
						* 	(one_minus_nu*RJ0 - RD0);
		
			return (a > b) ? b / 2.0 / a + BBB : a / 2.0 / b + BBB;
		}
		
	}

	/**
	 * Computes <pre>I(1,0,1) = INT( a* J1(ax) * J0(bx) * x * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * <br>
	 * a,b >= 0<br>
	 * s >= 0 <br>
	 */
	private static double I_1_0_1_(double a, double b, double s) throws Xermsg.SlatecException {

		if (a < 0.0 || b < 0.0 || s < 0.0) {
			// Parameter negative!
			return Double.NaN; // Result unknown
		}

		double U = (a+b)*(a+b) + s*s; 
		double V = (a-b)*(a-b) + s*s;
		double one_minus_k2 = V / U;

		// V is a divisor below. The guard keeps V/U away from zero before RD and RF are evaluated.
		if (one_minus_k2 < Drd.LOLIM || one_minus_k2 < Drf.LOLIM) {
			// k**2 --> 1: degenerate integral
			return Double.NaN; // Result unknown
		}
		
		double RD1 = EllipticIntegral.RD(one_minus_k2);
		double RF2 = EllipticIntegral.RF(one_minus_k2);
		
		double r = 2.0*a/V /Math.PI /Math.sqrt(U)
					* ((a-b)*RF2
						+ RD1/3.0*(2.0*b*(-(a-b)*(a+b) + s*s) / U));
		return r;
	}

	/**
	 * Computes <pre>I(1,0,-1) = INT( J1(ax) * J0(bx) / x * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * 
	 * a,b >= 0<br>
	 * s >= 0 <br>
	 * <br>
	 */
	private static double I_1_0_m1_(double a, double b, double s) throws Xermsg.SlatecException {

		double A0, A1, A2, A3;

		if (a < 0.0 || b < 0.0 || s < 0.0) {
			// Parameter negative!
			return Double.NaN; // Result unknown
		}

		double U = (a+b)*(a+b) + s*s;
		double V = (a-b)*(a-b) + s*s;
		double one_minus_k2 = V / U;

		// When s == 0 and a == b, one_minus_k2 is exactly 0, so equal a and b must return before
		// RF is called.
		if (s == 0.0 || one_minus_k2 < Drf.LOLIM) {
			// s == 0 or k**2 --> 1: degenerate integral

			if (a == b) return 2.0 / Math.PI;
			
			double S = EllipticIntegral.RF(one_minus_k2);
			
			// The RD term carries a factor b, so it is skipped when b is zero.
			if (b == 0) {
				A0 = 2.0 * S / Math.PI;
			}
			else {
				A0 =	(2.0 * S - 4.0*b*EllipticIntegral.RD(one_minus_k2)/3.0/(a+b))
						/ Math.PI;
			}
			return A0;
			
		}
		else {
			A0 = 	Math.sqrt(U) / (a+b) * EllipticIntegral.RF(one_minus_k2);
			
			if (a == b) {
				// This is the midpoint of the two sides, -s/a for a > b and 0 for a < b.
				A2 = -0.5 * s / a;
				A3 = 0.0;  
			}
			else {
				A2 = (a > b) ? - s / a : 0.0;

				double one_minus_nu = (a-b)*(a-b) / (a+b)/(a+b);
				double RJ1 = EllipticIntegral.RJ(one_minus_k2, one_minus_nu);
					
				A3 = (a-b) * s*s / (a+b)/(a+b)/(a+b) * RJ1;
			}

			if (b == 0.0) {
				A1 = 0.0;
			}
			else {
				double RD0 = EllipticIntegral.RD(one_minus_k2);
				A1 = 2.0/3.0 * b / Math.sqrt(U) * (A3 - RD0);
			}
			
		}

		return 2.0 / Math.PI * (A0 + A1) + A2;
	}

	/**
	 * Computes <pre>I(1,1,0) = INT( J1(ax) * J1(bx) * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * <br>
	 * a,b >= 0<br>
	 * s >= 0 <br>
	 */
	private static double I_1_1_0_(double a, double b, double s) throws Xermsg.SlatecException {

		if (a < 0.0 || b < 0.0 || s < 0.0) {
			// Parameter negativ!
			return Double.NaN; // Ergebnis unbekannt
		}

		// This check must come before the ratio is formed. With s == 0 and a == b, V is 0, and the
		// degenerate branch below would return NaN instead of infinity.
		if (s == 0 && a == b && a != 0) {
			// singulaer: I10 unendlich
			return Double.POSITIVE_INFINITY;
		}

		double V = (a-b)*(a-b) + s*s;
		double U = (a+b)*(a+b) + s*s;
		double one_minus_k2 = V /U;

		if (one_minus_k2 < Drd.LOLIM || one_minus_k2 < Drf.LOLIM) {
			// k**2 --> 1: degenerate integral
			return Double.NaN; // Result unknown
		}
		else {
			double RD0 = EllipticIntegral.RD(one_minus_k2);
			double RF0 = EllipticIntegral.RF(one_minus_k2);
			
			return 2.0 / Math.PI / Math.sqrt(U) * (2.0/3.0 * RD0 - RF0);
		}
		
	}

	/**
	 * Computes <pre>I(1,0,0) = INT( J1(ax) * J0(bx) * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * <br>
	 * a,b >= 0<br>
	 * s >= 0 <br>
	 */
	private static double I_1_0_0_(double a, double b, double s) throws Xermsg.SlatecException {

		if (a < 0.0 || b < 0.0 || s < 0.0) {
			// Parameter negative!
			return Double.NaN; // Result unknown
		}

		double aPb = a + b;
		double U = aPb*aPb + s*s;
		double one_minus_k2 = ((a-b)*(a-b) + s*s) / U;

		if (s == 0.0 || one_minus_k2 < Drf.LOLIM) {
			// s == 0 or k**2 --> 1: degenerate integral
			if (b > a) return 0.0;
			if (b < a) return 1.0 / a;
			if (b == a) return 0.5 / a;
			// This line is reached only when a or b is NaN. Otherwise one of the three comparisons
			// holds, and NaN also passes the negative check above.
			return Double.NaN; // Result unknown
		}

		double RF0 = EllipticIntegral.RF(one_minus_k2);

		if (a == b) {
			return (0.5 - s / Math.PI / Math.sqrt(U) * RF0) / a;
		}

		double one_minus_nu = (a-b)*(a-b) / aPb / aPb;
		double RJ0 = EllipticIntegral.RJ(one_minus_k2, one_minus_nu);

		double f = s / Math.PI / Math.sqrt(U) / aPb
					* (4.0*b*(b-a) / aPb / aPb * RJ0 / 3.0 - 2.0*RF0);

		if (a < b) return f;
		if (a > b) return f + 1.0 / a;
		// a == b has already returned, so this line is reached only for NaN arguments.
		return Double.NaN; // Result unknown
	}

	/**
	 * Computes <pre>I(1,1,1) = INT( a*J1(ax) * J1(bx) * x * exp(-sx) * dx )<pre>
	 * from 0 to infinity.<br>
	 * <br>
	 * a,b >= 0<br>
	 * s >= 0 <br>
	 */
	private static double I_1_1_1_(double a, double b, double s) throws Xermsg.SlatecException {

		if (a < 0.0 || b < 0.0 || s < 0.0) {
			// Parameter negativ!
			return Double.NaN; // Ergebnis unbekannt
		}

		// This must precede the degenerate guard, for the same reason as in I_1_1_0_.
		if (s == 0 && a == b && a != 0) {
			// singulaer: I11 unendlich
			return Double.POSITIVE_INFINITY;
		}

		double V = (a-b)*(a-b) + s*s;
		double U = (a+b)*(a+b) + s*s;
		double one_minus_k2 = V / U;

		if (one_minus_k2 < Drd.LOLIM || one_minus_k2 < Drf.LOLIM) {
			// k**2 --> 1: degenerate integral
			return Double.NaN; // Result unknown
		}
		else {
			double RD1 = EllipticIntegral.RD(one_minus_k2);
			double RF11 = EllipticIntegral.RF(one_minus_k2);
			// Passing the guard keeps V away from zero, so dividing by V here is bounded.
			return 2.0 * a * s / Math.PI / Math.sqrt(U) / V
						* (RF11 
								- 4.0/6.0/U*(a*a+b*b+s*s) * RD1);
		}
	}


	//--------------------------------------------------------------------------
	//
	// Tests
	//
	//--------------------------------------------------------------------------
	
	public static void main(String[] args) throws Xermsg.SlatecException, FileNotFoundException {
		
		// Values are in descending order down to 0. The d1mach(4) entry sits between 1e-15 and
		// 1e-16 to probe the double precision limit.
		double[] S = { 5.0, 4.0, 3.0, 2.0,
				1.0,
				0.9,
				0.8, 0.7, 0.6, 0.5, 0.4, 0.3, 0.2, 0.1,
				0.01,
				0.001,
				0.0001,
				1e-05,
				1e-06,
				1e-07,
				1e-08,
				1e-09,
				1e-10,
				1e-11,
				1e-12,
				1e-13,
				1e-14,
				1e-15,
				D1mach.d1mach(4),
				1e-16,
				1e-17,
				1e-50,
				1e-100,
				1e-200,
				0.0
		};
		
		TestI[] testI = { new TestI() {
				@Override
				public double call(double a, double b, double s) {
					return BesselIntegral.I_1_0_0(a, b, s);
				}
				@Override 
				public String toString() {
					return "I_1_0_0";
				}
			},
			new TestI() {
				@Override
				public double call(double a, double b, double s) {
					return BesselIntegral.I_1_0_1(a, b, s);
				}
				@Override 
				public String toString() {
					return "I_1_0_1";
				}
			},
			new TestI() {
				@Override
				public double call(double a, double b, double s) {
					return BesselIntegral.I_1_0_m1(a, b, s);
				}
				@Override 
				public String toString() {
					return "I_1_0_m1";
				}
			},
			new TestI() {
				@Override
				public double call(double a, double b, double s) {
					return BesselIntegral.I_1_1_0(a, b, s);
				}
				@Override 
				public String toString() {
					return "I_1_1_0";
				}
			},
			new TestI() {
				@Override
				public double call(double a, double b, double s) {
					return BesselIntegral.I_1_1_1(a, b, s);
				}
				@Override 
				public String toString() {
					return "I_1_1_1";
				}
			},
			new TestI() {
				@Override
				public double call(double a, double b, double s) {
					return BesselIntegral.I_1_1_m1(a, b, s);
				}
				@Override 
				public String toString() {
					return "I_1_1_m1";
				}
			}
		};

		double a = 1.0;
		
		// These are fixed output paths. PrintWriter and PrintStream throw FileNotFoundException if
		// the directory does not exist.
		PrintWriter out = new PrintWriter("c:\\tester\\temp\\BesselIntegral.txt");
		PrintStream err = new PrintStream("c:\\tester\\temp\\BesselIntegral.err");
		// From here on, anything written to System.err during the run goes into the .err file.
		System.setErr(err);
		
		// Locale.US in printf keeps a decimal point in the output whatever the default locale is.
		// fstr2 prints b with 16 digits so values near a stay distinguishable.
		String fstr1 = "%g  %-9.2e  %g  %24.17e\n";
		String fstr2 = "%g  %23.16e  %g  %24.17e\n";
		
		out.println("**********************************************************************");
		out.println();
		out.println(" TEST: " + BesselIntegral.class);
		out.println();
		out.println(" I_m_n_q(a,b,s) := INT( Jm(ax) * Jn(bx) * x**q * exp(-sx) * dx )");
		out.println("                   from 0 to infinity.");
		out.println();
		out.println("**********************************************************************");
		out.println();
		out.println();
		
		int i = 0;
		// s runs from the smallest to the largest value
		for (int j = S.length-1; j >= 0; j--) {
			
			double s = S[j];
			
			i++;
			
			out.println("======================================================================");
			out.println(i+") s = "+s);
			out.println("======================================================================");
			out.println();
			
			for (TestI fI : testI) {

				// Case b --> 0
				out.println(fI);
				out.println("b -> 0");
				out.println("a, b, s, I");
				out.println("----------------------------------------------------------------------");
				for (double b : S) {
					double I = fI.call(a, b, s);
					out.printf(Locale.US, fstr1, a, b, s, I);
				}
				out.println("----------------------------------------------------------------------");
				out.println();
				out.println();

				// Case b --> a(-)
				out.println(fI);
				out.println("b -> a(-)");
				out.println("a, b, s, I");
				out.println("----------------------------------------------------------------------");
				for (double x : S) {
					// For x = 5, 4, 3 and 2, b is negative and skipped. For x below about 1e-16,
					// 1.0 - x rounds to 1.0, so b equals a exactly.
					double b = 1.0 - x;
					if (b < 0) continue;
					double I = fI.call(a, b, s);
					out.printf(Locale.US, fstr2, a, b, s, I);
				}
				out.println("----------------------------------------------------------------------");
				out.println();
				out.println();

				// Case b --> a(+)
				out.println(fI);
				out.println("b -> a(+)");
				out.println("a, b, s, I");
				out.println("----------------------------------------------------------------------");
				for (double x : S) {
					// For tiny x, 1.0 + x rounds to 1.0, which also tests b == a.
					double b = 1.0 + x;
					double I = fI.call(a, b, s);
					out.printf(Locale.US, fstr2, a, b, s, I);
				}
				out.println("----------------------------------------------------------------------");
				out.println();
				out.println();
			}
			
		}

		out.close();
		err.close();
	}

	/** One of the integrals under test. */
	private interface TestI {
		double call(double a, double b, double s);
	}
	
}
