/*
 * Bottom temperature at a fixed depth in centimetres, linearly interpolated over the year fraction
 * from twelve monthly means.
 */
package de.zenvarix.isbs.util.physics.geo.bottomtemperature;

public class MonthlyMeanBottomTemperature extends AbstractBottomTemperature
{
	public MonthlyMeanBottomTemperature(int depth_cm,
		double jan, double feb, double mar, double apr, double may, double jun,
		double jul, double aug, double sep, double oct, double nov, double dec)
	{
		this.depth_cm = depth_cm;
		
		// padded with december before and january after for wrap-around interpolation
		this.temps = new double []
		{
			dec, jan, feb, mar, apr, may, jun, jul,
			 aug,  sep,  oct,  nov, dec, jan
		};
	}
	
	
	@Override
	public int getDepth()
	{
		return depth_cm;
	}
	
	
	
	
	@Override
	protected double getByYearFractionImpl(double t)
	{
		// linear interpolation between mid-month values
		final double x = 1.5 + 12. * t;
		// For t in [0,1), x runs from 1.5 to 13.5, and the padding keeps indices i-1 and i inside
		// the 14-entry array. For example, t = 0 gives i = 1 and d = 0.5, halfway between December
		// and January.
		final int i = (int)Math.floor(x);
		final double d = x - i;
		
		return temps[i - 1] + d * (temps[i] - temps[i - 1]);
	}
	
	
	
	
	private final int depth_cm;
	private final double[] temps;
}
