/*
 * Contract for a modulus value that depends on a temperature in degrees Celsius.
 */
package de.zenvarix.isbs.util.physics.materials;

public interface YoungsModulus
{
	public double getValue(double temperature_degC);


}
