/*
 * Temperature-dependent modulus from a sigmoid in a log-shifted temperature. The constructor
 * stores seven parameters, derives reference values at 20, 35 and 50 °C, and fixes how high
 * temperatures are handled; getValue then applies that choice. Instances come from the create
 * factories, either from values or from a Map keyed y0, x0, w, z, f, T0, m. Parameters that make
 * E(0 °C) NaN raise YoungsModulus_ParameterException.
 */
package de.zenvarix.isbs.util.physics.materials;

import de.zenvarix.isbs.util.physics.UnitConversions;

import java.util.Map;

public class YoungsModulusRegression
implements YoungsModulus
{
private YoungsModulusRegression(
	double y0, double x0, double w, double z, double f, double T0, double m)
throws YoungsModulus_ParameterException
{
	this.y0     = y0;
	this.x0     = x0;
	this.w      = w ;
	this.z      = z ;
	this.f      = f ;
	// A negative f makes this NaN, which then reaches the E(0 °C) check below.
	this.ln_f   = Math.log(f);
	this.T0     = T0;
	this.m      = m ;

	final double E_T20 = getValueSigmoid(20.);
	this.E_T35 = getValueSigmoid(35.);

	// Floor equal to E35²/(2·E20). With the parameters in main this is 2309.51²/(2·6114.86) ≈
	// 436.14.
	this.E_minimum = 0.5 * E_T35 / E_T20 * E_T35;
	// The special handling applies when the sigmoid has already dropped below the floor at 50 °C.
	final boolean kriterium_AL_Sp_Asphalt_09 = (getValueSigmoid(50.) < E_minimum);
	
	this.useSpecialCases = kriterium_AL_Sp_Asphalt_09;
	// Sigmoid value as temperature goes to infinity, where ln_alpha tends to -m/T0 in Kelvin;
	// isClipped compares it with the floor.
	this.limE = y0 + w / (1.D + Math.exp(
		(x0 - ln_f + m / UnitConversions.celsiusToKelvin(T0)) / z));

	// getValue must run after all fields are set, because it reads useSpecialCases and E_minimum.
	final double test = getValue(0D);
	if (Double.isNaN(test))
	{
		throw new YoungsModulus_ParameterException(
			"invalid arguments - computes E(0°C) = NaN");
	}
}

private YoungsModulusRegression(final Map<String, Double> map)
	throws YoungsModulus_ParameterException
{
	// Every key must be present: a missing key returns null, and unboxing it throws
	// NullPointerException before any validation.
	this(
	map.get( "y0" ), map.get( "x0" ), map.get( "w"  ),
	map.get( "z"  ), map.get( "f"  ), map.get("T0"), map.get( "m"  ));
}

@Override
public final double getValue(double temperature_degC)
{
	if (Double.isNaN(temperature_degC)) return Double.NaN;
	
	final double result;
	// In the special case, values above 35 °C fall linearly to E_minimum at 50 °C and stay there.
	// Otherwise the sigmoid is floored at E_minimum.
	if (useSpecialCases)
	{
		if (temperature_degC > 35.)
		{
			if (temperature_degC < 50.)
			{
				// Slope over the 15 K ramp. For example, at 42.5 °C the result is the mean of
				// E_T35 and E_minimum.
				final double M = (E_minimum - E_T35) / 15.;
				result = E_T35 + (temperature_degC - 35.) * M;
			}
			else
				result = E_minimum;
		}
		else
			result = getValueSigmoid(temperature_degC);
	}
	else
		result = Math.max(getValueSigmoid(temperature_degC), E_minimum);
	
	return result;
}
private double getValueSigmoid(double temperature_degC)
{
	final double T_kelvin  = UnitConversions.celsiusToKelvin(temperature_degC);
	final double T0_kelvin = UnitConversions.celsiusToKelvin(T0);

	// ln_alpha is zero at T0 and positive below it. With positive w and z, colder temperatures
	// therefore shrink the exponential and raise E.
	final double ln_alpha = m * (1.0 / T_kelvin - 1.0 / T0_kelvin);
	final double E = y0 + w / (1. + Math.exp((x0 - ln_f - ln_alpha) / z));
	
	return E;
}


public boolean is_ALSpAsphalt09_specialCase() {return useSpecialCases;}

public boolean isClipped()
{
	// True when the high-temperature limit lies below the floor, so at high temperatures the floor
	// decides the value.
	return limE < E_minimum;
}

public static YoungsModulus create(final Map<String, Double> map)
	throws YoungsModulus_ParameterException
{
	return new YoungsModulusRegression(map);
}
public static YoungsModulusRegression create(double y0, double x0, double w,
	double z, double f, double T0, double m)
	throws YoungsModulus_ParameterException
{
	return new YoungsModulusRegression(y0, x0, w, z, f, T0, m);
}



/**
 * T0 is given in °C and is converted to Kelvin on every sigmoid call.
 */
public final double y0, x0, w, z, f, T0, m;

private final double ln_f;

private final double E_minimum,
E_T35,
limE;
private final boolean useSpecialCases;


/**
 * Prints one parameter set's reference values beside the getValue results to standard error for
 * comparison.
 */
public static void main(String[] args)
	throws YoungsModulus_ParameterException
{
	final YoungsModulusRegression R = new YoungsModulusRegression(
		 -1884.49
		,9.285
		,37133.8
		,5.402
		,10.
		,20.
		,25000.);

	System.err.println("\t\t---TEST---");
	System.err.println("\tSOLL\t\tIST");
	System.err.println("T_degC\tE_soll\tE_clip\tE_clip");
	System.err.println( " -40.0\t33059.86\t33059.86\t" + R.getValue(-40.));
	System.err.println( " -35.0\t32026.14\t32026.14\t" + R.getValue(-35.));
	System.err.println( " -30.0\t30639.37\t30639.37\t" + R.getValue(-30.));
	System.err.println( " -25.0\t28855.62\t28855.62\t" + R.getValue(-25.));
	System.err.println( " -20.0\t26666.33\t26666.33\t" + R.getValue(-20.));
	System.err.println( " -15.0\t24113.25\t24113.25\t" + R.getValue(-15.));
	System.err.println( " -10.0\t21292.51\t21292.51\t" + R.getValue(-10.));
	System.err.println(  " -5.0\t18342.20\t18342.20\t" + R.getValue( -5.));
	System.err.println(  " 0.0\t15415.79\t15415.79\t" + R.getValue( 0.));
	System.err.println(  " 5.0\t12651.62\t12651.62\t" + R.getValue( 5.));
	System.err.println( " 10.0\t10150.38\t10150.38\t" + R.getValue(10.));
	System.err.println( " 15.0\t7966.92\t7966.92\t" + R.getValue(15.));
	System.err.println( " 20.0\t6114.86\t6114.86\t" + R.getValue(20.));
	System.err.println( " 25.0\t4578.03\t4578.03\t" + R.getValue(25.));
	System.err.println( " 30.0\t3323.05\t3323.05\t" + R.getValue(30.));
	System.err.println( " 35.0\t2309.51\t2309.51\t" + R.getValue(35.));
	System.err.println( " 40.0\t1496.72\t1496.72\t" + R.getValue(40.));
	System.err.println( " 45.0\t847.50\t847.50\t" + R.getValue(45.));
	System.err.println( " 50.0\t329.72\t436.14\t" + R.getValue(50.));
	System.err.println( " 55.0\t-83.31\t436.14\t" + R.getValue(55.));
	System.err.println( " 60.0\t-413.29\t436.14\t" + R.getValue(60.));
	System.err.println( " 65.0\t-677.59\t436.14\t" + R.getValue(65.));
	System.err.println( " 70.0\t-889.94\t436.14\t" + R.getValue(70.));
	System.err.println( " 75.0\t-1061.18\t436.14\t" + R.getValue(75.));
	System.err.println( " 80.0\t-1199.82\t436.14\t" + R.getValue(80.));
	System.err.println();
	System.err.println("Vergleichswerte berechnet mit Octave 3.6.1 nach Formel aus Gnuplot-Vorlage");
	
	System.err.println("Material:");
	System.err.println(" y0 = -1884.49; w = 37133.8; x0 = 9.285; z = 5.402; f = 10.0;");
	System.err.println(" T0 = 20.0; m = 25000.0");
	System.err.println("  Name: RDO Tragschicht");
	System.err.println("  Kommentar: Bezeichnung AC T - Kalibrierung (Bitumen 50/70)");
	System.err.println("  Eingestuft als Asphalttragschicht - Raumdichte 2,399");
	System.err.println("  --  Rohdichte 2,552 --  Bindemitteldichte 1,02 --  Bindemittelgehalt 4,2");
	System.err.println("  --  Nadelpenetration 50 --  Erweichungspunkt R. & K. 56");


}


}
