package de.zenvarix.isbs.util.math;

/**
 * Nullstellen der Besselfunktion J1, z.B. als Intervallgrenzen für die Integration
 * oszillierender Integranden.
 */
public class BesselJZeros {

	/** Disabled default constructor. */
	private BesselJZeros() {
	}

	/** Anzahl der berechneten positiven Nullstellen von J1. */
	public static final int COUNT = 5000;

	/** J1_ZEROS[0] = 0.0, dann die ersten COUNT positiven Nullstellen von J1 aufsteigend. */
	public static final double[] J1_ZEROS = j1Zeros(COUNT);

	/**
	 * Startwert nach McMahon, dann Newton-Verfahren mit J1' = J0 - J1/x.
	 */
	private static double[] j1Zeros(int n) {
		double[] z = new double[n + 1];
		for (int k = 1; k <= n; k++) {
			double beta = (k + 0.25) * Math.PI;
			// For k = 1: beta ≈ 3.9270 and x ≈ 3.8315, already close to the first zero 3.8317
			// before Newton.
			double x = beta - 3.0 / (8.0 * beta);
			for (int it = 0; it < 50; it++) {
				double j1 = Bessel.J1(x);
				double dx = j1 / (Bessel.J0(x) - j1 / x);
				x -= dx;
				// Relative stop test; after 50 steps the last iterate is kept without any error.
				if (Math.abs(dx) <= 1e-15 * x) {
					break;
				}
			}
			z[k] = x;
		}
		return z;
	}

}//class BesselJZeros
