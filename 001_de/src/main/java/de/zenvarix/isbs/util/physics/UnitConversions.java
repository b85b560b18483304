/*
 * Converts between Celsius and Kelvin by adding or subtracting 273.15; the class cannot be
 * instantiated.
 */
package de.zenvarix.isbs.util.physics;

public class UnitConversions
{
	private UnitConversions()
	{
	}
	
	
	public static double celsiusToKelvin(double tempCelsius)
	{
		return tempCelsius + 273.15D;
	}
	public static double kelvinToCelsius(double tempKelvin)
	{
		return tempKelvin - 273.15D;
	}
}
