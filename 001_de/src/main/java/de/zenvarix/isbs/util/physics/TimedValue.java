/*
 * Immutable pairing of a non-null value with a millisecond timestamp; the one-argument constructor
 * stamps the current system time.
 */
package de.zenvarix.isbs.util.physics;

import java.util.Objects;

public final class TimedValue<T>
{
	public final long millis;
	public final T value;
	
	
	public TimedValue(long millis, T value)
	{
		super();
		Objects.requireNonNull(value);
		this.millis = millis;
		this.value = value;
	}


	public TimedValue(T value)
	{
		this(System.currentTimeMillis(), value);
	}
}
