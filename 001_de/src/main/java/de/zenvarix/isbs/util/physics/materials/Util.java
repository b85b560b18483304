/*
 * Static helper returning 36·λ/(ρ·c) from the three material parameters; the class cannot be
 * instantiated.
 */
package de.zenvarix.isbs.util.physics.materials;

public class Util
{
	private Util() {}
	
	
	public static double computeA(
		double lambda__W_m_K, double rho__g_cm, double c__J_g_K)
	{
		return
		 	36. *  lambda__W_m_K /(
				rho__g_cm * c__J_g_K);
	}
}
