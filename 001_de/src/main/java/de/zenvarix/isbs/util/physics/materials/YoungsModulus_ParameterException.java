/*
 * Checked exception for unusable modulus parameters; the constructors pass the message and cause
 * through to Exception.
 */
package de.zenvarix.isbs.util.physics.materials;

public class YoungsModulus_ParameterException
	extends Exception
{
	public YoungsModulus_ParameterException()
	{
	}

	public YoungsModulus_ParameterException(String msg)
	{
		super(msg);
	}

	public YoungsModulus_ParameterException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
