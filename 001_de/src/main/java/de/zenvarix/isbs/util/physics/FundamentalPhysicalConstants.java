/*
 * Holds physical constants as public static doubles; the private constructor prevents instances.
 */
package de.zenvarix.isbs.util.physics;

public class FundamentalPhysicalConstants
{
	public static final double sigma = 5.6704e-8;
	
	
	public static final double MOLAR_GAS_CONSTANT_R = 8.314472;
	
	
	private FundamentalPhysicalConstants()
	{
	}
}
