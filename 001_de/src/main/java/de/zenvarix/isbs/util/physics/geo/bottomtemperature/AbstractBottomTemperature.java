/*
 * Base for depth-bound temperatures that vary over the year. A timestamp, optionally advanced by
 * index times a step in hours, becomes the elapsed fraction of its calendar year, and the
 * subclass's getByYearFractionImpl maps that fraction to a value. Subclasses supply the depth and
 * that mapping. An optional title replaces the default toString, and getTitle returns that same
 * text.
 */
package de.zenvarix.isbs.util.physics.geo.bottomtemperature;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public abstract class AbstractBottomTemperature
{
	private static final double MILLIS_PER_HOUR = 3600000D;
	
	
	public abstract int getDepth();
	
	
	public double get(Timestamp beginTS, double deltaTime_h, int index)
	{
		return getByYearFractionImpl(
			getFractionalAmountOfYear(beginTS, deltaTime_h, index));
	}
	
	public double get(Timestamp ts)
	{
		return get(ts, 1D, 0);
	}
	
	public double getByYearFraction(double t)
	{
		// Keeps only the fractional part, so 1.25 and -0.75 both become 0.25.
		return getByYearFractionImpl(t - Math.floor(t));
	}
	
	protected abstract double getByYearFractionImpl(double t);
	
	
	
	
	
	
	
	
	public static double getFractionalAmountOfYear(
		Timestamp beginTS, double deltaTime_h, int index)
	{
		
		// Offset from beginTS for the given step. For example, index 3 with 2 h steps gives
		// 21,600,000 ms; the cast drops fractional milliseconds.
		final long curMillis =
			(long) (index * deltaTime_h * MILLIS_PER_HOUR);
		
		final GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(beginTS.getTime() + curMillis);
		
		final long absuluteMillis = cal.getTimeInMillis();
		final int year = cal.get(Calendar.YEAR);
		
		// Year bounds use the default time zone and calendar, so the divisor spans 366 days in
		// leap years and the fraction stays within [0,1).
		final long m0 = new GregorianCalendar(
			year, Calendar.JANUARY, 1, 0, 0, 0).getTimeInMillis();
		final long m1 = new GregorianCalendar(
			year + 1, Calendar.JANUARY, 1, 0, 0, 0).getTimeInMillis();
		
		final double C = 1D / (m1 - m0);
		
		final long diff = absuluteMillis - m0;
		return diff * C;
	}
	
	
	public static double getFractionalAmountOfYear(Timestamp timestamp)
	{
		return getFractionalAmountOfYear(timestamp, 1D, 0);
	}
	
	
	@Override
	public String toString()
	{
		if (title != null) return title; else return super.toString();
	}
	
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	
	public String getTitle()
	{
		return toString();
	}

	
	
	
	private String title;
}
