/*
 * Polynomial of temperature built from a JDBC array of coefficients. create returns null for a
 * null or empty array, so every instance has at least one coefficient. getValue returns 0 from 5
 * °C upward and otherwise evaluates the polynomial. toFunctionString writes the same cut-off with
 * the coefficients nested lowest first.
 */
package de.zenvarix.isbs.util.physics.materials;

import de.zenvarix.isbs.util.math.MathTools;

import java.sql.Array;
import java.sql.SQLException;

public class StressOfTemperaturePolynomial
{
	private StressOfTemperaturePolynomial(Double[] arrCoefficients)
	{
		coefficients = new double [arrCoefficients.length];
		for (int i = 0; i < coefficients.length; i++)
			coefficients[i] = arrCoefficients[i];
	}
	
	
	public static StressOfTemperaturePolynomial create(Array coefficients)
		throws SQLException
	{
		if (coefficients == null) return null;
		
		// The cast requires the driver to deliver a Double array. A null element throws
		// NullPointerException when it is unboxed in the constructor.
		final Double[] arrCoeff = (Double[]) coefficients.getArray();
		if (arrCoeff.length == 0) return null;
		
		return new StressOfTemperaturePolynomial(arrCoeff);
	}


	@Override
	public String toString()
	{
		final StringBuilder buf = new StringBuilder();
		if (coefficients.length > 0)
		{
			buf.append(coefficients[0]);
			
			for (int i = 1; i < coefficients.length; i++)
				buf.append("   ").append(coefficients[i]);
		}
		
		return buf.toString();
	}
	
	
	public double getValue(double temp_degC)
	{
		return (temp_degC >= 5D)
			 ?  0D
			 :  MathTools.evaluate_polynomial(temp_degC, coefficients);
	}


	public String toFunctionString()
	{
		if (coefficients.length == 0) return "";
		
		final StringBuilder buf = new StringBuilder();
		buf.append("x>=5. ? 0. : ").append(coefficients[0]);
		
		// For coefficients a, b, c this loop and the closing loop produce "x>=5. ? 0. :
		// a+x*(b+x*(c))".
		for (int i = 1; i < coefficients.length; i++)
		{
			buf.append("+x*(");
			buf.append(coefficients[i]);
		}
		
		for (int i = 1; i < coefficients.length; i++)
			buf.append(')');
		
		return buf.toString();
	}
	
	
	private final double[] coefficients;
}
