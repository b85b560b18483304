/*
 * Static saturation vapour pressure fits for water and ice, each taking a temperature in Kelvin.
 * The methods are independent: the Buck variants share the Kelvin-to-Celsius conversion, while the
 * Magnus variants work on Kelvin directly.
 */
package de.zenvarix.isbs.util.physics;

public class SaturationVaporPressureFormulas
{
	private SaturationVaporPressureFormulas()
	{
	}
	
	public static double water_buck1996(double tempKelvin)
	{
		final double t = UnitConversions.kelvinToCelsius(tempKelvin);
		// At 273.15 K, t is 0 and so is the exponent, so the result is exactly the leading factor
		// 6.1121.
		final double e_w = 6.1121 * Math.exp(
			(18.678 - t / 234.5) * t / (257.14 + t));
		return e_w;
	}
	public static double ice_buck1996(double tempKelvin)
	{
		final double t = UnitConversions.kelvinToCelsius(tempKelvin);
		final double e_i = 6.1115 * Math.exp(
			(23.036 - t / 333.7) * t / (279.82 + t));
		return e_i;
	}
	public static double ice_buck1981(double tempKelvin)
	{
		final double t = UnitConversions.kelvinToCelsius(tempKelvin);
		
		final double e_i = 6.1115 * Math.exp(
			22.452 * t / (272.55 + t));
		
		return e_i;
	}
	public static double water_buck1981(double tempKelvin)
	{
		final double t = UnitConversions.kelvinToCelsius(tempKelvin);
		
		final double e_w = 6.1121 * Math.exp(
			17.502 * t / (240.97 + t));
		
		return e_w;
	}
	
	public static double water_magnus_1967(double tempKelvin)
	{
		// No Celsius conversion here. The numerator vanishes at 273.16 K, giving 6.1078, and the
		// denominator vanishes at 35.86 K.
		final double e_w = 6.1078 * Math.exp(
			17.269388 * (tempKelvin - 273.16) / (tempKelvin - 35.86));
		return e_w;
	}
	public static double ice_magnus_1967(double tempKelvin)
	{
		final double e_i = 6.1078 * Math.exp(
			21.8745584 * (tempKelvin - 273.16) / (tempKelvin - 7.66));
		return e_i;
	}
}
