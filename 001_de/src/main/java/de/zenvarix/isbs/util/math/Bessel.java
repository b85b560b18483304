package de.zenvarix.isbs.util.math;

import netlib.specfun.Besj0;
import netlib.specfun.Besj1;
import netlib.specfun.Besy0;
import netlib.specfun.Besy1;

/**
 * Bessel functions of integer order.
 * Very thin wrapper around netlib.specfun.
 */
public class Bessel {

	/** Disabled default constructor. */
	private Bessel() {
	}

	/**
	 * Each method passes its argument unchanged to the matching netlib specfun routine and adds no
	 * checks of its own.
	 */
	public static double J0(double x) {
		return Besj0.besj0(x);
	}

	public static double J1(double x) {
		return Besj1.besj1(x);
	}

	public static double Y0(double x) {
		return Besy0.besy0(x);
	}

	public static double Y1(double x) {
		return Besy1.besy1(x);
	}
	
}
